/*
 * Builds and sends requests to one endpoint, DOMAIN + SERVICES, where the OPT parameter picks the
 * operation. Callers start with getParameters and add fields. They then either encode the map into
 * a GET URL with getBuildUrl, or pass it to sendPostRequest, which posts it and forwards the reply
 * text to a Handler. getErrorMsg maps Volley errors to short user messages, which getEor and
 * sendPostRequest show as toasts.
 */
package com.quanotix.engine;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 与平台服务器的请求：OPT参数指明请求
 */
public class DataHandler {
	/** 平台服务器地址（设置）：指向本机的替身服务器，测试可改为自己的端口 */
	public static String DOMAIN = "http://127.0.0.1:8080/";
	/** 请求的服务路径（相对DOMAIN） */
	public static final String SERVICES = "app/services";
	/** 托管操作后用户数据需要刷新 */
	public static boolean update;

	/**
	 * Returns a new mutable HashMap on each call, so callers can add to it freely.
	 */
	public static Map<String, String> getParameters(String opt) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("OPT", opt);
		return p;
	}

	/**
	 * Gives the same result as getParameters.
	 */
	public static Map<String, String> getNewParameters(String opt) {
		return getParameters(opt);
	}

	/** 服务地址加编码后的参数，空值不带 */
	public static String getBuildUrl(Map<String, String> p) {
		// For a map {OPT=93, id=7} this appends OPT=93&id=7& after "?". Pairs follow HashMap
		// order, not insertion order, keys are not encoded, and the trailing & is kept.
		StringBuilder sb = new StringBuilder(DOMAIN + SERVICES + "?");
		try {
			for (Map.Entry<String, String> e : p.entrySet()) {
				// Null values are skipped, for example a borrowId extra that was never set.
				if (e.getValue() != null)
					sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always available on Java, so this catch should not run; if it did, the URL
			// would hold only the pairs appended so far.
			e.printStackTrace();
		}
		return sb.toString();
	}

	public static Response.ErrorListener getEor(final Context context) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastManager.show(context, getErrorMsg(error));
			}
		};
	}

	public static String getErrorMsg(VolleyError error) {
		// The checks run in order. Volley's NoConnectionError is a NetworkError subclass and gets
		// the network message, and any other type falls through to the generic text.
		if (error instanceof TimeoutError)
			return "连接超时，请稍后重试";
		if (error instanceof NetworkError)
			return "无法连接到网络";
		if (error instanceof ServerError)
			return "服务器错误";
		return "请求失败，请稍后重试";
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the call returns null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/** POST参数，回复的字符串交给handler的msg.obj */
	public static void sendPostRequest(RequestQueue requen, final Map<String, String> param,
			final Context context, final Handler handler, boolean isShowDialog, final boolean isShowError) {
		// The dialog is created even when it is not shown, because both callbacks call dismiss on
		// it, and dismiss does nothing on an unshown dialog.
		final Dialog dg = UIManager.getLoadingDialog(context, "加载中...");
		if (isShowDialog)
			dg.show();
		// Removes null values in place from the caller's map, because Volley URL-encodes every
		// value when it builds the POST body. The caller sees its map changed.
		param.values().removeAll(Collections.singleton((String) null));
		requen.add(new StringRequest(Request.Method.POST, DOMAIN + SERVICES,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dg.dismiss();
						// The reply text goes to the handler's thread as msg.obj; what stays 0, so
						// a handler cannot tell requests apart by what.
						Message msg = handler.obtainMessage();
						msg.obj = response;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dg.dismiss();
						if (isShowError)
							ToastManager.show(context, getErrorMsg(error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return param;
			}
		});
	}
}
