/*
 * Describes one parameter: an int type code, a format, content, a name, a visibility flag and an
 * optional description.
 */
package com.jalrotro.kommander.model;

public class TempMode {
    private int paramType;
    private int paramFormat;
    private String content;
    private String name;
    private boolean bVisible;
    private String describe;

    public String getContent() {
        return content;
    }

    /**
     * Falls back to content when no description is set, so a null describe still yields text, or
     * null if content is also null.
     */
    public String getDescribe() {
        return describe == null ? content : describe;
    }

    public String getName() {
        return name;
    }

    public int getParamFormat() {
        return paramFormat;
    }

    public int getParamType() {
        return paramType;
    }


    /**
     * Takes the upper 16 bits of paramType, so 0x00030005 gives 3. The unsigned shift keeps the
     * result positive, so 0xFFFF0000 gives 65535.
     */
    public int getParamTypeMajor() {
        return (paramType >>> 16) & 0xffff;
    }

    public boolean isbVisible() {
        return bVisible;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParamFormat(int paramFormat) {
        this.paramFormat = paramFormat;
    }

    public void setParamType(int paramType) {
        this.paramType = paramType;
    }

    public void setbVisible(boolean bVisible) {
        this.bVisible = bVisible;
    }

    @Override
    public String toString() {
        return "TempMode{" +
                "paramType=" + paramType +
                ", paramFormat=" + paramFormat +
                ", content='" + content + '\'' +
                ", name='" + name + '\'' +
                ", bVisible=" + bVisible +
                ", describe='" + describe + '\'' +
                '}';
    }
}
