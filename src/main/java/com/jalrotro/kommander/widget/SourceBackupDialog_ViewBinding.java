/*
 * Wires the source-backup dialog to its inflated layout. The constructor looks up the close button
 * and routes its clicks to the dialog's close(). It then fills the dialog's spinner and label
 * arrays with views found by id, in the order listed. unbind may run once: it drops the target and
 * the close button's listener.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class SourceBackupDialog_ViewBinding implements Unbinder {
  private SourceBackupDialog target;

  private View closeView;

  public SourceBackupDialog_ViewBinding(final SourceBackupDialog target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the layout has no view with this id.
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    // Argument order fixes array order: spinner0 becomes mSpinners[0], and so on through spinner5.
    target.mSpinners = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.spinner0, "field 'mSpinners'", Spinner.class),
      Utils.findRequiredViewAsType(source, R.id.spinner1, "field 'mSpinners'", Spinner.class),
      Utils.findRequiredViewAsType(source, R.id.spinner2, "field 'mSpinners'", Spinner.class),
      Utils.findRequiredViewAsType(source, R.id.spinner3, "field 'mSpinners'", Spinner.class),
      Utils.findRequiredViewAsType(source, R.id.spinner4, "field 'mSpinners'", Spinner.class),
      Utils.findRequiredViewAsType(source, R.id.spinner5, "field 'mSpinners'", Spinner.class));
    target.textViews = Utils.arrayFilteringNull(
      Utils.findRequiredViewAsType(source, R.id.text_dvi1, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id.text_dvi2, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id.text_dvi3, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id.text_dvi4, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id.text_dvi5, "field 'textViews'", TextView.class),
      Utils.findRequiredViewAsType(source, R.id.text_dvi6, "field 'textViews'", TextView.class));
  }

  @Override
  public void unbind() {
    // The target is read into a local first, so the null check and the reset use the same value.
    SourceBackupDialog target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing the target first makes any second unbind hit the exception above.
    this.target = null;

    // Only the close button's listener is removed, and the spinner and text view arrays stay
    // assigned on the dialog.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
