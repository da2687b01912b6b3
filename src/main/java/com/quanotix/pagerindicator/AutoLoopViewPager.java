/*
 * ViewPager that moves forward one page every INTERVAL ms while it is attached to a window, going
 * from the last page back to the first. Each adapter is wrapped in a BoundaryAdapter. When
 * boundaryCaching is on, the wrapper keeps the first and last pages when they are destroyed and
 * adds them back later instead of recreating them. The timer starts in onAttachedToWindow and is
 * removed in onDetachedFromWindow.
 */
package com.quanotix.pagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * 自动翻页的ViewPager：每隔INTERVAL翻到下一页，最后一页之后回到第一页
 */
public class AutoLoopViewPager extends ViewPager {
	/** 翻页间隔（毫秒） */
	public static final long INTERVAL = 4000;
	/** 首尾两页是否保留，回绕时不重新创建 */
	private boolean boundaryCaching;
	/**
	 * Reposts itself on every run, even with no adapter or with a single page, so the chain keeps
	 * going until the view is detached.
	 */
	private Runnable next = new Runnable() {
		@Override
		public void run() {
			if (getAdapter() != null && getAdapter().getCount() > 1)
				setCurrentItem((getCurrentItem() + 1) % getAdapter().getCount());
			postDelayed(this, INTERVAL);
		}
	};

	public AutoLoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBoundaryCaching(boolean boundaryCaching) {
		this.boundaryCaching = boundaryCaching;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		// getAdapter afterwards returns the wrapper, not the adapter that was passed in.
		super.setAdapter(adapter == null ? null : new BoundaryAdapter(adapter));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Detaching removes the pending run, so attach and detach cycles do not stack timers.
		postDelayed(next, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	/** 包住页面的adapter，boundaryCaching时首尾两页移出后留着再用 */
	private class BoundaryAdapter extends PagerAdapter {
		private PagerAdapter adapter;
		private SparseArray<Object> cache = new SparseArray<Object>();

		BoundaryAdapter(PagerAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			// Count and view matching go straight to the wrapped adapter.
			return adapter.getCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return adapter.isViewFromObject(view, object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A page kept by destroyItem is reused; otherwise the wrapped adapter creates the
			// page.
			Object page = cache.get(position);
			if (page == null)
				return adapter.instantiateItem(container, position);
			// The cached page is taken out of the cache and added back to the container, because
			// destroyItem removed it from the view tree.
			cache.remove(position);
			container.addView((View) page);
			return page;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			adapter.setPrimaryItem(container, position, object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// With 5 pages, positions 0 and 4 are kept and positions 1 to 3 go to the wrapped
			// adapter's destroyItem. Kept objects must be Views, because they are cast here and in
			// instantiateItem.
			if (boundaryCaching && (position == 0 || position == getCount() - 1)) {
				container.removeView((View) object);
				cache.put(position, object);
			} else {
				adapter.destroyItem(container, position, object);
			}
		}
	}
}
