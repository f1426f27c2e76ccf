/*
 * Drop-down popup holding a vertical RecyclerView list, either with a caller's adapter or a
 * default one that shows strings as check rows. A tap on a row goes to the caller's listener and
 * then closes the popup. selectedIndex decides which default row is checked. setSelectedIndex
 * refreshes only the affected rows.
 */
package com.jalrotro.kommander.widget;

import adapter.BaseRecyclerAdapter;
import adapter.ItemHolder;
import adapter.MenuItem;
import adapter.OnItemClickListener2;

import app.result.DisplayUtils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

public class SelectPopup extends PopupWindow {

    public RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private Context context;
    private int selectedIndex = -1;

    /**
     * The varargs form wraps the strings in a fixed-size list and uses the default adapter.
     */
    public SelectPopup(Context context, OnItemClickListener2 listener, String... items) {
        this(context, listener, Arrays.asList(items));
    }

    public SelectPopup(Context context, OnItemClickListener2 listener, BaseRecyclerAdapter adapter) {
        super(context);
        init(context, listener, adapter);
    }

    /**
     * The default adapter needs each row layout's root to be a CheckedTextView and every item to
     * be a String.
     */
    public SelectPopup(Context context, OnItemClickListener2 listener, final List items) {
        super(context);
        init(context, listener, new BaseRecyclerAdapter(2131493034, items) {
            @Override
            protected void convert(ItemHolder holder, Object item) {
                bind(holder, (String) item);
            }

            protected void bind(ItemHolder holder, String item) {
                CheckedTextView tv = (CheckedTextView) holder.itemView;
                tv.setText(item);
                tv.setChecked(holder.getAdapterPosition() == selectedIndex);
            }
        });
    }

    public static SelectPopup createPopup(Context context, OnItemClickListener2 listener, String... items) {
        return new SelectPopup(context, listener, items);
    }

    /**
     * Builds the list with a dark background and small padding, and sizes the popup to its
     * content. The popup is made focusable with outside touches off.
     */
    private void init(Context context, OnItemClickListener2 listener, BaseRecyclerAdapter adapter) {
        this.adapter = adapter;
        this.context = context;
        recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(0xFF272B37);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setPadding(
                DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(2),
                DisplayUtils.dpToPx(10),
                DisplayUtils.dpToPx(2)
        );
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(true);

        // The caller's listener runs first, while the popup is still showing, and then the popup
        // closes.
        recyclerView.addOnItemTouchListener(new OnItemClickListener2() {
            @Override
            public void onItemClick(MenuItem item, View view, int position) {
                listener.onItemClick(item, view, position);
                SelectPopup.this.dismiss();
            }
        });
    }

    /**
     * Does nothing for the same index. Otherwise it refreshes the new and old rows: going from 2
     * to 5 rebinds rows 5 and 2. The first call passes -1 as the old row. A caller-supplied
     * adapter ignores selectedIndex.
     */
    public void setSelectedIndex(int index) {
        if (index == selectedIndex) return;

        int old = selectedIndex;
        selectedIndex = index;
        adapter.notifyItemChanged(index, "");
        adapter.notifyItemChanged(old, "");
    }

    /**
     * Anchors the popup just below the given view.
     */
    public void showBelow(View view) {
        showAsDropDown(view);
    }

}
