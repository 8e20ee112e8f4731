/*
 * Builds the room's top banner: a highlightable top image, the host message, an action countdown,
 * the room number, the viewer count, a day-phase board and a blessing line that animates in and
 * out. The constructor inflates the layout and binds every child once into final fields. The
 * public setters then push values into those children or delegate to ActionTimeView and
 * GameDayTimeBoard. The viewer count forwards its clicks to whatever listener is currently set,
 * and the blessing methods run a transition on rootView around each visibility change.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.transition.Fade;
import android.support.transition.Slide;
import android.support.transition.TransitionManager;
import android.support.transition.TransitionSet;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.ActionTimeView;
import com.zenmelin.lrs.Widget.GameDayTimeBoard;

import java.util.Locale;

public class RoomHeaderBroadView extends ConstraintLayout {

    private final ImageView topImage;
    private final TextView godSayView;
    private final ActionTimeView actionTimeView;
    private final TextView roomNoView;
    private final TextView watcherView;
    private final GameDayTimeBoard dayTimeBoard;
    private final TextView blessingView;
    private final ViewGroup rootView;

    private String roomNo;
    /**
     * Starts false, matching the top drawable's untransitioned state. setHighlighted compares
     * against it, so repeated calls with the same value do not restart the fade.
     */
    private boolean highlighted;

    @Nullable
    private View.OnClickListener watchClickListener;

    public RoomHeaderBroadView(Context context) {
        this(context, null);
    }

    public RoomHeaderBroadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomHeaderBroadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, ResourceHelper.getLayoutId("layout_room_header_broad"), this);
        topImage = (ImageView) findViewById(ResourceHelper.getViewId("topImage"));
        godSayView = (TextView) findViewById(ResourceHelper.getViewId("tv_god_say"));
        actionTimeView = (ActionTimeView) findViewById(ResourceHelper.getViewId("tv_action_time"));
        roomNoView = (TextView) findViewById(ResourceHelper.getViewId("roomNoView"));
        watcherView = (TextView) findViewById(ResourceHelper.getViewId("watcherView"));
        dayTimeBoard = (GameDayTimeBoard) findViewById(ResourceHelper.getViewId("daytimeBoard"));
        blessingView = (TextView) findViewById(ResourceHelper.getViewId("blessingView"));
        rootView = (ViewGroup) findViewById(ResourceHelper.getViewId("rootView"));

        // The click handler is registered once and reads the field at click time.
        // setOnWatchViewClick can therefore swap or clear the listener later, and a null listener
        // makes clicks do nothing.
        watcherView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (watchClickListener != null) {
                    watchClickListener.onClick(v);
                }
            }
        });
    }

    public void setGodMessage(String godMessage) {
        godSayView.setText(godMessage);
    }

    public void setHighlighted(boolean bool) {
        if (highlighted != bool) {
            this.highlighted = bool;
            // The top image's drawable must be a TransitionDrawable or null, because any other
            // drawable type makes this cast throw. startTransition fades to the second layer over
            // 1200 ms, and reverseTransition fades back over the same time.
            TransitionDrawable drawable = (TransitionDrawable) topImage.getDrawable();
            if (drawable != null) {
                if (bool) {
                    drawable.startTransition(1200);
                } else {
                    drawable.reverseTransition(1200);
                }
            }
        }
    }

    /**
     * 围观人数点击监听
     */
    public void setOnWatchViewClick(@Nullable View.OnClickListener listener) {
        this.watchClickListener = listener;
    }

    public void stopActionTimer() {
        actionTimeView.reset();
    }

    public void startActionTimer(long actionTime) {
        // setTime returns the timer view so that start can be chained. startActionTimerWithStep
        // does the same but passes a step to start.
        actionTimeView.setTime(actionTime).start();
    }

    public void startActionTimerWithStep(int step, long actionTime) {
        actionTimeView.setTime(actionTime).start(step);
    }

    public long getRemainingActionTime(long retAtClientTime) {
        // The value comes straight from ActionTimeView.addTime, called with the given client time.
        return actionTimeView.addTime(retAtClientTime);
    }

    public void setActionDownCallback(@Nullable ActionTimeView.ActionDownListener listener) {
        actionTimeView.setActionDownCallback(listener);
    }

    public void setActionTime(long totalTime) {
        actionTimeView.setTime(totalTime);
    }

    public void setRoomNo(String id) {
        this.roomNo = id;
        // The room_number string is a format pattern that receives the id as its argument and is
        // formatted with the default locale.
        roomNoView.setText(String.format(Locale.getDefault(), ResourceHelper.getString("room_number"), id));
    }

    public void setDayTime(int phase, boolean clockwise) {
        dayTimeBoard.setPhase(phase, clockwise);
    }

    public void setDayTimeVisible(boolean visible) {
        dayTimeBoard.setVisibility(visible ? VISIBLE : GONE);
    }

    public void showBlessing(String title, String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        int end = builder.length();
        final int resColorInt = ResourceHelper.getColorId("blessing_title_color");
        // The color span covers only the title, from 0 to its length. With
        // SPAN_EXCLUSIVE_EXCLUSIVE, the content appended next falls outside the span and keeps the
        // view's normal color. For title "A" and content "bc", only "A" is tinted.
        builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
                resColorInt)),
                0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.append(content);
        blessingView.setText(builder);
        // beginDelayedTransition must come before the visibility change, so the transition
        // captures the before and after states and animates the line sliding from the top while
        // fading in.
        TransitionManager.beginDelayedTransition(rootView, new ShowBlessingTransition());

        blessingView.setVisibility(VISIBLE);
    }

    public void hideBlessing() {
        TransitionManager.beginDelayedTransition(rootView, new HideBlessingTransition());
        // The text is cleared together with the hide, so the next showBlessing always sets fresh
        // title and content.
        blessingView.setText(null);
        blessingView.setVisibility(GONE);
    }

    /**
     * 显示围观数量
     */
    public void setViewerCount(int count) {
        // The viewer_count string takes the count as its format argument.
        watcherView.setText(getContext().getString(ResourceHelper.getStringId("viewer_count"), count));
    }

    /**
     * Plays the slide from the top and the fade-in at the same time. The instance initializer
     * builds this set on each new instance.
     */
    private static class ShowBlessingTransition extends TransitionSet {
        {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new Slide(Gravity.TOP))
                    .addTransition(new Fade(Fade.IN));
        }
    }

    /**
     * Mirrors the show transition with a fade-out, again played together with the slide from the
     * top.
     */
    private static class HideBlessingTransition extends TransitionSet {
        {
            setOrdering(ORDERING_TOGETHER);
            addTransition(new Slide(Gravity.TOP))
                    .addTransition(new Fade(Fade.OUT));
        }
    }
}
