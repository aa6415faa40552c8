/*
 * Robolectric tests that check how the scheduling code turns stored preferences (mode, on and off
 * hour and minute) into daily alarms, and into overlay starts and stops. Alarms are found by their
 * PendingIntent request code: 1000000 for the on-alarm and 2000000 for the off-alarm. custom()
 * writes a whole-hour custom window, and assertAlarm() checks one alarm's receiver, time of day,
 * daily repeat and future trigger. Windows are built around `hour`, the current hour, so every
 * check holds whatever time the tests run.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import unnamed.DefaultTimes;
import unnamed.NightShiftHelper;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    public NightShiftmode_Night_Shift main;
    /**
     * Read once per test instance; offsets from it can fall outside 0..23 and are wrapped by
     * custom().
     */
    public int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

    @Before
    public void openMain() {
        main = Host.main();
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent has this request code, or null when
     * none has it.
     */
    public static ShadowAlarmManager.ScheduledAlarm alarm(int requestCode) {
        AlarmManager am = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == requestCode) return alarm;
        }
        return null;
    }

    public static void assertAlarm(int requestCode, Class<?> receiver, int hour, int minute) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarm(requestCode);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(receiver.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Compares minutes of the day and ignores the date, so an alarm pushed to tomorrow still
        // matches; 21:05 gives 1265 on both sides.
        assertEquals(hour * 60 + minute, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // A time already past today must therefore have been scheduled for the next day.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());
    }

    /**
     * Adding 24 before the modulo wraps negative offsets too: hour 0 minus 1 gives 23, and 23 plus
     * 2 gives 1. commit() writes synchronously, so the scheduling code sees the values at once.
     */
    public static void custom(String mode, int hourOn, int hourOff) {
        Host.prefs().edit().putString("mode", mode).putInt("hourOn", (hourOn + 24) % 24).putInt("minuteOn", 0)
                .putInt("hourOff", (hourOff + 24) % 24).putInt("minuteOff", 0).commit();
    }

    @Test
    public void scheduleScreenStoresCustomOnTimeAndKeepsModeOnDestroy() {
        ActivityController<NightShiftmode_custom_timer> screen =
                Robolectric.buildActivity(NightShiftmode_custom_timer.class).setup();
        // Choosing the custom row stores mode "cs" immediately, before any time is picked.
        screen.get().csLayout.performClick();
        assertEquals("cs", Host.prefs().getString("mode", ""));
        screen.get().onLayout.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21:05 is saved and armed, and the label shows it on a 12-hour clock as "09 : 05 PM".
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertEquals(21, Host.prefs().getInt("hourOn", -1));
        assertEquals(5, Host.prefs().getInt("minuteOn", -1));
        assertAlarm(1000000, NightShiftmode_Alarm_Receiver.class, 21, 5);
        assertEquals("09 : 05 PM", NightShiftmode_custom_timer.txtCon.getText().toString());
        // Destroying the screen must leave the chosen mode in place.
        screen.destroy();
        assertEquals("cs", Host.prefs().getString("mode", ""));

        screen = Robolectric.buildActivity(NightShiftmode_custom_timer.class).setup();
        screen.get().ssLayout.performClick();
        screen.destroy();
        assertEquals("ss", Host.prefs().getString("mode", ""));
    }

    @Test
    public void sunsetModeSchedulesBothDefaultAlarms() throws Exception {
        // In sunset mode the alarms use DefaultTimes rather than any stored custom hours.
        Host.prefs().edit().putString("mode", "ss").commit();
        NightShiftHelper.scheduleAlarms(main);
        assertAlarm(1000000, NightShiftmode_Alarm_Receiver.class, DefaultTimes.sunsetHour, DefaultTimes.sunsetMinute);
        assertAlarm(2000000, NightShiftmode_Alarmstop_Receive.class, DefaultTimes.sunriseHour, DefaultTimes.sunriseMinute);
    }

    @Test
    public void windowHoldingNowStartsTheOverlay() throws Exception {
        // from an hour ago to an hour ahead, and one across midnight that holds now either way,
        // saved from the schedule screen
        NightShiftmode_custom_timer screen = Robolectric.buildActivity(NightShiftmode_custom_timer.class).setup().get();
        // The first window runs from an hour ago to an hour ahead. The second turns on at hour-2
        // and off at hour-3, so it wraps past midnight and covers 23 hours; for hour 10 that is
        // 08:00 to 07:00 next day, which holds now.
        for (int[] window : new int[][]{{hour - 1, hour + 1}, {hour - 2, hour - 3}}) {
            custom("cs", window[0], window[1]);
            // Clearing the switch first shows that the scheduler itself checks it.
            NightShiftmode_Night_Shift.manualSwitch.setChecked(false);
            NightShiftHelper.scheduleAlarms(screen);
            assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStarted());
            assertNull(Host.nextStopped());
            assertTrue(NightShiftmode_Night_Shift.manualSwitch.isChecked());
        }
        // already running: not started twice
        Host.overlayRunning(true);
        NightShiftHelper.scheduleAlarms(main);
        assertNull(Host.nextStarted());
    }

    @Test
    public void windowAheadStopsTheOverlayOnlyFromTheScheduleScreen() throws Exception {
        // A window starting an hour ahead leaves the overlay alone when scheduled from the main
        // screen.
        custom("cs", hour + 1, hour + 2);
        NightShiftHelper.scheduleAlarms(main);
        assertNull(Host.nextStarted());
        assertNull(Host.nextStopped());

        NightShiftmode_custom_timer screen = Robolectric.buildActivity(NightShiftmode_custom_timer.class).setup().get();
        NightShiftmode_Night_Shift.manualSwitch.setChecked(true);
        NightShiftHelper.scheduleAlarms(screen);
        assertEquals(NightShiftmode_Overlay_Service.class.getName(), Host.nextStopped());
        assertFalse(NightShiftmode_Night_Shift.manualSwitch.isChecked());
    }

    @Test
    public void modeOnKeepsTheEarlierOffAlarm() throws Exception {
        // The first call arms the off-alarm at hour+3. After switching to mode "on" with later
        // hours, the on-alarm moves to hour+2 but the off-alarm stays at hour+3.
        custom("cs", hour + 1, hour + 3);
        NightShiftHelper.scheduleAlarms(main);
        custom("on", hour + 2, hour + 5);
        NightShiftHelper.scheduleAlarms(main);
        assertAlarm(1000000, NightShiftmode_Alarm_Receiver.class, (hour + 2) % 24, 0);
        assertAlarm(2000000, NightShiftmode_Alarmstop_Receive.class, (hour + 3) % 24, 0);
    }

    @Test
    public void timeLabelsUseTwelveHourClockOrSunCaptions() {
        custom("cs", 21, 0);
        Host.prefs().edit().putInt("minuteOn", 5).commit();
        NightShiftHelper.updateTimeLabels(main);
        assertEquals("09 : 05 PM", NightShiftmode_Night_Shift.sunsetText.getText().toString());
        // An off hour of 0 is shown as "00", not "12".
        assertEquals("00 : 00 AM", NightShiftmode_Night_Shift.sunriseText.getText().toString());

        Host.prefs().edit().putString("mode", "ss").commit();
        NightShiftHelper.updateTimeLabels(main);
        assertEquals("Sunset", NightShiftmode_Night_Shift.sunsetText.getText().toString());
        assertEquals("Sunrise", NightShiftmode_Night_Shift.sunriseText.getText().toString());
    }
}
