/*
 * One item placed on the canvas: its id, its media, its corner position (read from JSON key
 * "dstRect"), a name, a volume and a mute flag. update copies the position, media and name from
 * another file, and leaves id, volume and mute unchanged.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.SerializedName;

public class ProgramFile {
    private String id;
    @SerializedName("dstRect")
    private PointRect position;
    private Media media;
    private String name;
    private int volume;
    private boolean bMute;

    public String getId() {
        return id;
    }

    public Media getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public PointRect getPosition() {
        return position;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isbMute() {
        return bMute;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(PointRect position) {
        this.position = position;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setbMute(boolean bMute) {
        this.bMute = bMute;
    }

    @Override
    public String toString() {
        // Prints id under the label sourceId and leaves out volume and mute.
        return "ProgramFile{" +
                "position=" + position +
                ", media=" + media +
                ", name='" + name + '\'' +
                ", sourceId='" + id + '\'' +
                '}';
    }

    /**
     * Copies the references, so both files then share the same PointRect and Media. Moving one
     * file's position afterwards moves the other's too.
     */
    public void update(ProgramFile oldFile) {
        position = oldFile.position;
        media = oldFile.media;
        name = oldFile.name;
    }
}
