package talbevex.ERPTrade.DataWindows;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import javax.swing.event.InternalFrameEvent;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.util.JDBC;

import quararo.mdi.JMDIFrame;

import talbevex.ERPTrade.Data.Person;
import talbevex.ERPTrade.ErpDesgn;

public class ContractWindow
    extends DataWindow {

  JInternalFrame frame;
  public static class ContractRecord extends RecordTable {
    public ContractRecord() {
      // the tool bar's submit, cancel and copy commands come to this table
      setAcceptActionCommands(new String[] {"check", "uncheck", "copydata"});
    }

    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);
      String action = e.getActionCommand();
      if ("check".equals(action)) {
        desgn.person.check(this, (Hashtable) desgn.macro);
      }
      else if ("uncheck".equals(e.getActionCommand())) {
        desgn.person.unCheck(this);
      }
      if ("copydata".equals(e.getActionCommand())) {
      }
    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
      // Write rights are set again on every click from the person's limit.
      int limit = desgn.person.parseLimit();
      setBaseRwFlags(limit, true);
    }
  }

  public static class ContractGrid extends GridTable {
    final ContractWindow window;
    public ContractGrid(ContractWindow window) {
      this.window = window;
      // Write rights are set once, when the grid is built, from the same limit.
      int limit = desgn.person.parseLimit();
      setBaseRwFlags(limit, true);
    }
  }

  public ContractWindow() {
    super();
  }

  public void internalFrameClosed(InternalFrameEvent ife) {
    super.internalFrameClosed(ife);
    ( (JMDIFrame) frame).menu.iconifyButton.setVisible(true);
    ( (JMDIFrame) frame).menu.resizeButton.setVisible(true);
  }

  public static void showWindow(String dwid, Hashtable macro, Person person) {
    try {
      ErpDesgn desgn = new ErpDesgn(null, person);
      desgn.macro = macro;
      person.setDesgn(desgn); // Contract.check reads the window's tables
      // dwid is parsed as a long before it goes into the SQL; a null or non-numeric dwid throws
      // and no window is shown.
      // dwid is a VARCHAR column (other windows have dwids like P01), so the number is compared as text.
      String desgnStr = JDBC.sqlSelectString("select dwdesc from datawin where  dwid = '" + String.valueOf(Long.parseLong(dwid.trim())) + "'");
      ContractWindow win = new ContractWindow();
      JInternalFrame frame = desgn.analyzeDesgn(desgnStr, -1, win);
      win.frame = frame;
      ( (JMDIFrame) frame).menu.iconifyButton.setVisible(false);
      ( (JMDIFrame) frame).menu.resizeButton.setVisible(false);

    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
