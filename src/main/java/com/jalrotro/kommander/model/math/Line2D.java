/*
 * Models a directed 2D segment and projects points onto the infinite line through it, writing the
 * foot of the perpendicular into a caller-supplied Point2D.
 */
package com.jalrotro.kommander.model.math;

/**
 * 2D 线
 */
public class Line2D {
    private Point2D start, end;

    public Line2D(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }

    public Line2D(Point2D start, Vector2D vector) {
        this.start = start;
        this.end = start.add(vector);
    }

    public void set(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
    }

    public Vector2D vector() {
        return new Vector2D(start, end);
    }

    public Point2D startPoint() {
        return this.start;
    }

    public Point2D endPoint() {
        return this.end;
    }

    public Point2D midPoint() {
        return new Point2D((start.x + end.x) / 2, (start.y + end.y) / 2);
    }

    /**
     * 获取 Point 到 Line2D 的最短距离，获取 point 在 line 上最接近的 Point
     *
     * @param point 点
     * @param c     垂足
     * @return 最短距离
     */
    public float getClosePoint(Point2D point, Point2D c) {
        // If start equals end, normalize returns the zero vector, so the foot falls on start and
        // the result is the distance to start.
        Vector2D u = vector().normalize();
        Vector2D v = new Vector2D(start, point);
        // The foot is start plus the unit direction scaled by the projection length. For example,
        // with start (0,0), end (4,0) and point (1,3), the projection length v·u is 1, so the foot
        // is (1,0) and the returned distance is 3.
        Point2D foot = start.add(u.multiply(v.dotProduct(u)));
        c.x = foot.x;
        c.y = foot.y;
        return point.distanceTo(c);
    }


}
