/*
 * Static helpers for a role-based multiplayer game screen: they parse small server payloads, map
 * actor, action and event types to ids, drawables and display text, and update a keyed set of
 * PlayerView widgets. They also build and place anchored PopupWindows, and build room tips and
 * invite messages from protocol objects. The only shared mutable state is the cached game mode,
 * which setGameType writes to ProfileStorageUtil and to a static field, and which the mode checks
 * load lazily from storage on first use. runActionAsync runs an AsyncAction off the main thread
 * and hands its ResultBox to onResult on the main thread, then calls release on it.
 */
package com.zenmelin.lrs.Module.game.wolf.base.feedback;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.google.gson.reflect.TypeToken;
import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.Manager.UserSession;
import com.zenmelin.lrs.Module.basic.bean.IconSpec;
import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.lrs.Module.game.wolf.base.bean.IdCard;
import com.zenmelin.lrs.Module.game.wolf.base.bean.Player;
import com.zenmelin.lrs.Module.game.wolf.base.bean.SortedScore;
import com.zenmelin.lrs.Module.game.wolf.base.widget.PlayerView;
import com.zenmelin.lrs.Module.game.wolf.video.rtc.EventInfo;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.lrs.util.SocketManager;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.protocol.Defined.ActionType;
import com.zenmelin.wolf.common.protocol.Defined.ActorType;
import com.zenmelin.wolf.common.protocol.Defined.EventType;
import com.zenmelin.wolf.common.protocol.Defined.GameType;
import com.zenmelin.wolf.common.protocol.Home;
import com.zenmelin.wolf.common.protocol.Room;
import com.zenmelin.wolf.common.util.CollectionUtils;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.task.AsyncAction;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GameUtils {

    /**
     * Cached game mode shared by isNotDoubleMode, isSingleMode and isDoubleMode; null means it has
     * not been loaded or set yet.
     */
    private static Defined.GameType gameType;

    /**
     * Carries an integer code and an untyped payload from AsyncAction.runInBackground to onResult;
     * runActionAsync calls release right after onResult returns.
     */
    public static class ResultBox {

        /**
         * One shared instance is returned by every call to empty(), and its fields are public and
         * mutable, so a change made through one caller is seen by all of them.
         */
        private static ResultBox EMPTY = new ResultBox(-9527, null);

        public int code;
        public Object payload;

        public ResultBox(int code, Object payload){
            this.code = code;
            this.payload = payload;
        }

        // nothing to release by default
        public void release(){
        }

        public static ResultBox create(int code, Object payload){
            return new ResultBox(code, payload);
        }

        public static ResultBox empty(){
            return EMPTY;
        }
    }

    /**
     * Returns the "guarded" integer from a JSON object string, or -1 when the payload is null or
     * empty, is not valid JSON, or lacks a numeric "guarded" value; for example {"guarded":3}
     * gives 3 and {} gives -1.
     */
    public static int parseGuarded(String payload){
        int guardActorType = -1;
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject obj = new JSONObject(payload);
                guardActorType = obj.optInt("guarded", -1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return guardActorType;
    }


    /**
     * True only when actorType is 6, 18 or 4 and result is positive; for example (6, 1) gives
     * true, while (6, 0) and (5, 3) give false.
     */
    public static boolean isSkillTriggered(int actorType, int result){
        return (actorType == 6 || actorType == 18
                || actorType == 4) && result > 0;
    }

    /**
     * The skill branch, SPEAK and POLICE_SPEAK are ORed together first and then ANDed with the
     * remaining conditions. During either speech phase the skill and enableSingleKill checks are
     * therefore bypassed. Because of short-circuiting, roomInfo is only dereferenced once
     * selfAlive and the WOLF check pass, and player is checked for null before hasCheckedCard is
     * called.
     */
    public static boolean canSingleWolfAct(Room.SRoomInfo roomInfo, Defined.ActionType actionType, int actorType,
                                           int singleLeftCount, boolean enableSingleKill, boolean selfAlive,
                                           Defined.ActorType selfActorType, Player player){
        return ((isSkillTriggered(actorType, singleLeftCount) && !enableSingleKill) || actionType == Defined.ActionType.SPEAK
                || actionType == Defined.ActionType.POLICE_SPEAK) && selfAlive && selfActorType == Defined.ActorType.WOLF
                && roomInfo.getGameType() == GameType.SINGLE && player!=null && player.hasCheckedCard();
    }

    /**
     * Null, empty, "[]" and unparseable content all yield Collections.emptyList(), which is
     * immutable, so callers must copy the result before adding to it; "[1,4]" yields [1, 4].
     */
    public static List<Integer> parseIntList(String content){
        List<Integer> result;
        if (!TextUtils.isEmpty(content)
                && !"[]".equals(content)) {
            try {
                result = HSON.fromJson(content, new TypeToken<List<Integer>>() {
                });
            } catch (Exception e) {
                result = Collections.emptyList();
            }
        } else {
            result = Collections.emptyList();
        }
        return result;
    }


    /**
     * Does nothing, and clears nothing, when either argument is null.
     */
    public static void setCanVoteStates(SparseArray<PlayerView> playerViewSparseArray, List<Integer> canVoteList){
        if (playerViewSparseArray != null && canVoteList != null) {
            // First clears every view so that players missing from the new list lose any vote
            // state left from an earlier call; skipping this pass would leave stale highlights.
            for (int i = 0; i < playerViewSparseArray.size(); i++) {
                int key = playerViewSparseArray.keyAt(i);
                PlayerView playerView = playerViewSparseArray.get(key);
                if (playerView != null) {
                    playerView.setCanVoteState(false);
                }
            }


            // List entries are used as SparseArray keys; ids with no view are ignored.
            for (Integer canVote : canVoteList){
                PlayerView playerView = playerViewSparseArray.get(canVote, null);
                if (playerView != null) {
                    playerView.setCanVoteState(true);
                }
            }
        }
    }

    /**
     * playerViewSparseArray must be non-null, since it is iterated without a check; every present
     * view receives the same handUp flag.
     */
    public static void setHandUpStates(SparseArray<PlayerView> playerViewSparseArray, boolean handUp){
        for (int i=0; i<playerViewSparseArray.size(); i++){
            int key = playerViewSparseArray.keyAt(i);
            PlayerView playerView = playerViewSparseArray.get(key, null);
            if (playerView != null) {
                playerView.setHandleUp(handUp);
            }
        }
    }

    /**
     * Copies only the listed fields into a new Player, so other fields keep the defaults of
     * Player's constructor. idCards is copied as a reference, so both players share the same card
     * collection and changes made through one are seen through the other.
     */
    public static Player copyPlayer(Player player){
        Player copyPlayer = new Player();
        copyPlayer.nickName = player.nickName;
        copyPlayer.userId = player.userId;
        copyPlayer.avatar = player.avatar;
        copyPlayer.master = player.master;
        copyPlayer.self = player.self;
        copyPlayer.number = player.number;
        copyPlayer.online = player.isOnline();
        copyPlayer.ready = player.isReady();
        copyPlayer.idCards = player.idCards;

        return copyPlayer;
    }

    /**
     * Inflates the long-press layout and shows it non-focusable and not outside-touchable, with
     * its bottom edge on the parent's top edge. The popup is returned even if showing failed, so
     * callers can always pass it to dismissPopup.
     */
    public static PopupWindow showLongPressPopup(Context context, View parent){
        View layoutView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("popup_long_press"), null);
        // Measuring with 0 specs (UNSPECIFIED) gives the layout's wrap-content size before it is
        // attached, which the offsets below depend on.
        layoutView.measure(0,0);
        int measuredHeight = layoutView.getMeasuredHeight();
        int measuredHeightForX = layoutView.getMeasuredHeight();
        PopupWindow popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        // A transparent background drawable is set explicitly so that the popup draws only its own
        // layout.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(false);

        int[] positions = new int[2];
        parent.getLocationOnScreen(positions);
        // Example: parent at screen (100, 500), width 200, popup height 40 gives v = (200 - 54) /
        // 2 = 73, so x = 173 and y = 500 - 40 = 460.
        double v = (parent.getMeasuredWidth() - 1.35 * measuredHeightForX) / 2.0;
        int x = (int) (positions[0] + v);

        int y = positions[1] - measuredHeight;
        // showAtLocation can throw when the parent's window is not attached yet; the exception is
        // only printed, and the popup is still returned.
        try {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow;
    }

    /**
     * Same construction as showLongPressPopup, but aligned toward the parent's right edge and
     * shifted down by 20 pixels.
     */
    public static PopupWindow showOvertimePopup(Context context, View parent){
        View layoutView = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("layout_overtime_pop"), null);
        layoutView.measure(0,0);
        int measuredHeight = layoutView.getMeasuredHeight();
        int measuredHeightForX = layoutView.getMeasuredHeight();
        PopupWindow popupWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(false);

        int[] positions = new int[2];
        parent.getLocationOnScreen(positions);
        // Example: parent at (100, 500), width 200, popup height 40 gives v = 200 - 52 = 148, so x
        // = 248 and y = 500 - 40 + 20 = 480.
        double v = parent.getMeasuredWidth() - 1.3 * measuredHeightForX;
        int x = (int) (positions[0] + v);

        int y = positions[1] - measuredHeight + 20;
        try {
            popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow;
    }

    //创建一个本机玩家
    public static Player createLocalPlayer(){
        // Requires a logged-in session, because the user's fields are read without a null check;
        // the player starts at number 0 as a non-master local player.
        User user = UserSession.getInstance().getUser();
        Player player = new Player();
        player.userId = user.id;
        player.master = false;
        player.self = true;
        player.avatar = user.avatar;
        player.nickName = user.nickname;
        player.number = 0;
        return player;
    }

    /**
     * Safe to call with null or with an already dismissed popup.
     */
    public static void dismissPopup(PopupWindow popupWindow){
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Returns -1 for UNKNOW, for any type not listed, and for null, since only == comparisons are
     * used.
     */
    public static int actorTypeToId(ActorType actorType){
        int actorId = -1;
        if (actorType == ActorType.HUNTER){
            actorId = 5;
        }else if (actorType == ActorType.SEER){
            actorId = 3;
        }else if (actorType == ActorType.VILLAGE){
            actorId = 2;
        }else if (actorType == ActorType.WITCH){
            actorId = 4;
        }else if (actorType == ActorType.WOLF){
            actorId = 1;
        }else if (actorType == ActorType.GUARD){
            actorId = 6;
        }else if (actorType == ActorType.UNKNOW){

        }
        return actorId;
    }

    /**
     * Any type without its own case, including UNKNOW, gets the same spec as VILLAGE; a null
     * actorType throws NullPointerException at the enum switch.
     */
    public static IconSpec buildRoleInfo(ActorType actorType){
        IconSpec spec = null;
        switch (actorType){
            case HUNTER:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("hunter"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_lieren"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_05_1"))
                        .setSummaryRes(ResourceHelper.getStringId("hunter_skill"))
                        .setHintRes(ResourceHelper.getStringId("hunter_target"));
                break;
            case SEER:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("prophet"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_yuyanjia"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_03_1"))
                        .setSummaryRes(ResourceHelper.getStringId("prophet_skill"))
                        .setHintRes(ResourceHelper.getStringId("prophet_target"));
                break;
            case VILLAGE:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("villager"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_pingmin"))
                        .setSummaryRes(ResourceHelper.getStringId("villager_skill"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_06_1"))
                        .setHintRes(ResourceHelper.getStringId("villager_target"));
                break;
            case WOLF:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("werewolf"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_langren"))
                        .setSummaryRes(ResourceHelper.getStringId("werewolf_skill"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_02_1"))
                        .setHintRes(ResourceHelper.getStringId("werewolf_target"));
                break;
            case WITCH:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("witch"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_nvwu"))
                        .setSummaryRes(ResourceHelper.getStringId("witch_skill"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_04_1"))
                        .setHintRes(ResourceHelper.getStringId("witch_target"));
                break;
            case GUARD:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("guard"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_shouwei"))
                        .setSummaryRes(ResourceHelper.getStringId("guard_skill"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_07_1"))
                        .setHintRes(ResourceHelper.getStringId("guard_target"));
                break;
            default:
                spec = IconSpec.create()
                        .setTitleRes(ResourceHelper.getStringId("villager"))
                        .setIcon(ResourceHelper.getDrawableId("ui_icon_pingmin"))
                        .setSummaryRes(ResourceHelper.getStringId("villager_skill"))
                        .setBadgeIcon(ResourceHelper.getDrawableId("ui_icon_identity_06_1"))
                        .setHintRes(ResourceHelper.getStringId("villager_target"));
                break;
        }
        return spec;
    }

    /**
     * Types without a case return 0, and WOLF and BAD share the same drawable; a null type throws
     * at the switch.
     */
    public static int getIdentityIcon(ActorType type) {
        int iconResId = 0;
        switch (type) {
            case HUNTER:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_05");
                break;
            case SEER:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_03");
                break;
            case VILLAGE:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_06");
                break;
            case WOLF:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_02");
                break;
            case WITCH:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_04");
                break;
            case GUARD:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_07");
                break;
            case GOOD:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_01");
                break;
            case BAD:
                iconResId = ResourceHelper.getDrawableId("ui_icon_identity_02");
                break;
        }
        return iconResId;
    }

    /**
     * Persists the mode before caching it, so a later cold start reading ProfileStorageUtil sees
     * the same value.
     */
    public static void setGameType(GameType gameType){
        ProfileStorageUtil.setGameType(gameType);
        GameUtils.gameType = gameType;
    }

    /**
     * If storage also returns null, the field stays null and storage is read again on the next
     * call; in that state this returns true, and isSingleMode and isDoubleMode both return false.
     */
    public static boolean isNotDoubleMode(){
        if (gameType == null) {
            gameType = ProfileStorageUtil.getGameType();
        }
        return gameType != GameType.DOUBLE ;
    }

    public static boolean isSingleMode(){
        if (gameType == null) {
            gameType = ProfileStorageUtil.getGameType();
        }
        return gameType == GameType.SINGLE;
    }

    public static boolean isDoubleMode(){
        if (gameType == null) {
            gameType = ProfileStorageUtil.getGameType();
        }
        return gameType == GameType.DOUBLE;

    }

    public static ActorType actorTypeFromId(int id){
        return ActorType.valueOf(id);
    }

    /**
     * Stops at the first entry whose first equals userId; comparing the Integer with the int
     * unboxes it, so a null first throws NullPointerException.
     */
    public static boolean hasPlayerWithId(List<SortedScore> selectEntityCountList, int userId){
        boolean hasLeader = false;
        for (SortedScore sortedScore : selectEntityCountList) {
            Integer first = sortedScore.first;
            if (first == userId) {
                hasLeader = true;
                break;
            }
        }
        return hasLeader;
    }

    /**
     * Maps an action or result code to display text. Unlisted codes such as 4, 8 or 9 fall to the
     * same text as 6, and 5 and 28 share one string. Codes 29 to 31 return literal text identical
     * to the titles built by buildEventInfo rather than resource strings.
     */
    public static String getActionDescription(int extraValue) {
        String contentStr;
        switch (extraValue) {
            case 0:
                contentStr = ResourceHelper.getString("no_operation");
                break;
            case 1:
                contentStr = ResourceHelper.getString("attack_only");
                break;
            case 2:
                contentStr = ResourceHelper.getString("checked_only");
                break;
            case 3:
                contentStr = ResourceHelper.getString("save");
                break;
            case 5:
                contentStr = ResourceHelper.getString("take_away");
                break;
            case 6:
                contentStr = ResourceHelper.getString("nothing");
                break;
            case 7:
                contentStr = ResourceHelper.getString("out");
                break;
            case 10:
                contentStr = ResourceHelper.getString("poisoned");
                break;
            case 11:
                contentStr = ResourceHelper.getString("death");
                break;
            case 12:
                contentStr = ResourceHelper.getString("guard_action");
                break;
            case 15:
                contentStr = ResourceHelper.getString("transfer_badge");
                break;
            case 16:
                contentStr = ResourceHelper.getString("blew");
                break;
            case 19:
                contentStr = ResourceHelper.getString("elected_sheriff");
                break;
            case 20:
                contentStr = ResourceHelper.getString("tear_badge");
                break;
            case 21:
                contentStr = ResourceHelper.getString("no_death");
                break;
            case 22:
                contentStr = ResourceHelper.getString("up_identity_death");
                break;
            case 23:
                contentStr = ResourceHelper.getString("down_identity_death");
                break;
            case 24:
                contentStr = ResourceHelper.getString("no_out");
                break;
            case 25:
                contentStr = ResourceHelper.getString("up_identity_out");
                break;
            case 26:
                contentStr = ResourceHelper.getString("down_identity_out");
                break;
            case 27:
                contentStr = ResourceHelper.getString("no_elected_sheriff");
                break;
            case 28:
                contentStr = ResourceHelper.getString("take_away");
                break;
            case 29:
                contentStr = "公投祝福";
                break;
            case 30:
                contentStr = "猎人祝福";
                break;
            case 31:
                contentStr = "疾风祝福";
                break;

            default:
                contentStr = ResourceHelper.getString("nothing");
        }

        return contentStr;
    }

    /**
     * Logs a description of the quality code under the tag "TAG" and returns a level: 1 gives 39,
     * 3 gives 32, 4 and 5 give 2, and 0, 2, 6 and every other value keep the default 37.
     */
    public static int logNetworkQuality(int qualityVal){
        int level = 37;
        switch (qualityVal) {
            case 0:
                Logger.debugWithTag("TAG", "当前网络质量未知");
                break;
            case 1:
                Logger.debugWithTag("TAG", "当前网络质量非常好");
                level = 39;
                break;
            case 2:
                Logger.debugWithTag("TAG", "当前网络质量较好");
                break;
            case 3:
                Logger.debugWithTag("TAG", "当前网络质量比较弱");
                level = 32;
                break;
            case 4:
                Logger.debugWithTag("TAG", "当前网络质量差");
                level = 2;
                break;
            case 5:
                Logger.debugWithTag("TAG", "当前网络质量非常差");
                level = 2;
                break;
            case 6:
                Logger.debugWithTag("TAG", "当前网络连接异常");
                break;
            default:
                Logger.debugWithTag("TAG", "当前网络质量未知");
                break;
        }
        return level;
    }

    /**
     * The returned Disposable is the caller's only way to stop delivery; once it is disposed,
     * onResult is not called for a pending result.
     */
    public static Disposable runActionAsync(@NonNull final AsyncAction<ResultBox> action) {
        return Flowable.create(new FlowableOnSubscribe<ResultBox>() {
            @Override
            public void subscribe(@NonNull FlowableEmitter<ResultBox> e) throws Exception {
                // Runs on the background scheduler; the emitter completes after the single value,
                // so the subscription ends by disposal or once that value has been delivered.
                final ResultBox result = action.runInBackground();
                // RxJava 2 does not allow null items, so a null result from runInBackground is
                // routed to the error consumer instead of onResult.
                e.onNext(result);
                e.onComplete();
            }
        }, BackpressureStrategy.BUFFER).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultBox>() {
                    @Override
                    public void accept(@NonNull ResultBox result) throws Exception {
                        // An exception thrown here is routed by RxJava to the error consumer, and
                        // release is then skipped for this result.
                        action.onResult(result);
                        result.release();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Every failure, whether thrown in runInBackground or in onResult, is
                        // logged and then triggers a game socket reconnect through
                        // SocketManager.connectGame.
                        Logger.debugWithTag("TAG", "游戏执行动作解析失败，error=" + throwable);
                        SocketManager.connectGame(AppController.getAppContext());
                    }
                });
    }

    /**
     * 构建房间说明
     */
    public static String buildRoomTip(Context context, Room.SRoomInfo roomInfo){
        // Returns null for combinations with no case: DOUBLE rooms other than THREE or SIX, SINGLE
        // rooms other than SIX, NINE or TWELVE, and game types other than the four handled.
        String tip = null;
        if (roomInfo.getGameType() == GameType.DOUBLE){
            switch (roomInfo.getNumType()){
                case THREE:
                    // Format arguments are the room number, a voice-or-video room label, and a
                    // password clause that is empty when there is no password and otherwise the
                    // label, the password and a full stop.
                    tip = context.getString(ResourceHelper.getStringId("tip_double_3_room"),
                            roomInfo.getRoomNo(),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                            TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
                    );
                    break;
                case SIX:
                    tip = context.getString(ResourceHelper.getStringId("tip_double_6_room"),
                            roomInfo.getRoomNo(),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                            TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
                    );
                    break;
            }

        }else if (roomInfo.getGameType() == GameType.SINGLE){
            switch (roomInfo.getNumType()){
                case SIX:
                    tip = context.getString(ResourceHelper.getStringId("tip_single_6_room"),
                            roomInfo.getRoomNo(),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                            TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
                    );
                    break;
                case NINE:
                    // The NINE and TWELVE templates take one extra argument, a voice-or-video
                    // word, before the password clause, so their string resources must accept four
                    // arguments.
                    tip = context.getString(ResourceHelper.getStringId("tip_9_room"),
                            roomInfo.getRoomNo(),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice") : ResourceHelper.getString("video"),
                            TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
                    );
                    break;
                case TWELVE:
                    tip = context.getString(ResourceHelper.getStringId("tip_12_room"),
                            roomInfo.getRoomNo(),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                            roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice") : ResourceHelper.getString("video"),
                            TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
                    );
                    break;
            }
        }else if (roomInfo.getGameType() == GameType.RANDOM){
            tip = context.getString(ResourceHelper.getStringId("tip_single_random_9_room"),
                    roomInfo.getRoomNo(),
                    roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                    TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
            );

        }else if (roomInfo.getGameType() == GameType.WOLF_HUNTER){
            tip = context.getString(ResourceHelper.getStringId("tip_single_wh_9_room"),
                    roomInfo.getRoomNo(),
                    roomInfo.getMediaType() == Defined.MediaType.AUDIO ? ResourceHelper.getString("voice_room") : ResourceHelper.getString("video_room"),
                    TextUtils.isEmpty(roomInfo.getPwd())? "" : ResourceHelper.getString("room_password")+roomInfo.getPwd()+"。"
            );
        }
        return tip;
    }

    @DrawableRes
    public static int getRoleAvatarRes(ActorType type) {
        int avatarId;
        switch (type) {
            case HUNTER:
                avatarId =  ResourceHelper.getDrawableId("ui_icon_lieren");
                break;
            case SEER:
                avatarId =  ResourceHelper.getDrawableId("ui_icon_yuyanjia");
                break;
            case VILLAGE:
                avatarId =  ResourceHelper.getDrawableId("ui_icon_pingmin");
                break;
            case WOLF:
                avatarId =  ResourceHelper.getDrawableId("ui_icon_langren");
                break;
            case WITCH:
                avatarId =  ResourceHelper.getDrawableId("ui_icon_nvwu");
                break;
            case GUARD:
                avatarId =  ResourceHelper.getDrawableId("ui_icon_shouwei");
                break;
            default:
                avatarId =  0;
                break;
        }
        return avatarId;
    }

    /**
     * True for exactly WITCH, VILLAGE and HUNTER, false for every other type and for null.
     */
    public static boolean isSkillRole(ActorType actorType){
        return actorType == ActorType.WITCH
                || actorType == ActorType.VILLAGE
                || actorType == ActorType.HUNTER;
    }

    /**
     * Builds new IdCard objects that copy each protocol card's actor type and live flag; the list
     * is pre-sized to the input and must be non-null.
     */
    public static ArrayList<IdCard> toWolfCards(List<Defined.IdCard> idCards){
        ArrayList<IdCard> result = new ArrayList<>(idCards.size());
        for (Defined.IdCard card : idCards){
            result.add(new IdCard(card.getActorType(), card.getLive()));
        }
        return result;
    }

    /**
     * Same conversion as toWolfCards, but every card gets the given live flag instead of the
     * card's own.
     */
    public static List<IdCard> toWolfCardsWithLive(List<Defined.IdCard> idCards, boolean live) {
        List<IdCard> result = new ArrayList<>(idCards.size());
        for (Defined.IdCard card : idCards){
            result.add(new IdCard(card.getActorType(), live));
        }
        return result;
    }

    /**
     * Mutates the cards in place, hiding each role as UNKNOW and marking it checked; returns early
     * when CollectionUtils reports the list empty.
     */
    public static void resetCards(ArrayList<IdCard> cards){
        if (CollectionUtils.isEmpty(cards)) return;
        for (IdCard idCard :cards){
            idCard.setActorType(ActorType.UNKNOW);
            idCard.setChecked(true);
        }
    }

    /**
     * True only for these eight action types; every other action, and null, gives false.
     */
    public static boolean isActiveAction(ActionType actionType) {
        return actionType == ActionType.CHANGE_POLICE
                || actionType == ActionType.GUARD_ACT
                || actionType == ActionType.WOLF_KILL
                || actionType == ActionType.SEER_CHECK
                || actionType == ActionType.WITCH_DRUG
                || actionType == ActionType.WITCH_POSION
                || actionType == ActionType.VOTE
                || actionType == ActionType.HUNTER_FIRE
                ;
    }

    /**
     * Returns null for any event type other than the three handled, so callers must check before
     * using the result.
     */
    public static EventInfo buildEventInfo(EventType eventType) {
        EventInfo eventInfo;
        switch (eventType){
            case EVENT_VOTE:
                eventInfo = EventInfo.create("公投祝福", "直接进入投票阶段");
                break;

            case EVENT_HUNTER:
                eventInfo = EventInfo.create("猎人祝福", "本轮出局玩家均可开枪");
                break;

            case EVENT_LESS_SPEAK_TIME:
                eventInfo = EventInfo.create("疾风祝福", "所有人发言减少为30秒");
                break;
            default:
                eventInfo = null;
                break;
        }

        return eventInfo;
    }

    /**
     * For game types not handled, gameTypeName stays null and String.format writes it as the text
     * "null".
     */
    public static String buildInviteMessage(Home.SInviteMsg sInviteMsg) {
        String gameTypeName = null;
        switch (sInviteMsg.getGameType()){
            case DOUBLE:
                gameTypeName = ResourceHelper.getString("double_identity");
                break;
            case WOLF_HUNTER:
                gameTypeName = "狼猎";
                break;
            case RANDOM:
                gameTypeName = "随机事件";
                break;
            case SINGLE:
                gameTypeName = ResourceHelper.getString("stand");
                break;
        }

        // Fills the invite template with the mode name and the player count taken from the number
        // type's protocol number.
        String message = String.format(Locale.getDefault(), ResourceHelper.getString("invite_online_friend_msg"), gameTypeName, sInviteMsg.getNumType().getNumber());

        return message;
    }

    /**
     * Positive while finishTime is still ahead of the server clock and negative once it has
     * passed; for example a finishTime of 10000 against a server time of 7500 gives 2500, in
     * whatever unit both values share.
     */
    public static long getTimeDelta(long finishTime) {
        return finishTime - AppController.getInstance().getServerTime();
    }
}
