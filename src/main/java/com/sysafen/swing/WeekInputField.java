/*
 * A JTextFieldA that, on each action, parses its own text as a date. It passes that date to
 * JCalendarPanel.weeks and writes the number, with a suffix, into the linked week field.
 */
package com.sysafen.swing;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

import melrarix.awt.JTextFieldA;
import melrarix.util.AidInputer;
import melrarix.util.Utilities;

class WeekInputField extends JTextFieldA {
  private final JTextField weekField;

  WeekInputField(String text, int i, int maxlength, AidInputer aidInputer,
      JTextField weekField) {
    super(text, i, maxlength, aidInputer);
    this.weekField = weekField;
  }

  public void actionPerformed(ActionEvent e) {
    // The base handling runs first, so the text read below is whatever it leaves.
    super.actionPerformed(e);
    java.util.Date date = Utilities.toDate(super.getText());
    int week = JCalendarPanel.weeks(date);
    weekField.setText(String.valueOf(String.valueOf(week))+"周");
  }

}
