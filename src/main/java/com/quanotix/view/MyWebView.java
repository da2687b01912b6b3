/*
 * WebView that passes each scroll change, after its own handling, to one optional listener, with
 * the new and old left and top offsets.
 */
package com.quanotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 把滚动变化交给OnScrollChangeListener的WebView
 */
public class MyWebView extends WebView {
	private OnScrollChangeListener listener;

	public interface OnScrollChangeListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangeListener(OnScrollChangeListener listener) {
		// Only one listener is kept at a time, and null removes it.
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view's own scroll handling finishes before the listener sees the
		// values.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null)
			listener.onScrollChanged(l, t, oldl, oldt);
	}
}
