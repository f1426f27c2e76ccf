package util;

import android.widget.SeekBar;

import io.reactivex.Observable;

/**
 * Seek-bar listener that runs one request when the user lets go of the bar: the subclass builds it
 * in run(), which handles its own result and errors.
 */
public abstract class Task implements SeekBar.OnSeekBarChangeListener {

    public abstract Observable run();

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        run().subscribe(result -> {
        }, error -> {
        });
    }
}
