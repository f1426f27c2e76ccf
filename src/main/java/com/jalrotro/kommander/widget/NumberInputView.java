/*
 * Inflates its layout during construction after reading label, value, min and max from XML, so the
 * bound views and the RangeInputFilter exist before any public method runs. Typed text flows
 * through afterTextChanged into setValueInternal. Programmatic writes go through setText with
 * textChangeEnabled cleared, so the watcher ignores them. Losing focus rewrites the field with the
 * stored value, discarding partial input.
 */
package com.jalrotro.kommander.widget;

import util.RangeInputFilter;

import logging.Logger;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrotro.kommander.R;

/**
 * Integer field with plus and minus buttons and a label. Typed text, buttons and setValue are all
 * clamped to minValue..maxValue (typed text below minValue waits for more digits), and
 * ValueChangeListener fires only when the value actually changes.
 */
public class NumberInputView extends FrameLayout implements TextWatcher {
    @BindView(R.id.sub)
    View btnSub;
    @BindView(R.id.add)
    View btnAdd;
    @BindView(R.id.mTextView)
    EditText mTextView;
    private RangeInputFilter filter;
    /**
     * These defaults leave the range unbounded when the XML gives no min or max.
     */
    int minValue = Integer.MIN_VALUE;
    int maxValue = Integer.MAX_VALUE;

    Handler handler = new Handler();
    private int value;
    private String label;

    public NumberInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(2131492991, this, false);
        ButterKnife.bind(this, view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        title.setText(label);
        mTextView.setText(String.valueOf(value));
        // The filter's lower bound is 0 whatever minValue is. Only its max follows maxValue,
        // through setRange, setMaxValue and setValueNoChange.
        filter = new RangeInputFilter(0, maxValue);
        mTextView.setFilters(new InputFilter[]{filter});
        mTextView.addTextChangedListener(this);
        // Focus loss is what reverts any text the watcher skipped.
        mTextView.setOnFocusChangeListener(this::onFocusChanged);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // label, max, min, value: the styleable array is sorted, as obtainStyledAttributes needs
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.NumberInputView);

        label = ta.getString(R.styleable.NumberInputView_label);
        value = ta.getInt(R.styleable.NumberInputView_value, 0);
        // min and max are read before initView, so the filter gets the XML max. The XML value is
        // shown as given, without clamping.
        minValue = ta.getInt(R.styleable.NumberInputView_min, minValue);
        maxValue = ta.getInt(R.styleable.NumberInputView_max, maxValue);
        ta.recycle();

        // initView must come after the attributes are read because it uses label, value and
        // maxValue.
        initView(context);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            // For example, with value 25 and min 10, typing "3" is skipped by the watcher, and
            // leaving the field turns the text back into 25.
            setValueNoChange(value);
        }
    }

    @BindView(R.id.title)
    TextView title;

    /**
     * Cleared around each programmatic setText, so afterTextChanged does not treat the view's own
     * writes as typing.
     */
    private boolean textChangeEnabled = true;

    private void enableTextWatcher() {
        textChangeEnabled = true;
    }

    private void disableTextWatcher() {
        textChangeEnabled = false;
    }

    private void setText(int value) {
        mTextView.setText(String.valueOf(value));
        // The cursor moves to the end so further typing appends.
        mTextView.setSelection(mTextView.getText().length());
    }

    public int getValue() {
        return value;
    }

    ValueChangeListener listener;

    /**
     * Changes the bounds without reclamping the current value; the next button press or typed
     * value is clamped to the new range.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
        filter.max = max;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            setValueNoChange(value);
            mTextView.setEnabled(true);
            btnSub.setEnabled(true);
            btnAdd.setEnabled(true);
            // Removing before adding keeps the watcher registered once, even when setEnabled(true)
            // is called repeatedly.
            mTextView.removeTextChangedListener(this);
            mTextView.addTextChangedListener(this);
        } else {
            // The disabled state shows 0 while value keeps its old number, which setEnabled(true)
            // puts back. The flag suppresses the watcher during this write, because the watcher is
            // only removed afterwards.
            disableTextWatcher();
            mTextView.setText("0");
            enableTextWatcher();
            mTextView.setEnabled(false);
            btnSub.setEnabled(false);
            btnAdd.setEnabled(false);
            mTextView.removeTextChangedListener(this);
        }
    }

    public void setMaxValue(int maxValue) {
        // An unchanged max returns early. A new one updates the filter but does not clamp the
        // current value.
        if (maxValue == this.maxValue) {
            return;
        }
        this.maxValue = maxValue;
        filter.max = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setOnValueChangedListener(ValueChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        setValueInternal(value);
    }

    /**
     * 设置数值，不触发回调
     */
    public void setValueNoChange(int value) {
        this.value = value;
        disableTextWatcher();
        // The filter's max is lifted while the text is written, so a stored value above maxValue
        // is not cut by the filter, and it is restored right after.
        filter.max = Integer.MAX_VALUE;
        setText(this.value);
        filter.max = maxValue;
        enableTextWatcher();
    }

    /**
     * Clamps to max first, then to min. With range 0..100, 120 becomes 100 and -5 becomes 0. An
     * unchanged result returns before the text or the listener is touched.
     */
    private void setValueInternal(int val) {
        if (val > maxValue) {
            val = maxValue;
        }
        if (val < minValue) {
            val = minValue;
        }
        if (value == val) {
            return;
        }
        value = val;
        disableTextWatcher();
        setText(val);
        enableTextWatcher();
        if (listener != null) {
            listener.onValueChanged(val);
        }
    }

    @OnClick({R.id.add})
    void add() {
        setValueInternal(value + 1);
    }

    @OnClick({R.id.sub})
    void sub() {
        setValueInternal(value - 1);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text set while the field lacks focus, such as by setValue from code, is not treated as
        // input.
        if (!mTextView.hasFocus()) {
            return;
        }
        if (!textChangeEnabled) {
            return;
        }

        Logger.log("###", textChangeEnabled);
        try {
            // Text such as "" or "-" fails to parse, and a number below minValue is partial input:
            // both leave value unchanged until focus leaves.
            int val = Integer.parseInt(s.toString());
            if (val >= minValue) setValueInternal(val);
        } catch (NumberFormatException ignored) {
        }
    }

    public interface ValueChangeListener {
        void onValueChanged(int value);
    }
}
