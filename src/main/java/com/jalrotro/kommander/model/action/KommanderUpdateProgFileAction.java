package com.jalrotro.kommander.model.action;

import com.jalrotro.kommander.model.ProgramFile;

import java.util.List;

/**
 * EventBus event for the push KommanderMsg_UpdateProgFileList: the new list of program files on
 * the canvas (null when the server sends none).
 */
public class KommanderUpdateProgFileAction {
    public final List<ProgramFile> data;

    public KommanderUpdateProgFileAction(List<ProgramFile> data) {
        this.data = data;
    }
}
