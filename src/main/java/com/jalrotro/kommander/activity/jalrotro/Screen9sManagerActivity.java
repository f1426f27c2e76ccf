/*
 * Edits a working copy of the first grid layout held by KSData: grid shape through the radio
 * group, refresh rate through the spinner, and cell resolution through a popup. initViews clones
 * the stored layout into screen, checks the radio button and spinner item that match it, and posts
 * a resize so the editor view draws it. Each later choice mutates screen and redraws
 * ScreenEditView. ok checks the total pixel area against a per-product limit, clears or rescales
 * the layers, sends a screen-mode request and an item-list request without waiting on either,
 * stores the copy as the only layout, and finishes after a fixed delay.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.ChoiceSpinnerAdapter;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.frame.ConfigCommands;
import app.result.ServiceLocator;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.DisplayConfig.Resolution;
import com.jalrotro.kommander.KommanderMgr;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.cmd.model.Bound;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Layer;
import com.jalrotro.kommander.http.Transport;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ResolutionSettingDialog;
import com.jalrotro.kommander.widget.ScreenEditView;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Screen9sManagerActivity extends BaseActivity {
    @BindView(R.id.screenView)
    ScreenEditView mScreenEditView;
    @BindView(R.id.hz)
    Spinner mHz;
    @BindView(R.id.radio_screen_directions)
    RadioGroup mRadioGroup;
    @BindView(R.id.resolution)
    TextView mResolution;
    /**
     * Working copy of layout 0; edits reach KSData only when ok assigns it back.
     */
    GridConfig screen;
    Transport api;

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_manager;
    }

    @Override
    public void initViews() {
        api = (Transport) ServiceLocator.get();
        overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);

        //复制 screen 数据
        cloneScreenData();

        //初始化输出刷新率spinner
        mHz.setAdapter(new ChoiceSpinnerAdapter(context, R.layout.item_choice_checked, R.layout.item_choice, R.array.hz));

        // The shape is read from the clone before any resize. The resize is posted, so it runs on
        // the view's message queue after initViews has returned.
        int rows = screen.rowHeights.length;
        int cols = screen.colWidths.length;
        mRadioGroup.post(() -> applyScreenSize(rows, cols));

        // The button is checked before the listener is attached below, so this does not call
        // onLayoutChecked. Any shape other than the four listed leaves no button checked.
        if (rows == 1 && cols == 1) {
            mRadioGroup.check(R.id.layout_0);
        } else if (rows == 2 && cols == 2) {
            mRadioGroup.check(R.id.layout_1);
        } else if (rows == 4 && cols == 1) {
            mRadioGroup.check(R.id.layout_2);
        } else if (rows == 1 && cols == 4) {
            mRadioGroup.check(R.id.layout_3);
        }
        mRadioGroup.setOnCheckedChangeListener((group, checkedId) -> onLayoutChecked(group, checkedId));

        // Spinner positions 0, 1 and 2 stand for 30, 50 and 60, the same order ok maps back. Any
        // other stored value keeps the spinner's default selection.
        switch (screen.sourceCount) {
            case 30:
                mHz.setSelection(0);
                break;
            case 50:
                mHz.setSelection(1);
                break;
            case 60:
                mHz.setSelection(2);
                break;
        }
    }

    private void cloneScreenData() {
        GridConfig sd = KSData.getCurrent().layouts.get(0);
        try {
            screen = sd.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private void applyScreenSize(int rows, int cols) {
        resizeScreen(rows, cols);
    }

    /**
     * Existing widths and heights are kept for indices that still exist, and new slots take winCol
     * or winRow. For example, colWidths [1920] resized to four columns becomes [1920, winCol,
     * winCol, winCol], and a 2x2 grid reduced to 1x1 keeps only its first width and height.
     */
    private void resizeScreen(int rows, int cols) {
        mResolution.setText(screen.getKey().toString());

        int[] cw = screen.colWidths, rh = screen.rowHeights;
        screen.colWidths = new int[cols];
        Arrays.fill(screen.colWidths, screen.winCol);
        System.arraycopy(cw, 0, screen.colWidths, 0, Math.min(cw.length, screen.colWidths.length));

        screen.rowHeights = new int[rows];
        Arrays.fill(screen.rowHeights, screen.winRow);
        System.arraycopy(rh, 0, screen.rowHeights, 0, Math.min(rh.length, screen.rowHeights.length));
        mScreenEditView.setScreen(screen);
    }

    /**
     * An id not in the switch falls back to one row and one column.
     */
    private void onLayoutChecked(RadioGroup group, int checkedId) {
        int rows = 1, cols = 1;
        switch (checkedId) {
            case R.id.layout_0: /// 一行一列
                break;
            case R.id.layout_1: //两行两列
                rows = cols = 2;
                break;
            case R.id.layout_2: //四行一列
                rows = 4;
                break;
            case R.id.layout_3: //一行四列
                cols = 4;
                break;
        }
        resizeScreen(rows, cols);
    }

    /**
     * The limit depends on the connected server's product name and is twice the base figure. An
     * unknown product gives 0, so ok rejects any grid whose area is above zero.
     */
    public int getMaxPixels() {
        switch (KommanderMgr.getInstance().getCurrentServer().getProductName()) {
            case "KS920Plus":
                return 2600000 * 2;
            case "KS928":
                return 3150000 * 2;
            case "KS938":
            case "KS948":
            case "KSV8Pro":
                return 5200000 * 2;
        }
        return 0;
    }

    @OnClick
    public void ok(View v) {
        // The stored layout is compared with the copy to tell whether the row or column count
        // changed.
        GridConfig sd = KSData.getCurrent().layouts.get(0);
        boolean resizeScreen = screen.rowHeights.length != sd.rowHeights.length || screen.colWidths.length != sd.colWidths.length;

        screen.sourceCount = new int[]{30, 50, 60}[mHz.getSelectedItemPosition()];

        int maxPixels = getMaxPixels();
        if ((screen.computeTotalWidth() * screen.computeTotalHeight()) > maxPixels) {
            ToastUtil.showText(getString(R.string.msg_screen_max_pixel, maxPixels));
            return;
        }

        // A changed grid shape drops every layer; otherwise the layers are shrunk to fit.
        if (resizeScreen) {
            screen.items = new ArrayList<>();
        } else {
            float rv = screen.getTotalHeight();
            float cv = screen.getTotalWidth();
            float rvt = sd.getTotalHeight();
            float cvt = sd.getTotalWidth();
            // Each scale factor is the new total over the old total, capped at 1 so layers only
            // shrink. For example, a total width going from 3840 to 1920 gives scaleCol 0.5, which
            // turns a layer at x 1000 with width 800 into x 500 with width 400.
            float scaleRow = rv / rvt;
            float scaleCol = cv / cvt;
            if (scaleRow > 1) {
                scaleRow = 1;
            }
            if (scaleCol > 1) {
                scaleCol = 1;
            }
            //缩放窗口
            List<Layer> layerList = new ArrayList<>(screen.items.size());
            for (Layer item : screen.items) {
                item.pos = new Bound((int) (item.pos.x * scaleCol), (int) (item.pos.y * scaleRow), (int) (item.pos.width * scaleCol), (int) (item.pos.height * scaleRow));
                item.crop = new Bound((int) (item.crop.x * scaleCol), (int) (item.crop.y * scaleRow), (int) (item.crop.width * scaleCol), (int) (item.crop.height * scaleRow));
                // Layers whose scaled size is below 50 on either side are left out of the new
                // list, though their bounds have already been rewritten.
                if (item.pos.width < 50 || item.pos.height < 50) continue;
                layerList.add(item);
            }
            screen.items = layerList;
        }

        // Both requests are sent in this order and their results and errors are ignored, so the
        // activity finishes whether or not the device accepted them.
        api.sendRequest(ConfigCommands.buildScreenMode(screen)).subscribe(result -> { }, error -> { });
        api.sendRequest(ConfigCommands.buildItemList(screen.items)).subscribe(result -> { }, error -> { });

        // Any layouts after index 0 are discarded; the list from Arrays.asList is fixed-size.
        KSData.getCurrent().layouts = Arrays.asList(screen);
        CenteredDialog loadingDialog = new CenteredDialog(context);
        loadingDialog.show();
        // The loading dialog stays up for a fixed 1.5 seconds, then onSendDone dismisses it and
        // returns RESULT_OK.
        v.postDelayed(() -> onSendDone(loadingDialog), 1500);
    }

    private void onSendDone(CenteredDialog loadingDialog) {
        loadingDialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation mirrors the slide-in set in initViews.
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);
    }

    /**
     * Annotated so the binding wires the back image to the normal back behaviour.
     */
    @Override
    @OnClick
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick
    public void resolutionChoose() {
        // The options are the known resolutions minus 1920x2160 (matched through
        // Resolution.equals), plus a final custom entry. Positions past the list open the custom
        // dialog.
        List<Resolution> resolutionsCopy = new ArrayList<>(DisplayConfig.resolutions);
        resolutionsCopy.remove(new Resolution(1920, 2160, 117));
        List<String> options = new ArrayList<>(resolutionsCopy.size() + 1);
        for (Resolution resolution1 : resolutionsCopy) {
            options.add(resolution1.toString());
        }
        options.add(getString(R.string.resolution_custom));

        SelectPopup selectPopup = new SelectPopup(context, new OnItemClickListener2() {

            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                if (position >= resolutionsCopy.size()) {
                    new ResolutionSettingDialog(context, 4096, 2000, this::onPicked).show();
                } else {
                    Resolution resolution = resolutionsCopy.get(position);
                    onPicked(resolution);
                }
            }

            private void onPicked(Resolution r) {
                applyResolution(Screen9sManagerActivity.this, r);
            }
        }, options);
        // If the current resolution is not in the list, as for a custom one or the removed entry,
        // indexOf gives -1 and that value is passed on as is.
        int index = resolutionsCopy.indexOf(screen.getKey());
        selectPopup.setSelectedIndex(index);
        selectPopup.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        selectPopup.showBelow(mResolution);
    }

    /**
     * The label is always updated, but picking the current resolution changes nothing else.
     * Otherwise every cell takes the new size, and if the area limit is exceeded, trailing rows or
     * columns are shrunk.
     */
    private void setResolution(Resolution r) {
        mResolution.setText(r.toString());
        if (r.equals(screen.getKey())) return;
        screen.setKey(r);
        Arrays.fill(screen.rowHeights, r.height);
        Arrays.fill(screen.colWidths, r.width);

        int maxPixels = getMaxPixels();
        if (screen.computeTotalHeight() * screen.computeTotalWidth() > maxPixels) {
            int rows = screen.rowHeights.length;
            int cols = screen.colWidths.length;
            // This is the budget left after two full cells, halved, then divided by the cell width
            // or height. For example, KS920Plus (limit 5,200,000) with a 2x2 grid of 1920x1080
            // gives max = (5,200,000 - 4,147,200) / 2 = 526,400, so rowHeights becomes [1080,
            // 274]. A 1x1 grid over the limit is left as is.
            int max = Math.max(0, (maxPixels - (r.width * r.height * 2)) / 2);
            if (rows == 2 && cols == 2) {
                screen.rowHeights[1] = max / r.width;
            } else if (rows == 4 && cols == 1) {
                screen.rowHeights[2] = screen.rowHeights[3] = max / r.width;
            } else if (rows == 1 && cols == 4) {
                screen.colWidths[2] = screen.colWidths[3] = max / r.height;
            }
        }
        // Redraws the editor from the updated arrays.
        mScreenEditView.rebuildGrid();
    }

    /**
     * Lets the popup's listener apply a pick through the activity instance.
     */
    static void applyResolution(Screen9sManagerActivity activity, Resolution r) {
        activity.setResolution(r);
    }
}
