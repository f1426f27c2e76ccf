package com.jalrotro.kommander;

/**
 * The styleable attribute arrays that IpInputEditText and SwipeScrollView read (res/values/views.xml).
 */
public final class AttrIdTable {
    /**
     * IpInputEditText: 0 ipPaddingBottom, 1 ipPaddingLeft, 2 ipPaddingRight, 3 ipPaddingTop,
     * 4 ipTextColor, 5 ipTextSize.
     */
    public static final int[] attrIds054 = R.styleable.IpInputEditText;
    /**
     * SwipeScrollView: 0 initialState.
     */
    public static final int[] attrIds095 = R.styleable.SwipeScrollView;

    private AttrIdTable() {
    }
}
