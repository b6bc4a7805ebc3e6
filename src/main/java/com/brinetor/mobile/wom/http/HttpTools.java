/*
 * Builds POST requests and queues them on one shared Volley RequestQueue, which getInstance
 * creates lazily and stop discards. For bean-based requests, getHttpUrl encrypts each non-null
 * parameter and appends os, ect and a hash over the sorted encrypted values, and every % is then
 * escaped as %25. Map-based requests send their parameters unencrypted through getParams. Every
 * successful response passes through checkResponse: a JSON stt of 1 makes the listener receive an
 * empty string and may show a shared re-login dialog. The int code given at submission is echoed
 * back to ResponseListener.
 */
package com.brinetor.mobile.wom.http;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brinetor.mobile.utils.DialogUtils;
import com.brinetor.mobile.utils.HashAlgorithms;
import com.brinetor.mobile.wom.configs.Configs;
import com.brinetor.mobile.utils.MLog;
import com.brinetor.mobile.wom.LoginActivity;
import com.brinetor.mobile.wom.bean.comm.BaseRequestBean;
import com.brinetor.mobile.wom.http.request.JsonObjectGetRequest;
import com.brinetor.mobile.wom.sc.R;
import com.brinetor.mobile.wom.shared.UserInfoSharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Http请求工具类
 * 
 */
public class HttpTools {
	private static final String TAG = "HttpTools";
	/** 默认请求超时时间 */
	private static final int DEFAULT_TIME_OUT = 15000;
	/**
	 * Null until the first getInstance and again after stop, which is why each add path calls
	 * getInstance before using it.
	 */
	private static RequestQueue mRequestQueue;
	/**
	 * promptsDialog is rebuilt unless the same Activity recorded in currentActivity asks again.
	 */
	private static Dialog promptsDialog;
	private static Activity currentActivity;
	/**
	 * One DESUtils instance encrypts every parameter value and the hash for all requests.
	 */
	private static DESUtils des = new DESUtils("DESKEY00");

	/**
	 * 获取默认请求实例
	 * 
	 * @param context
	 *            上下文对象
	 * @return RequestQueue
	 */
	public static RequestQueue getInstance(Context context) {
		if (mRequestQueue == null) {
			// The queue keeps the first context passed in; later contexts are ignored until stop
			// clears it.
			mRequestQueue = Volley.newRequestQueue(context);
		}
		return mRequestQueue;
	}

	/**
	 * 添加请求
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestBean
	 * @param listener
	 * @param code
	 * @return StringRequest
	 */
	public static StringRequest addRequest(final Context context,
			BaseRequestBean requestBean, final ResponseListener listener,
			final int code) {
		// Keeps the caller's code, turns caching on, and passes timeout 0, which selects the 15000
		// ms default with no retry.
		return addRequest(context, requestBean, listener, code, true, 0);
	}

	/**
	 * 添加请求
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestBean
	 * @param listener
	 * @return StringRequest
	 */
	public static StringRequest addRequest(final Context context,
			BaseRequestBean requestBean, final ResponseListener listener) {
		// A code of -1 is echoed back when the caller has no need to tell requests apart.
		return addRequest(context, requestBean, listener, -1, true, 0);
	}
	
	/**
	 * 添加请求
	 * @param url  请求URL
	 * @param params  参数
	 * @param context   上下文
	 * @param listener  回调接口
	 * @return  请求实例
	 */
	public static StringRequest addRequest(final String url, final Map<String, String> params,final Context context,
			final ResponseListener listener) {
		return addRequest(url, params, context, listener, -1, true,0);
	}
	
	/**
	 * 添加请求
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestBean
	 * @param listener
	 * @param shouldCache
	 *            是否开启缓存
	 * @return StringRequest
	 */
	public static StringRequest addRequest(final Context context,
			BaseRequestBean requestBean, final ResponseListener listener,
			boolean shouldCache) {
		return addRequest(context, requestBean, listener, -1, shouldCache, 0);
	}

	/**
	 * 添加请求
	 * 
	 * @param context
	 *            上下文对象
	 * @param requestBean
	 * @param listener
	 * @param code
	 * @param shouldCache
	 *            是否开启缓存
	 * @return StringRequest
	 */
	public static StringRequest addRequest(final Context context,
			BaseRequestBean requestBean, final ResponseListener listener,
			final int code, boolean shouldCache, int timeout) {
		getInstance(context);
		// The bean receives the context before its parameters are read to build the URL.
		requestBean.setContext(context);
		String url = getHttpUrl(requestBean);
		// Every %, including any already present in the built URL, is escaped: for example "a%b"
		// becomes "a%25b".
		url = url.replaceAll("%", "%25");
		MLog.d(TAG, "已转义URL-->" + url);
		// POST请求
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// 在此处直接解析返回状态 如果返回失败直接显示 如果需要特殊处理则需要自己检查返回状态
						boolean isOk = checkResponse(context, response);
						// When checkResponse reports stt 1, the listener gets "" rather than the
						// body, so callers must treat an empty string as an already-handled
						// failure.
						if (isOk)
							listener.onResponse(response, code);
						else
							listener.onResponse("", code);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors and timeouts skip checkResponse and reach the listener
						// directly, with the same code and no dialog.
						listener.onErrorResponse(error, code);
					}
				});
		// Tagging with the request tag, which is also the URL path segment, lets cancelWithTag
		// cancel every pending request for that path.
		request.setTag(requestBean.getRequestTag());
		request.setShouldCache(shouldCache);
		if (timeout > 0) {
			// A positive timeout allows one retry with backoff 1.0, so both attempts use the same
			// timeout: 10000 gives up to two 10 s attempts. Otherwise a single 15000 ms attempt is
			// made.
			request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
		} else {
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIME_OUT, 0,
					1.0f));
		}
		mRequestQueue.add(request);
		return request;
	}
	
	/**
	 * 添加请求
	 * @param url   请求地址
	 * @param params   请求参数
	 * @param context   上下文
	 * @param listener   响应处理器
	 * @param code   标识
	 * @param shouldCache   是否缓存
	 * @param timeout     请求超时时间
	 * @return  请求实例
	 */
	public static StringRequest addRequest(final String url, final Map<String, String> params, final Context context,
			final ResponseListener listener,final int code, boolean shouldCache, int timeout) {
		getInstance(context);
		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// 在此处直接解析返回状态 如果返回失败直接显示 如果需要特殊处理则需要自己检查返回状态
				boolean isOk = checkResponse(context, response);
				if (isOk)
					listener.onResponse(response, code);
				else
					listener.onResponse("", code);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error, code);
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Parameters travel as the form body. The URL is sent exactly as given, neither
				// encrypted nor %-escaped, and it also serves as the cancel tag.
				return params;
			}
		};
		
		request.setTag(url);
		request.setShouldCache(shouldCache);
		if (timeout > 0) {
			request.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
		} else {
			request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIME_OUT, 0,
					1.0f));
		}
		mRequestQueue.add(request);
		return request;
	}
	
	
	/**
	 * Image requests are queued without a tag, timeout policy or response check.
	 */
	public static  void addReqiest(final Context context,ImageRequest imageRequest) {
		getInstance(context);
		mRequestQueue.add(imageRequest);
	}

	/**
	 * 添加Session请求
	 * 
	 * @param url
	 *            url
	 * @param listener
	 *            响应监听器
	 * @param errListener
	 *            错误监听器
	 * @return JsonObjectGetRequest
	 */
	public static JsonObjectGetRequest addSessionRequest(String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errListener) {
		JsonObjectGetRequest jsonObjectGetRequest = new JsonObjectGetRequest(
				url, listener, errListener);
		// Uses the queue without calling getInstance, so an earlier add or getInstance call must
		// have created it since the last stop.
		mRequestQueue.add(jsonObjectGetRequest);
		return jsonObjectGetRequest;
	}

	public interface ResponseListener {
		/**
		 * 
		 * @param response
		 *            响应内容
		 * @param code
		 *            请求Code
		 */
		void onResponse(String response, int code);

		/**
		 * 
		 * @param error
		 *            Volley error
		 * @param code
		 *            请求code
		 */
		void onErrorResponse(VolleyError error, int code);
	}

	/**
	 * Only stt equal to 1 counts as failure; a missing stt reads as 0 and passes. If the body is
	 * not JSON, the exception is logged and the response still counts as OK, so raw text reaches
	 * the listener.
	 */
	private static boolean checkResponse(final Context context, String response) {
		boolean isOk = true;
		try {
			JSONObject json = new JSONObject(response);
			final String message = json.optString("msg");
			int stt = json.optInt("stt");
			if (stt == 1) {
				if (context != null && (context instanceof Activity)) {
					final Activity act = (Activity) context;
					String topActivity = getTopActivityName(context);
					String actStr = act.getClass().getName();
					MLog.d(TAG, "topActivity=" + topActivity + ",actStr="
							+ actStr);
					if (!act.isFinishing()) {
						// The dialog appears only when the requesting Activity's class is the top
						// task's activity, so background screens never raise it.
						if (actStr.equals(topActivity)) {
							showPromptsDialog(act, message);
						}
					}
				}
				// The failure result holds whether or not a dialog was shown.
				isOk = false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		}
		return isOk;
	}

	/**
	 * 获取顶层Activity名称
	 * 
	 * @param context
	 *            上下文对象
	 * @return Activity名称
	 */
	public static String getTopActivityName(Context context) {
		String topActivityClassName = null;
		ActivityManager activityManager = (ActivityManager) (context
				.getSystemService(android.content.Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
				.getRunningTasks(1);
		if (runningTaskInfos != null && !runningTaskInfos.isEmpty()) {
			ComponentName topActivity = runningTaskInfos.get(0).topActivity; // 当前的Activity类名
			topActivityClassName = topActivity.getClassName();
		}
		return topActivityClassName;
	}

	/**
	 * 显示session 失效提示
	 * 
	 * @param message
	 *            dialog 提示
	 */
	private static void showPromptsDialog(final Activity act,
			final String message) {
		final UserInfoSharedPreferences userInfoShared = new UserInfoSharedPreferences(
				act);
		// The stored password is cleared each time a prompt is requested, before any dialog is
		// shown.
		userInfoShared.setPasswd("");
		if (act.equals(currentActivity) && promptsDialog != null) {
			// Reuse path: the existing dialog is shown again with the text it was built with, and
			// the new message is not applied.
			if (!promptsDialog.isShowing()) {
				promptsDialog.show();
			}
		} else {
			View view = LayoutInflater.from(act).inflate(
					R.layout.dialog_prompts_comfirm, null);
			final ImageButton closeBtn = (ImageButton) view
					.findViewById(R.id.close_wlan_dialog);
			final TextView msgTextView = (TextView) view
					.findViewById(R.id.msg_text);
			msgTextView.setText(message);
			final Button comfirmBtn = (Button) view
					.findViewById(R.id.comfirm_btn);
			promptsDialog = DialogUtils.getDialog(act, view, null);
			comfirmBtn.setText("重新登录");
			comfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirming marks the user logged out, opens LoginActivity with startType 3,
					// and then stops and discards the queue, so the next add builds a new one.
					promptsDialog.dismiss();
					userInfoShared.setIsLogin(false);
					userInfoShared.setIsLoginOut(true);
					Intent intent = new Intent(act, LoginActivity.class);
					intent.putExtra("startType", 3);
					act.startActivity(intent);
					stop();
				}
			});
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					promptsDialog.dismiss();
				}
			});
			promptsDialog.show();
			// Recording the Activity after showing lets a later stt 1 from the same screen reuse
			// this dialog.
			currentActivity = act;
		}
	}

	/**
	 * 获取请求链接url，处理URL，将"%"转义为"%25"
	 * 
	 * @param requestBean
	 * @return
	 */
	public static String getRequestUrl(Context context,BaseRequestBean requestBean) {
		requestBean.setContext(context);
		String url = getHttpUrl(requestBean);
		// Gives the same escaped URL that the bean-based addRequest would post to, without queuing
		// anything.
		return url.replaceAll("%", "%25");
	}
	
	/**
	 * 使用指定Tag取消队列中的请求
	 * 
	 * @param tag
	 *            Tag对象
	 */
	public static void cancelWithTag(Object tag) {
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}

	/**
	 * 启动所有请求
	 */
	public static void start() {
		if (mRequestQueue != null)
			mRequestQueue.start();
	}

	/**
	 * 停止所有请求
	 */
	public static void stop() {
		if (mRequestQueue != null)
			mRequestQueue.stop();
		// Nulling after stop means start does nothing until an add or getInstance call creates a
		// new queue.
		mRequestQueue = null;
	}

	/**
	 * 获取完整请求地址 /path?key1=value1&key2=value2&key3=value3
	 * 
	 * @param parameterBean
	 *            url 参数信息
	 * @return String 服务器地址 + 路径 + 加密后的参数
	 * 
	 */
	private static String getHttpUrl(BaseRequestBean parameterBean) {
		RequestParameters parameters = parameterBean.getParams();
		RequestParameters tempParams = new RequestParameters();
		StringBuilder noEncodeStr = new StringBuilder("?");
		StringBuilder encodeStr = new StringBuilder("?");
		String key, value;
		// Parameters with a null value are left out of both the URL and the hash input.
		for (int i = 0; i < parameters.size(); i++) {
			key = parameters.getKey(i);
			value = parameters.getValue(key);
			if (value != null) {
				noEncodeStr.append(key + "=" + value + "&");
				encodeStr.append(key + "="+ des.encryptStr(value) + "&");
				tempParams.add(key, des.encryptStr(value));
			}
		}
		// os and ect enter the hash input unencrypted, next to the encrypted parameter values.
		tempParams.add("os", 2);
		tempParams.add("ect", 1);
		int hashValue = computeHashValue(tempParams);
		noEncodeStr.append("os=2").append("&ect=0").append("&hsey=" + hashValue);
		// hsey carries the decimal hash as a string, encrypted like the other values.
		encodeStr.append("os=2").append("&ect=1").append("&hsey=" +des.encryptStr(hashValue + ""));

		MLog.d(TAG, "no encode request parameters:" + noEncodeStr.toString());
		// 拼接
		return Configs.SERVER_URL + parameterBean.getRequestTag() + encodeStr.toString();
	}

	/**
	 * 计算字符串的hash序列
	 * 
	 * @param parameters
	 * @return Hash序列
	 */
	private static int computeHashValue(RequestParameters parameters) {
		// 提取参数名，并进行自然排序
		ArrayList<String> list = parameters.getKeys();
		int size = list.size();
		String[] array = list.toArray(new String[size]);
		// Sorting the keys in String natural order makes the hash independent of insertion order.
		// For keys uid, os and ect, the order becomes ect, os, uid, so the input is "1", then "2",
		// then the encrypted uid value.
		Arrays.sort(array);
		// 按照排序后key的顺序拼接字符串,把value的值都拼接起来
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < size; i++) {
			bf.append(parameters.getValue(array[i]));
		}
		MLog.d(TAG, bf.toString());
		// The values are joined without separators and hashed with FNVHash1.
		return HashAlgorithms.FNVHash1(bf.toString());
	}

}
