package com.jalrotro.kommander.widget;

import binding.ClickListener;
import binding.ViewFinder;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

/**
 * Attaches the input, title and both buttons. add and sub serve both as fields and as click
 * targets.
 */
public class NumberInputView_ViewBinding implements Unbinder {
    private NumberInputView target;

    private View addView;

    private View subView;

    public NumberInputView_ViewBinding(NumberInputView target, View source) {
        this.target = target;

        View view;
        // Fields are set before the listeners, so add() and sub() can use mTextView as soon as a
        // click arrives.
        target.mTextView = ViewFinder.findRequiredViewAsType(source, R.id.mTextView, "field 'mTextView'", EditText.class);
        target.title = ViewFinder.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        view = ViewFinder.findRequiredView(source, R.id.add, "field 'btnAdd' and method 'add'");
        target.btnAdd = view;
        addView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.add();
            }
        });
        view = ViewFinder.findRequiredView(source, R.id.sub, "field 'btnSub' and method 'sub'");
        target.btnSub = view;
        subView = view;
        view.setOnClickListener(new ClickListener() {
            @Override
            public void doClick(View v) {
                target.sub();
            }
        });
    }
}
