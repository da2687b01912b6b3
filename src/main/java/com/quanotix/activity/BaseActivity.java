/*
 * Base screen that gives each activity its own Volley queue and a fixed setup order. The
 * subclasses here call setContentView before super.onCreate, so findViews, init and setListener
 * run against an inflated layout.
 */
package com.quanotix.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 页面基类：onCreate中依次调用findViews、init、setListener
 */
public class BaseActivity extends FragmentActivity {
	protected FragmentActivity fa;
	protected RequestQueue requen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fa = this;
		// A new queue for each activity instance; subclasses add their requests to requen.
		requen = Volley.newRequestQueue(this);
		findViews();
		init();
		setListener();
	}

	protected void findViews() {
	}

	protected void init() {
	}

	protected void setListener() {
	}
}
