/*
 * Lets the user pick between two schedule modes, stored under "mode" as "ss" or "cs", and set on
 * and off times for the custom mode. All state lives in the "IDvalue" SharedPreferences held in
 * the static sharedPrefs. OnTimeClick and OffTimeClick set isOnSchedule and then open a
 * TimePickerDialog. Its timeSetListener passes the picked time to saveSchedule, which uses
 * isOnSchedule to choose which hour and minute keys to write. Every mode change and every saved
 * time then calls NightShiftHelper.scheduleAlarms. onDestroy writes "mode" one last time from
 * ssMode.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.annotation.SuppressLint;
import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;
import java.util.Calendar;

import unnamed.NightShiftHelper;
import unnamed.ScrollUtils;

public class NightShiftmode_custom_timer extends AppCompatActivity {
    public static SharedPreferences sharedPrefs;
    public SharedPreferences.Editor prefsEditor;
    public LinearLayout csLayout, ssLayout, onLayout, offLayout, onOffLayout;
    public ImageView imgCs, imgSs;
    public boolean isOnSchedule;
    /**
     * Static, so its value outlives a single activity instance; onCreate and the mode click
     * handlers always overwrite it before onDestroy reads it.
     */
    public static boolean ssMode = true;
    public ScrollView scrollSchedule;
    public RelativeLayout customBack;
    public static TextView txtCoff, txtCon;
    public Calendar currentTime;
    public TimePickerDialog timePicker;

    public TimePickerDialog.OnTimeSetListener timeSetListener =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // cal starts at "now" and takes the picked hour and minute with seconds zeroed.
                    Calendar now = Calendar.getInstance();
                    Calendar cal = (Calendar) now.clone();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    cal.set(Calendar.MINUTE, minute);
                    cal.set(Calendar.SECOND, 0);
                    // Seconds are zeroed but milliseconds are not, so picking the current minute
                    // usually rolls to tomorrow too; for example, at 22:30 a pick of 21:00 becomes
                    // 21:00 on the next day, while 23:00 stays today.
                    if (cal.compareTo(now) <= 0) // If we are currently "past" the alarm start time
                        cal.add(Calendar.DATE, 1);  // move to tomorrow

                    // Save the hour and minute value

                    saveSchedule(cal);
                }
            };

    /**
     * isOnSchedule selects the keys: true writes hourOn and minuteOn, false writes hourOff and
     * minuteOff. Only the hour and minute of cal are stored. apply() updates the in-memory
     * preferences at once, before the scheduleAlarms call. A ParseException from scheduleAlarms is
     * printed and swallowed, so the saved time stays even when rescheduling fails.
     */
    public void saveSchedule(Calendar cal) {

        if (isOnSchedule) {
            SharedPreferences.Editor e = sharedPrefs.edit();
            e.putInt("hourOn", cal.get(Calendar.HOUR_OF_DAY));
            e.putInt("minuteOn", cal.get(Calendar.MINUTE));
            e.apply();

            try {
                NightShiftHelper.scheduleAlarms(NightShiftmode_custom_timer.this);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } else {
            prefsEditor = sharedPrefs.edit();
            prefsEditor.putInt("hourOff", cal.get(Calendar.HOUR_OF_DAY));
            prefsEditor.putInt("minuteOff", cal.get(Calendar.MINUTE));
            prefsEditor.apply();

            try {
                NightShiftHelper.scheduleAlarms(NightShiftmode_custom_timer.this);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same exit animation as CloseClick, so both ways out look alike.
        overridePendingTransition(R.anim.left_out, R.anim.right_out);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag is set before super.onCreate and setContentView, so the window
        // starts without a status bar.
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.nightshift_activitycustomtimer);

        // The click handlers and saveSchedule all go through this static field, so none of them
        // may run before onCreate has assigned it.
        sharedPrefs = getSharedPreferences("IDvalue", MODE_PRIVATE);

        currentTime = Calendar.getInstance();

        ssLayout = findViewById(R.id.sslayout);
        scrollSchedule = findViewById(R.id.scrollschedule);

        ScrollUtils.setUpScrollView(scrollSchedule);


        onLayout = findViewById(R.id.onLay);
        offLayout = findViewById(R.id.offLay);
        csLayout = findViewById(R.id.cslayout);
        onOffLayout = findViewById(R.id.onofflayout);
        imgCs = findViewById(R.id.imgcs);
        imgSs = findViewById(R.id.imgss);
        txtCoff = findViewById(R.id.txtcoff);
        txtCon = findViewById(R.id.txtcon);
        customBack = findViewById(R.id.customback);

        // A missing "mode" counts as "ss". Any other stored value, including "on" or "off" written
        // by the time clicks, takes the custom branch.
        if (sharedPrefs.getString("mode", "ss").equals("ss")) {
            ssMode = true;
            onOffLayout.setVisibility(View.INVISIBLE);
            imgCs.setVisibility(View.INVISIBLE);
            imgSs.setVisibility(View.VISIBLE);
        } else {
            ssMode = false;
            onOffLayout.setVisibility(View.VISIBLE);
            imgCs.setVisibility(View.VISIBLE);
            imgSs.setVisibility(View.INVISIBLE);
            // Copies the current texts from the static sunsetText and sunriseText views of
            // NightShiftmode_Night_Shift, so those fields must already be set when this screen
            // opens in custom mode.
            txtCon.setText(NightShiftmode_Night_Shift.sunsetText.getText());
            txtCoff.setText(NightShiftmode_Night_Shift.sunriseText.getText());
        }

        ssLayout.setOnClickListener(new SunsetModeClick());
        csLayout.setOnClickListener(new CustomModeClick());
        onLayout.setOnClickListener(new OnTimeClick());
        offLayout.setOnClickListener(new OffTimeClick());
        customBack.setOnClickListener(new CloseClick());

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // commit() writes synchronously here. It replaces any "on" or "off" value the time clicks
        // stored with "ss" or "cs", taken from ssMode.
        if (ssMode) {
            SharedPreferences.Editor e = sharedPrefs.edit();
            e.putString("mode", "ss");
            e.commit();
        } else {
            prefsEditor = sharedPrefs.edit();
            prefsEditor.putString("mode", "cs");
            prefsEditor.commit();
        }

    }

    /**
     * Switches to custom mode: persists "cs", shows the on/off time row and the custom check
     * image, then reschedules alarms with the new mode stored.
     */
    public class CustomModeClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            ssMode = false;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("mode", "cs");
            editor.commit();

            onOffLayout.setVisibility(View.VISIBLE);
            imgCs.setVisibility(View.VISIBLE);
            imgSs.setVisibility(View.INVISIBLE);

            try {
                NightShiftHelper.scheduleAlarms(NightShiftmode_custom_timer.this);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Mirrors CustomModeClick for "ss": hides the on/off time row, shows the sunset check image
     * and reschedules alarms.
     */
    public class SunsetModeClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {

            ssMode = true;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("mode", "ss");
            editor.commit();

            onOffLayout.setVisibility(View.INVISIBLE);
            imgCs.setVisibility(View.INVISIBLE);
            imgSs.setVisibility(View.VISIBLE);

            try {
                NightShiftHelper.scheduleAlarms(NightShiftmode_custom_timer.this);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * isOnSchedule must be set before the dialog opens, because the shared timeSetListener reads
     * it only when the user confirms. The dialog starts at the time captured in onCreate and uses
     * 12-hour view, since the last argument is false.
     */
    public class OnTimeClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            isOnSchedule = true;
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("mode", "on");
            editor.commit();

            timePicker = new TimePickerDialog
                    (NightShiftmode_custom_timer.this, timeSetListener, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), false);
            timePicker.show();
        }
    }

    public class OffTimeClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // false routes the picked time to the hourOff and minuteOff keys.
            isOnSchedule = false;

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("mode", "off");
            editor.commit();
            timePicker = new TimePickerDialog
                    (NightShiftmode_custom_timer.this, timeSetListener, currentTime.get(Calendar.HOUR_OF_DAY), currentTime.get(Calendar.MINUTE), false);
            timePicker.show();
        }
    }

    public class CloseClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // finish() ends the activity through onDestroy, which still persists the mode.
            finish();
            overridePendingTransition(R.anim.left_out, R.anim.right_out);
        }
    }
}
