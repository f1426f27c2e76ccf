package com.jalrotro.kommander.activity.zk;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.b.c_2;

import com.jalrotro.kommander2.R;

/**
 * Binds the single message view that renderTab writes to.
 */
public class EmptyFragment_ViewBinding implements Unbinder {
    public EmptyFragment_ViewBinding(EmptyFragment target, View source) {
        target.mTextView = c_2.b(source, R.id.message, "field 'mTextView'", TextView.class);
    }

}
