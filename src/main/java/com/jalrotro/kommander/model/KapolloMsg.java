/*
 * Defines the action names for messages exchanged with the server, each built from a fixed prefix
 * plus a suffix, along with static factories that create a KommanderMsg for one action and chain
 * add calls to attach key/value fields. Callers send the returned message. KommanderError compares
 * the resulting Authentication text when it turns a failed login into a message.
 */
package com.jalrotro.kommander.model;

/**
 * KommanderMsg的action的规范
 */
public final class KapolloMsg {
    /**
     * Every action name starts with this, so Authentication is the text KapolloMsg_Authentication,
     * which is one of the two login spellings matched in KommanderError's switch.
     */
    private static final String prefix = "KapolloMsg_";

    public static final String Authentication = prefix + "Authentication"; //登录账号
    public static final String InformAlarm = prefix + "InformAlarm"; // 警报信息通知设备刷新
    public static final String DisconnectWebSocket = prefix + "DisconnectWebSocket"; // 设备断连服务器信息
    public static final String ExcuteCentreControlCommand = prefix + "ExcuteCentreControlCommand";//发送指令
    public static final String EncryptionLimit =  prefix + "EncryptionLimit";
    public static final String GetHomePageConfig =  prefix + "GetHomePageConfig";
    public static final String GetModuleList =  prefix + "GetModuleList";
    public static final String UpdateHomePageConfig =  prefix + "UpdateHomePageConfig";
    public static final String UpdateModuleList =  prefix + "UpdateModuleList";
    public static final String UpdateModuleIcon =  prefix + "UpdateModuleIcon";
    public static final String GetModuleIcon =  prefix + "GetModuleIcon";
    public static final String GetKapolloAppConfiger =  prefix + "GetKapolloAppConfiger";
    public static final String UpdateKapolloAppConfiger =  prefix + "UpdateKapolloAppConfiger";
    public static final String GetDeviceList =  prefix + "GetDeviceList";
    public static final String DeviceInfoChange =  prefix + "DeviceInfoChange";
    public static final String GetVenueMapImage =  prefix + "GetVenueMapImage";
    public static final String AddOperationLog =  prefix + "AddOperationLog";
    public static final String GetDeviceListFeatureInfo =  prefix + "GetDeviceListFeatureInfo";
    public static final String UpdateDeviceListFeatureInfo =  prefix + "UpdateDeviceListFeatureInfo";
    public static final String GetDeviceFeatureInfo =  prefix + "GetDeviceFeatureInfo";
    public static final String SetDeviceFeatureInfoParam =  prefix + "SetDeviceFeatureInfoParam";
    public static final String AddDevice =  prefix + "AddDevice";
    public static final String DelDevice =  prefix + "DelDevice";

    public static KommanderMsg authentication
            (String userName
            , String password
            , String devId
            , boolean seize){
        // Credentials, device id and seize flag come from the caller under the lowercase keys
        // username and deviceid; bUseRtmpPushStread, appPlatform and appVersion are constants sent
        // with every login.
        return  new KommanderMsg(Authentication)
                .add("password",password)
                .add("username",userName)
                .add("deviceid",devId)
                .add("seize",seize)
                .add("bUseRtmpPushStread",true)
                .add("appPlatform","android")//ENUM_PLATFORM_ANDROID
                .add("appVersion","2.13.404");
    }

    public static KommanderMsg excuteCommand(KapolloDevice device, String commandText){
        // Reads both the network fields (address, port) and the serial fields (com, baud rate,
        // data bits, stop bits, parity, dtr, rts) from the device on every call, regardless of its
        // connectionType, so device must not be null; commandText is added exactly as given.
        return new KommanderMsg(ExcuteCentreControlCommand)
                .add("connectionType", device.getConnectionType())//ENUM_CONNECTION_TYPE_UDP
                .add("commandSendType", device.getSendType())//ENUM_COMMAND_SEND_TYPE_SINGLE
                .add("address", device.getNetAddr())//控制器地址
                .add("port", device.getNetPort())//控制器端口

                .add("com", device.getComPort())//串口控制类型,串口绑定
                .add("baudRate", device.getiBaudRate())//波特率
                .add("comDataBits", device.getDataBits())
                .add("comStopBit", device.getStopBits())
                .add("comParity", device.getParity())//校验位
                .add("commandText", commandText)//命令内容
                .add("dtr", device.isDtr())
                .add("rts", device.isRts())
                ;
    }

    /**
     * Builds a request carrying only the action and no fields; getModules, getDevices and
     * getDeviceListFeatureInfo follow the same pattern.
     */
    public static KommanderMsg homePageConfig(){
        return new KommanderMsg(GetHomePageConfig);
    }

    public static  KommanderMsg getModules(){
        return new KommanderMsg(GetModuleList);
    }

    public static  KommanderMsg getConfigIcon(){
        // Despite its name, this builds the GetKapolloAppConfiger request with no payload, not a
        // GetModuleIcon request.
        return new KommanderMsg(GetKapolloAppConfiger);
    }

    /**
     * 获取模块视图
     * @param id 模块GUID
     */
    public static  KommanderMsg getModuleIcon(String id){
        // The module id goes under the key id; getVenueMapImage uses the same key for its own id.
        return  new KommanderMsg(GetModuleIcon)
                .add("id",id);
    }

    public static  KommanderMsg getDevices(){
        return new KommanderMsg(GetDeviceList);
    }

    /**
     * 获取场景图
     */
    public static  KommanderMsg getVenueMapImage(String id){
        return  new KommanderMsg(GetVenueMapImage)
                .add("id",id);
    }

    public static  KommanderMsg getDeviceListFeatureInfo(){
        return  new KommanderMsg(GetDeviceListFeatureInfo);
    }

    public static KommanderMsg setDeviceFeatureInfoParam(String id, int paramType, String content){
        // paramType is sent as an int and content as a string, with no checking of either here.
        return  new KommanderMsg(SetDeviceFeatureInfoParam)
                .add("id", id)
                .add("paramType", paramType)
                .add("content", content);
    }

    public static KommanderMsg log(String moduleName, String describe, String sourceStr){
        // Each of the three strings goes under a key spelled like its parameter name.
        return  new KommanderMsg(AddOperationLog)
                .add("moduleName", moduleName)
                .add("describe", describe)
                .add("sourceStr", sourceStr);
    }
}
