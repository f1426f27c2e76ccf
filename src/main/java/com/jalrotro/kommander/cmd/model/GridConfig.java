/*
 * Describes one screen layout: a grid of column widths and row heights, plus output and display
 * settings and its window layers. fitToCell snaps a rectangle to the grid's cell edges. The total
 * width and height are summed lazily and cached in fields. The resolution key is cached once it is
 * found or set. getKeyMask builds a per-key cell mask from spans on first use.
 */
package com.jalrotro.kommander.cmd.model;

import android.util.SparseArray;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.DisplayConfig.Resolution;

import java.util.ArrayList;
import java.util.List;

public class GridConfig implements Cloneable {
    public int id;
    public int index = -1;
    public int version;
    public String title;
    public int winCol;
    public int winRow;
    public int[] rowHeights; // 行高
    public int[] colWidths; // 列宽
    public byte[][] rowMap;
    public byte[][] colMap;
    private int totalWidth = 0;
    private int totalHeight = 0;
    public boolean locked;
    public List<Layer> items = new ArrayList<>();
    public int rows;
    public int cols;
    public int outW;
    public int outH;
    public int layers;
    public int[] offsets;
    public int mode;
    public int viewEffect, viewEffectTime, winEffect, winEffectTime;
    public int type;

    public int[] spans;
    public int bright;
    public int rotate;


    public int sourceCount;// 源数目
    public boolean enabled;
    /**
     * Built once by getKeyMask and reused afterwards, even if spans change.
     */
    SparseArray keyMask;

    @Override
    public GridConfig clone() throws CloneNotSupportedException {
        // Only the three int arrays are copied; items, rowMap, colMap, offsets and the cached key
        // and mask stay shared with the original. The cached totals are zeroed so the clone sums
        // its own arrays.
        GridConfig clone = (GridConfig) super.clone();
        if (rowHeights != null) clone.rowHeights = rowHeights.clone();
        if (colWidths != null) clone.colWidths = colWidths.clone();
        if (spans != null) clone.spans = spans.clone();
        clone.totalHeight = 0;
        clone.totalWidth = 0;
        return clone;
    }

    // 对齐到单元格边界；超出末尾时结束位置为 0
    public Bound fitToCell(Bound bound) {
        // Example: widths 100, 100, 100 with x 150 and width 60. The first loop stops at column 1,
        // so x1 is 100. The second loop carries on from column 1 and stops when the running end,
        // 300, reaches 210, giving x 100 and width 200. The bound passed in is changed and
        // returned.
        int i = 0;
        int x = 0;
        int x1 = 0;
        for (; i < colWidths.length; i++) {
            int w = colWidths[i];
            if (x + w > bound.x) {
                x1 = x;
                break;
            }
            x += w;
        }
        int x2 = 0;
        for (; i < colWidths.length; i++) {
            int w = colWidths[i];
            x += w;
            if (x >= bound.x + bound.width) {
                x2 = x;
                break;
            }
        }
        bound.x = x1;
        bound.width = x2 - x1;


        int j = 0;
        int y = 0;
        int y1 = 0;

        for (; j < rowHeights.length; j++) {
            int h = rowHeights[j];
            if (y + h > bound.y) {
                y1 = y;
                break;
            }
            y += h;
        }

        int y2 = 0;
        for (; j < rowHeights.length; j++) {
            int h = rowHeights[j];
            y += h;
            if (y >= bound.y + bound.height) {
                y2 = y;
                break;
            }
        }

        bound.y = y1;
        bound.height = y2 - y1;


        return bound;
    }

    /**
     * With no cached key, the first entry of DisplayConfig.resolutions whose size matches winCol
     * by winRow is used; if none matches, a new one is made with third argument 0. setKey skips
     * this search.
     */
    public Resolution getKey() {
        if (cachedKey != null) {
            return cachedKey;
        }
        for (Resolution r : DisplayConfig.resolutions) {
            if (r.width == winCol && r.height == winRow) {
                cachedKey = r;
                break;
            }
        }
        if (cachedKey == null) {
            cachedKey = new Resolution(winCol, winRow, 0);
        }
        return cachedKey;
    }

    private Resolution cachedKey;

    /**
     * Sums colWidths. A stored zero means not computed, so a zero total is summed on every call.
     * Call computeTotalWidth after colWidths change.
     */
    public int getTotalWidth() {
        if (totalWidth != 0) {
            return totalWidth;
        }
        // Adds onto totalWidth, which is zero whenever this loop is reached; widths 120 and 80
        // give 200.
        for (int r : this.colWidths) {
            totalWidth += r;
        }
        return totalWidth;
    }

    public int computeTotalWidth() {
        totalWidth = 0;
        for (int r : this.colWidths) {
            totalWidth += r;
        }
        return totalWidth;
    }

    /**
     * Sums rowHeights and is cached the same way as getTotalWidth.
     */
    public int getTotalHeight() {
        if (totalHeight != 0) {
            return totalHeight;
        }
        for (int r : this.rowHeights) {
            totalHeight += r;
        }
        return totalHeight;
    }

    public int computeTotalHeight() {
        totalHeight = 0;
        for (int r : this.rowHeights) {
            totalHeight += r;
        }
        return totalHeight;
    }

    /**
     * Requires spans, colWidths and rowHeights to be set. Each span value divided by 6 picks a
     * mask, so values 0 to 5 share key 0, and entry i marks masks[i / columns][i % columns]. With
     * 3 columns, entry 4 holding 13 sets cell [1][1] of key 2's mask.
     */
    public SparseArray getKeyMask() {
        if (keyMask != null) return keyMask;
        keyMask = new SparseArray();
        int length = colWidths.length;
        for (int i = 0; i < spans.length; i++) {
            int key = spans[i] / 6;
            boolean[][] masks = (boolean[][]) keyMask.get(key);
            if (masks == null) {
                masks = new boolean[rowHeights.length][colWidths.length];
                keyMask.put(key, masks);
            }
            int col = i / length;
            int row = i % length;
            masks[col][row] = true;
        }
        return keyMask;
    }

    /**
     * Also sets winCol and winRow to the key's size, so getKey and the fields agree.
     */
    public void setKey(Resolution key) {
        this.cachedKey = key;
        this.winCol = key.width;
        this.winRow = key.height;
    }

}
