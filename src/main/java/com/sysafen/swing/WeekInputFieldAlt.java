/*
 * Same behaviour as WeekInputField. Each action turns this field's text into a date and then into
 * a week number via JCalendarPanel.weeks, and the number is shown with a suffix in the alternate
 * week field.
 */
package com.sysafen.swing;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

import melrarix.awt.JTextFieldA;
import melrarix.util.AidInputer;
import melrarix.util.Utilities;

class WeekInputFieldAlt extends JTextFieldA {
  private final JTextField weekFieldAlt;

  WeekInputFieldAlt(String text, int i, int maxlength, AidInputer aidInputer,
      JTextField weekFieldAlt) {
    super(text, i, maxlength, aidInputer);
    this.weekFieldAlt = weekFieldAlt;
  }

  public void actionPerformed(ActionEvent e) {
    // The superclass processes the action before the text is read back.
    super.actionPerformed(e);
    java.util.Date date = Utilities.toDate(super.getText());
    int week = JCalendarPanel.weeks(date);
    weekFieldAlt.setText(String.valueOf(String.valueOf(week))+"周");
  }

}
