package progress;

/**
 * Told by a ProgressResponseBody after each read: the bytes read so far, the body's length and
 * whether the end of the body was reached.
 */
public interface ProgressCallback {
    void process(long totalBytes, long contentLength, boolean done);
}
