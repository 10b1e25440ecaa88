/*
 * Adds a fixed gap below every RecyclerView item, the last one included, and pads no other side.
 * The gap is read once, in the constructor, from a dimension resource converted to whole pixels.
 */
package com.rennelin.sina.tool;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的间隔
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int space;

    public SpaceItemDecoration(Context context, int dimenRes) {
        this.space = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, space);
    }
}
