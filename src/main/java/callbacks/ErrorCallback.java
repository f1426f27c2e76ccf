package callbacks;

/**
 * Told when a thumbnail could not be loaded (WSClient.displayThumbnailWithCallback).
 */
public interface ErrorCallback {
    void onError(Throwable e);
}
