package com.jalrotro.kommander.model;

import android.util.SparseArray;

/**
 * Names a KS processor gives its sources and windows (JSON of the C0/BE reply, or built from a KEX
 * layout): sourceInfo[group][index] and winInfo[screen][mode][window]. Gson reads the SparseArrays
 * through app.result.SparseArrayTypeAdapterFactory.
 */
public class KsNameModel {
    public SparseArray<String> userModeInfo = new SparseArray<>();
    public SparseArray<SparseArray<String>> sourceInfo = new SparseArray<>();
    public SparseArray<SparseArray<SparseArray<String>>> winInfo = new SparseArray<>();
}
