/*
 * Shared base for the Robolectric tests: before each test a fresh local HTTP server starts, its
 * address goes into DataHandler.DOMAIN and user id 7 is set, and after the test the server is
 * stopped. The app reacts asynchronously, so waitFor pumps the main looper until a condition
 * holds, and dialog and click build on it to find and press alert buttons. submit posts a page's
 * form the way the WebView would and records the target in url. showResult hands a page's html
 * back through the JavaScript bridge on another thread.
 */
package com.quanotix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.quanotix.engine.DataHandler;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 测试的共同部分：替身服务器在本进程的空闲端口上，登录替身设好用户id
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected StubServer server;
	/** submit最后提交到的地址 */
	protected String url;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, so the address must always be read back through
		// url() rather than assumed.
		server = new StubServer(0);
		DataHandler.DOMAIN = server.url();
		BaseApplication.getInstance().getUser_2().setId("7");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** 让主线程处理回复，直到cond成立，最多10秒 */
	protected static void waitFor(Callable<Boolean> cond) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!cond.call()) {
			// The deadline is checked before each idle, so a condition that never holds fails the
			// test after about 10 seconds instead of hanging it.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Replies handled on other threads are posted to the main looper, and idling runs them
			// so that cond can see their effects.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** 等到显示msg的提示框 */
	protected static AlertDialog dialog(final String msg) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// Only the most recent dialog is checked; it must still be showing and its message
				// must equal msg exactly.
				return d != null && d.isShowing() && msg.equals(shadowOf(d).getMessage().toString());
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** 点提示框的按钮（DialogInterface.BUTTON_POSITIVE或BUTTON_NEGATIVE） */
	protected static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 像WebView那样提交页面里的表单（相对DOMAIN），返回下一页 */
	protected String submit(String html) throws Exception {
		// The action must come before the token input on the same line, because . does not cross
		// newlines; for action="escrow" ... name="token" value="abc", group 1 is escrow and group
		// 2 is abc.
		Matcher m = Pattern.compile("action=\"([^\"]*)\".*name=\"token\" value=\"([^\"]*)\"").matcher(html);
		assertTrue(html, m.find());
		// The action is resolved against DOMAIN, so a relative action such as
		// front/PaymentAction/result becomes DOMAIN followed by that path.
		url = new URL(new URL(DataHandler.DOMAIN), m.group(1)).toString();
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("token=" + m.group(2)).getBytes("UTF-8"));
		// The \A delimiter makes next() return the whole response body as one token.
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** 页面的html经"localObj"交回，像WebView那样在另一个线程上调用 */
	protected static void showResult(WebView webView, final String html) throws Exception {
		final Object bridge = shadowOf(webView).getJavascriptInterface("localObj");
		final Method method = bridge.getClass().getMethod("showResult", String.class);
		method.setAccessible(true);
		FutureTask<Object> call = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return method.invoke(bridge, html);
			}
		});
		// The FutureTask runs on a new thread, as a WebView bridge call would; get() blocks until
		// it ends and rethrows any failure wrapped in an ExecutionException.
		new Thread(call).start();
		call.get();
	}
}
