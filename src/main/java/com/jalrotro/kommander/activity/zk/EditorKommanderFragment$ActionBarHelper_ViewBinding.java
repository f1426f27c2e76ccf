package com.jalrotro.kommander.activity.zk;

import Y.b_2;
import Y.c_2;

import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Binds the lottery button shared by both bars. Each subclass binding calls this constructor
 * first, so btnLottery is set before the subclass's own views.
 */
public class EditorKommanderFragment$ActionBarHelper_ViewBinding implements Unbinder {
  private EditorKommanderFragment.ActionBarHelper target;

  private View lotteryView;

  public EditorKommanderFragment$ActionBarHelper_ViewBinding(final EditorKommanderFragment.ActionBarHelper target,
      View source) {
    this.target = target;

    View view;
    view = c_2.d(source, R.id.btnLottery, "field 'btnLottery' and method 'btnLottery'");
    target.btnLottery = (ImageButton) c_2.c(view, R.id.btnLottery, "field 'btnLottery'", ImageButton.class);
    lotteryView = view;
    lotteryView.setOnClickListener(new b_2() {
      @Override
      public void b(View v) {
        target.btnLottery();
      }
    });
  }
}
