/*
 * A modal progress dialog that the user cannot cancel and that can close itself on a timer. show()
 * clears any pending close. Unless KommanderMgr.getZkCommandProcess() is true, it then hides the
 * spinner and dismisses after 3000 ms. showMessage() replaces it with an AlertDialog.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;

public class TimedProgressDialog extends Dialog {
    TextView messageView;
    ProgressBar progressBar;
    /**
     * The handler uses the looper of the thread that constructs the dialog, so dismissTask runs on
     * that thread.
     */
    private Handler handler = new Handler();
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    public TimedProgressDialog(Context context) {
        super(context, 2131755710);
        setContentView(2131492930);
        messageView = findViewById(R.id.text_message);
        progressBar = findViewById(R.id.progress);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        onWindowAttributesChanged(attributes);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void hideAfterDelay(long delayMillis) {
        // The spinner stays hidden for the whole countdown, which is 3000 ms when called from
        // show().
        progressBar.setVisibility(View.GONE);
        // show() removes any pending dismissTask before a new one is queued here.
        handler.postDelayed(dismissTask, delayMillis);
    }

    /**
     * 显示信息，显示AlertDialog，对话框关闭其进度也消失
     */
    public void showMessage(String message) {
        // The timer is cancelled because this method dismisses the dialog itself a few lines
        // below.
        handler.removeCallbacks(dismissTask);
        new AlertDialog(getContext()).setMessageText(message)
                .setOkButton(2131689528, null).show();
        dismiss();
    }

    @Override
    public void show() {
        handler.removeCallbacks(dismissTask);
        super.show();
        // When this returns true no timer is queued, so the dialog stays up until dismiss() or
        // showMessage() is called.
        if (!KommanderMgr.getInstance().getZkCommandProcess()) {
            hideAfterDelay(3000);
        }
    }
}
