/*
 * Performs the delayed writes for BrightContrastDialog. Message 1 sends both bar values, unless a
 * write is still in flight, in which case it reschedules itself 300 ms later. The owner's sending
 * flag is raised before each send and cleared on success or on error.
 */
package com.jalrotro.kommander.widget;

import android.os.Handler;
import android.os.Message;

import com.jalrotro.kommander.model.TcpPackage;

class PollHandler extends Handler {
    final BrightContrastDialog owner;

    PollHandler(BrightContrastDialog owner) {
        super();
        this.owner = owner;
    }

    private void onWriteSuccess(TcpPackage tcpPackage) {
        owner.sending = false;
    }

    private void onWriteError(Throwable e) {
        owner.sending = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            // A write is still in flight: try again later
            if(owner.sending) {
                if(!hasMessages(1))
                    sendEmptyMessageDelayed(1, 300);
                return;
            }
            owner.sending = true;
            owner.client.sendPackageAsync(TcpPackage.createWrite(owner.mSeekBar.getProgress(), owner.mSeekBar2.getProgress()))
                    .subscribe(t -> onWriteSuccess((TcpPackage) t), e -> onWriteError((Throwable) e));
        }
    }
}
