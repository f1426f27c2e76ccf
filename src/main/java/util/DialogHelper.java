package util;

import android.content.Context;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.AlertDialog;

/**
 * The app's two stock dialogs on widget.AlertDialog: a confirm question and the privacy agreement.
 * Each reports the user's answer to a Callback once the dialog is closed.
 */
public abstract class DialogHelper {

    public interface Callback {
        void onConfirm(String... strings);

        default void onCancel() {
        }
    }

    public static void showConfirm(String title, String message, Context context, Callback callback) {
        show(context, title, message, R.string.ok, R.string.cancel, callback);
    }

    /**
     * The privacy agreement: accept confirms, decline cancels.
     */
    public static void showAgreement(Context context, Callback callback) {
        show(context, context.getString(R.string.privacy_title), context.getString(R.string.privacy_text),
                R.string.privacy_agree, R.string.privacy_disagree, callback);
    }

    private static void show(Context context, String title, String message, int okText, int cancelText, Callback callback) {
        AlertDialog dialog = new AlertDialog(context);
        dialog.setTitle(title);
        dialog.setMessageText(message)
                .setCloseVisible(false)
                .setOkButton(okText, (d, which) -> {
                    d.dismiss();
                    callback.onConfirm();
                })
                .setCancelButton(cancelText, (d, which) -> {
                    d.dismiss();
                    callback.onCancel();
                })
                .show();
    }
}
