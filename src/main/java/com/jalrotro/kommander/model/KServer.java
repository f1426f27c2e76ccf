/*
 * Describes one server the app connects to: address, credentials, device type and mode, playback
 * URL and UI flags. Several getters derive their result instead of returning the field.
 * getModeType falls back to a mode worked out from type, getType folds negative types to 0, and
 * getServerName falls back to productName. getPlayUrl strips the query and, for the two controller
 * firmware types, rebuilds the URL around ip. setIp normalises the address text, setType(byte,
 * byte) fills type and productName from device id bytes, and a weak reference is handed out once
 * through getObj.
 */
package com.jalrotro.kommander.model;

import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;
import com.google.gson.annotations.Expose;

import java.io.Closeable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Date;
import java.util.Objects;

/**
 * 服务器模型
 */
public class KServer {
    public static final int VERSION_MAJOR = 1;       // 主版本号
    public static final int VERSION_MINOR = 0;       // 次版本号
    /**
     * Mode values are separate bits (1, 2, 4, 8), so supportMode can hold several of them combined
     * with OR, while getModeType yields a single one.
     */
    public static final int KOMMAND_MODE_DEFAULT = 0x1;// 默认中控模式
    public static final int KOMMAND_MODE_ZK = 0x2;// 众控模式
    public static final int KOMMAND_MODE_LITE = 0x4;// 中控lite模式
    public static final int KOMMAND_MODE_HY = 0x8;// HY中控模式
    public static final int KS_UNKNOW = 0xff;//未知服务器产品
    public static final int KS9000 = 3;//KS9000服务器
    public static final int KS5000E = 5;//KS5000E服务器
    public static final int KOMMANDER = 0;//所谓中控服务器固件
    public static final int SV16 = 6;//KSV16服务器
    public static final int SV8P = 7;//KSV8Pro服务器
    public static final int KEX = 10;//KEX设备
    /**
     * Negative types mark controller firmware working modes; they are private and getType reports
     * both as 0, so outside code sees them only through getModeType.
     */
    private static final int KOMMANDER_ZK = -1;  //所谓众控服务器固件
    private static final int KOMMANDER_LITE = -2;  //中控lite服务器固件
    /**
     * IP地址(不带端口)
     */
    private String ip;
    private String username;
    private String password;
    /**
     * 设备类型，也用来区分中控的工作模式：
     * -1为众控；
     * 0为中控默认模式
     */
    private Integer type;
    /**
     * 上次登录时间
     */
    private Date lastLoginTime;

    /**
     * 播放URL
     */
    private String playUrl;

    /**
     * 弱引用，使视频GC
     */
    @Expose(serialize = false, deserialize = false)
    private WeakReference<Object> weakReference = null;
    private String serverName;
    private String productName;
    private String protocolVersion;
    /**
     * 是否显示升级标志
     */
    private boolean showUpdate;
    /**
     * 是否显示预编辑
     */
    private boolean showPreediting;
    /**
     * 首页配置开关
     */
    private boolean homePageSwitch;
    /**
     * 权限
     */
    private int role;
    /**
     * 标识位（确认时间轴过滤）
     */
    private boolean isNotTimeLine;

    /**
     * 标识位（设备当前是否离线）
     */
    private boolean OffLine;
    /**
     * Null means unset; getSupportMode then reports KOMMAND_MODE_DEFAULT (1).
     */
    private Integer supportMode;          // 服务器支持模式，可以多种模式
    /**
     * An explicit mode that getModeType returns as is, even if it disagrees with type; isSimilar
     * compares this raw field, not getModeType.
     */
    private Integer modeType;

    public String getIp() {
        return ip;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public Integer getModeType() {
        if (modeType != null) return modeType;
        return defaultTypeToMode(type);
    }

    /**
     * 按设备类型取默认模式
     *
     * @param types type
     * @return 默认模式
     */
    private static Integer defaultTypeToMode(Integer types) {
        if (types == null) return 0;
        // Only the three controller firmware types map to a mode: -1 to 2, -2 to 4 and 0 to 1.
        // Product types such as 3 or 255 return 0, which sets no mode bit.
        switch (types) {
            case KOMMANDER_ZK:
                return KOMMAND_MODE_ZK;
            case KOMMANDER_LITE:
                return KOMMAND_MODE_LITE;
            case KOMMANDER:
                return KOMMAND_MODE_DEFAULT;
            default:
                return 0;
        }
    }

    @SuppressWarnings("unchecked")
    public <E> E getObj() {
        // Reads the field into a local first; the finally block then clears the field, so each
        // stored object is handed out at most once and a second call returns null until setObj
        // runs again.
        Reference<Object> reference = weakReference;
        if (reference == null) {
            return null;
        }
        try {
            // The cast is unchecked, so a wrong E fails only where the caller uses the result;
            // get() returns null once the object has been collected.
            return (E) reference.get();
        } finally {
            weakReference = null;
        }
    }

    public String getPassword() {
        return password;
    }

    public String getPlayUrl() {
        if (this.playUrl == null) {
            return null;
        }
        // 去掉参数
        this.playUrl = this.playUrl.split("\\?")[0];
        //所有中控修复为统一用IP
        if (type != null && (type == KOMMANDER || type == KOMMANDER_ZK)) {
            try {
                Uri uri = Uri.parse(this.playUrl);
                // 以IP替换主机并删除帐号密码信息
                URI uriTmp = new URI(uri.getScheme(), null, ip, uri.getPort(),
                        uri.getPath(), uri.getQuery(), uri.getFragment());
                // 最终取回URL
                return uriTmp.toString();
            } catch (Exception e) {
                // On a parse or build failure the error is logged and the stripped URL is returned
                // with its original host.
                Logger.error(e);
            }
        }
        return this.playUrl;
    }

    public String getProductName() {
        return productName;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public int getRole() {
        return role;
    }

    public String getServerName() {
        // TextUtils.isEmpty treats null and "" alike, so either falls back to productName, which
        // may itself be null.
        return TextUtils.isEmpty(serverName) ? productName : serverName;
    }

    public Integer getSupportMode() {
        return supportMode == null ? KOMMAND_MODE_DEFAULT : supportMode;
    }

    public Integer getType() {
        // Negative controller firmware types come out as 0, and null stays null; for example, a
        // stored -2 reads back as 0 and a stored 5 as 5.
        return type == null ? null : type < 0 ? 0 : type;
    }

    public String getUsername() {
        return username;
    }

    public boolean isHomePageSwitch() {
        return homePageSwitch;
    }

    /**
     * 是否为9000系列
     *
     * @return 是否为9000系列
     */
    public boolean isKS9000() {
        // Compares the raw type, so -2, -1 and 0 give false, and every positive value gives true,
        // including KS_UNKNOW (255).
        return type != null && type > KOMMANDER;
    }

    public boolean isNotTimeLine() {
        return isNotTimeLine;
    }

    public boolean isOffLine() {
        return OffLine;
    }

    public boolean isShowPreediting() {
        return showPreediting;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }

    /**
     * 是否为同一服务器（类型、IP和模式相同）
     *
     * @param k server
     * @return 相似
     */
    public boolean isSimilar(KServer k) {
        //忽略用户名或密码
        if (k == null) return false;

        // Compares raw fields, so types -1 and 0 differ here even though getType returns 0 for
        // both.
        return (Objects.equals(type, k.type)
                && Objects.equals(ip, k.ip)
                && Objects.equals(this.modeType, k.modeType));
    }

    public boolean isT3() {
        // Needs an exact, case-sensitive product name match and is turned off by
        // setNotTimeLine(true).
        return "Kommander T3".equals(productName) && !this.isNotTimeLine;
    }

    public void setHomePageSwitch(boolean homePageSwitch) {
        this.homePageSwitch = homePageSwitch;
    }

    public void setIp(String ip) {
        if (ip != null) {
            String[] split = ip.split("\\.", 4);
            StringBuilder stringBuilder = new StringBuilder();
            for (String s : split) {
                //清除多余的0，满足格式要求
                try {
                    int ss = Integer.parseInt(s);
                    stringBuilder.append(ss)
                            .append(".");
                } catch (Exception e) {
                    // Non-numeric parts, including the empty ones from doubled dots, become 0; for
                    // example, "1..2" gives "1.0.2" and "" gives "0".
                    stringBuilder.append("0.");
                }
            }
            // Drops the trailing dot; split with a positive limit always returns at least one
            // part, so the builder is never empty here.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            ip = stringBuilder.toString();
        }
        this.ip = ip;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setModeType(Integer modeType) {
        this.modeType = modeType;
    }

    public void setNotTimeLine(boolean notTimeLine) {
        isNotTimeLine = notTimeLine;
    }

    /**
     * Keeps only a weak reference, so this object does not keep obj alive; a new call replaces any
     * object that getObj has not yet taken.
     */
    public void setObj(Closeable obj) {
        this.weakReference = new WeakReference<>(obj);
    }

    public void setOffLine(boolean offLine) {
        OffLine = offLine;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setShowPreediting(boolean showPreediting) {
        this.showPreediting = showPreediting;
    }

    public void setShowUpdate(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public void setSupportMode(Integer supportMode) {
        this.supportMode = supportMode;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * 输出服务器模型，调试
     *
     * @return 服务器模型
     */
    @Override
    public String toString() {
        return "KServer{" +
                "ip='" + ip + '\'' +
                ", password='" + (password == null ? null : "***") + '\'' +
                ", lastLoginTime=" + lastLoginTime +
                ",type=" + type +
                ", playUrl='" + getPlayUrl() + '\'' +
                ", serverName='" + serverName + '\'' +
                ", productName='" + productName + '\'' +
                ", protocolVersion='" + protocolVersion + '\'' +
                ", showPreediting=" + showPreediting +
                '}';
    }


    /**
     * More type values, all positive, so isKS9000 is true for each of them.
     */
    public static final int KS9000Separ = 1;//分体
    public static final int KS9800 = 2;//KS9800服务器
    public static final int KS8000 = 4;//KS8000服务器


    /**
     * 按设备编号识别服务器类型和产品名称
     *
     * @param fromId 设备编号
     * @param toId   子型号编号
     * @return 是否支持该设备
     */
    public boolean setType(byte fromId, byte toId) {
        // Masking with 0xff turns the signed byte into 0 to 255, so an id such as 0xa0, which is
        // -96 as a byte, matches its case label.
        switch (0xff & fromId) {
            case 0x11:
                type = KS9000Separ;
                productName = "KS948";
                return true;
            case 0x12:
                type = KS9000Separ;
                productName = "KS938";
                return true;
            case 0x13:
                type = KS9000Separ;
                productName = "KS928";
                return true;
            // Sets only productName, leaves type as it was, and returns false.
            case 0x14:
                productName = "KS5000";
                return false;
            case 0x15:
                type = KS9000Separ;
                productName = "KS918E";
                return true;
            // Known ids that return false still set type and productName, here and for 0x18 and
            // 0x19, so support has to be read from the return value, not from a changed type.
            case 0x16:
                type = KS9000Separ;
                productName = "KS910Plus";
                return false;
            case 0x17:
                type = KS9000Separ;
                productName = "KS920Plus";
                return true;
            case 0x18:
                type = KS9000Separ;
                productName = "KS928E";
                return false;
            case 0x19:
                type = KS9000Separ;
                productName = "KS948E";
                return false;
            case 0x1a:
                type = KS5000E;
                productName = "KS5000E";
                return true;
            case 0x98:
                type = SV8P;
                productName = "KSV8Pro";
                return true;
            case 0xf2:
                type = SV16;
                productName = "KSV16";
                return true;
            case 0xa0:
                //KS9000系列，按子型号区分
                type = KS9800;
                switch (0xff & toId) {
                    case 1:
                        type = KS9000;
                        productName = "KS9000";
                        return true;
                    case 4:
                        type = KS8000;
                        productName = "KS8000";
                        return true;
                    case 5:
                        productName = "KS9800A";
                        return true;
                    // Sub id 6 sets type KS9000 (3) yet returns false.
                    case 6:
                        type = KS9000;
                        productName = "KS6000E";
                        return false;
                    case 7:
                        productName = "KS9800B";
                        return true;
                    case 8:
                        productName = "KS6800A";
                        return true;
                    case 9:
                        productName = "KS8800A";
                        return true;
                    case 10:
                        productName = "GW20A";
                        return true;
                    case 11:
                        productName = "KS6800B";
                        return true;
                    case 12:
                        productName = "KS8800B";
                        return true;
                    // Any other sub id, such as 0, 2, 3 or anything above 12, gives KS_UNKNOW but
                    // still returns true, unlike an unknown fromId.
                    default:
                        //KSX800
                        type = KS_UNKNOW;
                        productName = "KSX800";
                        return true;
                }
            // An unknown id overwrites any earlier type with 255 and returns false.
            default:
                //未知设备
                productName = "KS_UNKNOW";
                type = KS_UNKNOW;
                return false;
        }
    }
}
