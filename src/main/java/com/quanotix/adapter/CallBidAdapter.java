/*
 * Binds a LinkedList of AuditBid items to list rows. Each row gets the small image through
 * ImageManager, the title, an invested-of-total count and the loan percentage. The list is held by
 * reference, so after a caller changes it, notifyDataSetChanged is needed before the rows reflect
 * the change.
 */
package com.quanotix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanotix.baoyuandai.R;
import com.quanotix.entity.AuditBid;
import com.quanotix.manager.ImageManager;

import java.util.LinkedList;

/**
 * 招标中的借款列表
 */
public class CallBidAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * get on a LinkedList is linear, so getView for position n walks up to n nodes.
	 */
	private LinkedList<AuditBid> list;

	public CallBidAdapter(Context context, LinkedList<AuditBid> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the position, so ids follow positions and not items when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old content, but every view in it is overwritten below, so
		// nothing from the previous item stays.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_call_bid, parent, false);
		AuditBid audit = list.get(position);
		// Uses the shared loader and the cached memory-and-disk options for each row.
		ImageManager.getInstance().displayImage(audit.getSmall_image_filename(),
				(ImageView) convertView.findViewById(R.id.iv_image), ImageManager.getViewsHeadOptions());
		((TextView) convertView.findViewById(R.id.tv_title)).setText(audit.getTitle());
		((TextView) convertView.findViewById(R.id.tv_count)).setText("已投 "
				+ audit.getUser_item_count_true() + " / 共 " + audit.getProduct_item_count() + " 份");
		((TextView) convertView.findViewById(R.id.tv_loan_schedule)).setText("借款进度 "
				+ audit.getLoan_schedule() + "%");
		// Counts are strings and are shown as received: "3" and "10" give 已投 3 / 共 10 份.
		return convertView;
	}
}
