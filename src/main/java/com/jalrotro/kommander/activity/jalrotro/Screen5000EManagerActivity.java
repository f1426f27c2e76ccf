/*
 * Edits the row and column layout and the resolution of the first layout in KSData, working on a
 * copy until OK is pressed. Span data arrives asynchronously as an EventBus CommandMessage and is
 * what makes the grid view draw. OK sends the changes through the UdpConnection taken from
 * ServiceLocator. An unchanged size sends only the id list; otherwise the screen config, an
 * 8-second pause and the id list go out in order, followed by a reset and RESULT_OK. The row and
 * column limits are kept so that rows times columns never exceeds the cell count.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.frame.ProtocolCommands;
import app.frame.ScreenCommands;

import event.CommandMessage;

import app.result.ServiceLocator;

import io.reactivex.Observable;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.http.UdpConnection;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.ResolutionSettingDialog;
import com.jalrotro.kommander.widget.ScreenEditView;
import com.jalrotro.kommander.widget.SelectPopup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Screen5000EManagerActivity extends BaseActivity {

    /**
     * Obtained in initViews from ServiceLocator, which must already hold a UdpConnection before
     * this activity starts.
     */
    UdpConnection udp;

    @BindView(R.id.RowNumberInput)
    NumberInputView rowNumberInput;

    @BindView(R.id.ColNumberInput)
    NumberInputView colNumberInput;

    @BindView(R.id.mScreenEditView)
    ScreenEditView mScreenEditView;

    @BindView(R.id.mResolution)
    TextView mResolution;

    // Working copy of the current layout, edited until confirmed
    GridConfig grid;

    /**
     * Builds new size arrays filled with winCol and winRow, then copies the old entries up to the
     * shorter length. Going from widths [a,b,c] to 5 columns gives [a,b,c,winCol,winCol], and
     * going to 2 gives [a,b].
     */
    private void resizeGrid() {
        final int rows = rowNumberInput.getValue();
        final int cols = colNumberInput.getValue();

        mResolution.setText(grid.getKey().toString());

        int[] oldColWidths = grid.colWidths;
        int[] oldRowHeights = grid.rowHeights;

        grid.colWidths = new int[cols];
        Arrays.fill(grid.colWidths, grid.winCol);
        System.arraycopy(oldColWidths, 0, grid.colWidths, 0, Math.min(oldColWidths.length, grid.colWidths.length));

        grid.rowHeights = new int[rows];
        Arrays.fill(grid.rowHeights, grid.winRow);
        System.arraycopy(oldRowHeights, 0, grid.rowHeights, 0, Math.min(oldRowHeights.length, grid.rowHeights.length));

        // spans stays null until onCommonData fills it, so the view is not redrawn before device
        // data arrives.
        if (grid.spans != null) {
            mScreenEditView.setGrid(grid, 5);
        }
    }

    /**
     * Cloning the arrays and the key keeps edits away from KSData's layout, which ok() compares
     * against. spans is cleared so that it waits for the device's data.
     */
    private void copyGrid() {
        GridConfig src = KSData.getCurrent().layouts.get(0);
        GridConfig dst = new GridConfig();
        dst.winCol = src.winCol;
        dst.winRow = src.winRow;
        dst.rowHeights = src.rowHeights.clone();
        dst.colWidths = src.colWidths.clone();
        dst.spans = null;
        dst.setKey(src.getKey().clone());
        dst.version = src.version;

        grid = dst;
    }

    /**
     * Each limit is the cell count divided by the other count, so the product stays within it.
     * With a count of 8 and 2 columns, rows may reach 4; with 3 rows, columns may reach 2.
     */
    private void onRowsChanged(int max, int value) {
        resizeGrid();
        rowNumberInput.setMaxValue(max / colNumberInput.getValue());
        colNumberInput.setMaxValue(max / rowNumberInput.getValue());
    }

    private void onColsChanged(int max, int value) {
        resizeGrid();
        rowNumberInput.setMaxValue(max / colNumberInput.getValue());
        colNumberInput.setMaxValue(max / rowNumberInput.getValue());
    }

    @Override
    public int getLayoutId() {
        return R.layout.screen_manager_activity_5000e;
    }

    @Override
    public void initViews() {
        overridePendingTransition(R.anim.activity_open, android.R.anim.fade_out);
        // Needed for onCommonData; onDestroy unregisters.
        EventBus.getDefault().register(this);

        udp = (UdpConnection) ServiceLocator.get();

        copyGrid();

        // The ping's reply and errors are ignored.
        udp.sendRequest(ScreenCommands.createPing()).subscribe(result -> { }, error -> { });

        rowNumberInput.setMinValue(1);
        colNumberInput.setMinValue(1);

        int rows = grid.rowHeights.length;
        int cols = grid.colWidths.length;
        // selectedIndex of the current KSData is used as the cell-count limit for both inputs.
        int count = KSData.getCurrent().selectedIndex;
        rowNumberInput.setMaxValue(count / cols);
        colNumberInput.setMaxValue(count / rows);
        rowNumberInput.setOnValueChangedListener(result -> onRowsChanged(count, result));
        colNumberInput.setOnValueChangedListener(result -> onColsChanged(count, result));
        // The starting counts are the lengths of the copied grid's arrays.
        rowNumberInput.setValueNoChange(rows);
        colNumberInput.setValueNoChange(cols);

        mResolution.setText(grid.getKey().toString());
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.activity_close);
    }

    @OnClick
    public void ok(View v) {
        GridConfig oldGrid = KSData.getCurrent().layouts.get(0);
        // spans are left out of this comparison, so a change only to spans sends the id list and
        // closes without RESULT_OK.
        if (grid.getKey().width == oldGrid.getKey().width
                && grid.getKey().height == oldGrid.getKey().height
                && Arrays.equals(grid.colWidths, oldGrid.colWidths)
                && Arrays.equals(grid.rowHeights, oldGrid.rowHeights)) {
            udp.sendRequest(ScreenCommands.buildIdList(grid.spans)).subscribe(result -> { }, error -> { });
            finish();
            return;
        }

        CenteredDialog dialog = new CenteredDialog(context);
        dialog.show();
        // concat subscribes to each source only after the previous one completes, so the id list
        // goes 8 seconds after the config completes. An error stops the chain and only dismisses
        // the dialog, leaving the screen open.
        Observable.concat(udp.sendRequest(ScreenCommands.buildScreenConfig(grid)),
                Observable.timer(8L, TimeUnit.SECONDS),
                udp.sendRequest(ScreenCommands.buildIdList(grid.spans)))
                .subscribe(Screen5000EManagerActivity::onSendDone,
                        error -> onSendError(dialog, (Throwable) error),
                        () -> onSendComplete(dialog));
    }

    private static void onSendDone(Object o) {
    }

    private static void onSendError(CenteredDialog dialog, Throwable error) {
        dialog.dismiss();
    }

    /**
     * Runs only after all three steps complete. The reset reply is ignored before the activity
     * returns RESULT_OK.
     */
    private void onSendComplete(CenteredDialog dialog) {
        udp.sendRequest(ProtocolCommands.buildReset()).subscribe(result -> { }, error -> { });
        dialog.dismiss();
        setResult(RESULT_OK);
        finish();
    }

    @OnClick
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonData(CommandMessage message) {
        // Masking with 0xFF turns each signed byte into 0..255, so a byte of -1 becomes 255.
        byte[] bytes = message.data;
        int[] data = new int[bytes.length];
        for (int i = 0; i < data.length; i++) data[i] = bytes[i] & 0xFF;
        grid.spans = data;
        mScreenEditView.setGrid(grid, 5);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check avoids unregistering a subscriber that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The label always shows the choice. A key equal to the current one stops here; otherwise
     * every row height and column width takes the new size, so choosing 1920x1080 sets each column
     * width to 1920.
     */
    private void applyResolution(DisplayConfig.Resolution r) {
        mResolution.setText(r.toString());
        if (r.equals(grid.getKey())) return;

        grid.setKey(r);
        Arrays.fill(grid.rowHeights, r.height);
        Arrays.fill(grid.colWidths, r.width);

        mScreenEditView.rebuildGrid();
    }

    @OnClick
    public void resolutionChoose() {
        final List<DisplayConfig.Resolution> resolutions = DisplayConfig.commonResolutions;

        List<String> strings = new ArrayList<>(resolutions.size() + 1);
        for (DisplayConfig.Resolution r : resolutions) strings.add(r.toString());
        strings.add(getString(R.string.resolution_custom));

        // Common resolutions are listed first and the custom entry last, so any index at or past
        // the list size opens the custom dialog.
        final SelectPopup popup = new SelectPopup(Screen5000EManagerActivity.this.context,
                new OnItemClickListener2() {
                    @Override
                    public void onItemClick(MenuItem adapter, View view, int index) {
                        if (index >= resolutions.size()) {
                            // 跳转到自定义窗口
                            new ResolutionSettingDialog(Screen5000EManagerActivity.this.context,
                                    4095, 2000, this::onCustomResolution).show();
                        } else {
                            applyResolution(resolutions.get(index));
                        }
                    }

                    private void onCustomResolution(DisplayConfig.Resolution r) {
                        applyResolution(r);
                    }
                },
                strings);
        // indexOf gives -1 when the current key is not a common resolution.
        popup.setSelectedIndex(DisplayConfig.commonResolutions.indexOf(grid.getKey()));
        popup.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        popup.showBelow(mResolution);
    }
}
