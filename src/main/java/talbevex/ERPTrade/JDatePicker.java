/*
 * Date field with a "..." button. The field starts at today moved by dayOffset, and the button
 * opens a DateChooserx and copies a chosen date into the field. getSelectedDate parses whatever
 * text the field holds, so typed dates count as well.
 */
package talbevex.ERPTrade;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.datechooser.DateChooserx;
import melrarix.util.Utilities;

/**
 * 日期输入框，右边的按钮打开日历选择日期。
 */
public class JDatePicker extends JPanel {
	private final JTextField dateField = new JTextField(10);

	/**
	 * @param dayOffset 初始日期距今天的天数
	 */
	public JDatePicker(int dayOffset) {
		super(new BorderLayout());
		Calendar c = Calendar.getInstance();
		// Calendar.add carries into months and years, e.g. an offset of -1 on the first of a month
		// gives the last day of the previous month.
		c.add(Calendar.DAY_OF_MONTH, dayOffset);
		dateField.setText(Utilities.dateToString(c.getTime()));
		JButton button = new JButton("...");
		button.setMargin(new Insets(0, 2, 0, 2));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is owned by the frame holding this panel, or by Swing's shared
				// hidden frame when there is none.
				Frame owner = JOptionPane.getFrameForComponent(JDatePicker.this);
				DateChooserx chooser = new DateChooserx(owner, true);
				chooser.setLocationRelativeTo(JDatePicker.this);
				chooser.setVisible(true);
				// A null result leaves the field text as it was.
				Calendar selected = chooser.getSelectedDate();
				if (selected != null)
					dateField.setText(Utilities.dateToString(selected.getTime()));
			}
		});
		add(dateField, BorderLayout.CENTER);
		add(button, BorderLayout.EAST);
	}

	/**
	 * @return 输入的日期，不是日期时为 null
	 */
	public Date getSelectedDate() {
		return Utilities.toDate(dateField.getText().trim());
	}
}
