/*
 * Sends the brightness dialog's current seek bar value to the device, one request at a time. Each
 * message reads the progress when it runs, not when it was queued. It builds a frame chosen by the
 * client's deviceType. It then sets the dialog's pending flag until the request reports a result,
 * an error or completion.
 */
package com.jalrotro.kommander.widget;

import app.frame.ConfigCommands;
import app.frame.ControllerCommands;
import app.frame.Frame;
import app.frame.ProtocolCommands;

import android.os.Handler;
import android.os.Message;

class SeekHandler extends Handler {

  private final BrightnessLiteDialog owner;

  SeekHandler(BrightnessLiteDialog owner) {
    this.owner = owner;
  }

  private void onResult(Frame frame) {
    owner.pending = false;
  }

  private void onError(Throwable throwable) {
    owner.pending = false;
  }

  private void onComplete() {
    owner.pending = false;
  }

  @Override
  public void handleMessage(Message msg) {
    super.handleMessage(msg);
    // 上一次请求未完成，稍后重试
    if (owner.pending) {
      // Retrying with message 1 also keeps the dialog's hasMessages(1) check true, so no second
      // message gets queued meanwhile.
      sendEmptyMessageDelayed(1, 200);
      return;
    }
    int progress = owner.seekBar.getProgress();
    final Frame cmd;
    switch (owner.client.deviceType) {
      // deviceType 2 and 3 get their own frames; 1 and any other value use buildSelect.
      case 2:
	cmd = ProtocolCommands.buildHold(progress);
	break;
      case 3:
	cmd = ControllerCommands.setLogo(progress);
	break;
      case 1:
      default:
	cmd = ConfigCommands.buildSelect(progress);
    }
    // Set before sending, so a message that runs before the reply arrives waits and retries.
    owner.pending = true;
    owner.client.sendRequest(cmd)
	    .subscribe(t -> onResult((Frame) t), e -> onError((Throwable) e), this::onComplete);
  }
}
