/*
 * Holds process-wide state: one shared CookieManager, installed as the default CookieHandler in
 * onCreate; the Application instance, exposed through getInstance; and the current User, whose id
 * request code reads when it builds parameters.
 */
package com.quanotix;

import android.app.Application;

import com.quanotix.entity.User;

import java.net.CookieHandler;
import java.net.CookieManager;

/**
 * 应用：保存登录用户和服务器的会话cookie
 */
public class BaseApplication extends Application {
	/** 会话cookie，Volley的请求和支付网页共用 */
	public static CookieManager cookieManager = new CookieManager();
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	private static BaseApplication instance;
	/** 登录用户；登录不在这部分代码里，由登录设置其id */
	private User user_2 = new User();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// Registers cookieManager as the process-wide default, so connections that consult
		// CookieHandler.getDefault share its cookies.
		CookieHandler.setDefault(cookieManager);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public User getUser_2() {
		return user_2;
	}
}
