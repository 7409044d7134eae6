package com.sysafen.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Moves the panel's calendar by <code>amount</code> units of <code>field</code>
 * when the button is released, and highlights the button while hovered.
 */
class NavigationButtonListener extends MouseAdapter {
  final JCalendarPanel calendarPanel;

  private final int field;
  private final int amount;

  NavigationButtonListener(JCalendarPanel calendarPanel, int field, int amount) {
    this.calendarPanel = calendarPanel;
    this.field = field;
    this.amount = amount;
  }

  /**
   * The calendar moves on release, not on press, and the day grid is redrawn right after so the
   * display matches the new date.
   */
  public void mouseReleased(MouseEvent e) {
    // The field is a Calendar field constant; a negative amount moves backward, for example amount
    // -1 on MONTH goes to the previous month.
    calendarPanel.calendar.add(field, amount);
    calendarPanel.updateDays();
  }

  /**
   * The source component is cast, so this listener must only be attached to JComponent buttons.
   */
  public void mouseEntered(MouseEvent e) {
    JComponent button = (JComponent) e.getComponent();
    button.setBorder(JCalendarPanel.selectedBorder);
  }

  public void mouseExited(MouseEvent e) {
    JComponent button = (JComponent) e.getComponent();
    button.setBorder(JCalendarPanel.unselectedBorder);
  }
}
