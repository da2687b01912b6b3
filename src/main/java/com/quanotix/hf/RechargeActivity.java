/*
 * Recharge screen. Tapping the button builds an operation-173 request with the user id and the
 * trimmed amount text, and hands it with this activity's queue to PayManager.sendProcessToPay.
 */
package com.quanotix.hf;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quanotix.BaseApplication;
import com.quanotix.activity.BaseActivity;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.TitleManager;
import com.quanotix.utils.VUtil;

import java.util.Map;

/**
 * 充值页面：输入金额，经PayManager到汇付支付
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {
	private EditText edtAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must come before super.onCreate, because findViews runs inside it and looks
		// up views in this layout.
		setContentView(R.layout.activity_recharge);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, "充值", true, 0, R.string.tv_back, 0);
	}

	@Override
	protected void findViews() {
		edtAmount = (EditText) findViewById(R.id.edt_amount);
		findViewById(R.id.bn_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Map<String, String> param = DataHandler.getParameters("173");// 充值
		param.put("userId", BaseApplication.getInstance().getUser_2().getId());
		// The amount is the trimmed field text, so an empty field yields an empty string here and
		// not null.
		param.put("amount", VUtil.vtostr(edtAmount));
		PayManager.sendProcessToPay(fa, requen, param, "充值", false);
	}
}
