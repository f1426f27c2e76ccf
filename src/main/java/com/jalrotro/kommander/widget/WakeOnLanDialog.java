/*
 * A dialog the user cannot cancel, which sends a Wake-on-LAN magic packet. OK is enabled only when
 * the MAC text has 17 characters and the IP field is either all empty or getIp() is non-null. ok()
 * converts the MAC into six bytes, builds a 102-byte packet and hands it to sendWakePacket().
 * sendWakePacket() sends one UDP datagram to port 7 on the IO scheduler and reports back on the
 * main thread. After a successful send, the IP and MAC are saved in the "wakeonlan" preferences,
 * which the constructor reads back.
 */
package com.jalrotro.kommander.widget;

import util.MacFormatWatcher;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.model.CommonCommand;
import com.jalrotro.kommander.model.KommanderError;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

import logging.Logger;

public class WakeOnLanDialog extends Dialog {

    @BindView(R.id.device_ip)
    IpInputEditText deviceIp;
    @BindView(R.id.mac_address)
    EditText macAddress;
    @BindView(R.id.btn_ok)
    TextView btnOk;

    TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            btnOk.setEnabled(macAddress.getText().length() == 17 &&
                    (deviceIp.isAllEmpty() || deviceIp.getIp() != null));
        }
    };

    public WakeOnLanDialog(Context context) {
        super(context, 2131755709);
        setContentView(2131492959);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        macAddress.addTextChangedListener(new MacFormatWatcher(macAddress));
        macAddress.addTextChangedListener(inputWatcher);

        deviceIp.setNextEditText(macAddress);
        deviceIp.setIpChanged(this::updateOkButton);
        btnOk.setEnabled(false);

        SharedPreferences sp = context.getSharedPreferences("wakeonlan", Activity.MODE_PRIVATE);
        // These are the values from the last successful send; both are null when nothing has been
        // saved yet.
        String ip = sp.getString("ip", null);
        String mac = sp.getString("mac", null);

        deviceIp.setIp(ip);
        deviceIp.setHintIp("255.255.255.255");
        // Setting the MAC text fires inputWatcher, so OK's state is recomputed from the restored
        // values rather than staying disabled.
        macAddress.setText(mac);
    }

    public static Observable sendWakePacket(CommonCommand h, byte[] data) {
        // Any IOException thrown by sendPacket is caught by Observable.create and delivered to the
        // error callback, so onNext is not reached after a failed send.
        return Observable.create((emitter -> {
            sendPacket(h, data, emitter);
        })).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private static void sendPacket(CommonCommand h, byte[] data, ObservableEmitter emitter) throws IOException {
        // 发送
        Logger.log(h.getCommandText());
        // Try-with-resources closes the socket after the single send, including when send throws.
        try (DatagramSocket multicastSocket = new MulticastSocket()) {
            // 获取的是地址
            InetAddress targetAddress = InetAddress.getByName(h.getAddress());
            // 设置发送的数据信息
            DatagramPacket datagramPacket = new DatagramPacket(
                    data, data.length, targetAddress, h.getPort());
            multicastSocket.send(datagramPacket);
        }
        emitter.onNext(true);
        emitter.onComplete();
    }

    private void updateOkButton(boolean ipEmpty) {
        btnOk.setEnabled(macAddress.getText().length() == 17 &&
                (deviceIp.isAllEmpty() || deviceIp.getIp() != null));
    }

    private void saveSettings(String ip, String mac, Boolean a) {
        ToastUtil.showRes(2131689908);
        getContext().getSharedPreferences("wakeonlan", Activity.MODE_PRIVATE)
                .edit().putString("ip", ip).putString("mac", mac).commit();
    }

    private static void showError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
    }

    private static void noop() {

    }

    @OnClick
    void ok() {
        String ip = deviceIp.getIp();
        byte[] macBytes = new byte[6];
        String mac = macAddress.getText().toString();
        int chIndex = 0;
        for (int i = 0; i < 6; i++) {
            // Hex pairs are read at offsets 0, 3, 6, 9, 12 and 15, skipping the separator between
            // pairs. For "01:23:45:67:89:AB", the last pair "AB" gives (0xA << 4) | 0xB = 0xAB.
            macBytes[i] = (byte) ((Character.digit(mac.charAt(chIndex), 16) << 4) |
                    Character.digit(mac.charAt(chIndex + 1), 16));
            chIndex += 3;
        }

        // The packet is six 0xFF bytes followed by the MAC repeated 16 times at offsets 6, 12, …,
        // 96, giving 6 + 16 × 6 = 102 bytes.
        byte[] data = new byte[102];
        Arrays.fill(data, 0, 6, (byte) 0xff);
        for (int i = 1; i < 17; i++) {
            System.arraycopy(macBytes, 0, data, i * 6, 6);
        }
        CommonCommand h = new CommonCommand();
        h.setConnectionType(1);
        // An empty IP falls back to the limited broadcast address, which is the same value the
        // field shows as its hint.
        h.setAddress(TextUtils.isEmpty(ip) ? "255.255.255.255" : ip);
        h.setPort(7);
        // Settings are saved only after the datagram was sent, so a failed send leaves the
        // previously stored values unchanged.
        sendWakePacket(h, data).subscribe(result -> saveSettings(ip, mac, (Boolean) result),
                e -> showError((Throwable) e), WakeOnLanDialog::noop);
    }

    @OnClick
    void close() {
        dismiss();
    }
}
