/*
 * Edits how outputs map onto hardware cells. Each output is a GridConfig: its column widths and
 * row heights define its windows, and its spans array gives the hardware cell index for each
 * window. initViews loads copies of the stored layouts and the cell mask, then builds one tab per
 * output. The selected tab's output becomes currentScreen, and the size inputs, resolution
 * controls, LCD checkbox and editor view all read and write that one object. ok validates every
 * output and closes at once if nothing differs from the stored layouts; otherwise it sends the
 * whole list and replaces the stored layouts once the send responds.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.ChoiceSpinnerAdapter;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.frame.Frame;
import app.frame.ProtocolCommands;

import app.result.ServiceLocator;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.http.Transport;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.ResolutionSettingDialog;
import com.jalrotro.kommander.widget.ScreenEditView;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.ToastUtil;

import logging.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class Screen9800ManagerActivity extends BaseActivity {

    @BindView(R.id.screen_matrix)
    ScreenEditView mScreenEditView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.rowNumberInput)
    NumberInputView rowNumberInput;
    @BindView(R.id.colNumberInput)
    NumberInputView colNumberInput;
    @BindView(R.id.resolutionHz)
    Spinner mResolutionHz;
    @BindView(R.id.lcdMode)
    CheckBox lcdMode;
    @BindView(R.id.resolutionChoose)
    TextView mResolution;
    @BindView(R.id.outputScreens)
    LinearLayout outputScreens;
    /**
     * The output being edited. It is the same object as screens.get(selectedIndex), and the
     * editor, LCD checkbox and Hz spinner change it in place.
     */
    private GridConfig currentScreen;
    /**
     * The index into screens of the selected output. It is also the child index of its tab,
     * because tabs come first in outputScreens.
     */
    private int selectedIndex = 0;
    private List<GridConfig> screens;
    private boolean[][] cellMask;
    /**
     * Flat indices of every true mask cell, in scan order and so ascending. validateScreens relies
     * on that order for its binary search.
     */
    private int[] availableIndices;
    /**
     * The number of mask rows that hold at least one true cell, capped at 8. addScreen will not go
     * past this count.
     */
    private int maxScreens = 0;

    Transport screenApi;

    /**
     * Static accessors let MatrixAdapter and the anonymous listeners below reach the current
     * output and the mask.
     */
    static GridConfig getCurrentScreen(Screen9800ManagerActivity activity) {
        return activity.currentScreen;
    }

    static boolean[][] getCellMask(Screen9800ManagerActivity activity) {
        return activity.cellMask;
    }
    
    /**
     * The tab is inserted at child position i, so tabs stay ahead of the two trailing children.
     * Its tag holds i for onOutputTabClick. Only the tab that matches selectedIndex loads its
     * output into the editor.
     */
    private void addOutputTab(int i) {
        TextView tvOutput = (TextView) getLayoutInflater().inflate(R.layout.screen_manage_output_item, outputScreens, false);
        tvOutput.setText(getString(R.string.cfg_output, i + 1));
        outputScreens.addView(tvOutput, i);
        tvOutput.setTag(i);
        tvOutput.setOnClickListener(this::onOutputTabClick);
        if (i == selectedIndex) {
            tvOutput.setSelected(true);
            currentScreen = screens.get(i);
            setCurrentScreen(currentScreen);
        }
    }
    
    /**
     * Resizes the current output's arrays to the values in the row and column inputs. Existing
     * widths and heights are kept as a prefix, and new entries take winCol or winRow. For example,
     * colWidths [1920,1920] with the column input at 3 becomes [1920,1920,1920], and with the
     * input at 1 becomes [1920].
     */
    private void refreshEditor() {
        // 设置分辨率
        applyResolution((DisplayConfig.VideoTiming) currentScreen.getKey());

        // 设置LCD模式
        lcdMode.setChecked(currentScreen.version == 1);
        int rowSize = rowNumberInput.getValue();
        int colSize = colNumberInput.getValue();
        int[] oldCol = currentScreen.colWidths;
        int[] oldRow = currentScreen.rowHeights;
        int[] oldMap = currentScreen.spans;
        // A fresh array is built even when the size is unchanged. oldCol still holds the previous
        // values for the copy.
        currentScreen.colWidths = new int[colSize];
        Arrays.fill(currentScreen.colWidths, currentScreen.winCol);
        System.arraycopy(oldCol, 0, currentScreen.colWidths, 0, Math.min(oldCol.length, currentScreen.colWidths.length));
        currentScreen.rowHeights = new int[rowSize];
        Arrays.fill(currentScreen.rowHeights, currentScreen.winRow);
        System.arraycopy(oldRow, 0, currentScreen.rowHeights, 0, Math.min(oldRow.length, currentScreen.rowHeights.length));
        int winSize = colSize * rowSize;
        // spans only ever grows. After a shrink, the tail past cols × rows is left in place; the
        // loops read only the first cols × rows entries, and saveAndExit trims the tail.
        if (winSize > oldMap.length) {
            currentScreen.spans = new int[winSize];
            // New windows all start on the first free cell. Several new windows therefore share
            // one index until the user or outoMap reassigns them, and validateScreens rejects the
            // repeat.
            Arrays.fill(currentScreen.spans, availableIndices[0]);
            System.arraycopy(oldMap, 0, currentScreen.spans, 0, oldMap.length);
        }
        mScreenEditView.setScreen(currentScreen);
        // This must run after the arrays are rebuilt, because it counts cells from their lengths.
        updateSubScreenControls();
    }

    /**
     * The inputs are set to the screen's own sizes before refreshEditor reads them back. The
     * rebuild then keeps the arrays at those same sizes.
     */
    private void setCurrentScreen(GridConfig screen) {
        currentScreen = screen;
        int rowSize = currentScreen.rowHeights.length;
        int colSize = currentScreen.colWidths.length;
        rowNumberInput.setValueNoChange(rowSize);
        colNumberInput.setValueNoChange(colSize);
        refreshEditor();
    }

    /**
     * The first pass requires every used span, across all outputs, to be a free cell and to appear
     * only once. The second pass groups indices by index / 6 and lets each such row belong to one
     * output only.
     */
    private boolean validateScreens() {
        // 判断输入是否合法
        BitSet usedIndices = new BitSet();
        for (GridConfig screen : screens) {
            int size = screen.colWidths.length * screen.rowHeights.length;
            for (int i = 0; i < size; i++) {
                int chosen = screen.spans[i];
                // The binary search is valid only because availableIndices is ascending.
                if (Arrays.binarySearch(availableIndices, chosen) < 0) {
                    ToastUtil.showRes(R.string.setting_screen_selected_cell_invalid);
                    return false;
                }
                if (usedIndices.get(chosen)) {
                    ToastUtil.showRes(R.string.setting_screen_selected_cell_repeat);
                    return false;
                }
                usedIndices.set(chosen);
            }
        }

        BitSet usedRows = new BitSet();
        for (GridConfig screen : screens) {
            int totalCells = screen.colWidths.length * screen.rowHeights.length;
            // A row is checked only when it differs from the previous entry. Spans [0, 6, 1] give
            // rows 0, 1, 0, so the third entry finds row 0 already set and fails, even within one
            // output.
            int prevRow = -1;
            for (int i = 0; i < totalCells; i++) {
                int index = screen.spans[i];
                int row = index / 6;
                if (prevRow != row) {
                    if (usedRows.get(row)) {
                        ToastUtil.showText(getString(R.string.setting_screen_selected_row_repeat, row + 1));
                        return false;
                    }
                    usedRows.set(row, true);
                    prevRow = row;
                }
            }
        }
        return true;
    }

    /**
     * The arrays are cloned, so edits stay off the stored layouts until saveAndExit replaces them.
     * The key is cloned and rebuilt at its own refresh rate.
     */
    private void loadScreens() {
        screens = new ArrayList<>();
        for (GridConfig screen : KSData.getCurrent().layouts) {
            GridConfig gridConfig = new GridConfig();
            gridConfig.winCol = screen.winCol;
            gridConfig.winRow = screen.winRow;
            gridConfig.rowHeights = screen.rowHeights.clone();
            gridConfig.colWidths = screen.colWidths.clone();
            gridConfig.spans = screen.spans.clone();
            DisplayConfig.VideoTiming key = (DisplayConfig.VideoTiming) screen.getKey().clone();
            gridConfig.setKey(DisplayConfig.VideoTiming.createFromResolution(key, key.refreshRate));
            gridConfig.version = screen.version;
            screens.add(gridConfig);
        }

        // selectedIndex is 0 on the first load, so at least one stored layout is required; get
        // throws on an empty list.
        this.currentScreen = screens.get(selectedIndex);

        // ======== 加载所有硬件屏幕信息 ==========
        cellMask = KSData.getCurrent().cellMask;

        maxScreens = 0;
        List<Integer> tmpAvailableIndices = new ArrayList<>();
        // i counts every cell, true or false, so it gives the flat index. Mask rows
        // [F,T,T],[T,F,F] give indices 1, 2, 3.
        int i = 0;
        for (boolean[] columns : cellMask) {
            for (boolean valid : columns) {
                if (valid) {
                    tmpAvailableIndices.add(i);
                }
                i++;
            }
        }

        availableIndices = new int[tmpAvailableIndices.size()];
        for (int j = 0; j < availableIndices.length; j++) {
            availableIndices[j] = tmpAvailableIndices.get(j);
        }

        // The break stops at the first true cell in each row. The mask above gives maxScreens 2.
        for (boolean[] columns : cellMask) {
            for (boolean valid : columns) {
                if (valid) {
                    maxScreens++;
                    break;
                }
            }
        }
        maxScreens = Math.min(8, maxScreens);
    }


    private void refreshOutputTabs() {
        // 调整窗口标签
        outputScreens.removeViews(0, outputScreens.getChildCount() - 2);
        for (int i = 0; i < screens.size(); i++) {
            addOutputTab(i);
        }

        // The first trailing child is shown only while another output may be added. The second is
        // shown only while more than one output exists.
        outputScreens.getChildAt(screens.size()).setVisibility(maxScreens > screens.size() ? View.VISIBLE : View.GONE);
        outputScreens.getChildAt(screens.size() + 1).setVisibility(screens.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The previous tab is found by selectedIndex, because tab order matches list order.
     */
    private void onOutputTabClick(View v) {
        int index = (int) v.getTag();
        if (index == selectedIndex) return;
        outputScreens.getChildAt(selectedIndex).setSelected(false);
        v.setSelected(true);
        selectedIndex = index;
        currentScreen = screens.get(index);
        setCurrentScreen(currentScreen);
    }

    /**
     * This runs through post, so the list already has its height. For example, height 600 with 4
     * mask rows gives cellSize 150, margin 22 and item edge 106; 106 plus 22 above and 22 below
     * fills 150 per row.
     */
    private void setupMatrixGrid() {
        int matrixHeight = mRecyclerView.getHeight() - mRecyclerView.getPaddingTop() - mRecyclerView.getPaddingBottom();
        int rowCount = cellMask.length;
        int colCount = cellMask[0].length;
        int cellSize = matrixHeight / rowCount;
        int margin = (int) (cellSize * 0.15f);
        MatrixAdapter matrixAdapter = new MatrixAdapter(this, android.R.layout.simple_list_item_1, cellSize - margin - margin, margin, colCount, rowCount);
        mRecyclerView.setAdapter(matrixAdapter);
    }


    /**
     * The new size is ignored because refreshEditor reads both inputs itself.
     */
    private void onRowCountChanged(int size) {
        refreshEditor();
    }


    private void onColumnCountChanged(int size) {
        refreshEditor();
    }

    /**
     * The first stored layout's rowMap[0] is read before the layouts are replaced. The spans are
     * trimmed to cols × rows. Arrays.fill puts that one array reference into every row of each
     * rowMap, in place of the rows just allocated.
     */
    private void saveAndExit(CenteredDialog dialog) {
        dialog.dismiss();
        byte[] bytes = KSData.getCurrent().layouts.get(0).rowMap[0];
        for (GridConfig screen : screens) {
            screen.spans = Arrays.copyOf(screen.spans, screen.rowHeights.length * screen.colWidths.length);
            screen.rowMap = new byte[screen.spans.length][3];
            Arrays.fill(screen.rowMap, bytes);
        }

        KSData.getCurrent().layouts = screens;

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Only the dialog is closed, so the activity stays open with its edits and ok can be pressed
     * again.
     */
    private static void onUploadFailed(CenteredDialog dialog, Throwable e) {
        dialog.dismiss();
        Logger.log(e);
    }

    /**
     * Each emitted frame schedules saveAndExit 10 seconds later on the view's thread.
     */
    private void onUploadStarted(View view, CenteredDialog dialog, Frame frame) {
        view.postDelayed(() -> saveAndExit(dialog), 10 * 1000);
    }

    /**
     * Only a local transport closes after 300 ms on completion. For other transports the exit
     * relies on the delay set up per frame.
     */
    private void onUploadComplete(View view, CenteredDialog dialog) {
        if (screenApi.isLocal()) {
            view.postDelayed(() -> saveAndExitQuick(dialog), 300);
        }
    }

    /**
     * These are the same save steps as saveAndExit and must be kept in step with them.
     */
    private void saveAndExitQuick(CenteredDialog dialog) {
        dialog.dismiss();
        byte[] bytes = KSData.getCurrent().layouts.get(0).rowMap[0];
        for (GridConfig screen : screens) {
            screen.spans = Arrays.copyOf(screen.spans, screen.rowHeights.length * screen.colWidths.length);
            screen.rowMap = new byte[screen.spans.length][3];
            Arrays.fill(screen.rowMap, bytes);
        }

        KSData.getCurrent().layouts = screens;

        setResult(RESULT_OK);
        finish();
    }

    /**
     * Free space is the number of free cells minus the cells of every other output. For example,
     * 12 free cells with others using 4 and the current output at 2×3 leaves 8; rows can then
     * reach 8 / 3 = 2 and columns 8 / 2 = 4.
     */
    private void updateSubScreenControls() {
        // 判断还剩下多少可用空间
        int availableSpace = availableIndices.length;
        for (GridConfig screen : screens) {
            if (screen == currentScreen) continue;
            availableSpace -= (screen.colWidths.length * screen.rowHeights.length);
        }

        int row = rowNumberInput.getValue();
        int col = colNumberInput.getValue();
        rowNumberInput.setMaxValue(availableSpace / col);
        colNumberInput.setMaxValue(availableSpace / row);

        // After the current output's 6 cells, 2 remain. The add control is shown only while space
        // is left and the output cap has not been reached.
        availableSpace -= (currentScreen.colWidths.length * currentScreen.rowHeights.length);

        int tabsCount = outputScreens.getChildCount();
        outputScreens.getChildAt(tabsCount - 2).setVisibility(maxScreens > screens.size() && availableSpace != 0 ? View.VISIBLE : View.GONE);
        outputScreens.getChildAt(tabsCount - 1).setVisibility(screens.size() > 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_8k_manage;
    }

    /**
     * loadScreens must come first, because refreshOutputTabs goes through setCurrentScreen and
     * refreshEditor, which use screens, availableIndices and the inputs.
     */
    @Override
    public void initViews() {
        screenApi = (Transport) ServiceLocator.get();

        // 设置窗口进入动画
        overridePendingTransition(R.anim.new_screen_in, android.R.anim.fade_out);


        loadScreens();
        // 加载分辨刷新率
        mResolutionHz.setAdapter(new ChoiceSpinnerAdapter(context, R.layout.item_main_spinner, R.layout.item_main_spinner_drop, Arrays.asList("60HZ", "50HZ")));

        rowNumberInput.setMinValue(1);
        colNumberInput.setMinValue(1);


        // The matrix uses six spans and is laid out in reverse.
        final GridLayoutManager manager = new GridLayoutManager(this, 6);
        manager.setReverseLayout(true);

        // The adapter is built after layout, once the list has a measured height.
        mRecyclerView.post(this::setupMatrixGrid);
        mRecyclerView.setLayoutManager(manager);

        rowNumberInput.setOnValueChangedListener(this::onRowCountChanged);
        colNumberInput.setOnValueChangedListener(this::onColumnCountChanged);

        lcdMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // LCD mode is stored as version 1, and plain mode as version 0.
                getCurrentScreen(Screen9800ManagerActivity.this).version = isChecked ? 1 : 0;
            }
        });

        refreshOutputTabs();

        mResolutionHz.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DisplayConfig.VideoTiming key = (DisplayConfig.VideoTiming) getCurrentScreen(Screen9800ManagerActivity.this).getKey();
                // Only timings with a nonzero code take the spinner's rate: position 0 is 60,
                // anything else is 50. The key is changed in place.
                if (key.code != 0) {
                    key.refreshRate = position == 0 ? 60 : 50;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * A new output copies the current output's size and timing, or falls back to 1920×1080 at 60
     * Hz. It starts as one window on the first free cell. It is not selected, because its index
     * differs from selectedIndex.
     */
    @OnClick
    void addScreen() {
        Logger.log("addScreen");
        if (screens.size() >= maxScreens) return;
        // Outputs of 2×2 and 2×3 out of 12 free cells leave 2, so an add is allowed.
        int availableSpace = availableIndices.length;
        for (GridConfig screen : screens) {
            availableSpace -= (screen.rowHeights.length * screen.colWidths.length);
        }

        if (availableSpace <= 0) {
            ToastUtil.showRes(R.string.setting_screen_free_space_not_enough);
        } else {
            GridConfig screen = new GridConfig();
            if (currentScreen != null) {
                screen.winCol = currentScreen.winCol;
                screen.winRow = currentScreen.winRow;
                screen.setKey(currentScreen.getKey().clone());
            } else {
                screen.winCol = 1920;
                screen.winRow = 1080;
                screen.setKey(DisplayConfig.VideoTiming.create(1920, 1080, 16, 60));
            }
            screen.colWidths = new int[]{screen.winCol};
            screen.rowHeights = new int[]{screen.winRow};
            screen.spans = new int[]{availableIndices[0]};

            screens.add(screen);
            addOutputTab(screens.size() - 1);
            outputScreens.getChildAt(screens.size()).setVisibility(maxScreens > screens.size() ? View.VISIBLE : View.GONE);
            outputScreens.getChildAt(screens.size() + 1).setVisibility(screens.size() > 1 ? View.VISIBLE : View.GONE);
            updateSubScreenControls();
        }
    }

    @Override
    public void finish() {
        // Running the exit animation here covers every path that closes the activity, including
        // both save paths and an unchanged ok.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.new_screen_out);
    }


    @OnClick
    public void ok(View view) {
        // If every output's timing, LCD mode, widths, heights and used spans equal the stored
        // layouts, the activity closes without sending anything.
        if (!validateScreens()) return;

        // Outputs are compared by position with the stored layouts. A different count always
        // sends.
        List<GridConfig> screens1 = KSData.getCurrent().layouts;
        if (screens1.size() == screens.size()) {
            boolean isSame = true;
            GridConfig tarScreen;
            GridConfig oldScreen;
            for (int i = 0; i < screens.size(); i++) {
                tarScreen = screens1.get(i);
                oldScreen = screens.get(i);
                // The one-pass do-while lets each failed check break out to the isSame test. The
                // inner span loop's break only leaves that loop, so the test at the end of the
                // iteration stops the outer loop.
                do {
                    if (!oldScreen.getKey().equals(tarScreen.getKey())) {
                        isSame = false;
                        break;
                    }
                    if (oldScreen.version != tarScreen.version) {
                        isSame = false;
                        break;
                    }
                    if (!Arrays.equals(oldScreen.colWidths, tarScreen.colWidths)) {
                        isSame = false;
                        break;
                    }
                    if (!Arrays.equals(oldScreen.rowHeights, tarScreen.rowHeights)) {
                        isSame = false;
                        break;
                    }
                    for (int j = 0; j < oldScreen.colWidths.length * oldScreen.rowHeights.length; j++) {
                        if (oldScreen.spans[j] != tarScreen.spans[j]) {
                            isSame = false;
                            break;
                        }
                    }
                } while (false);
                if (!isSame) break;
            }
            if (isSame) {
                finish();
                return;
            }
        }

        // The dialog stays up until a save path or the failure path dismisses it.
        CenteredDialog cenDialog = new CenteredDialog(context);
        cenDialog.show();

        // 发送屏幕配置
        screenApi.sendRequest(ProtocolCommands.buildBatch(screens))
                .subscribe(frame -> onUploadStarted(view, cenDialog, (Frame) frame),
                        err -> onUploadFailed(cenDialog, (Throwable) err),
                        () -> onUploadComplete(view, cenDialog));
    }

    /**
     * The exit control is bound to this method; it keeps the default back behaviour.
     */
    @Override
    @OnClick
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Free cells are handed out in ascending order. After each output, the offset skips to the
     * first free cell in a new index / 6 row, so outputs do not share a row. With free cells
     * 0..11, a 4-cell output takes 0–3 and the next output starts at 6.
     */
    @OnClick
    void outoMap() {
        int offset = 0;
        for (GridConfig screen : screens) {
            int count = screen.rowHeights.length * screen.colWidths.length;
            // Skipped row remainders can leave too few cells for the next output.
            if (offset + count > availableIndices.length) {
                ToastUtil.showRes(R.string.setting_screen_free_space_not_enough);
                break;
            }
            // spans is at least count long, because refreshEditor grows it to match the sizes.
            System.arraycopy(availableIndices, offset, screen.spans, 0, count);
            offset += count;
            int row = availableIndices[offset - 1] / 6;
            int i = offset;
            // If no later row exists, the offset stays at its end, and any further output hits the
            // space check.
            for (; i < availableIndices.length; i++) {
                if (availableIndices[i] / 6 != row) {
                    offset = i;
                    break;
                }
            }
        }
        mScreenEditView.rebuildGrid();
    }

    /**
     * Shows the preset resolutions plus a trailing custom entry. A preset is applied at the rate
     * chosen in the spinner.
     */
    @OnClick
    public void resolutionChoose() {
        List<DisplayConfig.Resolution> resolutions = new ArrayList<>(DisplayConfig.resolutions);
        List<String> itemList = new ArrayList<>(resolutions.size() + 1);
        for (DisplayConfig.Resolution resolution : resolutions) {
            itemList.add(resolution.toString());
        }
        itemList.add(getString(R.string.custom_resolution));
        SelectPopup selectPopup = new SelectPopup(context, new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem adapter, View v, int position) {
                if (position >= resolutions.size()) {
                    DisplayConfig.Resolution current = getCurrentScreen(Screen9800ManagerActivity.this).getKey();
                    DisplayConfig.VideoTiming key;
                    // A preset timing is copied and given code 0 before custom editing. A timing
                    // that is already custom is edited directly.
                    if (current.code != 0) {
                        key = DisplayConfig.VideoTiming.createFromResolution(current, mResolutionHz.getSelectedItemPosition() == 0 ? 60 : 50);
                        key.code = 0;
                    } else {
                        key = (DisplayConfig.VideoTiming) current;
                    }
                    ResolutionSettingDialog dialog = new ResolutionSettingDialog(context, key, this::onCustomResolution);
                    dialog.showAdvanceButton();
                    dialog.show();
                    return;
                }
                applyResolution(DisplayConfig.VideoTiming.createFromResolution(resolutions.get(position), mResolutionHz.getSelectedItemPosition() == 0 ? 60 : 50));

            }

            private void onCustomResolution(DisplayConfig.Resolution resolution) {
                applyResolution(((DisplayConfig.VideoTiming) resolution));
            }
        }, itemList);
        // The preset whose code matches is preselected. A custom timing (code 0) leaves the index
        // at -1.
        DisplayConfig.Resolution key = getCurrentScreen(this).getKey();
        int index = -1;
        if (key.code != 0) {
            for (int i = 0; i < DisplayConfig.resolutions.size(); i++) {
                DisplayConfig.Resolution resolution = DisplayConfig.resolutions.get(i);
                if (resolution.code == key.code) {
                    index = i;
                    break;
                }
            }
        }
        selectPopup.setSelectedIndex(index);
        selectPopup.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        selectPopup.showBelow(mResolution);
    }

    /**
     * Codes 0 and 117 hide the Hz spinner with INVISIBLE, which keeps its space. A rate other than
     * 60 selects position 1.
     */
    private void applyResolution(DisplayConfig.VideoTiming resolution) {
        mResolution.setText(resolution.toString());
        mResolutionHz.setVisibility(resolution.code != 0 && resolution.code != 117 ? View.VISIBLE : View.INVISIBLE);
        mResolutionHz.setSelection(resolution.refreshRate == 60 ? 0 : 1);
        if (resolution.equals(currentScreen.getKey())) return;
        currentScreen.setKey(resolution);
        // Every window of the output takes the new width and height.
        Arrays.fill(currentScreen.rowHeights, resolution.height);
        Arrays.fill(currentScreen.colWidths, resolution.width);
        mScreenEditView.rebuildGrid();
    }

    /**
     * Removes the last output. If it was selected, the first tab is clicked first, so selection
     * and currentScreen move to output 0 before the tab is removed.
     */
    @OnClick
    void subScreen() {
        Logger.log("subWindow");
        if (screens.size() <= 1) return;
        if (selectedIndex == screens.size() - 1) outputScreens.getChildAt(0).performClick();
        outputScreens.removeViewAt(screens.size() - 1);
        screens.remove(screens.size() - 1);
        updateSubScreenControls();
    }
}
