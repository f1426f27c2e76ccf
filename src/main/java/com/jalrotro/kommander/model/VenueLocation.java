/*
 * Holds a name, a venue guid and float x and y coordinates. Each has a plain getter and setter,
 * with no checks or derived values.
 */
package com.jalrotro.kommander.model;

public class VenueLocation {

    private String name;
    private String venueGuid;
    private float xPos;
    private float yPos;

    public String getName() {
        return name;
    }

    public String getVenueGuid() {
        return venueGuid;
    }

    public float getxPos() {
        return xPos;
    }

    public float getyPos() {
        return yPos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVenueGuid(String venueGuid) {
        this.venueGuid = venueGuid;
    }

    public void setxPos(float xPos) {
        this.xPos = xPos;
    }

    public void setyPos(float yPos) {
        this.yPos = yPos;
    }



}
