/*
 * Keeps one lazily created helper that looks up the system vibrator once and runs a 200 ms
 * vibration. While the static enabled flag is false, both steps do nothing, and vibrating also
 * needs an earlier init that found vibration hardware.
 */
package com.zenmelin.lrs.Module.game.wolf.base.feedback;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {
    public static boolean enabled = false;
    private static VibrateHelper instance;
    private Vibrator vibrator;
    private int vibratorState = -1; //-1表示未知, 0表示无震动硬件, 1表示有震动硬件

    private VibrateHelper() {
    }

    public static VibrateHelper getInstance() {
        if (instance == null) {
            instance = new VibrateHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Once a vibrator is stored, later calls keep that first lookup.
        if (!enabled || vibrator != null) return;
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibratorState = vibrator.hasVibrator() ? 1 : 0;
        }
    }

    public void vibrateBriefly() {
        // This blocks a state of -1 (the lookup gave null) and a state of 0 (no hardware).
        if (!enabled || vibrator == null || vibratorState <= 0) return;
        vibrator.vibrate(200);
    }

    public static void vibrate() {
        getInstance().vibrateBriefly();
    }
}
