/*
 * Plays short game effects and longer music tracks, with music sent either to a local MediaPlayer
 * or to the voice engine's audio mixing. A lazily created singleton is prepared on a background
 * thread. updateAudioFiles or attachHandler check a stored version and re-extract the bundled
 * audio archive into private storage when needed. They then call initialize to build two
 * SoundPools and a MediaPlayer, and post a message to the attached handler. After that, loadEffect
 * and loadMusic register ids against files in the extracted folder, and playEffect or playMusic
 * look those ids up; release tears everything down and clears the loading flag so initialize can
 * run again.
 */
package com.zenmelin.lrs.Manager.sound;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.zenmelin.lrs.AppController;
import com.zenmelin.lrs.Manager.ProfileStorageUtil;
import com.zenmelin.lrs.util.AppUtils;
import com.zenmelin.wolf.common.util.Logger;
import com.zenmelin.wolf.common.util.task.BackgroundTask;
import com.zenmelin.wolf.common.util.task.TaskExecutor;

import io.agora.rtc.RtcEngine;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class MusicManager {

    public static final String tag = MusicManager.class.getSimpleName();

    @SuppressLint("StaticFieldLeak")
    private static MusicManager instance;
    /**
     * Each effect is loaded into both pools with its own sample id. playEffect alternates between
     * them, so consecutive plays of the same effect come from different pools.
     */
    private SoundPool primaryPool;
    private SoundPool secondaryPool;
    // Effects alternate between the two pools
    private int activePool;
    private SparseArray<SoundTrack> primaryTracks;
    private SparseArray<SoundTrack> secondaryTracks;
    /**
     * Maps music ids to absolute file paths. Music is not preloaded; only its path is stored until
     * playMusic.
     */
    private SparseArray<String> musicPaths;
    private MediaPlayer player;
    private RtcEngine engine;
    /**
     * Set only by pauseMusic on the MediaPlayer path. resumeMusic and stopMusic rely on it because
     * a paused MediaPlayer reports that it is not playing.
     */
    private boolean paused;
    /**
     * Remembers which backend the last playMusic chose, so stop, pause and resume act on that same
     * backend.
     */
    private boolean useEngine;
    private boolean musicEnabled;
    private boolean effectsEnabled;
    /**
     * Held weakly so the singleton does not keep the handler alive.
     */
    private WeakReference<Handler> handlerRef;
    /**
     * Zero means no music is wanted; the prepare callback checks this before starting playback.
     */
    private int currentMusicId;
    private Context context;

    private String zipName = "game_music.zip";
    private String dirName = "game_music";

    /**
     * Guards initialize so the pools and player are created once, until release resets the flag.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);

    /**
     * Per-pool record of one loaded effect. soundId is the caller's effect id, used to replay it;
     * sampleId is the pool's own handle; retryCount limits scheduleRetry.
     */
    private static class SoundTrack {
        String path;
        int soundId;
        int sampleId;
        int retryCount;
        boolean ready = true;

        SoundTrack(int musicId, int sampleId, String path) {
            this.soundId = musicId;
            this.sampleId = sampleId;
            this.path = path;
        }

        boolean isReady() {
            return ready;
        }
    }

    /**
     * Starts with background music following the saved preference and with effects switched on.
     */
    private MusicManager() {
        this.context = AppController.getAppContext();
        this.musicEnabled = ProfileStorageUtil.isGameBgmEnabled();
        this.effectsEnabled = true;
    }

    /**
     * Stops both music backends and frees the pools. The player and pools are nulled so initialize
     * can rebuild them once loading is cleared.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }

        if (engine != null)
            engine.stopAudioMixing();

        releasePools();

        paused = false;

        if (loading != null)
            loading.set(false);
    }

    /**
     * Clearing primaryTracks also disables loadEffect, playEffect, loadMusic and unloadMusic,
     * since each of them tests it before acting.
     */
    public void releasePools() {
        if (primaryPool != null) {
            primaryPool.release();
            primaryPool = null;
        }

        if (secondaryPool != null) {
            secondaryPool.release();
            secondaryPool = null;
        }
        primaryTracks = null;
        secondaryTracks = null;
    }

    /**
     * Saves the choice and updates the in-memory flag that playMusic reads.
     */
    public void setMusicEnabled(boolean b) {
        ProfileStorageUtil.setGameBgmEnabled(b);
        musicEnabled = b;
    }

    /**
     * Calling noop forces InstanceHolder to initialize, and its static block builds the instance
     * once. JVM class initialization makes this thread-safe.
     */
    public static MusicManager getInstance() {
        InstanceHolder.noop();
        return instance;
    }

    private static class InstanceHolder {
        static {
            instance = new MusicManager();
        }

        private static void noop() {
        }
    }

    /**
     * The synchronized lock only covers posting the task; the work itself runs later on a
     * background thread. Both branches end with initialize and a handler notification. The update
     * branch first overwrites the archive copy, extracts it into the files directory root and
     * records the version.
     */
    public synchronized void updateAudioFiles() {
        TaskExecutor.execute(new BackgroundTask() {
            @Override
            public void run() {
                if (needsUpdate()) {
                    Logger.debugWithTag("Music", "需要重新释放音频文件  start");
                    AssetFiles.copyAssetToFile(context, getZipName(), true);
                    ZipExtractor.unzip(AssetFiles.getFilePath(context, getZipName()), AssetFiles.getFilePath(context, ""));

                    saveVersion();

                    initialize();
                    notifyHandler();
                    Logger.debugWithTag("Music", "释放音频文件  end");
                } else {
                    Logger.debugWithTag("Music", "音频文件不需要更新  start");

                    initialize();
                    notifyHandler();
                }
            }
        });
    }

    /**
     * Checks the extracted game_music folder, not the archive. A path that can't be resolved
     * counts as present, so the decision falls to the version check.
     */
    private boolean isZipMissing() {
        String zipPath = AssetFiles.getFilePath(context, dirName);
        return zipPath != null && !new File(zipPath).exists();
    }

    /**
     * When an update is pending nothing is started here, because updateAudioFiles will initialize
     * and notify on its own.
     */
    public void attachHandler(Handler handler) {
        this.handlerRef = new WeakReference<>(handler);

        if (!needsUpdate()) {
            TaskExecutor.execute(new BackgroundTask() {
                @Override
                public void run() {
                    initialize();
                    notifyHandler();
                }
            });
        }
    }

    /**
     * Drops any queued message with the same code first, so the handler sees at most one pending
     * ready signal.
     */
    private void notifyHandler() {
        if (handlerRef != null) {
            Handler handler = handlerRef.get();
            if (handler != null) {
                if (handler.hasMessages(29919)) {
                    handler.removeMessages(29919);
                }
                handler.sendEmptyMessage(29919);
            }
        }
    }

    public void setEngine(@NonNull RtcEngine engine) {
        this.engine = engine;
    }

    public void clearEngine() {
        this.engine = null;
    }

    /**
     * Safe to call repeatedly: compareAndSet lets only the first call after construction or
     * release build the pools and player.
     */
    public MusicManager initialize() {
        if (loading.compareAndSet(false, true)) {
            createPools();
            player = createMediaPlayer();
        }

        return this;
    }

    /**
     * Creates the track tables and the path table together with the pools, so a non-null
     * primaryTracks means musicPaths is ready.
     */
    public void createPools() {
        if (primaryPool == null) {
            activePool = 0;
            primaryTracks = new SparseArray<>();
            secondaryTracks = new SparseArray<>();
            musicPaths = new SparseArray<>();
            primaryPool = createSoundPool();
            secondaryPool = createSoundPool();
        }
    }

    /**
     * Both branches allow 15 simultaneous streams on the music stream; the legacy constructor also
     * takes a srcQuality argument of 5.
     */
    private SoundPool createSoundPool() {
        final SoundPool pool;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pool = new SoundPool(15, AudioManager.STREAM_MUSIC, 5);
        } else {
            SoundPool.Builder builder = new SoundPool.Builder();
            builder.setMaxStreams(15);
            AudioAttributes.Builder attrBuilder = new AudioAttributes.Builder();
            attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            builder.setAudioAttributes(attrBuilder.build());
            pool = builder.build();
        }

        return pool;
    }

    /**
     * Ignored before initialize or when the id is already registered, so registering twice does
     * nothing. The name is rebuilt under game_music: for example, "death.m4a" becomes
     * <files>/game_music/death.m4a, which is then loaded into both pools.
     */
    public synchronized MusicManager loadEffect(int effectId, String fileName) {
        if (primaryTracks != null && primaryTracks.get(effectId) == null) {
            final String[] tempNames = splitFileName(fileName);
            String path = AssetFiles.getFilePath(context, String.format("%s/%s.%s", dirName, tempNames[0], tempNames[1]));

            if (path != null) {
                int primaryId = primaryPool.load(path, 1);
                int secondaryId = secondaryPool.load(path, 1);
                primaryTracks.put(effectId, new SoundTrack(effectId, primaryId, path));
                secondaryTracks.put(effectId, new SoundTrack(effectId, secondaryId, path));
            }
        }
        return this;
    }

    /**
     * Plays from the active pool at full volume, with no loop and normal rate, then switches the
     * active pool. A track that is not ready is retried instead, and the pool is not switched.
     */
    public synchronized MusicManager playEffect(int effectId) {
        if (effectsEnabled && primaryTracks != null && primaryTracks.get(effectId) != null) {
            if (activePool == 0) {
                final SoundTrack track = primaryTracks.get(effectId);
                if (track.isReady()) {
                    primaryPool.play(track.sampleId, 1f, 1f, 0, 0, 1f);
                    activePool = 1;
                    track.retryCount = 0;
                } else {
                    scheduleRetry(track);
                }
            } else {
                final SoundTrack track = secondaryTracks.get(effectId);
                if (track.isReady()) {
                    secondaryPool.play(track.sampleId, 1f, 1f, 0, 0, 1f);
                    activePool = 0;
                    track.retryCount = 0;
                } else {
                    scheduleRetry(track);
                }
            }
        }
        return this;
    }

    /**
     * Needs a live handler. Retries every 500 ms, up to three times per track, and the count is
     * reset on the next successful play.
     */
    private void scheduleRetry(final SoundTrack track) {
        if (handlerRef != null && handlerRef.get() != null && track != null && track.retryCount < 3) {
            final Handler handler = this.handlerRef.get();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    playEffect(track.soundId);
                    track.retryCount++;
                }
            }, 500L);
        }
    }

    /**
     * The data source is set later, per track, in prepareMusic.
     */
    private MediaPlayer createMediaPlayer() {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        return player;
    }

    /**
     * effectsEnabled is never cleared in this class, so the filter reduces to musicEnabled || id
     * != 14. With music disabled, id 14 (bgm_night.mp3) is skipped while id 3 still plays. Engine
     * mixing loops forever with cycle -1 or plays once with 1.
     */
    public MusicManager playMusic(int id, boolean isEngine, boolean loop) {
        if ((effectsEnabled || musicEnabled) && (!effectsEnabled ? id == 16 || id == 14 || id == 15 : musicEnabled || id != 14)) {
            useEngine = isEngine;
            if (musicPaths != null) {
                final String path = musicPaths.get(id);
                currentMusicId = id;
                if (path != null) {
                    if (engine != null && isEngine) {
                        engine.startAudioMixing(path, true, false, loop ? -1 : 1);
                    } else if (player != null && !isEngine) {
                        prepareMusic(loop, path);
                    }
                }
            }
        }
        return this;
    }

    /**
     * reset returns the player to idle so a new data source can be set even during playback.
     * Preparation is asynchronous, and onPrepared starts playback only if stopMusic has not
     * cleared currentMusicId in the meantime.
     */
    private void prepareMusic(boolean loop, String path) {
        try {
            player.reset();
            player.setDataSource(path);
            player.setLooping(loop);
            player.prepareAsync();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (currentMusicId != 0) {
                        player.start();
                    }
                }
            });
            player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            // Returning false makes MediaPlayer call the completion listener after an error.
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    return false;
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * Clears currentMusicId first, so a track that is still preparing will not start. The
     * MediaPlayer is stopped only when it is playing or paused.
     */
    public MusicManager stopMusic() {
        Logger.debugWithTag(tag, "stopAudioMixing() called");
        currentMusicId = 0;
        if (!useEngine && (isPlaying() || paused) && player != null) {
            paused = false;
            player.stop();
        } else if (engine != null && useEngine) {
            engine.stopAudioMixing();
        }
        return this;
    }

    /**
     * paused is set only when the MediaPlayer was actually playing, so resumeMusic won't start a
     * player that never ran.
     */
    public MusicManager pauseMusic() {
        if (!useEngine && isPlaying() && player != null) {
            paused = true;
            player.pause();
        } else if (engine != null && useEngine) {
            engine.pauseAudioMixing();
        }

        return this;
    }

    public MusicManager resumeMusic() {
        if (!useEngine && isPaused() && player != null) {
            paused = false;
            player.start();
        } else if (engine != null && useEngine) {
            engine.resumeAudioMixing();
        }
        return this;
    }

    /**
     * Only records the resolved path; for example, "god_good_win" has no extension, so
     * splitFileName adds mp3. Does nothing before initialize, or when the id already has a path.
     */
    public MusicManager loadMusic(int id, String fileName) {
        Logger.debugWithTag(tag, "loadMusic() called with: id = [" + id + "], fileName = [" + fileName + "]");
        if (primaryTracks != null && musicPaths.get(id) == null) {
            final String[] tempNames = splitFileName(fileName);
            String path = AssetFiles.getFilePath(context, String.format("%s/%s.%s", dirName, tempNames[0], tempNames[1]));
            if (path != null) {
                musicPaths.put(id, path);
            }
        }
        return this;
    }

    public MusicManager unloadMusic(int id) {
        if (primaryTracks != null && musicPaths.get(id) != null) {
            musicPaths.remove(id);
        }
        return this;
    }

    public void loadHomeMusic() {
        SoundEffects.registerHomeMusic();
    }

    /**
     * Splits at the last dot: "a.b.m4a" gives ["a.b","m4a"]. With no dot, the extension defaults
     * to mp3.
     */
    public String[] splitFileName(String path) {
        String[] result = new String[2];
        int index = path.lastIndexOf(".");

        if (index != -1) {
            result[0] = path.substring(0, index);
            result[1] = path.substring(index + 1, path.length());
        } else {
            result[0] = path;
            result[1] = "mp3";
        }

        return result;
    }

    /**
     * Must hold the same string that needsUpdate compares against, or the files are re-extracted
     * on every start.
     */
    private void saveVersion() {
        String currentAudioVersion = "1.2.0.2";
        ProfileStorageUtil.setEffectLoadedVersion(currentAudioVersion);
    }

    private String getZipName() {
        return this.zipName;
    }

    /**
     * True when the extracted folder is missing, when the stored version parses to 0, or when the
     * current version is larger once both have the same digit count. An equal stored version means
     * the existing files are reused.
     */
    private boolean needsUpdate() {
        if (!isZipMissing()) {
            String cachedEffectVersion = ProfileStorageUtil.getEffectLoadedVersion();
            String currentAudioVersion = "1.2.0.2";

            long cacheVersionL = AppUtils.parseDigitsToLong(cachedEffectVersion);
            long currentVersionL = AppUtils.parseDigitsToLong(currentAudioVersion);

            if (cacheVersionL != 0) {
                // Bring both version numbers to the same digit count before comparing
                int cacheVersionDigitCount = AppUtils.digitCount(cacheVersionL);
                int currentVersionDigitCount = AppUtils.digitCount(currentVersionL);
                if (cacheVersionDigitCount > currentVersionDigitCount) {
                    currentVersionL = AppUtils.shiftDecimal(cacheVersionDigitCount - currentVersionDigitCount, currentVersionL);
                } else if (currentVersionDigitCount > cacheVersionDigitCount) {
                    cacheVersionL = AppUtils.shiftDecimal(currentVersionDigitCount - cacheVersionDigitCount, cacheVersionL);
                }

                return currentVersionL > cacheVersionL;
            }
        } else {
            return true;
        }

        return true;
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStopped(Activity activity) {
    }
}
