// Stand-in for the Agora RTC SDK 2.x's io.agora.rtc.RtcEngine, which no registry here serves.
// Channels live in this process: every engine that joins a channel name meets the others that
// joined it, and each engine tells its handler what the real engine would report, on its own
// callback thread: join success and leave, remote users joining and going offline, remote
// audio/video mutes, first remote video frames and periodic volume indications of the users whose
// audio is heard. There is no capture or playback: a user who sends audio is reported at a fixed
// speaking level, and video frames are only announced.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RtcEngine {

    private static final int CHANNEL_PROFILE_COMMUNICATION = 0;
    private static final int CLIENT_ROLE_BROADCASTER = 1;
    private static final int CLIENT_ROLE_AUDIENCE = 2;
    /** onUserOffline reasons. */
    private static final int USER_OFFLINE_QUIT = 0;
    private static final int USER_OFFLINE_BECOME_AUDIENCE = 2;
    /** Error codes returned by the methods. */
    private static final int ERR_INVALID_ARGUMENT = -2;
    private static final int ERR_NOT_READY = -3;
    private static final int ERR_REFUSED = -5;
    /** Level reported for a user whose audio is sent (no microphone is read here). */
    private static final int SPEAKING_VOLUME = 128;
    /** Size announced for a remote video stream. */
    private static final int FRAME_WIDTH = 640;
    private static final int FRAME_HEIGHT = 360;

    /** Channel name to its members, in joining order. Guarded by LOCK. */
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final List<RtcEngine> ENGINES = new ArrayList<>();
    private static final Object LOCK = new Object();
    private static final Random RANDOM = new Random();

    private final Context context;
    private final String appId;
    private final IRtcEngineEventHandler handler;
    private final ScheduledExecutorService callbackThread;
    private boolean destroyed;

    // Local state, guarded by LOCK.
    private int channelProfile = CHANNEL_PROFILE_COMMUNICATION;
    private int clientRole = CLIENT_ROLE_BROADCASTER;
    private boolean videoEnabled;
    private boolean localAudioMuted;
    private boolean localVideoMuted;
    private boolean remoteAudioMuted;
    private boolean remoteVideoMuted;
    private boolean previewing;
    private boolean lastmileTest;
    private VideoCanvas localCanvas;
    private final Map<Integer, VideoCanvas> remoteCanvases = new HashMap<>();
    private String channel;
    private int uid;
    private long joinTime;
    private ScheduledFuture<?> volumeTask;
    private String mixingFile;
    private boolean mixingPaused;
    private int mixingCycle;

    private RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.appId = appId;
        this.handler = handler;
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
            Thread t = new Thread(r, "rtc-callback");
            t.setDaemon(true);
            return t;
        });
        this.callbackThread = executor;
    }

    /** Creates an engine that reports to the handler; an empty app id is refused. */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (context == null || appId == null || appId.isEmpty() || handler == null) {
            throw new IllegalArgumentException("context, appId and handler are required");
        }
        RtcEngine engine = new RtcEngine(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId, handler);
        synchronized (LOCK) {
            ENGINES.add(engine);
        }
        return engine;
    }

    /** Leaves any channel and releases every engine created in this process. */
    public static void destroy() {
        List<RtcEngine> engines;
        synchronized (LOCK) {
            engines = new ArrayList<>(ENGINES);
            ENGINES.clear();
        }
        for (RtcEngine engine : engines) {
            engine.leaveChannel();
            synchronized (LOCK) {
                engine.destroyed = true;
            }
            engine.callbackThread.shutdown();
        }
    }

    public static String getSdkVersion() {
        // A fixed string here; the real engine returns the version of the SDK it runs.
        return "2.0.0-standin";
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    // ------------------------------------------------------------------ channel

    public int setChannelProfile(int profile) {
        synchronized (LOCK) {
            if (channel != null) return ERR_REFUSED;
            channelProfile = profile;
        }
        return 0;
    }

    /**
     * Joins the channel as uid, or as a uid picked by the engine when uid is 0. The handler gets
     * onJoinChannelSuccess, then onUserJoined for each user already seen in the channel; those
     * users get onUserJoined for this one when it can be seen.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        // The token and optionalInfo are never read here, so any token joins, unlike the real
        // engine, which authenticates the join with the token.
        if (channelName == null || channelName.isEmpty()) return ERR_INVALID_ARGUMENT;
        synchronized (LOCK) {
            if (destroyed) return ERR_NOT_READY;
            if (channel != null) return ERR_REFUSED;
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) {
                members = new ArrayList<>();
                CHANNELS.put(channelName, members);
            }
            int newUid = optionalUid;
            while (newUid == 0 || findMember(members, newUid) != null) {
                newUid = RANDOM.nextInt(Integer.MAX_VALUE);
            }
            channel = channelName;
            uid = newUid;
            joinTime = System.currentTimeMillis();
            final String joined = channelName;
            final int self = newUid;
            // Elapsed is always 0 here, while the real engine reports the milliseconds from the
            // joinChannel call to the join.
            post(() -> handler.onJoinChannelSuccess(joined, self, 0));
            for (RtcEngine other : members) {
                if (other.isSeen()) {
                    announceTo(this, other);
                }
                if (isSeen()) {
                    announceTo(other, this);
                }
            }
            members.add(this);
        }
        return 0;
    }

    /** Leaves the channel; the others get onUserOffline and this handler gets onLeaveChannel. */
    public int leaveChannel() {
        synchronized (LOCK) {
            if (channel == null) return 0;
            List<RtcEngine> members = CHANNELS.get(channel);
            if (members != null) {
                members.remove(this);
                if (isSeen()) {
                    for (RtcEngine other : members) {
                        final int gone = uid;
                        other.post(() -> other.handler.onUserOffline(gone, USER_OFFLINE_QUIT));
                    }
                }
                if (members.isEmpty()) CHANNELS.remove(channel);
            }
            final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = (int) ((System.currentTimeMillis() - joinTime) / 1000);
            stats.users = members == null ? 1 : members.size() + 1;
            channel = null;
            uid = 0;
            remoteCanvases.clear();
            post(() -> handler.onLeaveChannel(stats));
        }
        return 0;
    }

    /** In a live channel only broadcasters are seen by the others and send audio and video. */
    public int setClientRole(int role) {
        if (role != CLIENT_ROLE_BROADCASTER && role != CLIENT_ROLE_AUDIENCE) return ERR_INVALID_ARGUMENT;
        changeLocal(() -> clientRole = role);
        return 0;
    }

    // ------------------------------------------------------------------ audio

    public int muteLocalAudioStream(boolean muted) {
        changeLocal(() -> localAudioMuted = muted);
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        synchronized (LOCK) {
            remoteAudioMuted = muted;
        }
        return 0;
    }

    /**
     * Reports every intervalMs the users heard here: the local user as uid 0 while it sends
     * audio, and each remote user that sends audio unless remote audio is muted. 0 or less stops
     * the reports.
     */
    public int enableAudioVolumeIndication(int intervalMs, int smooth) {
        synchronized (LOCK) {
            if (volumeTask != null) {
                volumeTask.cancel(false);
                volumeTask = null;
            }
            if (intervalMs > 0 && !destroyed) {
                // smooth is ignored here, unlike the real engine, which uses it to smooth the
                // reported levels.
                volumeTask = callbackThread.scheduleAtFixedRate(this::reportVolumes, intervalMs, intervalMs, TimeUnit.MILLISECONDS);
            }
        }
        return 0;
    }

    /** Probes the network before joining; nothing here measures it, so no quality is reported. */
    public int enableLastmileTest() {
        synchronized (LOCK) {
            lastmileTest = true;
        }
        return 0;
    }

    public int disableLastmileTest() {
        synchronized (LOCK) {
            lastmileTest = false;
        }
        return 0;
    }

    /** Mixes a local file into the sent audio; a missing file fails. */
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        // Nothing is played or mixed here: loopback and replace are ignored and cycle is only
        // stored, while the real engine mixes the file into the sent audio.
        if (filePath == null || !new java.io.File(filePath).isFile()) return ERR_INVALID_ARGUMENT;
        synchronized (LOCK) {
            mixingFile = filePath;
            mixingCycle = cycle;
            mixingPaused = false;
        }
        return 0;
    }

    public int stopAudioMixing() {
        synchronized (LOCK) {
            mixingFile = null;
            mixingPaused = false;
        }
        return 0;
    }

    public int pauseAudioMixing() {
        synchronized (LOCK) {
            if (mixingFile == null) return ERR_REFUSED;
            mixingPaused = true;
        }
        return 0;
    }

    public int resumeAudioMixing() {
        synchronized (LOCK) {
            if (mixingFile == null) return ERR_REFUSED;
            mixingPaused = false;
        }
        return 0;
    }

    // ------------------------------------------------------------------ video

    public int enableVideo() {
        changeLocal(() -> videoEnabled = true);
        return 0;
    }

    public int disableVideo() {
        changeLocal(() -> videoEnabled = false);
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        // Only a negative profile is refused; the profile and swapWidthAndHeight change nothing
        // here, unlike the real engine, which sets the video size from them.
        return profile < 0 ? ERR_INVALID_ARGUMENT : 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        changeLocal(() -> localVideoMuted = muted);
        return 0;
    }

    /** Remote video muted here is neither announced nor rendered. */
    public int muteAllRemoteVideoStreams(boolean muted) {
        synchronized (LOCK) {
            boolean was = remoteVideoMuted;
            remoteVideoMuted = muted;
            if (was && !muted && channel != null && videoEnabled) {
                for (RtcEngine other : CHANNELS.get(channel)) {
                    if (other != this && other.sendsVideo()) {
                        announceVideoTo(this, other);
                    }
                }
            }
        }
        return 0;
    }

    /** Sets the view of the local video; a null view detaches it. */
    public int setupLocalVideo(VideoCanvas canvas) {
        synchronized (LOCK) {
            localCanvas = canvas != null && canvas.view != null ? canvas : null;
        }
        return 0;
    }

    /** Sets the view of a remote user's video; a null view detaches it. */
    public int setupRemoteVideo(VideoCanvas canvas) {
        if (canvas == null) return ERR_INVALID_ARGUMENT;
        synchronized (LOCK) {
            if (canvas.view == null) {
                remoteCanvases.remove(canvas.uid);
            } else {
                remoteCanvases.put(canvas.uid, canvas);
            }
        }
        return 0;
    }

    /** Starts the local preview; the first local frame is reported once video is enabled. */
    public int startPreview() {
        synchronized (LOCK) {
            boolean was = previewing;
            previewing = true;
            if (!was && videoEnabled && localCanvas != null) {
                post(() -> handler.onFirstLocalVideoFrame(FRAME_WIDTH, FRAME_HEIGHT, 0));
            }
        }
        return 0;
    }

    public int stopPreview() {
        synchronized (LOCK) {
            previewing = false;
        }
        return 0;
    }

    // ------------------------------------------------------------------ inner workings

    /** Seen by the others in the channel: every user in a communication channel, else broadcasters. */
    private boolean isSeen() {
        return channel != null && (channelProfile == CHANNEL_PROFILE_COMMUNICATION || clientRole == CLIENT_ROLE_BROADCASTER);
    }

    private boolean sendsAudio() {
        return isSeen() && !localAudioMuted;
    }

    private boolean sendsVideo() {
        return isSeen() && videoEnabled && !localVideoMuted;
    }

    private static RtcEngine findMember(List<RtcEngine> members, int uid) {
        for (RtcEngine member : members) {
            if (member.uid == uid) return member;
        }
        return null;
    }

    private int elapsed() {
        return (int) (System.currentTimeMillis() - joinTime);
    }

    /** Tells receiver that sender is in the channel, with its mute states and video. */
    private static void announceTo(final RtcEngine receiver, final RtcEngine sender) {
        final int senderUid = sender.uid;
        final int elapsed = receiver.elapsed();
        final boolean audioMuted = sender.localAudioMuted;
        final boolean videoMuted = sender.videoEnabled && sender.localVideoMuted;
        receiver.post(() -> {
            receiver.handler.onUserJoined(senderUid, elapsed);
            if (audioMuted) receiver.handler.onUserMuteAudio(senderUid, true);
            if (videoMuted) receiver.handler.onUserMuteVideo(senderUid, true);
        });
        announceVideoTo(receiver, sender);
    }

    private static void announceVideoTo(final RtcEngine receiver, final RtcEngine sender) {
        if (sender.sendsVideo() && receiver.videoEnabled && !receiver.remoteVideoMuted) {
            final int senderUid = sender.uid;
            final int elapsed = receiver.elapsed();
            receiver.post(() -> receiver.handler.onFirstRemoteVideoDecoded(senderUid, FRAME_WIDTH, FRAME_HEIGHT, elapsed));
        }
    }

    /** Applies a change of local state and tells the others in the channel what it changed. */
    private void changeLocal(Runnable change) {
        synchronized (LOCK) {
            boolean wasSeen = isSeen();
            boolean wasAudioMuted = localAudioMuted;
            boolean wasVideoMuted = localVideoMuted;
            boolean wasSendingVideo = sendsVideo();
            boolean wasVideoEnabled = videoEnabled;
            change.run();
            if (channel == null) return;
            List<RtcEngine> others = new ArrayList<>(CHANNELS.get(channel));
            others.remove(this);
            final int self = uid;
            for (final RtcEngine other : others) {
                if (!wasSeen && isSeen()) {
                    announceTo(other, this);
                    continue;
                }
                if (wasSeen && !isSeen()) {
                    other.post(() -> other.handler.onUserOffline(self, USER_OFFLINE_BECOME_AUDIENCE));
                    continue;
                }
                if (!isSeen()) continue;
                if (wasAudioMuted != localAudioMuted) {
                    final boolean muted = localAudioMuted;
                    other.post(() -> other.handler.onUserMuteAudio(self, muted));
                }
                if (wasVideoMuted != localVideoMuted && videoEnabled) {
                    final boolean muted = localVideoMuted;
                    other.post(() -> other.handler.onUserMuteVideo(self, muted));
                }
                if (wasVideoEnabled != videoEnabled) {
                    final boolean enabled = videoEnabled;
                    other.post(() -> other.handler.onUserEnableVideo(self, enabled));
                }
                if (!wasSendingVideo && sendsVideo()) {
                    announceVideoTo(other, this);
                }
            }
            if (!wasVideoEnabled && videoEnabled) {
                for (RtcEngine other : others) {
                    if (other.sendsVideo()) announceVideoTo(this, other);
                }
            }
        }
    }

    private void reportVolumes() {
        final List<IRtcEngineEventHandler.AudioVolumeInfo> speakers = new ArrayList<>();
        synchronized (LOCK) {
            if (channel == null || destroyed) return;
            if (sendsAudio()) speakers.add(volume(0));
            if (!remoteAudioMuted) {
                for (RtcEngine other : CHANNELS.get(channel)) {
                    if (other != this && other.sendsAudio()) speakers.add(volume(other.uid));
                }
            }
        }
        int total = speakers.isEmpty() ? 0 : SPEAKING_VOLUME;
        handler.onAudioVolumeIndication(speakers.toArray(new IRtcEngineEventHandler.AudioVolumeInfo[0]), total);
    }

    private static IRtcEngineEventHandler.AudioVolumeInfo volume(int uid) {
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = SPEAKING_VOLUME;
        return info;
    }

    /** Runs a callback on this engine's callback thread, in order. */
    private void post(Runnable callback) {
        if (!callbackThread.isShutdown()) {
            callbackThread.execute(callback);
        }
    }
}
