/*
 * Binds a MainKexActivity to its layout in one constructor pass. Views found under source are cast
 * and stored in the activity's fields, click handlers are attached through debounced listeners,
 * and the aux switch gets a checked-change listener. Several buttons are both stored in an
 * activity field and wired to a handler, using the same view instance. A required id that is
 * missing or of the wrong type throws and stops binding partway, leaving the earlier fields set.
 * unbind is empty, so all references and listeners outlive it.
 */
package com.jalrotro.kommander.activity.jalrotro;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.widget.KommanderKsEditFragment;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.SwipeScrollView;

public class MainKexActivity_ViewBinding implements Unbinder {
	/**
	 * The listeners below call the final constructor parameter directly rather than reading this
	 * field.
	 */
	private MainKexActivity target;

	/**
	 * One holder per view that gets a listener. openLeftView holds the btn_close_left view, since
	 * btn_open_left is not bound in this class.
	 */
	private View auxSwitchView;

	private View settingsView;

	private View fullScreenView;

	private View fillWindowView;

	private View layerInfoView;

	private View createLayerView;

	private View saveUserModeView;

	private View openRightView;

	private View freezeScreenView;

	private View blackScreenView;

	private View layerBottomView;

	private View layerTopView;

	private View layerCloseView;

	private View layerCloseAllView;

	private View moveView;

	private View openLeftView;

	public MainKexActivity_ViewBinding(final MainKexActivity target, View source) {
		this.target = target;

		View view;
		// spinner_screen_tab is required here, which later guarantees that it is present in
		// rightViews.
		target.screenTabSpinner = Utils.findRequiredViewAsType(source, R.id.spinner_screen_tab, "field 'screenTabSpinner'", Spinner.class);
		// The view is fetched once untyped and then cast, so the same instance serves as both the
		// field value and the listener host.
		view = Utils.findRequiredView(source, R.id.auxSwitch, "field 'auxSwitch' and method 'auxChangedListener'");
		// castView throws if the found view is not a SwitchCompat.
		target.auxSwitch = Utils.castView(view, R.id.auxSwitch, "field 'auxSwitch'", SwitchCompat.class);
		auxSwitchView = view;
		((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// isChecked is not forwarded, so auxChangedListener sees the new state only
				// through buttonView.
				target.auxChangedListener(buttonView);
			}
		});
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
		target.cropLayout = Utils.findRequiredView(source, R.id.ll_crop, "field 'cropLayout'");
		target.layerCropX = Utils.findRequiredViewAsType(source, R.id.layer_crop_x, "field 'layerCropX'", NumberInputView.class);
		target.layerCropY = Utils.findRequiredViewAsType(source, R.id.layer_crop_y, "field 'layerCropY'", NumberInputView.class);
		target.layerCropW = Utils.findRequiredViewAsType(source, R.id.layer_crop_w, "field 'layerCropW'", NumberInputView.class);
		target.layerCropH = Utils.findRequiredViewAsType(source, R.id.layer_crop_h, "field 'layerCropH'", NumberInputView.class);
		target.layerInput = Utils.findRequiredViewAsType(source, R.id.layer_input, "field 'layerInput'", TextView.class);
		// The description names both a field and a method because the same view is stored in
		// target.blackScreen and also given the click listener.
		view = Utils.findRequiredView(source, R.id.btn_black_screen, "field 'blackScreen' and method 'blackScreen'");
		target.blackScreen = view;
		blackScreenView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.blackScreen(view);
			}
		});
		// The handler name differs from the field name: clicks on the view stored as freezeScreen
		// go to blackFreeze.
		view = Utils.findRequiredView(source, R.id.btn_freeze_screen, "field 'freezeScreen' and method 'blackFreeze'");
		target.freezeScreen = view;
		freezeScreenView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.blackFreeze(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_move, "field 'btnMove' and method 'move'");
		target.btnMove = view;
		moveView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.move(view);
			}
		});
		// From here on, views are bound only for their clicks and are not stored in the activity.
		view = Utils.findRequiredView(source, R.id.settings, "method 'settings'");
		settingsView = view;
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
		// Clicks on btn_close_left call openLeft with the clicked view. The view is kept in
		// openLeftView.
		view = Utils.findRequiredView(source, R.id.btn_close_left, "method 'openLeft'");
		openLeftView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.openLeft(view);
			}
		});
		// The layer ordering and closing handlers take no arguments, so the clicked view is not
		// passed on.
		view = Utils.findRequiredView(source, R.id.btn_layer_bottom, "method 'layerBottom'");
		layerBottomView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.layerBottom();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_layer_top, "method 'layerTop'");
		layerTopView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.layerTop();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_layer_close, "method 'layerClose'");
		layerCloseView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.layerClose();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_layer_close_all, "method 'layerCloseAll'");
		layerCloseAllView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view) {
				target.layerCloseAll();
			}
		});
		// Both ids are required, so leftViews always holds exactly these two views in this order,
		// and the null filter has nothing to drop.
		target.leftViews = Utils.arrayFilteringNull(new View[] {
				Utils.findRequiredView(source, R.id.btn_close_left, "field 'leftViews'"),
				Utils.findRequiredView(source, R.id.btn_select_kvm, "field 'leftViews'") });
		// sb_change_mode and btn_fps use plain findViewById and are null when absent, and
		// arrayFilteringNull removes those nulls. spinner_screen_tab was required at the top, so
		// the array holds 1 to 3 views. For example, it holds 2 if btn_fps is missing.
		target.rightViews = Utils.arrayFilteringNull(new View[] {
				source.findViewById(R.id.sb_change_mode),
				source.findViewById(R.id.spinner_screen_tab),
				source.findViewById(R.id.btn_fps) });
	}

	/**
	 * Returns without clearing target or the held views, so a second call is equally a no-op.
	 */
	@Override
	public void unbind() {
		// Views and listeners are left bound.
	}
}
