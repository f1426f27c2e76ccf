package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;

import android.widget.SeekBar;

import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONObject;

/**
 * Sends the volume only when the user releases the seek bar, so a drag produces one request.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final EditorKommanderFragment.ActionBarPad pad;
    final EditorKommanderFragment fragment;

    VolumeSeekListener(EditorKommanderFragment.ActionBarPad pad, EditorKommanderFragment editorKommanderFragment) {
        this.pad = pad;
        fragment = editorKommanderFragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No request is sent when the bar ends at the volume already stored.
        if (fragment.projectInfo.getVolume() != seekBar.getProgress()) {
            fragment.wsClient.requestAs(KommanderMsg.volume(seekBar.getProgress()), JSONObject.class).W((result) -> {
                onVolumeChanged((OptionalValue) result);
            }, error -> {
                onVolumeError((Throwable) error);
            });
        }
    }

    /**
     * The volume returned by the server is stored, not the bar position. A volume of 0 also marks
     * the project muted and selects the mute button.
     */
    private void onVolumeChanged(OptionalValue result) {
        int volume = ((JSONObject) result.get()).optInt("volume");
        fragment.projectInfo.setVolume(volume);
        fragment.projectInfo.setMute(volume == 0);
        pad.btnMute.setSelected(fragment.projectInfo.isMute());
        fragment.projectInfo.setVolume(volume);
    }

    private void onVolumeError(Throwable error) {
        fragment.showError(error);
    }
}
