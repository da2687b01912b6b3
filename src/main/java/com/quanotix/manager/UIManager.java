/*
 * Dialog and navigation helpers. getCommDialog builds an AlertDialog whose buttons call View
 * listeners through click, and getCommonDialog and getLoginDialog are narrower forms of it.
 * switcher starts an activity with the map entries as extras, and toRechanger opens
 * RechargeActivity.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quanotix.hf.RechargeActivity;

import java.io.Serializable;
import java.util.Map;

/**
 * 页面跳转和对话框；对话框的按钮调用给定的监听并关闭对话框
 */
public class UIManager {

	/** 提示登录过期；登录本身不在这部分代码里 */
	public static Dialog getLoginDialog(Context context, int msgId) {
		// The confirm listener is null here, so the button only closes the dialog, since
		// AlertDialog buttons dismiss it on their own.
		Dialog dialog = getCommonDialog(context, context.getString(msgId), null);
		dialog.show();
		return dialog;
	}

	/** 打开cls，map的每项作为extra */
	public static void switcher(Context context, Class<?> cls, Map<String, Object> map) {
		Intent it = new Intent(context, cls);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			// Every value must be Serializable or null, because the cast throws ClassCastException
			// for anything else.
			it.putExtra(e.getKey(), (Serializable) e.getValue());
		}
		context.startActivity(it);
	}

	public static Dialog getLoadingDialog(Context context, String msg) {
		// Returned without being shown, so the caller decides when to show it.
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(msg);
		return dialog;
	}

	/** 只有确定按钮的提示框 */
	public static Dialog getCommonDialog(Context context, String msg, View.OnClickListener confirm) {
		return getCommDialog(context, null, msg, null, confirm);
	}

	/** 有取消和确定按钮的提示框，cancel为null时只有确定 */
	public static Dialog getCommDialog(Context context, String title, String msg,
			View.OnClickListener cancel, View.OnClickListener confirm) {
		// A null title leaves the dialog without a title.
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(msg).setPositiveButton("确定", click(confirm));
		if (cancel != null)
			builder.setNegativeButton("取消", click(cancel));
		return builder.create();
	}

	private static DialogInterface.OnClickListener click(final View.OnClickListener listener) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The View passed on is the Button that was clicked, found by its which code.
				if (listener != null)
					listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		};
	}

	/** 去充值 */
	public static void toRechanger(Activity act) {
		act.startActivity(new Intent(act, RechargeActivity.class));
	}
}
