/*
 * Shows a payment page in a WebView, starting from an HTML string passed in the Intent and loaded
 * against DataHandler.DOMAIN. isMyFront is set each time a page starts. It is true only for a URL
 * on the domain's host whose path holds "/front/PaymentAction/". When such a page finishes,
 * injected JavaScript hands its HTML to InJavaScript.showResult, which pulls out a JSON object. If
 * the object holds the next page it is loaded; otherwise a dialog ends the screen with
 * PayManager.PROCESSED. Each page start shows a shared progress dialog and queues a 40 s timeout
 * in hd, which onPageFinished cancels.
 */
package com.quanotix.hf;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quanotix.activity.BaseActivity;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;
import com.quanotix.utils.MSettings;
import com.quanotix.view.MyWebView;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方WebView页面
 */
public class WebViewPayActivity extends BaseActivity implements MyWebView.OnScrollChangeListener {
	
	private static final String TAG = WebViewPayActivity.class.getSimpleName();
	/**
	 * 页面保持过期的时间阈值
	 */
	public static final long DISPOSE_TIME = 40*1000;
	private MyWebView mWebView;
	private TextView tvTitle;
	private Button  mBackBtn;
	/**
	 * Created with the no-argument Handler constructor while the activity is built, so its
	 * messages run on the thread that built the activity; the timeout and clear requests are sent
	 * through it.
	 */
	private MyHandler hd = new MyHandler();
	/**
	 * Created on the first onPageStarted and reused for every later page, so it is null until a
	 * page has started.
	 */
	public ProgressDialog progressDialog;

	private String mType;//标记汇付的积算类型
	/**
	 * Written by onPageStarted for every page and read by showResult on the JavaScript thread, so
	 * a result is only accepted from the latest started page.
	 */
	public boolean isMyFront;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_pay_webview);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null,
				R.string.pay_title,true, 0,
				R.string.tv_back, 0);
	}

	@Override
	protected void init() {
		// The name "localObj" must match the window.localObj call injected in onPageFinished.
		mWebView.addJavascriptInterface(new InJavaScript(), "localObj");
		mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		mWebView.requestFocusFromTouch();
		
		WebSettings settings = mWebView.getSettings();
	    settings.setJavaScriptEnabled(true);
	    // Every payment page is fetched from the network rather than the cache.
	    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	@Override
	protected void setListener() {
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setOnScrollChangeListener(this);
		
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after the WebViewClient is set, so the first load already gets the progress dialog,
		// timeout and isMyFront checks.
		loadDataSubmit();
	}

	private void loadDataSubmit() {
		String html = getIntent().getStringExtra("html");
		mType = getIntent().getStringExtra("type");
		// The DOMAIN base URL makes relative links and form targets in the passed HTML resolve
		// against the server domain.
		mWebView.loadDataWithBaseURL(DataHandler.DOMAIN, html,
				"text/html", "UTF-8", null);
	}

	@Override
	protected void findViews() {
		super.findViews();
		tvTitle = (TextView) findViewById(R.id.title_tv);
		mBackBtn = (Button) findViewById(R.id.title_back_btn);
		mWebView = (MyWebView) findViewById(R.id.webView);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t is the vertical scroll offset: at t = 61 the back button hides, at t = 60 it shows
        // again.
        if(t > 60){
        	mBackBtn.setVisibility(View.GONE);
        }else{
        	mBackBtn.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * js回调方法
	 */
	final class InJavaScript {
		/**
		 * 该方法运行在webview线程中
		 */
		@JavascriptInterface
		public void showResult(String html) {
			L.e("HTML", html);
			// A page not on the result path can still call the bridge, and its HTML is ignored
			// here.
			if (!isMyFront) {
				return;
			}
			
			try {
				// Keeps the first '{' through the last '}', e.g. "<body>{\"error\":-1}</body>" becomes
				// "{\"error\":-1}". A page without them is dropped like malformed JSON.
				html = html.substring(html.indexOf("{"), html.lastIndexOf("}") + 1);
				L.e("HTML.result ", html + "--------------------------------------");
				final JSONObject jo = new JSONObject(html);
				// optInt gives 0 when "error" is absent, so a missing code or a null "htmlParam"
				// takes the failure branch; only error -1 with a page loads that page next.
				if(jo.optInt("error") == -1 && (!jo.isNull("htmlParam"))){// 成功后的result
					// showResult runs off the UI thread, so the load is posted to the WebView.
					mWebView.post(new Runnable() {
						/**
						 * post postDelayed 都是工作在UI线程
						 */
						@Override
						public void run() {
							mWebView.loadDataWithBaseURL(DataHandler.DOMAIN, jo.optString("htmlParam"),
									"text/html", "utf-8", null);
						}
					});
				}else{//汇付失败
					Log.e("WebViewPayActivity.InJavaScript", "showResult() @@@@@@@@@@" + jo.optString("msg"));
					// Runs when the dialog is confirmed: returns the message, code and whole JSON
					// to the caller, broadcasts the user refresh action and closes the screen.
					final View.OnClickListener _listen = new View.OnClickListener() {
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
					// getString throws when "msg" is missing; the catch below then swallows it, so
					// no dialog appears and the page is not cleared.
					final String msg = jo.getString("msg");
					// A success message on an account-opening call stores the escrow flag before
					// the dialog is shown.
					if(msg.contains("成功") && mType.equals("开户")){
						MSettings.setBoolean("IsOpenEscrow", true);
					}
					// The dialog is made on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							Dialog dialog =  UIManager.getCommonDialog(WebViewPayActivity.this, msg, _listen);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
						}
					});
					// Stops and clears the result page behind the dialog; the work runs on hd's
					// thread.
					hd.sendEmptyMessage(hd.CREAR_WEBVIEW);
				}
			} catch (JSONException | StringIndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}
	}
	
    private class MyWebViewClient extends WebViewClient {
    	/**
    	 * 强制在此webview中加载url，如果不设置，则会打开一个系统的app（视机型而定），比如电话app
    	 * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
    	 */
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Every navigation is loaded in this WebView and reported as handled, so no other app
    		// opens the link.
    		view.loadUrl(url);
    		return true;
    	}
    	
    	/**
    	 * Any certificate error cancels that load, and no error page is shown.
    	 */
    	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    		// 证书无效时不继续加载
    		handler.cancel();
    	}
    	
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		super.onReceivedError(view, errorCode, description, failingUrl);
    		L.d(TAG, "onReceivedError() " + failingUrl);
    		
    		// The dialog is null when an error comes before any page has started.
    		if(progressDialog != null)
    			progressDialog.dismiss();
    	}
    	
    	@SuppressLint("JavascriptInterface")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			L.e(TAG, "onPageStarted() url = --------@@@@@@@@@@@@@@@@@@@@@@@@@@@@@--------------" + url);
			tvTitle.setVisibility(View.GONE);
			// Built once and reused for every page.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(WebViewPayActivity.this);
				progressDialog.setTitle("汇付支付");
				progressDialog.setMessage("Loading...");
				progressDialog.setCanceledOnTouchOutside(false);
			}
			
			try {
				String host = new URL(url).getHost();
				isMyFront = url.contains("/front/PaymentAction/")
						&& host.equalsIgnoreCase(new URL(DataHandler.DOMAIN).getHost());
			} catch (Exception e) {
				isMyFront = false;
				e.printStackTrace();
			}
			/**
			 * 根据url地址中是否包含特定路径，该操作为
			 * mWebView.setVisibility(View.VISIBLE/GONE);
			 */
			mWebView.setVisibility(isMyFront ? View.GONE:View.VISIBLE);
			
			// Each start queues its own timeout, so with redirects several may be queued;
			// onPageFinished removes all of them at once.
			progressDialog.show();
			hd.sendEmptyMessageDelayed(hd.TIME_OUT,  DISPOSE_TIME);
		}

	    /**
	     * dismiss progressbar
	     */
	    public void onPageFinished(WebView view, String url) {
	    	super.onPageFinished(view, url);
	    	L.e(TAG, "onPageFinished() url = ----------@@@@@@@@@@@@@@@@@@@@@@@@@@@@@--------------" + url);
	    	System.out.println("title = " + view.getTitle());
	    	
	    	// Passes the inner HTML of the root element to showResult, which reads the JSON from
	    	// it.
	    	if(isMyFront){
	    		mWebView.loadUrl("javascript:window.localObj." +
	    				"showResult" + "(document.getElementsByTagName('html')[0].innerHTML);");
	    	}
	    	// Dismiss is guarded so a failure here does not stop the timeout from being removed.
	    	try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    	hd.removeMessages(hd.SHOW);
	    	// The timeout only fires when no page finishes within 40 s of a start.
	    	hd.removeMessages(hd.TIME_OUT);
	    }
    }
    
    /**
     * Runs timeout, clear-view, dialog and delayed-start requests on the thread that built the
     * activity.
     */
    private class MyHandler extends Handler {
    	/**
    	 * 指定webview的清理工作
    	 */
		public final int CREAR_WEBVIEW = 0;
    	private final int TIME_OUT = 1;
    	private final int DISMISS = 2;
    	private final int SHOW = 4;
    	/**
    	 * 提前关闭此页面
    	 */
		final int DELAY_STARTACTIVITY = 3;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CREAR_WEBVIEW:
				mWebView.stopLoading();
            	mWebView.clearView();
            	mWebView.clearFormData();
				break;
			// A timeout closes the progress dialog, stops the page, returns RESULT_OK with "rs" set,
			// and closes the screen.
			case TIME_OUT:
				// TIME_OUT is only queued after onPageStarted has built the dialog, so it is
				// non-null here.
				progressDialog.dismiss();
				Toast.makeText(fa, "处理超时", Toast.LENGTH_LONG).show();
				mWebView.stopLoading();
            	mWebView.clearView();
            	mWebView.clearFormData();
            	
				Intent data = new Intent();
				data.putExtra("rs", "处理超时");
				setResult(RESULT_OK, data);
				finish();
				break;
			case DISMISS:
				// DISMISS may come before any dialog exists.
				if(progressDialog != null)
					progressDialog.dismiss();
				break;
				
			case SHOW:
				progressDialog.show();
				break;
				
			case DELAY_STARTACTIVITY:
				// msg.obj must be the Class of the activity to open; this screen then closes.
				Class<?> startClass = (Class<?>) msg.obj;
				startActivity(new Intent(WebViewPayActivity.this, startClass));
				finish();
				break;
			}
		}
	};
}
