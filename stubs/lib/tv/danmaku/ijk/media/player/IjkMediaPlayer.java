package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native decoder, not served here). It accepts a URI or
 * data source and decodes nothing: prepareAsync reports onPrepared and then the
 * rendering-start info on the main looper, as the real player does once a stream opens. A
 * missing source reports onError instead. stop/release drop pending reports.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Object source;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;

    public static void native_profileEnd() {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setVolume(float left, float right) {
    }

    public void setLooping(boolean looping) {
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        source = uri;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        source = mediaDataSource;
    }

    @Override
    public void prepareAsync() {
        handler.post(() -> {
            if (source == null) {
                if (onErrorListener != null) onErrorListener.onError(this, 1, 0);
                return;
            }
            if (onPreparedListener != null) onPreparedListener.onPrepared(this);
            if (onInfoListener != null) onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        });
    }

    @Override
    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        source = null;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }
}
