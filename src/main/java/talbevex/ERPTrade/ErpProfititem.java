/*
 * Builds and shows a master-detail window for maintaining budget items. The constructor opens a
 * master grid over dictinfo categories. It links a ProfitItemTable over profititem rows to that
 * grid by the shared code column. Before the detail opens, the constructor loads itemhash with
 * code/name pairs from dictinfo (dictid 12). ProfitItemTable reads itemhash to fill pftiname when
 * pfticode is edited. ProfitTable is a grid variant that nulls jscript_cls whenever jscript is
 * edited and before each save.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;

import java.util.Hashtable;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpProfititem {
  /**
   * Filled once in the constructor before the detail dataset opens. A duplicate code keeps the
   * last cname read, and a null cname makes Hashtable.put throw, which ends setup in the outer
   * catch.
   */
  public Hashtable itemhash = new Hashtable(); //预算科目id,name对照表
  public static class ProfitTable extends GridTable {
    final GridTable itemTable;
    final ErpProfititem profititem;
    protected synchronized void onRowNavigated(boolean movedVertical) {
      super.onRowNavigated(movedVertical);
      updateColumnNameSelector();
    }
    /**
     * A null column returns right after the superclass handling. Any Throwable from nulling
     * jscript_cls is ignored, so the edit still posts.
     */
    protected void onPostEditingValue(DataSet ds, TableColumn col) {
      super.onPostEditingValue(ds, col);
      if (col == null)
        return;
      if (col.cellId.equals("tblid")) {
        updateColumnNameSelector();
      }
      else if (col.cellId.equals("jscript")) {
        try {
          ds.setAssignedNull("jscript_cls");
        }
        catch (Throwable t) {
        }
      }
    }
    /**
     * Nulls jscript_cls on the current row and then returns whatever the superclass decides about
     * saving. Errors from the nulling are ignored.
     */
    public boolean beforeSaveChanges() {
      try {
        dataSet.setAssignedNull("jscript_cls");
      }
      catch (Throwable t) {
      }
      return super.beforeSaveChanges();
    }
    private void updateColumnNameSelector() {
      Object value = getColumn("code").getDataSetValueAt(dataSet, -1);
      int tableId = value instanceof Number ? ((Number)value).intValue() : 0;
    }
    public ProfitTable(ErpProfititem profititem, GridTable itemTable) {
      this.profititem = profititem;
      this.itemTable = itemTable;
      setPromptDeleteRow("确认删除?");
    }

  }
  //预算项目表
  public static class ProfitItemTable extends GridTable {
    final ErpProfititem profititem;
    protected void onPostEditingValue(DataSet ds, TableColumn col) {
      super.onPostEditingValue(ds, col);
      if (col != null) {
        // Example: if dictid 12 holds code 101 with cname Sales, posting 101 here writes Sales
        // into pftiname. A code absent from itemhash passes null to setString, and any exception
        // is swallowed.
        if (col.cellId.equals("pfticode")) {
          String fldcode = (String)col.getDataSetValueAt(ds, -1);
          if (fldcode != null) {
            try {
              ds.setString("pftiname", (String)profititem.itemhash.get(fldcode));
            }
            catch (Exception e) {
            }
          }
        }
      }

    }
    public ProfitItemTable(ErpProfititem profititem) {
      this.profititem = profititem;
    }
  }
  public ErpProfititem() {
    try {
      ErpdataDataWindow erpDataWindow = new ErpdataDataWindow();
      // The same column name serves as both the master and the detail link field.
      final String[] keyFields = new String[] {
          "code"};
      //预算类别表
      GridTable table = new GridTable();
      table.setDatasetQuery("select * from dictinfo where dictid in(2,3,4,13)");
      table.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"dictid", "code"}, null, true, true, null));
      table.addColumns(new String[]{"code","cname","extinfo"},new String[] {"编码","名称","说明"});
      TableColumn[] tblcols=table.getTableColumns();
      tblcols[0].setOptions(268435456, true);
      tblcols[1].setOptions(268435456, true);
      tblcols[2].setMutilineTextAidInputer();
      // The master is opened before its dataset is handed to the detail's MasterLinkDescriptor.
      table.openQueryDataSet(erpDataWindow, false);
      //预算项目表
      ProfitItemTable itemTable = new ProfitItemTable(this);
      // The itemcols indexes used below depend on this order: 0 pfticode, 3 acode, 5 acode2, 7
      // expr1.
      itemTable.addColumns(new String[]{"pfticode","pftiname","flags#0","acode", "dc1#0","acode2","dc2#0","expr1"},new String[] {"编码","预算名称","读写设置","科目码","借贷","科目码二","借贷二","说明"});
      TableColumn [] itemcols=itemTable.getTableColumns();

      itemcols[3].setOptions(33554432, true);
      String querycodes = "select acode,aname,shortcode from acode where acode <> ' '";
      // One dialog is shared by both account-code columns, so acode and acode2 offer the same
      // choices from the acode table.
      SelectCodeDialog dlg = new SelectCodeDialog(querycodes);
      dlg.setParam(0,1,2,49,"科目选择");
      itemcols[3].setCodeNameMap(dlg, 128);
      itemcols[3].setAidInputer(dlg);
      itemcols[5].setOptions(33554432, true);
      itemcols[5].setCodeNameMap(dlg, 128);
      itemcols[5].setAidInputer(dlg);
      itemcols[7].setMutilineTextAidInputer();
          itemTable.setDatasetQuery("select * from profititem where code=:code");
          itemTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[] {"code", "pfticode"}, null, true, true, null));
          //获得数据预算信息.
          Object[] item_names = JDBC.sqlSelect2("select code from dictinfo where dictid=12 order by code");
          Object[] item_cnames = JDBC.sqlSelect2("select cname from dictinfo where dictid=12 order by code");
          for(int i=0;i<item_names.length;i++) {
            itemhash.put(item_names[i],item_cnames[i]);
          }
          //定义单元格填充方式
          String[] cltm=new String[item_names.length];
          String[] cltm1 = new String[item_cnames.length];
          System.arraycopy(item_names,0,cltm,0,item_names.length);
          System.arraycopy(item_cnames,0,cltm1,0,item_cnames.length);
          // Builds display text of the form code:cname; for example 101 and Sales become
          // "101:Sales".
          for(int i=0;i<item_names.length;i++) {
            cltm1[i] = cltm[i]+":"+cltm1[i];
          }
          itemcols[0].createShortStringMapx(cltm,cltm1);
          itemcols[0].options|= 0x2000000;
          // fetchAsNeeded is true, so detail rows are queried per master row, binding :code from
          // the master's code.
          MasterLinkDescriptor master = new MasterLinkDescriptor(table.getDataSet(), keyFields, keyFields, true);
          itemTable.openQueryDataSet(erpDataWindow,master,null);
          table.setNeighbourComponent(table, 3);
          itemTable.setNeighbourComponent(itemTable, 1);
          JTabbedPane pane = new JTabbedPane();
          pane.add("预算项目",new ScrollBarPanel(itemTable,3));
          // The master sits on top and the detail tab below. A resize weight of 0.5 splits extra
          // height evenly between them.
          JSplitPane tblpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,new ScrollBarPanel(table,3),pane);
          tblpane.setResizeWeight(0.5);
          erpDataWindow.createSqlInternalFrame("预算项目定义",tblpane,new Table[]{table,itemTable},table);
    }catch(Exception e) {
      e.printStackTrace();
    }

  }
  /**
   * Opens the window through the constructor; the created object is not kept.
   */
  public static void ProfititemSetup()
  {
    new ErpProfititem();
  }

}
