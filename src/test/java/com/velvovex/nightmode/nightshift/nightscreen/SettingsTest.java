/*
 * Robolectric tests for the settings screen, the language picker, the boot broadcast and the demo
 * screen's bouncing dots. webLink() builds the store web link from a string resource and the
 * package name. nextStarted() reduces the next started activity to a class name, or to "action
 * data" for implicit intents, so the tests can compare it as a string.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    public static String webLink() {
        return Host.app().getString(R.string.menu_share_link) + Host.app().getPackageName();
    }

    /**
     * Explicit intents yield their class name; implicit ones yield action and data separated by a
     * space.
     */
    public static String nextStarted(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void settingsScreenShowsStateAndItsRowsOpenTheirTargets() {
        // Stored position 5 shows as "Deutsch".
        Host.prefs().edit().putInt("selPosition", 5).commit();
        Host.main();
        // The settings toggle must mirror the main screen's notification switch.
        NightShiftmode_Night_Shift.notificationSwitch.setChecked(true);
        NightShiftmode_Setting setting = Robolectric.buildActivity(NightShiftmode_Setting.class).setup().get();
        assertEquals("Deutsch", setting.languageText.getText().toString());
        assertEquals("1.4", setting.versionText.getText().toString());
        assertTrue(setting.notificationToggle.isChecked());

        // the store's market: link, or the web link while nothing handles market:
        shadowOf(Host.app()).checkActivities(true);
        // With checkActivities on, only registered intents can start. At first only the web link
        // resolves, so rating falls back to it; once market: is registered, the market link is
        // used.
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(webLink())), new ResolveInfo());
        setting.rateRow.performClick();
        assertEquals(Intent.ACTION_VIEW + " " + webLink(), nextStarted(setting));
        String market = "market://details?id=" + Host.app().getPackageName();
        shadowOf(Host.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(market)), new ResolveInfo());
        setting.rateRow.performClick();
        assertEquals(Intent.ACTION_VIEW + " " + market, nextStarted(setting));
        // Turned off again so later starts need no registered handler.
        shadowOf(Host.app()).checkActivities(false);

        setting.shareRow.performClick();
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a send intent whose text is the web link.
        assertEquals(webLink(), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        setting.onBackPressed();
        // Back opens the main screen explicitly.
        assertEquals(NightShiftmode_Night_Shift.class.getName(), nextStarted(setting));
    }

    @Test
    public void pickingALanguageStoresItAndRestartsTheScreenInIt() {
        Host.main();
        NightShiftmode_Setting setting = Robolectric.buildActivity(NightShiftmode_Setting.class).setup().get();
        setting.languageRow.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter rows = dialog.getListView().getAdapter();
        assertEquals(7, rows.getCount());
        // With no position stored, the check mark sits on row 0 only.
        assertEquals(View.VISIBLE, rows.getView(0, null, null).findViewById(R.id.imgcheck).getVisibility());
        assertEquals(View.INVISIBLE, rows.getView(4, null, null).findViewById(R.id.imgcheck).getVisibility());

        // Row 4 stores position 4 and language "fr", applies the locale to the resources, then
        // restarts the settings screen and finishes this one.
        dialog.getListView().performItemClick(null, 4, 0);
        assertEquals(4, Host.prefs().getInt("selPosition", 0));
        assertEquals("fr", Host.prefs().getString("Language", ""));
        assertEquals("fr", setting.getResources().getConfiguration().locale.getLanguage());
        assertEquals(NightShiftmode_Setting.class.getName(), nextStarted(setting));
        assertTrue(setting.isFinishing());
    }

    @Test
    public void storedLanguageShowsOnTheMainScreen() {
        Host.prefs().edit().putString("Language", "de").commit();
        Host.main();
        assertEquals("Nachtmodus", NightShiftmode_Night_Shift.manualSwitch.getText().toString());
    }

    @Test
    public void bootRestartsTheOverlayOnlyIfItWasRunning() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // Putting null removes the key, so the no-value case is covered as well; only "true"
        // restarts the overlay. Idling the looper delivers the broadcast.
        for (String stored : new String[]{null, "false", "true"}) {
            Host.prefs().edit().putString("NightShiftmode_Overlay_Service", stored).commit();
            Host.app().sendBroadcast(boot);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("true".equals(stored) ? NightShiftmode_Overlay_Service.class.getName() : null, Host.nextStarted());
        }
    }

    @Test
    public void demoScreenSetsUpItsScrollViewAndDotsBounce() {
        ActivityController<NightShiftmode_demo> demoScreen = Robolectric.buildActivity(NightShiftmode_demo.class).setup();
        NightShiftmode_demo demo = demoScreen.get();
        assertEquals(View.OVER_SCROLL_NEVER, demo.scrollView.getOverScrollMode());

        NightShiftmode_ProgressSplash dots = (NightShiftmode_ProgressSplash) ((ScrollView) demo.scrollView).getChildAt(0);
        // With an exact width of 300 and no height limit, the view takes 300 wide and 20 plus its
        // vertical padding high.
        dots.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(300, dots.getMeasuredWidth());
        assertEquals(20 + dots.getPaddingTop() + dots.getPaddingBottom(), dots.getMeasuredHeight());

        dots.startAnimation();
        List<Integer> active = new ArrayList<>();
        // The first tick reads the state at once, and each later tick advances 300 ms. The active
        // dot steps once per tick across five dots and reverses at both ends: 0 to 4, back to 0,
        // then 1.
        for (int tick = 0; tick < 10; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tick == 0 ? 0 : 300));
            active.add(dots.activeDot);
        }
        assertEquals(List.of(0, 1, 2, 3, 4, 3, 2, 1, 0, 1), active);

        // a closed screen's dots stop bouncing
        demoScreen.pause().stop().destroy();
        // After destroy, another 300 ms leaves the dot at 1, so the stepping has stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, dots.activeDot);
    }
}
