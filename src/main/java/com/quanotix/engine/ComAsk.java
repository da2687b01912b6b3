/*
 * Asks the server, through operation 130, to text a verification code to a phone number. On
 * success it locks the given button in a WAIT_SECONDS countdown and restores it afterwards.
 */
package com.quanotix.engine;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.Button;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.ToastManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 几个页面共用的请求
 */
public class ComAsk {
	/** 再次获取验证码前等待的秒数 */
	public static final int WAIT_SECONDS = 60;

	/**
	 * 请服务器给phone发短信验证码，成功后按钮倒计时，结束前不能再次获取
	 * @param showToast 成功时是否提示服务器的消息
	 */
	public static void getVerifyCode(String phone, final Activity act, final Button btn,
			final boolean showToast) {
		Map<String, String> p = DataHandler.getParameters("130");// 发送验证码
		p.put("userId", BaseApplication.getInstance().getUser_2().getId());
		p.put("cellPhone", phone);
		// Builds a fresh queue from the activity instead of using a BaseActivity queue, so any
		// Activity can call this.
		Volley.newRequestQueue(act).add(new JsonObjectRequest(DataHandler.getBuildUrl(p), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						// Any error other than -1, including -2, only toasts the message and
						// leaves the button enabled.
						if (JSONManager.getError(jo) != -1) {
							ToastManager.show(act, JSONManager.getMsg(jo));
							return;
						}
						if (showToast)
							ToastManager.showShort(act, JSONManager.getMsg(jo));
						// The label is captured before the countdown overwrites it, so onFinish
						// can put it back.
						final CharSequence text = btn.getText();
						btn.setEnabled(false);
						// 60 * 1000L gives 60000 ms in total with a tick every 1000 ms. left /
						// 1000 truncates, so 59999 ms left shows as 59.
						new CountDownTimer(WAIT_SECONDS * 1000L, 1000) {
							@Override
							public void onTick(long left) {
								btn.setText(left / 1000 + "秒后重新获取");
							}

							@Override
							public void onFinish() {
								btn.setText(text);
								btn.setEnabled(true);
							}
						}.start();
					}
				}, DataHandler.getEor(act)));
	}
}
