package com.jalrotro.kommander.model.math;

/**
 * 2D 点
 */
public class Point2D {
    public float x, y;

    public Point2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * The point moved by vector v, as a new point.
     */
    public Point2D add(Vector2D v) {
        return new Point2D(x + v.x, y + v.y);
    }

    public float distanceTo(Point2D p) {
        return distance(x, y, p.x, p.y);
    }

    public static float distance(float x, float y, float x2, float y2) {
        return (float) Math.hypot(x2 - x, y2 - y);
    }
}
