/*
 * Asks for a year and month, prefilled from the public fields; year and month change only when the
 * dialog returns 0.
 */
package talbevex.ERPTrade.ERPStock;

import java.awt.Component;

import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.util.Utilities;

/**
 * 选择库存计算的年月, 缺省为当前年月; 结果在 year、month。
 */
public class YMDialog extends DialogPanel {

	public int year = Utilities.yearRightNow;
	public int month = Utilities.monthRightNow;

	final JTextField yearField = new JTextField(6);
	final JTextField monthField = new JTextField(4);

	public YMDialog() {
		createPanel(this, new String[] { "年", "月" }, new Component[] { yearField, monthField }, 20, 20, 30, 30, 3, 5);
	}

	protected boolean isOk() {
		try {
			int y = Integer.parseInt(yearField.getText().trim());
			int m = Integer.parseInt(monthField.getText().trim());
			// Rejects non-numbers, years up to 1900 and months outside 1 to 12, e.g. month 13
			// fails.
			return y > 1900 && m >= 1 && m <= 12;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/** 显示对话框; 确定时取输入的年月 */
	public void showDlg() {
		// The prefill shows the last accepted values, so repeated calls start from the previous
		// choice.
		yearField.setText(String.valueOf(year));
		monthField.setText(String.valueOf(month));
		if (showDialog("选择年月") == 0) {
			year = Integer.parseInt(yearField.getText().trim());
			month = Integer.parseInt(monthField.getText().trim());
		}
	}
}
