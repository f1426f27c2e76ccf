/*
 * Binds the SV16 backup dialog's grid container and close button from its layout. Clicks on close
 * are routed to the dialog's close(). unbind works only once: it clears the target, the grid field
 * and the close listener.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class SourceBackupSv16Dialog_ViewBinding implements Unbinder {
  private SourceBackupSv16Dialog target;

  private View closeView;

  public SourceBackupSv16Dialog_ViewBinding(final SourceBackupSv16Dialog target, View source) {
    this.target = target;

    View view;
    // The grid is looked up before the button and must exist, since the dialog adds its rows to it
    // later.
    target.gridLayout = Utils.findRequiredViewAsType(source, R.id.content, "field 'gridLayout'", GridLayout.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    SourceBackupSv16Dialog target = this.target;
    // A second unbind finds the target null and throws.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    // Unlike the other dialog bindings, this one also nulls the bound field on the dialog.
    target.gridLayout = null;

    closeView.setOnClickListener(null);
    closeView = null;
  }
}
