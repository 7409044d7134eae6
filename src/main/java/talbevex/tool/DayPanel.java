/*
 * Lets the user pick a date from a month calendar in a modal dialog. doAidInput shows the month of
 * the input text, the initial date or today, and blocks until the dialog closes; a click on a day
 * builds the result from the shown year and month and hides the dialog, which ends the wait. The
 * panel is reused, so it is detached from each dialog before that dialog is disposed.
 */
package talbevex.tool;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import melrarix.datechooser.MonthlyCalendar;
import melrarix.util.AidInputer;
import melrarix.util.Utilities;

/**
 * 日期的辅助输入：弹出月历，点击日期返回 yyyy-mm-dd。
 */
public class DayPanel extends JPanel implements AidInputer {
	private final MonthlyCalendar calendar = new MonthlyCalendar();
	private final JLabel title = new JLabel("", SwingConstants.CENTER);
	private final String initialDate;
	/**
	 * The month on show, 1 to 12; the day listener reads these to build the picked date.
	 */
	private int year, month;
	private String result;
	private JDialog dialog;

	/**
	 * @param initialDate 输入框为空时月历显示的日期
	 */
	public DayPanel(String initialDate) {
		super(new BorderLayout());
		this.initialDate = initialDate;
		JPanel nav = new JPanel(new BorderLayout());
		JButton prev = new JButton("<");
		JButton next = new JButton(">");
		prev.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveMonth(-1);
			}
		});
		next.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				moveMonth(1);
			}
		});
		nav.add(prev, BorderLayout.WEST);
		nav.add(title, BorderLayout.CENTER);
		nav.add(next, BorderLayout.EAST);
		add(nav, BorderLayout.NORTH);
		add(calendar, BorderLayout.CENTER);
		calendar.addPropertyChangeListener("selectedDay", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				int day = ((Number) e.getNewValue()).intValue();
				result = Utilities.dateToString(Utilities.toDate(year, month, day));
				// With no dialog open, a pick is only stored.
				if (dialog != null)
					dialog.setVisible(false);
			}
		});
	}

	private void moveMonth(int delta) {
		month += delta;
		// Callers move by one month, so wrapping to 12 or 1 with a year change is enough: January
		// back one gives December of the year before.
		if (month < 1) {
			month = 12;
			year--;
		} else if (month > 12) {
			month = 1;
			year++;
		}
		showMonth();
	}

	private void showMonth() {
		title.setText(year + "年" + month + "月");
		calendar.setYearMonth(year, month);
	}

	/**
	 * 弹出月历选择日期
	 * @return 选中的日期 yyyy-mm-dd，取消时为 null
	 */
	public String doAidInput(Component component, String aidName, int aidKey) {
		Date d = aidName != null && aidName.trim().length() > 0 ? Utilities.toDate(aidName.trim()) : null;
		if (d == null)
			d = Utilities.toDate(initialDate);
		Calendar c = Calendar.getInstance();
		if (d != null)
			c.setTime(d);
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		showMonth();
		// Cleared first, so closing the dialog without picking a day returns null.
		result = null;
		Window owner = component != null ? SwingUtilities.getWindowAncestor(component) : null;
		dialog = new JDialog(owner, "选择日期", java.awt.Dialog.ModalityType.APPLICATION_MODAL);
		dialog.getContentPane().add(this, BorderLayout.CENTER);
		dialog.pack();
		dialog.setLocationRelativeTo(component);
		// The dialog is modal, so this call returns only after a pick hides it or the user closes
		// it.
		dialog.setVisible(true);
		// Detaches the reused panel so the next call can add it to a new dialog.
		dialog.getContentPane().remove(this);
		dialog.dispose();
		dialog = null;
		return result;
	}
}
