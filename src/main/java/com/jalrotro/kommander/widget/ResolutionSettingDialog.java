/*
 * Shows a dialog for entering a display width and height and reports the result through
 * OnResolutionConfirmListener. One constructor starts from empty fields with caller-supplied
 * limits; the other starts from a preset VideoTiming, which the nested ResolutionAdvanceDialog can
 * then edit in place for porch, sync and pixel clock values. sizeWatcher keeps the OK and advance
 * controls enabled only while both fields hold text, and ok() checks the pixel count, rewrites the
 * timing if the size changed, and dismisses.
 */
package com.jalrotro.kommander.widget;

import util.RangeInputFilter;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;

public class ResolutionSettingDialog extends Dialog {


    @BindView(2131296492)
    EditText etWidth;
    @BindView(2131296487)
    EditText etHeight;
    @BindView(2131296395)
    TextView btnOk;
    @BindView(2131296705)
    TextView resolutionAdvance;

    /**
     * Null when built with the width/height constructor; ok() then reports a plain Resolution with
     * 0 as its third value.
     */
    DisplayConfig.VideoTiming timing;

    OnResolutionConfirmListener listener;

    /**
     * 自定义设置对话框
     */
    public ResolutionSettingDialog(Context context, int maxWidth, int maxHeight, OnResolutionConfirmListener listener) {
        super(context, R.style.CommonDialogStyle);

        setContentView(R.layout.resolution_setting_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        btnOk.setEnabled(false);
        // sizeWatcher is a field initializer, so it is already set here because instance
        // initializers run before the constructor body; ButterKnife.bind must come first so the
        // EditTexts exist.
        etWidth.addTextChangedListener(sizeWatcher);
        etHeight.addTextChangedListener(sizeWatcher);

        // Both fields start empty, so OK stays disabled until each receives text within the limits
        // handed to RangeInputFilter.
        etWidth.setFilters(new InputFilter[]{new RangeInputFilter(0, maxWidth)});
        etHeight.setFilters(new InputFilter[]{new RangeInputFilter(0, maxHeight)});

        this.listener = listener;
    }


    public void showAdvanceButton() {
        resolutionAdvance.setVisibility(View.VISIBLE);
    }

    /**
     * 选择了预设分辨率
     */
    public ResolutionSettingDialog(Context context, DisplayConfig.VideoTiming timing, OnResolutionConfirmListener listener) {
        super(context, R.style.CommonDialogStyle);

        setContentView(R.layout.resolution_setting_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        ButterKnife.bind(this);

        this.timing = timing;
        etWidth.addTextChangedListener(sizeWatcher);
        etHeight.addTextChangedListener(sizeWatcher);
        btnOk.setEnabled(false);

        // These setText calls fire sizeWatcher, attached above, so OK is re-enabled after the
        // setEnabled(false); a 1920x1080 timing fills both fields and makes valid true.
        etWidth.setText(String.valueOf(timing.width));
        etHeight.setText(String.valueOf(timing.height));
        etWidth.setFilters(new InputFilter[]{new RangeInputFilter(0, 4096)});
        etHeight.setFilters(new InputFilter[]{new RangeInputFilter(0, 2560)});
        this.listener = listener;
    }

    TextWatcher sizeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only emptiness is checked; numeric bounds come from the input filters and the pixel
            // limit from ok() and clickResolutionAdvance().
            boolean valid = etWidth.getText().length() > 0 && etHeight.getText().length() > 0;
            btnOk.setEnabled(valid);
            resolutionAdvance.setEnabled(valid);
            int colorRes;
            if (valid) {
                colorRes = R.color.color_c113ff;
            } else {
                colorRes = R.color.color_24283f;
            }
            resolutionAdvance.setTextColor(getContext().getResources().getColor(colorRes));
        }
    };

    @OnClick(R.id.resolution_advance)
    void clickResolutionAdvance() {
        // Parsing relies on the advance control being clickable only while both fields are
        // non-empty.
        int w = Integer.parseInt(etWidth.getText().toString());
        int h = Integer.parseInt(etHeight.getText().toString());

        int maxPixel = 2_600_000;
        // Rejects sizes above 2,600,000 pixels: 1920x1080 = 2,073,600 passes, while 2560x1440 =
        // 3,686,400 shows the failure toast and keeps this dialog open.
        if (w * h > maxPixel) {
            ToastUtil.showText(MyApp.getInstance().getString(R.string.modify_resolution_failed, w, h, "2600_000"));
            return;
        }
        // A changed size invalidates the old porch and sync values, so defaults are refilled; an
        // unchanged size keeps earlier advanced edits.
        if (timing.width != w || timing.height != h) {
            timing.width = w;
            timing.height = h;
            // reset timing params
            timing.fillDefaultTiming();
        }
        // The advance dialog writes accepted edits straight into this same timing object, so ok()
        // later passes them to the listener, unless the size changes first and fillDefaultTiming
        // overwrites them.
        new ResolutionAdvanceDialog(getContext(), timing).show();
    }

    @OnClick({R.id.right_close, R.id.right_close_btn})
    void close() {
        dismiss();
    }

    @OnClick(R.id.right_ok_btn)
    void ok() {
        int w = Integer.parseInt(etWidth.getText().toString());
        int h = Integer.parseInt(etHeight.getText().toString());

        int maxPixel = 2_600_000;
        // Failing the limit returns before dismiss, so the user can correct the size.
        if (w * h > maxPixel) {
            ToastUtil.showText(MyApp.getInstance().getString(R.string.modify_resolution_failed, w, h, "2600_000"));
            return;
        }
        if (listener != null) {
            // 设置了自定义分辨率, 需要修改timing对应的参数
            if (timing != null) {
                // The frame rate is recomputed here because the refilled timing goes straight to
                // the listener.
                if (timing.width != w || timing.height != h) {
                    timing.width = w;
                    timing.height = h;
                    // reset timing params
                    timing.fillDefaultTiming();
                    timing.computeFrameRate();
                }
                // The timing object itself is passed as the Resolution, so the listener receives
                // all its timing values.
                listener.onConfirm(timing);
            } else {
                listener.onConfirm(new DisplayConfig.Resolution(w, h, 0));
            }
        }
        dismiss();
    }

    /**
     * Edits porch, sync and pixel clock values on a clone of the timing and copies them back to
     * the original only when OK is pressed; close() discards them.
     */
    static class ResolutionAdvanceDialog extends Dialog {
        DisplayConfig.VideoTiming original;
        DisplayConfig.VideoTiming draft;

        @BindView(2131296438)
        TextView clock;
        @BindView(2131296691)
        TextView rate;
        @BindView(2131296903)
        TextView width;
        @BindView(2131296532)
        TextView height;
        @BindView(2131296533)
        TextView hfp;
        @BindView(2131296868)
        TextView vfp;
        @BindView(2131296538)
        TextView hst;
        @BindView(2131296880)
        TextView vst;
        @BindView(2131296531)
        TextView hbp;
        @BindView(2131296866)
        TextView vbp;

        public ResolutionAdvanceDialog(Context context, DisplayConfig.VideoTiming timing) {
            super(context, R.style.CommonDialogStyle);

            setContentView(R.layout.resolution_advance_setting_dialog);
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            ButterKnife.bind(this);

            // One filter instance is shared by the six porch and sync fields; the clock gets a
            // wider bound.
            RangeInputFilter filter = new RangeInputFilter(0, 65535);

            this.original = timing;
            this.draft = timing.clone();
            // The frame rate is recomputed on the original before display so the rate field
            // matches the values shown.
            timing.computeFrameRate();
            clock.setText(String.valueOf(timing.pixelClock));
            rate.setText(String.format("%.2f", timing.getFrameRate()));
            width.setText(String.valueOf(timing.width));
            height.setText(String.valueOf(timing.height));
            hfp.setText(String.valueOf(timing.hFrontPorch));
            hst.setText(String.valueOf(timing.hSyncWidth));
            hbp.setText(String.valueOf(timing.hBackPorch));
            vfp.setText(String.valueOf(timing.vFrontPorch));
            vst.setText(String.valueOf(timing.vSyncWidth));
            vbp.setText(String.valueOf(timing.vBackPorch));

            hfp.setFilters(new InputFilter[]{filter});
            hst.setFilters(new InputFilter[]{filter});
            hbp.setFilters(new InputFilter[]{filter});
            vfp.setFilters(new InputFilter[]{filter});
            vst.setFilters(new InputFilter[]{filter});
            vbp.setFilters(new InputFilter[]{filter});
            clock.setFilters(new InputFilter[]{new RangeInputFilter(0, 268_435_455)});
            // Watchers are added after the initial setText calls, so filling the fields does not
            // run them; only user edits reach the draft.
            hfp.addTextChangedListener(new HfpWatcher(this));
            hst.addTextChangedListener(new HstWatcher(this));
            hbp.addTextChangedListener(new HbpWatcher(this));
            vfp.addTextChangedListener(new VfpWatcher(this));
            vst.addTextChangedListener(new VstWatcher(this));
            vbp.addTextChangedListener(new VbpWatcher(this));
            clock.addTextChangedListener(new ClockWatcher(this));
        }

        /**
         * Being a non-static inner class lets subclasses reach the dialog's draft and rate;
         * subclasses outside this file must supply that dialog through a qualified super() call.
         */
        abstract class NumberTextWatcher implements TextWatcher {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Text that does not parse, such as an emptied field, is ignored and the draft
                    // keeps its previous value; the rate refreshes only after a valid number.
                    int spec = Integer.parseInt(s.toString());
                    setValue(spec);
                    draft.computeFrameRate();
                    rate.setText(String.format("%.2f", draft.getFrameRate()));
                } catch (NumberFormatException ignored) {
                }
            }

            public abstract void setValue(int spec);
        }

        @OnClick({R.id.right_close, R.id.right_close_btn})
        void close() {
            dismiss();
        }

        @OnClick(R.id.right_ok_btn)
        void ok() {
            // Width and height are not copied, since this dialog attaches no watchers to them;
            // only these seven values can differ in the draft.
            original.hFrontPorch = draft.hFrontPorch;
            original.hSyncWidth = draft.hSyncWidth;
            original.hBackPorch = draft.hBackPorch;
            original.vFrontPorch = draft.vFrontPorch;
            original.vSyncWidth = draft.vSyncWidth;
            original.vBackPorch = draft.vBackPorch;
            original.pixelClock = draft.pixelClock;
            original.computeFrameRate();
            dismiss();
        }
    }

    public interface OnResolutionConfirmListener {
        void onConfirm(DisplayConfig.Resolution resolution);
    }
}
