package com.jalrotro.kommander.model;

/**
 * A preset (saved scene) of a KEX device: its id and name.
 */
public class Preset {
    public int id;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
