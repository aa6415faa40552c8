/*
 * Runs as a started service that nothing binds to. Its only work is the lifetime of three
 * broadcast receivers. onCreate builds one listener per notification action and registers it for
 * that action alone, and onDestroy unregisters those same three objects, so the buttons answer
 * exactly while the service exists.
 */
package com.velvovex.nightmode.nightshift.nightscreen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * Keeps the control notification's buttons answering: it registers the receivers for the
 * "button_clicked", "flash_clicked" and "goapp_clicked" broadcasts that the notification's
 * PendingIntents send, and unregisters them when it is destroyed.
 */
public class NightShiftmode_My_Service extends Service {

    /**
     * Each field holds the very instance that was registered, because onDestroy must pass that
     * same object to unregisterReceiver.
     */
    public BroadcastReceiver modeReceiver;
    public BroadcastReceiver flashReceiver;
    public BroadcastReceiver appReceiver;

    @Override
    public void onCreate() {
        super.onCreate();

        modeReceiver = register(new NightShiftmode_Button_listener(), "button_clicked");
        flashReceiver = register(new NightShiftmode_Flashlistener(), "flash_clicked");
        appReceiver = register(new NightShiftmode_Goapplistener(), "goapp_clicked");
    }

    public BroadcastReceiver register(BroadcastReceiver receiver, String action) {
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out, while broadcasts sent by this
        // app, such as the notification's PendingIntents, still arrive.
        ContextCompat.registerReceiver(this, receiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
        return receiver;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // No binder: the main screen only starts this service.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(modeReceiver);
        unregisterReceiver(flashReceiver);
        unregisterReceiver(appReceiver);
    }
}
