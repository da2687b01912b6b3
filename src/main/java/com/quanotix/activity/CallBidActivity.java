/*
 * Shows a paged, pull-to-refresh list of the user's bids on loans still being raised. initData,
 * onRefresh and onLoadMore all send request "91" built from the shared AuditMap, whose currPage
 * mirrors the page field. successLisen appends each returned item to listAudit, which backs
 * mAdapter, and clears the list first when page is 1. An empty page rolls page back and turns off
 * load-more until the next refresh. Item clicks open InvestDetailsActivity for the chosen loan.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quanotix.BaseApplication;
import com.quanotix.adapter.CallBidAdapter;
import com.quanotix.baoyuandai.R;
import com.quanotix.engine.DataHandler;
import com.quanotix.entity.AuditBid;
import com.quanotix.manager.L;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.ToastManager;
import com.quanotix.manager.UIManager;
import com.quanotix.manager.Utils;
import com.quanotix.view.XListView;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的竞标--招标中的借款页面
 * 
 */
public class CallBidActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	protected static final int REFRESH_LIST = 0;
	private XListView mListView;
	private CallBidAdapter mAdapter;
	private LinkedList<AuditBid> listAudit;
	private RequestQueue requen;
	private String DOMAIN;

	private Map<String, String> AuditMap;
	private static final int SERVICE_ERR = 1;// 服务器错误
	Handler hd = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SERVICE_ERR:

				break;

			default:
				break;
			}

		}
	};
	/**
	 * Current page number, starting at 1. It is changed before each request is sent and read again
	 * when the reply arrives.
	 */
	private int page = 1;
	private Response.Listener<JSONObject> successLisen = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject arg0) {
			L.v("招标中的借款---91" + arg0.toString());
			try {
				if (arg0.getInt("error") == -1) {
                    // Page 1 means a first load or a refresh, so old items are dropped before the
                    // new ones are added.
                    if (page == 1) {
                        listAudit.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    int totalNum = arg0.getInt("totalNum");
					JSONArray jary = arg0.getJSONArray("page");
					if(jary.length()>0){
						for (int i = 0; i < jary.length(); i++) {
							JSONObject obj = jary.getJSONObject(i);
							// fastjson fills the item first, then the listed fields are set again
							// from the raw JSON. A missing key throws and stops the loop, and the
							// items added so far stay in the list.
							AuditBid audit=JSON.parseObject(jary.getJSONObject(i).toString(), AuditBid.class);
							String id = obj.getString("id");
							String title = obj.getString("title");
							String small_image_filename = obj.getString("small_image_filename");
							String product_item_count = obj.getString("product_item_count");
							String user_item_count_true = obj.getString("user_item_count_true");
							int loan_schedule = obj.getInt("loan_schedule");
							audit.setTitle(title);
							audit.setId(id);
							audit.setProduct_item_count(product_item_count);
							audit.setSmall_image_filename(Utils.getImageUrl(small_image_filename));
							audit.setUser_item_count_true(user_item_count_true);
							// Every item carries the same totalNum from this reply.
							audit.setTotalNum(totalNum);
							audit.setLoan_schedule(loan_schedule);
							listAudit.add(audit);
						}
						mListView.setAdapter(mAdapter);
					}else{
						errListen.onErrorResponse(new VolleyError("0数据"));
						ToastManager.show(CallBidActivity.this, "暂无内容");
						// Undoes the increment from onLoadMore so the next load asks for this page
						// again; an empty page 3 leaves page at 2. After an empty first page, page
						// drops to 0 until onRefresh sets it back to 1.
						page--;
						mListView.setPullLoadEnable(false);
					}
				} else if (arg0.getInt("error") == -2) {
					UIManager.getLoginDialog(CallBidActivity.this,
							R.string.please_login_expired);
				} else {
					errListen.onErrorResponse(new VolleyError("请求出现错误"));
					ToastManager.show(CallBidActivity.this,
							arg0.getString("msg"));
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	private Response.ErrorListener errListen = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError arg0) {
			L.d("activityHHH", "error: " + arg0.getMessage());

		}
	};
	List<Map<String, Object>> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_bid);
		TitleManager.showTitle(this, null, R.string.call_bid_title, true, 0,
				R.string.tv_back, 0);
		initView();
		initData();
	}

	void initView() {
		mListView = (XListView) findViewById(R.id.lv_call_bid);
		mListView.setOnItemClickListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setPullRefreshEnable(true);
	}

	void initData() {
		DOMAIN = DataHandler.DOMAIN;
		listAudit = new LinkedList<AuditBid>();
		mAdapter = new CallBidAdapter(this, listAudit);
		requen = Volley.newRequestQueue(this);
		AuditMap = DataHandler.getNewParameters("91");
		AuditMap.put("id",
                ((BaseApplication) getApplication()).getUser_2().getId());
		AuditMap.put("currPage", page + "");// 附带参数
		// With no network, no request is sent, and the list stays empty until a refresh.
		if (!DataHandler.isNetworkConnected(this)) {
			ToastManager.show(this, "无法连接到网络");
		} else {
			JsonObjectRequest request = new JsonObjectRequest(
					DataHandler.getBuildUrl(AuditMap), null, successLisen,
					errListen);
			requen.add(request);

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// List positions are one ahead of listAudit indexes, so position 1 opens the first loan.
		String id = listAudit.get(arg2 - 1).getId();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("borrowId", id + "");
		map.put("page_type", 0);
		UIManager.switcher(this, InvestDetailsActivity.class, map);
	}

	@Override
	public void onRefresh() {
		page = 1;
		AuditMap.put("currPage", page + "");// 附带参数
		JsonObjectRequest request = new JsonObjectRequest(
				DataHandler.getBuildUrl(AuditMap), null, successLisen, errListen);
		requen.add(request);

		// The spinner stops after a fixed one-second delay, whether or not the reply has arrived.
		// The old items stay on screen until successLisen clears them.
		refreshXlistView();
		mAdapter.notifyDataSetChanged();
		// Re-enables load-more, which an empty page turns off.
		mListView.setPullLoadEnable(true);
	}

	@Override
	public void onLoadMore() {
		// page and currPage advance at once, but the request is sent only after one second.
		page++;
		AuditMap.put("currPage", page + "");// 附带参数
		hd.postDelayed(new Runnable() {

			@Override
			public void run() {

				JsonObjectRequest request = new JsonObjectRequest(
						DataHandler.getBuildUrl(AuditMap), null, successLisen,
						errListen);
				requen.add(request);

				mAdapter.notifyDataSetChanged();
				// 停止刷新
				mListView.stopLoadMore();
			}
		}, 1000);
	}

	private void refreshXlistView() {

		hd.postDelayed(new Runnable() {
			@Override
			public void run() {

				// 停止刷新
				mListView.stopLoadMore();
				mListView.stopRefresh();

				mListView.setRefreshTime("最近更新于：" + new Date().toLocaleString());
			}
		}, 1000);

	}

}
