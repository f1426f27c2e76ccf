/*
 * Full-screen dialog that shows a project's lottery state as an image and a button. Tapping the
 * button queries the state over the WSClient. Pushed KommanderAction updates arrive on the default
 * EventBus once the dialog is shown. Every state change goes through applyLotteryState, which
 * stores the state in the ProjectInfo and sets button and image together.
 */
package com.jalrotro.kommander.widget;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.result.OptionalValue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderAction;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.ProjectInfo;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class LotteryDialog extends Dialog {

    public WSClient client;
    private final ProjectInfo project;

    /**
     * Views are bound before any state is applied. The window is then stretched to match its
     * parent in both directions.
     */
    public LotteryDialog(Context context, WSClient client, ProjectInfo project) {
        super(context, 2131755709);
        setContentView(2131492940);
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        this.client = client;
        ButterKnife.bind(this);
        this.project = project;

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }

    @OnClick
    void close() {
        dismiss();
    }

    /**
     * The tapped view stays disabled until a response or an error arrives.
     */
    @OnClick
    public void onClick(View view) {
        view.setEnabled(false);
        client.requestAs(KommanderMsg.actionLotteryState(), Object.class)
                .subscribe(res -> onLotteryResponse(view, (OptionalValue) res), err -> onLotteryError(view, (Throwable) err));
    }

    private void onLotteryResponse(View view, OptionalValue result) {
        view.setEnabled(true);
        // A missing "state" key reads as 0.
        applyLotteryState(((JSONObject) result.get()).optInt("state"));
    }

    private static void onLotteryError(View view, Throwable err) {
        view.setEnabled(true);
    }

    @BindView(R.id.btnLottery)
    View btnLottery;

    @BindView(R.id.lottery_image)
    ImageView lotteryImage;

    /**
     * States 0 and 2 enable the button, each with its own image. States 1, 3, 4 and 5 disable it
     * and share one image. Any other value is stored but leaves the button and image unchanged.
     * For example, state 3 disables the button.
     */
    private void applyLotteryState(int state) {
        project.setLotteryState(state);
        switch (state) {
            case 0:
                btnLottery.setEnabled(true);
                lotteryImage.setImageResource(2131231015);
                break;
            case 1:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(2131231016);
                break;
            case 2:
                btnLottery.setEnabled(true);
                lotteryImage.setImageResource(2131231017);
                break;
            case 3:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(2131231016);
                break;
            case 4:
            case 5:
                btnLottery.setEnabled(false);
                lotteryImage.setImageResource(2131231016);
                break;
        }
        project.setLotteryState(state);
    }

    /**
     * Delivered on the main thread because it touches views. Only the lottery-state update action
     * is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKommanderAction(KommanderAction action) {
        switch (action.action) {
            case "KommanderMsg_UpdateLotteryState":
                int state = action.data.optInt("state");
                project.setLotteryState(state);
                applyLotteryState(state);
                break;
        }
    }

    /**
     * The registration check stops repeated show calls from registering twice, which EventBus
     * rejects.
     */
    @Override
    public void show() {
        super.show();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
}
