/*
 * Connects EditorKommanderFragment's view fields and click handlers to the views inside a given
 * root view, and undoes that link on unbind. The constructor looks up each id in source, checks
 * the type where a typed field needs it and stores the view on the target. For clickable views it
 * also attaches a debouncing listener that forwards to a target method. Views that get a listener
 * are also kept in this object's own fields, so unbind can detach them. unbind may run only once:
 * it clears the target reference first, sets every bound fragment field to null, then removes each
 * listener.
 */
package com.jalrotro.kommander.activity.zk;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.media.CustomerVideoPlayer;
import com.jalrotro.kommander.widget.KommanderEditFragment;
import com.jalrotro.kommander.widget.SeekbarView;
import com.jalrotro.kommander.widget.SwipeScrollView;

public class EditorKommanderFragment_ViewBinding implements Unbinder {
  /**
   * This is null after unbind, so a non-null value means the bindings are still live.
   */
  private EditorKommanderFragment target;

  /**
   * Each view field of this kind holds a view that the constructor gave a click listener. It is
   * kept only so unbind can remove that listener.
   */
  private View view2131296408;

  private View view2131296598;

  private View view2131296597;

  private View view2131296606;

  private View view2131296607;

  private View view2131296365;

  private View view2131296360;

  private View view2131296353;

  /**
   * Every lookup is required, so an absent id or a wrong type makes binding fail, and the quoted
   * text names the field or method in that failure. source must be an inflated root that contains
   * all these ids.
   */
  public EditorKommanderFragment_ViewBinding(final EditorKommanderFragment target,
      View source) {
    this.target = target;

    View view;
    target.deviceIp = Utils.findRequiredViewAsType(source, R.id.device_ip, "field 'deviceIp'", TextView.class);
    target.mVideoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player, "field 'mVideoPlayer'", CustomerVideoPlayer.class);
    target.rgRealMode = Utils.findRequiredViewAsType(source, R.id.rg_real_mode, "field 'rgRealMode'", RadioGroup.class);
    // The same view is both the btnShuchu field, cast to ImageButton, and the click source for
    // setBtnShuchu.
    view = Utils.findRequiredView(source, R.id.btn_shuchu, "field 'btnShuchu' and method 'setBtnShuchu'");
    target.btnShuchu = Utils.castView(view, R.id.btn_shuchu, "field 'btnShuchu'", ImageButton.class);
    view2131296408 = view;
    // DebouncingOnClickListener drops a click that comes right after another, so a quick double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBtnShuchu();
      }
    });
    target.mTagRecyclerView = Utils.findRequiredViewAsType(source, R.id.tag_recycler_view, "field 'mTagRecyclerView'", RecyclerView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mKommanderEditFragment = Utils.findRequiredViewAsType(source, R.id.editorKommanderFragment, "field 'mKommanderEditFragment'", KommanderEditFragment.class);
    view = Utils.findRequiredView(source, R.id.btn_media_property, "field 'btnMediaProperty' and method 'openMediaProperty'");
    // btnMediaProperty is stored as a plain View, so it is not cast; btnActionSave below is
    // handled the same way.
    target.btnMediaProperty = view;
    view2131296598 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMediaProperty();
      }
    });
    target.layoutPropery = Utils.findRequiredViewAsType(source, R.id.layout_propery, "field 'layoutPropery'", SwipeScrollView.class);
    view = Utils.findRequiredView(source, R.id.btn_action_save, "field 'btnActionSave' and method 'actionSave'");
    target.btnActionSave = view;
    view2131296365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionSave();
      }
    });
    // These views get no listener here, so any handlers for them must be set by the fragment
    // itself.
    target.properyMoveTop = Utils.findRequiredView(source, R.id.propery_move_top, "field 'properyMoveTop'");
    target.properyMoveBottom = Utils.findRequiredView(source, R.id.propery_move_bottom, "field 'properyMoveBottom'");
    target.properyMoveUp = Utils.findRequiredView(source, R.id.propery_move_up, "field 'properyMoveUp'");
    target.properyMoveDown = Utils.findRequiredView(source, R.id.propery_move_down, "field 'properyMoveDown'");
    target.propertyName = Utils.findRequiredViewAsType(source, R.id.property_name, "field 'propertyName'", TextView.class);
    target.propertyX = Utils.findRequiredViewAsType(source, R.id.property_x, "field 'propertyX'", EditText.class);
    target.propertyY = Utils.findRequiredViewAsType(source, R.id.property_y, "field 'propertyY'", EditText.class);
    target.propertyW = Utils.findRequiredViewAsType(source, R.id.property_w, "field 'propertyW'", EditText.class);
    target.propertyH = Utils.findRequiredViewAsType(source, R.id.property_h, "field 'propertyH'", EditText.class);
    target.propertyAng = Utils.findRequiredViewAsType(source, R.id.property_ang, "field 'propertyAng'", EditText.class);
    target.btnShareUpdate = Utils.findRequiredView(source, R.id.btn_share_update, "field 'btnShareUpdate'");
    target.seekBarLayout = Utils.findRequiredViewAsType(source, R.id.seekbarLayout, "field 'seekBarLayout'", SeekbarView.class);
    // close_property_frame only triggers closeMediaProperty and is never stored on the fragment.
    view = Utils.findRequiredView(source, R.id.close_property_frame, "method 'closeMediaProperty'");
    view2131296597 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeMediaProperty();
      }
    });
    // mode_full and mode_app both call modeSwitch with the clicked view, so the handler tells the
    // two modes apart by that argument.
    view = Utils.findRequiredView(source, R.id.mode_full, "method 'modeSwitch'");
    view2131296606 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeSwitch(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mode_app, "method 'modeSwitch'");
    view2131296607 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.modeSwitch(p0);
      }
    });
    // actionMove also receives the clicked view, while actionClear takes no argument.
    view = Utils.findRequiredView(source, R.id.action_move, "method 'actionMove'");
    view2131296360 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionMove(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.action_clear, "method 'actionClear'");
    view2131296353 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionClear();
      }
    });
  }

  @Override
  public void unbind() {
    EditorKommanderFragment target = this.target;
    // A second call to unbind fails here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // After this, any use of these fragment fields finds null instead of a view from the old
    // hierarchy.
    target.deviceIp = null;
    target.mVideoPlayer = null;
    target.rgRealMode = null;
    target.btnShuchu = null;
    target.mTagRecyclerView = null;
    target.mRecyclerView = null;
    target.mKommanderEditFragment = null;
    target.btnMediaProperty = null;
    target.layoutPropery = null;
    target.btnActionSave = null;
    target.properyMoveTop = null;
    target.properyMoveBottom = null;
    target.properyMoveUp = null;
    target.properyMoveDown = null;
    target.propertyName = null;
    target.propertyX = null;
    target.propertyY = null;
    target.propertyW = null;
    target.propertyH = null;
    target.propertyAng = null;
    target.btnShareUpdate = null;
    target.seekBarLayout = null;

    // Removing the listeners means these views no longer hold handlers that reference the
    // fragment.
    view2131296408.setOnClickListener(null);
    view2131296408 = null;
    view2131296598.setOnClickListener(null);
    view2131296598 = null;
    view2131296365.setOnClickListener(null);
    view2131296365 = null;
    view2131296597.setOnClickListener(null);
    view2131296597 = null;
    view2131296606.setOnClickListener(null);
    view2131296606 = null;
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
    view2131296360.setOnClickListener(null);
    view2131296360 = null;
    view2131296353.setOnClickListener(null);
    view2131296353 = null;
  }
}
