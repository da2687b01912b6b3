/*
 * Checks the certificate preview screen, which gets its entries as a JSON string in the list
 * extra. Each entry becomes one page of an auto-looping pager, the screen title follows the
 * current page, and an indicator draws one dot per page plus a marker on the current one. dots
 * captures the x of every circle the indicator draws, in drawing order, by handing it a Canvas
 * that only records drawCircle calls.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.quanotix.activity.CertificatePreviewActivity;
import com.quanotix.baoyuandai.R;
import com.quanotix.pagerindicator.AutoLoopViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CertificatePreviewActivityTest extends AppTest {

	private static CertificatePreviewActivity start(String list) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CertificatePreviewActivity.class);
		it.putExtra("AuditSubjectName", "资质证书");
		it.putExtra("list", list);
		return Robolectric.buildActivity(CertificatePreviewActivity.class, it).setup().get();
	}

	/** 指示器画的圆点的x，最后一个是当前页的标记 */
	private static List<Float> dots(CertificatePreviewActivity act) {
		final List<Float> xs = new ArrayList<Float>();
		// A bare Canvas subclass needs no bitmap, and every other drawing call goes to the default
		// Canvas methods.
		act.findViewById(R.id.indy).draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				xs.add(cx);
			}
		});
		return xs;
	}

	private static String pageTitle(ViewPager pager, int child) {
		return ((TextView) pager.getChildAt(child).findViewById(R.id.news_info)).getText().toString();
	}

	private static String title(CertificatePreviewActivity act) {
		return ((TextView) act.findViewById(R.id.top_title)).getText().toString();
	}

	@Test
	public void three_entries_loop_with_dots() {
		CertificatePreviewActivity act = start("[{\"AuditSubjectName\":\"营业执照\",\"imgpath\":\"images/a.png\"},"
				+ "{\"AuditSubjectName\":\"身份证\",\"imgpath\":\"images/b.png\"},"
				+ "{\"AuditSubjectName\":\"房产证\",\"imgpath\":\"images/c.png\"}]");
		ViewPager pager = (ViewPager) act.findViewById(R.id.autoLoop);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("营业执照", pageTitle(pager, 0));
		assertEquals("身份证", pageTitle(pager, 1));
		assertEquals("营业执照", title(act));
		List<Float> xs = dots(act);
		assertEquals(4, xs.size());
		// Three page dots plus the marker make four circles, and the marker shares the x of dot 0
		// because page 0 is current at start.
		assertEquals(xs.get(0), xs.get(3));
		// 自己翻页，最后一页之后回到第一页，标记和标题跟着
		int[] expected = { 1, 2, 0 };
		String[] titles = { "营业执照", "身份证", "房产证" };
		for (int page : expected) {
			// Each interval advances the pager one page, and after page 2 it wraps to 0, so the
			// pages checked in order are 1, 2, 0.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AutoLoopViewPager.INTERVAL));
			assertEquals(page, pager.getCurrentItem());
			assertEquals(titles[page], title(act));
			xs = dots(act);
			assertEquals(xs.get(page), xs.get(3));
		}
	}

	@Test
	public void malformed_list_gives_one_blank_page() {
		CertificatePreviewActivity act = start("not json");
		ViewPager pager = (ViewPager) act.findViewById(R.id.autoLoop);
		// Input that is not JSON still yields one page with an empty caption, so the indicator
		// draws one dot and the marker.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals("", pageTitle(pager, 0));
		assertEquals(2, dots(act).size());
	}
}
