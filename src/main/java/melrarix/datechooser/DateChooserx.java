/*
 * A dialog whose year spinner, previous/next month buttons and month label drive a MonthlyCalendar
 * through showMonth. When the calendar reports a "selectedDay" property change, the dialog builds
 * a Calendar for that day at midnight, stores it and hides itself. A modal caller therefore reads
 * getSelectedDate once setVisible(true) returns, and reopening the dialog clears the old choice.
 */
package melrarix.datechooser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 选择日期的对话框：年份、月份翻动和一个月历，点击日期即选中并关闭。
 */
public class DateChooserx extends JDialog {
	private final MonthlyCalendar calendar = new MonthlyCalendar();
	private final JSpinner yearSpinner;
	private final JLabel monthLabel = new JLabel();
	/**
	 * month runs from 1 to 12, unlike Calendar's 0-based months.
	 */
	private int year, month;
	private Calendar selectedDate;

	public DateChooserx(Frame owner, boolean modal) {
		super(owner, "选择日期", modal);
		Calendar now = Calendar.getInstance();
		year = now.get(Calendar.YEAR);
		month = now.get(Calendar.MONTH) + 1;

		JPanel config = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 2));
		config.setBackground(Pallet.configLineColor);
		JButton prev = new JButton("<");
		JButton next = new JButton(">");
		prev.setForeground(Pallet.rbBtFontColor);
		next.setForeground(Pallet.rbBtFontColor);
		prev.setBackground(Pallet.rbButtonColor);
		next.setBackground(Pallet.rbButtonColor);
		// Years 1900 to 9999; the "#" pattern shows the year without a grouping separator.
		yearSpinner = new JSpinner(new SpinnerNumberModel(year, 1900, 9999, 1));
		yearSpinner.setEditor(new JSpinner.NumberEditor(yearSpinner, "#"));
		monthLabel.setForeground(Pallet.cfgTextColor);
		config.add(prev);
		config.add(yearSpinner);
		config.add(new JLabel("年") {
			{
				setForeground(Pallet.cfgTextColor);
			}
		});
		config.add(monthLabel);
		config.add(next);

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
		yearSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				year = ((Number) yearSpinner.getValue()).intValue();
				showMonth();
			}
		});
		calendar.addPropertyChangeListener("selectedDay", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Calendar c = Calendar.getInstance();
				// clear() zeroes the time fields, so the result is midnight of the chosen day.
				c.clear();
				// Subtracts 1 because showMonth passes 1-based months to setYearMonth, while
				// Calendar.set expects 0-based ones.
				c.set(calendar.getYear(), calendar.getMonth() - 1, ((Number) e.getNewValue()).intValue());
				selectedDate = c;
				// Hiding ends a modal setVisible(true) call in the caller.
				setVisible(false);
			}
		});

		getContentPane().setBackground(Pallet.backGroundColor);
		getContentPane().add(config, BorderLayout.NORTH);
		getContentPane().add(calendar, BorderLayout.CENTER);
		showMonth();
		pack();
		setResizable(false);
	}

	private void moveMonth(int delta) {
		month += delta;
		// Wraps across years: month 1 with delta -1 becomes December of the previous year.
		if (month < 1) {
			month = 12;
			year--;
		} else if (month > 12) {
			month = 1;
			year++;
		}
		// If the year changed, the spinner's listener also runs showMonth; the explicit call below
		// covers moves within the same year.
		yearSpinner.setValue(new Integer(year));
		showMonth();
	}

	private void showMonth() {
		monthLabel.setText(month + "月");
		calendar.setYearMonth(year, month);
	}

	/**
	 * 打开时清除上次的选择
	 */
	public void setVisible(boolean b) {
		if (b)
			selectedDate = null;
		super.setVisible(b);
	}

	/**
	 * @return 选中的日期，没有选时为 null
	 */
	public Calendar getSelectedDate() {
		return selectedDate;
	}
}
