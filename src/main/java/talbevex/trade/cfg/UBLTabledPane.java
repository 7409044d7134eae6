/*
 * Tabbed pane for per-person business permissions, one data table per page. setupUBL builds the
 * pages through CreateDataTable, handing the pane over under the key "UBL", then stores the
 * created tables in page order. On every page switch the table of the page being left saves its
 * pending changes.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.DataSetException;

import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import melrarix.awt.JTabbedPaneX;
import melrarix.table.Table;
import melrarix.util.Message;

import quararo.MainApp;

import talbevex.finance.erpdata.CreateDataTable;

public class UBLTabledPane extends JTabbedPaneX
{
  /**
   * Indexed by page number; null until setupUBL fills it, so page switches before that save
   * nothing.
   */
  Table [] tables = null;
  UBLTabledPane(Table [] table)
  {
    super();
    this.tables = table;
  }

  /**
   * 人员业务权限的分页设置: datatableids(逗号分隔的数据表格号)各占一页, 如 1651,1860。
   */
  public static void setupUBL(String datatableids) throws SQLException, CreateDataTable.CreateTableException, DataSetException
  {
    // The tables do not exist yet, so the pane starts with null and gets them after
    // createDataWindow.
    UBLTabledPane pane = new UBLTabledPane(null);
    Hashtable para = new Hashtable();
    para.put("UBL", pane);
    Vector vci = new Vector();
    // For "1651,1860" the descriptor is "UBL(1651,1860)"; created-table info is collected into
    // vci.
    new CreateDataTable(null).createDataWindow("人员业务权限", "UBL(" + datatableids + ")", vci, para);
    pane.tables = CreateDataTable.getTables((CreateDataTable.CreateInfo[]) vci.toArray(new CreateDataTable.CreateInfo[vci.size()]));
  }

  /**
   * Before switching, pending changes of the table of the page being left are saved.
   */
  public boolean onSelectPageChanged(int newPageIndex,int previousPageIndex)
  {
    // A previous index of -1 means no page was selected before, so there is nothing to save.
    if (previousPageIndex != -1 && tables != null)
      try {
        // 如果有变动，则保存
        if (tables[previousPageIndex].isDataSetChanged())
          tables[previousPageIndex].saveChanges();   
      } catch (DataSetException e) { 
      	if (MainApp.isDebug)
      	   e.printStackTrace(Message.out);
      	// A failed save returns false instead of true; the stack trace is printed only in debug
      	// mode.
      	return false;
      }
    
    return true;
  }
}
