package gl;

import android.view.Surface;

/**
 * Stand-in for the renderer on a window Surface (one per target TextureView): holds the surface
 * and releases it, draws nothing.
 */
public class WindowSurfaceRenderer extends SurfaceRenderer {
    private Surface surface;
    private final boolean releaseSurface;

    public WindowSurfaceRenderer(EglCore eglCore, Surface surface, boolean releaseSurface) {
        this.surface = surface;
        this.releaseSurface = releaseSurface;
    }

    @Override
    public void release() {
        if (surface != null && releaseSurface) surface.release();
        surface = null;
    }
}
