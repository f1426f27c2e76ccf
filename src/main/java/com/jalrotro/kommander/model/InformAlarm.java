/*
 * Holds one notification alarm item: the device and parameter it concerns, text to show, a tip
 * icon index and an alarm sound index. Identity rests on three fields only, guid, devGuid and
 * paramType, which equals and hashCode both use, so hash sets and maps treat items that differ
 * only in text or indexes as one entry.
 */
package com.jalrotro.kommander.model;

import java.util.Objects;

/**
 * 通知栏报警项
 */
public class InformAlarm {
    String guid;             // 内部用于关联的徽标guid
    // 【以下为服务器信息】
    String devGuid;//设备guid
    int paramType;// 参数类型
    String paramFormat;// 参数处理方式
    String paramName;//参数名称
    String name;// 名称
    /**
     * The only private field; the others are package-private, so classes in this package can read
     * and write them without the accessors.
     */
    private String describe;//描述
    String tip;//提示文字
    int tipIconIndex;                //提示图标索引
    String content;
    int alarmSoundIndex;//报警

    public String getGuid() {
        return guid;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public int getParamType() {
        return paramType;
    }

    public String getParamFormat() {
        return paramFormat;
    }

    public String getParamName() {
        return paramName;
    }

    public String getName() {
        return name;
    }

    public String getDescribe() {
        // Falls back to content when no description was set; for example, describe null and
        // content "x" gives "x". An empty describe is returned as is.
        return describe == null ? content : describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }


    public String getTip() {
        return tip;
    }

    public int getTipIconIndex() {
        return tipIconIndex;
    }

    public String getContent() {
        return content;
    }

    public int getAlarmSoundIndex() {
        return alarmSoundIndex;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public void setParamFormat(String paramFormat) {
        this.paramFormat = paramFormat;
    }

    public void setParamName(String paramName) {
        this.paramName = paramName;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setTipIconIndex(int tipIconIndex) {
        this.tipIconIndex = tipIconIndex;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAlarmSoundIndex(int alarmSoundIndex) {
        this.alarmSoundIndex = alarmSoundIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // InformAlarm.
        if (o == null || getClass() != o.getClass()) return false;

        InformAlarm that = (InformAlarm) o;

        return this.paramType == that.paramType
                && Objects.equals(this.guid, that.guid)
                && Objects.equals(this.devGuid, that.devGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(guid, devGuid, paramType);
    }
}
