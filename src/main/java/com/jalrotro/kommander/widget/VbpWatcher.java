package com.jalrotro.kommander.widget;

class VbpWatcher extends ResolutionSettingDialog.ResolutionAdvanceDialog.NumberTextWatcher {
    private final ResolutionSettingDialog.ResolutionAdvanceDialog advanceDialog;

    VbpWatcher(ResolutionSettingDialog.ResolutionAdvanceDialog advanceDialog) {
        // NumberTextWatcher is an inner class, so its constructor needs the dialog as enclosing
        // instance.
        advanceDialog.super();
        this.advanceDialog = advanceDialog;
    }

    @Override
    public void setValue(int spec) {
        ResolutionSettingDialog.ResolutionAdvanceDialog dialog = advanceDialog;
        dialog.draft.vBackPorch = spec;
    }
}
