package com.velvovex.nightmode.nightshift.nightscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part for the tests: the app, its "IDvalue" preferences, the main screen the app
 * opens first, and the running-services list that Robolectric keeps empty.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    /** Opens the main screen and forgets the services it asked for on the way. */
    public static NightShiftmode_Night_Shift main() {
        NightShiftmode_Night_Shift main = Robolectric.buildActivity(NightShiftmode_Night_Shift.class).setup().get();
        shadowOf(app()).clearStartedServices();
        return main;
    }

    public static void overlayRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app(), NightShiftmode_Overlay_Service.class);
            services.add(info);
        }
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    /** The class name of the next service the app asked to start, or null. */
    public static String nextStarted() {
        return className(shadowOf(app()).getNextStartedService());
    }

    /** The class name of the next service the app asked to stop, or null. */
    public static String nextStopped() {
        return className(shadowOf(app()).getNextStoppedService());
    }

    public static String className(android.content.Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
