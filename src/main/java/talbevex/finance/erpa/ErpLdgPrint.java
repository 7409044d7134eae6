/*
 * Prints three-column ledgers (opening balance, debit and credit amounts, running balance) from
 * the balance and ivoucher tables, one ledger for each distinct combination of the chosen sort
 * codes. ldgPrint shows the dialog and hands the job to a general-ledger printer, a two-column
 * check-ledger printer or this class. SnaLdgParm carries the chosen year, months, options and code
 * filters, and the constructor turns them into a where clause and an empty in-memory balance
 * table. initPrint builds the SQL, fills that table with opening figures and opens a detail result
 * set sorted the same way. The Print callbacks then merge both sources row by row, reset group,
 * month and day totals at each break, and add amounts into theValue, which the report macros read.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import melrarix.print.Print;
import melrarix.table.CodeNameMap;
import melrarix.table.CodeNameSortedArray;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * 明细帐及收付款帐打印（采用三栏式帐簿）。
 */

public class ErpLdgPrint extends Print {

  /**
   * Holds the report settings. code is indexed by code letter: 'a'..'z' at 0..25 and digit
   * attribute codes from 26 on. codeSort lists, in print order, which of those letters form the
   * ledger grouping key, and codeTitle runs parallel to codeSort.
   */
  public static class SnaLdgParm {
    public int year;
    public int month1;
    public int month2;
    public int dlgOption;
    public int ldgType;
    public String printFmt;
    public String codeSort;
    public java.util.Calendar theDate;
    public String [] code;
    public String [] codeTitle;

    /**
     * Builds the parameters without the dialog. Titles come from the bfield table: each row whose
     * fieldname is one character plus "code" gives the title for that character's position in
     * codeSort.
     */
    public static SnaLdgParm createLdgParm(int year,int month1,int month2,
                  int dlgOption,int ldgType,String printFmt,String codeSort,String [] code)
    {
      SnaLdgParm ldgParm=new SnaLdgParm();
      ldgParm.year=year;
      ldgParm.month1=month1;
      ldgParm.month2=month2;
      ldgParm.ldgType=ldgType;
      ldgParm.dlgOption=dlgOption;
      ldgParm.codeSort=codeSort;
      ldgParm.printFmt=printFmt;
      ldgParm.code=code;
      // Bit 8 of getOtherOption0 is the g-code attribute mode. gcodeAttrSettle returns a rewritten
      // codeSort and code array, and every later index must use these.
      if ((ErpConfig.getOtherOption0()&8)!=0) {
        Object [] object=ErpLdgTable.gcodeAttrSettle(ldgParm.codeSort,ldgParm.code);
        ldgParm.codeSort=(String)object[0];
        ldgParm.code=(String[])object[1];
      }
      int n=ldgParm.codeSort.length();
      ldgParm.codeTitle=new String[n];
      Object [][] object=null;
      try {
        object=JDBC.sqlSelect3 ((Connection)null,
               "select fieldname,dispname from bfield where (fieldname like '_code')");
      }
      catch (Exception e) {
        e.printStackTrace(Message.out);
      }
      // If the query fails, every title stays null; rows with a null column are skipped so a
      // partial row cannot throw.
      if (object==null) return ldgParm;
      for (int i=0;i<object.length;i++) {
        if (object[i][0]==null || object[i][1]==null) continue;
        // Example: with codeSort "ag", a row ("gcode", title) gives charAt(0) 'g', so j=1 and
        // codeTitle[1]=title; letters not in codeSort give -1 and are skipped.
        int j=ldgParm.codeSort.indexOf(((String)object[i][0]).charAt(0));
        if (j>=0 && j<ldgParm.codeTitle.length) {
          ldgParm.codeTitle[j]=(String)object[i][1];
        }
      }
      return ldgParm;
    }

    /**
     * Builds the parameters from the dialog's shared ErpPubl state: year from ymd[0], months from
     * ymd[1] and ymd[4], and the daily date from vouDate[3] only for ldgType 4.
     */
    public static SnaLdgParm createLdgParm(ErpDialogPanel dlg) {
      SnaLdgParm ldgParm=new SnaLdgParm();
      ldgParm.year=ErpPubl.ymd[0];
      ldgParm.month1=ErpPubl.ymd[1];
      ldgParm.month2=ErpPubl.ymd[4];
      ldgParm.ldgType=ErpPubl.ldgType;
      if (ldgParm.ldgType==4)
        ldgParm.theDate=ErpPubl.vouDate[3];
      ldgParm.dlgOption=ErpPubl.dlgOption;

      ldgParm.codeSort=ErpPubl.codeSort;
      ldgParm.printFmt=ErpPubl.printFmt;
      int n=ErpPubl.code.length;
      ldgParm.code=new String[n];
      // Copies ErpPubl.code element by element, so the array held here is a separate array.
      for (int i=0;i<n;i++) ldgParm.code[i]=ErpPubl.code[i];
      if ((ErpConfig.getOtherOption0()&8)!=0) {
        Object [] object=ErpLdgTable.gcodeAttrSettle(ldgParm.codeSort,ldgParm.code);
        ldgParm.codeSort=(String)object[0];
        ldgParm.code=(String[])object[1];
      }
      n=ldgParm.codeSort.length();
      ldgParm.codeTitle=new String[n];
      // Only letter positions get a title from the dialog; digit attribute positions keep null,
      // which getLdgName skips.
      for (int i=0;i<n;i++) {
        char c=ldgParm.codeSort.charAt(i);
        if (c>='a' && c<='z') {
          ldgParm.codeTitle[i]=dlg.codeTitle[c-'a'];
        }
      }
      return ldgParm;
    }
  }

  /**
   * Last month whose stored balances are used; ivoucher rows after it and before month1 are added
   * to the opening figures in loadBlcDataSet.
   */
  int maxSettledMonth;
  /**
   * One entry per codeSort position: either a String pattern or a String[] of alternatives, which
   * printLdg expands into separate runs.
   */
  Object [] codeFilters;
  /**
   * Comma-prefixed keys of the current balance row and the current detail row, e.g. ",1002,A10",
   * compared to merge the two sources.
   */
  String blcKey,ldgKey;
  /**
   * Names code0..codeN-1 of blcDataSet's key columns; they are also the aliases of the detail
   * query's key columns.
   */
  String [] sortColumn;

  /**
   * Handle of the detail query registered with Print; it stays -1 until the first initPrint.
   */
  int ldgTag=-1;    // ResultSet
  /**
   * Handle of blcDataSet registered with Print; theTag holds this value when the current row is an
   * opening-balance row.
   */
  int blcTag=-1;    // TableDataSet
  TableDataSet blcDataSet;
  ResultSet ldgResultSet;
  /**
   * Base where clause: year, the user's bcode list and filters on codes that are not in codeSort.
   */
  String where;
  /**
   * One entry per codeSort position: the handle of the code-name map used by getName and
   * getFullName, or a negative value when there is none.
   */
  int [] codeTag;
  private SnaLdgParm ldgParm;
  DataSet acodeDataSet;
  public java.sql.Timestamp _theDate;
  int jACodeIndex;      // 主栏编码(即'a'对应的编码)在排序字段中的序号

  private Variant variant=new Variant();
  private BigDecimal zeroBigDecimal=new BigDecimal(0d);

//-----------------------------------------------------------------------------

  public int theDC=1;           // 科目余额方向
  public int theVMonth;         // 月.余额行为-1
  public int oldVMonth;
  public String theGroupStr="";
  public String oldGroupStr=null;
  public String[] theGroupStrs;
  public String[] groupStrs;
  public Object theVDate;       // 日
  public Object oldVDate;
  public String [] codeTitle;   // 编码类别提示名

  // 索引:科目序号
  // 值:[0]:余额;
  //    [1]:借方发生额合计;[2]:贷方发生额合计;
  //    [3]:借方累计;      [4]:贷方累计;
  //    [5]:本日借方合计;  [6]:本日贷方合计;
  public BigDecimal [][] theValue;
  /**
   * Which source supplied the current row: ldgTag or blcTag.
   */
  public int theTag;
  /**
   * bBlc0 and bIVoucher tell whether each source still has a current row; once one is false, that
   * source is not advanced again.
   */
  public boolean bBlc0;
  public boolean bIVoucher;
  /**
   * Set for each row in __doLoadRow: balance rows set bPrintBlc0, detail rows set bPrintDetail.
   */
  public boolean bPrintBlc0;
  public boolean bPrintDetail;
  /**
   * True when a group begins again with the same key as the previous one, so the totals continue
   * instead of being reset.
   */
  public boolean printPNpg;

  //默认编码属性集合管理
  private CodeNameSortedArray gcodeAttrCodeNameMap;

//-----------------------------------------------------------------------------

  public ErpLdgPrint(SnaLdgParm ldgParm) {
    // Prepares what does not change between runs: the daily date, the filter for each position,
    // maxSettledMonth, the empty balance table and the where clause. theValue has one row per
    // balance field, with the seven slots listed above.
    super(null);
    this.ldgParm=ldgParm;
    this.codeTitle=ldgParm.codeTitle;
    this.theValue=new BigDecimal[ErpPubl.nameBalanceField.length][7];

    if (ldgParm.ldgType==4)    // 设置本日日期
      _theDate=new Timestamp(
        Utilities.toLongTime(ldgParm.theDate.get(Calendar.YEAR),ldgParm.theDate.get(Calendar.MONTH)+1,
                             ldgParm.theDate.get(Calendar.DATE)));

    where="(year="+ldgParm.year+")";
    // Bit 0x40 applies only to ldgType 1; for other types it is cleared, so opening balances are
    // always loaded and month 0 is never listed.
    if (ldgParm.ldgType!=1) ldgParm.dlgOption&=~0x40;
    int n=ldgParm.codeSort.length();
    codeFilters=new Object [n];
    sortColumn=new String [n];
    for (int i=0;i<n;i++) {
      char t=ldgParm.codeSort.charAt(i);
      String s;
      if (t>='a' && t<='z') s=ldgParm.code[t-'a'];
      else s=ldgParm.code[t-('1'-26)];
      if (t=='a') jACodeIndex=i;
      // A blank filter becomes "%", which initPrint treats as no restriction on that column.
      if (s==null || s.trim().length()<=0) s="%";
      // Only a comma after the first character splits the value. For example, "A10,A20" gives
      // {"A10","A20"}, which is printed as two separate ledger runs.
      if (s.indexOf(',')>0) {
        //用‘，’划分多个编码：  A10,A20,A30... 等意为分类核算其中任何一个编码.
        codeFilters[i]=Utilities.splitString(s,',');
      }
      else codeFilters[i]=s;
    }
    try {
      acodeDataSet=ErpPubl.getSharedTblDataSet('a');
      // With bit 8 clear, the opening figures are the stored balances through month1-1. With bit 8
      // set, ErpPubl.getMaxSettledMonth picks the month from year, month1 and code[1], and later
      // months come from ivoucher.
      maxSettledMonth=((ldgParm.dlgOption &8)==0) ? ldgParm.month1-1
                                                               : ErpPubl.getMaxSettledMonth(ldgParm.year,ldgParm.month1,"<",ldgParm.code[1]);
      blcDataSet=new TableDataSet();
      for (int i=0;i<n;i++) {
        sortColumn[i]="code"+i;
        blcDataSet.addColumn(sortColumn[i],Variant.STRING);
      }
      blcDataSet.addColumn("dc",Variant.INT);
      for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
        blcDataSet.addColumn(ErpPubl.nameBalanceField[i]+"debit",Variant.BIGDECIMAL);
        blcDataSet.addColumn(ErpPubl.nameBalanceField[i]+"credit",Variant.BIGDECIMAL);
        blcDataSet.addColumn(ErpPubl.nameBalanceField[i]+"balance",Variant.BIGDECIMAL);
      }
      // Keeps balance rows ordered by the key columns, the same order as the detail query's order
      // by; the merge in _doLoadRow relies on this.
      blcDataSet.setSort(new SortDescriptor(null,sortColumn,null,true,false,null));
      blcDataSet.open();
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    // Restricts rows to the user's bcode list by expanding the template bcode like '%0%' over
    // those codes, joined with OR.
    if (ErpConfig.curUserBCode!=null) {
      String s=ErpConfig.curUserBCode;
      s=Utilities.filterFormat(" OR ","bcode like '%0%'",null,s);
      where+=" and ("+s+")";
    }
    // Codes that are not grouping columns only narrow the rows. Grouping codes are filtered in
    // initPrint instead, because printLdg may change them between runs.
    for (int i=0;i<ldgParm.code.length;i++) {
      // Reverse of the mapping above: index 26 gives '1', used for the gattr columns.
      char t=(char)((i>=26) ? i-26+'1' : 'a'+i);
      if (ldgParm.codeSort!=null && ldgParm.codeSort.indexOf(t)>=0) continue;   // 排序编码无需在此过滤
      String s=(t>='a' && t<='z') ? (""+t+"code") : "gattr"+t;
      String code=ldgParm.code[i];
      if (code==null || code.equals("")) code="%";
      if (code.equals("%")) continue;
      s+=" like '%0%'";
      s=Utilities.filterFormat(" or ",s,null,code);
      where+=" and ("+s+")";
    }
  }

  /**
   * Runs once per ledger run and builds three statements: key reads stored balances, key2 sums
   * ivoucher entries between maxSettledMonth and the start, and s2 lists the detail entries. It
   * loads the opening figures and opens the detail rows. On the first call only, it also defines
   * the macros and returns loadFromDef's result.
   */
  boolean initPrint() throws DataSetException,SQLException {
    oldGroupStr=null;
    // The first run registers blcDataSet; later runs from printLdg's per-code loop reuse it and
    // only drop the old rows.
    if (blcTag<0) blcTag=setRwObjectFromDataSet(blcDataSet);
    else blcDataSet.deleteAllRows();
    String key,key2,s,s1,s2,c,c1,c2,c3,c4;
    s=where;      // balance 过滤条件
    s1=where;     // ivoucher 过滤条件
    c=""; c1="";
    c2=""; c3="";
    c4="";
    for (int i=0;i<codeFilters.length;i++) {
      char t=ldgParm.codeSort.charAt(i);
      String col=(t>='a'&&t<='z') ? (""+t+"code") : "gattr"+t;
      String code=(String)codeFilters[i];
      // Single quotes are doubled before the value goes into SQL literals.
      String like=code.replace("'","''");
      if (i!=0) {
        c+=","; c1+=",";
        c2+=","; c3+=",";
        c4+=",";
      }
      // A pattern filter groups by the full column. An exact code groups by its first k characters
      // and matches code%, so "1002" on acode merges 100201 and 100202 into one ledger keyed
      // "1002".
      if (code.endsWith("%")) {
        key="balance."+col;
        c+= key; c1+= key;
        key="ivoucher."+col;
        c2+= key; c3+= key+" as code"+i;
        if (!code.equals("%")) {
          s+=" and (balance."+col+" like '"+like+"')";
          s1+=" and (ivoucher."+col+" like '"+like+"')";
        }
      }
      else {
        int k=code.length();
        key=JDBC.sqlLeftFunction("balance."+col,k); c+=key; c1+=key;
        key=JDBC.sqlLeftFunction("ivoucher."+col,k); c2+=key; c3+=key+" as code"+i;
        s+=" and (balance."+col+" like '"+like+"%')";
        s1+=" and (ivoucher."+col+" like '"+like+"%')";
      }
      // c4 is "1,2,...,n", so the detail query orders by its first n output columns, which are the
      // key columns.
      c4+=(i+1);
    }
    key="select "+c;
    key2="select "+c3;
    s2="select "+c3;
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
      key+=",sum("+ErpPubl.nameBalanceField[i]+"debit)";
      key+=",sum("+ErpPubl.nameBalanceField[i]+"credit)";
      // Debit and credit are summed over all months up to maxSettledMonth. Each balance is
      // multiplied by the row's dc and, when maxSettledMonth>0, scaled by
      // JDBC.sql01Function(month, maxSettledMonth).
      if (maxSettledMonth>0)
        key+=",sum("+ErpPubl.nameBalanceField[i]+"balance*dc*"+JDBC.sql01Function("month",maxSettledMonth)+")";
      else
        key+=",sum("+ErpPubl.nameBalanceField[i]+"balance*dc)";
      // vdc is 1 or -1, so (vdc+1)/2 and (1-vdc)/2 split each amount into a debit sum and a credit
      // sum: vdc=1 gives factors 1 and 0, vdc=-1 gives 0 and 1.
      switch (JDBC.currentDatabaseType) {
      case 1:           // access: 用整除将 vdc 转化为 1或0
        key2+=",sum("+ErpPubl.nameBalanceField[i]+"*((vdc+1)\\2)"+")";
        key2+=",sum("+ErpPubl.nameBalanceField[i]+"*((1-vdc)\\2)"+")";
        break;
      default:          // others
        key2+=",sum("+ErpPubl.nameBalanceField[i]+"*((vdc+1)/2)"+")";
        key2+=",sum("+ErpPubl.nameBalanceField[i]+"*((1-vdc)/2)"+")";
        break;
      }
   }
    // When an account filter u exists, both queries join acode so that u can be applied.
    String u=ErpPubl.getUCodeFilterWhere('a',false);
    key+=" from balance,acode where (balance.acode=acode.acode) and (month<="+maxSettledMonth+") and "+s;
    if (u!=null) key+=" and "+u;
    key+=" group by "+c1;
    // For a daily ledger, key2 adds entries after the settled month, up to month1, dated before
    // theDate, and s2 lists only that date in month1. For other types, key2 covers the months
    // strictly between maxSettledMonth and month1, and s2 lists month1..month2, starting from
    // month 0 when bit 0x40 is set.
    if (ldgParm.ldgType==4) {
      String vdate=JDBC.sqlDateConstant(ldgParm.theDate.get(Calendar.YEAR),
                   ldgParm.theDate.get(Calendar.MONTH)+1,ldgParm.theDate.get(Calendar.DATE));
      if (u!=null) {
        key2+=" from ivoucher,acode where (ivoucher.acode=acode.acode) and (month>"+maxSettledMonth+") and (month<="+ldgParm.month1+") and (vdate<"+vdate+") and "+s1+" and "+u;
        s2+=",ivoucher.* from ivoucher,acode where (ivoucher.acode=acode.acode) and (month="+ldgParm.month1+") and (vdate="+vdate+") and "+s1+" and "+u;
      }
      else {
        key2+=" from ivoucher where (month>"+maxSettledMonth+") and (month<="+ldgParm.month1+") and (vdate<"+vdate+") and "+s1;
        s2+=",ivoucher.* from ivoucher where (month="+ldgParm.month1+") and (vdate="+vdate+") and "+s1;
      }
    }
    else {
      if (u!=null) {
        key2+=" from ivoucher,acode where (ivoucher.acode=acode.acode) and (month>"+maxSettledMonth+") and (month<"+ldgParm.month1+") and "+s1+" and "+u;
        s2+=",ivoucher.* from ivoucher,acode where (ivoucher.acode=acode.acode) and (month>="+(((ldgParm.dlgOption &0x40)==0) ? ldgParm.month1 : 0)+") and (month<="+ldgParm.month2+") and "+s1+" and "+u;
      }
      else {
        key2+=" from ivoucher where (month>"+maxSettledMonth+") and (month<"+ldgParm.month1+") and "+s1;
        s2+=",ivoucher.* from ivoucher where (month>="+(((ldgParm.dlgOption &0x40)==0) ? ldgParm.month1 : 0)+") and (month<="+ldgParm.month2+") and "+s1;
      }
    }
    key2+=" group by "+c2;
    // With bit 8 clear, only entries whose kept value is set and nonzero are listed; key2 has no
    // such condition.
    if ((ldgParm.dlgOption &8)==0) s2+=" and (kept is not null) and (kept<>0)";
    s2+=" order by "+c4;
    // After the key columns, entries run in month, date, voucher type, number and line order.
    s2+=",month,vdate,vtype,vno,ino";
    if (MainApp.isDebug) {
      Message.out.println(key); Message.out.println(key2); Message.out.println(s2);
    }

    // With bit 0x40 set, no opening balances are loaded, and the ledger relies on detail rows from
    // month 0 on.
    if ((ldgParm.dlgOption &0x40)==0) loadBlcDataSet(key,key2);
    boolean bLoadForm=true;
    // Later runs reuse the same handle with the new SQL and return early, so the macros and the
    // form are defined only once.
    if (ldgTag<0) ldgTag=setRwObjectFromSql(s2,"ivoucher");
    else {
      bLoadForm=false;
      closeRwObject(ldgTag,ldgTag+2);
      setRwObjectFromSql(ldgTag,null,s2,"ivoucher");
    }
    ldgResultSet=(ResultSet)getRwObject(ldgTag);
    if (!bLoadForm) return true;

    defineLdgMacro();
    return loadFromDef(1,1,ldgParm.printFmt);
  }

  /**
   * Looks up the short name of a group code through the map registered for that position; any
   * missing piece yields "" rather than null.
   */
  public String getName(int level,String code) {
    if (level<0 || level>=codeTag.length) return "";
    if (codeTag[level]<0) return "";
    CodeNameMap codeNameMap=(CodeNameMap) getRwObject(codeTag[level]);
    if (codeNameMap==null) return "";
    String name=codeNameMap.getNameByCode(code);
    return (name!=null) ? name : "";
  }

  /**
   * Appends "-name" for each non-letter (attribute) position that has a value, so "X" with an
   * attribute named "Y" becomes "X-Y". The code array must be at least as long as codeSort is
   * indexed.
   */
  public static String getGCodeFullNameWithAttr(String name,String codeSort,
                                                String [] code,
                                                CodeNameSortedArray codeNameMap)
  {
    if (name==null || name.length()<=0) return name;
    for (int i=0;i<code.length;i++) {
      char ch=codeSort.charAt(i);
      if (ch>='a' && ch<='z') continue;
      if (code[i]==null || code[i].trim().length()<=0) continue;
      String s=codeNameMap.getNameByCode(code[i]);
      if (s==null) continue;
      name+="-"+s;
    }
    return name;
  }

  /**
   * Sums the code lengths of the levels above 0 for that code table. If the sum is 0 or the query
   * fails, the plain name is used; otherwise Utilities.findFullname builds the hierarchical name.
   * The query runs again on every call.
   */
  public String getFullName(int level,String code) {
    if (level<0 || level>=codeTag.length) return "";
    if (codeTag[level]<0) return "";
    CodeNameMap codeNameMap=(CodeNameMap) getRwObject(codeTag[level]);
    if (codeNameMap==null) return "";
    String s="select sum(codelen) from codelevl,tbldef where codelevl.tblid=tbldef.tblid and tbldef.tblname='"+ldgParm.codeSort.charAt(level)+"code' and levlid>0";
    Object o=null;
    try {
      o=JDBC.sqlSelect1(s);
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    int nCodeLen=(o!=null) ? ((Number)o).intValue() : 0;
    String name=(nCodeLen<=0) ? codeNameMap.getNameByCode(code) : Utilities.findFullname(codeNameMap,code);

    // 分类核算g编码处理默认属性时, 全名附加属性名
    if (ldgParm.codeSort.charAt(level)=='g'
            && (ErpConfig.getOtherOption0()&8)!=0) {
      name=getGCodeFullNameWithAttr(name,ldgParm.codeSort,this.groupStrs,gcodeAttrCodeNameMap);
    }
    return (name!=null) ? name : "";
  }

  /**
   * Builds header text as "title:full name" for each non-blank group part that has a title,
   * separated by six spaces.
   */
  public String getLdgName() {
    String s="";
    for (int i=0;i<groupStrs.length;i++) {
      if (groupStrs[i]==null || groupStrs[i].trim().length()<=0) continue;
      if (codeTitle[i]==null) continue;
      if (s.length()>0) s+="      ";
      s+=codeTitle[i]+":"+getFullName(i,groupStrs[i]);
    }
    return s;
  }

  /**
   * Clears the month totals in slots [1] and [2]; onBeginGroup calls it when the month changes.
   */
  void initMonth() throws DataSetException {
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
      theValue[i][1]=zeroBigDecimal;
      theValue[i][2]=zeroBigDecimal;
    }
  }

  /**
   * Clears the day totals in slots [5] and [6]; it is called only for ldgTypes 0 and 4, when the
   * date changes.
   */
  void initDay() throws DataSetException {
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
      theValue[i][5]=zeroBigDecimal;
      theValue[i][6]=zeroBigDecimal;
    }
  }

  /**
   * Resetting oldVMonth and oldVDate forces the month and day totals to restart in the new group.
   * A group that starts on a balance row takes its accumulated debit and credit from blcDataSet,
   * plus its opening balance, negated when theDC<0 so it reads on the account's normal side. A
   * group with no balance row starts at zero.
   */
  void initGroup() throws DataSetException {
    oldVMonth=-1;oldVDate=null;
    if (theTag==blcTag) {
      for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
        BigDecimal s=blcDataSet.getBigDecimal(ErpPubl.nameBalanceField[i]+"balance");
        theValue[i][0]=(theDC>=0) ? s : s.negate();
        theValue[i][3]=blcDataSet.getBigDecimal(ErpPubl.nameBalanceField[i]+"debit");
        theValue[i][4]=blcDataSet.getBigDecimal(ErpPubl.nameBalanceField[i]+"credit");
      }
      return;
    }
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
      theValue[i][0]=zeroBigDecimal;
      theValue[i][3]=zeroBigDecimal;
      theValue[i][4]=zeroBigDecimal;
    }
  }

  // 生成:theTag/theGroupStr/theVMonth/theVDate
  boolean __doLoadRow(int loadMode) throws Tac.TacErrorException{
    // With bit 0x20, balance rows whose key differs from the current detail key are skipped, so
    // only ledgers with at least one entry print. Once the details run out, ldgKey is "" and every
    // remaining balance row is skipped. loadMode is raised so the retry advances rather than
    // restarts.
    boolean result=_doLoadRow(loadMode);
    if ((ldgParm.dlgOption &0x20)!=0) {
      while (result && theTag==blcTag && !blcKey.equals(ldgKey)) result=_doLoadRow(++loadMode);
    }
    if (!result) return result;

    // A balance row supplies only the group key. Detail rows also supply the month and, for
    // ldgTypes 0 and 4, the date that drive the breaks in onBeginGroup.
    if (theTag==blcTag) {
      theVMonth=-1;
      theVDate=null;
      bPrintBlc0=true;
      bPrintDetail=false;
      theGroupStr=blcKey;
    }
    else {
      Object o=executeGetMethod(ldgTag,"month");
      theVMonth=((Number)o).intValue();
      if (ldgParm.ldgType==0 ||
          ldgParm.ldgType==4) {
        theVDate=executeGetMethod(ldgTag,"vdate");
      }
      bPrintBlc0=false;
      bPrintDetail=true;
      theGroupStr=ldgKey;
    }

    // 分组串改变时重新拆分
    if (oldGroupStr==null || !theGroupStr.equals(oldGroupStr)) {
      // substring(1) drops the leading comma, so ",1002,A10" becomes {"1002","A10"}; the split is
      // redone only when the key changes.
      theGroupStrs = Utilities.splitString(theGroupStr.substring(1),',');
    }
    return result;
  }

  /**
   * Merges the sorted balance rows with the detail rows. Mode 0 puts both sources on their first
   * row; later modes advance only the source that supplied the previous row. The smaller key wins,
   * and equal keys give the balance row first, so each ledger's opening line comes before its
   * entries. Returns false when both sources are exhausted or on any exception.
   */
  boolean _doLoadRow(int loadMode) {
    try {
      if (loadMode==0) {
        bIVoucher=ldgResultSet.next();
        blcDataSet.first();
        bBlc0=blcDataSet.inBounds();
      }
      else {
        if (theTag==blcTag && bBlc0) bBlc0=blcDataSet.next();
        if (theTag==ldgTag && bIVoucher) {
          bIVoucher=ldgResultSet.next();
          // Clears Print's buffered values for the detail row, so executeGetMethod reads the new
          // row.
          clearResultSetBufferedValue(ldgTag);
        }
      }
      if (bBlc0 || bIVoucher) {
        blcKey=ldgKey="";
        if (bBlc0) {
          for (int i=0;i<sortColumn.length;i++)
            blcKey+=","+blcDataSet.getString(sortColumn[i]);
        }
        if (bIVoucher) {
          for (int i=0;i<sortColumn.length;i++) {
            Object o=executeGetMethod(ldgTag,sortColumn[i]);
            // Example: balance key ",1002" against detail key ",1001" gives compareTo > 0, so the
            // detail row is taken first.
            ldgKey+=","+(String)o;
          }
        }
        if (!bBlc0) theTag=ldgTag;
        else if (!bIVoucher) theTag=blcTag;
        else theTag=(blcKey.compareTo(ldgKey)>0) ? ldgTag : blcTag;
        return true;
      }
    }
    catch (Exception e) {e.printStackTrace(Message.out);}
    return false;
  }

  /**
   * Row source for Print; any exception ends the row stream.
   */
  protected boolean doLoadRow(int i) {
    try {
      return __doLoadRow(i);
    } catch (Exception ex) {
        ex.printStackTrace(Message.out);
    }
    return false;
  }

  /**
   * groupStrs, read by the header macros and getLdgName, is taken from the row that starts the new
   * group.
   */
  protected void beforeBeginGroup(boolean isPrintEmptyPage) {
    this.groupStrs = this.theGroupStrs;
  }

  protected void onBeginGroup(boolean isPrintEmptyPage) {
    super.onBeginGroup(isPrintEmptyPage);
    try {
      // The same key as the last group means the group is only being resumed, so totals are kept.
      // Otherwise, the normal side comes from the balance row's dc or, without a balance row, from
      // the acode table for the main account column, and defaults to 1 (debit).
      if (oldGroupStr!=null && theGroupStr.equals(oldGroupStr)) {
        printPNpg=true;
      }
      else {
        oldGroupStr=theGroupStr;
        if (theTag==blcTag) theDC=blcDataSet.getInt("dc");
        else {
          Object o=executeGetMethod(ldgTag,sortColumn[jACodeIndex]);
          if (Utilities.seekDataSet(acodeDataSet,"acode",(String)o)) {
            acodeDataSet.getVariant("dc",variant); theDC=variant.getAsInt();
          }
          else theDC=1;
        }
        initGroup();printPNpg=false;
      }
      // A month break resets the month totals; detail rows carry their month, and a balance row
      // sets -1.
      if (oldVMonth!=theVMonth) {oldVMonth=theVMonth;initMonth();}
      if ((ldgParm.ldgType==0 ||
           ldgParm.ldgType==4)
          && (oldVDate==null || !oldVDate.equals(theVDate))) {
        oldVDate=theVDate;initDay();
      }
    } catch (Exception ex) {
        ex.printStackTrace(Message.out);
    }
  }

  /**
   * Adds each detail row's amounts to several totals. The running balance uses the sign theDC*vdc:
   * a credit-normal account (theDC=-1) with a credit entry (vdc=-1) adds. The amount also goes to
   * the month debit or credit slot, to the accumulated slot only when month>0, and to the day slot
   * for ldgTypes 0 and 4. Null fields are skipped.
   */
  protected void onPrintDetailRow() {
    super.onPrintDetailRow();
    if (theTag==blcTag) return;
    try {
      Object o=executeGetMethod(ldgTag,"vdc");
      int iv=((Number)o).intValue();
      o=executeGetMethod(ldgTag,"month");
      int im=(o instanceof Number) ? ((Number)o).intValue() : 0;
      for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
        o=executeGetMethod(ldgTag,ErpPubl.nameBalanceField[i]);
        if (o==null) continue;
        BigDecimal b=Type.toBigDecimal((Number)o);
        theValue[i][0]=theValue[i][0].add(((theDC*iv)>=0)?b:b.negate());
        theValue[i][(iv==1) ? 1 : 2]=theValue[i][(iv==1) ? 1 : 2].add(b);
        if (im>0) theValue[i][(iv==1) ? 3 : 4]=theValue[i][(iv==1) ? 3 : 4].add(b);
        if (ldgParm.ldgType==0 ||
            ldgParm.ldgType==4)
        theValue[i][(iv==1) ? 5 : 6]=theValue[i][(iv==1) ? 5 : 6].add(b);
      }
    } catch (Exception ex) {
        ex.printStackTrace(Message.out);
    }
  }

  /**
   * Defines the names the print form uses; quoted expressions are evaluated against this object
   * and the detail row. It must run after ldgTag is registered, because many macros and maps bind
   * to that handle.
   */
  void defineLdgMacro() throws DataSetException,SQLException {

    defineMacro("帐本分组串","this.theGroupStr");
    defineMacro("帐本名","this.getLdgName()");

    defineMacro("本年",ldgParm.year);
    defineMacro("本月1",ldgParm.month1);
    defineMacro("本月2",ldgParm.month2);
    int acodeTag=ErpPubl.definePrintCodeMacro(this,'a',1,ldgTag);
    Object o=JDBC.sqlSelect1("select codelen from codelevl where tblid=8 and levlid=1");
    // First-level account code length, 3 when no row exists; used by the 一级科目 macros here and by
    // H一级科目名 below.
    int nCodeLen=(o!=null) ? ((Number)o).intValue() : 3;      // 取出一级科目编码长度
    defineMacro("一级科目码","(科目码).substring(0,"+nCodeLen+")");
    defineMacro("一级科目名","this.executeGetMethod("+acodeTag+",一级科目码)");
    defineMacro("明细科目码","(科目码).substring("+nCodeLen+")");
    defineMacro("明细科目名","talbevex.finance.erpa.ErpaVoucher.getDetailAName(科目全名)");

    // Without 0x40, the voucher type and number come straight from vtype and vno.
    if ((ldgParm.dlgOption &0x40)==0) {
      addRwName(ldgTag,"凭证类别","vtype");
      addRwName(ldgTag,"凭证号","vno");
      defineMacro("凭证类别及凭证号","\"\"+凭证类别+'-'+凭证号");
    }
    else {
      // 结算期凭证(月为0)从凭证号码串取值
      addRwName(ldgTag,"vtypeno","vtypeno");
      addRwName(ldgTag,"vtype","vtype");
      addRwName(ldgTag,"vno","vno");
      addRwName(ldgTag,"month","month");

      defineMacro("tmpvtype","talbevex.finance.erpa.ErpPubl.getVtypeNo(vtypeno,0)");
      defineMacro("tmpvno","talbevex.finance.erpa.ErpPubl.getVtypeNo(vtypeno,1)");

      // For month-0 entries, the type and number are parsed from vtypeno, and a negative result
      // gives null.
      defineMacro("凭证类别"  ,"(month==0?(tmpvtype<0?null:tmpvtype):vtype)");
      defineMacro("凭证号"    ,"(month==0?(tmpvno<0?null:tmpvno):vno)");
      defineMacro("凭证类别及凭证号"
        ,"(month==0?vtypeno:(\"\"+vtype+\"-\"+vno))");
    }
    // Maps voucher type codes to names and is registered so that 凭证类别名 can look them up by handle.
    CodeNameSortedArray codeNameMap = new CodeNameSortedArray();
    codeNameMap.loadFromJdbc(null,"select vtype,vname from vtype order by vtype");
    int vtaTag=setRwObject(codeNameMap);
    defineMacro("凭证类别名","this.executeGetMethod("+vtaTag+",凭证类别)");

    if ((ErpConfig.getOtherOption0()&8)!=0) {
      gcodeAttrCodeNameMap=new CodeNameSortedArray();
      gcodeAttrCodeNameMap.loadFromJdbc(null,"select tcode,tname from s_attr order by tcode");
    }

    addRwName(ldgTag,"摘要","expl");
    if (ldgParm.ldgType!=0 &&
        ldgParm.ldgType!=4) addRwName(ldgTag,"凭证日期","vdate");
    else {
      // Group bands (groupTag>0) use oldVDate, the value saved at the last break; the month macro
      // below works the same way.
      defineMacro("凭证日期","(this.groupTag>0?this.oldVDate:this.theVDate)");
      if (ldgParm.ldgType==4) defineMacro("本日日期","this._theDate");
    }
    defineMacro("月",         "(this.groupTag>0?this.oldVMonth:this.theVMonth)");

    defineMacro("余额方向","this.theDC==1?\"借\":\"贷\"");

    TableDataSet ivoucherSet=null;
    try {
      ivoucherSet = new TableDataSet();
      ErpSetUnCheckLdg.getVoucherField(ivoucherSet);

      // defineVoucherMacro returns one map handle per codeSort position; the 'a' position is then
      // pointed at the account map defined above.
      codeTag=ErpVoucher.defineVoucherMacro(this,ldgTag,ivoucherSet,ldgParm.codeSort);
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    finally {
      try {
        ivoucherSet.close();
      } catch(Exception e) {}
    }
    int n=ldgParm.codeSort.indexOf('a');
    if (n>=0) codeTag[n]=acodeTag;

    // For each letter position, defines header macros that read groupStrs[i], its name and its
    // full name, under numbered names such as H码1 and H名1 and under the captions from
    // printCodeCaption and getCodeTitle.
    for (int i=0;i<sortColumn.length;i++) {
      char t=ldgParm.codeSort.charAt(i);
      if (t<'a' || t>'z') continue;
      String s=ErpConfig.getCodeTitle(t);
      defineMacro("H"+ErpPubl.printCodeCaption[t-'a'][0],"this.groupStrs["+i+"]");
      if (s!=null) {
        defineMacro("H"+s,"H"+ErpPubl.printCodeCaption[t-'a'][0]);
        defineMacro("H"+s+"码","H"+ErpPubl.printCodeCaption[t-'a'][0]);
      }
      defineMacro("H码"+(i+1),"this.groupStrs["+i+"]");
      defineMacro("H提示名"+(i+1),"this.codeTitle["+i+"]");
      defineMacro("H名"+(i+1),"this.getName("+i+",this.groupStrs["+i+"])");
      defineMacro("H全名"+(i+1),"this.getFullName("+i+",this.groupStrs["+i+"])");
      if (ErpPubl.printCodeCaption[t-'a'][1]!=null) {
        defineMacro("H"+ErpPubl.printCodeCaption[t-'a'][1],"this.getName("+i+",this.groupStrs["+i+"])");
        if (t=='a') {
          defineMacro("H一级科目名","this.getName("+i+",this.groupStrs["+i+"].substring(0,"+nCodeLen+"))");
        }
        if (s!=null) defineMacro("H"+s+"名","H"+ErpPubl.printCodeCaption[t-'a'][1]);
      }
      if (ErpPubl.printCodeCaption[t-'a'][2]!=null) {
        defineMacro("H"+ErpPubl.printCodeCaption[t-'a'][2],"this.getFullName("+i+",this.groupStrs["+i+"])");
        if (s!=null) defineMacro("H"+s+"全名","H"+ErpPubl.printCodeCaption[t-'a'][2]);
      }
    }
    addRwName(ldgTag,"vdc","vdc");
    defineMacro("发生额方向","vdc==1?\"借\":\"贷\"");

    ErpPubl.definePublicMacro(this);

    defineMacro("结汇日期","this.getReceiveDate()");
    defineMacro("出库日期","this.getReceiveDate()");
    defineMacro("达帐","this.isChecked(false)");
    defineMacro("达帐2","this.isChecked(true)");

    // For each balance field, defines the amount and the running balance theValue[i][0]. It also
    // defines debit and credit columns that show the amount only on their side, and the month
    // [1]/[2], day [5]/[6] and accumulated [3]/[4] totals. Field 0 uses the captionRmbBlc names,
    // and field 4 uses the caption 附加数量.
    for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
      String s0=((i!=0) ? ((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : "")+"发生额";
      addRwName(ldgTag,s0,ErpPubl.nameBalanceField[i]);
      String s=(i!=0) ? ((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量")+"余额" : ErpPubl.captionRmbBlc[0];
      defineMacro(s,"this.theValue["+i+"][0]");
      String sDebit=(i!=0) ? "借方"+((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : ErpPubl.captionRmbBlc[1];
      defineMacro(sDebit,"vdc==1?"+s0+":null");
      s="借方"+((i!=0) ? ((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : "")+"合计";
      defineMacro(s,"this.theValue["+i+"][1]");
      defineMacro(sDebit+"合计","this.theValue["+i+"][1]");
      if (ldgParm.ldgType==0 ||
          ldgParm.ldgType==4) {
        defineMacro("本日"+s,"this.theValue["+i+"][5]");
        defineMacro("本日"+sDebit+"合计","this.theValue["+i+"][5]");
      }

      s="借方"+((i!=0) ? ((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : "")+"累计";
      defineMacro(s,"this.theValue["+i+"][3]");

      String sCredit=(i!=0) ? "贷方"+((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : ErpPubl.captionRmbBlc[2];
      defineMacro(sCredit,"vdc==-1?"+s0+":null");

      s="贷方"+((i!=0) ? ((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : "")+"合计";
      defineMacro(s,"this.theValue["+i+"][2]");
      defineMacro(sCredit+"合计","this.theValue["+i+"][2]");
      if (ldgParm.ldgType==0 ||
          ldgParm.ldgType==4) {
        defineMacro("本日"+s,"this.theValue["+i+"][6]");
        defineMacro("本日"+sCredit+"合计","this.theValue["+i+"][6]");
      }

      s="贷方"+((i!=0) ? ((i!=4)? ErpPubl.captionBalanceField[i] : "附加数量") : "")+"累计";
      defineMacro(s,"this.theValue["+i+"][4]");
    }
  }

  /**
   * Checks only lines opposite to the account's normal side, on accounts with property bit 0x08 or
   * 0x80. It sums fcy, qty and rmb, signed by vdc, over this year's entries with the same
   * check-head codes, plus the g attributes in attribute mode, and returns true when the tested
   * sums are zero. Example: a 100 debit and a 100 credit with equal codes give rmb 0. Any failure
   * returns false.
   */
  public boolean isChecked(boolean bCheck2) {
    try {
      Object o=executeGetMethod(ldgTag,"vdc");
      int iv=((Number)o).intValue();
      if (iv==theDC) return false;      // 分录借贷方向与科目余额方向相同
      int aProperty = 0;
      // 科目编码
      if (Utilities.seekDataSet(acodeDataSet,"acode",(String)executeGetMethod(ldgTag,"acode"))) {
        acodeDataSet.getVariant("property",variant);
        aProperty = variant.getAsInt();
      }
      if ((aProperty &0x88)==0) return false;
      // Bit 8 picks the getCheckHeadsC letters, otherwise getCheckHeadsS; each letter adds an
      // equality test on its Xcode column.
      String s=((aProperty &8)==0) ? ErpPubl.getCheckHeadsS() : ErpPubl.getCheckHeadsC();
      if (s==null) return false;

      //key 为[分类核算过滤串]
      String key="(year="+ldgParm.year+')';
      for (int i=0;i<s.length();i++) {
        String c=""+s.charAt(i)+"code";
        key+=" and ("+c+"='"+String.valueOf(executeGetMethod(ldgTag,c)).replace("'","''")+"')";

        if ((ErpConfig.getOtherOption0()&8)!=0 && "gcode".equals(c)) {
          int m = ErpGCodeDialogPanel.attrCount;
          for (int j=0;j< m;j++) {
            String gcodeAttrName = "gattr"+(j+1);
            key+=" and ("+gcodeAttrName+"='"+String.valueOf(executeGetMethod(ldgTag,gcodeAttrName)).replace("'","''")+"')";
          }
        }
      }
      Object [] object=JDBC.sqlSelect2("select sum(fcy*vdc),sum(qty*vdc),sum(rmb*vdc) from ivoucher where "+key);
      // fcy and rmb are rounded to 2 places and qty to its configured scale, so residues below
      // that precision count as zero.
      BigDecimal fcy=(object!=null && object[0]!=null) ? Type.toBigDecimal((Number)object[0]).setScale(2,BigDecimal.ROUND_HALF_UP) : zeroBigDecimal;
      BigDecimal qty=(object!=null && object[1]!=null) ? Type.toBigDecimal((Number)object[1]).setScale(ErpPubl.getScale("qty"),BigDecimal.ROUND_HALF_UP) : zeroBigDecimal;
      BigDecimal rmb=(object!=null && object[2]!=null) ? Type.toBigDecimal((Number)object[2]).setScale(2,BigDecimal.ROUND_HALF_UP) : zeroBigDecimal;
      // With bCheck2, bit 8 accounts test rmb alone, or fcy and rmb when bit 2 is set, and other
      // accounts test qty and rmb. Without bCheck2, bit 8 accounts test rmb, or fcy when bit 0x10
      // is set; others follow getStockCheckMode: 0 tests qty, 1 tests rmb, and anything else tests
      // both.
      if (bCheck2) {
        if ((aProperty &8)!=0) return ((aProperty &2)==0) ? rmb.signum()==0 : (fcy.signum()==0 && rmb.signum()==0);
        return (qty.signum()==0 && rmb.signum()==0);
      }
      if ((aProperty &8)!=0) return ((aProperty &0x10)==0) ? rmb.signum()==0 : fcy.signum()==0;
      int nMode=ErpConfig.getStockCheckMode();
      if (nMode==0) return qty.signum()==0;
      if (nMode==1) return rmb.signum()==0;
      return (qty.signum()==0 && rmb.signum()==0);
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    return false;
  }

  /**
   * Handles lines on the account's normal side: lists, comma-separated, the odate (or vdate when
   * odate is null) of every opposite-side entry this year with the same check-head codes. Returns
   * "" for other lines, for accounts without the 0x88 bits, or on failure.
   */
  public String getReceiveDate() {
    String date="";
    try {
      Object o=executeGetMethod(ldgTag,"vdc");
      int iv=((Number)o).intValue();
      if (iv!=theDC) return "";
      int aProperty=0;
      // 科目编码
      if (Utilities.seekDataSet(acodeDataSet,"acode",(String)executeGetMethod(ldgTag,"acode"))) {
        acodeDataSet.getVariant("property",variant);
        aProperty=variant.getAsInt();
      }
      if ((aProperty &0x88)==0) return "";
      String s=((aProperty &8)==0) ? ErpPubl.getCheckHeadsS() : ErpPubl.getCheckHeadsC();
      if (s==null) return "";

      //key 为[分类核算过滤串], 取相反方向的分录
      String key="(year="+ldgParm.year+") and (vdc="+((iv<=0) ? "1" : "-1")+')';
      for (int i=0;i<s.length();i++) {
        String c=""+s.charAt(i)+"code";
        key+=" and ("+c+"='"+String.valueOf(executeGetMethod(ldgTag,c)).replace("'","''")+"')";

        if ((ErpConfig.getOtherOption0()&8)!=0 && "gcode".equals(c)) {
          int m = ErpGCodeDialogPanel.attrCount;
          for (int j=0;j< m;j++) {
            String gcodeAttrName = "gattr"+(j+1);
            key+=" and ("+gcodeAttrName+"='"+String.valueOf(executeGetMethod(ldgTag,gcodeAttrName)).replace("'","''")+"')";
          }
        }
      }
      Object [][] object=JDBC.sqlSelect3("select odate,vdate from ivoucher where "+key);
      if (object!=null) {
        for (int i=0;i<object.length;i++) {
          Timestamp ts=(Timestamp)((object[i][0]!=null) ? object[i][0] : object[i][1]);
          if (!date.equals("")) date+=",";
          date+=Utilities.dateToString(new Date(ts.getTime()));
        }
        return date;
      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    return date;
  }

  /**
   * Normal side of an account, read from the shared acode table; 1 when the account is not found.
   */
  int getDC(String acode) throws DataSetException {
    if (Utilities.seekDataSet(acodeDataSet,"acode",acode)) {
      acodeDataSet.getVariant("dc",variant);
      return variant.getAsInt();
    }
    return 1;
  }

  /**
   * Fills blcDataSet for one run. The stored-balance query gives one row per key, read in select
   * order (n codes, then debit, credit, balance per field), with dc taken from the main account
   * code. The ivoucher gap query is then merged in: an unseen key gets a new row, amounts are
   * added, and balance grows by debit minus credit. Failures are printed and rethrown as
   * RuntimeException.
   */
  void loadBlcDataSet(String _blcKey,String _ldgKey) throws DataSetException {
    Statement st=null;
    ResultSet rs=null;
    try {
      st=JDBC.getDefaultJdbcConnection().createStatement();
      rs=st.executeQuery(_blcKey);
      while (rs.next()) {
        int konst=1;     // 1:Xcode 起始列数
        blcDataSet.insertRow(false);
        for (int i=0;i<sortColumn.length;i++) {
          String s=rs.getString(konst++);
          blcDataSet.setString(sortColumn[i],s);
          if (i==jACodeIndex) blcDataSet.setInt("dc",getDC(s));
        }
        for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
          Object o=rs.getObject(konst++);
          if (o!=null) blcDataSet.setBigDecimal(ErpPubl.nameBalanceField[i]+"debit",Type.toBigDecimal((Number)o));

          o=rs.getObject(konst++);
          if (o!=null) blcDataSet.setBigDecimal(ErpPubl.nameBalanceField[i]+"credit",Type.toBigDecimal((Number)o));

          o=rs.getObject(konst++);
          if (o!=null) blcDataSet.setBigDecimal(ErpPubl.nameBalanceField[i]+"balance",Type.toBigDecimal((Number)o));
        }
        blcDataSet.post();
      }
      // When maxSettledMonth is month1-1 and the ledger is not daily, key2 covers no months, so it
      // is not run; the finally block still closes rs and st.
      if (maxSettledMonth==ldgParm.month1-1 && ldgParm.ldgType!=4) return;
      rs.close();
      rs=st.executeQuery(_ldgKey);
      String [] object=new String [sortColumn.length];
      boolean isInsert;
      BigDecimal bigDecimal;
      while (rs.next()) {
        int konst=1;
        for (int i=0;i<sortColumn.length;i++) object[i]=rs.getString(konst++);
        isInsert=false;
        if (!Utilities.seekDataSet(blcDataSet,sortColumn,object)) {
          isInsert=true;
          blcDataSet.insertRow(false);
          for (int i=0;i<sortColumn.length;i++) blcDataSet.setString(sortColumn[i],object[i]);
          blcDataSet.setInt("dc",getDC(object[jACodeIndex]));
        }
        for (int i=0;i<ErpPubl.nameBalanceField.length;i++) {
          bigDecimal=null;
          Object o=rs.getObject(konst++);

          // 借方
          if (o!=null) {
            BigDecimal b=Type.toBigDecimal((Number)o);
            addItem(ErpPubl.nameBalanceField[i]+"debit",b,isInsert);
            bigDecimal=b;
          }
          o=rs.getObject(konst++);

          // 贷方
          if (o!=null) {
            BigDecimal b=Type.toBigDecimal((Number)o);
            addItem(ErpPubl.nameBalanceField[i]+"credit",b,isInsert);
            // Example: debit 300 and credit 120 change the balance by +180, the debit-minus-credit
            // sign that initGroup expects.
            bigDecimal=(bigDecimal==null) ? b.negate() : bigDecimal.add(b.negate());
          }
          if (bigDecimal!=null) addItem(ErpPubl.nameBalanceField[i]+"balance",bigDecimal,isInsert);
        }
        blcDataSet.post();
      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
      throw new RuntimeException(e);
    }
    finally {
      try {
        if (rs!=null) rs.close();
        if (st!=null) st.close();
      }
      catch (Exception e) {}
    }
  }

  /**
   * On a new row, sets the value; on an existing row, adds to it, treating a null cell as empty.
   */
  void addItem(String colName,BigDecimal b,boolean isInsert) throws DataSetException {
    if (isInsert) {
      blcDataSet.setBigDecimal(colName,b);
      return;
    }
    BigDecimal bigDecimal=blcDataSet.getBigDecimal(colName);
    blcDataSet.setBigDecimal(colName,(bigDecimal!=null) ? bigDecimal.add(b) : b);
  }

  // 多个编码过滤时, 逐个编码分别打印
  boolean printLdg() throws DataSetException,SQLException {
    // Finds the first position holding several codes, puts each one there in turn and recurses, so
    // later multi-code positions are expanded too: {"A10","A20"} with {"B1","B2"} gives four runs.
    // The array is restored afterwards, and nested results are ignored.
    int i0=-1;
    for (int i=0;i<codeFilters.length;i++) {
      if (codeFilters[i] instanceof String[]) {i0=i;break;}
    }
    if (i0<0) {
      // If initPrint returns false (the form did not load on the first run), preparePrint is not
      // reached.
      if (!initPrint()) return false;
      try {
        preparePrint();      // 打印之前做一些准备工作: 设定参数 和 准备数据
      }
      catch (Exception e) {
        e.printStackTrace(Message.out);
      }
      return true;
    }
    String [] sss=(String[])codeFilters[i0];
    for (int i=0;i<sss.length;i++) {
      codeFilters[i0]=sss[i];
      printLdg();
    }
    codeFilters[i0]=sss;
    return true;
  }

  /**
   * Shows the dialog, returns on cancel, and chooses the printer by ErpPubl.ldgType: 5 for the
   * general ledger, 2 and 3 for the two-column check ledgers, and any other value for this class.
   * Bit 0x80 of dlgOption selects preview instead of print.
   */
  public static void ldgPrint() throws SQLException,DataSetException,PrinterException {

    ErpDialogPanel dlg=new ErpDialogPanel();
    dlg.setEnableCodeFilterByCodeChecked(false);
    dlg.set3ColLdgPrintPanel();
    if (dlg._showDialog("三栏帐打印")!=0) return;


    boolean forPreview=(ErpPubl.dlgOption&0x80)!=0;

    if (ErpPubl.ldgType==5) {
      ErpGenLdgPrint eglp=new ErpGenLdgPrint(SnaLdgParm.createLdgParm(dlg));
      eglp.printLdg();
      if (forPreview) eglp.preview("总帐");
      else eglp.print();
    }
    else if (ErpPubl.ldgType==2 || ErpPubl.ldgType==3) {
      // Type 2 groups by the C check-head letters and type 3 by the S letters; without letters
      // nothing is printed.
      String key= (ErpPubl.ldgType==2) ? ErpPubl.getCheckHeadsC() : ErpPubl.getCheckHeadsS();
      if (key==null) return;

      String s= ErpPubl.codeSort;
      String [] sss= ErpPubl.code;
      if ((ErpConfig.getOtherOption0()&8)!=0) {
        // 动态g码存在
        Object [] object=ErpLdgTable.gcodeAttrSettle(s,sss);
        s=(String)object[0];sss=(String[])object[1];
        // After settling, a 26-entry array is widened by attrCount null slots, so digit attribute
        // indexes from 26 up stay in range.
        if (sss.length==26) {
          String[] tmpStr = sss;
          sss =  new String[tmpStr.length+ErpGCodeDialogPanel.attrCount];
          System.arraycopy(tmpStr,0,sss,0,tmpStr.length);
        }
      }

      // Keeps only the sort letters that are check-head letters, in codeSort order: codeSort "abg"
      // with key "ag" gives "ag".
      String s0=s; s="";
      for (int i=0;i<s0.length();i++) {
        char c=s0.charAt(i);
        if (key.indexOf(c)<0) continue;
        s+=c;
      }
      if (s.length()<=0) return;

      // 8 for type 2 and 128 for type 3 are the property bits 0x08 and 0x80 that isChecked also
      // tests.
      Erp2ColLdgPrint elp=new Erp2ColLdgPrint(key,s,sss,(ErpPubl.ldgType==2) ? 8 : 128,forPreview);
      int n=s.length();
      elp.codeTitle=new String[n];
      for (int i=0;i<n;i++) {
        char c=s.charAt(i);
        if (c<'a' || c>'z') continue;
        elp.codeTitle[i]=dlg.codeTitle[c-'a'];
      }
      elp.printLdg();
    }
    else {
      // Other ledger types run every filter combination first, then preview or print the result
      // once.
      ErpLdgPrint elp=new ErpLdgPrint(SnaLdgParm.createLdgParm(dlg));
      elp.printLdg();
      if (forPreview) elp.preview("明细帐");
      else elp.print();
    }
  }
}
