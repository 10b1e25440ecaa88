/*
 * Serves as the base for the app's screens. It keeps a state bundle across recreation, shows one
 * spinner dialog at a time, hides the soft keyboard when a touch lands outside the focused text
 * field, and feeds Umeng analytics on resume and pause. It also shares web pages to WeChat:
 * shareCommon puts the share data into static XUtil fields, ShareContentWebpage builds and sends
 * the request from them, and reportShare then posts a signed report to a server while the spinner
 * shows. A nested Base64 codec and helpers for thumbnails, saving a picture, joining a QQ group
 * and requesting the call permission round it out.
 */
package com.rennelin.sina.base;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennelin.sina.R;
import com.rennelin.sina.activity.ArtDetailActivity;
import com.rennelin.sina.activity.DownloadActivity;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.rennelin.sina.update.utils.AppUtils;
import com.rennelin.sina.view.RotateLoading;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import com.tencent.mm.sdk.platformtools.Util;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Holds the screen's arguments: the saved state when recreating, otherwise the launching
     * intent's extras, or an empty bundle if neither exists. Subclasses can therefore read it
     * without null checks.
     */
    protected Bundle myBundle;
    protected Context mContext;
    /**
     * These hold the id and share type of the share being reported. reportShare sets them just
     * before doReturnShare reads them.
     */
    private String id_helper;
    private String sharetype_helper;
    private static final String TAG = "BaseActivity";
    private RotateLoading rotateLoading;
    private TextView load_tv;

    RelativeLayout share_canel, share_select, share_select1, share_select2, share_select3, share_select4;
    TextView share_title_tv;

    /**
     * Created on the first share and reused for later ones.
     */
    private IWXAPI api = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Saved state wins over intent extras, so values put into myBundle survive recreation
        // through onSaveInstanceState.
        myBundle = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        if (myBundle == null)
            myBundle = new Bundle();

    }

    @Override
    public void setContentView(int layoutResID) {
        // Routes the one-argument form through the two-argument overload, so a subclass overriding
        // that overload sees every call.
        this.setContentView(layoutResID, true);
    }

    public void setContentView(int layoutResID, boolean toc) {
        super.setContentView(layoutResID);
    }


    protected void onSaveInstanceState(Bundle outState) {
        if (myBundle != null) {
            // Copies myBundle into the outgoing state before the framework adds its own; onCreate
            // reads this back on recreation.
            outState.putAll(myBundle);
        }
        super.onSaveInstanceState(outState);

    }

    //add dialog
    private ProgressDialog mWaitDlg = null;

    /**
     * Shows an indeterminate spinner dialog. hasCancel decides whether Back closes it, while
     * touches outside never do.
     */
    public void startWaitingDialog(boolean hasCancel) {
        // Closes any spinner still showing, so only one exists and the old reference is not
        // dropped while it is on screen.
        dismissWaitingDialog();
        mWaitDlg = new ProgressDialog(this, R.style.MyDialog);
        mWaitDlg.setIndeterminate(true);
        mWaitDlg.setCancelable(hasCancel);
        mWaitDlg.setCanceledOnTouchOutside(false);
        Window window = mWaitDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The attributes are read before show and written back after it, giving a fully opaque
        // dialog over a background dimmed to 0.6.
        mWaitDlg.show();
        lp.alpha = 1.0f;// 0.0f~1.0f 设置窗口透明度
        lp.dimAmount = 0.6f;// 0.0f~1.0f 设置背景的透明度
        window.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        load_tv = (TextView) view.findViewById(R.id.load_tv);
        // Only the spinner is shown here; startWaitingDialogText is the variant with a visible
        // label.
        load_tv.setVisibility(View.GONE);
        mWaitDlg.setContentView(view);
        rotateLoading.start();
    }

    /**
     * Builds the same dialog as startWaitingDialog, but with the label visible and set to text.
     */
    public void startWaitingDialogText(boolean hasCancel, String text) {
        dismissWaitingDialog();
        mWaitDlg = new ProgressDialog(this, R.style.MyDialog);
        mWaitDlg.setIndeterminate(true);
        mWaitDlg.setCancelable(hasCancel);
        mWaitDlg.setCanceledOnTouchOutside(false);
        Window window = mWaitDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        mWaitDlg.show();
        lp.alpha = 1.0f;// 0.0f~1.0f 设置窗口透明度
        lp.dimAmount = 0.6f;// 0.0f~1.0f 设置背景的透明度
        window.setAttributes(lp);
        View view = LayoutInflater.from(this).inflate(R.layout.progress_dialog, null);
        rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
        load_tv = (TextView) view.findViewById(R.id.load_tv);
        load_tv.setVisibility(View.VISIBLE);
        load_tv.setText(text);
        mWaitDlg.setContentView(view);
        rotateLoading.start();
    }

    public void dismissWaitingDialog() {
        // Can be called repeatedly: after the first dismissal the field is null, so later calls do
        // nothing. A dialog that exists but is not showing is left in place.
        if (mWaitDlg != null && mWaitDlg.isShowing()) {
            rotateLoading.stop();
            mWaitDlg.dismiss();
            mWaitDlg = null;
        }
    }

    /*检测更新段*/
    public void updateHelperVersion() {
        doUpdate();
    }

    public void doUpdate() {
        // Hands the APK address stored under APKURL to DownloadActivity as download_url; the
        // download itself happens there.
        Intent intent = new Intent(this, DownloadActivity.class);
        intent.putExtra("download_url", SharePreferenceUtil.getString(this, "APKURL"));
        Log.e(TAG, "doUpdate: downloadurl " + SharePreferenceUtil.getString(this, "APKURL"));
        startActivity(intent);
    }

    /**
     * 分享信息
     */
    public void shareHelper(String id_share, String title_share, String desc_share, String imgurl_share, String shareurl_share, String shareurl1_share) {
        // Only stores the values in XUtil's static fields; nothing is sent. share_type and
        // share_thumb keep whatever values they had before.
        XUtil.share_id = id_share;
        XUtil.share_title = title_share;
        XUtil.share_desc = desc_share;
        XUtil.share_imgurl = imgurl_share;
        XUtil.share_arturl = shareurl_share;
        XUtil.share_url1 = shareurl1_share;
    }

    /**
     * 保存分享信息并分享到微信
     */
    public void shareCommon(String id_share, String title_share, String desc_share, String imgurl_share, String shareurl_share, String sharetype_share, Bitmap thumb_share) {
        // ShareContentWebpage takes its whole message from these statics, so every one must be set
        // before it runs.
        XUtil.share_type = sharetype_share;
        XUtil.share_id = id_share;
        XUtil.share_title = title_share;
        XUtil.share_desc = desc_share;
        XUtil.share_imgurl = imgurl_share;
        XUtil.share_arturl = shareurl_share;
        XUtil.share_thumb = thumb_share;
        ShareContentWebpage();
    }

    /**
     * Scales to exactly 99 by 99 pixels with separate x and y factors, so the aspect ratio is not
     * kept. For a 198 by 396 bitmap the factors are 0.5 and 0.25. Filtering is on, so the
     * downscaled pixels are smoothed rather than sampled.
     */
    public Bitmap createBitmapThumbnail(Bitmap bitMap) {
        int width = bitMap.getWidth();
        int height = bitMap.getHeight();
        // 设置想要的大小
        int newWidth = 99;
        int newHeight = 99;
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height,
                matrix, true);
        return newBitMap;
    }

    private void ShareContentWebpage() {
        // The API object is created once, but registerApp runs again on every share.
        if (api == null)
            api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        MMApplicationContext.setContext(this);
        String url = XUtil.share_arturl;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);

        msg.title = XUtil.share_title;
        msg.description = XUtil.share_desc;
        Bitmap bmp = XUtil.share_thumb;
        // The thumbnail must already be in XUtil.share_thumb, as shareCommon puts it there.
        msg.thumbData = Util.bmpToByteArray(bmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Type "4" posts to the WeChat timeline. Every other value, null included, sends to a chat
        // session.
        if ("4".equals(XUtil.share_type)) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }
        api.sendReq(req);
        // The report goes out right after sendReq returns, without waiting to learn whether the
        // share was completed.
        reportShare(XUtil.share_id, XUtil.share_type);
    }

    private String buildTransaction(String type) {
        // Returns the prefix followed by the current millisecond count, so consecutive requests
        // get distinct transaction ids unless they fall in the same millisecond.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private static void postToshareEvent() {
        Event.ShareEvent shareEvent = new Event.ShareEvent();
        EventBus.getDefault().post(shareEvent);
    }

    private void shareDiagLinster() {
        // Each share row and the cancel button call this activity's onClick, which is empty here.
        // A subclass must override onClick to act on them.
        share_select.setOnClickListener(this);
        share_select1.setOnClickListener(this);
        share_select2.setOnClickListener(this);
        share_select3.setOnClickListener(this);
        share_select4.setOnClickListener(this);
        share_canel.setOnClickListener(this);
    }

    private void doReturnShare() {
        // Shows a cancelable spinner; every callback below closes it, and closing it more than
        // once does nothing extra.
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharePreferenceUtil.getString(this, "uid"));
        params.put("article_id", id_helper);
        params.put("mobile_type", Build.MODEL);
        params.put("mobile_sys", Build.VERSION.RELEASE);
        params.put("source", sharetype_helper);
        Log.e(TAG, "mytestdoReturnShare: " + id_helper + "  shareType:" + sharetype_helper);
        // Joins each parameter name and its value with nothing between them, in alphabetical order
        // of the names, then uppercases the result. Keep this string in step with the map above
        // whenever a parameter is added or changed.
        String beforeEncrypt = "article_id" + id_helper + "mobile_sys" + Build.VERSION.RELEASE +
                "mobile_type" + Build.MODEL + "source" + sharetype_helper +
                "user_id" + SharePreferenceUtil.getString(this, "uid");
        // The signature is sent as an extra sign parameter and is not itself part of the signed
        // string.
        params.put("sign", XUtil.getHmacMd5Str(beforeEncrypt.toUpperCase(), "YOUR_SIGN_KEY"));
        XUtil.PostS("http://api.share-service.example/share.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                dismissWaitingDialog();
                Log.e(TAG, "mytestSHARERETURN: " + result.toString());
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
                // dismissWaitingDialog does nothing once the dialog is gone, so closing it here
                // after another callback already did is harmless.
                dismissWaitingDialog();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    }

    public void artDetailCommon(String id_share) {
        // Opens the article screen, passing the given id as the id extra.
        Intent intent = new Intent(this, ArtDetailActivity.class);
        intent.putExtra("id", id_share);
        startActivity(intent);
    }

    private static void postUpdateTabEvent() {
        Event.UpdateTabEvent tabEvent = new Event.UpdateTabEvent();
        EventBus.getDefault().post(tabEvent);
    }

    /**
     * Encodes the UTF-8 bytes of s with the nested codec below.
     */
    public static String base64Encode(String s) {
        Base64 base64 = new Base64();
        String encodeString = base64.encode(s);
        return encodeString;
    }

    /**
     * Hand-written Base64 that works on chars each holding one byte value, using the 64-character
     * alphabet in encodingChar. encode and decode are static, so the instance made in base64Encode
     * holds no state.
     */
    public static class Base64 {
        static final String encodingChar = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ ";

        public static String encode(String s) {
            // Re-reads the UTF-8 bytes as ISO-8859-1 so each char carries one byte value from 0 to
            // 255, which the six-bit shifts below rely on.
            s = new String(s.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
            char[] stringArray = getPaddedBytes(s);

            int sLength = stringArray.length;
            // Rounds up to whole three-byte groups: 4 bytes give 2 groups and 8 output characters.
            int numberOfBlocks = (sLength + 2) / 3;
            char array_out[] = new char[4];
            char array_out_result[] = new char[numberOfBlocks * 4];

            for (int i = 0; i < numberOfBlocks; i++) {
                convert3To4(stringArray, i * 3, array_out);
                for (int j = 0; j < array_out.length; j++) {
                    // Each six-bit value from 0 to 63 indexes the alphabet. For example, "Man"
                    // splits into 19, 22, 5 and 46, which gives TWFu.
                    array_out_result[i * 4 + j] = encodingChar.charAt(array_out[j]);

                }
            }
            // The number of zero chars added by getPaddedBytes equals the number of trailing
            // characters to replace with '='. For 4 input bytes it is 2, so the output ends in ==.
            int numberPaddedBytes = stringArray.length - s.length();
            for (int i = array_out_result.length - numberPaddedBytes; i < array_out_result.length; i++) {
                array_out_result[i] = '=';

            }
            String out = new String(array_out_result);
            return out;

        }

        private static char[] getPaddedBytes(String s) {
            char[] char_stringArray = s.toCharArray();
            // The length is rounded up to a multiple of three. The extra slots stay '\0', so they
            // add only zero bits to the last group.
            char[] char_stringArray_padded = new char[((char_stringArray.length + 2) / 3) * 3];
            System.arraycopy(char_stringArray, 0, char_stringArray_padded, 0, char_stringArray.length);
            return char_stringArray_padded;
        }

        private static void convert3To4(char[] stringArray, int startPosition, char[] array_out) {
            // Splits three 8-bit values into four 6-bit values: the first's top six bits, its low
            // two with the second's top four, the second's low four with the third's top two, and
            // the third's low six.
            array_out[0] = (char) (stringArray[startPosition] >>> 2);
            array_out[1] = (char) ((stringArray[startPosition] & 3) << 4 | (stringArray[startPosition + 1]) >>> 4);
            array_out[2] = (char) ((stringArray[startPosition + 1] & 15) << 2 | (stringArray[startPosition + 2]) >>> 6);
            array_out[3] = (char) (stringArray[startPosition + 2] & 63);
        }

        public static String decode(String s) {
            // Input must be whole four-character groups; any other length throws.
            if (s.length() % 4 != 0) {
                throw new RuntimeException("valid Base64 codes have a multiple of 4 characters ");
            }

            int numberOfBlocks = s.length() / 4;

            int numberOfpaddingChars = 0;
            // One or two trailing '=' mark padding bytes, which are later dropped from the end of
            // the output.
            if (s.endsWith("==")) {
                numberOfpaddingChars = 2;

            } else if (s.endsWith("=")) {
                numberOfpaddingChars = 1;

            }

            byte array_in[] = new byte[4];
            byte[] array_out = new byte[numberOfBlocks * 3];

            for (int i = 0; i < numberOfBlocks; i++) {
                for (int j = 0; j < array_in.length; j++) {
                    array_in[j] = (byte) encodingChar.indexOf(s.charAt(i * 4 + j));
                    // A character outside the alphabet, '=' among them, makes indexOf return -1,
                    // which is read as 0.
                    array_in[j] = (byte) Math.max(0, array_in[j]);
                }
                convert4To3(array_in, array_out, i * 3);
            }

            // The bytes become a String through the platform default charset, not through
            // ISO-8859-1 as in encode.
            String out = new String(array_out, 0, array_out.length - numberOfpaddingChars);
            return out;
        }

        private static void convert4To3(byte[] array_in, byte[] array_out, int startPosition) {
            // Reverses convert3To4 by regrouping four 6-bit values into three bytes.
            array_out[startPosition] = (byte) (array_in[0] << 2 | array_in[1] >>> 4);
            array_out[startPosition + 1] = (byte) ((array_in[1] & 15) << 4 | array_in[2] >>> 2);
            array_out[startPosition + 2] = (byte) ((array_in[2] & 3) << 6 | array_in[3]);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Writes the bitmap as car_zz.png in the external storage root, replacing any earlier file. It
     * returns that file even when writing failed. The quality value 90 has no effect for PNG,
     * which is lossless.
     */
    public File savePicture(Bitmap bitmap) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File file = new File(path);
        File f = new File(file, "car_zz.png");
        if (!file.exists()) {
            file.mkdirs();
        }
        // try-with-resources closes the stream on every path. FileNotFoundException must be caught
        // before IOException because it is a subclass of it.
        try (FileOutputStream out = new FileOutputStream(f)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return f;

    }

    /**
     * 发起手Q客户端申请加群流程
     *
     * @param key 由官网生成的key
     */
    public void joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended to an address that is already URL-encoded, so it is placed as given
        // and must not itself need escaping.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            Log.e(TAG, "joinQQGroup: start!!");
        } catch (Exception e) {
// 未安装手Q或安装的版本不支持
            e.printStackTrace();
            // Reached when startActivity throws because no installed app handles the URI, for
            // example when QQ is absent. The user sees a toast instead.
            Toast.makeText(this, "没有安装QQ应用", Toast.LENGTH_SHORT).show();
            Log.e(TAG, "joinQQGroup:faild!!");

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a spinner that is still showing, so it is not left attached to the window of a
        // destroyed activity.
        dismissWaitingDialog();
    }

    /*电话需要动态获取*/
    @TargetApi(Build.VERSION_CODES.M)
    public static final void applPhonePermissions(Activity activity) {
        // Runtime permission requests apply from Android M onward. The result arrives in the
        // activity's onRequestPermissionsResult with AppUtils.MY_PERMISSIONS_REQUEST_CALL_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, AppUtils.MY_PERMISSIONS_REQUEST_CALL_PHONE);//自定义的code
            }
        }
    }

    /*
    处理软键盘早内部点击时候的响应事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the down event decides whether to hide the keyboard, and that event is still
        // dispatched normally afterwards.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            // isShouldHideInput returns true only for a non-null EditText, so v can be used safely
            // when its window token is read.
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        // Other events take the default Activity path: the window's views get the event first, and
        // onTouchEvent runs only when none of them consumes it.
        return onTouchEvent(ev);
    }

    /**
     * Returns true when v is an EditText and the touch falls outside its rectangle in window
     * coordinates. The comparisons are strict, so edges count as outside. For a field at left 10,
     * top 100 and size 200 by 50, a touch at (50, 120) gives false and one at (50, 300) gives
     * true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);

            int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event
                    .getY() < bottom);
        }
        return false;
    }

    /**
     * 记录分享信息并上报分享结果
     */
    public void reportShare(String id, String sharetype) {
        Log.e(TAG, "doReturnShare:reportShare: ");
        // These fields carry the values into doReturnShare, which takes no arguments.
        id_helper = id;
        sharetype_helper = sharetype;
        doReturnShare();
    }
    //for umeng statistics
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause below.
        MobclickAgent.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(mContext);
    }
}
