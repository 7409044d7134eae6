/*
 * A centered day-cell label that also holds the Date it stands for, or null for an empty cell.
 */
package com.sysafen.swing.refer;

import java.util.Date;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * 日历中表示一天的标签，记着它所代表的日期。
 */
public class JDayLabel extends JLabel {
	private Date date;

	public JDayLabel() {
		super("", SwingConstants.CENTER);
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public Date getDate() {
		return date;
	}
}
