/*
 * Window for an ErpDayBalanceTable whose close check first raises the table's breakThread flag and
 * waits for its thread to end before asking the base DataWindow; any exception stops the window
 * from closing.
 */
package talbevex.finance.erpa;

import melrarix.table.DataWindow;

/** 关闭前先中断表的运行线程 */
class ErpDayBalanceTableWindow
    extends DataWindow {
  private final ErpDayBalanceTable table;

  ErpDayBalanceTableWindow(ErpDayBalanceTable table) {
    this.table = table;
  }

  public boolean isClosable() {
    try {
      table.breakThread = true;
      // Busy-waits until the table's thread clears its reference after seeing breakThread, so the
      // window never closes while the thread is still running.
      while (table.thread != null) {}
      return super.isClosable();
    }
    catch (Exception ex) {}
    return false;
  }
}
