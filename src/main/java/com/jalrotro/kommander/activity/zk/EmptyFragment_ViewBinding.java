/*
 * Binds the message TextView into EmptyFragment's mTextView and throws if it is missing or of
 * another type. unbind clears the field once and throws IllegalStateException if the bindings were
 * already cleared.
 */
package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrotro.kommander.R;

public class EmptyFragment_ViewBinding implements Unbinder {
    private EmptyFragment target;

    public EmptyFragment_ViewBinding(EmptyFragment target, View source) {
        this.target = target;
        target.mTextView = Utils.findRequiredViewAsType(source, R.id.message, "field 'mTextView'", TextView.class);
    }

    @Override
    public void unbind() {
        EmptyFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTextView = null;
    }

}
