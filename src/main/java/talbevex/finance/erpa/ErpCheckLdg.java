/*
 * Shows voucher lines from the start of a year up to a month, ordered by a chosen combination of
 * code fields. It paints the groups whose debit and credit totals cancel and can batch-change the
 * codes of marked lines. The static query methods set ErpPubl.ymd, build the table and host it in
 * an ErpdataDataWindow. The constructor runs initLdgDataSet, which queries into ldgDataSet and
 * wraps it in the filtered view ldgDataSetView, and then initLdgTable, which lays out the grid
 * over that view. Running balances sit in blcHash and column totals in total; both are handed to
 * the balance aggregate column and read back by the cell accessors.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.print.Print;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

/**
 * A grid whose rows are voucher lines. It supplies balance cells itself through
 * TableCellDataAccess and decides which rows the view keeps through RowFilterListener. Its
 * Runnable.run carries out the batch code change, and actionPerformed calls run directly on the
 * check command.
 */
public class ErpCheckLdg extends GridTable implements TableCellDataAccess,RowFilterListener,Runnable{
  /**
   * Selects the ledger by bit 8. The static entry points pass 8 for the 往来 ledger and 128 for the
   * 库存 ledger, so every rmb/fcy versus qty/rmb branch below follows this bit.
   */
  int                 theProperty;
  int                 year;
  int                 month;
  /**
   * curVal picks which balance fields get sum and balance columns; dispCurVal picks which of them
   * are shown. Bit i stands for ErpPubl.nameBalanceField[i].
   */
  int                 curVal,dispCurVal;
  String              codeHeads;
  QueryDataSet        ldgDataSet;
  DataSetView         ldgDataSetView;
  /**
   * Per-row balances keyed by the value of the idName column, each a BigDecimal array indexed like
   * ErpPubl.nameBalanceField; getTableCellData and getBalance read it.
   */
  Hashtable           blcHash;
  public boolean refreshSupported() {return false;}
  /**
   * Column totals: total[i][0] holds the debit and total[i][1] the credit of field i. Only entries
   * whose bit is in curVal are set; the rest stay null.
   */
  BigDecimal[][]      total;
  /**
   * Cache for getCellColor: the colour is recomputed only when the asked row differs from oldRow,
   * which starts at -100.
   */
  int                 oldRow=-100;
  Color               oldColor=null,checkColor=new Color(0x0,0x0,0xff);
  BigDecimal          zeroBigDecimal=new BigDecimal(0.0);
  Variant             v=new Variant();
  /**
   * Row key column: ROWID on database type 4, where the query selects ivoucher.ROWID explicitly,
   * and id otherwise.
   */
  String              idName=JDBC.currentDatabaseType!=4?"id":"ROWID";
  /**
   * sortColumn holds the code columns in heads order and serves both as the sort prefix and as the
   * seek key in isChecked. codeFilter holds one filter per letter at index c-'a' and one per other
   * head character at 26+(c-'1').
   */
  String[] sortColumn,codeFilter;
  /**
   * Code field names from the two bfield queries in the constructor. batchChangeCode rewrites the
   * first group and sends each name of the second as a blank ' , ' pair.
   */
  Object[] keptCode,noKeptCode;
  String checkFlds;//参与核对帐的核算项
  /**
   * Length of department codes at the level from getKeepVouByBCodeLevl. It stays 0 when that level
   * is 0 or less, which turns off the department consistency check in batchChangeCode.
   */
  int keptLevlLen=0;
  /**
   * Voucher field settings loaded by ErpSetUnCheckLdg.getVoucherField, consulted through
   * ErpPubl.isFldUsed and closed in finalize.
   */
  TableDataSet vouFldDataSet=new TableDataSet();  //凭证字段
  public ErpCheckLdg(int property,String heads,String[] codeFilter){
    // Bit value 4 of the user's limits grants the check command; without it only viewdetail is
    // accepted.
    if ((ErpConfig.curUserLimits & 4)!=0)
       setAcceptActionCommands(new String[]{"check","viewdetail"});
    else
       setAcceptActionCommands(new String[]{"viewdetail"});
    checkButton=MainFrame.getAppToolBar().findButtonByActionCommand("check");
    addPopupMenuItem("已核","invoke filterChecked");
    addPopupMenuItem("未核","invoke filterUnchecked");
    addPopupMenuItem("已核+未核","invoke filterAddAllRow");
    codeHeads=heads;
    this.codeFilter=codeFilter;
    theProperty=property;
    year=ErpPubl.ymd[0];
    month=ErpPubl.ymd[1];
    // curVal gets the bits of 0xb before masking. For example, iCurVal 0 gives 11 & 25 = 9 (bits 0
    // and 3) when property is not 8, and 11 & 7 = 3 (bits 0 and 1) when it is. dispCurVal keeps
    // only the user's bits, so its bits always lie within curVal, and the forced bit 0 is in both
    // masks.
    curVal=ErpPubl.iCurVal|0xb;
    curVal&=property!=8?25:7;
    dispCurVal=ErpPubl.iCurVal&(property!=8?25:7);
    // When nothing would be displayed, bit 0 is displayed, so the table still shows one amount
    // field.
    if (dispCurVal==0) dispCurVal=1;  //如果为0则默认为人民币
    blcHash=new Hashtable();
    // Only fields in curVal get zero starting totals. The bottom row reads these entries only for
    // displayed fields, which form a subset of curVal.
    total=new BigDecimal[ErpPubl.nameBalanceField.length][2];
    for (int i=0;i<total.length;i++)
       if ((curVal & (1<<i))!=0) {
          total[i][0]=zeroBigDecimal;
          total[i][1]=zeroBigDecimal;
       }
    try{
       //按顺序获取要带回凭证的字段名
       keptCode=JDBC.sqlSelect2("select fieldname from bfield where (fieldname like '_code') and ("+
                                    JDBC.sqlModFunction("flags",512)+")>="+256+" order by fldid");
       noKeptCode=JDBC.sqlSelect2("select fieldname from bfield where (fieldname like '_code') and ("+
           JDBC.sqlModFunction("flags",512)+")<"+256+" order by fldid");
       checkFlds=ErpPubl.getCheckHeadsC();
       // A positive level means vouchers are handled per department; keptLevlLen then cuts
       // department codes to that level's length for comparison.
       int x=ErpConfig.getKeepVouByBCodeLevl();//按部门级凭证处理
       if(x>0)keptLevlLen=ErpPubl.getLevlLen("bcode", x, "<=");//获取部门级长度
       ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);
       // initLdgDataSet must run first because initLdgTable binds the grid to ldgDataSetView,
       // which initLdgDataSet creates. An exception in either is only printed, leaving the table
       // partly built.
       initLdgDataSet();
       initLdgTable();
    }catch (Exception e){e.printStackTrace(Message.out);}
  }
  /**
   * Ctrl+L opens the locate prompt and shares parmHash with find, so both use the same cached
   * locate parameters.
   */
  public void keyPressed(KeyEvent e) {
    super.keyPressed(e);
    try {
      if (e.isControlDown())
        switch (e.getKeyCode()) {
          case KeyEvent.VK_L:
            ErpPubl.locateTable(this,parmHash);
            break;
        }
    }catch (Exception x) {x.printStackTrace(Message.out);}
  }
  private Hashtable parmHash=new Hashtable();  //定位参数缓存
  public void find() {
     try {
       // Offers dc and the three balance columns as locate fields under the caption 定位.
       ErpPubl.locateTable(this,"dc\nqtybalance,rmbbalance,fcybalance","定位",parmHash);
     }catch (Exception e) {e.printStackTrace(Message.out);}
  }
  protected void finalize() throws Throwable {
    try {vouFldDataSet.close();}catch (Exception e) {}
    super.finalize();
  }//释放此对象的系统资源
  /**
   * Re-enables the toolbar check button each time the table gains focus. The button is looked up
   * once in the constructor and may be null.
   */
  public void focusGained(FocusEvent e) {
    super.focusGained(e);
    if (checkButton!=null)
       checkButton.setEnabled(true);
  }
  JButton checkButton;
  /**
   * check calls run on the caller's thread rather than starting a thread, so the batch change and
   * its dialogs run inline.
   */
  public void actionPerformed(ActionEvent e) {
    super.actionPerformed(e);
    if (e.getActionCommand().equals("viewdetail")){
       ErpPubl.showVoucherWindow(dataSet);
    }else if (e.getActionCommand().equals("check")){
       run();
    }
  }
  /**
   * Returns checkColor for a row whose totals cancel and null otherwise. For the 往来 ledger (bit 8
   * of theProperty), the row's account property chooses the currency: with bit 0x10 clear it
   * compares rmb, with it set fcy. Otherwise the stock check mode picks qty, rmb or both. A
   * negative row reads the current row, and an exception leaves the row unchecked.
   */
  protected Color getCellColor(int row,TableColumn tc){
    if (row!=oldRow) {
       oldRow=row;
       boolean check=false;
       try{
         if ((theProperty&8)!=0){
            if (row<0)dataSet.getVariant("property",v);
            else dataSet.getVariant("property",row,v);
            int iProperty = v.getAsInt();
            check=isChecked((iProperty&0x10)==0?"rmb":"fcy",row);
         }else{
            int stockCheckMode=ErpConfig.getStockCheckMode(); //0-只比较数量；1-只比较金额;2-比较数量和金额
            if (stockCheckMode==0){
             check = isChecked("qty",row);
            }else if (stockCheckMode==1){
             check = isChecked("rmb",row);
            }else {
             check=isChecked("rmb",row) && isChecked("qty",row);
            }
         }
       }catch (Exception x){x.printStackTrace(Message.out);}
       oldColor=check?checkColor:null;
    }
    return oldColor;
  }
  /**
   * Reads the row's debit and credit sum columns, subtracts them and rounds half up to the field's
   * scale; zero means checked. For example, debit 100.004 and credit 100.00 at scale 2 give 0.00,
   * which is checked, while 100.01 against 100.00 gives 0.01, which is not.
   */
  boolean isChecked(String type,int row) throws DataSetException{
      if (row<0)dataSet.getVariant(type+"_DebitTotal",v);
      else dataSet.getVariant(type+"_DebitTotal",row,v);
      BigDecimal t1=v.getAsBigDecimal();
      if (row<0)dataSet.getVariant(type+"_CreditTotal",v);
      else dataSet.getVariant(type+"_CreditTotal",row,v);
      BigDecimal t2=v.getAsBigDecimal();
      BigDecimal val=t1.subtract(t2).setScale(ErpPubl.getScale(type),BigDecimal.ROUND_HALF_UP);
      if (val.signum()==0)return true;else return false;
  }
  /**
   * Version used by the row filter. It seeks the filtered row's code values in ldgDataSet, moving
   * that data set's cursor, and reads the totals from the found row with the same rounding. It
   * returns false when no row has those codes.
   */
  boolean isChecked(String type,ReadRow r) throws DataSetException{
      String sNum[]= new String[sortColumn.length];
      for(int i=0;i<sortColumn.length;i++){
        sNum[i]=r.getString(sortColumn[i]);
      }
      if (Utilities.seekDataSet(ldgDataSet,sortColumn,sNum)){
        ldgDataSet.getVariant(type+"_DebitTotal",v);
        BigDecimal t1=v.getAsBigDecimal();
        ldgDataSet.getVariant(type+"_CreditTotal",v);
        BigDecimal t2=v.getAsBigDecimal();
        BigDecimal val=t1.subtract(t2).setScale(ErpPubl.getScale(type),BigDecimal.ROUND_HALF_UP);
        if (val.signum()==0)return true;else return false;
      }else
        return false;
  }
  /**
   * Current filter: 0 keeps all rows, 1 only checked rows and 2 only unchecked rows. filterAddRow
   * reads it for each row during refilter.
   */
  private int checkMode=0; //0-全部；1-已核；2-未核
  /**
   * The mode is stored before refilter because refilter calls filterRow for each row, which reads
   * it; the repaint then shows the new row set.
   */
  void filterDataSet(int checkMode)
  {
    this.checkMode=checkMode;
    try{
        ldgDataSetView.refilter();
        refreshPaint();
        repaint();
    }catch (Exception x){x.printStackTrace(Message.out);}
  }
  public void filterChecked(){filterDataSet(1);}
  public void filterUnchecked(){filterDataSet(2);}
  public void filterAddAllRow(){filterDataSet(0);};
  /**
   * Mirrors getCellColor's choice of totals for a raw row. An exception leaves check false, so
   * such a row counts as unchecked and is shown in mode 2.
   */
  private boolean filterAddRow(ReadRow r){
    if (checkMode<=0)return true; //全部添加
    boolean check=false;
    try{
           if ((theProperty&8)!=0){
              r.getVariant("property",v);
              int iProperty = v.getAsInt();
              check=isChecked((iProperty&0x10)==0?"rmb":"fcy",r);
           }else{
              int stockCheckMode=ErpConfig.getStockCheckMode(); //0-只比较数量；1-只比较金额;2-比较数量和金额
              if (stockCheckMode==0){
               check = isChecked("qty",r);
              }else if (stockCheckMode==1){
               check = isChecked("rmb",r);
              }else {
               check=isChecked("rmb",r) && isChecked("qty",r);
              }
           }
    }catch (Exception x){x.printStackTrace(Message.out);}
    // Mode 1 keeps checked rows; any other positive mode keeps unchecked rows.
    if (checkMode==1)return check;
    else return !check;
  }
  public void filterRow(ReadRow row, RowFilterResponse response) {
    if (filterAddRow(row)){
       response.add();
    }else
       response.ignore();
  }
  /**
   * 用于获取各列的表格数据；如果想自定义数据则实现这个接口的此方法即可
   * @param b DataSet
   * @param row int
   * @param col TableColumn
   * @param v Variant
   * @throws DataSetException
   * @return boolean
   */
  public boolean getTableCellData(DataSet b,int row,TableColumn col,Variant v)throws DataSetException{
    // The first three characters of the cell id pick the balance field: rmbbalance gives rmb and
    // its index in ErpPubl.nameBalanceField. The row's id then looks up blcHash, and a missing
    // entry shows as assigned null. this.v holds the id, so the caller's v stays free for the
    // result.
    String s = col.cellId.substring(0,3);
    int nIndex = -1;
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++)
      if (s.equals(ErpPubl.nameBalanceField[i])) {
        nIndex=i;
        break;
      }
    if (row<0) b.getVariant(idName,this.v);
    else b.getVariant(idName,row,this.v);
    Object o = blcHash.get(this.v.getAsObject());
    if (o==null) {
      v.setAssignedNull();
    }else {
      v.setBigDecimal(((BigDecimal[])o)[nIndex]);
    }
    return true;
  }
  /**
   * 用于设置各列的表格数据；如果想自定义数据则实现这个接口的此方法即可，但此方法不需要写代码。
   * @param b DataSet
   * @param col TableColumn
   * @param v Variant
   * @throws DataSetException
   * @return boolean
   */
  public boolean setTableCellData(DataSet b,TableColumn col,Variant v)throws DataSetException{
    // Accepts the call without writing any value.
    return true;
  }

  /**
   * Builds the ledger query, opens it into ldgDataSet with aggregate columns and a sort, then
   * wraps it in ldgDataSetView with this table as row filter.
   */
  void initLdgDataSet() throws DataSetException{
    String sql=null;
    // Joins voucher lines to accounts for the year with month up to the chosen one. When
    // theProperty is a power of two, the mod test keeps accounts whose property has that bit; with
    // 8, property mod 16 >= 8 holds for 8 to 15 and 24 to 31.
    if (JDBC.currentDatabaseType==4)
       sql="select ivoucher.*,ivoucher.ROWID,dc,property from ivoucher,acode where ivoucher.acode=acode.acode and year="+year+" and month<="+month+" and ("+JDBC.sqlModFunction("property",theProperty*2)+">="+theProperty+")";
    else
       sql="select ivoucher.*,dc,property from ivoucher,acode where ivoucher.acode=acode.acode and year="+year+" and month<="+month+" and ("+JDBC.sqlModFunction("property",theProperty*2)+">="+theProperty+")";
    String codeFld="";
    String sortFld="";
    // 根据核算项生成查询字段及过滤条件
    String[] sqlCode = new String[codeHeads.length()];
    // A lower-case head c maps to the column c plus "code" (b gives bcode); any other character
    // maps to gattr plus that character ('2' gives gattr2). codeFld collects table-qualified names
    // for ORDER BY, and sortFld collects plain names for sorting and seeking.
    for (int i=0; i<codeHeads.length(); i++) {
      char c = codeHeads.charAt(i);
      if (c>='a' && c<='z')
        sqlCode[i] = new StringBuffer().append(c).append("code").toString();
      else
        sqlCode[i] = "gattr"+c;
      if(i!=0){codeFld += ",";sortFld+=",";}
      codeFld = codeFld + "ivoucher."+sqlCode[i];
      sortFld+=sqlCode[i];

      //填充核算项过滤条件
      String codeFilterString;
      // Letters use codeFilter[c-'a'] and other characters use codeFilter[26+(c-'1')]; for
      // example, 'c' gives 2 and '3' gives 28.
      if (c>='a' && c<='z')
        codeFilterString = codeFilter[c-'a'];
      else
        codeFilterString = codeFilter[26+(c-'1')];
      // A null or empty filter is treated as % and adds no condition.
      if(codeFilterString==null || codeFilterString.equals(""))
      	  codeFilterString = "%";

      if (!codeFilterString.equals("%")) {
        // Hands the filter text, with its quotes doubled, to Utilities.filterFormat together with
        // the like template and the or separator, and ANDs the result in parentheses.
        String cond=Utilities.filterFormat(" or ","ivoucher."+sqlCode[i]+" like '%0%'",null,quoteSqlLiteral(codeFilterString));
        sql += " and ("+cond+")";
      }
    }
    // Adds the account code filter from ErpPubl when one is returned; null adds nothing.
    String condition=ErpPubl.getUCodeFilterWhere('a',false);
    if (condition!=null)sql += " and "+condition;
    // 按部门过滤凭证
    if(ErpConfig.curUserBCode!=null){
      // When the user has a department code, its quote-doubled text goes through the same like
      // template on ivoucher.bcode and is ANDed into the query.
      condition=Utilities.filterFormat(" or ","ivoucher.bcode like '%0%'",null,quoteSqlLiteral(ErpConfig.curUserBCode));
      sql += " and ("+condition+")";
    }
    // sortColumn is taken before the date fields are appended to codeFld, so it holds only the
    // code columns.
    sortColumn=Utilities.splitString(sortFld,',');// 核算项组合
    codeFld+=",month,vdate,vtype,vno,ino";
    sql += " order by "+codeFld;
    if (MainApp.isDebug)Message.out.println(sql);
    ldgDataSet=new QueryDataSet();
    // The rows are not resolved back to the database. Changes go through
    // ErpPubl.changeVoucherAndBalance in batchChangeCode and show up after a refresh.
    ldgDataSet.setResolvable(false);
    ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
    // The balance column receives the code columns, the key column, curVal, blcHash and total,
    // which getTableCellData, getBalance and the bottom row read back.
    ldgDataSet.setColumns(BlcAggOperaror.createBalanceSumColumn(sqlCode,idName,curVal,blcHash,total));
    // Sum columns are added for every field in curVal, not only displayed ones. isChecked and
    // print read the resulting _DebitTotal and _CreditTotal columns.
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++)
       if ((curVal & (1<<i))!=0)
          ldgDataSet.setColumns(DebitCreditSumAggOperaror.createDebitCreditSumColumn(sqlCode,ErpPubl.nameBalanceField[i],"vdc"));

    // The sort repeats the SQL ORDER BY: the codes first, then month, vdate, vtype, vno and ino.
    String[] sortWithDate=new String[sortColumn.length+5];
    System.arraycopy(sortColumn,0,sortWithDate,0,sortColumn.length);
    sortWithDate[sortColumn.length]="month";
    sortWithDate[sortColumn.length+1]="vdate";
    sortWithDate[sortColumn.length+2]="vtype";
    sortWithDate[sortColumn.length+3]="vno";
    sortWithDate[sortColumn.length+4]="ino";
    
    ldgDataSet.setSort(new SortDescriptor(null,sortWithDate,null,true,false,null));
    ldgDataSet.open();
    // 过滤查询
    ldgDataSetView=new DataSetView();
    // The view shares ldgDataSet's storage and sort. filterRow decides which rows it shows; all
    // rows are shown at first because checkMode starts at 0.
    ldgDataSetView.setStorageDataSet(ldgDataSet);
    ldgDataSetView.setSort(ldgDataSet.getSort());
    try{ldgDataSetView.addRowFilterListener(this);}catch (Exception xr){xr.printStackTrace(Message.out);}
    ldgDataSetView.open();
  }
  /**
   * Doubles each single quote for use inside an SQL literal, so a'b becomes a''b. Null or
   * quote-free text is returned unchanged.
   */
  private static String quoteSqlLiteral(String s){
    if (s==null || s.indexOf('\'')<0) return s;
    StringBuffer sb=new StringBuffer(s.length()+8);
    for (int i=0;i<s.length();i++){
      char c=s.charAt(i);
      if (c=='\'') sb.append('\'');
      sb.append(c);
    }
    return sb.toString();
  }
  /**
   * Cuts a code to its first len characters: 010203 with 4 gives 0102. Shorter codes come back
   * whole, and s must not be null.
   */
  private static String deptPrefix(String s,int len){
    return s.length()>len?s.substring(0,len):s;
  }
  /**
   * Returns the index of the first row whose first column equals s, or -1 for a null table or no
   * match; s must not be null.
   */
  int getIndex(Object[][] o,String s){
    if (o!=null){
       for(int i=0;i<o.length;i++)
         if(s.equals(o[i][0]))return i;
    }
    return -1;
  }
  /**
   * Binds the grid to the filtered view and adds columns in this order: one per letter head,
   * month, date, voucher number and summary. Then come debit and credit per displayed field,
   * direction, balance per displayed field and two dates. initial() runs last, after every column
   * exists.
   */
  void initLdgTable() throws DataSetException{
    setRwFlags(1,true);
    setDataSet(ldgDataSetView);
    // One bottom fixed row holds the totals: the 合计： label under expl and total entries under the
    // debit and credit columns.
    setBottomFixedRows(1);
    //以下判断核算项数量
    int count=0;
    for (int i=0;i<codeHeads.length();i++){
       char c = codeHeads.charAt(i);
       if (c>='a' && c<='z') count++;
    }
    //以下设左固定列
    setLeftFixedColumns(1);
    // Display name, flags and code length per code field. When the query fails, fieldData stays
    // null and every column falls back to its field name.
    String codeSql="select fieldname,dispname,flags,codelen from bfield where fieldname like '_code'";
    Object[][] fieldData=null;
    try{fieldData=JDBC.sqlSelect3(codeSql);}catch(Exception e){e.printStackTrace(Message.out);}
    TableColumn col;
    // Attribute heads get no grid column, though they still order and filter the rows.
    for(int i=0;i<codeHeads.length();i++){
      char c = codeHeads.charAt(i);
      if (c>='a' && c<='z'){
        String fldName = ""+c+"code";
        col=new TableColumn();
        String displayname= fldName;
        int n=getIndex(fieldData,fldName);
        if(n>=0){
          if(fieldData[n][1]!=null)displayname=(String)fieldData[n][1];
          col.setCellId(fldName,displayname);
          int wflags=(fieldData[n][2]!=null)?((Number)fieldData[n][2]).intValue():0;
          int flds=(fieldData[n][3]!=null)?((Number)fieldData[n][3]).intValue():0;
          ErpPubl.setTableColumnProperty(null,col,wflags,flds,false,-1);
        }else col.setCellId(fldName,displayname);//直接取字段名
        addColumn(col);
      }
    }
    col= new TableColumn();
    col.setCellId("month","月");
    col.setOptions(2,true);
    if (JDBC.currentDatabaseType==4)
      col.setOptions(8192,true);
    col.setDisplayWidth(24);
    addColumn(col);
    col= new TableColumn();
    col.setCellId("vdate","凭证日期");
    col.setDisplayWidth(88);
    addColumn(col);
    col= new TableColumn();
    col.setCellId("svno","凭证号");
    col.setDataType(Variant.STRING);
    col.setDisplayWidth(64);
    // svno is not a query column; its text comes from the accessor built with vtypeno.
    col.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
    addColumn(col);
    col= new TableColumn();
    col.setCellId("expl","摘要");
    col.setBottomValue(new Object[]{"合计："});
    addColumn(col);
    // 以下构造借方金额列及余额列
    int blcCount=0;
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++)
      if ((dispCurVal & (1<<i))!=0) blcCount++;
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++){
      if ((dispCurVal & (1<<i))!=0) {
        col= new TableColumn();
        col.setCellId(ErpPubl.nameBalanceField[i]+"debit",
                      blcCount!=1?"借方发生额|"+ErpPubl.captionBalanceField[i]:(ErpPubl.nameBalanceField[i].equals("rmb")?"借方发生额":"借方"+ErpPubl.captionBalanceField[i]));
        // The debit accessor is given the field, vdc and 1; the credit column below gets -1.
        col.setTableCellDataAccess(new TableDebitCreditCellDataAccess(ErpPubl.nameBalanceField[i],"vdc",1));
        col.setDataType(Variant.BIGDECIMAL);
        // The bottom cell reads total[i][0], which is set for every displayed field because
        // dispCurVal's bits always lie within curVal.
        col.setBottomValue(new Object[]{new BalanceColumnObjectGetter(total,i,0)});
        ErpPubl.setScale(col,ErpPubl.nameBalanceField[i]);
        addColumn(col);
      }
    }
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++){
      if ((dispCurVal & (1<<i))!=0) {
        col= new TableColumn();
        col.setCellId(ErpPubl.nameBalanceField[i]+"credit",
                      blcCount!=1?"贷方发生额|"+ErpPubl.captionBalanceField[i]:(ErpPubl.nameBalanceField[i].equals("rmb")?"贷方发生额":"贷方"+ErpPubl.captionBalanceField[i]));
        col.setTableCellDataAccess(new TableDebitCreditCellDataAccess(ErpPubl.nameBalanceField[i],"vdc",-1));
        col.setDataType(Variant.BIGDECIMAL);
        col.setBottomValue(new Object[]{new BalanceColumnObjectGetter(total,i,1)});
        ErpPubl.setScale(col,ErpPubl.nameBalanceField[i]);
        addColumn(col);
      }
    }
    col= new TableColumn();
    col.setCellId("dc","借贷");
    col.setOptions(8,true);
    col.setDisplayWidth(24);
    // Direction values 1 and -1 display as 借 and 贷.
    col.createShortStringMap(new short[]{1,-1},new String[]{"借","贷"});
    addColumn(col);
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++){
      if ((dispCurVal & (1<<i))!=0) {
        col= new TableColumn();
        col.setCellId(ErpPubl.nameBalanceField[i]+"balance",
                      blcCount!=1?"余额|"+ErpPubl.captionBalanceField[i]:(ErpPubl.nameBalanceField[i].equals("rmb")?"余额":ErpPubl.captionBalanceField[i]+"余额"));
        col.setDataType(Variant.BIGDECIMAL);
        // Balance cells come from this table's getTableCellData, which reads blcHash.
        col.setTableCellDataAccess(this);
        ErpPubl.setScale(col,ErpPubl.nameBalanceField[i]);
        addColumn(col);
      }
    }
    col= new TableColumn();
    col.setCellId("rdate","预收付日期");
    col.setDisplayWidth(88);
    addColumn(col);
    col= new TableColumn();
    col.setCellId("odate","业务发生日期");
    col.setDisplayWidth(88);
    addColumn(col);
    initial();
  }
  /**
   * Builds a print job over the table's data set. It defines macros for period, voucher type and
   * number, codes and voucher fields, plus the debit, credit and balance of each field. It then
   * loads the ledger's print definition and previews it, returning without a preview when no
   * definition loads.
   */
  public void print(){
    TableDataSet vouFld=null;
    try{
      Print p = new Print();
      p.setRwObjectFromDataSet(dataSet,false);
      //定义宏变量
      p.defineMacro("本年",year);
      p.defineMacro("本月",month);
      p.defineMacro("年月","\"\"+本年+\"年\"+本月+\"月\"");
      p.addRwName(0,"年","year");
      p.addRwName(0,"月","month");
      p.addRwName(0,"凭证日期","vdate");
      p.addRwName(0,"vtypeno","vtypeno");
      p.addRwName(0,"vtype","vtype");
      p.addRwName(0,"vno","vno");
      p.addRwName(0,"month","month");

      p.defineMacro("tmpvtype","talbevex.finance.erpa.ErpPubl.getVtypeNo(vtypeno,0)");
      p.defineMacro("tmpvno","talbevex.finance.erpa.ErpPubl.getVtypeNo(vtypeno,1)");
      p.defineMacro("凭证类别","(month==0?(tmpvtype<0?null:tmpvtype):vtype)");
      p.defineMacro("凭证号","(month==0?(tmpvno<0?null:tmpvno):vno)");

      p.defineMacro("凭证类别及凭证号","(month==0?vtypeno:(\"\"+vtype+\"-\"+vno))");
      CodeNameSortedArray codes=new CodeNameSortedArray();
      codes.loadFromJdbc(null,"select vtype,vname from vtype order by vtype");
      // k is the slot of the voucher type name table, which the 凭证类别名 macro uses to look up a
      // name.
      int k=p.setRwObject(codes,true);
      p.defineMacro("凭证类别名","this.executeGetMethod("+k+",凭证类别)");
      p.addRwName(0,"摘要","expl");
      ErpPubl.definePrintCodeMacro(p,'a',1,0);
      vouFld=new TableDataSet();
      ErpSetUnCheckLdg.getVoucherField(vouFld);
      ErpVoucher.defineVoucherMacro(p,0,vouFld,null);
      p.addRwName(0,"vdc","vdc");
      ErpPubl.definePublicMacro(p);
      // Exposes this table as table so the balance macros can call getBalance.
      p.addDefaultGlobalVar("table",this);
      p.addRwName(0,"dc","dc");
      p.defineMacro("余额方向","dc==-1?\"贷\":(dc==1?\"借\":null)");
      for (int i=0;i<ErpPubl.nameBalanceField.length;i++){
        // Index 4 prints as 附加数量, and index 0 takes its captions from captionRmbBlc: balance at 0,
        // debit at 1 and credit at 2.
        String fldName = i==4?"附加数量":ErpPubl.captionBalanceField[i];
        p.addRwName(0,fldName,ErpPubl.nameBalanceField[i]);
        String tmpName=i!=0?"借方"+(i==4?"附加数量":ErpPubl.captionBalanceField[i]):ErpPubl.captionRmbBlc[1];
        // Debit macros show the amount only on vdc 1 lines, and credit macros only on vdc -1
        // lines.
        p.defineMacro(tmpName,"vdc==1?"+fldName+":null");
        tmpName=i!=0?"贷方"+(i==4?"附加数量":ErpPubl.captionBalanceField[i]):ErpPubl.captionRmbBlc[2];
        p.defineMacro(tmpName,"vdc==-1?"+fldName+":null");
        tmpName=i!=0?(""+(i==4?"附加数量":ErpPubl.captionBalanceField[i])+"余额"):ErpPubl.captionRmbBlc[0];
        // this.getRowGetData() becomes the row argument of getBalance, which treats a negative row
        // as the current row.
        p.defineMacro(tmpName,"table.getBalance(this.getRowGetData(),"+i+")");
      }
      // For the 往来 ledger, 对 compares fcy totals when theProperty has 0x10 and rmb totals
      // otherwise; 对2 requires both to match.
      if((theProperty&8)!=0){
         p.addRwName(0,"rmb_DebitTotal","rmb_DebitTotal");
         p.addRwName(0,"rmb_CreditTotal","rmb_CreditTotal");
         p.addRwName(0,"fcy_DebitTotal","fcy_DebitTotal");
         p.addRwName(0,"fcy_CreditTotal","fcy_CreditTotal");
         if ((theProperty&0x10)!=0){
            p.defineMacro("对","fcy_DebitTotal==fcy_CreditTotal?true:false");
        }else{
            p.defineMacro("对","rmb_DebitTotal==rmb_CreditTotal?true:false");
        }
        p.defineMacro("对2","(rmb_DebitTotal==rmb_CreditTotal && fcy_DebitTotal==fcy_CreditTotal)?true:false");
        if (!p.loadFromDef(1,1,"往来核对帐%"))return;
      }
      else{
         p.addRwName(0,"rmb_DebitTotal","rmb_DebitTotal");
         p.addRwName(0,"rmb_CreditTotal","rmb_CreditTotal");
         p.addRwName(0,"qty_DebitTotal","qty_DebitTotal");
         p.addRwName(0,"qty_CreditTotal","qty_CreditTotal");
         // For the 库存 ledger, 对 follows the same check mode as getCellColor, while 对2 always
         // requires both qty and rmb to match.
         int stockCheckMode=ErpConfig.getStockCheckMode(); //0-只比较数量；1-只比较金额;2-比较数量和金额
         if (stockCheckMode==0){
          p.defineMacro("对","qty_DebitTotal==qty_CreditTotal?true:false");
         }else if (stockCheckMode==1){
          p.defineMacro("对","rmb_DebitTotal==rmb_CreditTotal?true:false");
         }else {
          p.defineMacro("对","(rmb_DebitTotal==rmb_CreditTotal && qty_DebitTotal==qty_CreditTotal)?true:false");
         }
         p.defineMacro("对2","(rmb_DebitTotal==rmb_CreditTotal && qty_DebitTotal==qty_CreditTotal)?true:false");
       if (!p.loadFromDef(1,1,"库存核对帐%"))return;
      }
      // 打印对象读进来了
      p.preparePrint();
      p.preview((theProperty&8)==0?"库存核对帐打印":"往来核对帐打印");
      p.setRwObject(0,null);
    }catch (Exception e) {
      e.printStackTrace(Message.out);
    }finally{
      // vouFld is closed even when printing fails, and close errors are ignored.
      try{vouFld.close();}catch(Exception e){}
    }
  }

  /**
   * Same lookup as getTableCellData but by field index; returns null when the row has no balance
   * entry. It is public because print macros call it through table.
   */
  public BigDecimal getBalance(int row,int field) throws DataSetException{
    if (row<0) dataSet.getVariant(idName,v);
    else dataSet.getVariant(idName,row,v);
    Object o = blcHash.get(v.getAsObject());
    return o!=null?((BigDecimal[])o)[field]:null;
  }

  /**
   * closeLock stays raised while the batch change runs and is lowered in finally, even when the
   * change throws.
   */
  public void run() {
    try{
      dw.closeLock++;
      batchChangeCode();
    }finally{
      dw.closeLock--;
    }
  }
  ErpdataDataWindow dw;
  /**
   * Returns the second column of the first row whose first column equals s, as an int. Returns 0
   * when nothing matches, when s is null or when the value is not a number.
   */
  public int getCodeFlag(Object[][] o,String s){
    if (o!=null && s!=null){
      for(int i=0;i<o.length;i++)
        if(s.equals(o[i][0])){
          if (o[i][1] instanceof Number) return ((Number)o[i][1]).intValue();
          else break;
        }
    }
    return 0;
  }

  /**
   * Batch-changes the code fields of the marked rows. It fills ErpPubl.code with the value shared
   * by all marked rows, or null where they differ. It refuses when the account, a field with flag
   * bit 512 or, for per-department vouchers, the department prefix differs. Otherwise it shows the
   * dialog, takes the new values from ErpPubl.code, rewrites each row through
   * ErpPubl.changeVoucherAndBalance and reloads the ledger. The shared arrays are snapshotted
   * first and restored in finally on every later exit.
   */
  public void batchChangeCode(){
    ProgressBar bar=null;
    String defCode,code;
    Object[][] oDispName=null;
    try{oDispName=JDBC.sqlSelect3("select fieldname,flags,dispname from bfield where fieldname like '_code' order by fieldname");}catch (Exception x){x.printStackTrace(Message.out);}
    // Without field metadata nothing is changed; this return comes before the snapshot, so there
    // is nothing to restore.
    if (oDispName==null)return;
    String[] s=new String[ErpPubl.code.length];
    // Snapshot of the shared code filters, which are overwritten below and put back in finally.
    for(int i=0;i<s.length;i++)s[i]=ErpPubl.code[i]; //先缓存实际的代码
    int attrLogin=ErpGCodeDialogPanel.oldOption;
    String attrMainCode=ErpGCodeDialogPanel.oldGCode1;
    String ss[]=null;
        if ((ErpConfig.getOtherOption0() & 8)!=0){
              ss=new String[ErpGCodeDialogPanel.attrCode.length]; //先缓存实际的代码
              for(int i=0;i<ss.length;i++) ss[i]=ErpGCodeDialogPanel.attrCode[i];
        }
    try{
      lockReplaceToolbarDataSetAccess(true);
      int[] row=getRowsMarkSelected();
      if (row!=null && row.length>0){
        // Sums of the marked rows for the dialog: indexes 0 and 1 hold fcy debit and credit, 2 and
        // 3 rmb debit and credit, and vdc 0 or below counts as credit. For example, rmb 50 on a
        // vdc 1 row and 30 on a vdc -1 row give totalZero[2]=50 and totalZero[3]=30.
        BigDecimal totalZero[]=new BigDecimal[4]; //0-外币借;1-外币贷;2-人民币借;3-人民币贷
        for(int j=0;j<totalZero.length;j++)totalZero[j]=zeroBigDecimal;
        for(int i=0;i<row.length;i++){
          dataSet.getVariant("vdc",row[i],v);
          int dc = v.getAsInt();
          // A missing or null amount throws here and that row is skipped in the sum.
          try{
            dataSet.getVariant("fcy",row[i],v);
            byte fcyIndex=(byte)(dc<=0?1:0);
            totalZero[fcyIndex]=totalZero[fcyIndex].add(v.getAsBigDecimal());
          }catch(Exception xx){}
          try{
            dataSet.getVariant("rmb",row[i],v);
            byte rmbIndex=(byte)(dc<=0?3:2);
            totalZero[rmbIndex]=totalZero[rmbIndex].add(v.getAsBigDecimal());
          }catch(Exception xx){}
        }
        String deptCode=" "; // 部门编码
        // For each kept field, ErpPubl.code at the letter's index ends as the common value of all
        // marked rows or null; ccode 01,01 gives 01, but 01,02 gives null. For bcode under
        // per-department vouchers, prefixes of length keptLevlLen are compared the same way into
        // deptCode.
        for(int j=0;j<keptCode.length;j++){
         int juint = ((String)keptCode[j]).charAt(0)-'a';
         for (int k=0;k<row.length;k++){
            dataSet.getVariant((String)keptCode[j],row[k],v);
            if (keptLevlLen>0&&juint==1)//按部门建立凭证且核算项为部门编码时，核对部门编码是否一致
            {
              if(k==0) deptCode=deptPrefix(v.getString(),keptLevlLen);
              else if(deptCode!=null){
                if(deptCode==null||!deptCode.equals(deptPrefix(v.getString(),keptLevlLen))) deptCode=null;
              }
            }
            if (k==0)ErpPubl.code[juint]=v.getString();
            else if (ErpPubl.code[juint]!=null){
              if (!ErpPubl.code[juint].equals(v.getString())){
                ErpPubl.code[juint]=null;
              }
            }
         }
        }
          int n=0;
          // Stops at the first field in name order whose common value is null and which is either
          // index 0 or has flag bit 512; n then stays below the length and nothing is changed.
          // Fields that are not kept still hold their snapshot value here.
          while(n<oDispName.length){
              int j = ((String)oDispName[n][0]).charAt(0)-'a';
              if (ErpPubl.code[j]==null && (j==0 || (getCodeFlag(oDispName,(String)oDispName[n][0])&512)!=0)){
                 Message.showInformationDialog("提示",""+oDispName[n][2]+"不一致,不能批量修改!");
                 break;
              }
              n++;
          }
          if(n>=oDispName.length){
            // Returning here still runs finally, which restores the shared state.
            if (keptLevlLen>0&&deptCode==null)
            {
                Message.showInformationDialog("提示","部门码不一致,不能批量修改!");
                return;
            }
            // With attribute codes enabled, the attribute dialog state is set from the marked
            // rows. The attributes are cleared when the g code differs; otherwise each attribute
            // holds its common value or null.
            if ((ErpConfig.getOtherOption0() & 8)!=0){
              ErpGCodeDialogPanel.oldOption=1;
              if (ErpPubl.code[6]==null){
                ErpGCodeDialogPanel.oldGCode1=null;
                for(int j=0;j<ErpGCodeDialogPanel.attrCode.length;j++) ErpGCodeDialogPanel.attrCode[j]=null;
              }else{
                ErpGCodeDialogPanel.oldGCode1=ErpPubl.code[6];
                for(int j=0;j<ErpGCodeDialogPanel.attrCount;j++){
                  for(int k=0;k<row.length;k++){
                    dataSet.getVariant("gattr"+(j+1),row[k],v);
                    if (k==0)ErpGCodeDialogPanel.attrCode[j]=v.getString();
                    else if (ErpGCodeDialogPanel.attrCode[j]!=null && !ErpGCodeDialogPanel.attrCode[j].equals(v.getString()))
                      ErpGCodeDialogPanel.attrCode[j]=null;
                  }
                }
              }
            }
        //动态模板
        ErpDialogPanel dialogPanel = new ErpDialogPanel();
        dialogPanel .setLayout(new GridBagLayout());
        dialogPanel .nPosOption=1;
        JScrollPane scrollPane=dialogPanel.createCodePanel(checkFlds,2,null,1,5," 核算项                   修改后值");
        scrollPane.setPreferredSize(new Dimension(320,300));
        DialogPanel.initGBC();
        dialogPanel.add(scrollPane,DialogPanel.gbc);
        DialogPanel.gbc.gridy=1;
        dialogPanel.add(new JLabel("借方发生额："+Utilities.format((totalZero[2]!=null?totalZero[2]:zeroBigDecimal),2,2,true)+"，贷方发生额："+Utilities.format((totalZero[3]!=null?totalZero[3]:zeroBigDecimal),2,2,true)),DialogPanel.gbc);
        DialogPanel.gbc.gridy=2;
        dialogPanel.add(new JLabel("　借方外币："+Utilities.format((totalZero[0]!=null?totalZero[0]:zeroBigDecimal),2,2,true)+"，贷方外币："+Utilities.format((totalZero[1]!=null?totalZero[1]:zeroBigDecimal),2,2,true)),DialogPanel.gbc);
                // rmbLevl and acode_blevl come from the account's row in the shared acode table;
                // when the account is not found they stay 1 and 0.
                int rmbLevl=1;/* 科目借贷方向 */
                DataSet acodeDataSet;
                int acode_blevl=0;//acode的级别
                    acodeDataSet=ErpPubl.getSharedTblDataSet('a');/* 得到acode的辅助对象 */
                    if (Utilities.seekDataSet(acodeDataSet,"acode",ErpPubl.code[0])){/* acode的辅助对象 存在该acode的信息 */
                        acodeDataSet.getVariant("dc",v);
                        rmbLevl=v.getAsInt();
                        acodeDataSet.getVariant("blevl",this.v);
                        acode_blevl=v.getAsInt();/* 获取acode的级别 */
                    }
        for(int j=0;j<keptCode.length;j++){
            int juint = ((String)keptCode[j]).charAt(0)-'a';
            if (dialogPanel.tfCode[juint]!=null){
              dialogPanel.tfCode[juint].setColumns(16);
              // A field is locked in the dialog when it is acode, when its flags have bit 512, or
              // when isFldUsed reports it unused for this account. Under per-department vouchers
              // that isFldUsed check also takes the department prefix.
              if ("acode".equals(keptCode[j])||!ErpPubl.isFldUsed(vouFldDataSet,(String)keptCode[j],ErpPubl.code[0],1,(keptLevlLen<=0?null:deptCode)) || (getCodeFlag(oDispName,(String)keptCode[j])&512)!=0){
                    dialogPanel.tfCode[juint].setEnabled(false);
                }
              if ("bcode".equals(keptCode[j])){
                // The department picker lists departments through an ErpRowFilter set to the
                // account's level.
                DataSetView v2=new DataSetView();
                DataSet dSet=ErpPubl.getSharedTblDataSet('b');
                v2.setStorageDataSet((StorageDataSet)dSet);
                v2.setSort(dSet.getSort());
                ErpRowFilter filter=new ErpRowFilter(2,"bcode",null);
                filter.setLevlid(acode_blevl);
                v2.addRowFilterListener(filter);
                v2.open();
                dialogPanel.tfCode[juint].setAidInputer(ErpPubl.createAidInputer(v2,"bcode","bname","shortcode",1,"部门人员",-1,true));
              }
              SelectCodeDialog selectCodeDialog = (SelectCodeDialog)dialogPanel.tfCode[juint].getAidInputer();
              if (selectCodeDialog!=null){
                 // Fields with a picker can only be filled through it, except hcode, icode and
                 // xcode, which also accept typing.
                 if((",hcode,icode,xcode,").indexOf(","+keptCode[j]+",")<0)
                    dialogPanel.tfCode[juint].setEditable(false);
                 if((selectCodeDialog.getStepStyle(0)&8)!=0)
                     selectCodeDialog.setStepStyle(0,4,true);
              }
            }
        }
        // Only a result of 0 goes on to change rows.
        int option = dialogPanel.showDialog("批量修改核算项");
        if (option==0){
          Hashtable hashTable=new Hashtable();
          bar=new ProgressBar("批量修改",row.length);
          for(int i=0;i<row.length;i++){
              bar.setProgressValue(i+1);
              bar.setProgressText("正在修改第"+(i+1)+"行......");
              // hashTable is reused, so it is cleared before each row after the first.
              if (i>0)hashTable.clear();
              dataSet.getVariant("vdc",row[i],v);
              int dc=v.getAsInt();
              dataSet.getVariant("vtype",row[i],v);
              int vtype=v.getAsInt();
              dataSet.getVariant("year",row[i],v);
              int iYear=v.getAsInt();
              dataSet.getVariant("month",row[i],v);
              int iMonth=v.getAsInt();
              dataSet.getVariant("kept",row[i],v);
              boolean kept=v.getAsInt()>0;
              Object key=Tac.getDataSetValue(dataSet,idName,row[i]);
              for(int j=0;j<keptCode.length;j++){
                code=ErpPubl.code[(((String)keptCode[j]).charAt(0))-'a'];
                // Null, blank or % new values are stored as a single space.
                if (code==null || code.trim().length()<=0 || code.trim().equals("%")) code=" "/*null值*/;
                dataSet.getVariant((String)keptCode[j],row[i],v);
                defCode=v.getString(); // 原始码值
                // A field keeps its old value, giving an old,old pair, when it is unused for this
                // account, direction and voucher type, or when its letter is not among checkFlds.
                if (!ErpPubl.isFldUsed(vouFldDataSet,(String)keptCode[j],ErpPubl.code[0],rmbLevl,vtype))
                   code=defCode; // 原始码值
                if (checkFlds.indexOf(""+(((String)keptCode[j]).charAt(0)))<0) //但设置为不参与核算的也不需要修改
                   code=defCode; // 原始码值
                // Each entry is old,new; a change from 01 to 02 gives 01,02.
                hashTable.put((String)keptCode[j],defCode+","+code);
              }
              if (noKeptCode!=null){
                // Fields that are not kept are sent as blank pairs.
                for(int j=0;j<noKeptCode.length;j++)hashTable.put(noKeptCode[j]," , ");
              }
              if ((ErpConfig.getOtherOption0() & 8)!=0){
                for(int j=0;j<ErpGCodeDialogPanel.attrCount;j++){
                   String str="gattr"+(j+1);
                   dataSet.getVariant(str,row[i],v);code=v.getString();
                   hashTable.put(str,code+","+code);
                }
              }
              // Amounts are added only when they are not null.
              for(int j=0;j<ErpPubl.nameBalanceField.length;j++){
                dataSet.getVariant(ErpPubl.nameBalanceField[j],row[i],v);
                if (!v.isNull()){
                  hashTable.put(ErpPubl.nameBalanceField[j],v.getAsBigDecimal());
                }
              }
              // Applies the change using the line's period, direction, key and kept flag, then
              // unmarks the row. If a later row fails, the rows already processed stay unmarked.
              ErpPubl.changeVoucherAndBalance(iYear,iMonth,dc,rmbLevl,key,kept,hashTable);
              setRowMarkSelected(row[i],false);
            }
            // After all rows are done, the storage is refreshed with the filter listener removed.
            // The view is then reopened with the listener and the old row index restored.
            int currRow = dataSet.getRow();
            ldgDataSetView.removeRowFilterListener(this);
            ldgDataSet.refresh();
            ldgDataSetView.close();
            ldgDataSetView.addRowFilterListener(this);
            ldgDataSetView.open();
            if (currRow>=0)dataSet.goToRow(currRow);
            return;
          }
        }
      }
    }catch (Exception x){
        x.printStackTrace(Message.out);
    }finally{
      for(int i=0;i<s.length;i++)
        ErpPubl.code[i]=s[i];
      if ((ErpConfig.getOtherOption0() & 8)!=0){
        for(int i=0;i<ss.length;i++)
        ErpGCodeDialogPanel.attrCode[i]=ss[i];
        ErpGCodeDialogPanel.oldOption=attrLogin;
        ErpGCodeDialogPanel.oldGCode1=attrMainCode;
      }
      lockReplaceToolbarDataSetAccess(false);
      if (bar!=null)bar.dispose();
    }
  }
//***********************************************************************************************
//***********************************************************************************************
//这是静态方法了
//***********************************************************************************************
//***********************************************************************************************
    public static void queryCheckLdgC(int year,int month,String item) throws SQLException,DataSetException{
        // Requires a non-negative year and month and a non-null item; otherwise nothing happens.
        // The period goes into ErpPubl.ymd only after the dialog is confirmed, and the constructor
        // reads it from there.
        if (year>=0 && month>=0 && item!=null){
           String checkFlds = ErpPubl.getCheckHeadsC();
           if (checkFlds==null)
              return;
           if (!ErpDialogPanel.askCheckLdg(checkFlds,"往来核对帐查询",7,119,item))
              return;
           ErpPubl.ymd[0]=year;
           ErpPubl.ymd[1]=month;
           // Property 8 selects the 往来 ledger. The table's heads come from ErpPubl.codeSort, while
           // checkFlds here only feeds the dialog.
           _queryCheckLdg(ErpPubl.codeSort,8,"往来核对帐查询");
        }
    }
    public static void queryCheckLdgS(int year,int month,String item) throws SQLException,DataSetException{
        if (year>=0 && month>=0 && item!=null){
           String checkFlds = ErpPubl.getCheckHeadsS();
           if (checkFlds==null)
              return;
           if (!ErpDialogPanel.askCheckLdg(checkFlds,"库存核对帐查询",9,120,item))
              return;
           ErpPubl.ymd[0]=year;
           ErpPubl.ymd[1]=month;
           // Property 128 selects the 库存 ledger.
           _queryCheckLdg(ErpPubl.codeSort,128,"库存核对帐查询");
        }
    }
    /**
     * queryCheckLdg
     *
     * @param checkFlds String
     * @param property int
     * @param caption String
     */
    public static void queryCheckLdg(String checkFlds,int property,String caption) throws DataSetException,SQLException{
            // The dialog parameters follow bit 8 of property: 7 and 119 when it is set, 9 and 120
            // when it is not. The period in ErpPubl.ymd is used as it already stands.
            if (ErpDialogPanel.askCheckLdg(checkFlds,caption,(property&8)==0?9:7,(property&8)==0?120:119,null))
              _queryCheckLdg(ErpPubl.codeSort,property,caption);
    }
    /**
     * Builds the table and its window. With attribute codes enabled and a g head, the attribute
     * digits go right before g, so abg with three attributes becomes ab123g. The filter array
     * grows by attrCount entries placed after the ErpPubl.code entries.
     */
    public static void _queryCheckLdg(String checkFlds,int property,String caption) throws DataSetException,SQLException{
          ErpdataDataWindow dialog=new ErpdataDataWindow();
          ErpCheckLdg frame = null;
          if ((ErpConfig.getOtherOption0() & 8)!=0 && checkFlds.indexOf('g')>=0){
             int index=checkFlds.indexOf('g');
             String s=checkFlds.substring(0,index);
             for(int i=0;i<ErpGCodeDialogPanel.attrCount;i++)
                s+=(i+1);
             s+=checkFlds.substring(index);
             String code[] = new String[ErpPubl.code.length+ErpGCodeDialogPanel.attrCount];
             for(int i=0;i<ErpPubl.code.length;i++)code[i]=ErpPubl.code[i];
             // Attribute filters are copied only when the g filter is valid; otherwise those
             // entries stay null, which initLdgDataSet treats as % with no condition.
             if (ErpGCodeDialogPanel.isGCodeFilterValid(code[6])){
                  for(int i=0;i<ErpGCodeDialogPanel.attrCount;i++) code[ErpPubl.code.length+i]=ErpGCodeDialogPanel.attrCode[i];
             }
             frame=new ErpCheckLdg(property,s,code);
          }else
             frame=new ErpCheckLdg(property,checkFlds,ErpPubl.code);
          // The window must be assigned before any check runs, because run uses
          // dw.closeLock.
          frame.dw=dialog;
          frame.setLeftFixedColWidth(16);
          frame.rowSelectMode=2;
          dialog.addDataSet(frame.ldgDataSetView);
          dialog.addDataSet(frame.ldgDataSet);
          // The window caption appends the year and month from ErpPubl.ymd in brackets.
          dialog.createSqlInternalFrame(caption+'['+ErpPubl.ymd[0]+"年"+ErpPubl.ymd[1]+"月]",new ScrollBarPanel(frame,3),new JComponent[]{frame},frame);
      }
}
