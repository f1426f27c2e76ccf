/*
 * Saves a preset slot and name through a UdpCommandClient as a JSON save command, then mirrors the
 * result into the in-memory winList of KSData. It keeps no slot table and asks no overwrite
 * question; slots run from 1 to 2000. Each slot change resets the name field to a default string
 * for that slot.
 */
package com.jalrotro.kommander.widget;

import app.command.CommandJson;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.http.UdpCommandClient;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.Preset;

import java.util.List;

public class SavePresetDialog2 extends Dialog {
    UdpCommandClient api;

    // 保存输入界面
    @BindView(R.id.presetNameInput)
    EditText modeName;
    @BindView(R.id.presetIdInput)
    NumberInputView modeId;
    @BindView(R.id.btnOk)
    TextView btnOk;

    public SavePresetDialog2(Context context, UdpCommandClient api) {
        super(context, R.style.dialog_fullscreen);
        setContentView(R.layout.dialog_save_2);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        // 输入框
        modeName.addTextChangedListener(nameWatcher);
        modeId.setRange(1, 2000);
        // 初始化默认名称, 当数字值改变时，触发名称值改变
        modeId.setOnValueChangedListener(value -> setDefaultName(value));
        // The listener is registered first so that, if setValue fires it, the remembered slot's
        // default name appears.
        modeId.setValue(lastModeId);

        this.api = api;
    }

    TextWatcher nameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Ok is enabled only while the name field holds text.
            btnOk.setEnabled(modeName.getText().length() > 0);
        }
    };

    private void setDefaultName(int value) {
        modeName.setText(MyApp.getInstance().getString(R.string.default_preset, value));
    }

    public static int lastModeId = 1;

    @OnClick
    void close() {
        dismiss();
    }

    @OnClick
    void ok() {
        // Stays disabled while the request is in flight; onSaved and onSaveError both re-enable
        // it.
        btnOk.setEnabled(false);
        Preset preset = new Preset();
        preset.id = modeId.getValue();
        preset.setName(modeName.getText().toString());

        api.sendCheckAsync(CommandJson.savePresetJson(preset.id, preset.getName()))
                .subscribe(response -> onSaved(preset, (Boolean) response), error -> onSaveError((Throwable) error));
    }

    private void onSaved(Preset preset, Boolean response) {
        dismiss();
        btnOk.setEnabled(true);
        ToastUtil.showRes(R.string.save_success);

        // The shared list is updated in place: an entry with the same id is replaced, otherwise
        // the preset is appended. Saving id 7 twice leaves one entry. The toast and the update
        // follow any emitted reply value.
        List<Preset> savedPresets = KSData.getCurrent().winList;
        for (int i = 0; i < savedPresets.size(); i++) {
            if (savedPresets.get(i).id == preset.id) {
                savedPresets.set(i, preset);
                return;
            }
        }
        savedPresets.add(preset);
    }

    /**
     * On an error the dialog stays open so the user can retry.
     */
    private void onSaveError(Throwable throwable) {
        btnOk.setEnabled(true);
        ToastUtil.showText(KommanderError.valueOf(throwable));
    }
}
