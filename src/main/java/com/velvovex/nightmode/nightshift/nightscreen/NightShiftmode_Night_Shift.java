package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.text.ParseException;

import unnamed.DefaultTimes;
import unnamed.NightShiftHelper;

/**
 * Main screen and launcher: the filter switch, its intensity, the colour mode, the schedule labels
 * and the notification switch. Receivers, services and NightShiftHelper reach its views through
 * the static fields, and "status" tells them whether this screen shows.
 */
public class NightShiftmode_Night_Shift extends AppCompatActivity {

    public static CompoundButton manualSwitch;
    public static CompoundButton notificationSwitch;
    public static TextView modeText;
    public static TextView sunsetText;
    public static TextView sunriseText;
    public static Context appContext;

    public SharedPreferences prefs;
    public SeekBar intensityBar;
    public TextView settingText;
    public Intent callIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fullscreen is set before super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        prefs = getSharedPreferences("IDvalue", MODE_PRIVATE);
        // The language picked on the settings screen is applied before any string is read.
        if (!prefs.getString("Language", "").equals("")) {
            NightShiftmode_Setting.applyLanguage(getResources(), prefs.getString("Language", ""));
        }
        setContentView(R.layout.nightshift_activitymain);
        appContext = getApplicationContext();

        manualSwitch = findViewById(R.id.swtmanual);
        notificationSwitch = findViewById(R.id.swtnotification);
        modeText = findViewById(R.id.txtmode);
        sunsetText = findViewById(R.id.txtsunset);
        sunriseText = findViewById(R.id.txtsunrise);
        intensityBar = findViewById(R.id.seekintensity);
        settingText = findViewById(R.id.txtsetting);

        callIntent = new Intent();
        callIntent.setAction("call");
        // Set before the listener, so opening the screen sends no broadcast.
        intensityBar.setProgress(prefs.getInt("Intensity", 75));

        // Click listeners, not checked-change ones: receivers and NightShiftHelper call setChecked
        // after they start or stop the overlay themselves, and that must not do it twice.
        manualSwitch.setOnClickListener(new ManualSwitchClick());
        notificationSwitch.setOnClickListener(new NotificationSwitchClick());
        intensityBar.setOnSeekBarChangeListener(new IntensityChange());
        modeText.setOnClickListener(new OpenScreenClick(NightShiftmode_Mode.class));
        sunsetText.setOnClickListener(new OpenScreenClick(NightShiftmode_custom_timer.class));
        sunriseText.setOnClickListener(new OpenScreenClick(NightShiftmode_custom_timer.class));
        settingText.setOnClickListener(new OpenScreenClick(NightShiftmode_Setting.class));

        // Registers the notification's button receivers before the filter first runs.
        startService(new Intent(this, NightShiftmode_My_Service.class));

        try {
            NightShiftHelper.scheduleAlarms(this);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Sent by the flash button when the camera permission is missing.
        if ("recheck".equals(getIntent().getStringExtra("flash"))) {
            requestCameraPermission(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        prefs.edit().putString("status", "true").apply();

        manualSwitch.setChecked(NightShiftHelper.isServiceRunning(this));
        notificationSwitch.setChecked(prefs.getString("notiS", "").equals("true"));
        modeText.setText(getResources().getStringArray(R.array.mode)[prefs.getInt("color", 0)]);
        NightShiftHelper.updateTimeLabels(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        prefs.edit().putString("status", "false").apply();
    }

    /**
     * Opens the camera permission screen, which comes back to this screen once it is granted. It
     * runs on instances made with new, so it uses only its argument, which may be the application
     * context: hence the new task.
     */
    public void requestCameraPermission(Context context) {
        Intent intent = new Intent(context, NightShiftmode_RequestPermissions_Activity.class);
        intent.putExtra("previous_intent", new Intent(context, NightShiftmode_Night_Shift.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public class ManualSwitchClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent overlay = new Intent(NightShiftmode_Night_Shift.this, NightShiftmode_Overlay_Service.class);
            if (!manualSwitch.isChecked()) {
                stopService(overlay);
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(NightShiftmode_Night_Shift.this)) {
                startService(overlay);
            } else {
                // Without the draw-over-other-apps permission the overlay cannot be added, so the
                // system's permission screen opens instead and the switch stays off.
                manualSwitch.setChecked(false);
                startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            }
        }
    }

    public class NotificationSwitchClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (notificationSwitch.isChecked()) {
                // The flash receiver's builder posts the notification and writes "notiS" = "true".
                NightShiftmode_Flashlistener notification = new NightShiftmode_Flashlistener();
                notification.prefs = prefs;
                notification.showNotification(NightShiftmode_Night_Shift.this);
            } else {
                prefs.edit().putString("notiS", "false").apply();
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(DefaultTimes.NOTIFICATION_ID);
            }
        }
    }

    /**
     * Stores the alpha and hands it to a running overlay through the "call" broadcast.
     */
    public class IntensityChange implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            prefs.edit().putInt("Intensity", progress).apply();
            callIntent.putExtra("which", "intensity");
            callIntent.putExtra("intensity", progress);
            sendBroadcast(callIntent);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    public class OpenScreenClick implements View.OnClickListener {

        public Class<?> screen;

        public OpenScreenClick(Class<?> screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            startActivity(new Intent(NightShiftmode_Night_Shift.this, screen));
        }
    }
}
