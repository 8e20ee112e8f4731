/*
 * An image view that draws its level drawable only while the level is above 3000, or always when
 * keepShown is set. It tells a listener when it switches between drawing and not drawing. Each
 * qualifying draw schedules message 2121 one second later, and its handler sets the level back to
 * 3000. A later draw with no newer level then falls into the branch that does not draw.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class VoiceLevelImageView extends AppCompatImageView {

    private boolean keepShown;
    /**
     * Holds the last value sent to the listener, so onLevelAvailable fires only on a change and
     * not on every frame.
     */
    private boolean reporting;

    public VoiceLevelImageView(Context context) {
        super(context);
    }

    public VoiceLevelImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceLevelImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null
                && getDrawable().getLevel() > 3000
                && getDrawable().isVisible()) {
            super.onDraw(canvas);
            if (levelHandler.hasMessages(2121)) {
                levelHandler.removeMessages(2121);
            }
            // Any pending message is replaced first, so the reset happens one second after the
            // latest qualifying draw.
            levelHandler.sendEmptyMessageDelayed(2121, 1000);
            if (levelListener != null && !reporting) {
                // The assignment sets reporting before the listener receives true.
                levelListener.onLevelAvailable(reporting = true);
            }
        } else if (keepShown) {
            super.onDraw(canvas);
            if (levelListener != null && !reporting) {
                levelListener.onLevelAvailable(reporting = true);
            }
        } else {
            if (levelListener != null && reporting) {
                levelListener.onLevelAvailable(reporting = false);
            }
        }
    }

    public void setKeepShown(boolean keepShown) {
        this.keepShown = keepShown;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pending resets are dropped so the handler does not touch the drawable after the view
        // leaves the window.
        if (levelHandler != null) {
            levelHandler.removeMessages(2121);
        }
    }

    interface LevelAvailableListener {
        void onLevelAvailable(boolean available);
    }

    private LevelAvailableListener levelListener;

    public void setOnLevelAvaliableListener(LevelAvailableListener listener) {
        this.levelListener = listener;
    }

    /**
     * A Handler built with no arguments uses the looper of the thread that creates the view.
     */
    private Handler levelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (2121 == msg.what && getDrawable() != null) {
                getDrawable().setLevel(3000);
            }
        }
    };
}
