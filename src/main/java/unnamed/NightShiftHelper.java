/*
 * Static helpers that keep a night-shift overlay service, its daily on and off alarms, and the
 * time labels of two screens in step with the times kept in the "IDvalue" preferences. The "mode"
 * string chooses the times: "ss" or an empty mode uses the DefaultTimes sunset and sunrise values,
 * and any other mode uses the stored hourOn, minuteOn, hourOff and minuteOff. scheduleAlarms
 * registers two repeating daily broadcasts, then starts or stops the overlay depending on whether
 * now lies in the on-to-off window, and, unless the mode is "ss", calls updateTimeLabels to write
 * 12-hour strings. Both methods write directly into static views and the manualSwitch of other
 * screens, so those must be set before either is called.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvovex.nightmode.nightshift.nightscreen.NightShiftmode_Alarm_Receiver;
import com.velvovex.nightmode.nightshift.nightscreen.NightShiftmode_Alarmstop_Receive;
import com.velvovex.nightmode.nightshift.nightscreen.NightShiftmode_Night_Shift;
import com.velvovex.nightmode.nightshift.nightscreen.NightShiftmode_Overlay_Service;
import com.velvovex.nightmode.nightshift.nightscreen.NightShiftmode_custom_timer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NightShiftHelper {

    /**
     * dateFormat and dateTimeFormat join today's or tomorrow's date with a clock time; timeFormat
     * reads a clock time alone, which puts every result on the same base day, so two of its
     * results compare by time of day only. H takes hours from 0 to 23.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM/yyyy H:mm:ss");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("H:mm:ss");

    /**
     * Shows the on and off times as 12-hour text. For example, hourOn 19 with minuteOn 5 gives "07
     * : 05 PM", and hourOff 6 with minuteOff 30 gives "06 : 30 AM".
     */
    public static void updateTimeLabels(Context context) {
        SharedPreferences dSharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        int hourOn, hourOff, minuteOn, minuteOff;
        // An empty mode is handled like "ss", with the default sunset and sunrise times and their
        // captions.
        if (dSharedPreferences.getString("mode", "").equals("ss")
                || (dSharedPreferences.getString("mode", "").equals(""))) {
            NightShiftmode_Night_Shift.sunsetText.setText("Sunset");
            NightShiftmode_Night_Shift.sunriseText.setText("Sunrise");
            hourOn = DefaultTimes.sunsetHour;
            hourOff = DefaultTimes.sunriseHour;
            minuteOn = DefaultTimes.sunsetMinute;
            minuteOff = DefaultTimes.sunriseMinute;
        } else {
            hourOn = dSharedPreferences.getInt("hourOn", 0);
            hourOff = dSharedPreferences.getInt("hourOff", 0);
            minuteOn = dSharedPreferences.getInt("minuteOn", 0);
            minuteOff = dSharedPreferences.getInt("minuteOff", 0);
        }
        String szhourOn = String.valueOf(hourOn);
        String szhourOff = String.valueOf(hourOff);
        String szminuteOn = String.valueOf(minuteOn);
        String szminuteOff = String.valueOf(minuteOff);
        // sunSet starts as "AM" and turns "PM" only for an hour of 12 or more; the starting value
        // of sunRise is always replaced below.
        String sunSet = "AM";
        String sunRise = "PM";
        // Hour 12 stays 12 with PM, hours 13 to 23 drop by 12, and hour 0 stays 0 with AM and is
        // shown as "00"; a value of 24 or more keeps its number and gets PM.
        if (hourOn >= 12) {
            if ((hourOn >= 13) && (hourOn < 24)) {
                hourOn -= 12;
                szhourOn = String.valueOf(hourOn);
            }
            sunSet = "PM";
        }
        // Pads a single digit to two, so 7 becomes "07".
        if (hourOn < 10) {
            szhourOn = "0" + String.valueOf(hourOn);
        }
        if (minuteOn < 10) {
            szminuteOn = "0" + String.valueOf(minuteOn);
        }

        // The off time goes through the same conversion, except that sunRise is set on both sides.
        if (hourOff >= 12) {
            if ((hourOff >= 13) && (hourOff < 24)) {
                hourOff -= 12;
                szhourOff = String.valueOf(hourOff);
            }
            sunRise = "PM";
        } else {
            sunRise = "AM";
        }
        if (hourOff < 10) {
            szhourOff = "0" + String.valueOf(hourOff);
        }
        if (minuteOff < 10) {
            szminuteOff = "0" + szminuteOff;
        }
        // In "ss" mode the "Sunset" and "Sunrise" captions stay; in an empty mode they are
        // overwritten with the default times.
        if (!dSharedPreferences.getString("mode", "").equals("ss")) {
            NightShiftmode_Night_Shift.sunsetText.setText(szhourOn + " : " + szminuteOn + " " + sunSet);
            NightShiftmode_Night_Shift.sunriseText.setText(szhourOff + " : " + szminuteOff + " " + sunRise);
            // The custom timer screen's own labels get the same strings only when that screen is
            // the context.
            if (context instanceof NightShiftmode_custom_timer) {
                NightShiftmode_custom_timer.txtCon.setText(szhourOn + " : " + szminuteOn + " " + sunSet);
                NightShiftmode_custom_timer.txtCoff.setText(szhourOff + " : " + szminuteOff + " " + sunRise);
            }
        }
    }

    /**
     * Compares each running service's class name with the overlay service's class name;
     * Integer.MAX_VALUE asks for as many entries as the system returns.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NightShiftmode_Overlay_Service.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns the epoch instant instead of throwing when the text does not match H:mm:ss.
     */
    public static Date parseTime(String date) {
        try {
            return timeFormat.parse(date);
        } catch (ParseException e) {
            return new Date(0);
        }
    }

    /**
     * A ParseException from the custom-mode branch propagates to the caller. The default block,
     * which runs only in "ss" or empty mode, catches its own.
     */
    @SuppressLint("WrongConstant")
    public static void scheduleAlarms(Context context) throws ParseException {

        SharedPreferences dSharedPreferences = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        // date is the moment of the call, and both the on candidate and the off candidate are
        // measured against it.
        Calendar date = Calendar.getInstance();
        Intent overlayIntent;

        PendingIntent intentToFire, intentToFire_off;

        Calendar onTime = (Calendar) date.clone();
        Calendar offTime = (Calendar) date.clone();
        Date onToday = new Date();
        Date currentTime = new Date();
        // Custom modes take this branch and return at its end; the default sunset/sunrise block
        // after it runs only for "ss" or an empty mode.
        if (!dSharedPreferences.getString("mode", "").equals("ss") && !(dSharedPreferences.getString("mode", "").equals(""))) {
            int hourOn = dSharedPreferences.getInt("hourOn", 0);
            int hourOff = dSharedPreferences.getInt("hourOff", 0);
            int minuteOn = dSharedPreferences.getInt("minuteOn", 0);
            int minuteOff = dSharedPreferences.getInt("minuteOff", 0);


            // Puts onTime on today's date at hourOn:minuteOn:00, leaving the milliseconds from the
            // current time. For example, at 22:00 an on time of 20:30 has already passed, so it
            // moves to tomorrow at 20:30.
            onTime.setTimeInMillis(System.currentTimeMillis());
            onTime.set(Calendar.HOUR_OF_DAY, hourOn);
            onTime.set(Calendar.MINUTE, minuteOn);
            onTime.set(Calendar.SECOND, 0);

            if (onTime.compareTo(date) <= 0) {
                // schedule for the next day
                onTime.add(Calendar.DATE, 1);
            }

            // Mode "off" sets no on alarm, and mode "on" below sets no off alarm; an alarm skipped
            // this way is not cancelled here.
            if (!dSharedPreferences.getString("mode", "").equals("off")) {
                AlarmManager am_on = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                intentToFire = PendingIntent.getBroadcast(
                        context, 1000000, new Intent(
                                context, NightShiftmode_Alarm_Receiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);

                // Cancelling the PendingIntent for request code 1000000 clears any earlier
                // schedule for this receiver before the daily repeat is set.
                am_on.cancel(intentToFire);

                // RTC_WAKEUP fires at the wall-clock time even while the device sleeps, then
                // repeats every INTERVAL_DAY.
                am_on.setRepeating(AlarmManager.RTC_WAKEUP,
                        onTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                        intentToFire);
            }
            offTime.setTimeInMillis(System.currentTimeMillis());
            offTime.set(Calendar.HOUR_OF_DAY, hourOff);
            offTime.set(Calendar.MINUTE, minuteOff);
            offTime.set(Calendar.SECOND, 0);

            if (offTime.compareTo(date) <= 0) {
                offTime.add(Calendar.DATE, 1);
            }
            if (!dSharedPreferences.getString("mode", "").equals("on")) {
                AlarmManager am_off = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The off broadcast uses its own request code, 2000000, so it does not replace the
                // on alarm.
                intentToFire_off = PendingIntent.getBroadcast(context, 2000000, new Intent(context, NightShiftmode_Alarmstop_Receive.class), PendingIntent.FLAG_UPDATE_CURRENT);
                am_off.cancel(intentToFire_off);

                am_off.setRepeating(AlarmManager.RTC_WAKEUP, offTime.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, intentToFire_off);
            }

            // tomorrow_calendar only supplies tomorrow's date for offNext below.
            Calendar tomorrow_calendar = Calendar.getInstance();
            tomorrow_calendar.add(Calendar.DATE, 1);

            // currentTime is read again after the alarms are set, so the window test uses a moment
            // slightly later than date.
            currentTime = new Date();
            // Only the time-of-day fields are used, so even when onTime was moved to tomorrow, this
            // compares clock times alone.
            Date onTimeOfDay = parseTime(onTime.get(Calendar.HOUR_OF_DAY) + ":" + onTime.get(Calendar.MINUTE) + ":" + onTime.get(Calendar.SECOND));
            Date offTimeOfDay = parseTime(offTime.get(Calendar.HOUR_OF_DAY) + ":" + offTime.get(Calendar.MINUTE) + ":" + offTime.get(Calendar.SECOND));

            // Combines today's date with the on time, whatever day onTime itself holds.
            onToday = dateTimeFormat.parse(dateFormat.format(currentTime) + " " +
                    onTime.get(Calendar.HOUR_OF_DAY) + ":" + onTime.get(Calendar.MINUTE) + ":" + onTime.get(Calendar.SECOND));
            Date offToday = dateTimeFormat.parse(dateFormat.format(currentTime) + " "
                    + offTime.get(Calendar.HOUR_OF_DAY) + ":" + offTime.get(Calendar.MINUTE) + ":"
                    + offTime.get(Calendar.SECOND));
            // an off time earlier than the on time belongs to the next day
            Date offNext = offTimeOfDay.before(onTimeOfDay)
                    ? dateTimeFormat.parse(dateFormat.format(tomorrow_calendar.getTime()) + " "
                    + offTime.get(Calendar.HOUR_OF_DAY) + ":" + offTime.get(Calendar.MINUTE) + ":"
                    + offTime.get(Calendar.SECOND)) : offToday;

            // Starts the overlay when now lies inside the on-to-off window: from today's on moment
            // to the off moment, or, for a window across midnight, before today's off moment.
            if (!onToday.after(currentTime) && offNext.after(currentTime)
                    || offTimeOfDay.before(onTimeOfDay) && offToday.after(currentTime)) {
                // Example with on at 20:00 and off at 06:00: at 23:00 onToday has passed and
                // offNext is tomorrow at 06:00, so the first test holds; at 03:00 the second test
                // holds because 06:00 today is still ahead; at 12:00 neither holds. The service is
                // started only if it isn't already running, and the switch is ticked with it.
                if (!isServiceRunning(context)) {
                    overlayIntent = new Intent(context, NightShiftmode_Overlay_Service.class);
                    context.startService(overlayIntent);
                    NightShiftmode_Night_Shift.manualSwitch.setChecked(true);
                }
            } else {
                // Outside the window, the overlay is stopped and the switch cleared only when the
                // custom timer screen is the caller; other callers leave the service as it is.
                if (context instanceof NightShiftmode_custom_timer) {
                    Intent stopIntent = new Intent(context, NightShiftmode_Overlay_Service.class);
                    context.stopService(stopIntent);
                    NightShiftmode_Night_Shift.manualSwitch.setChecked(false);
                }
            }
            // In this branch the mode is never "ss", so the labels are always refreshed before
            // returning.
            if (!dSharedPreferences.getString("mode", "").equals("ss")) {
                updateTimeLabels(context);
            }
            return;
        }

        // These captions are set for "ss" and an empty mode. updateTimeLabels below replaces them
        // unless the mode is "ss".
        NightShiftmode_Night_Shift.sunsetText.setText("Sunset");
        NightShiftmode_Night_Shift.sunriseText.setText("Sunrise");
        // With the mode "ss" or empty here, the "off" and "on" checks below always pass, so both
        // alarms are set.
        int hourOn = DefaultTimes.sunsetHour;
        int hourOff = DefaultTimes.sunriseHour;
        int minuteOn = DefaultTimes.sunsetMinute;
        int minuteOff = DefaultTimes.sunriseMinute;


//  sunset time..
        onTime.setTimeInMillis(System.currentTimeMillis());
        onTime.set(Calendar.HOUR_OF_DAY, hourOn);
        onTime.set(Calendar.MINUTE, minuteOn);
        onTime.set(Calendar.SECOND, 0);

        if (onTime.compareTo(date) <= 0) {
            // schedule for the next day
            onTime.add(Calendar.DATE, 1);
        }

        // Uses the same request code as the custom on alarm, so it replaces that alarm with one at
        // sunset.
        if (!dSharedPreferences.getString("mode", "").equals("off")) {
            AlarmManager am_on = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            intentToFire = PendingIntent.getBroadcast(
                    context, 1000000, new Intent(
                            context, NightShiftmode_Alarm_Receiver.class),
                    PendingIntent.FLAG_UPDATE_CURRENT);

            am_on.cancel(intentToFire);
            am_on.setRepeating(AlarmManager.RTC_WAKEUP,
                    onTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    intentToFire);
        }


        // sunrise time.
        offTime.setTimeInMillis(System.currentTimeMillis());
        offTime.set(Calendar.HOUR_OF_DAY, hourOff);
        offTime.set(Calendar.MINUTE, minuteOff);
        offTime.set(Calendar.SECOND, 0);

        // As with sunset, a sunrise that has already passed today moves to the same time tomorrow.
        if (offTime.compareTo(date) <= 0) {
            // date set for next day
            offTime.add(Calendar.DATE, 1);
        }
        // Replaces the off alarm under code 2000000 with one at sunrise.
        if (!dSharedPreferences.getString("mode", "").equals("on")) {
            AlarmManager am_off = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            intentToFire_off = PendingIntent.getBroadcast(context, 2000000, new Intent(context, NightShiftmode_Alarmstop_Receive.class), PendingIntent.FLAG_UPDATE_CURRENT);

            am_off.cancel(intentToFire_off);
            am_off.setRepeating(AlarmManager.RTC_WAKEUP, offTime.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, intentToFire_off);
        }


        Calendar tomorrow_calendar = Calendar.getInstance();

        tomorrow_calendar.add(Calendar.DATE, 1);

        currentTime = new Date();

        // As in the custom branch, these hold only the time of day, so they can be compared with
        // each other regardless of the day onTime and offTime hold.
        Date onTimeOfDay = parseTime(onTime.get(Calendar.HOUR_OF_DAY) + ":" + onTime.get(Calendar.MINUTE) + ":" + onTime.get(Calendar.SECOND));

        Date offTimeOfDay = parseTime(offTime.get(Calendar.HOUR_OF_DAY) + ":" + offTime.get(Calendar.MINUTE) + ":" + offTime.get(Calendar.SECOND));

        // Parse failures here are only printed, leaving onToday at its earlier value.
        Date offToday = onToday;
        Date offNext = onToday;
        try {
            onToday = dateTimeFormat.parse(dateFormat.format(currentTime) + " " +
                    onTime.get(Calendar.HOUR_OF_DAY) + ":" + onTime.get(Calendar.MINUTE) + ":" + onTime.get(Calendar.SECOND));
            offToday = dateTimeFormat.parse(dateFormat.format(currentTime) + " "
                    + offTime.get(Calendar.HOUR_OF_DAY) + ":" + offTime.get(Calendar.MINUTE) + ":"
                    + offTime.get(Calendar.SECOND));
            offNext = offToday;
            // offNext moves to tomorrow's date only when sunrise falls earlier in the day than
            // sunset.
            if (offTimeOfDay.before(onTimeOfDay)) {
                offNext = dateTimeFormat.parse(dateFormat.format(tomorrow_calendar.getTime()) + " "
                        + offTime.get(Calendar.HOUR_OF_DAY) + ":" + offTime.get(Calendar.MINUTE) + ":"
                        + offTime.get(Calendar.SECOND));
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The same window check as the custom branch, for sunset to sunrise.
        if (!onToday.after(currentTime) && offNext.after(currentTime)
                || offTimeOfDay.before(onTimeOfDay) && offToday.after(currentTime)) {
            if (!isServiceRunning(context)) {
                context.startService(new Intent(context, NightShiftmode_Overlay_Service.class));
                NightShiftmode_Night_Shift.manualSwitch.setChecked(true);
            }
        } else if (context instanceof NightShiftmode_custom_timer) {
            Intent stopIntent = new Intent(context, NightShiftmode_Overlay_Service.class);
            context.stopService(stopIntent);
            NightShiftmode_Night_Shift.manualSwitch.setChecked(false);
        }
        if (!dSharedPreferences.getString("mode", "").equals("ss")) {
            updateTimeLabels(context);
        }


    }
}
