package com.jalrotro.kommander.model.math;

public class MathHelper {
    /**
     * 默认容差
     */
    public static final float TOL = 0.00001f;

    /**
     * 数值 v 是否 0
     * @param v 数值
     * @param tol 容差
     * @return 是否 0，在 -tol 和 tol 之间，是的话返回 true
     */
    public static boolean isZero(float v, float tol) {
        // Bounds are strict, so a value of exactly tol or -tol is not zero.
        return (-tol < v && v < tol);
    }

    public static boolean isZero(float v) {
        return isZero(v, TOL);
    }

    /**
     * 比较数值 v1 和 v2 是否相差无几
     * @param v1 数值1
     * @param v2 数值2
     * @param tol 容差
     * @return 是否相差无几，在 -tol 和 tol 之间，是的话返回 true
     */
    public static boolean equals(float v1, float v2, float tol) {
        // Uses an absolute difference whatever the magnitude, so 1000.0 and 1000.001 are unequal
        // under TOL.
        return isZero(v1 - v2, tol);
    }

    public static boolean equals(float v1, float v2) {
        return equals(v1, v2, TOL);
    }
}
