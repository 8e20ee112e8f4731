/*
 * Plays an intro video from a raw resource onto a TextureView and opens IndexActivity when it
 * finishes. The player is created once the texture surface exists, paused and restarted with the
 * activity, and released in onDestroy. The prepared flag tells onResume whether to call start or
 * prepareAsync.
 */
package com.zenmelin.lrs;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;

import com.zenmelin.lrs.Base.BaseActivity;
import com.zenmelin.lrs.Module.index.IndexActivity;

import java.util.concurrent.atomic.AtomicBoolean;

public class HomeActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener {

    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    private Surface surface;

    /**
     * Set once in onPrepared and never cleared.
     */
    private AtomicBoolean prepared = new AtomicBoolean(false);

    @Override
    public int getLayoutId() {
        // The layout is found at runtime by the name activity_home.
        return ResourceHelper.getLayoutId("activity_home");
    }

    @Override
    protected void initCommon() {
        super.initCommon();
        // View ids are found by name through ResourceHelper, so the layout must use the id
        // textureView.
        textureView = (TextureView) findViewById(ResourceHelper.getViewId("textureView"));
    }

    @Override
    protected void initViews() {
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The player exists only after the surface is ready, which can be after onResume.
        // MediaPlayer.create has already prepared it, so playback starts here.
        mediaPlayer = MediaPlayer.create(this, ResourceHelper.getRawId("global_10801920_040904_kk"));
        // This Surface wraps the texture for the player and is released in onDestroy after the
        // player.
        this.surface = new Surface(surface);
        mediaPlayer.setSurface(this.surface);
        mediaPlayer.setOnCompletionListener(this);
        onPrepared(mediaPlayer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null) {
            // prepared is set once playback has started; an unprepared player here gets
            // prepareAsync.
            if (prepared.get()) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                }
            } else {
                mediaPlayer.prepareAsync();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayer != null && prepared.get() && mediaPlayer.isPlaying()) {
            // pause() keeps the player prepared, so a later onResume can start() it again.
            mediaPlayer.pause();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared.set(true);
        mp.start();
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            // The player is stopped and released before the Surface it draws to.
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        if (surface != null)
            surface.release();
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reached once the video plays to the end; the fade-out transition replaces the default
        // animation for this switch.
        IndexActivity.startAutoStart(this, false);
        overridePendingTransition(R.anim.anim_none, R.anim.fade_out);
    }
}
