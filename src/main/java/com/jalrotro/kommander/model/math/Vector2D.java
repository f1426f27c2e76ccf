package com.jalrotro.kommander.model.math;

public final class Vector2D {
    /**
     * x and y are public and mutable, so writing to these shared instances changes them for every
     * user.
     */
    public static final Vector2D ZERO = new Vector2D(0, 0);
    public static final Vector2D xAxis = new Vector2D(1, 0);
    public static final Vector2D yAxis = new Vector2D(0, 1);


    public float x, y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Vector from p0 to p1, i.e. p1 minus p0.
     */
    public Vector2D(Point2D p0, Point2D p1) {
        this.x = p1.x - p0.x;
        this.y = p1.y - p0.y;
    }

    /**
     * 点 (x, y) -> 点 (x2, y2) 的向量
     *
     * @param x  起点
     * @param y  起点
     * @param x2 终点
     * @param y2 终点
     */
    public Vector2D(float x, float y, float x2, float y2) {
        this.x = x2 - x;
        this.y = y2 - y;
    }

    /**
     * @return 向量长度
     */
    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 向量点积
     * <p>
     * 点积运算可以求两个向量的夹角
     * {@link #angleTo}
     *
     * @param vec 另一向量
     * @return 两向量的点积
     */
    public float dotProduct(Vector2D vec) {
        return vec.x * x + vec.y * y;
    }

    /**
     * 获取向量单位化的向量
     *
     * @return 单位向量
     */
    public Vector2D normalize() {
        Vector2D result = new Vector2D();
        float len = length();
        // A length within TOL of zero gives the zero vector, not a division by zero, so callers
        // get (0,0) instead of NaN.
        if (!MathHelper.isZero(len)) {
            result.x = x / len;
            result.y = y / len;
        }
        return result;
    }

    /**
     * 与另一个向量的夹角（点积/余弦定理）
     *
     * @param r 另一向量
     * @return 夹角（弧度）
     */
    public float angleTo(Vector2D r) {
        // cp is the cross product and picks the side. Zero length on either vector divides by zero
        // in acos and gives NaN. E.g. this (1,0), r (0,1): cp = 1 and acos gives π/2, so 3π/2 is
        // returned.
        float cp = this.x * r.y - this.y * r.x;
        float angle = (float) Math.acos(this.dotProduct(r) / this.length() / r.length());
        return cp < 0 ? angle : (float) (2 * Math.PI - angle);
    }

    /**
     * 是否与另一个向量平行，区分方向同一，方向相反
     *
     * @param r   另一向量
     * @param tol 容差
     * @return 是否平行
     */
    public boolean isParallelDirTo(Vector2D r, float tol) {
        // Only checks that the cross product is within tol of zero, so opposite directions pass
        // too. tol applies to the product, so it scales with both lengths.
        return MathHelper.equals(this.x * r.y, this.y * r.x, tol);
    }

    public boolean isParallelDirTo(Vector2D r) {
        return isParallelDirTo(r, MathHelper.TOL);
    }

    /**
     * 是否与另一个向量平行，不区分方向同一，方向相反
     *
     * @param r   另一向量
     * @param tol 容差
     * @return 是否平行
     */
    public boolean isParallelTo(Vector2D r, float tol) {
        return MathHelper.equals(this.x * r.y, this.y * r.x, tol);
    }

    public boolean isParallelTo(Vector2D r) {
        return isParallelTo(r, MathHelper.TOL);
    }

    /**
     * 向量加法
     *
     * @param v1 向量1
     * @return 两向量相加的向量
     */
    public Vector2D add(Vector2D v1) {
        return new Vector2D(this.x + v1.x, this.y + v1.y);
    }

    /**
     * 向量的数量积
     *
     * @param coef 因子
     * @return 向量的数量积
     */
    public Vector2D multiply(float coef) {
        // Like add and rotateBy, this returns a new vector and leaves this one unchanged.
        Vector2D result = new Vector2D();
        result.x = x * coef;
        result.y = y * coef;
        return result;
    }

    /**
     * 相对原点（坐标系）逆时针转动
     *
     * @param rad 弧度
     * @return ( cos(rad)*x-sin(rad)*y , sin(rad)*x+cos(rad)*y )
     * <p>
     * 如果想让 Vector 顺着原点顺时针转动 -1*rad
     */
    public Vector2D rotateBy(float rad) {
        Vector2D result = new Vector2D();
        // Computed in double, then narrowed to float. E.g. (1,0) rotated by π/2 gives x near
        // -4e-8, within TOL of zero but not exactly 0.
        double cosThe = Math.cos(rad);
        double sinThe = Math.sin(rad);
        result.x = (float) (cosThe * x - sinThe * y);
        result.y = (float) (sinThe * x + cosThe * y);
        return result;

    }

}
