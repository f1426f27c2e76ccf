/*
 * A named, typed media group whose data list can contain nested groups. process() flattens the
 * tree depth-first into its leaf items, keeping their order, and stores the result in processData.
 * setData runs this step for you. processData is transient, so Gson does not read or write it. It
 * stays empty until process() or setData runs.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MediaLib {
    /**
     * Bits 0, 1 and 3; bit 2 is not used here.
     */
    public static final int MT_MATERIAL = 1;
    public static final int MT_PLAY_LIST = 1 << 1;
    public static final int MT_SCHEME = 1 << 3;

    @SerializedName("MediaGroup")
    private String name;
    @SerializedName("MediaGrouptype")
    private int type;
    private List<Media> data;
    private transient List<Media> processData = new ArrayList<>();

    public List<Media> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public List<Media> getProcessData() {
        return processData;
    }

    public int getType() {
        return type;
    }

    /**
     * A null data list becomes an empty list, so later calls to getData return a non-null value.
     * Groups are replaced by their leaves, and the groups themselves are left out. For example,
     * [A, G{B, G2{C}}, D] becomes [A, B, C, D].
     */
    public List<Media> process() {
        if (data == null) {
            data = new ArrayList<>();
        }

        List<Media> ret = new ArrayList<>();
        for (Media datum : data) {
            if (datum.isGroup()) {
                ret.addAll(process(datum));
            } else {
                ret.add(datum);
            }
        }
        processData = ret;
        return ret;
    }

    public void setData(List<Media> data) {
        this.data = data;
        // process() has already stored the result in processData, so this assignment stores the
        // same list again.
        processData = process();
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "MediaLib{" +
                "name='" + name + '\'' +
                ", type=" + type +
                ", data=" + data +
                '}';
    }

    private List<Media> process(Media media) {
        // A null group, or a group with no child list, adds nothing.
        if (media == null || media.getData() == null) return Collections.emptyList();
        List<Media> ret = new ArrayList<>();
        for (Media datum : media.getData()) {
            if (datum.isGroup()) {
                ret.addAll(process(datum));
            } else {
                ret.add(datum);
            }
        }
        return ret;
    }
}
