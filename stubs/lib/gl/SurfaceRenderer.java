package gl;

/**
 * Stand-in for the EGL surface renderer of VideoPlayer: draws nothing.
 */
public class SurfaceRenderer {
    public void makeCurrent(FrameBuffer frameBuffer) {
    }

    public void swapBuffers() {
    }

    public void release() {
    }
}
