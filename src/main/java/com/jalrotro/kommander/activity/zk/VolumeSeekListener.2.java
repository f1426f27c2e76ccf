package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;

import android.widget.SeekBar;

import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONObject;

/**
 * 音量进度条监听者
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Sends a volume change only when the user releases the thumb, not while dragging.
     */
    private final LiteKommanderFragment fragment;

    VolumeSeekListener(LiteKommanderFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Nothing is sent if the released position equals the model's current volume.
        if (fragment.projectInfo.getVolume() != seekBar.getProgress())
            fragment.wsClient.requestAs(KommanderMsg.volume(seekBar.getProgress()), JSONObject.class)
                    .subscribe(this::applyVolume, this::onVolumeFailed);
    }

    private void applyVolume(OptionalValue<JSONObject> r) {
        int v = r.get().optInt("volume");
        fragment.projectInfo.setVolume(v);
        // The device's reply decides the value, and a volume of 0 counts as muted.
        fragment.projectInfo.setMute(v == 0);
        fragment.btnActionMute.setSelected(fragment.projectInfo.isMute());
        fragment.projectInfo.setVolume(v);
    }

    private void onVolumeFailed(Throwable e) {
        fragment.showError(e);
    }
}
