/*
 * Edits code level lengths per accounting item. Rows of codelevl (tblid, levlid, codelen) are
 * loaded into a sorted query set and folded into an in-memory table that has one row per tblid and
 * one column per level, which is what the grid shows. A hashtable links the two sets by mapping
 * tblid*100+levlid to a query row. getRowErrorText checks a grid row and, if it passes, saveRow
 * writes it back to the query set; saveDataSetChanges then commits it.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class ErpCodeLevl
    extends GridTable {

  /**
   * Column data types read from the query set in loadData, so values written back keep each
   * column's own type.
   */
  int tblidDataType, levlidDataType, codelenDataType;
  private QueryDataSet saveDataSet;
  private TableDataSet dispDataSet;
  /**
   * Level captions, cut to the smaller of the configured maximum and ErpPubl.levlPtn's length; its
   * length sets how many levlN columns exist.
   */
  private String[] levlPtn;
  /**
   * Key tblid*100+levlid, value the Long internal row in saveDataSet; levlid 0 holds the item's
   * total code length, and keys stay distinct only while levlid is below 100.
   */
  Hashtable hashtable;
  private Variant variant = new Variant();

  public ErpCodeLevl() {
    setRwFlags(60, true);

    int levlMax = ErpConfig.getMaxLevls();
    levlMax = ErpPubl.min(levlMax, ErpPubl.levlPtn.length);
    levlPtn = new String[levlMax];
    for (int i = 0; i < levlMax; i++) levlPtn[i] = ErpPubl.levlPtn[i];

    try {
      loadData();
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out);
    }
  }

  /**
   * Walks the levels from last to first: zero levels are skipped, negative ones flagged and the
   * rest summed, and each nonzero level needs a nonzero level before it. For example, with
   * levl1=2, levl2=0, levl3=3, level 3 finds levl2 at zero and reports it. The sum must not exceed
   * the levlid 0 codelen; with no such row the limit is 0, so any positive total fails. A row
   * without errors is saved at once and null returned.
   */
  protected String getRowErrorText() {
    String errText = "";
    try {
      int lenTotle = 0;
      for (int i = levlPtn.length; i > 0; i--) {
        dispDataSet.getVariant("levl" + i, variant);
        int levlLen = variant.getAsInt();
        if (levlLen == 0) continue;
        if (levlLen < 0) errText += "级长不能小于０！\n";
        lenTotle = lenTotle + levlLen;
        if (i == 1) break;

        dispDataSet.getVariant("levl" + (i - 1), variant);
        int preLevlLen = variant.getAsInt();
        if (preLevlLen == 0) errText += "第" + (i - 1) + "级长度不能为空或０！\n";
      }

      if (lenTotle > 0) {
        Long longRow = (Long) hashtable.get(new Integer(dispDataSet.getShort("tblid") * 100));
        // 如果该章节已有记录，取其总长度
        int lenOld = 0;
        if (longRow != null) {
          saveDataSet.goToInternalRow(longRow.longValue());
          saveDataSet.getVariant("codelen", variant);
          lenOld = variant.getAsInt();
        }

        // Lengths 2 and 2 give 4, which passes against a stored total of 6; lengths summing to 7
        // would fail.
        if (lenTotle > lenOld) errText += "总长度最大为" + lenOld + "！";
      }

      if (errText.equals("")) {
        saveRow();
        return null;
      }
    }
    catch (Exception ex) {
      Message.out.println(ex);
      errText += ex.toString();
    }
    return errText.equals("") ? null : errText;
  }

  /**
   * For each level, a missing record is inserted only when the length is positive, and its
   * internal row goes into hashtable so later saves update it. An existing record is skipped if
   * unchanged, otherwise codelen is set, or nulled when the length is 0. Changes stay in
   * saveDataSet until saveDataSetChanges.
   */
  private void saveRow() throws DataSetException {
    short tblid = dispDataSet.getShort("tblid");
    for (int i = 0; i < levlPtn.length; i++) {
      short levlid = (short) (i + 1);
      short levlLen = dispDataSet.getShort("levl" + (i + 1));
      Long longRow = (Long) hashtable.get(new Integer(tblid * 100 + levlid));
      if (longRow == null) {
        if (levlLen > 0) {
          // 增加记录
          saveDataSet.insertRow(false);
          Utilities.setIntToVariant(tblid, variant, tblidDataType);
          saveDataSet.setVariant("tblid", variant);
          Utilities.setIntToVariant(levlid, variant, levlidDataType);
          saveDataSet.setVariant("levlid", variant);
          Utilities.setIntToVariant(levlLen, variant, codelenDataType);
          saveDataSet.setVariant("codelen", variant);
          saveDataSet.post();
          hashtable.put(new Integer(tblid * 100 + levlid), new Long(saveDataSet.getInternalRow()));
        }
      }
      else { // 修改记录
        saveDataSet.goToInternalRow(longRow.longValue());
        saveDataSet.getVariant("codelen", variant);
        if (levlLen == variant.getAsInt()) continue; // 没改动
        if (levlLen == 0) variant.setAssignedNull(); // 长度为零时置空
        else Utilities.setIntToVariant(levlLen, variant, codelenDataType);
        saveDataSet.setVariant("codelen", variant);
        saveDataSet.post();
      }
    }
  }

  protected void saveDataSetChanges() throws DataSetException {
    saveDataSet.saveChanges();
  }

  /**
   * Linear search of the tbldef rows by tblid; returns null when the array is null, no row matches
   * or the description is null.
   */
  private String getTblExpl(Object[][] tblid_tblexpl, int tblid) {
    if (tblid_tblexpl == null) return null;
    for (int i = 0; i < tblid_tblexpl.length; i++) {
      if ( ( (Number) tblid_tblexpl[i][0]).intValue() == tblid) {
        return tblid_tblexpl[i][1] != null ? tblid_tblexpl[i][1].toString() : null;
      }
    }
    return null;
  }

  /**
   * Opens both data sets and fills dispDataSet; the grouping loop below depends on saveDataSet
   * being sorted by tblid, then levlid.
   */
  private void loadData() throws DataSetException, SQLException {
    saveDataSet = new QueryDataSet();
    // The Database is shared through ErpPubl and is created on first use from the default JDBC
    // connection.
    if (ErpPubl.database == null) {
      ErpPubl.database = new Database(JDBC.getDefaultJdbcConnection());
      if (JDBC.currentDatabaseType == 3) {
        ErpPubl.database.setIdentifierQuoteChar( (char) 0);
      }
    }
    saveDataSet.setQuery(new QueryDescriptor(ErpPubl.database, "SELECT tblid,levlid,codelen FROM codelevl", null, true, false));
    saveDataSet.setSort(new SortDescriptor(null, new String[] {"tblid", "levlid"}, null, true, false, null));
    saveDataSet.setTableName("codelevl");
    saveDataSet.open();
    Column col = saveDataSet.getColumn("tblid");
    tblidDataType = col.getDataType();
    col = saveDataSet.getColumn("levlid");
    levlidDataType = col.getDataType();
    col = saveDataSet.getColumn("codeLen");
    codelenDataType = col.getDataType();

    dispDataSet = new TableDataSet();
    dispDataSet.addColumn("tblexpl", Variant.STRING);
    dispDataSet.addColumn("tblid", Variant.SHORT);
    for (int i = 0; i < levlPtn.length; i++) {
      dispDataSet.addColumn("levl" + (i + 1), Variant.SHORT);
    }
    dispDataSet.setSort(new SortDescriptor(null, new String[] {"tblid"}, null, true, true, null));
    dispDataSet.open();

    hashtable = new Hashtable();
    Object[][] tblid_tblexpl = JDBC.sqlSelect3( (Connection) null,
                                               "select tblid,tblexpl from tbldef order by tblid");

    saveDataSet.first();
    short tblidOld = -1;
    while (saveDataSet.inBounds()) {
      saveDataSet.getVariant("tblid", variant);
      short tblid = variant.getAsShort();
      saveDataSet.getVariant("levlid", variant);
      short levlid = variant.getAsShort();
      // Every query row is indexed, including levlid 0 and levels beyond the displayed ones.
      hashtable.put(new Integer(tblid * 100 + levlid), new Long(saveDataSet.getInternalRow()));
      if (tblidOld != tblid) { // 章节编号变化了，则先存储上一章节资料
        if (tblidOld != -1) dispDataSet.post();
        // 再增加新章节资料
        tblidOld = tblid;
        // Each distinct tblid gets one display row, so items with no codelevl rows never appear.
        dispDataSet.insertRow(false);
        dispDataSet.setString("tblexpl", getTblExpl(tblid_tblexpl, tblid));
        dispDataSet.setShort("tblid", tblid);
      }
      // Only levels 1 to levlPtn.length are shown, and only positive lengths, so a null or zero
      // length leaves the cell unset.
      if (levlid > 0 && levlid <= levlPtn.length) {
        saveDataSet.getVariant("codelen", variant);
        short levl_i_Len = variant.getAsShort();
        if (levl_i_Len > 0) {
          dispDataSet.setShort("levl" + (levlid), levl_i_Len);
        }
      }
      saveDataSet.next();
    }

    if (tblidOld != -1) { // 保存最后一章节资料
      dispDataSet.post();
    }
  }

  /**
   * Column 0 shows the item description, and each levlN column takes its caption from levlPtn.
   * Both data sets go into one data window, and the grid edits dispDataSet.
   */
  public final static void setupCodeLevl() throws DataSetException {
    ErpCodeLevl dataTable = new ErpCodeLevl();
    String[] col = new String[dataTable.levlPtn.length + 1];
    String[] colChs = new String[col.length];
    col[0] = "tblexpl";
    colChs[0] = "核算项";
    for (int i = 0; i < dataTable.levlPtn.length; i++) {
      col[i + 1] = "levl" + (i + 1);
      colChs[i + 1] = dataTable.levlPtn[i];
    }
    dataTable.addColumns(col, colChs);

    TableColumn column = dataTable.getColumn("tblexpl");
    column.setDisplayWidth(160);
    column.setOptions(256, true);

    ErpdataDataWindow dw = new ErpdataDataWindow();
    dw.addDataSet(dataTable.saveDataSet);
    dw.addDataSet(dataTable.dispDataSet);

    dataTable.dispDataSet.first();
    dataTable.setDataSet(dataTable.dispDataSet);
    dataTable.initial();

    dw.createSqlInternalFrame("核算项级长定义", dataTable);
  }
}
