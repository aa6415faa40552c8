/*
 * Runs a full-screen tinted overlay window above other apps and keeps it in step with the
 * "IDvalue" preferences. onStartCommand inflates the overlay once and adds it to the window
 * manager. It then reads the stored color index and alpha and paints them through applyColorMode.
 * OverlayReceiver repaints the same image when a "call" broadcast carries a new intensity or
 * color. The static fields share the current image, tint and alpha, and the
 * "NightShiftmode_Overlay_Service" preference string records whether the overlay is up. onDestroy
 * removes the window and, if notifications are enabled, redraws the ongoing notification in its
 * off state.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import unnamed.DefaultTimes;

public class NightShiftmode_Overlay_Service extends Service {

    /**
     * Alpha of the tint, applied with Drawable.setAlpha, so 0 is clear and 255 opaque. It is
     * loaded from "Intensity" with 75 as the default.
     */
    public static int intensity;
    /**
     * Index into the colormode integer array; applyColorMode ignores values outside it.
     */
    public static int colorMode;
    /**
     * Null until the first onStartCommand finds it; until then the receiver drops its broadcasts.
     */
    public static ImageView overlayImage;
    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static NightShiftmode_Overlay_Service instance;
    /**
     * onStartCommand replaces this with the window type that matches the running API level.
     */
    public static int overlayType = 111;
    public BroadcastReceiver overlayReceiver;
    /**
     * The same "IDvalue" preferences the settings screen opens, opened here in onCreate.
     */
    public SharedPreferences prefs;

    public NightShiftmode_Overlay_Service() {
        new LocalBinder();
    }

    /**
     * Handles the "call" broadcasts registered in onCreate. The extra "which" picks the change:
     * "intensity" reads an int extra of the same name, and "color" reads an index from "clr".
     */
    public class OverlayReceiver extends BroadcastReceiver {

        public final boolean strictMode = true;

        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without extras carries no command and is dropped.
            if (intent.getExtras() == null) {
                return;
            }

            String action = intent.getExtras().getString("which");

            if (!strictMode && action == null) {
                throw new AssertionError();
            }

            // A command that arrives before the image exists is dropped completely, and the static
            // intensity is not updated either.
            if (action == null || overlayImage == null) {
                return;
            }

            if (action.equals("intensity")) {
                // The new alpha is kept in the static field so a later color change repaints with
                // it. It is not written to preferences here.
                intensity = intent.getExtras().getInt("intensity");
                overlayImage.getBackground().setAlpha(intensity);
            }

            if (action.equals("color")) {
                int opt = intent.getExtras().getInt("clr");
                applyColorMode(opt);
            }

        }

    }


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        prefs = getSharedPreferences("IDvalue", MODE_PRIVATE);

        overlayReceiver = new OverlayReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("call");
        // Not exported, so other apps cannot deliver "call" broadcasts to this receiver.
        ContextCompat.registerReceiver(this, overlayReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);


        // Starts NightShiftmode_My_Service each time this service is created.
        Intent in = new Intent(NightShiftmode_Overlay_Service.this, NightShiftmode_My_Service.class);
        startService(in);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    /**
     * Inflated once and reused across start commands; whether it has a parent tells if it is
     * already in the window manager.
     */
    public View overlayView;

    @Override
    public void onDestroy() {
        super.onDestroy();

        instance = null;
        // Marks the overlay as off before teardown, so readers of the preference see the new
        // state.
        prefs.edit().putString("NightShiftmode_Overlay_Service", "false").apply();

        // removeView throws if the view was never added, for example when onStartCommand did not
        // run or addView failed. Catching it lets the rest of the teardown still run.
        try {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            wm.removeView(overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        unregisterReceiver(overlayReceiver);


        // When "status" is "true", the main screen's switch is turned off to match the removed
        // overlay.
        if (prefs.getString("status", " ").equals("true")) {
            NightShiftmode_Night_Shift.manualSwitch.setChecked(false);
        }

        // Redraws the ongoing notification with the night-mode button in its off colors, but only
        // if the user enabled it.
        if (prefs.getString("notiS", "").equals("true")) {
            showNotification(getApplicationContext(), false);
        }


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        prefs.edit().putString("NightShiftmode_Overlay_Service", "true").apply();

        WindowManager wm;

        final WindowManager.LayoutParams params;

        wm = (WindowManager) getSystemService(WINDOW_SERVICE);

        if (overlayView == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated without a parent because the window manager becomes its container.
            overlayView = inflater.inflate(R.layout.nightshift_screen, null);
        }

        // TYPE_APPLICATION_OVERLAY from Android O on, TYPE_PHONE below it.
        overlayType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        // Full screen, not focusable and not touchable, so every touch passes through to the apps
        // below. The translucent pixel format lets the tint's alpha blend with what is underneath.
        params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                overlayType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);

        // Needs the draw-over-other-apps permission; without it the window cannot be added. A
        // later start finds the kept view already added.
        if (overlayView.getParent() == null) {
            wm.addView(overlayView, params);
        }

        // Tint and alpha are reloaded from preferences on every start, so a sticky restart shows
        // the last saved look.
        overlayImage = overlayView.findViewById(R.id.img);
        colorMode = prefs.getInt("color", 0);
        intensity = prefs.getInt("Intensity", 75);

        applyColorMode(colorMode);

        if (prefs.getString("notiS", "").equals("true")) {
            showNotification(getApplicationContext(), true);
        }

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed. The restart may
        // pass a null intent, which this method only hands to super.
        return Service.START_STICKY;

    }


    /**
     * Paints the overlay with entry colorMode of the colormode array at the current intensity. An
     * index outside the array leaves the overlay unchanged; with four colors, -1 or 4 both return
     * early. It needs overlayImage, which onStartCommand sets before its first call.
     */
    public void applyColorMode(int colorMode) {
        int[] colors = getResources().getIntArray(R.array.colormode);
        if (colorMode < 0 || colorMode >= colors.length) {
            return;
        }
        overlayImage.setBackgroundColor(Color.TRANSPARENT);
        overlayImage.setBackgroundColor(colors[colorMode]);
        // Applied after the color because setting a ColorDrawable's color resets its alpha; in the
        // other order the tint would be fully opaque.
        overlayImage.getBackground().setAlpha(intensity);
    }

    public class LocalBinder extends Binder {
    }

    /**
     * Posts the ongoing custom notification under DefaultTimes.NOTIFICATION_ID, replacing any
     * earlier one with that id. show picks the highlighted or plain night-mode button, the flash
     * button follows "isFlashOn", and "notiS" is recorded as "true".
     */
    public void showNotification(Context context, boolean show) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.nightshift_notificationlayout);
        contentView.setTextViewText(R.id.tmode, context.getResources().getString(R.string.night_mode));
        contentView.setTextViewText(R.id.tflash, context.getResources().getString(R.string.flash));
        contentView.setTextViewText(R.id.tapp, context.getResources().getString(R.string.setting));
        contentView.setTextColor(R.id.tapp, ContextCompat.getColor(context,R.color.black));

        if (prefs.getBoolean("isFlashOn", false)) {
            contentView.setTextColor(R.id.tflash, ContextCompat.getColor(context,R.color.HavelockBlue));
            contentView.setImageViewResource(R.id.flashicon, R.drawable.nightsun_ic_highlight_selected);
        } else {
            contentView.setTextColor(R.id.tflash, ContextCompat.getColor(context,R.color.black));
            contentView.setImageViewResource(R.id.flashicon, R.drawable.nightsun_ic_highlight_black_24dp);
        }
        if (show) {
            contentView.setTextColor(R.id.tmode, ContextCompat.getColor(context,R.color.HavelockBlue));
            contentView.setImageViewResource(R.id.imgn, R.drawable.nightsun_ic_brightness_selected);
        } else {
            contentView.setTextColor(R.id.tmode, ContextCompat.getColor(context,R.color.black));
            contentView.setImageViewResource(R.id.imgn, R.drawable.nightsun_ic_brightness_4_black_24dp);
        }

        // The three broadcasts share request code 123 but differ by action, so each button keeps
        // its own pending intent.
        PendingIntent pmode = PendingIntent.getBroadcast(context, 123, new Intent("button_clicked"), 0);
        PendingIntent pflash = PendingIntent.getBroadcast(context, 123, new Intent("flash_clicked"), 0);
        PendingIntent papp = PendingIntent.getBroadcast(context, 123, new Intent("goapp_clicked"), 0);

        contentView.setOnClickPendingIntent(R.id.mode, pmode);
        contentView.setOnClickPendingIntent(R.id.flash, pflash);
        contentView.setOnClickPendingIntent(R.id.goapp, papp);

        // CLEAR_TOP with SINGLE_TOP brings an existing main screen forward instead of stacking a
        // new one.
        Intent notificationIntent = new Intent(context, NightShiftmode_Night_Shift.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.drawable.nightsun_ic_notification);
        mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, 0));
        mBuilder.setContent(contentView);
        mBuilder.setAutoCancel(false);
        // Ongoing and not auto-cancelled, so the notification stays until code cancels it.
        mBuilder.setOngoing(true);
        Notification notify = mBuilder.build();
        mNotificationManager.notify(DefaultTimes.NOTIFICATION_ID, notify);

        // This runs even when called from onDestroy, so the enabled choice survives the service
        // stopping.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("notiS", "true");
        editor.apply();

    }

}
