// Stand-in for the Agora RTC SDK 2.x's io.agora.rtc.IRtcEngineEventHandler, which no registry here
// serves: the engine's callbacks, each a no-op unless overridden. RtcEngine calls them on its own
// callback thread, as the real engine does.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** One speaker of a volume indication; uid 0 is the local user. Volume runs 0..255. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }

    /** Statistics of the call, given when leaving the channel. */
    public static class RtcStats {
        /** Seconds spent in the channel. */
        public int totalDuration;
        /** Users in the channel when the stats were taken. */
        public int users;
    }

    /**
     * Holds fewer fields than the real class, which also reports the received bitrate and frame
     * rate.
     */
    public static class RemoteVideoStats {
        public int uid;
        public int width;
        public int height;
    }

    public static class LocalVideoStats {
        public int sentBitrate;
        public int sentFrameRate;
    }

    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
    }

    public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
    }

    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
    }

    public void onLastmileQuality(int quality) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onCameraReady() {
    }

    public void onVideoStopped() {
    }

    public void onError(int err) {
    }

    public void onWarning(int warn) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onApiCallExecuted(String api, int error) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserMuteVideo(int uid, boolean muted) {
    }

    public void onUserEnableVideo(int uid, boolean enabled) {
    }

    public void onUserMuteAudio(int uid, boolean muted) {
    }

    public void onRemoteVideoStats(RemoteVideoStats stats) {
    }

    public void onLocalVideoStats(LocalVideoStats stats) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onStreamMessage(int uid, int streamId, byte[] data) {
    }

    public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
    }
}
