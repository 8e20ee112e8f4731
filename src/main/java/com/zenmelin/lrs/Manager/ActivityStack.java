/*
 * Singleton record of live activities kept as a stack in the order they were pushed. Callers push
 * and remove entries themselves. The stack is then read to close screens in bulk, to tell whether
 * a voice or video room is open, and to find the most recently pushed BaseActivity.
 */
package com.zenmelin.lrs.Manager;

import android.app.Activity;
import android.content.Context;

import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Module.game.wolf.video.NineLrsVideoRoom;
import com.zenmelin.lrs.Module.game.wolf.voice.NineLrsVoiceRoom;
import com.zenmelin.lrs.Module.index.IndexActivity;

import java.util.Stack;

public class ActivityStack {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * pass the unsynchronized first null check in getInstance.
     */
    private static volatile ActivityStack instance;

    private Stack<Activity> activities = new Stack<>();

    private ActivityStack(){}

    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    public synchronized void finishAllButIndex() {
        for (Activity activity : activities) {
            // Skipping activities that are already finishing avoids calling finish() on them a
            // second time.
            if (activity.isFinishing()) continue;
            if (activity instanceof IndexActivity) continue;
            activity.finish();
        }
    }

    public synchronized void finishAll() {
        for (Activity activity : activities) {
            if (activity.isFinishing()) continue;
            activity.finish();
        }
    }

    /**
     * Scans the whole stack, not only its top, and returns true at the first NineLrsVoiceRoom or
     * NineLrsVideoRoom it finds.
     */
    public boolean hasVoiceOrVideoRoom() {
        if (activities == null) return false;
        if (activities.isEmpty()) return false;

        for (Activity activity : activities) {
            if (!(activity instanceof NineLrsVoiceRoom)
                    && !(activity instanceof NineLrsVideoRoom)) continue;
            return true;
        }
        return false;
    }

    public BaseActivity getTopBaseActivity() {
        if (activities == null) return null;
        if (activities.isEmpty()) return null;
        // lastElement is the most recently pushed activity. If that one is not a BaseActivity the
        // result is null, even when a BaseActivity sits lower in the stack.
        Activity activity = activities.lastElement();
        if (activity != null && activity instanceof BaseActivity) {
            return (BaseActivity) activity;
        }
        return null;
    }

    /**
     * Applies the same filter as finishAllButIndex: every activity that is neither finishing nor
     * an IndexActivity is finished.
     */
    public void finishAllExceptIndex(Context ctx) {
        for (Activity activity : activities) {
            if (activity.isFinishing()) continue;
            if (activity instanceof IndexActivity) continue;
            activity.finish();
        }
    }
}
