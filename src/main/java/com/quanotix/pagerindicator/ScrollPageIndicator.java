/*
 * Draws one grey dot for each page of an attached ViewPager and a red marker over the current
 * page. setViewPager makes this the pager's page-change listener. onPageSelected moves the marker
 * to the new page, and when snap is off, onPageScrolled also slides it by the scroll fraction.
 */
package com.quanotix.pagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 页码圆点：每页一个点，当前页另一种颜色，跟着ViewPager变化
 */
public class ScrollPageIndicator extends View implements ViewPager.OnPageChangeListener {
	private Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private ViewPager pager;
	private int current;
	private float offset;
	private boolean centered;
	/** 为true时翻页完成才移动标记，false时标记跟着滑动 */
	private boolean snap = true;

	public ScrollPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp, and dots are spaced 4 radii apart, so centres are 12 dp apart.
		radius = 3 * getResources().getDisplayMetrics().density;
		dotPaint.setColor(0xffcccccc);
		markPaint.setColor(0xffe34f4f);
	}

	public void setCentered(boolean centered) {
		this.centered = centered;
		invalidate();
	}

	public void setSnap(boolean snap) {
		this.snap = snap;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// setOnPageChangeListener replaces any listener the pager had before.
		pager.setOnPageChangeListener(this);
		// Starts on the pager's current page, so the marker is right before the first page change.
		current = pager.getCurrentItem();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (pager == null || pager.getAdapter() == null)
			return;
		int count = pager.getAdapter().getCount();
		float step = radius * 4;
		// If centered, with width 300 px, radius 9 px and 5 pages: step is 36, the row is 180
		// wide, left = (300 - 180) / 2 + 18 = 78, and the centres are at 78, 114, 150, 186 and
		// 222.
		float left = (centered ? (getWidth() - step * count) / 2 : getPaddingLeft()) + step / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + step * i, cy, radius, dotPaint);
		}
		// current 1 with offset 0.5 puts the marker halfway between the second and third dots.
		canvas.drawCircle(left + step * (current + offset), cy, radius, markPaint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// With snap on, scrolling is ignored and only onPageSelected moves the marker.
		if (snap)
			return;
		current = position;
		offset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		// Resetting the offset stops the marker from keeping a leftover fraction from scrolling.
		offset = 0;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
