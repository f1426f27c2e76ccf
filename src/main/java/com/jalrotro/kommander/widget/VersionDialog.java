/*
 * A dialog the user cannot cancel, which lays out a table of version strings in a GridLayout and
 * shows itself once filled. showVersions() walks the array from the last row to the first, so the
 * last entry is drawn at the top. Each row starts with a cell holding its array index. The first
 * entry's row drops that cell and spans its first value over two columns. The white grid
 * background shows through the 1px padding and margins around each cell.
 */
package com.jalrotro.kommander.widget;

import app.result.DisplayUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalrotro.kommander.R;

public class VersionDialog extends Dialog {
    protected Context context;
    @BindView(R.id.grid_layout)
    GridLayout mGridLayout;
    @BindView(R.id.btn_close)
    View btnClose;

    public VersionDialog(Context context) {
        super(context, 2131755709);
        setContentView(2131492958);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;

        btnClose.setOnClickListener(this::onCloseClick);
    }

    private TextView createCell() {
        TextView view = new TextView(context);
        view.setTextSize(14);
        view.setTextColor(context.getResources().getColor(2131099762));
        // Vertical padding is half the horizontal padding and rounds down: 28 gives 14 above and
        // below, and 21 would give 10.
        int padding = DisplayUtils.dpToPx(14);
        int portion = padding / 2;
        view.setPadding(padding, portion, padding, portion);
        return view;
    }

    private void onCloseClick(View v) {
        this.dismiss();
    }

    public void showVersions(String[][] versions) {
        int row = versions.length;
        mGridLayout.setPadding(1, 1, 1, 1);
        mGridLayout.setBackgroundColor(Color.WHITE);
        // For {{"a","b"},{"c","d"}}, grid row 0 reads 1, c, d and grid row 1 reads a (spanning
        // columns 0–1), then b.
        for (int i = row - 1, k = 0; i >= 0; i--, k++) {
            String[] rowData = versions[i];
            for (int j = 0; j <= rowData.length; j++) {
                TextView cell = createCell();
                cell.setGravity(Gravity.CENTER);
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.rowSpec = GridLayout.spec(k, 1, 1f);
                lp.columnSpec = GridLayout.spec(j, 1, 1f);
                cell.setBackgroundResource(2131099677);
                lp.setMargins(1, 1, 1, 1);
                if (j == 0) {
                    cell.setText(String.valueOf(i));
                } else {
                    cell.setText(rowData[j - 1]);
                }
                if (i == 0) {
                    if (j == 0) {
                        continue;
                    }
                    if (j == 1) {
                        lp.columnSpec = GridLayout.spec(0, 2, 1f);
                    }
                }
                mGridLayout.addView(cell, lp);
            }
        }
        show();
    }
}
