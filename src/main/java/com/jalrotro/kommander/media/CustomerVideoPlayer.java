package com.jalrotro.kommander.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The editor's live preview view: plays one URI with an ijk player onto its own surface and passes
 * the player's prepared, error and video-size events to the listeners the screen sets.
 */
public class CustomerVideoPlayer extends TextureView implements TextureView.SurfaceTextureListener {
    private IMediaPlayer player;
    private Uri uri;
    private Surface surface;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;

    public CustomerVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Not opaque: where no video frame has been drawn, what lies behind the view shows.
        setOpaque(false);
        setSurfaceTextureListener(this);
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener listener) {
        onVideoSizeChangedListener = listener;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Drops the current player and opens the URI in a new one.
     */
    public void setVideoURI(Uri uri) {
        release();
        this.uri = uri;
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(this::onPlayerPrepared);
        player.setOnErrorListener(this::onPlayerError);
        player.setSurface(surface);
        try {
            player.setDataSource(getContext(), uri);
        } catch (IOException e) {
            onPlayerError(player, 1, 0);
            return;
        }
        player.prepareAsync();
    }

    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * The size is known once the stream is open, so it is reported before onPrepared.
     */
    private void onPlayerPrepared(IMediaPlayer mp) {
        if (onVideoSizeChangedListener != null) {
            onVideoSizeChangedListener.onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight(), 1, 1);
        }
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
    }

    private boolean onPlayerError(IMediaPlayer mp, int what, int extra) {
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (player != null) {
            player.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
