/*
 * At process start, registers SharePushReceiver for the system's once-a-minute time tick. It also
 * holds lastSubmitTime, a process-wide timestamp set when the class loads.
 */
package com.rennelin.sina;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.rennelin.sina.receiver.SharePushReceiver;

import java.util.Date;

public class MyApp extends Application {

    public static Date lastSubmitTime = new Date();

    @Override
    public void onCreate() {
        super.onCreate();
        // TIME_TICK 只能动态注册
        registerReceiver(new SharePushReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
    }
}
