/*
 * Shows a small cancelable dialog whose seek bar sets a brightness value and sends it to a device
 * without flooding it. Each progress change, from dragging or from the add and sub buttons,
 * updates the number label at once. If no message 1 is queued on the SeekHandler, it also
 * schedules one. When that message runs, the handler reads the bar's current progress and sends
 * one request over the located connection. It uses the pending flag to wait for the previous
 * request.
 */
package com.jalrotro.kommander.widget;

import app.result.GradientTextSpan;
import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.UdpConnection;

public class BrightnessLiteDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {
  @BindView(R.id.title)
  TextView mTitle;

  @BindView(R.id.seek_bar)
  SeekBar seekBar;

  @BindView(R.id.seek_bar_desc)
  TextView seekBarDesc;

  /**
   * Set by SeekHandler while a request is in flight and cleared when that request ends.
   */
  boolean pending = false;
  Handler handler = new SeekHandler(this);

  UdpConnection client;

  public BrightnessLiteDialog(Context context, int brightness) {
    super(context, R.style.LiteDialog);
    setContentView(R.layout.dialog_brightness_lite);
    ButterKnife.bind(this);

    client = ServiceLocator.get();
    // mTitle must already be bound here, because setTitle writes the gradient text into it.
    setTitle(mTitle.getText());

    setCancelable(true);
    setCanceledOnTouchOutside(true);

    // The listener is attached only after the initial value is set, so opening the dialog sends
    // nothing.
    seekBar.setProgress(brightness);
    seekBarDesc.setText(String.valueOf(brightness));
    seekBar.setOnSeekBarChangeListener(this);
  }

  @OnClick
  void add() {
    // setProgress keeps the value within the bar's range and triggers onProgressChanged, so button
    // presses go through the same throttled send.
    seekBar.setProgress(seekBar.getProgress() + 1);
  }

  @OnClick
  void sub() {
    seekBar.setProgress(seekBar.getProgress() - 1);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    String titleStr = title.toString();
    CharSequence gradient = GradientTextSpan.applyGradient(titleStr, 0xFF5ED4DB, 0xFF2086B0);
    mTitle.setText(gradient);
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    seekBarDesc.setText(String.valueOf(progress));
    // Example: dragging to 10, 20 and 30 within 200 ms queues one message. When it runs, the
    // handler reads 30 and sends only that value.
    if (!handler.hasMessages(1)) {
      // 200ms 内只发送一次
      handler.sendEmptyMessageDelayed(1, 200);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {
  }

}
