/*
 * Places every item left to right and wraps to a new row when the next item would pass the view
 * width, and each row is as tall as its tallest item. Each layout pass scraps the attached views,
 * then measures and places all items again from the top-left corner.
 */
package com.jalrotro.kommander.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义Item自动折行排列RecyclerView
 */
public class AutoLineFeedLayoutManager extends RecyclerView.LayoutManager {

    /**
     * 设置Item的布局参数
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 子View的摆放，这里是重点
     */
    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        // X轴的偏移量xOffset
        int xOffset = 0;
        // Y轴的偏移量yOffset
        int yOffset = 0;
        // RecyclerView的可用宽度
        int linesWidth = getWidth();
        // 每一行的高度最大值
        int lineMaxHeight = 0;

        for (int i = 0; i < getItemCount(); i++) {
            // 由于需要根据子View的宽度和高度来判断是否需要换行，所以要先获取测量子View的宽度和高度
            View childView = recycler.getViewForPosition(i);
            addView(childView);
            measureChildWithMargins(childView, 0, 0);
            // 子View的宽度
            int childWidth = getDecoratedMeasuredWidth(childView);
            // 子View的高度
            int childHeight = getDecoratedMeasuredHeight(childView);
            // For example, take a width of 100 and items of 40x20, 40x30 and 40x25. The first two
            // land at x 0–40 and 40–80, giving a row height of 30. The third pushes xOffset to
            // 120, which is more than 100, so it goes to x 0–40 at y 30.
            xOffset += childWidth;
            // 先判断这一行是否有足够的剩余空间
            if (xOffset <= linesWidth) {
                // 把item摆放在当前行
                layoutDecorated(childView, xOffset - childWidth, yOffset, xOffset, yOffset + childHeight);
                // 取这一行所有item的高度的最大值
                lineMaxHeight = Math.max(lineMaxHeight, childHeight);
            } else {
                // 换行
                xOffset = 0;
                // lineMaxHeight is zero here only when the very first item is already wider than
                // the view. Its own height then becomes the offset, so that item is placed one
                // item-height down.
                if (lineMaxHeight == 0)
                    lineMaxHeight = childHeight;
                yOffset += lineMaxHeight;
                // 把item摆放到下一行
                layoutDecorated(childView, xOffset, yOffset, xOffset + childWidth, yOffset + childHeight);
                // 设置下一个字View的X轴的偏移量
                xOffset = childWidth;
                lineMaxHeight = childHeight;
            }
        }

    }
}
