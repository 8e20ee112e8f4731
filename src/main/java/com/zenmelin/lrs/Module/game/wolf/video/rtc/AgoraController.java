package com.zenmelin.lrs.Module.game.wolf.video.rtc;

import android.content.Context;
import android.view.SurfaceView;

import com.zenmelin.lrs.Manager.sound.MusicManager;
import com.zenmelin.lrs.ResourceHelper;
import com.zenmelin.wolf.common.util.Logger;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.concurrent.CountDownLatch;

/**
 * Thread that owns the Agora engine shared by every room screen: it creates the engine with the
 * app id from the string resource ag_app_id and RtcEventDispatcher's handler, then keeps it until
 * exit. The room screens drive the channel through the methods below; the engine reports back
 * through getEventDispatcher().
 */
public class AgoraController extends Thread {

    /**
     * Passed to setChannelProfile in configEngine.
     */
    private static final int CHANNEL_PROFILE_LIVE_BROADCASTING = 1;
    /** Interval of the volume indications, in milliseconds. */
    private static final int VOLUME_INTERVAL = 200;

    private final Context context;
    private final PlayerSlotState slotState = new PlayerSlotState();
    private final RtcEventDispatcher eventDispatcher;
    private final CountDownLatch ready = new CountDownLatch(1);
    private final CountDownLatch exited = new CountDownLatch(1);
    /**
     * Volatile because run writes it on this thread while room screens read it on theirs.
     */
    private volatile RtcEngine rtcEngine;
    private String channel;

    public AgoraController(Context context) {
        super("AgoraController");
        this.context = context;
        this.eventDispatcher = new RtcEventDispatcher(context, slotState);
    }

    @Override
    public void run() {
        try {
            rtcEngine = RtcEngine.create(context, ResourceHelper.getString("ag_app_id"), eventDispatcher.eventHandler);
        } catch (Exception e) {
            Logger.error("Agora", "RtcEngine create failed: " + e);
        }
        // Counted down even when create fails, so waitUntilReady never hangs. rtcEngine is then
        // null, and the channel methods throw NullPointerException.
        ready.countDown();
        try {
            // The thread stays parked here, holding the engine, until exit is called.
            exited.await();
        } catch (InterruptedException e) {
            // An interrupt also ends the wait and releases the engine.
            Thread.currentThread().interrupt();
        }
        // The engine is released on the same thread that created it.
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            RtcEngine.destroy();
            rtcEngine = null;
        }
    }

    /**
     * Blocks until run has created the engine.
     */
    public void waitUntilReady() {
        // Blocks until run reaches the countdown, even if the thread has not started yet. An
        // interrupt returns early with the engine possibly null.
        try {
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Leaves the channel, releases the engine and ends the thread.
     */
    public void exit() {
        // Returns at once. The release follows on the controller thread, so getRtcEngine can still
        // return the engine briefly.
        exited.countDown();
    }

    public RtcEventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public RtcEngine getRtcEngine() {
        return rtcEngine;
    }

    public PlayerSlotState getSlotState() {
        return slotState;
    }

    /**
     * Starts the last-mile network test whose result (onLastmileQuality) decides the video
     * profile before joining.
     */
    public void prepareChannel() {
        rtcEngine.enableLastmileTest();
    }

    public void disableLastmileTest() {
        rtcEngine.disableLastmileTest();
    }

    /**
     * Live-broadcast channel with the given client role (1 broadcaster, 2 audience) and video
     * profile.
     */
    public void configEngine(int role, int videoProfile) {
        // Called before joinChannel so the profile and role apply to the join.
        rtcEngine.setChannelProfile(CHANNEL_PROFILE_LIVE_BROADCASTING);
        rtcEngine.enableVideo();
        rtcEngine.setVideoProfile(videoProfile, false);
        rtcEngine.setClientRole(role);
    }

    public void joinChannel(String channel, String key, int uid) {
        this.channel = channel;
        // uid 0 lets the engine pick one. The empty string is the optional info.
        rtcEngine.joinChannel(key, channel, "", uid);
    }

    /**
     * Leaves the channel if it is the one joined.
     */
    public void leaveChannel(String channel) {
        // A leave for a channel other than the joined one is ignored, for example from a screen
        // closing after the next has joined.
        if (this.channel != null && this.channel.equals(channel)) {
            this.channel = null;
            rtcEngine.leaveChannel();
        }
    }

    /**
     * 1 sends audio and video (broadcaster), 2 only receives (audience).
     */
    public void setClientRole(int role) {
        rtcEngine.setClientRole(role);
    }

    public void muteLocalAudio(boolean muted) {
        rtcEngine.muteLocalAudioStream(muted);
    }

    public void muteLocalVideo(boolean muted) {
        rtcEngine.muteLocalVideoStream(muted);
    }

    public void enableVideo(boolean enabled) {
        if (enabled) {
            rtcEngine.enableVideo();
        } else {
            rtcEngine.disableVideo();
        }
    }

    public void muteAllRemoteAudio(boolean muted) {
        rtcEngine.muteAllRemoteAudioStreams(muted);
    }

    public void enableVolumeIndication(boolean enabled) {
        // 200 ms between indications with smoothing 3. An interval of 0 turns indications off.
        rtcEngine.enableAudioVolumeIndication(enabled ? VOLUME_INTERVAL : 0, 3);
    }

    /**
     * Shows the local camera in the view and puts the local user on the air: in a video game the
     * speaker (and each wolf in the wolves' talk) is seen and heard without holding a button.
     */
    public void startLocalVideo(SurfaceView view) {
        // Order matters: preview first, then broadcaster role, then unmute.
        preview(true, view, slotState.selfUid);
        setClientRole(1);
        muteLocalAudio(false);
    }

    /**
     * Points the local video at the view; null detaches it, stops the preview and takes the local
     * user off the air again.
     */
    public void setupLocalVideo(SurfaceView view) {
        if (view == null) {
            // The reverse of startLocalVideo: stop the preview, mute, then switch to audience.
            preview(false, null, slotState.selfUid);
            muteLocalAudio(true);
            setClientRole(2);
        } else {
            // A non-null view only rebinds the canvas. Preview, role and mute are left unchanged.
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, slotState.selfUid));
        }
    }

    public void stopPreview() {
        rtcEngine.stopPreview();
    }

    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            rtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            rtcEngine.startPreview();
        } else {
            rtcEngine.stopPreview();
            // A canvas with a null view detaches the local video.
            rtcEngine.setupLocalVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
    }

    /**
     * Mixes the game music with this id (the phase's narration or background) into the channel.
     */
    public void changeState(int musicId, boolean loop) {
        // Only plays music through MusicManager. The engine is not touched.
        MusicManager.getInstance().playMusic(musicId, true, loop);
    }

    /**
     * Stops the music mixed into the channel.
     */
    public void refreshRemoteStates() {
        // Only stops MusicManager's music. No remote state is read.
        MusicManager.getInstance().stopMusic();
    }
}
