/*
 * Shows a WebView-based tab that works much like the money tab. When the activity is ready, it
 * also asks the server once whether to show a full-screen promotional dialog. requestHomePage
 * posts the signed user id and, if the reply is code 200 with status "1", keeps the parsed
 * HomePageResult in homePageRet and calls showDialog. That dialog's image click reads the same
 * homePageRet to open BrowserActivity or broadcast a tab change. The page's JavaScript bridge
 * offers share, tab-change and browser calls. Its addQQGroup call is sent through qq_handler so
 * that getQQGroup runs on the handler's looper. EventBus events with tab index 2 reload the page,
 * and return events step back through its history. Analytics page tracking is paired across
 * onResume and onPause.
 */
package com.rennelin.sina.frame;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rennelin.sina.R;
import com.rennelin.sina.activity.BrowserActivity;
import com.rennelin.sina.base.BaseFragment;
import com.rennelin.sina.event.Event;
import com.rennelin.sina.event.EventBus;
import com.rennelin.sina.http.HomePageResult;
import com.rennelin.sina.tool.SharePreferenceUtil;
import com.rennelin.sina.tool.XUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class MyFragment extends BaseFragment implements View.OnClickListener{
	private final static String TAG = "MyFragment";
	
	private WebView wv_my;
	private ImageView qq_group;
	private ImageView backBtn;
	private View rootView = null;
	/**
	 * Last values received by the seven-argument share bridge call. They are passed on to
	 * shareHelper.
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
		// Runs after onCreateView, so the views are bound before listeners and the WebView are set
		// up. The notification request is sent once per onActivityCreated, not on tab refresh.
		super.onActivityCreated(savedInstanceState);
		EventBus.getDefault().register(this,Event.UpdateTabEvent.class);
		EventBus.getDefault().register(this, Event.WebViewReturnEvent.class);
		initListener();
		initData();
		
		//请求首页网络
		requestHomePage();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Keeps one inflated view for the fragment's lifetime and detaches it from any earlier
		// parent, because a View cannot be added to a second parent while it still has one.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_my, null);
			initView(rootView);	
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	/**
	 * Set only when the server replies with code 200. showDialog and the dialog's click handler
	 * both read it.
	 */
	HomePageResult homePageRet;
	private void requestHomePage(){
		// The waiting dialog is dismissed in every callback path below, including onFinished, so
		// it closes whether the request succeeds, fails or is cancelled.
		startWaitingDialog(true);
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", SharePreferenceUtil.getString(getActivity(), "uid"));
		// The sign is an HMAC-MD5 of the upper-cased concatenation of the key name and the uid.
		// For example, uid "42" gives the input "USER_ID42".
		String sign = XUtil.getHmacMd5Str(("user_id" + SharePreferenceUtil.getString(getActivity(), "uid")).toUpperCase(), "SIGN_KEY_PLACEHOLDER");
		params.put("sign", sign);
		
		String url = "http://app.shop.example/api/system.php?a=notification";

		XUtil.PostS(url, params, new Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				dismissWaitingDialog();
				Log.e("mytest", "首页弹框请求结果: "+ result.toString());
				try {
					// getInt and getString throw JSONException when "code" or "info" is missing.
					// The catch below only logs it, so no dialog or toast appears in that case.
					JSONObject jsonObj = new JSONObject(result);
					int ret = jsonObj.getInt("code");
					String _info = jsonObj.getString("info");
					if (200 == ret) {
						homePageRet = JSON.parseObject(result, HomePageResult.class);
						// The ad dialog is shown only when the parsed data's status is the string
						// "1". Any other status does nothing.
						if ("1".equals(homePageRet.getData().getStatus())) {
							showDialog();
						}
					}else {
						// Any code other than 200 shows the server's info text as a short toast.
						Toast.makeText(getActivity(), _info, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					Log.e("mytest", "result error:"+ e.toString());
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
				dismissWaitingDialog();
			}
			
		});
	}
	
	@SuppressLint("InflateParams") 
	private void showDialog() {
		
		Log.e(TAG, "弹出广告");

		// The dialog fills the screen and shows one image with a close button. Each button click
		// logs its own analytics event before the dialog is dismissed.
		final Dialog dialog=new Dialog(getActivity(), R.style.MyDialog); 
		 LayoutInflater inflater=LayoutInflater.from(getActivity()); 
		 View contentView=inflater.inflate(R.layout.dialog_advertisement, null); 
		 ImageView closeView = (ImageView) contentView.findViewById(R.id.dialog_close);
		 ImageView imgUrl = (ImageView) contentView.findViewById(R.id.dialog_imgurl);
		 closeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(getActivity(),"134");
				dialog.dismiss();
			}
		});
		 
		// Glide loads the image URL after passing it through XUtil.parseWWW, showing the launcher
		// icon until the image arrives and caching on disk.
		Glide.with(getActivity()).load(XUtil.parseWWW(homePageRet.getData().getImgurl())).fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ic_launcher)
		.into(imgUrl);
		imgUrl.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(getActivity(),"133");
					// Type "1" opens the URL in BrowserActivity. Type "2" broadcasts a tab switch
					// with an empty URL. Type "3" broadcasts the tab switch together with the URL.
					// Any other type only closes the dialog.
					if ("1".equals(homePageRet.getData().getType())) {
						final Intent intent = new Intent(getActivity(),BrowserActivity.class);
						intent.putExtra("url", homePageRet.getData().getUrl());
						intent.putExtra("title", homePageRet.getData().getTitle());
						intent.putExtra("cid", "");
						intent.putExtra("tab_index","1");
						intent.putExtra("id", "");
						intent.putExtra("desc", "");
						intent.putExtra("imgurl", "");
						intent.putExtra("shareurl", "");
						intent.putExtra("url1", "");
						intent.putExtra("tab_index","1");
						startActivity(intent);
					}else if ("2".equals(homePageRet.getData().getType())) {
						final Intent intent = new Intent("com.rennelin.mychangetab");
						intent.putExtra("position", homePageRet.getData().getTabIndex());
						intent.putExtra("url","");
						getActivity().sendBroadcast(intent);
					}else if ("3".equals(homePageRet.getData().getType())) {
						final Intent intent = new Intent("com.rennelin.mychangetab");
						intent.putExtra("position", homePageRet.getData().getTabIndex());
						intent.putExtra("url",homePageRet.getData().getUrl());
						getActivity().sendBroadcast(intent);
					}
					dialog.dismiss();
				}
		});
		 
		dialog.setContentView(contentView); 
		// Touches outside do not close the dialog. Returning false from the key listener leaves
		// key handling to the dialog, so the back key can still cancel it.
		dialog.setCanceledOnTouchOutside(false);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
				}
					return false;
			}
		});
		
		   dialog.show(); 
		   // Called after show() so that the window is stretched to fill the screen.
		   dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); 
		
	}
	
	/**
	 * Bridge calls arrive on a WebView background thread. This handler moves getQQGroup onto the
	 * looper of the thread that created the fragment. After one call it clears any queued
	 * messages, so several rapid taps produce a single getQQGroup call. onDestroy clears it and
	 * sets it to null.
	 */
	private Handler qq_handler = new Handler(){
		public void handleMessage(Message msg){
			getQQGroup();
			if( qq_handler != null ){
				qq_handler.removeCallbacksAndMessages(null);
			}
		}
	};
	
	@SuppressLint("JavascriptInterface") 
	private void initData() {
		wv_my.getSettings().setJavaScriptEnabled(true);
		// Page alerts become native dialogs. The JsResult is confirmed by the button and cancelled
		// on dismiss, so the page's blocked alert() call always returns.
		wv_my.setWebChromeClient(new WebChromeClient(){  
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
	               dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
	                   @Override
	                   public void onDismiss(DialogInterface dialogInterface) {
	                       result.cancel();
	                   }
	               });
	               dialog.show();
	               return true;
	           }  
	    });  
		wv_my.setWebViewClient(new WebViewClient());
		// Exposed to the page as window.mychange. These methods run on WebView's background
		// thread.
		wv_my.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void changeTab(String position,String url){
				// Only positions "1" and "2" log analytics. Every position is broadcast so that a
				// receiver for this action can switch tabs.
				if ("1".equals(position)) {
					MobclickAgent.onEvent(getActivity(),"012");
				}else if ("2".equals(position)) {
					MobclickAgent.onEvent(getActivity(),"013");
				}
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
			public void addQQGroup(){
				Message msg = new Message();
				qq_handler.sendMessage(msg);
			}
			
			@JavascriptInterface
			 public void shareTask(String url,String imgurl){
				MobclickAgent.onEvent(getActivity(),"145");
				// taskCallBackType records the kind of share: 2 here, 3 in shareMoney, 1 in the
				// seven-argument share. The URL is passed in shareHelper's title slot.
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
			public void openWebH5(String url,String title)
			{
				MobclickAgent.onEvent(getActivity(),"140");
				final Intent intent = new Intent(getActivity(),BrowserActivity.class);
				Log.e("mytest", "detail url:"+ url);
				// The page gives a site-relative path. The share extras are empty because
				// BrowserActivity is opened only to view the page.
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
			public void openQQ(String key)
			{
				joinQQGroup(key);
			}
			
			@JavascriptInterface
			public void share(String id,String title,String desc,String imgurl,String shareurl,String url1,String type){
				MobclickAgent.onEvent(getActivity(),"011");
				XUtil.taskCallBackType = 1;
				MyFragment.this.id = id;
				MyFragment.this.title = title;
				MyFragment.this.desc = desc;
				MyFragment.this.imgurl = imgurl;
				MyFragment.this.shareurl = shareurl;
				MyFragment.this.url1 = url1;
				MyFragment.this.type = type;
				shareHelper(MyFragment.this.id,MyFragment.this.title,MyFragment.this.desc,
						MyFragment.this.imgurl,MyFragment.this.shareurl,MyFragment.this.url1,MyFragment.this.type);
			}
		}, "mychange");
		// The stored uid is appended as a path segment, for example tabMy_url + "/uid/42".
		wv_my.loadUrl(XUtil.tabMy_url+"/uid/" + SharePreferenceUtil.getString(getActivity(), "uid"));
		XUtil.initTabIndexUrl();
	}
	
	private void initView(View rv) {
		wv_my = (WebView) rv.findViewById(R.id.wv_my);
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
		if( qq_handler != null ){
			// Pending QQ-group messages are dropped before the handler reference is cleared, so
			// none run after the fragment is destroyed.
			qq_handler.removeCallbacksAndMessages(null);
			qq_handler = null;
		}
	}
	
	public void onEvent(Event.UpdateTabEvent event){
		// Tab index 2 is this fragment's tab. initData then re-installs the clients and bridge and
		// reloads the page for the current uid.
		if (event.getTabIndex() == 2) {
			initData();
			Log.e(TAG, "刷新数据");
		}
	}
	
	public void onEvent(Event.WebViewReturnEvent event){
		// Goes back one page only when the WebView has history to go back to.
		if (wv_my.canGoBack()) {
			wv_my.goBack();
		}
		Log.e(TAG, "返回");
	};
	
	@Override
	public void onResume() {
		super.onResume();
		 // Page start and end are logged under TAG, so the time the tab is visible is recorded
		 // between onResume and onPause.
		 MobclickAgent.onPageStart(TAG); //统计页面
	     MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(getActivity());
	}
}
