/*
 * Shows a waiting dialog over a background screen until an Event.HomeBgEvent arrives through the
 * app's EventBus, then closes. It registers for that one event type in onCreate and unregisters it
 * in onDestroy.
 */
package com.rennelin.sina.activity;

import android.os.Bundle;
import android.view.View;

import com.rennelin.sina.R;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.umeng.analytics.MobclickAgent;

public class HomeBgActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "HomeBgActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_bg);
        EventBus.getDefault().register(this, Event.HomeBgEvent.class);
        startWaitingDialog(true);
    }

    /**
     * The event's contents are ignored. Its arrival alone removes the dialog and ends the screen,
     * and the dialog is dismissed before finish.
     */
    public void onEvent(Event.HomeBgEvent event) {
        dismissWaitingDialog();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, Event.HomeBgEvent.class);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(HomeBgActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(HomeBgActivity.this);
    }

}
