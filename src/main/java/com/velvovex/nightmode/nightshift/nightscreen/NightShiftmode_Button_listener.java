/*
 * Toggles the overlay service on each broadcast: it stops the service if the running-service list
 * shows it, and starts it otherwise. The main screen's manualSwitch follows only when the
 * "IDvalue" preference "status" is exactly "true"; a missing key reads as " " and leaves the
 * switch alone.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NightShiftmode_Button_listener extends BroadcastReceiver
{

    public SharedPreferences
            prefs;


    public boolean
    isOverlayRunning(
            Context context)
    {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NightShiftmode_Overlay_Service.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void
    onReceive(Context context, Intent intent)
    {

        prefs = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        // The toggle is decided from the live service list rather than from stored state, so a
        // service stopped by other means is started again on the next press.
        if(isOverlayRunning(context))
        {
            context.stopService(new Intent(context,NightShiftmode_Overlay_Service.class));

            if(prefs.getString("status"," ").equals("true"))
            {
                NightShiftmode_Night_Shift.
                        manualSwitch.
                        setChecked(false);
            }

        }else
            {
            context.startService(new Intent(context,NightShiftmode_Overlay_Service.class));

            if(prefs.getString("status"," ").equals("true"))
            {
                NightShiftmode_Night_Shift.
                        manualSwitch.
                        setChecked(true);
            }

        }



    }


}
