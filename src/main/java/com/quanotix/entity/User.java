/*
 * Holds the current user's id, a string that stays null until setId is called.
 */
package com.quanotix.entity;

/**
 * 登录用户
 */
public class User {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
