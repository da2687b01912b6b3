/*
 * Data holder for one loan open for bids, read by CallBidAdapter. The counts stay strings and go
 * straight into row text, while loan_schedule is an int percentage.
 */
package com.quanotix.entity;

/**
 * 招标中的借款
 */
public class AuditBid {
	/**
	 * Identifier as sent by the server, kept as a string.
	 */
	private String id;
	private String title;
	private String small_image_filename;
	/**
	 * Kept as text and shown without parsing, so whatever format the server sends is displayed
	 * unchanged.
	 */
	private String product_item_count;
	private String user_item_count_true;
	private int totalNum;
	/**
	 * Percent shown after 借款进度: 45 shows as 借款进度 45%. It is 0 until set.
	 */
	private int loan_schedule;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSmall_image_filename() {
		return small_image_filename;
	}

	public void setSmall_image_filename(String small_image_filename) {
		this.small_image_filename = small_image_filename;
	}

	public String getProduct_item_count() {
		return product_item_count;
	}

	public void setProduct_item_count(String product_item_count) {
		this.product_item_count = product_item_count;
	}

	public String getUser_item_count_true() {
		return user_item_count_true;
	}

	public void setUser_item_count_true(String user_item_count_true) {
		this.user_item_count_true = user_item_count_true;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getLoan_schedule() {
		return loan_schedule;
	}

	public void setLoan_schedule(int loan_schedule) {
		this.loan_schedule = loan_schedule;
	}
}
