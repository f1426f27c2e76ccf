package adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * A row-tap listener for BaseQuickAdapter.setOnItemClickListener that splits the tap in parts:
 * b tells whether the tap only works the row itself; c handles the row; d, asked unless b said so,
 * then applies the row's item to what it stands for.
 */
public abstract class OnItemEventListener implements com.chad.library.adapter.base.listener.OnItemClickListener {

    public abstract boolean b(BaseQuickAdapter adapter, View view, int position);

    public abstract void c(BaseQuickAdapter adapter, View view, int position);

    public abstract void d(BaseQuickAdapter adapter, View view, int position);

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        boolean rowOnly = b(adapter, view, position);
        c(adapter, view, position);
        if (!rowOnly) {
            d(adapter, view, position);
        }
    }
}
