/*
 * Shows one web page in a MyWebView, set up from the intent extras, and routes what the page asks
 * for to native code. openWeb installs the link routing, the load progress handling and three
 * JavaScript objects ("wom", "android", "uppay"), then loads the page. Bridge calls are posted to
 * mHandler so that views and payment fields are touched on the main thread. A payment goes through
 * startPay, then the payment activity, then onActivityResult and payResult, with serialNumber,
 * sysBackUrl and resultIndex carrying the state between these steps. onEvent maps numeric jump
 * flags to native pages.
 */
package com.brinetor.mobile.wom;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brinetor.mobile.utility.VideoPlayerActivity;
import com.brinetor.mobile.utility.Wonderful3GActivity;
import com.brinetor.mobile.utils.GetSystemInfo;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.utils.UmengUtils;
import com.brinetor.mobile.wom.bean.ModuleData;
import com.brinetor.mobile.wom.bean.comm.UpPay;
import com.brinetor.mobile.wom.bean.event.WebToNativeEvent;
import com.brinetor.mobile.wom.feedback.FeedbackActivity;
import com.brinetor.mobile.wom.main.MainModuleFactory;
import com.brinetor.mobile.wom.main.ModuleLayerUtil;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;
import com.brinetor.mobile.wom.view.LoadingDialog;
import com.brinetor.mobile.wom.view.MyWebView;
import com.brinetor.mobile.wom.view.UIActionBar;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends BaseActivity implements  View.OnClickListener {
	
	protected static final String TAG = WebViewActivity.class.getSimpleName();
	
	/**
	 * Starting URL from the intent, read by openWeb and again by the link routing, which compares
	 * every clicked link's host with this one.
	 */
	private String urlStr;
	public UIActionBar mUIActionBar;
	private RelativeLayout networkErrLayer;

	private MyWebView webView;
	
	/**
	 * Set to false by any load error and never set back to true here, so after one failed load the
	 * back key closes the activity instead of going back in history.
	 */
	private boolean loadOk =true;
	RelativeLayout controlBar;
	ImageView webBack ,webAdvance ;
	
	private boolean showBar = false;
	private boolean isZoom = true;
	
	private String title;

	/**
	 * Trade number of the payment in progress, or empty when none is pending; startPay compares
	 * new numbers against it to detect a repeat.
	 */
	private String  serialNumber = "";
	/**
	 * 1 while a payment activity is open, 0 otherwise; onActivityResult uses it to tell a payment
	 * result from a login result.
	 */
	private int  resultIndex;
	private String sysBackUrl = "";
	private UserInfoSharedPreferences userInfo;
     private boolean use;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate and getIntentData because getIntentData writes
		// to mUIActionBar and controlBar, which are filled by initComponents, so those views must
		// already have been looked up.
		setContentView(R.layout.activity_web_browser);
		super.onCreate(savedInstanceState);
		getIntentData();
		int  netStatus =  GetSystemInfo.getNetWorkType(this);
		// A network type of 0 is treated as offline: only the error layer is shown and openWeb
		// never runs, so no page, clients or JavaScript objects are set up.
		if(netStatus == 0 ){
			networkErrLayer.setVisibility(View.VISIBLE);
		}else{
		  openWeb(urlStr);
		}
		setGestureFinish(false); 
	}
	
	/**
	 * Defaults when an extra is missing: use false, zoom true, showBar false; an empty or missing
	 * title leaves the layout's title unchanged.
	 */
	private void getIntentData() {
		userInfo = new UserInfoSharedPreferences(this);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		urlStr = intent.getStringExtra("url");
		use = intent.getBooleanExtra("use", false);
		isZoom = intent.getBooleanExtra("zoom", true);
		showBar = intent.getBooleanExtra("showBar", false);

		
		if(!TextUtils.isEmpty(title)){
			mUIActionBar.setTitle(title);
		}
		controlBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
    
	}
	
	@Override
	public void initComponents() {
		mUIActionBar = (UIActionBar) findViewById(R.id.ui_actionbar_home);
		webView = (MyWebView) findViewById(R.id.web);
		networkErrLayer = (RelativeLayout) findViewById(R.id.network_err);
		controlBar = (RelativeLayout) findViewById(R.id.control_bar);
		
		webBack = (ImageView) findViewById(R.id.webkit_back);
		webAdvance = (ImageView) findViewById(R.id.webkit_advance);
		
		mUIActionBar.setOnLeftBtnImage(R.drawable.p_actionbar_back_img);
		mUIActionBar.setOnLeftBtnToBack(this, true);
		
	}

	@Override
	public void addListener() {
		mUIActionBar.setOnLeftBtnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		
		webBack.setOnClickListener(this);
		webAdvance.setOnClickListener(this);
	}
	
	/**
	 * The loading dialog shown here is dismissed either by onReceivedError or when progress
	 * reaches 100, whichever comes first.
	 */
	private void openWeb(String url) {
		// 启动滚动条
		LoadingDialog.showDialog(WebViewActivity.this);
        webView.setWebViewClient(new WebViewClient() {  
  
            @Override  
            public void onReceivedError(WebView view, int errorCode,  
                    String description, String failingUrl) {  
            	MLog.e(TAG, "errorCode:" + errorCode +",description:" + description);
                loadOk = false;
                LoadingDialog.dismissDialog(WebViewActivity.this);
            }  
            @Override
            public boolean shouldOverrideUrlLoading(WebView view , String url) {  
                // Returning true stops the WebView from loading the link itself; only the last
                // branch hands the choice back to the default client. Because "http" also matches
                // https, a link from host A to host B is passed to an outside app, while a link
                // from A to A stays in this view.
                boolean ret = true;
                // 如果是拨打电话
                if (url.startsWith("tel:") || url.startsWith("sms:")) {
                	//类似webview里面所有的tel:号码都直接拨打电话
                	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                	startActivity(intent);
                } else if(url.startsWith("rtsp://") ){
                	try {
                		Intent intent = new Intent(); 
    					intent.setAction(Intent.ACTION_VIEW); 
    					intent.setData(Uri.parse(url)); 
    					startActivity(intent);
                	}catch (Exception e) {
                    	e.printStackTrace();
                    	Intent intent = new Intent(WebViewActivity.this,VideoPlayerActivity.class); 
    					intent.putExtra("url", url); 
    					startActivity(intent);
					} 
                } else if (url.startsWith("http") && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(urlStr).getHost())) {
                	// 其他站点的页面交给浏览器打开: 本页的 JS 接口(支付等)只给打开的站点用
                	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                	// Same-host pages and any scheme not caught above get the default client
                	// behaviour.
                	ret = super.shouldOverrideUrlLoading(view, url);
                }
                return ret;
             }
        });  
        webView.setWebChromeClient(new WebChromeClient() {
        	
        	@Override
        	public void onProgressChanged (WebView view,  int newProgress){
	        	 super.onProgressChanged(view, newProgress);
	        	 // 当进度走到100的时候做自己的操作---- 
	        	if(newProgress==100){ 
	        		LoadingDialog.dismissDialog(WebViewActivity.this);
	        	}
	     	}
        });
        
        // Downloads are not handled in the app: the URL is handed to whatever app can view it, and
        // a failure is only logged.
        webView.setDownloadListener(new DownloadListener() {
        	@Override
        	public void onDownloadStart(String url, String userAgent, String contentDisposition,
        			String mimetype, long contentLength) {
		        try {
		        	Intent intent = new Intent(); 
					intent.setAction(Intent.ACTION_VIEW); 
					intent.setData(Uri.parse(url)); 
					startActivity(intent);
	        	}catch (Exception e) {
	            	e.printStackTrace();
				} 
        	}
		});
        // 设置JS的接口对象 
        webView.addJavascriptInterface(new JavaScripdtObject(), "wom"); 
        // The objects are registered before loadUrl, so the page's scripts can reach them under
        // the names wom, android and uppay from the first load on.
        webView.addJavascriptInterface(webView.getJsObject(), "android");
        webView.addJavascriptInterface(new JavaScriptUPPay(), "uppay");
        WebSettings websetting = webView.getSettings();  
        websetting.setJavaScriptEnabled(true);  
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Built-in zoom controls are on, but setSupportZoom(false) turns zooming off; with zoom
        // true only the default density is set to FAR.
        websetting.setBuiltInZoomControls(true);
        websetting.setSupportZoom(false);
        websetting.setDomStorageEnabled(true);
        // Every load goes to the network and skips the cache.
        websetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if(isZoom){
        	   websetting.setDefaultZoom(WebSettings.ZoomDensity.FAR); 
        }
        // 设置webview推荐使用的窗口，使html界面自适应屏幕  
        websetting.setUseWideViewPort(true);
        websetting.setLoadWithOverviewMode(true);
        // The stored phone number is sent as a request header, but only with this first loadUrl;
        // later page navigations don't carry it.
        Map<String, String> headsMap = new HashMap<String, String>();
		String phoneNum = new UserInfoSharedPreferences(this).getPhoneNumber();
		headsMap.put("x-up-calling-line-id", phoneNum);

		MLog.d(TAG, "url--->" + url);
        webView.loadUrl(url,headsMap);  
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.webkit_back:
			webView.goBack();
			break;
		case R.id.webkit_advance:
			webView.goForward();
			break;
		default:
			break;
		}
	}
	// 设置回退
		// 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// true marks the key as handled; the back and menu keys never reach the super call.
			boolean ret = true;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back steps through the page history only while no load has failed; otherwise it,
				// or an empty history, closes the activity.
				if (loadOk && webView.canGoBack()) {	// 表示按返回键时的操作
					webView.goBack();	// 后退
					break;
				}
				finish();
				break;

			// Menu is consumed and does nothing.
			case KeyEvent.KEYCODE_MENU:	//菜单键响应
				break;
			default:
				ret = super.onKeyDown(keyCode, event);
			}
			return ret;
			
		}

	@Override
	protected void onPause() {
		super.onPause();
		UmengUtils.onPause(this);
		// The WebView is paused and resumed together with the activity through reflection.
		callHiddenWebViewMethod("onPause");
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmengUtils.onResume(this);
		callHiddenWebViewMethod("onResume");
	}
	
	private void startPayByJAR(String serialNumber, String type) {
		
		MLog.d(TAG, "serialNumber：" + serialNumber + ",type：" + type);
		
	    // type is always "00" or "01" here, as chosen in startPay.
	    UPPayAssistEx.startPayByJAR(WebViewActivity.this, PayActivity.class, null, null, serialNumber, type);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (data == null) {
			// 支付页无数据返回时也结束这次支付, 之后的登录结果不再当作支付结果
			resultIndex = 0;
	        return;
	    }
		
		// resultIndex 1 means the returning activity is the payment page; any other value is
		// treated as a login result.
		switch (resultIndex) {
		case 1:
			String str = data.getExtras().getString("pay_result");
			payResult(str);
			
			break;

		default:

			// Only successful results with request codes below 2000 are passed on to
			// LoginRedirectFactory.
			if (resultCode == Activity.RESULT_OK && (requestCode < 2000)){
			
				LoginRedirectFactory.redirect(this, requestCode, data);
			}
			break;
		}
	}

	private void payResult(String str) {
		
		// Mapping: success 0, fail 1, cancel -1, repeat 2; any other string keeps the default 1,
		// the same as fail.
		int state = 1;
		
		if (str.equalsIgnoreCase("success")) {
			state = 0;
		} else if (str.equalsIgnoreCase("fail")) {
			state = 1;
		} else if (str.equalsIgnoreCase("cancel")) {
			state = -1;
		} else if (str.equalsIgnoreCase("repeat")) {
			state = 2;
		}
		
		// Built by plain concatenation; for example state 0, number 123 and an empty sysBackUrl
		// give {"state":"0","id":"123","sysBackUrl":""}, which is passed to the page's pay_result
		// function.
		String json = "{\"state\":\"" + state + "\",\"id\":\"" 
				+ serialNumber + "\",\"sysBackUrl\":\"" + sysBackUrl + "\"}";
		
		webView.loadUrl("javascript:pay_result(" + json +")");
	
		// Clears all payment state, so a later startPay with the same number counts as a new
		// payment and not as a repeat.
		resultIndex = 0;
		
		serialNumber = "";
		sysBackUrl = "";
	}
	
	
	/** * Some older WebView APIs do not have the specific pause & resume methods,
	 * but they do have the global ones. */
	private void callHiddenWebViewMethod(String name) {
		// getMethod finds public, inherited no-argument methods by name; if the method is missing
		// or the call fails, the error is only logged and the activity goes on.
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(name);
				method.invoke(webView);

			} catch (NoSuchMethodException e) {
				MLog.d("No such method: " + name, e.toString());
			} catch (IllegalAccessException e) {
				MLog.d("Illegal Access: " + name, e.toString());
			} catch (InvocationTargetException e) {
				MLog.d("Invocation Target Exception: " + name, e.toString());
			}
		}
	}

	/**
	 * Created on the thread that builds the activity, the main thread, and used only to post
	 * Runnables; messages get no special handling.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	/**
	 * javascript调用的本地方法类
	 *
	 */
	public class JavaScripdtObject{
		// 定义JS需要调用的方法
		// 被JS调用的方法必须加入注解@JavascriptInterface  
		@JavascriptInterface  
		public void showControlBar(String value) {
			final String flag = value;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only the string "1" shows the bar; any other value, including null, hides
					// it.
					showBar = "1".equals(flag);
					controlBar.setVisibility(showBar ? View.VISIBLE : View.GONE);
				}
			});
		}
		@JavascriptInterface
		public void setTitle(String value){
			// The field is written on the bridge thread and read later in the posted Runnable; a
			// null or empty value clears the title.
			title = value;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(!TextUtils.isEmpty(title)){
						mUIActionBar.setTitle(title);
					}else {
						mUIActionBar.setTitle("");
					}
				}
			});

		}

	}
	
	public class JavaScriptUPPay {
		 @JavascriptInterface  
		public void startPay(final String value) {
			// 由 JS 桥线程调用: 交给主线程处理, WebView 和支付字段只在主线程使用
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The page's string is parsed by UpPay into the trade number, type and
					// sysBackUrl.
					UpPay upPay = new UpPay(value);
			
					String tn = upPay.getTn();
			
					// The same number as the pending payment is answered with "repeat" and no
					// payment starts; a null or empty number is answered with "fail".
					if (tn != null && tn.equals(serialNumber)){
						payResult("repeat");
					} else if (tn != null && !tn.equals("")) {
				
						serialNumber = tn;
						sysBackUrl = upPay.getSysBackUrl();
						// Type is "01" only when the page sends exactly "01"; anything else,
						// including null, falls back to "00".
						String type = "00";
						if ("01".equals(upPay.getType())) {
							type = "01";
						}
						// Set before the payment activity starts so that its result is routed to
						// payResult.
						resultIndex = 1;
						startPayByJAR(serialNumber, type);
					} else {
						payResult("fail");
					}
				}
			});
		}
	}
	// 网页请求跳转到原生页面
	public void onEvent(@NonNull WebToNativeEvent event) {
		 // Flags 1 to 8 open module pages of the same type number; unlisted values such as 16 do
		 // nothing.
		 switch (event.jumpFlag) {
		 	case 1:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,1));
			 break;
		 	case 2:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,2));
			 break;
		 	case 3:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,3));
			 break;
		 	case 4:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,4));
			 break;
		 	case 5:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,5));
			 break;
		 	case 6:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,6));
			 break;
		 	case 7:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,7));
			 break;
		 	case 8:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,8));
			 break;
		 	case 9:
			/* 口袋工具 */
			MainModuleFactory.toUtility(this);
			 break;
		 	case 10:
			/* 精彩联通 */
			Wonderful3GActivity.startWonderful3GActivity(this);
	   		 break;
	   	 case 11:
			/* 我的礼包 */
			MainModuleFactory.toMyGiftPage(this);
	   		 break;
	   	 case 12:
			/* 我的积分 */
			MainModuleFactory.toMyPointsPage(this);
	   		 break;
	   	 case 13:
			MainModuleFactory.toRedUsefulPage(this);
			break;
		 case 14:
			/* 意见反馈 */
			 FeedbackActivity.startFeedbackActivity(this,userInfo.getPhoneNumber(),userInfo.isLogin());
			 break;
		 case 15:
			/* 消息中心 */
			 MainModuleFactory.toMessageCenterPage(this);
			 break;
		 case 17:
			 MainModuleFactory.toWobeiRechargePage(this);
			 break;
		// Flag 18 opens the module of type 13.
		case 18:
			jumpModulePage(ModuleLayerUtil.getModuleByType(this,13));
			break;
		case 19:
			Intent loginIntent = new Intent(this, LoginActivity.class);
			startActivity(loginIntent);
			break;
		case 20:
			//邀请好友
			MainModuleFactory.toInviteFriendsPage(this);
			break;
		 }

	}

	/**
	 * A flag whose module type is not found gives null and is ignored.
	 */
	private void jumpModulePage(ModuleData moduleData) {
		if (moduleData != null) {
			MainModuleFactory.onPageJump(this, moduleData);
		}
	}

}
