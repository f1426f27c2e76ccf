/*
 * Pairs an action name with a JSONObject payload or, through the Object constructor, any object
 * stored in data2 with data left null.
 */
package com.jalrotro.kommander.model;

import org.json.JSONObject;

public class KommanderAction {
    public final JSONObject data;
    public final String action;
    public Object data2;

    public KommanderAction(String action, JSONObject data) {
        this.action = action;
        this.data = data;
    }

    public <T> T data(){
        // Unchecked cast: a wrong T fails with ClassCastException where the caller assigns the
        // result.
        return (T) data2;
    }

    public KommanderAction(String action, Object o) {
        this(action, (JSONObject) null);
        data2 = o;
    }
}
