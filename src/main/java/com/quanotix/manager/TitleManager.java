/*
 * Fills the shared title bar of a layout that has top_title, top_left_ll, top_left_tv and
 * top_right_tv. It sets the title, shows or hides the left area, which finishes the activity when
 * tapped, and shows the right text with its listener when a text id is given.
 */
package com.quanotix.manager;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quanotix.baoyuandai.R;

/**
 * 标题栏：标题，左边返回关闭页面，右边文字不为0时显示
 */
public class TitleManager {

	public static void showTitle(Activity act, View.OnClickListener rightListener, int title,
			boolean showLeft, int leftImg, int leftText, int rightText) {
		// Resolves the string resource, then uses the String form.
		showTitle(act, rightListener, act.getString(title), showLeft, leftImg, leftText, rightText);
	}

	public static void showTitle(final Activity act, View.OnClickListener rightListener, String title,
			boolean showLeft, int leftImg, int leftText, int rightText) {
		setTitle(act, title);
		View left = act.findViewById(R.id.top_left_ll);
		// INVISIBLE keeps the left area's space, so the title keeps its position.
		left.setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
		// The listener is set even when the area is hidden; an invisible view gets no taps.
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
		TextView tvLeft = (TextView) act.findViewById(R.id.top_left_tv);
		// A leftImg of 0 removes any left drawable.
		tvLeft.setCompoundDrawablesWithIntrinsicBounds(leftImg, 0, 0, 0);
		if (leftText != 0)
			tvLeft.setText(leftText);
		// A rightText of 0 leaves the right view as the layout defines it, and rightListener is
		// then unused.
		if (rightText != 0) {
			TextView tvRight = (TextView) act.findViewById(R.id.top_right_tv);
			tvRight.setText(rightText);
			tvRight.setVisibility(View.VISIBLE);
			tvRight.setOnClickListener(rightListener);
		}
	}

	public static void setTitle(Activity act, String title) {
		((TextView) act.findViewById(R.id.top_title)).setText(title);
	}
}
