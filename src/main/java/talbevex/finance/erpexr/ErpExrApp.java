/*
 * Keeps report tables named from "sncons_" and the tblid minus 700, whose structure is stored in
 * tbldef and flddef rows with tblid 701–730. It lets users define that structure, build a month's
 * rows from the SQL blocks in constbldef plus Tac formulas, recompute, edit, delete, query, total,
 * print and export them. Nearly all state is static: dialogs leave their choices in public fields
 * such as idReport, lisrReports, bcodeSelected and the sort, group and sum arrays, which the SQL
 * builders read later, so a dialog must run (or those fields be set) before buildQuerySql,
 * buildSqlFilter or innerQueryData. A department filter built from the login's bcode limit and
 * bcodeSelected is spliced into every generated query.
 */
package talbevex.finance.erpexr;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.print.Print;
import melrarix.table.CodeNameSqlMap;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.SysOptionDlg;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

import quararo.MainApp;

import talbevex.finance.erpdata.CodeEnumeration;
import talbevex.finance.erpdata.CreateDatabase;
import talbevex.finance.erpdata.DataCopy;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public final class ErpExrApp {
  /**
   * Name of the bcode column edited as the share ratio in setBCodeShare and handed to generation
   * formulas as the macro 分摊字段; loadSystemOptions falls back to "cyval2" when option 200/2 is
   * empty.
   */
  private static String szShareFldName;
  /**
   * Backing store for putGlobal and getGlobal, created on first put; generation and recalculation
   * clear it per table and store the live Statement under "连接" so formulas can reach the
   * connection.
   */
  private static Hashtable globalGenHash;
  /**
   * Rows of consinsdef (fldname, caption, tsql, codefld, namefld, shortfld, style) loaded by
   * loadTableCodeInsert; null until first lookup and reset by onLoginOk, and its row indexes line
   * up with sysSelectDlg.
   */
  private static Object[][] tableCodeInsert;
  
  /**
   * One code selection dialog per tableCodeInsert row, at the same index, so getInsertIndex
   * results can index straight into it.
   */
  private static SelectCodeDialog[] sysSelectDlg;
  
  /** 部门查询对话框 */
  static SelectCodeDialog bcodeSelDlg;
  /** 自定义的系统宏变量 */
  static Hashtable sysFixedMacro;
  
  /**
   * tblid of the chosen report, 701 or above; the data table name is built from idReport-700 and
   * viewReportData uses idReport-701 as a zero-based report index.
   */
  public static int	idReport;
  public static String	nameReport;
  /**
   * tblids chosen in the year/month dialog; generation, recalculation and deletion loop over it,
   * and it is null after every login until a dialog fills it.
   */
  public static int[]	lisrReports;
  public static String	bcodeSelected;		// 选择的部门
  public static String fullBcodeSelected;
  /**
   * Filters for code1..code4 by index 0..3; the array reference is final but its entries change,
   * and buildSqlFilter skips entries that are null or "%".
   */
  public static final String codeSelected[];
  public static final String fullCodeSelected[];
  public static String	conditionText;
  /** 排序字段索引(fldid) */
  public static int[]	columnSorted;
  /** 排序字段选择标志 */
  public static boolean[]	sortChecked;
  /** 是否分级查询 */
  public static boolean bStepQuery;
  /** 查询明细级次设置(0-4:bcode,code1,...,code4) */
  public static int[] codeQryLevel;
  /** 是否按级分步输出查询 */
  public static boolean[] bCodeStepQry;
  /** 分级编码定义信息(bcode,code1,...,code4) */
  public static int[][] codeLevLength;
  /** 分组字段索引(fldid) */
  static int[]	columnGrouped;
  /**
   * Runs parallel to columnGrouped: only positions flagged true are selected, grouped and counted.
   */
  static boolean[]	groupChecked;
  /** 汇总字段索引(fldid) */
  static int[]	columnSumed;
  /**
   * Runs parallel to columnSumed: only positions flagged true become sum(...) columns.
   */
  static boolean[]	sumChecked;
  /** 分组各字段的字段名 */
  static String[] szColGroup;
  
  // 其他打印选项
  public static boolean	bPrintChange;	// 是否打印时倒置列和行
  public static boolean bGroupPrintDetail;	// 是否按分组主编码逐组打印报表
  private static String szDistictMainCodeSql;		// 查询分组主编码的SQL
  /**
   * Group-print query head ending in " and (" plus the main code field; innerQueryData appends
   * "='code')" and szAfterPrixSql once per distinct main code.
   */
  private static String szPrixSql;
  /**
   * The " group by ..."/" order by ..." tail cut from the full query so each per-group query keeps
   * the same grouping and order.
   */
  private static String szAfterPrixSql;
  /**
   * Passed as the group offset when the query table is built straight from SQL; the
   * adjusted-dataset path passes 0 instead.
   */
  static int groupOffset;
  /**
   * Number of group columns; sizes szColGroup in buildQuerySql and is exposed to print formulas as
   * 小计数.
   */
  static int numGroup;
  static int sumFieldNum;
  /**
   * Passed to GridTable.print and exposed to print formulas as 分页数.
   */
  static int numPage;
  
  /**
   * Bit flags read from option 200/1; this class tests bit 1 (print via the grid and skip the
   * default print format name), bit 2 (two more leading columns in query tables), bit 4 (fldtext
   * correction formulas) and bit 64 (no recalculation after generation).
   */
  public static int sysOption;
  private static String szCustomQuery;

  static {
    // The array sizes follow the code slots: four entries for code1..code4, five for bcode plus
    // code1..code4, and up to sixteen level lengths per slot; onLoginOk runs last so sysOption and
    // szShareFldName are loaded before any menu action reads them.
    sysSelectDlg=null;
    bcodeSelDlg=null;
    sysFixedMacro=null;
    codeSelected=new String[4];
    fullCodeSelected=new String[4];
    codeQryLevel=new int[5];
    bCodeStepQry=new boolean[5];
    codeLevLength=new int[5][16];
    sysOption=0;
    onLoginOk(true,null,null);
  }
  
  /**
   * All members are static; the class is never instantiated.
   */
  private ErpExrApp() {
  }

  /**
   * 设置列从关联数据集中取值
   * @param column
   * @param linkDataSet
   * @param tblidField
   * @param pcol
   */
  private static void createConsTbldefCrossTableCellDataAccess(TableColumn column
    ,DataSet linkDataSet,String tblidField,int pcol) {
    // Master and source both link on tblid, so each tbldef grid row shows the constbldef row with
    // the same tblid; tableDefine passes -1 for the text fields and 0, 1, 2 for three columns all
    // read from flag, and the sign of pcol picks data type 16 or 11.
    String[] masterLinkColumns={"tblid"};
    Object[] sourColumns={"tblid"};
    column.setTableCellDataAccess(new CrossTableCellDataAccess(linkDataSet
      ,masterLinkColumns
      ,sourColumns
      ,tblidField
      ,pcol
    ));
    column.setDataType(pcol<0 ? 16 : 11);
    return;
  }

  /**
   * 设置部门分摊费用比例
   * @throws SQLException
   * @throws DataSetException
   */
  public static final void setBCodeShare() throws SQLException,DataSetException {
    // Edits the share column of every non-blank bcode row in a grid ordered by code; the share
    // column's name comes from the loaded options, so loadSystemOptions must have run first.
    GridTable thisTable=new GridTable();
    thisTable.setDatasetTablename("bcode");
    String qry="select * from bcode where bcode<>' ' order by bcode";
    thisTable.setDatasetQuery(qry);
    thisTable.addColumns(new String[]{"bcode","bname",szShareFldName}
      ,new String[]{"部门码","部门名","分摊比例"});
    thisTable.setRwFlags(60,true);
    ErpdataDataWindow.createTableInternalFrame("设置人员分摊费用比例",thisTable);
    TableColumn column;
    // Only the code and name columns get option 512; the share column is left without it.
    column=thisTable.getColumn("bcode");
    if(column!=null) { column.setOptions(512,true); }
    column=thisTable.getColumn("bname");
    if(column!=null) { column.setOptions(512,true); }
  }

  /**
   * 定义、维护报表数据表结构
   * @throws DataSetException
   */
  public static final void tableDefine() throws DataSetException {
    // Builds a two-pane editor: the upper grid holds tbldef rows 701–730 with extra columns read
    // from constbldef, the lower grid holds flddef rows for whichever tbldef row is current, and
    // both share one data window so one frame saves them together.
    final ErpdataDataWindow mainDataWindow=new ErpdataDataWindow();
    String qry="select * from constbldef";
  	// The whole constbldef table is opened once so the cross-table columns can find any tblid
  	// without another query.
  	QueryDataSet constDataSet=mainDataWindow.openQueryDataSet(qry);
    GridTable	tblTable=new GridTable();
    tblTable.setFlagSelectedOptions(35);
    tblTable.setSourceDataSet(constDataSet,true);
    tblTable.setDatasetTablename("tbldef");
    qry="select * from tbldef where tblid between 701 and 730 order by tblid";
  	tblTable.setDatasetQuery(qry);
    tblTable.addColumns(new String[]{"tblexpl","extblname","exsql","byear"
      ,"bmonth","bbcode",}
      ,new String[]{"表名","关键字对应的表名","关键字对应的SQL语句","生成数据时年份有效","生成数据时月份有效"
      ,"按部门生成数据"});
    TableColumn[] sclms=tblTable.getTableColumns();
    // Starts at 1, so the first column keeps its default width.
    for(int i=1;i<sclms.length;i++) { sclms[i].width=96; }
    tblTable.openQueryDataSet(mainDataWindow,false);
    tblTable.setRwFlags(60,true);

    //设置取自constbldef的列
    createConsTbldefCrossTableCellDataAccess(sclms[1],constDataSet,"tblname",-1);
    createConsTbldefCrossTableCellDataAccess(sclms[2],constDataSet,"tsql",-1);
    sclms[2].setMutilineTextAidInputer();
    createConsTbldefCrossTableCellDataAccess(sclms[3],constDataSet,"flag",0);
    createConsTbldefCrossTableCellDataAccess(sclms[4],constDataSet,"flag",1);
    createConsTbldefCrossTableCellDataAccess(sclms[5],constDataSet,"flag",2);

    GridTable fldTable=new GridTable();
    fldTable.addColumns(new String[]{
      "fldid","fldname","flddisplayname","fldexpl","fldtype"
      ,"fldsize","flddecimal","fldflags#8","fldflags#9","fldflags#10"
      ,"fldflags#11",
      },
      new String[]{
      "序号","字段名","显示名","描述","类型"
      ,"大小","小数","汇总","分组","修改禁止"
      ,"非查询条件",
      });
    // The formula column only appears when option bit 4 is on, matching getAdjustDataSet, which
    // only runs under that bit.
    if((sysOption&4)>0) {
      fldTable.addColumns(new String[]{"fldtext",}
        ,new String[]{"汇总修正公式",});
    }
    sclms=fldTable.getTableColumns();

    // fldtype is stored as one of the four short codes and shown by the matching label at the same
    // position, so adding a type needs an entry in both arrays.
    sclms[4].createShortStringMap(
      new short[]{-10,5,12,91}
      ,new String[]{"货币","整形","文本","日期"});
    sclms[4].width=112;
    sclms[4].setOptions(33554432,true);
    String[] backColumnName={"tblid"};
    // The :tblid parameter is filled from the current upper row through the master link built
    // below, so the lower grid follows the upper selection.
    qry="select * from flddef where tblid=:tblid";
    fldTable.setDatasetQuery(qry);
    fldTable.setDatasetSortDescriptor(new SortDescriptor(
      null,new String[]{"tblid","fldid"},null,true,true,null
    ));
    // Linking tblid to tblid on the tbldef dataset also supplies tblid for new flddef rows entered
    // in the lower grid.
    MasterLinkDescriptor	mld=new MasterLinkDescriptor(tblTable.getDataSet(),backColumnName,backColumnName,true);
    fldTable.openQueryDataSet(mainDataWindow,mld,null);

    sclms[4].setOptions(4,false);
    TableColumn column=fldTable.getColumn("fldtext");
    if(column!=null) { column.setMutilineTextAidInputer(); }
    JSplitPane splitPane=new JSplitPane(JSplitPane.VERTICAL_SPLIT
      ,new ScrollBarPanel(tblTable,3)
      ,new ScrollBarPanel(fldTable,3)
      );
    splitPane.setResizeWeight(0.5);
    mainDataWindow.createSqlInternalFrame("数据表结构定义",splitPane,new Table[]{tblTable,fldTable},tblTable);
  }

  /**
   * 更新数据表
   */
  public static final void modifyTableColumn() throws SQLException {
    // Brings the physical tables for tblids 701–730 in line with their flddef definitions.
    CreateDatabase.modifyTableColumn(701,730,"",101);
  }

  /**
   * Returns the first letter of a five-character name ending in "code" when that letter is in the
   * fixed set, otherwise 0; "acode" gives 'a', "zcode" gives 0 and "code1" gives 0 because it does
   * not end in "code".
   */
  private static final char balanceCodeHead(final String columnName) {
    if(columnName==null || columnName.length()!=5 || !columnName.endsWith("code")) { return 0; }
    char head=columnName.charAt(0);
    return "abfcgsnhixde".indexOf(head)<0 ? 0 : head;
  }

  /**
   * 重新计算表格当前行
   * @param t
   * @param index 报表序号
   */
  final static void recalcRowData(final Table t,int index) throws IOException,SQLException,DataSetException {
    // Runs the chain of formulas "<tblexpl>-重计算", "-重计算2", "-重计算3"... against the current grid
    // row; step 0 uses no suffix and step n uses n+1, and the chain stops at the first name with
    // no stored formula.
    String tblExpl=JDBC.sqlSelectString("select tblexpl from tbldef where tblid="+(701+index));
    int stp=0;
    for(;;) { //依次执行 -重计算,-重计算2,-重计算3... 公式
      String fs=Erpdata.getDefContent(null,7
        ,2
        ,tblExpl+"-重计算"+(stp==0 ? "" : ""+(stp+1))
        );
      if(fs==null) { break; }

      DataSet dataset=t.getDataSet();
      Variant	v=new Variant();

      dataset.getVariant("year",v); Object obj=v.getAsObject();
      int year=obj==null ? 0 : ((Number)obj).intValue();
      dataset.getVariant("month",v); obj=v.getAsObject();
      int month=obj==null ? 0 : ((Number)obj).intValue();
      // flddef rows come back ordered by fldid, which the slot loop below depends on.
      Object[][] objFldCols=JDBC.sqlSelect3("select fldid,fldname,flddisplayname,fldexpl from flddef where tblid="+(701+index)+" order by fldid");
      String[] dbName=new String[5];
      String[] dispName=new String[5];

      boolean b=false;
      // Maps fixed key fields to slots, fldid 3 to slot 0 and fldids 5..8 to slots 1..4 (fldid 6
      // gives k=2), skipping fldids 1, 2 and 4; the first fldid above 8 proves the table has user
      // fields and ends the scan.
      for(int i=0;i<objFldCols.length;i++) {
        int fldid=Utilities.toIntValue(objFldCols[i][0]);
        if(fldid>8) { b=true; break; }
        if(fldid<3) { continue; }
        if(fldid==4) { continue; }
        int k;
        k=fldid==3 ? 0 : fldid-4;
        if(objFldCols[i][2]==null || ((String)objFldCols[i][2]).length()==0 || ((String)objFldCols[i][2]).equals("?") ) { continue; }
        dbName[k]=(String)objFldCols[i][1];
        dispName[k]=(String)objFldCols[i][2];
        String s=(String)objFldCols[i][3];
        if(s!=null) {
          // A fldexpl like "acode,rest" replaces the database name with the text before the comma;
          // a value with no comma replaces it whole unless it is "?".
          if(k>0) {
            int d0=s.indexOf(',');
            if(d0>0) { dbName[k]=s.substring(0,d0); }
            else if(s.length()>0 && !s.equals("?")) { dbName[k]=s; }
          }
        }
        if(dbName[k]!=null) { dbName[k]=dbName[k].toLowerCase().trim(); }
        if(dispName[k]!=null) { dispName[k]=dispName[k].trim(); }
      }
      // With no user fields the whole chain is abandoned, not just this step.
      if(!b) { Message.out.println("该表用户未定义任何字段,不能进行重计算"); return; }

      Tac calcTac=new Tac();
      Hashtable valueHash=new Hashtable();
      calcTac.setDefaultYearMonthDay(year,month,-1,true);
      // Lets the formula read and write the grid's current row.
      calcTac.setRwObjectFromTable(t,false,true);

      if(sysFixedMacro!=null) { calcTac.addMacro(sysFixedMacro); }
      try {
        // A parse failure or syntax error ends the chain; later numbered formulas are not run.
        if(!calcTac.yaccParse(fs==null ? "" : fs)) { break; }
      } catch(Yacc.YaccErrorException yex) { Message.out.println(yex); break; }
      try {
        int cnt=dataset.getColumnCount();
        String[] cname=new String[cnt];
        for(int ii=0;ii<cnt;ii++) {
          cname[ii]=dataset.getColumn(ii).getColumnName();
          String s=cname[ii];
          dataset.getVariant(ii,v); Object d=v.getAsObject();
          // From column 8 on are user fields: each current value is published as "<display
          // name>_原值", with the name made a valid identifier, so formulas can compare against the
          // pre-calculation value.
          if(ii>=8) {
            for(int kk=0;kk<objFldCols.length;kk++) {
              String sdbName=(String)objFldCols[kk][1];
              if(sdbName.equalsIgnoreCase(s)) {
                calcTac.setGlobalValue(Tac.replaceInvalidIdentifierPart((String)objFldCols[kk][2])+"_原值",d);
                break;
              }
            }
            continue;
          }
          // Of the first eight columns only indexes 3, 5, 6 and 7 are published, under their
          // upper-cased column names.
          if(ii==3 || ii>4) { calcTac.setGlobalValue(s.toUpperCase(),d); }
          if(d!=null) { valueHash.put(s,d); }
        }
        // Each step gets its own Tac, which is closed before the next numbered formula is looked
        // up.
        calcTac.execute();
        calcTac.close();
      } catch(Exception ex) { ex.printStackTrace(Message.out); break; }
      stp++;
    }
    return;
  }

  /**
   * 重新计算报表
   */
  public static void recalcReportData() throws IOException,SQLException {
    // Uses the dialog's start year and month and recalculates every selected report in turn.
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    tdlg.initForYearMonthBCodeReport(true);
    if(tdlg.showDialog("报表数据重计算")!=0) { return; }
    int yy=DialogPanel.dateValue[0];
    int mm=DialogPanel.dateValue[1];
    for(int iii=0;iii<lisrReports.length;iii++) {
      recalcReportData(lisrReports[iii],yy,mm);
    }
  }

  /**
   * 重新计算报表
   * @param tblid 报表序号
   */
  public static void recalcReportData(int tblid,int year,int month) throws IOException,SQLException {
    // Runs the numbered recalculation formulas in order for every stored row of one report, each
    // step over a fresh statement and progress bar; a missing formula breaks out through the
    // finally block, which still disposes the bar and closes the statement.
    for(int stp=0;;stp++) { //依次执行 -重计算,-重计算2,-重计算3... 公式
      ProgressBar pb=new ProgressBar("重计算:");
      Statement sttm=null;
      try {
        Connection conn=JDBC.getDefaultJdbcConnection();
        sttm=conn.createStatement();
        String szBCodeFilter=getExtBCodeFilter();
        int cntr=0;
        Object[][] objFldCols=JDBC.sqlSelect3("select fldid,fldname,flddisplayname,fldexpl from flddef where tblid="+(tblid)+" order by fldid");
        // Row 1 is the second flddef field by fldid; a "?" display name there means the table has
        // no month column, so only year is filtered, giving " where year=Y" instead of " where
        // year=Y and month=M"; at least two flddef rows are required.
        boolean bMonth=!"?".equals(objFldCols[1][2]);
        String wclause=" where year="+year;
        if(bMonth) { wclause+=" and month="+month; }
        if(szBCodeFilter!=null && szBCodeFilter.length()>0) { wclause+=" and "+szBCodeFilter; }
        // Starts each step with an empty global store so nothing left by an earlier step or report
        // leaks in.
        emptyGlobal();
        String tablename=Utilities.intToStr2(tblid-700,"sncons_");
        String tblExpl=JDBC.sqlSelectString("select tblexpl from tbldef where tblid="+(tblid));
        String fs=Erpdata.getDefContent(null,7
          ,2
          ,tblExpl+"-重计算"+(stp==0 ? "" : ""+(stp+1))
          );
        if(fs==null) { break; }
        cntr++;
        pb.setProgressTitle("重计算:"+tblExpl);
      	String[] dbName=new String[5];
      	String[] dispName=new String[5];

      	boolean b=false;
      	for(int i=0;i<objFldCols.length;i++) {
      	  int fldid=Utilities.toIntValue(objFldCols[i][0]);
      	  if(fldid>8) { b=true; break; }
      	  if(fldid<3) { continue; }
      	  if(fldid==4) { continue; }
      	  int k;
      	  k=fldid==3 ? 0 : fldid-4;
      	  if(objFldCols[i][2]==null || ((String)objFldCols[i][2]).length()==0 || ((String)objFldCols[i][2]).equals("?") ) { continue; }
      	  dbName[k]=(String)objFldCols[i][1];
      	  dispName[k]=(String)objFldCols[i][2];
      	  String s=(String)objFldCols[i][3];
      	  if(s!=null) {
      	    if(k>=0) {
      	      int d0=s.indexOf(',');
      	      if(d0>0) { dbName[k]=s.substring(0,d0); }
      	      else if(s.length()>0 && !s.equals("?")) { dbName[k]=s; }
      	    }
      	  }
      	  if(dbName[k]!=null) { dbName[k]=dbName[k].toLowerCase().trim(); }
      	  if(dispName[k]!=null) { dispName[k]=dispName[k].trim(); }
      	}
        // continue goes on to the next numbered formula, so the loop still ends once a formula
        // name is missing.
        if(!b) { Message.out.println("该表用户未定义任何字段,不能进行重计算"); continue; }
        Tac calcTac=new Tac();
        // Formulas can fetch the open statement through the global "连接"; emptyGlobal after the
        // step drops it again.
        putGlobal("连接",sttm);
        calcTac.defineStrMacro("THEDEPT",bcodeSelected);
        JdbcUpdateRecord jur=new JdbcUpdateRecord(tablename);
        Hashtable valueHash=new Hashtable();
      	for(int j=0;j<objFldCols.length;j++) {
      	  String s=(String)objFldCols[j][2];
      	  if(s==null || s.length()==0 || s.equals("?") ) { continue; }
      	  String dbn=(String)objFldCols[j][1];
      	  // Every display name becomes a macro for "$" plus the lower-case column name, so
      	  // formulas can use display names.
      	  calcTac.defineMacro(s,"$"+dbn.toLowerCase());
      	}
        calcTac.setDefaultYearMonthDay(year,month,-1,true);
        jur.setNotInsertNullRecord(true);
        jur.initJdbcStatement(0);
        // Binds the formula's field reads and writes to valueHash, which jur later writes back to
        // the table.
        calcTac.setRwObjectFromJdbcUpdateRecord(jur,valueHash);

        try {
          if(!calcTac.yaccParse(fs==null ? "" : fs)) { continue; }
        } catch(Yacc.YaccErrorException yex) { Message.out.println(yex); continue; }

        String qry="select * "
         +" from "+tablename+wclause;
        if(MainApp.isDebug) Message.out.println(qry);
        try {
          ResultSet rs=sttm.executeQuery(qry);
          ResultSetMetaData rsmd=rs.getMetaData();
          int cnt=rsmd.getColumnCount();
          String[] cname=new String[cnt];
          for(int ii=0;ii<cnt;ii++) {
            cname[ii]=rsmd.getColumnName(ii+1).toLowerCase();
          }
          int irec=0;
          // For each row valueHash is rebuilt from columns 0..7 only; user columns are published
          // just as "_原值" globals, and sname collects "col=value" pairs of columns 3, 5, 6 and 7
          // as the progress text.
          while(rs.next()) {
            valueHash.clear();
            String sname=null;
            for(int ii=0;ii<cnt;ii++) {
              String s=cname[ii];
              Object d=rs.getObject(ii+1);
              if(ii>=8) {
                for(int kk=0;kk<objFldCols.length;kk++) {
                  String sdbName=(String)objFldCols[kk][1];
                  if(sdbName.equalsIgnoreCase(s)) {
                    calcTac.setGlobalValue(Tac.replaceInvalidIdentifierPart((String)objFldCols[kk][2])+"_原值",d);
                    break;
                  }
                }
                continue;
              }
              if(ii==3 || ii>4) {
                String ss;
                if(sname==null) { ss=s+'='+d; }
                else { ss=sname+","+s+'='+d; }
                sname=ss;
                calcTac.setGlobalValue(s.toUpperCase(),d);
              }
              valueHash.put(s,d);
            }
            // Cancelling returns from the whole method; the finally block still disposes the bar
            // and closes the statement.
            if(pb.isProgressCenceled("终止重计算?")) { return; }
            irec++;
            pb.setProgressText(""+irec+":"+sname);
            calcTac.execute();
            // Writes the row back through jur after the formula has changed valueHash.
            jur.updateRecord(valueHash,true);
          }
          jur.close();
          rs.close();
        } catch(Exception ex) { ex.printStackTrace(Message.out); }
        calcTac.close();
        if(cntr==0) { break; }
      } finally {
        pb.dispose();
        if(sttm!=null) { try { sttm.close(); } catch(Exception ex) {} }
      }
      emptyGlobal();
    }
    return;
  }

  /**
   * 置全局值
   * @param str 键
   * @param v
   */
  public static final void putGlobal(final String str,Object v) {
    // Null keys and null values are ignored, so a stored value can only be removed by emptyGlobal.
    if(globalGenHash==null) { globalGenHash=new Hashtable(); }
    if(v!=null && str!=null) { globalGenHash.put(str,v); }
    return;
  }

  /**
   * 取全局值
   * @param str 键
   * @return 已设置的全局值,否则为null
   */
  public static final Object getGlobal(final String str) {
    // Returns null before anything was stored or for a null key.
    if(globalGenHash==null || str==null) { return null; }
    return globalGenHash.get(str);
  }

  /**
   * 清空全局值
   */
  public static final void emptyGlobal() {
    if(globalGenHash!=null) { globalGenHash.clear(); }
    return;
  }

  /**
   * 生成报表数据
   */
  public static final void createReportData() throws IOException,SQLException {
    // Uses the dialog's year, month, department and report list; bConfirm true asks before
    // overwriting existing rows.
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    tdlg.initForYearMonthBCodeReport(true);
    if(tdlg.showDialog("生成报表数据")!=0) { return; }
    int yy=DialogPanel.dateValue[0];
    int mm=DialogPanel.dateValue[1];
    createReportData(null,bcodeSelected,yy,mm,lisrReports,true);
  }

  /**
   * 生成报表数据
   * @param yy 生成年
   * @param mm 生成月
   * @param reportCodes 生成报表数组
   */
  public static final void createReportData(Connection conn,String bardCode,int yy,int mm,int[] reportCodes,boolean bConfirm)
   throws IOException,SQLException {
    // For each report: clears the period's rows, splits constbldef.tsql into up to eight SQL
    // blocks, optionally runs a pre-script, runs every block and feeds each result row through the
    // report's generation formula into the table, then recalculates unless option bit 64 is set.
    if(reportCodes==null || reportCodes.length==0) { return; }
    ProgressBar pb=new ProgressBar("生成报表:",0,1,7);
    new CodeEnumeration();
    Statement sttm=null;
    Vector fieldArr=new Vector();

    // Without a connection argument the default JDBC connection is used; the statement made from
    // it is closed only after every report.
    if(conn==null) { conn=JDBC.getDefaultJdbcConnection(); }
    sttm=conn.createStatement();
    // Sets the shared department selection from the argument so getExtBCodeFilter and
    // addExtBCodeFilterSql below filter by it.
    bcodeSelected=bardCode;
    String szBCodeFilter=getExtBCodeFilter();
    for(int ri=0;ri<reportCodes.length;ri++) {
      fieldArr.removeAllElements();
      Object[][] objFldCols=JDBC.sqlSelect3("select fldid,fldname,flddisplayname,fldexpl from flddef where tblid="+(reportCodes[ri])+" order by fldid");
      boolean bMonth=!"?".equals(objFldCols[1][2]);
      String wclause=" where year="+yy;
      if(bMonth) { wclause+=" and month="+mm; }
      if(szBCodeFilter!=null && szBCodeFilter.length()>0) { wclause+=" and "+szBCodeFilter; }
      emptyGlobal();
      String tablename=Utilities.intToStr2(reportCodes[ri]-700,"sncons_");
      String tblExpl=JDBC.sqlSelectString(conn,"select tblexpl from tbldef where tblid="+reportCodes[ri]);
      int numc=JDBC.sqlSelectInt(conn,"select count(*) from "+tablename
        +wclause);
      int nummb=0;
      if(numc>0) {
        // Answer 0 deletes the period's rows and regenerates, 1 skips this report and 2 stops all
        // reports; when bConfirm is false existing rows are deleted without asking.
        nummb=bConfirm ? Message.showQuestionDialog("提示",tblExpl+"中已有记录，是否重新生成?") : 0;
        if(nummb==0) {
          JDBC.executeSqlUpdate(conn,"delete "
            +" from "+tablename+wclause);
        }
      }
      if(nummb==1) { continue; }
      if(nummb==2) { break; }
      pb.setProgressTitle("生成报表:"+tblExpl);
      if(MainApp.isDebug) { Message.out.println(tblExpl+":"); }
      String[] tsql=new String[8];
      int nSql=0;
      int cType=0;
      // The constbldef row for this tblid supplies tsql at index 2 and flag at index 3.
      Object[] qryObj=JDBC.sqlSelect2(conn,"select tblid,tblname,tsql,flag from constbldef where tblid="+reportCodes[ri]);
      String s=qryObj==null || !(qryObj[2] instanceof String) ? null : ((String)qryObj[2]).trim();
      cType=qryObj==null ? 0 : Utilities.toIntValue(qryObj[3]);
      // tsql由多个 {...}; 组成
      while(s!=null && s.length()>0) {
        int z0=s.indexOf("};");
        String s1;
        if(z0>0) { s1=s.substring(0,z0+1); s=s.substring(z0+2); }
        else { s1=s; s=null; }
        int z1;
        for(z1=0;z1<s1.length();z1++) {
          char c=s1.charAt(z1);
          if(c=='\n' || c=='\r' || c=='\t' || c==' ') { }
          else { break; }
        }
        s1=s1.substring(z1);

        if(s1.length()>0) {
          int tz=s1.indexOf('{');
          if(tz>=0) { s1=s1.substring(tz+1); }
          tz=s1.indexOf('}');
          if(tz>=0) { s1=s1.substring(0,tz); }

          // A "Tac:" block is evaluated with year and month macros and its result text replaces
          // the block, letting a formula build the SQL; if parsing or execution fails, or the
          // value is null, the block keeps the script text without the prefix.
          if(s1.startsWith("Tac:")) {
            s1=s1.substring(4);
            Tac p7=new Tac();
            try {
                p7.defineMacro("本年",yy);
                p7.defineMacro("THEYEAR",yy);
                p7.defineMacro("本月",mm);
                p7.defineMacro("THEMONTH",mm);
              if(p7.yaccParse(s1)) {
                if(p7.execute()) {
                  Object obj=p7.getExprValue();
                  if(obj!=null) { s1=obj.toString(); }
                }
              }
            } catch(Exception x1) {
            }
            p7.close();
          }
          else {
              String tst="本年";
              if(s1.indexOf(tst)>0) { s1=ReplaceStr(false,s1,tst,yy+"",1,"",0,0,null); }
              tst="THEYEAR";
              if(s1.indexOf(tst)>0) { s1=ReplaceStr(false,s1,tst,yy+"",1,"",0,0,null); }
              tst="本月";
              if(s1.indexOf(tst)>0) { s1=ReplaceStr(false,s1,tst,mm+"",1,"",0,0,null); }
              tst="THEMONTH";
              if(s1.indexOf(tst)>0) { s1=ReplaceStr(false,s1,tst,mm+"",1,"",0,0,null); }
          }
          tsql[nSql++]=s1;
        }
      }
      // A first block starting with '$' triggers a one-time run of the formula named after the
      // report, with THEBCODE, the progress bar as "bar" and the statement as "连接" available.
      if(tsql[0]!=null && tsql[0].length()>0 && tsql[0].charAt(0)=='$') {
        //生成前执行
        Tac p8=new Tac();
        p8.setDefaultYearMonthDay(yy,mm,-1,true);
        p8.defineStrMacro("THEBCODE",bcodeSelected);
        if(sysFixedMacro!=null) { p8.addMacro(sysFixedMacro); }
        putGlobal("bar",pb);
        putGlobal("连接",sttm);
        try {
          s=Erpdata.getDefContent(conn,7
            ,2
            ,tblExpl
          );
          // A missing pre-script formula stops the processing of all remaining reports.
          if(s==null) {
            Message.out.println("没有定义公式'"+tblExpl+"'");
            pb.dispose();
            p8.close();
            break;
          }
          // A pre-script that fails to parse skips the rest of this report and moves to the next.
          if(!p8.yaccParse(s)) { continue; }
          p8.execute();
          p8.close();
        } catch(Yacc.YaccErrorException yex) { Message.out.println(yex); continue; }
      }

      // Every stored block gets the department filter, through its BCODEFILTER token or by
      // inserting szBCodeFilter into the WHERE clause.
      for(int ti=0;ti<tsql.length;ti++) {
        if(tsql[ti]==null) { continue; }
        tsql[ti]=ErpExrApp.addExtBCodeFilterSql(tsql[ti],szBCodeFilter);
      }
      //建字段名及宏序列
      String[] dbName=new String[5];
      String[] dispName=new String[5];

      boolean b=false;
      // fieldArr receives the database name of each visible key field in fldid order, which fixes
      // the column order every generation SQL must return: if only fldid 3 and 5 are visible and
      // fldid 5 has fldexpl "acode", each row needs two columns, the first stored as bcode and the
      // second as code1.
      for(int i=0;i<objFldCols.length;i++) {
        int fldid=Utilities.toIntValue(objFldCols[i][0]);
        if(fldid>8) { b=true; break; }
        if(fldid<3) { continue; }
        if(fldid==4) { continue; }
        int k;
        k=fldid==3 ? 0 : fldid-4;
        if(objFldCols[i][2]==null || ((String)objFldCols[i][2]).length()==0 || ((String)objFldCols[i][2]).equals("?") ) { continue; }
        dbName[k]=(String)objFldCols[i][1];
        dispName[k]=(String)objFldCols[i][2];
        s=(String)objFldCols[i][3];
        if(s!=null) {
          if(k>=0) {
            int d0=s.indexOf(',');
            if(d0>0) { dbName[k]=s.substring(0,d0); }
            else if(s.length()>0 && !s.equals("?")) { dbName[k]=s; }
          }
        }
        if(dbName[k]!=null) { dbName[k]=dbName[k].toLowerCase().trim(); }
        if(dispName[k]!=null) { dispName[k]=dispName[k].trim(); }
        fieldArr.addElement(dbName[k]);
      }
      if(!b) { Message.out.println("该表用户未定义任何字段,不能生成相关数据"); continue; }
      Tac addTac=new Tac();
      JdbcUpdateRecord jur=new JdbcUpdateRecord(tablename);
      Hashtable valueHash=new Hashtable();
      // Only user fields (fldid 100 and up) become macros here, each mapping the identifier-safe
      // display name to "$" plus the lower-case column name.
      if(sysFixedMacro!=null) { addTac.addMacro(sysFixedMacro); }
      addTac.defineStrMacro("分摊字段",szShareFldName);
    	for(int j=0;j<objFldCols.length;j++) {
        int fid=Utilities.toIntValue(objFldCols[j][0]);
    	  s=(String)objFldCols[j][2];
    	  if(fid<100 || s==null || s.length()==0 || s.equals("?") ) { continue; }
    	  String dbn=(String)objFldCols[j][1];
    	  addTac.defineMacro(Tac.replaceInvalidIdentifierPart(s),"$"+dbn.toLowerCase());
    	}
      addTac.setDefaultYearMonthDay(yy,mm,-1,true);
      jur.setNotInsertNullRecord(true);
      jur.initJdbcStatement(0);
      addTac.setRwObjectFromJdbcUpdateRecord(jur,valueHash);

      if(sttm!=null) { putGlobal("连接",sttm); }

      s=Erpdata.getDefContent(null,7
        ,2
        ,tblExpl
     );
      // Unlike the pre-script case, a missing generation formula returns from the whole method.
      if(s==null) {
        Message.out.println("没有定义公式'"+tblExpl+"'");
        pb.dispose();
        addTac.close();
        return;
      }
      try {
        if(!addTac.yaccParse(s)) { continue; }
        for(int z0=0;z0<nSql;z0++) {
          s=tsql[z0];
          if(MainApp.isDebug) { Message.out.println("tsql"+z0+"="+s); }
          // Empty results are skipped; a result whose column count differs from fieldArr is
          // reported and skipped, and no rows are written for it.
          Object[][] tabResult=JDBC.sqlSelect3(s);
          if(tabResult==null || tabResult.length<=0) { continue; }
          pb.setProgressMaxValue(tabResult.length);
          if(fieldArr.size()!=tabResult[0].length) {
            Message.showErrorDialog("错误","sql语句中的字段个数应为"+fieldArr.size()+"个");
            continue;
          }
          for(int kk=0;kk<tabResult.length;kk++) {
            // Each row starts with year and month set and bcode, corpid and code1..code4 as a
            // single space, so key columns never stay null; null SQL values also become a single
            // space.
            valueHash.clear();
            valueHash.put("year",new Integer(yy));
            valueHash.put("month",new Integer(mm));
            valueHash.put("bcode"," ");
            valueHash.put("corpid"," ");
            for(int ii=0;ii<4;ii++) { valueHash.put("code"+(ii+1)," "); }
            String sname;
            sname=null;
            String code2=null;
            for(int ii=0;ii<tabResult[kk].length;ii++) {
              String sdbName=fieldArr.elementAt(ii).toString();
              String sval=tabResult[kk][ii]!=null ? tabResult[kk][ii].toString() : " ";
              if(ii==0) { sname=sdbName+'='+sval; }
              else { sname=sname+","+sdbName+'='+sval; }
              int k;
              // Finds which key slot the returned column maps to by database name, slot 0 going to
              // bcode and slot n to "code"+n.
              for(k=0;k<5;k++) {
                if(sdbName.equalsIgnoreCase(dbName[k])) { break; }
              }
              // Columns such as "acode" add "a:<value>" to code2 through Utilities.strcat; the
              // joined result is handed to the formula as defaultCodeFilter2.
              char cch=balanceCodeHead(sdbName);
              if(cch>0) { code2=Utilities.strcat(code2,""+cch+":"+sval); }

              valueHash.put(k==0 ? "bcode" : "code"+k,sval);
              addTac.setGlobalValue(dispName[k],sval);
            }
            addTac.defaultCodeFilter2=code2;
            if(pb.isProgressCenceled("终止数据生成?")) { return; }
            pb.setProgressValue(kk);
            pb.setProgressText(""+(kk+1)+":"+sname);
            // sqlStep is the index of the SQL block, 纪录号 the zero-based row number, and cancelAdd
            // is reset so that each row starts out insertable.
            addTac.setGlobalValue("sqlStep",new Integer(z0));
            addTac.setGlobalValue("纪录号",new Integer(kk));
            addTac.setGlobalValue("cancelAdd",null);
            addTac.execute();
            Object canCel=addTac.getGlobalValue("cancelAdd");
            // The row is inserted unless the formula set cancelAdd to Boolean true.
            if(!(canCel instanceof Boolean) || !((Boolean)canCel).booleanValue()) {
             jur.updateRecord(valueHash);
            }
           }
          tabResult=null;
        }
        jur.close();
        addTac.close();
        // Recalculation runs per report right after its rows are written, unless option bit 64 is
        // set.
        if((sysOption&64)==0) {
          recalcReportData(reportCodes[ri],yy,mm);
        }
      } catch(Yacc.YaccErrorException yex) { continue; }
    }
    fieldArr.removeAllElements();
    pb.dispose();
    if(sttm!=null) { try { sttm.close(); } catch(Exception ex) {} }
    emptyGlobal();
  }

  /**
   * 删除报表数据
   */
  public static final void deleteReportData() {
    // Deletes the dialog's year and month from each selected report's table, under the same
    // department filter, after one confirmation for all of them.
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    tdlg.initForYearMonthBCodeReport(true);
    if(tdlg.showDialog("删除报表数据")!=0) { return; }
    if(lisrReports==null || lisrReports.length==0) { return; }
    int nummb=Message.showQuestionDialog("删除报表数据",
      "确认删除选择的报表?");
    if(nummb!=0) { return; }
    String wclause=" where year="+DialogPanel.dateValue[0]
      +" and month="+DialogPanel.dateValue[1];
    String szBCodeFilter=getExtBCodeFilter();
    if(szBCodeFilter!=null && szBCodeFilter.length()>0) { wclause+=" and "+szBCodeFilter; }
    
    for(int iii=0;iii<lisrReports.length;iii++) {
      String tablename=Utilities.intToStr2(lisrReports[iii]-700,"sncons_");
      String qry="delete "
       +" from "+tablename+wclause;
      if(MainApp.isDebug) Message.out.println(qry);
      Object result=null;
      try {
        String tblExpl=JDBC.sqlSelectString("select tblexpl from tbldef where tblid="+lisrReports[iii]);
        // A failure on one table is logged and the loop goes on with the next report; the printed
        // line gives the deleted row count.
        int numc=JDBC.executeSqlUpdate(qry);
        Message.out.println("删除 "+tblExpl+'('+DialogPanel.dateValue[0]+'年'+DialogPanel.dateValue[1]+"月) : "+numc+" 条记录");
      } catch(SQLException sqlex) { sqlex.printStackTrace(Message.out); }
    }
    return;
  }

  /**
   * 修改报表数据
   */
  public static void modifyReportData() throws SQLException,DataSetException {
    // Same grid as insReportData, but the grid is made writable and key columns are made read-only
    // instead of getting lookup dialogs.
    viewReportData(true);
  }

  /**
   * 录入期初数据
   */
  public static void insReportData() throws SQLException,DataSetException {
    viewReportData(false);
  }

  // ===== 部门功能 ===== //

  /**
   * 增加部门过滤SQL
   * @param qry SQL语句
   * @param szBCodeFilter 过滤条件
   * @return 新SQL语句
   */
  static String addExtBCodeFilterSql(String qry,String szBCodeFilter) {
    // Adds department conditions to a query in one of two ways: a BCODEFILTER token after the
    // first character is replaced by the built condition, or otherwise szBCodeFilter is inserted
    // into the WHERE clause; also trims bcodeSelected in place and turns null into "".
    if(qry==null) { return qry; }
    String qstr=qry;
    int slen=qstr.length();
    String s;
    int z0=qstr.indexOf("BCODEFILTER");
    if(z0>0) {
      // BCODEFILTER$表别名 指定bcode所属的表
      String relateBCode="";
      // "BCODEFILTER$a" qualifies the condition with alias "a" ("a.bcode like ..."); the alias
      // ends at the next space or the end of the text, and the removed span is the token, the '$'
      // and the alias.
      if(slen>z0+"BCODEFILTER".length() && qstr.charAt(z0+"BCODEFILTER".length())=='$') {
        relateBCode=qstr.substring(z0+"BCODEFILTER".length()+1);
        int d1=relateBCode.indexOf(' ');
        if(d1>0) { relateBCode=relateBCode.substring(0,d1); }
      }
      s="";
      bcodeSelected=bcodeSelected==null ? "" : bcodeSelected.trim();
      String bLimit=ErpdataConfig.currentConfig.curBCodeLimit;
      if(bLimit!=null && bLimit.length()>0) {
        if(relateBCode.length()>0) {
          s=s+"("+Utilities.filterFormat("OR",relateBCode+".bcode like '%0%'",null,bLimit)+")";
        } else {
          s=s+"("+Utilities.filterFormat("OR","bcode like '%0%'",null,bLimit)+")";
        }
      }
      // "%" counts as all departments, so it adds no condition.
      if(bcodeSelected!=null && bcodeSelected.length()>0 && !"%".equals(bcodeSelected)) {
        if(s.length()>0) { s+=" and "; }
        if(relateBCode.length()>0) {
          s=s+"("+Utilities.filterFormat("OR",relateBCode+".bcode like '%0%'",null,sqlLiteralText(bcodeSelected))+")";
        } else {
          s=s+"("+Utilities.filterFormat("OR","bcode like '%0%'",null,sqlLiteralText(bcodeSelected))+")";
        }
        
        if(s.length()>0) { s="("+s+")"; }
      }
      // With neither a login limit nor a selection the token becomes "1=1", so the surrounding
      // WHERE stays valid.
      if(s.length()==0) { s="1=1"; }
      if(s.length()>0) { qstr=qstr.substring(0,z0)+s+qstr.substring(z0+"BCODEFILTER".length()+relateBCode.length()+(relateBCode.length()<=0 ? 0 : 1)); }
    }
    if(!qry.equals(qstr)) { qry=qstr; }
    else if(szBCodeFilter!=null && szBCodeFilter.length()>0) {
      // Searches a lower-cased copy with CR, LF and tab turned into spaces; the length is
      // unchanged, so positions found there apply to the original text.
      String s0=qry.toLowerCase();
      String s2Srch="\r\n\t";
      for(int i=0;i<s2Srch.length();i++) {
        if(s0.indexOf(s2Srch.charAt(i))>0) { s0=s0.replace(s2Srch.charAt(i),' '); }
      }
      z0=s0.indexOf(" where ");
      int z1=s0.indexOf(" group ");
      if(z1<0) { z1=s0.indexOf(" order "); }
      if(z0>0) { s=szBCodeFilter+" and "; }
      else { s=" where "+szBCodeFilter; }

      String head;
      String tail;
      // "select a from t where x=1" with filter F becomes "select a from t where F and  x=1";
      // "select a from t group by a" becomes "select a from t where F group by a"; a query with
      // neither keyword gets " where F" appended.
      if(z0>0) { head=qry.substring(0,z0+7); tail=" "+qry.substring(z0+7); }
      else if(z1>0) { head=qry.substring(0,z1); tail=" "+qry.substring(z1+1); }
      else { head=qry; tail=""; }
      qry=head+s+tail;
      return qry;
    }
    return qry;
  }


  /**
   * 返回部门码过滤条件
   * @return 条件字串
   */
  static String getExtBCodeFilter() {
    // Returns "" or "(limit conditions) and (selection conditions)" for bcode; the login limit's
    // pattern ends in an extra '%' that the selection pattern lacks, and single quotes in the
    // selection are doubled first.
    String s="";
    bcodeSelected=bcodeSelected==null ? "" : bcodeSelected.trim();
    String bLimit=ErpdataConfig.currentConfig.curBCodeLimit;
    if(bLimit!=null && bLimit.length()>0) {
      s=s+"("+Utilities.filterFormat("OR","bcode like '%0%'",null,bLimit)+")";
    }
    if(bcodeSelected!=null && bcodeSelected.length()>0 && !"%".equals(bcodeSelected)) {
      if(s.length()>0) { s+=" and "; }
      s=s+"("+Utilities.filterFormat("OR","bcode like '%0'",null,sqlLiteralText(bcodeSelected))+")";
    }
    // A "%" selection is reset to "" after the condition is built, so later code sees it as no
    // department.
    if(bcodeSelected==null || bcodeSelected.equals("%")) { bcodeSelected=""; }
    return s;
  }

  /**
   * 查询修改报表数据
   * @param bUpdate 是否为修改
   */
  public static void viewReportData(boolean bUpdate) throws SQLException,DataSetException {
    // Opens the chosen report's rows for the dialog's year and month in a grid; new rows get year,
    // month, the selected department (or a single space) and blank corpid and code1..code4 as
    // defaults.
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    tdlg.initForYearMonthBCodeReport(false);
    if(tdlg.showDialog(bUpdate ? "数据修改" : "录入期初数据")!=0) { return; }
    // Zero-based report index for ErpExrAppReportDataTable: 701 gives 0.
    final int tblindex=idReport-701;
    ErpdataDataWindow mainDataWindow=new ErpdataDataWindow();

    GridTable thisTable=new ErpExrAppReportDataTable(tblindex);
    if(bUpdate) {
      thisTable.setRwFlags(60,true);
    }
    String tablename=Utilities.intToStr2(idReport-700,"sncons_");
    thisTable.setDatasetTablename(tablename);
    String qry="select * "
    +" from "+tablename
    +" where year="+DialogPanel.dateValue[0]+" and month="+DialogPanel.dateValue[1];
    String szBCodeFilter=getExtBCodeFilter();
    if(szBCodeFilter!=null && szBCodeFilter.length()>0) { qry+=" and "+szBCodeFilter; }
    if(MainApp.isDebug) Message.out.println(qry);
    thisTable.setDatasetQuery(qry);
    // the columns take their captions from flddef ("?" hides a fixed column)
    mainDataWindow.addDisplaynameMapFromTablename(tablename);
    String bc=bcodeSelected;
    if(bc==null || bc.length()==0) { bc=" "; }
    thisTable.openQueryDataSet(mainDataWindow,null,null
      ,new String[]{"year","month","bcode","corpid","code1","code2","code3","code4"}
      ,new Object[]{DialogPanel.dateValue[0]+"",DialogPanel.dateValue[1]+"",bc," "," "," "," "," "}
      , true,true);
    TableColumn[] sclms=thisTable.getTableColumns();
    Object[][] objFldCols=JDBC.sqlSelect3("select fldname,flddisplayname,fldflags from flddef where tblid="+(idReport)+" order by fldid");
    for(int i=0;i<sclms.length;i++) {
      // Columns captioned "?", with no caption, or whose caption equals the column id (no display
      // name was mapped) are hidden.
      if("?".equals(sclms[i].displayCaption) || sclms[i].displayCaption==null || sclms[i].displayCaption.equalsIgnoreCase(sclms[i].cellId))
        { sclms[i].setOptions(1,true); continue; }
      String sname=sclms[i].cellId;
      if(sname.equals("year") || sname.equals("month")) {
        sclms[i].setOptions(256,true);
        continue;
      }
      // In entry mode each of the first eight columns gets a lookup dialog found by its flddef
      // display name; in edit mode they are set to option 256 like year and month.
      if(i<8) {
        if(!bUpdate) {
          int j=0;
          for(;j<objFldCols.length;j++) {
            if(sname.equalsIgnoreCase((String)objFldCols[j][0])) { break; }
          }
          if(j>=objFldCols.length) { continue; }
          SelectCodeDialog dlg=getAidByName((String)objFldCols[j][1],(String)objFldCols[j][0]);
          if(dlg!=null) { sclms[i].setAidInputer(dlg); }
          continue;
        }
        sclms[i].setOptions(256,true);
        continue;
      }
      if(!bUpdate) { continue; }
      int j=0;
      for(;j<objFldCols.length;j++) {
        if(sname.equalsIgnoreCase((String)objFldCols[j][0])) { break; }
      }
      if(j>=objFldCols.length) { continue; }
      // In edit mode a user column whose fldflags has bit 0x0400 set also gets option 256.
      if(objFldCols[j][2]!=null && objFldCols[j][2] instanceof Number) {
        int n=((Number)objFldCols[j][2]).intValue();
        if((n&0x0400)>0) {
          sclms[i].setOptions(256,true);
        }
      }
    }

    Object[][] objDispFldCols=JDBC.sqlSelect3("select fldname,dispmode,sourname,targname,stable from consdispdef");
    ErpdataDataWindow.resetTblColumnDsipAttr(thisTable,objDispFldCols);
    ErpdataDataWindow.createTableInternalFrame("报表数据:"+nameReport+":("+DialogPanel.dateValue[0]+"年"+DialogPanel.dateValue[1]+"月)",thisTable);
  }

  /**
   * 生成日期字串
   * @param dateValue 日期数组
   * @return 生成的日期字串
   */
  private static String buildDateTitle(int[] dateValue) {
    // Uses dateValue[0]/[1] as the start year and month and [3]/[4] as the end; a null argument
    // falls back to the shared dialog values, and the title shortens when year or month match.
    if(dateValue==null) { dateValue=DialogPanel.dateValue; }
    String s=null;
    if(dateValue[0]!=dateValue[3]) {
      s=dateValue[0]+"年"+dateValue[1]+"月－"+dateValue[3]+"年"+dateValue[4]+"月";
    } else if(dateValue[1]!=dateValue[4]) {
      s=dateValue[0]+"年"+dateValue[1]+"月－"+dateValue[4]+"月";
    } else {
      s=dateValue[0]+"年"+dateValue[1]+"月";
    }
    return s;
  }

  /**
   * 生成日期Sql
   * @param dateValue 日期数组
   * @param bUseMonth 总帐有月份
   * @return 生成的日期Sql
   */
  private static String buildDateSql(int[] dateValue,boolean bUseMonth) {
    // Across years with months the filter compares year*16+month, which keeps calendar order
    // because months are below 16; year 10 month 11 to year 11 month 2 gives "between 171 and
    // 178".
    if(dateValue==null) { dateValue=DialogPanel.dateValue; }
    String s=null;
    if(dateValue[0]==dateValue[3]) {
      if(!bUseMonth) {
        s="year="+dateValue[0];
      } else if(dateValue[1]==dateValue[4]) {
        s="year="+dateValue[0]+" and month="+dateValue[1];
      } else {
        s="year="+dateValue[0]+" and month between "+dateValue[1]+" and "+dateValue[4];
      }
    } else {
      if(!bUseMonth) {
        s="year between "+dateValue[0]+" and "+dateValue[3];
      } else {
        s="year*16+month between "+(dateValue[0]*16+dateValue[1])+" and "+(dateValue[3]*16+dateValue[4]);
      }
    }
    return s;
  }

  /**
   * 根据用户码获取部门码
   * @param userCode 用户码
   * @return 部门码
   */
  public static String getDeptCode(String userCode) {
    // Takes the department code as the user code's first codelen characters, codelen being level 1
    // of codelevl for tblid 9; with codelen 4, "0102007" gives "0102", and a failed lookup or a
    // codelen not shorter than the code returns the whole code.
    if(userCode==null) {
      userCode=ErpdataConfig.currentConfig.curUserCode;
    }
    if(userCode==null) { return null; }
    int cln=userCode.length();
    if(cln<=0) { return userCode; }
    int deptCodeLen=0;
    try {
      deptCodeLen=JDBC.sqlSelectInt("select codelen from codelevl where tblid=9 and levlid=1");
    } catch(Exception ex) { return userCode; }
    if(deptCodeLen<=0 || deptCodeLen>=cln) { return userCode; }
    return userCode.substring(0,deptCodeLen);
  }

  /**
   * 返回查询条件Sql
   * @param addSql 增加条件Sql
   * @param bUseMonth 总帐有月份
   * @return 查询条件Sql
   */
  private static final String buildSqlFilter(String addSql,boolean bUseMonth) {
    // Builds " where <date> [and limit] [and department] [and codeN ...] [and addSql]"; like
    // getExtBCodeFilter, it trims bcodeSelected in place and resets "%" to "".
    String s=" where "+buildDateSql(null,bUseMonth);
    bcodeSelected=bcodeSelected==null ? "" : bcodeSelected.trim();
    String bLimit=ErpdataConfig.currentConfig.curBCodeLimit;
    if(bLimit!=null && bLimit.length()>0) {
      s=s+" and ("+Utilities.filterFormat(" or ","bcode like '%0%'",null,bLimit,true)+" )";
    }
    if(bcodeSelected==null || bcodeSelected.equals("%")) { bcodeSelected=""; }
    if(bcodeSelected.length()>0) {
      String s2=bcodeSelected;
      // Both prefixes are four characters, so "当前部门%" becomes the current user's department code
      // followed by "%".
      if(s2.startsWith("当前人员")) {
        s2=ErpdataConfig.currentConfig.curUserCode+s2.substring(4);
      } else if(s2.startsWith("当前部门")) {
        s2=getDeptCode(ErpdataConfig.currentConfig.curUserCode)+s2.substring(4);
      }
      s=s+" and ("+Utilities.filterFormat(" or ","bcode like '%0'",null,sqlLiteralText(s2),true)+" )";
    }
    for(int i=0;i<4;i++) {
      if(codeSelected[i]==null || codeSelected[i].trim().equals("%")) { continue; }
      s=s+" and ("+Utilities.filterFormat(" or ","code"+(i+1)+" like '%0'",null,sqlLiteralText(codeSelected[i]),true)+")";
    }
    if(addSql!=null) { s+=" and "+addSql; }
    return s;
  }

  /**
   * 生成查询SQL语句
   * @param bIsSum 是否汇总
   * @param addSql 增加条件Sql
   * @return 查询SQL语句
   */
  private static final String buildQuerySql(boolean bIsSum,String addSql) throws SQLException {
    // Detail mode selects the checked sort fields in columnSorted order; sum mode selects the
    // checked group fields, then each checked sum field as "sum(table.f) as f", and groups by the
    // group fields; ORDER BY uses column positions 1..num_columnGroup.
    String field;
    // 分组打印准备工作
    if(bGroupPrintDetail) {
      // Reset before building, so a query with no main code field leaves these pieces empty rather
      // than holding the last report's values.
      szAfterPrixSql="";
      szPrixSql="";
      szDistictMainCodeSql="";
    }
    szColGroup=(numGroup==0) ? null : new String[numGroup];
    
    // 先写入Select子句的字段串
    String qry=null;
    String qry_pre = "select fldid,fldname,flddisplayname from flddef where tblid="+idReport;
    String tablename=Utilities.intToStr2(idReport-700,"sncons_");
    Object[][] objFldCols=JDBC.sqlSelect3(qry_pre);
    // Same month test as generation: a "?" display name on the second field means the table has no
    // month column.
    boolean bMonth=!"?".equals(objFldCols[1][2]);
    String szMainCodeField=null;
    String szSelectFld=null;
    String szSelectGroup=null;
    int num_columnGroup=0;
    if(!bIsSum) {
      for(int i=0;i<columnSorted.length;i++) {
        for(int j=0;j<objFldCols.length;j++) {
          int k=((Number)objFldCols[j][0]).intValue();
          if(k==columnSorted[i] && sortChecked[i]) { //排序
            field=objFldCols[j][1].toString();
            // In detail mode the main code field is the first sorted field with fldid 3..99, and
            // only fields below 100 count toward the ORDER BY positions.
            if(k>2 && k<100) {
              if(szMainCodeField==null) { szMainCodeField=field; }
            }
            if(szSelectFld==null) { szSelectFld=field; }
            else { szSelectFld=szSelectFld+","+field; }
            if(k<100) { num_columnGroup++; }
          } 
        }
      }
    } else { //按分组汇总
      int n0=0;
      for(int i=0;i<columnGrouped.length;i++) {
        for(int j=0;j<objFldCols.length;j++) {
          int k=((Number)objFldCols[j][0]).intValue();
          if(k==columnGrouped[i] && groupChecked[i]) {
            field=objFldCols[j][1].toString();
            if(szMainCodeField==null) { szMainCodeField=field;  }
            if(szSelectFld==null) { szSelectFld=field; }
            else { szSelectFld=szSelectFld+","+field; }
            if(szColGroup!=null && n0<numGroup) { szColGroup[n0++]=field; }
            if(szSelectGroup==null)  { szSelectGroup=field; }
            else { szSelectGroup=szSelectGroup+","+field; }
            num_columnGroup++;
          } 
        }
      }
      // With two grouped fields this yields "order by 1,2,3", where 3 is the first sum column.
      num_columnGroup++; //排序还包括第一个汇总列
      for(int i=0;i<columnSumed.length;i++) {
        for(int j=0;j<objFldCols.length;j++) {
          if(((Number)objFldCols[j][0]).intValue()==columnSumed[i] && sumChecked[i])
          {
            String _sum=objFldCols[j][1].toString();
            _sum="sum("+tablename+'.'+_sum+") as "+_sum;
            if(szSelectFld==null)  { szSelectFld=_sum; }
            else { szSelectFld=szSelectFld+","+_sum; }
          }
        }
      }
    }
    // Returns null when nothing was selected; innerQueryData then does nothing.
    if(szSelectFld==null) { return null; }
    String szWhereFld=buildSqlFilter(addSql,bMonth);

    qry="select "+szSelectFld //Select子句
       +" from "+tablename //FROM子句
       +szWhereFld; //where子句
    if(bGroupPrintDetail && szMainCodeField!=null) {
      szDistictMainCodeSql="select distinct "+szMainCodeField+" from "+tablename
       +szWhereFld;
    }
    if(bGroupPrintDetail && szMainCodeField!=null) {
        // With main field bcode and code 01, innerQueryData later produces "<qry> and
        // (bcode='01')" followed by the saved group/order tail.
        szPrixSql=qry+" and ("+szMainCodeField;
    }
    String szEndSql="";
    if(szSelectGroup!=null) { //GROUP BY子句
      szEndSql=szEndSql+" group by "+szSelectGroup;
    }
    if(num_columnGroup>0) { //ORDER BY子句
      szEndSql=szEndSql+" order by ";
      for(int child=1;child<=num_columnGroup;child++) {
        if(child>1) { szEndSql=szEndSql+","; }
        szEndSql+=String.valueOf(child);
      }
    }
    qry+=szEndSql;
    if(bGroupPrintDetail && szMainCodeField!=null) { szAfterPrixSql=szEndSql; }
    if(MainApp.isDebug) Message.out.println(qry);
    return qry;
  }

  /**
   * For each checked grouped key field (fldid 3 as slot 0, 5..8 as slots 1..4) with a query level
   * of 0 or more, returns {field name, int[] code lengths}; null when none qualify.
   */
  private static Object[][] getQryLevlInfo() {
    Object[][] rc=null;
    int cinx=0;
    int qry=0;
    int[] bcinx=new int[5];
    for(int i=0;i<columnGrouped.length;i++) {
      if(!groupChecked[i]) { continue; }
      if(columnGrouped[i]!=3 && (columnGrouped[i]<5 || columnGrouped[i]>8))
        { continue; }
      int k;
      k=columnGrouped[i]==3 ? 0 : columnGrouped[i]-4;
      qry=codeQryLevel[k];
      if(qry<0) { continue; }
      bcinx[cinx]=k; cinx++;
    }
    if(cinx==0) { return rc; }
    rc=new Object[cinx][2];
    String fldQry="select fldid,fldname from flddef where tblid="+idReport;
    Object[][] fldRs=null;
    try {
      fldRs=JDBC.sqlSelect3(fldQry);
    } catch(Exception fldex) { Message.out.println(fldex); }
    for(int k=0;k<cinx;k++) {
      for(int i=0;i<columnGrouped.length;i++) {
        if(!groupChecked[i]) { continue; }
        if(columnGrouped[i]!=3 && (columnGrouped[i]<5 || columnGrouped[i]>8))
          { continue; }
        int m;
        m=columnGrouped[i]==3 ? 0 : columnGrouped[i]-4;
        qry=codeQryLevel[m];
        if(bcinx[k]!=m) { continue; }
        if(qry<0) { continue; }
        for(int j=0;j<fldRs.length;j++) {
          if(((Number)fldRs[j][0]).intValue()==columnGrouped[i] )
          { rc[k][0]=(String)fldRs[j][1]; break; }
        }
        int len=0;
        for(int j=0;j<16;j++) {
          if(codeLevLength[m][j]<=0) { break; }
          len++;
        }
        Object lenobj=null;
        // Step mode returns cumulative lengths for levels 0..qry, so level lengths {2,2,3} with
        // qry 2 give {2,4,7}; otherwise the single total {7}.
        if(bCodeStepQry[m]) {
          lenobj=new int[qry+1];
          for(int zzk=0;zzk<=qry;zzk++) {
            ((int[])lenobj)[zzk]=codeLevLength[m][zzk];
            if(zzk>0) { ((int[])lenobj)[zzk]=((int[])lenobj)[zzk]+((int[])lenobj)[zzk-1]; }
          }
        } else {
          lenobj=new int[1];
          for(int zzk=0;zzk<=qry;zzk++) {
            ((int[])lenobj)[0]+=codeLevLength[m][zzk];
          }
        }
        rc[k][1]=lenobj;
        break;
      }
    }
    return rc;
  }
  
  /**
   * 查询报表数据
   */
  public static final void queryReportData() throws SQLException,DataSetException {
    queryReportData(false,false);
  }

  /**
   * 查询报表汇总数据
   */
  public static final void queryTotalReportData() throws SQLException,DataSetException  {
    queryReportData(true,false);
  }

  /**
   * 打印报表数据
   */
  public static final void printReportData() throws SQLException,DataSetException {
    queryReportData(false,true);
  }

  /**
   * 打印报表汇总数据
   */
  public static final void printTotalReportData() throws SQLException,DataSetException  {
    queryReportData(true,true);
  }
 
  /**
   * These variants skip the dialog by passing showText, which is then loaded as the dialog's
   * parameters, along with an explicit year/month range.
   */
  public static final void queryReportDetailData(boolean bIsPrint,int yy,int mm,int yy1,int mm1,String showText
    ,String gpSet,String showSet) throws SQLException,DataSetException
  {
    queryReportData(false,bIsPrint,showText,gpSet,yy,mm,yy1,mm1,showSet);
  }

  public static final void queryReportDetailData(int yy,int mm,int yy1,int mm1,String showText)
    throws SQLException,DataSetException
  {
    queryReportData(false,false,showText,null,yy,mm,yy1,mm1,null);
  }
  
  public static final void queryReportTotalData(boolean bIsPrint,int yy,int mm,int yy1,int mm1,String showText
    ,String gpSet,String showSet) throws SQLException,DataSetException
  {
    queryReportData(true,bIsPrint,showText,gpSet,yy,mm,yy1,mm1,showSet);
  }

  public static final void queryReportTotalData(int yy,int mm,int yy1,int mm1,String showText)
    throws SQLException,DataSetException
  {
    queryReportData(true,false,showText,null,yy,mm,yy1,mm1,null);
  }

  /**
   * 查询报表汇总数据
   * @param bIsSum 是否汇总
   * @param bIsPrint 是否打印
   */
  public static final void queryReportData(boolean bIsSum,boolean bIsPrint) throws SQLException,DataSetException {
    queryReportData(bIsSum,bIsPrint,null,null,0,0,0,0,null);
  }

  /**
   * Shows the query dialog, or with a non-null showText runs it hidden with the given dates and
   * takes its parameters from showText, then builds the SQL, adds gpSet as an extra condition and
   * shows or prints the result.
   */
  public static final void queryReportData(boolean bIsSum,boolean bIsPrint,String showText,String gpSet,int yy,int mm
    ,int yy1,int mm1,String showSet) throws SQLException,DataSetException
  {
    String titlePhrase=null;
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    boolean n=showText!=null;
    tdlg.nonShow=n;
    if(n) {
      DialogPanel.dateValue[0]=yy;
      DialogPanel.dateValue[1]=mm;
      DialogPanel.dateValue[3]=yy1;
      DialogPanel.dateValue[4]=mm1;      
    }
    tdlg.initForQueryReport(bIsSum,bIsPrint);
    titlePhrase="报表"+(bIsSum ? "汇总" : "")+(bIsPrint ? "打印" : "查询");
    n=tdlg.showDialog(titlePhrase)==0;
    if(showText!=null) {
      if(!tdlg.loadParameterThenExit(showText)) { return; }
    } else if(!n) { return; }
    // Inverted printing only applies to summaries; it is switched off for detail queries.
    bPrintChange=bPrintChange && bIsSum;
    
    String szAddSql=tdlg.getExtSqlFilter();
    if(szAddSql!=null && szAddSql.length()>0) {
      // Tokens in the extra filter take the range's end year and end month ([3], [4]), not the
      // start.
      if(szAddSql.indexOf("本年")>0) {
        szAddSql=ReplaceStr(false,szAddSql,"本年",DialogPanel.dateValue[3]+"",1,"",0,0,null);
      }
      if(szAddSql.indexOf("THEYEAR")>0) {
        szAddSql=ReplaceStr(false,szAddSql,"THEYEAR",DialogPanel.dateValue[3]+"",1,"",0,0,null);
      }
      if(szAddSql.indexOf("本月")>0) {
        szAddSql=ReplaceStr(false,szAddSql,"本月",DialogPanel.dateValue[4]+"",1,"",0,0,null);
      }
      if(szAddSql.indexOf("THEMONTH")>0) {
        szAddSql=ReplaceStr(false,szAddSql,"THEMONTH",DialogPanel.dateValue[4]+"",1,"",0,0,null);
      }
    }
    String qry=ErpExrApp.buildQuerySql(bIsSum,szAddSql);
    if(gpSet!=null && gpSet.length()>0) {
      qry=GetSqlAtferAddCond(qry,gpSet);
    }
    innerQueryData(bIsSum,bIsPrint,qry,DialogPanel.dateValue,showSet);
  }

  /**
   * Splices a condition in before GROUP or ORDER: "select a from t where y=1 order by 1" plus
   * "c=2" gives "select a from t where y=1 and c=2 order by 1"; only tabs are turned into spaces
   * in the result, and keywords are found in a lower-cased copy.
   */
  public static final String GetSqlAtferAddCond(String qry,String szAddCond) {
    if(qry==null || szAddCond==null || szAddCond.length()==0) { return qry; }
    String qstr=qry.replace('\t',' ');
    String lqstr=qstr.toLowerCase();
    String s;
    String s1;
    int z0=lqstr.indexOf(" where ");
    int z1=lqstr.indexOf(" group ");
    if(z1<0) { z1=lqstr.indexOf(" order "); }
    int z5=lqstr.indexOf(" from ");
    if(z1>0) { s=qstr.substring(0,z1); s1=qstr.substring(z1); } //group by,order by从查询语句中分离出来
    else { s=qstr; s1=""; }
    s+=z0<=0 ? " where " : " and ";
    s+=szAddCond;
    qry=s+s1; //qry为重组后语句
    return qry;
  }

  /**
   * 读上报数据
   */
  public static final void readDiskRptData() throws SQLException,DataSetException,FileNotFoundException,IOException {
    rwDiskRptData(true);
  }

  /**
   * 生成上报数据
   */
  public static final void writeDiskRptData() throws SQLException,DataSetException,FileNotFoundException,IOException {
    rwDiskRptData(false);
  }

  /**
   * 读或生成上报数据
   * @param bReadFile 是否为读上报数据
   */
  private static final void rwDiskRptData(boolean bReadFile) throws SQLException,DataSetException,FileNotFoundException,IOException {
    // Reading imports a whole file through DataCopyX; writing exports the current report for the
    // start year, months [1]..[4] and the selected department, with a description naming the
    // report and period.
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    tdlg.dealDataDisk(bReadFile);
    if(tdlg.showDialog((bReadFile ? "读" : "生成")+"上报数据")!=0) { return; }
    String fileName=tdlg.getFileName();
    String descr=null;
    if(bReadFile) {
      DataCopy.DataCopyX dcpx=new DataCopy.DataCopyX();
      dcpx.fromFileName=fileName;
      dcpx.dataCopy();
    } else {
      String tt=DialogPanel.dateValue[0]+"年";
      if(DialogPanel.dateValue[1]==DialogPanel.dateValue[4]) { tt+=DialogPanel.dateValue[1]+"月"; }
      else { tt+=DialogPanel.dateValue[1]+"-"+DialogPanel.dateValue[4]+"月"; }
      descr="上报数据(表名:"+nameReport+" 日期:"+tt+")";
      DataCopy.DataCopyX dcpx=new DataCopy.DataCopyX();
      dcpx.tableId=new int[] { idReport };
      dcpx.yearFrom=dcpx.yearTo=DialogPanel.dateValue[0];
      dcpx.monthFrom=DialogPanel.dateValue[1];
      dcpx.monthTo=DialogPanel.dateValue[4];
      dcpx.bcodeSelected=bcodeSelected;
      dcpx.toFileName=fileName;
      dcpx.exportToFileDesc=descr;
      dcpx.dataCopy();
    }
    return;
  }

  /**
   * 获取表中数据并按汇总修正公式修正各列
   * @param qry 查询语句
   * @return 修正后的数据集
   * @throws SQLException
   * @throws DataSetException
   * @throws Exception
   */
  private static TableDataSet getAdjustDataSet(String qry) throws SQLException,DataSetException,Exception {
    // Runs the query into a TableDataSet and, for every row, evaluates each column's flddef
    // fldtext formula, writing numeric results back into that column and posting the row.
    TableDataSet ds=ErpdataDataWindow.getTableDataSet(null,qry);
    if(ds==null || ds.getRowCount()==0) { return ds; }
    ds.first();
    Object[][] objFldCols=JDBC.sqlSelect3("select fldid,fldname,flddisplayname,fldtext from flddef where tblid="+(idReport)+" order by fldid");
    int cnt=ds.getColumnCount();
    String[] fieldFormula=new String[cnt];
    String[] fieldName=new String[cnt];
    for(int i=0;i<cnt;i++) {
      fieldFormula[i]=null;
      Column c=ds.getColumn(i);
      String dbName=c.getColumnName();
      int j=0;
      for(;j<objFldCols.length;j++) {
        if(dbName.equalsIgnoreCase((String)objFldCols[j][1])) { break; }
      }
      if(j>=objFldCols.length) { continue; }
      if(objFldCols[j][3]==null) { continue; }
      fieldFormula[i]=((String)objFldCols[j][3]).trim();
      fieldName[i]=dbName;
    }
    ProgressBar pb=new ProgressBar("正在进行公式修正...");
    Tac tac=new Tac();
    tac.setRwObjectFromDataSet(ds,false);
    for(int j=0;j<objFldCols.length;j++) {
      String s=(String)objFldCols[j][2];
      if(s==null || s.length()==0 || s.equals("?") ) { continue; }
      String dbn=(String)objFldCols[j][1];
      // Here display names map to plain lower-case column names without "$", since the formula
      // works on the dataset row.
      tac.defineMacro(s,dbn.toLowerCase());
    }
    pb.dispose();
    Variant vt=new Variant();
    do {
      for(int i=0;i<cnt;i++) {
        if(fieldFormula[i]==null || fieldFormula[i].length()==0) { continue; }
        // A formula that fails to parse returns the dataset at once, with earlier rows already
        // adjusted and later rows untouched.
        if(!tac.yaccParse(fieldFormula[i])) { return ds; }
        if(tac.execute()) {
          Object result=tac.getExprValue();
          if(result instanceof Number) {
            Utilities.setNumberToDataSetColumn(ds,fieldName[i],(Number)result);
          }
        }
      }
      ds.post();
    } while(ds.next());
    tac.close();
    return ds;
  }

  /**
   * Empty or null selections become "%", so THEBCODE and THECODEn macros always hold a pattern.
   */
  private static final String getFactFldCon(String fldCon) {
    if(fldCon!=null && fldCon.length()!=0) { return fldCon; }
    return "%";
  }

  /**
   * 转换为SQL字符串常量内容(单引号加倍)
   * @param s 字串
   * @return 转换后的字串
   */
  private static String sqlLiteralText(String s) {
    // Doubles single quotes so the text can sit inside a SQL string literal: "a'b" becomes "a''b".
    return s==null ? null : s.replace("'","''");
  }

  /**
   * 设置报表缺省宏
   * @param dtc
   * @param sDateBetween
   */
  static void setTacDefaultMarco(Tac dtc,String sDateBetween) {
    // THEYEAR and THEMONTH are only defined when the start and end year, or month, are equal;
    // otherwise formulas see them undefined.
    if(dtc==null) { return; }
    dtc.defineStrMacro("报表名",nameReport);
    dtc.defineStrMacro("年月",sDateBetween);
    dtc.defineMacro("报表号",idReport);
    dtc.defineMacro("小计数",numGroup);
    dtc.defineMacro("分页数",numPage);      
    if(DialogPanel.dateValue!=null) {
      dtc.defineMacro("年1",DialogPanel.dateValue[0]);
      dtc.defineMacro("月1",DialogPanel.dateValue[1]);
      dtc.defineMacro("年2",DialogPanel.dateValue[3]);
      dtc.defineMacro("月2",DialogPanel.dateValue[4]);
      if(DialogPanel.dateValue[0]==DialogPanel.dateValue[3]) { dtc.defineMacro("THEYEAR",DialogPanel.dateValue[0]); }
      if(DialogPanel.dateValue[1]==DialogPanel.dateValue[4]) { dtc.defineMacro("THEMONTH",DialogPanel.dateValue[1]); }
    }
    dtc.defineStrMacro("THEBCODE",getFactFldCon(bcodeSelected));
    for(int i=0;i<4;i++) {
      dtc.defineStrMacro("THECODE"+(i+1),getFactFldCon(codeSelected[i]));
    }
    return;
  }

  /**
   * 查询数据
   * @param bIsSum 是否汇总
   * @param bIsPrint 是否打印
   * @param qry 查询SQL语句
   */
  private static final void innerQueryData(boolean bIsSum,boolean bIsPrint,String qry
      ,int[] dateValue,String pformat)
   throws SQLException,DataSetException
  {
    // Builds a query grid from qry and either shows it in a frame, prints it through the grid when
    // option bit 1 is set, or fills a Print layout, once per distinct main code when group
    // printing is on.
    if(qry==null) { return; }
    if(MainApp.isDebug) Message.out.println(qry);
    Object[][] objFldCols=null;
    String titlePhrase=null;
    titlePhrase="报表"+(bIsSum ? "汇总" : "")+(bIsPrint ? "打印" : "查询");
    Object[][] objDispFldCols=null;
    try {
      objDispFldCols=JDBC.sqlSelect3("select fldname,dispmode,sourname,targname,stable from consdispdef");
      objFldCols=JDBC.sqlSelect3("select fldname,flddisplayname from flddef where tblid="+(idReport)+" order by fldid");
    } catch(Exception nociex) { }

    // 处理分级查询操作
    Object[][] qryLevlInfo=null;
    if(bIsSum && bStepQuery) {
      qryLevlInfo=getQryLevlInfo();
    }
    String pName;

    if(bPrintChange) { pName=nameReport+"-倒置"; }
    else { pName=nameReport+(bIsSum ? "汇总" : "明细"); }
    GridTable thisTable=null;
    try {
      int fldStartEd=1;
      // Leading column count passed to createQueryTable: 9 normally, 11 when option bit 2 is set.
      fldStartEd+=(sysOption&2)==0 ? 0 : 2;
      fldStartEd+=8;
      // Summaries under option bit 4 go through getAdjustDataSet; other cases build from SQL,
      // except a plain print with no groups, step query, bit 1 or inversion, which leaves
      // thisTable null so printing reads the SQL directly.
      if(bIsSum && (sysOption&4)>0) {
        TableDataSet ds=getAdjustDataSet(qry);
        if(ds!=null) {
          thisTable=ErpdataDataWindow.createQueryTable(ds,new String[]{"id","rowid"},
            objFldCols,objDispFldCols,0,numGroup,null
            ,-1,null,fldStartEd,bStepQuery,qryLevlInfo);
        }
      } else if(!bIsPrint || numGroup>0 || bStepQuery || (sysOption&1)>0 || bPrintChange) {
        thisTable=ErpdataDataWindow.createQueryTable(null,qry,new String[]{"id","rowid"},
          objFldCols,objDispFldCols,groupOffset,numGroup,null
          ,-1,null,fldStartEd,bStepQuery,qryLevlInfo);
      }
    } catch(Exception ex) { ex.printStackTrace(Message.out); return; }
    if(!bIsPrint) {
      if(thisTable!=null) {
        if(pformat!=null) {
          thisTable.setPrintFormatName(7,1,pformat+"/"+pformat+":%");
        } else if((sysOption&1)==0) {
          thisTable.setPrintFormatName(7,1,pName+"/"+pName+":%");
        }
        try {
          // An optional "<report>-[查询公式]" formula is attached to the grid for event handling and
          // popup menus, and the data-opened hook is fired again so it sees the loaded rows.
          String s=Erpdata.getDefContent(null,7
            ,2
            ,nameReport+"-[查询公式]"
          );
          if(s!=null) {
            Tac qryTac=new Tac();
            qryTac.addDefaultGlobalVar("thisTable",thisTable);
            qryTac.yaccParse(s);
            thisTable.registerInterposeTac(qryTac);
            thisTable.addPopupMenuByTac(qryTac);
            thisTable._onDataSetOpened();
          }
        } catch(Exception x) { x.printStackTrace(); }
        thisTable.setPrintMarco("本年",new Integer(dateValue[0]));
        thisTable.setPrintMarco("THEYEAR",new Integer(dateValue[0]));
        thisTable.setPrintMarco("年1",new Integer(dateValue[0]));
        thisTable.setPrintMarco("月1",new Integer(dateValue[1]));
        thisTable.setPrintMarco("本月",new Integer(dateValue[1]));
        thisTable.setPrintMarco("THEMONTH",new Integer(dateValue[1]));
        thisTable.setPrintMarco("年2",new Integer(dateValue[3]));
        thisTable.setPrintMarco("月2",new Integer(dateValue[4]));
        thisTable.setPrintMarco("报表名",nameReport);
        thisTable.setPrintMarco("报表号",new Integer(idReport));
        thisTable.setPrintMarco("thisTable",thisTable);
        thisTable.setPrintMarco("主表",thisTable);
        ErpdataDataWindow.createTableInternalFrame(titlePhrase+":"+nameReport+":("+buildDateTitle(dateValue)+")",thisTable);
      }
      return;
    } //not print
    if((sysOption&1)>0) {
      if(thisTable!=null) {
        thisTable.print(numGroup,numPage,33,nameReport+":("+buildDateTitle(dateValue)+")");
      }
      return;
    }

    Print printObj=new Print(null);
    String dateBetween=buildDateTitle(dateValue);
    setTacDefaultMarco(printObj,dateBetween);
    printObj.addDefaultGlobalVar("thisTable",thisTable);
    printObj.addDefaultGlobalVar("主表",thisTable);
    int rw;
    if(thisTable==null) { rw=printObj.setRwObjectFromSql(qry,null); }
    else if(bPrintChange) {
      // An inverted print drives the layout from a one-row dummy dataset and passes the grid's row
      // count as 总列数; three rows give 3.
      TableDataSet td=new TableDataSet();
      td.addColumn("col",3);
      td.open();
      td.insertRow(false);
      td.setShort(0,(short)0);
      rw=printObj.setRwObjectFromDataSet(td,true);
      int i=0;
      DataSet ds=thisTable.getDataSet();
      if(ds.getRowCount()>0) {
        ds.first(); i++;
        while(ds.next()) { i++; }
      }
      printObj.defineMacro("总列数",i);
    } else {
      rw=printObj.setRwObjectFromTable(thisTable,true,true);
    }
    if(bGroupPrintDetail) {
      if(MainApp.isDebug) Message.out.println(szDistictMainCodeSql);
      Object[] szBCodeS=JDBC.sqlSelect2(szDistictMainCodeSql);
      if(szBCodeS==null) { return; }
      // Each distinct main code re-opens the print source with its own query, so printObj is
      // closed first and field names are registered again.
      for(int j=0;j<szBCodeS.length;j++) {
        qry=szPrixSql+"='"+sqlLiteralText((String)szBCodeS[j])+"')"; qry+=(szAfterPrixSql);
        if(MainApp.isDebug) Message.out.println(qry);
        printObj.close();
        rw=printObj.setRwObjectFromSql(qry,null);
        if(objFldCols!=null) {
          for(int i=0;i<objFldCols.length;i++) {
            String fldName=(String)objFldCols[i][0];
            String fldDisplay=(String)objFldCols[i][1];
            if(fldDisplay==null || fldDisplay.equals("?")) { continue; }
            printObj.addRwName(rw,fldDisplay,fldName);
            if(i<8) { //编码字段
              SelectCodeDialog dlg=null;
              // A key field whose consdispdef row names a source, target and table gets a
              // code-to-name map, published as "<name>名" and "<name>全名" with a trailing 码 dropped,
              // so "部门码" gives "部门名" and "部门全名".
              for(int z1=0;z1<objDispFldCols.length;z1++) {
                if(!fldDisplay.equals(objDispFldCols[z1][0])) { continue; }
                if(objDispFldCols[z1][2]==null || objDispFldCols[z1][3]==null || objDispFldCols[z1][4]==null) { continue; }
                CodeNameSqlMap mCodeName=new CodeNameSqlMap();
                try {
                  mCodeName.setDataSource(null,"select "+(String)objDispFldCols[z1][2]
                    +","+(String)objDispFldCols[z1][3]
                    +" from "+(String)objDispFldCols[z1][4]
                    +" order by "+(String)objDispFldCols[z1][2],(String)objDispFldCols[z1][2]);
                  int rwname=printObj.setRwObject(mCodeName,true);
                  String ttext;
                  if(fldDisplay.endsWith("码")) { ttext=fldDisplay.substring(0,fldDisplay.length()-1); }
                  else { ttext=fldDisplay; }
                  printObj.addRwName(rwname,ttext+"名",rw+"."+fldName);
                  printObj.addRwName(rwname,ttext+"全名",rw+".*"+fldName);
                } catch(Exception mx) {
                }
                break;
              }
            }
            continue;
          }
        }

        try {
          // A missing print format stops the whole group print without preview.
          if(!printObj.loadFromDef(7,1
           ,pformat!=null ? pformat : pName+"%")) { return; }
          printObj.preparePrint(false);
          printObj.close();
          Tac pdlTac;
          // 附加表打印
          String addName=nameReport+"-附加明细表";
          // An optional "<report>-附加明细表" formula runs after each group, with the print object,
          // GROUPDETAIL and the current 分组码.
          String s=Erpdata.getDefContent(null
            ,7
            ,0
            ,addName
          );
          if(s!=null && s.length()>0) {
            pdlTac=new Tac();
            pdlTac.addDefaultGlobalVar("print",printObj);
            pdlTac.defineMacro("GROUPDETAIL",bGroupPrintDetail ? 1 : 0);
            pdlTac.defineStrMacro("分组码",(String)szBCodeS[j]);
            setTacDefaultMarco(pdlTac,dateBetween);
            if(pdlTac.yaccParse(s)) {
              pdlTac.execute();
              pdlTac.close();
            }
          }
        } catch(Exception ex) { ex.printStackTrace(Message.out); }
      }
      printObj.preview(nameReport); return;
    }


    if(objFldCols!=null) {
      // In inverted printing display names only become string macros naming the columns; no read
      // names or code maps are registered.
      if(bPrintChange) {
        for(int i=0;i<objFldCols.length;i++) {
          String fldName=(String)objFldCols[i][0];
          String fldDisplay=(String)objFldCols[i][1];
          if(fldDisplay==null || fldDisplay.equals("?")) { continue; }
          printObj.defineStrMacro(fldDisplay,fldName);
        }
      } else
      for(int i=0;i<objFldCols.length;i++) {
        String fldName=(String)objFldCols[i][0];
        String fldDisplay=(String)objFldCols[i][1];
        if(fldDisplay==null || fldDisplay.equals("?")) { continue; }
        printObj.addRwName(rw,fldDisplay,fldName);
        if(i<8) { //编码字段
          SelectCodeDialog dlg=null;
          for(int z1=0;z1<objDispFldCols.length;z1++) {
            if(!fldDisplay.equals(objDispFldCols[z1][0])) { continue; }
            if(objDispFldCols[z1][2]==null || objDispFldCols[z1][3]==null || objDispFldCols[z1][4]==null) { continue; }
            CodeNameSqlMap mCodeName=new CodeNameSqlMap();
            try {
              qry="select "+(String)objDispFldCols[z1][2]
                +","+(String)objDispFldCols[z1][3]
                +" from "+(String)objDispFldCols[z1][4]
                +" order by "+(String)objDispFldCols[z1][2];
              if(MainApp.isDebug) Message.out.println(qry);
              mCodeName.setDataSource(null,qry,(String)objDispFldCols[z1][2]);
              int rwname=printObj.setRwObject(mCodeName,true);
              String ttext;
              if(fldDisplay.endsWith("码")) { ttext=fldDisplay.substring(0,fldDisplay.length()-1); }
              else { ttext=fldDisplay; }
              printObj.addRwName(rwname,ttext+"名",rw+"."+fldName);
              printObj.addRwName(rwname,ttext+"全名",rw+".*"+fldName);
            } catch(Exception mx) {
            }
            break;
          }
        }
        continue;
      }
    }
    try {
      String addName=nameReport+"-附加明细表";
      String s=Erpdata.getDefContent(null,7
       ,0
       ,addName
      );
      // Without group printing the format comes from definition group 0 rather than 7, by explicit
      // name or by the report name with a "%" suffix.
      if(pformat!=null) {
        if(!printObj.loadFromDef(0,1,pformat)) { return; }
      } else {
        if(!printObj.loadFromDef(0,1,pName+"%")) { return; }
      }
      // With no appended formula the layout is previewed under the report's print name; otherwise
      // the formula runs first and the preview uses the report name.
      if(s==null || s.length()==0) {
        printObj.preparePrint();
        printObj.preview(pName);
      } else {
        printObj.preparePrint(false);
        printObj.close();
        Tac pdlTac=new Tac();
        pdlTac.addDefaultGlobalVar("print",printObj);
        pdlTac.defineMacro("GROUPDETAIL",bGroupPrintDetail ? 1 : 0);
        setTacDefaultMarco(pdlTac,dateBetween);
        if(pdlTac.yaccParse(s)) {
          pdlTac.execute();
          pdlTac.close();
        }
        printObj.preview(nameReport);
      }
    } catch(Exception ex) { ex.printStackTrace(Message.out); }
  }

  /**
   * 设置本地选项
   */
  public static void setSystemOptions() {
    // Options are reloaded only when the option dialog reports a change; a failure to store them
    // is ignored.
    if(SysOptionDlg.setCurrentOptions()) {
      try {
        MainApp.updateAppOptions(7);
      } catch(Exception ex) {}
      loadSystemOptions();
    }
    return;
  }

  /**
   * 初始本地选项
   */
  public static void loadSystemOptions() {
    // Reads option group 200: item 1 into sysOption, item 2 as the share field name, item 3 as
    // fixed macros, one "name:value" per line.
    sysOption=MainApp.getAppIntOption(200
      ,1);
    szShareFldName=MainApp.getAppOptionAsText(200
      ,2);
    if(szShareFldName==null || szShareFldName.length()==0) { szShareFldName="cyval2"; }
    String fixedMacro=MainApp.getAppOptionAsText(200
      ,3);
    if(fixedMacro==null || fixedMacro.trim().length()<=0) { return; }
    if(sysFixedMacro==null ) { sysFixedMacro=new Hashtable(); }
    // 每行一个宏: 名字:值
    String s1=fixedMacro;
    // Each line's leading whitespace is skipped (this also eats the '\n' of a CRLF pair) and "部门:
    // 01" stores key "部门" with the value "\"01\"", trimmed and quoted; the first line without a
    // ':' after its first character stops parsing.
    while(s1!=null) {
      int len=s1.length();
      if(len<=0) { break; }
      int zi=0;
      for(zi=0;zi<len;zi++) {
        if(" \t\r\n".indexOf(s1.charAt(zi))<0) { break; }
      }
      if(zi>0) { s1=s1.substring(zi); }
      zi=s1.indexOf('\r');
      if(zi<0) { zi=s1.indexOf('\n'); }
      String lns1;
      if(zi<0) { lns1=s1; s1=null; }
      else { lns1=s1.substring(0,zi); s1=s1.substring(zi+1); }
      zi=lns1.indexOf(':');
      if(zi<=0) { break; }
      sysFixedMacro.put(lns1.substring(0,zi)
        ,"\""+lns1.substring(zi+1).trim()+"\"");
    }
    return;
  }

  /**
   * 安装本地选项
   */
  public static void installSysOption() throws SQLException {
    // After confirmation, replaces option group 200 with its three defaults: the flag menu, the
    // share field name and the fixed macro text.
    int n=Message.showQuestionDialog("提示","重新安装选项");
    if(n!=0) { return; }
    JDBC.executeSqlUpdate("delete from sysoptions2 where grp=200");
    JDBC.executeSqlUpdate("insert into sysoptions2 values(200,1"
      +",'MENUOPTION','报表选项',4,0"
      +",'使用缺省打印格式;"
      +"查询时不显示相同列值;"
      +"汇总修正公式;"
      +"有附加表打印;据录入或修改时不执行重计算;分部门计算报表;计算报表时不执行报表重计算公式')");
    JDBC.executeSqlUpdate("insert into sysoptions2 values(200,2"
      +",'MENUOPTION','分摊比例字段',0,0,' ')");
    JDBC.executeSqlUpdate("insert into sysoptions2 values(200,3"
      +",'MENUOPTION','系统宏',0,1,'')");
    Message.showInformationDialog("提示","选项安装成功!");
    return;
  }

  /**
   * 设置录入方式
   */
  public static void inputSetup() throws DataSetException,SQLException {
    GridTable thisTable=new GridTable();
    thisTable.setDatasetTablename("consinsdef");
    thisTable.addColumns(new String[]{"fldname","caption","tsql","CodeFld","NameFld","ShortFld","Style",}
      ,new String[]{"字段名","窗口标题","查询语句","编码字段序号","名字字段序号","简码字段序号","风格",});
    thisTable.setColumnsWidth(new int[]{80,96,256,32,32,32,32});
    TableColumn column=thisTable.getColumn(0);
    // The field-name column offers only distinct display names of key fields (fldid 3..8) of
    // tables 701–712 that are not "?".
    String qry="select distinct flddisplayname from flddef where tblid>700 and tblid<713 and fldid<=8 and fldid>2 and flddisplayname<>'?'";
    Object[] obj=JDBC.sqlSelect2(qry);
    if(obj!=null) {
      String[] objS=new String[obj.length];
      for(int i=0;i<obj.length;i++) { objS[i]=(String)obj[i]; }
      column.setValueMap(obj,objS);
    }
    column.setOptions(33554432,true);
    ErpdataDataWindow.createTableInternalFrame("字段录入设置",thisTable);
  }

  /**
   * 设置显示方式
   */
  public static void displaySetup() throws DataSetException,SQLException {
    // Edits consdispdef, which innerQueryData and viewReportData read to show codes with names
    // from the reference table given per field.
    GridTable thisTable=new GridTable();
    thisTable.setDatasetTablename("consdispdef");
    thisTable.addColumns(new String[]{"fldname","dispmode","stable","sourname","targname",}
      ,new String[]{"字段名","字段显示方式","码-名参照表","编码字段","中文名字字段",});
    thisTable.setColumnsWidth(new int[]{80,96,80,80,80});
    TableColumn column=thisTable.getColumn(0);
    String qry="select distinct flddisplayname from flddef where tblid>700 and tblid<713 and fldid<=8 and fldid>2 and flddisplayname<>'?'";
    Object[] obj=JDBC.sqlSelect2(qry);
    if(obj!=null) {
      String[] objS=new String[obj.length];
      for(int i=0;i<obj.length;i++) { objS[i]=(String)obj[i]; }
      column.setValueMap(obj,objS);
    }
    column.setOptions(33554432,true);
    column=thisTable.getColumn(1);
    // dispmode offers five labelled choices, from code only through code with full name.
    column.createShortStringMap(new String[]{"只显示码","只显示名","显示码和名","只显示全名","显示码和全名"});
    column.setOptions(33554432,true);
    ErpdataDataWindow.createTableInternalFrame("字段显示设置",thisTable);
    return;
  }

  /**
   * 自定义查询报表
   */
  public static void queryCustomReportData() {
    Message.out.println("not ready");
    return;
  }

  /**
   * 自定义打印报表
   */
  public static void printCustomReportData() {
    Message.out.println("not ready");
    return;
  }
  
  /** 
   * 装载录入查询定义
   */
  private static void loadTableCodeInsert(boolean bForce) throws SQLException {
    // Skips reloading while a cache exists unless bForce; codefld, namefld, shortfld and style
    // must be numeric, since they are cast to Number.
    if(tableCodeInsert!=null && !bForce) { return; }
    String qry="select fldname,caption,tsql,codefld,namefld,shortfld,style from consinsdef";
    tableCodeInsert=JDBC.sqlSelect3(qry);
    if(tableCodeInsert!=null) {
      sysSelectDlg=new SelectCodeDialog[tableCodeInsert.length];
      for(int iii=0;iii<sysSelectDlg.length;iii++) {
        qry=(String)tableCodeInsert[iii][2];
        // The lower-cased, trimmed text is only used for the test; a real select statement is
        // passed on in its original form.
        qry=qry.toLowerCase().trim();
        // 非select语句时以首字母作为编码表(如"a"为acode)
        if(qry.length()>0 && !qry.startsWith("select")) {
          char c=qry.charAt(0);
          String codeFld=""+c+"code";
          qry="select "+codeFld+","+c+"name,shortcode from "+codeFld
           +" where "+codeFld+" <>' '"
           +" order by "+codeFld;
        } else { qry=(String)tableCodeInsert[iii][2]; }
        sysSelectDlg[iii]=new SelectCodeDialog(qry);
        sysSelectDlg[iii].setParam(
          ((Number)tableCodeInsert[iii][3]).intValue(),
          ((Number)tableCodeInsert[iii][4]).intValue(),
          ((Number)tableCodeInsert[iii][5]).intValue(),
          ((Number)tableCodeInsert[iii][6]).intValue(),
          (String)tableCodeInsert[iii][1]
        );
      }
    }
    return;
  }
  
  /** 
   * 找查询定义
   * @param str 查询名
   * @return 序号
   */
  static int getInsertIndex(String str) {
    // Load failures are ignored and give -1; names match fldname case-insensitively.
    try {
      loadTableCodeInsert(false);
    } catch(Exception ex) {}
    if(tableCodeInsert==null || str==null) { return -1; }
    for(int i=0;i<tableCodeInsert.length;i++) {
      if(str.equalsIgnoreCase((String)tableCodeInsert[i][0])) { return i; }
    }
    return -1;
  }

  /** 
   * 找查询对话框
   * @param dispname 查询名
   * @return 查询对话框
   */
  static SelectCodeDialog getAidByName(String dispname,String dbname) {
    // The department dialog is built once, limited to the login's bcode limit, and cached until
    // onLoginOk frees it; other names are looked up in consinsdef.
    if(dispname.equalsIgnoreCase("部门码") || "bcode".equalsIgnoreCase(dbname)) {
      if(bcodeSelDlg==null) {
        String qry="select bcode,bname,shortcode from bcode where bcode<>' '";
        if(ErpdataConfig.currentConfig.curBCodeLimit!=null && ErpdataConfig.currentConfig.curBCodeLimit.length()>0) {
          qry+=" and ("+Utilities.filterFormat("OR","bcode like '%0%'",null,ErpdataConfig.currentConfig.curBCodeLimit)+")";
        }
        if(MainApp.isDebug) Message.out.println(qry);
        bcodeSelDlg=new SelectCodeDialog(qry);
        bcodeSelDlg.setParam(0,1,2,11,"部门码");
      }
      return bcodeSelDlg;
    }
    int i=getInsertIndex(dispname);
    if(i<0 || sysSelectDlg==null || i>=sysSelectDlg.length) { return null; }
    return sysSelectDlg[i];
  }

  /** 
   * 找查询主字段名
   * @param tblid 表号
   * @param level 显示等级(0-4)
   * @return 主字段名
   */
  public static String getMainFldName(int tblid,int level) {
    // Level 0 reads fldid 3 and level n reads fldid 4+n (level 2 reads fldid 6); the whole fldexpl
    // is returned, even if it contains a comma.
    String mainFldName=null;
    try {
      mainFldName=JDBC.sqlSelectString("select fldexpl from flddef where tblid="+tblid
        +" and fldid="+(level!=0 ? 4+level : 3));
    } catch(Exception fex) {
      fex.printStackTrace(Message.out);
    }
    return mainFldName;
  }

  /** 
   * 返回分级编码定义信息
   * @param mainFldName 主字段名
   * @return 分级编码定义信息: levlid,codelen
   */
  public static Object[][] getCodeLevelInfo(String mainFldName) {
    // Finds the code table's tblid by tblname, then returns its positive levels with positive
    // lengths ordered by level; lookup failures are logged and give null.
    if(mainFldName==null) { return null; }
    String qry;
    try {
      int tblid=JDBC.sqlSelectInt("select tblid from tbldef where tblname='"+mainFldName.replace("'","''")+"'");
      if(tblid<=0) { return null; }
      qry="select levlid,codelen from codelevl where tblid="+tblid
       +" and levlid>0 and codelen > 0"
       +" order by levlid"
      ;
      return JDBC.sqlSelect3(qry);
    } catch(Exception cdex) {
      cdex.printStackTrace(Message.out);
      return null;
    }
  }
  
  /** 
   * 返回分级编码定义信息
   * @param tblid 表号
   * @param level 显示等级(0-4)
   * @return 分级编码定义信息: levlid,codelen
   */
  public static Object[][] getCodeLevelInfo(int tblid,int level) {
    // Chains the two lookups, so an unknown field or table gives null.
    return getCodeLevelInfo(getMainFldName(tblid,level));
  }

  /** 
   * 登录成功后重置报表模块状态
   * @param bSysOptions 是否要装载系统选项
   */
  public static final void onLoginOk(boolean bSysOptions
    ,ErpdataConfig oldConfig,ErpdataConfig newConfig) {
    // Clears all selections and caches for the new login; the dialogs are freed before their
    // references are dropped, and sysFixedMacro is nulled before loadSystemOptions rebuilds it.
    lisrReports=null;
    columnSorted=null;
    sortChecked=null;
    columnGrouped=null;
    groupChecked=null;
    columnSumed=null;
    sumChecked=null;
    szColGroup=null;
    if(sysFixedMacro!=null) { sysFixedMacro.clear(); }
    sysFixedMacro=null;
    tableCodeInsert=null;
    if(bcodeSelDlg!=null) { bcodeSelDlg.freeAll(); bcodeSelDlg=null;  }
    if(sysSelectDlg!=null) {
      for(int i=0;i<sysSelectDlg.length;i++) {
        if(sysSelectDlg[i]==null) { continue; }
        sysSelectDlg[i].freeAll();
        sysSelectDlg[i]=null;
      }
      sysSelectDlg=null;
    }
    if(bSysOptions) { loadSystemOptions(); }
    return;
  }

  
  /** 
   * 通用报表查询
   * @param tblExpl 报表名
   * @param bIsSum 是否汇总
   * @param bIsPrint 是否打印
   * @param s_yy0
   * @param s_mm0
   * @param s_yy1
   * @param s_mm1
   * @param gpSet 分组字段
   * @param showSet 查询字段('@'代表所有数据字段)
   * @param orderSet 排序字段(null时按分组字段)
   * @param showText 查询条件('@'开头时替代日期条件)
   */
  public static final void consQueryData(String tblExpl
    ,boolean bIsSum,boolean bIsPrint
    ,int s_yy0,int s_mm0,int s_yy1,int s_mm1
    ,String gpSet,String showSet,String orderSet,String showText) throws SQLException,DataSetException
  {
    // Finds a report among tblids 701–712 by its tblexpl, turns display names in every argument
    // into column names, builds one SELECT and hands it to innerQueryData with its own date array
    // instead of the dialog's.
    if(tblExpl==null || showSet==null) { return; }
    String qry="select tblid from tbldef where (tblid between 701 and 712) and tblexpl='"+tblExpl.replace("'","''")+"'";
    idReport=JDBC.sqlSelectInt(qry);
    if(idReport<=0) {
      Message.showErrorDialog("错误","没有找到辅助账表："+tblExpl);
      return;
    }
    nameReport=tblExpl;

    String tableName,qry_pre;
    tableName=Utilities.intToStr2(idReport-700,"sncons_");
    qry_pre = "select fldname,flddisplayname,fldid from flddef"
      +" where tblid="+idReport
      +" and flddisplayname<>'?' "
      +" order by fldid"
    ;
    Object[][]objFldCols=JDBC.sqlSelect3(qry_pre);
    if(objFldCols==null) { return; }

    int[] dateValue=new int[6];
    dateValue[0]=s_yy0;
    dateValue[1]=s_mm0;
    dateValue[3]=s_yy1;
    dateValue[4]=s_mm1;    
    boolean bMonth=false;
    // The month filter is used only if a visible field is named "month".
    for(int d0=0;d0<objFldCols.length;d0++) { if("month".equalsIgnoreCase((String)objFldCols[d0][0])) { bMonth=true; } }
    String szWhereFld="where ";
    szWhereFld=szWhereFld+buildDateSql(dateValue,bMonth);
    if(showText!=null && showText.length()>0) {
      showText=replaceCName(showText,objFldCols);
      // A condition starting with '@' replaces the date filter entirely instead of being added to
      // it.
      if(showText.charAt(0)=='@') { szWhereFld=" where "+showText.substring(1); }
      else { szWhereFld=szWhereFld+" and ("+showText+")"; }
    }
    String SELECTSQL=null;
    int hdr=showSet.indexOf('@');
    // An '@' in showSet expands to every user column (fldid 100 and up) joined by commas.
    if(hdr>=0) {
      String hdrStr="";
      for(int d0=0;d0<objFldCols.length;d0++) {
        int fldid=0;
        if(objFldCols[d0][2]!=null && objFldCols[d0][2] instanceof Number) {
          fldid=((Number)objFldCols[d0][2]).intValue();
        }
        if(fldid<100) { continue; }
        if(hdrStr.length()>0) { hdrStr+=','; }
        hdrStr+=(String)objFldCols[d0][0];
      }
      showSet=showSet.substring(0,hdr)+hdrStr+showSet.substring(hdr+1);
    }
    SELECTSQL=replaceCName(showSet,objFldCols);
    // Sum mode turns each item into "sum(table.f)  as f"; with group field g and items f1,f2 the
    // result is "select g,sum(t.f1)  as f1,sum(t.f2)  as f2 from t where ... group by g order by
    // g".
    if(bIsSum) {
      String s;
      String[] d3=Utilities.splitString(SELECTSQL,',');
      s="";
      if(d3!=null) {
        for(int d4=0;d4<d3.length;d4++) {
          if(d4>0) { s+=','; }
          s+="sum("+tableName+'.'+d3[d4]+")  as "+d3[d4];
        }
      }
      SELECTSQL=s;
    }
    if(gpSet!=null && gpSet.length()>0) { gpSet=replaceCName(gpSet,objFldCols); }
    if(gpSet==null) { gpSet=""; }
    // Without an explicit order the group fields are used as the ordering.
    if(orderSet==null) { orderSet=gpSet; }
    else if(orderSet.length()>0) { orderSet=replaceCName(orderSet,objFldCols); }
    if(orderSet==null) { orderSet=""; }
    if(orderSet.length()>0) { orderSet=" order by "+orderSet; }
    String GROUPSQL=gpSet;
    if(GROUPSQL.length()>0) {
      GROUPSQL=" group by "+GROUPSQL;
    }
    if(gpSet.length()>0) { gpSet+=','; }
    String eee;
    if(! bIsSum) {
      eee=Utilities.format("select %0 from %1 %2 %3"
      ,new Object[] {SELECTSQL,tableName,szWhereFld,orderSet});
    } else if(gpSet.length()==0) {
      eee=Utilities.format("select %0 from %1 %2 %3"
      ,new Object[] {SELECTSQL,tableName,szWhereFld,orderSet});
    } else {
      eee=Utilities.format("select %0%1 from %2 %3 %4 %5"
      ,new Object[] {gpSet,SELECTSQL,tableName,szWhereFld,GROUPSQL,orderSet});
    }

    innerQueryData(bIsSum,bIsPrint,eee,dateValue,null);
    return;
  }

  /** 
   * 显示报表各月数据生成情况
   */
  public static final void dataGenInfo() throws Exception {
    // Lists months 1–12 for the chosen year, each ticked when the report table has any row for
    // that month.
    ErpExrDialogPanel tdlg=new ErpExrDialogPanel();
    tdlg.initForYearReport();
    if(tdlg.showDialog("数据生成情况")!=0) { return; }
    int yy=DialogPanel.dateValue[0];
    final int tblno=idReport-700;
    final String tablename=Utilities.intToStr2(tblno,"sncons_");
    String szReportName=JDBC.sqlSelectString("select tblexpl from tbldef where tblid="+idReport);
    Object[][]objFldCols=null;
    try {
      objFldCols=JDBC.sqlSelect3("select distinct month from "+tablename
        +" where year="+yy);
    } catch(Exception ex) { ex.printStackTrace(); }
    final GridTable thisTable=new GridTable();
    TableDataSet thisDataSet=new TableDataSet();
    thisDataSet.addColumn("COL1","月",3);
    thisDataSet.addColumn("COL2","生成",11);
    thisDataSet.open();
    int a0;
    a0=0;
    if(objFldCols!=null && objFldCols.length>0) {
      // Index of the last column of the distinct-month result, 0 for its single column.
      if(objFldCols[0]!=null) { a0=objFldCols[0].length-1; }
    }
    for(int aa=1;aa<13;aa++) {
      thisDataSet.insertRow(false);
      thisDataSet.setShort(0,(short)aa);
      int a1;
      boolean bCheck=false;
      if(objFldCols!=null) {
        for(int bb=0;bb<objFldCols.length;bb++) {
          a1=0;
          if(objFldCols[a0]!=null && objFldCols[bb][a0] instanceof Number) {
            a1=((Number)objFldCols[bb][a0]).intValue();
          }
          if(a1!=aa) { continue; }
          bCheck=true;
          break;
        }
      }
      thisDataSet.setBoolean(1,bCheck);
    }
    thisDataSet.post();
    thisTable.setDataSet(thisDataSet);
    ErpdataDataWindow mainDataWindow=new ErpdataDataWindow();
    thisTable.openQueryDataSet(mainDataWindow);
    thisTable.setRwFlags(1,true);
    thisTable.setDataSetChanged(false);
    TableColumn col=thisTable.getColumn("COL2");
    col.setDisplayWidth(48);
    thisTable.initial();
    ErpdataDataWindow.createTableInternalFrame(
      szReportName+"-数据生成情况("+yy+"年)",thisTable);
    return;
  }

  /** 
   * 替换中文列名
   * @param s
   * @param objFldCols
   */
  public static final String replaceCName(String s,Object[][]objFldCols) {
    // Replaces each display name (column 1) with its database name (column 0) case-sensitively, in
    // the order of objFldCols rows; the text is returned unchanged when it is null, empty or there
    // are no rows.
    if(s==null || s.length()==0 || objFldCols==null) {
      return s;
    }
    for(int i=0;i<objFldCols.length;i++) {
      if(s.indexOf((String)objFldCols[i][1])<0) { continue; }
      s=ReplaceStr(false,s
        ,(String)objFldCols[i][1]
        ,(String)objFldCols[i][0]
        ,1,"",0,0,null);
    }
    return s;
  }

  /**
   * Same replacement with no list or text target for found lines.
   */
  public static String ReplaceStr(boolean bContentOnly,String src,String oldStr,String newStr,int flag,String name,int typeno,int dpno,int[] pos_len) {
    return ReplaceStr(bContentOnly,src,oldStr,newStr,flag,name,typeno,dpno,pos_len,null);
  }
  
  /**
   * 内容查找或替换
   * @param bContentOnly 是否只查找并列出到控件,不替换
   * @param src 要替换的源字符串
   * @param os 要替换的字符串
   * @param newStr 替换后的字符串
   * @param flag 替换方式
   *   =&1 替换时区分大小写
   *   =&2 替换时匹配单词
   *   =&4 替换前询问
   * @param name 名称
   * @param typeno 项目号
   * @param dpno 串号
   * @param pos_len 返回找到的个数,取消时为-1
   * @param addTarget 查找结果要加入的目标控件,null=不加
   * @return 新的字符串
   */
  public static String ReplaceStr(boolean bContentOnly,String src,String os,String newStr,int flag,String name,int typeno,int dpno,int[] pos_len,JComponent addTarget) {
    // Scans src for os, case-insensitively unless flag bit 1, with whole-word matching under bit 2
    // (both neighbours must be a delimiter from qs or the text edge); replacing "ab" by word in
    // "ab+abc" only changes the first one.
    if(pos_len!=null) { pos_len[0]=0; }
    boolean bCase=(flag&1)>0;
    boolean bMatchWord=(flag&2)>0;
    boolean bAskUser=(flag&4)>0;
    if(os==null || os.length()==0 || newStr==null || src==null || src.length()==0) { return src; }
    int slen=src.length();
    int d0=os.length();
    int d8;
    if(bContentOnly) { d8=d0; } //用于查找
    else { d8=newStr.length(); } //用于替换后的定位
    JTextArea textArea=null;
    DefaultListModel listModel=null;
    if(bContentOnly) {
      // A JList target must use a DefaultListModel, since its model is cast to that class.
      if(addTarget instanceof JTextArea) { textArea=(JTextArea)addTarget; }
      else if(addTarget instanceof JList) { listModel=(DefaultListModel)((JList)addTarget).getModel(); }
    }
    String qs=" \t\r\n.,;:*&@#$()+-=><\"'";
    int iline=1;
    int i=0;
    int lastLine=-1;
    while(i<slen) {
      int k;
      for(k=0;k<d0 && k<slen-i;k++) {
        char c=os.charAt(k);
        char cc=src.charAt(i+k);
        if(c!=cc && (bCase || Character.toUpperCase(c)!=Character.toUpperCase(cc))) { break; }
        if(c=='\n') { iline++; }
      }
      boolean b=false;
      if(k==d0) { //匹配
        b=true;
        if(bMatchWord) {
          int n=0;
          if(i+d0>=slen || qs.indexOf(src.charAt(i+d0))>=0) { n++; }
          if(i==0 || qs.indexOf(src.charAt(i-1))>=0) { n++; }
          if(n!=2) { b=false; }
        }
      }
      if(b) {
        int ask=0;
        if(bAskUser || bContentOnly) {
          // 取匹配处所在的行
          int ki;
          // Walks back to the start of the match's line and forward to its end, so the listed or
          // asked-about text is the whole line.
          for(ki=i;ki>0 && src.charAt(ki)!='\n' && src.charAt(ki)!='\r';ki--) { }
          if(ki>0 && ki<slen) { ki++; }
          String sname="";
          for(;ki<slen;ki++) {
            char c=src.charAt(ki);
            if(c=='\r' || c=='\n') { break; }
            sname+=c;
          }
          if(bContentOnly) {
            // Search-only mode adds each line once, as "typeno dpno "name" (line):text", even when
            // it holds several matches.
            if(lastLine!=iline) {
              if(addTarget!=null) {
                String item=typeno+" "+dpno+" \""+name+"\" ("+iline+"):"+sname;
                if(textArea!=null) { ((JTextArea)addTarget).append(item+"\r\n"); }
                else if(listModel!=null) { listModel.addElement(item); }
              }
              lastLine=iline;
            }
          } else { //询问
            String sname2="替换:  \'"
             +name+"\'中的"
             +"第"+iline+"行"+"："+"\n\n"+sname+"\n"+"中的\'"+os+"\'？";
            ask=Message.showQuestionDialog("字符串替换",sname2);
            // Answer 2 cancels everything, leaving src unchanged and pos_len[0] at -1; any answer
            // other than 0 skips this match.
            if(ask==2) {
              if(pos_len!=null) { pos_len[0]=-1; }
              return src;
            }
          }
        }
        if(ask==0) {
          if(pos_len!=null) { pos_len[0]++; }
          if(!bContentOnly) {
            src=src.substring(0,i)+newStr+src.substring(i+d0);
            slen=src.length();
          }
          i+=d8;
          continue;
        }
      } else if(src.charAt(i)=='\n') { iline++; }
      i++;
    }
    return src;
  }
  
}
