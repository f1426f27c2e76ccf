/*
 * Shows one square, numbered text cell per hardware cell in a grid list and marks a cell as
 * selected when its entry in the activity's cell mask is true. The mask is read from the activity
 * on every bind, so it must be loaded before the list first binds.
 */
package com.jalrotro.kommander.activity.jalrotro;

import adapter.ItemHolder;
import adapter.MenuItem;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrotro.kommander.R;

class MatrixAdapter extends MenuItem {
    private final Screen9800ManagerActivity activity;
    private final int cellSize;
    final int margin;
    private final int columns;
    private final int rows;

    MatrixAdapter(Screen9800ManagerActivity activity, int itemView, int cellSize, int margin, int columns, int rows) {
        super(itemView);
        this.activity = activity;
        this.cellSize = cellSize;
        this.margin = margin;
        this.columns = columns;
        this.rows = rows;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        TextView itemView = (TextView) holder.itemView;
        boolean[][] cellMask = Screen9800ManagerActivity.getCellMask(activity);
        // The flat position is split into row position / columns and column position % columns.
        // With 6 columns, position 7 reads cellMask[1][1] and is labelled "8", because labels
        // count from 1.
        itemView.setSelected(cellMask[position / columns][position % columns]);
        itemView.setText(String.valueOf(position + 1));
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        // The text is 60% of the cell edge. The caller passes an edge that already has both
        // margins taken off, so the margins below are added around it.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellSize * 0.6f);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.bg_matrix_filter);
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(cellSize, cellSize);
        // Horizontal margins are 1.5 times the vertical ones. For example, margin 22 gives 33 px
        // left and right and 22 px top and bottom.
        layoutParams.setMargins((int) (1.5 * margin), margin, (int) (1.5 * margin), margin);
        textView.setLayoutParams(layoutParams);
        return new ItemHolder(textView);
    }

    @Override
    public int getItemCount() {
        // There is one item for every cell of the rows by columns grid, whether or not the mask
        // allows it.
        return columns * rows;
    }

}
