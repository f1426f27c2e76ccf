/*
 * Dialog that lets the user pick one of 32 numbered linkage modes from a six-column grid and send
 * it through a WSClient. On creation it asks the server for the current mode and highlights it;
 * tapping an entry moves the highlight and enables OK. OK sends the 1-based choice and closes on
 * success. selectedIndex, 0-based with -1 meaning none, is shared by the grid binding, the tap
 * handler and both requests.
 */
package com.jalrotro.kommander.widget;

import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener;

import app.result.OptionalValue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.model.KommanderMsg;

import org.json.JSONObject;

public class LiandongDialog extends Dialog {

    /**
     * ButterKnife.bind must run before the grid and OK button are used, because it assigns those
     * fields.
     */
    public LiandongDialog(Context context, WSClient client) {
        super(context, 2131755709);
        setContentView(2131492938);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);

        this.client = client;

        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        BaseRecyclerAdapter<String> adapter = new BaseRecyclerAdapter<String>(2131492970) {
            @Override
            protected void convert(ItemHolder holder, String item) {
                bind(holder, item);
            }

            // The label is formatted with position+1, so row 0 reads as mode 1. The row is marked
            // selected only when it matches selectedIndex.
            protected void bind(ItemHolder holder, String item) {
                int position = holder.getAdapterPosition();
                TextView textView = (TextView) holder.getView(R.id.mode_item_name);
                textView.setText(MyApp.getInstance().getString(2131689648, position + 1));
                textView.setSelected(selectedIndex == position);
                holder.addOnClickListener(R.id.mode_item_name);
            }

            @Override
            public int getItemCount() {
                return 32;
            }
        };
        mRecyclerView.setAdapter(adapter);

        // Enables OK, then refreshes the old and new rows so the highlight moves. The first tap
        // refreshes index -1 as the old row.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                btnOk.setEnabled(true);
                item.notifyItemChanged(selectedIndex, "");
                selectedIndex = position;
                item.notifyItemChanged(selectedIndex, "");
            }
        });

        // Loads the current mode asynchronously; the result arrives in onModeLoaded.
        client.requestAs(KommanderMsg.getUserMode(), Object.class)
                .subscribe(res -> onModeLoaded(adapter, (OptionalValue) res), err -> onLoadError((Throwable) err));
    }

    public WSClient client;

    @BindView(R.id.liandong_dialog_title_text)
    TextView mTitle;

    @BindView(R.id.liandong_dialog_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.liandong_dialog_btn_ok)
    TextView btnOk;

    private int selectedIndex = -1;

    @OnClick
    void close() {
        dismiss();
    }

    /**
     * Disables OK while the request is pending, which blocks duplicate sends. Index 4 is sent as
     * mode 5.
     */
    @OnClick
    void liandong() {
        btnOk.setEnabled(false);
        client.requestAs(KommanderMsg.updateUserMode(selectedIndex + 1), Object.class)
                .subscribe(res -> onUpdated((OptionalValue) res), err -> onUpdateError((Throwable) err));
    }

    private void onUpdated(OptionalValue result) {
        dismiss();
        btnOk.setEnabled(true);
    }

    /**
     * Re-enables OK so the user can retry, and shows the error text as a toast.
     */
    private void onUpdateError(Throwable err) {
        btnOk.setEnabled(true);
        ToastUtil.showText(KommanderError.valueOf(err));
    }

    /**
     * Applies the server value only if the user has not already tapped an entry, so a late reply
     * cannot override a choice. For example, userMode 3 becomes index 2. A missing key falls back
     * to 0 and leaves the index at -1.
     */
    private void onModeLoaded(BaseRecyclerAdapter<String> adapter, OptionalValue result) {
        if (selectedIndex < 0 ) {
            selectedIndex = ((JSONObject) result.get()).optInt("userMode", selectedIndex + 1) - 1;
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    /**
     * Load failures are ignored, leaving the grid without a highlight.
     */
    private static void onLoadError(Throwable err) {
    }
}
