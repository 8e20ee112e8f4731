/*
 * Keeps one static screen flag in step with the screen on and off broadcasts through a single
 * receiver. The receiver is registered on the application context, so it outlives any activity.
 * init and unregister are synchronized and guarded by the receiver field, so repeated calls of
 * either do nothing.
 */
package com.zenmelin.wolf.common.communication.netty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenmelin.wolf.common.util.Logger;

/**
 * Follows the screen turning on and off from app start (init) until the app is killed
 * (unregister).
 */
public class ScreenStatus {

    private static final String TAG = ScreenStatus.class.getSimpleName();

    /**
     * Stays true until the first screen broadcast arrives.
     */
    private static boolean screenOn = true;

    private static BroadcastReceiver receiver;

    public static synchronized void init(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // The filter lets only the two screen actions through, so anything that is not
                // SCREEN_ON means the screen went off.
                screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                Logger.debugWithTag(TAG, "screen on: " + screenOn);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static synchronized void unregister(Context context) {
        if (receiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
    }
}
