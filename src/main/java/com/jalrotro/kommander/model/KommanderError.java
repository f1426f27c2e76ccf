/*
 * Represents a failure in server communication as an unchecked exception carrying an integer code,
 * optional JSON response data and a display message. The JSON constructor takes the server's error
 * field and maps it, depending on the action, to localized text. process picks the most useful
 * exception out of an RxJava CompositeException, valueOf turns any throwable into display text,
 * and toString supplies a code-based fallback whenever no message was set.
 */
package com.jalrotro.kommander.model;

import android.text.TextUtils;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;

import java.util.Iterator;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import io.reactivex.exceptions.CompositeException;
import logging.Logger;

public class KommanderError extends RuntimeException{
    public int code;
    public JSONObject data;
    public static final int CODE_CLOSED = -1;//断开连接
    public static final int CODE_TIMEOUT = -2;//响应超时
    public static final int CODE_CONNECT_TIMEOUT = -3;//连接超时
    public static final int CODE_CANCEL = -4;//取消
    public static final int CODE_ALERT_ERROR = -6;//警告
    public static final int CODE_PASSWORD_ERROR = 1;//密码错误
    public static final int CODE_LOGIN_ANOTHER = 2;//变化其他账号登录
    public static final int CODE_LOGIN_CHANGE_ROEL = 3;//修改当前账号角色
    private String errorMsg;
    /**
     * Leaves errorMsg null, so the text comes from the code switch in toString; for example new
     * KommanderError(1) shows the send-failed string, not the password one.
     */
    public KommanderError(int code){
        this.code = code;
    }

    public KommanderError(int code,String errorMsg) {
        super(errorMsg);
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public KommanderError(String errorMsg) {
        super(errorMsg);
        this.code = 0;
        this.errorMsg = errorMsg;
    }

    public KommanderError(int code, String action,JSONObject data) {
        // An error field in data overrides the code passed in; when data is non-null, action must
        // not be null, since switching on a null String throws NullPointerException.
        this.code = code;
        if (data != null) this.code = data.optInt("error",this.code);
        this.data = data;
        if (data != null){
            switch (action) {
                case "KommanderMsg_Authentication":
                case "KapolloMsg_Authentication":
                    // Code 3 shows the role-change text but is rewritten to 1, so callers checking
                    // code see CODE_PASSWORD_ERROR; unlisted codes such as 5 leave errorMsg null,
                    // so toString falls back to the code text.
                    if (this.code == 3) {
                        errorMsg = MyApp.getInstance().getString(R.string.authentication_change_roel);
                        this.code = 1;
                        //默认角色账号密码错误
                    }else if (this.code == 1) {
                        errorMsg = MyApp.getInstance().getString(R.string.password_error);
                    } else if (this.code == 2) {
                        errorMsg = MyApp.getInstance().getString(R.string.login_in_another_device,data.optString("deviceid"));
                    } else if (this.code == 4) {
                        errorMsg = "超过最大连接数";
                    }
                    break;
                // Matches only the KommanderMsg_ spelling, so KapolloMsg.DisconnectWebSocket,
                // whose text starts with KapolloMsg_, goes to the default branch.
                case "KommanderMsg_DisconnectWebSocket":
                    errorMsg = MyApp.getInstance().getString(R.string.login_in_another_device,data.optString("deviceid"));
                    //控制端断连
                    break;
                default:
                    // optString gives an empty string for a missing key, so when neither msg nor
                    // errorMsg is present errorMsg becomes empty and toString returns that empty
                    // text instead of the code-based fallback.
                    errorMsg = data.optString("msg");
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = data.optString("errorMsg");
                    }
                    break;
            }
        }
    }

    /**
     * 取出组合异常中第一个非连接超时的KommanderError，否则取最后一个异常
     */
    public static Throwable process(Throwable throwable) {
        if (!(throwable instanceof CompositeException)) {
            return throwable;
        }
        // Example: [KommanderError(-3), IOException] ends on the IOException because it is last,
        // while [KommanderError(-3), KommanderError(-2), X] stops at the -2 error; a
        // non-KommanderError is passed over even when it comes first.
        Iterator<?> iterator = ((CompositeException) throwable).getExceptions().iterator();
        while (iterator.hasNext()) {
            throwable = (Throwable) iterator.next();
            if (throwable instanceof KommanderError && ((KommanderError) throwable).code != KommanderError.CODE_CONNECT_TIMEOUT) {
                break;
            }
        }
        return throwable;
    }

    public static String valueOf(Throwable throwable) {
        String msg = null;
        if(throwable instanceof TimeoutException) msg = MyApp.getInstance().getString(R.string.timeout);
        else if(throwable instanceof  KommanderError){
            // For a KommanderError this is its own toString, so a cancel yields an empty string.
            msg = throwable.toString();
        }
        else {
            // Any throwable that is neither a timeout nor a KommanderError is logged and still
            // shown with the timeout text.
            Logger.logError(throwable);
            msg = MyApp.getInstance().getString(R.string.timeout);
        }
        return msg;
    }

    @Override
    public String getMessage() {
        // Overridden so the message always follows errorMsg or the code fallback, even when the
        // exception was built without a message passed to super.
        return toString();
    }

    @Override
    public String toString(){
        if (errorMsg != null) return errorMsg;
        switch (code) {
            case CODE_CANCEL:
                return "";
            case CODE_CONNECT_TIMEOUT:
            case CODE_TIMEOUT:
                return MyApp.getInstance().getString(R.string.timeout);
            case CODE_CLOSED:
                return MyApp.getInstance().getString(R.string.disconnect);
            default:
                return MyApp.getInstance().getString(R.string.send_failed);
        }
    }
}
