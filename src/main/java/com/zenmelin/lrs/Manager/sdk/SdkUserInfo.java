package com.zenmelin.lrs.Manager.sdk;

/**
 * The user an SDK login produced, as the game's server login (auth/pfLogin) takes it.
 */
public class SdkUserInfo {
    /**
     * Every field stays null until it is filled from the SDK login.
     */
    public String channelId;
    public String gameId;
    public String serverId;
    public String uid;
    public String token;
}
