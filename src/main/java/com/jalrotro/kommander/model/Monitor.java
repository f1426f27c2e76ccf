/*
 * A bean for one monitor entry: its position text, guid, name, a boolean type and a closed flag,
 * each with a getter and a setter.
 */
package com.jalrotro.kommander.model;

public class Monitor {
    private String position;
    private String guid;
    private String name;
    /**
     * The type is a boolean here, not one of the Media bit flags.
     */
    private boolean type;
    private boolean isclose;

    public String getGuid() {
        return guid;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }

    /**
     * The getter for the isclose field. The name follows the JavaBeans is-prefix rule for
     * booleans.
     */
    public boolean isIsclose() {
        return isclose;
    }

    public boolean isType() {
        return type;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIsclose(boolean isclose) {
        this.isclose = isclose;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Leaves out isclose. The type is printed in quotes even though it is a boolean.
        return "Monitor{" +
                "position=" + position +
                ", guid=" + guid +
                ", name='" + name + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

}
