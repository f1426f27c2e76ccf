/*
 * Lets the user pick a preset slot and a name, then save the current state there by one of two
 * paths chosen by type. With type 6 it uses a DeviceConnection: it fetches the slot table with
 * Cmd91, moves to the first empty slot, asks before overwriting a used slot, then sends Cmd10. Any
 * other type sends a ChannelFrame over a Transport, and a type-two reply brings up an overwrite
 * prompt handled by OverwriteClickListener. A successful save on either path stores the name
 * locally and sets the static lastModeId, so the next dialog opens on the following slot.
 */
package com.jalrotro.kommander.widget;

import app.frame.ChannelFrame;

import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.sv16.Cmd10;
import com.jalrotro.kommander.cmd.sv16.Cmd91;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.http.Transport;
import com.jalrotro.kommander.model.KommanderError;

import java.util.List;

public class SavePresetDialog extends Dialog {
    /**
     * The constructor sets only one of these: presetClient when type is 6, socketClient otherwise.
     */
    DeviceConnection presetClient;
    Transport socketClient;

    // 保存输入界面
    @BindView(R.id.presetNameInput)
    EditText modeName;
    @BindView(R.id.presetIdInput)
    NumberInputView modeId;
    @BindView(R.id.btnOk)
    TextView btnOk;

    private int type;

    public SavePresetDialog(Context context, int count) {
        this(context, count, 0);
    }

    public SavePresetDialog(Context context, int count, int type) {
        super(context, R.style.dialog_fullscreen);
        setContentView(R.layout.dialog_save);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        // 输入框
        modeName.addTextChangedListener(nameWatcher);
        // Slots are 1-based and run from 1 to count.
        modeId.setRange(1, count);
        // 初始化默认名称
        List<String> presetNames = KSData.getCurrent().getPresetNames(context, count);
        // The listener is registered before setValue, so if setting the value fires it, the name
        // field shows the stored name for the remembered slot.
        modeId.setOnValueChangedListener(value -> setDefaultName(presetNames, value));
        modeId.setValue(lastModeId);

        this.type = type;
        // 获取通信客户端
        if (type == 6) {
            // The slot table is fetched right away; applyPresets may then move the selection away
            // from the remembered slot set above.
            presetClient = ServiceLocator.get();
            presetClient.sendCommandAsync(new Cmd91()).subscribe(response ->
                    applyPresets((Cmd91) response),
                    throwable -> ToastUtil.showText(KommanderError.valueOf((Throwable) throwable)));
        } else {
            socketClient = ServiceLocator.get();
        }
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
            // Clearing the name disables Ok; typing a name, or a slot change that fills one in
            // through setText, enables it again.
            btnOk.setEnabled(modeName.getText().length() > 0);
        }
    };

    /**
     * Holds one entry per slot at index slot minus one, where nonzero means occupied. It stays
     * null until Cmd91 answers, and until then save skips the overwrite check.
     */
    private byte[] presets;

    private void setDefaultName(List<String> presetNames, int value) {
        modeName.setText(presetNames.get(value - 1));
    }

    /**
     * Static, so every dialog instance shares it for the life of the process. saveName and
     * OverwriteClickListener set it to the saved slot plus one.
     */
    public static int lastModeId = 1;

    private void applyPresets(Cmd91 response) {
        this.presets = response.presets();
        // 可用位置
        for (int i = 0; i < presets.length; i++) {
            if (presets[i] == 0) {
                modeId.setValue(i + 1);
                return;
            }
        }
    }


    @OnClick
    void close() {
        dismiss();
    }

    @OnClick
    void ok() {
        // Type 6 goes through save and its local occupied-slot check; other types send a
        // ChannelFrame and let the device's reply decide.
        if (type == 6) {
            save(false);
        } else {
            // Disabled until the reply arrives, to block double sends; onSaveResult, onSaveError
            // and, on a local transport, onSaveComplete re-enable it.
            btnOk.setEnabled(false);
            socketClient
                    .sendRequest(ChannelFrame.create(modeId.getValue()))
                    .subscribe(r -> onSaveResult((ChannelFrame) r), e -> onSaveError((Throwable) e),
                            this::onSaveComplete);
        }
    }

    /**
     * A local transport completes without a reply: the preset is saved under its name and the
     * dialog closes, as on a device's success.
     */
    private void onSaveComplete() {
        if (socketClient.isLocal()) {
            dismiss();
            btnOk.setEnabled(true);
            saveName();
        }
    }

    /**
     * force skips the occupied-slot check; it is true only after the user confirms the overwrite
     * prompt.
     */
    void save(boolean force) {
        // if the position is used
        if (!force && presets != null && presets[modeId.getValue() - 1] != 0) { // alert
            Dialog alert = new AlertDialog(getContext()).setMessageText(MyApp.getInstance().getString(R.string.overwrite_preset, modeId.getValue()))
                    .setOkButton(R.string.confirm, this::onOverwriteConfirmed)
                    .setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancel closes both the prompt and the save dialog.
                            dismiss();
                        }
                    });
            // Any dismissal of the prompt also closes this dialog. Because onOverwriteConfirmed
            // dismisses the prompt before calling save(true), the save dialog is already closed
            // while Cmd10 is in flight.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dismiss();
                }
            });
            alert.show();
        } else {
            // Stays disabled until Cmd10 answers; onPresetSaved and onPresetSaveError both
            // re-enable it.
            btnOk.setEnabled(false);
            presetClient.sendCommandAsync(Cmd10.create(modeId.getValue())).subscribe(
                    response -> onPresetSaved((Cmd10) response),
                    throwable -> onPresetSaveError((Throwable) throwable));
        }
    }

    private void onOverwriteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        save(true);
    }

    private void onPresetSaved(Cmd10 response) {
        // The name is stored only when the device accepts the save; on a rejection the dialog
        // stays open so the user can retry.
        if (response.isOk()) {
            saveName();
            dismiss();
        } else {
            ToastUtil.showRes(R.string.operation_failed);
        }
        btnOk.setEnabled(true);
    }

    /**
     * Unlike onSaveError on the Transport path, an error here also closes the dialog.
     */
    private void onPresetSaveError(Throwable throwable) {
        ToastUtil.showText(KommanderError.valueOf(throwable));
        btnOk.setEnabled(true);
        dismiss();
    }

    private void onSaveResult(ChannelFrame response) {
        // A type-two reply means the slot is in use. The prompt's confirm sends the toggled frame,
        // and its cancel or any other dismissal closes this dialog.
        if (response.isTypeTwo()) {
            Dialog alert = new AlertDialog(getContext()).setMessageText(MyApp.getInstance().getString(R.string.overwrite_preset, modeId.getValue()))
                    .setOkButton(R.string.confirm, new OverwriteClickListener(this, response))
                    .setCancelButton(R.string.cancel, new DismissClickListener(this));
            alert.setOnDismissListener(new DismissListener(this));
            alert.show();
        } else {
            dismiss();
            btnOk.setEnabled(true);

            // Any reply that is not type two counts as a success only if it is maxed.
            boolean success = response.isMaxed();
            if (!success) {
                ToastUtil.showRes(R.string.operation_failed);
            } else {
                saveName();
            }
        }
    }

    private void saveName() {
        lastModeId = modeId.getValue() + 1;
        String name = modeName.getText().toString();
        if (TextUtils.isEmpty(name)) {
            // An empty name falls back to the default_mod string formatted with the slot number.
            name = MyApp.getInstance().getString(R.string.default_mod, modeId.getValue());
        }
        // 更新本地模式名称 (names are stored 0-based, so preset 1 goes to index 0)
        KSData.getCurrent().setPresetName(getContext(), modeId.getValue() - 1, name);
    }

    /**
     * On a send error the dialog stays open so the user can try again.
     */
    private void onSaveError(Throwable throwable) {
        btnOk.setEnabled(true);
        ToastUtil.showText(KommanderError.valueOf(throwable));
    }
}
