/*
 * Bottom-anchored action sheet with profile, kick and cancel buttons. bindBaseViews sends each
 * button to its handler. Every handler first dismisses while allowing state loss. Profile and kick
 * then pass the clicked view and this fragment to the ActionListener, if one is set.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class HomeownerBottomDialog extends BaseDialogFragment {
    private ActionListener listener;

    /**
     * The argument Bundle is empty; nothing is read back from it here.
     */
    public static HomeownerBottomDialog newInstance() {
        Bundle args = new Bundle();
        HomeownerBottomDialog fragment = new HomeownerBottomDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void applyWindowLayout() {
        // Transparent window background pinned to the bottom. The width is 63.7% of screen width,
        // truncated, so a 1080 px screen gives 687.
        dialog.getWindow().setBackgroundDrawableResource(ResourceHelper.getColorId("colorTransparent"));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = (int) (KeyboardUtil.getScreenWidth(context) * 0.637f);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void setupViews() {

    }

    @Override
    protected void bindBaseViews(View view) {
        super.bindBaseViews(view);
        view.findViewById(ResourceHelper.getViewId("btn_profile")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileClick(v);
            }
        });
        view.findViewById(ResourceHelper.getViewId("btn_kick")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKickClick(v);
            }
        });
        view.findViewById(ResourceHelper.getViewId("btn_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_homeowner_bottom");
    }

    public void onProfileClick(View v) {
        // Dismissed before the callback, so the listener receives a fragment that is already
        // closing. With no listener, the click only closes the sheet.
        this.dismissAllowingStateLoss();
        if (listener != null) {
            listener.onProfile(v, this);
        }
    }

    public void onKickClick(View v) {
        this.dismissAllowingStateLoss();
        if (listener != null) {
            listener.onKick(v, this);
        }
    }

    public void onCancelClick() {
        this.dismissAllowingStateLoss();
    }

    /**
     * Replaces any earlier listener. Passing null makes profile and kick only dismiss.
     */
    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the clicked button and the dialog for the two actions other than cancel.
     */
    public interface ActionListener {
        void onProfile(View v, DialogFragment fragment);
        void onKick(View v, DialogFragment fragment);
    }
}
