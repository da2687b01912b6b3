/*
 * Shows a swipeable gallery of audit certificate images passed in through the intent. init() reads
 * a JSON array from the "list" extra and turns each entry into a NewsAds holding its image path
 * and subject name. It hands these to LocalAdp, which backs an AutoLoopViewPager paired with a
 * ScrollPageIndicator. The title bar starts from the "AuditSubjectName" extra, switches to the
 * first entry's name, and then follows the page in view.
 */
package com.quanotix.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.baoyuandai.R;
import com.quanotix.entity.NewsAds;
import com.quanotix.manager.ImageManager;
import com.quanotix.manager.JSONManager;
import com.quanotix.manager.TitleManager;
import com.quanotix.manager.Utils;
import com.quanotix.pagerindicator.AutoLoopViewPager;
import com.quanotix.pagerindicator.ScrollPageIndicator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;

public class CertificatePreviewActivity extends BaseActivity {
	private AutoLoopViewPager loopView;
	private ArrayList<NewsAds> nas = new ArrayList<NewsAds>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_certificate_preview);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void init() {
		super.init();
		// The intent must carry extras holding "AuditSubjectName" and "list"; getExtras() returns
		// null when there are none.
		String title = getIntent().getExtras().getString("AuditSubjectName");
		TitleManager.showTitle(this, null,title, true,
				0, R.string.tv_back, R.string.news_detail_share);
		
		JSONArray jarr = null;
		try {
			// On a parse error jarr stays null and is still passed to getlistForJson.
			jarr = new JSONArray(getIntent().getExtras().getString("list").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<Map<String, Object>> auditData = JSONManager.getlistForJson(jarr);
		if (auditData.size() > 0) {
			String title1 = (String) auditData.get(0).get("AuditSubjectName");
            TitleManager.setTitle(this, title1);
			
		}
		for(int i = 0; i<auditData.size();i++){
			Map<String, Object> item = auditData.get(i);
			NewsAds na = new NewsAds();
			// Only the image path and subject name come from the entry; the other fields get fixed
			// filler values.
			na.setId("0");
			na.setImage_filename((String) item.get("imgpath"));
			na.setTitle((String) item.get("AuditSubjectName"));
			na.setUrl("");
			na.setRead_count("");
			nas.add(na);
		}
		
		final FrameLayout head = (FrameLayout) findViewById(R.id.imagePager);

		loopView = (AutoLoopViewPager)head.findViewById(R.id.autoLoop);
		
		loopView.setAdapter(new LocalAdp(this, nas));

		loopView.setBoundaryCaching(true);

		final ScrollPageIndicator indy = (ScrollPageIndicator) head.findViewById(R.id.indy);
		indy.setCentered(true);
		indy.setSnap(false);
		indy.setViewPager(loopView);
	}

	private static class LocalAdp extends PagerAdapter {

		private Queue<View> views = new LinkedList<View>();
		/**
		 * Id for the next newly inflated page, starting at 100. Recycled pages keep the id they
		 * were first given.
		 */
		private int count = 100;
		private LayoutInflater lay;
		private Context context;
		private List<NewsAds> data;

		LocalAdp(Context ct, List<NewsAds> listNews) {
			this.data = listNews;
			// The placeholder is added to the list passed in, which for this screen is the
			// activity's own nas, so getCount is never zero.
			if (this.data == null || this.data.isEmpty()) {
				//没有数据时添加一个空的占位项
				NewsAds na = new NewsAds();
				na.setId("0");
				na.setImage_filename("");
				na.setTitle("");
				na.setUrl("");
				na.setRead_count("");
				if(this.data == null){
					this.data = new ArrayList<NewsAds>();
				}
				this.data.add(na);
			}
			lay = LayoutInflater.from(ct);
			context = ct;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Reuses a page that destroyItem has queued when there is one, so new views are
			// inflated only while the queue is empty.
			View mage = views.poll();
			if (mage == null) {
				mage = lay.inflate(R.layout.news_gallery_page, null);
				mage.setId(count++);
			}

			ImageView iv = (ImageView) mage.findViewById(R.id.mage);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setAdjustViewBounds(true);
			ImageManager.getInstance().displayImage(
					Utils.getImageUrl(data.get(position).getImage_filename()), iv,
					ImageManager.getViewsHeadOptions());
			TextView tv = (TextView) mage.findViewById(R.id.news_info);
			tv.setText(this.data.get(position).getTitle());
			container.addView(mage);

			return mage;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The title bar follows the page that is shown, not the last one created.
			String title = this.data.get(position).getTitle();
			// The adapter's context must be an Activity for this cast; init() passes the activity
			// itself.
			TitleManager.setTitle((Activity) this.context, title);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View mage = (View) object;
			// Queued for reuse by instantiateItem, then detached from the pager.
			views.add(mage);
			container.removeView(mage);
		}
	}
	

}
