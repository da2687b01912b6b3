/*
 * Shows one loan's title and progress. init runs from BaseActivity.onCreate and sends operation 93
 * with the user id and the borrowId extra. On success it fills the views, on error -2 it shows the
 * login-expired dialog, and otherwise it toasts the server message.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quanotix.BaseApplication;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 借款详情页面：extra borrowId的借款
 */
public class InvestDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must exist before super.onCreate, because BaseActivity.onCreate runs init,
		// and its callback looks up views in this layout.
		setContentView(R.layout.activity_invest_details);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, "借款详情", true, 0, R.string.tv_back, 0);
	}

	@Override
	protected void init() {
		Map<String, String> p = DataHandler.getParameters("93");// 借款详情
		p.put("id", BaseApplication.getInstance().getUser_2().getId());
		// If the extra is missing this puts null, and getBuildUrl then leaves borrowId out of the
		// URL.
		p.put("borrowId", getIntent().getStringExtra("borrowId"));
		// A null body makes this a GET request; transport failures end in the toast built by
		// DataHandler.getEor.
		requen.add(new JsonObjectRequest(DataHandler.getBuildUrl(p), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jo) {
						// loan_schedule 45 shows as 借款进度 45%. A missing title gives empty text and
						// a missing loan_schedule gives 0.
						if (JSONManager.getError(jo) == -1) {
							((TextView) findViewById(R.id.tv_title)).setText(jo.optString("title"));
							((TextView) findViewById(R.id.tv_loan_schedule)).setText("借款进度 "
									+ jo.optInt("loan_schedule") + "%");
						} else if (JSONManager.getError(jo) == -2) {
							UIManager.getLoginDialog(fa, R.string.please_login_expired);
						} else {
							ToastManager.show(fa, JSONManager.getMsg(jo));
						}
					}
				}, DataHandler.getEor(this)));
	}
}
