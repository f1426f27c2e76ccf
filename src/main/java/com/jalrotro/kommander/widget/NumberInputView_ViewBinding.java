/*
 * Binds NumberInputView's edit text, title, and add and sub buttons from the inflated layout,
 * wiring add to add() and sub to sub() through debounced listeners. The button views fill the
 * view's fields and also serve as click targets. They are kept here as well so unbind() can detach
 * them. unbind() nulls the four fields, and a second call throws IllegalStateException.
 */
package com.jalrotro.kommander.widget;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrotro.kommander.R;

public class NumberInputView_ViewBinding implements Unbinder {
    private NumberInputView target;

    private View addView;

    private View subView;

    public NumberInputView_ViewBinding(NumberInputView target, View source) {
        this.target = target;

        View view;
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.mTextView, "field 'mTextView'", EditText.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        // findRequiredView throws if the layout lacks this id, naming the field and the method in
        // its message.
        view = Utils.findRequiredView(source, R.id.add, "field 'btnAdd' and method 'add'");
        target.btnAdd = view;
        addView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.add();
            }
        });
        view = Utils.findRequiredView(source, R.id.sub, "field 'btnSub' and method 'sub'");
        target.btnSub = view;
        subView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.sub();
            }
        });
    }

    @Override
    public void unbind() {
        NumberInputView target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
        target.title = null;
        target.btnAdd = null;
        target.btnSub = null;

        addView.setOnClickListener(null);
        addView = null;
        subView.setOnClickListener(null);
        subView = null;
    }
}
