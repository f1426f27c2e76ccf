package adapter;

import java.util.List;

/**
 * A {@link MenuItem} that binds each row from its item: subclasses fill the row in convert.
 */
public abstract class BaseRecyclerAdapter<T> extends MenuItem {

    public BaseRecyclerAdapter(int layoutResId) {
        super(layoutResId);
    }

    public BaseRecyclerAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(ItemHolder holder, int position) {
        convert(holder, (T) getItem(position));
    }

    protected abstract void convert(ItemHolder holder, T item);
}
