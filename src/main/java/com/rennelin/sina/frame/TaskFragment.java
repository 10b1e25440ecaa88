/*
 * Shows the task tab as a web page in a WebView and lets that page drive the app through a
 * JavaScript bridge named mychange: switching tabs by broadcast, opening article detail or an
 * in-app browser, starting shares and joining a group. onCreateView inflates and caches the root
 * view. onActivityCreated then registers three EventBus event types, wires the qq_group and back
 * buttons to this fragment's click handler, and loads the WebView with the stored uid. Share calls
 * from the page copy their values into the share fields and set a callback type in XUtil before
 * calling shareHelper. An UpdateTabEvent for tab 1 reloads the page, a WebViewReturnEvent steps
 * back in its history, and onDestroy unregisters the events.
 */
package com.rennelin.sina.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.rennelin.sina.R;
import com.rennelin.sina.activity.ArtDetailActivity;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.base.BaseFragment;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.umeng.analytics.MobclickAgent;

public class TaskFragment extends BaseFragment implements View.OnClickListener {

    private WebView wv_shoutu;
    private View rootView = null;
    private ImageView qq_group;
    private ImageView backBtn;

    /**
     * Last values received from the page's share call; shareTask and shareMoney overwrite only
     * desc and imgurl and reuse whatever type is left here.
     */
    private String id;
    private String title;
    private String desc;
    private String imgurl;
    private String shareurl;
    private String url1;
    private String type;
    private String other_url;

    private static final String TAG = "TaskFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
        EventBus.getDefault().register(this, Event.ShareEvent.class);
        EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);

        initListener();
        initData();

    }

    //加载监听器
    private void initListener() {
        qq_group.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept across view recreation, so the WebView keeps its
        // loaded page and history.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task, null);
            initView(rootView);
        }

        // A kept view may still be attached to the container from an earlier pass, and Android
        // refuses to add a view that already has a parent, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @SuppressLint("JavascriptInterface")
    private void initData() {
        // Script must be on for the page to run and to call the mychange bridge added below.
        wv_shoutu.getSettings().setJavaScriptEnabled(true);
        //处理JavaScript的提示框
        wv_shoutu.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Returning true means the app shows the alert itself; the page's script waits
                // until the JsResult is confirmed or cancelled, so both the button and any other
                // way of closing the dialog resolve it.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("警告");
                builder.setMessage(message);
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                dialog.show();
                return true;
            }
        });

        //页面在WebView内部打开
        wv_shoutu.setWebViewClient(new WebViewClient());


        // The page reaches this object as mychange; only @JavascriptInterface methods are
        // callable, and they run on a WebView background thread rather than the UI thread.
        wv_shoutu.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void changeTab(String position, String url) {
                Log.e("task frag call back:", position + "---------------------");

                // Positions 1 and 2 each log their own analytics event; any other position logs
                // none but is still broadcast.
                if ("1".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "012");
                } else if ("2".equals(position)) {
                    MobclickAgent.onEvent(getActivity(), "013");
                }
                // The tab switch itself happens in whatever receiver listens for this action,
                // using the position and url extras exactly as the page sent them.
                Intent intent = new Intent("com.rennelin.mychangetab");
                intent.putExtra("position", position);
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);
            }

            //文章详情
            @JavascriptInterface
            public void artDetail(String id) {
                Intent intent = new Intent(getActivity(), ArtDetailActivity.class);
                intent.putExtra("id", id);
                startActivity(intent);
            }

            //分享文章
            @JavascriptInterface
            public void share(String id, String title, String desc, String imgurl, String shareurl, String url1, String type) {
                MobclickAgent.onEvent(getActivity(), "011");
                // Marks which share started, 1 here, 2 for shareTask, 3 for shareMoney, so the
                // later share callback can tell them apart.
                XUtil.taskCallBackType = 1;//分享文章的回调
                TaskFragment.this.id = id;
                TaskFragment.this.title = title;
                TaskFragment.this.desc = desc;
                TaskFragment.this.imgurl = imgurl;
                TaskFragment.this.shareurl = shareurl;
                TaskFragment.this.url1 = url1;
                TaskFragment.this.type = type;

                shareHelper(TaskFragment.this.id, TaskFragment.this.title, TaskFragment.this.desc, TaskFragment.this.imgurl, TaskFragment.this.shareurl, TaskFragment.this.url1, TaskFragment.this.type);
            }

            //分享任务
            @JavascriptInterface
            public void shareTask(String desc, String imgurl) {
                MobclickAgent.onEvent(getActivity(), "145");
                XUtil.taskCallBackType = 2;//分享任务的回调
                TaskFragment.this.desc = desc;
                TaskFragment.this.imgurl = imgurl;
                // desc goes in the title slot and imgurl in the image slot, the other text slots
                // are empty, and type is whatever the last share call left, null if share was
                // never called.
                shareHelper("", TaskFragment.this.desc, "", TaskFragment.this.imgurl, "", "", TaskFragment.this.type);
            }

            //分享赚金币
            @JavascriptInterface
            public void shareMoney(String desc, String imgurl) {
                MobclickAgent.onEvent(getActivity(), "146");
                XUtil.taskCallBackType = 3;//分享赚金币的回调
                TaskFragment.this.desc = desc;
                TaskFragment.this.imgurl = imgurl;
                shareHelper("", TaskFragment.this.desc, "", TaskFragment.this.imgurl, "", "", TaskFragment.this.type);
            }

            //新开web view
            @JavascriptInterface
            public void openWebH5(String url, String title) {
                MobclickAgent.onEvent(getActivity(), "144");
                Intent intent = new Intent(getActivity(), BrowserActivity.class);
                Log.e("mytest", "detail url:" + url);

                // The page passes a relative path that is appended to the fixed base; the article
                // extras are sent empty with tab_index 1.
                intent.putExtra("url", "http://app.sample.example/" + url);
                intent.putExtra("title", title);
                intent.putExtra("cid", "");
                intent.putExtra("tab_index", "1");
                intent.putExtra("id", "");
                intent.putExtra("desc", "");
                intent.putExtra("imgurl", "");
                intent.putExtra("shareurl", "");
                intent.putExtra("url1", "");
                startActivity(intent);
            }

            //加入QQ群
            @JavascriptInterface
            public void openQQ(String groupKey) {
                joinQQGroup(groupKey);
            }
        }, "mychange");
        // The page URL ends in /uid/ plus the stored uid, so a uid of 42 loads tabTask_url
        // followed by /uid/42.
        wv_shoutu.loadUrl(XUtil.tabTask_url + "/uid/" + SharePreferenceUtil.getString(getActivity(), "uid"));

        // Runs on each initData call, including reloads triggered by UpdateTabEvent.
        XUtil.initTabIndexUrl();

    }


    //分享事件
    public void onEvent(Event.ShareEvent share) {
        Log.e(TAG, "分享");
    }

    //WebView后退按钮点击事件
    public void onEvent(Event.WebViewReturnEvent webViewReturn) {
        // Only steps back when the WebView has history; otherwise the event just logs.
        if (wv_shoutu.canGoBack()){
            wv_shoutu.goBack();
        }
        Log.e(TAG, "返回");
    }

    private void initView(View view) {
        wv_shoutu = (WebView) view.findViewById(R.id.wv_shoutu);
        qq_group = (ImageView) view.findViewById(R.id.qq_group);
        backBtn = (ImageView) view.findViewById(R.id.back_iv);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the same three event classes registered in onActivityCreated, so the bus
        // stops delivering to this destroyed fragment.
        EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
        EventBus.getDefault().unregister(this, Event.ShareEvent.class);
        EventBus.getDefault().unregister(this, Event.WebViewReturnEvent.class);
    }

    //任务标签页更新时重新加载页面
    public void onEvent(Event.UpdateTabEvent updateTab) {
        // Only tab index 1 reloads; this re-runs the whole WebView setup and loads the task page
        // again with the current uid.
        if (updateTab.getTabIndex() == 1) {
            initData();
            Log.e(TAG, "刷新数据");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are paired across onResume and onPause under the TAG page name.
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(getActivity());
    }



}
