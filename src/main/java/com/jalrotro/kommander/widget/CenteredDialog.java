/*
 * A dialog with a fixed theme and layout that is centered in its window and stays open when the
 * user touches outside it.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

public class CenteredDialog extends Dialog {
    public CenteredDialog(Context context) {
        super(context, 2131755710);
        setContentView(2131492939);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        onWindowAttributesChanged(attributes);
        setCanceledOnTouchOutside(false);
    }
}
