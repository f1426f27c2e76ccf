/*
 * A node in a tree of command groups, where each group can hold child groups and command packages
 * plus display data such as orientation, an image id and a per-line maximum. It only returns what
 * its setters stored.
 */
package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.List;

public class CommonCommandGroup {
    private String groupName;
    private String guid;
    private String devGuid;
    private int orientation;
    private String imageGuid;
    private int lineMaxNum;
    List<CommonCommandGroup> commandGroups;
    List<CommandPackages> commandPackages;

    public List<CommonCommandGroup> getCommandGroups() {
        return commandGroups;
    }

    public List<CommandPackages> getCommandPackages() {
        // A missing package list comes back as a new empty list that is not stored, so adding to
        // it leaves the group unchanged. getCommandGroups, by contrast, can return null.
        return commandPackages == null ? new ArrayList<>() : commandPackages;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGuid() {
        return guid;
    }

    public String getImageGuid() {
        return imageGuid;
    }

    public int getLineMaxNum() {
        return lineMaxNum;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setCommandGroups(List<CommonCommandGroup> commandGroups) {
        this.commandGroups = commandGroups;
    }

    public void setCommandPackages(List<CommandPackages> commandPackages) {
        this.commandPackages = commandPackages;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setImageGuid(String imageGuid) {
        this.imageGuid = imageGuid;
    }

    public void setLineMaxNum(int lineMaxNum) {
        this.lineMaxNum = lineMaxNum;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }
}
