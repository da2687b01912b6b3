/*
 * Account-opening screen: init asks the server (parameter set "171"'s companion, "172") what it
 * already holds for the current user, fills the form with it and locks each field that came back
 * non-null. The code button checks the phone number before asking ComAsk for a verification code.
 * The confirm button checks the four required fields in order, then hands the form to PayManager
 * as an open-account ("171") request whose reply may lead to a payment web page.
 */
package com.quanotix.hf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.ComAsk;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.StringManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.utils.MyJson;
import com.quanotix.utils.VUtil;

import java.util.Map;

/**开户页面
 */
public class OpenPayActivity extends BaseActivity implements
		OnClickListener {

	private Button getcode;
	private Button bnOK;
	private EditText edtRealname;
	private EditText edtIdNo;
	private EditText edtEmail;
	private EditText edtPhone1;
	private EditText edtRandCode;
	/**
	 * Holds this activity and serves as the context for toasts and the verification-code call.
	 */
	private FragmentActivity act=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_open_pay);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, "开户", true,0,R.string.tv_back,0);
		
		// The top-left title area acts as the back button.
		LinearLayout ll = (LinearLayout) findViewById(R.id.top_left_ll);
		ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void findViews() {
		getcode = (Button)findViewById(R.id.getcode);
		bnOK=(Button) findViewById(R.id.bn_ok);
		edtRealname=(EditText) findViewById(R.id.edt_realname);
		edtIdNo=(EditText) findViewById(R.id.edt_idNo);
		edtEmail=(EditText) findViewById(R.id.edt_email);
		edtPhone1=(EditText) findViewById(R.id.edt_phone1);
		edtRandCode=(EditText) findViewById(R.id.edt_randomCode);
		
		getcode.setOnClickListener(this);
		bnOK.setOnClickListener(this);
	}

	@Override
	protected void init() {//加载初始數據
			// Both userId and user_id carry the same current-user id.
			Map<String, String> param = DataHandler.getParameters("172");// 查询用户开户前的信息
			param.put("userId", BaseApplication.getInstance().getUser_2().getId());
			param.put("user_id", BaseApplication.getInstance().getUser_2().getId());
			Handler handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					try {
						// The response object is parsed from its string form; any parse or lookup
						// failure lands in the catch and leaves the form as it is.
						MyJson jo=new MyJson(msg.obj.toString());
						edtEmail.setText(jo.getString("email"));
						edtRealname.setText(jo.getString("realName"));
						edtIdNo.setText(jo.getString("idNo"));
						edtPhone1.setText(jo.getString("cellPhone1"));
						edtRandCode.setText(jo.getString("randomCode1"));
						// 已有资料的输入框不可编辑
						edtEmail.setEnabled(jo.isNull("email"));
						// For example, a reply with realName set and idNo null leaves the name
						// locked and the ID number editable.
						edtRealname.setEnabled(jo.isNull("realName"));
						edtIdNo.setEnabled(jo.isNull("idNo"));
						edtPhone1.setEnabled(jo.isNull("cellPhone1"));
						edtRandCode.setEnabled(jo.isNull("randomCode1"));
						
						EditText[] edts={edtEmail,edtRealname,edtIdNo,edtPhone1};
						for (EditText edt : edts) {
							if(edt.isEnabled()){
								return;
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			// The form is only filled once this request's reply reaches the handler above.
			DataHandler.sendPostRequest(requen, param, fa, handler, true, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getcode:
			String str=edtPhone1.getText().toString();
			// An invalid number moves focus to the phone field and sends nothing.
			if(!StringManager.isMobileNO(str)){
				edtPhone1.requestFocus();
				ToastManager.showShort(act, "请输入正确的手机号码");
				return;
			}
			ComAsk.getVerifyCode(str,act,getcode,false);
			break;
		case R.id.bn_ok:
			requestCommit();
			break;
		default:
			break;
		}
	}

	private void requestCommit() {
		// Fields are checked in the order name, ID, email, phone; the first one VUtil.trView flags
		// gets the message and focus, and the rest are not checked. The random code is not checked
		// here.
		if(VUtil.trView(edtRealname)){
			ToastManager.showShort(act, "请输入真实姓名");
			edtRealname.requestFocus();
			return;
		}
		if(VUtil.trView(edtIdNo)){
			ToastManager.showShort(act, "请输入身份证号");
			edtIdNo.requestFocus();
			return;
		}
		if(VUtil.trView(edtEmail)){
			ToastManager.showShort(act, "请输入邮箱");
			edtEmail.requestFocus();
			return;
		}
		if(VUtil.trView(edtPhone1)){
			ToastManager.showShort(act, "请输入手机号码");
			edtPhone1.requestFocus();
			return;
		}
		gotoOpen();
	}

	private void gotoOpen() {
		Map<String, String> param=DataHandler.getParameters("171");// 开户
		// Appending "" turns the id into a string.
		param.put("userId", BaseApplication.getInstance().getUser_2().getId()+"");
		
		// If reading any field throws, the later fields are left out and the request is still sent
		// with what was set.
		try {
			param.put("realName", VUtil.vtostr(edtRealname));
			param.put("idNo", VUtil.vtostr(edtIdNo));
			param.put("cellPhone1", VUtil.vtostr(edtPhone1));
			// UsrId carries the phone number, the same value as cellPhone1.
			param.put("UsrId", VUtil.vtostr(edtPhone1));
			param.put("randomCode1", VUtil.vtostr(edtRandCode));
			param.put("email", VUtil.vtostr(edtEmail));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// TYPE_REGISTER titles the payment page, and true lets PayManager close this screen after
		// a redirect or a submitted-data message.
		PayManager.sendProcessToPay(fa, requen, param, PayManager.TYPE_REGISTER, true);
	}


}
