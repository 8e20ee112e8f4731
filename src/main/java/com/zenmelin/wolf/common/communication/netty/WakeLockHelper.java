/*
 * Wraps a partial CPU wake lock so callers can keep the CPU running for a short window that ends
 * on its own. holdFor acquires the lock and posts a release on the main looper. acquire and
 * release both remove any posted release first, so the most recent call decides when the lock is
 * let go.
 */
package com.zenmelin.wolf.common.communication.netty;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

/**
 * 唤醒锁
 */
public class WakeLockHelper {
    private PowerManager.WakeLock wakeLock = null;

    private Handler handler = null;

    private Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
            release();
        }
    };

    public WakeLockHelper(Context context) {
        //唤醒锁
        this.wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LRS.WakerLock");//保持CPU 运转，屏幕和键盘灯有可能是关闭的

        // Not reference-counted, so one release undoes any number of acquires.
        this.wakeLock.setReferenceCounted(false);
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        this.release();
    }

    public void holdFor(long mills) {
        acquire();
        handler.postDelayed(releaseTask, mills);
    }

    public void acquire() {
        handler.removeCallbacks(releaseTask);
        wakeLock.acquire();
    }

    public void release() {
        handler.removeCallbacks(releaseTask);
        // Releasing only while held means repeated calls, such as finalize after the posted
        // release has already run, do nothing.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
