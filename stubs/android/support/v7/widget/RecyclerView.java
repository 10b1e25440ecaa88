// Stand-in for the Android Support Library's RecyclerView (not served): a real scrolling vertical list on the
// framework, a ScrollView holding one vertical LinearLayout with an item view per adapter position.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's RecyclerView extends ViewGroup, not ScrollView, so the ScrollView methods
 * reachable on this stub do not exist there.
 */
public class RecyclerView extends ScrollView {
    private final LinearLayout list;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final State state = new State();
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private int pendingPosition = -1;
    private int pendingOffset;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        addView(list, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null && this.adapter.recyclerView == this) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
        }
        rebuild();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * This stub lays out its vertical list and scrolls with or without a LayoutManager. The
     * library's RecyclerView lays out nothing until one is set.
     */
    public void setLayoutManager(LayoutManager layoutManager) {
        if (this.layoutManager != null) {
            this.layoutManager.recyclerView = null;
        }
        this.layoutManager = layoutManager;
        if (layoutManager != null) {
            layoutManager.recyclerView = this;
        }
    }

    /**
     * This stub applies decoration offsets as item margins only when it rebuilds. The library asks
     * each decoration for offsets again on every layout and also lets decorations draw.
     */
    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        rebuild();
    }

    public void scrollToPosition(int position) {
        scrollToItem(position, 0);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListeners == null) {
            return; // called during construction
        }
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, l - oldl, t - oldt);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyPendingScroll();
    }

    // Rebuilds the inner list: one freshly bound item view per adapter position.
    void rebuild() {
        list.removeAllViews();
        if (adapter != null) {
            addItems(adapter);
        }
    }

    private <VH extends ViewHolder> void addItems(Adapter<VH> adapter) {
        Rect total = new Rect();
        Rect offsets = new Rect();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            // On every rebuild, this stub creates and binds a holder for every adapter position
            // and never recycles one. The library's RecyclerView binds only the holders it needs
            // on screen and reuses them.
            VH holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            View itemView = holder.itemView;
            total.set(0, 0, 0, 0);
            for (ItemDecoration decoration : decorations) {
                offsets.set(0, 0, 0, 0);
                decoration.getItemOffsets(offsets, itemView, this, state);
                total.left += offsets.left;
                total.top += offsets.top;
                total.right += offsets.right;
                total.bottom += offsets.bottom;
            }
            LinearLayout.LayoutParams params = itemParams(itemView.getLayoutParams());
            params.setMargins(params.leftMargin + total.left, params.topMargin + total.top,
                    params.rightMargin + total.right, params.bottomMargin + total.bottom);
            list.addView(itemView, params);
        }
    }

    private static LinearLayout.LayoutParams itemParams(ViewGroup.LayoutParams params) {
        if (params instanceof LinearLayout.LayoutParams) {
            return (LinearLayout.LayoutParams) params;
        } else if (params instanceof ViewGroup.MarginLayoutParams) {
            return new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        } else if (params != null) {
            return new LinearLayout.LayoutParams(params);
        }
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // Scrolls so that item position's (decorated) top sits offset pixels below the padded top;
    // deferred to the next layout if the items are not laid out yet.
    void scrollToItem(int position, int offset) {
        pendingPosition = position;
        pendingOffset = offset;
        if (isLaidOut() && !isLayoutRequested()) {
            applyPendingScroll();
        }
    }

    private void applyPendingScroll() {
        int position = pendingPosition;
        pendingPosition = -1;
        if (position >= 0 && position < itemCount()) {
            scrollTo(getScrollX(), itemTop(position) - getPaddingTop() - pendingOffset);
        }
    }

    int itemCount() {
        return list.getChildCount();
    }

    // Top and bottom of item i including its margins, in the scrolled content's coordinates.
    int itemTop(int i) {
        View item = list.getChildAt(i);
        return list.getTop() + item.getTop() - ((MarginLayoutParams) item.getLayoutParams()).topMargin;
    }

    int itemBottom(int i) {
        View item = list.getChildAt(i);
        return list.getTop() + item.getBottom() + ((MarginLayoutParams) item.getLayoutParams()).bottomMargin;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.rebuild();
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    public static class State {
    }

    public abstract static class OnScrollListener {
        /**
         * This stub never calls onScrollStateChanged, whereas the library reports idle, dragging
         * and settling changes through it.
         */
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }
}
