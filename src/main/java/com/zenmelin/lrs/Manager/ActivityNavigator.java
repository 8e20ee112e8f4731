/*
 * Static helpers that open the profile, edit-profile and game-room screens. Each view handed to a
 * profile screen is paired with the transition name "avatar" or "nickname", so the target activity
 * can animate it as a shared element. The window helpers turn on content transitions and a
 * slide-in entry only on Lollipop (API 21) and later.
 */
package com.zenmelin.lrs.Manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.transition.Slide;
import android.view.View;
import android.view.Window;

import com.zenmelin.lrs.Manager.im.db.entity.Message2;
import com.zenmelin.lrs.Manager.im.db.entity.MessageDirection;
import com.zenmelin.lrs.Module.game.wolf.launcher.RoomRouter;
import com.zenmelin.lrs.Module.home.PersonProfileActivity2;
import com.zenmelin.lrs.Module.home.model.ChatOne;
import com.zenmelin.lrs.Module.main.EditProfileActivity;
import com.zenmelin.wolf.common.protocol.Room;

public class ActivityNavigator {

    /**
     * 跳转到其它个人中心
     */
    public static void navigateToProfile(Activity activity, ChatOne chatOne, View avatar, View name) {
        PersonProfileActivity2.start(activity, chatOne,
                new Pair<>(avatar, "avatar"),
                new Pair<>(name, "nickname"));
    }

    /**
     * 跳转到不同个人中心
     */
    public static void navigateToChatProfile(Activity activity, Message2 msg, ChatOne owner, View avatarView) {
        // A RECEIVE message came from the chat partner, so the partner's profile opens. Any other
        // direction means the current user sent it, so a ChatOne is built from the session user's
        // avatar, nickname and id.
        if (msg.getDirection() == MessageDirection.RECEIVE) {
            PersonProfileActivity2.start(activity, owner, new Pair<>(avatarView, "avatar"));
        } else {
            String avatar = UserSession.getInstance().getUser().avatar;
            String nickname = UserSession.getInstance().getUser().nickname;
            PersonProfileActivity2.start(activity, ChatOne.create(avatar, nickname, UserSession.getInstance().getUser().id), new Pair<>(avatarView, "avatar"));
        }
    }

    /**
     * 我的个人资料编辑
     */
    public static void navigateToEditProfile(Activity activity, View imageView) {
        EditProfileActivity.start(activity, new Pair<>(imageView, "avatar"));
    }

    public static boolean supportsTransition() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Window.requestFeature must run before the activity adds its content view, or Android throws,
     * so call this ahead of setContentView.
     */
    public static void requestWindowFeature(Activity activity) {
        if (supportsTransition()) {
            activity.getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }
    }

    public static void setEnterSlide(Activity activity) {
        if (supportsTransition()) {
            Slide slide = new Slide();
            activity.getWindow().setEnterTransition(slide);
        }
    }

    public static void openGameRoom(Context ctx, Room.SRoomInfo sRoomInfo) {
        // A new router is built on every call, and no room state is held here.
        RoomRouter router = new RoomRouter();
        router.open(ctx, sRoomInfo);
    }

}
