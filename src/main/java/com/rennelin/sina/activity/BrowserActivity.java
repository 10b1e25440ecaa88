/*
 * Shows a web page in a WebView and lets the user share its article to WeChat or QQ from a bottom
 * dialog. onCreate reads the page address and share fields from the launching intent and
 * configures the WebView. initWebView sends page file uploads through a camera-or-gallery chooser,
 * and adds a JavaScript bridge through which the page can close the screen, switch tabs, open
 * another page, or replace the share fields and open the dialog. A share either goes through the
 * Umeng ShareAction with shareListener, or downloads the image on a worker thread and passes it to
 * the handler (thumbnail, then shareCommon) or straight to a WeChat share screen started for
 * result, which onActivityResult then reports. The id, title, desc, imgurl, shareurl, url1 and cid
 * fields are shared state read by the share paths, so they must be set before a share starts.
 */
package com.rennelin.sina.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennelin.sina.R;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.rennelin.sina.update.utils.PixelUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class BrowserActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG =  "BrowserActivity";
    private WebView mWebView;
    private ImageView backBtn;
    private TextView title_tv;
    private String title;
    /**
     * Share payload, first filled from the launching intent and overwritten each time the page
     * calls the bridge's share method.
     */
    private String id,desc,imgurl;
    /**
     * type is set only by the bridge share call; getDialog uses it to choose which share rows are
     * visible.
     */
    private String shareurl, url1, type;
    /**
     * Only the value "0" makes the share button visible in onCreate.
     */
    private String tab_index;
    private LinearLayout share_btn;
    private TextView share_text;
    /**
     * Shown in the share label, so price "5" gives the text "每好友阅读 +5".
     */
    private String price;
    /**
     * Receives the single-Uri callback from the openFileChooser overloads.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Set by onShowFileChooser; onActivityResultAboveL delivers one result to it and then clears
     * it.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Request code for the chooser started by take(), matched in onActivityResult.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * The file that camera apps are asked to write into; it is returned to the page when the pick
     * succeeds without result data.
     */
    private Uri imageUri;
    private Bitmap bitmap_helper;
    /**
     * When cid is "22", each analytics branch in this class logs the first of its two event ids,
     * otherwise the second.
     */
    private String cid;
    /**
     * The activity itself, kept so worker threads can pass it to FileProvider.
     */
    private Context context;
    /**
     * Holds the normalized address that onCreate loaded.
     */
    private String urlWeb = "";

    /**
     * Callback for ShareAction shares. On success it reports the share with a platform code:
     * WEIXIN "1", QQ "2", QZONE "3", WEIXIN_CIRCLE "4". onActivityResult uses the same codes for
     * requests 10003 and 10004.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.e("mytest", "share success onResult: ");
            switch (platform) {
                case WEIXIN:
                    if("22".equals(cid)){
                        MobclickAgent.onEvent(BrowserActivity.this,"119");
                    }else{
                        MobclickAgent.onEvent(BrowserActivity.this,"120");
                    }
                    reportShare(id, "1");
                    Toast.makeText(BrowserActivity.this, "微信分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case WEIXIN_CIRCLE:
                    if("22".equals(cid)){
                        MobclickAgent.onEvent(BrowserActivity.this,"121");
                    }else{
                        MobclickAgent.onEvent(BrowserActivity.this,"122");
                    }
                    reportShare(id, "4");
                    Toast.makeText(BrowserActivity.this, "微信朋友圈分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case QQ:
                    if("22".equals(cid)){
                        MobclickAgent.onEvent(BrowserActivity.this,"123");
                    }else{
                        MobclickAgent.onEvent(BrowserActivity.this,"124");
                    }
                    reportShare(id, "2");
                    Toast.makeText(BrowserActivity.this, "QQ分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                case QZONE:
                    if("22".equals(cid)){
                        MobclickAgent.onEvent(BrowserActivity.this,"125");
                    }else{
                        MobclickAgent.onEvent(BrowserActivity.this,"126");
                    }
                    reportShare(id, "3");
                    Toast.makeText(BrowserActivity.this, "QQ空间分享成功了!", Toast.LENGTH_SHORT).show();
                    break;
                // Any other platform is neither logged nor reported.
                default:
                    break;
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // A share error closes this screen and shows the error message.
            finish();
            Toast.makeText(BrowserActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(BrowserActivity.this, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    @Override
    @SuppressLint("JavascriptInterface")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Paired with the unregister in onDestroy; each ShareEvent arrives in onEvent.
        EventBus.getDefault().register(this, Event.ShareEvent.class);
        setContentView(R.layout.activity_browser);
        initView();
        Intent intent = getIntent();
        if (intent != null) {
            // The user id is always appended: extra "a/b" with uid "7" becomes "a/b/uid/7".
            String url = intent.getStringExtra("url") + "/uid/" + SharePreferenceUtil.getString(this,"uid");
            title = intent.getStringExtra("title");

            title_tv.setText(title);
            id = intent.getStringExtra("id");
            desc = intent.getStringExtra("desc");
            imgurl = intent.getStringExtra("imgurl");
            shareurl = intent.getStringExtra("shareurl");
            url1 = intent.getStringExtra("url1");
            cid = intent.getStringExtra("cid");
            price = intent.getStringExtra("price");
            tab_index = intent.getStringExtra("tab_index");
            // Pages opened through the bridge's openWebH5 get tab_index "1", so they have no share
            // button.
            if("0".equals(tab_index)){
                share_btn.setVisibility(View.VISIBLE);
            }else{
                share_btn.setVisibility(View.GONE);
            }
            share_text.setText("每好友阅读 +"+price);

            if (!TextUtils.isEmpty(url)) {
                // The address is normalized by XUtil.parseWWW, and the same string is kept in
                // urlWeb.
                mWebView.loadUrl(XUtil.parseWWW(url).toString());
                urlWeb= XUtil.parseWWW(url).toString();
            }

        }


        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // 开启 Application H5 Caches 功能
        mWebView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);

        String diskPath = this.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(diskPath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);// 设置出现缩放工具
        webSettings.setDatabaseEnabled(true);
        // A private "database" folder for WebView database storage, set as the database path
        // below.
        String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        // 启用地理定位
        webSettings.setGeolocationEnabled(true);
        // 开启localStorage功能
        webSettings.setDatabasePath(dir);

        addListener();
        initWebView();
    }



    /**
     * Installs the page clients and the "mychange" JavaScript bridge. It is called at the end of
     * onCreate, after the views are bound.
     */
    private void initWebView() {
        // Setting any WebViewClient makes link navigation stay inside this WebView instead of
        // opening another app. The overrides here only call the default behavior.
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // An alert is only logged and confirmed right away; returning true means no dialog
                // appears and the page script continues.
                Log.e(TAG, message);
                result.confirm();
                return true;
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirm and prompt keep the default WebView handling.
                return super.onJsConfirm(view, url, message, result);
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                // Returning true commits this screen to calling the callback later, which
                // onActivityResultAboveL does once the chooser returns.
                mUploadCallbackAboveL = valueCallback;
                take();
                return true;
            }

            // These overloads carry no @Override because the WebView looks them up by name. All
            // three keep the single-Uri callback and open the same chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType) {
                mUploadMessage = valueCallback;
                take();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadMessage = valueCallback;
                take();


            }


        });

        // Page scripts reach this object as window.mychange; only methods marked
        // @JavascriptInterface are callable from the page.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void webFinish() {
                // Closes with RESULT_OK and first tells the tab host, through postUpdateTabEvent,
                // to switch to tab 1.
                setResult(RESULT_OK);
                postUpdateTabEvent();
                finish();
            }

            @JavascriptInterface
            public void artDetail(String id) {
                artDetailCommon(id);
            }

            @JavascriptInterface
            public void share(String id, String title,String desc, String imgurl, String shareurl,String url1,String type) {
                BrowserActivity.this.id = id;
                BrowserActivity.this.title = title;
                BrowserActivity.this.desc = desc;
                BrowserActivity.this.imgurl = imgurl;
                BrowserActivity.this.shareurl = shareurl;
                BrowserActivity.this.url1 = url1;
                BrowserActivity.this.type = type;
                getDialog();
            }

            /**
             * 切换界面H5
             */
            @JavascriptInterface
            public void changeTab(String position,String url) {
                // Positions "1" and "2" log an analytics event; any other position logs nothing
                // but is still broadcast.
                if("1".equals(position)){
                    MobclickAgent.onEvent(BrowserActivity.this,"012");
                }else if("2".equals(position)){
                    MobclickAgent.onEvent(BrowserActivity.this,"013");
                }

                // The tab switch itself is left to whatever receiver registers for this action,
                // using the position and url extras.
                Intent intent=new Intent("com.rennelin.mychangetab");
                intent.putExtra("position",position);
                intent.putExtra("url",url);
                BrowserActivity.this.sendBroadcast(intent);
            }


            @JavascriptInterface
            public void openWebH5(String url,String title) {
                MobclickAgent.onEvent(BrowserActivity.this,"143");


                // This screen finishes first; the new instance then appends "/uid/<uid>" to the
                // given url in its own onCreate.
                finish();
                final Intent intent = new Intent(BrowserActivity.this, BrowserActivity.class);
                Log.e("mytest", "detail url:"+ url);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                // Empty share fields and tab_index "1", so the new page hides its share button
                // until the page calls share itself.
                intent.putExtra("cid", "");
                intent.putExtra("tab_index", "1");
                intent.putExtra("id", "");
                intent.putExtra("desc", "");
                intent.putExtra("imgurl", "");
                intent.putExtra("shareurl", "");
                intent.putExtra("url1", "");

                startActivity(intent);

            }



            @JavascriptInterface
            public void openQQ(String json) {

                // The page's JSON string goes to joinQQGroup unchanged.
                joinQQGroup(json);
            }

        }, "mychange");

    }

    /**
     * Posts an UpdateTabEvent with tab index 1 on the default bus; it is static because it uses no
     * activity state.
     */
    private static void postUpdateTabEvent() {
        Event.UpdateTabEvent updateTabEvent = new Event.UpdateTabEvent();
        updateTabEvent.setTabIndex(1);
        EventBus.getDefault().post(updateTabEvent);
    }


    /**
     * Must run before the intent extras are applied in onCreate, because those write into these
     * views.
     */
    private void initView() {
        mWebView = (WebView) findViewById(R.id.webView);
        title_tv = (TextView) findViewById(R.id.title_tv);
        backBtn = (ImageView) findViewById(R.id.back_iv);
        share_btn = (LinearLayout) findViewById(R.id.share_btn);
        share_text = (TextView) findViewById(R.id.share_text);
    }

    private void addListener() {
        backBtn.setOnClickListener(this);
        share_btn.setOnClickListener(this);
    }

    /**
     * A ShareEvent restarts the download-then-share path with the current share fields and
     * whatever XUtil.share_type holds.
     */
    public void onEvent(Event.ShareEvent event) {
        getHttpHelperBitmap();
        Log.e(TAG, "刷新数据");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this, Event.ShareEvent.class);
        if (mWebView != null) {
            // The WebView is destroyed and nulled only if it is still set, so a repeated teardown
            // is skipped.
            mWebView.destroy();
            mWebView = null;
        }
        if (handler !=null){
            // Drops queued bitmap messages and nulls the handler. Download threads that finish
            // later check for null and skip sending.
            handler.removeCallbacksAndMessages(null);
            handler =null;
        }
    }


    /**
     * Acts only for the chooser request while an array callback is pending; every other case
     * returns without touching the callback.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            if (intent == null) {
                results = new Uri[]{imageUri};
            } else {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select pick fills one Uri per clip item.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // A single data Uri replaces any clip items when both are present.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        if(results!=null){
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }else{
            // With no usable data, RESULT_OK means the camera wrote imageUri; any other code sends
            // null. The WebView reads null as a cancelled pick, and clearing the field lets the
            // page open the chooser again.
            results = resultCode == RESULT_OK ? new Uri[]{imageUri} : null;
            mUploadCallbackAboveL.onReceiveValue(results);
            mUploadCallbackAboveL = null;
        }
    }

    /**
     * Builds a chooser that offers the gallery plus every camera app. The photo target is
     * Pictures/MyApp/IMG_<current millis>.jpg, stored in imageUri for the result handling.
     */
    private void take() {
        File imageStorageDir = new File(
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES)
                , "MyApp");
        if (!imageStorageDir.exists()) {
            imageStorageDir.mkdirs();}
        File file = new File(
                imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");
        imageUri = Uri.fromFile(file);

        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One intent per camera activity, each targeted by component and package and told to write
        // into imageUri. For that reason the camera result may come back without data.
        for(ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntents.add(intent);
        }

        final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");

        // The gallery GET_CONTENT intent is the main choice; the camera intents are added as extra
        // initial options in the same chooser.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
    }

    /**
     * Handles both the activity's own views and the dialog rows, because shareDiagLinster also
     * registers this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
                finish();
                break;

            case R.id.share_btn:
                getDialog();
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"101");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"102");
                }

                break;

            case R.id.share_select1:
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"107");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"108");
                }
                // WeChat friend share. For example, with WeChat installed, one listed app
                // installed and shareurl "x", share_type becomes "1" and the image goes through
                // getHttpHelperBitmap and the handler. If shareurl is empty or none of the listed
                // apps is present, toShare(1) starts the direct image share.
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    if (isAppOtherInstalled()) {
                        if (shareurl != null && !shareurl.equals("")) {
                            XUtil.share_type = "1";
                            getHttpHelperBitmap();
                        } else {
                            toShare(1);
                        }
                    } else {
                        toShare(1);
                    }
                } else {
                    Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_select2:
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"109");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"110");
                }
                // The same decision for the WeChat timeline, using share_type "4" and toShare(2).
                if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    if (isAppOtherInstalled()) {
                        if (shareurl != null && !shareurl.equals("")) {
                            XUtil.share_type = "4";
                            getHttpHelperBitmap();
                        } else {
                            toShare(2);
                        }
                    } else {
                        toShare(2);
                    }
                } else {
                    Toast.makeText(this, "请安装微信应用", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.share_select3:
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"111");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"112");
                }
                // With url1, QQ receives a link card with title, description, image and target
                // url; without it, only the title and image.
                if (isQQClientAvailable()) {
                    if (url1 != null && !url1.isEmpty()) {
                        new ShareAction(this)
                                .setPlatform(SHARE_MEDIA.QQ)
                                .withTitle(title)
                                .withText(desc)
                                .withMedia(new UMImage(this, imgurl))
                                .withTargetUrl(url1)
                                .setCallback(shareListener).share();
                    } else {
                        new ShareAction(this)
                                .setPlatform(SHARE_MEDIA.QQ)
                                .withTitle(title)
                                .withMedia(new UMImage(this, imgurl)).setCallback(shareListener).share();
                    }
                } else {
                    Toast.makeText(this, "请安装QQ应用", Toast.LENGTH_SHORT).show();
                }


                break;

            case R.id.share_select4:
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"113");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"114");
                }
                // The same two forms, sent to QZone.
                if (isQQClientAvailable()) {
                    if (url1 != null && !url1.isEmpty()) {
                        new ShareAction(this)
                                .setPlatform(SHARE_MEDIA.QZONE)
                                .withTitle(title)
                                .withText(desc)
                                .withMedia(new UMImage(this, imgurl))
                                .withTargetUrl(url1)
                                .setCallback(shareListener).share();
                    } else {
                        new ShareAction(this)
                                .setPlatform(SHARE_MEDIA.QZONE)
                                .withTitle(title)
                                .withMedia(new UMImage(this, imgurl)).setCallback(shareListener).share();
                    }
                } else {
                    Toast.makeText(this, "请安装QQ应用", Toast.LENGTH_SHORT).show();
                }

                break;

            case R.id.share_canel:
                // Dismisses the dialog built by the most recent getDialog call.
                dialog.dismiss();
                break;
        }
    }


    /**
     * Requests a group key for the stored uid and passes it to joinQQGroup. A waiting dialog stays
     * up until one of the callbacks closes it.
     */
    public void getQQGroup() {

        MobclickAgent.onEvent(BrowserActivity.this,"010");
        startWaitingDialog(true);
        Map<String,String> map = new HashMap<>();
        map.put("user_id", SharePreferenceUtil.getString(this,"uid"));
        map.put("platform","android");
        // The signed text is the parameter names and values concatenated and upper-cased. For
        // example, uid "7" gives "PLATFORMANDROIDUSER_ID7", which is passed to XUtil.getHmacMd5Str
        // together with the key.
        String md5=XUtil.getHmacMd5Str(("platformandroiduser_id"+SharePreferenceUtil.getString(this,"uid")).toUpperCase(),"SIGN_KEY_PLACEHOLDER");

        map.put("sign",md5);
        Log.e("mytest", "获取QQ群 "+SharePreferenceUtil.getString(this, "uid"));
        XUtil.PostS("http://api.share-server.example/add_q_group.php", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissWaitingDialog();
                Log.e("mytest", "列表的数据看这个！    "+result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    // Only status 200 reads "key" and joins the group; any other status shows the
                    // server's info text.
                    if (200==status){
                           String key = jsonObject.getString("key");
                        Log.e(TAG, "onSuccess: get qq key:  "+ key);

                           joinQQGroup(key);
                    } else {
                    Toast.makeText(BrowserActivity.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, with the waiting dialog closed.
                    dismissWaitingDialog();
                    Log.e("mytest", "result error:"+e.toString() );
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                dismissWaitingDialog();
                ex.printStackTrace();
            }
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                dismissWaitingDialog();
            }
            @Override
            public void onFinished() {
                // onFinished closes the waiting dialog again after every outcome, so each path
                // ends with it dismissed.
                dismissWaitingDialog();
            }
        });
    }

    /**
     * Scans the full installed-package list for the QQ package name and returns false when the
     * list is null or has no match.
     */
    private boolean isQQClientAvailable() {
        final PackageManager packageManager = getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "mytest onActivityResult: "+ requestCode + " resultCode: "+ resultCode);
        // 分享 SDK 的回调处理
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 10001 and 10002 get no further handling. 10003 comes from toShare(1) and reports "1",
        // 10004 comes from the timeline shares and reports "4", and both are reported whatever
        // resultCode is. FILECHOOSER_RESULTCODE goes to the file-chooser handler.
        if (requestCode != 10001 && requestCode != 10002) {
            if (requestCode == 10003) {
                reportShare(id, "1");
            } else if (requestCode == 10004) {
                reportShare(id, "4");
            } else if (requestCode == FILECHOOSER_RESULTCODE) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
    }


    /**
     * Direct image share to WeChat: 1 is a friend, 2 is the timeline, and other values do nothing
     * after shareHelper.
     */
    private void toShare(int i) {
        // shareHelper runs first with the current fields; the worker thread then reads the static
        // XUtil.share_imgurl and XUtil.share_title.
        shareHelper(id, title, desc, imgurl, shareurl, url1);
        switch (i) {
            //微信好友
            case 1:
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"115");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"116");
                }
                // The download runs off the main thread because the platform rejects network
                // access on it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(XUtil.share_imgurl);
                            InputStream is = url.openStream();
                            Bitmap mBitmap = BitmapFactory.decodeStream(is);
                            //下面用到本地mBitmap对象
                            is.close();
                            // An image that fails to decode gives a null bitmap, and nothing is
                            // shared.
                            if (mBitmap != null) {
                                File file = savePicture(mBitmap);

                                Uri imgUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配7.0
                                    imgUri = FileProvider.getUriForFile(context, "com.rennelin.sina" + ".fileprovider", file);
                                } else {
                                    imgUri = Uri.fromFile(file);
                                }
                                Log.e(TAG, "run: share: " + file + "imgUri: " + imgUri);

                                //微信好友
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Targets WeChat's image-share screen directly, with the caption
                                // in "Kdescription"; the result comes back as request 10003.
                                intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
                                intent.setType("image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                                intent.putExtra("Kdescription", XUtil.share_title);
                                startActivityForResult(intent, 10003);
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            case 2:
                if("22".equals(cid)){
                    MobclickAgent.onEvent(BrowserActivity.this,"117");
                }else{
                    MobclickAgent.onEvent(BrowserActivity.this,"118");
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(XUtil.share_imgurl);
                            InputStream is = url.openStream();
                            Bitmap mBitmap = BitmapFactory.decodeStream(is);
                            //下面用到本地mBitmap对象
                            is.close();
                            if (mBitmap != null) {

                                File file = savePicture(mBitmap);

                                Uri imgUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //适配7.0
                                    imgUri = FileProvider.getUriForFile(context, "com.rennelin.sina" + ".fileprovider", file);
                                } else {
                                    imgUri = Uri.fromFile(file);
                                }

                                //微信朋友圈
                                Intent intent = new Intent();
                                // Targets WeChat's timeline screen; the result comes back as
                                // request 10004.
                                ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                                intent.setComponent(comp);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setType("image/*");
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("Kdescription", XUtil.share_title);
                                ArrayList<String> imageUris = new ArrayList<String>();
                                imageUris.add(imgUri.getPath());
                                intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                                startActivityForResult(intent, 10004);
                            }

                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;

            default:
                break;
        }
    }


    /**
     * 微信朋友圈----网络图片
     */
    private void getHttpBitmap() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imgurl);
                    InputStream is = url.openStream();
                    Bitmap mBitmap = BitmapFactory.decodeStream(is);
                    //下面用到本地mBitmap对象
                    is.close();
                    if (mBitmap != null) {

                        File file = savePicture(mBitmap);

                        Uri imgUri = Uri.fromFile(file);

                        //微信朋友圈
                        Intent intent = new Intent();
                        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
                        intent.setComponent(comp);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setType("image/*");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("Kdescription", title + "\n" + shareurl);
                        ArrayList<String> imageUris = new ArrayList<String>();
                        imageUris.add(imgUri.getPath());
                        intent.putExtra(Intent.EXTRA_STREAM, imgUri);
                        startActivityForResult(intent, 10004);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 下载分享图片后交给 handler 生成缩略图并分享
     */
    private void getHttpHelperBitmap() {
        // Decodes imgurl on a worker thread and passes the bitmap to the handler in a Message.
        // Errors are only logged, and an image that fails to decode is dropped.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(imgurl);
                    InputStream is = url.openStream();
                    Bitmap mBitmap = BitmapFactory.decodeStream(is);
                    //下面用到本地mBitmap对象
                    is.close();
                    if (mBitmap != null) {
                        Message msg = new Message();
                        msg.obj = mBitmap;
                        if (handler != null) handler.sendMessage(msg);
                    }

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Created while the activity is built on the main thread, so handleMessage runs on the main
     * looper. It makes a thumbnail and calls shareCommon with XUtil.share_type, then clears any
     * other queued messages.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap b = (Bitmap) msg.obj;
            bitmap_helper = createBitmapThumbnail(b);

            shareCommon(id, title, desc, imgurl, shareurl, XUtil.share_type,bitmap_helper);
            if (handler!=null) {
                handler.removeCallbacksAndMessages(null);
            }

        }
    };


    /**
     * True as soon as one of the ten listed packages is installed; the checks stop at the first
     * match.
     */
    private boolean isAppOtherInstalled() {
        //任意多个任意应用，有一个安装就返回true，如果都没有就返回false
        return  isAppInstalled("com.tencent.mobileqq") ||
                isAppInstalled("com.tencent.mtt")||
                isAppInstalled("com.ss.android.article.news")||
                isAppInstalled("com.sina.weibo")||
                isAppInstalled("com.baidu.searchbox")||
                isAppInstalled("com.UCMobile")||
                isAppInstalled("com.UCMobile.ac")||
                isAppInstalled("com.UCMobile.dev")||
                isAppInstalled("com.UCMobile.x86")||
                isAppInstalled("com.UCMobile.love");

    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which leaves packageInfo
     * null and returns false.
     */
    private boolean isAppInstalled(String pkgName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Rebuilt by each getDialog call and read by onClick, so the cancel row always acts on the
     * latest dialog.
     */
    Dialog dialog;
    RelativeLayout share_select1, share_select2, share_select3, share_select4, share_canel;
    TextView share_title_tv;

    /**
     * Each call inflates a new bottom dialog and routes its rows to onClick through
     * shareDiagLinster.
     */
    private void getDialog() {
        // 填充布局
        dialog = new Dialog(this, R.style.MyDialog);
        View v = LayoutInflater.from(this).inflate(R.layout.show_to_up1, null);
        share_select1 = (RelativeLayout) v.findViewById(R.id.share_select1);
        share_select2 = (RelativeLayout) v.findViewById(R.id.share_select2);
        share_select3 = (RelativeLayout) v.findViewById(R.id.share_select3);
        share_select4 = (RelativeLayout) v.findViewById(R.id.share_select4);
        share_canel = (RelativeLayout) v.findViewById(R.id.share_canel);
        // type "1" shows only the two WeChat rows and "2" only the two QQ rows; a null, empty or
        // other type keeps the layout's own visibility.
        if(type != null && !type.equals("")){
            if(type.equals("1")){
                share_select1.setVisibility(View.VISIBLE);
                share_select2.setVisibility(View.VISIBLE);
                share_select3.setVisibility(View.GONE);
                share_select4.setVisibility(View.GONE);
            }else if(type.equals("2")){
                share_select1.setVisibility(View.GONE);
                share_select2.setVisibility(View.GONE);
                share_select3.setVisibility(View.VISIBLE);
                share_select4.setVisibility(View.VISIBLE);
            }
        }
        share_title_tv = (TextView) v.findViewById(R.id.share_title_tv);
        // Sets the dialog heading shown above the share rows.
        share_title_tv.setText("通过以下方式分享获得收益");
        shareDiagLinster();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(v);
        dialog.show();

        // After show, the window is set to the full screen width, placed at the bottom and given
        // the popup animation.
        int screenWidth = PixelUtil.getDisplay(this).widthPixels;
        dialog.getWindow().setGravity(Gravity.BOTTOM); //显示在底部
        dialog.getWindow().setLayout(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow(); //得到dialog对应的window
        window.setWindowAnimations(R.style.PopupAnimation); //设置窗口弹出动画
    }


    private void shareDiagLinster() {
        share_select1.setOnClickListener(this);
        share_select2.setOnClickListener(this);
        share_select3.setOnClickListener(this);
        share_select4.setOnClickListener(this);
        share_canel.setOnClickListener(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Writes the bitmap to images/<current millis>.png under the app's external cache directory.
     * The images folder under the external storage root is created if missing but is not where the
     * file goes.
     */
    @Override
    public File savePicture(Bitmap bmp) {//将网络图片保存为本地文件
        File dirFile = new File(Environment.getExternalStorageDirectory(), "images");
        if (!dirFile.exists()) {
            Log.e(TAG, "mkdir begin:" + dirFile.getAbsolutePath());
            dirFile.mkdirs();
        }
        String catchDir = this.getApplicationContext().getExternalCacheDir().getPath() + File.separator + "images";
        File catchFile = new File(catchDir);
        File file = new File(catchFile, System.currentTimeMillis() + ".png");
        if (!catchFile.exists()) {
            catchFile.mkdirs();
        }

        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            // PNG compression is lossless, so the quality value 90 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The File is returned after any write attempt; open or write errors are only logged.
        return file;
    }

}
