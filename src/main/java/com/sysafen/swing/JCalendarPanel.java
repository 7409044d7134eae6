/*
 * Shows one month as a grid: a year/month title between four navigation labels, a weekday header
 * row with red weekend names, and 42 day cells. The panel's calendar field holds both the shown
 * month and the selected day. updateDays redraws the grid from that field, and setSelectedDate
 * moves it and, when isSupportDateChangeListener is set, fires a "selectedDate" property change.
 * The static createDialog and createDialog3 build modal dialogs whose OK handlers write into the
 * public static fields, so callers read date, week and the others after the call returns.
 */
package com.sysafen.swing;

import com.sysafen.swing.refer.JDayLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import melrarix.util.CalendarTable;
import melrarix.util.Utilities;

/**
 * 月历面板：年、月翻页按钮和 6x7 的日期标签，点击日期即选中。
 * 静态的 createDialog/createDialog3 打开选择日期(及部门、人员、汇总方式)的对话框，结果放在静态字段中。
 */
public class JCalendarPanel extends JPanel {
	/** 对话框选中的日期 (yyyy-MM-dd) 和它在一年中的周数 */
	public static String date;
	public static String week;
	/** createDialog3 输入的部门和人员代码，空时为 "%" */
	public static String bcode, rcode;
	/** createDialog3 的汇总方式：按日、按部门、按人员 */
	public static boolean dayb, Bb, Rb;

	/**
	 * Both borders are one pixel wide, so swapping them on selection does not shift the day text.
	 */
	static final Border selectedBorder = BorderFactory.createLineBorder(Color.blue);
	static final Border unselectedBorder = BorderFactory.createEmptyBorder(1, 1, 1, 1);

	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	/**
	 * Shared by all panels and dialogs; SimpleDateFormat keeps internal state, so every use goes
	 * through format(), which locks on it.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

	final Calendar calendar = Calendar.getInstance();
	Color background = Color.white;
	Color foreground = Color.black;
	Color selectedBackground = new Color(0, 0, 128);
	Color selectedForeground = Color.white;
	/** 为 true 时 setSelectedDate 通知 "selectedDate" 属性的监听者；只在点击日期时置位 */
	boolean isSupportDateChangeListener;

	private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	/**
	 * Six rows of seven cells cover any month: a 31-day month whose 1st is a Saturday needs 6 + 31
	 * = 37 cells.
	 */
	private final JDayLabel[] dayLabels = new JDayLabel[42];

	public JCalendarPanel() {
		super(new BorderLayout());
		JPanel nav = new JPanel(new BorderLayout());
		JPanel left = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		left.add(createNavigationButton("<<", Calendar.YEAR, -1));
		left.add(createNavigationButton("<", Calendar.MONTH, -1));
		JPanel right = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		right.add(createNavigationButton(">", Calendar.MONTH, 1));
		right.add(createNavigationButton(">>", Calendar.YEAR, 1));
		nav.add(left, BorderLayout.WEST);
		nav.add(titleLabel, BorderLayout.CENTER);
		nav.add(right, BorderLayout.EAST);
		add(nav, BorderLayout.NORTH);

		// Seven rows: the weekday header row followed by six rows of day labels.
		JPanel days = new JPanel(new GridLayout(7, 7, 1, 1));
		days.setBackground(background);
		for (int i = 0; i < 7; i++) {
			JLabel l = new JLabel(WEEK_NAMES[i], SwingConstants.CENTER);
			l.setForeground(i == 0 || i == 6 ? Color.red : foreground);
			days.add(l);
		}
		DayLabelMouseListener listener = new DayLabelMouseListener(this);
		for (int i = 0; i < dayLabels.length; i++) {
			dayLabels[i] = new JDayLabel();
			dayLabels[i].setBackground(background);
			dayLabels[i].addMouseListener(listener);
			days.add(dayLabels[i]);
		}
		add(days, BorderLayout.CENTER);
		updateDays();
	}

	/**
	 * Navigation controls are plain labels with an empty border; each is handled by a listener
	 * that receives the panel plus a calendar field and amount, for example MONTH and -1 for "<".
	 */
	private JLabel createNavigationButton(String text, int field, int amount) {
		JLabel b = new JLabel(text, SwingConstants.CENTER);
		b.setBorder(unselectedBorder);
		b.addMouseListener(new NavigationButtonListener(this, field, amount));
		return b;
	}

	/**
	 * 按 calendar 的年月重排日期标签，选中日加框
	 */
	void updateDays() {
		titleLabel.setText(calendar.get(Calendar.YEAR) + "年" + (calendar.get(Calendar.MONTH) + 1) + "月");
		// Works on a copy so walking through the days leaves the selected date in calendar
		// untouched.
		Calendar c = (Calendar) calendar.clone();
		int selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, 1);
		// Zero-based column of the 1st, with Sunday as 0: if the 1st is a Wednesday, DAY_OF_WEEK
		// is 4 and first is 3, so cell 3 shows day 1 and cells 0 to 2 stay blank.
		int first = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// Actual length of this month, for example 29 for February of a leap year; cells past it
		// are blanked.
		int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayLabels.length; i++) {
			int day = i - first + 1;
			JDayLabel label = dayLabels[i];
			if (day < 1 || day > max) {
				label.setText("");
				// Blank cells carry no date, so anything reading getDate on them gets null.
				label.setDate(null);
				label.setVisible(false);
				continue;
			}
			c.set(Calendar.DAY_OF_MONTH, day);
			// Each cell's Date is that day with the calendar's time of day, since only
			// DAY_OF_MONTH of the copy changes.
			label.setDate(c.getTime());
			label.setText(String.valueOf(day));
			label.setVisible(true);
			label.setOpaque(false);
			label.setForeground(foreground);
			// Only the day number is compared; every visible cell shares the calendar's year and
			// month.
			label.setBorder(day == selectedDay ? selectedBorder : unselectedBorder);
		}
		repaint();
	}

	/**
	 * 选中日期；点击日期时 (isSupportDateChangeListener) 通知 "selectedDate" 属性的监听者
	 */
	public void setSelectedDate(Date newDate) {
		// A null date changes nothing and fires no event.
		if (newDate == null)
			return;
		// The old value is taken before moving the calendar so the event carries both dates;
		// firePropertyChange sends nothing when old and new are equal and non-null.
		Date old = calendar.getTime();
		calendar.setTime(newDate);
		updateDays();
		if (isSupportDateChangeListener)
			firePropertyChange("selectedDate", old, newDate);
	}

	/**
	 * 日期在一年中的周数
	 */
	public static int weeks(Date d) {
		// A null date falls back to now. WEEK_OF_YEAR follows the default locale's first day of
		// week and minimal days in the first week.
		Calendar c = Calendar.getInstance();
		if (d != null)
			c.setTime(d);
		return c.get(Calendar.WEEK_OF_YEAR);
	}

	private static String format(Date d) {
		synchronized (DATE_FORMAT) {
			return DATE_FORMAT.format(d);
		}
	}

	/**
	 * 选择日期的对话框：点月历或输入日期，确定后结果在 date、week 中
	 */
	public static void createDialog(JFrame owner) {
		final JDialog dialog = new JDialog(owner, "选择日期", true);
		final JCalendarPanel panel = new JCalendarPanel();
		final JTextField weekField = new JTextField(4);
		weekField.setEditable(false);
		// The date field starts at today and is handed the read-only week field; the week text is
		// set from today just below.
		final WeekInputFieldAlt dateField = new WeekInputFieldAlt(format(new Date()), 10, 1,
				CalendarTable.createAidInputer(), weekField);
		weekField.setText(weeks(new Date()) + "周");
		// Mirrors each selectedDate event into the text field and the week number.
		panel.addPropertyChangeListener("selectedDate", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				Date d = (Date) e.getNewValue();
				dateField.setText(format(d));
				weekField.setText(weeks(d) + "周");
			}
		});
		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER, 4, 4));
		bottom.add(new JLabel("日期"));
		bottom.add(dateField);
		bottom.add(weekField);
		JButton ok = new JButton("确定");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// When toDate returns null the dialog stays open and nothing is stored.
				Date d = Utilities.toDate(dateField.getText().trim());
				if (d == null)
					return;
				date = format(d);
				week = String.valueOf(weeks(d));
				dialog.dispose();
			}
		});
		bottom.add(ok);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.getContentPane().add(bottom, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// The dialog is modal, so this call returns only after OK disposes it or the user closes
		// it; closing without OK keeps the previous static values.
		dialog.setVisible(true);
	}

	/**
	 * 输入日期、部门、人员的对话框；mode 为 1 时还可选按日、按部门、按人员汇总。
	 * 确定后结果在 date、week、bcode、rcode、dayb、Bb、Rb 中
	 */
	public static void createDialog3(JFrame owner, int mode) {
		// Mode 1 is the summary form with grouping check boxes; any other mode omits them.
		final JDialog dialog = new JDialog(owner, mode == 1 ? "汇总条件" : "查询条件", true);
		final JTextField weekField = new JTextField(4);
		weekField.setEditable(false);
		weekField.setText(weeks(new Date()) + "周");
		final WeekInputField dateField = new WeekInputField(format(new Date()), 10, 1,
				CalendarTable.createAidInputer(), weekField);
		final JTextField bcodeField = new JTextField(10);
		final JTextField rcodeField = new JTextField(10);
		final JCheckBox dayBox = new JCheckBox("按日");
		final JCheckBox bBox = new JCheckBox("按部门");
		final JCheckBox rBox = new JCheckBox("按人员");

		JPanel fields = new JPanel(new GridLayout(mode == 1 ? 4 : 3, 1, 2, 2));
		JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		row.add(new JLabel("日期"));
		row.add(dateField);
		row.add(weekField);
		fields.add(row);
		row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		row.add(new JLabel("部门"));
		row.add(bcodeField);
		fields.add(row);
		row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		row.add(new JLabel("人员"));
		row.add(rcodeField);
		fields.add(row);
		if (mode == 1) {
			row = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
			row.add(dayBox);
			row.add(bBox);
			row.add(rBox);
			fields.add(row);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 4));
		JButton ok = new JButton("确定");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Date d = Utilities.toDate(dateField.getText().trim());
				if (d == null)
					return;
				date = format(d);
				week = String.valueOf(weeks(d));
				String s = bcodeField.getText().trim();
				// A blank code becomes "%", and the same rule applies to rcode below.
				bcode = s.length() > 0 ? s : "%";
				s = rcodeField.getText().trim();
				rcode = s.length() > 0 ? s : "%";
				// Outside mode 1 the boxes were never added and start unselected, so all three
				// flags become false.
				dayb = dayBox.isSelected();
				Bb = bBox.isSelected();
				Rb = rBox.isSelected();
				dialog.dispose();
			}
		});
		JButton cancel = new JButton("取消");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel stores nothing, leaving the static fields as the previous OK left them.
				dialog.dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		dialog.setVisible(true);
	}
}
