/*
 * Builds and shows a read-only grid of voucher entry lines (ivoucher rows joined to their hvoucher
 * headers) filtered by the query settings held in ErpPubl, with a summed debit/credit footer row.
 * queryVoucherItem asks for the query, constructs the table, and then wires it to an
 * ErpVouInfoPane in a split window. The constructor snapshots ErpPubl state and calls initTable,
 * which builds the SQL from getVoucherSqlWhere, opens the query, and adds fixed columns,
 * per-amount debit and credit columns, and optional extra-field columns, some backed by lookup
 * views from createExplDataSet. print reuses the same rows through a separate view and report
 * macros.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.print.Print;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataWindow;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpVoucherItemTable extends GridTable
{
  /**
   * Copies ymd rather than sharing ErpPubl.ymd, so later queries that change the global period do
   * not alter this table's year column or print macros. Failures in initTable are only logged, so
   * the table may be left partly built.
   */
  public ErpVoucherItemTable(TableDataSet fieldDataSet)
  {
    vouFldDataSet = fieldDataSet;
    curVal = ErpPubl.iCurVal;
    qmFieldsRow = ErpPubl.qmFields;
    ymd = new int[ErpPubl.ymd.length];
    System.arraycopy(ErpPubl.ymd, 0, ymd, 0, ymd.length);
    setAcceptActionCommands(new String[] { "viewdetail" });

    try {
      initTable();
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out);
    }
  }

  /**
   * The info pane gets its first text only once, on the first editor move; the flag stops repeats.
   * infoPane is attached after construction, so it is null while initTable runs.
   */
  protected void moveEditor() {
    super.moveEditor();
    if ((infoPane != null) && (!addText)) {
      infoPane.addText();
      addText = true;
    }
  }

  /**
   * Refreshes the info pane on every row change once the pane is attached.
   */
  protected void onRowNavigated(boolean lazyRowchange) {
    super.onRowNavigated(lazyRowchange);
    if (infoPane != null)
      infoPane.addText();
  }

  /**
   * The "viewdetail" command, registered in the constructor, opens the voucher that the current
   * row belongs to.
   */
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    if (e.getActionCommand().equals("viewdetail"))
      ErpPubl.showVoucherWindow(dataSet);
  }

  void initTable()
    throws DataSetException
  {
    // When a filter string is returned, acode is joined in so that the filter can refer to acode
    // columns; otherwise the query needs only the header and line tables.
    String bcodeFilterWhere = ErpPubl.getUCodeFilterWhere('a', false);
    String selectSql;
    if (bcodeFilterWhere != null)
      selectSql = "select ivoucher.* from hvoucher,ivoucher,acode where (hvoucher.year=ivoucher.year) and (hvoucher.month=ivoucher.month) and (hvoucher.vtype=ivoucher.vtype) and (hvoucher.vno=ivoucher.vno) and (ivoucher.acode=acode.acode) and " + bcodeFilterWhere + " and " + getVoucherSqlWhere();
    else {
      selectSql = "select ivoucher.* from hvoucher,ivoucher where (hvoucher.year=ivoucher.year) and (hvoucher.month=ivoucher.month) and (hvoucher.vtype=ivoucher.vtype) and (hvoucher.vno=ivoucher.vno) and " + getVoucherSqlWhere();
    }
    // Further limits rows to the current user's bcode patterns, joined with OR, and added with AND
    // to the rest of the condition.
    if (ErpConfig.curUserBCode != null) {
      String userBCodeSqlWhere = Utilities.filterFormat(" OR ", "ivoucher.bcode like '%0%'", null, ErpConfig.curUserBCode);

      selectSql = selectSql + " and (" + userBCodeSqlWhere + ")";
    }

    // Option 1 groups by bcode then acode, option 0 is plain date and voucher order, and any other
    // value groups by acode first.
    int orderOption = ErpConfig.getQueryVouItemOrderOption();
    String orderSql;
    if (orderOption == 1)
      orderSql = " ORDER BY ivoucher.bcode,ivoucher.acode,ivoucher.year,ivoucher.month,ivoucher.vdate,ivoucher.vtype,ivoucher.vno,ivoucher.ino";
    else if (orderOption == 0)
      orderSql = " ORDER BY ivoucher.year,ivoucher.month,ivoucher.vdate,ivoucher.vtype,ivoucher.vno,ivoucher.ino";
    else
      orderSql = " ORDER BY ivoucher.acode,ivoucher.year,ivoucher.month,ivoucher.vdate,ivoucher.vtype,ivoucher.vno,ivoucher.ino";
    selectSql = selectSql + orderSql;

    vouDataSet = new QueryDataSet();
    vouDataSet.setResolvable(false);
    vouDataSet.setQuery(new QueryDescriptor(ErpPubl.database, selectSql, null, true, true));

    // Bit i of curVal selects nameBalanceField[i]. For example, curVal 5 selects fields 0 and 2.
    // Aggregate columns keyed on vdc are added before open so that the footer totals below can
    // read them.
    for (int i = 0; i < ErpPubl.nameBalanceField.length; i++) {
      if ((curVal & 1 << i) != 0) {
        vouDataSet.setColumns(DebitCreditSumAggOperaror.createDebitCreditSumColumn(null, ErpPubl.nameBalanceField[i], "vdc"));
      }
    }

    vouDataSet.open();
    setDataSet(vouDataSet);
    // Row 1 of the bottom fixed rows is the footer that holds the "合计" label and the debit and
    // credit sums.
    setRwFlags(1, true);
    setBottomFixedRows(1);

    // The year column is shown only when the period spans two years, since otherwise every row has
    // the same year.
    if (ymd[0] != ymd[3]) {
      TableColumn vouCol = new TableColumn();
      vouCol.setCellId("year", "年");
      if (JDBC.currentDatabaseType == 4) {
        vouCol.setOptions(8192, true);
      }
      vouCol.setDisplayWidth(24);
      addColumn(vouCol);
    }

    TableColumn vouCol = new TableColumn();
    vouCol.setCellId("month", "月");
    if (JDBC.currentDatabaseType == 4) {
      vouCol.setOptions(8192, true);
    }
    vouCol.setDisplayWidth(24);
    addColumn(vouCol);

    vouCol = new TableColumn();
    vouCol.setCellId("vdate", "凭证日期");
    vouCol.setDisplayWidth(88);
    addColumn(vouCol);

    vouCol = new TableColumn();
    vouCol.setCellId("svno", "凭证号");
    // Shows type and number together as one cell through a custom accessor keyed on "vtypeno",
    // rather than reading a stored svno column.
    vouCol.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
    vouCol.setDisplayWidth(64);
    vouCol.setDataType(16);
    addColumn(vouCol);

    vouCol = new TableColumn();
    vouCol.setCellId("acode", "科目");
    vouCol.setDisplayWidth(80);
    addColumn(vouCol);

    vouCol = new TableColumn();
    vouCol.setCellId("expl", "摘要");
    vouCol.setDisplayWidth(128);
    vouCol.setBottomValue(new Object[] { "合计" });
    addColumn(vouCol);

    // Counts selected amount fields so that headers can be single-level when only one is shown.
    // With one field, rmb gets the plain "借方发生额" and others get "借方" plus the caption. With
    // several, each gets a two-part caption split by "|".
    int fieldCount = 0;
    for (int ci = 0; ci < ErpPubl.nameBalanceField.length; ci++)
      if ((curVal & 1 << ci) != 0)
        fieldCount++;
    String colId;
    for (int ci = 0; ci < ErpPubl.nameBalanceField.length; ci++) {
      if ((curVal & 1 << ci) != 0) {
        colId = ErpPubl.nameBalanceField[ci] + "debit";
        vouCol = new TableColumn();
        vouCol.setCellId(colId, fieldCount != 1 ? "借方发生额|" + ErpPubl.captionBalanceField[ci] : ErpPubl.nameBalanceField[ci].equals("rmb") ? "借方发生额" : "借方" + ErpPubl.captionBalanceField[ci]);

        vouCol.setDataType(10);
        ErpPubl.setScale(vouCol, ErpPubl.nameBalanceField[ci]);

        // The accessor takes the amount from the field's column and shows it here only for side 1
        // of vdc. The credit loop below passes -1 for the other side.
        vouCol.setTableCellDataAccess(new TableDebitCreditCellDataAccess(ErpPubl.nameBalanceField[ci], "vdc", 1));

        // The footer cell reads the aggregate named field plus "_DebitTotal", which must match
        // what createDebitCreditSumColumn produced.
        vouCol.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(vouDataSet, ErpPubl.nameBalanceField[ci] + "_DebitTotal", vouCol) });

        addColumn(vouCol);
      }

    }

    for (int ci = 0; ci < ErpPubl.nameBalanceField.length; ci++) {
      if ((curVal & 1 << ci) != 0) {
        colId = ErpPubl.nameBalanceField[ci] + "credit";
        vouCol = new TableColumn();
        vouCol.setCellId(colId, fieldCount != 1 ? "贷方发生额|" + ErpPubl.captionBalanceField[ci] : ErpPubl.nameBalanceField[ci].equals("rmb") ? "贷方发生额" : "贷方" + ErpPubl.captionBalanceField[ci]);

        vouCol.setDataType(10);
        ErpPubl.setScale(vouCol, ErpPubl.nameBalanceField[ci]);

        vouCol.setTableCellDataAccess(new TableDebitCreditCellDataAccess(ErpPubl.nameBalanceField[ci], "vdc", -1));

        vouCol.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(vouDataSet, ErpPubl.nameBalanceField[ci] + "_CreditTotal", vouCol) });

        addColumn(vouCol);
      }

    }

    // explVector is created exactly when lookup rows exist. Extra fields with id > 0 occur only in
    // that case, so the addElement below never sees a null vector.
    explDataSet = createExplDataSet(qmFieldsRow, vouFldDataSet);
    if (explDataSet != null) {
      explVector = new Vector();
    }

    // qmFieldsRow is a comma list of internal row numbers in vouFldDataSet, and each entry becomes
    // one column in list order.
    if ((qmFieldsRow != null) && (!qmFieldsRow.equals(""))) {
      String[] qmFieldNos = Utilities.splitString(qmFieldsRow, ',');

      for (int qmI = 0; qmI < qmFieldNos.length; qmI++) {
        vouFldDataSet.goToInternalRow(Long.parseLong(qmFieldNos[qmI]));
        vouCol = new TableColumn();
        ErpPubl.setScale(vouCol, vouFldDataSet.getShort("flddecimal"));
        String fldname = vouFldDataSet.getString("fldname");
        vouCol.setCellId(fldname, vouFldDataSet.getString("dispname"));
        vouFldDataSet.getVariant("dispwidth", variant);
        int width = variant.getAsInt();
        // dispwidth is in character units, about 8 pixels each. Zero or negative keeps the default
        // width.
        if (width > 0) {
          vouCol.setDisplayWidth(8 * width);
        }
        short id = vouFldDataSet.getShort("id");
        if (id == 0)
        {
          int flags;
          // An id of 0 means a plain field. Only five-character names ending in "code", other than
          // qcode, get the flags-driven column property.
          if ((fldname.endsWith("code")) && (fldname.length() == 5) && (!fldname.equals("qcode")))
          {
            vouFldDataSet.getVariant("flags", variant);
            flags = variant.getAsInt();
            ErpPubl.setTableColumnProperty(null, vouCol, flags, 0, false, -1); }
        }
        else {
          short expltype = id;
          if (expltype > 0) {
            // Lookup column backed by a filtered view of the explanation rows of this type
            DataSetView explView = new DataSetView();
            explVector.addElement(explView);
            explView.setStorageDataSet(explDataSet);
            ErpRowFilter rowFilter = new ErpRowFilter(4, "expltype");

            rowFilter.setEqualValue(expltype);
            try {
              explView.addRowFilterListener(rowFilter);
            }
            catch (Exception ex) {
              ex.printStackTrace(Message.out);
            }
            // Uses the same expltype/explcode sort as the backing set, so each view is ordered by
            // explcode within its type.
            explView.setSort(explDataSet.getSort());
            explView.open();
            vouFldDataSet.getVariant("flags", variant);
            int explFlags = variant.getAsInt();
            // Bit 0 is forced on for every lookup column, whatever the stored flags say.
            explFlags |= 1;
            ErpPubl.setTableColumnProperty(explView, vouCol, explFlags, 0, false, -1, "explcode", "expl");
          }
        }
        addColumn(vouCol);
      }
    }
    // initial runs only after every column is added, so it sees the final column set.
    initial();
  }

  /**
   * Returns null when no field list is given or no listed field has id > 0. Otherwise it returns
   * one opened, read-only set covering every expltype referenced. For example, "3,7" where row 3
   * has id 2 and row 7 has id 0 yields the filter "expltype=2". The fieldDataSet cursor is left on
   * the last listed row.
   */
  public static QueryDataSet createExplDataSet(String qmFields, DataSet fieldDataSet)
    throws DataSetException
  {
    if ((qmFields == null) || (qmFields.equals("")))
    {
      return null;
    }
    String filter = null;
    String[] qmFieldNos = Utilities.splitString(qmFields, ',');
    for (int qmI = 0; qmI < qmFieldNos.length; qmI++) {
      fieldDataSet.goToInternalRow(Long.parseLong(qmFieldNos[qmI]));
      short id = fieldDataSet.getShort("id");
      if (id > 0) {
        if (filter == null)
          filter = "expltype=" + id;
        else {
          filter = filter + " or expltype=" + id;
        }
      }
    }
    if (filter == null) {
      return null;
    }
    String selectSql = "select expltype,explcode,expl from expl where (" + filter + ')';

    QueryDataSet explDataSet = new QueryDataSet();
    explDataSet.setQuery(new QueryDescriptor(ErpPubl.database, selectSql, null, true, false));

    explDataSet.setResolvable(false);

    explDataSet.setSort(new SortDescriptor(null, new String[] { "expltype", "explcode" }, null, true, false, null));

    explDataSet.open();

    return explDataSet;
  }

  /**
   * Applies all three option bits: month range, kept filter, and debit/credit side.
   */
  public static String getVoucherSqlWhere() {
    return getVoucherSqlWhere(7);
  }

  public static String getVoucherSqlWhere(int opt)
  {
    // Bit 1 clear matches the single start month only. Set, it matches months from ymd[1] to
    // ymd[4] within year ymd[0].
    String selectSql = "(ivoucher.year=" + ErpPubl.ymd[0] + ") and (ivoucher.month" + ((opt & 0x1) == 0 ? "=" : ">=") + ErpPubl.ymd[1] + ")";

    if ((opt & 0x1) != 0) {
      selectSql = selectSql + " and (ivoucher.month<=" + ErpPubl.ymd[4] + ")";
    }

    if (((opt & 0x1) != 0) && (ErpPubl.ymd[0] != ErpPubl.ymd[3])) {
      // Range spans years: compare year and month combined into one ordered number
      selectSql = "ivoucher.year*" + 16 + "+" + "ivoucher.month" + " between " + (ErpPubl.ymd[0] * 16 + ErpPubl.ymd[1]) + " and " + (ErpPubl.ymd[3] * 16 + ErpPubl.ymd[4]);

      selectSql = selectSql + " and (ivoucher.month<>0)";
    }

    // A null account pattern means "all" and adds no condition. User wildcards * and ? become SQL
    // % and _, and quotes are doubled so the value stays a literal.
    String mbcode = ErpPubl.acode;
    if (mbcode == null)
      mbcode = "%";
    else {
      mbcode = mbcode.replace('*', '%');
      mbcode = mbcode.replace('?', '_');
      mbcode = mbcode.replace("'", "''");
    }
    if (!mbcode.equals("%")) {
      selectSql = selectSql + " and (" + Utilities.filterFormat(" or ", "ivoucher.acode like '%0%'", null, mbcode) + ")";
    }

    // A non-negative vouType selects one type. Otherwise the vouTypeSet list is used.
    selectSql = selectSql + " and (" + Utilities.filterFormat(" or ", "ivoucher.vtype=%0", null, ErpPubl.vouType >= 0 ? Integer.toString(ErpPubl.vouType) : ErpPubl.vouTypeSet) + ")";

    // Both voucher-number bounds are inclusive.
    selectSql = selectSql + " and (ivoucher.vno>=" + ErpPubl.vouNo1 + ") and (ivoucher.vno<=" + ErpPubl.vouNo2 + ")";

    if ((ErpPubl.expl != null) && (!ErpPubl.expl.equals(""))) {
      String explLiteral = ErpPubl.expl.replace("'", "''");
      // The substring match uses instrb for database type 1 and LIKE with surrounding % for all
      // others.
      if (JDBC.currentDatabaseType == 1) {
        selectSql = selectSql + " and (instrb(ivoucher.expl,'" + explLiteral + "')>0)";
      }
      else
      {
        selectSql = selectSql + " and (ivoucher.expl like '%" + explLiteral + "%')";
      }

    }

    // The kept filter needs both bit 2 of opt and bit 0x100 of the dialog options.
    if (((opt & 0x2) != 0) && ((ErpPubl.dlgOption & 0x100) != 0)) {
      selectSql = selectSql + " and (ivoucher.kept is not null) and (ivoucher.kept<>0)";
    }

    // dcOption 1 keeps only vdc=1 lines, 2 keeps only vdc=-1 lines, and any other value keeps
    // both.
    if ((opt & 0x4) != 0) {
      if (ErpPubl.dcOption == 1)
        selectSql = selectSql + " and (ivoucher.vdc=1)";
      else if (ErpPubl.dcOption == 2) {
        selectSql = selectSql + " and (ivoucher.vdc=-1)";
      }
    }

    // Any extra expression from the query dialog is appended as given.
    if (!ErpPubl.vouQMExp.equals("")) {
      selectSql = selectSql + " and (" + ErpPubl.vouQMExp + ")";
    }

    return selectSql;
  }

  /**
   * Prints through a separate view on the same storage, with the grid's sort copied, so printing
   * does not move the grid's cursor. Errors are logged, and the view is closed in every case.
   */
  public void print()
  {
    DataSetView printView = null;
    try {
      printView = new DataSetView();
      printView.setStorageDataSet((StorageDataSet)dataSet);
      SortDescriptor sortd = dataSet.getSort();
      if (sortd != null)
        printView.setSort(sortd);
      printView.open();

      Print printer = new Print();
      printer.setRwObjectFromDataSet(printView);
      printer.defineMacro("本年", ymd[0]);
      printer.defineMacro("本月1", ymd[1]);
      printer.defineMacro("本月2", ymd[4]);
      // A single-month period uses the shorter "年月" form. A range names both months under the
      // start year.
      if (ymd[1] == ymd[4])
        printer.defineMacro("年月", "\"\"+本年+\"年\"+本月+\"月\"");
      else {
        printer.defineMacro("年月", "\"\"+本年+\"年\"+本月1+\"月至\"+本月2+\"月\"");
      }

      printer.addRwName(0, "年", "year");
      printer.addRwName(0, "月", "month");
      printer.addRwName(0, "凭证日期", "vdate");
      printer.addRwName(0, "凭证类别", "vtype");

      // A second record source resolves vtype to its name for the "凭证类别名" field.
      CodeNameSortedArray vtype = new CodeNameSortedArray();
      vtype.loadFromJdbc(null, "select vtype,vname from vtype order by vtype");

      int rw = printer.setRwObject(vtype);
      printer.addRwName(rw, "凭证类别名", "0.vtype");
      printer.addRwName(0, "凭证号", "vno");
      printer.defineMacro("凭证类别及凭证号", "\"\"+凭证类别+'-'+凭证号");

      printer.addRwName(0, "分录号", "ino");
      printer.defineMacro("分录唯一号", "\"\"+年+\"-\"+月+\"-\"+凭证类别+\"-\"+凭证号+\"-\"+分录号");

      printer.addRwName(0, "摘要", "expl");
      ErpPubl.definePrintCodeMacro(printer, 'a', 1, 0);
      ErpVoucher.defineVoucherMacro(printer, 0, vouFldDataSet, null);
      ErpPubl.definePublicMacro(printer);
      printer.addRwName(0, "vdc", "vdc");

      // For every amount field, it maps the raw column and defines debit and credit macros that
      // yield the amount only when vdc matches that side, and null otherwise. Index 4 is captioned
      // "附加数量", and index 0 takes its debit and credit names from captionRmbBlc[1] and [2].
      for (int ci = 0; ci < ErpPubl.nameBalanceField.length; ci++) {
        String cName = ci != 4 ? ErpPubl.captionBalanceField[ci] : "附加数量";
        printer.addRwName(0, cName, ErpPubl.nameBalanceField[ci]);

        String cName2 = ci != 0 ? "借方" + (ci != 4 ? ErpPubl.captionBalanceField[ci] : "附加数量") : ErpPubl.captionRmbBlc[1];

        printer.defineMacro(cName2, "vdc==1?" + cName + ":null");

        cName2 = ci != 0 ? "贷方" + (ci != 4 ? ErpPubl.captionBalanceField[ci] : "附加数量") : ErpPubl.captionRmbBlc[2];

        printer.defineMacro(cName2, "vdc==-1?" + cName + ":null");
      }

      // Nothing is printed when no matching report definition loads. The finally block still
      // closes the view.
      if (!printer.loadFromDef(1, 1, "凭证分录%")) {
        return;
      }
      printer.preparePrint();
      printer.preview("凭证分录");
    }
    catch (Exception ex) {
      ex.printStackTrace(Message.out); } finally { try {
        printView.close();
      }
      catch (Exception ignoreException)
      {
      } }

  }

  /**
   * If the dialog is cancelled, the field set is closed and nothing is built. Otherwise the table,
   * the field set, each lookup view and the lookup set are all registered with the window.
   */
  public static void queryVoucherItem()
    throws SQLException, DataSetException
  {
    TableDataSet fieldDataSet = new TableDataSet();
    ErpSetUnCheckLdg.getVoucherField(fieldDataSet);
    if (!ErpDialogPanel.askQueryVouItem("凭证分录查询", fieldDataSet)) {
      fieldDataSet.close();
      return;
    }
    ErpVoucherItemTable voucher = new ErpVoucherItemTable(fieldDataSet);

    DataWindow datawindow = new DataWindow();
    datawindow.addDataSet(voucher.vouDataSet);
    datawindow.addDataSet(voucher.vouFldDataSet);
    if (voucher.explVector != null) {
      for (int i = 0; i < voucher.explVector.size(); i++) {
        DataSet dataset = (DataSet)voucher.explVector.elementAt(i);
        if (dataset != null)
          datawindow.addDataSet(dataset);
      }
    }
    if (voucher.explDataSet != null) {
      datawindow.addDataSet(voucher.explDataSet);
    }
    String ptitle = "凭证分录查询：";
    // The title names both years only when the period crosses a year boundary.
    if (ErpPubl.ymd[0] != ErpPubl.ymd[3])
      ptitle = ptitle + ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1] + "月至" + ErpPubl.ymd[3] + "年" + ErpPubl.ymd[4] + "月";
    else
      ptitle = ptitle + ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1] + "月至" + ErpPubl.ymd[4] + "月";
    // The pane and the table are linked both ways here, after construction, which is why the row
    // hooks check for null.
    ErpVouInfoPane infoPane = new ErpVouInfoPane(fieldDataSet, voucher.getDataSet());
    infoPane.vouTable = voucher;
    voucher.infoPane = infoPane;
    JSplitPane splitPan = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new ScrollBarPanel(voucher, 3), infoPane);
    if (MainApp.javaVersion >= 304)
      splitPan.setResizeWeight(0.8D);
    datawindow.createSqlInternalFrame(ptitle, splitPan, new JComponent[] { voucher }, voucher);
  }

  TableDataSet vouFldDataSet;

  QueryDataSet vouDataSet;

  int curVal;

  String qmFieldsRow;

  QueryDataSet explDataSet;

  /**
   * Holds one filtered DataSetView per lookup column, in column order.
   */
  Vector explVector;

  /**
   * Period snapshot. Index 0 and 1 are the start year and month, and index 3 and 4 are the end
   * year and month.
   */
  int[] ymd;

  ErpVouInfoPane infoPane;

  private boolean addText;

  /**
   * A reusable holder for reading dispwidth and flags, shared by initTable.
   */
  private Variant variant = new Variant();
}
