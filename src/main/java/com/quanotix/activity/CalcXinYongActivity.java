/*
 * Builds a credit calculator screen from server data: init() sends request "124" with the current
 * user's id, and initListen routes the reply by its error code. On success, dataHandler parses the
 * reply into mData and list and lays out one checkbox per item, two per row. Only then is the
 * calculate button wired, so onClick finds mData, list and checkBoxList filled. onClick adds up
 * the credit scores of the checked items, multiplies the sum by the entity's amount key and shows
 * both numbers as colored HTML in tv_xinyongjisuan.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.CalcXinYongEntity;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.PersonUtils;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.UIManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 信用计算器页面
 *
 */
public class CalcXinYongActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	private LinearLayout calc_group;
	private List<CalcXinYongEntity.Child> list;
	/**
	 * Holds the shown checkboxes in the same order as list, so checkbox i always stands for list
	 * item i.
	 */
	private LinkedList<CheckBox> checkBoxList;
	private CalcXinYongEntity mData;
	private Button btn_xinyongjisuan;
	private TextView tv_xinyongjisuan;


	private Response.Listener<JSONObject> initListen=new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject arg0) {
			// Error code -1 marks a successful reply here, -2 means the login has expired, and any
			// other code shows the server's message.
			if(JSONManager.getError(arg0)==-2){
				UIManager.getLoginDialog(CalcXinYongActivity.this,R.string.please_login_expired);
			}else if(JSONManager.getError(arg0)==-1){
				dataHandler(arg0);
			}else{
				Toast.makeText(CalcXinYongActivity.this, JSONManager.getMsg(arg0), Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_calc_xinyong);
		super.onCreate(savedInstanceState);
		TitleManager.showTitle(this, null, R.string.tv_calc_xinyong, true, 0, R.string.tv_back, 0);
		initView();
	}

	void initView(){
		btn_xinyongjisuan = (Button)findViewById(R.id.btn_xinyongjisuan);
		tv_xinyongjisuan = (TextView)findViewById(R.id.tv_xinyongjisuan);
		calc_group = (LinearLayout)findViewById(R.id.calc_group);
	}
	
	@Override
	protected void init() {
		super.init();
		final Map<String, String> p=DataHandler.getParameters("124");
		p.put("id", ((BaseApplication) getApplication()).getUser_2().getId());
		// A new request queue is created on every call, and the reply lands in initListen.
		RequestQueue requen = Volley.newRequestQueue(this);
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(p), null, initListen,
				DataHandler.getEor(this));

		requen.add(request);
	}
	
	private void dataHandler(JSONObject jobj){
		mData = JSON.parseObject(jobj.toString(), CalcXinYongEntity.class);
		list = mData.getList();
		checkBoxList = new LinkedList<CheckBox>();
		// Steps by two so each row holds items i and i+1, but by one from the last index. With 5
		// items the rows hold (0,1), (2,3) and (4), the last with its right box hidden. An empty
		// list adds no rows.
		for (int i = 0; i < list.size(); i+=(i==list.size()-1?1:2)) {
			View view = LayoutInflater.from(this).inflate(R.layout.layout_checkbox, null);
			calc_group.addView(view);
			CheckBox left = (CheckBox) view.findViewById(R.id.layout_checkbox_left);
			CheckBox right = (CheckBox) view.findViewById(R.id.layout_checkbox_right);
			
			left.setText(list.get(i).getName());
			checkBoxList.add(left);
			if(i+1<list.size()){
				right.setText(list.get(i+1).getName());
				checkBoxList.add(right);
			}else{
				right.setVisibility(View.GONE);
			}
		}
		// Registered only here, once mData, list and checkBoxList exist.
		findViewById(R.id.btn_xinyongjisuan).setOnClickListener(this);
	}

	private String getResuleHtml(int xinyongfen,int jiekuan) {
		//字符串拼接颜色 
		String text1Hex="#333333";	
		String text2Hex="#e34f4f";
		String fen = Integer.toString(xinyongfen);
		String jine = Integer.toString(jiekuan);
		// Each gethtmlText call pairs a text in the dark color with a value in the red color; the
		// last call passes an empty value after the closing text.
		String htmlText="<div style=\"color:"+text1Hex+"\">"
		+PersonUtils.gethtmlText(text1Hex,"您可以获得 ",text2Hex,fen)
		+PersonUtils.gethtmlText(text1Hex, " 的信用积分<br/>您一共可以借 ",text2Hex, jine)
		+PersonUtils.gethtmlText(text1Hex, " 元的借款",text2Hex, "");
		return htmlText;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		
	}

	@Override
	public void onClick(View v) {
		int xinyong = 0;
		switch (v.getId()) {
		case R.id.btn_xinyongjisuan:
			for(int i=0;i<checkBoxList.size();i++){
				if(checkBoxList.get(i).isChecked()) xinyong += list.get(i).getCreditScore();
			}
			break;

		default:
			break;
		}
		// Example: checked items scoring 10 and 20 with an amount key of 100 give 30 points and a
		// loan amount of 3000 yuan.
		int jiekuan = xinyong*mData.getAmountKey();
		tv_xinyongjisuan.setText(Html.fromHtml(getResuleHtml(xinyong, jiekuan)));
	}
}
