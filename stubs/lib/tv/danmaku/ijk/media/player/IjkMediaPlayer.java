package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Stand-in for ijkplayer's IjkMediaPlayer (native decoder, not served here). prepareAsync opens
 * the source (a file, a content or android.resource URI, an http(s) URL or a data source) on a
 * thread of its own and reads it up to the MP4 header: the first video track's header (tkhd)
 * gives the video size. Then it reports onPrepared and the rendering-start info on the main
 * looper, as the real player does once a stream opens; a source it cannot open or read as MP4
 * reports onError instead. Nothing is decoded or drawn. stop/release drop pending reports.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private Object source;
    private volatile Object pending;
    private int videoWidth, videoHeight;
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
        this.context = context;
        source = uri;
    }

    @Override
    public void setDataSource(IMediaDataSource mediaDataSource) {
        source = mediaDataSource;
    }

    @Override
    public void prepareAsync() {
        Object opening = pending = source;
        new Thread(() -> {
            int[] size = null;
            try (InputStream in = open(opening)) {
                size = readVideoSize(new DataInputStream(in), Long.MAX_VALUE);
            } catch (IOException | RuntimeException e) {
                // not prepared: reported below
            }
            int[] found = size;
            handler.post(() -> {
                if (pending != opening) return;
                if (found == null) {
                    if (onErrorListener != null) onErrorListener.onError(this, 1, 0);
                    return;
                }
                videoWidth = found[0];
                videoHeight = found[1];
                if (onPreparedListener != null) onPreparedListener.onPrepared(this);
                if (onInfoListener != null) onInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
            });
        }, "IjkMediaPlayer").start();
    }

    private InputStream open(Object source) throws IOException {
        if (source instanceof IMediaDataSource) return new DataSourceStream((IMediaDataSource) source);
        Uri uri = (Uri) source;
        String scheme = uri.getScheme();
        if (scheme == null || scheme.equals("file")) return new FileInputStream(uri.getPath());
        if (scheme.equals("http") || scheme.equals("https")) return new URL(uri.toString()).openStream();
        return context.getContentResolver().openInputStream(uri);
    }

    /**
     * Walks the MP4 boxes of one level (up to length bytes) into moov and trak, and returns the
     * width and height of the first track header with a picture; null if there is none.
     */
    private static int[] readVideoSize(DataInputStream in, long length) throws IOException {
        while (length >= 8) {
            long size = in.readInt() & 0xffffffffL;
            String type = new String(new byte[]{in.readByte(), in.readByte(), in.readByte(), in.readByte()}, "ISO-8859-1");
            int header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size == 0 || size < header || size > length) throw new IOException("not an MP4 box: " + type);
            length -= size;
            long body = size - header;
            if (type.equals("moov") || type.equals("trak")) {
                int[] found = readVideoSize(in, body);
                if (found != null || type.equals("moov")) return found;
            } else if (type.equals("tkhd")) {
                byte[] box = new byte[(int) body];
                in.readFully(box);
                // the last 8 bytes: width and height, 16.16 fixed point
                ByteBuffer fixed = ByteBuffer.wrap(box);
                int w = fixed.getInt(box.length - 8) >>> 16, h = fixed.getInt(box.length - 4) >>> 16;
                if (w != 0 && h != 0) return new int[]{w, h};
            } else {
                for (long n; body > 0; body -= n) {
                    if ((n = in.skip(body)) <= 0) {
                        in.readByte(); // throws at the end of the stream
                        n = 1;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public void stop() {
        pending = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void release() {
        stop();
        source = null;
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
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

    /** Reads an IMediaDataSource from its start, as a stream. */
    private static class DataSourceStream extends InputStream {
        private final IMediaDataSource source;
        private long position;

        DataSourceStream(IMediaDataSource source) {
            this.source = source;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
        }

        @Override
        public int read(byte[] buffer, int offset, int size) throws IOException {
            int n = source.readAt(position, buffer, offset, size);
            if (n > 0) position += n;
            return n;
        }
    }
}
