/*
 * Shows a countdown of whole seconds as text such as "15s". setTime loads the starting number of
 * seconds. start subscribes a countdown from AppUtils that rewrites the text and remaining on each
 * tick. addTime animates the jump to a larger value and restarts the countdown from it. Only one
 * countdown runs at a time, because every restart first clears the shared CompositeDisposable.
 * Ticks and the end of the count are reported to an optional ActionDownListener.
 */
package com.zenmelin.lrs.Widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.util.Logger;

import java.util.Locale;

public class ActionTimeView extends AppCompatTextView {
    /**
     * clear is used throughout instead of dispose, so this container stays usable for the next
     * countdown.
     */
    private io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private ValueAnimator animator;
    private long remaining;// s
    public ActionDownListener callback;

    public ActionTimeView(Context context) {
        this(context, null);
    }

    public ActionTimeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionTimeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionTimeView setTime(long totalActionTime) {
        // Milliseconds become seconds rounded down plus one: 15000 gives 16, and 15500 also gives
        // 16. This only stores the value; start must be called to begin counting.
        remaining = 1 + (totalActionTime / 1000);
        Logger.debugWithTag("ActionTime", "setActionTime() called with: totalActionTime = [" + remaining + "]");
        return this;
    }

    public long addTime(long delay) {
        // The sum is not larger when delay is zero or negative, or when the addition overflows. In
        // that case nothing changes and 0 is returned.
        if (remaining + delay <= remaining) {
            return 0;
        } else {
            // The text rolls from the current value to one below the new total. For example,
            // remaining 10 and delay 5 animates 10 to 14 while the countdown restarts from 15.
            animateTime((int) remaining, (int) (remaining + delay) - 1);

            disposables.clear();
            remaining += delay;
            // The restarted countdown always reports id -1, whatever id start was given.
            disposables.add(AppUtils.countdownLong(remaining).subscribeWith(createObserver(-1)));
            return remaining;
        }
    }

    @NonNull
    private io.reactivex.observers.DisposableObserver<Long> createObserver(final int id) {
        return new io.reactivex.observers.DisposableObserver<Long>() {
            @Override
            public void onNext(Long time) {
                // Each tick overwrites remaining, so addTime and start continue from the last
                // shown value.
                remaining = time;
                setText(String.format(Locale.getDefault(), "%ds", remaining));
                if (callback != null) {
                    callback.onActionDown(id, null, time);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // On error the count is dropped without telling the callback. Only completion
                // calls onCountdownEnd.
                disposables.clear();
                remaining = 0;
            }

            @Override
            public void onComplete() {
                if (callback != null) {
                    callback.onCountdownEnd(id);
                }
                disposables.clear();
                remaining = 0;
            }
        };
    }

    private void animateTime(int from, int to) {
        // Ending the running animator first stops two animations from writing the text at once.
        if (animator != null && animator.isRunning()) animator.end();

        // The roll always lasts one second, however many values it passes through.
        animator = ValueAnimator.ofInt(from, to).setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setText(String.format(Locale.getDefault(), "%ds", (int) animation.getAnimatedValue()));
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    public void start() {
        start(-1);
    }

    /**
     * Starts the countdown from remaining under the given id. If nothing is left,
     * onCountdownEnd(id) is reported at once instead.
     */
    public void start(int id) {
        disposables.clear();

        if (remaining <= 0) {
            if (callback != null) {
                callback.onCountdownEnd(id);
            }
        } else {
            disposables.add(AppUtils.countdownLong(remaining).subscribeWith(createObserver(id)));
        }
    }

    public void reset() {
        setText("");
        remaining = 0;
        disposables.clear();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dropping the callback keeps a detached view from reporting ticks or an end. Ending the
        // animator jumps its text to the final value.
        callback = null;
        disposables.clear();
        remaining = 0;
        if (this.animator != null && this.animator.isRunning()) {
            this.animator.end();
        }
        super.onDetachedFromWindow();
    }

    public interface ActionDownListener {
        void onActionDown(int id, io.reactivex.disposables.Disposable disposable, long time);

        void onCountdownEnd(int id);
    }

    public void setActionDownCallback(ActionDownListener callback) {
        this.callback = callback;
    }

}
