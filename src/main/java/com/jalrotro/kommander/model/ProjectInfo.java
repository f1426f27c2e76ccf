/*
 * The state of a whole project: name, media libraries, black-screen and mute flags, volume,
 * monitors, canvas position, real-time mode, program files, screens, selected file, lottery state
 * and pre-plan ids. All members are plain accessors except two. setProgramFiles also works out
 * hasLottery and hasOffice from the media types of the files. getProgramFileById searches that
 * same list.
 */
package com.jalrotro.kommander.model;

import java.util.List;

public class ProjectInfo {
    // 工程名
    private String projectName;

    // 媒体库
    private List<MediaLib> mediaLibs;

    // 黑屏
    private boolean blackScreen;

    // 静音
    private boolean mute;

    // 音量
    private int volume;

    private List<Monitor> monitors;

    // 画布实际大小
    private CanvasPosition canvasPosition;

    // 是否实时
    private boolean realMode;

    /**
     * Set this list through setProgramFiles so that hasLottery and hasOffice match it. Filling it
     * any other way leaves the flags as they were.
     */
    private List<ProgramFile> programFiles;

    private List<ProgramFile> screens;

    private String selectFile;

    /**
     * Derived only in setProgramFiles, and there are no setters for them. Changing the list's
     * contents later does not update them.
     */
    private boolean hasLottery = false;
    private boolean hasOffice = false;

    private int lotteryState;        // 0 为不存在抽奖 1 抽奖
    private String editingPrePlanId; // 编辑的预案id
    private String outPutingPrePlanId; // 输出的预案id

    public CanvasPosition getCanvasPosition() {
        return canvasPosition;
    }

    public String getEditingPrePlanId() {
        return editingPrePlanId;
    }

    public int getLotteryState() {
        return lotteryState;
    }

    public List<MediaLib> getMediaLibs() {
        return mediaLibs;
    }

    public List<Monitor> getMonitors() {
        return monitors;
    }

    public String getOutPutingPrePlanId() {
        return outPutingPrePlanId;
    }

    /**
     * Returns the first file whose id matches, or null for a null id or no match. programFiles
     * must not be null, or the loop throws a NullPointerException.
     */
    public ProgramFile getProgramFileById(String id) {
        if (id == null) return null;
        for (ProgramFile programFile : programFiles) {
            if (id.equals(programFile.getId())) {
                return programFile;
            }
        }
        return null;
    }

    public List<ProgramFile> getProgramFiles() {
        return programFiles;
    }

    public String getProjectName() {
        return projectName;
    }

    public List<ProgramFile> getScreens() {
        return screens;
    }

    public String getSelectFile() {
        return selectFile;
    }

    public int getVolume() {
        return volume;
    }

    public boolean hasLottery() {
        return hasLottery;
    }

    public boolean hasOffice() {
        return hasOffice;
    }

    public boolean isBlackScreen() {
        return blackScreen;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean isRealMode() {
        return realMode;
    }

    public void setBlackScreen(boolean blackScreen) {
        this.blackScreen = blackScreen;
    }

    public void setCanvasPosition(CanvasPosition canvasPosition) {
        this.canvasPosition = canvasPosition;
    }

    public void setEditingPrePlanId(String editingPrePlanId) {
        this.editingPrePlanId = editingPrePlanId;
    }

    public void setLotteryState(int lotteryState) {
        this.lotteryState = lotteryState;
    }

    public void setMediaLibs(List<MediaLib> mediaLibs) {
        this.mediaLibs = mediaLibs;
    }

    public void setMonitors(List<Monitor> monitors) {
        this.monitors = monitors;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setOutPutingPrePlanId(String outPutingPrePlanId) {
        this.outPutingPrePlanId = outPutingPrePlanId;
    }

    public void setProgramFiles(List<ProgramFile> programFiles) {
        this.programFiles = programFiles;
        // Both flags are reset before the scan so that a new list does not keep flags from the old
        // one. A null list leaves both false.
        hasLottery = hasOffice = false;
        if (programFiles == null) return;
        for (ProgramFile programFile : programFiles) {
            // Once both flags are true, the rest of the list cannot change them.
            if (hasLottery && hasOffice) break;
            // A file without media counts as neither.
            if (programFile.getMedia() == null) continue;
            int type = programFile.getMedia().getType();
            // Office matches any office bit, while lottery needs the exact value. Because of the
            // else-if, a type such as MT_WORD|MT_LOTTERY sets only hasOffice.
            if ((type & Media.MT_OFFICE) != 0) {
                hasOffice = true;
            } else if (type == Media.MT_LOTTERY) {
                hasLottery = true;
            }
        }
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public void setRealMode(boolean realMode) {
        this.realMode = realMode;
    }

    /**
     * Screens do not affect the lottery or office flags.
     */
    public void setScreens(List<ProgramFile> screens) {
        this.screens = screens;
    }

    public void setSelectFile(String selectFile) {
        this.selectFile = selectFile;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        // Leaves out monitors, screens, the derived flags, the selection and the pre-plan ids.
        return "ProjectInfo{" +
                "projectName='" + projectName + '\'' +
                ", mediaLibs=" + mediaLibs +
                ", blackScreen=" + blackScreen +
                ", mute=" + mute +
                ", volume=" + volume +
                ", canvasPosition=" + canvasPosition +
                ", programFiles=" + programFiles +
                '}';
    }

}
