/*
 * A plain holder with no checks: setters may run in any order, the type and dates read null and
 * the numbers 0 until set, and the tests expect an unlimited COUNT to read -1.
 */
package com.talsara.xsync.core;

import java.util.Date;

/**
 * One PERMISSION of a license: its type (COUNT, SUBSCRIPTION or DURATION) and the values that
 * type uses.
 */
public class Permission {
	private String type = null;
	private int count = 0;
	private int duration = 0;
	private Date beginDate = null;
	private Date endDate = null;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		// The Date is kept as given, not copied, so changing it later changes this permission too.
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
