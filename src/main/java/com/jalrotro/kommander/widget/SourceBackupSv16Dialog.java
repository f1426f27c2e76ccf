/*
 * Edits backup-source assignments for the current device. The constructor sends a Cmd93 query and,
 * when it answers, builds one labelled spinner per entry of the first source table into a grid,
 * two sources per row. Every spinner offers every source plus "NONE" and starts on the backup
 * value stored for its source's end. A new choice sends Cmd14. A successful reply updates the
 * shared backup array. A failed reply, or an error, moves the spinner back to the stored value and
 * shows a toast.
 */
package com.jalrotro.kommander.widget;

import adapter.ChoiceSpinnerAdapter;

import app.result.DisplayUtils;
import app.result.ServiceLocator;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;
import com.jalrotro.kommander.cmd.model.GridConfig;
import com.jalrotro.kommander.cmd.model.KSData;
import com.jalrotro.kommander.cmd.model.Source;
import com.jalrotro.kommander.cmd.sv16.Cmd14;
import com.jalrotro.kommander.cmd.sv16.Cmd93;
import com.jalrotro.kommander.http.DeviceConnection;
import com.jalrotro.kommander.model.KommanderError;

import java.util.ArrayList;
import java.util.List;

public class SourceBackupSv16Dialog extends Dialog {
    @BindView(R.id.content)
    GridLayout gridLayout;

    DeviceConnection api = ServiceLocator.get();

    @OnClick(R.id.close)
    void close() {
        dismiss();
    }

    /**
     * Kept so views can still be created when the asynchronous Cmd93 reply arrives after the
     * constructor returns.
     */
    protected Context context;

    public SourceBackupSv16Dialog(Context context, GridConfig grid) {
        super(context, 2131755709);
        setContentView(2131492956);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        ButterKnife.bind(this);
        this.context = context;
        // No spinners exist until this reply arrives, and on error only a toast is shown, so the
        // grid stays empty.
        api.sendCommandAsync(new Cmd93()).subscribe(cmd -> onBackupLoaded((Cmd93) cmd), e -> showError((Throwable) e));
    }

    /**
     * Choices are "<type> <start+1>" for each source in the first source table, plus "NONE" at
     * index sources.size(). backup is indexed by each source's end, as Cmd14 addresses it.
     */
    private void loadSourceSpinners(byte[] backup) {
        List<Source> sources = KSData.getCurrent().sourceTable.get(0);
        // One extra slot for the "NONE" entry appended after the loop.
        List<String> result = new ArrayList<>(sources.size() + 1);

        for (Source s : sources) {
            result.add(s.getTypeName() + " " + (s.start + 1));
        }
        result.add("NONE");

        int sep = DisplayUtils.dpToPx(10);
        int sep2 = DisplayUtils.dpToPx(17);
        int cellWidth = DisplayUtils.dpToPx(50);
        int spinnerWidth = DisplayUtils.dpToPx(150);
        int cellHeight = DisplayUtils.dpToPx(30);
        for (int i = 0; i < sources.size(); i++) {
            Source source = sources.get(i);

            TextView textView = new TextView(context);
            textView.setText(source.getTypeName() + " " + (source.start + 1));
            // Source i goes in row i/2, with its label in column 2*(i%2) and its spinner one
            // column to the right; for example, i = 3 lands in row 1, label in column 2 and
            // spinner in column 3.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(i / 2), GridLayout.spec(2 * (i % 2)));
            params.width = cellWidth;
            params.height = cellHeight;
            params.setMargins(sep, sep2, 0, 0);
            gridLayout.addView(textView, params);

            Spinner spinner = new Spinner(context);
            params = new GridLayout.LayoutParams(GridLayout.spec(i / 2), GridLayout.spec(2 * (i % 2) + 1));
            params.width = spinnerWidth;
            params.height = cellHeight;
            params.setMargins(sep, sep2, 0, 0);
            gridLayout.addView(spinner, params);
            spinner.setBackgroundResource(2131231137);
            {
                // Every spinner's adapter wraps the same result list, and each is its own
                // anonymous subclass so isEnabled can read this loop's source.
                ChoiceSpinnerAdapter adapter = new ChoiceSpinnerAdapter(context,
                        2131493036, 2131493034, result) {
                    // entries 2, 3 and 6 are only selectable when the source's end is 2, 3 or 6
                    @Override
                    public boolean isEnabled(int position) {
                        return source.end == 2 || source.end == 3 || source.end == 6 ||
                                (position != 2 && position != 3 && position != 6);
                    }
                };
                spinner.setAdapter(adapter);
            }

            // backup must have an entry at every source's end, and the stored byte is used
            // directly as the spinner position.
            spinner.setSelection(backup[source.end]);
            // All listeners alias this one array, so a stored update is seen by every later check
            // and revert.
            final byte[] backups = backup;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This guard stops the revert from sending a request: setSelection back to the
                    // stored value triggers this callback again with an equal position, so it
                    // returns. It does the same when a selection matches what is already stored.
                    if (backups[source.end] == position) return;
                    // The command carries the source's end and the chosen list position, where
                    // sources.size() means "NONE".
                    api.sendCommandAsync(Cmd14.create(source.end, position))
                            .subscribe(cmd -> onSourceChanged(spinner, backups, source, position, (Cmd14) cmd),
                                    e -> onSourceChangeFailed(spinner, backups, source, (Throwable) e));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * An OK reply stores the new value in backups for this source's end. A reply that is not OK
     * shows an error toast and puts the spinner back on the value stored there.
     */
    private static void onSourceChanged(Spinner spinner, byte[] backups, Source source, int position, Cmd14 r) {
        if (!r.isOk()) {
            ToastUtil.showRes(2131689885);
            spinner.setSelection(backups[source.end]);
        } else {
            backups[source.end] = (byte) position;
        }
    }

    /**
     * A transport or parse error leaves the stored value unchanged and moves the spinner back to
     * it before showing the error text.
     */
    private static void onSourceChangeFailed(Spinner spinner, byte[] backups, Source source, Throwable e) {
        spinner.setSelection(backups[source.end]);
        ToastUtil.showText(KommanderError.valueOf(e));
    }

    private void onBackupLoaded(Cmd93 cmd) {
        // The reply's array is handed on as is, so later successful changes write into it.
        byte[] backups = cmd.backupSources();
        loadSourceSpinners(backups);
    }

    private static void showError(Throwable e) {
        ToastUtil.showText(KommanderError.valueOf(e));
    }
}
