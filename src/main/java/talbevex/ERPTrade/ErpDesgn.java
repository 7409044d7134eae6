/*
 * Builds data-entry windows and their print setup from design rows stored in database tables.
 * desgnTable takes a '|'-separated list of table ids. For each id it reads one datatable row and
 * its datatablecell rows, creates a Table, adds the columns, opens the table's query with '%'
 * macros replaced, links detail tables to the table marked with '$', and then attaches a Tac
 * script to every table. analyzeDesgn parses a whitespace-separated tag string into nested split
 * panes and tabbed panes around those tables, and stores them in desgntable, which print and the
 * tab listeners read. macro and defaultValues must be set before desgnTable runs, because queries,
 * reference lists and default values are built from them.
 */
package talbevex.ERPTrade;

import com.borland.dx.dataset.AggDescriptor;
import com.borland.dx.dataset.AggOperator;
import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.SumAggOperator;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import melrarix.awt.ExtObject;
import melrarix.awt.JTabbedPaneX;
import melrarix.awt.ScrollBarPanel;
import melrarix.dbswing.FilterDialog;
import melrarix.dbswing.LookUpPanel;
import melrarix.dx.ArrayCodeData;
import melrarix.print.Print;
import melrarix.table.CodeNameMap;
import melrarix.table.DataWindow;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableCellFlowLayout;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.tac.Tac;
import melrarix.util.BrainTable;
import melrarix.util.CalendarTable;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainFrame;

import talbevex.ERPTrade.Data.Person;
import talbevex.ERPTrade.DataManager.Manager;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpDesgn {
  /**
   * Static, so every instance shares it; openQryData reuses it for each datatable row that
   * desgnTable reads.
   */
  public static QueryDataSet own_dataSet;
  /**
   * Static and reused like own_dataSet, but it holds the datatablecell rows that desgnClumn walks.
   */
  public static QueryDataSet sub_dataSet;
  /**
   * Holds one dtname per table index, filled by desgnTable; desgnWindow uses the entries as tab
   * titles.
   */
  public String[] caption;
  /**
   * Only a non-null layoutwidth column overwrites this value, and it is raised to at least 500. A
   * row whose column is null keeps the width left by the previous table. RecordTable layouts in
   * desgnClumn read it.
   */
  public int layoutwidth = 500;
  /**
   * Supplies the '%' macro values for SQL, reference lists and default values, and is exposed to
   * scripts as "macro". loadReftable casts it to Hashtable and writes entries into it.
   */
  public Dictionary macro;
  /**
   * Keys have the form "tableName.column"; loadDefaultValues copies the matching entries into each
   * table's defaults.
   */
  public Dictionary defaultValues;
  /**
   * Shared by setTableTac, which registers the table globals, and by analyzePrint and print, which
   * build pages from the tables.
   */
  public Print print = new Print();
  /**
   * Set by both analyzeDesgn methods. print reads the template name from element 0, and the tab
   * change listeners index it by the selected tab.
   */
  public Table[] desgntable;
  public Hashtable CloumnHashtable = new Hashtable();
  public Person person;
  public Manager manager;
  public TableColumn[] moreColumns;
  /**
   * Holds the masterid text of each datatable row per table index; layoutTable turns a non-null
   * entry into a lookup panel.
   */
  public String[] lookupstr;

  public ErpDesgn() {
  }

  /**
   * A null argument leaves the field at its default of null.
   */
  public ErpDesgn(Manager manager, Person person) {
    if (manager != null)
      this.manager = manager;
    if (person != null)
      this.person = person;
  }

  /**
   * Reuses the passed dataset when there is one, closing it first so the new query can be set. The
   * argument must be a QueryDataSet. Any failure is swallowed, so the result can be a dataset that
   * is not open; the method returns null only for a null query.
   */
  public QueryDataSet openQryData(String queryString, DataSet queryDataSet) {
    if (queryString == null)
      return null;
    try {
      if (queryDataSet == null)
        queryDataSet = new QueryDataSet();
      else if (queryDataSet.isOpen())
        queryDataSet.close();
      ( (QueryDataSet) queryDataSet).
          setQuery(new QueryDescriptor(ErpdataConfig.database, queryString,
                                       null, true, 2));
      // Runs the query against ErpdataConfig.database, which was set in the descriptor just above.
      queryDataSet.open();
    }
    catch (Exception ex) {
    }
    return (QueryDataSet) queryDataSet;
  }

  /**
   * Gives the table at index a script engine. Every table and its dataset are registered as
   * "table<i>" and "dataSet<i>" both in the Tac and in print, so a script can reach its sibling
   * tables. The script text is read from datatabletext and parsed after these globals and macros
   * are defined. Any error is printed, and the table is left without a registered script.
   */
  public void setTableTac(String dwId, int index, Table[] Mytable) {
    try {

      Tac tac = new Tac();
      // Registers the shared macro dictionary before the engine is bound to this table's dataset.
      tac.addDefaultGlobalVar("macro", this.macro);
      tac.setRwObjectFromDataSetOfTable( -1, Mytable[index]);

      Mytable[index].addTacTabDefaultGlobal(tac);
      tac.addDefaultGlobalVar("desgn", this);
      // Uses the same index i as desgnTable's array, so scripts and print templates can refer to
      // table0, table1, and so on by position.
      for (int i = 0; i < Mytable.length; i++) {
        tac.addDefaultGlobalVar("table" + i, Mytable[i]);
        tac.addDefaultGlobalVar("dataSet" + i, Mytable[i].getDataSet());
        this.print.addDefaultGlobalVar("table" + i, Mytable[i]);
        this.print.addDefaultGlobalVar("dataSet" + i, Mytable[i].getDataSet());

      }

      // 定义 Bottom 变量
      TableColumn[] tableColumn = Mytable[index].getTableColumns();
      if (tableColumn != null) {
        for (int i = 0; i < tableColumn.length; i++) {
          // Defines one macro per column. For example, a caption Amount gives BOTVAL_Amount, which
          // expands to thisTable.getBottomValue("Amount").
          tac.defineMacro("BOTVAL_" + tableColumn[i].displayCaption,
                          "thisTable.getBottomValue(\"" +
                          tableColumn[i].displayCaption + "\")");
        }
      }
      String tacStr = null;
      try {
        Object tacObj = null;
        // numericId throws on a non-numeric id. The inner catch reports it, and the table then
        // gets an empty script.
        String sql = "select deftext from datatabletext where datatableid=" +
            numericId(dwId) + " order by datatableid";
        // Database type 4 goes through the large-text reader; every other type reads a single
        // value.
        tacObj = (JDBC.currentDatabaseType != 4) ?
            JDBC.sqlSelect1( (Connection) null, sql) :
            JDBC.sqlSelectLargeText( (Connection) null, sql);
        if (tacObj == null || tacObj instanceof String) {
          tacStr = (String) tacObj;
        }
        // A byte[] result is decoded with the platform's default charset.
        if (tacObj instanceof byte[]) {
          tacStr = new String( (byte[]) tacObj);
        }

      }
      catch (Exception ex) {
        Message.printException(ex, true);
      }

      // A missing script row becomes an empty string, so parsing still happens and the engine is
      // still registered.
      tac.yaccParse( (tacStr != null) ? tacStr : "");
      Mytable[index].registerInterposeTac(tac);
    }
    catch (Exception err) {
      err.printStackTrace();
    }
  }

  /**
   * Ids are split on '|'. The id that contains '$' has its first character dropped and becomes the
   * master of every id after it; ids before it use index 0 as master. For example, "$101|102"
   * makes table 0 the master of table 1. Scripts are attached only after all the tables exist, so
   * each script sees every table.
   */
  public Table[] desgnTable(String tableIdString, DataWindow mdi) {
    String[] tableId = Utilities.splitString(tableIdString, '|');
    this.lookupstr = new String[tableId.length];
    Table[] Mytable = new Table[tableId.length];
    this.caption = new String[tableId.length];
    int i;
    int master = 0;
//** ErpDesgn 把DataTable的记录取到Dataset 来为table选择数据集
    for (i = 0; i < tableId.length; i++) {
      // Only the first character is removed, so '$' is expected to lead the id.
      if (tableId[i].indexOf("$") >= 0) {
        tableId[i] = tableId[i].substring(1);
        master = i;
      }
      this.own_dataSet = openQryData("select * from datatable where datatableid=" +
                                     numericId(tableId[i]), this.own_dataSet);

      // Reads the first row of the datatable query; the id is expected to match exactly one row.
      if (own_dataSet.isNull("masterid") == false)
        this.lookupstr[i] = own_dataSet.getString("masterid");
      this.caption[i] = own_dataSet.getString("dtname");
      try {
        String tableName;
        String javaClass = own_dataSet.getString("javaclass");
        // "R" and "G" select built-in table kinds, and any other text is loaded as a class name.
        // On failure the entry stays null, and the catch below skips the rest of this id.
        Mytable[i] = newTable(javaClass); // ErpDesgn 判断表格类型
        short tblid = own_dataSet.getShort("tblid");
        tableName = JDBC.sqlSelectString(
            "select tblname from tbldef where tblid=" + tblid);

//** ErpDesgn 根据datatable 的定义 为table 加载列
        this.sub_dataSet = openQryData("select * from datatablecell where datatableid=" +
                                       numericId(tableId[i]), this.sub_dataSet);

        Mytable[i].setDatasetTablename(tableName);
        Mytable[i].setPrintFormatName(0,
                                      own_dataSet.getString("prtformat"));
        // Applies the row's base read/write flags only when the column is not null.
        if (!own_dataSet.isNull("flags"))
          Mytable[i].setBaseRwFlags(own_dataSet.getShort("flags"), true);
        // 求解出布局宽度
        if (own_dataSet.isNull("layoutwidth") == false) {
          // A stored width of 320, for example, becomes 500.
          layoutwidth = own_dataSet.getShort("layoutwidth");
          if (layoutwidth < 500)
            layoutwidth = 500;
        }

        desgnClumn(Mytable[i], this.sub_dataSet, tableName);

        String sql = own_dataSet.getString("datasql");

        // The master must already have been built. When i is the master index, master and table
        // are the same object, so no detail link is made.
        openTableDataSet(mdi, Mytable[master], Mytable[i], sql);
      }
      catch (Exception exception) {
        exception.printStackTrace();
      }
    }
    // A second pass is needed because each script registers every table in the array, which only
    // exists in full after the first loop.
    try {
      for (int z = 0; z < Mytable.length; z++) {
        setTableTac(tableId[z], z, Mytable);
      }
      return Mytable;
    }
    catch (Exception exception) {
      exception.printStackTrace();
    }

    return Mytable;
  }

  /**
   * Normalizes an id before it is placed into SQL; " 0042 " becomes "42". Text that is not a long
   * throws NumberFormatException.
   */
  private static String numericId(String id) {
    return String.valueOf(Long.parseLong(id.trim()));
  }

  /**
   * Replaces '%'-delimited macros from map. A null map or null text returns text unchanged.
   */
  private String macroReplacedText(String text, Dictionary map) {
    if (map != null && text != null)
      text = Utilities.macroReplace(text, map, '%', '\0', true);
    return text;
  }

  /**
   * Builds a sort on the table's primary key columns. It returns null when the table name is null
   * or the key lookup returns null.
   */
  public SortDescriptor getTableSortDescriptor(String tableName) throws
      SQLException {
    String[] key = getTablePrimaryKey(tableName);
    return (key != null) ? new SortDescriptor(null, key, null, true,
                                              key.length == 1, null) : null;
  }

  public String[] getTablePrimaryKey(String tableName) throws SQLException {
    return (tableName != null) ? JDBC.getTablePrimaryKey(JDBC.
        getDefaultJdbcConnection(), tableName) : null;
  }

  /**
   * The order of steps matters. desgnClumn must already have filled the table's defaults and
   * bottom values, the aggregate "_TOTAL" columns are created before the query opens, and the
   * bottom-value getters are set after it opens so they find those columns. A non-null master
   * dataset supplies the query's parameters. Any exception is silently dropped.
   */
  public void openTableDataSet(DataWindow mdi, Table master, Table Mytable,
                               String sql) {

    try {

      // Macros are replaced before the SQL is stored, so the table keeps the resolved query text.
      sql = macroReplacedText(sql, this.macro);
      DataWindow.OpenQueryDataSetDescriptor queryDataSetDescriptor = new
          DataWindow.OpenQueryDataSetDescriptor(sql);
      queryDataSetDescriptor.asynchronousExecution = false;
      queryDataSetDescriptor.query = sql;
      // createTableAggColumn returns null when no column has a "*" bottom value; in that case no
      // extra columns are added.
      Column[] aggColumns = createTableAggColumn(Mytable);
      queryDataSetDescriptor.moreColumns = aggColumns;

//ErpDesgn 用datatablecell里的dftvalue 属性为table单元格设置缺省值
      queryDataSetDescriptor.defaultValueColumns = Mytable.
          defaultValueColumns;
      // These arrays come from desgnClumn and loadDefaultValues and are passed on as index-paired
      // names and values.
      queryDataSetDescriptor.defaultValues = Mytable.defaultValues;
      queryDataSetDescriptor.masterLinkDescriptor = null;
      queryDataSetDescriptor.setNonNullColumnDefaultValue = false;

      // Binds the query's ':name' parameters to the master's current row.
      if (master.getDataSet() != null) {
        queryDataSetDescriptor.parameters = master.getDataSet();
        Mytable.setParameterRow(master.getDataSet());
      }

      Mytable.setDatasetQuery(sql);
      Mytable.openQueryDataSet(mdi, queryDataSetDescriptor);

      // Both arrays come from the cpmastercol values read in desgnClumn.
      if (Mytable.masterCopyCol != null && Mytable.detailCopyCol != null) {
        Mytable.setColumnsFromMaster(Mytable.masterCopyCol,
                                     Mytable.detailCopyCol);
      }

      setTableBottomValueGetter(Mytable);

      // Only a real detail table gets linked. The link columns are parsed from the same SQL, so
      // its ':name' parameters also define the master-detail link.
      if (master != Mytable) {
        addDetail(master, Mytable, sql);
        Mytable.setCaseDataSetAccess(master, 26);
        addTableListener(master, Mytable);
      }
    }
    catch (Exception ex) {
    }

  }

  /**
   * Makes t2 a listener of t1 and widens the wiring to tables that share t2's dataset. Listener
   * lists are read as pairs, with the listener in the second slot of each pair.
   */
  private void addTableListener(Table t1, Table t2) {
    t1.addTableListener(t2);
    // Any other table already listening to t1 that shows t2's dataset is also made to notify t2.
    Object[] listeners = t1.getListenerList();
    for (int i = 0; i < listeners.length - 1; i += 2) {
      if ( (listeners[i + 1] != t1) && (listeners[i + 1] instanceof Table) &&
          (listeners[i + 1] != t2) &&
          ( ( (Table) listeners[i + 1]).getDataSet() == t2.getDataSet())) {
        ( (Table) listeners[i + 1]).addTableListener(t2);
      }
    }
    // Any table listening to t2 that shows t2's dataset is also made a listener of t1.
    listeners = t2.getListenerList();
    for (int i = 0; i < listeners.length - 1; i += 2) {
      if ( (listeners[i + 1] != t1) && (listeners[i + 1] instanceof Table) &&
          (listeners[i + 1] != t2) &&
          ( ( (Table) listeners[i + 1]).getDataSet() == t2.getDataSet())) {
        t1.addTableListener( (Table) listeners[i + 1]);
      }
    }
  }

  /**
   * Links nothing when the two tables share a dataset. From a clause such as "where a=:b", the
   * names after "=:" go as the second argument and the names before as the third.
   */
  public void addDetail(Table owner, Table detail, String sql) {
    if (detail == null || owner.getDataSet() == detail.getDataSet())
      return;
    String[][] link = parseMasterDetailLink(sql);
    if (link != null && link.length == 2)
      owner.addDetail(detail, link[1], link[0]);
    else
      return;
  }

  /**
   * Turns on per-row saving only when the table has at least one detail.
   */
  public void setSaveChangesOnPerRow(Table table) {
    if (table.getDetails() != null && table.getDetails().length > 0)
      table.setSaveChangesOnPerRow(true);
  }

  /**
   * Unlike addDetail, this passes the names before "=:" first and the names after second. It
   * returns null when the SQL has no such pairs.
   */
  public MasterLinkDescriptor setMasterLink(Table owner, String sql) {
    String[][] link = parseMasterDetailLink(sql);
    if (link == null)
      return null;
    MasterLinkDescriptor ldes = new MasterLinkDescriptor(owner.getDataSet(),
        link[0], link[1], false);
    return ldes;
  }

  /**
   * Accepts only lowercase ASCII letters, digits and '_'. It is meant to be used on lowercased
   * text; any other character, including non-ASCII, ends a name.
   */
  private static boolean isFiledNamePart(char c) {
    if ( (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '_')
      return true;
    return false;
  }

  /**
   * Collects "left=:right" pairs found after the first "where". For example, "where t.ordno =
   * :ordno and line=:lineno" gives r[0]={ordno,line} and r[1]={ordno,lineno}. The backward scan
   * stops at '.', so "t." is dropped. It returns null when there is no where clause or no complete
   * pair, and the fixed arrays hold at most 16 pairs.
   */
  private static String[][] parseMasterDetailLink(String selectString) {
    if (selectString == null)
      return null;
    // Lowercasing makes the "where" search case-insensitive, so every returned name is lowercase.
    selectString = selectString.toLowerCase();
    int pos;
    if ( (pos = selectString.indexOf("where")) < 0)
      return null;
    int endPos = selectString.length();
    String[] masterLinkCol = new String[16];
    String[] detailLinkCol = new String[16];
    int count = 0;

    // A pair with an empty name on either side is skipped, but scanning continues after it.
    while ( (pos = selectString.indexOf("=:", pos)) >= 0) {
      int id1End, id1Start, id2End, id2Start;
      // Steps back over whitespace to the end of the left name, then over name characters to its
      // start.
      for (id1End = pos - 1; id1End >= 0 &&
           selectString.charAt(id1End) <= ' '; id1End--)
        ;
      id1End++;
      for (id1Start = id1End - 1; id1Start >= 0 &&
           isFiledNamePart(selectString.charAt(id1Start)); id1Start--)
        ;
      id1Start++;
      String id1 = (id1Start < id1End) ?
          selectString.substring(id1Start, id1End) : null;
      for (id2Start = pos + 2; id2Start < endPos &&
           selectString.charAt(id2Start) <= ' '; id2Start++)
        ;
      for (id2End = id2Start; id2End < endPos &&
           isFiledNamePart(selectString.charAt(id2End)); id2End++)
        ;
      String id2 = (id2Start < id2End) ?
          selectString.substring(id2Start, id2End) : null;
      if (id1 != null && id2 != null) {
        masterLinkCol[count] = id1;
        detailLinkCol[count] = id2;
        count++;
      }
      // Resumes scanning after the right-hand name, so the same "=:" is never found twice.
      pos = id2End;
    }
    if (count == 0)
      return null;
    // Trims the results to the number of pairs found, with row 0 for left names and row 1 for
    // right names.
    String[][] r = new String[2][count];
    System.arraycopy(masterLinkCol, 0, r[0], 0, count);
    System.arraycopy(detailLinkCol, 0, r[1], 0, count);
    return r;
  }

  /**
   * Chooses the column's input helper from the reftable text. The first branches handle a code
   * dictionary that is either cached in MainFrame.dict or, when the text contains '%' after
   * position 0, loaded after macro replacement. Keyword branches split the text on '|' and ','.
   * Fixed names DATE, TXT, DOC, EXCEL, IMAGE, PDF and IE attach a calendar or an external-object
   * viewer. A keyword must appear after position 0, because the tests use indexOf(...) > 0.
   */
  public void loadReftable(String reftable, TableColumn Mytablecolumn,
                           int option) {
    try {
      // Only the unsplit text is used as the dictionary key, so a reftable containing '|' never
      // takes the first branch.
      Object cnm = MainFrame.dict.get(reftable);
      if (cnm != null && reftable.indexOf("|") < 0) {
        // Only the bits of option that are also set in 1216 are passed to the code map.
        Mytablecolumn.setCodeNameMap( (CodeNameMap) cnm, option & 1216);
        CodeDialog codeDialog = new CodeDialog(null, "选择", true);
        codeDialog.setSql(reftable);
        Mytablecolumn.setAidInputer(codeDialog);

      }
      else if (cnm == null && reftable.indexOf("|") < 0 &&
               reftable.indexOf("%") > 0) {

        // Reached only for an uncached key with no '|' whose '%' is not the first character. The
        // macro-replaced text is used as the SQL both for loading the codes and for the chooser
        // dialog.
        cnm = new ArrayCodeData();

        reftable = macroReplacedText(reftable, this.macro);
        ( (ArrayCodeData) cnm).loadDict(reftable);
        Mytablecolumn.setCodeNameMap( (CodeNameMap) cnm, option & 1216);
        CodeDialog codeDialog = new CodeDialog(null, "选择", true);
        codeDialog.setSql(reftable);
        Mytablecolumn.setAidInputer(codeDialog);

      }
      else if (reftable.indexOf("查看") > 0) {
        // Expects "...|a,b": the two comma fields after the '|' build the browsing helper.
        String[] ref = Utilities.splitString(reftable, '|');
        String[] sql = Utilities.splitString(ref[1], ',');
        Mytablecolumn.setAidInputer(BrainTable.createAidInputer(sql[0], sql[1],
            (Hashtable) this.macro
            ));
      }

      else if (reftable.indexOf("拷贝") > 0) {
        // cnm here is whatever the dictionary lookup returned, which may be null.
        String[] ref = Utilities.splitString(reftable, '|');
        Mytablecolumn.setCodeNameMap( (CodeNameMap) cnm);

        // When the macro "单票业务" equals "1", a plain code chooser runs on the text before '|'.
        // Otherwise a helper is built from the three comma fields after it, the third parsed as an
        // int.
        Object AlertorBack = macro.get("单票业务");
        if (AlertorBack != null && AlertorBack.equals("1")) {

          CodeDialog codeDialog = new CodeDialog(null, "选择", true);
          codeDialog.setSql(ref[0]);
          Mytablecolumn.setAidInputer(codeDialog);
        }
        else {
          String[] sql = Utilities.splitString(ref[1], ',');

          Mytablecolumn.setAidInputer(BrainTable.createAidInputer(sql[0],
              sql[1], Integer.parseInt(sql[2]), (Hashtable) this.macro));
        }
      }
      else if (reftable.indexOf("主合同号复制") > 0) {
        // Needs four comma fields. The fourth is written into macro as "主合同类型" before the helper
        // is created with the shared macro table.
        Mytablecolumn.setCodeNameMap( (CodeNameMap) cnm);
        String[] ref = Utilities.splitString(reftable, '|');
        String[] sql = Utilities.splitString(ref[1], ',');
        this.macro.put("主合同类型", sql[3]);

        Mytablecolumn.setAidInputer(BrainTable.createAidInputer(sql[0], sql[1],
            Integer.parseInt(sql[2]), (Hashtable) this.macro));
      }
      else if (reftable.indexOf("项目号复制") > 0) {
        Mytablecolumn.setCodeNameMap( (CodeNameMap) cnm);
        String[] ref = Utilities.splitString(reftable, '|');
        String[] sql = Utilities.splitString(ref[1], ',');
        this.macro.put("主合同类型", sql[3]);
        Mytablecolumn.setAidInputer(BrainTable.createAidInputer(sql[0], sql[1],
            Integer.parseInt(sql[2]), (Hashtable) this.macro));
      }
      else if (reftable.equals("DATE")) { // 时间选择
        // DATE attaches a calendar picker.
        Mytablecolumn.setAidInputer(CalendarTable.createAidInputer(
            ));
      }

      else if (reftable.equals("TXT")) { // text file
        // TXT, DOC and EXCEL all attach the same external-object kind and the same option bit;
        // IMAGE and PDF differ only in the kind passed in.
        ExtObject mp = new ExtObject(6);
        Mytablecolumn.setImageObject(mp);
        Mytablecolumn.setOptions(134217728, true);
      }
      else if (reftable.equals("DOC")) { // doc file
        ExtObject mp = new ExtObject(6);
        Mytablecolumn.setImageObject(mp);
        Mytablecolumn.setOptions(134217728, true);
      }
      else if (reftable.equals("EXCEL")) { // excel file
        ExtObject mp = new ExtObject(6);
        Mytablecolumn.setImageObject(mp);
        Mytablecolumn.setOptions(134217728, true);
      }
      else if (reftable.equals("IMAGE")) { // 当前表单图片
        ExtObject mp = new ExtObject(4);
        Mytablecolumn.setImageObject(mp);
        Mytablecolumn.setOptions(134217728, true);
      }
      else if (reftable.equals("PDF")) { // pdf file
        ExtObject mp = new ExtObject(8);
        Mytablecolumn.setImageObject(mp);
        Mytablecolumn.setOptions(134217728, true);
      }

      // Tested apart from the chain above, so it runs even after an earlier branch has matched.
      if (reftable.equals("IE")) { // IE  打开网页
        ExtObject mp = new ExtObject(9);
        Mytablecolumn.setImageObject(mp);
        Mytablecolumn.setOptions(134217728, true);
      }

      // Copies only bit 0x200 of option into the column. For example, option 0x240 sets it and
      // 0x040 clears it, whatever the branches did.
      Mytablecolumn.options = (Mytablecolumn.options & ~0x200)
                              | (option & 0x200);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Copies entries whose key starts with "tableName." into tableMap with that prefix removed; for
   * example, "orders.qty" is stored under "qty". It is called after the cell defaults are
   * collected, so these entries replace any cell default of the same name. Values that are not
   * Variants are stored as their toString text.
   */
  private void loadDefaultValues(String tableName, Hashtable tableMap) {
    if (this.defaultValues == null || tableName == null)
      return;
    int len = tableName.length() + 1;
    String s = tableName + ".";
    for (Enumeration e = this.defaultValues.keys(); e.hasMoreElements(); ) {
      String k = (String) e.nextElement();
      if (!k.startsWith(s))
        continue;
      Object v = this.defaultValues.get(k);
      if (! (v instanceof Variant))
        v = v.toString();
      tableMap.put(k.substring(len), v);
    }
  }

  /**
   * Turns each datatablecell row into a TableColumn in row order, then applies settings for the
   * whole table. The do-while reads the current row before testing next(), so it expects at least
   * one row. Copy mappings and default values are collected into maps and stored on the table as
   * paired arrays.
   */
  public void desgnClumn(Table Mytable, DataSet sub_dataSet,
                         String tableName) {
    sub_dataSet.first();
    TableColumn Mytablecolumn;
    Hashtable copyMap = new Hashtable();
    Hashtable defaultValueMap = new Hashtable();
    String s, s1;
    int n = 0, indent, w, h, options, flags, decimals;
    Mytablecolumn = null;
    do {
      s = sub_dataSet.getString("cellid");
      s1 = sub_dataSet.getString("displaycaption");
      Mytablecolumn = new TableColumn(s, s1);
      indent = sub_dataSet.getShort("cappos");
      w = sub_dataSet.getShort("cellwidth");

      // Caption and cell widths are stored in units multiplied by 14. A cappos of 5 gives 70, the
      // same as the default.
      if (indent != 0) {
        Mytablecolumn.captionWidth = indent * 14;
      }
      else
        Mytablecolumn.captionWidth = 70;

      // For example, a cellwidth of 8 gives a width of 112. A zero width defaults to 12 units
      // (168), or to 10 units (140) for a GridTable.
      if (w != 0) {
        Mytablecolumn.initDisplayWidth = w;
        Mytablecolumn.width = w * 14;
      }
      else {
        Mytablecolumn.initDisplayWidth = 12;
        Mytablecolumn.width = 12 * 14;
      }
      if (Mytable instanceof GridTable) {
        if (w == 0) {
          Mytablecolumn.initDisplayWidth = 10;
          Mytablecolumn.width = 10 * 14;
        }
      }
      h = sub_dataSet.getInt("cellheight");
      Mytablecolumn.height = h;

      Mytablecolumn.dockX = sub_dataSet.getInt("dockx");
      Mytablecolumn.dockY = sub_dataSet.getInt("docky");
      options = sub_dataSet.getInt("options");
      Mytablecolumn.options |= options;
      Mytablecolumn.extOptions |= sub_dataSet.getInt("extoptions");

      flags = sub_dataSet.getShort("flags");
      // Flag 0x8 gives multi-line text input and sets option 0x8000000 along with it.
      if ( (flags & 0x8) != 0) {
        Mytablecolumn.setMutilineTextAidInputer();
        Mytablecolumn.options |= 0x8000000;
      }
      // Flag 0x10 marks the cell as auto-incrementing, keyed by the cell id and the table name.
      if ( (flags & 0x10) != 0) {
        Mytable.setAutoIncColumnx(s, tableName);
      }
      if ( (flags & 0x8000) != 0) {
        Mytablecolumn.percent = 100;
      }
      // Flag 0x2000 fixes as left columns all the columns added so far. The current cell is not
      // added until the end of the loop, so a flag on the third cell fixes 2 columns.
      if ( (flags & 0x2000) != 0) {
        if (Mytable instanceof GridTable) {
          ( (GridTable) Mytable).setLeftFixedColumns(Mytable.getColumnCount());
        }

      }

      // Option 0x20000000 gives the column the cell id suffixed with "#0".
      if ( (options & 0x20000000) != 0) {
        Mytablecolumn.setCellId("" + s + "#0", null);

      }

      // A zero in either column means no limit. The maximum also becomes the display decimals.
      decimals = sub_dataSet.getShort("maxdecimals");
      if (decimals != 0) {
        Mytablecolumn.setMaxDecimals(decimals);
        Mytablecolumn.setDecimals(decimals);
      }
      decimals = sub_dataSet.getShort("mindecimals");
      if (decimals != 0) {
        Mytablecolumn.setMinDecimals(decimals);
      }

      // Record tables place captions at position 2 and skip bottom values. Grid tables keep the
      // bottomval text and note that a footer row is needed.
      if (Mytable instanceof RecordTable) {
        Mytablecolumn.captionPosition = 2;
      }
      else {
        if (!sub_dataSet.isNull("bottomval")) {
          String val = sub_dataSet.getString("bottomval");
          if (val.length() > 0) {
            Mytablecolumn.setBottomValue(new Object[] {
                                         val});
            n = 1;
          }
        }
      }

      // The key is the detail cell id and the value the master column, both lowercased.
      // openTableDataSet later fills the cell from that master column.
      if ( (! sub_dataSet.isNull("cpmastercol")) &&
          (sub_dataSet.getString("cpmastercol").trim().length() > 0)) {
        copyMap.put(s.toLowerCase(),
                    sub_dataSet.getString("cpmastercol").toLowerCase());
      }

      // Passes the raw cell options, from which loadReftable keeps only some bits.
      if (!sub_dataSet.isNull("reftable"))
        loadReftable(sub_dataSet.getString("reftable").trim(), Mytablecolumn,
                     options);
      if ( (! sub_dataSet.isNull("dftvalue")) &&
          sub_dataSet.getString("dftvalue").trim().length() > 0) {
        String dv = sub_dataSet.getString("dftvalue");
        String r = macroReplacedText(dv, this.macro);
        int len;
        if (r != null && (len = r.length()) > 0) {
          // Surrounding double quotes are stripped only when the text is longer than 2 characters,
          // so "\"abc\"" becomes abc while a bare pair of quotes is kept.
          if (len > 2 && r.charAt(0) == '"' && r.charAt(len - 1) == '"')
            r = r.substring(1, len - 1);
          defaultValueMap.put(s, r);
        }
      }
      Mytable.addColumn(Mytablecolumn);
      Mytablecolumn = null;
    }
    while (sub_dataSet.next());

    TableColumn[] colum = Mytable.getTableColumns();

    // Record tables get a flow layout whose row height is the font height plus 12, wrapping at
    // layoutwidth. Every column gets option 0x10000000 and a white background.
    if (Mytable instanceof RecordTable) {
      RecordTable rt = (RecordTable) Mytable;

      rt.setBackground(new java.awt.Color(247, 239, 231));
      FontMetrics fm = Mytable.getFontMetrics(Mytable.getFont());
      TableCellFlowLayout lm = new TableCellFlowLayout();
      lm.leftMargin = 12;
      lm.rowHeight = fm.getHeight() + 12;
      lm.layoutWidth = this.layoutwidth;
      lm.widthResizable = true;
      lm.removeFromTable = true;
      rt.setTableCellLayout(lm);

      if (colum != null) {
        for (int c = 0; c < colum.length; c++) {
          colum[c].options |= 0x10000000;
          colum[c].background = java.awt.Color.white;
        }
      }
    }
    else {
      // Any table that is not a RecordTable is cast to GridTable here when a bottom value exists,
      // and one footer row is fixed.
      if (n > 0)
        ( (GridTable) Mytable).setBottomFixedRows(n);
    }

    // Row 0 holds the detail cells and row 1 the master columns, paired by index in enumeration
    // order.
    String[][] copyMapStrings = dictionaryToStrngArray(copyMap);
    if (copyMapStrings != null) {
      Mytable.detailCopyCol = copyMapStrings[0];
      Mytable.masterCopyCol = copyMapStrings[1];
    }

    // Default values from defaultValues are merged last, so they override the cell defaults.
    loadDefaultValues(tableName, defaultValueMap);
    Object[][] dftStrings = dictionaryToStrObjArray(defaultValueMap);
    if (dftStrings != null) {
      Mytable.defaultValueColumns = (String[]) dftStrings[0];
      Mytable.defaultValues = dftStrings[1];
    }

    copyMap = null;
    defaultValueMap = null;
  }

  /**
   * Splits a dictionary into parallel key and value arrays in enumeration order, with keys typed
   * as String. It returns null for an empty dictionary.
   */
  private Object[][] dictionaryToStrObjArray(Dictionary dictionary) {
    int size = dictionary.size();
    if (size == 0)
      return null;
    Object[][] r = new Object[][] {
        new String[size],
        new Object[size]};
    if (size > 0) {
      int i = 0;
      for (Enumeration e = dictionary.keys(); e.hasMoreElements(); i++) {
        r[0][i] = e.nextElement();
        r[1][i] = dictionary.get(r[0][i]);
      }
    }
    return r;
  }

  /**
   * Same as dictionaryToStrObjArray, but every value must also be a String.
   */
  public String[][] dictionaryToStrngArray(Dictionary dictionary) {
    int size = dictionary.size();
    if (size == 0)
      return null;
    String[][] r = new String[2][size];

    if (size > 0) {
      int i = 0;
      for (Enumeration e = dictionary.keys(); e.hasMoreElements(); i++) {
        r[0][i] = (String) e.nextElement();
        r[1][i] = (String) dictionary.get(r[0][i]);
      }
    }
    return r;
  }

  /**
   * Handles columns whose first bottom value is text starting with "*". Columns without their own
   * cell data access get a getter that reads the "<cellId>_TOTAL" aggregate made by
   * createTableAggColumn; the rest are collected as table-level sum columns. It returns early when
   * the dataset or columns are missing.
   */
  public void setTableBottomValueGetter(Table table) throws SQLException {
    TableColumn[] columns = table.getTableColumns();

    if (table.getDataSet() == null || columns == null)
      return;
    TableColumn column;
    String summarizedColumns;
    Vector sumColumns = new Vector();
    for (int i = 0; i < columns.length; i++) {
      // createTableAggColumn uses the same test, so every getter created here has a matching
      // _TOTAL column.
      if (columns[i].bottomValue == null || columns[i].bottomValue.length <= 0 ||
          (summarizedColumns = isSumColumn( (column = columns[i]).bottomValue[
          0])) == null)
        continue;
      // Option 0x20000 is set on columns summed through the aggregate getter.
      if (column.getTableCellDataAccess() == null) {
        column.options |= 0x20000; // last line of sum column
        TableColumnSumAggObjectGetter bottomValueGetter = new
            TableColumnSumAggObjectGetter(table.getDataSet(),
                                          column.cellId + "_TOTAL", column);
        // The text after "*" names a factor column, and a leading '-' sets the debit/credit mode.
        // For example, "*-rate" gives factor column "rate" with debitCredit true, and "*" alone
        // gives a plain sum.
        if (summarizedColumns.length() > 0) {
          boolean debitCredit = false;
          if (summarizedColumns.charAt(0) == '-') {
            debitCredit = true;
            summarizedColumns = summarizedColumns.substring(1);
          }
          bottomValueGetter.setFactorColumn(summarizedColumns, debitCredit);
        }
        // Replacing the "*" text with the getter means a second call no longer treats this column
        // as a sum column.
        column.bottomValue[0] = bottomValueGetter;
      }
      else
        sumColumns.addElement(column);
    }
    // Columns that have their own cell data access are summed by the table itself.
    if (sumColumns.size() > 0) {
      TableColumn[] tc = new TableColumn[sumColumns.size()];
      table.setSumTableColumns( (TableColumn[]) sumColumns.toArray(tc));
    }
  }

  /**
   * Turns "*abc" into "abc" and "*" into "". Anything that is not a String starting with '*' gives
   * null.
   */
  private String isSumColumn(Object bv) {
    if (bv instanceof String && ( (String) bv).startsWith("*")) {
      return ( (String) bv).substring(1);
    }
    return null;
  }

  /**
   * Puts each table produced by desgnTable on its own tab titled from caption, inside an internal
   * frame with a fixed title. It does not set desgntable.
   */
  public void desgnWindow(String tableId) {
    DataWindow mdi;
    mdi = new ErpManangeWindowX();
    Table[] tab = desgnTable(tableId, mdi);
    JComponent[] component = new JComponent[tab.length];
    JTabbedPaneX tabC = new JTabbedPaneX();
    int i;
    for (i = 0; i < tab.length; i++) {
      component[i] = layoutTable(tab[i], i);
      tabC.addTab(this.caption[i], null, component[i]);
    }
    // tab[0] is passed as the frame's main table.
    DataWindow.createSqlInternalFrame(mdi, "自营出口合同",
        null, tabC, tab, tab[0]);

  }

  /**
   * Reads pairs such as "<MAIN> t=0 <SUB> t=1". Only the number after '=' is used, as an index
   * into tab. The main table is added with true as the third argument and sub tables with false;
   * other tokens are skipped.
   */
  public void analyzePrint(String pstr, Table[] tab) {
    StringTokenizer st = new StringTokenizer(pstr);
    String s;
    int tableIndex;
    String[] temp;
    while (st.hasMoreTokens()) {
      s = st.nextToken();
      if (s.equals("<MAIN>")) {
        temp = Utilities.splitString(st.nextToken(), '='); // 构造主表
        tableIndex = Integer.valueOf(temp[1]).intValue();
        print.setRwObjectFromTable(tab[tableIndex], false, true);
        continue;
      }
      if (s.equals("<SUB>")) { //构造从表列
        temp = Utilities.splitString(st.nextToken(), '=');
        tableIndex = Integer.valueOf(temp[1]).intValue();
        print.setRwObjectFromTable(tab[tableIndex], false, false);

      }
    }
  }

  /**
   * Builds print pages for desgntable[0]'s print format and shows a preview. It needs desgntable
   * to be set by analyzeDesgn first.
   */
  public void print() {
    print.removeAllPages();
    Print.recordno = 0;
    String templatename = this.desgntable[0].getPrintFormatName();
    // For example, a format named "Contract:2" looks up title "Contract", while loadFromDef still
    // gets the full name.
    int templatenameEnd = templatename .indexOf(":");
    String title = templatename;
    if (templatenameEnd > 0)
      title = templatename.substring(0, templatenameEnd);
    try {
      // Single quotes are doubled so the title stays inside the SQL literal. When datawin has no
      // row, dzusedef is tried next.
      String sel2 = JDBC.loadCacheableString(
            "select sel2 from datawin where dwname='" +
            title.replace("'", "''") + "'");
      if(sel2 == null){
          sel2 = JDBC.loadCacheableString(
                "select sel from dzusedef where docname='" +
                title.replace("'", "''") + "'");
      }
      analyzePrint(sel2, this.desgntable); //构造print字符串
    }
    catch (Exception err) {
      err.printStackTrace();
    }
    // A false result ends the method before any preview. If preparePrint throws, the preview is
    // still shown.
    boolean win = print.loadFromDef(0, 1, templatename);
    try {
      if (!win)
        return;
      print.preparePrint();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    // The preview is untitled when the table is not inside an internal frame.
    JInternalFrame createframe = this.desgntable[0].getParentInternalFrame();
    print.setEditable(1);
    print.preview(createframe == null ? null :
                  "打印预览:" + createframe.getTitle());
  }

  /**
   * Builds a component tree from whitespace-separated tokens, with parent[] as a stack of
   * containers up to 20 deep. For example, "<DESC> $1|2 <SPLIT> o=V d=200 <LEFT> t=0 <LEFT/>
   * <RIGHT> t=1 <RIGHT/> <SPLIT/>" puts table 0 on one side of a vertical split and table 1 on the
   * other, with the divider at 200. Captions cannot contain spaces, because each token ends at
   * whitespace.
   */
  public JComponent analyzeDesgn(String pstr, DataWindow mdi) {
    StringTokenizer st = new StringTokenizer(pstr);
    String title = "";
    String s;
    String caption = "";
    Table[] tab = null;
    Object parent[] = new Object[20];
    int index = -1;
    int operation = -1;
    String[] temp;
    while (st.hasMoreTokens()) {
      s = st.nextToken();
      if (s.equals("<TITLE>")) {
        title = st.nextToken();
        continue;
      }
      if (s.equals("<DESC>")) {
        tab = desgnTable(st.nextToken(), mdi);
        continue;
      }
      // Takes two following tokens: orientation after '=' ("V" for vertical, anything else
      // horizontal) and the divider location.
      if (s.equals("<SPLIT>")) {
        index++;
        temp = Utilities.splitString(st.nextToken(), '=');
        if (temp[1].equals("V"))
          parent[index] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        else
          parent[index] = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        temp = Utilities.splitString(st.nextToken(), '=');
        int t = Integer.valueOf(temp[1]).intValue();
        ( (JSplitPane) parent[index]).setDividerLocation(t);
        continue;
      }
      if (s.equals("<SPLIT/>")) {
        index--;
        continue;
      }
      if (s.equals("<LEFT>")) {
        temp = Utilities.splitString(st.nextToken(), '=');
        if (!temp[1].equals("NULL"))
          operation = Integer.valueOf(temp[1]).intValue();
        continue;
      }
      // With no table index (NULL), the side receives the last container closed one level deeper,
      // parent[index + 1]. The close tags must therefore follow their nested container.
      if (s.equals("<LEFT/>")) {
        if (operation == -1)
          ( (JSplitPane) parent[index]).add( (JComponent) parent[index + 1],
                                            "left");
        else
          ( (JSplitPane) parent[index]).add(layoutTable(tab[operation],
                                                        operation), "left");
        operation = -1;
        continue;
      }
      if (s.equals("<RIGHT>")) {
        temp = Utilities.splitString(st.nextToken(), '=');
        if (!temp[1].equals("NULL"))
          operation = Integer.valueOf(temp[1]).intValue();
        continue;
      }
      if (s.equals("<RIGHT/>")) {
        if (operation == -1)
          ( (JSplitPane) parent[index]).add( (JComponent) parent[index + 1],
                                            "right");
        else
          ( (JSplitPane) parent[index]).add(layoutTable(tab[operation],
                                                        operation), "right");
        operation = -1;
        continue;
      }
      if (s.equals("<TAB>")) {
        index++;
        parent[index] = new JTabbedPaneX();
        continue;
      }
      if (s.equals("<TAB/>")) {
        index--;
        continue;
      }
      // Takes a caption token and a table-index token, using the text after '=' in each.
      if (s.equals("<ADD>")) {
        temp = Utilities.splitString(st.nextToken(), '=');
        caption = temp[1];
        temp = Utilities.splitString(st.nextToken(), '=');
        operation = Integer.valueOf(temp[1]).intValue();
        continue;
      }
      if (s.equals("<ADD/>")) {
        if (operation == -1)
          ( (JTabbedPane) parent[index]).addTab(caption, null,
                                                (JComponent) parent[index + 1]);
        else
          ( (JTabbedPane) parent[index]).addTab(caption, null,
                                                layoutTable(tab[operation],
              operation));
        operation = -1;
      }
    }
    this.desgntable = tab;
    return (JComponent) parent[0];
  }

  /**
   * Unlike the two-argument parser, the three-argument one keeps its stack in these fields, so
   * depth carries over between calls. The open and close tags must balance for index to return to
   * -1.
   */
  Object[] parent = new Object[20];
  int index = -1;

  /**
   * Same grammar as the two-argument version, with two additions. An <ADD> followed directly by
   * <SPLIT> makes the tab page a split pane. A token containing CAPTION, such as "CAPTION=Detail",
   * sets the tab caption. For example, "<TAB> <ADD> <SPLIT> o=H d=300 ... <SPLIT/> CAPTION=Detail
   * <ADD/> <TAB/>" adds the split as a tab titled Detail.
   */
  public JInternalFrame analyzeDesgn(String pstr, int sysId, DataWindow mdi) {
    StringTokenizer st = new StringTokenizer(pstr);
    String title = "";
    String s = null;
    String caption = "";
    Table[] tab = null;
    int operation = -1;
    boolean isSplit = false;
    String[] temp;
    while (st.hasMoreTokens()) {
      // When isSplit is set, the <SPLIT> token already read is processed on this pass instead of
      // reading a new one.
      if (isSplit == false) {
        s = st.nextToken();
      }
      else {
        isSplit = false;
      }
      if (s.equals("<TITLE>")) {
        title = st.nextToken();
        continue;
      }
      if (s.equals("<DESC>")) {
        tab = desgnTable(st.nextToken(), mdi);
        continue;
      }
      if (s.equals("<SPLIT>")) {
        index++;
        temp = Utilities.splitString(st.nextToken(), '=');
        if (temp[1].equals("V"))
          parent[index] = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        else
          parent[index] = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        temp = Utilities.splitString(st.nextToken(), '=');
        int t = Integer.valueOf(temp[1]).intValue();
        ( (JSplitPane) parent[index]).setDividerLocation(t);
        continue;
      }
      if (s.equals("<SPLIT/>")) {
        index--;
        continue;
      }
      if (s.equals("<LEFT>")) {
        temp = Utilities.splitString(st.nextToken(), '=');
        if (!temp[1].equals("NULL"))
          operation = Integer.valueOf(temp[1]).intValue();
        continue;
      }
      if (s.equals("<LEFT/>")) {
        if (operation == -1)
          ( (JSplitPane) parent[index]).add( (JComponent) parent[index + 1],
                                            "left");
        else
          ( (JSplitPane) parent[index]).add(layoutTable(tab[operation],
                                                        operation), "left");
        operation = -1;
        continue;
      }
      if (s.equals("<RIGHT>")) {
        temp = Utilities.splitString(st.nextToken(), '=');
        if (!temp[1].equals("NULL"))
          operation = Integer.valueOf(temp[1]).intValue();
        continue;
      }
      if (s.equals("<RIGHT/>")) {
        if (operation == -1)
          ( (JSplitPane) parent[index]).add( (JComponent) parent[index + 1],
                                            "right");
        else
          ( (JSplitPane) parent[index]).add(layoutTable(tab[operation],
                                                        operation), "right");
        operation = -1;
        continue;
      }
      if (s.equals("<TAB>")) {
        index++;
        parent[index] = new JTabbedPaneX();
        continue;
      }
      if (s.equals("<TAB/>")) {
        index--;
        continue;
      }
      // The token after <ADD> is either <SPLIT> or a caption, and a caption token is followed by a
      // table index. The index token is read only in the caption case.
      if (s.equals("<ADD>")) { // tab page
        s = st.nextToken();
        if (s.equals("<SPLIT>")) { // tab page is jsplitpane
          isSplit = true;
          continue;
        }
        temp = Utilities.splitString(s, '=');
        if (temp.length > 1)
          caption = temp[1];
        temp = Utilities.splitString(st.nextToken(), '='); // table index
        if (temp.length > 1)
          operation = Integer.valueOf(temp[1]).intValue();
        continue;
      }
      // Each <ADD/> adds another change listener to the tabbed pane.
      if (s.equals("<ADD/>")) {
        if (operation == -1)
          ( (JTabbedPane) parent[index]).addTab(caption, null,
                                                (JComponent) parent[index + 1]);
        else
          ( (JTabbedPane) parent[index]).addTab(caption, null,
                                                layoutTable(tab[operation],
              operation));
        ( (JTabbedPane) parent[index]).addChangeListener(new ChangeListener() {
          // Assumes that tab position i shows desgntable[i], so tab order must match table order.
          public void stateChanged(ChangeEvent e) {
            int id = ( (JTabbedPane) e.getSource()).getSelectedIndex();
            desgntable[id].requestFocus();
          }
        });
        operation = -1;
        continue;
      }
      // Lets a caption arrive after a split tab page has been closed.
      if (s.indexOf("CAPTION") >= 0) {
        temp = Utilities.splitString(s, '=');
        if (temp.length > 1)
          caption = temp[1];
      }

    }
    this.desgntable = tab;
    // A sysId other than -1 wraps the tree in a BorderLayout panel through createMWindow.
    if (sysId != -1) {
      return createMWindow(mdi, title, (JComponent) parent[0], sysId, tab);
    }
    // tab[0] becomes the frame's main table, so a <DESC> token must have been read.
    return DataWindow.createSqlInternalFrame(mdi, title, null,
                                             (JComponent) parent[0], tab,
                                             tab[0]);

  }

  /**
   * Builds a lookup panel for table from a token string. Tokens between <LOOKUP> and <LOOKUP/> are
   * "a|b" pairs that become combo boxes. Entries between <FILTER> and <FILTER/> become filter rows
   * numbered from 0 in the dialog attached to the panel. <WHERE> collects tokens up to "@" into
   * the filter's general where text.
   */
  public JComponent analyzeLookUp(String pstr, Table table) {
    StringTokenizer st = new StringTokenizer(pstr);
    String s = null;
    boolean look_b = false;
    boolean filter_b = false;
    int n = 0;
    LookUpPanel look = new LookUpPanel();
    FilterDialog filter = new FilterDialog();
    filter.SetDataset(table);
    while (st.hasMoreElements()) {
      s = st.nextToken();
      // The two tag chains below both run for every token; each tag changes only the mode flags.
      if (s.equals("<LOOKUP>")) {
        look_b = true;
        filter_b = false;
      }
      else if (s.equals("<LOOKUP/>")) {
        look_b = false;
        filter_b = false;
      }
      else {
        if (look_b == true) {

          // In lookup mode each entry must hold two '|'-separated parts.
          String[] temp = Utilities.splitString(s, '|');
          if (temp != null && temp.length > 0)

            look.addComboBox(temp[0], temp[1]);

        }

      }
      if (s.equals("<FILTER>")) {
        look_b = false;
        filter_b = true;
        look.dlg = filter;
      }
      else if (s.equals("<FILTER/>")) {
        look_b = false;
        filter_b = false;
        n = 0;
      }
      else if (s.equals("<WHERE>")) { // general where not need cloumn
        // Appends every token before "@" with a leading space, so a where clause can contain
        // spaces.
        while (! (s = st.nextToken()).equals("@")) {
          String str = filter.where;
          filter.where = str + " " + s;
        }
      }
      else {
        if (filter_b == true && !s.equals("<WHERE/>")) {
          String[] temp = Utilities.splitString(s, '|');
          // A three-part entry takes the following tokens up to "@" as its third part. For
          // example, "qty|qty|qty" followed by "> 10 @" ends with "qty > 10".
          if (temp.length == 3) { // for get where
            while (! (s = st.nextToken()).equals("@")) {
              String temp2 = temp[2];
              temp[2] = temp2 + " " + s;
            }
          }
          // n numbers the filter rows and is reset to 0 at <FILTER/>.
          filter.setArray(temp, n++);
        }
      }

    }
    return look;
  }

  /**
   * Places the split tree in the center of a BorderLayout panel and builds the frame with tab[0]
   * as the main table.
   */
  public JInternalFrame createMWindow(DataWindow mdi, String title,
                                      JComponent split, int operation,
                                      Table[] tab) {
    JPanel pane=new JPanel();
    pane.setLayout(new BorderLayout());
    pane.add( split,BorderLayout.CENTER);
    JInternalFrame f= DataWindow.createSqlInternalFrame(mdi,title,null,pane,tab,tab[0]);
    return f;
  }

  public static void createWindow() {

  }

  public static void createWindowx() {

  }

  /**
   * Components that are not Tables are returned unchanged. A Table is wrapped in a bevelled panel
   * with a scroll panel, plus a lookup panel above it when lookupstr has an entry for index. index
   * must be the table's position in desgnTable's array.
   */
  private JComponent layoutTable(JComponent table, int index) {
    if (table instanceof Table) {
      JComponent look =null;
      if (this.lookupstr[index] != null) {
        look = analyzeLookUp(this.lookupstr[index], (Table) table);
        ( (LookUpPanel) look).setDataSet( ( (Table) table).getDataSet());
      }
      JPanel panel = new JPanel();
      panel.setLayout(new BorderLayout());
      ScrollBarPanel scrollBarpanel = new ScrollBarPanel(table, 3);
      if(look != null)
           panel.add(look, BorderLayout.NORTH);
      panel.add(scrollBarpanel, BorderLayout.CENTER);
      panel.setBorder(BorderFactory.createLoweredBevelBorder());
      return panel;
    }
    else
      return table;
  }

  /**
   * "R" and "G" create the two built-in table kinds. Any other text must name a class with a
   * no-argument constructor. The new table is given a back-reference to this object, and a failure
   * is printed and returns null.
   */
  public Table newTable(String javaClass) {

      Object table = null;

      try {
        if("R".equals(javaClass)){
            table = new RecordTable();
        }else if("G".equals(javaClass)){
            table = new GridTable();
       }else{
          table = Class.forName(javaClass).newInstance();
       }
          ((Table) table).desgn = this;

    }
    catch (Exception err) {
      err.printStackTrace();
    }
    return (Table) table;

  }

  /**
   * Creates one calculated "<cellId>_TOTAL" column for each "*" bottom value that has no cell data
   * access, aggregating that cell. It returns null when there is none, so openTableDataSet adds no
   * extra columns.
   */
  private Column[] createTableAggColumn(Table table) throws DataSetException {
    TableColumn[] allCols = table.getTableColumns();
    if (allCols == null)
      return null;
    byte factor;
    TableColumn column;
    String summarizedColumns;
    Vector v = new Vector();
    for (int i = 0; i < allCols.length; i++) {
      if (allCols[i].bottomValue == null || allCols[i].bottomValue.length <= 0 ||
          (summarizedColumns = isSumColumn( (column = allCols[i]).bottomValue[
          0])) == null ||
          column.getTableCellDataAccess() != null)
        continue;
      Column c = new Column();
      c.setCalcType(2);
      c.setCaption(column.cellId + "_TOTAL");
      c.setColumnName(column.cellId + "_TOTAL");
      c.setDataType(10);
      AggOperator agg;
      // A bare "*" gives a plain sum. Text after it names a factor column for the debit/credit
      // operator, with factor 2, or -2 when the text starts with '-'; for example, "*-dc" gives
      // column "dc" and factor -2.
      if (summarizedColumns.length() == 0)
        agg = new SumAggOperator();
      else {
        factor = 2;
        if (summarizedColumns.charAt(0) == '-') {
          factor = -2;
          summarizedColumns = summarizedColumns.substring(1);
        }
        agg = new DebitCreditSumAggOperaror(column.cellId,
                                            summarizedColumns, factor);
      }
      c.setAgg(new AggDescriptor(null, column.cellId, agg));
      v.addElement(c);
    }
    int count = v.size();
    if (count == 0)
      return null;
    Column[] r = new Column[count];
    v.toArray(r);
    v = null;
    return r;
  }

}
