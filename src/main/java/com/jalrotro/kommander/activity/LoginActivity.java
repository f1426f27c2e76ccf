/*
 * Lets the user enter a server IP, username and password, probes that server, and on success names
 * and selects it, hands its connection on and closes with RESULT_OK. initViews wires the fields:
 * the IP field turns the login button on or off, and the password field keeps only ASCII
 * characters and has mask and clear buttons. login runs ToolbarHelper.probeServer behind a
 * CenteredDialog and sends the result to onLoginSuccess or onLoginError. A touch outside the
 * focused EditText hides the soft keyboard.
 */
package com.jalrotro.kommander.activity;

import app.result.DisplayUtils;
import app.result.OptionalValue;
import app.result.ServiceLocator;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.model.KServer;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.IpInputEditText;
import com.jalrotro.kommander.widget.WakeOnLanDialog;

import java.io.Closeable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginActivity extends BaseActivity {

    @BindView(R.id.input_ip)
    IpInputEditText inputIp;
    @BindView(R.id.input_username)
    EditText inputUsername;
    @BindView(R.id.input_password)
    EditText inputPassword;
    @BindView(R.id.btn_password_hide)
    ImageButton btnPasswordHide;
    @BindView(R.id.btn_password_clear)
    ImageButton btnPasswordClear;
    @BindView(R.id.input_error)
    TextView inputError;
    @BindView(R.id.btn_login)
    TextView btnLogin;
    @BindView(R.id.btn_history)
    View btnHistory;
    @BindView(R.id.btn_privacy)
    TextView btnPrivacy;
    @BindView(R.id.device_id)
    TextView mDeviceId;

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
        DisplayUtils.isTallScreen();

        // The device id from KommanderMgr is put into the label_device_id format string.
        mDeviceId.setText(MyApp.getInstance().getString(R.string.label_device_id, KommanderMgr.getInstance().getDeviceId()));
        // The login button is enabled only while the IP field reports a non-empty value, so it
        // starts disabled on the next line.
        inputIp.setIpChanged(ipEmpty -> updateLoginButton(ipEmpty));
        btnLogin.setEnabled(false);
        inputIp.setNextEditText(inputUsername);

        // A caller can prefill the form through the "ip" and "username" extras; the username is
        // read only when an ip is given.
        String ip = getIntent().getStringExtra("ip");
        if (ip != null) {
            inputIp.setIp(ip);
            String username = getIntent().getStringExtra("username");
            inputUsername.setText(username);
        }

        inputPassword.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                       int dstart, int dend) {
                // An empty source, as with a deletion, returns null so the edit is kept unchanged.
                if (source.length() == 0) {
                    return null;
                }
                StringBuilder sb = new StringBuilder(source);
                // 构造新的字符串前把不符合输入要求的字符删除
                for (int i = source.length() - 1; i >= 0; i--) {
                    // (此处只允许输入Ascii码)
                    if (sb.charAt(i) >= 128) {
                        sb.deleteCharAt(i);
                    }
                }
                return sb.toString();
            }
        }});
        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                btnPasswordClear.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // The clear button starts hidden and the watcher above shows it only while the password is
        // non-empty.
        btnPasswordClear.setVisibility(View.INVISIBLE);
        // One toggle at startup sets the first masking state from the hide button's selected state
        // in the layout.
        onPasswordVisible(findViewById(R.id.btn_password_hide));
        inputPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning false leaves every key to the field's normal handling.
                return false;
            }
        });
        inputPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, starts a login; returning
                // false still lets the default action run.
                login();
                return false;
            }
        });
        btnPrivacy.setVisibility(getResources().getBoolean(R.bool.localized) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns true only for an EditText whose window bounds do not contain the touch, so a null or
     * non-EditText view gives false. The bounds are strict: with left 100 and width 200, x 150 is
     * inside but x 100 or x 300 counts as outside.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] location = {0, 0};
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    //软键盘隐藏
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the first touch of a gesture is checked, and the event always goes on to super so
        // the touched view still gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the slide-out-left animation replaces the default exit
        // transition.
        overridePendingTransition(0, R.anim.slide_out_left);
    }

    @OnClick(R.id.btn_login)
    void login() {
        String ip = inputIp.getIp();
        // With no IP the error is shown and no probe or dialog is started.
        if (ip == null) {
            inputError.setText(R.string.MSG_IP_UNAVAILABLE);
            inputError.setVisibility(View.VISIBLE);
            return;
        }
        String password = inputPassword.getText().toString();
        Observable<OptionalValue<KServer>> result = ToolbarHelper.probeServer(ip, inputUsername.getText().toString(), password, LoginActivity.this);
        CenteredDialog connectingDialog = new CenteredDialog(context);
        connectingDialog.show();
        // Success, failure and an end with no result all close the connecting dialog.
        // Dismissing it by any route, including the user cancelling it, unsubscribes the probe.
        Disposable subscription = result.subscribe(value -> {
                    onLoginSuccess(connectingDialog, value);
                }
                , error -> onLoginError(connectingDialog, error), connectingDialog::dismiss);

        connectingDialog.setOnDismissListener(dialog -> {
            disposeOnDismiss(subscription, dialog);
        });
    }

    /**
     * Checking isDisposed first keeps a second dismiss from disposing the subscription again.
     */
    private static void disposeOnDismiss(Disposable subscription, DialogInterface dialog) {
        if (!subscription.isDisposed()) subscription.dispose();
    }

    private void onLoginSuccess(CenteredDialog centeredDialog, OptionalValue<? extends KServer> value) {
        KServer server = value.get();
        // Servers of type 0 keep their own name. A device saved before keeps its saved name.
        // Other types get the first unused numbered name: if the names for 1 and 2 are taken,
        // this picks 3. The loop always ends because the set of taken names is finite.
        if (server.getType() != 0) {
            List<KServer> serverList = KommanderMgr.getInstance().getServerList();
            Set<String> set = new HashSet<>();
            String name = null;
            for (KServer server1 : serverList) {
                if (server1.isSimilar(server)) {
                    name = server1.getServerName();
                }
                set.add(server1.getServerName());
            }
            int i = 1;
            while (name == null) {
                name = getString(R.string.server_name, i++);
                if (set.contains(name)) {
                    name = null;
                }
            }
            server.setServerName(name);
        }
        // The probe's connection is handed to the main screen through ServiceLocator.
        ServiceLocator.register((Closeable) server.getObj());
        KommanderMgr.getInstance().selectServer(server);
        // RESULT_OK tells the starting screen the login worked. The dialog is dismissed after
        // finish, and that dismiss also disposes the probe subscription through the listener set
        // in login.
        setResult(Activity.RESULT_OK);
        finish();
        centeredDialog.dismiss();
    }

    private void onLoginError(CenteredDialog centeredDialog, Throwable throwable) {
        // Once the activity is finishing, the error is dropped and neither the dialog nor the
        // error text is touched.
        if (isFinishing()) {
            return;
        }
        centeredDialog.dismiss();
        throwable.printStackTrace();
        // The error text shown to the user comes from KommanderError.valueOf for this throwable.
        inputError.setText(KommanderError.valueOf(throwable));
        inputError.setVisibility(View.VISIBLE);

    }

    @OnClick(R.id.btn_password_hide)
    void onPasswordVisible(View view) {
        // The selection is saved and restored because the cursor may move when the transformation
        // method changes.
        int selectionStart = inputPassword.getSelectionStart();
        int selectionEnd = inputPassword.getSelectionEnd();
        // A selected button means the password is masked; clicking flips both the button state and
        // the masking.
        if (view.isSelected()) {
            view.setSelected(false);
            inputPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            view.setSelected(true);
            inputPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        inputPassword.setSelection(selectionStart, selectionEnd);
    }

    private void updateLoginButton(boolean ipEmpty) {
        btnLogin.setEnabled(!ipEmpty);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @OnClick(R.id.btn_password_clear)
    void onPasswordClear() {
        // The button is hidden at once; clearing the text also runs the watcher, which hides it
        // again.
        btnPasswordClear.setVisibility(View.INVISIBLE);
        inputPassword.setText("");
    }

    @OnClick(R.id.btn_history)
    void onHistory() {
        // Going to the history just closes this screen and returns to the one below it.
        finish();
    }

    @OnClick(R.id.btn_privacy)
    void onPrivacy() {
        // BrowserActivity gets the page to show through the "url" extra. The privacy button is
        // visible only when the localized resource is true.
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", "http://www.product-site.example/News/show/pid/4/cid/12/sid/281.html");
        startActivity(intent);
    }

    @OnClick(R.id.wake_on_lan)
    void wakeOnLan() {
        // The wake-on-LAN dialog is shown in this activity's context and does not change the login
        // form.
        new WakeOnLanDialog(context).show();
    }
}
