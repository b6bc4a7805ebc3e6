package com.brinetor.mobile.wom.http.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * GET 请求，响应解析为 JSONObject。
 */
public class JsonObjectGetRequest extends Request<JSONObject> {
	private final Response.Listener<JSONObject> mListener;

	public JsonObjectGetRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		mListener = listener;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (org.json.JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
