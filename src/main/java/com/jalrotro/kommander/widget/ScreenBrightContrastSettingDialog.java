/*
 * Shows and adjusts a screen's brightness and contrast over a WSClient. The constructor requests
 * the current values and shows the dialog once they load. Seek bar moves and the step buttons then
 * post message 1 for brightness or 2 for contrast, 300 ms later, to BrightContrastHandler. The
 * handler sends them one request at a time using the shared sending flag. Both bars run 0..200 and
 * stand for -100..100.
 */
package com.jalrotro.kommander.widget;

import app.result.OptionalValue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ScreenBrightContrastSettingDialog extends Dialog {

    WSClient client;
    /**
     * True while a set request is in flight; BrightContrastHandler sets and clears it, and delays
     * messages while it is true.
     */
    boolean sending = false;

    @BindView(R.id.btnClose)
    View btnClose;

    @BindView(R.id.seekBarBright)
    SeekBar mSeekBar;

    @BindView(R.id.seekBarContrast)
    SeekBar mSeekBar2;

    @BindView(R.id.seekBarBrightText)
    TextView info;

    @BindView(R.id.seekBarContrastText)
    TextView info2;

    protected Context context;

    /**
     * Built in a field initializer, before the constructor body runs, so the seek bar listeners
     * can use it. It is tied to the looper of the thread that creates the dialog.
     */
    Handler handler = new BrightContrastHandler(this);


    @OnClick
    void add() {
        // setProgress keeps the value within 0..max and fires onProgressChanged only on a change.
        // At either end a step click changes nothing and sends nothing.
        mSeekBar.setProgress(mSeekBar.getProgress() + 1);
    }

    @OnClick
    void add1() {
        mSeekBar2.setProgress(mSeekBar2.getProgress() + 1);
    }

    @OnClick
    void sub() {
        mSeekBar.setProgress(mSeekBar.getProgress() - 1);
    }

    @OnClick
    void sub1() {
        mSeekBar2.setProgress(mSeekBar2.getProgress() - 1);
    }

    public ScreenBrightContrastSettingDialog(Context context, WSClient client) {
        super(context, R.style.dialog_fullscreen);
        setContentView(R.layout.dialog_screen_bright_contrast_settings);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        this.client = client;
        this.context = context;

        // Progress 100 is the zero point of -100..100.
        mSeekBar.setMax(200);
        mSeekBar2.setMax(200);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label shows the signed value at once; progress 80 shows -20.
                info.setText(String.valueOf(progress - 100));
                // Coalesces rapid moves: at most one message per bar waits at a time. The handler
                // reads the bar's progress when the message fires, so the latest value is sent.
                if (!handler.hasMessages(1)) {
                    handler.sendEmptyMessageDelayed(1, 300);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                info2.setText(String.valueOf(progress - 100));
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessageDelayed(2, 300);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Closing the dialog drops any pending send messages; a request already in flight is not
        // cancelled.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                handler.removeMessages(1);
                handler.removeMessages(2);
            }
        });
        btnClose.setOnClickListener(this::onCloseClick);

        // The dialog appears only after this reply. If the request fails, the error is logged and
        // the dialog is not shown from here.
        client.requestAs(KommanderMsg.getScreenContrastLight(), JSONObject.class).subscribe(opt -> onInfoLoaded((OptionalValue) opt), e -> onLoadError((Throwable) e));
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onInfoLoaded(OptionalValue opt) throws JSONException {
        Logger.log(opt.get());
        // Device values -100..100 are shifted onto progress, so light 20 sets 120. Any value that
        // moves a bar from 0 also fires its listener, so that value is sent back once after 300
        // ms.
        mSeekBar.setProgress(((JSONObject) opt.get()).getInt("light") + 100);
        mSeekBar2.setProgress(((JSONObject) opt.get()).getInt("contrast") + 100);
        show();
    }

    private static void onLoadError(Throwable throwable) {
        Logger.log(throwable);
    }
}
