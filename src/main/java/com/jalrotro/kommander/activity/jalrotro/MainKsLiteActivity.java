/*
 * Runs the lite controller: a list of named presets, where a tap sends that preset's one-based
 * number and a long press renames it. A settings popup opens either a brightness dialog or a
 * dialog that changes how many presets are listed. The connection comes from closeable in
 * initViews, as either a UdpConnection or a UdpCommandClient. Preset taps and the brightness
 * dialog use liteApi, which is set only when closeable is a UdpConnection. Preset names and the
 * count are read from and written to KSData.getCurrent().
 */
package com.jalrotro.kommander.activity.jalrotro;

import app.frame.BrightnessFrame;

import app.result.ServiceLocator;
import app.result.ViewUtils;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.listener.OnItemChildLongClickListener;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.jalrotro.kommander.CloseableActivity;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.helper.ToolbarHelper;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.http.UdpCommandClient;
import com.jalrotro.kommander.http.UdpConnection;
import com.jalrotro.kommander.model.KommanderError;
import com.jalrotro.kommander.widget.BrightnessLiteDialog;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.InputLiteDialog;
import com.jalrotro.kommander.widget.PresetCountLiteDialog;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.Arrays;
import java.util.List;

public class MainKsLiteActivity extends CloseableActivity {

    protected ToolbarHelper toolbarHelper;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    BaseQuickAdapter<Object, BaseViewHolder> adapter;

    UdpConnection liteApi;

    UdpCommandClient ksApi;

    @Override
    public int getLayoutId() {
        return 2131492898;
    }

    @Override
    public void initViews() {
        super.initViews();
        // At most one of the two connection fields is set; neither is set if closeable has another
        // type.
        if (closeable instanceof UdpConnection) {
            liteApi = (UdpConnection) closeable;
        } else if (closeable instanceof UdpCommandClient) {
            ksApi = (UdpCommandClient) closeable;
        }
        toolbarHelper = new ToolbarHelper(this, KommanderMgr.getInstance().getCurrentServer().getType(), MainKsLiteActivity::noop);
        adapter = new BaseQuickAdapter<Object, BaseViewHolder>(2131492969) {
            protected void bindPresetName(BaseViewHolder holder, Integer num) {
                // List items are all null, so the row is identified only by its adapter position.
                int p = holder.getAdapterPosition();
                // A preset without a stored name falls back to a formatted default built from p +
                // 1, so row 0 uses 1.
                holder.setText(2131296839, KSData.getCurrent().getPresetName(p, getString(2131689648, p + 1)));
            }

            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                bindPresetName(holder, (Integer) item);
            }

        };
        recyclerView.setAdapter(adapter);
        // One null entry per preset, taken from the stored preset count.
        adapter.setNewData((List) buildPresetList(KSData.getCurrent().getPresetCount(MainKsLiteActivity.this)));
        // The same child view takes both taps (send) and long presses (rename).
        adapter.addChildClickViewIds(2131296839);
        adapter.addChildLongClickViewIds(2131296839);
        adapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                CenteredDialog dialog = new CenteredDialog(context);
                dialog.show();
                // Preset numbers sent are one-based: the first row sends 1.
                liteApi.sendRequest(BrightnessFrame.create(position + 1)).subscribe(frame -> {
                    dialog.dismiss();
                    BrightnessFrame bf = (BrightnessFrame) frame;
                    // A toast is shown when the reply's isMax flag is false.
                    if (!bf.isMax()) {
                        ToastUtil.showRes(2131689653);
                    }
                }, e -> {
                    dialog.dismiss();
                    ((Throwable) e).printStackTrace();
                    // On error the spinner is closed and the failure is shown as text via
                    // KommanderError.
                    ToastUtil.showText(KommanderError.valueOf((Throwable) e));
                });
            }
        });
        adapter.setOnItemChildLongClickListener(new OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                InputLiteDialog dialog = new InputLiteDialog(context, KSData.getCurrent().getPresetName(position, getString(2131689648, position + 1)));
                dialog.getEditText().setHint(getString(2131689648, position + 1));
                dialog.setCallback(name -> {
                    // Blank input resets to the default name for that row. For example, spaces
                    // entered on row 2 store the name formatted with 3.
                    String newName = name.trim();
                    if (newName.length() == 0) {
                        newName = getString(2131689648, position + 1);
                    }
                    KSData.getCurrent().setPresetName(context, position, newName);
                    dialog.dismiss();
                    // Only the renamed row is rebound.
                    MainKsLiteActivity.this.adapter.notifyItemChanged(position);
                    return true;
                });
                dialog.show();
                // Returning true marks the long press as handled.
                return true;
            }
        });
    }

    private static void noop() {
    }

    @OnClick(R.id.btn_settings)
    void settings(View view) {
        SelectPopup settingsPopup = SelectPopup.createPopup(context, new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                if (position == 0) {
                    ServiceLocator.register(liteApi);

                    BrightnessLiteDialog dialog = new BrightnessLiteDialog(context, 128);
                    dialog.show();
                } else {
                    // The dialog opens with the current number of rows.
                    PresetCountLiteDialog dialog = new PresetCountLiteDialog(context, adapter.getItemCount());
                    dialog.setListener(count -> {
                        try {
                            // Non-numeric input and values below 1 are rejected by returning
                            // false. A valid value is stored and the list rebuilt, so "5" gives
                            // five rows.
                            int n = Integer.parseInt(count);
                            if (n <= 0) return false;
                            KSData.getCurrent().setPresetCount(context, n);
                            adapter.setNewData((List) presetListOf(MainKsLiteActivity.this, n));
                            return true;
                        } catch (NumberFormatException e) {
                            return false;
                        }
                    });
                    dialog.show();
                }
            }
        }, getString(2131689756), getString(2131689768));
        ViewUtils.showBelow(settingsPopup, view);
    }

    static List<Integer> presetListOf(MainKsLiteActivity activity, int count) {
        return activity.buildPresetList(count);
    }

    private List<Integer> buildPresetList(int count) {
        // Returns a fixed-size list of count nulls. A count of 0 gives an empty list, and a
        // negative count throws NegativeArraySizeException.
        return Arrays.asList(new Integer[count]);
    }
}
