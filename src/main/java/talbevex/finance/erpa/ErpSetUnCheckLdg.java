/*
 * Lets the user enter opening ledger entries for each account and then rebuild that account's
 * balance rows from them. The entries are stored in ivoucher under one voucher number with month
 * 0. setUnCheckLdg asks for the period, works out the department restriction and builds the
 * screen. The constructor calls initObject, which loads the field definitions through
 * getVoucherField, opens the description, entry and account data, makes sure the voucher header
 * exists and builds the account tree. Selecting a tree node runs valueChanged, which saves pending
 * edits, narrows the entry view to that account and resets the per-account column rules. Rows are
 * validated by getRowErrorText and vouErrCheck, and the check command rewrites balance from the
 * saved entries.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.DataSetCodeNameMap;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

/**
 * 未清帐录入程序.
 *
 */

public class ErpSetUnCheckLdg extends GridTable implements TreeSelectionListener {
/**
 * 当前录入的年份.
 */
  int year;
/**
 * 当前录入的月份.
 */
  int month;
/**
 * 所选科目树.
 */
  JTree jTree;
/**
 * 部门限制.
 */
  String bcodeWhere;
/**
 * 全部部门模式.
 */
  String bcodePtn;
/**
 * 全部科目模式.
 */
  String acodePtn;
/**
 * 录入数据集.
 */
  QueryDataSet detailDataSet;
/**
 * 部门数据集筛选器.
 */
  ErpRowFilter bcodeRowFilter;
/**
 * 部门数据集.
 */
  DataSetView bcodeDataSet;
/**
 * 所有科目.
 */
  DataSetView acodeDataSet;
/**
 * 录入数据集视图.
 */
  DataSetView detailDataSetView;
/**
 * 凭证关键字定义集.
 */
  TableDataSet vouFldDataSet;
/**
 * 录入数据集视图筛选器.
 */
  ErpRowFilter dataRowFilter;
/**
 * 摘要数据集.
 */
  QueryDataSet explDataSet;
/**
 * 摘要视图集.
 */
  Vector explVector;
/**
 * 限制部门.
 */
  String keptBCode = null;
/**
 * 科目属性.
 */
  int aPty;
/**
 * 凭证号.
 */
  int vno;
/**
 * 当前科目属性.
 */
  private int acodeProperty = 0;
/**
 * 当前科目考核水平.
 */
  private int bLevl = 0;
/**
 * 当前科目方向.
 */
  private int curDC = 1;
/**
 * 扩展TAC对象.
 */
  private Tac extTac = null;
/**
 * 表格初始化标志.
 */
  boolean tableFirstInitaled = false;
/**
 * 已结帐标志.
 */
  boolean bKept = false;
/**
 * 场地变量.
 */
  private Variant variant = new Variant();
/**
 * 当前科目.
 */
  private String curACode = null;
/**
 * 参数集.
 */
  private Hashtable parmHash = new Hashtable();

  /**
   * 构造函数.
   * @param year 当前录入的年份.
   * @param month 当前录入的月份.
   * @param aPty 科目属性.
   * @param vno 凭证号.
   * @param bcodeWhere 部门限制.
   * @param bcodePtn 全部部门模式.
   * @param acodePtn 全部科目模式.
   */
  public ErpSetUnCheckLdg(int year, int month, int aPty, int vno, String bcodeWhere, String bcodePtn, String acodePtn) {
    this.setPromptDeleteRow("确认删除该记录？");
    this.year = year;
    this.month = month;
    this.bcodeWhere = bcodeWhere;
    this.bcodePtn = bcodePtn;
    this.acodePtn = acodePtn;
    this.aPty = aPty;
    this.vno = vno;
    // New rows get ino from max(ino) over this voucher's rows for the year with month 0 and vtype
    // 0, and the value is applied when saving.
    this.setAutoIncColumn("ino");
    this.setAutoIncColumnSql(new StringBuffer("SELECT max(ino) FROM ivoucher WHERE year=").append(year).append(" and month=0 and vtype=0 and vno=").append(vno).toString());
    this.setSetAutoIncColumnOnSaving(true);
    this.setSaveChangesOnPerRow(true);
    // check is the only command registered here, and actionPerformed handles it.
    this.setAcceptActionCommands(new String[]{"check"});
    // keptBCode stays null unless vouchers are kept by department level; initTableColumn(String),
    // getRowErrorText and vouErrCheck pass it on to isBCodeMatched.
    if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
      keptBCode = ErpPubl.keptBCode;
    }
    explVector = new Vector();
    try {
      // bKept is worked out before initObject, because initObject's first tree selection already
      // builds the grid. Rw flag 1 and the disabled check button must be in place by then. A
      // department of " " is passed when keeping is not by department.
      bKept = ErpPubl.isKept(year, (ErpConfig.getKeepVouByBCodeLevl() <= 0) ? " " : ErpPubl.keptBCode);
      if (bKept) {
        this.setRwFlags(1, true);
        JButton jb = MainFrame.getAppToolBar().findButtonByActionCommand("check");
        if (jb != null) {
          jb.setEnabled(false);
        }
      }
      // The set must exist before initObject, which fills it through getVoucherField and opens it.
      vouFldDataSet = new TableDataSet();
      this.initObject();
      // This is an optional script run after each posted cell edit. If no definition exists or
      // yaccParse fails, extTac stays null and onPostEditingValue skips it. The three globals
      // declared here are bound on each edit.
      String strTac = Erpdata.getDefContent(null, 1, 0, "未清帐分录单元改变");
      if (strTac != null) {
        extTac = new Tac(null);
        extTac.addDefaultGlobalVar("dataSet", null);
        extTac.addDefaultGlobalVar("column", null);
        extTac.addDefaultGlobalVar("table", null);
        if (!extTac.yaccParse(strTac)) {
          extTac = null;
        }
      }
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
  }

  /**
   * 键盘按下.
   * @param e KeyEvent
   */
  public void keyPressed(KeyEvent e) {
    // The base class handles the key first. F9 filters on vtypeno and expl, Ctrl+L locates, and
    // Ctrl+Z filters by the selected account; parmHash is shared by these calls and by find.
    super.keyPressed(e);
    try {
      int keyCode = e.getKeyCode();
      if (keyCode == KeyEvent.VK_F9) {
        ErpPubl.filterTable(this, "vtypeno,expl", "过滤", parmHash, curACode);
      }
      if (e.isControlDown()) {
        switch (keyCode) {
          case KeyEvent.VK_L:
            ErpPubl.locateTable(this, parmHash);
            break;
          case KeyEvent.VK_Z:
            ErpPubl.filterTable(this, curACode);
            break;
        }
      }
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }

  }

  /**
   * 定位.
   */
  public void find() {
    try {
      ErpPubl.locateTable(this, "vtypeno,expl", "定位", parmHash);
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
  }

  /**
   * explDataSet is built from the ids returned by getVoucherField, for example "3,5". With 0
   * appended, these are formatted into an expltype condition joined by or, so the set holds the
   * type-0 descriptions plus those used by the typed fields. Without ids, only type 0 is loaded.
   */
  void initObject() throws DataSetException, SQLException {
    String key;
    String sql;
    String epr = getVoucherField(vouFldDataSet);
    key = "expltype=0";
    if (epr != null) {
      key = Utilities.filterFormat(" or ", "expltype = %0", null, epr + ",0");
    }
    sql = "select expltype,explcode,expl from expl where (" + key + ')';
    explDataSet = new QueryDataSet();
    // Descriptions are a read-only lookup sorted by expltype then explcode, and every view made
    // over it later copies this sort.
    explDataSet.setResolvable(false);
    explDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
    explDataSet.setSort(new SortDescriptor(null, new String[] {"expltype", "explcode"}, null, true, false, null));
    explDataSet.open();

    // When the voucher has no hvoucher row, one is inserted, dated today with 'system' as
    // preparer, checker and keeper. This gives ivoucher rows saved under this vno a matching
    // header.
    sql = "select count(*) from hvoucher where year=" + year + " and month=0 and vtype=0 and vno=" + vno;
    Object o = JDBC.sqlSelect1((Connection) null, sql);
    int count = o != null ? ( (Number) o).intValue() : 0;

    if (count <= 0) {
      String dataPtn = JDBC.sqlDateConstant(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow);
      sql =
          new StringBuffer("insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck,vkeeper) values (").append(year).append(
          ",0,0,").append(vno).append(",").append(dataPtn).append(",'system','system','system')").toString();
      JDBC.executeSqlUpdate(sql);
    }

    detailDataSet = new QueryDataSet();
    // Only month 0 is read, whatever month was chosen; the month field is used only when writing
    // balance. The department condition keeps other departments' rows out.
    sql = "select * from ivoucher where year=" + year + " and month=0 and vno=" + vno;
    if (bcodeWhere != null) {
      sql += " and (" + bcodeWhere + ")";
    }
    detailDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, true));
    detailDataSet.setSort(new SortDescriptor(null, new String[] {"vdate", "ino"}, null, true, false, null));
    detailDataSet.open();
    // The grid edits this view, not detailDataSet; valueChanged narrows dataRowFilter to one
    // account through setCodePtn.
    dataRowFilter = new ErpRowFilter(7, "acode", this, null);

    detailDataSetView = new DataSetView();
    detailDataSetView.setStorageDataSet(detailDataSet);
    try {
      detailDataSetView.addRowFilterListener(dataRowFilter);
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
    detailDataSetView.setSort(detailDataSet.getSort());

    acodeDataSet = new DataSetView();
    DataSet acodeDataSet0 = ErpPubl.getSharedTblDataSet("acode");
    acodeDataSet.setStorageDataSet( (StorageDataSet) acodeDataSet0);
    ErpRowFilter rfl = null;
    try {
      // With a positive property, only accounts carrying it are listed; otherwise accounts are
      // limited by acodePtn.
      if (aPty > 0) {
        rfl = new ErpRowFilter(3, "property", aPty);
      }
      else {
        rfl = new ErpRowFilter(1, "acode", acodePtn);
      }
      acodeDataSet.addRowFilterListener(rfl);
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
    acodeDataSet.open();
    acodeDataSet.setSort(acodeDataSet0.getSort());
    // Supplies the full name written after the colon in each tree label; valueChanged relies on
    // that "code:name" form.
    DataSetCodeNameMap acodeNames = new DataSetCodeNameMap(ErpPubl.getSharedTblDataSet("acode"), "acode", "aname");

    // 每个不以前一科目为前缀的科目开始新节点
    DefaultMutableTreeNode top = new DefaultMutableTreeNode("");
    DefaultMutableTreeNode node;
    String strCode, acode = "";
    acodeDataSet.first();
    int p1;
    // The loop walks the sorted accounts and adds a node for the previous code whenever the
    // current code does not start with it. As a result, codes that prefix the next code get no
    // node. For example, 1001, 100101, 100102, 1002 give nodes 100101, 100102 and 1002. On the
    // first pass acode is "", which prefixes everything, so no empty node is added.
    while (acodeDataSet.inBounds()) {
      strCode = acodeDataSet.getString("acode");
      p1 = acode.length();
      if (strCode.length() < p1 || !acode.equals(strCode.substring(0, p1))) {
        node = new DefaultMutableTreeNode(new StringBuffer().append(acode).append(':').append(Utilities.findFullname(acodeNames, acode)).toString());
        top.add(node);
      }
      acode = strCode;
      acodeDataSet.next();
    }
    // The last code has no successor, so it is added here. With no accounts at all this adds one
    // node with an empty code, and setUnCheckLdg then drops the screen because acodeDataSet has
    // zero rows.
    node = new DefaultMutableTreeNode(new StringBuffer().append(acode).append(':').append(Utilities.findFullname(acodeNames, acode)).toString());
    top.add(node);
    DefaultTreeModel treeModel = new DefaultTreeModel(top);
    jTree = new JTree(treeModel);
    DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) jTree.getCellRenderer();
    if (renderer != null) {
      try {
        ImageIcon imageIcon = Utilities.createImageIconFromResource("res/leaf.jpg");
        if (imageIcon != null) {
          renderer.setLeafIcon(imageIcon);
        }
      } catch (Exception x) {
      }
    }
    // The root is hidden, so the account nodes show as the top level. The listener is added before
    // setSelectionRow(0), so selecting the first account runs valueChanged and builds the grid
    // during construction.
    jTree.setShowsRootHandles(true);
    jTree.expandRow(0);
    jTree.setRootVisible(false);
    jTree.addTreeSelectionListener(this);
    jTree.setSelectionRow(0);
  }

  public void valueChanged(TreeSelectionEvent e) {
    // When an account was already selected, pending edits are saved first. If saving throws, the
    // old path is restored while the listener is detached, so the restore does not re-enter this
    // method and the grid stays on the old account.
    TreePath oldPath = e.getOldLeadSelectionPath();
    TreePath newPath = e.getNewLeadSelectionPath();
    if (oldPath != null) {
      try {
        this.saveChanges();
      } catch (Exception te) {
        jTree.removeTreeSelectionListener(this);
        jTree.removeSelectionPath(newPath);
        jTree.setSelectionPath(oldPath);
        jTree.addTreeSelectionListener(this);
        return;
      }
    }
    // The label is cut at its first colon, so "100101:xx" yields "100101".
    String strCode = newPath.getLastPathComponent().toString();
    strCode = strCode.substring(0, strCode.indexOf(':'));
    this.curACode = strCode;
    try {
      // The account's property, blevl and dc drive the column options in initTableColumn(String),
      // the department check in getRowErrorText and the sign of the balance sums. If the code is
      // not found, the previous values remain.
      if (Utilities.seekDataSet(acodeDataSet, "acode", strCode)) {
        acodeDataSet.getVariant("property", variant);
        this.acodeProperty = variant.getAsInt();
        acodeDataSet.getVariant("blevl", variant);
        this.bLevl = variant.getAsInt();
        acodeDataSet.getVariant("dc", variant);
        this.curDC = variant.getAsInt();
      }
      // The grid is detached while the filter changes and reattached afterwards. The first call
      // opens the view and makes it searchable by row id; later calls only refilter.
      this.setDataSet( (DataSet) null);
      dataRowFilter.setCodePtn(strCode, null);
      if (detailDataSetView.isOpen()) {
        detailDataSetView.refilter();
      }
      else {
        detailDataSetView.open();
        ErpPubl.setSearchableByRowId(detailDataSetView);
      }
      this.setDataSet(detailDataSetView);
      // The column set depends only on vouFldDataSet, so it is built once, while the per-account
      // options are reset on every selection.
      if (!tableFirstInitaled) {
        initTableColumn();
        tableFirstInitaled = true;
      }
      initTableColumn(strCode);
      this.initial();
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
  }

/**
 * 初始化表格各列.
 * @throws DataSetException
 */
  void initTableColumn() throws DataSetException {
    int p;
    int len;
    // Defaults for year, month 0, vtype 0, vno and kept 1 make new rows match the detail query's
    // year, month and vno conditions.
    Column column = detailDataSetView.getColumn("year");
    Utilities.setIntToVariant(year, variant, column.getDataType());
    column.setDefaultValue(variant);
    column = detailDataSetView.getColumn("month");
    Utilities.setIntToVariant(0, variant, column.getDataType());
    column.setDefaultValue(variant);
    column = detailDataSetView.getColumn("vtype");
    Utilities.setIntToVariant(0, variant, column.getDataType());
    column.setDefaultValue(variant);
    column = detailDataSetView.getColumn("vno");
    Utilities.setIntToVariant(vno, variant, column.getDataType());
    column.setDefaultValue(variant);
    column = detailDataSetView.getColumn("kept");
    Utilities.setIntToVariant(1, variant, column.getDataType());
    column.setDefaultValue(variant);

    TableColumn tc0;
    TableColumn tc = new TableColumn();
    tc.setCellId("vdate", "凭证日期");
    tc.setOptions(262144, true);
    addColumn(tc);
    tc = new TableColumn();
    tc.setCellId("vtypeno", "凭证号");
    tc.setDisplayWidth(64);
    addColumn(tc);

    // The description column looks up expltype 0 rows. Its view goes into explVector so cleanUp
    // and setUnCheckLdg can reach it.
    tc = new TableColumn();
    tc.setCellId("expl", "摘要");
    DataSetView dv = new DataSetView();
    explVector.addElement(dv);     //add for closing dataSetView
    dv.setStorageDataSet(explDataSet);
    ErpRowFilter rf = new ErpRowFilter(4, "expltype");
    rf.setEqualValue(0);
    try {
      dv.addRowFilterListener(rf);
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
    dv.setSort(explDataSet.getSort());
    dv.open();
    SelectCodeDialog scDlg = new SelectCodeDialog(dv);
    // as the voucher's 摘要 (ErpVoucherX): without fields the dialog took the numeric expltype as code
    scDlg.setParam("explcode", "expl", null, 33, "摘要");
    tc.setAidInputer(scDlg);
    tc.setOptions(67108864, true);
    addColumn(tc);

    // Debit and credit are not separate fields: both columns are backed by rmb and vdc, with 1
    // passed for debit and -1 for credit, at two decimals.
    tc = new TableColumn();
    tc.setCellId("rmbdebit", "借方发生额");
    tc.setDataType(Variant.BIGDECIMAL);
    ErpPubl.setScale(tc, 2);
    tc.setTableCellDataAccess(new TableDebitCreditCellDataAccess("rmb", "vdc", 1));
    addColumn(tc);

    tc = new TableColumn();
    tc.setCellId("rmbcredit", "贷方发生额");
    tc.setDataType(Variant.BIGDECIMAL);
    ErpPubl.setScale(tc, 2);
    tc.setTableCellDataAccess(new TableDebitCreditCellDataAccess("rmb", "vdc", -1));
    addColumn(tc);

    // Each gattr column that exists defaults to a blank string; missing ones are skipped by
    // swallowing getColumn's exception.
    Variant blankVariant = new Variant(Variant.STRING);
    blankVariant.setString(" ");
    Column tcolumn;
    for (int ii = 0; ii < ErpGCodeDialogPanel.attrCount; ii++) {
      tcolumn = null;
      try {
        tcolumn = detailDataSetView.getColumn(new StringBuffer("gattr").append(ii + 1).toString());
      } catch (Exception e) {
      }
      if (tcolumn != null) {
        tcolumn.setDefaultValue(blankVariant);
      }
    }
    // One column is made per defined field. rmb is skipped because it is already shown as debit
    // and credit, and fields absent from ivoucher are skipped. A positive dispwidth is multiplied
    // by 8, so 10 gives 80.
    for (vouFldDataSet.first(); vouFldDataSet.inBounds(); vouFldDataSet.next()) {
      String fldName = vouFldDataSet.getString("fldname");
      if (fldName.equals("rmb")) {
        continue;
      }
      tcolumn = null;
      try {
        tcolumn = detailDataSetView.getColumn(fldName);
      } catch (Exception e) {
      }
      if (tcolumn == null) {
        continue;
      }
      tc = new TableColumn();
      ErpPubl.setScale(tc, vouFldDataSet.getShort("flddecimal"));
      // Fields reported as not-null get a blank default, so new rows never hold null there.
      if (ErpPubl.isNotNullField(fldName)) {
        tcolumn.setDefaultValue(blankVariant);
        tc.setOptions(4096, true);
        if (fldName.equals("qtyunit"))
          tc.setOptions(512, true);
      }
      String dispname = vouFldDataSet.getString("dispname");
      tc.setCellId(fldName, dispname);
      vouFldDataSet.getVariant("dispwidth", variant);
      int dispWidth = variant.getAsInt();
      if (dispWidth > 0) {
        tc.setDisplayWidth(dispWidth * 8);
      }

      vouFldDataSet.getVariant("id", variant);
      int id = variant.getAsInt();
      // Id 0 marks fields that getVoucherField took from flddef with fldid up to 100. bcode gets a
      // lookup over the shared bcode table filtered by bcodePtn; its level is applied later in
      // initTableColumn(String). Other code fields except qcode get their properties without a
      // lookup set.
      if (id == 0) {
        if (fldName.equals("bcode")) {
          bcodeDataSet = new DataSetView();
          DataSet bcodeDataSet0 = ErpPubl.getSharedTblDataSet("bcode");
          bcodeDataSet.setStorageDataSet( (StorageDataSet) bcodeDataSet0);
          bcodeRowFilter = new ErpRowFilter(2, "bcode", bcodePtn);
          try {
            bcodeDataSet.addRowFilterListener(bcodeRowFilter);
          } catch (Exception x) {
            x.printStackTrace(Message.out);
          }
          bcodeDataSet.setSort(bcodeDataSet0.getSort());
          vouFldDataSet.getVariant("flags", variant);
          int flags = variant.getAsInt();
          ErpPubl.setTableColumnProperty(bcodeDataSet0, tc, flags, 0, false, -1);
          ErpPubl.setColumnAidInputer(bcodeDataSet, tc, flags, "bcode", "bname", true, -1);
        }
        else if (fldName.endsWith("code") && !fldName.equals("qcode")) {
          vouFldDataSet.getVariant("flags", variant);
          int flags = variant.getAsInt();
          ErpPubl.setTableColumnProperty(null, tc, flags, 0, true, -1);
        }
      }
      else if (id > 0) {
        dv = new DataSetView();
        explVector.addElement(dv);     //add for closing dataSetView
        dv.setStorageDataSet(explDataSet);
        rf = new ErpRowFilter(4, "expltype");
        rf.setEqualValue(id);
        try {
          dv.addRowFilterListener(rf);
        } catch (Exception x) {
          x.printStackTrace(Message.out);
        }
        dv.setSort(explDataSet.getSort());
        dv.open();
        vouFldDataSet.getVariant("flags", variant);
        int flags = variant.getAsInt();
        if (id % 2 != 0) {
          flags |= 128;
        }
        ErpPubl.setTableColumnProperty(dv, tc, flags | 1, 0, true, -1, "explcode", "expl");
      }
      addColumn(tc);
    }
    // Application option 102/4 can list columns to move to the front. Listed columns come first in
    // listed order, unknown names are skipped, and the rest follow in their original order. The
    // moved count becomes the fixed left columns: "expl,vdate" over vdate,vtypeno,expl,rmbdebit
    // gives expl,vdate,vtypeno,rmbdebit with 2 fixed. Without the option, the first four are
    // fixed.
    String tcs = ErpPubl.getAppOptionAsText(102, 4);
    if (tcs != null) {
      TableColumn[] tca = this.getTableColumns();
      String[] sa = Utilities.splitString(tcs, ',');
      TableColumn[] tca1 = new TableColumn[tca.length];
      p = 0;
      for (int i = 0; i < sa.length; i++) {
        tc0 = this.getColumn(sa[i]);
        if (tc0 != null) {
          tca1[p++] = tc0;
        }
      }
      len = p;
      for (int i = 0; i < tca.length; i++) {
        if (Utilities.findAtStringArray(sa, tca[i].cellId) < 0) {
          tca1[p++] = tca[i];
        }
      }
      this.setTableColumns(tca1);
      this.setLeftFixedColumns(len);
    }
    else {
      this.setLeftFixedColumns(4);
    }
  }

  void initTableColumn(String acode) throws DataSetException {
    Column column = null;
    try {
      // New rows default to the selected account, so they pass the view's account filter.
      column = detailDataSetView.getColumn("acode");
    } catch (Exception e) {
    }
    if (column != null) {
      Variant tv = new Variant(Variant.STRING);
      tv.setString(acode);
      column.setDefaultValue(tv);
    }
    // With a level on the account, the department lookup is restricted to that level; it is opened
    // on first use and refiltered afterwards.
    if (bLevl > 0) {
      bcodeRowFilter.setLevlid(bLevl);
      if (bcodeDataSet.isOpen()) {
        bcodeDataSet.refilter();
      }
      else {
        bcodeDataSet.open();
      }
    }
    // Option 1 of each field's column is recomputed for the account. For bcode, the default is the
    // only remaining department when the level filter leaves exactly one, otherwise blank, and
    // option 1 is on only when the account has no level.
    for (vouFldDataSet.first(); vouFldDataSet.inBounds(); vouFldDataSet.next()) {
      String fldName = vouFldDataSet.getString("fldname");
      String dispname = vouFldDataSet.getString("dispname");
      TableColumn tc = getColumn(fldName, dispname);
      if (tc == null) {
        continue;
      }
      if (fldName.equals("bcode")) {
        column = null;
        try {
          column = detailDataSet.getColumn("bcode");
        } catch (Exception e) {
        }
        if (column != null) {
          Variant tv = new Variant(Variant.STRING);
          if (bLevl > 0 && bcodeDataSet.rowCount() == 1) {
            bcodeDataSet.getVariant("bcode", tv);
          }
          else {
            tv.setString(" ");
          }
          column.setDefaultValue(tv);
        }
        tc.setOptions(1, bLevl <= 0);
      }
      else {
        vouFldDataSet.getVariant("id", variant);
        int id = variant.getAsInt();
        String dcMask = vouFldDataSet.getString("dcmask");
        boolean b = false;
        String bcode = vouFldDataSet.getString("bcode");
        // An id-0 field has option 1 off when its property bits overlap the account's, its bcode
        // matches keptBCode, and dcmask does not match "E" plus the account. A typed field has it
        // off when dcmask matches "D" or "C" plus the account and bcode matches. In every other
        // case it is on.
        if (id == 0) {
          vouFldDataSet.getVariant("property", variant);
          int pp = variant.getAsInt();
          b =
              (pp & acodeProperty) != 0
              && ErpVoucher.IVoucherRecordTable.isBCodeMatched(bcode, keptBCode)
              && !Utilities.likeOneOf(new StringBuffer("E").append(acode).toString(), dcMask);
        }
        else {
          b = ( (Utilities.likeOneOf(new StringBuffer("D").append(acode).toString(), dcMask)
                 || Utilities.likeOneOf(new StringBuffer("C").append(acode).toString(), dcMask))
               && ErpVoucher.IVoucherRecordTable.isBCodeMatched(bcode, keptBCode));
        }
        tc.setOptions(1, !b);
      }
    }
  }

  protected void onSelectedCellChanged(int row, int col) {
    super.onSelectedCellChanged(row, col);
    // Rw flags are left untouched once the period is kept.
    if (bKept) {
      return;
    }
    TableColumn tc = getSelectedColumn();
    if (tc == null) {
      return;
    }
    // s is 1 on the debit column, -1 on credit and 0 elsewhere. Flag 2 is on only when the
    // selected amount column is opposite the row's vdc: with vdc 1 on credit, 1*-1 = -1 turns it
    // on, while debit, other columns or vdc 0 turn it off.
    byte s = 0;

    if (tc.cellId.equals("rmbdebit")) {
      s = 1;
    }
    else if (tc.cellId.equals("rmbcredit")) {
      s = -1;
    }
    try {
      detailDataSetView.getVariant("vdc", variant);
      int dc = variant.getAsInt();
      this.setRwFlags(2, dc * s < 0);
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
  }

  protected void onPostEditingValue(DataSet dataSet, TableColumn tc) {
    super.onPostEditingValue(dataSet, tc);
    // After a gcode edit, qtyunit is copied from the shared gcode table; an unknown code leaves
    // qtyunit as it was.
    if (tc.cellId.equals("gcode")) {
      try {
        DataSet gcode = ErpPubl.getSharedTblDataSet("gcode");
        if (Utilities.seekDataSet(gcode, "gcode", dataSet.getString("gcode"))) {
          dataSet.setString("qtyunit", gcode.getString("qtyunit"));
        }
      } catch (Exception x) {
        x.printStackTrace(Message.out);
      }
    }
    // The script runs after each posted edit, with column, dataSet and table bound to the edited
    // column, its data set and this grid.
    if (extTac != null) {
      extTac.setGlobalValue("column", tc);
      extTac.setGlobalValue("dataSet", dataSet);
      extTac.setGlobalValue("table", this);
      extTac.execute();
    }
  }

  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    String strSql = null;
    // A selected account and a confirmation are required. Edits are saved before any SQL so the
    // statements read what is on screen; a failed save throws into the catch before anything is
    // deleted.
    if (e.getActionCommand().equals("check")) {
      try {
        if (this.curACode == null) {
          return;
        }
        if (Message.showQuestionDialog("确认", new StringBuffer("是否真的要生成科目[").append(curACode).append("]余额表中的数据?").toString()) != 0) {
          return;
        }
        this.saveChanges();
        // bfield names matching '_code' (one character followed by code) are the key columns of
        // balance. If none exist, a notice is shown and balance is not touched.
        Object[][] od = JDBC.sqlSelect3("select fieldname,flags from bfield where fieldname like '_code'");
        if (od != null && od.length > 0) {
          // The account's existing balance rows for the year and chosen month, within the
          // department restriction, are deleted before being regenerated; quotes in the code are
          // doubled.
          strSql = "delete from balance where year=" + year + " and month=" + month + " and acode='" + escapeQuotes(curACode) + "'";
          Message.debugPrintln(strSql);
          if (this.bcodeWhere != null) {
            strSql += " and (" + bcodeWhere + ")";
          }
          JDBC.executeSqlUpdate(strSql);
          strSql = "insert into balance(year,month";
          String vouFields = "select " + year + ',' + month;

          String groupFields = null;
          int b;
          int ii;
          boolean brmb;
          // b0 is true when the flddef rows with tblid 27 include gattr fields; then gcode also
          // carries gattr1 up to attrCount.
          boolean b0 = JDBC.sqlSelectInt("select count(*) from flddef where tblid=27 and fldname like 'gattr_'") > 0;
          for (int i = 0; i < od.length; i++) {
            // With flag 256, the field and its attributes are selected from ivoucher and grouped
            // by. Otherwise ' ' is inserted once for the field and once per attribute (j runs 0 to
            // ii), so the select list keeps the insert list's column count.
            b = od[i][1] != null ? ( (Number) od[i][1]).intValue() : 0;
            strSql += "," + od[i][0];
            brmb = "gcode".equalsIgnoreCase((String) od[i][0]);
            ii = (brmb && b0) ? ErpGCodeDialogPanel.attrCount : 0;
            for (int j = 1; j <= ii; j++) {
              strSql += ",gattr" + j;
            }
            if ( (b & 256) != 0) {
              vouFields += "," + od[i][0];
              for (int j = 1; j <= ii; j++) {
                vouFields += ",gattr" + j;
              }
              if (groupFields == null) {
                groupFields = (String) od[i][0];
              }
              else {
                groupFields += "," + od[i][0];
              }
              for (int j = 1; j <= ii; j++) {
                groupFields += ",gattr" + j;
              }
            }
            else {
              for (int j = 0; j <= ii; j++) {
                vouFields += ",' '";
              }
            }
          }
          // Each balance field X fills Xbalance with sum(X*vdc*curDC). If the fields were {rmb},
          // with bcode flagged 256, pcode not, and curDC -1, the statement is insert into
          // balance(year,month,bcode,pcode,rmbbalance) select Y,M,bcode,' ',sum(rmb*vdc*-1) ...
          // group by bcode. A credit entry of 100 with vdc -1 then adds +100.
          for (ii = 0; ii < ErpPubl.nameBalanceField.length; ii++) {
            strSql += ',' + ErpPubl.nameBalanceField[ii] + "balance";
            vouFields += ",sum(" + ErpPubl.nameBalanceField[ii] + "*vdc*" + curDC + ')';
          }
          strSql += ") " + vouFields + " from ivoucher where month=0 and vtype=0 and year=" + year + " and vno=" + vno + " and acode='" + escapeQuotes(curACode) + "'";
          if (this.bcodeWhere != null) {
            strSql += " and (" + bcodeWhere + ')';
          }
          strSql += " group by " + groupFields;
          Message.debugPrintln(strSql);
          JDBC.executeSqlUpdate(strSql);
        }
        else {
          Message.showInformationDialog("提示", "未定义记帐项目！");
        }
      } catch (Exception x) {
        // The statement being built when the failure happened is printed with the stack trace.
        if (strSql != null) {
          System.out.println(strSql);
        }
        x.printStackTrace();
      }
    }
  }

  /**
   * Doubles each single quote so the text can sit inside an SQL quoted literal: "a'b" becomes
   * "a''b". Null stays null.
   */
  private static String escapeQuotes(String s) {
    if (s == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(s.length() + 8);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '\'') {
        sb.append("''");
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  protected String getRowErrorText() {
    try {
      // Basic checks run first: vdate must be set, a department is needed when the account has a
      // level, and vdc must be 1 or -1. Any of these messages is returned without running the
      // field checks.
      String err = "";
      int dc;
      dataSet.getVariant("vdate", variant);
      if (variant.isNull()) {
        err += "凭证日期为空！\n";
      }
      if (bLevl > 0) {
        dataSet.getVariant("bcode", variant);
        if (variant.isNull() || variant.getString().trim().equals("")) {
          err += "部门输入为空！\n";
        }
      }
      dataSet.getVariant("vdc", variant);
      dc = variant.getAsInt();
      if (dc != 1 && dc != -1) {
        err += "发生额未输入！\n";
      }
      if (!err.equals("")) {
        return err;
      }
      // Field checks run on the current row (row -1). s[0] rejects the row; s[1] is only shown as
      // a notice and the row is accepted. Exceptions are printed and the row is accepted.
      String s[] = vouErrCheck(vouFldDataSet, dataSet, dataSet.getString("acode"), acodeProperty, dc, -1, keptBCode);
      if (s[0] != null) {
        return s[0];
      }
      else {
        if (s[1] != null) {
          Message.showInformationDialog("提示", s[1]);
        }
      }
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    }
    return null;
  }

  public void cleanUp() throws DataSetException {
    // Views are closed before their storage sets: the detail view before detailDataSet, and the
    // explVector views before explDataSet. The shared acode and bcode storage is left open.
    if (acodeDataSet != null && acodeDataSet.isOpen()) {
      acodeDataSet.close();
    }
    if (detailDataSetView != null && detailDataSetView.isOpen()) {
      detailDataSetView.close();
    }
    if (detailDataSet != null && detailDataSet.isOpen()) {
      detailDataSet.close();
    }
    if (vouFldDataSet != null && vouFldDataSet.isOpen()) {
      vouFldDataSet.close();
    }
    if (bcodeDataSet != null && bcodeDataSet.isOpen()) {
      bcodeDataSet.close();
    }
    if (explVector != null) {
      for (int i = 0; i < explVector.size(); i++) {
        DataSet ds = (DataSet) explVector.elementAt(i);
        if (ds != null && ds.isOpen()) {
          ds.close();
        }
      }
    }
    if (explDataSet != null && explDataSet.isOpen()) {
      explDataSet.close();
    }
  }
/**
 * 得到单据定义字符串.
 * @param tds TableDataSet
 * @return String
 * @throws DataSetException
 * @throws SQLException
 */
  public static String getVoucherField(TableDataSet tds) throws DataSetException, SQLException {
    // A null tds returns null without touching the database. Otherwise tds gets eleven columns, is
    // opened, and receives one row per field.
    if (tds == null) {
      return null;
    }
    ErpPubl.addColumns(tds,
                       new String[] {"id", "fldname", "dispname", "property", "dcmask", "errtype", "dispwidth", "flags", "fldtype", "flddecimal", "bcode"},
                       new int[] {Variant.SHORT, Variant.STRING, Variant.STRING, Variant.INT, Variant.STRING, Variant.SHORT, Variant.SHORT, Variant.SHORT, Variant.SHORT, Variant.SHORT, Variant.STRING});
    tds.open();
    // The od columns are 0 fldid, 1 name, 2 display name, 3 fldtext (used as dcmask), 4 fldint
    // (used as description id), 5 fldtype and 6 flddecimal. Column 0 is cleared after reading and
    // reused to mark user fields already taken from vfield.
    String strSql = "select fldid,fldname,flddisplayname,fldtext,fldint,fldtype,flddecimal from flddef where (tblid = 27) order by fldid";
    Object[][] od = JDBC.sqlSelect3( (Connection) null, strSql);
    int i, j;
    Object o;
    Hashtable fldHash = new Hashtable();
    Hashtable flddefHash = new Hashtable();
    int idStart = -1;
    if (od != null) {
      for (i = 0; i < od.length; i++) {
        j = od[i][0] != null ? ( (Number) od[i][0]).intValue() : 0;
        od[i][0] = null;
        // Fields with fldid above 100 count as user fields. Because rows are sorted by fldid,
        // idStart is the first of them and every later row is one too. fldHash indexes all fields
        // by name, flddefHash only user fields.
        if (j > 100) {
          if (idStart < 0) {
            idStart = i;
          }
          flddefHash.put(od[i][1], new Integer(i));
        }
        fldHash.put(od[i][1], new Integer(i));
      }
    }
    String s = null;
    String dispName;
/**
 * 部分录入权限控制.
 */
    int m = 0;
    if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
      m = JDBC.sqlSelectInt("select count(*) from flddef where tblid=29 and fldname='bcode'");
    }
    // The vfield query reads bcode only when keeping is by department and the flddef rows with
    // tblid 29 define bcode; otherwise tds's bcode stays unset.
    if (m > 0) {
      strSql = "select fldid,fldname,dispname,property,dcmask,errtype,codelen,flags,bcode from vfield where fldname<>'acode' order by fldid";
    }
    else {
      strSql = "select fldid,fldname,dispname,property,dcmask,errtype,codelen,flags from vfield where fldname<>'acode' order by fldid";
    }
    Statement stmt = null;
    ResultSet rs = null;
    try {
      stmt = (JDBC.getDefaultJdbcConnection()).createStatement();
      rs = stmt.executeQuery(strSql);
      // vfield rows with no name, or whose name is not in flddef, are skipped. dispwidth is taken
      // from vfield's codelen (result column 7).
      while (rs.next()) {
        String fldName = rs.getString(2);
        if (fldName == null) {
          continue;
        }
        o = fldHash.get(fldName);
        if (o == null) {
          continue;
        }
        tds.insertRow(false);
        i = ( (Integer) o).intValue();
        tds.setShort("fldtype", ( (Number) od[i][5]).shortValue());
        if (od[i][6] == null) {
          tds.setShort("flddecimal", (short) 0);
        }
        else {
          tds.setShort("flddecimal", ( (Number) od[i][6]).shortValue());
        }
        tds.setString("fldname", fldName);
        o = rs.getObject(6);
        tds.setShort("errtype", (o != null) ? ( (Number) o).shortValue() : 0);
        o = rs.getObject(4);
        tds.setInt("property", (o != null) ? ( (Number) o).intValue() : 0);
        o = rs.getObject(7);
        tds.setShort("dispwidth", (o != null) ? ( (Number) o).shortValue() : 0);
        o = rs.getObject(8);
        tds.setShort("flags", (o != null) ? ( (Number) o).shortValue() : 0);
        if (m > 0) {
          o = rs.getObject(9);
          if (o != null) {
            tds.setString("bcode", (String) o);
          }
        }
        o = flddefHash.get(fldName);
        dispName = rs.getString(3);
        short id;
        // A user field's id comes from fldint, with null or 0 turned into -1, and each positive id
        // is appended to s ("3", then "3,5"). Its dcmask comes from flddef's fldtext. Other fields
        // get id 0 and vfield's dcmask.
        if (o != null) { //用户增加的字段
          i = ( (Integer) o).intValue();
          od[i][0] = new Integer(1);
          id = -1;
          if (od[i][4] != null) {
            id = ( (Number) od[i][4]).shortValue();
            if (id == 0) {
              id = -1;
            }
          }
          if (id > 0) {
            if (s == null) {
              s = Short.toString(id);
            }
            else {
              s = s + ',' + id;
            }
          }
          tds.setShort("id", id);
          tds.setString("dispname", dispName);
          tds.setString("dcmask", (od[i][3] != null) ? od[i][3].toString() : null);
        }
        else { //系统增加的字段
          id = 0;
          tds.setShort("id", id);
          tds.setString("dispname", dispName);
          tds.setString("dcmask", rs.getString(5));
        }
        tds.post();
      }
    } catch (Exception x) {
      x.printStackTrace(Message.out);
    } finally {
      try {
        if (rs != null) {
          rs.close();
        }
        if (stmt != null) {
          stmt.close();
        }
      } catch (Exception x) {
      }
    }
    // User fields with no vfield row are appended using the same id rule; their errtype, property,
    // flags and dispwidth are not set.
    if (idStart >= 0) {
      for (i = idStart; i < od.length; i++) {
        if (od[i][0] != null) {
          continue;
        }
        tds.insertRow(false);
        short id = -1;
        if (od[i][4] != null) {
          id = ( (Number) od[i][4]).shortValue();
          if (id == 0) {
            id = -1;
          }
        }
        if (id > 0) {
          if (s == null) {
            s = Short.toString(id);
          }
          else {
            s = s + ',' + id;
          }
        }
        tds.setShort("id", id);
        tds.setShort("fldtype", ( (Number) od[i][5]).shortValue());
        if (od[i][6] == null) {
          tds.setShort("flddecimal", (short) 0);
        }
        else {
          tds.setShort("flddecimal", ( (Number) od[i][6]).shortValue());
        }
        String fldName = od[i][1].toString();
        tds.setString("fldname", fldName);
        tds.setString("dispname", (od[i][2] != null) ? od[i][2].toString() : null);
        tds.setString("dcmask", (od[i][3] != null) ? od[i][3].toString() : null);
        tds.post();
      }
    }
    // s is null when no positive id was found.
    return s;
  }
/**
 * 验证单据录入的正确性.
 * @param vouFlds 单据关键字集合.
 * @param voucher 单据.
 * @param acode 所选科目.
 * @param acodeProperty 科目属性.
 * @param dc 科目方向.
 * @param row 当前行.可以为负数.
 * @param keptBCode 录入权限控制.
 * @throws DataSetException
 * @return 字符串数组, 数组第一个为错误信息. 第二个为提示信息.
 */
  public static String[] vouErrCheck(DataSet vouFlds, DataSet voucher,
                                     String acode, int acodeProperty,
                                     int dc, int row, String keptBCode) throws DataSetException {
    // Closed or empty inputs return two nulls; otherwise messages are gathered into two strings.
    if (vouFlds == null || !vouFlds.isOpen() || voucher == null ||
        !voucher.isOpen() || voucher.getRowCount() <= 0) {
      return new String[2];
    }
    String s[] = {
        "", ""};
    boolean b;
    Column column;
    Variant variant = new Variant();
    int k;
    int n;
    String s0;
    // key uses the side opposite dc: dc 1 gives "C" plus acode, any other value "D". compareKey is
    // "E" plus acode.
    String key = new StringBuffer(String.valueOf(dc != 1 ? "D" : "C")).append(acode).toString();
    String compareKey = new StringBuffer("E").append(acode).toString();
    for (vouFlds.first(); vouFlds.inBounds(); vouFlds.next()) {
      vouFlds.getVariant("errType", variant);
      k = variant.getAsInt();
      if (k <= 0) {
        continue;
      }
      String name = vouFlds.getString("fldname");

      column = null;
      try {
        column = voucher.getColumn(name);
      } catch (Exception e) {
      }
      if (column == null) {
        continue;
      }
      b = false;
      vouFlds.getVariant("id", variant);
      int id = variant.getAsInt();
      String bcode = null;
      try {
        bcode = vouFlds.getString("bcode");
      } catch (Exception x) {
      }

      // An id-0 field is checked when its property overlaps, its bcode matches, and dcmask matches
      // neither key nor compareKey. Other ids are checked only when dcmask matches the same-side
      // key and bcode matches. With dc 1 and acode 1001, an id-0 field is dropped if dcmask
      // matches C1001 or E1001, while a typed field is checked only if it matches D1001.
      if (id == 0) {
        vouFlds.getVariant("property", variant);
        int pp = variant.getAsInt();
        b = (pp & acodeProperty) != 0 &&
            ErpVoucher.IVoucherRecordTable.isBCodeMatched(bcode, keptBCode);
        if (b) {
          s0 = vouFlds.getString("dcmask");
          if (s0 != null) {
            if (Utilities.likeOneOf(key, s0) || Utilities.likeOneOf(compareKey, s0)) {
              b = false;
            }
          }
        }
      }
      else {
        s0 = vouFlds.getString("dcmask");
        if (s0 != null) {
          b = ( (Utilities.likeOneOf(new StringBuffer(String.valueOf(dc != 1 ? "C" : "D")).append(acode).toString(), s0) &&
                 ErpVoucher.IVoucherRecordTable.isBCodeMatched(bcode, keptBCode)));
        }
      }

      // A negative row reads the current row, otherwise the given row. Null or blank strings count
      // as empty. errtype 1 goes to s[0] and other positive types to s[1], labelled with dispname
      // or else the field name.
      if (b) {
        if (row < 0) {
          voucher.getVariant(name, variant);
        }
        else {
          voucher.getVariant(name, row, variant);
        }
        boolean bnull = variant.isNull();
        if (!bnull && variant.getType() == Variant.STRING) {
          s0 = variant.getString().trim();
          if (s0.equals("")) {
            bnull = true;
          }
        }
        if (bnull) {
          s0 = vouFlds.getString("dispname");
          if (s0 == null || s0.equals("")) {
            s0 = name;
          }
          n = (k != 1) ? 1 : 0;
          s[n] += (s0 + "输入为空！\n");
        }
      }
    }
    // Empty message strings become null so callers can test s[0] and s[1] against null.
    if (s[0].equals("")) {
      s[0] = null;
    }
    if (s[1].equals("")) {
      s[1] = null;
    }
    return s;
  }

/**
 * 凭证主要栏目是否有空输入检验.
 * @param menuFlds 关键字数组.
 * @param voucher 凭证.
 * @param acode 所选科目.
 * @param dc 科目方向.
 * @param row 当前行.可以为负数.
 * @param keptBCode 录入权限.
 * @throws DataSetException
 * @return 错误信息.
 */
  public static String vouCheckNotNullField( Object[][] menuFlds, DataSet voucher, String acode, int dc,int row, String keptBCode) throws DataSetException {
    // Each menuFlds row holds [0] a dcmask pattern, [1] a comma list of name/label entries and an
    // optional [2] department. A row applies when dc 1 gives "D" plus acode (otherwise "C")
    // matching the pattern and the department matches keptBCode; other rows are skipped by the
    // else branch.
    if (menuFlds == null || menuFlds.length <= 0 || voucher == null ||
        !voucher.isOpen() || voucher.getRowCount() <= 0) {
      return null;
    }
    int p, p1;
    String name;
    String key = new StringBuffer(String.valueOf(dc != 1 ? "C" : "D")).append(acode).toString();
    Column column;
    Variant variant = new Variant();
    String s = "", s0;
    boolean bnull;
    for (int i = 0; i < menuFlds.length; i++) {
      if (menuFlds[i][0] == null || menuFlds[i][1] == null) {
        continue;
      }
      s0 = (String) menuFlds[i][0];
      if(Utilities.likeOneOf(key, s0)&&
         ErpVoucher.IVoucherRecordTable.isBCodeMatched((menuFlds[i].length<=2?null:(String) menuFlds[i][2]), keptBCode)){
      }else{
        continue;
      }
      String names[] = Utilities.splitString(menuFlds[i][1].toString(), ',');
      for (p = 0; p < names.length; p++) {
        if (names[p] == null) {
          continue;
        }
        // Each entry is split at its first slash into column name and label, and without a slash
        // the whole entry is both. "gcode/Goods" checks gcode and reports "Goods输入为空！". Missing
        // columns are skipped, and null or blank values count as empty.
        p1 = names[p].indexOf('/');
        name = (p1 < 0) ? names[p] : names[p].substring(0, p1);
        column = null;
        try {
          column = voucher.getColumn(name);
        } catch (Exception e) {
        }
        if (column == null) {
          continue;
        }
        if (row < 0) {
          voucher.getVariant(name, variant);
        }
        else {
          voucher.getVariant(name, row, variant);
        }
        bnull = variant.isNull();
        if (!bnull && variant.getType() == Variant.STRING) {
          s0 = variant.getString().trim();
          if (s0.equals("")) {
            bnull = true;
          }
        }
        if (bnull) {
          s0 = (p1 < 0) ? names[p] : names[p].substring(p1 + 1);
          s += (s0 + "输入为空！\n");
        }
      }
    }
    return s.equals("") ? null : s;
  }
/**
 * 总菜单进入.
 * @param acodeProperty 科目属性.
 * @param vno 凭证号.
 * @param acodePtn 科目模式.
 * @param title 标题.
 * @throws DataSetException
 * @throws SQLException
 */
  public static void setUnCheckLdg(int acodeProperty, int vno, String acodePtn, String title) throws DataSetException, SQLException {
    // Cancelling the dialog opens nothing. ErpPubl.ymd and dlgOption are read below for the year,
    // the month and the year-start choice.
    if (!ErpDialogPanel.askYearMonth0(title, ErpConfig.getKeepVouByBCodeLevl() > 0, "年初数")) {
      return;
    }

    // The restriction is the user's department, or, when keeping by department, getAndStrSet of
    // keptBCode and the user's department. A blank result means no restriction, and bcodePtn
    // becomes "*".
    String keptBCode = ErpConfig.getKeepVouByBCodeLevl() <= 0 ? ErpConfig.curUserBCode : ErpPubl.getAndStrSet(ErpPubl.keptBCode,ErpConfig.curUserBCode);
    if (keptBCode != null && keptBCode.trim().length() <= 0) {
      keptBCode = null;
    }

    String bcodeWhere = null;
    String bcodePtn = null;
    if (keptBCode != null) {
      // Each restricted code gives one bcode like condition joined by OR, with quotes doubled, and
      // bcodePtn is derived from the same codes.
      bcodeWhere = Utilities.filterFormat(" OR ", "bcode like '%0%'", null, escapeQuotes(keptBCode));
      bcodePtn = ErpPubl.addSkelecton(keptBCode);
    }
    else {
      bcodePtn = "*";
    }

    DataWindow dataWindow = new DataWindow();

    // When dlgOption bit 1 is set, month 0 is passed and the title says 年初; otherwise the chosen
    // month is passed. Entries are read at month 0 either way.
    ErpSetUnCheckLdg setUnCheckLdg = new ErpSetUnCheckLdg(ErpPubl.ymd[0],
        ( (ErpPubl.dlgOption & 1) == 0) ? ErpPubl.ymd[1] : 0, acodeProperty, vno,
        bcodeWhere, bcodePtn, acodePtn);
    // If no account passes the filter, data sets are closed and no window opens.
    if (setUnCheckLdg.acodeDataSet.rowCount() == 0) {
      setUnCheckLdg.cleanUp();
      return;
    }
    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          new JScrollPane(setUnCheckLdg.jTree),
                                          new ScrollBarPanel(setUnCheckLdg, 3));
    splitPane.setUI(new NoKeyActionsSplitPaneUI());
    // setResizeWeight is called only when javaVersion is at least 304.
    if (MainApp.javaVersion >= 304) {
      splitPane.setResizeWeight(.2);
    }

    // Every data set of the screen, including each description view, is handed to the DataWindow.
    dataWindow.addDataSet(setUnCheckLdg.acodeDataSet);
    dataWindow.addDataSet(setUnCheckLdg.detailDataSetView);
    dataWindow.addDataSet(setUnCheckLdg.detailDataSet);
    dataWindow.addDataSet(setUnCheckLdg.vouFldDataSet);
    dataWindow.addDataSet(setUnCheckLdg.bcodeDataSet);
    if (setUnCheckLdg.explVector != null) {
      for (int i = 0; i < setUnCheckLdg.explVector.size(); i++) {
        DataSet ds = (DataSet) setUnCheckLdg.explVector.elementAt(i);
        if (ds != null) {
          dataWindow.addDataSet(ds);
        }
      }
    }
    if (setUnCheckLdg.explDataSet != null) {
      dataWindow.addDataSet(setUnCheckLdg.explDataSet);
    }
    title = new StringBuffer().append("录入：").append(ErpPubl.ymd[0]).append("年").append(( (ErpPubl.dlgOption & 1) != 0) ? "年初" :
        new StringBuffer().append(ErpPubl.ymd[1]).append("月").toString()).append(title).toString();

    if (ErpConfig.getKeepVouByBCodeLevl() > 0) {
      title += "[部门：" + ErpPubl.keptBCode + ']';
    }

    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension dt = setUnCheckLdg.jTree.getPreferredSize();
    // The grid's preferred width leaves room for the tree: a 1280-pixel screen with a 200-pixel
    // tree gives 1280 - 60 - 200 = 1020, and the height is the screen height minus 150.
    setUnCheckLdg.setPreferredSize(new Dimension(screenSize.width - 60 - dt.width, screenSize.height - 150));

    // Tree and grid are both passed as the frame's components, and the grid is passed again as the
    // last argument.
    dataWindow.createSqlInternalFrame(title, splitPane,
                                      new JComponent[] {setUnCheckLdg.jTree, setUnCheckLdg},
                                      setUnCheckLdg);
  }
}
