/*
 * Dialog that reads the device's IPv4 address, netmask and gateway over UdpCommandClient into
 * three linked IP fields, then validates edits and sends them back. The constructor sends the read
 * request. ok() checks the fields in order and asks the user to confirm, and submitNetConfig then
 * sends the new values with OK disabled until a result arrives. Success dismisses the dialog.
 * Errors go to onError, which either disconnects the host activity or re-enables OK.
 */
package com.jalrotro.kommander.widget;

import app.command.CommandJson;

import app.result.Ipv4Utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.jalrotro.MainKexActivity;
import com.jalrotro.kommander.http.UdpCommandClient;
import com.jalrotro.kommander.model.KommanderError;

import java.net.Inet4Address;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

@SuppressLint("CheckResult")
public class NetChangeDialog extends Dialog {

    Context context;

    @BindView(R.id.ip)
    IpInputEditText ip;

    @BindView(R.id.mask)
    IpInputEditText mask;

    @BindView(R.id.gateWay)
    IpInputEditText gateWay;

    @BindView(R.id.btnOk)
    TextView btnOk;

    UdpCommandClient api;

    public NetChangeDialog(Context context, UdpCommandClient api) {
        super(context, 2131755709);
        this.context = context;
        setContentView(2131492941);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.api = api;

        // Links each field to the next one in the order ip, mask, gateway. This must follow
        // ButterKnife.bind, because the fields are null until binding fills them.
        ip.setNextEditText(mask);
        mask.setNextEditText(gateWay);

        // load the current network settings of the device
        api.sendValueAsync(CommandJson.getNetJson())
                .subscribe(this::onNetInfoLoaded,
                        e -> ignoreError((Throwable) e));
    }

    /**
     * Fills the fields only when the reply is a JSONObject; any other reply leaves them as they
     * are. A missing key makes getString throw before the later fields are set, so a reply without
     * "netmask" fills ip and leaves mask and gateway untouched.
     */
    private void onNetInfoLoaded(Object obj) throws JSONException {
        if (obj instanceof JSONObject) {
            JSONObject local = (JSONObject) obj;
            ip.setIp(local.getString("ip"));
            mask.setIp(local.getString("netmask"));
            gateWay.setIp(local.getString("gateway"));
        }
    }

    /**
     * Load failures are dropped, so the fields keep whatever they already showed.
     */
    private static void ignoreError(Throwable t) {

    }


    @OnClick
    void close() {
        dismiss();
    }

    /**
     * The dialog closes on any boolean result, true or false alike.
     */
    private void onSaved(Boolean aBoolean) {
        dismiss();
    }

    /**
     * An error with code -3 disconnects MainKexActivity, and OK stays
     * disabled. Any other error re-enables OK so the user can retry, and is logged and shown.
     */
    private void onError(Throwable e) {
        if (e instanceof KommanderError && ((KommanderError) e).code == -3) {
            if (context instanceof MainKexActivity) {
                ((MainKexActivity) context).disconnect();
            }
        } else {
            btnOk.setEnabled(true);
            Logger.log(e);
            ToastUtil.showText(KommanderError.valueOf(e));
        }
    }

    @OnClick
    void ok() {
        Inet4Address ip = this.ip.getInet4Address();
        Inet4Address mask = this.mask.getInet4Address();
        Inet4Address addr = this.gateWay.getInet4Address();

        // A field that yields no address stops validation with that field's own toast, checked in
        // the order ip, mask, gateway.
        if (ip == null) {
            ToastUtil.showRes(2131689559);
        } else if (mask == null) {
            ToastUtil.showRes(2131689560);
        } else if (addr == null) {
            ToastUtil.showRes(2131689556);
        } else {
            int firstOctet = ip.getAddress()[0] & 0xff;
            if (firstOctet < 1 || firstOctet > 223 ||
                    firstOctet == 127) {
                ToastUtil.showRes(2131689559);
            } else {
                try {
                    // throws for an invalid netmask
                    Ipv4Utils.netmaskPrefixLength(mask);
                } catch (Exception e) {
                    ToastUtil.showRes(2131689560);
                    return;
                }
                int ipInt = Ipv4Utils.addressToInt(ip);
                int maskInt = Ipv4Utils.addressToInt(mask);
                int gwInt = Ipv4Utils.addressToInt(addr);
                if ((ipInt & maskInt) != (gwInt & maskInt)) {
                    new AlertDialog(getContext())
                            .setMessage(2131689886)
                            .setOkButton(2131689851, (dialog, which) -> {
                                dialog.dismiss();
                                submitNetConfig(ip, mask, addr);
                            })
                            .setCancelButton(2131689521, null)
                            .show();
                } else {
                    new AlertDialog(getContext())
                            .setMessage(2131689881)
                            .setOkButton(2131689851, (dialog, which) -> {
                                dialog.dismiss();
                                submitNetConfig(ip, mask, addr);
                            })
                            .setCancelButton(2131689521, null)
                            .show();
                }
            }
        }
    }

    private void submitNetConfig(Inet4Address ip, Inet4Address mask, Inet4Address addr) {
        // OK is disabled before sending, so a second tap cannot submit again while the request is
        // pending. onError re-enables it except for code -3.
        btnOk.setEnabled(false);
        api.sendCheckAsync(CommandJson.setNetworkJson(ip.getHostAddress(),
                mask.getHostAddress(), addr.getHostAddress()))
                .subscribe(r -> onSaved((Boolean) r),
                        e -> onError((Throwable) e));
    }
}
