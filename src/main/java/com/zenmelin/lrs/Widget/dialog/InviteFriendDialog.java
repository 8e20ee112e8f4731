/*
 * Dialog fragment that hosts a share-game panel for inviting friends to a room. The room number,
 * nickname and password travel in the argument Bundle from newInstance and are read back in
 * onCreate. bindBaseViews places a ShareGameFragment into the contentView container on first
 * creation and registers this dialog as its listener. A finished or cancelled share closes the
 * dialog, while a failed one only shows a toast. The window is centred, cancels on outside touch
 * and takes a fixed fraction of the screen width.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.zenmelin.lrs.Module.friend.ShareGameFragment;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.KeyboardUtil;

public class InviteFriendDialog extends BaseDialogFragment implements ShareGameFragment.ShareListener {

    public static final String TAG = InviteFriendDialog.class.getSimpleName();

    private String roomNo, nickname, password;
    /**
     * The instance state passed to readArguments; it is null on first creation.
     */
    private Bundle savedState;

    public static InviteFriendDialog newInstance(String roomNo, String nickname, String password) {
        Bundle args = new Bundle();
        args.putString("roomNo", roomNo);
        args.putString("nickname", nickname);
        args.putString("password", password);
        InviteFriendDialog fragment = new InviteFriendDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the argument Bundle built by newInstance; each value is null if it was passed as
        // null.
        roomNo = getArguments().getString("roomNo");
        nickname = getArguments().getString("nickname");
        password = getArguments().getString("password");
    }

    @Override
    protected void onDialogCreated(Dialog dialog) {
        super.onDialogCreated(dialog);
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    protected void applyWindowLayout() {
        dialog.getWindow().setBackgroundDrawableResource(ResourceHelper.getDrawableId("ui_scale_commonbg_04"));
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        // The width is 77% of screen width, truncated, so a 1080 px screen gives 831.
        params.width = (int) (KeyboardUtil.getScreenWidth(context) * 0.77f);
        dialog.getWindow().setAttributes(params);
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        super.readArguments(savedInstanceState);
        this.savedState = savedInstanceState;
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_invate_friend");
    }

    @Override
    protected void bindBaseViews(View view) {
        super.bindBaseViews(view);
        // Added only on first creation, because the FragmentManager restores child fragments on
        // recreation, and adding again would stack a second copy under the same tag.
        if (savedState == null) {
            ShareGameFragment fragment = ShareGameFragment.newInstance(roomNo, nickname, password, true, false);
            getChildFragmentManager()
                    .beginTransaction()
                    .add(ResourceHelper.getViewId("contentView"), fragment, "inviteFriend")
                    .commitAllowingStateLoss();
            // commitAllowingStateLoss only schedules the transaction, so the listener is set
            // before the child fragment is attached.
            fragment.setListener(this);
        }
    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onShareByService() {

    }

    @Override
    public void onShareStarted() {

    }

    @Override
    public void onShareDone() {
        // Both a finished and a cancelled share close the dialog.
        dismissAlert();
    }

    @Override
    public void onShareFailed() {
        // A failed share only shows a toast, and the dialog stays open.
        showToast(ResourceHelper.getString("share_failed"));
    }

    @Override
    public void onShareCancelled() {
        dismissAlert();
    }
}
