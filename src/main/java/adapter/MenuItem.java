package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The project's base list adapter: a RecyclerView adapter over a list, whose rows are inflated from
 * one layout into {@link ItemHolder}s. Clicks are caught by an {@link OnItemClickListener2} added to
 * the RecyclerView, which reports this adapter with the position.
 */
public abstract class MenuItem extends RecyclerView.Adapter<ItemHolder> {
    protected List data;
    protected int layoutResId;

    public MenuItem(int layoutResId) {
        this(layoutResId, null);
    }

    public MenuItem(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.data = data == null ? new ArrayList() : data;
    }

    public List getData() {
        return data;
    }

    /**
     * Replaces the list and redraws every row.
     */
    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    /**
     * The item at position, or null when the position is outside the list.
     */
    public Object getItem(int position) {
        return position >= 0 && position < data.size() ? data.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(getItemView(parent, layoutResId));
    }

    protected View getItemView(ViewGroup parent, int layoutResId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    }
}
