package com.jalrotro.kommander.model;

/**
 * Canvas view of a Kommander project, as the server reports it (KommanderMsg_GetViewCanvasInfo and
 * the push KommanderMsg_UpdateViewCanvasInfo): x/y are the view offset, w/h the canvas size and
 * nx/ny the origin that offsets are counted from.
 */
public class CanvasPosition {
    private float x;
    private float y;
    private float w;
    private float h;
    private float nx;
    private float ny;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getW() {
        return w;
    }

    public void setW(float w) {
        this.w = w;
    }

    public float getH() {
        return h;
    }

    public void setH(float h) {
        this.h = h;
    }

    public float getNx() {
        return nx;
    }

    public float getNy() {
        return ny;
    }
}
