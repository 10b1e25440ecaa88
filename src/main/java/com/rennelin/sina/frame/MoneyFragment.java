/*
 * Shows a tab whose content is a web page loaded into a WebView, and lets that page call back into
 * the app through a JavaScript bridge. When the activity is ready, the fragment registers for two
 * EventBus events, wires click listeners and runs initData. initData enables JavaScript, replaces
 * page alerts with native dialogs, installs the bridge and loads the tab URL for the stored uid.
 * Bridge calls from the page either broadcast a tab change, open BrowserActivity, or hand share
 * data to shareHelper after setting XUtil.taskCallBackType. EventBus events later reload the page
 * or step back through its history.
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
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.base.BaseFragment;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.umeng.analytics.MobclickAgent;

public class MoneyFragment extends BaseFragment implements View.OnClickListener{
	private final static String TAG = "MoneyFragment";
	
	private WebView wv_money;
	private ImageView qq_group;
	private ImageView backBtn;
	private View rootView = null;
	/**
	 * Last values received by the seven-argument share bridge call. The fragment keeps them and
	 * passes them on to shareHelper.
	 */
	private String id;
	private String title;
	private String desc;
	private String imgurl;
	private String shareurl;
	private String url1;
	private String type;
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This runs after onCreateView, so initView has already bound the views that initListener
		// and initData use. Both registrations are undone in onDestroy.
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this,Event.UpdateTabEvent.class);
		EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);
		initListener();
		initData();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across calls. Recreating the fragment's view therefore reuses
		// the same WebView and its loaded page instead of inflating a new one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_money, null);
			initView(rootView);	
		}
		// A reused rootView may still be attached to the container it had before. A View can have
		// only one parent, so it must be detached before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	
	@SuppressLint("JavascriptInterface") 
	private void initData() {
		wv_money.getSettings().setJavaScriptEnabled(true);
		// Page alert() calls are shown as native dialogs. The JsResult must be confirmed or
		// cancelled, or the page's script stays blocked waiting for the alert.
		wv_money.setWebChromeClient(new WebChromeClient(){  
	         @Override
	         public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
	           {
	               AlertDialog.Builder localBuilder = new AlertDialog.Builder(getActivity());
	               localBuilder.setTitle("警告");
	               localBuilder.setMessage(message);
	               localBuilder.setPositiveButton("确定", 
	            		   new DialogInterface.OnClickListener() {
	                   public void onClick(DialogInterface dialogInterface, int i) {
	                       result.confirm();
	                   }
	               });
	              
	               AlertDialog dialog = localBuilder.create();
	               // Dismissing the dialog by any means, such as the back key, also settles the
	               // JsResult.
	               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                   @Override
	                   public void onDismiss(DialogInterface dialogInterface) {
	                       result.cancel();
	                   }
	               });
	               dialog.show();
	               // Returning true tells the WebView the alert was handled, so it does not show
	               // its own dialog.
	               return true;
	           }  
	    });  
		wv_money.setWebViewClient(new WebViewClient());
		// The page reaches these methods as window.mychange. WebView calls them on its own
		// background thread, not the UI thread.
		wv_money.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void changeTab(String position,String url){
				// Only positions "1" and "2" log an analytics event. The broadcast below is sent
				// for every position.
				if ("1".equals(position)) {
					MobclickAgent.onEvent(getActivity(),"012");
				}else if ("2".equals(position)) {
					MobclickAgent.onEvent(getActivity(),"013");
				}
				// Sends the requested position and URL as a broadcast for whatever receiver
				// handles this action to switch tabs.
				final Intent intent = new Intent("com.rennelin.mychangetab");
				intent.putExtra("position", position);
				intent.putExtra("url", url);
				getActivity().sendBroadcast(intent);
			}
			@JavascriptInterface
			public void share(String id,String title,String desc,String imgurl,String shareurl,String url1){
				shareHelper(id,title,desc,imgurl,shareurl,url1,"");
			}
			@JavascriptInterface
			public void openWebH5(String url,String title)
			{
				MobclickAgent.onEvent(getActivity(),"141");
				final Intent intent = new Intent(getActivity(),BrowserActivity.class);
				Log.e("mytest", "detail url:"+ url);
				// The page passes a path relative to the site root. The share extras are empty
				// because this opens a detail page, not something to share.
				intent.putExtra("url", "http://app.shop.example/"+url);
				intent.putExtra("title", title);
				intent.putExtra("cid", "");
				intent.putExtra("tab_index","1");
				intent.putExtra("id", "");
				intent.putExtra("desc", "");
				intent.putExtra("imgurl", "");
				intent.putExtra("shareurl", "");
				intent.putExtra("url1", "");
				startActivity(intent);
			}
			
			
			@JavascriptInterface
			 public void shareTask(String url,String imgurl){
				MobclickAgent.onEvent(getActivity(),"145");
				// The share kind is recorded in XUtil.taskCallBackType: 2 here, 3 for shareMoney,
				// 1 for the seven-argument share. The page's URL is passed in shareHelper's title
				// slot.
				XUtil.taskCallBackType = 2;
				shareHelper("",url,"",imgurl,"","","");
			}
			
			@JavascriptInterface
			public void shareMoney(String url,String imgurl)
			{
				MobclickAgent.onEvent(getActivity(),"146");
				XUtil.taskCallBackType = 3;
				shareHelper("",url,"",imgurl,"","","");
			}
			
			@JavascriptInterface
			public void openQQ(String key)
			{
				joinQQGroup(key);
			}
			
			@JavascriptInterface
			public void share(String id,String title,String desc,String imgurl,String shareurl,String url1,String type){
				MobclickAgent.onEvent(getActivity(),"011");
				XUtil.taskCallBackType = 1;
				MoneyFragment.this.id = id;
				MoneyFragment.this.title = title;
				MoneyFragment.this.desc = desc;
				MoneyFragment.this.imgurl = imgurl;
				MoneyFragment.this.shareurl = shareurl;
				MoneyFragment.this.url1 = url1;
				MoneyFragment.this.type = type;
				shareHelper(MoneyFragment.this.id,MoneyFragment.this.title,MoneyFragment.this.desc,
						MoneyFragment.this.imgurl,MoneyFragment.this.shareurl,MoneyFragment.this.url1,MoneyFragment.this.type);
			}
		}, "mychange");
		// The stored uid is appended as a path segment. For example, uid "42" loads tabMoney_url +
		// "/uid/42".
		wv_money.loadUrl(XUtil.tabMoney_url + "/uid/" + SharePreferenceUtil.getString(getActivity(), "uid"));
		XUtil.initTabIndexUrl();
	}
	
	private void initView(View rv) {
		wv_money = (WebView) rv.findViewById(R.id.wv_money);
		qq_group = (ImageView) rv.findViewById(R.id.qq_group);
		backBtn = (ImageView) rv.findViewById(R.id.back_iv);
	}
	
	private void initListener() {
		qq_group.setOnClickListener(this);
		backBtn.setOnClickListener(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this, Event.UpdateTabEvent.class);
		EventBus.getDefault().unregister(this, Event.WebViewReturnEvent.class);
	}
	
	/**
	 * Only tab index 3 belongs to this fragment. On that index, initData runs again, which
	 * re-installs the clients and bridge and reloads the page with the current uid.
	 */
	public void onEvent(Event.UpdateTabEvent event){
		if (event.getTabIndex() == 3) {
			initData();
			Log.e(TAG, "刷新数据");
		}
	}
	
	/**
	 * Steps back one page in the WebView's history. If there is no history, nothing happens beyond
	 * the log line.
	 */
	public void onEvent(Event.WebViewReturnEvent event){
		if (wv_money.canGoBack()) {
			wv_money.goBack();
		}
		Log.e(TAG, "返回");
	}
}
