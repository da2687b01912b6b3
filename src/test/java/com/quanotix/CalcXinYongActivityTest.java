/*
 * Checks the credit calculator against the stub server's five credit items. With nothing ticked
 * the score is 0, and ticking items adds up their scores and multiplies the total by the amount
 * per point. Without a user id, the expected result is a login-expired dialog.
 */
package com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanotix.activity.CalcXinYongActivity;
import com.quanotix.baoyuandai.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CalcXinYongActivityTest extends AppTest {

	@Test
	public void ticked_entries_give_score_and_amount() throws Exception {
		final CalcXinYongActivity act = Robolectric.buildActivity(CalcXinYongActivity.class).setup().get();
		final LinearLayout group = (LinearLayout) act.findViewById(R.id.calc_group);
		// Rows appear only after the server reply is handled, so the test waits for the first row
		// before counting.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return group.getChildCount() > 0;
			}
		});
		// 5项两个一行：3行，最后一行只有左边
		assertEquals(3, group.getChildCount());
		TextView result = (TextView) act.findViewById(R.id.tv_xinyongjisuan);
		act.findViewById(R.id.btn_xinyongjisuan).performClick();
		assertTrue(result.getText().toString().contains("您可以获得 0 的信用积分"));
		// 手机认证10分，房产认证50分，每分100元
		((CheckBox) group.getChildAt(0).findViewById(R.id.layout_checkbox_right)).setChecked(true);
		CheckBox last = (CheckBox) group.getChildAt(2).findViewById(R.id.layout_checkbox_left);
		assertEquals("房产认证", last.getText().toString());
		last.setChecked(true);
		act.findViewById(R.id.btn_xinyongjisuan).performClick();
		assertTrue(result.getText().toString().startsWith("您可以获得 60 的信用积分\n您一共可以借 6000 元"));
	}

	@Test
	public void no_user_gives_login_dialog() throws Exception {
		BaseApplication.getInstance().getUser_2().setId(null);
		Robolectric.buildActivity(CalcXinYongActivity.class).setup();
		dialog("登录已过期，请重新登录");
	}
}
