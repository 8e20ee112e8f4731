package com.zenmelin.lrs.Module.game.wolf.video.rtc;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Callbacks from RtcEventDispatcher. They run on the engine's callback thread, so UI work needs to
 * be posted to the main thread.
 */
public interface RtcEventListener {

    void onFirstRemoteVideoDecoded2(int uid, int width, int height, int elapsed);

    void onError(int error);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onRejoinChannelSuccess(String channel, int uid, int elapsed);

    void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume);

    /**
     * The network quality is bad (4 or worse both ways). This is also called with uid 0 when the
     * connection is lost or interrupted.
     */
    void onNetworkWeak(int uid);

    void onNetworkFine(int uid);

    void onUserAudioMuted(int uid, boolean muted);

    void onUserVideoMuted(int uid, boolean muted);

    void onUserOffline(int uid, int reason);

    /**
     * Quality of the local user's own last-mile network, passed on unchanged.
     */
    void onLastmileQuality(final int quality);

}
