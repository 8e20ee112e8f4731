/*
 * Shows a player's two identity cards side by side in a countdown dialog, each with a role avatar,
 * an identity icon and a skill text. The constructor scans the cards once to set hasWolf, and that
 * flag picks the title and, unless both cards are villagers, the tip. initData fills the views
 * looked up in initViews, greys out any card that is not checked, and starts the card countdown
 * for the given position. onShow stretches the window to full width and then gives the shorter of
 * the two side columns the height of the taller one.
 */
package com.zenmelin.lrs.Widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.Module.game.wolf.base.widget.BlackImageView;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.dialog.CountdownDialog;
import com.zenmelin.wolf.common.protocol.Defined;

import java.util.List;

/**
 * 展示玩家的两个身份及其技能
 */
public class DoubleActorDialog extends CountdownDialog {

    private TextView titleView;
    private TextView tipView;
    private BlackImageView topActorView;
    private BlackImageView bottomActorView;
    private View deadView1;
    private View deadView2;
    private ImageView actorView1;
    private ImageView actorView2;
    private TextView skillView1;
    private TextView skillView2;
    /**
     * Only the first two entries are read, so initData needs a list with at least two cards.
     */
    private List<IdCard> actors;
    /**
     * True when any card is BAD or WOLF. It stays false for an empty list or an all-good pair.
     */
    private boolean hasWolf;
    private LinearLayout leftLayout;
    private LinearLayout rightLayout;
    /**
     * Passed unchanged to startCardCountdown once the data is filled in.
     */
    private final int position;

    public DoubleActorDialog(Context context, List<IdCard> actors, int position) {
        super(context);
        this.actors = actors;
        this.position = position;
        // Stops at the first BAD or WOLF card, because one is enough to set the flag.
        for (final IdCard card : actors) {
            if (card.getActorType() == Defined.ActorType.BAD
                    || card.getActorType() == Defined.ActorType.WOLF) {
                hasWolf = true;
                break;
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceHelper.getLayoutId("fragment_show_double_actor");
    }

    @Override
    public void onShow(DialogInterface dialog) {
        super.onShow(dialog);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            // 让左右的高度对齐
            int leftHeight = leftLayout.getHeight();
            int rightHeight = rightLayout.getHeight();
            if (leftHeight != rightHeight) {
                if (leftHeight > rightHeight) {
                    ViewGroup.LayoutParams params = rightLayout.getLayoutParams();
                    params.height = leftHeight;
                    rightLayout.setLayoutParams(params);
                } else {
                    ViewGroup.LayoutParams params = leftLayout.getLayoutParams();
                    params.height = rightHeight;
                    leftLayout.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    protected void initViews(View view) {
        titleView = (TextView) findViewById(ResourceHelper.getViewId("titleView"));
        tipView = (TextView) findViewById(ResourceHelper.getViewId("tipView"));
        topActorView = (BlackImageView) findViewById(ResourceHelper.getViewId("topActorView"));
        bottomActorView = (BlackImageView) findViewById(ResourceHelper.getViewId("bottomActorView"));
        deadView1 = findViewById(ResourceHelper.getViewId("deadView1"));
        deadView2 = findViewById(ResourceHelper.getViewId("deadView2"));
        actorView1 = (ImageView) findViewById(ResourceHelper.getViewId("actorView1"));
        actorView2 = (ImageView) findViewById(ResourceHelper.getViewId("actorView2"));
        skillView1 = (TextView) findViewById(ResourceHelper.getViewId("tv_skill1"));
        skillView2 = (TextView) findViewById(ResourceHelper.getViewId("tv_skill2"));
        leftLayout = (LinearLayout) findViewById(ResourceHelper.getViewId("ll_left"));
        rightLayout = (LinearLayout) findViewById(ResourceHelper.getViewId("ll_right"));
    }

    @Override
    protected void initListeners() {}

    @Override
    protected void initData() {
        IdCard actor1 = actors.get(0);
        IdCard actor2 = actors.get(1);

        titleView.setText(hasWolf ? ResourceHelper.getString("wolf_man") : ResourceHelper.getString("good_man"));

        String tip;
        // A pair of VILLAGE cards never sets hasWolf, so this branch only replaces the plain
        // good-side tip with jbb_message.
        if (actor1.getActorType() == actor2.getActorType()
                && actor1.getActorType() == Defined.ActorType.VILLAGE) {
            tip = ResourceHelper.getString("jbb_message");
        } else if (hasWolf) {
            tip = ResourceHelper.getString("double_wolf_man_message");
        } else {
            tip = ResourceHelper.getString("double_good_man_message");
        }
        tipView.setText(tip);


        // The large top and bottom avatars come from GameUtils by actor type, while the small side
        // icons come from getIdentityInfo.
        topActorView.setImageResource(GameUtils.getRoleAvatarRes(actor1.getActorType()));
        bottomActorView.setImageResource(GameUtils.getRoleAvatarRes(actor2.getActorType()));

        IdentityInfo actorInfo1 = getIdentityInfo(actor1);
        IdentityInfo actorInfo2 = getIdentityInfo(actor2);
        actorView1.setImageResource(actorInfo1.iconRes);
        // The skill resource is a format string that receives the skill_label string as its
        // argument.
        skillView1.setText(getContext()
                .getString(actorInfo1.skillTextRes, ResourceHelper.getString("skill_label")));
        actorView2.setImageResource(actorInfo2.iconRes);
        skillView2.setText(getContext()
                .getString(actorInfo2.skillTextRes, ResourceHelper.getString("skill_label")));

        // A card that is not checked gets a grayscale avatar and its dead marker made visible.
        // Nothing here hides the marker again.
        if (!actor1.isChecked()) {
            topActorView.applyGrayscale();
            deadView1.setVisibility(View.VISIBLE);
        }
        if (!actor2.isChecked()) {
            bottomActorView.applyGrayscale();
            deadView2.setVisibility(View.VISIBLE);
        }

        // Runs last, after every view has its content.
        startCardCountdown(position);
    }

    /**
     * Maps an actor type to an identity icon id and a skill text id. Every type not listed,
     * including BAD and VILLAGE, falls to the villager icon and skill.
     */
    private IdentityInfo getIdentityInfo(IdCard card) {
        IdentityInfo info;
        switch (card.getActorType()) {
            case WOLF:
                info = new IdentityInfo(ResourceHelper.getDrawableId("ui_icon_identity_02_1"), ResourceHelper.getStringId("werewolf_skill"));
                break;
            case SEER:
                info = new IdentityInfo(ResourceHelper.getDrawableId("ui_icon_identity_03_1"), ResourceHelper.getStringId("prophet_skill"));
                break;
            case WITCH:
                info = new IdentityInfo(ResourceHelper.getDrawableId("ui_icon_identity_04_1"), ResourceHelper.getStringId("witch_skill"));
                break;
            case GUARD:
                info = new IdentityInfo(ResourceHelper.getDrawableId("ui_icon_identity_07_1"), ResourceHelper.getStringId("guard_skill"));
                break;
            case HUNTER:
                info = new IdentityInfo(ResourceHelper.getDrawableId("ui_icon_identity_05_1"), ResourceHelper.getStringId("hunter_skill"));
                break;
            default:
                info = new IdentityInfo(ResourceHelper.getDrawableId("ui_icon_identity_06_1"), ResourceHelper.getStringId("villager_skill"));
                break;
        }
        return info;
    }

    /**
     * Pairs a drawable resource id with a string resource id. Both are ids resolved by
     * ResourceHelper, not text or images.
     */
    private static class IdentityInfo {
        int iconRes;
        int skillTextRes;

        IdentityInfo(int iconRes, int skillTextRes) {
            this.iconRes = iconRes;
            this.skillTextRes = skillTextRes;
        }
    }
}
