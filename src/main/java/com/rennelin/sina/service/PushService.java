package com.rennelin.sina.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.rennelin.sina.MyApp;
import com.rennelin.sina.R;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.http.NewsPushResult;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PushService extends Service {

    private static final String TAG = "PushService";

    private NewsPushResult newsPushRet;
    private PendingIntent pendingIntent;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, as the receiver does.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate: ");

        // The fetch time is recorded before the request is sent, whether or not it succeeds.
        MyApp.lastSubmitTime.setTime(System.currentTimeMillis());
        Log.e(TAG, "此次获取时间为:" + MyApp.lastSubmitTime.getTime());
        pushRequest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    //消息推送请求
    private void pushRequest() {
        Map<String, String> params = new HashMap<>();
        String signStr = XUtil.getHmacMd5Str("", "SIGN_KEY_PLACEHOLDER");
        params.put("sign", signStr);
        Log.e(TAG, "mytest消息推送");
        XUtil.PostS("http://api.sample.example/news_push_new.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e(TAG, "mytestreturn success:" + result.toString());
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.getInt("status");
                    // Any other status leaves the stored id and notifications untouched.
                    if (200 == status) {
                        newsPushRet = JSON.parseObject(result, NewsPushResult.class);
                        // Repeated pushes with the same notify id are skipped; the id is saved
                        // after updateContent returns, so a new id is stored even when its type
                        // builds no notification.
                        if (!SharePreferenceUtil.getString(getApplicationContext(),"notifyid").equals(newsPushRet.getNotifyId())) {
                            updateContent(getApplicationContext());
                            SharePreferenceUtil.setValue(getApplicationContext(),"notifyid",newsPushRet.getNotifyId());
                        }
                    }
                    // The service is single-use: success and a JSON error both end with stopSelf,
                    // as does onError below.
                    stopSelf();//即用就销毁
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                    stopSelf();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                stopSelf();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void updateContent(Context context) {
        StringBuilder builder = new StringBuilder();
        // The push type must be numeric text or parseInt throws; types 0, 3 to 6, 20 and any
        // unlisted value leave the builder empty, so no notification is shown.
        switch (Integer.parseInt(newsPushRet.getType())) {
            case 0:
                break;
            case 1://文本类型
                Log.e(TAG, "updateContent: " + newsPushRet.getArtTitle() + "title: " + newsPushRet.getTitle());
                // Type 1 carries the article title and dest text, with each literal backslash
                // followed by n in dest turned into a real newline before encoding, so that pair
                // between a and b is sent as a%0Ab.
                builder.append("share://funcmessage/" + BrowserActivity.class.getName() + "?type=" + newsPushRet.getType()
                        + "&title=" + Uri.encode(newsPushRet.getArtTitle())
                        + "&dest=" + Uri.encode(newsPushRet.getDest().replace("\\n", "\n")) + "#");
                break;
            case 2://网页类型
                // Type 2 carries url, title, price, cid, thumb as imgurl, share_url, url1 and
                // description, each Uri.encode'd so any & or = inside them cannot split the query,
                // plus a fixed tab_index of 0.
                builder.append("share://funcmessage/" + BrowserActivity.class.getName() + "?type=" + newsPushRet.getType()
                        + "&url=" + Uri.encode(newsPushRet.getUrl()) + "&title=" + Uri.encode(newsPushRet.getTitle())
                        + "&price=" + Uri.encode(newsPushRet.getPrice()) + "&cid=" + Uri.encode(newsPushRet.getCid()) + "&imgurl=" + Uri.encode(newsPushRet.getThumb())
                        + "&shareurl=" + Uri.encode(newsPushRet.getShare_url()) + "&url1=" + Uri.encode(newsPushRet.getUrl1())
                        + "&desc=" + Uri.encode(newsPushRet.getDescription())
                        + "&tab_index=" + 0 + "#");
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
            case 20:
                break;
        }
        // A notification is posted only when one of the two URI types was built.
        if (!TextUtils.isEmpty(builder.toString())) {
            // Tapping the notification sends an ACTION_VIEW intent for the share URI, opening
            // whichever activity handles that scheme.
            pendingIntent = PendingIntent.getActivity(
                    context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(builder.toString())), 0);
            // The notify id must parse as an int, since it also sets the notification id.
            informShow(context, newsPushRet.getTitle(),
                    newsPushRet.getContent(),
                    pendingIntent, Integer.parseInt(newsPushRet.getNotifyId()));
        }
    }

    /**
     * 显示通知
     */
    public void informShow(Context context, String title, String content, PendingIntent pendingIntent, int mNotificationId) {
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the notification once it is tapped.
        mBuilder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.icon);
        // The selector is the constant 0, so only the default sound is applied.
        switch (0) {//默认是有声音，0:声音，1：震动，2：指示灯
            case 0:
                mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                break;
            case 1:
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
                break;
            case 2:
                mBuilder.setDefaults(Notification.DEFAULT_LIGHTS);
                break;
        }
        // Notification ids are the notify id plus 1000, so notify id 7 posts as 1007; a later push
        // with the same id replaces the one shown.
        mNotificationManager.notify(mNotificationId + 1000, mBuilder.build());
    }
}
