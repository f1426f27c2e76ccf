/*
 * Holds the settings of one function tab: its module type, device identity, network or serial
 * connection, text and grid layout, venue map data and linkage timing, mostly as plain get/set
 * pairs. The one derived state is the audio pair. getAudioIn and getAudioOut each call init when
 * their own field is still null, and init fills both fields from the first command group in one
 * step. Once filled, the pair is kept and is not rebuilt. The drawable and projectInfo fields are
 * public and have no accessors.
 */
package com.jalrotro.kommander.model;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Model of one function tab. moduleType holds one of the constants below. Fields marked with
 * Expose(serialize = false) hold runtime state that is neither written nor read, so after
 * loading they start out null.
 */
public class FunctionTab {
    /**
     * Values for moduleType, 0 through 10; setModuleType stores any int without checking it
     * against them.
     */
    public static final int COMMON = 0;
    public static final int SERVER_KOMMANDER = 1;
    public static final int SERVER_KS = 2;
    public static final int MODULE_POWER = 3;
    public static final int MODULE_CURTAIN = 4;
    public static final int MODULE_S_CARD = 5;
    public static final int MODULE_POWER_BOX = 6;
    public static final int MODULE_TEMP_BOX = 7;

    public static final int MODULE_HALL_MAP = 8;
    public static final int MODULE_IP_CAM = 9;

    public static final int MODULE_JALROTRO_BOX = 10;
    private String company; //公司
    private String moduleName;//功能标签名称
    private String deviceType;//模块产品名称
    private int moduleType;// 类型(FunctionTab)
    private String devGuid;//设备GUID
    private String guid;//GUID
    private String font;//字体
    private String address;//功能模块网络地址
    private int orientation;//安装方向
    private int connectionType;//设备连接方式
    private int port;// 功能模块端口号
    private String com;// com 口
    private int baudRate;// 波特率
    /**
     * May be null; getCommandGroups hides that by returning a fresh empty list, and init treats
     * null or empty the same as a malformed first group.
     */
    private List<CommonCommandGroup> commandGroups;
    /**
     * Filled only by init, never by a setter; together with audioOut it may end up pointing at one
     * shared empty CommandPackages.
     */
    @Expose(serialize = false, deserialize = false)
    CommandPackages audioIn;
    @Expose(serialize = false, deserialize = false)
    CommandPackages audioOut;
    private int fontSize;//字体大小
    private int nWidth;
    private int nHeight;
    private int nSpaceWidth;  //行间距
    private int nSpaceHeight;//列间距
    private int nLineDisplay;//横向显示颗数
    private List<VenueLocation> venueLocations;//会场所有安装点位数据
    private AudioMatrixInfo audioMatrixInfo;
    private String mapImageGuid;
    private MapLinkage mapLinkage;
    private boolean isbatch;
    private String iconGuid;
    @Expose(serialize = false, deserialize = false)
    public Drawable drawable;
    /**
     * Boxed, so unlike the other flags it is null until set, and getbIsMapMode passes that null
     * through; unboxing it into a boolean needs a null check.
     */
    private Boolean bIsMapMode;//标记是否地图模式控制
    @Expose(serialize = false, deserialize = false)
    public ProjectInfo projectInfo;
    private int lineMaxNum;//每行最大值
    private boolean bLinkage;//联动开关
    private int openTime;//联动开时间
    private int closeTime; //联动关时间
    private boolean bStyle;//样式
    private boolean bHighlight;//高亮开关 true开,false关


    /**
     * Derives audioIn and audioOut from the first command group. Its first two packages are taken
     * as input (index 0) and output (index 1); a first group without exactly two packages is
     * treated as no groups.
     */
    private void init() {
        // The empty check guards commandGroups.get(0) and the size check guards commands.get(1),
        // so a null or empty list, or a first group holding one or three packages, goes to the
        // fallback instead of reading a missing index.
        if (commandGroups != null && !commandGroups.isEmpty()
                && commandGroups.get(0).getCommandPackages().size() == 2) {
            List<CommandPackages> commands = commandGroups.get(0).getCommandPackages();
            // Example: a first group holding packages [A, B] gives audioIn = A and audioOut = B;
            // groups after the first are ignored.
            this.audioIn = commands.get(0);
            this.audioOut = commands.get(1);
        } else {
            // Fallback: one package with an empty command list is made and assigned to both
            // fields, so audioIn == audioOut and commands added through one are seen through the
            // other. Because both fields become non-null, neither getter calls init again.
            audioIn = new CommandPackages();
            audioIn.setCommands(new ArrayList<>());
            audioOut = audioIn;
        }
    }

    /**
     * 输出功能模块
     */
    @Override
    public String toString() {
        // Prints only the name, type and the two ids; connection, layout and command data are left
        // out.
        return "FunctionTab{" +
                "moduleName='" + moduleName + '\'' +
                ", moduleType=" + moduleType +
                ", deviceType='" + deviceType + '\'' +
                ", devGuid='" + devGuid + '\'' +
                ", guid='" + guid + '\'' +
                '}';
    }

    public String getAddress() {
        return address;
    }

    public CommandPackages getAudioIn() {
        // Non-null once init has run; the first call made while it is null builds both fields, so
        // a following getAudioOut returns without calling init.
        if (audioIn != null) {
            return audioIn;
        }
        init();
        return audioIn;
    }

    public AudioMatrixInfo getAudioMatrixInfo() {
        return audioMatrixInfo;
    }

    public CommandPackages getAudioOut() {
        // Shares init with getAudioIn, so whichever getter runs first decides both values.
        if (audioOut != null) {
            return audioOut;
        }
        init();
        return audioOut;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getCloseTime() {
        return closeTime;
    }

    public String getCom() {
        return com;
    }

    public List<CommonCommandGroup> getCommandGroups() {
        // A null field gives a new empty list on each call that is not stored, so adding to it
        // does not change this tab; setCommandGroups is needed to keep groups.
        return commandGroups == null ? new ArrayList<>() : commandGroups;
    }

    public String getCompany() {
        return company;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public String getDevGuid() {
        return devGuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getFont() {
        return font;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getGuid() {
        return guid;
    }

    public String getIconGuid() {
        return iconGuid;
    }

    public int getLineMaxNum() {
        return lineMaxNum;
    }

    public String getMapImageGuid() {
        return mapImageGuid;
    }

    public MapLinkage getMapLinkage() {
        return mapLinkage;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getModuleType() {
        return moduleType;
    }

    public int getOpenTime() {
        return openTime;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getPort() {
        return port;
    }

    public List<VenueLocation> getVenueLocations() {
        return venueLocations;
    }

    public boolean isIsbatch() {
        return isbatch;
    }

    public Boolean getbIsMapMode() {
        return bIsMapMode;
    }

    public boolean isbHighlight() {
        return bHighlight;
    }

    public boolean isbLinkage() {
        return bLinkage;
    }

    public boolean isbStyle() {
        return bStyle;
    }

    public int getnHeight() {
        return nHeight;
    }

    public int getnLineDisplay() {
        return nLineDisplay;
    }

    public int getnSpaceHeight() {
        return nSpaceHeight;
    }

    public int getnSpaceWidth() {
        return nSpaceWidth;
    }

    public int getnWidth() {
        return nWidth;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAudioMatrixInfo(AudioMatrixInfo audioMatrixInfo) {
        this.audioMatrixInfo = audioMatrixInfo;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setCloseTime(int closeTime) {
        this.closeTime = closeTime;
    }

    public void setCom(String com) {
        this.com = com;
    }

    /**
     * Does not reset audioIn or audioOut; if either getter already ran, the pair stays as derived
     * from the earlier groups.
     */
    public void setCommandGroups(List<CommonCommandGroup> commandGroups) {
        this.commandGroups = commandGroups;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDevGuid(String devGuid) {
        this.devGuid = devGuid;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setIconGuid(String iconGuid) {
        this.iconGuid = iconGuid;
    }

    public void setIsbatch(boolean isbatch) {
        this.isbatch = isbatch;
    }

    public void setLineMaxNum(int lineMaxNum) {
        this.lineMaxNum = lineMaxNum;
    }

    public void setMapImageGuid(String mapImageGuid) {
        this.mapImageGuid = mapImageGuid;
    }

    public void setMapLinkage(MapLinkage mapLinkage) {
        this.mapLinkage = mapLinkage;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public void setOpenTime(int openTime) {
        this.openTime = openTime;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setVenueLocations(List<VenueLocation> venueLocations) {
        this.venueLocations = venueLocations;
    }

    public void setbHighlight(boolean bHighlight) {
        this.bHighlight = bHighlight;
    }

    public void setbIsMapMode(Boolean bIsMapMode) {
        this.bIsMapMode = bIsMapMode;
    }

    public void setbLinkage(boolean bLinkage) {
        this.bLinkage = bLinkage;
    }

    public void setbStyle(boolean bStyle) {
        this.bStyle = bStyle;
    }

    public void setnHeight(int nHeight) {
        this.nHeight = nHeight;
    }

    public void setnLineDisplay(int nLineDisplay) {
        this.nLineDisplay = nLineDisplay;
    }

    public void setnSpaceHeight(int nSpaceHeight) {
        this.nSpaceHeight = nSpaceHeight;
    }

    public void setnSpaceWidth(int nSpaceWidth) {
        this.nSpaceWidth = nSpaceWidth;
    }

    public void setnWidth(int nWidth) {
        this.nWidth = nWidth;
    }
}
