/*
 * Holds a rectangle as a top-left corner plus width and height, with value equality, copying, a
 * hit test and conversion to an Android Rect.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.Rect;

import java.util.Objects;

public class Bound implements Cloneable {
    public int x; // 左上角 x 坐标
    public int y; // 左上角 y 坐标
    public int width; // 矩形宽度
    public int height; // 矩形高度

    // 无参构造函数
    public Bound() {
    }

    // 有参构造函数
    public Bound(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    // 复制构造函数
    public Bound(Bound other) {
        this(other.x, other.y, other.width, other.height);
    }

    /**
     * A field-wise copy is complete here because every field is a primitive int.
     */
    @Override
    public Bound clone() {
        try {
            return (Bound) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Strict comparisons leave the edges out: with x 10 and width 20, a point at 10 or 30 is
     * outside and 15 is inside.
     */
    public boolean contains(float x, float y) {
        return x > this.x && x < this.x + this.width &&
                y > this.y && y < this.y + this.height;
    }

    /**
     * Rect takes right and bottom edges, so width and height are added to the corner.
     */
    public Rect toRect() {
        return new Rect(x, y, x + width, y + height);
    }

    // 判断两个 Bound 是否相等
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Comparing exact classes means a subclass instance never equals a plain Bound.
        if (obj == null || getClass() != obj.getClass()) return false;
        Bound other = (Bound) obj;
        return x == other.x && y == other.y &&
                width == other.width && height == other.height;
    }

    // 获取哈希码
    @Override
    public int hashCode() {
        return Objects.hash(x, y, width, height);
    }

    // 转换为字符串
    @Override
    public String toString() {
        return "Bound{" +
                "x=" + x +
                ", y=" + y +
                ", w=" + width +
                ", h=" + height +
                '}';
    }
}
