/*
 * ExtButton created by Manager.addToolbarButton0 with that Manager as its enclosing instance. It
 * reports the fixed insets set in its constructor, not those of its border.
 */
package talbevex.ERPTrade.DataManager;

import java.awt.Insets;

class ManagerToolbarButton
    extends Manager.ExtButton {
  final Manager manager;
  Insets insets;
  ManagerToolbarButton(Manager manager, String arg0) {
    // Qualified super call: the inner ExtButton is bound to the given manager.
    manager.super(arg0);
    this.manager = manager;
    // Fixed 2-pixel margin on every side, returned by getInsets.
    insets = new Insets(2,2,2,2);
  }
  public Insets getInsets() {
    return insets;
  }
}
