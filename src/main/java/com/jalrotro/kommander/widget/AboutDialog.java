/*
 * Holds the title, image, message and two button views of a dialog, which AboutDialog_ViewBinding
 * fills in and clears.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutDialog extends Dialog {

    TextView mTitle;
    ImageView mImageView;
    TextView mMessage;
    TextView btnOk;
    View btnClose;

    protected AboutDialog() {
        super(null);
    }
}
