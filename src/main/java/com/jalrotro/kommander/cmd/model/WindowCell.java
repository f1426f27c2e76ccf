/*
 * Holds a named rectangle within a source and converts it to fractions of that source's size.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.RectF;

public class WindowCell {
    public int x;
    public int y;
    public int width;
    public int height;
    public int flags;
    public String name;

    RectF rect;

    public RectF toRectF(Source size) {
        // The first result is cached, so later calls ignore the size passed in.
        if (rect != null) return rect;
        rect = new RectF();
        rect.left = x / (float) size.width;
        rect.right = (x + width) / (float) size.width;
        rect.top = y / (float) size.height;
        rect.bottom = (y + height) / (float) size.height;
        return rect;
    }
}
