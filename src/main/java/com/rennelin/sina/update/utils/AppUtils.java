/*
 * Returns this app's own PackageInfo, fetched without extra flags. If the package manager cannot
 * find it, the error is logged and null is returned, so callers must check for null. Also holds
 * request code 1 for a phone-call permission request.
 */
package com.rennelin.sina.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class AppUtils {

    private static final String TAG = "AppUtils";

    public static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo: " + e.toString());
            return null;
        }
    }
}
