/*
 * Dialog with a seek bar, plus and minus buttons and a text copy of the value, which reports the
 * chosen progress to a ProgressListener at most once per 300 ms window. Each change updates the
 * text at once and schedules message 1 if none is pending. The handler then reports the bar's
 * progress as it is when the message is delivered. Dismissing removes a pending message, so no
 * report follows closing.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;

public class ProgressDialog extends Dialog {
    @BindView(R.id.mSeekBar)
    SeekBar mSeekBar;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.info)
    TextView info;

    public ProgressDialog(Context context,
                          int progress,
                          int total,
                          ProgressListener listener) {
        super(context, 2131755709);
        setContentView(2131492946);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        mSeekBar.setMax(total);
        // The initial progress is set before the change listener is attached, so opening the
        // dialog sends no report.
        mSeekBar.setProgress(progress);

        info.setText(String.valueOf(progress));
        this.listener = listener;

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                info.setText(String.valueOf(progress));
                // report the progress at most once every 300 ms
                if (!handler.hasMessages(1)) {
                    // Changes at 0, 100 and 250 ms give a single report at about 300 ms, carrying
                    // the value current then rather than the one that scheduled it.
                    handler.sendEmptyMessageDelayed(1, 300L);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeMessages(1);
            }
        });
    }

    /**
     * Built in a field initializer, which runs before the constructor body, so it exists when the
     * seek bar listener first fires. The no-argument Handler uses the looper of the thread that
     * creates the dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (ProgressDialog.this.listener != null) {
                    ProgressDialog.this.listener.onProgress(mSeekBar.getProgress());
                }
            }
        }
    };

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    ProgressListener listener;

    public interface ProgressListener {
        void onProgress(int progress);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @OnClick(R.id.add)
    void add() {
        ProgressBar mSeekBar = this.mSeekBar;
        // ProgressBar keeps progress within 0..max, so a press at either end leaves the value as
        // is. Any real change passes through onProgressChanged, just like a drag.
        mSeekBar.setProgress(mSeekBar.getProgress() + 1);
    }

    @OnClick(R.id.sub)
    void sub() {
        ProgressBar mSeekBar = this.mSeekBar;
        mSeekBar.setProgress(mSeekBar.getProgress() - 1);
    }
}
