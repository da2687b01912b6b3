/*
 * Drives the bidding list against the stub's ten loans, served PAGE_SIZE (4) to a page. Dragging
 * to the bottom loads further pages until an empty page shows a toast, pulling the header down
 * reloads page 1, and tapping a row opens that loan's details screen. rows builds a wait condition
 * on the adapter's count, and swipe synthesizes a vertical drag gesture at x 50.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quanotix.activity.CallBidActivity;
import com.quanotix.activity.InvestDetailsActivity;
import com.quanotix.baoyuandai.R;
import com.quanotix.view.XListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CallBidActivityTest extends AppTest {

	/** 列表的数据行数，不算表头和表尾 */
	private static Callable<Boolean> rows(final XListView lv, final int n) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The adapter count includes a header and a footer, so 2 is subtracted; for
				// example, a count of 6 means 4 data rows.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - 2 == n;
			}
		};
	}

	/** 手指从from滑到to */
	private static void swipe(XListView lv, int from, int to) {
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
		for (int i = 1; i <= 20; i++)
			lv.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 20f, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 210, MotionEvent.ACTION_UP, 50, to, 0));
	}

	@Test
	public void pages_load_more_until_empty_and_refresh() throws Exception {
		CallBidActivity act = Robolectric.buildActivity(CallBidActivity.class).setup().get();
		final XListView lv = (XListView) act.findViewById(R.id.lv_call_bid);
		waitFor(rows(lv, StubServer.PAGE_SIZE));
		// 到底加载下一页（1秒后请求），直到空页
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				swipe(lv, 400, 100);
				// Each try advances the clock 500 ms, so the delayed page request gets the time it
				// needs to fire between drags.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return "暂无内容".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Pages 1 to 3 bring 4 + 4 + 2 = 10 rows and page 4 is empty, so all ten loans remain
		// listed.
		assertEquals(10, lv.getAdapter().getCount() - 2);
		// 下滑回到顶部，再拉出表头后松开：回到第1页
		swipe(lv, 10, 2000);
		waitFor(rows(lv, StubServer.PAGE_SIZE));
		// 借款都没了：刷新后列表清空，随即上滑也不出错
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		server.loans.clear();
		swipe(lv, 10, 2000);
		waitFor(rows(lv, 0));
		swipe(lv, 400, 100);
	}

	@Test
	public void tap_opens_that_loan() throws Exception {
		CallBidActivity act = Robolectric.buildActivity(CallBidActivity.class).setup().get();
		XListView lv = (XListView) act.findViewById(R.id.lv_call_bid);
		waitFor(rows(lv, StubServer.PAGE_SIZE));
		// 位置2是第二行（位置0是表头）
		lv.performItemClick(null, 2, 0);
		Intent it = shadowOf(act).getNextStartedActivity();
		assertEquals(InvestDetailsActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("2", it.getStringExtra("borrowId"));
		final InvestDetailsActivity details = Robolectric.buildActivity(InvestDetailsActivity.class, it)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) details.findViewById(R.id.tv_title)).getText().length() > 0;
			}
		});
		assertEquals("个人周转借款2号", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("借款进度 18%", ((TextView) details.findViewById(R.id.tv_loan_schedule)).getText().toString());
	}
}
