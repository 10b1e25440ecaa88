// Stand-in for the WeChat SDK's application context holder (not served): remembers the app's context.
package com.tencent.mm.sdk.platformtools;

import android.content.Context;

public class MMApplicationContext {
    private static Context context;

    public static void setContext(Context context) {
        MMApplicationContext.context = context;
    }

    public static String getPackageName() {
        return context == null ? null : context.getPackageName();
    }
}
