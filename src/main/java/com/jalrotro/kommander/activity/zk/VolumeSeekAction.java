/*
 * Turns the current SeekBar position into a volume request and applies the new level to local
 * state once that request is subscribed. With a null ProgramFile it sets the project volume and
 * derives the mute flag from it; otherwise it sets only that file's volume. Each applied change is
 * announced on the emitter that the volume popup shares.
 */
package com.jalrotro.kommander.activity.zk;

import app.result.OptionalValue;
import util.Task;

import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProgramFile;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Observable;

class VolumeSeekAction extends Task {

    final BaseKommanderFragment fragment;
    final SeekBar bar;
    final ProgramFile programFile;
    final ImageView muteIcon;
    final PublishSubject<OptionalValue<ProgramFile>> emitter;

    VolumeSeekAction(BaseKommanderFragment fragment, SeekBar bar, ProgramFile programFile, ImageView iv_mute, PublishSubject<OptionalValue<ProgramFile>> emitter) {
        this.fragment = fragment;
        this.bar = bar;
        this.programFile = programFile;
        muteIcon = iv_mute;
        this.emitter = emitter;
    }

    /**
     * Returns an empty Observable, and sends nothing, when the bar already matches the cached
     * volume. The returned stream does nothing until a caller subscribes to it.
     */
    @Override
    public Observable run() {
        int progress = bar.getProgress();
        KommanderMsg request;
        if (programFile == null) {
            if (fragment.projectInfo.getVolume() == progress) {
                return Observable.empty();
            }
            request = KommanderMsg.volume(progress);
        } else {
            if (programFile.getVolume() == progress) {
                return Observable.empty();
            }
            request = KommanderMsg.setVolume(programFile.getId(), progress);
        }
        return fragment.wsClient.requestAs(request, Object.class)
                // local state is updated as soon as the request is subscribed
                .doOnSubscribe(subscription -> {
                    if (programFile == null) {
                        fragment.projectInfo.setVolume(progress);
                        // Volume 0 marks the project muted and any other level unmutes it. For
                        // example, moving from 0 to 35 clears mute and deselects the icon.
                        fragment.projectInfo.setMute(progress == 0);
                        muteIcon.setSelected(fragment.projectInfo.isMute());
                    } else {
                        // For a file, the mute flag and the icon are left as they are.
                        programFile.setVolume(progress);
                    }
                    emitter.onNext(OptionalValue.ofNullable(programFile));
                })
                .doOnError(e -> fragment.showError((Throwable) e))
                ;
    }
}
