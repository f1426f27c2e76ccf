/*
 * Describes one video input: its InputType ordinal, pixel size, and either a list of 1-based grid
 * cells or a start/end pair that getRect, toString and syncFrom read. Cmd90 fills type, size,
 * start and end from a device reply. A Source built with a list can later pull type, size, flag,
 * start and end from another entry of that list through syncFrom. InputType supplies the display
 * label and a factor, both looked up with type as an ordinal.
 */
package com.jalrotro.kommander.cmd.model;

import android.graphics.Rect;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;

import java.util.List;

public class Source {
    /**
     * Ordinal into InputType; getFactor, getTypeName and isHddp4k all index by it.
     */
    public int type;
    public int width;
    public int height;
    public int[] cells;
    public int group;

    /**
     * When cells is empty, getRect uses start as the row and end as the column, and toString shows
     * both 1-based.
     */
    public int start;
    public int end;
    public int flag;
    public int offset;
    public int count;
    public byte[] data;

    /**
     * Elements are cast to WindowCell by findInput.
     */
    private List inputs;

    /**
     * Set only by the list constructor; syncFrom returns false while it is null.
     */
    List sourceList;

    public Source() {
    }

    public Source(int type, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public Source(int type, int flag, int width, int height) {
        this.type = type;
        this.width = width;
        this.height = height;
        this.flag = flag;
    }

    /**
     * Copies only these six fields; cells, group, offset, count, data and inputs keep their own
     * values.
     */
    private void copyFrom(Source source) {
        this.type = source.type;
        this.width = source.width;
        this.height = source.height;
        this.flag = source.flag;
        this.start = source.start;
        this.end = source.end;
    }

    public Source(List list, Source source) {
        sourceList = list;
        copyFrom(source);
    }

    public List getInputs() {
        return inputs;
    }

    public void setInputs(List inputs) {
        this.inputs = inputs;
    }

    /**
     * Linear search that returns the first element whose flags equals flag, or null; a
     * non-WindowCell element makes the cast throw ClassCastException.
     */
    public WindowCell findInput(int flag) {
        List inputs = getInputs();
        if (inputs == null) return null;
        for (Object o : inputs) {
            WindowCell windowCell = (WindowCell) o;
            if (windowCell.flags == flag) return windowCell;
        }
        return null;
    }

    /**
     * An index outside the enum, negative included, throws and is mapped to 0; e.g. type 16 gives
     * HDDP4K's factor 4, and type 25 gives 0.
     */
    public int getFactor() {
        try {
            InputType inputType = InputType.values()[type];
            return inputType.factor;
        } catch (Exception exception) {
            return 0;
        }
    }

    public boolean isHddp4k() {
        return type == InputType.HDDP4K.ordinal();
    }

    public boolean isLarge() {
        return width > 300 && height > 200;
    }

    // cells are 1-based indices counted row by row over a grid that is "columns" wide
    public Rect getRect(int rows, int columns) {
        // Left and top come from the first cell and the exclusive right and bottom from the last:
        // with columns 4 and cells {6, 7, 10, 11}, cell 6 gives left 1 and top 1, and cell 11
        // gives right 3 and bottom 3.
        if (cells != null && cells.length > 0) {
            Rect rect = new Rect();
            rect.left = (cells[0] - 1) % columns;
            rect.top = (cells[0] - 1) / columns;
            rect.bottom = (cells[cells.length - 1] - 1) / columns + 1;
            rect.right = (cells[cells.length - 1] - 1) % columns + 1;
            return rect;
        } else {
            // Without cells the rect covers one grid cell, at column end and row start.
            return new Rect(end, start, end + 1, start + 1);
        }
    }

    public String getTypeName() {
        InputType[] types = InputType.values();
        // Type 0 (DEFAULT) and out-of-range types fall back to a size-based label: input_hdbt when
        // isLarge, otherwise input_sdcvbs.
        if (type > 0 && type < types.length) {
            return types[type].getLabel();
        } else {
            return MyApp.getInstance().getString(isLarge() ?
                    R.string.input_hdbt : R.string.input_sdcvbs);
        }
    }

    public boolean syncFrom(int which) {
        if (sourceList == null) return false;
        Source source = (Source) sourceList.get(which);
        // A different end copies the whole entry and returns true; a matching end leaves this
        // Source untouched. An out-of-range which throws from List.get.
        if (source.end != end) {
            copyFrom(source);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // e.g. type 4, start 0 and end 2 print "HDMI 1-3".
        return getTypeName() + " " + (start + 1) + "-" + (end + 1);
    }

    /**
     * Declaration order is the wire value, because Source.type holds the ordinal, so inserting or
     * reordering constants changes what every stored or received type means.
     */
    public enum InputType {
        DEFAULT,                // 0
        CVBS,                   // 1
        DVI,                    // 2
        VGA,                    // 3
        HDMI,                   // 4
        SDI,                    // 5
        YPBPR,                  // 6
        SVIDEO,                 // 7
        /**
         * DVI2 and CVBS2 show the labels DVI and CVBS; every other constant uses its own name.
         */
        DVI2("DVI"),            // 8
        HDMI4K30(2),            // 9
        DP,                     // 10
        NET,                    // 11
        FIBER,                  // 12
        BaseT,                  // 13
        CVBS2("CVBS"),          // 14
        USB,                    // 15
        HDDP4K(4),              // 16
        HS,                     // 17
        DP4K30(2),              // 18
        IP(2),                  // 19
        DP4K(4),                // 20
        HDMI4K(4),              // 21
        DP8K30(4),              // 22
        HD4K(4),                // 23
        HD4K30(2),              // 24
        ;

        /**
         * Constants given an int take it as factor; all others get 1.
         */
        final String label;
        final int factor;

        InputType() {
            this.label = this.name();
            this.factor = 1;
        }

        public String getLabel() {
            return label;
        }

        InputType(int f) {
            this.label = this.name();
            factor = f;
        }

        InputType(String l) {
            this.label = l;
            this.factor = 1;
        }
    }
}
