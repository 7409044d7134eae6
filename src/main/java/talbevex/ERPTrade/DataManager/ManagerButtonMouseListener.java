/*
 * Forwards the four mouse events that drive an ExtButton's border and colour to its
 * package-private handlers. Clicks and motion keep MouseAdapter's empty defaults.
 */
package talbevex.ERPTrade.DataManager;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Passes mouse enter, exit, press and release events on to the button's own handlers.
 */
class ManagerButtonMouseListener
    extends MouseAdapter {
  final Manager.ExtButton button;

  ManagerButtonMouseListener(Manager.ExtButton button) {
    this.button = button;
  }

  public void mouseEntered(MouseEvent e) {
    button.thisButton_mouseEntered(e);
  }

  public void mouseExited(MouseEvent e) {
    button.thisButton_mouseExited(e);
  }

  public void mousePressed(MouseEvent e) {
    button.thisButton_mousePressed(e);
  }

  public void mouseReleased(MouseEvent e) {
    button.thisButton_mouseReleased(e);
  }

}
