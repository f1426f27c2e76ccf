/*
 * Binds the lottery button that both action bars share. It finds the button in the source view,
 * stores it in the helper's btnLottery field and routes clicks through a debouncing listener to
 * btnLottery(). unbind() reverses this and can succeed once, since a second call finds target null
 * and throws.
 */
package com.jalrotro.kommander.activity.zk;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class EditorKommanderFragment$ActionBarHelper_ViewBinding implements Unbinder {
  private EditorKommanderFragment.ActionBarHelper target;

  private View lotteryView;

  public EditorKommanderFragment$ActionBarHelper_ViewBinding(final EditorKommanderFragment.ActionBarHelper target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the description text if the layout lacks this id, so any layout
    // bound through a subclass must contain the lottery button.
    view = Utils.findRequiredView(source, R.id.btnLottery, "field 'btnLottery' and method 'btnLottery'");
    target.btnLottery = Utils.castView(view, R.id.btnLottery, "field 'btnLottery'", ImageButton.class);
    lotteryView = view;
    lotteryView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.btnLottery();
      }
    });
  }

  @Override
  public void unbind() {
    EditorKommanderFragment.ActionBarHelper target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLottery = null;

    lotteryView.setOnClickListener(null);
    lotteryView = null;
  }
}
