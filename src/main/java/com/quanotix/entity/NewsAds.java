/*
 * Plain holder for one image-page entry, filled field by field through setters. Only
 * image_filename and title can be read back through getters.
 */
package com.quanotix.entity;

/**
 * 图片页的一项：图片和标题
 */
public class NewsAds {
	private String id;
	private String image_filename;
	private String title;
	private String url;
	/**
	 * Read count kept as a string, as received.
	 */
	private String read_count;

	public void setId(String id) {
		this.id = id;
	}

	public String getImage_filename() {
		return image_filename;
	}

	public void setImage_filename(String image_filename) {
		this.image_filename = image_filename;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setRead_count(String read_count) {
		this.read_count = read_count;
	}
}
