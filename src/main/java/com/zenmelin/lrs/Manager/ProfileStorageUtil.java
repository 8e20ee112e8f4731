/*
 * Static wrapper over two PreferenceUtil stores. "wolf_normal" holds the signed-in user's data:
 * profile, tokens, id, settings and version prompts. "wolf_keep" holds values that must outlive
 * clear(): login and verification-code limits, the loaded effect version and the share image
 * checksum. init must run before any accessor, since both stores are static fields that stay null
 * until then. Getters return a fixed default when nothing is stored.
 */
package com.zenmelin.lrs.Manager;

import android.content.Context;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.zenmelin.lrs.Module.basic.bean.User;
import com.zenmelin.wolf.common.protocol.Defined;
import com.zenmelin.wolf.common.util.HSON;
import com.zenmelin.wolf.common.util.PreferenceUtil;

/**
 * 个配置文件
 */
public class ProfileStorageUtil {

    private static PreferenceUtil normalPrefs;
    private static PreferenceUtil keepPrefs;

    public static void init(@NonNull Context context) {
        // The application context is stored rather than the one passed in, so the stores never
        // hold an Activity.
        Context ctx = context.getApplicationContext();
        normalPrefs = new PreferenceUtil(ctx, "wolf_normal");
        keepPrefs = new PreferenceUtil(ctx, "wolf_keep");
    }

    /**
     * 我的个人信息
     */
    @Keep
    public static User getUser() {
        // The profile is kept as one JSON string under "user_obj". A missing entry yields a fresh
        // empty User, so this never returns null.
        User user = normalPrefs.getObject("user_obj", User.class);
        if (user == null) {
            return new User();
        }
        return user;
    }


    /**
     * 保存个人信息
     */
    public static void setUser(User user) {
        String userMeta = HSON.toJson(user);
        normalPrefs.putStringAsync("user_obj", userMeta);
    }


    /**
     * 拿用户的tocken
     */
    public static String getUserToken() {
        return normalPrefs.getStringOrDefault("user_token", null);
    }


    public static String getAgoraToken() {
        return normalPrefs.getStringOrDefault("user_agora_token", null);
    }


    /**
     * 保存tocken
     */
    public static void setUserToken(String token) {
        normalPrefs.putStringAsync("user_token", token);
    }

    public static void setAgoraToken(String token) {
        normalPrefs.putStringAsync("user_agora_token", token);
    }


    /**
     * 拿到UID
     */
    public static String getUserId() {
        return normalPrefs.getStringOrDefault("user_id", null);
    }

    public static void setUserId(String userId) {
        // Unlike most string setters here, the user id is written with putStringSync rather than
        // putStringAsync.
        normalPrefs.putStringSync("user_id", userId);
    }

    public static void clear() {
        // Only the "wolf_normal" store is wiped. Login and verification-code limits, the effect
        // version and the share image checksum in "wolf_keep" survive it.
        normalPrefs.clear();
    }


    public static String getQiniuAvatarToken() {
        return normalPrefs.getStringOrDefault("qiniu_avatar_token", null);
    }


    public static void setQiniuAvatarToken(String token) {
        normalPrefs.putStringSync("qiniu_avatar_token", token);
    }

    public static void setLoginLimitEndTime(long time) {
        // Kept in the keep store so that clearing user data does not lift a login limit. Its
        // default of 0 means no end time was recorded.
        keepPrefs.putLong("LoginLimitEndTime", time);
    }

    public static long getLoginLimitEndTime() {
        return keepPrefs.getLong("LoginLimitEndTime", 0L);
    }

    public static int getLoginLimitCount() {
        return keepPrefs.getInt("LoginLimitCount", 0);
    }

    public static void setLoginLimitCount(int count) {
        keepPrefs.putInt("LoginLimitCount", count);
    }

    public static void setVerificationCodeLimitEndTime(long time) {
        // The verification-code limit follows the same pattern as the login limit: an end time and
        // a count in the keep store, both defaulting to 0.
        keepPrefs.putLong("VerificationCodeLimitEndTime", time);
    }

    public static long getVerificationCodeLimitEndTime() {
       return keepPrefs.getLong("VerificationCodeLimitEndTime", 0L);
    }

    public static void setVerificationCodeLimitCount(int count) {
        keepPrefs.putInt("VerificationCodeLimitCount", count);
    }

    public static int getVerificationCodeLimitCount() {
        return keepPrefs.getInt("VerificationCodeLimitCount", 0);
    }

    public static void setEffectLoadedVersion(String version) {
        keepPrefs.putStringAsync("effect_loaded_version", version);
    }

    public static String getEffectLoadedVersion() {
        return keepPrefs.getStringOrDefault("effect_loaded_version", null);
    }

    public static void setUserSecretKey(String key) {
        // The key string "user_secertKey" must stay exactly as written, or values saved under it
        // can no longer be read.
        normalPrefs.putStringAsync("user_secertKey", key);
    }

    public static String getUserSecretKey() {
        return normalPrefs.getStringOrDefault("user_secertKey", null);
    }

    public static void setNewFollowCount(int count) {
        normalPrefs.putInt("user_new_follow_count", count);
    }

    public static int getNewFollowCount() {
        return normalPrefs.getInt("user_new_follow_count", 0);
    }

    public static void setCreateRoomEnabled(boolean enable) {
        normalPrefs.putBoolean("user_create_room", enable);
    }

    public static boolean isCreateRoomEnabled() {
        // Defaults to true when never set, so room creation is allowed until it is explicitly
        // turned off.
        return normalPrefs.getBoolean("user_create_room", true);
    }

    public static String getShareImageMd5() {
        // Lives in the keep store, so it survives clear(). It is read with getString rather than
        // getStringOrDefault like the others.
        return keepPrefs.getString("share_image_md5");
    }

    public static void setShareImageMd5(String md5) {
        keepPrefs.putStringAsync("share_image_md5", md5);
    }

    public static void setIgnoreVersion(String version) {
        normalPrefs.putStringAsync("user_ignore_version", version);
    }

    public static String getIgnoreVersion() {
        return normalPrefs.getStringOrDefault("user_ignore_version", null);
    }

    public static void setHasNewVersion(boolean hasNewVersion) {
        // The version prompt state lives in the normal store and is reset by clear(). It has three
        // parts: an ignored version, a has-new-version flag (default false) and the latest
        // version.
        normalPrefs.putBoolean("user_has_new_version", hasNewVersion);
    }

    public static boolean hasNewVersion() {
        return normalPrefs.getBoolean("user_has_new_version", false);
    }

    public static void setLatestVersion(String version) {
        normalPrefs.putStringAsync("user_latest_version", version);
    }

    public static String getLatestVersion() {
        return normalPrefs.getStringOrDefault("user_latest_version", null);
    }

    public static void setGameBgmEnabled(boolean bgmEnabled) {
        normalPrefs.putBoolean("user_game_bgm_enable", bgmEnabled);
    }

    public static boolean isGameBgmEnabled() {
        // Background music defaults to on when no value is stored.
        return normalPrefs.getBoolean("user_game_bgm_enable", true);
    }

    public static Defined.GameType getGameType() {
        // -1 means no game type was ever stored, and the result falls back to SINGLE. Otherwise
        // the number written by setGameType through getNumber() is mapped back with valueOf.
        int gameType = normalPrefs.getInt("user_game_type_cache", -1);
        return gameType != -1 ? Defined.GameType.valueOf(gameType) : Defined.GameType.SINGLE;
    }

    public static void setGameType(Defined.GameType gameType) {
        normalPrefs.putInt("user_game_type_cache", gameType.getNumber());
    }

    public static String getLatestGameNo() {
        return normalPrefs.getStringOrDefault("user_latest_game_no", null);
    }

    public static void setLatestGameNo(String latestGameNo) {
        normalPrefs.putStringAsync("user_latest_game_no", latestGameNo);
    }

    public static void setNightPushEnabled(boolean enabled) {
        // Both push switches (night push here, room-creation push below) default to true when
        // never set.
        normalPrefs.putBoolean("user_accept_night_push", enabled);
    }

    public static boolean isNightPushEnabled() {
       return normalPrefs.getBoolean("user_accept_night_push", true);
    }

    public static void setCreateRoomPushEnabled(boolean enabled) {
        normalPrefs.putBoolean("user_accept_create_room_push", enabled);
    }

    public static boolean isCreateRoomPushEnabled() {
        return normalPrefs.getBoolean("user_accept_create_room_push", true);
    }
}
