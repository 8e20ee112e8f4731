/*
 * Shows one player's video tile: a frame that holds the video, a close icon, a dead marker and a
 * number badge, all inflated from a layout found by name through ResourceHelper. The badge
 * background has three states: dead, selected or plain. The selected state is kept in the badge's
 * tag by setNumView so that setDead(false) can restore it. An optional num_gravity attribute, read
 * once at construction, pins the badge to the top-left or top-right corner.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.AttrRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GradientTextView;

public class WerewolfVideoView extends ConstraintLayout {

    private FrameLayout videoArea;
    private ImageView videoCloseView;
    private ImageView deadView;
    private GradientTextView numView;

    private int num;

    public WerewolfVideoView(@NonNull Context context) {
        this(context, null);
    }

    public WerewolfVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WerewolfVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must be inflated before the findViewById lookups below, and it must contain
        // views with these names, otherwise the fields stay null.
        inflate(context, ResourceHelper.getLayoutId("layout_werewolf_video"), this);
        videoArea = findViewById(ResourceHelper.getViewId("video_area"));
        videoCloseView = findViewById(ResourceHelper.getViewId("videoCloseView"));
        deadView = findViewById(ResourceHelper.getViewId("deadView"));
        numView = findViewById(ResourceHelper.getViewId("numView"));
        // The attribute id is resolved by name at runtime, so the styled array holds just this one
        // entry at index 0; when it is not set, getInt yields -1, which setGravity ignores,
        // keeping the layout's own constraints.
        int[] styleIds = new int[] {
                context.getResources().getIdentifier("num_gravity", "attr", context.getPackageName())
        };
        TypedArray a = context.obtainStyledAttributes(attrs, styleIds);
        int gravity = a.getInt(0, -1);
        setGravity(gravity);
        a.recycle();
        // Starts alive; since the badge has no tag yet, this picks the plain background.
        setDead(false);
    }

    public FrameLayout getVideoArea() {
        return videoArea;
    }

    public void setCloseViewVisible(boolean visible) {
        // INVISIBLE rather than GONE, so the icon keeps its space and the constraints that depend
        // on it do not shift.
        videoCloseView.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    public void setDead(boolean isDead) {
        deadView.setVisibility(isDead ? VISIBLE : GONE);
        if (isDead) {
            setNumViewBG(ResourceHelper.getDrawableId("ui_frame_player_num_02"));
        } else {
            // Only setNumView writes this tag, and a missing or non-Boolean tag counts as not
            // selected. The dead branch does not clear the tag, so setDead(true) followed by
            // setDead(false) brings the selected background back.
            Boolean isSelected = null;
            if (numView.getTag() instanceof Boolean) {
                isSelected = (Boolean) numView.getTag();
            }
            if (isSelected == null || !isSelected) {
                setNumViewBG(ResourceHelper.getDrawableId("ui_frame_player_num_01"));
            } else if (isSelected) {
                setNumViewBG(ResourceHelper.getDrawableId("ui_frame_player_num_03"));
            }
        }
    }

    public void setNum(int num) {
        // The value is stored even when negative; for example setNum(-1) hides the badge, but
        // getNum still returns -1.
        this.num = num;
        if (num < 0) {
            numView.setVisibility(GONE);
        } else {
            numView.setVisibility(VISIBLE);
            numView.setText(String.valueOf(num));
        }
    }

    public int getNum() {
        return num;
    }

    public void setNumView(boolean isSelected) {
        numView.setTag(isSelected);
        // Unlike setDead, this ignores the dead state, so calling it on a dead player replaces the
        // dead background until setDead(true) runs again.
        numView.setBackgroundResource(isSelected ? ResourceHelper.getDrawableId("ui_frame_player_num_03") : ResourceHelper.getDrawableId("ui_frame_player_num_01"));
    }

    public void setNumViewBG(@DrawableRes int resId) {
        numView.setBackgroundResource(resId);
    }

    public void setGravity(int gravity) {
        // The cast requires numView to be a direct child of this ConstraintLayout. 0 ties top and
        // left to the parent and drops the right tie; 1 is the mirror; any other value leaves the
        // constraints as they were, but the params are still applied.
        LayoutParams layoutParams = (LayoutParams) numView.getLayoutParams();
        if (gravity == 0) {
            layoutParams.rightToRight = LayoutParams.UNSET;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.leftToLeft = LayoutParams.PARENT_ID;
        } else if (gravity == 1) {
            layoutParams.leftToLeft = LayoutParams.UNSET;
            layoutParams.topToTop = LayoutParams.PARENT_ID;
            layoutParams.rightToRight = LayoutParams.PARENT_ID;
        }
        numView.setLayoutParams(layoutParams);
    }
}
