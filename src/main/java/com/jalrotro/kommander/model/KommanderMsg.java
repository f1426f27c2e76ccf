/*
 * Builds the command messages exchanged with a backend as JSON, each one a command string paired
 * with a keyed parameter map. The static factory methods create an instance from one of the
 * command constants and chain add() calls to fill in parameters, converting values where needed:
 * rounding floats to ints, scaling seconds to milliseconds, turning an offset into a string. Every
 * message built through the command constructor takes the next number from one static counter
 * shared by all instances. The command is kept in two fields serialized under two different JSON
 * keys. After deserialization it may sit under either key, and getCmd() returns whichever one is
 * set.
 */
package com.jalrotro.kommander.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Map;

/**
 * A mutable message. Factories return it already filled, and callers may still chain add() or
 * timeout() on it before sending.
 */
public class KommanderMsg {

    /**
     * Each constant's value is identical to its field name. The strings are what goes into the
     * command fields, so renaming a value changes what the backend receives.
     */
    public static final String KommanderMsg_GetModuleList = "KommanderMsg_GetModuleList";
    public static final String KommanderMsg_UpdateModuleList = "KommanderMsg_UpdateModuleList";
    public static final String KommanderMsg_Authentication = "KommanderMsg_Authentication";
    public static final String abc = "";
    public static final String KommanderMsg_GetPPTInfo = "KommanderMsg_GetPPTInfo";
    public static final String KommanderMsg_SetPPTAutoTurn = "KommanderMsg_SetPPTAutoTurn";
    public static final String KommanderMsg_ScreenshotEnd = "KommanderMsg_ScreenshotEnd";
    public static final String KommanderMsg_GetThumbnailImage = "KommanderMsg_GetThumbnailImage";
    public static final String KommanderMsg_CanvasScaleChanged = "KommanderMsg_CanvasScaleChanged";
    public static final String KommanderMsg_GetViewCanvasInfo = "KommanderMsg_GetViewCanvasInfo";
    public static final String KommanderMsg_UpdateViewCanvasInfo = "KommanderMsg_UpdateViewCanvasInfo";
    public static final String KommanderMsg_UpdateBlackScreen = "KommanderMsg_UpdateBlackScreen";
    public static final String KommanderMsg_ClearFileOnCanvas = "KommanderMsg_ClearFileOnCanvas";
    public static final String KommanderMsg_DropFile = "KommanderMsg_DropFile";
    public static final String KommanderMsg_ReplaceWindowsForWindows = "KommanderMsg_ReplaceWindowsForWindows";
    public static final String KommanderMsg_LayerAdjust = "KommanderMsg_LayerAdjust";
    public static final String KommanderMsg_ProjectInfo = "KommanderMsg_ProjectInfo";
    public static final String KommanderMsg_GetPrePlanUsingMark = "KommanderMsg_GetPrePlanUsingMark";
    public static final String KommanderMsg_UpdatePrePlanUsingMark = "KommanderMsg_UpdatePrePlanUsingMark";
    public static final String KommanderMsg_UpdatePreplan = "KommanderMsg_UpdatePreplan";
    public static final String KommanderMsg_AddPreplan = "KommanderMsg_AddPreplan";
    public static final String KommanderMsg_Annotations = "KommanderMsg_Annotations";
    public static final String KommanderMsg_NextPage = "KommanderMsg_NextPage";
    public static final String KommanderMsg_Play = "KommanderMsg_Play";
    public static final String KommanderMsg_Screenshot = "KommanderMsg_Screenshot";
    public static final String KommanderMsg_Monitors = "KommanderMsg_Monitors";
    public static final String KommanderMsg_PrevPage = "KommanderMsg_PrevPage";
    public static final String KommanderMsg_EnableAllMonitor = "KommanderMsg_EnableAllMonitor";
    public static final String KommanderMsg_RoleChange = "KommanderMsg_RoleChange";
    public static final String KommanderMsg_UpdateScreenList = "KommanderMsg_UpdateScreenList";
    public static final String KommanderMsg_GetProgFileVolume = "KommanderMsg_GetProgFileVolume";
    public static final String KommanderMsg_UpdateProgFileVolume = "KommanderMsg_UpdateProgFileVolume";
    public static final String KommanderMsg_UpdateProgFileList = "KommanderMsg_UpdateProgFileList";
    public static final String KommanderMsg_DeleteProgFile = "KommanderMsg_DeleteProgFile";
    public static final String KommanderMsg_filePositionChanged = "KommanderMsg_filePositionChanged";
    public static final String KommanderMsg_ProgFileSeek = "KommanderMsg_ProgFileSeek";
    public static final String KommanderMsg_PlayPrePlan = "KommanderMsg_PlayPrePlan";
    public static final String KommanderMsg_SetProgFileVolume = "KommanderMsg_SetProgFileVolume";
    public static final String KommanderMsg_Volume = "KommanderMsg_Volume";
    public static final String KommanderMsg_Pause = "KommanderMsg_Pause";
    public static final String KommanderMsg_GetSchedule = "KommanderMsg_GetSchedule";
    public static final String KommanderMsg_UpdateSchedule = "KommanderMsg_UpdateSchedule";
    public static final String KommanderMsg_GetCurSelectFile = "KommanderMsg_GetCurSelectFile";
    public static final String KommanderMsg_SetCurSelectFile = "KommanderMsg_SetCurSelectFile";
    public static final String KommanderMsg_OutPutToEchoWindow = "KommanderMsg_OutPutToEchoWindow";
    public static final String KommanderMsg_Stop = "KommanderMsg_Stop";
    public static final String KommanderMsg_GetBlackScreen = "KommanderMsg_GetBlackScreen";
    public static final String KommanderMsg_Mute = "KommanderMsg_Mute";
    public static final String KommanderMsg_UpdateUserMode = "KommanderMsg_UpdateUserMode";
    public static final String KommanderMsg_GetUserMode = "KommanderMsg_GetUserMode";
    public static final String KommanderMsg_GetCentreControlPublicConfiger = "KommanderMsg_GetCentreControlPublicConfiger";
    public static final String KommanderMsg_UpdateCentreControlPublicConfiger = "KommanderMsg_UpdateCentreControlPublicConfiger";
    public static final String KommanderMsg_ExcuteCentreControlCommand = "KommanderMsg_ExcuteCentreControlCommand";
    public static final String KommanderMsg_GetMediaLibs = "KommanderMsg_GetMediaLibs";
    public static final String KommanderMsg_UpdateMediaLibs = "KommanderMsg_UpdateMediaLibs";
    public static final String KommanderMsg_MediaLibsChanged = "KommanderMsg_MediaLibsChanged";
    public static final String KommanderMsg_CopyOutPutToEdit = "KommanderMsg_CopyOutPutToEdit";
    public static final String KommanderMsg_UpdateStateChanged = "KommanderMsg_UpdateStateChanged";
    public static final String KommanderMsg_ScrollDown = "KommanderMsg_ScrollDown";
    public static final String KommanderMsg_ScrollUp = "KommanderMsg_ScrollUp";
    public static final String KommanderMsg_GetLotteryState = "KommanderMsg_GetLotteryState";
    public static final String KommanderMsg_UpdateLotteryState = "KommanderMsg_UpdateLotteryState";
    public static final String KommanderMsg_GetProgFilePlayState = "KommanderMsg_GetProgFilePlayState";
    public static final String KommanderMsg_SetProgFilePlayState = "KommanderMsg_SetProgFilePlayState";
    public static final String KommanderMsg_UpdateProgFilePlayState = "KommanderMsg_UpdateProgFilePlayState";
    public static final String KommanderMsg_SetBrowserUrl = "KommanderMsg_SetBrowserUrl";
    public static final String KommanderMsg_BlackScreen = "KommanderMsg_BlackScreen";
    public static final String KommanderMsg_GetProgFileMute = "KommanderMsg_GetProgFileMute";
    public static final String KommanderMsg_SetProgFileMute = "KommanderMsg_SetProgFileMute";
    public static final String KommanderMsg_DisconnectWebSocket = "KommanderMsg_DisconnectWebSocket";
    public static final String KommanderMsg_GetScreenContrastLight = "KommanderMsg_GetScreenContrastLight";
    public static final String KommanderMsg_SetScreenContrast = "KommanderMsg_SetScreenContrast";
    public static final String KommanderMsg_SetScreenLight = "KommanderMsg_SetScreenLight";
    public static final String KommanderMsg_SetPretidingMode = "KommanderMsg_SetPretidingMode";
    public static final String KommanderMsg_GetPretidingMode = "KommanderMsg_GetPretidingMode";
    public static final String KommanderMsg_StartVideoRecord = "KommanderMsg_StartVideoRecord";
    public static final String KommanderMsg_StopVideoRecord = "KommanderMsg_StopVideoRecord";
    public static final String KommanderMsg_LoginMode = "KommanderMsg_LoginMode";
    public static final String KommanderMsg_GetMonitorThumbnail = "KommanderMsg_GetMonitorThumbnail";
    public static final String KommanderMsg_UpdateThumbnailImage = "KommanderMsg_UpdateThumbnailImage";
    public static final String KommanderMsg_InsertPlay = "KommanderMsg_InsertPlay";
    public static final String KommanderMsg_SVGImage = "KommanderMsg_SVGImage";

    /**
     * Shared sequence source for identificationID. It starts at 0 and is read and then incremented
     * on each command-constructor call, so the first message gets "0" and the second "1".
     */
    private static int _identificationID = 0;

    //与后端通信的cmd
    @SerializedName("KapolloMsg")
    private String cmd;
    /**
     * cmd and cmd2 always receive the same value through the constructor and setCmd(). Because
     * they serialize as "KapolloMsg" and "KommanderMsg", an outgoing message carries the command
     * under both keys. An incoming one may fill only one of them.
     */
    @SerializedName("KommanderMsg")
    private String cmd2;
    //不传递进后端
    @Expose(serialize = false, deserialize = false)
    public int timeout = 3;

    //消息编号
    private String identificationID;

    /**
     * Parameters serialized as a flat JSON object. Keys are written exactly as given, including
     * dotted names such as "leftTop.x", so they are not nested.
     */
    private Map<String, Object> params;

    /**
     * Sets both command fields, creates an empty HashMap so add() works right away, and takes the
     * next sequence number as a decimal string.
     */
    public KommanderMsg(String cmd) {
        this.cmd = cmd;
        this.cmd2 = cmd;
        params = new HashMap<>();
        identificationID = String.valueOf(_identificationID++);
    }

    /**
     * Leaves every field unset, including params, so add() needs setParams() to be called first on
     * such an instance. Gson uses a no-argument constructor when one exists, so deserialized
     * messages are created this way and then get their fields from the JSON.
     */
    public KommanderMsg() {
    }

    /**
     * Requests the lottery state. actionLotteryState() sends the matching Update command.
     */
    public static KommanderMsg getLotteryState() {
        return new KommanderMsg(KommanderMsg_GetLotteryState);
    }

    /**
     * Although named as a list request, this sends the UpdateProgFileList command with no
     * parameters.
     */
    public static KommanderMsg programFileList() {
        return new KommanderMsg(KommanderMsg_UpdateProgFileList);
    }

    /**
     * Stores into the current params map and returns this for chaining. A repeated key replaces
     * the earlier value, and a null value is stored as a null entry.
     */
    public KommanderMsg add(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /**
     * Prefers cmd and falls back to cmd2. This covers a deserialized message whose JSON held only
     * the "KommanderMsg" key, and it returns null only if both are absent.
     */
    public String getCmd() {
        if (cmd == null) {
            return cmd2;
        }
        return cmd;
    }

    public String getIdentificationID() {
        return identificationID;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * Writes both fields so the two serialized keys never disagree after a change.
     */
    public void setCmd(String cmd) {
        this.cmd2 = cmd;
        this.cmd = cmd;
    }

    /**
     * Overwrites the counter-assigned number. The static counter is not touched, so later messages
     * keep counting from where they were.
     */
    public void setIdentificationID(String identificationID) {
        this.identificationID = identificationID;
    }

    /**
     * Replaces the map reference itself, so later add() calls write into the caller's map.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }


    /**
     * Only changes this local field; no key is added to params.
     */
    public KommanderMsg timeout(int seconds) {
        this.timeout = seconds;
        return this;
    }

    /**
     * Encodes the zoom direction as a signed step: true gives scaleAdd 1 and false gives -1.
     */
    public static KommanderMsg canvasScaleChanged(boolean zoomIn) {
        return new KommanderMsg(KommanderMsg_CanvasScaleChanged).add("scaleAdd", zoomIn ? 1 : -1);
    }

    /**
     * With no arguments this is a Get request. The overload taking x and y sends the Update
     * command instead.
     */
    public static KommanderMsg canvasPosition() {
        return new KommanderMsg(KommanderMsg_GetViewCanvasInfo);
    }

    /**
     * Math.round on a float yields an int, so x 12.6 gives 13 and y -3.4 gives -3, and the backend
     * always receives whole-number offsets. The key spelling "cavas" is sent as written.
     */
    public static KommanderMsg canvasPosition(float x, float y) {
        return new KommanderMsg(KommanderMsg_UpdateViewCanvasInfo)
                .add("cavasXOffset", Math.round(x))
                .add("cavasYOffset", Math.round(y));
    }

    /**
     * Queries the black-screen state; the boolean overload sets it through a different command.
     */
    public static KommanderMsg blackScreen() {
        return new KommanderMsg(KommanderMsg_GetBlackScreen);
    }

    /**
     * The flag goes under the key "blackscreen" in all lowercase.
     */
    public static KommanderMsg blackScreen(boolean open) {
        return new KommanderMsg(KommanderMsg_UpdateBlackScreen).add("blackscreen", open);
    }

    public static KommanderMsg getFilePlayState(String fileId) {
        return new KommanderMsg(KommanderMsg_GetProgFilePlayState).add("id", fileId);
    }

    /**
     * Unlike the canvas offsets, the ratios are stored as Float without rounding, under hyphenated
     * keys.
     */
    public static KommanderMsg dropFile(String fileId, float x, float y) {
        return new KommanderMsg(KommanderMsg_DropFile).add("id", fileId).add("x-ratio", x).add("y-ratio", y);
    }

    public static KommanderMsg clearFileOnCanvas() {
        return new KommanderMsg(KommanderMsg_ClearFileOnCanvas);
    }

    /**
     * The argument is sent as given under the key "SVG".
     */
    public static KommanderMsg svgImage(String svgById) {
        return new KommanderMsg(KommanderMsg_SVGImage).add("SVG", svgById);
    }

    /**
     * Calls curFile.getMedia().getId(), so both curFile and its media must be non-null or this
     * throws before any message exists.
     */
    public static KommanderMsg webScrollDown(ProgramFile curFile) {
        return new KommanderMsg(KommanderMsg_ScrollDown).add("guid", curFile.getMedia().getId());
    }

    public static KommanderMsg mediaLibs() {
        return new KommanderMsg(KommanderMsg_GetMediaLibs);
    }

    public static KommanderMsg outPutToEchoWindow() {
        return new KommanderMsg(KommanderMsg_OutPutToEchoWindow);
    }

    public static KommanderMsg copyOutPutToEdit() {
        return new KommanderMsg(KommanderMsg_CopyOutPutToEdit);
    }

    /**
     * Shorthand for the full overload with username null, seize false and type 0.
     */
    public static KommanderMsg authentication(String url, String pwd, String deviceId) {
        return authentication(url, null, pwd, deviceId, false, 0);
    }

    /**
     * Always sets bUseRtmpPushStream to true. override is sent as "seize" and loginMode as "type",
     * the same key loginMode() uses. The password goes into params like any other value, so
     * toString() includes it.
     */
    public static KommanderMsg authentication(String url, String user, String pwd, String deviceId, boolean override, int loginMode) {
        return new KommanderMsg(KommanderMsg_Authentication)
                .add("ip", url)
                .add("deviceid", deviceId)
                .add("password", pwd)
                .add("username", user)
                .add("bUseRtmpPushStream", true)
                .add("seize", override)
                .add("type", loginMode);
    }

    public static KommanderMsg addPreplan(String name) {
        return new KommanderMsg(KommanderMsg_AddPreplan).add("name", name);
    }

    /**
     * The monitor identifier is sent under "guid", while file-oriented messages such as
     * deleteProgFile() use "id".
     */
    public static KommanderMsg annotation(boolean showAnnotation, String monitorID) {
        return new KommanderMsg(KommanderMsg_Annotations).add("annotations", showAnnotation).add("guid", monitorID);
    }

    public static KommanderMsg nextPage() {
        return new KommanderMsg(KommanderMsg_NextPage);
    }

    /**
     * Sent without onlySetReal. The overload adds the flag explicitly, so callers choose between
     * the key being absent and the key being true or false.
     */
    public static KommanderMsg play() {
        return new KommanderMsg(KommanderMsg_Play);
    }

    /**
     * Same command as play(), carrying onlySetReal; pause(boolean) and stop(boolean) follow the
     * same pattern.
     */
    public static KommanderMsg play(boolean p) {
        return new KommanderMsg(KommanderMsg_Play).add("onlySetReal", p);
    }

    public static KommanderMsg pause() {
        return new KommanderMsg(KommanderMsg_Pause);
    }

    public static KommanderMsg pause(boolean p) {
        return new KommanderMsg(KommanderMsg_Pause).add("onlySetReal", p);
    }

    /**
     * The boolean variant of stop, mirroring play(boolean) and pause(boolean).
     */
    public static KommanderMsg stop(boolean p) {
        return new KommanderMsg(KommanderMsg_Stop).add("onlySetReal", p);
    }

    public static KommanderMsg doScreenshot() {
        return new KommanderMsg(KommanderMsg_Screenshot);
    }

    public static KommanderMsg getMonitors() {
        return new KommanderMsg(KommanderMsg_Monitors);
    }

    public static KommanderMsg prePage() {
        return new KommanderMsg(KommanderMsg_PrevPage);
    }

    public static KommanderMsg updateScreenList() {
        return new KommanderMsg(KommanderMsg_UpdateScreenList);
    }

    /**
     * Sends the flag under the capitalised key "Switch".
     */
    public static KommanderMsg roleChange(boolean open) {
        return new KommanderMsg(KommanderMsg_RoleChange).add("Switch", open);
    }

    /**
     * Despite the method name, this sends the EnableAllMonitor command with the flag under
     * "bOpen".
     */
    public static KommanderMsg openScreen(boolean open) {
        return new KommanderMsg(KommanderMsg_EnableAllMonitor).add("bOpen", open);
    }

    /**
     * The offset is sent as a string, so 1500 becomes "1500". mode is 1 when relative is true and
     * 0 for an absolute position.
     */
    public static KommanderMsg seekFile(
            String fileId, long offset, boolean relative) {
        return new KommanderMsg(KommanderMsg_ProgFileSeek)
                .add("id", fileId)
                .add("pos", String.valueOf(offset))
                .add("mode", relative ? 1 : 0);
    }

    /**
     * The parameterless counterpart of stop(boolean).
     */
    public static KommanderMsg stop() {
        return new KommanderMsg(KommanderMsg_Stop);
    }

    public static KommanderMsg getUserMode() {
        return new KommanderMsg(KommanderMsg_GetUserMode);
    }

    public static KommanderMsg updatePreplan(String preplan) {
        return new KommanderMsg(KommanderMsg_UpdatePreplan).add("id", preplan);
    }

    /**
     * The mode is passed through as an int without range checking here.
     */
    public static KommanderMsg updateUserMode(int userMode) {
        return new KommanderMsg(KommanderMsg_UpdateUserMode).add("userMode", userMode);
    }

    /**
     * Sent with no "mute" key; mute(boolean) sends the same command with an explicit value.
     */
    public static KommanderMsg mute() {
        return new KommanderMsg(KommanderMsg_Mute);
    }

    public static KommanderMsg mute(boolean mute) {
        return new KommanderMsg(KommanderMsg_Mute).add("mute", mute);
    }

    /**
     * Builds the same command and keys as setUrl(), so either can be used.
     */
    public static KommanderMsg changeWebUrl(String id, String str) {
        return new KommanderMsg(KommanderMsg_SetBrowserUrl).add("id", id).add("url", str);
    }

    /**
     * A query for one file's mute state; muteMedia() sets it with the key "bMute".
     */
    public static KommanderMsg isMuteMedia(String id) {
        return new KommanderMsg(KommanderMsg_GetProgFileMute).add("id", id);
    }

    public static KommanderMsg muteMedia(String id, boolean bMute) {
        return new KommanderMsg(KommanderMsg_SetProgFileMute).add("id", id).add("bMute", bMute);
    }

    public static KommanderMsg getSelectFile() {
        return new KommanderMsg(KommanderMsg_GetCurSelectFile);
    }

    public static KommanderMsg setSelectFile(String id) {
        return new KommanderMsg(KommanderMsg_SetCurSelectFile).add("id", id);
    }

    public static KommanderMsg getSchedules() {
        return new KommanderMsg(KommanderMsg_GetSchedule);
    }

    /**
     * Note the key mapping: duration goes to "time", id to "guid", and type to "count".
     */
    public static KommanderMsg insertPlay(String id, String name, int duration, int type) {
        return new KommanderMsg(KommanderMsg_InsertPlay)
                .add("time", duration)
                .add("guid", id)
                .add("name", name)
                .add("count", type);
    }

    /**
     * Requests the configuration through the GetCentreControlPublicConfiger command.
     */
    public static KommanderMsg getZkConfig() {
        return new KommanderMsg(KommanderMsg_GetCentreControlPublicConfiger);
    }

    /**
     * Copies nine connection settings from middleCommand, covering the network address and port
     * plus the serial port, baud rate, data bits, stop bit and parity, and adds the text to send.
     * middleCommand must be non-null. Every field is copied whichever connection type is chosen.
     */
    public static KommanderMsg executeCmd
            (CommonCommand middleCommand, String command) {

        return new KommanderMsg(KommanderMsg_ExcuteCentreControlCommand)
                .add("connectionType", middleCommand.getConnectionType())
                .add("commandSendType", middleCommand.getCommandSendType())
                .add("address", middleCommand.getAddress())
                .add("port", middleCommand.getPort())
                .add("com", middleCommand.getCom())
                .add("baudRate", middleCommand.getBaudRate())
                .add("comDataBits", middleCommand.getComDataBits())
                .add("comStopBit", middleCommand.getComStopBit())
                .add("comParity", middleCommand.getComParity())
                .add("commandText", command);
    }

    /**
     * Requests a file thumbnail by "id"; getMonitorThumbnail() uses "guid" and a separate command.
     */
    public static KommanderMsg thumb(String id) {
        return new KommanderMsg(KommanderMsg_GetThumbnailImage).add("id", id);
    }

    public static KommanderMsg getMonitorThumbnail(String id) {
        return new KommanderMsg(KommanderMsg_GetMonitorThumbnail).add("guid", id);
    }

    public static KommanderMsg startVideoRecord() {
        return new KommanderMsg(KommanderMsg_StartVideoRecord);
    }

    public static KommanderMsg stopVideoRecord() {
        return new KommanderMsg(KommanderMsg_StopVideoRecord);
    }

    /**
     * Same precondition as webScrollDown(): curFile and its media must be non-null.
     */
    public static KommanderMsg webScrollUp(ProgramFile curFile) {
        return new KommanderMsg(KommanderMsg_ScrollUp).add("guid", curFile.getMedia().getId());
    }

    public static KommanderMsg getPptInfo(String id) {
        return new KommanderMsg(KommanderMsg_GetPPTInfo).add("guid", id);
    }

    /**
     * Converts seconds to milliseconds with int arithmetic, so 5 becomes 5000 under "second";
     * inputs above 2,147,483 exceed the int range. enable goes under "auto".
     */
    public static KommanderMsg setPptAutoTurn(String id, int interval_i, boolean enable) {
        return new KommanderMsg(KommanderMsg_SetPPTAutoTurn)
                .add("guid", id)
                .add("second", interval_i * 1000)
                .add("auto", enable);
    }

    /**
     * Sets a level. The no-argument overload sends the same command with no "volume" key.
     */
    public static KommanderMsg volume(int level) {
        return new KommanderMsg(KommanderMsg_Volume).add("volume", level);
    }

    public static KommanderMsg volume() {
        return new KommanderMsg(KommanderMsg_Volume);
    }

    public static KommanderMsg playPrePlan(String id) {
        return new KommanderMsg(KommanderMsg_PlayPrePlan).add("id", id);
    }

    /**
     * Adds onlySetReal to the plain playPrePlan(String) message.
     */
    public static KommanderMsg playPrePlan(String id, boolean onlySetReal) {
        return new KommanderMsg(KommanderMsg_PlayPrePlan).add("id", id)
                .add("onlySetReal", onlySetReal);
    }

    /**
     * Per-file volume, as opposed to volume(int), which sends the separate Volume command with no
     * id.
     */
    public static KommanderMsg setVolume(String id, int level) {
        return new KommanderMsg(KommanderMsg_SetProgFileVolume).add("id", id).add("volume", level);
    }

    /**
     * The layer value is passed through unchanged under "layerAdjust".
     */
    public static KommanderMsg layerAdjust(String curId, int layer) {
        return new KommanderMsg(KommanderMsg_LayerAdjust).add("id", curId).add("layerAdjust", layer);
    }

    /**
     * ps is sent as an int under "playState"; the meaning of each value is left to the receiver.
     */
    public static KommanderMsg changeMediaPlayState(String curId, int ps) {
        return new KommanderMsg(KommanderMsg_SetProgFilePlayState).add("id", curId).add("playState", ps);
    }

    /**
     * Identical in command and keys to changeWebUrl().
     */
    public static KommanderMsg setUrl(String thId, String url) {
        return new KommanderMsg(KommanderMsg_SetBrowserUrl).add("id", thId).add("url", url);
    }

    public static KommanderMsg updateStateChange() {
        return new KommanderMsg(KommanderMsg_UpdateStateChanged);
    }

    /**
     * The per-file volume query; setVolume() changes the same value.
     */
    public static KommanderMsg getVolume(String id) {
        return new KommanderMsg(KommanderMsg_GetProgFileVolume).add("id", id);
    }

    public static KommanderMsg projectInfo() {
        return new KommanderMsg(KommanderMsg_ProjectInfo);
    }

    public static KommanderMsg getPrePlanUsingMark() {
        return new KommanderMsg(KommanderMsg_GetPrePlanUsingMark);
    }

    /**
     * Always sends mode -1 and isGuid true along with the two identifiers, so callers cannot
     * change either flag.
     */
    public static KommanderMsg replaceFile(String fileId, String _key) {
        return new KommanderMsg(KommanderMsg_ReplaceWindowsForWindows).add("mediaId", fileId).add("windowsId", _key).add("mode", -1).add("isGuid", true);
    }

    public static KommanderMsg deleteProgFile(String file) {
        return new KommanderMsg(KommanderMsg_DeleteProgFile).add("id", file);
    }

    /**
     * The brightness value is sent under "light" without range checking here; setScreenContrast()
     * follows the same pattern with "contrast".
     */
    public static KommanderMsg setScreenLight(int light) {
        return new KommanderMsg(KommanderMsg_SetScreenLight).add("light", light);
    }

    public static KommanderMsg setScreenContrast(int contrast) {
        return new KommanderMsg(KommanderMsg_SetScreenContrast).add("contrast", contrast);
    }

    /**
     * The flag is sent under "realMode"; getPretidingMode() reads it back through its own command.
     */
    public static KommanderMsg setPretidingMode(boolean realMode) {
        return new KommanderMsg(KommanderMsg_SetPretidingMode).add("realMode", realMode);
    }

    public static KommanderMsg getPretidingMode() {
        return new KommanderMsg(KommanderMsg_GetPretidingMode);
    }

    public static KommanderMsg getScreenContrastLight() {
        return new KommanderMsg(KommanderMsg_GetScreenContrastLight);
    }

    /**
     * Sends the GetModuleList command despite the method name.
     */
    public static KommanderMsg getFunTab() {
        return new KommanderMsg(KommanderMsg_GetModuleList);
    }

    /**
     * Uses the same "type" key that authentication() uses for its loginMode argument.
     */
    public static KommanderMsg loginMode(int loginMode) {
        return new KommanderMsg(KommanderMsg_LoginMode).add("type", loginMode);
    }

    /**
     * Flattens the four corners into eight rounded ints under dotted keys; a corner x of 99.5
     * becomes 100. rect must be non-null.
     */
    public static KommanderMsg programFilePosition(String id, PointRect rect) {
        return new KommanderMsg(KommanderMsg_filePositionChanged)
                .add("id", id)
                .add("leftTop.x", Math.round(rect.lt_x))
                .add("leftTop.y", Math.round(rect.lt_y))
                .add("rightTop.x", Math.round(rect.rt_x))
                .add("rightTop.y", Math.round(rect.rt_y))
                .add("leftBottom.x", Math.round(rect.lb_x))
                .add("leftBottom.y", Math.round(rect.lb_y))
                .add("rightBottom.x", Math.round(rect.rb_x))
                .add("rightBottom.y", Math.round(rect.rb_y));
    }

    /**
     * Sends the Update counterpart of getLotteryState() with no parameters.
     */
    public static KommanderMsg actionLotteryState() {
        return new KommanderMsg(KommanderMsg_UpdateLotteryState);
    }

    /**
     * Reports the command through getCmd(), so the fallback to cmd2 shows. identificationID and
     * timeout are left out.
     */
    @Override
    public String toString() {
        return "KommanderMsg{" +
                "cmd=" + getCmd() +
                ",params=" + params +
                '}';
    }
}
