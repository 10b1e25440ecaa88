/*
 * Base fragment that gives subclasses a blocking progress dialog, a bottom share sheet and several
 * ways to share: WeChat SDK webpage messages, Umeng ShareAction to QQ or QZone, and explicit
 * ACTION_SEND intents that carry a downloaded image. Share parameters travel between steps through
 * static XUtil fields rather than arguments, so shareHelper (or shareCommon) must fill them before
 * a sheet button is clicked. onClick routes each button to a background image download feeding
 * share_handler, a message to handler, or toShare. Most paths end in reportShare, which posts a
 * signed report to the server, and Umeng page timing follows onResume and onPause.
 */
package com.rennelin.sina.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rennelin.sina.R;
import com.rennelin.sina.activity.DownloadActivity;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.rennelin.sina.update.utils.PixelUtil;
import com.rennelin.sina.view.RotateLoading;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import com.tencent.mm.sdk.platformtools.Util;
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

public class BaseFragment extends Fragment implements View.OnClickListener {

  private static final String TAG = "BaseFragment";
  /**
   * Fragment Arguments
   */
  protected Bundle myBundle;

  /**
   * Set in onAttach by casting the context, so this fragment assumes an Activity host.
   */
  protected Activity mActivity;

  /**
   * The one waiting dialog; null when none is open, because each start call dismisses the previous
   * dialog before creating a new one.
   */
  private ProgressDialog mWaitDlg = null;

  /**
   * Share sheet built anew by getDialog on every shareHelper call; the cancel row dismisses it.
   */
  Dialog dialog;

  /**
   * Rows 1 and 2 are the WeChat pair and rows 3 and 4 the QQ pair, chosen by XUtil.type in
   * getDialog.
   */
  RelativeLayout share_select1, share_select2, share_select3, share_select4, share_canel;

  TextView share_title_tv;

  /**
   * Filled by reportShare just before doReturnShare runs; sharetype_helper becomes the "source"
   * request parameter, while id_helper is only logged.
   */
  private String id_helper, sharetype_helper;

  /**
   * Last 99x99 thumbnail made by share_handler and passed to shareCommon.
   */
  private Bitmap bitmap_helper;

  /**
   * Created with no Looper argument, so it runs on the thread that built the fragment; it receives
   * the bitmap posted by getHttpHelperBitmap and turns it into a WeChat webpage share.
   */
  private Handler share_handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      Bitmap bitmap = (Bitmap) msg.obj;
      bitmap_helper = createBitmapThumbnail(bitmap);
      // Rewrites the XUtil fields with their own values; the one real change is share_thumb, which
      // becomes the thumbnail.
      shareCommon(XUtil.share_id, XUtil.share_title, XUtil.share_desc, XUtil.share_imgurl, XUtil.share_arturl, XUtil.share_type, bitmap_helper);
      if (share_handler != null){
        // Drops any other pending bitmaps so only the first one handled is shared.
        share_handler.removeCallbacksAndMessages(null);
      }
    }
  };

  /**
   * Created lazily on the first webpage share and reused afterwards.
   */
  private IWXAPI api = null;

  /**
   * Only written by shareCommon.
   */
  String img_url;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over arguments; this still recovers the arguments after recreation because
    // onSaveInstanceState copied myBundle into outState.
    myBundle = savedInstanceState == null ? getArguments() : savedInstanceState;
    if (myBundle == null) {
      // Empty fallback so subclasses can read myBundle without null checks.
      myBundle = new Bundle();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    if (myBundle != null) {
      // Copies the arguments into saved state before super, so onCreate can read them back from
      // savedInstanceState.
      outState.putAll(myBundle);
    }
    super.onSaveInstanceState(outState);
  }

  /**
   * cancelable only controls the back key, since touching outside never cancels; the previous
   * dialog is dismissed first so at most one exists.
   */
  public void startWaitingDialog(boolean cancelable) {
    dismissWaitingDialog();
    mWaitDlg = new ProgressDialog(getActivity(), R.style.MyDialog);

    Window window = mWaitDlg.getWindow();
    mWaitDlg.setIndeterminate(true);
    mWaitDlg.setCancelable(cancelable);
    mWaitDlg.setCanceledOnTouchOutside(false);
    //设置对话框背景透明度
    WindowManager.LayoutParams wl = window.getAttributes();
    // The dialog is shown before its attributes are changed, so the alpha and dim values are
    // pushed again through setAttributes.
    mWaitDlg.show();
    wl.alpha = 1.0f;//这句就是设置窗口里控件的透明度的．０.０全透明．1.0不透明．
    wl.dimAmount = 0.6f;//这句是背景透明度
    //必须把LayoutParams重新设置一次
    window.setAttributes(wl);
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
    // Replaced for every new dialog so dismissWaitingDialog stops the spinner of the dialog it
    // closes.
    rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);

    mWaitDlg.setContentView(view);
    rotateLoading.start();
  }

  private RotateLoading rotateLoading;

  private TextView load_tv;

  /**
   * Same as startWaitingDialog but also shows load_tv with the given text.
   */
  public void startWaitingDialogText(boolean cancelable, String value) {
    dismissWaitingDialog();
    mWaitDlg = new ProgressDialog(getActivity(), R.style.MyDialog);

    Window window = mWaitDlg.getWindow();
    mWaitDlg.setIndeterminate(true);
    mWaitDlg.setCancelable(cancelable);
    mWaitDlg.setCanceledOnTouchOutside(false);
    //设置对话框背景透明度
    WindowManager.LayoutParams wl = window.getAttributes();
    mWaitDlg.show();
    wl.alpha = 1.0f;//这句就是设置窗口里控件的透明度的．０.０全透明．1.0不透明．
    wl.dimAmount = 0.6f;//这句是背景透明度
    //必须把LayoutParams重新设置一次
    window.setAttributes(wl);
    View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog, null);
    rotateLoading = (RotateLoading) view.findViewById(R.id.rotateloading);
    load_tv = (TextView) view.findViewById(R.id.load_tv);
    load_tv.setVisibility(View.VISIBLE);
    load_tv.setText(value);
    mWaitDlg.setContentView(view);
    rotateLoading.start();
  }

  public void dismissWaitingDialog() {
    // Only acts while the dialog is visible; the network callbacks call this from both onSuccess
    // and onFinished, and the second call does nothing because mWaitDlg is already null.
    if (mWaitDlg != null && mWaitDlg.isShowing()) {
      rotateLoading.stop();
      mWaitDlg.dismiss();
      mWaitDlg = null;
    }
  }

  /**
   * Saves the share data into the static XUtil fields that every later share step reads, then
   * opens the sheet. The share_type argument goes into XUtil.share_url1, which handler later uses
   * as the QQ target URL, and share_position goes into XUtil.type, which picks the visible rows;
   * XUtil.share_type is not set here.
   */
  public void shareHelper(String share_id, String share_title, String share_textcontent, String share_imgurl, String share_arturl, String share_type, String share_position) {
    XUtil.share_id = share_id;
    XUtil.share_title = share_title;
    XUtil.share_desc = share_textcontent;
    XUtil.share_imgurl = share_imgurl;
    XUtil.share_arturl = share_arturl;
    XUtil.share_url1 = share_type;
    XUtil.type = share_position;
    getDialog();
  }


  /**
   * Asks the server for a group key for the stored uid; status 200 opens the join intent with that
   * key, and any other status shows the server's info text as a toast.
   */
  public void getQQGroup() {
    MobclickAgent.onEvent(getActivity(), "010");
    startWaitingDialog(true);
    Map<String, String> map = new HashMap<String, String>();
    map.put("user_id", SharePreferenceUtil.getString(getActivity(), "uid"));
    map.put("platform", "android");
    // The sign is an HMAC-MD5 of each key and value joined in alphabetical key order, then
    // upper-cased: for uid 42 the signed text is PLATFORMANDROIDUSER_ID42.
    map.put("sign",XUtil.getHmacMd5Str(("platform"+"android"+"user_id"+SharePreferenceUtil.getString(getActivity(), "uid")).toUpperCase(),"HMAC_KEY_PLACEHOLDER"));
    Log.e("mytest", "获取QQ群 " + SharePreferenceUtil.getString(getActivity(), "uid"));
    XUtil.PostS("http://api.backend.example/add_q_group.php", map, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String result) {
        dismissWaitingDialog();
        Log.e("mytest", "列表的数据看这个！    " + result.toString());

        try {
          JSONObject jsonObject = new JSONObject(result);
          // If status or info is missing, getInt or getString throws, and the catch only logs, so
          // the user sees no message.
          int status = jsonObject.getInt("status");
          String info = jsonObject.getString("info");
          if (200 == status) {
            String key = jsonObject.getString("key");
            Log.e(TAG, "onSuccess: get qq key:  " + key);
            joinQQGroup(key);
          } else {
            Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
          }
        } catch (JSONException e) {
          dismissWaitingDialog();
          Log.e("mytest", "result error:" + e.toString());

          e.printStackTrace();
        }
      }

      @Override
      public void onError(Throwable ex, boolean isOnCallback) {
        dismissWaitingDialog();
        Log.e(TAG, "onError:add group ");

        ex.printStackTrace();
      }

      @Override
      public void onCancelled(Callback.CancelledException cex) {
        dismissWaitingDialog();
        Log.e(TAG, "onCancelled: add group");

      }

      @Override
      public void onFinished() {
        dismissWaitingDialog();
        Log.e(TAG, "onFinished: add group");

      }
    });

  }

  /**
   * Posts an empty ShareEvent on the app's EventBus.
   */
  private static void postToshareEvent() {
    Event.ShareEvent event = new Event.ShareEvent();
    EventBus.getDefault().post(event);
  }

  /**
   * Network I/O has to run off the main thread, so the image at XUtil.share_imgurl is fetched on a
   * new thread and handed to share_handler. If the image fails to decode to a bitmap, or any I/O
   * error occurs, the share stops silently.
   */
  private void getHttpHelperBitmap() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(XUtil.share_imgurl);
          InputStream inputStream = url.openStream();
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream); // 将输入流解析成bitmap
          inputStream.close();
          if (bitmap != null) {
            Message message = new Message();
            message.obj = bitmap;
            if (share_handler != null) share_handler.sendMessage(message);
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
   * Builds the bottom share sheet. XUtil.type "1" shows rows 1 and 2, and "2" shows rows 3 and 4;
   * any other value, null or empty, keeps the layout's own visibility.
   */
  private void getDialog() {

    dialog = new Dialog(getActivity(), R.style.MyDialog);

    View view = LayoutInflater.from(getActivity()).inflate(R.layout.show_to_up1, null);

    share_select1 = (RelativeLayout) view.findViewById(R.id.share_select1);

    share_select2 = (RelativeLayout) view.findViewById(R.id.share_select2);

    share_select3 = (RelativeLayout) view.findViewById(R.id.share_select3);

    share_select4 = (RelativeLayout) view.findViewById(R.id.share_select4);

    share_canel = (RelativeLayout) view.findViewById(R.id.share_canel);

    share_title_tv = (TextView) view.findViewById(R.id.share_title_tv);

    share_title_tv.setText("通过以下方式分享");

    if (XUtil.type != null && !XUtil.type.equals("")) {
      if (XUtil.type.equals("1")) {
        share_select1.setVisibility(View.VISIBLE);
        share_select2.setVisibility(View.VISIBLE);
        share_select3.setVisibility(View.GONE);
        share_select4.setVisibility(View.GONE);
      } else if (XUtil.type.equals("2")) {
        share_select1.setVisibility(View.GONE);
        share_select2.setVisibility(View.GONE);
        share_select3.setVisibility(View.VISIBLE);
        share_select4.setVisibility(View.VISIBLE);
      }
    }
    // Wires only the pair chosen by type "1"; any other value, null included, wires rows 3 and 4.
    shareDiagLinster();

    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        dialog.dismiss();
      }
    });

    dialog.setContentView(view);

    dialog.show();

    DisplayMetrics dm = PixelUtil.getDisplay(getActivity());

    int width = dm.widthPixels;

    dialog.getWindow().setGravity(Gravity.BOTTOM);

    // Full screen width from PixelUtil and bottom gravity make the sheet span the bottom edge;
    // height wraps the content.
    dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);

    dialog.getWindow().setWindowAnimations(R.style.PopupAnimation);

  }

  private void shareDiagLinster() {
    if ("1".equals(XUtil.type)) {
      share_select1.setOnClickListener(this);

      share_select2.setOnClickListener(this);

    } else {
      share_select3.setOnClickListener(this);

      share_select4.setOnClickListener(this);

    }

    share_canel.setOnClickListener(this);

  }

  /**
   * Opens DownloadActivity through doUpdate.
   */
  public void updateHelperVersion() {
    doUpdate();

  }

  public void getHelperVersion() {

    Intent intent = new Intent();

    intent.setAction("com.sharehelp.action1");

    intent.putExtra("get_version", "1");

    // Started through the Activity, so the result with code 1002 reaches the host activity's
    // onActivityResult, not this fragment's.
    getActivity().startActivityForResult(intent, 1002);

  }

  /*
   * - APP分享一个webPage
   */
  private void ShareContentWebpage() {
    // Reuses the API object after the first call, but the app id is registered again on every
    // share.
    if (api == null) {
      api = WXAPIFactory.createWXAPI(getActivity(), "WX_APP_ID_PLACEHOLDER", true);
    }
    // 将应用的appId注册到微信
    api.registerApp("WX_APP_ID_PLACEHOLDER");
    MMApplicationContext.setContext(getActivity());
    // 初始化一个WXWebpageObject对象
    WXWebpageObject webpage = new WXWebpageObject();
    // 填写网页的url
    webpage.webpageUrl = XUtil.share_arturl;

    // 用WXWebpageObject对象初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage(webpage);
    // 填写网页标题、描述、位图
    msg.title = XUtil.share_title;
    msg.description = XUtil.share_desc;
        // Thumbnail bytes come from XUtil.share_thumb, which shareCommon sets just before calling
        // here.
        msg.thumbData = Util.bmpToByteArray(XUtil.share_thumb,true);

    // 构造一个Req
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // Gives "webpage" followed by the current millisecond count, so two requests only collide
    // within the same millisecond.
    req.transaction = buildTransaction("webpage");
    // transaction字段用于唯一标识一个请求
    req.message = msg;

    // share_type "4", set by row 2, sends to the timeline scene; any other value, such as row 1's
    // "1", sends to a chat session.
    if ("4".equals(XUtil.share_type)) {
      req.scene = SendMessageToWX.Req.WXSceneTimeline;
    } else {
      req.scene = SendMessageToWX.Req.WXSceneSession;
    }

    // 调用api接口发送数据到微信
    api.sendReq(req);

    // Reported as soon as the request is handed to WeChat, not when the user finishes, using
    // share_type as the source code.
    reportShare(XUtil.share_id, XUtil.share_type);
  }

  private String buildTransaction(final String type) {
    // A null type yields the bare millisecond count.
    return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }

  /**
   * Stores every share field in XUtil, thumbnail included, and sends the WeChat webpage message
   * built from them.
   */
  public void shareCommon(String id, String title, String desc, String imgurl, String arturl, String type, Bitmap bitmap) {

    XUtil.share_type = type;
    XUtil.share_id = id;
    XUtil.share_title = title;
    XUtil.share_desc = desc;
    XUtil.share_imgurl = imgurl;
    img_url = imgurl;
    XUtil.share_arturl = arturl;
    XUtil.share_thumb = bitmap;

    ShareContentWebpage();
  }


  /**
   * Used by the Umeng actions in handler. Each platform gets its own analytics event and report
   * source: WEIXIN "1", QQ "2", QZONE "3", WEIXIN_CIRCLE "4", the same codes onActivityResult
   * uses.
   */
  private UMShareListener shareListener = new UMShareListener() {
    @Override
    public void onResult(SHARE_MEDIA platform) {

      Log.e("mytest", "share success onResult: ");
      switch (platform) {

        case QQ:

          MobclickAgent.onEvent(getActivity(), "129");

          reportShare(XUtil.share_id, "2");

          Toast.makeText(getActivity(), "QQ分享成功了!", Toast.LENGTH_SHORT).show();

          break;
        case WEIXIN:

          MobclickAgent.onEvent(getActivity(), "127");

          reportShare(XUtil.share_id, "1");

          Toast.makeText(getActivity(), "微信分享成功了!", Toast.LENGTH_SHORT).show();

          break;
        case WEIXIN_CIRCLE:

          MobclickAgent.onEvent(getActivity(), "128");

          reportShare(XUtil.share_id, "4");

          Toast.makeText(getActivity(), "微信朋友圈分享成功了!", Toast.LENGTH_SHORT).show();

          break;
        case QZONE:

          MobclickAgent.onEvent(getActivity(), "130");

          reportShare(XUtil.share_id, "3");

          Toast.makeText(getActivity(), "QQ空间分享成功了!", Toast.LENGTH_SHORT).show();

          break;
        default:
          break;
      }


    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {

      // Closes the host activity before the failure toast is shown.
      getActivity().finish();

      Toast.makeText(getActivity(), "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {

      Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();

    }
  };

  /**
   * Passes the APK address stored in preferences under "APKURL" to DownloadActivity.
   */
  public void doUpdate() {
    Intent intent = new Intent(getActivity(), DownloadActivity.class);
    intent.putExtra("download_url", SharePreferenceUtil.getString(getActivity(), "APKURL"));
    startActivity(intent);
  }


  /**
   * Sends the share report. The sign uses the same scheme as getQQGroup: keys in alphabetical
   * order with their values, upper-cased. Release 9, model X, source 1, type 0 and uid 42 give
   * MOBILE_SYS9MOBILE_TYPEXSOURCE1TYPE0USER_ID42, so adding a parameter means adding it to this
   * string too.
   */
  private void doReturnShare() {
    startWaitingDialog(true);
    Map<String, String> map = new HashMap<>();
    map.put("user_id", SharePreferenceUtil.getString(getActivity(), "uid"));
    map.put("mobile_type", Build.MODEL);
    map.put("mobile_sys", Build.VERSION.RELEASE);
    map.put("source", sharetype_helper);
    map.put("type", XUtil.taskCallBackType + "");
    Log.e(TAG, "mytestdoReturnShare: " + id_helper + "  shareType:" + sharetype_helper);
    map.put("sign", XUtil.getHmacMd5Str(("mobile_sys" + Build.VERSION.RELEASE + "mobile_type" + Build.MODEL + "source" + sharetype_helper + "type" + XUtil.taskCallBackType + "user_id" + SharePreferenceUtil.getString(getActivity(), "uid")).toUpperCase(), "HMAC_KEY_PLACEHOLDER"));

    XUtil.PostS("http://api.backend.example/share_shoutu.php", map, new Callback.CommonCallback<String>() {
      @Override
      public void onSuccess(String s) {
        dismissWaitingDialog();
        // The response is only logged; nothing in this fragment depends on it.
        Log.e(TAG, "mytestSHARERETURN: " + s.toString());
      }

      @Override
      public void onError(Throwable throwable, boolean b) {
        dismissWaitingDialog();
        throwable.printStackTrace();
      }

      @Override
      public void onCancelled(Callback.CancelledException e) {
        dismissWaitingDialog();
      }

      @Override
      public void onFinished() {
        dismissWaitingDialog();
      }
    });

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Log.e(TAG, "onActivityResult: requestCode:" + requestCode + "  resultCode:" + resultCode);
    // Every result goes to Umeng first so its share callbacks can fire.
    UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);

    // Codes 10003 to 10006 match the four intent share methods, and each reports whatever the
    // resultCode is; 10001 and 10002 are accepted but do nothing.
    if (requestCode == 10001 || requestCode == 10002) {
    } else if (requestCode == 10003) {
      reportShare(XUtil.share_id, "1");
    } else if (requestCode == 10004) {
      reportShare(XUtil.share_id, "4");
    } else if (requestCode == 10005) {
      reportShare(XUtil.share_id, "2");
    } else if (requestCode == 10006) {
      reportShare(XUtil.share_id, "3");
    }
  }

  /**
   * The key is appended to an already URL-encoded link; if no installed app handles the intent,
   * startActivity throws and the error is only logged.
   */
  public void joinQQGroup(String key) {
    Intent intent = new Intent();
    intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
    try {
      startActivity(intent);
      Log.e(TAG, "joinQQGroup: start!!");
    } catch (Exception e) {
      // 未安装手Q或安装的版本不支持
      e.printStackTrace();
      Log.e(TAG, "joinQQGroup:faild!!");
    }
  }

  /**
   * Posts an empty UpdateTabEvent on the app's EventBus.
   */
  private static void postUpdateTabEvent() {
    Event.UpdateTabEvent event = new Event.UpdateTabEvent();
    EventBus.getDefault().post(event);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Nulling the handlers clears queued messages, and because the download threads check
    // share_handler for null, a download that finishes later no longer sends its bitmap.
    dismissWaitingDialog();
    if (handler != null){
      handler.removeCallbacksAndMessages(null);
      handler = null;
    }

    if (share_handler != null){
      share_handler.removeCallbacksAndMessages(null);
      share_handler = null;
    }


  }

  /**
   * msg.obj is the boxed Integer from onClick: 1 shares to QQ, any other value to QZone. A
   * non-empty XUtil.share_url1 adds the description and target URL; otherwise only the title and
   * image are sent.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      int type = (int) msg.obj;
      if (type == 1) {
        if (XUtil.share_url1 != null && !XUtil.share_url1.isEmpty()) {
          new ShareAction(getActivity())
                  .setPlatform(SHARE_MEDIA.QQ)
                  .withTitle(XUtil.share_title)
                  .withText(XUtil.share_desc)
                  .withMedia(new UMImage(getActivity(), XUtil.share_imgurl))
                  .withTargetUrl(XUtil.share_url1)
                  .setCallback(shareListener)
                  .share();
        } else {
          new ShareAction(getActivity())
                  .setPlatform(SHARE_MEDIA.QQ)
                  .withTitle(XUtil.share_title)
                  .withMedia(new UMImage(getActivity(), XUtil.share_imgurl))
                  .setCallback(shareListener)
                  .share();
        }
      } else {
        if (XUtil.share_url1 == null || XUtil.share_url1.isEmpty()) {
          new ShareAction(getActivity())
                  .setPlatform(SHARE_MEDIA.QZONE)
                  .withTitle(XUtil.share_title)
                  .withMedia(new UMImage(getActivity(), XUtil.share_imgurl))
                  .setCallback(shareListener)
                  .share();
        } else {
          new ShareAction(getActivity())
                  .setPlatform(SHARE_MEDIA.QZONE)
                  .withTitle(XUtil.share_title)
                  .withText(XUtil.share_desc)
                  .withMedia(new UMImage(getActivity(), XUtil.share_imgurl))
                  .withTargetUrl(XUtil.share_url1)
                  .setCallback(shareListener)
                  .share();
        }
      }
      // Clears any further queued clicks so only the one handled shares.
      if (handler != null){
        handler.removeCallbacksAndMessages(null);
      }
    }
  };

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host context is not an Activity.
    mActivity = (Activity) context;
  }

  /**
   * Scales each axis separately to exactly 99x99 without keeping the aspect ratio: a 396x198 image
   * gives scales 0.25 and 0.5.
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
    Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
    return newBitMap;
  }

  /**
   * Records id and source for doReturnShare, which reads them from the fields and starts the
   * report request.
   */
  public void reportShare(String id, String sharetype) {
    Log.e(TAG, "doReturnShare:reportShare: ");
    id_helper = id;
    sharetype_helper = sharetype;
    doReturnShare();
  }

  /**
   * 1 goes to the ShareImgUI component with code 10003, 2 to ShareToTimeLineUI with 10004, 3 to QQ
   * with 10005 and 4 to QZone with 10006; other values do nothing, and only case 2 is wrapped in a
   * try.
   */
  public void toShare(int shareType) {
    if (shareType == 1) {
      shareToWeChat();
    } else if (shareType == 2) {
      try {
        shareToWeChatFriend();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else if (shareType == 3) {
      shareToQQ();
    } else if (shareType == 4) {
      shareToQQZone();
    }
  }

  private void shareToQQ() {
    // Downloads and saves the image off the main thread, then sends it to a fixed activity through
    // an explicit component.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(XUtil.share_imgurl);
          InputStream inputStream = url.openStream();
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream); // 将输入流解析成bitmap
          inputStream.close();
          if (bitmap != null) {
            //分享图片到QQ好友
            File file = savePicture(bitmap);
            Uri imgUri;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
              imgUri = FileProvider.getUriForFile(getActivity(), "com.rennelin.sina.fileprovider", file);
            } else {
              imgUri = Uri.fromFile(file);
            }
            Log.e(TAG,"run: share: "+ file+ "imgurl: " + imgUri);
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share_intent.setComponent(new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"));
            share_intent.setType("image/*");
            //添加分享内容标题
            share_intent.putExtra("Kdescription", XUtil.share_title);
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            // The request code lets onActivityResult report source "2" when control returns.
            startActivityForResult(share_intent, 10005);
          }

        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  private void shareToQQZone() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(XUtil.share_imgurl);
          InputStream inputStream = url.openStream();
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream); // 将输入流解析成bitmap
          inputStream.close();
          if (bitmap != null) {
            File file = savePicture(bitmap);
            Uri imgUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), "com.rennelin.sina.fileprovider", file) : Uri.fromFile(file);
            Intent share_intent = new Intent();
            // Sets only the package, so the system picks the matching ACTION_SEND activity inside
            // it; code 10006 reports source "3".
            share_intent.setPackage("com.tencent.mobileqq");
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType("image/*");
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加分享内容标题
            share_intent.putExtra("Kdescription", XUtil.share_title);
            ArrayList<String> imageUris = new ArrayList<String>();
            imageUris.add(imgUri.getPath());  //添加分享内容
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            startActivityForResult(share_intent, 10006);
          }

        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  private void shareToWeChat() {

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(XUtil.share_imgurl);
          InputStream inputStream = url.openStream();
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream); // 将输入流解析成bitmap
          inputStream.close();
          if (bitmap != null) {
            //分享图片到微信好友
            File file = savePicture(bitmap);
            Uri imgUri;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
              imgUri = FileProvider.getUriForFile(getActivity(), "com.rennelin.sina.fileprovider", file);
            } else {
              imgUri = Uri.fromFile(file);
            }
            Log.e(TAG,"run: share: "+ file+ "imgurl: " + imgUri);
            Intent share_intent = new Intent(Intent.ACTION_SEND);
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Explicit WeChat component; code 10003 makes onActivityResult report source "1".
            share_intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"));
            share_intent.setType("image/*");
            //添加分享内容标题
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            share_intent.putExtra("Kdescription", XUtil.share_title);
            startActivityForResult(share_intent, 10003);
          }

        } catch (MalformedURLException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }).start();
  }

  private void shareToWeChatFriend() {

    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          URL url = new URL(XUtil.share_imgurl);
          InputStream inputStream = url.openStream();
          Bitmap bitmap = BitmapFactory.decodeStream(inputStream); // 将输入流解析成bitmap
          inputStream.close();
          if (bitmap != null) {
            File file = savePicture(bitmap);
            Uri imgUri;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
              imgUri = FileProvider.getUriForFile(getActivity(), "com.rennelin.sina.fileprovider", file);
            } else {
              imgUri = Uri.fromFile(file);
            }
            Intent share_intent = new Intent();
            // Explicit timeline component; code 10004 makes onActivityResult report source "4".
            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
            share_intent.setComponent(comp);
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType("image/*");
            share_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //添加分享内容标题
            share_intent.putExtra("Kdescription", XUtil.share_title);
            ArrayList<String> imageUris = new ArrayList<String>();
            imageUris.add(imgUri.getPath());  //添加分享内容
            share_intent.putExtra(Intent.EXTRA_STREAM, imgUri);
            startActivityForResult(share_intent, 10004);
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
   * Writes the bitmap as a PNG named by the current millisecond count into an "images" folder
   * under the app's external cache directory. PNG is lossless, so the quality value 90 has no
   * effect. A write error is only printed and the File is still returned.
   */
  public File savePicture(Bitmap bitmaps) {

    // Also makes sure an "images" folder exists at the external storage root.
    File appDir_app = new File(Environment.getExternalStorageDirectory(), "images");
    if (!appDir_app.exists()) {
      Log.e(TAG,"mkdir begin:"+appDir_app.getAbsolutePath());
      appDir_app.mkdirs();
    }

    // 首先保存图片
    String depath_app = getActivity().getApplicationContext().getExternalCacheDir().getPath() + File.separator + "images";
    File appDir_path = new File(depath_app);
    File file_app = new File(appDir_path, System.currentTimeMillis() + ".png");
    if (!appDir_path.exists()) {
      appDir_path.mkdirs();
    }
    try (FileOutputStream fos = new FileOutputStream(file_app)) {
      bitmaps.compress(Bitmap.CompressFormat.PNG, 90, fos);
      fos.flush();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return file_app;
  }

  protected boolean isAppOtherInstalled() {

    // True when any of ten fixed package names is installed; onClick uses this with share_arturl
    // to choose the WeChat SDK webpage path over image intents.
    if (isAppInstalled("com.tencent.mobileqq") || isAppInstalled("com.tencent.mtt") || isAppInstalled("com.ss.android.article.news")
        || isAppInstalled("com.sina.weibo") || isAppInstalled("com.baidu.searchbox") || isAppInstalled("com.UCMobile") || isAppInstalled("com.UCMobile.ac") || isAppInstalled("com.UCMobile.dev")
        || isAppInstalled("com.UCMobile.x86") || isAppInstalled("com.UCMobile.love")) {

      return true;
    } else {

      return false;

    }

  }


  /**
   * Scans every installed package for the same package name that shareToQQ targets; a null list
   * counts as not installed.
   */
  protected boolean isQQClientAvailable() {
    final PackageManager packageManager = getActivity().getPackageManager();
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


  protected boolean isAppInstalled(String appPackageName) {

    PackageInfo packageInfo = null;

    try {

      // getPackageInfo throws NameNotFoundException for a missing package, leaving packageInfo
      // null so the method returns false.
      packageInfo = getActivity().getPackageManager().getPackageInfo(appPackageName, 0);

    } catch (PackageManager.NameNotFoundException e) {

      e.printStackTrace();

    }

    if (packageInfo == null) {

      return false;

    } else {

      return true;

    }

  }

  @Override
  public void onResume() {
    super.onResume();

    // Every subclass reports under the same page name.
    MobclickAgent.onPageStart("BaseFragment");

    MobclickAgent.onResume(getActivity());

  }

  @Override
  public void onPause() {
    super.onPause();

    MobclickAgent.onPageEnd("BaseFragment");

    MobclickAgent.onPause(getActivity());

  }

  @Override
  public void onClick(View v) {

    // Subclasses can register their own back_iv view with this listener to post
    // WebViewReturnEvent.
    switch (v.getId()) {

      case R.id.back_iv:
        Event.WebViewReturnEvent webViewReturnEvent = new Event.WebViewReturnEvent();
        EventBus.getDefault().post(webViewReturnEvent);
        break;

      case R.id.share_select1:
        // Row 1 needs WeChat installed. If any listed app is also present and an article URL
        // exists, share_type becomes "1" and the thumbnail download leads to an SDK webpage share;
        // otherwise the image is sent with toShare(1).
        if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
        if (isAppOtherInstalled()) {
          if (XUtil.share_arturl == null || XUtil.share_arturl.equals("")) {
            toShare(1);
          } else {
            XUtil.share_type = "1";
            getHttpHelperBitmap();
          }
        } else {
          toShare(1);
        }
      } else {
        Toast.makeText(getActivity(), "请安装微信应用", Toast.LENGTH_SHORT).show();
      }
      break;

      case R.id.share_select2:
        // Same as row 1 but uses share_type "4" (timeline scene) or toShare(2).
        if (UMShareAPI.get(getActivity()).isInstall(getActivity(), SHARE_MEDIA.WEIXIN)) {
        if (isAppOtherInstalled()) {
          if (XUtil.share_arturl == null || XUtil.share_arturl.equals("")) {
            toShare(2);
          } else {
            XUtil.share_type = "4";
            getHttpHelperBitmap();
          }
        } else {
          toShare(2);
        }
      } else {
        Toast.makeText(getActivity(), "请安装微信应用", Toast.LENGTH_SHORT).show();
      }
      break;

      case R.id.share_select3:

        if (isQQClientAvailable()) {
          // taskCallBackType 1 sends an Umeng QQ share through handler with obj 1; any other value
          // sends the image through toShare(3).
          if (XUtil.taskCallBackType == 1) {
            Message msg = new Message();
            msg.obj = 1;
            handler.sendMessage(msg);
          } else {
            toShare(3);
          }
        } else {
          Toast.makeText(getActivity(), "请安装QQ应用", Toast.LENGTH_SHORT).show();
        }

        break;

      case R.id.share_select4:

        if (isQQClientAvailable()) {
          // obj 2 makes handler share to QZone; otherwise toShare(4) sends the image.
          if (XUtil.taskCallBackType == 1) {
            Message msg = new Message();
            msg.obj = 2;
            handler.sendMessage(msg);
          } else {
            toShare(4);
          }
        } else {
          Toast.makeText(getActivity(), "请安装QQ应用", Toast.LENGTH_SHORT).show();
        }

        break;

      case R.id.share_canel:

        dialog.dismiss();

        break;

    }

  }

}
