/*
 * Shows a dropdown list of category names under an anchor view and reports either the tapped
 * position or a dismissal without a pick. Callers chain setData, setListener and setPopBg, then
 * call showDown. Each showDown builds a fresh list and popup from the current data. The click
 * handler and the dismiss handler share the chosen flag, so a pick reports only onItemClick and
 * never onCancel as well.
 */
package com.rennelin.sina.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rennelin.sina.http.ArtIndexResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类下拉菜单
 */
public class ShowToDownMenu {

    private Context context;
    /**
     * Starts empty, so showDown without setData shows an empty menu.
     */
    private List<ArtIndexResult.DataBean> data = new ArrayList<>();
    /**
     * Must be set before the menu is tapped or dismissed. Both handlers call it without a null
     * check.
     */
    private PopWindowListener listener;
    /**
     * True gives a translucent dark background, false a transparent one.
     */
    private boolean popBg;
    /**
     * Set by an item click and read by the dismiss handler of the same popup.
     */
    private boolean chosen;

    public ShowToDownMenu(Context context) {
        this.context = context;
    }

    public ShowToDownMenu setData(List<ArtIndexResult.DataBean> data) {
        this.data = data;
        return this;
    }

    public ShowToDownMenu setListener(PopWindowListener listener) {
        this.listener = listener;
        return this;
    }

    public ShowToDownMenu setPopBg(boolean popBg) {
        this.popBg = popBg;
        return this;
    }

    public void showDown(View anchor, int xoff, int yoff) {
        List<String> names = new ArrayList<>();
        // Names keep the order of data, so the position passed to the listener indexes data
        // directly.
        for (ArtIndexResult.DataBean bean : data) {
            names.add(bean.getName());
        }
        ListView listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names));
        // Focusable, and with a background drawable set, so a tap outside or the back key
        // dismisses the popup. That dismissal is reported as onCancel.
        final PopupWindow popupWindow = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(popBg ? 0x99000000 : Color.TRANSPARENT));
        // Cleared on every show, because the field outlives earlier popups.
        chosen = false;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before dismiss(), because dismiss runs the dismiss listener, which must
                // already see the pick.
                chosen = true;
                listener.onItemClick(position);
                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (!chosen) {
                    listener.onCancel();
                }
            }
        });
        popupWindow.showAsDropDown(anchor, xoff, yoff);
    }

    /**
     * Receives the menu's outcome: exactly one of these methods is called per shown popup,
     * provided the popup is dismissed.
     */
    public interface PopWindowListener {

        void onItemClick(int position);

        void onCancel();
    }
}
