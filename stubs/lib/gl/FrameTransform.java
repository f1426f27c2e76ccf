package gl;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Stand-in for the per-surface transform of VideoPlayer: the part of the display (and of that
 * part, the crop) that one target view shows, as fractions of the display.
 */
public class FrameTransform {
    private float left, top, width = 1f, height = 1f;

    /**
     * rect is in display coordinates; crop, when given, is a fraction of rect.
     */
    public void applyCrop(Rect rect, int displayHeight, int displayWidth, RectF crop) {
        applyFull(rect, displayHeight, displayWidth);
        if (crop == null) return;
        left += crop.left * width;
        top += crop.top * height;
        width *= crop.width();
        height *= crop.height();
    }

    public void applyFull(Rect rect, int displayHeight, int displayWidth) {
        if (rect == null || displayWidth == 0 || displayHeight == 0) {
            left = top = 0f;
            width = height = 1f;
            return;
        }
        left = rect.left / (float) displayWidth;
        top = rect.top / (float) displayHeight;
        width = rect.width() / (float) displayWidth;
        height = rect.height() / (float) displayHeight;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public int getRotation() {
        return 0;
    }

    public boolean getMirror() {
        return false;
    }
}
