/*
 * WebView that draws its own horizontal ProgressBar along its top edge and drives it from a
 * WebChromeClient. The bar tracks load progress and hides at 100, and each value is also passed to
 * an optional listener.
 */
package com.quanotix.hf;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部有细进度条的WebView，进度交给IProgressChangeLis
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressBar;
	private IProgressChangeLis lis;

	public interface IProgressChangeLis {
		/**
		 * The returned int is ignored where this is called.
		 */
		int getCurProgress(int progress);
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The horizontal style draws progress against the ProgressBar default maximum of 100,
		// which matches WebView's 0 to 100 progress.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// WebView extends AbsoluteLayout, so these params place the bar at x 0, y 0. The height is
		// 3 dp, for example 9 px at density 3.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density), 0, 0));
		addView(progressBar);
		// Setting another WebChromeClient later would replace this one and stop the progress
		// updates.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// Any value below 100 makes the bar visible again, so a new page load shows it
				// even after hideProgressBar.
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
				if (lis != null)
					lis.getCurProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	public void setProgressChangeListener(IProgressChangeLis lis) {
		this.lis = lis;
	}

	public void hideProgressBar() {
		progressBar.setVisibility(GONE);
	}
}
