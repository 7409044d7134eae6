/*
 * Key listener for the dialog's year field; it keeps the dialog reference, but keyPressed does
 * nothing.
 */
package talbevex.ERPTrade.ERPStock;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class YearFieldKeyAdapter extends KeyAdapter {
  final QueryBalanceDialog adaptee;

  YearFieldKeyAdapter(QueryBalanceDialog adaptee) {
    this.adaptee = adaptee;
  }

  public void keyPressed(KeyEvent e) {

  }
}
