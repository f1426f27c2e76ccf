/*
 * Shows a scrollable grid editor for a screen layout held in a GridConfig. setGrid copies the row
 * and column counts and the span array, then rebuildGrid puts one numeric input per row down the
 * left strip and one per column along the top strip, and builds the text lines for each cell.
 * dispatchDraw paints the background, grid lines and cell text under those inputs, then the
 * selection outline above them. A drag scrolls the content within clamped bounds. A tap without a
 * drag opens a popup of numbers for the tapped cell and writes the choice into the span array.
 */
package com.jalrotro.kommander.widget;

import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.result.DisplayUtils;
import util.RangeInputFilter;
import app.result.ViewUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.MyApp;
import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.GridConfig;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreenEditView extends FrameLayout {
    /**
     * 网格布局
     */
    private int rows = 1, columns = 1;

    /**
     * Picker behaviour switch. With 5 the popup lists span slots and a pick stores the tapped cell
     * into that slot. With any other value the popup lists ports and a pick stores the port into
     * the tapped cell's entry; setScreen uses 2.
     */
    int mode = 2;

    /**
     * 每行每列文本
     */
    private String[][][] cellTexts;
    /**
     * Uniform 10dp inner margin around the content, added to every grid coordinate in drawing, hit
     * testing and input placement.
     */
    private int paddingLeft, paddingRight, paddingTop, paddingBottom;
    /**
     * 网格左上角的坐标位置
     */
    private int gridOriginX, gridOriginY;
    /**
     * 内容宽高
     */
    private int contentWidth, contentHeight;
    /**
     * 网格格子宽高
     */
    private int cellWidth, cellHeight;

    /**
     * Used for the background fill, the grid lines and the cell text; dispatchDraw changes its
     * colour between these steps, so each step must set the colour it needs first.
     */
    Paint textPaint;

    /**
     * Outline paint for the cell whose picker is open: 2dp cyan stroke, drawn over the children.
     */
    Paint selectPaint;

    private Context context;
    /**
     * Not copied: row and column edits write into its rowHeights and colWidths arrays, and portMap
     * is its spans array, so picker choices change it too.
     */
    GridConfig screenInfo;

    /**
     * Scroll position built up during a drag; it is read back after each clamped scrollTo.
     */
    int scrollStartX, scrollStartY;
    /**
     * Previous pointer position; each move scrolls by the difference from it.
     */
    int lastX, lastY;

    /**
     * Pointer position at ACTION_DOWN, compared against touchSlop to tell a drag from a tap.
     */
    int downX, downY;
    int touchSlop;

    /**
     * 拼控映射
     */
    private int[] portMap;

    public ScreenEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Static accessors that the anonymous listeners in showPortPicker and bindCellInput call with
     * the enclosing instance; the arrays returned are the live fields themselves.
     */
    static int getColumns(ScreenEditView screenEditView) {
        return screenEditView.columns;
    }

    static int[] getPortMap(ScreenEditView screenEditView) {
        return screenEditView.portMap;
    }

    static int getRows(ScreenEditView screenEditView) {
        return screenEditView.rows;
    }

    static String[][][] getCellTexts(ScreenEditView screenEditView) {
        return screenEditView.cellTexts;
    }

    /**
     * Runs buildPortMap, which rewrites the port line of every cell.
     */
    static Map buildPortMapFor(ScreenEditView screenEditView) {
        return screenEditView.buildPortMap();
    }

    private void initContext(Context context) {
        this.context = context;
        touchSlop = DisplayUtils.dpToPx(3);
    }

    /**
     * Fixed geometry in dp: a 50-wide row-input strip, a 28-high column-input strip and 150 by 130
     * cells. Only this method sets them, so hit testing, input placement and content size all rely
     * on these values.
     */
    private void initView(Context context, AttributeSet attrs) {
        gridOriginX = DisplayUtils.dpToPx(50);
        gridOriginY = DisplayUtils.dpToPx(28);
        cellWidth = DisplayUtils.dpToPx(150);
        cellHeight = DisplayUtils.dpToPx(130);
        initContext(context);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xffeeeeee);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DisplayUtils.dpToPx(14));
        textPaint.setTypeface(Typeface.DEFAULT);

        paddingLeft = paddingRight = paddingTop = paddingBottom = DisplayUtils.dpToPx(10);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(0xff00ffff);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(DisplayUtils.dpToPx(2));
    }

    /**
     * True only while removeAllViews runs, so commitCellValue ignores focus-loss callbacks from
     * inputs being detached.
     */
    private boolean removing = false;

    /**
     * Cell bounds in content coordinates, the same space dispatchDraw uses; set by showPortPicker
     * and cleared when the popup closes.
     */
    Rect selectedRect = null;


    private void clearSelection() {
        selectedRect = null;
        invalidate();
    }

    /**
     * Runs on every focus change but acts only on focus loss. Empty or non-numeric text parses to
     * 0, so a field that is cleared and then left stores 0 and shows "0" again.
     */
    private void commitCellValue(EditText editText, boolean row, int index, View v, boolean hasFocus) {
        if (removing) return;
        if (!hasFocus) {
            String trim = editText.getText().toString();
            int v1 = 0;
            try {
                v1 = Integer.parseInt(trim);
            } catch (Exception ignored) {
            }
            // A row input sets one row height and refreshes the size line of every cell in that
            // row; a column input does the same for one column width.
            if (row) {
                screenInfo.rowHeights[index] = v1;
                for (int colIndex = 0; colIndex < columns; colIndex++) {
                    cellTexts[index][colIndex][1] = getResources().getString(R.string.infoFormat, screenInfo.colWidths[colIndex], screenInfo.rowHeights[index]);
                }
            }
            else {
                screenInfo.colWidths[index] = v1;
                for (int rowIndex = 0; rowIndex < rows; rowIndex++) {
                    cellTexts[rowIndex][index][1] = getResources().getString(R.string.infoFormat, screenInfo.colWidths[index], screenInfo.rowHeights[rowIndex]);
                }
            }
            invalidate();
            // The text is set after focus is gone, so the text watcher's hasFocus check keeps it
            // from being parsed a second time.
            editText.setText(String.valueOf(v1));
        }
    }

    /**
     * 显示端口选择菜单
     */
    private void showPortPicker(int x, int y) {
        // Nothing happens while there is no span array, or when cellTexts is null because
        // rebuildGrid stopped early.
        if (portMap == null || cellTexts == null) return;

        // Turns the view-relative tap into grid coordinates by adding the scroll offset and
        // removing the padding and input strips. Example in dp: padding 10, strip 50, cell width
        // 150, scroll 0 and a tap at x 260 give gridX 200, which is column 1.
        int gridX = x - gridOriginX + getScrollX() - paddingLeft;
        int gridY = y - gridOriginY + getScrollY() - paddingTop;
        int col = gridX / cellWidth;
        int row = gridY / cellHeight;
        // The sign checks matter because integer division truncates toward zero: a tap 40px left
        // of the grid gives -40 / cellWidth = 0, which would otherwise count as the first column.
        if (gridX < 0 || gridY < 0 || col < 0 || col >= columns || row < 0 || row >= rows) return;

        // Rebuilds the cell bounds in content coordinates for the highlight drawn by dispatchDraw.
        int left = col * cellWidth + gridOriginX + paddingLeft;
        int top = row * cellHeight + gridOriginY + paddingTop;
        Rect rect = new Rect(left, top, left + cellWidth, top + cellHeight);
        selectedRect = rect;

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setPadding(DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10), DisplayUtils.dpToPx(10));
        recyclerView.setLayoutManager(new GridLayoutManager(context, 6));
        recyclerView.setBackgroundColor(0xff272b37);
        int margin = 0;
        int itemSize = DisplayUtils.dpToPx(45);
        // Keys are group numbers, six ports per group; values hold the per-port flags used to grey
        // out entries.
        SparseArray<boolean[]> map = new SparseArray<>();
        // Mode 5 uses two groups, keys 1 and 2, with null flags, which gives 12 entries;
        // onBindViewHolder returns before it would read those flags.
        if (mode == 5) {
            map.put(1, null);
            map.put(2, null);
        }else {
            // Other modes use the current KSData cell mask and keep only groups with at least one
            // true flag, so groups that are all false are left out. Every kept row needs at least
            // six flags, because binding reads indices 0 to 5.
            boolean[][] cellMask = KSData.getCurrent().cellMask;
            for (int i = 0; i < cellMask.length; i++) {
                for (boolean b : cellMask[i]) {
                    if (b) {
                        map.put(i, cellMask[i]);
                        break;
                    }
                }
            }
        }
        MenuItem menuItem = new MenuItem(0) {
            @Override
            public int getItemCount() {
                // Six entries for each kept group.
                return map.size() * 6;
            }

            @Override
            public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(14);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.shadow_bg_16dp);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(itemSize, itemSize);
                lp.setMargins((int) (margin * 1.5), margin, (int) (margin * 1.5), margin);
                textView.setLayoutParams(lp);
                return new ItemHolder(textView);
            }

            @Override
            public void onBindViewHolder(ItemHolder holder, int position) {
                if (mode == 5) {
                    ((TextView) holder.itemView).setText(String.valueOf(position + 1));
                    return;
                }
                // Maps a position to its group and slot and shows the 1-based port gIndex*6+i+1.
                // Example: with kept groups 0 and 2, position 7 gives group 1, slot 1, gIndex 2,
                // so the label and tag are 14.
                int group = position / 6;
                int i = position % 6;
                int gIndex = map.keyAt(group);
                boolean enable = map.valueAt(group)[i];
                ((TextView) holder.itemView).setText(String.valueOf(gIndex * 6 + i + 1));
                ((TextView) holder.itemView).setTextColor(enable ? Color.WHITE : Color.GRAY);
                // The tag carries the port number to onItemClick, because the position alone does
                // not show which groups were skipped.
                holder.itemView.setTag(gIndex * 6 + i + 1);
            }
        };
        recyclerView.setAdapter(menuItem);

        PopupWindow popup = ViewUtils.createPopup(recyclerView);
        ViewUtils.showAtOffset(popup, this, x, y);

        recyclerView.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem menuItem, View target, int position) {
                // Row-major index of the tapped cell, from the row and col captured when the popup
                // opened.
                int i = row * getColumns(ScreenEditView.this) + col;
                if (mode == 5) {
                    // Mode 5: the picked position stores the 1-based cell index, so portMap needs
                    // more entries than the picked position (up to 12 here). buildPortMap then
                    // regroups every cell's port line; the redraw comes from clearSelection when
                    // the popup is dismissed.
                    getPortMap(ScreenEditView.this)[position] = i + 1;
                    buildPortMapFor(ScreenEditView.this);
                } else {
                    // Other modes: the tag holds the 1-based port, which is stored 0-based in this
                    // cell's entry and shown 1-based again.
                    int port = (int) target.getTag() - 1;
                    getPortMap(ScreenEditView.this)[i] = port;
                    getCellTexts(ScreenEditView.this)[row][col][2] = MyApp.getInstance().getString(R.string.kommander_portFormat, String.valueOf(getPortMap(ScreenEditView.this)[i] + 1));
                }
                popup.dismiss();
            }
        });
        // Any dismissal clears the highlight and redraws.
        popup.setOnDismissListener(this::clearSelection);

        // Draws the new highlight while the popup is open.
        invalidate();
    }

    /**
     * Styles a size input and wires two update paths: a live one while typing and a final one
     * through commitCellValue on focus loss. index is the row or column number, and row selects
     * which array gets written.
     */
    private void bindCellInput(EditText editText, int index, boolean row) {
        editText.setTextColor(0xffeeeeee);
        editText.setGravity(Gravity.CENTER);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setPadding(0, 0, 0, 0);
        editText.setTextSize(14);
        editText.setSingleLine();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Row inputs are filtered by a RangeInputFilter built with 0 and screenInfo.winRow; column
        // inputs use 0 and winCol.
        if (row) {
            editText.setFilters(new InputFilter[]{new RangeInputFilter(0, screenInfo.winRow)});
        } else {
            editText.setFilters(new InputFilter[]{new RangeInputFilter(0, screenInfo.winCol)});
        }
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            commitCellValue(editText, row, index, v, hasFocus);
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits made while focused count, so text set on an unfocused field, as in
                // rebuildGrid and commitCellValue, is ignored. Empty text is skipped, so a cleared
                // field keeps its old value until focus is lost.
                if (!editText.hasFocus()) return;
                if (s.length() == 0) return;
                // Text that does not parse, such as a number beyond int range, leaves the stored
                // size unchanged.
                try {
                    if (row) {
                        screenInfo.rowHeights[index] = Integer.parseInt(s.toString());
                        for (int colIndex = 0; colIndex < getColumns(ScreenEditView.this); colIndex++) {
                            cellTexts[index][colIndex][1] = getResources().getString(R.string.infoFormat, screenInfo.colWidths[colIndex], screenInfo.rowHeights[index]);
                        }
                    } else {
                        screenInfo.colWidths[index] = Integer.parseInt(s.toString());
                        for (int r = 0; r < getRows(ScreenEditView.this); r++) {
                            cellTexts[r][index][1] = getResources().getString(R.string.infoFormat, screenInfo.colWidths[index], screenInfo.rowHeights[r]);
                        }
                    }
                    invalidate();
                } catch (NumberFormatException e) {
                }
            }
        });
    }

    /**
     * 根据拼控映射设置文本标签
     */
    private Map buildPortMap() {
        // Inverts portMap: entry i names a 1-based cell, so the map groups the slot numbers i+1
        // under the 0-based cell index. Example: portMap {3, 1, 3} gives {2: [1, 3], 0: [2]}, so
        // cell 0 shows "Port 2" and cell 2 shows "Port 1,3". Entries of 0 go under key -1, which
        // no cell reads.
        Map<Integer, List<Integer>> map = new HashMap<>();
        for (int i = 0; i < portMap.length; i++) {
            int port = portMap[i] - 1;
            List<Integer> integers = map.get(port);
            if (integers == null) {
                integers = new ArrayList<>();
            }
            integers.add(i + 1);
            map.put(port, integers);
        }

        // Walks the cells in row-major order so index matches the cell numbering the picker uses.
        // cellTexts must have three lines per cell, which rebuildGrid builds whenever portMap is
        // set.
        for (int r = 0, index = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++, index++) {
                List<Integer> list = map.get(index);
                if (list != null) {
                    StringBuilder string = new StringBuilder("Port ");
                    for (Integer integer : list) {
                        string.append(integer).append(',');
                    }
                    // Drops the trailing comma; a list in the map always has at least one number,
                    // so "Port N" remains.
                    string.setLength(string.length() - 1);
                    cellTexts[r][c][2] = string.toString();
                } else {
                    // Cells that no slot points to get an empty line, which clears any earlier
                    // label.
                    cellTexts[r][c][2] = "";
                }
            }
        }
        return map;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The canvas arrives already shifted by the scroll offset, so every coordinate here is in
        // content space; left and top are just the padding.
        int left = paddingLeft;
        int top = paddingTop;
        float right = contentWidth - paddingRight;
        float bottom = contentHeight - paddingBottom;
        // 绘制网格背景
        textPaint.setColor(0xff505566);
        // The background covers only the cell area, from the end of the input strips to the
        // content edge minus padding.
        canvas.drawRect(left + gridOriginX, top + gridOriginY, right, bottom, textPaint);

        // 绘制网格线
        textPaint.setColor(0xffeeeeee);
        // gridLeft holds the y of each horizontal line and gridTop the x of each vertical line.
        // One line is drawn at the top edge plus one below each row, then one at the left edge
        // plus one right of each column.
        int gridLeft = top + gridOriginY;
        int gridTop = left + gridOriginX;
        canvas.drawLine(gridTop, gridLeft, right, gridLeft, textPaint);
        for (int r = 0; r < rows; r++) {
            gridLeft += cellHeight;
            canvas.drawLine(left + gridOriginX, gridLeft, right, gridLeft, textPaint);
        }
        canvas.drawLine(left + gridOriginX, top + gridOriginY, gridTop, bottom, textPaint);
        for (int c = 0; c < columns; c++) {
            gridTop += cellWidth;
            canvas.drawLine(gridTop, top + gridOriginY, gridTop, bottom, textPaint);
        }
        // 绘制格子内容
        if (cellTexts == null) return;
        // Line spacing is 1.4 times the text size. Two lines sit half a spacing above and below
        // the cell centre; with a span array, three lines sit one spacing above, on and below it.
        float offset = textPaint.getTextSize() * 1.4f;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                float targetX = left + gridOriginX + c * cellWidth + cellWidth / 2f;
                float targetY = top + gridOriginY + r * cellHeight + cellHeight / 2f;
                if (portMap == null) {
                    canvas.drawText(cellTexts[r][c][0], targetX, targetY - offset / 2f, textPaint);
                    canvas.drawText(cellTexts[r][c][1], targetX, targetY + offset / 2f, textPaint);
                } else {
                    canvas.drawText(cellTexts[r][c][0], targetX, targetY - offset, textPaint);
                    canvas.drawText(cellTexts[r][c][1], targetX, targetY, textPaint);
                    canvas.drawText(cellTexts[r][c][2], targetX, targetY + offset, textPaint);
                }
            }
        }
        //绘制子视图
        super.dispatchDraw(canvas);
        // Drawn after the children, so the outline sits above the inputs.
        if (selectedRect != null) {
            canvas.drawRect(selectedRect, selectPaint);
        }
    }

    /**
     * Discards the old inputs and cell text and builds them again from rows, columns, portMap and
     * screenInfo, so it must run after any of those change, as setGrid does. With no rows or
     * columns, or a span array shorter than the cell count, it stops after clearing and leaves no
     * inputs and no text.
     */
    public void rebuildGrid() {
        removeAllViews();
        cellTexts = null;
        if (rows < 1 || columns < 1) return;
        if (portMap != null && portMap.length < rows * columns) return;
        // 绘制每行输入框
        for (int r = 0; r < rows; r++) {
            // Row inputs fill the left strip beside their row: gridOriginX wide and one cell high.
            LayoutParams lp = new LayoutParams(gridOriginX, cellHeight);
            lp.leftMargin = paddingLeft;
            lp.topMargin = paddingTop + gridOriginY + r * cellHeight;
            EditText editText = new EditText(context);
            editText.setText(String.valueOf(screenInfo.rowHeights[r]));
            addView(editText, lp);
            // Listeners are attached after the initial setText, so that text is not treated as an
            // edit.
            bindCellInput(editText, r, true);
        }
        //绘制每列输入框
        for (int c = 0; c < columns; c++) {
            // Column inputs fill the top strip above their column: one cell wide and gridOriginY
            // high.
            LayoutParams lp = new LayoutParams(cellWidth, gridOriginY);
            lp.leftMargin = paddingLeft + gridOriginX + c * cellWidth;
            lp.topMargin = paddingTop;
            EditText editText = new EditText(context);
            editText.setText(String.valueOf(screenInfo.colWidths[c]));
            addView(editText, lp);
            bindCellInput(editText, c, false);
        }

        //构建每行每列的文本
        if (portMap == null) {
            cellTexts = (String[][][]) Array.newInstance(String.class, rows, columns, 2);
        } else {
            cellTexts = (String[][][]) Array.newInstance(String.class, rows, columns, 3);
        }

        if (mode == 5) {
            buildPortMap();
        }

        // Full scrollable size, used by scrollTo and as the right and bottom edges in
        // dispatchDraw. Example in dp: 3 columns give 3*150 + 50 + 10 + 10 = 520 wide.
        int contentW = columns * cellWidth + gridOriginX + paddingLeft + paddingRight;
        int contentH = rows * cellHeight + gridOriginY + paddingTop + paddingBottom;
        contentWidth = contentW;
        contentHeight = contentH;
        // 初始化每个格子的信息
        int portIndex = 0;
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < columns; c++) {
                // portIndex is incremented before use, so the labels count from 1 in row-major
                // order and portIndex - 1 is the current cell's index into portMap.
                cellTexts[r][c][0] = getResources().getString(R.string.wallFormat, ++portIndex);
                cellTexts[r][c][1] = getResources().getString(R.string.infoFormat, screenInfo.colWidths[c], screenInfo.rowHeights[r]);
                if (portMap != null && mode != 5) {
                    // 显示屏映射控制器
                    cellTexts[r][c][2] = getResources().getString(R.string.kommander_portFormat, String.valueOf(portMap[portIndex - 1] + 1));
                }
            }
        }
        invalidate();
    }

    /**
     * The counts come from the array lengths. spans becomes the span array, or null for a grid
     * without port lines.
     */
    public void setGrid(GridConfig screenInfo, int mode) {
        this.mode = mode;
        this.screenInfo = screenInfo;
        rows = screenInfo.rowHeights.length;
        columns = screenInfo.colWidths.length;
        portMap = screenInfo.spans;
        rebuildGrid();
    }

    boolean dragging = false;

    @Override
    public boolean onTouchEvent(MotionEvent m) {
        // Every event returns true, so this view receives the whole gesture.
        switch (m.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) m.getX();
                downY = (int) m.getY();
                scrollStartX = getScrollX();
                scrollStartY = getScrollY();
                lastX = (int) m.getX();
                lastY = (int) m.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.abs((int) m.getX() - downX);
                int dy = Math.abs((int) m.getY() - downY);
                // 超过滑动阈值
                if (dragging || dx >= touchSlop || dy >= touchSlop) {
                    // Once the pointer has moved touchSlop (3dp) from the down point on either
                    // axis, the gesture stays a drag until the pointer lifts.
                    dragging = true;
                }
                if (dragging) {
                    int tmpX = (int) m.getX(), tmpY = (int) m.getY();
                    // Scrolls by the movement since the last event, opposite to the finger, then
                    // reads the scroll back because scrollTo may clamp it; the next delta then
                    // starts from the clamped position.
                    int deltaX = tmpX - lastX, deltaY = tmpY - lastY;
                    scrollStartX -= deltaX;
                    scrollStartY -= deltaY;
                    scrollTo(scrollStartX, scrollStartY);
                    scrollStartX = getScrollX();
                    scrollStartY = getScrollY();
                    lastX = tmpX;
                    lastY = tmpY;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Only a tap that never became a drag opens the picker, at the point where the
                // pointer lifted.
                if (!dragging) {
                    showPortPicker((int) m.getX(), (int) m.getY());
                }
                dragging = false;
                break;
        }

        return true;
    }

    public int[] getCol() {
        return null;
    }

    public int[] getRow() {
        return null;
    }

    @Override
    public void removeAllViews() {
        // Sets removing for the whole of super.removeAllViews, so focus callbacks from the inputs
        // being detached are ignored.
        removing = true;
        super.removeAllViews();
        removing = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so touches the inputs handle stay with them.
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Clamps x to the range 0 to contentWidth - getWidth(); when the view is at least as wide
        // as the content, x is pinned to 0. Example: 520dp of content in a 400dp view allows x
        // from 0 to 120dp. y follows the same rule with the heights.
        if (getWidth() >= contentWidth) {
            x = 0;
        } else if (x > contentWidth - getWidth()) {
            x = contentWidth - getWidth();
        }
        if (getHeight() >= contentHeight) {
            y = 0;
        } else if (y > contentHeight - getHeight()) {
            y = contentHeight - getHeight();
        }
        if (x < 0) {
            x = 0;
        }
        if (y < 0) {
            y = 0;
        }

        super.scrollTo(x, y);
    }

    public void setScreen(GridConfig screen) {
        // Mode 2, so the picker assigns ports to cells.
        setGrid(screen, 2);
    }
}
