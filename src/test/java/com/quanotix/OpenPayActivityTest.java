/*
 * Walks through opening an escrow account against the stub server. First, field checks refuse a
 * short phone number and an empty ID number. Then a new user requests a code, fills in the form,
 * and the payment page's two forms are posted in turn: the self-submitting one, then the confirm
 * form. The result comes back through the JavaScript bridge. Reopening the screen afterwards must
 * load the saved details from the server and lock the fields.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.hf.OpenPayActivity;
import com.quanotix.hf.PayManager;
import com.quanotix.hf.WebViewPaymentActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class OpenPayActivityTest extends AppTest {
	private static final String PHONE = "13800138000";

	private static EditText edit(Activity act, int id) {
		return (EditText) act.findViewById(id);
	}

	@Test
	public void bad_phone_and_empty_field_are_refused() {
		OpenPayActivity act = Robolectric.buildActivity(OpenPayActivity.class).setup().get();
		// Ten digits, where PHONE has eleven.
		edit(act, R.id.edt_phone1).setText("1380013800");
		act.findViewById(R.id.getcode).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// With the name filled in but the ID number empty, confirming must name the ID field in
		// the toast and move focus to it.
		edit(act, R.id.edt_realname).setText("张三");
		act.findViewById(R.id.bn_ok).performClick();
		assertEquals("请输入身份证号", ShadowToast.getTextOfLatestToast());
		assertTrue(edit(act, R.id.edt_idNo).hasFocus());
	}

	@Test
	public void new_user_opens_account_through_payment_page() throws Exception {
		final OpenPayActivity act = Robolectric.buildActivity(OpenPayActivity.class).setup().get();
		edit(act, R.id.edt_phone1).setText(PHONE);
		act.findViewById(R.id.getcode).performClick();
		// The test treats the disabled code button as the point where the code and
		// pre-filled-details replies have both been handled.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !act.findViewById(R.id.getcode).isEnabled();
			}
		});
		// 172的回复（新用户没有资料）已到，填表
		assertTrue(edit(act, R.id.edt_realname).isEnabled());
		edit(act, R.id.edt_realname).setText("张三");
		edit(act, R.id.edt_idNo).setText("110101199001011234");
		edit(act, R.id.edt_email).setText("zs@example.com");
		// The stub records every code it generates in codes, so the test reads the code back
		// instead of receiving an SMS.
		edit(act, R.id.edt_randomCode).setText(server.codes.get(PHONE));
		act.findViewById(R.id.bn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(act).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(act).getNextStartedActivityForResult();
		assertEquals(PayManager.THREE_PAY, started.requestCode);
		assertEquals("开户", started.intent.getStringExtra("type"));

		// 支付页面：表单以DOMAIN为base，带着应用的会话cookie
		WebViewPaymentActivity pay = Robolectric.buildActivity(WebViewPaymentActivity.class, started.intent)
				.setup().get();
		WebView wv = (WebView) pay.findViewById(R.id.webView);
		ShadowWebView.LoadDataWithBaseURL load = shadowOf(wv).getLastLoadDataWithBaseURL();
		assertEquals(DataHandler.DOMAIN, load.baseUrl);
		assertTrue(CookieManager.getInstance().getCookie(DataHandler.DOMAIN).contains("JSESSIONID="));
		// The first submit posts the self-submitting form to escrow, and the second posts the
		// confirm form to the result page. In the stub, that page stores the account and replies
		// 开户成功 as JSON inside html.
		String result = submit(submit(load.data));
		// The page-started event with the result url, followed by full progress, must make the
		// screen load the javascript: url that calls the bridge, as the next assertion checks.
		shadowOf(wv).getWebViewClient().onPageStarted(wv, url, null);
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:window.localObj.showResult"));
		showResult(wv, result);
		click(dialog("开户成功"), DialogInterface.BUTTON_POSITIVE);
		// Once the dialog is confirmed, the screen must return result code 100 with the message in
		// msg and finish.
		assertEquals(100, shadowOf(pay).getResultCode());
		assertEquals("开户成功", shadowOf(pay).getResultIntent().getStringExtra("msg"));
		assertTrue(pay.isFinishing());

		// 再开：资料已在服务器上，填好并锁住
		final OpenPayActivity again = Robolectric.buildActivity(OpenPayActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return edit(again, R.id.edt_realname).getText().toString().equals("张三");
			}
		});
		assertEquals(PHONE, edit(again, R.id.edt_phone1).getText().toString());
		assertFalse(edit(again, R.id.edt_realname).isEnabled());
		assertFalse(edit(again, R.id.edt_phone1).isEnabled());
	}
}
