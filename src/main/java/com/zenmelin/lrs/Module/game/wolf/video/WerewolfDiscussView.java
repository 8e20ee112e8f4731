/*
 * Groups four WerewolfVideoView tiles from an inflated layout for the wolf discussion screen. The
 * list is built lazily from the four corner views in a fixed order, lookups by seat number scan
 * it, and visibility changes also reach each tile's renderer.
 */
package com.zenmelin.lrs.Module.game.wolf.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenmelin.lrs.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 定义4个配置好的 WerewolfVideoView
 */
public class WerewolfDiscussView extends RelativeLayout {

    private List<WerewolfVideoView> videoViews;

    private WerewolfVideoView topLeftView;

    private WerewolfVideoView topRightView;

    private WerewolfVideoView bottomLeftView;

    private WerewolfVideoView bottomRightView;

    public WerewolfDiscussView(Context context) {
        this(context, null);
    }

    public WerewolfDiscussView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, ResourceHelper.getLayoutId("layout_werewolf_discuss"), this);

        topLeftView = findViewById(ResourceHelper.getViewId("wvv_top_left"));
        topRightView = findViewById(ResourceHelper.getViewId("wvv_top_right"));
        bottomLeftView = findViewById(ResourceHelper.getViewId("wvv_bottom_left"));
        bottomRightView = findViewById(ResourceHelper.getViewId("wvv_bottom_right"));
    }

    /**
     * Order is top left, top right, bottom left, bottom right, the positions onWolfKillAction
     * fills from playerInfos. The list is built only when null or empty, so later calls return the
     * same instance.
     */
    public List<WerewolfVideoView> getVideoViews() {
        if (videoViews == null || videoViews.size() == 0) {
            videoViews = new ArrayList<>(4);
            videoViews.add(topLeftView);
            videoViews.add(topRightView);
            videoViews.add(bottomLeftView);
            videoViews.add(bottomRightView);
        }
        return videoViews;
    }

    /**
     * Returns the first tile whose number matches, or null when none does.
     */
    public WerewolfVideoView findVideoViewByNum(int num) {
        WerewolfVideoView videoView = null;
        for (WerewolfVideoView vv : getVideoViews()) {
            if (vv.getNum() == num) {
                videoView = vv;
                break;
            }
        }
        return videoView;
    }

    @Override
    public void setVisibility(int visibility) {
        // The first child of each tile's video area, where renderers are added, gets the same
        // visibility, so surfaces added with setZOrderOnTop hide and show together with this view.
        super.setVisibility(visibility);
        for (WerewolfVideoView view : getVideoViews()) {
            if (view.getVideoArea().getChildCount() > 0) {
                view.getVideoArea().getChildAt(0).setVisibility(visibility);
            }
        }
    }
}
