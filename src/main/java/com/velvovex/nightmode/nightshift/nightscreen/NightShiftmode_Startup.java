/*
 * Starts NightShiftmode_Overlay_Service when a broadcast arrives and the "IDvalue" preferences
 * hold exactly "true" under the key "NightShiftmode_Overlay_Service". A missing key reads as ""
 * and starts nothing.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NightShiftmode_Startup extends BroadcastReceiver {
    public SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);
        String strName = prefs.getString("NightShiftmode_Overlay_Service", "");
        if (strName.equals("true")) {
            context.startService(new Intent(context, NightShiftmode_Overlay_Service.class));
        }
    }
}
