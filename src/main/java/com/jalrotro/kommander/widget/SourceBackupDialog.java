/*
 * Shows a non-cancellable dialog with six labelled spinners, one per slot, and keeps each slot's
 * choice in the passed GridConfig's offsets array. Each spinner starts on grid.offsets[i]. Any
 * later selection sends a setting request for that slot and position, then writes the position
 * back into offsets. The three-argument constructor labels the rows and fills every spinner with
 * the same fixed six names. The two-argument constructor reads a string-array resource and gives
 * each spinner that list minus one entry.
 */
package com.jalrotro.kommander.widget;

import adapter.ChoiceSpinnerAdapter;

import app.frame.ConfigCommands;

import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.http.Transport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SourceBackupDialog extends Dialog {
    /**
     * The id order here sets the array order, so mSpinners[i] pairs with grid.offsets[i] and with
     * slot i of the setting command.
     */
    @BindViews({R.id.spinner0, R.id.spinner1, R.id.spinner2, R.id.spinner3, R.id.spinner4, R.id.spinner5})
    Spinner[] mSpinners;
    Transport api = ServiceLocator.get();

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }


    @BindViews({R.id.text_dvi1, R.id.text_dvi2, R.id.text_dvi3, R.id.text_dvi4, R.id.text_dvi5, R.id.text_dvi6})
    TextView[] textViews;

    public SourceBackupDialog(Context context, GridConfig grid, boolean isSV16) {
        super(context, 2131755709);
        setContentView(2131492955);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        List<String> data = Arrays.asList("DVI1", "DVI2", "DVI3", "DVI4", "DP", "HDMI");
        // data has exactly six names, so data.get(i) would throw if more than six text views were
        // bound.
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setText(data.get(i));
        }
        for (int i = 0; i < mSpinners.length; i++) {
            // A per-iteration copy of i, so each listener captures its own slot number.
            int index = i;
            // Each adapter gets its own list copy, so no two spinners share one backing list.
            List<String> data0 = new ArrayList<>(data);
            mSpinners[index].setAdapter(new ChoiceSpinnerAdapter(context,
                    2131493036, 2131493034, data0));
            // grid.offsets must have at least as many entries as there are spinners, or this index
            // throws.
            mSpinners[index].setSelection(grid.offsets[index]);
            mSpinners[index].setTag(index);
            mSpinners[index].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Both subscribe handlers are empty, so the reply is ignored and
                    // offsets[index] is written whether or not the request succeeds.
                    api.sendRequest(ConfigCommands.buildSetting(index, position)).subscribe(r -> { }, e -> { });
                    grid.offsets[index] = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    public SourceBackupDialog(Context context, GridConfig grid) {
        super(context, 2131755709);
        setContentView(2131492955);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);

        // The resource array must hold at least seven entries, because spinner 5 removes index 6.
        List<String> s_selections = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(2130903056)));
        for (int i = 0; i < mSpinners.length; i++) {
            int index = i;
            // A fresh copy per spinner keeps one spinner's removal out of the others' lists.
            List<String> data = new ArrayList<>(s_selections);
            // each spinner leaves out the entry right after its own index
            data.remove(index + 1);
            // Positions after the removed entry shift down by one: with entries a0..a6, spinner 2
            // shows a0, a1, a2, a4, a5, a6, so its position 3 means a4.
            mSpinners[index].setAdapter(new ChoiceSpinnerAdapter(context,
                    2131493036, 2131493034, data));
            mSpinners[index].setSelection(grid.offsets[index]);
            mSpinners[index].setTag(index);
            mSpinners[index].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position sent is the index in this spinner's shortened list, not in the
                    // full resource array.
                    api.sendRequest(ConfigCommands.buildSetting(index, position)).subscribe(r -> { }, e -> { });
                    grid.offsets[index] = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
}
