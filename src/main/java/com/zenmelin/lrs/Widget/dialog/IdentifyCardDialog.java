/*
 * Shows another player's number with a good or bad verdict icon in a non-cancellable countdown
 * dialog. The constructor reduces the actor type to the isBad flag, and that flag selects the
 * verdict and arrow images in initData. When the dialog is shown, it also selects which pivot the
 * arrow swing uses. The window is given a fixed background and width, with its default animations
 * replaced by a named style.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.GradientTextView;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class IdentifyCardDialog extends CountdownDialog {

    private int playerNumber;
    private int identityId;
    /**
     * True for BAD or WOLF actor types. It chooses the verdict icon, the up or down arrow, and the
     * pivot used by the swing.
     */
    private boolean isBad;

    private GradientTextView numberView;
    private ImageView upArrowView;
    private ImageView identityView;

    public IdentifyCardDialog(Context context, int playerNumber, int actorType, int identityId) {
        super(context);
        this.playerNumber = playerNumber;
        this.identityId = identityId;
        this.isBad = Defined.ActorType.valueOf(actorType) == Defined.ActorType.BAD || Defined.ActorType.valueOf(actorType) == Defined.ActorType.WOLF;
    }

    public static IdentifyCardDialog newInstance(Context context, int playerNumber, int actorType, int identityId) {
        IdentifyCardDialog instance = new IdentifyCardDialog(context, playerNumber, actorType, identityId);
        return instance;
    }

    @Override
    protected void initViews(View view) {
        numberView = (GradientTextView) view.findViewById(ResourceHelper.getViewId("tv_actor_num"));
        upArrowView = (ImageView) view.findViewById(ResourceHelper.getViewId("iv_bool_up"));
        identityView = (ImageView) view.findViewById(ResourceHelper.getViewId("tv_good_man"));
    }

    @Override
    protected void initListeners() {

    }

    public void playAnimation() {
        if (isBad) {
            rotateBadAnimation();
        } else {
            rotateGoodAnimation();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        playAnimation();
    }

    /**
     * Swings the arrow from 85 degrees through -10, 10, -5 and 5 to rest at 0 over 800 ms at a
     * steady rate. The pivot sits near its lower right corner, and because it is computed from the
     * view's current width and height, the view needs its size before this runs.
     */
    public void rotateGoodAnimation() {
        upArrowView.setPivotX(upArrowView.getWidth() * 0.938f);
        upArrowView.setPivotY(upArrowView.getHeight() * 0.843f);
        ViewCompat.setRotation(upArrowView, 85);
        ObjectAnimator anim = ObjectAnimator.ofFloat(upArrowView, "rotation", 85, -10, 10, -5, 5, 0);
        anim.setDuration(800);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    public void rotateBadAnimation() {
        // Same swing as rotateGoodAnimation, but about a pivot at 98.5% of the width and 70.2% of
        // the height, set for the down arrow image.
        upArrowView.setPivotX(upArrowView.getWidth() * 0.985f);
        upArrowView.setPivotY(upArrowView.getHeight() * 0.702f);
        ViewCompat.setRotation(upArrowView, 85);
        ObjectAnimator anim = ObjectAnimator.ofFloat(upArrowView, "rotation", 85, -10, 10, -5, 5, 0).setDuration(800);
        anim.setDuration(800);
        anim.setInterpolator(new LinearInterpolator());
        anim.start();
    }

    @Override
    protected void applyWindowStyle(Dialog dialog, Window window) {
        super.applyWindowStyle(dialog, window);
        window.setBackgroundDrawableResource(ResourceHelper.getDrawableId("ui_scale_commonbg_04"));
        window.setWindowAnimations(ResourceHelper.getStyleId("NoneDialogStyle"));
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is 76.4% of screen width, truncated, so a 1080 px screen gives 825.
        params.width = (int) (KeyboardUtil.getScreenWidth(getContext()) * 0.764f);
        window.setAttributes(params);
    }

    @Override
    protected void initData() {
        identityView.setImageResource(isBad ? ResourceHelper.getDrawableId("ui_icon_huairen") : ResourceHelper.getDrawableId("ui_icon_haoren"));
        upArrowView.setImageResource(isBad ? ResourceHelper.getDrawableId("ui_icon_down") : ResourceHelper.getDrawableId("ui_icon_up"));
        // identify_tip is a format string that receives the player number.
        numberView.setText(getContext().getString(ResourceHelper.getStringId("identify_tip"), playerNumber));
        startCountdown(identityId);
        // Turns off cancelling by back press and by touches outside, so the dialog stays until
        // closed in code.
        setCancelable(false);
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_other_identify_card");
    }
}
