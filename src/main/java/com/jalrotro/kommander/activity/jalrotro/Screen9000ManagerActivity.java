/*
 * Lets the user edit the current device's first layout as a grid: the row and column counts, and a
 * resolution shared by the cells, drawn in a ScreenEditView. initViews makes a working copy of the
 * stored GridConfig, and each edit (a count change or a resolution pick) changes only that copy
 * and redraws it. ok compares the copy with the stored layout. Only if they differ does it send
 * the copy over the UDP connection, replace the stored layout list and close after a short dialog.
 * Back leaves without saving.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.MenuItem;
import adapter.OnItemClickListener2;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrotro.kommander.DisplayConfig;
import com.jalrotro.kommander.DisplayConfig.Resolution;
import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.activity.BaseActivity;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.http.UdpConnection;
import com.jalrotro.kommander.widget.CenteredDialog;
import com.jalrotro.kommander.widget.NumberInputView;
import com.jalrotro.kommander.widget.SelectPopup;
import com.jalrotro.kommander.widget.ResolutionSettingDialog;
import com.jalrotro.kommander.widget.ScreenEditView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.frame.ControllerCommands;
import app.result.ServiceLocator;

public class Screen9000ManagerActivity extends BaseActivity {
  @BindView(R.id.RowNumberInput)
  NumberInputView rowNumberInput;
  @BindView(R.id.ColNumberInput)
  NumberInputView colNumberInput;
  @BindView(R.id.mResolution)
  TextView mResolution;
  @BindView(R.id.mScreenEditView)
  ScreenEditView mScreenEditView;

  /**
   * Taken from ServiceLocator in initViews and used only by ok to send the layout.
   */
  UdpConnection screenApi;

  /**
   * Working copy built by copyScreenData, so the stored layout stays as it was until ok.
   */
  GridConfig screenData;

  @Override
  public int getLayoutId() {
    return 2131492902;
  }

  @Override
  public void initViews() {
    screenApi = (UdpConnection) ServiceLocator.get();
    overridePendingTransition(R.anim.activity_open, android.R.anim.fade_out);
    copyScreenData();
    rowNumberInput.setMinValue(1);
    colNumberInput.setMinValue(1);
    // The starting counts come from the copied array lengths, so the inputs open at the stored
    // grid size.
    int rows = screenData.rowHeights.length;
    int cols = screenData.colWidths.length;
    int wh = KSData.getCurrent().selectedIndex;//max rows and cols
    // Each maximum is wh divided by the other count, using integer division. For example, with wh
    // 12, 4 columns and 2 rows, rows may go up to 3 and columns up to 6. The change listeners
    // recompute both limits after every change.
    rowNumberInput.setMaxValue(wh / cols);
    colNumberInput.setMaxValue(wh / rows);
    rowNumberInput.setOnValueChangedListener(v -> onRowValueChanged(wh, v));
    colNumberInput.setOnValueChangedListener(v -> onColValueChanged(wh, v));

    rowNumberInput.setValueNoChange(rows);
    colNumberInput.setValueNoChange(cols);

    mResolution.setText(screenData.getKey().toString());
    // Sizes both arrays to the input values and hands the copy to the edit view for the first
    // draw.
    resizeScreen();
  }

  @Override
  public void finish() {
    super.finish();
    overridePendingTransition(android.R.anim.fade_in, R.anim.activity_close);
  }

  @OnClick(R.id.Ok)
  public void ok(View view) {
    GridConfig layout = KSData.getCurrent().layouts.get(0);
    // Only the key's width and height and the two size arrays are compared, and any difference
    // counts as an edit to send.
    if (screenData.getKey().width != layout.getKey().width || screenData.getKey().height != layout.getKey().height
        || !Arrays.equals(screenData.colWidths, layout.colWidths) || !Arrays.equals(screenData.rowHeights, layout.rowHeights)) {
      // Both the result and the error of the request are ignored, so the stored layout is replaced
      // right away whatever the device answers.
      screenApi.sendRequest(ControllerCommands.buildLayout(screenData)).subscribe(result -> { }, error -> { });
      // The whole layouts list becomes this single entry, so any other layouts it held are
      // dropped.
      KSData.getCurrent().layouts = Arrays.asList(new GridConfig[]{screenData});
      CenteredDialog dialog = new CenteredDialog(context);
      dialog.show();
      // After 1.5 seconds the dialog closes and the activity finishes with RESULT_OK. The
      // unchanged branch finishes without setting a result.
      view.postDelayed(() -> dismissAndFinish(dialog), 1500);
    } else finish();
  }

  private void dismissAndFinish(CenteredDialog dialog) {
    dialog.dismiss();
    setResult(Activity.RESULT_OK);
    finish();
  }

  @OnClick(R.id.Back)
  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  /**
   * Works on a copy so nothing touches the stored layout until ok. Arrays and key are cloned, the
   * row map (brightness) is kept, and spans are dropped.
   */
  private void copyScreenData() {
    GridConfig old = KSData.getCurrent().layouts.get(0);
    GridConfig n = new GridConfig();
    // resizeScreen uses winCol and winRow as the sizes for newly added columns and rows.
    n.winCol = old.winCol;
    n.winRow = old.winRow;
    n.rowHeights = old.rowHeights.clone();
    n.colWidths = old.colWidths.clone();
    n.rowMap = old.rowMap;
    n.spans = null;
    n.setKey(old.getKey().clone());
    n.version = old.version;
    screenData = n;
  }

  /**
   * resizeScreen reads both counts straight from the inputs, and then both maximums are recomputed
   * from the new counts.
   */
  private void onRowValueChanged(int wh, int v) {
    resizeScreen();
    rowNumberInput.setMaxValue(wh / colNumberInput.getValue());
    colNumberInput.setMaxValue(wh / rowNumberInput.getValue());
  }

  private void onColValueChanged(int wh, int v) {
    resizeScreen();
    rowNumberInput.setMaxValue(wh / colNumberInput.getValue());
    colNumberInput.setMaxValue(wh / rowNumberInput.getValue());
  }

  /**
   * Resizes both arrays to the input counts, keeping existing entries by position and filling new
   * slots from winCol or winRow. For example, colWidths [a, b, c] with 5 columns becomes [a, b, c,
   * winCol, winCol], and with 2 columns it becomes [a, b].
   */
  private void resizeScreen() {
    int rows = rowNumberInput.getValue();
    int cols = colNumberInput.getValue();
    mResolution.setText(screenData.getKey().toString());

    int[] oldWidth = screenData.colWidths;
    int[] oldHeight = screenData.rowHeights;
    screenData.colWidths = new int[cols];
    Arrays.fill(screenData.colWidths, screenData.winCol);
    System.arraycopy(oldWidth, 0, screenData.colWidths, 0, Math.min(oldWidth.length, screenData.colWidths.length));

    screenData.rowHeights = new int[rows];
    Arrays.fill(screenData.rowHeights, screenData.winRow);
    System.arraycopy(oldHeight, 0, screenData.rowHeights, 0, Math.min(oldHeight.length, screenData.rowHeights.length));
    mScreenEditView.setScreen(screenData);
  }

  @OnClick(R.id.mResolution)
  public void resolutionChoose() {
    // Copies the shared list so that removing one entry leaves DisplayConfig.resolutions
    // unchanged, and remove matches by equals.
    List<Resolution> reso = new ArrayList<>(DisplayConfig.resolutions);
    reso.remove(new Resolution(1920, 2160, 117));
    List<String> items = new ArrayList<>(reso.size() + 1);
    for (Resolution resolution : reso) items.add(resolution.toString());
    // One extra item follows the resolutions, so any position at or past reso.size() means that
    // item.
    items.add(MyApp.getInstance().getString(2131689529));
    SelectPopup popup = new SelectPopup(context, new OnItemClickListener2() {
      @Override
      public void onItemClick(MenuItem adapter, View view, int position) {
        if (position >= reso.size()) {
          // this::onResolutionPicked points to the listener's own method below, so a resolution
          // entered in the dialog takes the same path as a listed one.
          new ResolutionSettingDialog(context, 4095, 2000, this::onResolutionPicked).show();
        } else {
          onResolutionPicked(reso.get(position));
        }
      }

      private void onResolutionPicked(Resolution resolution) {
        changeResolution(resolution);
      }
    }, items);
    // indexOf returns -1 when the current key is not in the trimmed list.
    popup.setSelectedIndex(reso.indexOf(screenData.getKey()));
    popup.recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
    popup.showBelow(mResolution);
  }

  private void changeResolution(Resolution resolution) {
    mResolution.setText(resolution.toString());
    // Picking the current resolution only refreshes the label and leaves the cell sizes alone.
    if (resolution.equals(screenData.getKey())) return;
    screenData.setKey(resolution);
    // Every row height and column width is reset to the new resolution, discarding any per-cell
    // sizes.
    Arrays.fill(screenData.rowHeights, resolution.height);
    Arrays.fill(screenData.colWidths, resolution.width);
    mScreenEditView.rebuildGrid();
  }
}
