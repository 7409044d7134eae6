/*
 * DataWindow subclass whose instances are passed as the host to ErpDesgn.analyzeDesgn. Static
 * helpers open a window from a datawin design string or from a CreateDataTable layout.
 * setTableProperty picks read/write flags from bit 1 of ErpManangeWindow.rwLimit.
 */
package talbevex.ERPTrade;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;

import melrarix.table.DataWindow;
import melrarix.table.Table;
import melrarix.util.JDBC;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpShowWindow extends DataWindow {
  /**
   * Static, so each call of showErpWindow(Hashtable, String) overwrites the value for all users of
   * the class.
   */
  public static String selcode;
  /**
   * Set only by showErpWindow(String). It keeps its previous value when that call fails.
   */
  public static JInternalFrame frame;

  public ErpShowWindow() {

  }

  public static void setTableProperty(Table tbl, Dictionary paraDictionary) {
    // Example: rwLimit 3 has bit 1 set, giving flags 63 with false, plus check/uncheck when RNAME
    // is present. rwLimit 2 gives flags 65 with true.
    if ((ErpManangeWindow.rwLimit & 1) != 0) {
      tbl.setRwFlags(63,false);
      if(paraDictionary!=null&&paraDictionary.get("RNAME")!=null) {
        tbl.setAcceptActionCommands(new String[] {"check","uncheck"});
      }
    }
    else {
      tbl.setRwFlags(65,true);
    }
  }
  /**
   * Returns the frame built by analyzeDesgn, or null after printing any exception.
   */
  public static JInternalFrame showErpWindow(Hashtable macro, String dwname) {
      try {
      selcode = (String)macro.get("selcode");
      ErpDesgn desgn = new ErpDesgn();
      desgn.macro = macro;
      return desgn.analyzeDesgn(dwname, -1, new ErpShowWindow());
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      return null;
  }
  public static void showErpWindow(String dwname) {
      try {
        try {
          Hashtable macro = new Hashtable();
          macro.put("部门人员",ErpdataConfig.currentConfig.curUserCode);
          // Single quotes are doubled before the value is embedded, so a'b becomes a''b inside the
          // literal.
          String dwdesc = JDBC.sqlSelectString("select dwdesc from datawin where dwid ='"+quoteLiteral(dwname)+"'");
          ErpDesgn desgn = new ErpDesgn();
          desgn.macro = macro;
          frame = desgn.analyzeDesgn(dwdesc, -1, new ErpShowWindow());

        }
        catch (Exception e) {
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
  }
  /**
   * A null input returns null unchanged.
   */
  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }
  /**
   * Exceptions propagate to the caller. The tables' datasets are opened before getTables collects
   * them, and the first collected table is passed as the primary one.
   */
  public static void showWindow(Hashtable dictValue,Hashtable macro) throws Exception {
    ErpdataDataWindow servDw = new ErpdataDataWindow();
    CreateDataTable cdt = new CreateDataTable(servDw);
    cdt.macro = macro;
    cdt.defaultValues = dictValue;
    Vector vtCreates = new Vector();
    String dwname = (String)dictValue.get("DWDESC");
    JComponent layoutPanel=cdt.layoutTableWindow(dwname, vtCreates,null);// 产生主从表
    CreateDataTable.CreateInfo[] createInfos = new CreateDataTable.CreateInfo[vtCreates.size()];
    vtCreates.toArray(createInfos); //填充createInfos
    cdt.openTableDataSet(createInfos);
    Table[] mainTables = CreateDataTable.getTables(createInfos);
    DataWindow.createSqlInternalFrame(servDw, null, null, layoutPanel,
                                      mainTables, mainTables[0]);
  }
}
