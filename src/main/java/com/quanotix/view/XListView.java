/*
 * ListView with pull-to-refresh and load-more. Dragging down at the top grows a header inside a
 * wrapper row. Releasing past REFRESH_HEIGHT dp marks the list as refreshing and calls onRefresh;
 * otherwise the header collapses. Scrolling until the footer is in view calls onLoadMore.
 * mRefreshing and mLoading block repeat calls until the owner calls stopRefresh or stopLoadMore.
 * Both features stay off until setPullRefreshEnable and setPullLoadEnable turn them on.
 */
package com.quanotix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、到底加载更多的列表；表头（下拉状态和更新时间）和表尾都不是可点的行
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 下拉超过这个高度（dp）松开即刷新 */
	private static final int REFRESH_HEIGHT = 60;
	private IXListViewListener mListener;
	private LinearLayout mHeader;
	private TextView mHeaderState;
	private TextView mHeaderTime;
	private TextView mFooter;
	private boolean mEnablePullRefresh;
	private boolean mEnablePullLoad;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mScrolling;
	private float mLastY;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderState = new TextView(context);
		mHeaderState.setText("下拉刷新");
		mHeaderTime = new TextView(context);
		mHeader.addView(mHeaderState);
		mHeader.addView(mHeaderTime);
		// 外层包住表头内容，内容的高度随下拉变化
		LinearLayout header = new LinearLayout(context);
		// The inner height starts at 0, so the header is hidden at first; setHeaderHeight changes
		// only this inner view.
		header.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// false makes the header row unselectable and unclickable as a list item.
		addHeaderView(header, null, false);
		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(0, dp(12), 0, dp(12));
		mFooter.setText("加载更多");
		// The footer is likewise not a selectable row, and it counts in getFooterViewsCount.
		addFooterView(mFooter, null, false);
		setOnScrollListener(this);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		// Negative heights become 0, for example when a drag moves up past fully closed.
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The height is read before the event is handled, so ACTION_UP decides using the height
		// from the last move.
		int height = mHeader.getLayoutParams().height;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			mLastY = ev.getY();
			// 在顶部下拉时拉出表头
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (dy > 0 || height > 0)) {
				// The header grows by half the finger movement: a 100 px drag adds 50 px.
				setHeaderHeight(height + (int) (dy / 2));
				mHeaderState.setText(mHeader.getLayoutParams().height > dp(REFRESH_HEIGHT) ? "松开刷新" : "下拉刷新");
				// Consuming the move keeps the list from scrolling while the header changes size.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// During a refresh, a release leaves the header at its refresh height.
			if (mRefreshing)
				break;
			// At density 2, 60 dp is 120 px. A release at 130 px starts a refresh and the header
			// settles at 120 px, while a release at 100 px collapses it.
			if (mEnablePullRefresh && height > dp(REFRESH_HEIGHT) && mListener != null) {
				mRefreshing = true;
				mHeaderState.setText("正在刷新...");
				setHeaderHeight(dp(REFRESH_HEIGHT));
				mListener.onRefresh();
			} else {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Runs only while the user is scrolling or flinging, so onScroll calls from layout alone
		// do not load.
		if (mScrolling)
			loadMoreAtEnd();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrolling = scrollState != SCROLL_STATE_IDLE;
		if (mScrolling)
			loadMoreAtEnd();
	}

	/** 用户滑到露出表尾（有数据行）时加载更多 */
	private void loadMoreAtEnd() {
		// Header and footer always count in getCount, so a total above their sum means there is at
		// least one data row.
		if (mEnablePullLoad && !mLoading && mListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			mLoading = true;
			mFooter.setText("正在加载...");
			mListener.onLoadMore();
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// INVISIBLE keeps the footer's space, and the footer row stays in the list either way.
		mFooter.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderState.setText("下拉刷新");
		// Collapses the header fully, so the next pull starts from zero height.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		// Clearing mLoading lets the next scroll to the end call onLoadMore again.
		mFooter.setText("加载更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}
}
