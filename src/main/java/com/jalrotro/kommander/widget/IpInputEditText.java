/*
 * Lays out four numeric EditText boxes with dot labels between them, so a user types an IPv4
 * address one octet per box. Each box drops typed spaces and dots, keeps at most three characters
 * and passes input through RangeInputFilter(0, 255). A full octet or a dot key moves focus
 * forward, and delete in an empty box moves focus back. A shared TextWatcher tells the optional
 * listener after each edit whether any box is empty. setIp and setHintIp split a dotted string
 * across the boxes, getIp and getInet4Address join the boxes back, and setNextEditText links the
 * last box to a following field.
 */
package com.jalrotro.kommander.widget;

import app.result.DisplayUtils;
import util.RangeInputFilter;

import com.jalrotro.kommander.AttrIdTable;
import com.jalrotro.kommander.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.net.Inet4Address;
import java.net.InetAddress;

public class IpInputEditText extends LinearLayout {
    private EditText firstSegment, secondSegment, thirdSegment, fourthSegment;

    /**
     * These styling fields are filled in initViews before any child is created, because
     * createDotView and createSegmentEditText copy them into each child when it is built.
     */
    private int textColor;
    private int textSize;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    private IpChangedListener ipChangedListener;
    /**
     * Field that gets focus after the fourth box fills or after setIp runs; while it is null,
     * focus stays in the fourth box.
     */
    EditText nextEditText;

    public IpInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews builds every child here, so the four segment fields are non-null once the
        // constructor returns.
        initViews(context, attrs);
    }

    private TextView createDotView(Context context) {
        TextView textView = new TextView(context);
        // Only bottom padding, the same as the boxes use, so the bottom-aligned dot rests at the
        // same height as the box text.
        textView.setPadding(0, 0, 0, paddingBottom);
        // Size is in pixels because textSize was already converted by dpToPx or
        // getDimensionPixelSize.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.BOTTOM);
        textView.setTextColor(textColor);
        textView.setText(".");
        return textView;
    }

    private EditText createSegmentEditText(Context context) {
        EditText editText = new EditText(context);
        editText.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        editText.setTextColor(textColor);
        editText.setGravity(Gravity.CENTER);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Filters run in array order: first a single typed space or dot is dropped (returning ""
        // removes it, null keeps the source as typed), then the length is capped at 3, then
        // RangeInputFilter(0, 255) applies.
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Only single-character inserts are checked, so pasted text such as "1.2" gets
                // past this filter and is left to the later filters.
                if (source.length() == 1) {
                    char ch = source.charAt(0);
                    if (ch == ' ' || ch == '.') {
                        return "";
                    }
                }
                return null;
            }
        }, new InputFilter.LengthFilter(3), new RangeInputFilter(0, 255)});
        editText.setImeOptions(EditorInfo.IME_ACTION_NEXT | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setBackground(null);

        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, and every branch returns false, so the box still
                // handles the key itself: the dot is then dropped by the input filter and a delete
                // still edits.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                switch (keyCode) {
                    case KeyEvent.KEYCODE_PERIOD:
                    case KeyEvent.KEYCODE_NUMPAD_DOT:
                        // A dot in an empty box is ignored, so pressing "." cannot skip an octet.
                        if (((TextView) v).getText().length() == 0) return false;
                        //移动到下一个格子
                        moveFocusNext(v);
                        return false;

                    case KeyEvent.KEYCODE_DEL:
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        // Delete jumps back only when the box is already empty. With "7" in the
                        // box, the first delete clears the digit and the next delete moves to the
                        // previous box.
                        if (((TextView) v).getText().length() != 0) return false;
                        //移动到上一个格子
                        moveFocusPrevious(v);
                        return false;

                }
                return false;
            }
        });
        editText.addTextChangedListener(new SegmentTextWatcher(editText));
        return editText;
    }


    /**
     * One watcher per box; it holds its own box so that moveFocusNext knows which box to leave.
     */
    public class SegmentTextWatcher implements TextWatcher {
        public EditText segment;

        public SegmentTextWatcher(EditText segment) {
            this.segment = segment;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Focus advances once no further digit could still give a valid octet. Three digits
            // always advance. Two digits advance above 25: "26" advances because "260" would
            // exceed 255, while "25" stays because "250" to "255" are still possible. One digit
            // never advances.
            switch (s.length()) {
                case 3:
                    // A three-digit value above 255 keeps focus in place instead of advancing.
                    if (Integer.parseInt(s.toString()) > 255) break;
                    // 移动到下一个格子
                    moveFocusNext(segment);
                    break;
                case 2:
                    if (Integer.parseInt(s.toString()) > 25) moveFocusNext(segment);
                    break;
                case 1:
                    break;
            }
            // Reports true when at least one box is empty. It fires after every edit, including
            // the setText calls in setIp, so the listener can receive the same value several times
            // in a row.
            if (ipChangedListener != null)
                ipChangedListener.onEmptyStateChanged(firstSegment.getText().length() == 0 || secondSegment.getText().length() == 0 ||
                        thirdSegment.getText().length() == 0 || fourthSegment.getText().length() == 0);
        }
    }

    private void initViews(Context context, AttributeSet attrs) {
        // The default colour and the 18dp size stay in effect when attrs is null or an attribute
        // is absent; each padding defaults to 0.
        textColor = context.getResources().getColor(2131099757);
        textSize = DisplayUtils.dpToPx(18);

        if (attrs != null) {
            // The indices read below follow the order of AttrIdTable.attrIds054, so reading by the
            // wrong index returns a different attribute. The array must not be read after recycle.
            TypedArray a = context.obtainStyledAttributes(attrs, AttrIdTable.attrIds054);
            textColor = a.getColor(4, textColor);
            textSize = a.getDimensionPixelSize(5, textSize);
            paddingLeft = a.getDimensionPixelSize(1, 0);
            paddingTop = a.getDimensionPixelSize(3, 0);
            paddingRight = a.getDimensionPixelSize(2, 0);
            paddingBottom = a.getDimensionPixelSize(0, 0);
            a.recycle();
        }
        setGravity(Gravity.BOTTOM);

        // Zero width with weight 1 splits the row equally among the four boxes, while the dots
        // take only their own width.
        LayoutParams editParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);

        firstSegment = createSegmentEditText(context);
        // The ids are needed so that setNextFocusDownId below and setNextEditText can refer to the
        // boxes.
        firstSegment.setId(R.id.ip_input_edittext_1);
        addView(firstSegment, editParams);
        addView(createDotView(context), dotParams);

        secondSegment = createSegmentEditText(context);
        secondSegment.setId(R.id.ip_input_edittext_2);
        addView(secondSegment, editParams);
        addView(createDotView(context), dotParams);

        thirdSegment = createSegmentEditText(context);
        thirdSegment.setId(R.id.ip_input_edittext_3);
        addView(thirdSegment, editParams);
        addView(createDotView(context), dotParams);

        fourthSegment = createSegmentEditText(context);
        fourthSegment.setId(R.id.ip_input_edittext_4);
        addView(fourthSegment, editParams);
        // The boxes are chained for focus-down; the fourth box is linked only later, by
        // setNextEditText.
        firstSegment.setNextFocusDownId(R.id.ip_input_edittext_2);
        secondSegment.setNextFocusDownId(R.id.ip_input_edittext_3);
        thirdSegment.setNextFocusDownId(R.id.ip_input_edittext_4);

    }

    /**
     * True only when all four boxes are empty, unlike the listener, which reports when any box is
     * empty.
     */
    public boolean isAllEmpty() {
        return TextUtils.isEmpty(firstSegment.getText()) && TextUtils.isEmpty(secondSegment.getText()) && TextUtils.isEmpty(thirdSegment.getText()) && TextUtils.isEmpty(fourthSegment.getText());
    }

    private void moveFocusNext(View view) {
        if (view == firstSegment) {
            focusAndSelect(secondSegment);
        } else if (view == secondSegment) {
            focusAndSelect(thirdSegment);
        } else if (view == thirdSegment) {
            focusAndSelect(fourthSegment);
        } else if (view == fourthSegment) {
            // From the fourth box, focus leaves the widget only if a next field was set; otherwise
            // it stays where it is.
            if (nextEditText != null) focusAndSelect(nextEditText);
        }
    }

    private void moveFocusPrevious(View view) {
        // The first box has no previous box, so nothing happens.
        if (view == firstSegment) {
        } else if (view == secondSegment) {
            focusAndSelect(firstSegment);
        } else if (view == thirdSegment) {
            focusAndSelect(secondSegment);
        } else if (view == fourthSegment) {
            focusAndSelect(thirdSegment);
        }
    }

    /**
     * Selecting all means the next digit typed replaces the old octet instead of being appended,
     * which the three-character cap would block.
     */
    private void focusAndSelect(EditText editText) {
        editText.requestFocus();
        editText.selectAll();
    }

    public interface IpChangedListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    public void setIpChanged(IpChangedListener ipChangedListener) {
        this.ipChangedListener = ipChangedListener;
    }

    public void setIp(String address) {
        if (address == null) return;
        String[] ss = address.split("\\.");
        if (ss.length == 4) {
            firstSegment.setText(ss[0]);
            secondSegment.setText(ss[1]);
            thirdSegment.setText(ss[2]);
            fourthSegment.setText(ss[3]);
        }
        // Posting delays the focus change until after the current message, so it wins over any
        // focus moves the watchers make during the setText calls above.
        fourthSegment.post(this::focusNextOrLast);
    }

    private void focusNextOrLast() {
        if (nextEditText == null) focusAndSelect(fourthSegment);
        else focusAndSelect(nextEditText);
    }

    /**
     * Same four-part rule as setIp, but only hints are set and focus is not touched.
     */
    public void setHintIp(String address) {
        if (address == null) return;
        String[] ss = address.split("\\.");
        if (ss.length == 4) {
            firstSegment.setHint(ss[0]);
            secondSegment.setHint(ss[1]);
            thirdSegment.setHint(ss[2]);
            fourthSegment.setHint(ss[3]);
        }
    }

    public String getIp() {
        if (TextUtils.isEmpty(firstSegment.getText()) || TextUtils.isEmpty(secondSegment.getText()) ||
                TextUtils.isEmpty(thirdSegment.getText()) || TextUtils.isEmpty(fourthSegment.getText()))
            return null;
        return "" + firstSegment.getText() + "." + secondSegment.getText() + "." + thirdSegment.getText() + "." + fourthSegment.getText();
    }

    /**
     * Unlike getIp, this returns null only when every box is empty. A partly filled widget still
     * builds a string such as "10..." and passes it to InetAddress.getByName. Any exception,
     * including a ClassCastException when the result is not IPv4, yields null.
     */
    public Inet4Address getInet4Address() {
        if (isAllEmpty()) return null;
        try {
            return (Inet4Address) InetAddress.getByName(firstSegment.getText() + "." + secondSegment.getText() + "." + thirdSegment.getText() + "." + fourthSegment.getText());
        } catch (Exception ignored) {
        }
        return null;
    }

    public void setNextEditText(EditText nextEditText) {
        this.nextEditText = nextEditText;
        // getId is called on the argument, so it must be non-null.
        if (fourthSegment != null) fourthSegment.setNextFocusDownId(nextEditText.getId());
    }

    /**
     * Focus moves to the other widget's first box, but the focus-down id set here is the other
     * widget's own id, not the id of its first box.
     */
    public void setNextEditText(IpInputEditText nextInputEdit) {
        this.nextEditText = nextInputEdit.firstSegment;
        if (fourthSegment != null) fourthSegment.setNextFocusDownId(nextInputEdit.getId());
    }
}
