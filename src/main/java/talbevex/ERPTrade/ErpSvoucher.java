/*
 * Opens voucher windows from a datawin design. show stores svotype in the static type before
 * analyzeDesgn runs, because HvoucherTable's constructor reads it. A null type there would throw.
 * The check command advances s_tatus through 10, 01, 20 and 02, and uncheck resets it to 10.
 */
package talbevex.ERPTrade;

import java.awt.event.ActionEvent;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.util.JDBC;

public class ErpSvoucher {
  public static String type;
  public static class IvoucherTable extends GridTable {

  }
  public static class HvoucherTable extends RecordTable {
    public HvoucherTable() {
      // Type "0" adds no check/uncheck commands; any other value adds both.
      if(!type.equals("0"))
        setAcceptActionCommands(new String[] {"check", "uncheck"});
    }
    public void actionPerformed(ActionEvent e) {
      super.actionPerformed(e);
      final String command = e.getActionCommand();
      if ("check".equals(command)) {
        String s_tatus=getDataSet().getString("s_tatus");
        // Example: 10 becomes 01, 01 becomes 20 and 20 becomes 02. The value 02 or any other
        // status stays unchanged.
        String s = s_tatus.equals("10") ? "01" :
            (s_tatus.equals("01") ? "20" : (s_tatus.equals("20") ? "02"
                                           : s_tatus));
        getDataSet().setString("s_tatus", s);
      }
      else if ("uncheck".equals(e.getActionCommand())) {
        getDataSet().setString("s_tatus", "10");
      }
    }
  }
  public static void show(String dwid,String svotype,Hashtable macro) {
    try {
    type=svotype;
    String dwdesc = JDBC.loadCacheableString(
          "select dwdesc from datawin where dwid='" + quoteLiteral(dwid) + "'");
    ErpDesgn desgn=new ErpDesgn();
    desgn.macro=macro;
    // No host window is passed, and every exception in show is ignored silently.
    desgn.analyzeDesgn(dwdesc, -1, null);
    }catch(Exception e){

    }
  }
  private static String quoteLiteral(String value) {
    return value == null ? null : value.replace("'", "''");
  }
}
