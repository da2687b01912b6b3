/*
 * Tests WebViewPayActivity, which shows an escrow form given as html. A real opening form is
 * fetched from the stub with OPT 171 and submitted through to the result page; a successful result
 * must set IsOpenEscrow in the preferences, and scrolling the page hides the back button. A result
 * page that never reports back must close the screen with 处理超时 after DISPOSE_TIME.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.hf.PayManager;
import com.quanotix.hf.WebViewPayActivity;
import com.quanotix.utils.MSettings;

import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebViewPayActivityTest extends AppTest {

	private static WebViewPayActivity start(String html) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WebViewPayActivity.class)
				.putExtra("html", html).putExtra("type", PayManager.TYPE_REGISTER);
		return Robolectric.buildActivity(WebViewPayActivity.class, it).setup().get();
	}

	@Test
	public void open_success_records_escrow_and_scroll_hides_back() throws Exception {
		// 替身服务器给的开户表单
		server.codes.put("13800138000", "123456");
		Map<String, String> p = DataHandler.getParameters("171");
		p.put("userId", "7");
		p.put("realName", "张三");
		p.put("idNo", "110101199001011234");
		p.put("email", "zs@example.com");
		p.put("cellPhone1", "13800138000");
		p.put("randomCode1", "123456");
		// The form is fetched over the test's own connection, so it does not depend on the screen
		// under test.
		String reply = new Scanner(new URL(DataHandler.getBuildUrl(p)).openStream(), "UTF-8").useDelimiter("\\A").next();
		WebViewPayActivity act = start(new JSONObject(reply).getString("htmlParam"));
		WebView wv = (WebView) act.findViewById(R.id.webView);
		String result = submit(submit(shadowOf(wv).getLastLoadDataWithBaseURL().data));
		WebViewClient client = shadowOf(wv).getWebViewClient();
		client.onPageStarted(wv, url, null);
		// Starting a page must hide the WebView, and finishing it ends the loading state before
		// the results are delivered.
		assertEquals(View.GONE, wv.getVisibility());
		client.onPageFinished(wv, url);
		// 没有JSON的页面（如网关错误页）不算结果
		showResult(wv, "<body>502 Bad Gateway</body>");
		showResult(wv, result);
		dialog("开户成功");
		assertTrue(act.getSharedPreferences(MSettings.NAME, 0).getBoolean("IsOpenEscrow", false));

		View back = act.findViewById(R.id.title_back_btn);
		wv.scrollTo(0, 100);
		assertEquals(View.GONE, back.getVisibility());
		wv.scrollTo(0, 0);
		assertEquals(View.VISIBLE, back.getVisibility());
	}

	@Test
	public void unfinished_result_page_closes_after_40s() {
		WebViewPayActivity act = start("<p>表单</p>");
		WebView wv = (WebView) act.findViewById(R.id.webView);
		shadowOf(wv).getWebViewClient().onPageStarted(wv, DataHandler.DOMAIN + "front/PaymentAction/result", null);
		// Advancing exactly DISPOSE_TIME must be enough to close the screen, and the result is
		// RESULT_OK carrying rs 处理超时 rather than a cancel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebViewPayActivity.DISPOSE_TIME));
		assertTrue(act.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals("处理超时", shadowOf(act).getResultIntent().getStringExtra("rs"));
	}
}
