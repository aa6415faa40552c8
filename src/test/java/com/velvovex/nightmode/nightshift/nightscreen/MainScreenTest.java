/*
 * Opens the launcher screen through create, start and resume. It checks that the static view
 * fields the receivers and services rely on are set, and that onResume has written "true" to
 * "status".
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
    }

    @Test
    public void launcherOpensWithItsViewsAndMarksItselfShowing() {
        Robolectric.buildActivity(NightShiftmode_Night_Shift.class).setup();

        assertNotNull(NightShiftmode_Night_Shift.manualSwitch);
        assertNotNull(NightShiftmode_Night_Shift.notificationSwitch);
        assertNotNull(NightShiftmode_Night_Shift.sunsetText);
        assertNotNull(NightShiftmode_Night_Shift.appContext);
        // No "color" is stored yet, so onResume shows entry 0 of the mode array.
        assertEquals("Dim", NightShiftmode_Night_Shift.modeText.getText().toString());
        assertEquals("true", prefs().getString("status", ""));
    }
}
