/*
 * Turns a URI's query parameters into an action. Type "1" builds a CustomDialog from title and
 * dest with button handlers that do nothing. Type "2" opens the browser screen with the query
 * values passed as extras. Any other type, or a type "2" URI whose last path segment is not the
 * browser activity's class name, does nothing, and any exception is printed and swallowed.
 */
package com.rennelin.sina.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.rennelin.sina.CustomDialog;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.update.listener.OnCustomClickLister;

public class SchemaDispatcher {
    private Context context;
    private static final String TAG = "SchemaDispatcher";

    public SchemaDispatcher(Context context) {
        this.context = context;
    }

    public void dispatchRequest(Uri uri) {
        try {
            Log.e(TAG, "dispatchRequest: " + uri.getQueryParameter("dest"));
            if ("1".equals(uri.getQueryParameter("type"))) {
                new CustomDialog(context, uri.getQueryParameter("title"),
                        uri.getQueryParameter("dest"), "知道了", "", new OnCustomClickLister() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {

                    }
                });
            } else if ("2".equals(uri.getQueryParameter("type")) && BrowserActivity.class.getName().equals(uri.getLastPathSegment())) {
                // The class is loaded by name only after the last path segment has matched
                // BrowserActivity's full name, so no other class can be started this way.
                Class handler = Class.forName(uri.getLastPathSegment());
                Intent intent = new Intent(context, handler);
                // Query parameters that are absent are passed on as null extras.
                intent.putExtra("url", uri.getQueryParameter("url"));
                intent.putExtra("title", uri.getQueryParameter("title"));
                intent.putExtra("price", uri.getQueryParameter("price"));
                intent.putExtra("cid", uri.getQueryParameter("cid"));
                intent.putExtra("imgurl", uri.getQueryParameter("imgurl"));
                intent.putExtra("shareurl", uri.getQueryParameter("shareurl"));
                intent.putExtra("url1", uri.getQueryParameter("url1"));
                intent.putExtra("desc", uri.getQueryParameter("desc"));
                intent.putExtra("tab_index", uri.getQueryParameter("tab_index"));
                context.startActivity(intent);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final String SCHEME = "share://";
    public static final String SYS_MESSAGE = "sysmessage";
    public static final String FUN_MESSAGE = "funcmessage";
}
