/*
 * Shows a modal message dialog with a title, message, image and up to three buttons, inflated from
 * a layout chosen by the theme. The constructor inflates and binds the views and makes every
 * button dismiss the dialog. The chainable setters then change texts, the image and the visibility
 * of the close button. The cancel and ok setters can replace the default dismiss with a caller's
 * DialogInterface listener.
 */
package com.jalrotro.kommander.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrotro.kommander.R;

public class AlertDialog extends Dialog {

    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.message)
    TextView mMessage;
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.btn_cancel)
    TextView btnCancel;
    @BindView(R.id.btn_close)
    View btnClose;
    @BindView(R.id.imageView)
    ImageView mImageView;
    protected Context context;

    public AlertDialog(Context context) {
        super(context, 2131755709);
        // The layout id comes from the current theme's attribute, and the second argument of
        // getResourceId is used when the theme leaves that attribute unset. The TypedArray must be
        // recycled once it has been read.
        TypedArray attrs = context.getTheme().obtainStyledAttributes(new int[]{2130968617});
        int layoutId = attrs.getResourceId(0, 2131492927);
        attrs.recycle();
        setContentView(layoutId);
        // Neither the back key nor a touch outside closes the dialog, so it closes only through
        // dismiss calls such as the button handlers.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Binding must follow setContentView, because the views are looked up in the content just
        // set. The bound fields stay null until this call.
        ButterKnife.bind(this);
        this.context = context;

        // These are the defaults: each button just dismisses until a setter below replaces its
        // listener.
        btnCancel.setOnClickListener(this::onCancelClicked);
        btnOk.setOnClickListener(this::onOkClicked);
        btnClose.setOnClickListener(this::onCloseClicked);
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void onOkClicked(View view) {
        dismiss();
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    public TextView getCancelButton() {
        return btnCancel;
    }

    public TextView getOkButton() {
        return btnOk;
    }

    public AlertDialog setCloseVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the close button's space in the layout, so the other
        // views do not shift.
        btnClose.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    public AlertDialog setImage(int imgelId) {
        mImageView.setImageResource(imgelId);
        return this;
    }

    public AlertDialog setMessage(int textId) {
        mMessage.setText(textId);
        return this;
    }

    @Override
    public void setTitle(int textId) {
        mTitle.setText(textId);
    }

    @Override
    public void setTitle(CharSequence text) {
        mTitle.setText(text);
    }

    public AlertDialog setMessageText(CharSequence text) {
        mMessage.setText(text);
        return this;
    }

    public AlertDialog setCancelButton(int textId, final DialogInterface.OnClickListener listener) {
        return setCancelButtonText(getContext().getString(textId), listener);
    }

    public AlertDialog setCancelButtonText(CharSequence text, final DialogInterface.OnClickListener listener) {
        btnCancel.setText(text);
        btnCancel.setVisibility(View.VISIBLE);
        // The button is also made visible here. With no listener, a click only dismisses. With a
        // listener, a click only reports BUTTON_NEGATIVE, and the dialog stays open unless the
        // listener dismisses it.
        if (listener == null)
            btnCancel.setOnClickListener(this::onCancelDismissed);
        else
            btnCancel.setOnClickListener(v -> notifyCancelListener(listener, v));
        return this;
    }

    private void onCancelDismissed(View v) {
        dismiss();
    }

    private void notifyCancelListener(DialogInterface.OnClickListener listener, View view) {
        listener.onClick(AlertDialog.this, DialogInterface.BUTTON_NEGATIVE);
    }

    public AlertDialog setOkButton(int textId, final DialogInterface.OnClickListener listener) {
        return setOkButtonText(getContext().getString(textId), listener);
    }

    public AlertDialog setOkButtonText(CharSequence text, final DialogInterface.OnClickListener listener) {
        btnOk.setText(text);
        btnOk.setVisibility(View.VISIBLE);
        // This follows the same rule as the cancel button but reports BUTTON_POSITIVE. A null
        // listener restores plain dismissal.
        if (listener == null)
            btnOk.setOnClickListener(this::onOkDismissed);
        else
            btnOk.setOnClickListener(v -> notifyOkListener(listener, v));
        return this;
    }

    private void onOkDismissed(View v) {
        dismiss();
    }

    private void notifyOkListener(DialogInterface.OnClickListener listener, View view) {
        listener.onClick(AlertDialog.this, DialogInterface.BUTTON_POSITIVE);
    }
}
