package com.zenmelin.wolf.common.util;

import android.os.StrictMode;

/**
 * Debug aid: turns on StrictMode for the main thread and the VM, logging every violation.
 */
public class Debugger {

    public static void init() {
        // Log-only penalty: violations show up in logcat but never crash the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .build());
    }
}
