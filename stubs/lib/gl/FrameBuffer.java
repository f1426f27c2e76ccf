package gl;

/**
 * Stand-in for the off-screen render target VideoPlayer draws into: keeps its size, allocates
 * nothing.
 */
public class FrameBuffer {
    final EglCore eglCore;
    final int width;
    final int height;

    public FrameBuffer(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
    }

    public void create() {
    }

    public void release() {
    }
}
