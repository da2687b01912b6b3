/*
 * Sends a payment-platform request built from a parameter map and routes the JSON reply. On
 * success it either shows the message or opens WebViewPaymentActivity with the returned HTML. On
 * failure it shows a dialog whose button may retry account opening or go to recharge. A loading
 * dialog stays up until either listener dismisses it. When isFinish is set, delayFinish closes the
 * caller half a second later, and showOpenDialog offers account opening through the same request.
 */
package com.quanotix.hf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.L;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;

import java.util.Map;

import org.json.JSONObject;

/**第四方支付
 * 回报:{
 * 		"error": -1,   //-1：成功
 * 		"msg": "",
 * 		"htmlParam": ""
 * 		}
 */
public class PayManager {

	static final String TAG = PayManager.class.getName();
	
	/**
	 * These labels reach the payment page as the "type" extra to title it.
	 */
	public static final String TYPE_REGISTER="开户";
	public static final String TYPE_ADD_CARD="绑定银行卡";
	public static final String TYPE_INVEST="投标";
	public static final String TYPE_REPAY="还款";
	public static final String TYPE_APPLY_LOAN="申请超额借款";
	public static final String TYPE_APPLY_VIP="申请VIP";
	public static final String TYPE_WITHDRAW="提现";
	public static final String TYPE_DEBT_AUCTION="债权竞拍";
	public static final String TYPE_DEBT_CONFIRM="债权成交";
	/**
	 * Request code for startActivityForResult, so the caller's result handling can recognise the
	 * payment page.
	 */
	public static final int THREE_PAY=333;
	public static final int PROCESSED=100;
	/**
	 * Error values in the reply that pick what the dialog button does.
	 */
	public static final int ERROR_OPEN=-31;
	public static final int ERROR_BANDCARD=-32;
	public static final int ERROR_RECHAGE=-999;
	
	/**开户，存钱，申请vip，申请借款
	 * @param fa
	 * @param requen
	 * @param params
	 * @param operatorType 操作类型，用于跳转网页后，网页中的标题显示
	 * @param isFinish 是否结束操作调用开户方法的页面
	 */
	public static void sendProcessToPay(final Activity fa,final RequestQueue requen,Map<String,String> params,
			final String operatorType,final boolean isFinish){
		
		// Back can cancel the dialog but an outside touch cannot; both listeners dismiss it if it
		// is still showing.
		final Dialog dg = UIManager.getLoadingDialog(fa, "加载中...");
		dg.setCancelable(true);
		dg.setCanceledOnTouchOutside(false);
		dg.show();

		// 服务器响应码处理器
		Response.Listener<JSONObject> succeedRespon = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(final JSONObject jo) {
				L.e(TAG, "sendProgceToYeepay.onResponse "+ jo.toString());
				if (dg.isShowing()) 
					dg.dismiss();

				try {
					// optInt gives 0 when "error" is absent, so a reply like {"msg":"x"} is not
					// success and goes to the dialog branch. A non-success reply without "msg"
					// shows nothing.
					if (jo.optInt("error") == -1) {
						if(jo.isNull("htmlParam")){// 无跳转页面时直接提示
							ToastManager.show( fa, jo.optString("msg"));
						}else{
							// The update flag is raised only on the path to the web page.
							DataHandler.update = true;
							toWebViewPay(fa, jo.getString("htmlParam"), operatorType,isFinish);
						}
					}else if(jo.has("msg")){
						OnClickListener listener=new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								// The code is read at click time; -31 issues a fresh "171" request
								// with the same queue and isFinish, so its reply goes through this
								// same handling. Other codes get no extra action.
								if(jo.optInt("error")==ERROR_OPEN){
									dg.dismiss();
									Map<String, String> param = DataHandler.getParameters("171");// 开户
									param.put("userId", BaseApplication.getInstance()
											.getUser_2().getId());
									param.put("user_id", BaseApplication.getInstance()
											.getUser_2().getId());
									sendProcessToPay(fa, requen, param, "开户", isFinish);
									if(isFinish)
										delayFinish(fa);
								}else if(jo.optInt("error")==ERROR_RECHAGE){ //-999
									UIManager.toRechanger(fa);
									if(isFinish)
										delayFinish(fa);
								}
							}
						};
						String str=jo.optString("msg");
						// A message containing the submitted-data phrase is cut down to that
						// phrase and, with isFinish, closes the caller.
						if(str.contains("用户资料提交成功")){
							str= "用户资料提交成功";
							if(isFinish){
								delayFinish(fa);
							}
						}
						// A -999 code and an insufficient-balance text both show the same recharge
						// prompt.
						if(jo.optInt("error")==ERROR_RECHAGE || str.contains("您的余额不足")){
							str="您的余额不足，请充值后操作";
						}
						UIManager.getCommonDialog(fa,str,listener).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		Response.ErrorListener error = new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				
				if (dg.isShowing()) 
					dg.dismiss();
				Log.e("PayManager.sendProcessToPay(...).new ErrorListener() {...}", "onErrorResponse() "+error.getMessage());
				error.printStackTrace();
				UIManager.getCommonDialog(fa, DataHandler.getErrorMsg(error),null).show();
			}
		};

		// 只记录参数名，不记录用户资料和验证码
		L.e("btn_confirm  params:", params.keySet().toString());
		// With a null body Volley sends a GET to the URL built from the parameters.
		JsonObjectRequest request = new JsonObjectRequest(DataHandler.getBuildUrl(params), null, succeedRespon, error);
		
		requen.add(request);
	}
	
	
	/**
	 * Opens the payment page for result code 333 with the HTML and type extras; with isFinish the
	 * caller closes 500 ms later.
	 */
	public static void toWebViewPay( Activity from, String html,String type,boolean isFinish){
		Intent it=new Intent(from, WebViewPaymentActivity.class);
		it.putExtra("html", html);
		it.putExtra("type", type);
		from.startActivityForResult(it, THREE_PAY);
		if(isFinish)
			delayFinish(from);
	}

	public static void delayFinish( final Activity from ){
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				from.finish();
			}
		}, 500);
	}
	public static void showOpenDialog(final Activity act){
		OnClickListener confirmlistener=new OnClickListener() {
			
			
			@Override
			public void onClick(View arg0) {
				Map<String, String> param = DataHandler.getParameters("171");// 开户
				param.put("userId", BaseApplication.getInstance()
						.getUser_2().getId());
				// Each confirm creates its own queue; false keeps act open after the redirect.
				RequestQueue requen=Volley.newRequestQueue(act);
				PayManager.sendProcessToPay(act, requen, param, PayManager.TYPE_REGISTER, false);

			}

		};

		OnClickListener canceListener=new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Declining closes the asking activity.
				act.finish();
			}
		};
		UIManager.getCommDialog(act, null, "您还未开通托管账户，是否开通？", canceListener, confirmlistener).show();
	}
}
