/*
 * Keeps app-wide mutable state in static fields: share details, a callback type, a forced-update
 * flag and the web urls that the task, my and money tabs load. It also provides network and string
 * helpers. PostS sends a form-encoded POST on a new thread and reports back on the main thread
 * through an xUtils CommonCallback. getHmacMd5Str signs text with HMAC-MD5 and returns lowercase
 * hex. parseWWW adds a scheme to addresses that lack one.
 */
package com.rennelin.sina.tool;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.xutils.common.Callback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 全局共享数据与网络工具
 */
public class XUtil {

    private static final String TAG = "XUtil";

    private static final String DEFAULT_TASK_URL = "http://app.sample.example/index.php/Task/index";
    private static final String DEFAULT_MY_URL = "http://app.shop.example/index.php/My/index";
    private static final String DEFAULT_MONEY_URL = "http://app.shop.example/index.php/Money/index";

    public static String share_id;
    public static String share_title;
    public static String share_desc;
    public static String share_imgurl;
    public static String share_arturl;
    public static String share_url1;
    public static String share_type;
    public static Bitmap share_thumb;
    public static String type;
    public static int taskCallBackType;
    public static boolean isMustUpdate;

    /**
     * MainActivity's changeTab receiver overwrites these three urls, and initTabIndexUrl restores
     * the defaults.
     */
    public static String tabTask_url = DEFAULT_TASK_URL;
    public static String tabMy_url = DEFAULT_MY_URL;
    public static String tabMoney_url = DEFAULT_MONEY_URL;

    public static void initTabIndexUrl() {
        tabTask_url = DEFAULT_TASK_URL;
        tabMy_url = DEFAULT_MY_URL;
        tabMoney_url = DEFAULT_MONEY_URL;
    }

    /**
     * Returns two lowercase hex digits per byte, which gives 32 characters for MD5's 16-byte MAC.
     * Any failure, such as a null key or null data, is logged and returns "" instead of throwing.
     */
    public static String getHmacMd5Str(String data, String key) {
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacMD5"));
            byte[] bytes = mac.doFinal(data.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff gives a value from 0 to 255, so byte -1 becomes 255 and prints as ff.
                // %02x pads small values, so 10 prints as 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getHmacMd5Str: " + e.toString());
            return "";
        }
    }

    public static String parseWWW(String url) {
        if (url != null && !url.contains("://")) {
            return "http://" + url;
        }
        return url;
    }

    /**
     * Each call starts its own thread to run post, then switches to the main thread to call
     * onSuccess with the body or onError with the exception (isOnCallback false), and calls
     * onFinished in both cases. The callback must be non-null.
     */
    public static void PostS(final String url, final Map<String, String> params,
                             final Callback.CommonCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                Throwable error = null;
                try {
                    body = post(url, params);
                } catch (Exception e) {
                    Log.e(TAG, "PostS: " + url + " " + e.toString());
                    error = e;
                }
                // These finals exist so that the main-thread Runnable can capture the outcome.
                final String result = body;
                final Throwable ex = error;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ex == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(ex, false);
                        }
                        callback.onFinished();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds the body by UTF-8 URL-encoding every key and value, so {a: "x y"} gives a=x+y. A null
     * value is sent as empty, and the pairs follow the map's iteration order. params must be
     * non-null.
     */
    private static String post(String url, Map<String, String> params) throws IOException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // '&' goes only between pairs, so a single entry gives "a=1" with no leading
            // separator.
            if (form.length() > 0) {
                form.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The body has to be written before getResponseCode, which completes the request and
            // reads the status.
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Any status other than 200, even another 2xx such as 204, becomes an IOException,
            // which PostS passes to onError.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The loop reads 4 KB chunks until read returns -1, then decodes the whole buffer as
            // UTF-8 at once, so a multibyte character split across two chunks stays intact.
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                buffer.write(buf, 0, len);
            }
            in.close();
            return new String(buffer.toByteArray(), "UTF-8");
        } finally {
            // disconnect runs on success and on failure alike, so the connection is released
            // either way.
            conn.disconnect();
        }
    }
}
