/*
 * Starts the overlay service when a broadcast arrives and it is not already running, then ticks
 * the main screen's manualSwitch so the switch matches. The running check scans the system's
 * running-service list for the overlay service class, and the "IDvalue" preferences decide whether
 * the switch is touched.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NightShiftmode_Alarm_Receiver extends BroadcastReceiver
{

    public SharedPreferences
            prefs;

    public boolean
    isOverlayRunning(Context
                             context)
    {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. On Android 8 and later this list holds only the
        // app's own services, which is enough because the overlay service is one of them.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if (NightShiftmode_Overlay_Service.class.getName().equals(service.service.getClassName()))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        prefs = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);

        if(!isOverlayRunning(context))
        {
            context.startService(new Intent(context,NightShiftmode_Overlay_Service.class));

            // Any "status" other than "false" leads to ticking the switch, including a missing
            // key, which reads as the default " ".
            if(!prefs.getString("status"," ").equals("false"))
            {
                NightShiftmode_Night_Shift.
                        manualSwitch.
                        setChecked(true);
            }
        }

    }
}
