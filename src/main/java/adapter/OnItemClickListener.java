package adapter;

import android.view.View;

/**
 * An {@link OnItemClickListener2} that reports every tap on a row, on its child views too, as
 * onItemClick.
 */
public abstract class OnItemClickListener extends OnItemClickListener2 {
    @Override
    public void onItemChildClick(MenuItem adapter, View view, int position) {
        onItemClick(adapter, view, position);
    }
}
