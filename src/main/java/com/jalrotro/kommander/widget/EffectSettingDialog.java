/*
 * Lets the user pick an effect and a timing for either the view (mode 0) or the window (any other
 * mode), and pushes each choice to the device as soon as it is made. The constructor fills two
 * spinners, preselects the values stored in the given GridConfig and then attaches listeners. Each
 * listener sends a buildWindow frame that combines its own new position with the other spinner's
 * current one. It then writes the new value back into that same GridConfig, so the caller sees the
 * edits without reading the spinners.
 */
package com.jalrotro.kommander.widget;

import adapter.ChoiceSpinnerAdapter;

import app.frame.ConfigCommands;

import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.http.Transport;

import java.util.Arrays;

public class EffectSettingDialog extends Dialog {
  @BindView(R.id.title)
  TextView mTitle;
  @BindView(R.id.spinner_effect)
  Spinner mSpinnerEffect;
  @BindView(R.id.spinner_time)
  Spinner mSpinnerTime;
  private int mode = 0;
  protected Context context;
  Transport client = ServiceLocator.get();


  public EffectSettingDialog(Context context, int mode, GridConfig config) {
    // Defaults type to 1, which together with mode 0 selects the window_effects list.
    this(context, mode, config, 1);

  }

  public EffectSettingDialog(Context context, int mode, GridConfig config, int type) {
    super(context, R.style.LiteDialog);
    setContentView(R.layout.dialog_effect_setting);
    // Back presses and outside taps do not dismiss this dialog; close() does.
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    ButterKnife.bind(this);
    this.context = context;
    this.mode = mode;
    mTitle.setText(mode == 0 ? R.string.view_effect : R.string.win_effect);
    mSpinnerEffect.setAdapter(new ChoiceSpinnerAdapter(this.context, R.layout.spinner_item, R.layout.spinner_drop_down_item, (mode == 0 && type == 1) ? R.array.window_effects : R.array.effects));
    mSpinnerTime.setAdapter(new ChoiceSpinnerAdapter(this.context, R.layout.spinner_item, R.layout.spinner_drop_down_item, R.array.effect_time));
    if (mode == 0) {
      mSpinnerEffect.setSelection(config.viewEffect);
      // binarySearch needs DisplayConfig.refreshRates sorted ascending. If the stored time equals
      // refreshRates[2], it returns 2 and the spinner opens on its third entry.
      mSpinnerTime.setSelection(Arrays.binarySearch(DisplayConfig.refreshRates, config.viewEffectTime));
    } else {
      mSpinnerEffect.setSelection(config.winEffect);
      mSpinnerTime.setSelection(Arrays.binarySearch(DisplayConfig.refreshRates, config.winEffectTime));
    }
    mSpinnerTime.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	// The spinner position indexes refreshRates directly, so the effect_time entries must line up
	// one to one with that array.
	client.sendRequest(ConfigCommands.buildWindow(mode, mSpinnerEffect.getSelectedItemPosition(),
			DisplayConfig.refreshRates[position])).subscribe(result -> { }, error -> { });
	// Results and errors are both discarded, and config is updated right after subscribing without
	// waiting for the device.
	if (mode == 0) {
	  config.viewEffectTime = DisplayConfig.refreshRates[position];
	} else {
	  config.winEffectTime = DisplayConfig.refreshRates[position];
	}

      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
    mSpinnerEffect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	client.sendRequest(ConfigCommands.buildWindow(mode, position,
			DisplayConfig.refreshRates[mSpinnerTime.getSelectedItemPosition()])).subscribe(result -> { }, error -> { });
	if (mode == 0) {
	  config.viewEffect = position;
	} else {
	  config.winEffect = position;
	}

      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {

      }
    });
  }

  @OnClick
  void close() {
    dismiss();
  }
}
