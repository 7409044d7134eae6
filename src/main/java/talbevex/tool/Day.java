/*
 * Keeps a Calendar set at creation, shifts it by whole days with month and year rollover, and
 * formats it with Utilities.dateToString.
 */
package talbevex.tool;

import java.util.Calendar;

import melrarix.util.Utilities;

/**
 * 一个日期，默认为今天，可前后移动若干天；文字形式为 yyyy-mm-dd。
 */
public class Day {
	private final Calendar calendar = Calendar.getInstance();

	public Day() {
	}

	/**
	 * 移动 days 天，负数向前
	 */
	public void advance(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	public String toString() {
		return Utilities.dateToString(calendar.getTime());
	}
}
