/*
 * Tests how PayManager branches on the server's reply to a payment request. A recharge with an
 * open account reaches the payment form, error -31 leads to opening an account, and error -999
 * leads to the recharge screen. In the open-account dialog, confirming starts the opening and
 * cancelling finishes the activity. recharge builds the recharge screen, types the amount and
 * presses the button.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.android.volley.toolbox.Volley;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.hf.PayManager;
import com.quanotix.hf.RechargeActivity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayManagerTest extends AppTest {

	private RechargeActivity recharge(String amount) {
		RechargeActivity act = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		((EditText) act.findViewById(R.id.edt_amount)).setText(amount);
		act.findViewById(R.id.bn_recharge).performClick();
		return act;
	}

	@Test
	public void recharge_reaches_payment_page() throws Exception {
		// An empty map counts as an opened account for user 7, because the stub only checks
		// whether the key is present.
		server.accounts.put("7", new HashMap<String, String>());
		final RechargeActivity act = recharge("100");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(act).peekNextStartedActivityForResult() != null;
			}
		});
		Intent it = shadowOf(act).getNextStartedActivityForResult().intent;
		assertEquals("充值", it.getStringExtra("type"));
		// Posting the returned html reaches the escrow page, which shows the operation type and
		// the amount in yuan.
		assertTrue(submit(it.getStringExtra("html")).contains("充值 100元"));
	}

	@Test
	public void open_error_retries_opening_and_low_balance_goes_to_recharge() throws Exception {
		// -31：确定后重新开户（171，资料不全）
		recharge("100");
		// No account exists yet, so the stub replies -31. Confirming sends an opening request
		// without details, which the stub rejects as incomplete.
		click(dialog("您还未开通托管账户"), DialogInterface.BUTTON_POSITIVE);
		dialog("请填写完整的开户资料");

		// -999：确定后去充值
		HttpServer low = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		low.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] body = "{\"error\":-999,\"msg\":\"余额不足\"}".getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		low.start();
		DataHandler.DOMAIN = "http://127.0.0.1:" + low.getAddress().getPort() + "/";
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		PayManager.sendProcessToPay(act, Volley.newRequestQueue(act), DataHandler.getParameters("0"),
				PayManager.TYPE_INVEST, false);
		// The expected text is not the server's msg 余额不足, so this checks the app's own wording for
		// -999.
		click(dialog("您的余额不足，请充值后操作"), DialogInterface.BUTTON_POSITIVE);
		low.stop(0);
		assertEquals(RechargeActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void open_dialog_confirm_opens_and_cancel_closes() throws Exception {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		PayManager.showOpenDialog(act);
		click(dialog("您还未开通托管账户，是否开通？"), DialogInterface.BUTTON_POSITIVE);
		dialog("请填写完整的开户资料");
		PayManager.showOpenDialog(act);
		click(dialog("您还未开通托管账户，是否开通？"), DialogInterface.BUTTON_NEGATIVE);
		// Cancelling must finish the activity that showed the dialog, not just close the dialog.
		assertTrue(act.isFinishing());
	}
}
