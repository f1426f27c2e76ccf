package gl;

/**
 * Stand-in for the GL program that draws the external video texture: hands out texture ids and
 * draws nothing.
 */
public class TextureProgram {
    private int nextTextureId = 1;
    private final Type type;
    private int width, height;

    public enum Type {
        TEXTURE_EXT
    }

    public TextureProgram(Type type) {
        this.type = type;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int createTexture() {
        return nextTextureId++;
    }

    public void draw(int coords, float left, float offset, float top, float width, float height,
                     float[] matrix, int rotation, int textureId, boolean mirror) {
    }

    public void release() {
    }
}
