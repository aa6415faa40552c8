package com.velvovex.nightmode.nightshift.nightscreen;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Trace;

/**
 * Asks for CAMERA. Once it is granted, it launches the Intent passed as extra "previous_intent"
 * and closes. A denial asks again while the system still lets it ask, and closes otherwise.
 */
public class NightShiftmode_RequestPermissions_Activity extends Activity {
    public static String[] REQUIRED_PERMISSIONS = new String[] {
            "android.permission.CAMERA"
    };
    public Intent previousIntent;


    /**
     * An empty results array, from a cancelled request, counts as not granted.
     */
    public final boolean allGranted(int[] results) {
        if (results.length == 0) return false;
        for (int result : results) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public final void requestCameraPermission() {
        Trace.beginSection("requestPermissions");
        requestPermissions(REQUIRED_PERMISSIONS, 1);
        Trace.endSection();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires extras holding a parcelable Intent under "previous_intent".
        previousIntent = (Intent)getIntent().getExtras().get("previous_intent");

        requestCameraPermission();
    }

    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String[] permissions, final int[] grantResults) {
        // returns to the previous intent once granted, otherwise asks again unless the user chose
        // not to be asked again

        if(allGranted(grantResults)) {
            // setFlags replaces any flags the stored intent carried.
            previousIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(previousIntent);
            finish();
            // Called after finish so neither the closing nor the opening screen animates.
            overridePendingTransition(0,0);
        } else if (shouldShowRequestPermissionRationale(REQUIRED_PERMISSIONS[0])) {
            requestCameraPermission();
        } else {
            finish();
        }
    }


}
