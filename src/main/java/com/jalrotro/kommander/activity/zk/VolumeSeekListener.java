/*
 * Sends the project volume when the user finishes dragging a seek bar. It then stores the volume
 * the server returns in the fragment's projectInfo, marks the project muted when that volume is
 * zero and shows this on the mute view. Two package-level constructors take the mute view from
 * either the tablet bar or a LiteKommanderFragment and delegate to a private one.
 */
package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;

import android.view.View;
import android.widget.SeekBar;

import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONObject;

/**
 * 音量进度条监听者
 * Sends the volume only when the user releases the seek bar, so a drag produces one request.
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final BaseKommanderFragment fragment;
    /**
     * The mute button that follows the volume: the tablet bar's global btnMute, or Lite's
     * btnActionMute.
     */
    final View muteView;

    VolumeSeekListener(EditorKommanderFragment.ActionBarPad pad, EditorKommanderFragment editorKommanderFragment) {
        this(editorKommanderFragment, pad.btnMute);
    }

    VolumeSeekListener(LiteKommanderFragment fragment) {
        this(fragment, fragment.btnActionMute);
    }

    private VolumeSeekListener(BaseKommanderFragment fragment, View muteView) {
        this.fragment = fragment;
        this.muteView = muteView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // No request is sent when the bar ends at the stored volume, for example a tap that leaves
        // it at 40 when projectInfo already holds 40.
        if (fragment.projectInfo.getVolume() != seekBar.getProgress()) {
            fragment.wsClient.requestAs(KommanderMsg.volume(seekBar.getProgress()), JSONObject.class).subscribe((result) -> {
                onVolumeChanged((OptionalValue) result);
            }, error -> {
                onVolumeError((Throwable) error);
            });
        }
    }

    private void onVolumeChanged(OptionalValue result) {
        int volume = ((JSONObject) result.get()).optInt("volume");
        fragment.projectInfo.setVolume(volume);
        // Mute follows the server's value: a returned volume of 0 selects the mute view, and any
        // other value clears it.
        fragment.projectInfo.setMute(volume == 0);
        muteView.setSelected(fragment.projectInfo.isMute());
    }

    private void onVolumeError(Throwable error) {
        fragment.showError(error);
    }
}
