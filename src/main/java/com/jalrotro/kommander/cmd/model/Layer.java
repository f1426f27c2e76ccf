/*
 * Represents one window placed on a layout, pointing at a source by group and source number.
 * getSource resolves and caches that Source from the current KSData source table. getUvRect turns
 * the crop into fractions of the source size. setCrop and setGroupAndSource keep the crop
 * consistent when cropping is switched on or the source changes.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.RectF;

import java.util.List;

import logging.Logger;

public class Layer {
    public int winId; // 贴图窗口编号
    public int groupId; // 组号
    public int sourceId; // 源号
    public int order; // 显示层级
    public int flag;
    public Bound pos; // 贴图窗口坐标
    public Bound crop; // 截取坐标
    public boolean isCrop;
    public Bound lastPos; // 旧的坐标
    public int sourceType;
    public int mode;
    public int cropMode;
    public boolean locked;
    private Source source;
    public int srcWidth;
    public int srcHeight;
    public int frame;

    /**
     * Reused by every getUvRect call, so a caller keeping the returned rect sees later values.
     */
    RectF uvRect = new RectF();

    /**
     * Returns null when there is no source, the source is not large, a cropMode has no matching
     * input, or cropping is off.
     */
    public RectF getUvRect() {
        Source size = getSource();
        if (size == null) {
            Logger.log(KSData.getCurrent().server.getIp(), KSData.getCurrent(), KSData.getCurrent().sourceTable, groupId, sourceId);
            return null;
        }
        if (!size.isLarge()) {
            return null;
        }
        if (cropMode != 0) {
            WindowCell windowCell = size.findInput(cropMode);
            if (windowCell == null) return null;
            return windowCell.toRectF(size);
        }
        if (!isCrop) return null;
        // A crop at x 480 with width 480 on a 1920-wide source gives left 0.25 and right 0.5.
        uvRect.left = crop.x / (float) size.width;
        uvRect.right = (crop.x + crop.width) / (float) size.width;
        uvRect.top = crop.y / (float) size.height;
        uvRect.bottom = (crop.y + crop.height) / (float) size.height;

        return uvRect;
    }


    /**
     * The cached source stays until setGroupAndSource clears it, even if the table is replaced.
     * Types 5 and 6 index group 0 by groupId and by sourceId respectively; any other type indexes
     * group groupId, then sourceId. An out-of-range index throws from List.get.
     */
    public Source getSource() {
        if (source != null) {
            return source;
        }
        if (KSData.getCurrent().sourceTable == null) {
            Logger.log(KSData.getCurrent().server.getIp(), KSData.getCurrent().sourceTable);
            return null;
        }
        if (sourceType == 5) {
            source = (Source) ((List) KSData.getCurrent().sourceTable.get(0)).get(groupId);
        } else if (sourceType == 6) {
            source = (Source) ((List) KSData.getCurrent().sourceTable.get(0)).get(sourceId);
        } else if (sourceType == 10) {
            source = (Source) ((List) KSData.getCurrent().sourceTable.get(groupId)).get(sourceId);
        } else {
            source = (Source) ((List) KSData.getCurrent().sourceTable.get(groupId)).get(sourceId);
        }
        return this.source;
    }

    public void setCrop(boolean checked) {
        isCrop = checked;
        if (checked) {
            // An all-zero crop is filled from the window size limited by the source size: a 2000
            // by 1000 window on a 1920 by 1080 source gives 1920 by 1000.
            if (crop.x == 0 && crop.y == 0 && crop.width == 0 && crop.height == 0) {
                int width = pos.width;
                int height = pos.height;
                Source source = getSource();
                width = source != null && width > source.width ? source.width : width;
                height = source != null && height > source.height ? source.height : height;
                crop.width = width;
                crop.height = height;
            }
        }
    }

    public void setGroupAndSource(int src, int newSource) {
        if (src == groupId && newSource == sourceId) {
            return;
        }
        // A new source invalidates the old crop, so it is zeroed and switched off before the
        // source is resolved again.
        isCrop = false;
        crop.x = 0;
        crop.width = 0;
        crop.y = 0;
        crop.height = 0;
        groupId = src;
        sourceId = newSource;
        source = null;//重置source
        source = getSource();
    }

    @Override
    public String toString() {
        return "Layer{" +
                "winId=" + winId +
                ", groupId=" + groupId +
                ", sourceId=" + sourceId +
                ", order=" + order +
                ", flag=" + flag +
                ", pos=" + pos +
                ", crop=" + crop +
                ", isCrop=" + isCrop +
                ", lastPos=" + lastPos +
                ", source=" + source +
                '}';
    }
}
