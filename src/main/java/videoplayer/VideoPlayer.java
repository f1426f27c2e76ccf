/*
 * Plays one URI with IjkMediaPlayer and mirrors its decoded frames onto any number of
 * TextureViews, each drawn with its own crop. GL work runs on a private HandlerThread. The decoder
 * writes into a SurfaceTexture backed by an external texture, and each frame-available callback
 * posts a redraw that copies that texture into every registered view's window surface. Opening
 * waits for setKeepOpen(true); prepare records the video size and builds the GL objects, and a
 * state field tracks the open, reload, close and failure path reported through PlayerListener.
 * Errors after prepare reopen the source, and buffering that lasts over a second triggers a full
 * close and reopen.
 */
package videoplayer;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;

import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.model.WindowCell;

import gl.EglCore;
import gl.FrameBuffer;
import gl.FrameTransform;
import gl.SurfaceRenderer;
import gl.TextureConstants;
import gl.TextureProgram;
import gl.WindowSurfaceRenderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

import resource.ResourceDataSource;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer {

    /**
     * Name of the external texture the decoder writes into; created in setupSurface and sampled by
     * drawFrame for every view.
     */
    int textureId;
    private TextureProgram textureProgram;
    private EglCore eglCore;
    SurfaceTexture surfaceTexture;
    private Context context;
    /**
     * When false, opening, closing, restarting and binding views all return early.
     */
    private boolean enabled = true;
    private Uri sourceUri;
    private IMediaPlayer mediaPlayer;
    public int displayWidth;
    public int displayHeight;
    /**
     * Output views keyed by their SurfaceTexture; addSurfaceEntry and drawFrame lock this map
     * while touching it.
     */
    Map surfaceEntries = new HashMap<Object, SurfaceEntry>();
    int videoWidth;
    int videoHeight;
    /**
     * openUri only stores the URI until this is true; setKeepOpen(true) then opens it.
     */
    boolean keepOpen = false;
    /**
     * Starts closed. It becomes willOpen in openUri and opened once setupSurface finishes. It is
     * reload during retries and long buffering, willClose while closing, and failed on errors. It
     * reaches closed only through stopPlayback.
     */
    PlayerState state = PlayerState.closed;

    /**
     * One output view: its SurfaceTexture wrapped in a window Surface and a renderer on the shared
     * eglCore, plus the view size used as viewport and the crop that FrameTransform applies.
     */
    private class SurfaceEntry{
        public SurfaceEntry(SurfaceTexture surfaceTexture, FrameTransform frameTransform, int viewWidth, int viewHeight) {
            this.texture = surfaceTexture;
            this.frameTransform = frameTransform;
            this.viewWidth=viewWidth;
            this.viewHeight = viewHeight;
            recreateRenderer();
        }
        /**
         * Releases the old renderer (ignoring its errors) and window surface before building new
         * ones over the same SurfaceTexture. The constructor calls this so a new entry can draw at
         * once, and drawFrame calls it when a draw throws.
         */
        public void recreateRenderer() {
            if(renderer != null) {
                try {
                    renderer.release();
                } catch (Exception e) {
                }
            }
            if(windowSurface != null)windowSurface.release();
            windowSurface = new Surface(this.texture);
            renderer = new WindowSurfaceRenderer(eglCore, windowSurface, false);
        }
        SurfaceTexture texture;
        FrameTransform frameTransform;
        SurfaceRenderer renderer;
        Surface windowSurface;
        int viewWidth;
        int viewHeight;
        /**
         * Kept so updateSurfaceSize can reapply the same crop after the view is resized.
         */
        Rect cropRect;
        RectF cropRectF;
    }
    /**
     * Kept so onInfo can push the first rendered frame through the same path as real frame
     * callbacks.
     */
    SurfaceTexture.OnFrameAvailableListener frameListener;
    /**
     * Framebuffer sized to the video; each renderer is made current with it in drawFrame.
     */
    private FrameBuffer renderTarget;
    private Surface surface;
    /**
     * Counts errors after prepare; reset by each successful prepare and when it passes five.
     */
    private int retryCount = 0;
    /**
     * Set in onPrepared; errors before it fail at once instead of retrying.
     */
    boolean prepared = false;
    /**
     * Cleared by close; updateFrame and onFrameAvailable drop frames while false.
     */
    boolean playing = true;
    /**
     * Handler on handlerThread; GL setup, surface registration and teardown are posted here.
     */
    Handler handler;


    private void startInit() {
        Logger.log("init read play");
        // setupSurface touches GL, so it is posted to the handler thread where eglCore was
        // created.
        postOnHandler(()-> setupSurface());
    }

    /**
     * Runs on the handler thread. Any exception leaves the view unregistered, so the next
     * updateSurfaceSize for that texture posts another attempt. A null texture is skipped.
     */
    private void addSurfaceEntry(SurfaceTexture surfaceTexture, int viewWidth, int viewHeight, Rect cropRect, RectF cropRectF) {
        if (surfaceTexture == null) return;
        synchronized (surfaceTexture){
            try {
                FrameTransform frameTransform = new FrameTransform();
                SurfaceEntry surfaceEntry = new SurfaceEntry(surfaceTexture, frameTransform, viewWidth, viewHeight);
                surfaceEntry.cropRect = cropRect;
                surfaceEntry.cropRectF = cropRectF;
                frameTransform.applyCrop(cropRect, displayHeight, displayWidth,cropRectF);
                // The entry, including its renderer, is fully built before the locked put, so
                // drawFrame only iterates finished entries.
                synchronized (surfaceEntries){
                    surfaceEntries.put(surfaceTexture, surfaceEntry);
                }
            }catch (Exception ignore){}
        }
    }
    /**
     * Posted 1000 ms after buffering starts; it reloads unless buffering ends first and cancels
     * it.
     */
    Runnable reloadTask;
    /**
     * Named after the class and started in the constructor; postOnHandler drops tasks once it has
     * quit.
     */
    HandlerThread handlerThread;

    public Uri getSourceUri() {
        return sourceUri;
    }

    public boolean isKeepOpen() {
        return keepOpen;
    }

    /**
     * Records the URI, then opens it only when keepOpen is set and no open is pending or done. A
     * call in reload state skips onWillOpen, so retries are not announced. Any previous player is
     * replaced and asynchronous prepare is started; the surface is built later from onPrepared.
     */
    public void openUri(Uri sourceUri) {
        if(sourceUri == null){
            return;
        }
        Logger.log(sourceUri);
        if(!enabled) return;
        this.sourceUri = sourceUri;
        if(!isKeepOpen()) return;
        Logger.log(state, PlayerState.willOpen);
        if(state == PlayerState.willOpen || state == PlayerState.opened) return;
        if(state != PlayerState.reload && listener != null)listener.onWillOpen();
        state = PlayerState.willOpen;
        if(mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = createMediaPlayer();
        prepared = false;
        try {
            // android.resource URIs are read by resource id from the path: "/1234" becomes 1234. A
            // non-numeric path such as "/raw/clip" throws NumberFormatException and ends in
            // failed.
            if ("android.resource".equals(sourceUri.getScheme())) {
                mediaPlayer.setDataSource(ResourceDataSource.create(context, Integer.parseInt(sourceUri.getPath().substring(1))));
            } else {
                mediaPlayer.setDataSource(context, sourceUri);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
            Logger.log(e);
            // A source that cannot be set up is reported as failed.
            state = PlayerState.failed;
            if(listener != null)listener.onFailed();
            return;
        }
        // GL objects are sized from the video, so setupSurface waits for this callback to supply
        // width and height.
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                Logger.log("prepare");
                prepared = true;
                setSize(mp.getVideoWidth(), mp.getVideoHeight());
                retryCount = 0;
            }
        });
        Logger.log("error", "xx", sourceUri);
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                Logger.log(mp, what, extra);
                // Before prepare an error is final. After it, errors bump retryCount: while the
                // count stays at 5 or below the URI is reopened in reload state, and above 5 the
                // player is marked failed and the count reset.
                if(!prepared){
                    if(listener != null)listener.onFailed();
                    state = PlayerState.failed;
                    return false;
                }
                if(++retryCount > 5) {
                    if(listener != null)listener.onFailed();
                    state = PlayerState.failed;
                    retryCount = 0;
                }else {
                    state = PlayerState.reload;
                    // Reload state lets openUri pass its already-open check and skip onWillOpen.
                    openUri(sourceUri);
                }
                return false;
            }
        });
        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                switch(what) {
                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START://视频开始整备中
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_VIDEO_RENDERING_START:");
                        // The first rendered frame is pushed through frameListener directly, so
                        // views draw without waiting for the next frame-available callback.
                        if(frameListener != null && surfaceTexture != null)
                            frameListener.onFrameAvailable(surfaceTexture);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START://缓冲中
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_BUFFERING_START:");
                        state = PlayerState.reload;
                        // Buffering that lasts past 1000 ms runs reloadTask, a full close and
                        // reopen; BUFFERING_END below cancels it.
                        postDelayedOnHandler(reloadTask, 1000);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END://缓冲结束
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_BUFFERING_END:");
                        if(handler != null)handler.removeCallbacks(reloadTask);
                        // Only a reload entered by buffering is turned back to opened; other
                        // states are left alone.
                        if(state == PlayerState.reload)state = PlayerState.opened;
                        break;
                    case IMediaPlayer.MEDIA_INFO_NETWORK_BANDWIDTH:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_NETWORK_BANDWIDTH: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_BAD_INTERLEAVING:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_NOT_SEEKABLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_METADATA_UPDATE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_UNSUPPORTED_SUBTITLE:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_SUBTITLE_TIMED_OUT:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_ROTATION_CHANGED:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_VIDEO_ROTATION_CHANGED: " + extra);
                        break;
                    case IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_AUDIO_RENDERING_START:");
                        break;
                    case IMediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        Logger.logTagged("ijkplayer==", "MEDIA_INFO_VIDEO_TRACK_LAGGING:");
                        break;
                }
                // Returning true marks every info event as handled, including those that are only
                // logged.
                return true;
            }
        });
    }

    public void openPath(String sourceUri) {
        if(sourceUri == null){
            return;
        }
        Logger.log(sourceUri);
        openUri(Uri.parse(sourceUri));
    }

    /**
     * Stops and releases the player on the calling thread and queues GL cleanup. Reload state is
     * kept so reloadPlayback's reopen is treated as a retry. State does not reach closed here and
     * onClosed is not fired; only stopPlayback leads there.
     */
    public void close() {
        if(!enabled) return;
        playing = false;
        if(state != PlayerState.reload) {
            state = PlayerState.willClose;
        }
        if(mediaPlayer != null){
            mediaPlayer.setSurface(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }
        // Cancels a pending buffering reload so it cannot reopen a player just closed.
        if(handler != null)handler.removeCallbacks(reloadTask);
        postOnHandler(()-> releaseResources());
    }

    /**
     * openUri returns early while the state is willOpen or opened, so this reopens only after a
     * close, failure or reload.
     */
    public void restart() {
        if(!enabled) return;
        openUri(sourceUri);
        playing = true;
    }

    /**
     * True opens any remembered URI. False queues stopPlayback on the handler thread, which leads
     * to the closed state and onClosed.
     */
    public void setKeepOpen(boolean keepOpen) {
        if(!enabled) return;
        this.keepOpen = keepOpen;
        if(keepOpen){
            if(sourceUri != null)
                openUri(sourceUri);
        }else{
            postOnHandler(()-> stopPlayback());
        }
    }

    /**
     * Tasks posted after the thread quits are silently dropped, including GL cleanup.
     */
    public void postOnHandler(Runnable run){
        if(handlerThread.isAlive()){
            handler.post(run);
        }
    }

    public void postDelayedOnHandler(Runnable run, long delay){
        if(handlerThread.isAlive()){
            handler.postDelayed(run, delay);
        }
    }

    /**
     * Chains to the private constructor, which starts the handler thread and queues EGL setup
     * before the fields below are set.
     */
    public VideoPlayer(Context context, int displayWidth, int displayHeight) {
        this();
        this.context = context;
        this.displayWidth = displayWidth;
        this.displayHeight = displayHeight;
        Logger.log(displayWidth, displayHeight, "created");
    }

    private VideoPlayer(){
        // Built once so the same instance can be both posted and removed with removeCallbacks.
        reloadTask = () -> {
            reloadPlayback();
        };
        handlerThread = new HandlerThread(getClass().getSimpleName());
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // The first task on the fresh thread, so eglCore exists before any later posted
        // setupSurface or addSurfaceEntry runs.
        postOnHandler(()-> createEglContext());
    }

    /**
     * The thread quits 100 ms later, so tasks already queued can run first. The player is
     * closed and GL resources are released on the handler thread before it quits.
     */
    public void shutdown(){
        if(handler != null)handler.removeCallbacks(reloadTask);
        if ((handlerThread != null) && (handler != null)) {
            postDelayedOnHandler(()-> quitHandlerThread(), 100);
        }
        close();
    }

    /**
     * Removal is posted so the entry's renderer and surfaces are released on the handler thread;
     * the lock here covers only the post.
     */
    public void onSurfaceDestroyed(Object surfaceTexture) {
        synchronized (surfaceEntries){
            postOnHandler(()-> removeSurfaceEntry(surfaceTexture));
            return;
        }
    }

    private PlayerListener listener;
    public void setListener(PlayerListener listener){
        this.listener = listener;
    }

    public void setVideoView(TextureView videoView, Layer layer){
        bindTextureViewModel(videoView, layer);
    }
    /**
     * Registers an unknown texture on the handler thread, or refits a known one to the new view
     * size. For a known entry the stored cropRect and cropRectF are reused and the rect argument
     * is ignored. A null crop switches the entry to applyFull.
     */
    public void updateSurfaceSize(SurfaceTexture surfaceTexture, Rect rect, int width, int height, RectF crop) {
        if(!enabled) return;
        SurfaceEntry surfaceEntry = (SurfaceEntry)surfaceEntries.get(surfaceTexture);
        if(surfaceEntry == null){
            postOnHandler(()-> addSurfaceEntry(surfaceTexture, width, height, rect, crop));
            return;
        }else {
            surfaceEntry.viewWidth = width;
            surfaceEntry.viewHeight = height;
            if (crop != null) {
                surfaceEntry.frameTransform.applyCrop(surfaceEntry.cropRect, displayHeight, displayWidth, surfaceEntry.cropRectF);
            } else {
                surfaceEntry.frameTransform.applyFull(surfaceEntry.cropRect, displayHeight, displayWidth);
            }
        }
    }
    /**
     * Empty rects, with zero width or height, are ignored. If the view's texture already has an
     * entry, only its size and crop are updated. Otherwise a SurfaceTextureListener is installed
     * that registers the texture when it becomes available and removes it when destroyed.
     */
    public void bindTextureViewRect(TextureView videoView, Rect rect, RectF crop){
        if(!enabled) return;
        if(rect.width() == 0 || rect.height() == 0){
            return;
        }
        SurfaceEntry surfaceEntry = (SurfaceEntry)surfaceEntries.get(videoView.getSurfaceTexture());
        if(surfaceEntry == null){
        }else {
            surfaceEntry.viewWidth = videoView.getWidth();
            surfaceEntry.viewHeight = videoView.getHeight();
            surfaceEntry.frameTransform.applyCrop(rect, displayHeight, displayWidth, crop);
            surfaceEntry.cropRect = rect;
            surfaceEntry.cropRectF = crop;
            Logger.log(rect, crop);
            return;
        }
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
                onSurfaceSizeChanged(surfaceTexture, i, i1);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {
                onSurfaceSizeChanged(surfaceTexture, i, i1);
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                onSurfaceDestroyed(surfaceTexture);
                // Returning false keeps the SurfaceTexture alive for removeSurfaceEntry, which
                // releases it on the handler thread after its renderer.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
            }

            private void onSurfaceSizeChanged(SurfaceTexture surfaceTexture, int viewWidth, int viewHeight){
                updateSurfaceSize(surfaceTexture, rect, viewWidth, viewHeight, crop);
            }

        });
        try {
            // A view that is already laid out may have become available before the listener was
            // set, so it is registered directly here; failures are swallowed.
            if(videoView.getWidth() != 0){
                updateSurfaceSize(videoView.getSurfaceTexture(),rect, videoView.getWidth(), videoView.getHeight(), crop);
            }
        } catch (Exception exception) {
        }
    }
    /**
     * The crop comes from the layer's uv rect, and the rect from its source sized against
     * displayWidth and displayHeight.
     */
    public void bindTextureViewModel(TextureView videoView, Layer layer){
        if(!enabled) return;
        bindTextureViewItemRect(videoView, layer.getSource(), layer.getUvRect());
    }
    public void bindTextureViewItem(TextureView videoView, Source source){
        bindTextureViewItemRect(videoView,source, null);
    }
    public void bindTextureViewItemRect(TextureView videoView, Source source, RectF crop) {
        bindTextureViewRect(videoView, source.getRect(displayWidth, displayHeight), crop);
    }
    /**
     * Without a window cell the whole source rect is shown uncropped; with one, the cell supplies
     * the crop.
     */
    public void bindTextureViewItemTransform(TextureView videoView, Source mSource, WindowCell windowCell) {
        if(!enabled) return;
        if(windowCell == null){
            bindTextureViewItem(videoView, mSource);
        }else {
            bindTextureViewItemRect(videoView, mSource, windowCell.toRectF(mSource));
        }
    }

    /**
     * Copies the external texture into every registered view. Each renderer is made current with
     * renderTarget and the viewport is set to that view's size. The FrameTransform then picks
     * position, size, rotation and mirroring. A draw that throws rebuilds only that entry's
     * renderer, so one lost window does not stop the others.
     */
    public void drawFrame(float[] matrix) {
        synchronized (surfaceEntries) {
            for (Object o : surfaceEntries.entrySet()) {
                Map.Entry entry = (Map.Entry)o;
                SurfaceEntry surfaceEntry = (SurfaceEntry) entry.getValue();
                try {
                    if (surfaceEntry.renderer == null) continue;
                    surfaceEntry.renderer.makeCurrent(renderTarget);
                    GLES20.glViewport(0, 0, surfaceEntry.viewWidth, surfaceEntry.viewHeight);
                    FrameTransform mFrameTransform = surfaceEntry.frameTransform;
                    textureProgram.draw(TextureConstants.DEFAULT, mFrameTransform.getLeft(), 0, mFrameTransform.getTop(), mFrameTransform.getWidth(), mFrameTransform.getHeight(), matrix, mFrameTransform.getRotation(), textureId, mFrameTransform.getMirror());
                    surfaceEntry.renderer.swapBuffers();
                } catch (Exception exception) {
                    surfaceEntry.recreateRenderer();
                }
            }
        }
    }


    public enum PlayerState {
        willOpen,
        opened,
        willClose,
        closed,
        failed,
        reload
    }

    public PlayerState getState() {
        return state;
    }

    /**
     * Draws with the frame the texture already holds, then latches the newest one, so each latched
     * frame reaches the views on the following call.
     */
    private void updateFrame(float[] matrix, SurfaceTexture surfaceTexture) {
        if(!playing){
            Logger.log("stop2");
            return;
        }
        drawFrame(matrix);
        try {
            surfaceTexture.updateTexImage();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(e.getMessage(),e);
        }
    }
    /**
     * Delivered on the handler thread, because setupSurface registers the listener with that
     * handler; onInfo also calls it directly on the first rendered frame. The transform matrix is
     * copied now and the draw is posted 16 ms later.
     */
    private void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if(!playing){
            Logger.log("stop");
            return;
        }
        float[] matrix = new float[16];
        surfaceTexture.getTransformMatrix(matrix);
        postDelayedOnHandler(()-> updateFrame(matrix, surfaceTexture),16);
    }
    /**
     * Runs on the handler thread after prepare and does nothing once mediaPlayer is null. The
     * framebuffer and program are sized to the video. A fresh texture id backs a new
     * SurfaceTexture whose callbacks arrive on the handler.
     */
    private void setupSurface() {
        if(mediaPlayer == null) return;
        if(renderTarget != null) renderTarget.release();
        renderTarget = new FrameBuffer(eglCore, videoWidth, videoHeight);
        renderTarget.create();
        // The program is created once and reused; on reuse the previous texture is deleted before
        // a new one is made.
        if(textureProgram == null)textureProgram = new TextureProgram(TextureProgram.Type.TEXTURE_EXT);
        else if(textureId != 0)GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        textureProgram.setSize(videoWidth, videoHeight);
        textureId = textureProgram.createTexture();
        if(surfaceTexture != null)surfaceTexture.release();
        surfaceTexture = new SurfaceTexture(textureId);
        if(surface != null)surface.release();
        frameListener = surfaceTexture1 -> onFrameAvailable(surfaceTexture1);
        surfaceTexture.setOnFrameAvailableListener(frameListener, handler);
        surface =  new Surface(surfaceTexture);
        // The decoder starts writing into the new texture here; only then is the player reported
        // ready and opened.
        mediaPlayer.setSurface(surface);
        if(listener != null)listener.onSurfaceReady();
        state = PlayerState.opened;
    }

    private void createEglContext() {
        eglCore = new EglCore(
                EGL14.eglGetCurrentContext(),
                1);
    }
    private void restorePlayback(boolean playing) {
        this.playing = playing;
        openUri(this.sourceUri);
    }
    /**
     * Saves playing before close clears it, and close keeps the reload state. The reopen is posted
     * behind the releaseResources that close queued, and restores playing first.
     */
    private void reloadPlayback() {
        boolean playing = this.playing;
        close();
        postOnHandler(()-> restorePlayback(playing));
    }
    /**
     * Releases each entry's renderer but keeps the entries, so views stay registered. The program,
     * decoder texture and surface are released and nulled, which makes setupSurface build a fresh
     * program on the next open.
     */
    private void releaseResources(){
        for (Object o: surfaceEntries.entrySet()) {
            Map.Entry entry = (Map.Entry)o;
            // One failing release is logged and the rest still run.
            try {
                ((SurfaceEntry) entry.getValue()).renderer.release();
            }catch (Exception e){
                Logger.log(e);
            }
        }
        if(textureProgram != null){
            textureProgram.release();
            textureProgram = null;
        }
        if(surfaceTexture != null){
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if(surface != null){
            surface.release();
            surface = null;
        }
        if(renderTarget!= null) renderTarget.release();
    }
    /**
     * The only place state becomes closed and onClosed fires.
     */
    private void onPlayerClosed(){
        if(listener != null)listener.onClosed();
        state = PlayerState.closed;
    }
    /**
     * Runs on the handler thread, posted by setKeepOpen(false). Unlike close, it announces
     * onWillClose and releases renderTarget, the decoder texture and the surface directly, then
     * reports closed 16 ms later.
     */
    private void stopPlayback() {
        state = PlayerState.willClose;
        if(listener != null)listener.onWillClose();
        if(mediaPlayer != null){
            mediaPlayer.setSurface(null);
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            IjkMediaPlayer.native_profileEnd();
        }
        if(renderTarget!= null) renderTarget.release();
        if(surfaceTexture != null)surfaceTexture.release();
        if(surface != null)surface.release();
        postDelayedOnHandler(()-> onPlayerClosed(), 16);
    }
    private void quitHandlerThread() {
        handlerThread.quit();
    }
    /**
     * Runs on the handler thread and also releases the view's own SurfaceTexture; an unknown key
     * is only logged.
     */
    private void removeSurfaceEntry(Object key) {
        SurfaceEntry surfaceEntry = (SurfaceEntry)surfaceEntries.remove(key);
        if(surfaceEntry == null){
            Logger.log("remove surface error",surfaceEntries.size());
            return;
        }else {
            SurfaceRenderer renderer = surfaceEntry.renderer;
            if (renderer != null) {
                renderer.release();
            }
            if (surfaceEntry.windowSurface != null) surfaceEntry.windowSurface.release();
            surfaceEntry.texture.release();
        }
    }

    /**
     * Called from onPrepared. The sizes must be stored before setupSurface runs, since it sizes
     * the framebuffer and program from them.
     */
    private void setSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        startInit();
    }

    /**
     * Configures hardware decoding, frame dropping and short timeouts before returning. Audio is
     * muted by zero volume and the clip loops. start-on-prepared is set and no start() call
     * appears in this class, so playback begins as soon as prepare completes.
     */
    private IjkMediaPlayer createMediaPlayer() {
        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-all-videos", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", 842225234L);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "initial_timeout", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "stimeout", 5);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "min-frames", 10);
        //是否精准跳转
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max_cached_duration", 1000);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "packet-buffering", 0);

        ijkMediaPlayer.setVolume(0, 0);
        ijkMediaPlayer.setLooping(true);
        return ijkMediaPlayer;
    }

    /**
     * Callbacks run on whatever thread triggers them. onSurfaceReady, onWillClose and onClosed
     * come from the handler thread; onWillOpen and onFailed come from the caller of openUri or
     * from player callbacks.
     */
    public interface PlayerListener{
        void onWillOpen();
        void onWillClose();
        void onClosed();
        void onSurfaceReady();
        void onFailed();
    }


}
