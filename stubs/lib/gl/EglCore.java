package gl;

import android.opengl.EGLContext;

/**
 * Stand-in for the EGL helper that videoplayer.VideoPlayer draws with (grafika-style GL helpers,
 * no artifact served here). It only keeps the shared context; nothing is created.
 */
public class EglCore {
    final EGLContext sharedContext;
    final int flags;

    public EglCore(EGLContext sharedContext, int flags) {
        this.sharedContext = sharedContext;
        this.flags = flags;
    }
}
