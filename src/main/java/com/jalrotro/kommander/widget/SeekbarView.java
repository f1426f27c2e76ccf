/*
 * Shows playback progress for one remote file and lets the user seek within it. bind sets the
 * file, start position and length, then either starts or stops a loop in run that moves the bar
 * every 60 ms by wall-clock time since bind; pause and detaching stop the loop. While the user
 * drags the bar, run leaves the bar alone, and releasing it sends a seek request through WSClient.
 * A checkbox's state is stored in Settings under the file id.
 */
package com.jalrotro.kommander.widget;

import app.result.OptionalValue;
import app.result.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;

import logging.Logger;

public class SeekbarView extends FrameLayout implements Runnable, SeekBar.OnSeekBarChangeListener {


    SeekBar seekBar;
    TextView currentTimeView;
    TextView totalTimeView;
    /**
     * Wall-clock time of the last bind in ms; run adds the elapsed time to startProgress.
     */
    long startTime = 0;
    boolean playing = false;
    /**
     * True while the user drags the bar and for a short time after a successful seek, so run does
     * not overwrite the position.
     */
    boolean tracking = false;
    /**
     * Position passed to bind; pause puts the bar back here.
     */
    int startProgress = 0;

    private String fileName;
    private WSClient client;
    private String playingFileId;
    CheckBox checkBox;

    public SeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    static String getFileId(SeekbarView seekbarView) {
        return seekbarView.playingFileId;
    }

    private void init() {
    }

    /**
     * Builds HH:MM:SS:mmm with zero padding. Example: 3723456 gives 3723 seconds, 3 seconds, 62
     * minutes, 2 minutes and 1 hour, so "01:02:03:456". Hours above 99 simply take more digits.
     */
    private static String formatTime(int totalMillis) {
        StringBuilder sb = new StringBuilder(14);
        int millis = totalMillis % 1000;
        int totalSeconds = totalMillis / 1000;
        int seconds = totalSeconds % 60;
        int totalMinutes = totalSeconds / 60;
        int minutes = totalMinutes % 60;
        int hours = totalMinutes / 60;
        if (hours == 0) {
            sb.append('0');
            sb.append('0');
        } else if (hours < 10) {
            sb.append('0');
            sb.append(hours);
        } else {
            sb.append(hours);
        }
        sb.append(':');
        if (minutes == 0) {
            sb.append('0');
            sb.append('0');
        } else if (minutes < 10) {
            sb.append('0');
            sb.append(minutes);
        } else {
            sb.append(minutes);
        }
        sb.append(':');
        if (seconds == 0) {
            sb.append('0');
            sb.append('0');
        } else if (seconds < 10) {
            sb.append('0');
            sb.append(seconds);
        } else {
            sb.append(seconds);
        }
        sb.append(':');
        if (millis == 0) {
            sb.append('0');
            sb.append('0');
            sb.append('0');
        } else if (millis < 10) {
            sb.append('0');
            sb.append('0');
            sb.append(millis);
        } else if (millis < 100) {
            sb.append('0');
            sb.append(millis);
        } else {
            sb.append(millis);
        }
        return sb.toString();
    }

    /**
     * Cancels the pending tick and puts the bar back at the bind position.
     */
    public void pause() {
        playing = false;
        removeCallbacks(this);
        seekBar.setProgress(startProgress);
    }

    /**
     * Runs one tick now, and that tick re-posts itself every 60 ms while playing stays true.
     */
    public void play() {
        playing = true;
        run();
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * A null file name hides the view and skips the rest, though the name and client are still
     * stored. time and max are treated as milliseconds by run and formatTime; state 1 plays and
     * any other value pauses.
     */
    public void bind(WSClient client, String fileName, int time, int max, int state) {
        this.fileName = fileName;
        this.playingFileId = fileName;
        this.client = client;
        if (fileName == null) {
            hide();
            return;
        }
        setVisibility(VISIBLE);
        startProgress = time;
        startTime = System.currentTimeMillis();
        seekBar.setMax(max);
        totalTimeView.setText(formatTime(max));
        if (state == 1) {
            play();
        } else {
            pause();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        playing = false;
        // Stops the tick loop once the view leaves the window.
        getHandler().removeCallbacks(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.seekBar);
        currentTimeView = findViewById(R.id.currentTimeView);
        totalTimeView = findViewById(R.id.totalTimeView);
        seekBar.setOnSeekBarChangeListener(this);
        checkBox = findViewById(R.id.checkbox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Saves only when a file is bound, keyed by its id.
                    if (getFileId(SeekbarView.this) != null) {
                        Settings.getInstance().putBoolean(getFileId(SeekbarView.this), isChecked);
                    }
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for timer updates and user drags alike, so the time label follows both.
        currentTimeView.setText(formatTime(progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        tracking = true;
    }

    private void resetTracking() {
        tracking = false;
    }

    private void onSeekDone(OptionalValue t) {
        // A successful seek keeps tracking set for 300 ms more before run may move the bar; a
        // failure clears it at once.
        getHandler().postDelayed(this::resetTracking, 300);
    }

    private void onSeekError(Throwable throwable) {
        tracking = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Logger.log(seekBar.getProgress());
        // The request carries the file name, the released position and whether the checkbox is
        // ticked, which is false when the layout has no checkbox.
        client.requestAs(KommanderMsg.seekFile(fileName, seekBar.getProgress(), checkBox != null && checkBox.isChecked()), Object.class).subscribe(t -> onSeekDone((OptionalValue) t), throwable -> onSeekError((Throwable) throwable));
    }

    @Override
    public void run() {
        if (playing) {
            if (!tracking) {
                long time = System.currentTimeMillis();
                long passed = time - startTime;
                // Progress is startProgress plus the time since bind; for example, bound at 5000
                // ms and ticked 2000 ms later, the bar shows 7000.
                seekBar.setProgress((int) (startProgress + passed));
            }
            // Removing before posting keeps at most one pending tick, so repeated play calls don't
            // start parallel loops.
            getHandler().removeCallbacks(this);
            getHandler().postDelayed(this, 60);
        }
    }
}
