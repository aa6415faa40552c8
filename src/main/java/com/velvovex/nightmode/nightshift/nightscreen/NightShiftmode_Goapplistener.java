/*
 * Handles a broadcast by reading the "IDvalue" preference "status": when it is "true", it asks the
 * system to close its dialogs, such as the notification shade; otherwise it launches the main
 * screen.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class NightShiftmode_Goapplistener extends
        BroadcastReceiver
{


    public SharedPreferences
            prefs;

    @Override
    public void
    onReceive(Context context, Intent intent)
    {

        prefs = context.getSharedPreferences("IDvalue", Context.MODE_PRIVATE);


        if(prefs.getString("status","").equals("true"))
        {
            Intent
                    closeShade = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

            context.sendBroadcast(closeShade);
        }else
            {
                Intent
                        mainScreen = new Intent(context, NightShiftmode_Night_Shift.class);

                // NEW_TASK is needed because a receiver's context has no activity task;
                // MULTIPLE_TASK alongside it lets a new task start even if one already exists for
                // this activity.
                mainScreen.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).
                        addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                context.startActivity(mainScreen);

                }
    }

}
