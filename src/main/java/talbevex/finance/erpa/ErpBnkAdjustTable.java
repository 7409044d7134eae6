/*
 * Builds a bank reconciliation window for one account, optionally narrowed by a bcode prefix and
 * an fcode, for a given year and month. The constructor builds a shared SQL filter and then
 * creates three tables in a fixed order. The balance panel reads the opening bank-statement row,
 * which also sets bMonth, the first month of the reconciliation. The statement grid and the ledger
 * grid then use bMonth to load items not yet checked off by this month, and each stores the sum of
 * those items. setBalance adds each grid's sum to the other side's opening figure, giving the
 * adjusted balances. queryBnkAdjustTable is the entry point: it asks the user for parameters,
 * builds the object and opens it in a split-pane frame.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpBnkAdjustTable extends ErpdataDataWindow  {
  /**
   * bMonth starts at 1 and is replaced by the vmonth of the opening banksheet row in
   * createBlcTable, which the two grid builders read afterwards.
   */
  int year,month,bMonth=1,autoCheckedWord;
  /**
   * where is the shared SQL filter on acode, bcode and fcode, appended with " and " to every query
   * in this class.
   */
  String acode,bcode,fcode,where;
  TableDataSet blcDataSet;
  QueryDataSet bnkSheetDataSet,bnkLdgDataSet;
  Table blcTable,sheetTable,ldgTable;
  /**
   * Sums of unchecked statement items and unchecked ledger items; each stays null if its query
   * returns null or throws.
   */
  BigDecimal sheetBlc,ldgBlc;
  private BigDecimal zeroBigDecimal=new BigDecimal(0);
  private  Variant variant=new Variant();

  /**
   * A null bcode or fcode leaves that condition out of the filter, so the query covers all
   * departments or uses RMB amounts instead of foreign-currency ones.
   */
  public ErpBnkAdjustTable(int year,int month,String acode,String bcode,String fcode){
    this.year=year;
    this.month=month;
    // month stamp compared against the checked month stored in vmonth/bankmonth
    autoCheckedWord=(year-1900)*16+month;
    this.acode=acode;
    this.bcode=bcode;
    this.fcode=fcode;
    where="(acode='"+sqlText(acode)+"')";
    if(bcode!=null) where+=" and (bcode like '"+sqlText(bcode)+"%')";
    if(fcode!=null) where+=" and (fcode = '"+sqlText(fcode)+"')";
    // The order matters: createBlcTable sets bMonth, which the two grid builders read, and
    // setBalance needs sheetBlc and ldgBlc from those builders.
    try{
      blcTable=createBlcTable();
      sheetTable=createBnkSheetTable();
      ldgTable=createBnkLdgTable();
      setBalance();
      // The changed flag is reset after setBalance writes the computed values.
      blcTable.setDataSetChanged(false);
    }catch(Exception e){e.printStackTrace(Message.out);}
  }

  // doubles single quotes so a code can be embedded in an SQL string literal
  private static String sqlText(String s){
    return s==null?null:s.replace("'","''");
  }

  /**
   * Looks up the account in the shared 'a' table and returns its dc value as an int, falling back
   * to 1 when the account is not found or the lookup throws.
   */
  int getDC(final String str2a){
    DataSet aTblDataSet=ErpPubl.getSharedTblDataSet('a');
    try{
      if(!Utilities.seekDataSet(aTblDataSet,"acode",str2a)) return 1;
      Variant v=new Variant();
      aTblDataSet.getVariant("dc",v);
      return v.getAsInt();
    }catch(Exception e){e.printStackTrace(Message.out);}
    return 1;
  }

  /**
   * Sums the ledger balance for exactly this year and month, using fcybalance when a currency is
   * given and rmbbalance otherwise, and negates the sum when the account's dc is negative.
   */
  BigDecimal getLdgBalance0() throws SQLException{
    String sql="select sum("+(fcode!=null?("fcybalance"):("rmbbalance"))+
      ") from balance where year="+year+" and month="+month;
    sql+=" and "+where;
    Object obj=JDBC.sqlSelect1((java.sql.Connection)null,sql);
    BigDecimal bd=Type.toBigDecimal(((Number)obj),2);
    if(bd!=null&&getDC(acode)<0) bd=bd.negate();
    return bd;
  }
  /**
   * Cross-adds the figures: the adjusted statement balance is the statement opening figure plus
   * the unchecked ledger sum, and the adjusted ledger balance is the ledger opening figure plus
   * the unchecked statement sum. A null operand on either side is skipped, so with both null the
   * result is null.
   */
  void setBalance() throws DataSetException{
    BigDecimal bd=blcDataSet.getBigDecimal("sheetbalance0");
    if(bd==null) bd=ldgBlc;
    else if(ldgBlc!=null) bd=bd.add(ldgBlc);
    blcDataSet.setBigDecimal("sheetbalance",bd);

    bd=blcDataSet.getBigDecimal("ldgbalance0");
    if(bd==null) bd=sheetBlc;
    else if(sheetBlc!=null) bd=bd.add(sheetBlc);
    blcDataSet.setBigDecimal("ldgbalance",bd);
  }

  /**
   * Fills a one-row data set with the two opening figures and lays out four caption and value
   * pairs, two pairs to a row.
   */
  RecordTable createBlcTable() throws SQLException,DataSetException{
    blcDataSet=new TableDataSet();
    ErpPubl.addColumns(blcDataSet
    ,new String[]{"ldgbalance0","ldgbalance","sheetbalance0","sheetbalance"}
    ,new int[]{10,10,10,10}
    );
    blcDataSet.open();
    blcDataSet.insertRow(false);
    // The opening row of the statement is the banksheet row with month=0 and dc=0; its vmonth
    // gives bMonth and its balance gives the starting figure.
    String sql="select vmonth,"+(fcode!=null?("fcybalance"):("rmbbalance")) +
      " from banksheet where year="+year+" and month=0 and dc=0";
    sql+=" and "+where;
    Object[] objs=JDBC.sqlSelect2((java.sql.Connection)null,sql);
    BigDecimal bd=zeroBigDecimal;
    if(objs!=null){
      if(objs[0]!=null) bMonth=((Number)objs[0]).intValue();
      // When the requested month is more than one month before bMonth, the opening balance is
      // ignored and bd stays zero.
      if(month<bMonth-1) ;
      else if(objs[1]!=null) bd=Type.toBigDecimal(((Number)objs[1]),2);
    }
    // From bMonth onward, the signed statement movements (amount*dc) for months bMonth through
    // month are added to the opening balance.
    if(month>=bMonth){
      sql="select sum("+(fcode==null?"rmb":"fcy")
        +"*dc) from banksheet where dc<>0 and year="+year
        +" and month>="+bMonth
        +" and month<="+month;
      sql+=" and "+where;
      Object obj=JDBC.sqlSelect1((java.sql.Connection)null,sql);
      if(obj!=null) bd=bd.add(Type.toBigDecimal((Number)obj,2));
    }
    blcDataSet.setBigDecimal("sheetbalance0",bd);
    bd=null;
    // The ledger opening figure is loaded only when month is at least bMonth-1; otherwise zero is
    // stored.
    if(month>=bMonth-1) bd=getLdgBalance0();
    blcDataSet.setBigDecimal("ldgbalance0",(bd!=null?bd:zeroBigDecimal));

    RecordTable blcTable=new RecordTable();
    blcTable.setRwFlags(1,true);

    TableStaticCell tableStaticCell=null;
    TableColumn tableColumn;
    // Layout example: y starts at 5, and the first row gets y=10 because there is no previous cell
    // height yet. The second row gets y=10+20+5=35. In each row the caption is at x=10 and its
    // value at 170; the second caption is at 310 and its value at 470.
    int x=10,y=5,w0=150,w=130,h=20,xgap=10,ygap=5;
    String[] captions={"对帐单调节前余额：", "银行帐调节前余额：",
      "对帐单调节后余额：", "银行帐调节后余额："};
    String[] dbanames={"sheetbalance0", "ldgbalance0",
      "sheetbalance", "ldgbalance"};
    for(int i=0;i<dbanames.length;i++){
      // Even indices start a new row, so captions[i] and dbanames[i] must stay in the same order
      // and come in pairs.
      if(i%2==0){
        x=10;
        y+=(tableStaticCell==null?0:tableStaticCell.height)+ygap;
      }
      tableStaticCell=new TableStaticCell();
      tableStaticCell.setDockXY(x,y);
      tableStaticCell.width=w0;
      tableStaticCell.height=h;
      tableStaticCell.displayCaption=captions[i];
      blcTable.addStaticCell(tableStaticCell);
      x+=tableStaticCell.width+xgap;

      tableColumn=new TableColumn();
      tableColumn.setDockXY(x,y);
      tableColumn.width=w;
      tableColumn.height=h;
      tableColumn.setCellId(dbanames[i],null);
      blcTable.addColumn(tableColumn);
      x+=tableColumn.width+xgap;
    }
    blcTable.setDataSet(blcDataSet);
    blcTable.initial();
    return blcTable;
  }
  /**
   * Loads the unchecked bank-statement lines into a read-only grid with debit and credit columns
   * and a totals row, and stores their signed sum in sheetBlc.
   */
  GridTable createBnkSheetTable() throws DataSetException{
    bnkSheetDataSet=new QueryDataSet();
    // This local where hides the field; the shared account filter is appended through this.where.
    String where="";
    // Before bMonth-1 the filter asks for year -1 instead of the requested year. Otherwise it
    // keeps movement rows (dc not 0) from the opening month 0 or from bMonth through month. A row
    // counts as unchecked when vmonth is null or zero, or when vmonth modulo 16384 is greater than
    // autoCheckedWord, meaning it was checked after this month.
    if(month<bMonth-1) where+=" where (year=-1)";
    else{
      where+=" where dc<>0"
      + " and year="+year
      +" and "
      +"((month=0) or (month>="+bMonth
      +" and month<="+month+"))"
      ;
      where+=" and ( (vmonth is null) or (vmonth=0) or ("
        +JDBC.sqlModFunction("vmonth",16384)+" > "+autoCheckedWord
        +") )"
      ;
      where+=" and "+this.where;
      // The sum is signed by dc, matching the sum used for the opening figure in createBlcTable; a
      // failure only prints the error and leaves sheetBlc null.
      String sql="select sum("+(fcode==null?"rmb":"fcy")
        +"*dc) from banksheet"+where;
      try{
        Object obj=JDBC.sqlSelect1((java.sql.Connection)null,sql);
        if(obj!=null) sheetBlc=Type.toBigDecimal((Number)obj,2);
      }catch(Exception e){e.printStackTrace(Message.out);}
    }
    String sql="select * from banksheet"+where;
    bnkSheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null
    ,true,true));
    // Rows are sorted by bkdate only.
    bnkSheetDataSet.setSort(new SortDescriptor(null
    ,new String[]{"bkdate"},null,true,false,null));
    // Adds the debit and credit sum columns built from the amount and dc columns; the bottom
    // getters below read the totals by their rmb_ or fcy_ names.
    bnkSheetDataSet.setColumns(DebitCreditSumAggOperaror
    .createDebitCreditSumColumn(null
    ,(fcode==null?"rmb":"fcy"),"dc"));
    // Marked not resolvable, so the grid data is not written back.
    bnkSheetDataSet.setResolvable(false);
    bnkSheetDataSet.open();

    GridTable bnkTable=new GridTable();
    bnkTable.setRwFlags(1,true);
    String rmbStr=(fcode==null?"rmb":"fcy");
    String debitCol=rmbStr+"debit",creditCol=rmbStr+"credit";
    bnkTable.addColumns(
      new String[]{"bkdate", "qcode", "expl",
        debitCol,creditCol},
      new String[]{"日期", "支票号", "摘要",
        "收方", "付方"}
    );
    // One fixed bottom row holds the total caption under qcode and the sums under the two amount
    // columns.
    bnkTable.setBottomFixedRows(1);
    TableColumn tableColumn;
    tableColumn=bnkTable.getColumn("qcode");
    tableColumn.setBottomValue(new Object[]{"合计："});
    tableColumn=bnkTable.getColumn(debitCol);
    tableColumn.setDataType(10);
    // Both amount columns read the same amount field; the last argument is 1 here and -1 for the
    // credit column, which separates the two sides by dc.
    tableColumn.setTableCellDataAccess(
      new TableDebitCreditCellDataAccess(
        (fcode==null?"rmb":"fcy"),"dc",1));
    tableColumn.setBottomValue(new Object[]{
      new TableColumnSumAggObjectGetter(bnkSheetDataSet,
        (fcode==null?"rmb_DebitTotal":"fcy_DebitTotal"),tableColumn)});

    tableColumn=bnkTable.getColumn(creditCol);
    tableColumn.setDataType(10);
    tableColumn.setTableCellDataAccess(
      new TableDebitCreditCellDataAccess(
        (fcode==null?"rmb":"fcy"),"dc",-1));
    tableColumn.setBottomValue(new Object[]{
      new TableColumnSumAggObjectGetter(bnkSheetDataSet,
        (fcode==null?"rmb_CreditTotal":"fcy_CreditTotal"),tableColumn)});

    bnkTable.setDataSet(bnkSheetDataSet);
    bnkTable.initial();
    return bnkTable;
  }

  /**
   * Mirrors createBnkSheetTable for ivoucher ledger entries, using vdc for the sign and bankmonth
   * as the checked mark, and stores the unchecked sum in ldgBlc.
   */
  GridTable createBnkLdgTable() throws DataSetException{
    bnkLdgDataSet=new QueryDataSet();
    String where="";
    // Only entries with a non-null, nonzero kept value are loaded, within the same month range and
    // the same unchecked test as the statement grid.
    if(month<bMonth-1) where+=" where (year=-1)";
    else{
      where+=" where (kept<>0) and (kept is not null)"
      + " and year="+year
      +" and "
      +"((month=0) or (month>="+bMonth
      +" and month<="+month+"))"
      ;
      where+=" and ( (bankmonth is null) or (bankmonth=0) or ("
        +JDBC.sqlModFunction("bankmonth",16384)+" > "+autoCheckedWord
        +") )"
      ;
      where+=" and "+this.where;
      String sql="select sum("+(fcode==null?"rmb":"fcy")
        +"*vdc) from ivoucher"+where;
      try{
        Object obj=JDBC.sqlSelect1((java.sql.Connection)null,sql);
        if(obj!=null) ldgBlc=Type.toBigDecimal((Number)obj,2);
      }catch(Exception e){e.printStackTrace(Message.out);}
    }
    String sql="select * from ivoucher"+where;
    bnkLdgDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null
    ,true,true));
    // Ledger rows are sorted by voucher date and then by ino.
    bnkLdgDataSet.setSort(new SortDescriptor(null
    ,new String[]{"vdate", "ino"},null,true,false,null));
    bnkLdgDataSet.setColumns(DebitCreditSumAggOperaror
    .createDebitCreditSumColumn(null
    ,(fcode==null?"rmb":"fcy"),"vdc"));
    bnkLdgDataSet.setResolvable(false);
    bnkLdgDataSet.open();

    GridTable bnkTable=new GridTable();
    bnkTable.setRwFlags(1,true);
    String rmbStr=(fcode==null?"rmb":"fcy");
    String debitCol=rmbStr+"debit",creditCol=rmbStr+"credit";
    bnkTable.addColumns(
      new String[]{"vdate", "vtypeandno","qcode",
      "expl", debitCol,creditCol},
      new String[]{"凭证日期", "凭证号","支票号",
        "摘要", "借方", "贷方"}
    );
    bnkTable.setBottomFixedRows(1);
    TableColumn tableColumn;
    tableColumn=bnkTable.getColumn("qcode");
    tableColumn.setBottomValue(new Object[]{"合计："});
    // This column shows voucher type and number, built from the vtypeno field.
    tableColumn=bnkTable.getColumn("vtypeandno");
    tableColumn.setDataType(16);
    tableColumn.setDisplayWidth(64);
    tableColumn.setTableCellDataAccess(
      new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));

    tableColumn=bnkTable.getColumn(debitCol);
    tableColumn.setDataType(10);
    tableColumn.setTableCellDataAccess(
      new TableDebitCreditCellDataAccess(
        (fcode==null?"rmb":"fcy"),"vdc",1));
    tableColumn.setBottomValue(new Object[]{
      new TableColumnSumAggObjectGetter(bnkLdgDataSet,
        (fcode==null?"rmb_DebitTotal":"fcy_DebitTotal"),tableColumn)});

    tableColumn=bnkTable.getColumn(creditCol);
    tableColumn.setDataType(10);
    tableColumn.setTableCellDataAccess(
      new TableDebitCreditCellDataAccess(
        (fcode==null?"rmb":"fcy"),"vdc",-1));
    tableColumn.setBottomValue(new Object[]{
      new TableColumnSumAggObjectGetter(bnkLdgDataSet,
        (fcode==null?"rmb_CreditTotal":"fcy_CreditTotal"),tableColumn)});

    bnkTable.setDataSet(bnkLdgDataSet);
    bnkTable.initial();
    return bnkTable;
  }
  /**
   * Puts the balance panel above a left and right split, with the statement grid on the left and
   * the ledger grid on the right.
   */
  JSplitPane createSplitPane(){
    JSplitPane splitPane2=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
      new ScrollBarPanel(sheetTable,3),new ScrollBarPanel(ldgTable,3));
    JSplitPane splitPane1=new JSplitPane(JSplitPane.VERTICAL_SPLIT,
      blcTable,splitPane2);

    // A height of 55 fits the balance panel's layout: the second row starts at y=35 and is 20
    // high.
    Dimension dimension = new Dimension(600, 55);
    blcTable.setPreferredSize(dimension);
    blcTable.setMinimumSize(dimension);

    // The resize weight is set only when MainApp.javaVersion is at least 304.
    if(MainApp.javaVersion>=304) splitPane2.setResizeWeight(0.5);
    return splitPane1;
  }

  /**
   * Entry point: shows the dialog and, unless it is cancelled, builds and shows the reconciliation
   * window for the account, year and month in ErpPubl.
   */
  public static void queryBnkAdjustTable()
    throws DataSetException,SQLException{
    int bnkchkLevel=ErpConfig.getBnkCheckByBCodeLevl();
    boolean ckleveled=ErpBnkDialogPanel.askBnkCheck(
      bnkchkLevel<=0?3:7,false
      ,3,false,0,"银行对帐调节表");
    if(!ckleveled) return;
    // A bcode filter is used only when the configured check level is positive, and fcode only when
    // bit 0x1000 of the account property is set.
    String bcode=(bnkchkLevel<=0?null:ErpPubl.bnkBCode)
      ,fcode=((ErpPubl.bnkACodeProperty&0x1000)==0?null:ErpPubl.bnkFCode);
    ErpBnkAdjustTable erpBnkTable=new ErpBnkAdjustTable(
      ErpPubl.ymd[0],ErpPubl.ymd[1],ErpPubl.bnkACode,bcode,fcode);
    // The three data sets are registered with the window.
    erpBnkTable.addDataSet(erpBnkTable.blcDataSet);
    erpBnkTable.addDataSet(erpBnkTable.bnkSheetDataSet);
    erpBnkTable.addDataSet(erpBnkTable.bnkLdgDataSet);

    Dimension d= Toolkit.getDefaultToolkit().getScreenSize();
    Dimension d0=erpBnkTable.blcTable.getPreferredSize();
    // Each grid gets half the screen width minus 30; its height is the screen height minus the
    // balance panel's current preferred height minus 150. For example, a 1280-wide screen gives
    // 610.
    Dimension dim=new Dimension(d.width/2-30,d.height-d0.height-150);
    erpBnkTable.ldgTable.setPreferredSize(dim);
    erpBnkTable.sheetTable.setPreferredSize(dim);
    String title=erpBnkTable.year+"年"+erpBnkTable.month+"月银行对帐调节表[帐户:"+ErpPubl.bnkACode;
    if(bcode!=null) title+=",部门:"+bcode;
    if(fcode!=null) title+=",币种:"+fcode;
    title+="]";
    // The balance table is passed both in the component list and as the last argument.
    erpBnkTable.createSqlInternalFrame(title,erpBnkTable.createSplitPane()
    , new JComponent[]{erpBnkTable.blcTable,erpBnkTable.sheetTable,erpBnkTable.ldgTable}
    , erpBnkTable.blcTable);
  }
}
