package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.b.c_2;

public class AboutDialog_ViewBinding implements Unbinder {
  /**
   * Assigns each view from source straight into the fields of target, so it must share that
   * class's package, because the fields are package-private.
   */
  public AboutDialog_ViewBinding(AboutDialog target, View source) {
    target.mTitle = c_2.b(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mMessage = c_2.b(source, com.jalrotro.kommander2.R.id.message, "field 'mMessage'", TextView.class);
    target.btnOk = c_2.b(source, com.jalrotro.kommander2.R.id.btn_ok, "field 'btnOk'", TextView.class);
    target.btnClose = c_2.a(source, com.jalrotro.kommander2.R.id.btn_close, "field 'btnClose'");
    target.mImageView = c_2.b(source, com.jalrotro.kommander2.R.id.image, "field 'mImageView'", ImageView.class);
  }
}
