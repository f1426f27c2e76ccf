/*
 * Handles the name confirmed in the save dialog by sending the trimmed name as a new preplan. On
 * success, the returned Media is appended to the first media library of type 8, its lists are
 * reloaded if the root tag is selected, and the dialog closes. On failure, the error is shown and
 * the dialog stays open in an error state.
 */
package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;

import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.Media;
import com.jalrotro.kommander.model.MediaLib;
import com.jalrotro.kommander.widget.InputDialog;

class InputSubmitListener implements InputDialog.InputConfirmCallback {
    final EditorKommanderFragment fragment;
    final InputDialog dialog;

    InputSubmitListener(EditorKommanderFragment editorKommanderFragment, InputDialog dialog) {
        fragment = editorKommanderFragment;
        this.dialog = dialog;
    }

    @Override
    public boolean onConfirm(String content) {
        content = content.trim();
        String finalName = content;
        fragment.wsClient.requestAs(KommanderMsg.addPreplan(finalName), Media.class).subscribe((result) -> {
            onSubmitSuccess(dialog, (OptionalValue) result);
        }, error -> {
            onSubmitError(dialog, (Throwable) error);
        });
        return true;
    }

    private void onSubmitSuccess(InputDialog dialog, OptionalValue result) {
        for (MediaLib mediaLib : fragment.projectInfo.getMediaLibs()) {
            if (mediaLib.getType() == 8) {
                // The same Media object is added to both getProcessData() and getData(), so the
                // two lists stay in step.
                mediaLib.getProcessData().add((Media) result.get());
                mediaLib.getData().add((Media) result.get());
                if (fragment.resourceCallback.isRootSelected()) {
                    EditorKommanderFragment.getResourceHelper(fragment).reloadMediaLibs();
                }
                break;
            }
        }
        dialog.dismiss();
    }

    private void onSubmitError(InputDialog dialog, Throwable e) {
        fragment.showError(e);
        dialog.showError("");
    }
}
