// Stand-in for the Android Design Library's TabLayout (not served): a horizontal row of TextView tabs
// that selects on click, tells its listener and underlines the selected tab with the indicator colour.
package android.support.design.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout, so the row never scrolls, unlike the library's TabLayout, which is a
 * HorizontalScrollView; tab styling attributes in the layout XML are not read here.
 */
public class TabLayout extends LinearLayout {
    private final List<Tab> tabs = new ArrayList<>();
    private Tab selectedTab;
    private OnTabSelectedListener listener;
    private final Paint indicatorPaint = new Paint();

    public TabLayout(Context context) {
        this(context, null);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The indicator colour starts as a fixed value here, while the library takes it from the
        // tabIndicatorColor attribute, which defaults to the theme's accent colour.
        indicatorPaint.setColor(Color.parseColor("#1565C0"));
    }

    public Tab newTab() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        return new Tab(view);
    }

    public void addTab(Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        addView(tab.view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tab.view.setOnClickListener(v -> selectTab(tab));
        if (selectedTab == null) {
            selectTab(tab);
        }
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        int index = Math.round(position + positionOffset);
        if (updateSelectedText && index >= 0 && index < tabs.size()) {
            markSelected(index);
        }
    }

    private void selectTab(Tab tab) {
        Tab old = selectedTab;
        if (old == tab) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        markSelected(tab.position);
        if (listener != null) {
            if (old != null) {
                listener.onTabUnselected(old);
            }
            listener.onTabSelected(tab);
        }
    }

    private void markSelected(int index) {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab.position == index);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float height = 3 * getResources().getDisplayMetrics().density;
        for (Tab tab : tabs) {
            if (tab.view.isSelected()) {
                canvas.drawRect(tab.view.getLeft(), getHeight() - height, tab.view.getRight(), getHeight(), indicatorPaint);
            }
        }
    }

    public static class Tab {
        final TextView view;
        int position = -1;

        Tab(TextView view) {
            this.view = view;
        }

        public Tab setText(CharSequence text) {
            view.setText(text);
            return this;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
