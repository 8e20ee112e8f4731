/*
 * Shows the dialogs used during a game: a player-info dialog, a role-reveal dialog that matches
 * the current game mode, and an invitation prompt that can move the user into the invited room.
 * Each method shows its dialog before it returns it.
 */
package com.zenmelin.lrs.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenmelin.lrs.Module.basic.bean.IconSpec;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.bean.NamedCount;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.index.IndexActivity;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.dialog.DoubleActorDialog;
import com.zenmelin.lrs.Widget.dialog.SheriffAlertDialog;
import com.zenmelin.lrs.Widget.dialog.ShowActorDialog;
import com.zenmelin.lrs.event.StringPair;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class GameDialogs {
    public static Dialog showPlayerInfoDialog(Context context, NamedCount id, int dialogTag) {
        SheriffAlertDialog dialog = new SheriffAlertDialog(context, id, dialogTag);
        dialog.show();
        return dialog;
    }

    public static Dialog showGameModeDialog(Context context, List<IdCard> cards, int dialogTag) {
        CountdownDialog dialog = null;
        // Outside double mode only the first card is shown, so cards must hold at least one entry;
        // in double mode the whole list is passed. When neither GameUtils check holds, no dialog
        // is built and null is returned.
        if (GameUtils.isNotDoubleMode()) {
            IconSpec roleInfo = GameUtils.buildRoleInfo(cards.get(0).getActorType());
            dialog = new ShowActorDialog(context, roleInfo, dialogTag);
            dialog.show();
        } else if (GameUtils.isDoubleMode()) {
            dialog = new DoubleActorDialog(context, cards, dialogTag);
            dialog.show();
        }
        return dialog;
    }

    public static AlertDialog showInviteDialog(Activity activity, Home.SInviteMsg inviteMsg) {
        View content = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId("dialog_invite_msg"), null);
        AlertDialog dialog = new AlertDialog.Builder(activity, ResourceHelper.getStyleId("InviteDialogStyle"))
                .setView(content)
                .create();
        dialog.show();

        // The width is set after show(), at 77% of the screen width truncated, so a 1080-pixel
        // screen gives 831.
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams l = window.getAttributes();
            l.width = (int) (0.77 * KeyboardUtil.getScreenWidth(activity));
            window.setAttributes(l);
        }

        TextView nickname = (TextView) content.findViewById(ResourceHelper.getViewId("tv_nickname"));
        nickname.setText(inviteMsg.getNickname());
        TextView message = (TextView) content.findViewById(ResourceHelper.getViewId("tv_message"));
        message.setText(GameUtils.buildInviteMessage(inviteMsg));

        View cancel = content.findViewById(ResourceHelper.getViewId("btn_cancel"));
        // Both buttons check isShowing() before dismissing, so a repeated tap after the dialog has
        // closed does not dismiss it again.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        View sure = content.findViewById(ResourceHelper.getViewId("btn_sure"));
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting opens IndexActivity with no transition animation, then posts the room
                // number and password as a StringPair on the default EventBus for its subscribers,
                // and then closes the dialog.
                IndexActivity.startWithoutLogin(activity);
                activity.overridePendingTransition(ResourceHelper.getAnimId("anim_none"), ResourceHelper.getAnimId("anim_none"));
                EventBus.getDefault().post(new StringPair(inviteMsg.getRoomNo(), inviteMsg.getPwd()));
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
