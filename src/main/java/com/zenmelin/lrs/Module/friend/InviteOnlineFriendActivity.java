/*
 * Hosts the list of online friends that can be invited into a room. start packs the room number,
 * nickname and password into the intent, handleIntent reads them back, and initListeners adds an
 * OnlineFriendFragment built from them to the content container. The saved state captured in
 * setupWindow decides whether that fragment is added at all. Activity results and permission
 * results are forwarded to the SdkManager singleton.
 */
package com.zenmelin.lrs.Module.friend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.zenmelin.lrs.Manager.sdk.SdkManager;
import com.zenmelin.lrs.Module.basic.LrsCommonMVCActivity;
import com.zenmelin.lrs.ResourceHelper;

public class InviteOnlineFriendActivity extends LrsCommonMVCActivity {

    private String roomNo;
    private String nickname;
    private String password;

    /**
     * Only used to tell a fresh launch (null) from a recreation with saved state.
     */
    private Bundle savedState;

    public static void start(Context context, String roomNo, String nickname, String password) {
        Intent intent = new Intent(context, InviteOnlineFriendActivity.class);
        intent.putExtra("roomNo", roomNo);
        intent.putExtra("nickname", nickname);
        intent.putExtra("password", password);
        context.startActivity(intent);
    }

    @Override
    protected boolean setupWindow(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        return super.setupWindow(savedInstanceState);
    }

    @Override
    protected void handleIntent(Intent intent, Bundle savedInstanceState) {
        super.handleIntent(intent, savedInstanceState);
        if (intent != null) {
            // Each extra is null if the caller left it out, and the null is passed through to the
            // fragment as is.
            roomNo = intent.getStringExtra("roomNo");
            nickname = intent.getStringExtra("nickname");
            password = intent.getStringExtra("password");
        }
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        setTitleAndSubmitIcon(ResourceHelper.getString("title_invite_online_friend"), 0);
    }

    @Override
    protected int getContentLayoutId() {
        return ResourceHelper.getLayoutId("layout_content");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // After a recreation, the fragment manager restores the fragment tagged "inviteOnline"
        // itself, so adding it again would put a second copy in the container.
        if (savedState == null) {
            // needGameFriend is false here, so the share page that OnlineFriendFragment may show
            // hides its game-friend entry, which would reopen this same screen.
            getSupportFragmentManager().beginTransaction()
                    .add(ResourceHelper.getViewId("contentView"), OnlineFriendFragment.newInstance(roomNo, nickname, password, false), "inviteOnline")
                    .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the base class first and then the SDK.
        SdkManager.getInstance().onActivityResultCompat(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Unlike activity results, permission results reach the SDK before the base class.
        SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
