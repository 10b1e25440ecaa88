/*
 * Hosts the tab fragments in main_content and switches between them either from the tab bar or
 * from the com.rennelin.mychangetab broadcast. showTab hides the current fragment and shows the
 * chosen one, adding it on first use, and keeps fragment i paired with child i of main_tabs
 * through the shared current index. Before it switches, the broadcast can store a new url for tab
 * 1, 2 or 3 in XUtil and post an UpdateTabEvent through EventBus. At creation the activity also
 * hands a matching deep-link Uri to SchemaDispatcher, and it forwards activity results to the
 * Umeng share SDK.
 */
package com.rennelin.sina.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.rennelin.sina.R;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.base.SchemaDispatcher;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.frame.MoneyFragment;
import com.rennelin.sina.frame.MyFragment;
import com.rennelin.sina.frame.PakageFragment;
import com.rennelin.sina.frame.TaskFragment;
import com.rennelin.sina.tool.XUtil;
import com.umeng.socialize.UMShareAPI;

/**
 * 首页: 文章, 任务, 我的, 赚钱 四个标签页
 */
public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * The array order is the tab index, and it must match the order of the children of main_tabs,
     * because showTab uses one index for both.
     */
    private final Fragment[] fragments = {new PakageFragment(), new TaskFragment(), new MyFragment(), new MoneyFragment()};
    private ViewGroup main_tabs;
    /**
     * -1 means no tab is shown yet, so the first showTab call has nothing to hide.
     */
    private int current = -1;

    private BroadcastReceiver changeTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // position arrives as a string extra, and a missing or non-numeric value makes
            // parseInt throw. A value outside 0..3 fails later in showTab when the array is
            // indexed.
            int position = Integer.parseInt(intent.getStringExtra("position"));
            String url = intent.getStringExtra("url");
            Log.e(TAG, "changeTab: " + position + " url: " + url);
            // An empty url only switches the tab. A non-empty url stores the new address for tabs
            // 1 to 3 and posts the event so the tab's subscribers can reload. For position 0
            // nothing is stored, but the event is still posted.
            if (!TextUtils.isEmpty(url)) {
                if (position == 1) {
                    XUtil.tabTask_url = url;
                } else if (position == 2) {
                    XUtil.tabMy_url = url;
                } else if (position == 3) {
                    XUtil.tabMoney_url = url;
                }
                Event.UpdateTabEvent event = new Event.UpdateTabEvent();
                event.setTabIndex(position);
                EventBus.getDefault().post(event);
            }
            showTab(position);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_tabs = (ViewGroup) findViewById(R.id.main_tabs);
        for (int i = 0; i < main_tabs.getChildCount(); i++) {
            final int index = i;
            main_tabs.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }
        registerReceiver(changeTabReceiver, new IntentFilter("com.rennelin.mychangetab"));
        showTab(0);
        Uri uri = getIntent().getData();
        // Only a launch Uri that begins with SchemaDispatcher.SCHEME is dispatched. This runs
        // after showTab(0), so the first tab is already in place.
        if (uri != null && uri.toString().startsWith(SchemaDispatcher.SCHEME)) {
            new SchemaDispatcher(this).dispatchRequest(uri);
        }
    }

    private void showTab(int index) {
        // Re-selecting the tab that is already shown does nothing, which avoids an empty
        // transaction.
        if (index == current) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (current >= 0) {
            ft.hide(fragments[current]);
            main_tabs.getChildAt(current).setSelected(false);
        }
        // A fragment is added once and then hidden or shown instead of replaced, so its views and
        // state survive tab switches.
        if (fragments[index].isAdded()) {
            ft.show(fragments[index]);
        } else {
            ft.add(R.id.main_content, fragments[index]);
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state is
        // saved, for example when the broadcast arrives in the background. The cost is that the
        // change can be lost if the state is restored.
        ft.commitAllowingStateLoss();
        main_tabs.getChildAt(index).setSelected(true);
        current = index;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Umeng SDK needs these results to finish its share and authorization callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This balances the registerReceiver call in onCreate. Without it, the registration would
        // outlive the activity.
        unregisterReceiver(changeTabReceiver);
    }
}
