/*
 * Turns the device flashlight on or off when its broadcast arrives, then reposts the app's custom
 * notification so that its flash and night-mode buttons show the new state. toggleFlash uses
 * CameraManager torch mode on API 23+ and a legacy Camera preview below that; on both paths the
 * "IDvalue" preference "isFlashOn" is the stored on/off state that it flips. The legacy camera
 * handle and its flags are static, so the open camera survives from one broadcast to the next.
 * Without camera permission, the receiver asks for permission through the main screen instead of
 * toggling.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import unnamed.DefaultTimes;

public class NightShiftmode_Flashlistener extends BroadcastReceiver
{

    /**
     * Set on each legacy-path toggle from the system's camera-flash feature flag.
     */
    static public boolean
            flashAvailable;

    /**
     * True between turning the legacy torch on and turning it off; while it is true, toggleFlash
     * reuses the open camera instead of opening a new one.
     */
    static public boolean
            previewStarted;

    /**
     * Static, so the camera opened to switch the torch on is still held when a later broadcast
     * switches it off, even if that broadcast is handled by another receiver instance.
     */
    static public Camera
            camera;
    static public Camera.Parameters
            cameraParams;

    public SharedPreferences
            prefs;


    public String
            cameraId;
    /**
     * Assigned at the start of every API 23+ toggle, so the torch helpers can use it only after
     * toggleFlash has run.
     */
    public CameraManager
            cameraManager;

    public final boolean
    hasCameraPermission(Context context)
    {

        if(context.checkCallingOrSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){
            return true;
        }
        return false;

    }

    public boolean
    isOverlayRunning(Context
                             context)
    {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (NightShiftmode_Overlay_Service.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }


    public void
    toggleFlash(Context
                        context)
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            try {
                // Takes the first id the system lists. If the lookup throws or lists no camera,
                // cameraId keeps its earlier value, which is null on a new instance.
                cameraId = cameraManager.getCameraIdList()[0];
            } catch (CameraAccessException | ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            try
            {
                // The stored flag, not the torch's real state, picks the direction. For example,
                // "isFlashOn" true means this call turns the torch off and then stores false.
                if(prefs.getBoolean("isFlashOn",false))
                {
                    turnTorchOff();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("isFlashOn", false);
                    edit.apply();
                }
                else
                {
                    turnTorchOn();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putBoolean("isFlashOn", true);
                    edit.apply();
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }else
            {
            // Camera.open runs only while previewStarted is false. The flag is true while the torch
            // is on.
            if (!previewStarted)
            {
                // The camera is opened and its parameters are read only here; later steps change
                // these same parameters and write them back.
                camera = Camera.open();
                cameraParams = camera.getParameters();
            }

            // On devices without a flash feature, this releases the camera and returns before the
            // stored flag changes.
            flashAvailable = context.getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!flashAvailable)
            {
                camera.release();
                return;
            }

            if (prefs.getBoolean("isFlashOn", false))
            {
                // Both the camera and its parameters must be present; otherwise nothing changes
                // and "isFlashOn" keeps its value.
                if (camera != null)
                {
                    if (cameraParams != null)
                    {
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(cameraParams);
                        // Clearing previewStarted after the camera is stopped and released makes
                        // the next toggle open a fresh camera instead of using the released one.
                        camera.stopPreview();
                        camera.release();
                        previewStarted = false;

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("isFlashOn", false);
                        edit.apply();
                    }
                }
            } else
                {
                if (camera != null)
                {
                    if (cameraParams != null)
                    {
                        // The preview is started and left running, with the camera kept open, so
                        // the torch stays lit after this receiver returns.
                        cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(cameraParams);
                        camera.startPreview();

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putBoolean("isFlashOn", true);
                        edit.apply();

                        // Set last, so the next broadcast skips Camera.open and turns the torch
                        // off through this same open camera.
                        previewStarted = true;
                    }
                }

            }
        }

    }

    /**
     * Acts only on API 23+. Exceptions go to the caller, which then keeps "isFlashOn" as it was.
     */
    public void
    turnTorchOff() throws CameraAccessException
    {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            cameraManager.setTorchMode(cameraId, false);
        }

    }
    /**
     * Acts only on API 23+. Exceptions go to the caller, which then keeps "isFlashOn" as it was.
     */
    public void
    turnTorchOn() throws CameraAccessException
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)

            cameraManager.setTorchMode(cameraId, true);

    }

    /**
     * Rebuilds the whole notification from current state each time: the flash button is
     * highlighted from "isFlashOn", and the night-mode button from whether the overlay service is
     * running. Reading prefs requires onReceive to have assigned the field first.
     */
    public void
    showNotification
            (Context
                     context)
    {

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        RemoteViews
                notificationView = new RemoteViews(context.getPackageName(), R.layout.nightshift_notificationlayout);

        notificationView.
                setTextViewText(R.id.tmode,
                        context.
                                getResources().
                                getString(R.string.night_mode));

        notificationView.
                setTextViewText(R.id.tflash,
                        context.
                                getResources().
                                getString(R.string.flash));

        notificationView.
                setTextViewText(R.id.tapp,
                        context.
                                getResources().
                                getString(R.string.setting));

        notificationView.setTextColor(R.id.tapp, ContextCompat.getColor(context,R.color.black));

        // apply updates the in-memory preferences at once, so this read already sees what
        // toggleFlash just stored; for example, turning the torch on gives the selected icon and a
        // blue label.
        if (prefs.getBoolean("isFlashOn",false))
        {
            notificationView.setTextColor(R.id.tflash, ContextCompat.getColor(context,R.color.HavelockBlue));


            notificationView.setImageViewResource(R.id.flashicon, R.drawable.nightsun_ic_highlight_selected);


        } else
            {
            notificationView.setTextColor(R.id.tflash, ContextCompat.getColor(context,R.color.black));
            notificationView.setImageViewResource(R.id.flashicon, R.drawable.nightsun_ic_highlight_black_24dp);
        }


        if (isOverlayRunning(context))
        {
            notificationView.setTextColor(R.id.tmode, ContextCompat.getColor(context,R.color.HavelockBlue));
            notificationView.setImageViewResource(R.id.imgn, R.drawable.nightsun_ic_brightness_selected);
        } else
            {
            notificationView.setTextColor(R.id.tmode, ContextCompat.getColor(context,R.color.black));
            notificationView.setImageViewResource(R.id.imgn, R.drawable.nightsun_ic_brightness_4_black_24dp);
        }

        // All three use request code 123 and no flags, but their actions differ, so the system
        // treats them as separate PendingIntents and none replaces another's target.
        PendingIntent
                modeSwitch = PendingIntent.
                getBroadcast(context,
                        123,
                        new Intent("button_clicked"),
                        0);

        PendingIntent
                flashSwitch = PendingIntent.
                getBroadcast(context,
                        123,
                        new Intent("flash_clicked"),
                        0);

        PendingIntent
                appClick = PendingIntent.
                getBroadcast(context,
                        123,
                        new Intent("goapp_clicked"),
                        0);

        notificationView.setOnClickPendingIntent(R.id.mode, modeSwitch);
        notificationView.setOnClickPendingIntent(R.id.flash, flashSwitch);
        notificationView.setOnClickPendingIntent(R.id.goapp, appClick);

        // With CLEAR_TOP and SINGLE_TOP, an existing main screen in the task is brought up, with
        // the activities above it cleared, and receives the intent instead of being recreated.
        Intent
                intent = new Intent(context, NightShiftmode_Night_Shift.class);

        intent.
                setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // Build notification
        NotificationCompat.Builder
                notification = new NotificationCompat.Builder(context);

        notification.setSmallIcon(R.drawable.nightsun_ic_notification);
        notification.setContentIntent(PendingIntent.getActivity(context, 0, intent, 0));
        notification.setCustomContentView(notificationView);
        notification.setOngoing(false);
        notification.setAutoCancel(true); // Dismisses the notification on click

        // Posting under the same id each time replaces the earlier notification instead of adding
        // another.
        notificationManager.notify(DefaultTimes.NOTIFICATION_ID, // Used to identify the notification
                notification.build());

        // Records in the preferences, under "notiS", that the notification has been posted.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("notiS", "true");
        edit.apply();
    }



    /**
     * Each broadcast reloads prefs before anything else, because toggleFlash and showNotification
     * both read the field.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {


        prefs = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        // Without permission the torch is left alone, but the notification is still reposted
        // below.
        if (hasCameraPermission(context))
        {
           toggleFlash(context);
        }
            else if(prefs.getString("status","").equals("true"))
            {
                // When "status" is "true", permission is requested through a new
                // NightShiftmode_Night_Shift instance, using its static appContext, rather than by
                // launching a screen.
                new NightShiftmode_Night_Shift().
                        requestCameraPermission(
                                NightShiftmode_Night_Shift.
                                        appContext);

            }
            else
                {
                // Otherwise the main screen is started in a new task, which a receiver's context
                // requires, with the extra "flash" set to "recheck".
                Intent mainScreen = new Intent(context, NightShiftmode_Night_Shift.class);
                mainScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mainScreen.putExtra("flash", "recheck");

                context.startActivity(mainScreen);
            }

        // Runs on every path, so the notification always reflects the latest flash and overlay
        // state.
        showNotification(context);

    }

}
