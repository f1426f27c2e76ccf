/*
 * A possibly rotated rectangle stored as four corner points. Gson fills the corners from the
 * dotted JSON keys. Width, height and angle are computed from the top and left edges each time
 * they are read. The setters move corners to change one of these values while keeping a reference
 * corner or the centre in place. contains() tests a point in the rectangle's own axes, and rect()
 * gives a RectF spanned by the left-top and right-bottom corners.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.SerializedName;

import android.graphics.RectF;

import com.jalrotro.kommander.model.math.Vector2D;

public class PointRect {

    /**
     * These keys are literal names with dots in them; they are not nested JSON objects.
     */
    @SerializedName("leftTop.x")
    public float lt_x;
    @SerializedName("leftTop.y")
    public float lt_y;
    @SerializedName("leftBottom.x")
    public float lb_x;
    @SerializedName("leftBottom.y")
    public float lb_y;
    @SerializedName("rightTop.x")
    public float rt_x;
    @SerializedName("rightTop.y")
    public float rt_y;
    @SerializedName("rightBottom.x")
    public float rb_x;
    @SerializedName("rightBottom.y")
    public float rb_y;

    /**
     * Cached and reused by rect(), so a RectF a caller got earlier changes on the next rect()
     * call.
     */
    RectF rectF;

    public PointRect() {
    }

    /**
     * Copies only the eight corner values. The copy builds its own RectF when it needs one.
     */
    public PointRect(PointRect point) {
        lt_x = point.lt_x;
        lt_y = point.lt_y;
        lb_x = point.lb_x;
        lb_y = point.lb_y;
        rt_x = point.rt_x;
        rt_y = point.rt_y;
        rb_x = point.rb_x;
        rb_y = point.rb_y;
    }

    /**
     * Radians, from Vector2D.angleTo between the left edge (lb to lt) and (0, -1). getAngle and
     * setAngle build on it.
     */
    private float _angle() {
        Vector2D v1 = new Vector2D(lb_x, lb_y, lt_x, lt_y);
        Vector2D v2 = new Vector2D(0, -1);
        return v1.angleTo(v2);
    }

    public float getAngle() {
        return (float) Math.toDegrees(_angle());
    }

    /**
     * The length of the left edge. For example, lt (0,0) and lb (0,3) give sqrt(0 + 9) = 3.
     */
    public float getHeight() {
        return (float) Math.sqrt((lb_x - lt_x) * (lb_x - lt_x) + (lb_y - lt_y) * (lb_y - lt_y));
    }

    public Vector2D getRotateVector() {
        return new Vector2D(lb_x, lb_y, lt_x, lt_y).normalize();
    }

    /**
     * The length of the top edge, from lt to rt.
     */
    public float getWidth() {
        return (float) Math.sqrt((rt_x - lt_x) * (rt_x - lt_x) + (rt_y - lt_y) * (rt_y - lt_y));
    }

    public float getX() {
        return lt_x;
    }

    public float getY() {
        return lt_y;
    }

    /**
     * This is the box between lt and rb only. For a rotated shape it is not the bounding box of
     * all four corners.
     */
    public RectF rect() {
        if (rectF == null) rectF = new RectF();
        rectF.left = lt_x;
        rectF.top = lt_y;
        rectF.right = rb_x;
        rectF.bottom = rb_y;
        return rectF;
    }

    /**
     * Turns by the difference from the current angle. Only a negative difference is moved up by
     * 360. For example, current 30 and target 10 give -20, then 340. The half edge vectors are
     * rotated and the corners are rebuilt around the centre.
     */
    public void setAngle(double angle) {
        double originAngle = this.getAngle();
        double d = angle - originAngle;
        if (d < 0) d = d + 360;
        double radians = Math.toRadians(d);
        float r = (float) radians;

        Vector2D v0 = new Vector2D(lt_x, lt_y, rt_x, rt_y).rotateBy(r);
        Vector2D v1 = v0.multiply(0.5f);

        Vector2D v2 = new Vector2D(lt_x, lt_y, lb_x, lb_y).rotateBy(r);
        Vector2D v3 = v2.multiply(0.5f);

        // rebuild the corners around the rectangle's center
        float v = (lt_x + rb_x) / 2;
        // The centre is taken from lt and rb before any corner is overwritten. Computing it after
        // the updates below would move the shape.
        float v4 = (lt_y + rb_y) / 2;
        // Each corner is the centre plus or minus half the x edge and half the y edge. For
        // example, lt = centre - halfX - halfY and rb = centre + halfX + halfY.
        lt_x = v - v1.x - v3.x;
        lt_y = v4 - v1.y - v3.y;
        lb_x = v - v1.x + v3.x;
        lb_y = v4 - v1.y + v3.y;
        rt_x = v + v1.x - v3.x;
        rt_y = v4 + v1.y - v3.y;
        rb_x = v + v1.x + v3.x;
        rb_y = v4 + v1.y + v3.y;

        System.out.println((int) -1.0f);
        System.out.println(Math.round(-1.5f));
        System.out.println(Math.ceil(-1.5f));
        System.out.println(Math.floor(-1.5f));
    }

    /**
     * Keeps the top edge and moves the bottom corners to height along the yAxis() direction,
     * starting from the top corners.
     */
    public void setHeight(float height) {
        Vector2D mul = this.yAxis().multiply(height);
        lb_x = lt_x + mul.x;
        lb_y = lt_y + mul.y;
        rb_x = rt_x + mul.x;
        rb_y = rt_y + mul.y;
    }

    /**
     * Keeps the left edge and moves the right corners to width along the xAxis() direction,
     * starting from the left corners.
     */
    public void setWidth(float width) {
        Vector2D mul = xAxis().multiply(width);
        rt_x = lt_x + mul.x;
        rt_y = lt_y + mul.y;
        rb_x = lb_x + mul.x;
        rb_y = lb_y + mul.y;
    }

    /**
     * Moves all four corners by the same offset so that lt_x equals x and the shape stays the
     * same. For example, lt_x 10 and x 25 shift every x by 15. setY works the same way for y.
     */
    public void setX(float x) {
        float v = x - this.getX();
        lt_x += v;
        rt_x += v;
        lb_x += v;
        rb_x += v;
    }

    public void setY(float y) {
        float v = y - this.getY();
        lt_y += v;
        rt_y += v;
        lb_y += v;
        rb_y += v;
    }

    @Override
    public String toString() {
        return "PointRect{" +
                "lt_x=" + lt_x +
                ", lt_y=" + lt_y +
                ", lb_x=" + lb_x +
                ", lb_y=" + lb_y +
                ", rt_x=" + rt_x +
                ", rt_y=" + rt_y +
                ", rb_x=" + rb_x +
                ", rb_y=" + rb_y +
                '}' + "\n"
                + " [x:" + getX() + " y:" + getY() + " w:" + getWidth() + " h:" + getHeight() + "]";
    }

    public Vector2D xAxis() {
        return new Vector2D(lt_x, lt_y, rt_x, rt_y).normalize();
    }

    public Vector2D yAxis() {
        return new Vector2D(lt_x, lt_y, lb_x, lb_y).normalize();
    }

    /**
     * Projects the offset from lt onto the x and y axes and checks each against the width or
     * height. The comparisons are strict, so points exactly on an edge count as outside. For
     * example, width 10 with a projection of 10 gives false.
     */
    public boolean contains(float x, float y) {
        Vector2D vector2D = new Vector2D(lt_x, lt_y, x, y);
        Vector2D xAxis = xAxis();
        Vector2D yAxis = yAxis();
        float width = getWidth();
        float height = getHeight();

        float x1 = vector2D.dotProduct(xAxis);
        float y1 = vector2D.dotProduct(yAxis);

        return x1 > 0 && x1 < width && y1 > 0 && y1 < height;
    }
}
