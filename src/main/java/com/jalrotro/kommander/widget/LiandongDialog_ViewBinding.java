/*
 * Fills a LiandongDialog's title, grid and OK button fields from its layout. It also routes OK
 * taps to liandong and dismiss-button taps to close. Lookups are required and fail if an id is
 * missing from the layout.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class LiandongDialog_ViewBinding implements Unbinder {
  private LiandongDialog target;

  private View view2131296395;

  private View view2131296376;

  public LiandongDialog_ViewBinding(final LiandongDialog target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.liandong_dialog_title_text, "field 'mTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.liandong_dialog_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    // The same OK view is both cast into the btnOk field and given the click listener.
    view = Utils.findRequiredView(source, R.id.liandong_dialog_btn_ok, "field 'btnOk' and method 'liandong'");
    target.btnOk = Utils.castView(view, R.id.liandong_dialog_btn_ok, "field 'btnOk'", TextView.class);
    view2131296395 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.liandong();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dissmiss, "method 'close'");
    view2131296376 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
  }

  /**
   * Clears the target first, so a second call throws. Both click listeners are then removed.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296395.setOnClickListener(null);
    view2131296395 = null;
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
  }
}
