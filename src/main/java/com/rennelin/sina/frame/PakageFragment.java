/*
 * Shows a tabbed, paged list of articles: a category request fills the tabs, and each page of
 * articles for the selected category id is appended to the RecyclerView. Shared state ties the
 * parts together: cid and page feed every list request, body is the list the adapter was built
 * with, and artIndexResult must be set before initData or the drop-down menu can act. Most user
 * actions also run a version check unless the static XUtil.isMustUpdate flag is set. That check
 * can show an update dialog, and its paths call initData again. An UpdateTabEvent with index 0
 * reloads the categories, the list and the version check.
 */
package com.rennelin.sina.frame;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.rennelin.sina.R;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.adapter.ContentListAdapter;
import com.rennelin.sina.base.BaseActivity;
import com.rennelin.sina.base.BaseFragment;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.http.ArtIndexResult;
import com.rennelin.sina.http.ContentListResult;
import com.rennelin.sina.http.HelperVersionResult;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.SpaceItemDecoration;
import com.rennelin.sina.tool.XUtil;
import com.rennelin.sina.update.utils.AppUtils;
import com.rennelin.sina.update.utils.PixelUtil;
import com.rennelin.sina.view.ShowToDownMenu;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.tencent.mm.sdk.platformtools.MMApplicationContext;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PakageFragment extends BaseFragment implements View.OnClickListener, ContentListAdapter.OnRecyclerViewItemClickListener
        , ContentListAdapter.OnShareRecyclerViewItemClickListener {
    private static final String TAG = "PakageFragment";

    private ImageView back_iv;
    private LinearLayout view_ll;
    private TabLayout list_tab;
    private RecyclerView content_list;
    private SwipyRefreshLayout swipeRefresh;
    private ImageView home_title_iv;
    private ImageView add_more;
    private RelativeLayout tl_title;

    /**
     * Drop-down category menu, created on first use and reused afterwards, with fresh data set on
     * each showing.
     */
    private ShowToDownMenu showType;
    /**
     * Backing rows for the adapter: cleared on a fresh load and appended to on load-more, then the
     * adapter is notified; click handlers index into it by the position string they receive.
     */
    private ArrayList<ContentListResult.ContentListBean> body;
    private ContentListAdapter contentadapter;
    private LinearLayout fp_ll;
    /**
     * Tab index from the last UpdateTabEvent; when it is 1, initData restores the tab index saved
     * in preferences instead of the first tab.
     */
    private int eventIndex = 0;
    /**
     * Set to true only by moveToPosition, when the target row lies below the last visible row.
     */
    private boolean move;
    /**
     * One-based page number: reset to 1 on top refresh, tab change and menu pick; incremented for
     * load-more and stepped back if that request errors.
     */
    private int page = 1;//接口页码

    List<String> titles;
    /**
     * Defaults to 0, which matches the id of the leading entry initData inserts, so the first list
     * request from onActivityCreated asks for category 0 before the categories have arrived.
     */
    private int cid;//这个是分类id  这个比较重要！ 用于列表请求！

    /**
     * Stays null until the category request succeeds; initData and showToDownMenuType do nothing
     * while it is null.
     */
    ArtIndexResult artIndexResult;//请求接口的bean

    Fragment draftFragment;
    List<Fragment> fragments;
    int finalMIndex = 0;
    /**
     * Cached so that the view is inflated and wired only once per fragment instance.
     */
    private View rootView = null;
    /**
     * Set from a successful version response; the dialog's confirm button reads the download link
     * from it.
     */
    private HelperVersionResult homeVerRet;
    /**
     * Taken from the "info" field of the version response and shown as the update dialog text.
     */
    private String version_desc = "";


    /**
     * Views already exist here because onCreateView ran first, so listeners can be attached; the
     * category and list requests are started together, and the list request uses whatever cid
     * currently holds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Paired with the unregister in onDestroy, so onEvent receives UpdateTabEvent only while
        // the fragment exists.
        EventBus.getDefault().register(this, Event.UpdateTabEvent.class);
        initListener();
        requestArtIndexData();//请求分类信息的接口！
        getContentList(true);

        if (!XUtil.isMustUpdate) {
            checkVersion();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view when the fragment's view is recreated, keeping the list, tabs and
        // adapter state.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pakage, null);
            initView(rootView);
        }
        // A reused view can still be attached to its old container, and Android throws when a view
        // that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Clears the stored APK link before each check so a link is kept only after the user confirms
     * the dialog.
     */
    private void checkVersion() {//请求接口
        SharePreferenceUtil.setValue(getActivity(), "APKURL", "");
        requestVersion();//请求版本信息的接口
    }

    private void requestVersion() {
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        // Signature input is each key followed by its value, in order, upper-cased, then HMAC-MD5;
        // for versionCode 7 it is "EDITION7PLATFORMANDROID".
        params.put("edition", "" + AppUtils.getPackageInfo(getActivity()).versionCode);
        String beforeEncrypt = "edition" + AppUtils.getPackageInfo(getActivity()).versionCode;
        params.put("platform", "android");
        String beforeEncrypt2 = beforeEncrypt + "platform" + "android";
        params.put("sign", XUtil.getHmacMd5Str(beforeEncrypt2.toUpperCase(), "YOUR_SIGN_KEY"));
        Log.e(TAG, "mytest升级");
        XUtil.PostS("http://api.feed.example/check_edition.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissWaitingDialog();
                Log.e(TAG, "mytest主包版本" + s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getInt and getString throw JSONException when a field is missing, which
                    // lands in the catch below and shows nothing.
                    int status = jsonObject.getInt("status");
                    version_desc = jsonObject.getString("info");
                    // The dialog appears only for status 200 with is_update 1. A mustdownload of 1
                    // forces the blocking dialog; otherwise the optional one appears unless it was
                    // already declined, in which case tabs are initialised directly.
                    if (200 == status) {
                        homeVerRet = JSON.parseObject(s, HelperVersionResult.class);
                        if (homeVerRet.getIs_update() == 1) {
                            if (homeVerRet.getMustdownload() == 1) {
                                popDialog(1);
                            } else {
                                if (!XUtil.isMustUpdate) {
                                    popDialog(0);
                                } else {
                                    initData();
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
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

    /**
     * An isUpdate of 1 means a forced update: confirming starts the update and initialises tabs,
     * while cancelling ends the app. An isUpdate of 0 is optional: confirming starts the update,
     * and cancelling marks the update declined and initialises tabs.
     */
    private void popDialog(int isUpdate) {
        //加载自定义的布局
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_circle_dialog, null);
        //设置自定义布局中显示的内容
        TextView title_tv = (TextView) dialogView.findViewById(R.id.title_tv);
        // The server text carries literal backslash-n pairs, which are turned into real line
        // breaks for the TextView.
        title_tv.setText(version_desc.replace("\\n", "\n"));
        Button confirm = (Button) dialogView.findViewById(R.id.draft_ok);
        Button cancel = (Button) dialogView.findViewById(R.id.draft_cancel);

        //创建Dialog
        Dialog dialogUpdate = new Dialog(getActivity(), R.style.MyDialog);
        // Touching outside the dialog does not close it, so the user has to use one of the
        // buttons.
        dialogUpdate.setCanceledOnTouchOutside(false);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(getActivity(), "005");
                if (isUpdate == 1) {
                    // The link is saved before updateHelperVersion runs, since the stored "APKURL"
                    // value is the only link handed over here.
                    SharePreferenceUtil.setValue(getActivity(), "APKURL", homeVerRet.getLinkurl());
                    updateHelperVersion();//去更新
                    initData();
                    dialogUpdate.dismiss();
                } else {
                    SharePreferenceUtil.setValue(getActivity(), "APKURL", homeVerRet.getLinkurl());
                    updateHelperVersion();//去更新
                    dialogUpdate.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUpdate == 1) {
                    dialogUpdate.dismiss();
                    // Ends the process when the forced update is refused.
                    System.exit(0);//正常退出APP
                    //完全退出APP
                    ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                    am.killBackgroundProcesses(MMApplicationContext.getPackageName());
                } else {
                    // The flag is static, so every later isMustUpdate guard in this fragment skips
                    // the version check for the rest of the process.
                    XUtil.isMustUpdate = true;
                    initData();
                    dialogUpdate.dismiss();
                }
            }
        });

        dialogUpdate.setContentView(dialogView);
        dialogUpdate.show();

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Window dialogWindow = dialogUpdate.getWindow();
        // Sized after show() so the window exists: 85% of the display width and 179dp high, for
        // example 918px wide on a 1080px-wide display.
        dialogWindow.setLayout((int) (display.getWidth() * 0.85), PixelUtil.dp2px(getActivity(), 179));

    }

    /**
     * Binds views and sets up the list: the adapter receives body, which getContentList later
     * fills, a linear layout manager, and a 1dp spacing decoration.
     */
    private void initView(View view) {
        add_more = (ImageView) view.findViewById(R.id.add_more);
        back_iv = (ImageView) view.findViewById(R.id.back_iv);
        view_ll = (LinearLayout) view.findViewById(R.id.view_ll);
        list_tab = (TabLayout) view.findViewById(R.id.list_tab);
        content_list = (RecyclerView) view.findViewById(R.id.content_list);
        swipeRefresh = (SwipyRefreshLayout) view.findViewById(R.id.swipe_refresh);
        tl_title = (RelativeLayout) view.findViewById(R.id.tl_title);
        home_title_iv = (ImageView) view.findViewById(R.id.home_title_iv);
        body = new ArrayList<ContentListResult.ContentListBean>();
        contentadapter = new ContentListAdapter(body, getActivity());
        content_list.setAdapter(contentadapter);
        content_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        content_list.addItemDecoration(new SpaceItemDecoration(getActivity(), R.dimen.dp1));

        swipeRefresh.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull at the top reloads page 1 and replaces the rows, while a pull at the
                // bottom asks for the next page and appends to the rows.
                switch (direction) {
                    case TOP://下拉刷新
                        page = 1;//重置页码
                        getContentList(true);
                        break;
                    case BOTTOM://上拉刷新进入
                        page++;
                        getContentList(false);
                        break;
                }
            }
        });

        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        contentadapter.setOnItemClickListener(this);
        contentadapter.setShareOnItemClickListener(this);
    }

    /**
     * Must run after initView, since it uses the views bound there.
     */
    private void initListener() {
        add_more.setOnClickListener(this);
        home_title_iv.setOnClickListener(this);
        content_list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {  // 移动
                // On finger lift the list is nudged down with a step of one third of the screen
                // height, for example 640px on a 1920px-high screen; returning false lets the
                // RecyclerView still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay()
                            .getMetrics(dm);
                    smoothScrollDownToPosition(4, dm.heightPixels / 3);
                }
                return false;
            }
        });
    }


    /**
     * Fetches the category list; the signature is "user_id" plus the stored uid, upper-cased, then
     * HMAC-MD5.
     */
    private void requestArtIndexData() {
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("user_id", SharePreferenceUtil.getString(getActivity(), "uid"));
        String beforeEncrypt = "user_id" + SharePreferenceUtil.getString(getActivity(), "uid");
        params.put("sign", XUtil.getHmacMd5Str(beforeEncrypt.toUpperCase(), "YOUR_SIGN_KEY"));
        XUtil.PostS("http://api.feed.example/article_category.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissWaitingDialog();
                Log.e("mytest", "分类信息的结果" + s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (200 == status) {
                        // Tabs can only be built once this is set, so initData is called right
                        // after.
                        artIndexResult = JSON.parseObject(s, ArtIndexResult.class);
                        initData();//分类信息请求回来后，初始化tablayout
                    } else {
                        // For a non-200 status the server's "info" message is shown as a toast.
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.e("mytest", "result error:" + e.toString());
                    e.printStackTrace();
                }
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

    /**
     * Safe to call more than once and from any order of responses: without categories it returns,
     * and the version and dialog paths call it again.
     */
    private void initData() {
        if (artIndexResult == null) return;//分类信息还没回来，回来后会再初始化
        //加上最新的...
        Log.e("mytest", "artIndexResult: " + artIndexResult.toString());
        ArtIndexResult.DataBean bean = new ArtIndexResult.DataBean();
        bean.setName("热门推荐");
        bean.setId(0);
        // Inserts the leading entry with id 0 unless it is already first, so repeat calls do not
        // duplicate it; for example, ids [3, 5] become [0, 3, 5], and a second call sees 0 first
        // and skips.
        if (artIndexResult.getData().isEmpty() || artIndexResult.getData().get(0).getId() != 0) {//只加一次
            artIndexResult.getData().add(0, bean);
        }
        // Tabs are added only when none exist, so a reloaded category list does not change tabs
        // that are already built.
        if (list_tab.getTabCount() == 0) {
            for (int i = 0; i < artIndexResult.getData().size(); i++) {
                list_tab.addTab(list_tab.newTab().setText(artIndexResult.getData().get(i).getName()));
            }
        }

        // Selecting a tab runs the version check, takes cid from the entry at the tab's position,
        // saves that position as "tab_index", and reloads page 1 with the old rows cleared.
        list_tab.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                if (!XUtil.isMustUpdate) {
                    checkVersion();
                }
                list_tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.deep_yellow));
                cid = artIndexResult.getData().get(tab.getPosition()).getId();//根据点击的位置拿到id 进行list请求
                MobclickAgent.onEvent(getActivity(), "" + cid);
                SharePreferenceUtil.setValue(getActivity(), "tab_index", tab.getPosition());//记录切换的台
                Log.e(TAG, "click: tab index: " + SharePreferenceUtil.getInt(getActivity(), "tab_index"));
                Log.e("mytest", "tab页点击的 " + cid);
                page = 1;
                getContentList(true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // setScrollPosition only moves the indicator and scroll and does not select the tab, so
        // the selection listener does not fire; cid is set directly and no list request is made
        // here.
        if (eventIndex == 1) {
            int index = SharePreferenceUtil.getInt(getActivity(), "tab_index");
            Log.e(TAG, "onEvent: index : " + index);
            list_tab.setScrollPosition(index, 0, true);
            // The saved index must be within the category list size, or get() throws.
            cid = artIndexResult.getData().get(index).getId();//根据点击的位置拿到id 进行list请求

        } else {
            list_tab.setScrollPosition(0, 0, true);
            cid = artIndexResult.getData().get(0).getId();//根据点击的位置拿到id 进行list请求
        }
    }


    /**
     * Does nothing before categories arrive; the menu is anchored under the view passed in.
     */
    private void showToDownMenuType(View view) {
        if (artIndexResult != null) {
            if (showType == null) {
                showType = new ShowToDownMenu(getActivity());
            }
            showType.setData(artIndexResult.getData()).setListener(new ShowToDownMenu.PopWindowListener() {
                @Override
                public void onItemClick(int position) {
                    Log.e("mytest", "点击弹出滚到第 +  " + position);


                    if (!XUtil.isMustUpdate) {
                        checkVersion();
                    }
                    // Picking from the menu does the work of tab selection by hand, because moving
                    // the indicator does not trigger the selection listener.
                    list_tab.setScrollPosition(position, 0, true);

                    SharePreferenceUtil.setValue(getActivity(), "tab_index", position);
                    Log.e(TAG, "onItemClick: tab index: " + SharePreferenceUtil.getInt(getActivity(), "tab_index"));

                    cid = artIndexResult.getData().get(position).getId();//根据点击的位置拿到id 进行list请求
                    MobclickAgent.onEvent(getActivity(), "" + cid);
                    page = 1;
                    getContentList(true);
                }

                @Override
                public void onCancel() {
                }
            }).setPopBg(false).showDown(view, 0, 3);
        }
    }

    @Override
    public void onClick(View v) {
        // The add button opens the category menu under the title bar; the title image broadcasts a
        // tab-change action carrying "1" as a string extra.
        switch (v.getId()) {
            case R.id.add_more:
                MobclickAgent.onEvent(getActivity(), "008");
                if (!XUtil.isMustUpdate) {
                    checkVersion();
                }
                showToDownMenuType(tl_title);
                break;
            case R.id.home_title_iv:
                if (!XUtil.isMustUpdate) {
                    checkVersion();
                }
                MobclickAgent.onEvent(getActivity(), "007");
                Intent i = new Intent("com.rennelin.mychangetab");
                i.putExtra("position", "1");
                getActivity().sendBroadcast(i);
                break;
        }
    }

    /**
     * Forwards activity results to the share SDK so its share callbacks can complete.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "mytest onActivityResult: " + requestCode + " resultCode: " + resultCode);

        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);//结果回调！
    }


    /**
     * @param bitmap 要保存的图片
     * @return 保存后的图片文件
     */
    public static File writeFileByBitmap2(Bitmap bitmap) {
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
        File file = new File(path, "" + System.currentTimeMillis() + ".png");
        if (!path.exists()) {
            path.mkdirs();
        }
        // try-with-resources closes the stream on both success and failure.
        try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
            fileOutputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    @Override
    protected boolean isAppInstalled(String uri) {
        PackageManager pm = getActivity().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "start onResume~~~");
        MobclickAgent.onPageStart("PakageFragment"); //手动统计页面
        MobclickAgent.onResume(getActivity());   // 统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PakageFragment");
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Loads one page for the current cid and page. A needclear of true replaces the rows, while
     * false appends. The signature concatenates cid, page, user_id and version in that order; for
     * example, cid 3, page 2, uid "u" and version 7 give "CID3PAGE2USER_IDUVERSION7" before
     * HMAC-MD5.
     */
    public void getContentList(boolean needclear) {
        startWaitingDialog(true);
        Map<String, String> params = new HashMap<>();
        params.put("cid", "" + cid);
        String beforeEncrypt = "cid" + cid;
        params.put("page", "" + page);
        beforeEncrypt = beforeEncrypt + "page" + page;
        params.put("user_id", SharePreferenceUtil.getString(getActivity(), "uid"));
        beforeEncrypt = beforeEncrypt + "user_id" + SharePreferenceUtil.getString(getActivity(), "uid");
        params.put("version", "" + AppUtils.getPackageInfo(getActivity()).versionCode);
        beforeEncrypt = beforeEncrypt + "version" + AppUtils.getPackageInfo(getActivity()).versionCode;
        params.put("sign", XUtil.getHmacMd5Str(beforeEncrypt.toUpperCase(), "YOUR_SIGN_KEY"));
        Log.e("mytest", "请求列表的param cid   " + cid + "   page   " + page);
        XUtil.PostS("http://api.feed.example/article_list.php", params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                dismissWaitingDialog();
                Log.e("mytest", "列表的数据看这个！    " + s.toString());
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int status = jsonObject.getInt("status");
                    String info = jsonObject.getString("info");
                    if (200 == status) {
                        ContentListResult bean = JSON.parseObject(s, ContentListResult.class);
                        // A fresh load jumps to the top and empties the rows before the new page
                        // is added.
                        if (needclear) {
                            content_list.scrollToPosition(0);
                            body.clear();
                        }
                        body.addAll(bean.data);
                        contentadapter.notifyDataSetChanged();

                        // Page 1 pins the list to the top. Later pages assume 10 rows per page and
                        // land 4 rows before the new ones: page 3 scrolls to row 16, the last four
                        // rows of page 2, above the new rows starting at 20.
                        if (page == 1) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) content_list.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(0, 0);
                            layoutManager.setStackFromEnd(false);
                        } else {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) content_list.getLayoutManager();
                            int position = (page - 1) * 10 - 4;
                            Log.e(TAG, "position: " + position + "  page:" + page);
                            layoutManager.scrollToPositionWithOffset(position, 0);
                            layoutManager.setStackFromEnd(true);
                        }
                    } else {
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                    }
                    // The refresh spinner is stopped for both a 200 and a non-200 status.
                    swipeRefresh.setRefreshing(false);
                } catch (JSONException e) {
                    dismissWaitingDialog();
                    Log.e("mytest", "result error:" + e.toString());
                    swipeRefresh.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                dismissWaitingDialog();
                throwable.printStackTrace();
                swipeRefresh.setRefreshing(false);
                // A failed load-more rolls page back, so the next bottom pull asks for the same
                // page again.
                if (!needclear) {
                    page--;
                }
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
    public void onItemClick(View view, String position) {
        Log.e("mytest", "点击的" + position + "条");
        Intent i = new Intent(getActivity(), BrowserActivity.class);
        Log.e("mytest", "detail url:" + body.get(Integer.parseInt(position)).url);
        //跳转时传值
        i.putExtra("url", body.get(Integer.parseInt(position)).url);
        i.putExtra("title", body.get(Integer.parseInt(position)).title);
        i.putExtra("price", body.get(Integer.parseInt(position)).price);
        i.putExtra("cid", "" + cid);
        i.putExtra("tab_index", "0");
        //增加友盟统计
        if (cid == 22) {
            MobclickAgent.onEvent(getActivity(), "100");
        } else {
            MobclickAgent.onEvent(getActivity(), "009");
        }
        String path = "";
        // With versionCode above 6 the path is share_url alone; otherwise it is share_url plus the
        // row's path, a "?", and "str=" followed by the base64 of the uid with a fixed suffix.
        if (AppUtils.getPackageInfo(getActivity()).versionCode > 6) {
            path = body.get(Integer.parseInt(position)).share_url;
        } else {
            String str = "str=" + BaseActivity.base64Encode(SharePreferenceUtil.getString(getActivity(), "uid") + ":ZZ$$");
            path = body.get(Integer.parseInt(position)).share_url + body.get(Integer.parseInt(position)).path + '?' + str;
        }
        Log.e(TAG, "mytestcontent" + position + "条path: " + path);

        i.putExtra("id", "" + body.get(Integer.parseInt(position)).id);
        i.putExtra("desc", body.get(Integer.parseInt(position)).description);
        i.putExtra("imgurl", body.get(Integer.parseInt(position)).thumb);
        i.putExtra("shareurl", body.get(Integer.parseInt(position)).share_url);
        i.putExtra("url1", body.get(Integer.parseInt(position)).url1);
        Log.e(TAG, "mytest share:" + "title: " + " url:" + " shareurl:" + " url1:" + body.get(Integer.parseInt(position)).title + body.get(Integer.parseInt(position)).url
                + body.get(Integer.parseInt(position)).share_url + body.get(Integer.parseInt(position)).url1);
        startActivity(i);
    }

    //平行移动 滑动下一点
    public void smoothScrollDownToPosition(final int position, final int mg) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) content_list.getLayoutManager();
        int move = layoutManager.findLastVisibleItemPosition() * mg;
        content_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager.findLastVisibleItemPosition() == position + 1) {
                    content_list.smoothScrollBy(0, 0);
                    content_list.removeOnScrollListener(this);
                }
            }
        });
        content_list.smoothScrollBy(0, move);

    }

    /**
     * Brings row n to the top. If n is above or at the first visible row, it scrolls straight to
     * it. If n is on screen, it scrolls by that child's top offset. If n is below the screen, it
     * scrolls to it and sets move.
     */
    private void moveToPosition(int n) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) content_list.getLayoutManager();
        //获取第一个可见view的位置
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        //获取最后一个可见view的位置
        int lastItem = layoutManager.findLastVisibleItemPosition();
        //然后区分情况
        if (n <= firstItem) {
            //当要置顶的项在当前显示的第一个项的前面时,直接置顶
            content_list.scrollToPosition(n);
        } else if (n <= lastItem) {
            //当要置顶的项已经在屏幕上显示时,则计算到顶部的位置
            int top = content_list.getChildAt(n - firstItem).getTop();
            // getChildAt counts only attached children, so n - firstItem turns an adapter position
            // into a child index.
            content_list.scrollBy(0, top);
        } else {
            //当要置顶的项在当前显示的最后一项的后面时,直接置顶,并标记需要继续移动
            content_list.scrollToPosition(n);
            move = true;
        }
    }

    //平行移动 滑动上一点
    public void smoothScrollUpToPosition(final int position, final int mg) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) content_list.getLayoutManager();
        int move = layoutManager.findLastVisibleItemPosition() * mg;
        content_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (layoutManager.findFirstVisibleItemPosition() == position + 1) {
                    content_list.smoothScrollBy(0, 0);
                    content_list.removeOnScrollListener(this);
                }
            }
        });
        content_list.smoothScrollBy(0, -move);

    }

    @Override
    public void onItemShareClick(View view, String position) {
        Log.e("mytest", "点击的" + position + "条");
        if (!XUtil.isMustUpdate) {
            checkVersion();
        }
        Intent i = new Intent(getActivity(), BrowserActivity.class);
        Log.e("mytest", "detail url:" + body.get(Integer.parseInt(position)).url);
        //跳转时传值
        i.putExtra("url", body.get(Integer.parseInt(position)).url);
        i.putExtra("title", body.get(Integer.parseInt(position)).title);

        //分享就用
        String path = "";
        if (AppUtils.getPackageInfo(getActivity()).versionCode > 6) {
            path = body.get(Integer.parseInt(position)).share_url;
        } else {
            String str = "str=" + BaseActivity.base64Encode(SharePreferenceUtil.getString(getActivity(), "uid") + ":ZZ$$");
            path = body.get(Integer.parseInt(position)).share_url + body.get(Integer.parseInt(position)).path + '?' + str;
        }
        Log.e(TAG, "mytestcontent" + position + "条path: " + path);

        i.putExtra("id", "" + body.get(Integer.parseInt(position)).id);
        i.putExtra("desc", body.get(Integer.parseInt(position)).description);
        i.putExtra("imgurl", body.get(Integer.parseInt(position)).thumb);
        i.putExtra("shareurl", body.get(Integer.parseInt(position)).share_url);
        i.putExtra("url1", body.get(Integer.parseInt(position)).url1);
        i.putExtra("tab_index", "0");
        Log.e(TAG, "mytest:" + "title:" + body.get(Integer.parseInt(position)).title);
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onActivityCreated.
        EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
    }

    /**
     * Stores the event's index for initData. Only index 0 reloads the categories, the list for the
     * current cid and page, and the version check; any other index only changes how initData later
     * picks the tab.
     */
    public void onEvent(Event.UpdateTabEvent event) {
        Log.e(TAG, "onEvent: event index : " + event.getTabIndex());
        //根据event.getTabIndex();设置值
        eventIndex = event.getTabIndex();
        if (eventIndex == 0) {
            requestArtIndexData();//请求接口
            getContentList(true);
            if (!XUtil.isMustUpdate) {
                checkVersion();
            }
            Log.e(TAG, "刷新数据");
        }
    }

}
