/*
 * Handles the mouse for the day labels of a JCalendarPanel. Hovering makes a label opaque and
 * gives it the panel's selected colours, and leaving restores the normal colours. Releasing
 * selects that label's date. The colours change only while the panel is enabled, but a release
 * selects the date either way.
 */
package com.sysafen.swing;

import com.sysafen.swing.refer.JDayLabel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

class DayLabelMouseListener extends
    MouseAdapter {
  final JCalendarPanel calendarPanel;

  DayLabelMouseListener(JCalendarPanel calendarPanel) {
    this.calendarPanel = calendarPanel;
  }

  public void mousePressed(MouseEvent e) {
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseReleased(MouseEvent e) {
    JDayLabel label = (JDayLabel) e.getComponent();
    if (calendarPanel.isEnabled()) {
      label.setOpaque(false);
      label.setBackground(calendarPanel.background);
      label.setForeground(calendarPanel.foreground);
    }
    // The flag is true only while setSelectedDate runs, so only that call sees it set by a click.
    calendarPanel.isSupportDateChangeListener = true;
    calendarPanel.setSelectedDate(label.getDate());
    calendarPanel.isSupportDateChangeListener = false;
  }

  public void mouseEntered(MouseEvent e) {
    if (calendarPanel.isEnabled()) {
      JComponent label = (JComponent) e.getComponent();
      label.setOpaque(true);
      label.setBackground(calendarPanel.selectedBackground);
      label.setForeground(calendarPanel.selectedForeground);
    }
  }

  public void mouseExited(MouseEvent e) {
    if (calendarPanel.isEnabled()) {
      JComponent label = (JComponent) e.getComponent();
      label.setOpaque(false);
      label.setBackground(calendarPanel.background);
      label.setForeground(calendarPanel.foreground);
    }
  }
}
