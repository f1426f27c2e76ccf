/*
 * Feeds every touch of a RecyclerView to a GestureDetector whose tap and long-press handlers find
 * the row under the finger and hand its holder to the subclass. It works with any adapter, has no
 * child-view clicks, and only watches touches without claiming them.
 */
package com.jalrotro.kommander.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Item tap and long-press on the rows of any RecyclerView (added with addOnItemTouchListener); the
 * row's view holder, view and adapter position are handed to the two callbacks.
 */
public abstract class OnItemClickListener implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void onItemClick(RecyclerView.ViewHolder vh, View v, int position);

    public abstract void onItemLongClick(RecyclerView.ViewHolder vh, View v, int position);

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is created on the first event and rebuilt for a different RecyclerView; the
        // handlers read the field, not the rv argument.
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // No row lies under the finger, as on padding or a gap between rows, so no
                    // callback is made.
                    if (row == null) return false;
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(row);
                    // A row being removed or not yet rebound has no adapter position and is
                    // ignored.
                    if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                    onItemClick(vh, row, vh.getAdapterPosition());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (row == null) return;
                    RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(row);
                    if (vh.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onItemLongClick(vh, row, vh.getAdapterPosition());
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        // Returning false leaves scrolling and the rows' own views working, so onTouchEvent is
        // never called.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
