/*
 * Edits the code table, a list of codes with names, over a shared data set. Outside query mode it
 * loads the level lengths for tblid 18 and the codes already used in balance and ivoucher.
 * onRowNavigated uses those codes to lock or unlock the editing of used codes. getRowErrorText
 * checks the code length against the levels and looks for duplicates and for children of used
 * codes. oldDCode, set on navigation and after each post, tells validation whether the code was
 * changed.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;

import java.sql.Connection;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpDCodeTable
    extends GridTable {

  private boolean bQuery = false;
  /**
   * True when bit 1 of ErpConfig.getOtherOption0() is clear, which turns logging off, and after
   * the first log record, so at most one record is written per editor.
   */
  private boolean addLoged;
  /** 是否可以增加子编码 */
  private boolean bUsedAddSubCodeEnable;
  /**
   * Read from bit 8 of app option 104/3; when false, the name column is also locked for used
   * codes.
   */
  private boolean bUsedModifyEnable;
  private Object[] dcodeLevl;
  private Hashtable codeHash;

  public ErpDCodeTable(boolean bQuery) {
    saveChangesOnPerRow = true;
    setPromptDeleteRow("确认删除该记录？");

    if (!bQuery) { // 非浏览状态，则取出级长、期初表和凭证表编码，用于判断是否能修改及删除
      try {
        dcodeLevl = JDBC.sqlSelect2( (Connection) null,
            "select codelen from codelevl where tblid = 18 and levlid <> 0 order by levlid");
      }
      catch (Exception ex) {}

      // 是否可修改
      bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 8) != 0;
      // 是否可增加子编码
      bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 8) != 0;
      // Codes that appear in balances or vouchers; a code found here counts as used.
      codeHash = ErpPubl.createHashFromSql(new String[] {
                                           "select dcode from balance where dcode<>' ' group by dcode order by dcode",
                                           "select dcode from ivoucher where dcode<>' ' group by dcode order by dcode"},
                                           0, -1, dcodeLevl);
    }
    else {
      // In query mode codeHash is never built; onRowNavigated returns before reading it.
      setRwFlags(1, true);
    }
    this.bQuery = bQuery;
    addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
  }

  /**
   * Sets oldDCode to the saved value, so revalidating this row does not report it as its own
   * duplicate.
   */
  public void postRow(DataChangeEvent e) throws Exception {
    super.postRow(e);
    oldDCode = dataSet.getString("dcode");
  }

  private String oldDCode = "";
  TableColumn dcodeColumn;

  protected void onRowNavigated(boolean forward) {
    super.onRowNavigated(forward);
    if (bQuery) return;
    try {
      oldDCode = dataSet.getString("dcode");
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out);
    }

    // Only a nonempty code found in codeHash counts as used; that flag drives the row and column
    // options below.
    boolean enable = oldDCode.length() > 0 && codeHash.get(oldDCode) != null;
    setRwFlags(32, enable);
    if (dcodeColumn != null) dcodeColumn.setOptions(256, enable);
    if (!bUsedModifyEnable) {
      String lCells = ",dname,";
      TableColumn[] tableColumn = this.getTableColumns();
      for (int i = 0; i < tableColumn.length; i++) {
        if (lCells.indexOf("," + tableColumn[i].cellId + ",") >= 0) {
          tableColumn[i].setOptions(256, enable);
        }
      }
    }

  }

  /**
   * 按编码查找
   */
  public void find() {
    ErpPubl.find(this, "dcode");
  }

  public void print() {
    try {
      ErpPubl.printTable("DCODE", dataSet, 18);
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out);
    }
  }

  public void deleteRow() throws DataSetException {
    super.deleteRow();
    if (!addLoged) {
      Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置" + ErpConfig.getDCodeTitle());
      addLoged = true;
    }
  }

  protected void doSaveChanges() throws DataSetException {
    super.doSaveChanges();
    if (!addLoged && !isAllDataSetChangedOrChanging()) {
      Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置" + ErpConfig.getDCodeTitle());
      addLoged = true;
    }
  }

  /**
   * When the grid shows a view over a refreshable storage set, unsaved edits are dropped by
   * refreshing that storage. Data set events are turned off meanwhile and turned back on in
   * finally. Exit is always allowed.
   */
  public boolean onUnsavedExit() {
    if (! (dataSet instanceof DataSetView)) {
      return true;
    }

    StorageDataSet sds = (StorageDataSet) dataSet.getStorageDataSet();
    if (sds == null || !sds.refreshSupported()) return true;

    try {
      fireEnableDataSetEvent(false, dataSet);
      sds.refresh();
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out);
    }
    finally {
      fireEnableDataSetEvent(true, dataSet);
    }

    return true;
  }

  /**
   * cutnum from codeLevlMatched is negative when the trimmed code length fits no level. The
   * duplicate and used-parent checks run only when the code differs from oldDCode, so an unchanged
   * row never finds itself.
   */
  protected String getRowErrorText() {
    String errText = super.getRowErrorText();
    if (errText != null) return errText;

    errText = "";
    try {

      String dcode = dataSet.getString("dcode");

      int cutnum = ErpPubl.codeLevlMatched(dcodeLevl, dcode.trim().length(), false);
      if (cutnum < 0) {
        errText += "编码长度与级长定义不一致！\n";
      }
      else {
        if (!dcode.equals(oldDCode)) {
          DataSet sharedDataSet = ErpPubl.getSharedTblDataSet('d');
          if (Utilities.seekDataSet(sharedDataSet, "dcode", dcode)) {
            errText += "编码重复！\n";
          }
          else if (!bUsedAddSubCodeEnable) {
            String tmp = ErpACodeTable.getParentUsedCode(sharedDataSet,
                codeHash, dcode, dcodeLevl, cutnum);
            if (tmp != null) {
              errText += "不能增加已使用过的编码" + tmp + "的子码！\n";
            }
          }
        }
      }
    }
    catch (Exception ex) {
      Message.out.println(ex);
    }
    return errText.equals("") ? null : errText;
  }

  /**
   * 设置编码表
   */
  public static final void setupDCode(boolean bQuery) throws DataSetException {
    // dcodeColumn is stored so onRowNavigated can toggle it; the grid uses a view over the shared
    // dcode data set that keeps its sort.
    ErpDCodeTable dataTable = new ErpDCodeTable(bQuery);

    dataTable.setDatasetTablename("dcode");
    dataTable.addColumns(new String[] {"dcode", "dname"}, new String[] {"编码", "名称"});
    TableColumn column = dataTable.getColumn("dname");
    column.setOptions(32768, true);
    column.setDisplayWidth(240);
    column = dataTable.getColumn("dcode");
    dataTable.dcodeColumn = column;
    column.setOptions(3178496, true);
    column.setDisplayWidth(160);

    ErpPubl.addExtraTableColumn(dataTable, 18, 101);

    DataSet sharedDataSet = ErpPubl.getSharedTblDataSet("dcode");
    ErpPubl.addYmdepcAndUCodeFilterColumn(dataTable, sharedDataSet);

    DataSetView dataSetView = new DataSetView();
    dataSetView.setStorageDataSet( (StorageDataSet) sharedDataSet);
    dataSetView.open();
    dataSetView.setSort(sharedDataSet.getSort());
    ErpPubl.createDataSetInternalFrame(ErpConfig.getDCodeTitle(), dataTable, dataSetView,
                                       true);
  }
}
