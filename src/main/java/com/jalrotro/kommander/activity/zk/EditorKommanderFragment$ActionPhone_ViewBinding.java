/*
 * Binds the phone action bar in the same way as the tablet one. Views are found in the source
 * view, some are stored in ActionPhone fields, and clickable ones route through debouncing
 * listeners to ActionPhone's handlers. The superclass binds the lottery button first. unbind()
 * checks that it has not already run, clears this class's fields and listeners, and then calls
 * super.unbind().
 */
package com.jalrotro.kommander.activity.zk;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageButton;

import com.jalrotro.kommander.R;

public class EditorKommanderFragment$ActionPhone_ViewBinding extends EditorKommanderFragment$ActionBarHelper_ViewBinding {
  /**
   * Refers to the same object as the superclass's target, typed as ActionPhone so its own fields
   * can be nulled on unbind.
   */
  private EditorKommanderFragment.ActionPhone target;

  private View blackScreenView;

  private View actionMuteView;

  private View actionWebView;

  private View actionUpView;

  private View actionDownView;

  private View shareUpdateView;

  private View moreInfoView;

  private View playView;

  private View pauseView;

  private View stopView;

  private View deleteView;

  public EditorKommanderFragment$ActionPhone_ViewBinding(final EditorKommanderFragment.ActionPhone target,
      View source) {
    super(target, source);

    this.target = target;

    View view;
    // The black-screen button is found by a literal id rather than an R.id constant. Its click
    // calls actionBlack(v), which disables the button until the request fails or the server's
    // black-screen update re-enables it.
    view = Utils.findRequiredView(source, 2131296352, "field 'btnBlackScreen' and method 'actionBlack'");
    target.btnBlackScreen = Utils.castView(view, 2131296352, "field 'btnBlackScreen'", ImageButton.class);
    blackScreenView = view;
    blackScreenView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionBlack(v);
      }
    });
    // The mute button here opens the volume popup through actionVoice rather than toggling mute
    // directly.
    actionMuteView = target.btnActionMute = Utils.findRequiredView(source, R.id.btnActionMute, "field 'btnActionMute' and method 'actionVoice'");
    actionMuteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionVoice(v);
      }
    });
    actionWebView = target.btnActionWeb = Utils.findRequiredView(source, R.id.btnActionWeb, "field 'btnActionWeb' and method 'actionWeb'");
    actionWebView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionWeb();
      }
    });
    // The field names differ from the ids: btnActionUp holds btnPageUp, so actionUpDown(v) still
    // compares against R.id.btnPageUp to choose the direction.
    actionUpView = target.btnActionUp = Utils.findRequiredView(source, R.id.btnPageUp, "field 'btnActionUp' and method 'actionUpDown'");
    actionUpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpDown(v);
      }
    });
    actionDownView = target.btnActionDown = Utils.findRequiredView(source, R.id.btnPageDown, "field 'btnActionDown' and method 'actionUpDown'");
    actionDownView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpDown(v);
      }
    });
    // This is ActionPhone's own btnShareUpdate, distinct from the fragment's field of the same
    // name.
    shareUpdateView = target.btnShareUpdate = Utils.findRequiredView(source, R.id.btnActionUpdateMedia, "field 'btnShareUpdate' and method 'actionUpdateMedia'");
    shareUpdateView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpdateMedia();
      }
    });
    // moreIno takes no clicks; ActionPhone only translates it as the property layout scrolls. The
    // clickable moreInfo view has a separate id.
    target.moreIno = Utils.findRequiredView(source, R.id.moreIno, "field 'moreIno'");
    moreInfoView = Utils.findRequiredView(source, R.id.moreInfo, "method 'moreInfo'");
    moreInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moreInfo(v);
      }
    });
    // Play, pause and stop all call actionPlay(v), which chooses the message from the view's id
    // and from whether a file is selected.
    playView = Utils.findRequiredView(source, R.id.btnPlay, "method 'actionPlay'");
    playView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay(v);
      }
    });
    pauseView = Utils.findRequiredView(source, R.id.btnPause, "method 'actionPlay'");
    pauseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay(v);
      }
    });
    stopView = Utils.findRequiredView(source, R.id.btnStop, "method 'actionPlay'");
    stopView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay(v);
      }
    });
    deleteView = Utils.findRequiredView(source, R.id.btnActionDelete, "method 'actionDelete'");
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionDelete();
      }
    });
  }

  @Override
  public void unbind() {
    EditorKommanderFragment.ActionPhone target = this.target;
    // Because the check comes before anything is cleared, a second unbind throws before it touches
    // any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBlackScreen = null;
    target.btnActionMute = null;
    target.btnActionWeb = null;
    target.btnActionUp = null;
    target.btnActionDown = null;
    target.btnShareUpdate = null;
    target.moreIno = null;

    // Detaching the listeners lets these views outlive the bar without holding it through the
    // anonymous listeners.
    blackScreenView.setOnClickListener(null);
    blackScreenView = null;
    actionMuteView.setOnClickListener(null);
    actionMuteView = null;
    actionWebView.setOnClickListener(null);
    actionWebView = null;
    actionUpView.setOnClickListener(null);
    actionUpView = null;
    actionDownView.setOnClickListener(null);
    actionDownView = null;
    shareUpdateView.setOnClickListener(null);
    shareUpdateView = null;
    moreInfoView.setOnClickListener(null);
    moreInfoView = null;
    playView.setOnClickListener(null);
    playView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;

    // Runs last, so the lottery button is cleared after this class's views.
    super.unbind();
  }
}
