/*
 * Turns the raw touches of a RecyclerView into row callbacks. Every event goes to a
 * GestureDetector, whose tap and long-press handlers find the row under the finger and its
 * ItemHolder. A tap first tries the holder's registered child ids and otherwise counts for the
 * whole row. The listener only watches and never claims a touch.
 */
package adapter;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row clicks of a RecyclerView whose adapter is a {@link MenuItem}; added with
 * RecyclerView.addOnItemTouchListener. A tap on a row is onItemClick, a tap on one of the row's
 * views registered with ItemHolder.addOnClickListener is onItemChildClick, and a long press is
 * onItemLongClick. Each reports the adapter, the view and the adapter position.
 */
public abstract class OnItemClickListener2 implements RecyclerView.OnItemTouchListener {
    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void onItemClick(MenuItem adapter, View view, int position);

    public void onItemLongClick(MenuItem adapter, View view, int position) {
    }

    public void onItemChildClick(MenuItem adapter, View view, int position) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // The detector is built on the first event and rebuilt when the listener sees another
        // RecyclerView; the handlers read the field, so they always search the current one.
        if (recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    // The cast needs every holder of this RecyclerView to be an ItemHolder.
                    ItemHolder holder = row == null ? null : (ItemHolder) recyclerView.getChildViewHolder(row);
                    // A row being removed, or one whose adapter changes are not yet laid out, has
                    // NO_POSITION, and the tap is dropped.
                    if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return false;
                    MenuItem adapter = (MenuItem) recyclerView.getAdapter();
                    // Ids are tried in the order they were added, and the first shown, enabled
                    // child whose bounds hold the tap wins.
                    for (int id : holder.childClickViewIds) {
                        View child = holder.getView(id);
                        if (child != null && child.isShown() && child.isEnabled() && isInside(child, e)) {
                            onItemChildClick(adapter, child, holder.getAdapterPosition());
                            return true;
                        }
                    }
                    onItemClick(adapter, row, holder.getAdapterPosition());
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    ItemHolder holder = row == null ? null : (ItemHolder) recyclerView.getChildViewHolder(row);
                    if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    onItemLongClick((MenuItem) recyclerView.getAdapter(), row, holder.getAdapterPosition());
                }
            });
            gestureDetector.setOnDoubleTapListener(null); // each tap of a double tap is a click
        }
        gestureDetector.onTouchEvent(e);
        // Returning false means the RecyclerView never intercepts, so scrolling keeps working and
        // onTouchEvent below is never called.
        return false;
    }

    /**
     * Both sides use screen coordinates, since getX is relative to the RecyclerView, not to a
     * child nested in a row. A child at (100, 200) sized 50 by 40 holds raw (149, 239) but not
     * (150, 239), because the right and bottom edges are exclusive.
     */
    private static boolean isInside(View view, MotionEvent e) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = e.getRawX();
        float y = e.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth()
                && y >= location[1] && y < location[1] + view.getHeight();
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
