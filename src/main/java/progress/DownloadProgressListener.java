package progress;

/**
 * The download progress listener that HttpServiceFactory forwards every response body's progress
 * to.
 */
public interface DownloadProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
