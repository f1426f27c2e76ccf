/*
 * Edits a working copy of the first grid layout held by KSData and applies the changes as a chain
 * of commands over a DeviceConnection. initViews clones the layout, hides the radio group's fourth
 * child, and sets the radio button and spinner from the copy; shape and resolution picks mutate
 * screen and redraw ScreenEditView. ok checks a fixed pixel limit, then works out which of screen
 * mode, resolution with refresh rate, and cell sizes differ from the stored layout. It sends only
 * those commands, one after another. Stored data is replaced and the activity finishes only when
 * the whole chain succeeds; with nothing to send it finishes at once.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.ChoiceSpinnerAdapter;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.result.ServiceLocator;

import io.reactivex.Observable;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.DisplayConfig.Resolution;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.sv16.CmdBase;
import com.jalrotro.kommander.cmd.sv16.Cmd2;
import com.jalrotro.kommander.cmd.sv16.Cmd3;
import com.jalrotro.kommander.cmd.sv16.Cmdd;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.ResolutionSettingDialog;
import com.jalrotro.kommander.widget.ScreenEditView;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreenSv16ManagerActivity extends BaseActivity {
    @BindView(R.id.screenView)
    ScreenEditView mScreenEditView;
    @BindView(R.id.hz)
    Spinner mHz;
    @BindView(R.id.radio_screen_directions)
    RadioGroup mRadioGroup;
    @BindView(R.id.resolution)
    TextView mResolution;
    /**
     * Working copy of layout 0; stored data changes only after the command chain succeeds.
     */
    GridConfig screen;
    DeviceConnection api;

    @Override
    public int getLayoutId() {
        return R.layout.activity_screen_manager;
    }

    @Override
    public void initViews() {
        overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
        api = ServiceLocator.get();

        //复制 screen 数据
        cloneScreenData();
        // The fourth child is hidden so it cannot be picked, yet a stored one-row, four-column
        // grid still gets layout_3 checked below.
        mRadioGroup.getChildAt(3).setVisibility(View.GONE);

        //初始化输出刷新率spinner
        mHz.setAdapter(new ChoiceSpinnerAdapter(context, R.layout.item_choice_checked, R.layout.item_choice, R.array.hz));


        int rows = screen.rowHeights.length;
        int cols = screen.colWidths.length;
        // Posted, so the resize runs on the view's message queue after initViews returns.
        mRadioGroup.post(() -> applyScreenSize(rows, cols));

        // These buttons are checked before the listener below is attached, so these calls do not
        // reach onLayoutChecked.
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

        // Positions 0, 1 and 2 map to 30, 50 and 60, matching the array in ok; other values leave
        // the default selection.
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
     * Kept entries survive a reshape and new slots get winCol or winRow; for example, [1920]
     * resized to two columns becomes [1920, winCol].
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
     * Unknown ids fall back to one row and one column.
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

    public int getMaxPixels() {
        // A fixed limit of 9,600,000 pixels, independent of the connected product.
        return 4800000 * 2;
    }

    @OnClick
    public void ok(View v) {
        GridConfig sd = KSData.getCurrent().layouts.get(0);
        boolean resizeScreen = screen.rowHeights.length != sd.rowHeights.length || screen.colWidths.length != sd.colWidths.length;

        screen.sourceCount = new int[]{30, 50, 60}[mHz.getSelectedItemPosition()];

        int maxPixels = getMaxPixels();
        if ((screen.computeTotalWidth() * screen.computeTotalHeight()) > maxPixels) {
            ToastUtil.showText(getString(R.string.msg_screen_max_pixel, maxPixels));
            return;
        }

        // The mode depends only on the column count: one column gives 1, two give 2 and anything
        // else 0. So 1x1 and 4x1 share mode 1, and switching between them sends no mode command.
        int screenMode;
        switch (screen.colWidths.length) {
            case 1:
                screenMode = 1;
                break;
            case 2:
                screenMode = 2;
                break;
            default:
                screenMode = 0;
                break;
        }
        int ssd;
        switch (sd.colWidths.length) {
            case 1:
                ssd = 1;
                break;
            case 2:
                ssd = 2;
                break;
            default:
                ssd = 0;
                break;
        }
        boolean resizeSubScreen = screenMode != ssd;
        // A new resolution or a new refresh rate both count as a resolution change, since one
        // command carries both.
        boolean changeRes = !screen.getKey().equals(sd.getKey()) || screen.sourceCount != sd.sourceCount;
        boolean changeSize;
        // After a mode or resolution change, cell sizes are sent only if some row or column
        // differs from the resolution. For example, a 2x2 grid at 1920x1080 with every height 1080
        // and every width 1920 sends none. Without such a change, the arrays are compared with the
        // stored ones.
        if (resizeSubScreen || changeRes) {
            // any row or column that differs from the resolution size
            changeSize = false;
            for (int height : screen.rowHeights) {
                if (height != screen.getKey().height) {
                    changeSize = true;
                    break;
                }
            }
            if (!changeSize) {
                for (int width : screen.colWidths) {
                    if (width != screen.getKey().width) {
                        changeSize = true;
                        break;
                    }
                }
            }
        } else {
            changeSize = !Arrays.equals(screen.rowHeights, sd.rowHeights) || !Arrays.equals(screen.colWidths, sd.colWidths);
        }

        // Commands are queued in order: mode, then resolution, then sizes.
        List observables = new ArrayList<>();
        if (resizeSubScreen) {
            observables.add(api.sendCommandAsync(Cmdd.create(screenMode)));
        }
        if (changeRes) {
            observables.add(api.sendCommandAsync(Cmd2.create(screen.getKey(), screen.sourceCount)));
        }
        if (changeSize) {
            // Cells are numbered from 1, with columns outer and rows inner. In a 2x2 grid, 1 and 2
            // are column 0 with rows 0 and 1, and 3 and 4 are column 1.
            int n = 1;
            for (int width : screen.colWidths) {
                for (int height : screen.rowHeights) {
                    observables.add(api.sendCommandAsync(Cmd3.create(n++, width, height)));
                }
            }
        }
        // With nothing to send, the activity closes without RESULT_OK and KSData is left as it
        // was, including its refresh rate.
        if (observables.isEmpty()) {
            finish();
        } else {
            CenteredDialog loadingDialog = new CenteredDialog(context);
            loadingDialog.show();

            // concat subscribes to each command only after the previous one completes. lastOrError
            // passes on the final reply or the first error, and an error stops the remaining
            // commands.
            Observable
                    .concat(observables)
                    .lastOrError()
                    .subscribe(cmdBean -> onSendDone(loadingDialog, (CmdBase) cmdBean), error -> onSendError(loadingDialog, (Throwable) error));
        }
    }

    private void onSendDone(CenteredDialog loadingDialog, CmdBase cmdBean) {
        // Every layer is dropped on success, whatever changed, and the copy becomes the only
        // stored layout.
        screen.items = new ArrayList<>();
        KSData.getCurrent().layouts = Arrays.asList(screen);
        setResult(RESULT_OK);
        finish();
        loadingDialog.dismiss();
    }

    /**
     * On failure only the dialog closes. The activity stays open with the edits, and commands
     * already sent are not reversed.
     */
    private static void onSendError(CenteredDialog loadingDialog, Throwable error) {
        loadingDialog.dismiss();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);
    }

    @Override
    @OnClick
    public void onBackPressed() {
        super.onBackPressed();
    }

    @OnClick
    public void resolutionChoose() {
        // The preset resolutions are offered unfiltered, plus a final custom entry that opens the
        // dialog.
        List<Resolution> resolutionsCopy = new ArrayList<>(DisplayConfig.presetResolutions);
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
                    applyResolution(ScreenSv16ManagerActivity.this, resolution);
                }
            }

            private void onPicked(Resolution r) {
                // Only resolutions from the custom dialog get this code; presets keep their own.
                r.code = 0xff;
                applyResolution(ScreenSv16ManagerActivity.this, r);
            }
        }, options);
        // A resolution not among the presets, such as a custom one, gives index -1.
        int index = resolutionsCopy.indexOf(screen.getKey());
        selectPopup.setSelectedIndex(index);
        selectPopup.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        selectPopup.showBelow(mResolution);
    }

    /**
     * Picking the current resolution only refreshes the label. Otherwise every cell takes the new
     * size, and trailing cells shrink if the limit is exceeded.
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
            // This is the budget after two full cells, halved, then split across the cell width or
            // height. For example, a 2x2 grid at 2560x1440 totals 14,745,600, so max = (9,600,000
            // - 7,372,800) / 2 = 1,113,600 and rowHeights becomes [1440, 435]. A 2x2 grid at
            // 1920x1080 totals 8,294,400 and needs no trim.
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
     * Lets the popup's listener apply a preset or custom pick through the activity instance.
     */
    static void applyResolution(ScreenSv16ManagerActivity activity, Resolution r) {
        activity.setResolution(r);
    }
}
