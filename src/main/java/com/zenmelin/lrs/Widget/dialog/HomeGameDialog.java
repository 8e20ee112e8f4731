/*
 * Presents a caller-supplied adapter as a vertical list in a countdown dialog pinned to the top of
 * the screen, sliding in and out. initViews wires the RecyclerView with a linear layout, an
 * optional divider and an optional touch listener. applyWindowStyle clears the window animation,
 * so the view animations started in onShow and dismiss carry the transition, and it also sets the
 * dim and the size. dismiss plays the slide-out and calls the base dismiss only after that
 * animation ends, while dismissImmediately skips the animation.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class HomeGameDialog extends CountdownDialog {

    private final int dividerDrawableRes;
    private BaseQuickAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Read only in initViews, so setOnItemTouchListener must be called before the views are set up
     * for the listener to be attached.
     */
    private RecyclerView.OnItemTouchListener touchListener;
    private View shadowView;

    public HomeGameDialog(Context context,
                          BaseQuickAdapter adapter,
                          int dividerDrawableRes) {
        super(context);
        this.adapter = adapter;
        this.dividerDrawableRes = dividerDrawableRes;
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("dialog_home_game");
    }

    @Override
    protected void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(ResourceHelper.getViewId("recyclerView"));
        shadowView = view.findViewById(ResourceHelper.getViewId("shadowView"));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A resource id of zero or less means no divider. The 1 passed to DividerItemDecoration is
        // its vertical orientation.
        if (dividerDrawableRes > 0) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), 1);
            Drawable drawable = ContextCompat.getDrawable(getContext(), dividerDrawableRes);
            dividerItemDecoration.setDrawable(drawable);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        if (touchListener != null) {
            recyclerView.addOnItemTouchListener(touchListener);
        }
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        Animation slideDown = AnimationUtils.loadAnimation(getContext(),
                ResourceHelper.getAnimId("home_game_slide_top_in"));
        recyclerView.startAnimation(slideDown);

        Animation fadeAnim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getAnimId("fade_in"));
        // The shadow fade starts 100 ms after the list begins sliding in. shadowView may be absent
        // from the layout, hence the null checks here and in dismiss.
        fadeAnim.setStartOffset(100);
        if (shadowView != null) {
            shadowView.startAnimation(fadeAnim);
        }
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        // Zero removes the window's own animation, so only the list slide and shadow fade are
        // seen.
        window.setWindowAnimations(0);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.dimAmount = 0.7f;
        attr.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height is 74% of screen height, truncated, so a 1920 px screen gives 1420.
        attr.height = (int) (KeyboardUtil.getScreenHeight(getContext()) * 0.74f);
        window.setAttributes(attr);
    }

    @Override
    public void dismiss() {
        Animation slideUp = AnimationUtils.loadAnimation(getContext(),
                ResourceHelper.getAnimId("home_game_slide_top_out"));
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The real dismiss is posted through ResourceHelper rather than run inside the
                // animation callback. Until it runs, the dialog is still showing.
                ResourceHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        HomeGameDialog.super.dismiss();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        recyclerView.startAnimation(slideUp);

        Animation fadeAnim = AnimationUtils.loadAnimation(getContext(), ResourceHelper.getAnimId("fade_out"));
        if (shadowView != null) {
            shadowView.startAnimation(fadeAnim);
        }
    }

    /**
     * Closes at once without the slide-out animation.
     */
    public void dismissImmediately() {
        super.dismiss();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    public void setOnItemTouchListener(RecyclerView.OnItemTouchListener touchListener) {
        this.touchListener = touchListener;
    }
}
