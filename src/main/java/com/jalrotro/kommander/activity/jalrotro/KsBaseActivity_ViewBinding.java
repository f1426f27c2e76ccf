/*
 * Wires a KsBaseActivity to its inflated layout. The constructor looks up each view under the
 * given source, stores typed references straight into the activity's fields, and attaches
 * debounced click listeners that call the activity's handler methods. Required lookups run in
 * source order and throw at the first missing id, so fields assigned before that point stay set
 * and later ones do not. One button can be both a click target and a member of the leftViews or
 * rightViews arrays, using the same view instance. unbind does nothing, so every reference and
 * listener stays in place after it returns.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.SwipeScrollView;

public class KsBaseActivity_ViewBinding implements Unbinder {
	/**
	 * Set once in the constructor. The activity's bound fields are written directly below, so they
	 * must be accessible from this package.
	 */
	private KsBaseActivity target;

	/**
	 * Each of these fields keeps one view that received a click listener. Nothing in this class
	 * clears them.
	 */
	private View settingsView;

	private View fullScreenView;

	private View fillWindowView;

	private View moveView;

	private View layerInfoView;

	private View createLayerView;

	private View saveUserModeView;

	private View openRightView;

	private View openLeftView;

	private View closeLeftView;

	/**
	 * Every id below is searched beneath source, so source must already hold the inflated layout
	 * when this constructor runs.
	 */
	public KsBaseActivity_ViewBinding(final KsBaseActivity target, View source) {
		this.target = target;

		View view;
		// Each quoted string names the target member the lookup serves and is passed to Utils
		// along with the id.
		target.auxSwitch = Utils.findRequiredViewAsType(source, R.id.auxSwitch, "field 'auxSwitch'", SwitchCompat.class);
		target.mKsEditFragment = Utils.findRequiredViewAsType(source, R.id.ksInfoFragment, "field 'mKsEditFragment'", KommanderKsEditFragment.class);
		target.mRadioGroupMode = Utils.findRequiredViewAsType(source, R.id.rg_mode, "field 'mRadioGroupMode'", RadioGroup.class);
		target.mSourceRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_sources, "field 'mSourceRecyclerView'", RecyclerView.class);
		target.leftLayout = Utils.findRequiredViewAsType(source, R.id.ll_left, "field 'leftLayout'", SwipeScrollView.class);
		target.rightLayout = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'rightLayout'", SwipeScrollView.class);
		target.layerFlag = Utils.findRequiredViewAsType(source, R.id.layer_flag, "field 'layerFlag'", TextView.class);
		target.layerResolution = Utils.findRequiredViewAsType(source, R.id.layer_resolution, "field 'layerResolution'", TextView.class);
		target.layerPosX = Utils.findRequiredViewAsType(source, R.id.layer_pos_x, "field 'layerPosX'", NumberInputView.class);
		target.layerPosY = Utils.findRequiredViewAsType(source, R.id.layer_pos_y, "field 'layerPosY'", NumberInputView.class);
		target.layerPosW = Utils.findRequiredViewAsType(source, R.id.layer_pos_w, "field 'layerPosW'", NumberInputView.class);
		target.layerPosH = Utils.findRequiredViewAsType(source, R.id.layer_pos_h, "field 'layerPosH'", NumberInputView.class);
		target.switchCrop = Utils.findRequiredViewAsType(source, R.id.switch_crop, "field 'switchCrop'", SwitchCompat.class);
		// cropLayout is looked up untyped, so any View satisfies it. The typed lookups around it
		// also fail when the found view's class does not match.
		target.cropLayout = Utils.findRequiredView(source, R.id.ll_crop, "field 'cropLayout'");
		target.layerCropX = Utils.findRequiredViewAsType(source, R.id.layer_crop_x, "field 'layerCropX'", NumberInputView.class);
		target.layerCropY = Utils.findRequiredViewAsType(source, R.id.layer_crop_y, "field 'layerCropY'", NumberInputView.class);
		target.layerCropW = Utils.findRequiredViewAsType(source, R.id.layer_crop_w, "field 'layerCropW'", NumberInputView.class);
		target.layerCropH = Utils.findRequiredViewAsType(source, R.id.layer_crop_h, "field 'layerCropH'", NumberInputView.class);
		// The description says "method" rather than "field" because this view is kept only here,
		// for its listener, and is not stored in the activity.
		view = Utils.findRequiredView(source, R.id.settings, "method 'settings'");
		settingsView = view;
		// DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid
		// double tap reaches settings only once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.settings(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_full_screen, "method 'fullScreen'");
		fullScreenView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				// fullScreen takes no argument, so the clicked view is discarded. Handlers such as
				// settings and move receive it.
				target.fullScreen();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_fill_window, "method 'fillWindow'");
		fillWindowView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.fillWindow();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_move, "method 'move'");
		moveView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.move(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_layer_info, "method 'layerInfo'");
		layerInfoView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.layerInfo(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_create_layer, "method 'createLayer'");
		createLayerView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.createLayer();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_save_user_mode, "method 'saveUserMode'");
		saveUserModeView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.saveUserMode();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_open_right, "method 'openRight'");
		openRightView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.openRight();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_open_left, "method 'openLeft'");
		openLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.openLeft(view);
			}
		});
		// The close button is also wired to openLeft. Both listeners pass the clicked view, which
		// is the only thing that differs between the two calls.
		view = Utils.findRequiredView(source, R.id.btn_close_left, "method 'openLeft'");
		closeLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.openLeft(view);
			}
		});
		// Every id here is required, so a missing one throws before leftViews is assigned. The
		// null filter then has nothing to remove, and the array always holds these five views in
		// this order.
		target.leftViews = Utils.arrayFilteringNull(new View[] {
				Utils.findRequiredView(source, R.id.btn_save_user_mode, "field 'leftViews'"),
				Utils.findRequiredView(source, R.id.btn_create_layer, "field 'leftViews'"),
				Utils.findRequiredView(source, R.id.btn_open_left, "field 'leftViews'"),
				Utils.findRequiredView(source, R.id.btn_close_left, "field 'leftViews'"),
				Utils.findRequiredView(source, R.id.btn_open_right, "field 'leftViews'") });
		// Plain findViewById returns null for ids absent from the layout, and arrayFilteringNull
		// drops those while keeping order. btn_full_screen, btn_fill_window, btn_move and
		// btn_layer_info were already required above, so the array holds between 4 and 10 views.
		// For example, with sb_change_mode and btn_black_screen absent it holds 8.
		target.rightViews = Utils.arrayFilteringNull(new View[] {
				source.findViewById(R.id.sb_change_mode),
				source.findViewById(R.id.btn_full_screen),
				source.findViewById(R.id.btn_fill_window),
				source.findViewById(R.id.btn_layer_top),
				source.findViewById(R.id.btn_layer_bottom),
				source.findViewById(R.id.btn_layer_close_all),
				source.findViewById(R.id.btn_layer_close),
				source.findViewById(R.id.btn_move),
				source.findViewById(R.id.btn_layer_info),
				source.findViewById(R.id.btn_black_screen) });
	}

	/**
	 * Returns without clearing target or the stored views, so calling it more than once also has
	 * no effect.
	 */
	@Override
	public void unbind() {
		// Views and listeners are left bound.
	}
}
