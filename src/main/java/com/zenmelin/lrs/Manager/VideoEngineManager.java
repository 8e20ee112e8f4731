/*
 * Lazily created singleton that owns at most one AgoraController. The controller is built, started
 * and awaited on first use. release() stops it, waits for its thread to end and drops the
 * reference, so the next getEngine call builds a fresh one. Every method touching the engine is
 * synchronized on the manager.
 */
package com.zenmelin.lrs.Manager;

import android.content.Context;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.AgoraController;

public class VideoEngineManager {

    private static volatile VideoEngineManager instance;

    private AgoraController engine;

    private VideoEngineManager(){}

    public static VideoEngineManager getInstance() {
        if (instance == null) {
            synchronized (VideoEngineManager.class) {
                if (instance == null) {
                    instance = new VideoEngineManager();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Context ctx) {
        if (engine == null) {
            engine = new AgoraController(ctx.getApplicationContext());
            engine.start();
            engine.waitUntilReady();
        }
    }

    public synchronized AgoraController getEngine() {
        if (engine == null) {
            Context ctx = AppController.getAppContext();
            // Falls back to the application context when no caller has run init yet.
            init(ctx);
        }
        return engine;
    }

    /**
     * 停止引擎线程，等待其结束后释放
     */
    public synchronized void release() {
        if (engine != null) {
            engine.exit();
            try {
                // join waits for the controller's thread to end after exit() asks it to stop.
                engine.join();
            } catch (InterruptedException e) {
                // If the wait is interrupted, the exception is only logged and the reference is
                // still cleared.
                e.printStackTrace();
            }
            engine = null;
        }
    }
}
