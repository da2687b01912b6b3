/*
 * Plain holder for credit-calculator data: a list of Child items, each with a name and a credit
 * score, plus the int amountKey.
 */
package com.quanotix.entity;

import java.util.List;

/**
 * 信用计算器的数据：可选的信用项和每分可借金额
 */
public class CalcXinYongEntity {
	/**
	 * Null until setList is called; getList returns the same list object that was set.
	 */
	private List<Child> list;
	private int amountKey;

	public List<Child> getList() {
		return list;
	}

	public void setList(List<Child> list) {
		this.list = list;
	}

	public int getAmountKey() {
		return amountKey;
	}

	public void setAmountKey(int amountKey) {
		this.amountKey = amountKey;
	}

	/** 一个信用项 */
	public static class Child {
		private String name;
		/**
		 * An int that is 0 until set.
		 */
		private int creditScore;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getCreditScore() {
			return creditScore;
		}

		public void setCreditScore(int creditScore) {
			this.creditScore = creditScore;
		}
	}
}
