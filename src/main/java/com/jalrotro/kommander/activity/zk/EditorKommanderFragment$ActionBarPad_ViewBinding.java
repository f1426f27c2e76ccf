/*
 * Binds the tablet action bar. Each button is looked up in the source view, some are also stored
 * in ActionBarPad fields, and each clickable one gets a debouncing listener that calls the
 * matching handler on the target. The superclass constructor runs first and binds the shared
 * lottery button. unbind() clears this class's fields and listeners before calling super.unbind(),
 * which clears the lottery button and marks the binding as cleared. Every view here is required,
 * so the layout must contain each id.
 */
package com.jalrotro.kommander.activity.zk;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalrotro.kommander.R;

public class EditorKommanderFragment$ActionBarPad_ViewBinding extends EditorKommanderFragment$ActionBarHelper_ViewBinding {
  /**
   * Refers to the same object as the superclass's target, but typed as ActionBarPad so unbind()
   * can null the tablet-only fields.
   */
  private EditorKommanderFragment.ActionBarPad target;

  /**
   * Each View field below holds a bound view so unbind() can detach its click listener; where a
   * target field is also set, both hold the same object.
   */
  private View blackScreenView;

  private View muteView;

  private View pvwCopyView;

  private View pageUpView;

  private View pageDownView;

  private View actionMuteView;

  private View toggleListModeView;

  private View deleteView;

  private View playView;

  private View pauseView;

  private View stopView;

  private View webView;

  private View updateMediaView;

  private View moreInfoView;

  private View globalPauseView;

  private View globalPlayView;

  private View globalStopView;

  private View scheduleView;

  public EditorKommanderFragment$ActionBarPad_ViewBinding(final EditorKommanderFragment.ActionBarPad target,
      View source) {
    // Java runs super first, so the lottery button is bound before any tablet button.
    super(target, source);

    this.target = target;

    View view;
    // A single lookup serves both the field and the listener; castView fails with the given
    // description if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.btnBlackScreen, "field 'btnBlackScreen' and method 'blackScreen'");
    target.btnBlackScreen = Utils.castView(view, R.id.btnBlackScreen, "field 'btnBlackScreen'", ImageButton.class);
    blackScreenView = view;
    blackScreenView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.blackScreen(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btnMute, "field 'btnMute' and method 'mute'");
    target.btnMute = Utils.castView(view, R.id.btnMute, "field 'btnMute'", ImageButton.class);
    muteView = view;
    muteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mute(v);
      }
    });
    // The seek bar gets no click listener here; ActionBarPad's constructor attaches a
    // VolumeSeekListener to it after binding.
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.mSeekBar, "field 'mSeekBar'", SeekBar.class);
    view = Utils.findRequiredView(source, R.id.btnPvwCopy, "field 'btnPvwCopy' and method 'setBtnPvwCopy'");
    target.btnPvwCopy = Utils.castView(view, R.id.btnPvwCopy, "field 'btnPvwCopy'", ImageButton.class);
    pvwCopyView = view;
    pvwCopyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setBtnPvwCopy();
      }
    });
    // actionLine is stored only so setRealModeLayout and showControls can switch its visibility;
    // it takes no clicks.
    target.actionLine = Utils.findRequiredView(source, R.id.actionLine, "field 'actionLine'");
    // Page up and page down share actionUpDown(v), which tells them apart by the view's id.
    pageUpView = target.btnPageUp = Utils.findRequiredView(source, R.id.btnPageUp, "field 'btnPageUp' and method 'actionUpDown'");
    pageUpView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpDown(v);
      }
    });
    pageDownView = target.btnPageDown = Utils.findRequiredView(source, R.id.btnPageDown, "field 'btnPageDown' and method 'actionUpDown'");
    pageDownView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpDown(v);
      }
    });
    // The two tip images take no clicks; updateForFile changes their image when the selection
    // changes.
    target.tipPageDown = Utils.findRequiredViewAsType(source, R.id.tipPageDown, "field 'tipPageDown'", ImageView.class);
    target.tipPageUp = Utils.findRequiredViewAsType(source, R.id.tipPageUp, "field 'tipPageUp'", ImageView.class);
    // This is the mute button for the selected file, which is separate from btnMute, the one that
    // toggles the project mute.
    actionMuteView = target.btnActionMute = Utils.findRequiredView(source, R.id.btnActionMute, "field 'btnActionMute' and method 'actionMute'");
    actionMuteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionMute();
      }
    });
    toggleListModeView = target.toggleListMode = Utils.findRequiredView(source, R.id.toggleListMode, "field 'toggleListMode' and method 'toggleListMode'");
    toggleListModeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleListMode(v);
      }
    });
    // From here on, the buttons are bound only for their clicks, so ActionBarPad has no field for
    // them.
    deleteView = Utils.findRequiredView(source, R.id.btnActionDelete, "method 'actionDelete'");
    deleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionDelete();
      }
    });
    playView = Utils.findRequiredView(source, R.id.btnPlay, "method 'actionPlay'");
    playView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPlay();
      }
    });
    pauseView = Utils.findRequiredView(source, R.id.btnPause, "method 'actionPause'");
    pauseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionPause();
      }
    });
    stopView = Utils.findRequiredView(source, R.id.btnStop, "method 'actionStop'");
    stopView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionStop();
      }
    });
    webView = Utils.findRequiredView(source, R.id.btnActionWeb, "method 'actionWeb'");
    webView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionWeb();
      }
    });
    updateMediaView = Utils.findRequiredView(source, R.id.btnActionUpdateMedia, "method 'actionUpdateMedia'");
    updateMediaView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionUpdateMedia();
      }
    });
    moreInfoView = Utils.findRequiredView(source, R.id.moreInfo, "method 'moreInfo'");
    moreInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.moreInfo(v);
      }
    });
    // These three views are found by literal ids and all call action(v), which picks its message
    // by comparing the view's id against the same literals, so both places must change together.
    globalPauseView = Utils.findRequiredView(source, 2131296398, "method 'action'");
    globalPauseView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.action(v);
      }
    });
    globalPlayView = Utils.findRequiredView(source, 2131296399, "method 'action'");
    globalPlayView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.action(v);
      }
    });
    globalStopView = Utils.findRequiredView(source, 2131296410, "method 'action'");
    globalStopView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.action(v);
      }
    });
    // schedule(v) only opens the schedule dialog and does not use the view.
    scheduleView = Utils.findRequiredView(source, R.id.btnSchedule, "method 'schedule'");
    scheduleView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.schedule(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is nulled, so the fields below can still be
    // cleared through it.
    EditorKommanderFragment.ActionBarPad target = this.target;
    this.target = null;

    target.btnBlackScreen = null;
    target.btnMute = null;
    target.mSeekBar = null;
    target.btnPvwCopy = null;
    target.actionLine = null;
    target.btnPageUp = null;
    target.btnPageDown = null;
    target.tipPageDown = null;
    target.tipPageUp = null;
    target.btnActionMute = null;
    target.toggleListMode = null;

    // Detaching each listener drops the anonymous listener's hold on the bar, so a view that
    // outlives the binding no longer calls into it.
    blackScreenView.setOnClickListener(null);
    blackScreenView = null;
    muteView.setOnClickListener(null);
    muteView = null;
    pvwCopyView.setOnClickListener(null);
    pvwCopyView = null;
    pageUpView.setOnClickListener(null);
    pageUpView = null;
    pageDownView.setOnClickListener(null);
    pageDownView = null;
    actionMuteView.setOnClickListener(null);
    actionMuteView = null;
    toggleListModeView.setOnClickListener(null);
    toggleListModeView = null;
    deleteView.setOnClickListener(null);
    deleteView = null;
    playView.setOnClickListener(null);
    playView = null;
    pauseView.setOnClickListener(null);
    pauseView = null;
    stopView.setOnClickListener(null);
    stopView = null;
    webView.setOnClickListener(null);
    webView = null;
    updateMediaView.setOnClickListener(null);
    updateMediaView = null;
    moreInfoView.setOnClickListener(null);
    moreInfoView = null;
    globalPauseView.setOnClickListener(null);
    globalPauseView = null;
    globalPlayView.setOnClickListener(null);
    globalPlayView = null;
    globalStopView.setOnClickListener(null);
    globalStopView = null;
    scheduleView.setOnClickListener(null);
    scheduleView = null;

    // super.unbind() runs last and clears the lottery button; it throws if the superclass binding
    // was already cleared.
    super.unbind();
  }
}
