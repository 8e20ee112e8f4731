/*
 * Renders one seat of a werewolf-style game table: avatar, seat number, nickname, ready/host
 * marker, badge and raised-hand icons, death and leave overlays, a voice-level meter, a countdown
 * ring and the numbers of players who targeted this seat. A Player is attached with bindPlayer and
 * most setters write both the view and the matching Player field, skipping the write when no
 * player is bound. Identity display branches on GameUtils' mode checks: single mode uses one icon
 * plus idCards index 0, double mode delegates to IdCardView. Touch callbacks from the avatar drive
 * the selection ring and the long-press callback.
 */
package com.zenmelin.lrs.Module.game.wolf.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.feedback.GameUtils;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.Widget.PlayerBackgroundView;
import com.zenmelin.lrs.Widget.TouchableCircleImageView;
import com.zenmelin.lrs.util.AvatarLoader;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.util.CollectionUtils;
import com.zenmelin.wolf.common.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayerView extends FrameLayout implements VoiceLevelImageView.LevelAvailableListener, TouchableCircleImageView.TouchableListener {

    /**
     * Cached background state; starts at 1 so the first setAvatarBg(1) is a no-op and only a real
     * change reaches the background view.
     */
    private int avatarBgState = 1;
    /**
     * Seat number, -1 until setPlayerNum is called.
     */
    private int playerNum = -1;
    /**
     * Tracks the lock so setAvatarLocked skips repeated calls with the same value.
     */
    private boolean avatarLocked = false;
    /**
     * Room phase; 0 makes setDeadState show every seat alive and lets setReadyState show
     * host/ready icons, 1 clears the ready state when set.
     */
    private int roomStatus = 0;

    private boolean selected;// 被动选择
    /**
     * Consumed by onRelease: true clears the selection ring on release, false keeps it for that
     * one release, after which it is set back to true.
     */
    private boolean selectedCircleAutoClear = true;// 松开头像时自动取消选中

    private ViewCallback viewCallback;

    private Defined.ActionType currentActionType;

    private PlayerBackgroundView background;
    private ImageView avatarRing;
    private TouchableCircleImageView avatarView;

    private VoiceLevelImageView voiceLevelView;
    private ImageView selectedView;
    private View maskView;

    private ImageView deadView;
    private ImageView leaveView;
    private ImageView killView;
    private FlexboxLayout killContainer;
    private ImageView singleIdentifyView;
    private ImageView readyIdentifyView;
    private TextView playerNumView;
    private ConstraintLayout playerInfoLayout;

    private TextView nicknameView;
    private ImageView lockedView;
    private IdCardView mCardView;
    private ImageView handleView;
    private ImageView badgeView;

    /**
     * Numbers shown in the kill badges; created by clearKillNums, which the constructor reaches
     * through resetState, so it is non-null after construction.
     */
    private List<Integer> wolfSelectedList;
    private boolean canVote;
    private ScratchedView scratchedView;

    /**
     * Set only by showActorType and read by isActorRevealed when neither mode check in GameUtils
     * matches.
     */
    private boolean roleShown;//角色是否显示
    /**
     * Mirrors whether setCountdown last started or cancelled the burn animation; read through
     * isCountingDown.
     */
    boolean backgroundAnimating;//进度条动画
    private Player player;

    public PlayerView(@NonNull Context context) {
        this(context, null);
    }

    public PlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Views are looked up by resource name through ResourceHelper, so the layout must define
        // every id requested below or findViewById returns null and later calls fail.
        inflate(context, ResourceHelper.getLayoutId("layout_player_avatar"), this);
        background = findViewById(ResourceHelper.getViewId("avatar_bg"));
        avatarRing = findViewById(ResourceHelper.getViewId("avatar_ring"));
        avatarView = findViewById(ResourceHelper.getViewId("avatar"));
        readyIdentifyView = findViewById(ResourceHelper.getViewId("iv_ready_identify"));
        playerNumView = findViewById(ResourceHelper.getViewId("player_num"));
        playerInfoLayout = findViewById(ResourceHelper.getViewId("cl_player_info"));
        lockedView = findViewById(ResourceHelper.getViewId("avatar_locked"));
        nicknameView = findViewById(ResourceHelper.getViewId("tv_nickname"));
        voiceLevelView = findViewById(ResourceHelper.getViewId("recordingView"));
        deadView = findViewById(ResourceHelper.getViewId("deadView"));
        leaveView = findViewById(ResourceHelper.getViewId("leaveView"));
        killView = findViewById(ResourceHelper.getViewId("killView"));
        selectedView = findViewById(ResourceHelper.getViewId("avatar_selected"));
        killContainer = findViewById(ResourceHelper.getViewId("ll_kill_container"));
        maskView = findViewById(ResourceHelper.getViewId("avatar_mask"));
        badgeView = findViewById(ResourceHelper.getViewId("badgeView"));
        handleView = findViewById(ResourceHelper.getViewId("handleView"));
        singleIdentifyView = findViewById(ResourceHelper.getViewId("iv_single_identify"));
        mCardView = findViewById(ResourceHelper.getViewId("cardView"));
        scratchedView = findViewById(ResourceHelper.getViewId("scratchedView"));

        // Receives onPress, onRelease and onClick2 from the avatar, which drive the selection ring
        // and the long-press callback.
        avatarView.setOnTouchableListener(this);

        // Puts the view into its empty-seat state; no player is bound yet, so the setters guarded
        // on a player change only the views.
        resetState();
        voiceLevelView.setOnLevelAvaliableListener(this);
    }

    public int getNum() {
        return this.playerNum;
    }

    public void setSelectedCircleAutoClear(boolean clear) {
        selectedCircleAutoClear = clear;
    }

    /**
     * Position 0 pins the badge to the parent's left edge and clears the right constraint (-1 is
     * unset); any other value mirrors that to the right. Both sides use the same icon.
     */
    public void setBadgePosition(@IntRange(from = 0, to = 1) int position) {
        if (position == 0) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) badgeView.getLayoutParams();
            layoutParams.leftToLeft = 0;
            layoutParams.rightToRight = -1;
            badgeView.setLayoutParams(layoutParams);
            badgeView.setImageResource(ResourceHelper.getDrawableId("ui_icon_jinghui"));
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) badgeView.getLayoutParams();
            layoutParams.rightToRight = 0;
            layoutParams.leftToLeft = -1;
            badgeView.setLayoutParams(layoutParams);
            badgeView.setImageResource(ResourceHelper.getDrawableId("ui_icon_jinghui"));
        }
    }

    /**
     * Position 1 anchors the hand icon to the right, shifts it 4dp outward and gives the info
     * layout a 4dp right margin; otherwise it anchors left with the reversed icon, shifts -4dp,
     * and the left margin becomes -(-4dp), for example 8px on a density-2 screen.
     */
    public void setHandlePosition(@IntRange(from = 0, to = 1) int position) {
        if (position == 1) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) handleView.getLayoutParams();
            layoutParams.rightToRight = 0;
            layoutParams.leftToLeft = -1;
            handleView.setLayoutParams(layoutParams);

            final int dpToPx = KeyboardUtil.dpToPx(getContext(), 4);
            handleView.setTranslationX(dpToPx);
            handleView.setImageResource(ResourceHelper.getDrawableId("ui_icon_jushou"));

            LayoutParams layoutParams1 = (LayoutParams) playerInfoLayout.getLayoutParams();
            layoutParams1.leftMargin = 0;
            layoutParams1.rightMargin = dpToPx;
            playerInfoLayout.setLayoutParams(layoutParams1);
        } else {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) handleView.getLayoutParams();
            layoutParams.leftToLeft = 0;
            layoutParams.rightToRight = -1;
            handleView.setLayoutParams(layoutParams);
            handleView.setImageResource(ResourceHelper.getDrawableId("ui_icon_jushou_reverse"));
            final int dpToPx = KeyboardUtil.dpToPx(getContext(), -4);
            handleView.setTranslationX(dpToPx);

            LayoutParams layoutParams1 = (LayoutParams) playerInfoLayout.getLayoutParams();
            layoutParams1.leftMargin = -dpToPx;
            layoutParams1.rightMargin = 0;
            playerInfoLayout.setLayoutParams(layoutParams1);
        }
    }

    /**
     * Writes player.selected and shows the hand icon; with no player bound, neither the field nor
     * the view changes.
     */
    public void setHandleUp(boolean android) {
        if (player != null) {
            player.selected = android;
            handleView.setVisibility(android ? VISIBLE : GONE);
        }
    }

    /**
     * Like setHandleUp but for player.sergeant and the badge icon.
     */
    public void setBadgeUp(boolean android) {
        if (player != null) {
            player.sergeant = android;
            badgeView.setVisibility(android ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        setAvatarSelected(selected);
    }


    /**
     * Replaces all kill badges with one 16dp circle per number, 11dp white text, and records each
     * number in wolfSelectedList; a null or empty array hides the kill icon and container and
     * empties the list. Callers pass (int[]) null because a bare null is ambiguous for varargs.
     */
    public void setKillNums(int... actionNum) {
        if (actionNum != null && actionNum.length > 0) {
            clearKillNums();

            killView.setVisibility(VISIBLE);
            killContainer.setVisibility(VISIBLE);

            killContainer.removeAllViews();

            for (int k : actionNum) {

                TextView view = new TextView(getContext());
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(KeyboardUtil.dpToPx(
                        getContext(), 16), KeyboardUtil.dpToPx(getContext(), 16));
                view.getPaint().setTextSize(KeyboardUtil.dpToPx(getContext(), 11));
                view.setLayoutParams(layoutParams);

                killContainer.addView(view);

                wolfSelectedList.add(k);

                view.setText(String.valueOf(k));
                view.setTextColor(Color.WHITE);
                view.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_player_num_04"));
                view.setGravity(Gravity.CENTER);

            }
        } else {
            killView.setVisibility(GONE);
            killContainer.setVisibility(GONE);
            killContainer.removeAllViews();

            clearKillNums();
        }
    }

    public void clearKillNums() {
        if (this.wolfSelectedList == null) {
            this.wolfSelectedList = new ArrayList<>();
        } else {
            this.wolfSelectedList.clear();
        }
    }

    /**
     * Adds a single badge without removing existing views from the container; afterwards
     * wolfSelectedList holds only this number. Zero or negative numbers do nothing.
     */
    public void showSingleKillNum(int actionNum) {
        if (actionNum > 0) {
            killView.setVisibility(VISIBLE);
            killContainer.setVisibility(VISIBLE);


            TextView view = new TextView(getContext());
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(KeyboardUtil.dpToPx(
                    getContext(), 16), KeyboardUtil.dpToPx(getContext(), 16));
            view.getPaint().setTextSize(KeyboardUtil.dpToPx(getContext(), 11));
            view.setLayoutParams(layoutParams);

            // Empties the list first so it ends up with just actionNum.
            clearKillNums();
            wolfSelectedList.add(actionNum);
            killContainer.addView(view);
            view.setText(String.valueOf(actionNum));
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_player_num_04"));
        }
    }

    public List<Integer> getWolfSelectedList() {
        return wolfSelectedList;
    }

    /**
     * 设置倒计时
     */
    public void setCountdown(long countdown) {
        if (countdown > 0) {
            background.setBurnTime(1000 + countdown);
            backgroundAnimating = true;
        } else {
            background.cancelBurn();
            backgroundAnimating = false;
        }
    }

    public boolean isCountingDown() {
        return backgroundAnimating;
    }

    /**
     * Touches visibility only when it differs; deselecting also re-arms auto-clear so the next
     * release behaves normally.
     */
    public void setAvatarSelected(boolean selected) {
        if (selected) {
            if (selectedView.getVisibility() != VISIBLE) {
                selectedView.setVisibility(View.VISIBLE);
            }
        } else {
            if (selectedView.getVisibility() != GONE) {
                selectedView.setVisibility(View.GONE);
            }
            setSelectedCircleAutoClear(true);
        }

        this.selected = selected;
    }

    /**
     * State 0 selects background 0 and every other value selects 1, so setAvatarBg(2) and
     * setAvatarBg(1) look the same.
     */
    public void setAvatarBg(int state) {
        if (avatarBgState != state) {
            avatarBgState = state;
            if (avatarBgState == 0) {
                background.setBackgroundState(0);
            } else {
                background.setBackgroundState(1);
            }
        }
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;

        // 状态为1时取消准备
        if (roomStatus == 1) {
            setReadyState(false);
        }
    }

    public void setPlayerNum(@IntRange(from = 1, to = 12) int num) {
        this.playerNum = num;

        // Uses getPlayer so a player stored only as the tag still picks the self-styled frame;
        // bindPlayer assigns the field before calling this.
        playerNumView.setBackgroundResource((getPlayer() != null && getPlayer().self) ? ResourceHelper.getDrawableId("ui_frame_player_num_03") : ResourceHelper.getDrawableId(
                "ui_frame_player_num_01"));
        playerNumView.setText(String.valueOf(num));
    }

    /**
     * 显示当前这个座位对应的身份
     */
    public void showActorType(int seat, Defined.ActorType actorType) {
        if(player != null){
            if(GameUtils.isNotDoubleMode()){
                setCardActorType(0, actorType);
                roleShown = true;
                singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(actorType));
                singleIdentifyView.setVisibility(View.VISIBLE);
            }else {
                mCardView.setPreviousSeatActor(seat, actorType);
            }
        }
    }

    /**
     * Marks the player as hunter: card 0 and the icon in single mode, otherwise the first slot
     * IdCardView considers available.
     */
    public void showHunter() {
        if (player != null && !CollectionUtils.isEmpty(player.idCards)) {
            if(GameUtils.isNotDoubleMode()){
                setCardActorType(0, Defined.ActorType.HUNTER);
                singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(Defined.ActorType.HUNTER));
                singleIdentifyView.setVisibility(View.VISIBLE);
            }else {
                mCardView.assignToFirstAvailable(Defined.ActorType.HUNTER);
            }
        }
    }
    /**
     * 设置这个座位对应的身份
     */
    public void showActorTypeIfEligible(int seat, Defined.ActorType actorType) {
        if (player != null && !CollectionUtils.isEmpty(player.idCards)) {
            if(GameUtils.isNotDoubleMode()){
                setCardActorType(0, actorType);
                singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(actorType));
                singleIdentifyView.setVisibility(View.VISIBLE);
            }else {
                mCardView.setSeatActor(seat, actorType);
            }
        }
    }


    /**
     * The double-mode branch runs only when isDoubleMode is true, so if neither mode check holds
     * nothing happens.
     */
    public void showWolf() {
        if (player != null && !CollectionUtils.isEmpty(player.idCards)) {
            if(GameUtils.isNotDoubleMode()){
                setCardActorType(0, Defined.ActorType.WOLF);
                singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(Defined.ActorType.WOLF));
                singleIdentifyView.setVisibility(View.VISIBLE);
            }else if(GameUtils.isDoubleMode()){
                mCardView.assignToFirstSlot(Defined.ActorType.WOLF);
            }
        }
    }

    /**
     * Single mode writes UNKNOW into card 0 and hides the icon; double mode resets the whole card
     * view.
     */
    public void showUnknown() {
        if (player != null) {
            if(GameUtils.isNotDoubleMode()){

                setCardActorType(0, Defined.ActorType.UNKNOW);

                singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(Defined.ActorType.UNKNOW));
                singleIdentifyView.setVisibility(View.GONE);
            }else {
                mCardView.reset();
            }

        }
    }

    public void clearScratched() {
        scratchedView.startReveal();
    }

    /**
     * @param idCards 设置id卡
     */
    public void updateIdCards(ArrayList<IdCard> idCards) {
        if (player != null) {
            player.idCards = idCards;
            if(GameUtils.isNotDoubleMode()){
                if(CollectionUtils.isEmpty(idCards)){
                    singleIdentifyView.setVisibility(View.GONE);
                }else {
                    final Defined.ActorType actorType = idCards.get(0).getActorType();
                    if(actorType != Defined.ActorType.UNKNOW){
                        singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(actorType));
                        singleIdentifyView.setVisibility(View.VISIBLE);
                    }
                }

            }else if(GameUtils.isDoubleMode()){
                mCardView.setIdCards(idCards);
                mCardView.show();
            }
        }
    }

    /**
     * 更新id卡，但不显示身份
     */
    public void updateIdCardsQuietly(ArrayList<IdCard> idCards) {
        if (player != null) {
            player.idCards = idCards;
            if(GameUtils.isNotDoubleMode()){
                if(CollectionUtils.isEmpty(idCards)){
                    singleIdentifyView.setVisibility(View.GONE);
                }else {
                    final Defined.ActorType actorType = idCards.get(0).getActorType();
                    if(actorType != Defined.ActorType.UNKNOW){
                        singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(actorType));
                        singleIdentifyView.setVisibility(View.GONE);
                    }
                }

            }
            else if(GameUtils.isDoubleMode()){
                mCardView.setIdCards(idCards);
            }
        }
    }

    /**
     * Re-shows what updateIdCardsQuietly prepared, reading the cards already stored on the player.
     */
    public void refreshActorIcon(){
        if(player != null){
            if(GameUtils.isNotDoubleMode()){

                if(!CollectionUtils.isEmpty(player.idCards)){
                    final Defined.ActorType actorType = player.idCards.get(0).getActorType();
                    if(actorType != Defined.ActorType.UNKNOW){
                        singleIdentifyView.setImageResource(GameUtils.getIdentityIcon(actorType));
                        singleIdentifyView.setVisibility(View.VISIBLE);
                    }
                }

            }
            else if(GameUtils.isDoubleMode()){
                mCardView.show();
            }
        }

    }

    /**
     * Ignores seats outside 0 to size-1, so seat 1 on a single-card player does nothing.
     */
    public void setCardActorType(int seat, Defined.ActorType actorType) {
        if (player != null && player.idCards.size() > seat && seat >= 0) {
            player.idCards.get(seat).setActorType(actorType);
        }
    }


    /**
     * Only players holding a checked card get the leave icon; for others both the flag and the
     * icon stay as they were.
     */
    public void setOnlineState(boolean online) {
        if (player != null && player.hasCheckedCard()) {
            player.online = online;
            leaveView.setVisibility(online ? GONE : VISIBLE);
        }
    }

    /**
     * The argument means hidden: true hides the leave icon, false shows it.
     */
    public void setLeaveVisible(boolean gone) {
        leaveView.setVisibility(gone ? GONE : VISIBLE);
    }

    /**
     * With roomStatus 0 the seat always looks alive and both overlays are hidden whatever dead is;
     * otherwise dead shows the skull, hides the leave icon and dims the view to 0.7 alpha.
     */
    public void setDeadState(boolean dead) {
        if (roomStatus == 0) {
            setAlpha(1);
            deadView.setVisibility(GONE);
            leaveView.setVisibility(GONE);
        } else {
            deadView.setVisibility(dead ? VISIBLE : GONE);
            if (dead) {
                leaveView.setVisibility(GONE);
            }
            setAlpha(dead ? 0.7f : 1);
        }
    }

    public void setReadyState(boolean ready) {
        //取消准备和房主的标识
        readyIdentifyView.setImageResource(0);
        if (player != null) {
            player.ready = ready;
            if (roomStatus == 0){
                if(player.master){
                    readyIdentifyView.setImageResource(ResourceHelper.getDrawableId("ui_icon_fangzhu"));
                }else {
                    readyIdentifyView.setImageResource(ready ? ResourceHelper.getDrawableId("ui_icon_zhunbei") : 0);
                }
            }else {
                readyIdentifyView.setImageResource(0);
            }
        }
    }

    /**
     * 标记一个玩家死亡，标记成功返回true
     */
    public boolean markDeadIfNeeded() {
        boolean decoded = false;
        if (player != null) {
            if(!GameUtils.isNotDoubleMode()){
                //双身份
                for(int i = 0;i < player.idCards.size();i++){
                    if(player.idCards.get(i).isChecked()){
                        decoded = mCardView.resetSeat(i);
                        if(decoded){
                            deadView.setVisibility(View.VISIBLE);
                            leaveView.setVisibility(View.GONE);
                            setDeadState(true);
                        }
                        break;
                    }
                }
            }else {

                setDeadState(true);
                player.idCards.get(0).setChecked(false);
                decoded = true;
            }
        }
        return decoded;
    }

    public boolean isDeadVisible() {
        return deadView.getVisibility() == VISIBLE;
    }


    /**
     * The player is assigned and tagged first because the setters below read it, for example
     * setBadgeUp and setReadyState skip their work when no player is bound.
     */
    public void bindPlayer(@NonNull Player player) {
        this.player = player;
        setTag(this.player);
        setPlayerNum(this.player.number);
        setAvatarBg(this.player.self ? 0 : 1);
        setNickname(this.player.nickName);
        setBadgeUp(this.player.sergeant);
        setHandleUp(this.player.selected);
        setReadyState(this.player.isReady());
        setAvatar(this.player.avatar);

        // Single mode needs card 0 to exist for setCardActorType and markDeadIfNeeded, so an empty
        // list is replaced by one unknown card; the multi-card view is hidden.
        if(GameUtils.isNotDoubleMode()){
            if(CollectionUtils.isEmpty(this.player.idCards)){
                this.player.idCards = new ArrayList<>(1);
                this.player.idCards.add(IdCard.createUnknown());
            }
            mCardView.setVisibility(View.GONE);
        }

        mCardView.setPlayer(this.player);
        // A player with no checked card is shown as dead, subject to the roomStatus rule in
        // setDeadState.
        setDeadState(!this.player.hasCheckedCard());
        setOnlineState(this.player.isOnline());


    }

    /**
     * Falls back to the tag when the field is null and caches what it finds.
     */
    public Player getPlayer() {
        if (player == null) {
            player = (Player) getTag();
        }
        return player;

    }

    public void setNickname(String nickname) {
        nicknameView.setText(nickname);
    }

    /**
     * An empty or null URL shows a transparent drawable instead of loading.
     */
    public void setAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            avatarView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            AvatarLoader.loadImage(getContext(), avatarView, url);
        }
    }

    /**
     * Locking disables touch on this view and hides the number and nickname behind the lock icon;
     * unlocking restores them.
     */
    public void setAvatarLocked(boolean locked) {
        if (avatarLocked != locked) {
            avatarLocked = locked;
            if (locked) {
                lockedView.setVisibility(View.VISIBLE);
                setEnabled(false);

                playerNumView.setVisibility(View.GONE);
                nicknameView.setVisibility(View.GONE);
            } else {
                lockedView.setVisibility(View.GONE);
                playerNumView.setVisibility(View.VISIBLE);
                nicknameView.setVisibility(View.VISIBLE);
                setEnabled(true);
            }
        }
    }

    /**
     * Hiding the meter also hides the mask, which onLevelAvailable otherwise drives.
     */
    public void setVoiceInputViewShown(boolean shown) {
        voiceLevelView.setVisibility(shown ? View.VISIBLE : View.GONE);
        if (!shown) {
            // 隐藏蒙层
            maskView.setVisibility(View.GONE);
        }
    }

    public boolean isVoiceInputShown() {
        return voiceLevelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Maps the level onto the drawable level as 3000 + 30 × level, so level 0 gives 3000 and level
     * 100 gives 6000.
     */
    public synchronized void setVoiceLevel(int level) {
        voiceLevelView.getDrawable().setLevel(3000 + (30 * level));
    }

    public int getPlayNum() {
        return playerNum;
    }


    /**
     * Returns UNKNOW when no player is bound, otherwise the actor type of the card the player
     * reports as current.
     */
    public Defined.ActorType getCurrentAliveActorType() {
        if (player == null) {
            return Defined.ActorType.UNKNOW;
        } else {
            return player.currentIdCard().getActorType();
        }

    }

    public boolean isLockedShown() {
        return lockedView.getVisibility() == View.VISIBLE;
    }

    /**
     * The player is reset first but the field keeps its reference, so the player-guarded setters
     * below still write into that reset object; only the tag is cleared at the end.
     */
    public void clearPlayer() {
        releasePlayer();

        setCanVoteState(false);
        setAvatar(null);
        setNickname(ResourceHelper.getString("empty_location"));
        setOnlineState(true);
        setReadyState(false);
        setDeadState(false);
        setHandleUp(false);
        setBadgeUp(false);
        setCountdown(-1);
        setAlpha(1f);
        setAvatarBg(1);
        playerNumView.setBackgroundResource(ResourceHelper.getDrawableId("ui_frame_player_num_01"));
        setVoiceLevel(0);
        setVoiceInputViewShown(false);
        setKillNums((int[]) null);
        setSelected(false);

        setTag(null);
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
        }
    }



    /**
     * Clears transient per-turn visuals: countdown, kill badges, selection, voice level and meter,
     * and re-arms auto-clear.
     */
    public void resetVoiceAndSelection() {
        setCountdown(-1);
        setKillNums((int[]) null);
        setSelected(false);
        setVoiceLevel(0);

        setSelectedCircleAutoClear(true);
        setVoiceInputViewShown(false);
    }

    /**
     * Like resetVoiceAndSelection but can keep the current selection ring.
     */
    public void resetWithSelection(boolean keepSelected) {
        setCountdown(-1);
        setKillNums((int[]) null);
        if (!keepSelected) {
            setSelected(false);
        }
        setVoiceLevel(0);
        setVoiceInputViewShown(false);
    }

    /**
     * 完整循环复原
     */
    public void resetRound() {
        setCanVoteState(false);
        resetVoiceAndSelection();
        setDeadState(false);
        setLeaveVisible(true);
        showUnknown();
        setAlpha(1f);
        setHandleUp(false);
        setBadgeUp(false);
        setReadyState(false);
        setSelectedCircleAutoClear(true);
    }

    /**
     * Also used by the constructor; releasePlayer runs before the tag is cleared, and the badge
     * and hand setters at the end change views only while a player is still bound.
     */
    public void resetState() {
        setCanVoteState(false);
        setSelectedCircleAutoClear(true);

        setAvatarSelected(false);
        setOnlineState(true);
        setAlpha(1f);
        setAvatar(null);
        setNickname(ResourceHelper.getString("empty_location"));
        setReadyState(false);
        setCountdown(-1);
        setVoiceLevel(0);
        setVoiceInputViewShown(false);
        setKillNums((int[]) null);

        releasePlayer();

        setTag(null);

        setBadgeUp(false);
        setHandleUp(false);
    }

    public void setViewCallback(ViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Single mode counts as revealed when the icon is visible and has a drawable; double mode asks
     * IdCardView; if neither mode check holds, roleShown is used.
     */
    public boolean isActorRevealed(){
        if(GameUtils.isNotDoubleMode()){
            return singleIdentifyView.getVisibility() == View.VISIBLE && (singleIdentifyView.getDrawable() != null);
        }else if(GameUtils.isDoubleMode()){
            return mCardView.hasRevealedCard();
        }else {
            return roleShown;
        }
    }
    @Override
    public void onLevelAvailable(boolean available) {
        maskView.setVisibility(available ? VISIBLE : GONE);
    }

    public void setCanVoteState(boolean b) {
        canVote = b;
    }

    public boolean canVote() {
        return canVote;
    }

    public boolean isBadgeShown() {
        return badgeView.getVisibility() == VISIBLE;
    }

    public boolean isHandleShown() {
        return handleView.getVisibility() == VISIBLE;
    }

    /**
     * True when IdCardView reports every card assigned.
     */
    public boolean areCardsVisible() {
        return mCardView.isAllAssigned();
    }

    public List<IdCard> getIdCards() {
        return mCardView.getIdCards();
    }

    public IdCardView getmCardView() {
        return mCardView;
    }

    @Override
    public boolean onClick2(View view) {
        boolean handle = false;
        if (viewCallback != null) {
            handle = true;
            viewCallback.onPlayerViewLongPress(this);
        }
        return handle;
    }

    @Override
    public boolean onRelease(View view) {
        if (selectedCircleAutoClear) {
            setSelected(false);
        }
        setSelectedCircleAutoClear(true);

        return true;
    }

    @Override
    public void onPress(View view) {
        if (selectedView.getVisibility() != VISIBLE) {
            if (GameUtils.isActiveAction(currentActionType)) {
                selectedView.setVisibility(View.VISIBLE);
            }
        }
    }

    public interface ViewCallback {
        boolean onPlayerViewLongPress(PlayerView view);
    }

    /**
     * Read by onPress to decide whether pressing the avatar shows the ring.
     */
    public void setCurrentActionType(Defined.ActionType actionType) {
        currentActionType = actionType;
    }

    public View getAvatarView() {
        return avatarView;
    }



    /**
     * Passed straight to the voice-level view.
     */
    public void setKeepVolumeShown(boolean keepShown){
        voiceLevelView.setKeepShown(keepShown);
    }
}
