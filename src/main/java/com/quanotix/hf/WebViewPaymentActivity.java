/*
 * Runs the payment flow in a ProgressWebView, starting from the "html" extra loaded against
 * DataHandler.DOMAIN. Before the load, synCookies copies a cookie from the app's cookie store into
 * the WebView. Progress reports drive the flow: at 10 a dialog and a 30 s timeout start. At 100
 * both end, and if the last started URL is on the result path, JavaScript hands the page to
 * showResult. callUrl, written in onPageStarted, and htmlParam, replaced by each successful
 * result, are the shared state that showResult, the progress callback and the resend button read.
 */
package com.quanotix.hf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;

import java.net.HttpCookie;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 汇付的网页支付
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class WebViewPaymentActivity extends BaseActivity implements
		View.OnClickListener, ProgressWebView.IProgressChangeLis {
	/** 汇付支付内容页面 **/
	private ProgressWebView webView;
	/** 支付页面的WebView设置 **/
	private WebSettings settings;
	/**接收的支付内容，用于再次加载**/
	private String htmlParam;
	// Bound to the thread that builds the activity; carries the clear-view and timeout messages.
	private MyHandler handler = new MyHandler();
	public ProgressDialog progressDialog;
	private String mType;//标记汇付的积算类型
	// Last URL reported by onPageStarted, including redirects; null until the first page starts.
	private String callUrl;
	private RelativeLayout ly_error;
	private Button btnResend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_payment_web);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(fa, null, "汇付资金",true, 0, R.string.back, 0);
	}

	@Override
	protected void findViews() {
		super.findViews();
		webView = (ProgressWebView) findViewById(R.id.webView);
		ly_error = (RelativeLayout) findViewById(R.id.ly_error);
		btnResend = (Button) findViewById(R.id.loadErrorBn);
	}

	@Override
	protected void init() {
		super.init();
		webView.addJavascriptInterface(new InJavaScript(), "localObj");
		webView.requestFocusFromTouch();
		// Set in init, before setListener starts the first load, so onPageStarted records callUrl
		// for that load.
		webView.setWebViewClient(new WebViewClientSub());
		settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// Replaced by each successful result, so the resend button reloads the newest payment
		// page.
		htmlParam = getIntent().getStringExtra("html");
		mType = getIntent().getStringExtra("type");
	}

	// 这里写下处理Cookies的代码段
	public static void synCookies(Context context, String url) {
		// createInstance must run before getInstance().sync() below.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		// All WebView cookies are wiped first, so only the cookie copied here is left for the URL.
		cookieManager.removeAllCookie();
		List<HttpCookie> list=null;
		try {
			// A URI that can't be parsed leaves list null, and only ";" is set.
			list=BaseApplication.cookieManager.getCookieStore().get(new URI(url));
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		String cookieId="";
		if(list != null && list.size()>0){
			// Only the first stored cookie, in HttpCookie's string form, is copied, e.g.
			// "SESSION=abc" becomes "SESSION=abc;".
			cookieId=list.get(0).toString();
		}
		cookieManager.setCookie(url, cookieId + ";");
		CookieSyncManager.getInstance().sync();
		//获取cookie
		String CookieStr = cookieManager.getCookie(url);
		Log.i("WebViewPaymentActivity","TempWebViewonPageFinished>>>>>>>>  "+CookieStr);
		System.out.println("<<<<<<<<<");
	}
	
	
	@Override
	protected void setListener() {
		super.setListener();
		webView.setProgressChangeListener(this);
		btnResend.setOnClickListener(this);
		// Cookies are copied before the first load so its request carries them.
		synCookies(fa, DataHandler.DOMAIN);
		webView.loadDataWithBaseURL(DataHandler.DOMAIN, htmlParam,
				"text/html", "utf-8", null);
	}

	/**
	 * 获取百分比
	 * @param progress
	 * @see ProgressWebView.IProgressChangeLis#getCurProgress(int)
	 */
	@Override
	public int getCurProgress(int progress) {
		L.d("WebViewPaymentActivity", "getCurProgress() " + progress);
		// Only the exact values 10 and 100 act; any other progress value is just logged.
		if(progress == 10){
			if(progressDialog == null){
				progressDialog = new ProgressDialog(fa);
				progressDialog.setTitle("汇付支付");
				progressDialog.setMessage("Loading...");
				progressDialog.setCanceledOnTouchOutside(false);
			}
			progressDialog.show();
			// This timeout only closes the dialog; loading continues.
			handler.sendEmptyMessageDelayed(MyHandler.TIME_OUT, 30000L);
		}
		if(progress == 100){
			// Only the path is checked here; showResult also checks the host through isResultUrl.
			if(callUrl.contains("/front/PaymentAction/")){
				webView.loadUrl("javascript:window.localObj."
						+ "showResult"
						+ "(document.getElementsByTagName('html')[0].innerHTML);");
			}
			if(progressDialog != null)
				progressDialog.dismiss();
			// A finished load cancels the pending timeout.
			handler.removeMessages(MyHandler.TIME_OUT);
		}
		return progress;
	}

	/**
	 * loadError
	 * @param v
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Does nothing until some htmlParam exists; otherwise reloads it and hides the error
		// layout.
		if(htmlParam != null){
			webView.loadDataWithBaseURL(DataHandler.DOMAIN, htmlParam,
					"text/html", "utf-8", null);
			ly_error.setVisibility(View.GONE);
		}
	}
	
	final class InJavaScript {
		/**
		 * 该方法运行在webview线程中
		 */
		@JavascriptInterface
		public void showResult(String html) {
			// callUrl may have moved on since the script was injected, so a page that is no longer
			// a result page is ignored.
			if (!isResultUrl(callUrl)) {
				return;
			}
			try {
				// A page without braces is dropped like malformed JSON.
				html = html.substring(html.indexOf("{"), html
						.lastIndexOf("}") + 1);
				L.d("HTML.result ",html + "--------------------------------------");
				final JSONObject jo = new JSONObject(html);
				// A missing "error" reads as 0 and fails, as does a null "htmlParam".
				if(jo.optInt("error") == -1 && !jo.isNull("htmlParam")) {// 成功后再次加载汇付支付页面
					// Written on the JavaScript thread and read by the posted load and by the
					// resend button.
					htmlParam = jo.optString("htmlParam");
					webView.post(new Runnable() {
						@Override
						public void run() {
							webView.loadDataWithBaseURL(
									DataHandler.DOMAIN, htmlParam,
									"text/html", "utf-8", null);
						}
					});
				} else { // 支付失败
					// 点击确定后关闭本界面，反馈操作结果给父页面
					final View.OnClickListener _listen = new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent data = new Intent();
							data.putExtra("msg", jo.optString("msg"));
							data.putExtra("error", jo.optInt("error"));
							data.putExtra("returnData", jo.toString());
							setResult(PayManager.PROCESSED, data);
							sendBroadcast(new Intent("com.quanotix.refresh_user"));
							finish();
						}
					};
					// A missing "msg" throws, so no dialog appears and the view is not cleared.
					final String msg = jo.getString("msg");
					// The dialog is made on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Dialog dialog = UIManager.getCommonDialog(fa, msg, _listen);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					});
					// Clears the result page 100 ms later, after the dialog has been posted to the
					// UI thread.
					handler.sendEmptyMessageDelayed(MyHandler.CLEAR_VIEW, 100);
				}
			} catch (JSONException | StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
	private static boolean isResultUrl(String url) {
		try {
			String host = new URL(url).getHost();
			// True only when the host matches the domain's, ignoring case, and the path marker is
			// present.
			return url.contains("/front/PaymentAction/")
					&& host.equalsIgnoreCase(new URL(DataHandler.DOMAIN).getHost());
		} catch (MalformedURLException e) {
			// A URL that can't be parsed never counts as a result page.
			return false;
		}
	}

	class MyHandler extends Handler {
		public static final int CLEAR_VIEW = 0;
		public static final int TIME_OUT = 1;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLEAR_VIEW:
				webView.stopLoading();
				webView.clearView();
				webView.clearFormData();
				break;
				
			case TIME_OUT:
				// The dialog may not exist if progress never reported 10.
				if(progressDialog != null)
					progressDialog.dismiss();
				break;
			}
		}
	};

	class WebViewClientSub extends WebViewClient {
		/**
		 * 记录加载的url，结果页面先隐藏
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			//如果url中包含指定的字符串，这是页面加载时的状态控制
			if(url.contains("/front/PaymentAction/")){
				// Result pages are hidden as soon as they start, so the raw JSON is never visible;
				// any other page shows again.
				webView.setVisibility(View.INVISIBLE);
			} else {
				webView.setVisibility(View.VISIBLE);
			}
			super.onPageStarted(view, url, favicon);
			L.d("WebViewPaymentActivity.WebViewClientSub", "onPageStarted() " + url);
			// Overwritten by every redirect, so both checks use the last page that started.
			callUrl=url;//记录加载的最终url
			
		}

		/**
		 * 加载出错时显示错误界面
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Hides the progress bar and shows the error layout, whose button reloads htmlParam.
			webView.hideProgressBar();
			ly_error.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Re-enabled after every finished page.
			settings.setLoadsImagesAutomatically(true);
			L.d("WebViewPaymentActivity.WebViewClientSub", "onPageFinished() " + url);
		}
	}
}
