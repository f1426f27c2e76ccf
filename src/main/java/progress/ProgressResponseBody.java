/*
 * Wraps a response body so that each read also reports a running byte count to the callback; the
 * type and length pass through unchanged.
 */
package progress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * An OkHttp response body that wraps another one and counts the bytes read from it, telling its
 * ProgressCallback after each read.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressCallback callback;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressCallback callback) {
        this.responseBody = responseBody;
        this.callback = callback;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Cached, so repeated source() calls share one reader and one total instead of restarting
        // the count.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ForwardingSource(responseBody.source()) {
                long totalBytes = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // -1 marks the end and is not added: a 1000-byte body read as 600 then 400
                    // reports (600, 1000, false), then (1000, 1000, false), then (1000, 1000,
                    // true).
                    totalBytes += bytesRead != -1 ? bytesRead : 0;
                    callback.process(totalBytes, responseBody.contentLength(), bytesRead == -1);
                    return bytesRead;
                }
            });
        }
        return bufferedSource;
    }
}
