/*
 * Stops the overlay service on each broadcast and, unless the "IDvalue" preference "status" is
 * "false", unticks the main screen's manualSwitch.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NightShiftmode_Alarmstop_Receive extends BroadcastReceiver
{

    public SharedPreferences
            prefs;

    @Override
    public void onReceive(Context context, Intent intent)
    {

        prefs = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);


        // Runs without checking whether the service is running; stopping a service that is not
        // running has no effect.
        context.stopService(new Intent(context.getApplicationContext(), NightShiftmode_Overlay_Service.class));

        if (!prefs.getString("status", " ").equals("false")) {
            NightShiftmode_Night_Shift.
                    manualSwitch.
                    setChecked(false);
        }


    }
}
