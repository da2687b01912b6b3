/*
 * Tests how WebViewPaymentActivity handles a form that comes in several steps. A result counts
 * only when the started page lies under DOMAIN's front/PaymentAction/ path and its html carries
 * JSON; a -1 reply with htmlParam then loads that html as the next form. The WebView is invisible
 * on a result page and visible elsewhere, and a load error shows an error panel whose button
 * reloads the latest form.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.hf.WebViewPaymentActivity;

import java.net.URL;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebViewPaymentActivityTest extends AppTest {

	private static String loaded(WebView wv) {
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void further_form_is_loaded_and_reloaded_after_error() throws Exception {
		// 登录后应用已有服务器的会话cookie
		new URL(server.url()).openStream().close();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewPaymentActivity.class)
				.putExtra("html", "<p>第一步</p>").putExtra("type", "充值");
		WebViewPaymentActivity act = Robolectric.buildActivity(WebViewPaymentActivity.class, it).setup().get();
		WebView wv = (WebView) act.findViewById(R.id.webView);
		WebViewClient client = shadowOf(wv).getWebViewClient();
		String next = "<html><body>{\"error\":-1,\"htmlParam\":\"<p>第二步</p>\"}</body></html>";
		// 别的主机上的结果页不算
		client.onPageStarted(wv, "http://other.example/front/PaymentAction/result", null);
		showResult(wv, next);
		// Idling runs whatever showResult posted to the main thread before the loaded html is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>第一步</p>", loaded(wv));
		client.onPageStarted(wv, DataHandler.DOMAIN + "front/PaymentAction/result", null);
		assertEquals(View.INVISIBLE, wv.getVisibility());
		// 没有JSON的页面（如网关错误页）不算结果
		showResult(wv, "<head></head><body>502 Bad Gateway</body>");
		showResult(wv, next);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>第二步</p>", loaded(wv));
		client.onPageStarted(wv, "about:blank", null);
		assertEquals(View.VISIBLE, wv.getVisibility());

		// 加载出错：错误页，按钮重新加载最近的表单
		client.onReceivedError(wv, WebViewClient.ERROR_CONNECT, "连接失败", DataHandler.DOMAIN);
		View error = act.findViewById(R.id.ly_error);
		assertEquals(View.VISIBLE, error.getVisibility());
		// Blanking the WebView first proves that the button reloads the second form rather than
		// leaving the old content in place.
		wv.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
		act.findViewById(R.id.loadErrorBn).performClick();
		assertEquals(View.GONE, error.getVisibility());
		assertEquals("<p>第二步</p>", loaded(wv));
	}
}
