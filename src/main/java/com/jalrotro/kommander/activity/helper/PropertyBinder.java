/*
 * Binds the editor fragment's property fields and layer buttons to the selected program file, in
 * both directions. The constructor sets input ranges, starts with everything empty and disabled,
 * listens to the canvas for selection, change and drag-end events, and wires each numeric field
 * through bindIntField. Values typed into a field are written into the selected file's position,
 * the canvas is redrawn and the new position is sent through the fragment's WSClient. Layer
 * buttons send a layer request and reorder the local file list on success. showProgramFile pushes
 * a file's values back into the fields, while the updating flag keeps the text watchers from
 * echoing those writes back.
 */
package com.jalrotro.kommander.activity.helper;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.View;
import android.widget.EditText;

import util.RangeInputFilter;

import com.jalrotro.kommander.activity.zk.EditorKommanderFragment;
import com.jalrotro.kommander.http.WSClient;
import com.jalrotro.kommander.model.KommanderMsg;
import com.jalrotro.kommander.model.PointRect;
import com.jalrotro.kommander.model.ProgramFile;
import com.jalrotro.kommander.widget.KommanderEditFragment;

import java.util.List;

public class PropertyBinder {

    /**
     * Holds every view, the canvas, the WSClient and the project info used here; its views must
     * already exist when the constructor runs, because they are dereferenced at once.
     */
    private EditorKommanderFragment fragment;

    // true while the fields are filled from the selected file, so the text watchers ignore those edits
    private boolean updating;

    /**
     * Order matters: the filters and the empty state are set before any watcher is attached, so
     * the showProgramFile(null) call here reaches no watcher.
     */
    public PropertyBinder(EditorKommanderFragment fragment) {
        this.fragment = fragment;
        // Width and height accept 0 here although adjust raises anything under 20 later; the angle
        // stops at 359 because showProgramFile turns 360 into 0.
        fragment.propertyX.setFilters(new InputFilter[]{new RangeInputFilter(-50000, 50000)});
        fragment.propertyY.setFilters(new InputFilter[]{new RangeInputFilter(-30000, 30000)});
        fragment.propertyW.setFilters(new InputFilter[]{new RangeInputFilter(0, 50000)});
        fragment.propertyH.setFilters(new InputFilter[]{new RangeInputFilter(0, 50000)});
        fragment.propertyAng.setFilters(new InputFilter[]{new RangeInputFilter(0, 359)});
        showProgramFile(null);

        // During interaction, changes only refresh the fields; selection also makes the file
        // current in the fragment, and only drag end sends the position to the server.
        fragment.mKommanderEditFragment.setOnPositionChangedListener(new KommanderEditFragment.OnPositionChangedListener() {
            @Override
            public WSClient getClient() {
                return fragment.wsClient;
            }

            // Drops are ignored by this binder.
            @Override
            public void onFileDropped(View view, DragEvent event, boolean forClone) {

            }

            @Override
            public void onFileChanged(ProgramFile file) {
                showProgramFile(file);
            }

            @Override
            public void onFileSelected(ProgramFile file) {
                showProgramFile(file);
                fragment.setCurrentFile(file, true);
            }

            @Override
            public void onFileDragEnd(ProgramFile file) {
                showProgramFile(file);
                // Sends the final position once per drag; the reply and any error are ignored.
                fragment.wsClient.requestAs(KommanderMsg
                        .programFilePosition(file.getId(), file.getPosition()), Object.class)
                        .subscribe(r -> {
                        }, e -> {
                        });
            }
        });

        // Each accessor writes one coordinate of the selected file's PointRect; the watcher does
        // the parsing, checking and sending.
        bindIntField(fragment.propertyX, new PropertyAccessor() {
            @Override
            public void setValue(ProgramFile selected, int value) {
                selected.getPosition().setX(value);
            }
        });

        bindIntField(fragment.propertyY, new PropertyAccessor() {
            @Override
            public void setValue(ProgramFile selected, int value) {
                selected.getPosition().setY(value);
            }
        });

        bindIntField(fragment.propertyW, new PropertyAccessor() {
            @Override
            public void setValue(ProgramFile selected, int value) {
                selected.getPosition().setWidth(value);
            }

            // Width below 20 is not applied while typing and is raised to 20 when the field loses
            // focus; for example, typing 5 leaves the stored width unchanged until focus leaves,
            // and then 20 is stored and shown.
            @Override
            public int adjust(int value) {
                if (value < 20) return 20;
                return value;
            }
        });

        bindIntField(fragment.propertyH, new PropertyAccessor() {
            @Override
            public void setValue(ProgramFile selected, int value) {
                selected.getPosition().setHeight(value);
            }

            @Override
            public int adjust(int value) {
                // Same minimum of 20 as the width.
                if (value < 20) return 20;

                return value;
            }
        });

        bindIntField(fragment.propertyAng, new PropertyAccessor() {
            @Override
            public void setValue(ProgramFile selected, int value) {
                selected.getPosition().setAngle(value);
            }
        });

        // The button stays disabled until the request finishes either way; on success the file is
        // moved to index 0 of the local list, mirroring the layer change locally.
        fragment.properyMoveTop.setOnClickListener(v -> {
            ProgramFile file = fragment.mKommanderEditFragment.getSelect();
            if (file == null) return;
            v.setEnabled(false);
            fragment.wsClient.requestAs(KommanderMsg.layerAdjust(file.getId(), 1), Object.class)
                    .subscribe(r -> {
                        List<ProgramFile> files = fragment.projectInfo.getProgramFiles();
                        // remove returns false if the file is no longer in the list, and the list
                        // is then left as it is.
                        if (files.remove(file)) {
                            files.add(0, file);
                        }
                        v.setEnabled(true);
                    }, e -> {
                        v.setEnabled(true);
                    });

        });

        // Counterpart of the top button: on success the file is appended at the end of the local
        // list.
        fragment.properyMoveBottom.setOnClickListener(v -> {
            ProgramFile file = fragment.mKommanderEditFragment.getSelect();
            if (file == null) return;
            v.setEnabled(false);
            fragment.wsClient.requestAs(KommanderMsg.layerAdjust(file.getId(), 2), Object.class)
                    .subscribe(r -> {
                        List<ProgramFile> files = fragment.projectInfo.getProgramFiles();
                        if (files.remove(file)) {
                            files.add(file);
                        }
                        v.setEnabled(true);
                    }, e -> {
                        v.setEnabled(true);
                    });

        });

        // Code 3 moves the file one index higher in the local list; for example, A,B,C with B
        // selected becomes A,C,B, while the last file stays put.
        fragment.properyMoveUp.setOnClickListener(v -> {
            v.setEnabled(false);
            ProgramFile file = fragment.mKommanderEditFragment.getSelect();
            if (file == null) return;
            v.setEnabled(false);
            fragment.wsClient.requestAs(KommanderMsg.layerAdjust(file.getId(), 3), Object.class)
                    .subscribe(r -> {
                        List<ProgramFile> files = fragment.projectInfo.getProgramFiles();
                        int idx = files.indexOf(file);
                        if (idx >= 0 && idx + 1 < files.size()) {
                            files.remove(idx);
                            files.add(idx + 1, file);
                        }
                        v.setEnabled(true);
                    }, e -> {
                        v.setEnabled(true);
                    });

        });

        // Code 4 moves the file one index lower; for example, A,B,C with B selected becomes B,A,C,
        // while the first file stays put.
        fragment.properyMoveDown.setOnClickListener(v -> {
            v.setEnabled(false);
            ProgramFile file = fragment.mKommanderEditFragment.getSelect();
            if (file == null) return;
            v.setEnabled(false);
            fragment.wsClient.requestAs(KommanderMsg.layerAdjust(file.getId(), 4), Object.class)
                    .subscribe(r -> {
                        List<ProgramFile> files = fragment.projectInfo.getProgramFiles();
                        int idx = files.indexOf(file);
                        if (idx > 0) {
                            files.remove(idx);
                            files.add(idx - 1, file);
                        }
                        v.setEnabled(true);
                    }, e -> {
                        v.setEnabled(true);
                    });

        });
    }

    /**
     * setValue stores a parsed value, and adjust maps a value to the one allowed; the default
     * accepts every value unchanged.
     */
    interface PropertyAccessor {
        void setValue(ProgramFile selected, int value);

        default int adjust(int value) {
            return value;
        }
    }

    /**
     * Turns text edits into int callbacks, skipping programmatic fills and repeats of the same
     * text.
     */
    abstract class IntTextWatcher implements TextWatcher {

        public abstract void onIntChanged(int value);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * The last text seen by afterTextChanged, recorded during updates too, so an edit that
         * leaves the text as showProgramFile wrote it is not sent again.
         */
        String lastText = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // While showProgramFile fills the field, only the text is recorded, so filling never
            // writes back to the file or the server.
            if (updating) {
                lastText = s.toString();
                return;
            }
            // Skips repeated notifications that carry identical text.
            if (s.toString().equals(lastText)) return;
            lastText = s.toString();
            try {
                int value = Integer.parseInt(lastText);
                onIntChanged(value);
            } catch (NumberFormatException e) {
                // An emptied field counts as 0; other unparsable text, such as a lone minus sign,
                // is ignored.
                if (s.length() == 0) {
                    onIntChanged(0);
                }
            }
        }
    }

    /**
     * Attaches both halves of a field's binding: the watcher applies accepted values at once, and
     * the focus listener applies the adjusted value when the user leaves the field.
     */
    private void bindIntField(EditText field, final PropertyAccessor acc) {
        field.addTextChangedListener(new IntTextWatcher() {
            @Override
            public void onIntChanged(int value) {
                ProgramFile file = fragment.mKommanderEditFragment.getSelect();
                if (file == null) return;
                // Values that adjust would change are held back while typing, so a partial entry
                // such as 1 on the way to 150 does not jump to 20.
                int adjust = acc.adjust(value);
                if (adjust != value) return;

                acc.setValue(file, value);
                fragment.mKommanderEditFragment.invalidate();
                fragment.wsClient
                        .requestAs(KommanderMsg
                                        .programFilePosition(file.getId(), file.getPosition()),
                                Object.class)
                        .subscribe(r -> {
                        }, e -> {
                        });
            }
        });

        // On focus loss, the stored value is corrected and resent only when adjust changes it or
        // the text does not parse; on focus gain, the cursor moves to the end of the text.
        field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ProgramFile file = fragment.mKommanderEditFragment.getSelect();
                if (file == null) return;
                if (!hasFocus) {
                    try {
                        int value = Integer.parseInt(field.getText().toString());

                        int adjust = acc.adjust(value);
                        if (adjust != value) {
                            acc.setValue(file, adjust);
                            fragment.mKommanderEditFragment.invalidate();
                            fragment.wsClient.requestAs(KommanderMsg
                                            .programFilePosition(file.getId(), file.getPosition()),
                                    Object.class)
                                    .subscribe(r -> {
                                    }, e -> {
                                    });
                        }
                    } catch (Exception e) {
                        // If the text does not parse, adjust(0) is stored and sent: 20 for width
                        // and height, 0 for the others.
                        int adjust = acc.adjust(0);
                        acc.setValue(file, adjust);
                        fragment.mKommanderEditFragment.invalidate();
                        fragment.wsClient.requestAs(KommanderMsg
                                        .programFilePosition(file.getId(), file.getPosition()),
                                Object.class)
                                .subscribe(r -> {
                                }, e2 -> {
                                });
                    }
                    // The field shows the value now stored.
                    showProgramFile(file);
                } else {
                    ((EditText) v).setSelection(((EditText) v).length());
                }
            }
        });
    }

    /**
     * Fills the panel from the given file, or clears and disables it for null; updating stays true
     * throughout, so the text watchers only record the new text.
     */
    public void showProgramFile(ProgramFile programFile) {
        updating = true;
        if (programFile == null) {
            fragment.properyMoveTop.setEnabled(false);
            fragment.properyMoveBottom.setEnabled(false);
            fragment.properyMoveUp.setEnabled(false);
            fragment.properyMoveDown.setEnabled(false);
            fragment.properyMoveTop.setEnabled(false);

            fragment.propertyName.setText(null);
            fragment.propertyX.setEnabled(false);
            fragment.propertyX.setText(null);
            fragment.propertyY.setEnabled(false);
            fragment.propertyY.setText(null);
            fragment.propertyW.setEnabled(false);
            fragment.propertyW.setText(null);
            fragment.propertyH.setEnabled(false);
            fragment.propertyH.setText(null);
            fragment.propertyAng.setEnabled(false);
            fragment.propertyAng.setText(null);
        } else {
            fragment.properyMoveTop.setEnabled(true);
            fragment.properyMoveBottom.setEnabled(true);
            fragment.properyMoveUp.setEnabled(true);
            fragment.properyMoveDown.setEnabled(true);

            fragment.propertyName.setText(programFile.getName());
            PointRect rect = programFile.getPosition();
            fragment.propertyX.setEnabled(true);
            // Values are rounded for display, and setTextIfChanged leaves a field alone when its
            // text already matches, keeping the cursor where the user put it.
            setTextIfChanged(fragment.propertyX, "" + Math.round(rect.getX()));
            fragment.propertyY.setEnabled(true);
            setTextIfChanged(fragment.propertyY, "" + Math.round(rect.getY()));
            fragment.propertyW.setEnabled(true);
            setTextIfChanged(fragment.propertyW, "" + Math.round(rect.getWidth()));
            fragment.propertyH.setEnabled(true);
            setTextIfChanged(fragment.propertyH, "" + Math.round(rect.getHeight()));
            fragment.propertyAng.setEnabled(true);
            int ang = Math.round(rect.getAngle());
            // Rounding can give 360, for example from 359.6, which lies past the angle filter's
            // upper bound of 359, so it is shown as 0.
            if (ang == 360) ang = 0;
            setTextIfChanged(fragment.propertyAng, "" + (ang));
        }
        updating = false;
    }

    /**
     * Replaces the text only when it differs, then puts the cursor at the end.
     */
    private static void setTextIfChanged(EditText editText, String value) {
        if (!value.equals(editText.getText().toString())) {
            editText.setText(value);
            editText.setSelection(value.length());
        }
    }
}
