/*
 * Sends the app's task to the background and then ends the process through a main-looper Handler
 * message whose "what" is 0. Because scheduleExit sends the message delayed by 100 ms, cancelExit
 * can still remove it in that window and keep the process alive.
 */
package com.zenmelin.lrs.Manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenmelin.lrs.util.AppUtils;

public class BackgroundManager {


    private static BackgroundManager instance;

    private ExitHandler exitHandler;

    private BackgroundManager(){}

    public static BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    public void moveToBackground(Activity activity) {
        if (activity == null) return;
        if (activity.isFinishing()) return;
        activity.moveTaskToBack(true);
        BackgroundManager.getInstance().scheduleExit(0);
    }

    public void scheduleExit(long delay) {
        if (exitHandler == null) {
            exitHandler = new ExitHandler();
        }

        // Removing any pending message first leaves at most one kill queued. obtainMessage()
        // leaves "what" at 0, which is the value handleMessage and removeMessages(0) match.
        if (exitHandler.hasMessages(0)) {
            exitHandler.removeMessages(0);
        }

        Message message = exitHandler.obtainMessage();
        exitHandler.sendMessageDelayed(message, 100);
    }


    public void cancelExit() {
        if (exitHandler != null) {
            exitHandler.removeMessages(0);
        }
    }

    private static class ExitHandler extends Handler {

        ExitHandler() {
            // Bound to the main looper, so the kill runs on the UI thread whichever thread
            // scheduled it.
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                AppUtils.killApp();
            }
        }
    }

}
