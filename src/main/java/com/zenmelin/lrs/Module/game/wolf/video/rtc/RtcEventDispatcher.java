/*
 * Fans out Agora RTC engine callbacks to every registered RtcEventListener through the
 * eventHandler field. Only some callbacks are passed on; the rest just log, call super or do
 * nothing. Per-user network quality is reduced to a weak-or-fine signal, and a lost or interrupted
 * connection is reported as weak with uid 0. Listeners live in a concurrent map so they can be
 * added or removed while a callback loops over them.
 */
package com.zenmelin.lrs.Module.game.wolf.video.rtc;

import android.content.Context;

import com.zenmelin.lrs.log.AgoraLogger;
import com.zenmelin.wolf.common.util.Logger;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

public class RtcEventDispatcher {

    private final Context context;
    private final PlayerSlotState engine;
    /**
     * Used as a concurrent set: only the keys matter and the value 0 is a placeholder. Its weakly
     * consistent key iteration lets registration change during a dispatch loop without a
     * ConcurrentModificationException.
     */
    private final ConcurrentHashMap<RtcEventListener, Integer> listeners = new ConcurrentHashMap<>();

    public RtcEventDispatcher(Context context, PlayerSlotState engine) {
        this.context = context;
        this.engine = engine;
    }

    /**
     * Listeners hear only events that have a matching RtcEventListener method; the overrides that
     * are empty, only log or only call super stop there.
     */
    final IRtcEngineEventHandler eventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            super.onFirstRemoteVideoFrame(uid, width, height, elapsed);
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            Logger.debug("onFirstLocalVideoFrame " +  width + " " + height + " " + elapsed);
        }

        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, final int elapsed) {
            // uid & 0xFFFFFFFFL logs the uid as an unsigned 32-bit value, so a uid of -1 prints as
            // 4294967295.
            Logger.debug("onFirstRemoteVideoDecoded " + (uid&0xFFFFFFFFL)  + width + " " + height + " " +  elapsed);
            for (RtcEventListener listener: listeners.keySet()) {
                // Forwarded under the listener's onFirstRemoteVideoDecoded2 name with the same
                // arguments.
                listener.onFirstRemoteVideoDecoded2(uid, width, height, elapsed);
            }
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            super.onNetworkQuality(uid, txQuality, rxQuality);
            for (RtcEventListener listener: listeners.keySet()) {
                // The link is reported as weak only when both directions score 4 (bad) or
                // higher; if either is below 4 it is reported as fine. For example, tx 4 and rx 3
                // gives fine.
                if (txQuality >= 4 && rxQuality >= 4) {
                    listener.onNetworkWeak(uid);
                } else {
                    listener.onNetworkFine(uid);
                }

            }
        }

        @Override
        public void onLastmileQuality(int quality) {
            // 本地自己
            Logger.debug("onLastmileQuality " + quality);
            for (RtcEventListener listener: listeners.keySet()) {
                // The value is passed on unchanged; unlike onNetworkQuality it is not reduced to
                // weak or fine.
                listener.onLastmileQuality(quality);
            }
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
        }

        @Override
        public void onCameraReady() {
            super.onCameraReady();
        }

        @Override
        public void onVideoStopped() {
            super.onVideoStopped();
        }

        @Override
        public void onError(int err) {
            super.onError(err);
            // The error is logged first, then each listener gets the same code.
            AgoraLogger.log(err,
                    "EngineEventHandler::成功的回调",
                    "EngineEventHandler::失败的回调");
            for (RtcEventListener listener: listeners.keySet()) {
                listener.onError(err);
            }
        }

        @Override
        public void onWarning(int warn) {
            Logger.debug("onWarning " + warn);
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
            super.onAudioQuality(uid, quality, delay, lost);
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            for (RtcEventListener listener: listeners.keySet()) {
                // Every listener receives the same speaker array instance, so a listener that
                // changes it affects the ones after it.
                listener.onAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            super.onAudioRouteChanged(routing);
        }

        @Override
        public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            // The uid is logged twice, signed and then unsigned, so large ids can be matched
            // either way.
            Logger.debug("onJoinChannelSuccess " + channel + " " + uid + " " + (uid&0xFFFFFFFFL)  + " " + elapsed);
            for (RtcEventListener listener: listeners.keySet()) {
                listener.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onRejoinChannelSuccess(final String channel, final int uid, final int elapsed) {
            Logger.debug("onRejoinChannelSuccess " + channel + " " + uid + " " + elapsed);
            for (RtcEventListener listener: listeners.keySet()) {
                listener.onRejoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onApiCallExecuted(String apiName, int error) {
            super.onApiCallExecuted(apiName, error);

        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            for (RtcEventListener listener: listeners.keySet()) {
                // The reason code reaches listeners unchanged; no filtering by reason happens
                // here.
                listener.onUserOffline(uid, reason);
            }
        }

        // Joins are not forwarded, while departures are, through onUserOffline.
        @Override
        public void onUserJoined(int uid, int elapsed) {
        }

        @Override
        public void onUserMuteVideo(int uid, final boolean muted) {
            for (RtcEventListener listener: listeners.keySet()) {
                // The engine's onUserMuteVideo reaches listeners as onUserVideoMuted; the audio
                // mute callback below is mapped the same way.
                listener.onUserVideoMuted(uid, muted);
            }
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled)
        {
            super.onUserEnableVideo(uid, enabled);
        }

        @Override
        public void onUserMuteAudio(int uid, final boolean muted) {
            for (RtcEventListener listener: listeners.keySet()) {
                listener.onUserAudioMuted(uid, muted);
            }
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
            super.onLocalVideoStats(stats);
        }

        @Override
        public void onRtcStats(RtcStats stats) {

        }

        // Listeners get uid 0 through onNetworkWeak here, not onNetworkFine.
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            for (RtcEventListener listener: listeners.keySet()) {
                listener.onNetworkWeak(0);
            }
        }

        // Same as a lost connection: onNetworkWeak(0) goes to every listener.
        @Override
        public void onConnectionInterrupted() {
            super.onConnectionInterrupted();
            for (RtcEventListener listener: listeners.keySet()) {
                listener.onNetworkWeak(0);
            }
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);
        }
    };

    public void addListener(RtcEventListener listener) {
        // A second add of the same listener only overwrites its placeholder, so each listener gets
        // every event once. ConcurrentHashMap rejects null keys, so a null listener throws
        // NullPointerException.
        listeners.put(listener, 0);
    }

    public void removeListener(RtcEventListener listener) {
        // Removing a listener that was never added does nothing. A loop already running may still
        // call a listener removed during it.
        listeners.remove(listener);
    }
}
