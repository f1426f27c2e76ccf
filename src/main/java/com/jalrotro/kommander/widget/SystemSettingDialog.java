/*
 * Edits the current server's display name and an auxiliary IP address. The dialog registers with
 * the EventBus when built, and its dismiss override is the only place it unregisters. On open it
 * fills the name from the current server and sends a UDP query. A command-50 message on the bus
 * then fills the IP field. OK is enabled only while the name is non-empty and, if the IP field is
 * visible, holds an address. Pressing OK stores the name, sends the IP if there is one, reselects
 * the server, reports both values to the listener, and dismisses.
 */
package com.jalrotro.kommander.widget;

import app.frame.ProtocolCommands;

import event.CommandMessage;

import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.UdpConnection;
import com.jalrotro.kommander.model.KServer;

import java.net.InetAddress;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

public class SystemSettingDialog extends Dialog {
    @BindView(R.id.btn_ok)
    TextView btnOk;
    @BindView(R.id.deviceName)
    EditText deviceName;
    @BindView(R.id.aux_ip_address)
    IpInputEditText auxAddress;

    /**
     * Only afterTextChanged does any work; it re-evaluates the OK button on each name edit.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // A null from getIp counts as no address here.
            btnOk.setEnabled(deviceName.getText().length() > 0 && (auxAddress.getVisibility() != View.VISIBLE || auxAddress.getIp() != null));
        }
    };

    UdpConnection api = ServiceLocator.get();

    OnSavedListener callback;

    public SystemSettingDialog(Context context, OnSavedListener listener) {
        super(context, 2131755709);
        setContentView(2131492957);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        deviceName.addTextChangedListener(textWatcher);
        // The IP field reports changes with an empty flag, which updateOkButton uses in place of
        // getIp.
        auxAddress.setIpChanged(this::updateOkButton);
        KServer server = KommanderMgr.getInstance().getCurrentServer();
        // Disabled first, then setText fires the watcher, which enables OK if the loaded name is
        // non-empty and the IP condition holds.
        btnOk.setEnabled(false);
        deviceName.setText(server.getServerName());
        // Registering here is needed for commonEvent to receive messages; every close path goes
        // through dismiss, which unregisters.
        EventBus.getDefault().register(this);

        // Both handlers ignore the reply itself; the IP field is filled only from command-50 bus
        // messages in commonEvent.
        api.sendRequest(ProtocolCommands.buildQuery()).subscribe(r -> { }, e -> { });
        callback = listener;
    }

    private void updateOkButton(boolean ipEmpty) {
        btnOk.setEnabled(deviceName.getText().length() > 0 && (auxAddress.getVisibility() != View.VISIBLE || !ipEmpty));
    }

    @OnClick({R.id.close, R.id.cancel})
    void close() {
        dismiss();
    }

    /**
     * close, cancel and OK all end here, so unregistering in this method covers each way out.
     */
    @Override
    public void dismiss() {
        EventBus.getDefault().unregister(this);
        super.dismiss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void commonEvent(CommandMessage message) {
        // Every other command is ignored.
        if (message.command != 50) return;
        try {
            InetAddress address;
            // an all-0xFF address falls back to the default one
            if (Arrays.equals(message.data, new byte[]{(byte) 255, (byte) 255, (byte) 255, (byte) 255})) {
                address = InetAddress.getByName("192.168.0.250");
            } else {
                // getByAddress throws for arrays that are not 4 or 16 bytes; the catch below then
                // leaves the field unchanged.
                address = InetAddress.getByAddress(message.data);
            }
            // getHostAddress gives the textual form, for example dotted decimal for IPv4.
            auxAddress.setIp(address.getHostAddress());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @OnClick(R.id.btn_ok)
    void ok() {
        KServer s = KommanderMgr.getInstance().getCurrentServer();

        // The name is written onto the current server object before selectServer receives it.
        s.setServerName(deviceName.getText().toString());

        String ip = auxAddress.getIp();
        // With no address entered, no IP request is sent, but the name is still saved.
        if (ip != null) {
            api.sendRequest(ProtocolCommands.buildNamed(ip)).subscribe(r -> { }, e -> { });
        }

        KommanderMgr.getInstance().selectServer(s);

        if (callback != null) {
            // The IP is read again here, so the listener gets null when no address was entered.
            callback.onSaved(deviceName.getText().toString(), auxAddress.getIp());
        }
        dismiss();
    }

    public interface OnSavedListener {
        void onSaved(String name, String ip);
    }
}
