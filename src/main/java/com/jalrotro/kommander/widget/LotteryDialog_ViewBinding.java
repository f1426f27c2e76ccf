/*
 * Fills a LotteryDialog's image and button fields from its layout. It routes button taps to
 * onClick and dismiss-button taps to close. Required lookups fail if an id is missing, and the
 * views are kept for unbind.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class LotteryDialog_ViewBinding implements Unbinder {
  private LotteryDialog target;

  private View view2131296390;

  private View view2131296376;

  public LotteryDialog_ViewBinding(final LotteryDialog target, View source) {
    this.target = target;

    View view;
    target.lotteryImage = Utils.findRequiredViewAsType(source, R.id.lottery_image, "field 'lotteryImage'", ImageView.class);
    // One lookup serves as both the btnLottery field and the onClick target.
    view = Utils.findRequiredView(source, R.id.btnLottery, "field 'btnLottery' and method 'onClick'");
    target.btnLottery = view;
    view2131296390 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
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
   * Clears the target first, so a second call throws. Then both listeners are detached.
   */
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296390.setOnClickListener(null);
    view2131296390 = null;
    view2131296376.setOnClickListener(null);
    view2131296376 = null;
  }
}
