/*
 * Holds a guid and a list of TempMode entries, and can index that list by paramType.
 */
package com.jalrotro.kommander.model;

import android.util.SparseArray;

import java.util.List;

public class TempBox {
    private String guid;
    private List<TempMode> paramList;

    public String getGuid() {
        return guid;
    }

    public List<TempMode> getParamList() {
        return paramList;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setParamList(List<TempMode> paramList) {
        this.paramList = paramList;
    }

    /**
     * Keys each entry by getParamType(). With duplicate types the later entry replaces the earlier
     * one, and a null list throws NullPointerException.
     */
    public SparseArray<TempMode> toArray() {
        SparseArray<TempMode> array = new SparseArray<>();

        for (TempMode model : getParamList()) {
            array.put(model.getParamType(), model);
        }
        return array;
    }
}
