/*
 * On each minute-tick broadcast, starts PushService from a new thread when a uid is stored and
 * only logs when none is, so a logged-in user triggers a push fetch about once a minute.
 */
package com.rennelin.sina.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.rennelin.sina.service.PushService;
import com.rennelin.sina.tool.SharePreferenceUtil;

public class SharePushReceiver extends BroadcastReceiver {

    private Context context;
    private static final String TAG = "SharePushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (this.context == null) {
            this.context = context.getApplicationContext();
        }

        Log.e(TAG, "onReceive:");

        // Other actions are ignored; ACTION_TIME_TICK is sent once per minute and only to
        // receivers registered at run time.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            if (TextUtils.isEmpty(SharePreferenceUtil.getString(context, "uid"))) {
                Log.e(TAG, "onReceive: 未登录不获取推送");
            }else {
                Log.e(TAG, "onReceive: 获取推送");
                new Thread(){
                    @Override
                    public void run() {
                        Intent newIntent = new Intent();
                        newIntent.setClass(context,PushService.class);
                        context.startService(newIntent);
                    }
                }.start();
            }
        }
    }
}
