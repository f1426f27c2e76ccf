/*
 * Loads a raw resource fully into a byte array in create, then answers the player's reads by
 * copying slices of that array by position. close swaps in an empty array, after which getSize is
 * 0 and every read returns -1.
 */
package resource;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * Media data source over a raw resource (VideoPlayer's "android.resource" URIs): the resource is
 * read into memory once and served by position.
 */
public class ResourceDataSource implements IMediaDataSource {
    private byte[] data;

    private ResourceDataSource(byte[] data) {
        this.data = data;
    }

    public static ResourceDataSource create(Context context, int resId) throws IOException {
        // The resource stream is closed even when a read fails, and the IOException reaches the
        // caller.
        try (InputStream in = context.getResources().openRawResource(resId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new ResourceDataSource(out.toByteArray());
        }
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) {
        if (position >= data.length) return -1;
        // Clamped to what is left: with 100 bytes, position 90 and size 32, it copies and returns
        // 10.
        int n = (int) Math.min(size, data.length - position);
        System.arraycopy(data, (int) position, buffer, offset, n);
        return n;
    }

    @Override
    public long getSize() {
        return data.length;
    }

    @Override
    public void close() {
        data = new byte[0];
    }
}
