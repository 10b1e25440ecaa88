// Stand-in for the Android Support Library's LinearLayoutManager (not served): positions and visibility
// queries over the stand-in RecyclerView's vertical list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    private boolean stackFromEnd;

    public LinearLayoutManager(Context context) {
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        if (recyclerView != null) {
            recyclerView.scrollToItem(position, offset);
        }
    }

    public void setStackFromEnd(boolean stackFromEnd) {
        this.stackFromEnd = stackFromEnd;
    }

    public int findFirstVisibleItemPosition() {
        for (int i = 0; recyclerView != null && i < recyclerView.itemCount(); i++) {
            if (isVisible(i)) {
                return i;
            }
        }
        return -1;
    }

    public int findLastVisibleItemPosition() {
        for (int i = recyclerView == null ? -1 : recyclerView.itemCount() - 1; i >= 0; i--) {
            if (isVisible(i)) {
                return i;
            }
        }
        return -1;
    }

    // Partly visible counts: the item overlaps the list's padded viewport.
    private boolean isVisible(int i) {
        int top = recyclerView.getScrollY() + recyclerView.getPaddingTop();
        int bottom = recyclerView.getScrollY() + recyclerView.getHeight() - recyclerView.getPaddingBottom();
        return recyclerView.itemBottom(i) > top && recyclerView.itemTop(i) < bottom;
    }
}
