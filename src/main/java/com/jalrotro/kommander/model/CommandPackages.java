/*
 * Holds one device's command package: its name, ids, how many items a row shows, its commands and
 * a list of extra parameter configs. Apart from the filtering getter, it only returns what its
 * setters stored.
 */
package com.jalrotro.kommander.model;

import java.util.ArrayList;
import java.util.List;

public class CommandPackages {
    private String packageName;
    private String guid;
    private String devGuid;
    private int eachRowShowCount;
    List<CommonCommand> commands;
    List<TempMode> deviceParamAdditionConfigList;

    public List<CommonCommand> getCommands() {
        return commands;
    }

    public String getDevGuid() {
        return devGuid;
    }

    /**
     * Keeps only entries whose isbVisible() is true and replaces the stored list with that
     * filtered copy. Hidden entries are therefore gone for good after the first call, and a null
     * list stays null.
     */
    public List<TempMode> getDeviceParamAdditionConfigList() {
        if (deviceParamAdditionConfigList != null) {
            List<TempMode> temp = new ArrayList<>();
            for (TempMode mode : deviceParamAdditionConfigList) {
                if (mode.isbVisible()) {
                    temp.add(mode);
                }
            }
            deviceParamAdditionConfigList = temp;
        }
        return deviceParamAdditionConfigList;
    }

    public int getEachRowShowCount() {
        return eachRowShowCount;
    }

    public String getGuid() {
        return guid;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setCommands(List<CommonCommand> commands) {
        this.commands = commands;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setDeviceParamAdditionConfigList(List<TempMode> deviceParamAdditionConfigList) {
        this.deviceParamAdditionConfigList = deviceParamAdditionConfigList;
    }

    public void setEachRowShowCount(int eachRowShowCount) {
        this.eachRowShowCount = eachRowShowCount;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
