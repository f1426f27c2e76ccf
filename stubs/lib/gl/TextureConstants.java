package gl;

/**
 * Stand-in for the texture-coordinate presets of the GL helpers; DEFAULT is the full, unrotated
 * texture.
 */
public final class TextureConstants {
    public static final int DEFAULT = 0;

    private TextureConstants() {
    }
}
