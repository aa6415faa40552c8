/*
 * Exercises the overlay service through the screens that control it. The main switch starts and
 * stops it, the intensity bar sets its alpha through the "call" broadcast, and the mode list
 * recolours it. Robolectric never runs a service the app merely asks for, so runOverlay creates
 * and starts it by hand and marks it as running. Windows are then read back from the shadow
 * WindowManager, and the tint from the service's static image view.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    public NightShiftmode_Night_Shift main;

    @Before
    public void openMain() {
        main = Host.main();
    }

    /** The host runs the overlay the app asked for. */
    public static ServiceController<NightShiftmode_Overlay_Service> runOverlay() {
        ServiceController<NightShiftmode_Overlay_Service> overlay =
                Robolectric.buildService(NightShiftmode_Overlay_Service.class).create().startCommand(0, 1);
        Host.overlayRunning(true);
        return overlay;
    }

    public static List<View> windows() {
        ShadowWindowManagerImpl wm = Shadow.extract(Host.app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    public static ColorDrawable tint() {
        // overlayImage is a static field, so it holds a value only once an overlay has run.
        return (ColorDrawable) NightShiftmode_Overlay_Service.overlayImage.getBackground();
    }

    public static int tintColour(int mode) {
        // Masking with 0xFFFFFF drops the alpha byte, so only the RGB values are compared; alpha
        // belongs to the intensity.
        return Host.app().getResources().getIntArray(R.array.colormode)[mode] & 0xFFFFFF;
    }

    @Test
    public void mainSwitchStartsAndStopsTheTintedOverlay() {
        ShadowSettings.setCanDrawOverlays(true);
        // commit writes at once, before the click and the overlay read the colour.
        Host.prefs().edit().putInt("color", 1).commit();
        NightShiftmode_Night_Shift.manualSwitch.performClick();
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStarted());

        ServiceController<NightShiftmode_Overlay_Service> overlay = runOverlay();
        View view = overlay.get().overlayView;
        assertEquals(1, windows().stream().filter(view::equals).count());
        // A second start while the overlay is already showing must not add another window.
        overlay.startCommand(0, 2); // started again while it runs
        assertEquals(1, windows().stream().filter(view::equals).count());
        assertEquals(75, tint().getAlpha(), 1); // ColorDrawable scales 255 by 75/256
        assertEquals(tintColour(1), tint().getColor() & 0xFFFFFF);
        assertEquals("true", Host.prefs().getString("NightShiftmode_Overlay_Service", ""));
        // The overlay service itself asked for My_Service to start.
        assertEquals(NightShiftmode_My_Service.class.getName(), Host.nextStarted());

        NightShiftmode_Night_Shift.manualSwitch.performClick();
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStopped());
        // The stop was only recorded; destroy runs onDestroy, which removes the view and writes
        // "false".
        overlay.destroy();
        assertTrue(!windows().contains(view));
        assertEquals("false", Host.prefs().getString("NightShiftmode_Overlay_Service", ""));
    }

    @Test
    public void mainSwitchWithoutOverlayPermissionOpensThePermissionScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        NightShiftmode_Night_Shift.manualSwitch.performClick();
        // Nothing was started, because the permission screen opened instead.
        assertNull(Host.nextStarted());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(!NightShiftmode_Night_Shift.manualSwitch.isChecked());
    }

    @Test
    public void intensityBarSetsTheRunningOverlaysAlpha() {
        runOverlay();
        main.intensityBar.setProgress(200);
        // Idling delivers the "call" broadcast that the bar's listener sent to the running
        // overlay.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, Host.prefs().getInt("Intensity", 0));
        assertEquals(200, tint().getAlpha(), 1);

        // a "call" without extras carries no command
        main.sendBroadcast(new Intent("call"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, tint().getAlpha(), 1);
    }

    public NightShiftmode_Mode openMode() {
        ActivityController<NightShiftmode_Mode> controller = Robolectric.buildActivity(NightShiftmode_Mode.class).setup();
        // Measuring and laying out make the ListView create its row views; without this,
        // getChildAt would find no rows.
        controller.get().modeList.measure(0, 0);
        controller.get().modeList.layout(0, 0, 480, 2000);
        return controller.get();
    }

    public static boolean ticked(NightShiftmode_Mode mode, int row) {
        return mode.modeList.getChildAt(row).findViewById(R.id.imgcheck).getVisibility() == View.VISIBLE;
    }

    @Test
    public void modeRowRecoloursTheRunningOverlay() {
        runOverlay();
        NightShiftmode_Mode mode = openMode();
        // No colour is stored, so row 0 carries the tick.
        assertTrue(ticked(mode, 0));

        mode.modeList.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Host.prefs().getInt("color", 0));
        assertEquals(tintColour(2), tint().getColor() & 0xFFFFFF);
        assertEquals(Host.app().getResources().getStringArray(R.array.mode)[2],
                NightShiftmode_Night_Shift.modeText.getText().toString());

        // an index outside R.array.colormode leaves the tint
        NightShiftmode_Overlay_Service.instance.applyColorMode(99);
        assertEquals(tintColour(2), tint().getColor() & 0xFFFFFF);
    }

    @Test
    public void modeRowPreviewsAStoppedOverlayUntilBack() {
        NightShiftmode_Mode mode = openMode();
        // With the overlay stopped, tapping a row starts it as a preview, and leaving the screen
        // with back stops it again.
        mode.modeList.getChildAt(3).performClick();
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStarted());
        mode.onBackPressed();
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStopped());
    }
}
