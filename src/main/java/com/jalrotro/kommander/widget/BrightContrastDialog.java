/*
 * Edits two 0–255 device values with two seek bars and shows each number beside its bar. On open
 * it reads the current values into the bars. After that, any bar change schedules a single write
 * of both values through PollHandler 300 ms later. ok sends 18 fix packages, one per index, each
 * carrying both values, behind a progress dialog, and closes both dialogs when all of them
 * complete.
 */
package com.jalrotro.kommander.widget;

import app.result.ServiceLocator;

import io.reactivex.Observable;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.TcpPackage;

import java.util.ArrayList;
import java.util.List;

public class BrightContrastDialog extends Dialog {
    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.info)
    TextView info;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;

    @BindView(R.id.info2)
    TextView info2;
    @BindView(R.id.seek_bar2)
    SeekBar mSeekBar2;

    /**
     * PollHandler raises this flag while a write is in flight, so a later write waits instead of
     * overlapping it.
     */
    boolean sending = false;
    Handler handler = new PollHandler(this);
    DeviceConnection client = ServiceLocator.get();

    public BrightContrastDialog(Context context) {
        super(context, 2131755709);
        setContentView(2131492947);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        // Progress
        mSeekBar.setMax(255);
        // The value is set before the listener is attached, so this initial 128 triggers no write.
        mSeekBar.setProgress(128);
        info.setText(String.valueOf(128));
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                info.setText(String.valueOf(progress));
                // Only one message 1 is queued at a time. Changes made while it is pending fold
                // into a single write, which reads both bars when it fires.
                if(!handler.hasMessages(1))
                    handler.sendEmptyMessageDelayed(1, 300);
            }
        });

        // Progress
        mSeekBar2.setMax(255);
        mSeekBar2.setProgress(128);
        info2.setText(String.valueOf(128));
        mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                info2.setText(String.valueOf(progress));
                if(!handler.hasMessages(1))
                    handler.sendEmptyMessageDelayed(1, 300);
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the pending message prevents a write after the dialog has closed.
                handler.removeMessages(1);
            }
        });

        client.sendPackageAsync(TcpPackage.createRead())
                .subscribe(p -> applyReadResult((TcpPackage) p), e -> showErrorAndDismiss(this, (Throwable) e));

        setTitle(2131689757);
    }

    private void applyReadResult(TcpPackage tcpPackage) {

        byte[] buffer = tcpPackage.getBytes();

        // & 0xFF turns the signed byte into 0–255, so byte -56 becomes 200. Byte 0 feeds the
        // second bar and byte 1 feeds the first. A value that differs from 128 fires the listener,
        // so a write of the values just read follows 300 ms later.
        mSeekBar2.setProgress(buffer[0] & 0xFF);
        mSeekBar.setProgress(buffer[1] & 0xFF);

    }

    private static void onFixSuccess(TcpPackage tcpPackage) {

    }

    private static void showErrorAndDismiss(Dialog dialog, Throwable e) {
        dialog.dismiss();
        // A failed read passes this dialog, but a failed fix passes the progress dialog, so a
        // failed fix leaves this dialog open.
        String ce = KommanderError.valueOf(e);
        ToastUtil.showText(ce);
    }

    private void dismissAll(Dialog dialog) {
        dialog.dismiss();
        this.dismiss();
    }

    @OnClick
    void add() {
        // SeekBar keeps the progress within 0 to max, so stepping past 255 stays at 255. A real
        // change also schedules a write.
        mSeekBar.setProgress(mSeekBar.getProgress() + 1);
    }
    @OnClick
    void add2() { mSeekBar2.setProgress(mSeekBar2.getProgress() + 1); }

    @OnClick
    void close() {
        dismiss();
    }

    @OnClick
    void ok() {
        List observables = new ArrayList<>(18);
        for (int i = 0; i < 18; i++) {
            observables.add(client.sendPackageAsync(TcpPackage.createFix(i, mSeekBar.getProgress(), mSeekBar2.getProgress())));
        }

        final Dialog dialog = new CenteredDialog(getContext());
        dialog.show();

        // merge completes only after all 18 requests complete, and the first error ends the stream
        // and skips dismissAll.
        Observable.merge(observables)
                .subscribe(p -> onFixSuccess((TcpPackage) p),
                        throwable -> showErrorAndDismiss(dialog, (Throwable) throwable),
                        () -> dismissAll(dialog));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Besides the window title, this updates the title view in the layout.
        super.setTitle(title);
        mTitle.setText(title);
    }

    @OnClick
    void sub() {
        mSeekBar.setProgress(mSeekBar.getProgress() - 1);
    }

    @OnClick
    void sub2() { mSeekBar2.setProgress(mSeekBar2.getProgress() - 1); }
}
