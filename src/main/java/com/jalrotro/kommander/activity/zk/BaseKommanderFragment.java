/*
 * Provides shared behaviour for fragments that control a remote player through a WebSocket client:
 * a volume and mute popup, play-state queries, error toasts and handling of events pushed by the
 * server. The popup works on the whole project when no ProgramFile is given and on a single file
 * otherwise. It sends requests through wsClient and keeps projectInfo or the ProgramFile in step
 * with what the server accepts. Changes are reported to the caller through a subject, which
 * completes when the popup closes. Pushed events arrive on the main thread through EventBus and go
 * to empty hook methods that subclasses override.
 */
package com.jalrotro.kommander.activity.zk;

import org.greenrobot.eventbus.Subscribe;

import app.result.JsonUtils;
import app.result.OptionalValue;
import app.result.ViewUtils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import io.reactivex.disposables.Disposable;

import com.google.gson.reflect.TypeToken;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.model.ProjectInfo;
import com.jalrotro.kommander.model.Schedule;
import com.jalrotro.kommander.widget.TimedProgressDialog;

import java.util.List;

import logging.Logger;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Observable;

public abstract class BaseKommanderFragment extends BaseFragment {
    /**
     * Both fields must be assigned before the popup, mute or play-state methods run, because those
     * methods use them without a null check.
     */
    public ProjectInfo projectInfo;
    public WSClient wsClient;

    private Disposable disposable;


    /**
     * Returns a PublishSubject that emits an OptionalValue after each accepted change. The value
     * holds programFile, or is empty for project volume. Subscribers that join late miss earlier
     * emissions.
     */
    public Observable showVolumePopup(View view, ProgramFile programFile) {

        PublishSubject<OptionalValue<ProgramFile>> emitter = PublishSubject.create();


        View contentView = View.inflate(context, R.layout.media_volume_pop, null);
        ImageView ivMute = contentView.findViewById(R.id.iv_mute);
        SeekBar seekBar = contentView.findViewById(R.id.seekBar);


        if (programFile == null) {
            // 节目音量 静音
            seekBar.setProgress(projectInfo.getVolume());
            // The icon shows muted when the flag is set or the volume is 0. For example, volume 0
            // with mute false still shows as muted.
            ivMute.setSelected(projectInfo.isMute() || projectInfo.getVolume() == 0);
        } else {
            // 帧音量 静音
            wsClient.requestAs(KommanderMsg.getVolume(programFile.getId()), JSONObject.class)
                    .subscribe(optVolumeResp -> {
                        // The reply's integer "volume" field replaces the cached value. If the
                        // field is missing, getInt throws, the ignoring error handler receives the
                        // exception, and the cached value stays.
                        programFile.setVolume(((OptionalValue<JSONObject>) optVolumeResp).get().getInt("volume"));
                        seekBar.setProgress(programFile.getVolume());
                    }, it -> ignoreError((Throwable) it));


            // The cached volume is shown at once, and the server reply above may later overwrite
            // it.
            seekBar.setProgress(programFile.getVolume());
            ivMute.setSelected(programFile.isbMute());
        }

        ivMute.setOnClickListener(v -> toggleMute(programFile, ivMute, emitter, v));

        // Bar changes go to VolumeSeekAction, which shares this popup's icon and emitter.
        seekBar.setOnSeekBarChangeListener(new VolumeSeekAction(this, seekBar, programFile, ivMute, emitter));

        PopupWindow window = ViewUtils.createPopup(contentView);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ViewUtils.showAnchored(window, view, true);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                emitter.onComplete();
            }
        });


        return emitter;
    }

    private static void ignoreError(Throwable it) {
    }

    public void updateThumbnailImage(String programFileId, String url) {

    }

    /**
     * Inverts the cached flag and sends it to the server. The flag, the icon and the emitter
     * change only after a successful response. A failure shows a toast and leaves them unchanged.
     */
    private void toggleMute(ProgramFile programFile, ImageView ivMute,
                            PublishSubject<OptionalValue<ProgramFile>> emitter, View v) {
        boolean mute;
        KommanderMsg mute1;
        if (programFile == null) {
            mute = !projectInfo.isMute();
            mute1 = KommanderMsg.mute(mute);
        } else {
            mute = !programFile.isbMute();
            mute1 = KommanderMsg.muteMedia(programFile.getId(), mute);
        }

        wsClient.requestAs(mute1, Object.class)
                .subscribe(response -> {
                    if (programFile == null) {
                        projectInfo.setMute(mute);
                        ivMute.setSelected(mute);
                    } else {
                        programFile.setbMute(mute);
                        ivMute.setSelected(mute);
                    }
                    emitter.onNext(OptionalValue.ofNullable(programFile));
                }, it -> {
                    showError((Throwable) it);
                });
    }

    public void updatePlayState(String id, int curPost, int duration, int playStutas) {

    }

    /**
     * A null file resets the display through updatePlayState(null, 0, 0, 0) without sending a
     * request. Otherwise the reply's curPos, duration and state go to the hook, and failures are
     * ignored.
     */
    public void requestPlayState(ProgramFile programFile) {
        if (programFile == null) {
            updatePlayState(null, 0, 0, 0);
            return;
        }
        wsClient.requestAs(KommanderMsg.getFilePlayState(programFile.getId()), JSONObject.class)
                .subscribe(result -> {
                    JSONObject response = ((OptionalValue<JSONObject>) result).get();
                    int curPost = response.getInt("curPos");
                    int duration = response.getInt("duration");
                    int playStutas = response.getInt("state");
                    updatePlayState(programFile.getId(), curPost, duration, playStutas);
                }, it -> ignoreLoadError((Throwable) it));
    }

    private static void ignoreLoadError(Throwable it) {
    }

    public void showToast(String msg) {
        new TimedProgressDialog(getActivity()).showMessage(msg);
    }


    /**
     * Converts the throwable into a user message through KommanderError, shows it and logs the
     * throwable.
     */
    public void showError(Throwable throwable) {
        String message = KommanderError.valueOf(throwable);
        showToast(message);
        Logger.error(throwable);
    }

    public void updateSchedule(List<Schedule> scheduleList) {
    }

    @Override
    public void onDestroyView() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroyView();
    }

    /**
     * EventBus calls this on the main thread. Action strings not listed below have no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction tunnelMsg) {
        switch (tunnelMsg.action) {
            case "KommanderMsg_UpdateThumbnailImage":
                if (tunnelMsg.data != null) {
                    updateThumbnailImage(tunnelMsg.data.optString("id"), tunnelMsg.data.optString("image"));
                }
                break;
            case "KommanderMsg_UpdateProgFilePlayState":
                // curPos and duration are read as text and then parsed, so they must hold integer
                // strings. state is read directly as an int.
                int curPos = Integer.parseInt(tunnelMsg.data.optString("curPos"));
                int duration = Integer.parseInt(tunnelMsg.data.optString("duration"));
                int playStutas = tunnelMsg.data.optInt("state");
                updatePlayState(tunnelMsg.data.optString("id"), curPos, duration, playStutas);
                break;
            case "KommanderMsg_UpdateSchedule":
                // A missing schedule array is passed on as null rather than as an empty list.
                if (tunnelMsg.data2 == null) {
                    updateSchedule(null);
                } else {
                    // The array is turned back into a JSON string so that Gson can build a
                    // List<Schedule> from the generic TypeToken type.
                    updateSchedule(JsonUtils.getGson().fromJson(tunnelMsg.data2.toString(), new TypeToken<List<Schedule>>() {
                    }.getType()));
                }
                break;

        }
    }
}
