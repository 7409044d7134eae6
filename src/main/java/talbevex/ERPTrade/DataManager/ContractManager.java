/*
 * Shows a contract list and swaps the shared trade toolbar to fit the selected contract.
 * showWindow stores arg and the user's pcode macros, then builds the screen from the deftree entry
 * for arg. Clicking a grid row stores the row's dwid in a static field, fills macro from the row,
 * rebuilds the toolbar from deftoolinfo and creates a Contract from the row. open then hands that
 * dwid, macro and Contract to ContractWindow, so it depends on a row click having happened first.
 */
package talbevex.ERPTrade.DataManager;

import com.borland.dx.dataset.DataSet;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.InternalFrameEvent;

import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.util.JDBC;

import quararo.MainFrame;

import talbevex.ERPTrade.Data.Contract;
import talbevex.ERPTrade.DataWindows.ContractWindow;
import talbevex.ERPTrade.ErpDesgn;
import talbevex.finance.erpdata.ErpdataConfig;

public class ContractManager extends Manager {

  /**
   * Static, so every ContractManager shares the dwid of the last clicked row, which open reads.
   */
  public static String dwid;
  /**
   * Null until a row is clicked, and replaced by a new Contract on each click.
   */
  public Contract person;

  public static class ContractTable extends GridTable {
    public Table table;
    /**
     * Row index and row count saved at the last click, which focusGained uses to spot added rows.
     */
    int row = 0, count = 0;

    public ContractTable() {
      super();
      setFindStyle(2);
      setFindKeys(new String[] {"hcode", "htype"});

    }

    public void mouseClicked(java.awt.event.MouseEvent e) {
      try {
        DataSet ds = getDataSet();

        // The dwid is stored before the manager calls, so it is already set if one of them throws.
        ContractManager.dwid = ds.getString("dwid");
        ( (ContractManager) desgn.manager).setCTS(ds, "t_contract");
        ( (ContractManager) desgn.manager).setPerson(ds);
        row = ds.getRow();
        count = ds.getRowCount();
      }
      catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    public void focusGained(FocusEvent fe) {
      super.focusGained(fe);
      getDataSet().refresh();
      // jump to the new last row if rows were added, otherwise restore the selected row
      if (getDataSet().getRowCount() > count) {
        getDataSet().last();
        // -1 means no saved row is restored on later focus gains.
        row = -1;
      }
      else {
        if (row != -1)
          getDataSet().goToRow(row);
      }
    }

  }

  public void setPerson(DataSet ds) {
    person = new Contract();
    person.initPerson(ds);
  }

public void setCTS(DataSet ds, String tablename) {
  // Holds hcode, s_tatus and htype, in that order, for setMacro.
  String[] CTS = new String[3];
  try {
    CTS[0] = ds.getString("hcode");
    CTS[1] = ds.getString("s_tatus");
    CTS[2] = ds.getString("htype");
    setMacro(CTS);
    String TYPE = "合同";

    macro.put("TYPE", TYPE);
    macro.put("审批编号", ds.getString("hcode"));
    // If the toolbar cannot be rebuilt, no row filter macro is set.
    if(!setToolBtn(CTS[2],TYPE)) return;
    // Invoice tables filter on the row's tag and other tables on hcode, so hcode O'Neil gives
    // hcode ='O''Neil'.
    if(tablename.equals("t_invoice")){
      setMacro(tablename,TYPE,  new StringBuffer("tag ='").append(sqlText(ds.getString("tag"))).
        append("'").toString());
      return;
    }else{
      if(setMacro(tablename,TYPE,  new StringBuffer("hcode ='").append(sqlText(CTS[0])).append("'").toString())) return;
    }

  }
  catch (Exception e) {
    e.printStackTrace();
  }
}
/**
 * Doubles each single quote so the value fits inside a quoted SQL literal, for example a'b becomes
 * a''b.
 */
private static String sqlText(String value) {
  if (value == null) return null;
  StringBuffer sb = new StringBuffer(value.length() + 8);
  for (int i = 0; i < value.length(); i++) {
    char c = value.charAt(i);
    if (c == '\'') sb.append('\'');
    sb.append(c);
  }
  return sb.toString();
}
// Rebuilds the trade toolbar with the contract buttons configured for the id range starting at arg
public boolean setToolBtn(String htype, String type){
  try {
    // A null or non-numeric arg throws here and the method returns false, whereas arg 2000 selects
    // tool ids 2000 to 2999.
    int arg2 = Integer.valueOf(arg).intValue();
    Component cpt[] = MainFrame.tradeBar.getComponents();
    // Removes every toolbar component except the first.
    for (int i = 1; i < cpt.length; i++) MainFrame.tradeBar.remove(cpt[i]);
    htype = (String) JDBC.sqlSelect1(new StringBuffer(
        "select cname from dictinfo where dictid in(3) and code='").append(sqlText(htype)).append(
        "'").toString());
     String sql = new StringBuffer(
      "SELECT deftoolinfo.name,deftoolinfo.method  FROM deftoolinfo INNER JOIN deftool ON deftoolinfo.id = deftool.id WHERE (deftoolinfo.id >= ")
      .append(String.valueOf(arg2)).
      append(") AND (deftoolinfo.id <").append(String.valueOf(arg2 + 1000)).append(
          ") AND(deftool.name = '").
      append("合同").append("')").toString();
     Object[][] toolbts = JDBC.loadCacheableValues(sql);

    for (int i = 0; i < toolbts.length; i++) {
      // A button with no method uses its name as its command too.
      if(toolbts[i][1]==null) addToolbarButton0((String)toolbts[i][0],(String)toolbts[i][0]);
      else addToolbarButton0((String)toolbts[i][0], (String)toolbts[i][1]);
    }
    MainFrame.tradeBar.repaint();
    return true;
  }
  catch (Exception ex) {
    ex.printStackTrace();
    return false;
  }
}
  public void open() {
    ContractWindow.showWindow(dwid, macro,person);
  }
  public void internalFrameClosed(InternalFrameEvent e)
  {
    super.internalFrameClosed(e);
    // Clears the contract buttons as setToolBtn does and keeps the first component.
    Component[] cpt = MainFrame.tradeBar.getComponents();
    for (int i = 1; i < cpt.length; i++) {
      MainFrame.tradeBar.remove(cpt[i]);
    }
    MainFrame.tradeBar.repaint();
  }
  public static void showWindow(String arg){
    try {
      Manager manager = new ContractManager();
      // The user's pcode followed by %, a prefix pattern for LIKE.
      manager.macro.put("pcode", new StringBuffer(String.valueOf(ErpdataConfig.currentConfig.userPcode)).append("%").toString());
 manager.macro.put("userpcode", ErpdataConfig.currentConfig.userPcode);
      ErpDesgn desgn = new ErpDesgn(manager, null);
      desgn.macro = manager.macro;
      manager.arg = arg;
       // arg is trimmed and parsed as an int before it goes into the SQL, so a non-numeric arg
       // throws and no window opens.
       String desgnStr = JDBC.sqlSelectString("select demotype from deftree where  id = " + String.valueOf(Integer.valueOf(arg.trim()).intValue()));
    desgn.analyzeDesgn(desgnStr, -1, new ContractManager());
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
