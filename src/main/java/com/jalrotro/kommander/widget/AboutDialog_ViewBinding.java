/*
 * Sets an AboutDialog's view fields to the views found by id under a source view, and later clears
 * them. The constructor fills all five fields at once. unbind sets them back to null and works
 * only once per binding.
 */
package com.jalrotro.kommander.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrotro.kommander.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutDialog_ViewBinding implements Unbinder {
  private AboutDialog target;

  public AboutDialog_ViewBinding(AboutDialog target, View source) {
    this.target = target;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.message, "field 'mMessage'", TextView.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btnOk'", TextView.class);
    // btnClose is looked up as a plain View with no type check, so any view with that id fits.
    target.btnClose = Utils.findRequiredView(source, R.id.btn_close, "field 'btnClose'");
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    AboutDialog target = this.target;
    // A second unbind finds target already null and throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mMessage = null;
    target.btnOk = null;
    target.btnClose = null;
    target.mImageView = null;
  }
}
