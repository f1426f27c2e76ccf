/*
 * Holds one controllable device's settings as a mutable bean: identity and display fields, grid
 * placement, optional video-server credentials, extension data, and the transport parameters
 * (network address and port plus serial line settings) that KapolloMsg.excuteCommand copies into a
 * command message. The connectionType field uses the same 0/1/2 coding as the CONNECT_TYPE
 * constants declared here. getDataMap creates its map lazily so callers can add extension entries
 * without a null check, and toString prints a summary with the password masked.
 */
package com.jalrotro.kommander.model;

import java.util.HashMap;
import java.util.Map;

public class KapolloDevice {
    /**
     * Arbitrary attached object, not part of the device's settings; marked transient so
     * serializers that honor that modifier leave it out, and toString ignores it as well.
     */
    public transient Object object;

    private String guid; //设备唯一标识
    private int productType ; //设备类型,ENUM_Kapollo_PRODUCT_TYPE_PROCESSOR
    private  int protocol;  //设备协议，ENUM_Kapollo_PROTOCOL_TYPE
    private String name;//设备名称
    private String macAddr;//设备MAC地址
    private String url;
    private String videoServerUserName;
    private String videoServerPassword;

    private int column ;//列
    private int row ;//行

    /**
     * 部分设备扩展数据
     */
    private Map<String, Object> dataMap;

    /*

    以下是命令发送属性

     */
    /**
     * 发送类型
     */
    private int sendType;

    private int actionModel;
    /**
     * 连接方式, 0:COM，1:UDP,2:TCP
     */
    private int connectionType;
    /**
     * 设备类型
     */
    private int devType;

    private String netAddr;//设备IP地址

    /**
     * Sent under the key port by KapolloMsg.excuteCommand together with netAddr on every command,
     * whatever connectionType holds; the serial fields below are sent alongside them in the same
     * message.
     */
    private int netPort;//设备IP地址端口

    private String comPort;//设备com口

    private int flowControl;//流控

    /**
     * Copied unchanged into command messages under the key baudRate; nothing in this class checks
     * its range.
     */
    private int iBaudRate;//波特率

    private int parity;//校验

    private int stopBits;//停止位数

    private int dataBits;//数据位

    private boolean dtr;//是否开启DTR

    private boolean rts;//是否开启RTS

    /**
     * 厂家
     */
    private int company;


    /**
     * Product type codes; these two are fixed at 0 and 1, and the rest below are built from the
     * next constant plus an offset.
     */
    public static final int PT_Oteher = 0;
    public static final int PT_VideoServerKommander = 1;

    /**
     * Base of the chain at 1 + 1 = 2; every following product code adds an offset to this base,
     * giving consecutive values 3 through 14, so changing the base shifts them all.
     */
    public static final int PT_VideoProcessoJalrotroKS948 = PT_VideoServerKommander + 1;
    public static final int PT_VideoProcessoNovaV760 = PT_VideoProcessoJalrotroKS948 + 1;
    public static final int PT_VideoProcessoNovaV700 = PT_VideoProcessoJalrotroKS948 + 2;
    public static final int PT_VideoProcessoNovaV900 = PT_VideoProcessoJalrotroKS948 + 3;
    public static final int PT_SplicerJalrotro9800A = PT_VideoProcessoJalrotroKS948 + 4;
    public static final int PT_SplicerJalrotro8000 = PT_VideoProcessoJalrotroKS948 + 5;
    public static final int PT_SplicerJalrotro9000 = PT_VideoProcessoJalrotroKS948 + 6;
    public static final int PT_SendcardJalrotroS16 = PT_VideoProcessoJalrotroKS948 + 7;
    public static final int PT_CurtainsDOOYAOpenClose = PT_VideoProcessoJalrotroKS948 + 8;
    public static final int PT_CurtainsDOOYABlindShutters = PT_VideoProcessoJalrotroKS948 + 9;
    public static final int PT_AudioMatrixDongweiV10 = PT_VideoProcessoJalrotroKS948 +10;
    public static final int PT_AudioMatrixDongweiOther = PT_VideoProcessoJalrotroKS948 +11;
    public static final int PT_AudioMatrixDongweiAES = PT_VideoProcessoJalrotroKS948 +12;
    /**
     * Private and not final; it starts at 2 + 13 = 15, one past the largest product code above.
     */
    private static int PT_ENUM_INDEX = PT_VideoProcessoJalrotroKS948 +13;

    /**
     * Device category codes 0 through 7 run consecutively, but the last one jumps to 17, so these
     * cannot be treated as a dense range.
     */
    public static final int DEVICE_TYPE_COMMON = 0; // 普通/第三方
    public static final int DEVICE_TYPE_SV = 1; // 以太网中继
    public static final int DEVICE_TYPE_KOMMANDER = 2; // kommander软件本身
    public static final int DEVICE_TYPE_KS = 3; // 带K协议的中控
    public static final int DEVICE_TYPE_SENDER_CARD = 4; // 发送卡
    public static final int DEVICE_TYPE_CURTAIN = 5; // 全景窗
    public static final int DEVICE_TYPE_POWER = 6; // 设备电源
    public static final int DEVICE_TYPE_VOLUME_MIX = 7; // 混音
    public static final int DEVICE_TYPE_PANDORA = 17; // 中额
    /**
     * Transport codes; 0, 1 and 2 match the coding documented on the connectionType field, and 3
     * adds WebSocket.
     */
    public static final int CONNECT_TYPE_COM = 0; // 串口
    public static final int CONNECT_TYPE_UDP = 1; /// udp
    public static final int CONNECT_TYPE_TCP = 2; /// tcp
    public static final int CONNECT_TYPE_WS = 3; /// ws

    public int getActionModel() {
        return actionModel;
    }

    public int getColumn() {
        return column;
    }

    public String getComPort() {
        return comPort;
    }

    public int getCompany() {
        return company;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getDevType() {
        return devType;
    }

    /**
     * Creates an empty HashMap on first access and keeps it, so later calls return the same map
     * and writes through it persist; after setDataMap(null) the next call creates a fresh empty
     * map.
     */
    public Map<String, Object> getDataMap() {
        if (dataMap == null) {
            dataMap = new HashMap<>();
        }
        return dataMap;
    }
    public int getFlowControl() {
        return flowControl;
    }

    public String getGuid() {
        return guid;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public String getName() {
        return name;
    }

    public String getNetAddr() {
        return netAddr;
    }

    public int getNetPort() {
        return netPort;
    }

    public int getParity() {
        return parity;
    }

    public int getProductType() {
        return productType;
    }

    public int getProtocol() {
        return protocol;
    }

    public int getRow() {
        return row;
    }

    public int getSendType() {
        return sendType;
    }

    public int getStopBits() {
        return stopBits;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoServerPassword() {
        return videoServerPassword;
    }

    public String getVideoServerUserName() {
        return videoServerUserName;
    }

    public int getiBaudRate() {
        return iBaudRate;
    }

    public boolean isDtr() {
        return dtr;
    }

    public boolean isRts() {
        return rts;
    }

    /**
     * True only when actionModel is exactly 1; the default 0 and every other value give false.
     */
    public boolean isSenderServer() {
        return actionModel == 1;
    }

    public void setActionModel(int actionModel) {
        this.actionModel = actionModel;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setComPort(String comPort) {
        this.comPort = comPort;
    }

    public void setCompany(int company) {
        this.company = company;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public void setDataBits(int dataBits) {
        this.dataBits = dataBits;
    }

    /**
     * Stores the given map itself, so later changes the caller makes to it are visible through
     * getDataMap.
     */
    public void setDataMap(Map<String, Object> dataMap) {
        this.dataMap = dataMap;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public void setDtr(boolean dtr) {
        this.dtr = dtr;
    }

    public void setFlowControl(int flowControl) {
        this.flowControl = flowControl;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNetAddr(String netAddr) {
        this.netAddr = netAddr;
    }

    public void setNetPort(int netPort) {
        this.netPort = netPort;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public void setRts(boolean rts) {
        this.rts = rts;
    }

    public void setSendType(int sendType) {
        this.sendType = sendType;
    }

    public void setStopBits(int stopBits) {
        this.stopBits = stopBits;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoServerPassword(String videoServerPassword) {
        this.videoServerPassword = videoServerPassword;
    }

    public void setVideoServerUserName(String videoServerUserName) {
        this.videoServerUserName = videoServerUserName;
    }

    public void setiBaudRate(int iBaudRate) {
        this.iBaudRate = iBaudRate;
    }

    @Override
    public String toString() {
        // Summarizes the identity and transport fields but leaves out macAddr, row, column,
        // actionModel, dataMap and object; the password prints as *** when set and null when
        // unset, so the text never contains the password itself.
        return "KapolloDevice{" +
                "guid='" + guid + '\'' +
                ", name='" + name + '\'' +
                ", devType=" + devType +
                ", connectionType=" + connectionType +
                ", company=" + company +
                ", sendType=" + sendType +
                ", netAddr='" + netAddr + '\'' +
                ", netPort=" + netPort +
                ", comPort='" + comPort + '\'' +
                ", dataBits=" + dataBits +
                ", flowControl=" + flowControl +
                ", iBaudRate=" + iBaudRate +
                ", parity=" + parity +
                ", productType=" + productType +
                ", protocol=" + protocol +
                ", stopBits=" + stopBits +
                ", url='" + url + '\'' +
                ", videoServerPassword='" + (videoServerPassword == null ? null : "***") + '\'' +
                ", videoServerUserName='" + videoServerUserName + '\'' +
                '}';
    }
}
