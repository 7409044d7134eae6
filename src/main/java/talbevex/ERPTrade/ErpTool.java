/*
 * Builds the business tool window. A master list over deftool is created first, because both
 * detail grids take its dataset for access and parameters. The button grid over deftoolinfo and
 * the macro grid over deftoolmacro sit in tabs. Both details are registered on the master by id.
 * ToolTable.updateColumnNameSelector rebuilds the name column's choice list from dictinfo for a
 * given dictid and caches code-to-name pairs.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;

import java.util.Hashtable;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpTool {
  public static class ToolTable
      extends GridTable {
    /**
     * Holds code-to-cname pairs from the latest updateColumnNameSelector call. It is cleared at
     * the start of every call.
     */
    Hashtable fldName = new Hashtable();
    protected void onPostEditingValue(DataSet ds, TableColumn col) {
      super.onPostEditingValue(ds, col);
    }

    /**
     * Example: dictid 4 with row code 01 and cname Goods yields key "01" and display "01:Goods".
     */
    public void updateColumnNameSelector(int dictid) {
      TableColumn col = getColumn("name");
      col.mapKeys = null;
      // The map is dropped and bit 0x2000000 is cleared first, and the bit is set again only after
      // new lists are assigned. So when dictid is 0 or less, or the query fails, the column is
      // left with no map and the bit off.
      col.options &= 0xfdffffff;
      if (!fldName.isEmpty())
        fldName.clear();
      if (dictid > 0) {
        try {
          final Object[][] result = JDBC.
              sqlSelect3(
                  "select code,cname from dictinfo where dictid=" +
                  dictid + " order by code");
          String[] mapKeys = new String[result.length];
          String[] mapValues = new String[result.length];
          for (int i = 0; i < result.length; ++i) {
            mapKeys[i] = (String) result[i][0];
            mapValues[i] = (String) result[i][0] + ':' +
                (String) result[i][1];
            // A null cname is skipped because Hashtable rejects null values; its code still
            // appears in the lists.
            if (result[i][1] != null)
              fldName.put((String) result[i][0],
                          (String) result[i][1]);
          }
          col.mapKeys = mapKeys;
          col.mapValues = mapValues;
          col.options |= 0x2000000;
        }
        catch (Exception ex) {
        }
      }

    }

    public ToolTable() {

    }

  }
  /**
   * Exceptions from building the detail grids propagate to the caller. Failures while building the
   * master list are caught inside createDictMasterTable.
   */
  public static void dictionaryDefine() throws Exception {
    ErpdataDataWindow erpDataWindow = new ErpdataDataWindow();
    //按钮表
    GridTable toolTable = new GridTable();
    //宏值表
    GridTable macroTable = new GridTable();
    //工具类别表基本信息.
    final String[] keyFields = new String[] {
        "id"};
    GridTable dictTable = createDictMasterTable(erpDataWindow);

    //按钮表
    toolTable.addColumns(new String[]{"idx","name","icon","method"},new String [] {"按钮编码","按钮名称","按钮图标","按钮调用"});
    TableColumn [] toolcols=toolTable.getTableColumns();
    // The keys array is null and the choices are a fixed list of method names.
    toolcols[3].createShortStringMapx((short[])null,new String[]{"open","newTrade","newContract#","newSalestock#销售单#","newSalestock#采购单#","newSalestock#退货单#","newSalestock#拨料单#","newSalestock#加工单#","newSalestock#单耗表#","newForm#业务制单","newForm#议付制单","newForm#储运制单","newForm#进口制单"});
    toolcols[3].setOptions(33587200, true);
    toolTable.setDatasetQuery("select * from deftoolinfo where id =: id order by id,idx");
    toolTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"id", "idx"}, null, true, false, null));
    toolTable.setSaveChangesOnPerRow(true);
    toolTable.setAutoColumnResizable(true);
    toolTable.setCaseDataSetAccess(dictTable, 0xf);
    // The master's current row supplies the id parameter used by this grid's query.
    toolTable.setParameterRow(dictTable.getDataSet());
    toolTable.setColumnsFromMaster(new String[]{"id"});
    toolTable.openQueryDataSet(erpDataWindow, false);
    toolTable.initial();

    //宏值表
    macroTable.addColumns(new String[]{"idx", "name","type","namevalue"},new String[]{"宏编码","宏名称","类型","宏值"});
    TableColumn[] macrocols=macroTable.getTableColumns();
    macrocols[2].createShortStringMapx((short[])null,new String[]{"常数","字段","REPL"});
    macrocols[2].setOptions(33554432,true);
    macroTable.setDatasetQuery("select * from deftoolmacro where id =: id order by id,idx");
    macroTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"id", "idx"}, null, true, false, null));
    macroTable.setSaveChangesOnPerRow(true);
    macroTable.setAutoColumnResizable(true);
    macroTable.setCaseDataSetAccess(dictTable, 0xf);
    macroTable.setParameterRow(dictTable.getDataSet());
    macroTable.setColumnsFromMaster(new String[]{"id"});
    macroTable.openQueryDataSet(erpDataWindow, false);
    macroTable.initial();

    // Both detail grids link the master id to their own id column.
    dictTable.addDetail(toolTable, keyFields, new String[] {"id"});
    dictTable.addDetail(macroTable, keyFields, new String[] {"id"});

    JTabbedPane tabPanel = new JTabbedPane();
    tabPanel.setFont(CreateDataTable.defaultFont);
    tabPanel.addTab("按钮定义", new ScrollBarPanel(toolTable, 3));
    tabPanel.addTab("宏值定义", new ScrollBarPanel(macroTable,3));

    JSplitPane tblpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    tblpane.setLeftComponent(new ScrollBarPanel(dictTable, 3));
    tblpane.setRightComponent(tabPanel);
    tblpane.setDividerLocation(250);
    erpDataWindow.createSqlInternalFrame("业务工具", tblpane, new Table[] {dictTable, toolTable,macroTable}, dictTable);

  }
  /**
   * Returns the ToolTable even when setup throws. The exception is printed and the table may be
   * only partly configured.
   */
  private static GridTable createDictMasterTable(
    ErpdataDataWindow erpDataWindow) throws DataSetException {
    ToolTable dictTable = new ToolTable();
    try {
    //工具类别表基本信息.

    dictTable.addColumns(new String[]{"id","type","name","demo"},new String[] {"序号","类型","名称","备注"});
    TableColumn [] tblcols=dictTable.getTableColumns();
    // The short keys 2, 3, 4, 7 and 6 are the same dictids queried below for the name column.
    tblcols[1].createShortStringMapxx(new short[]{2,3,4,7,6},new String[] {"项目","合同","单据","发票","库存单据"});
    tblcols[1].setOptions(33587200, true);

    // Choices come from every dictinfo row in those dictids, with no ordering clause.
    final Object[][] result = JDBC.sqlSelect3("select code,cname from dictinfo where dictid in(2,3,4,7,6)");
    String[] mapKeys2 = new String[result.length];
    String[] mapValues2 = new String[result.length];
    for (int i = 0; i < result.length; ++i) {
      mapKeys2[i] = (String) result[i][0];
      mapValues2[i] = (String) result[i][1];
    }

    // Follows the same clear-bit, assign-lists, set-bit order as updateColumnNameSelector.
    tblcols[2].options &= 0xfdffffff;
    tblcols[2].mapKeys = mapValues2;
    tblcols[2].mapValues = mapValues2;
    tblcols[2].options |= 0x2000000;
    tblcols[3].setMutilineTextAidInputer();


    dictTable.setDatasetQuery("select * from deftool");
    dictTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"id"}, null, true, true, null));
    dictTable.setSaveChangesOnPerRow(true);
    dictTable.setAutoColumnResizable(true);
    dictTable.openQueryDataSet(erpDataWindow, false);
    dictTable.setFlagSelectedOptions((byte) 51);
    dictTable.initial();
    dictTable.insertRowToEmptyDataSet(true);
    }catch(Exception e){
      e.printStackTrace();
    }
    return dictTable;
  }
}
