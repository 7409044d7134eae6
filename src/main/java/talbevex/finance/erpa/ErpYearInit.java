/*
 * Carries a ledger year's opening state forward from the previous year's closing state, and can
 * undo that carry. The static entry points read the current year and, when vouchers are kept by
 * department, the department code, then build an instance and run doYearInit or undoYearInit on
 * it. doYearInit checks that the previous year is settled, then, according to option bits, copies
 * summed balances into month 0 and copies uncleared ledger lines and bank items into month-0
 * vouchers. It writes the month-0 monthlogb row that marks the carry as done only at the end.
 * Instance fields pass state between the steps, so lastMonth, checkFieldC/S, vouFld, hash,
 * updateRec and bar must be set before the steps that read them.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.ParameterRow;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpYearInit {
int year; //年
/**
 * Last account month of the previous year. doYearInit sets it from Erpdata.getMaxAccountMonth
 * before canInit and initBalance read it; until then it is 0.
 */
int lastMonth;
/**
 * Department code, or null when vouchers are not split by department. SQL that needs a value turns
 * null into a single space, and prefix filters use "like code%" so that sub-departments are
 * included.
 */
String keptBCode;
/**
 * ivoucher column names other than the key columns, loaded in doYearInit. Each carried line copies
 * these columns from its source row.
 */
Object[] vouFld;
/**
 * Each char names one code column for getSql and initUnCheckLdg: a lowercase letter x means column
 * "xcode", and any other char c means "gattrc". For example "ag1" means acode, gcode and gattr1.
 */
String checkFieldC="";
String checkFieldS="";
/**
 * Writer on ivoucher with forced insert, created in doYearInit before any carry loop uses it.
 */
JdbcUpdateRecord updateRec;
/**
 * Column-to-value map reused for every inserted voucher line. It is cleared per row so that no
 * value leaks from the previous row.
 */
Hashtable hash;
/**
 * Scratch Variant shared by every read and write in this class, so no two uses may overlap.
 */
private Variant variant=new Variant();
private ProgressBar bar;
/**
 * Bit 1 carries balances, 2 uncleared current-account lines, 4 uncleared inventory lines, 8 the
 * unreconciled bank ledger, and 0x10 unreconciled bank statements.
 */
int yearInitOption;					  //年初余额结转选项
private BigDecimal zeroBigDecimal=new BigDecimal(0);

public ErpYearInit(int year,String keptBCode,int yearInitOption) {
  this.year=year;
  this.keptBCode=keptBCode;
  this.yearInitOption=yearInitOption;

}

/**
 * Doubles each single quote so the value can sit inside a quoted SQL literal; for example a'b
 * becomes a''b. A null value becomes the text "null" through String.valueOf.
 */
private static String escapeQuotes(Object value){
  String text=String.valueOf(value);
  StringBuffer buf=new StringBuffer(text.length()+2);
  for(int i=0;i<text.length();i++){
    char ch=text.charAt(i);
    if(ch=='\'')
      buf.append('\'');
    buf.append(ch);
  }
  return buf.toString();
}

/**
 * Allows the carry only if the previous year's last month is settled. If a month-0 log row already
 * exists for this year and department, the user must confirm a redo; any answer other than 0
 * cancels it.
 */
boolean canInit() throws SQLException{
  if(!ErpPubl.isSettled(year-1,lastMonth,keptBCode!=null?keptBCode:" ")){
    Message.showWarningDialog("警告",
      (year-1)+"年"+lastMonth+"月未结帐，\n不能进行"+year+"年年初结转！");
    return false;
  }
  String sql="select count(*) from monthlogb where year="+year+
    " and month=0 and bcode='"+escapeQuotes(keptBCode!=null?keptBCode:" ")+"'";
  if(JDBC.sqlSelectInt(sql)>0){
    if(Message.showQuestionDialog("确认",year+"年已进行过年初结转，\n是否删除"+
      year+"年年初数据再重新结转？")!=0){
      return false;
    }
  }
  return true;
}

/**
 * Undo needs month 0 of the year to be settled and no voucher of the year to be kept yet.
 * Otherwise the carried data may already be in use.
 */
boolean canUninit() throws SQLException{
  if(!ErpPubl.isSettled(year,0,keptBCode!=null?keptBCode:" ")){
    Message.showWarningDialog("警告",year+"年还未进行过年初结帐！");
    return false;
  }

  if(ErpPubl.isKept(year,keptBCode!=null?keptBCode:" ")){
    Message.showWarningDialog("警告",year+"年已进行过记帐，不能取消年初结帐！");
    return false;
  }
  return true;
}

/**
 * Only clears the settle mark on the month-0 log row. Carried balances and month-0 vouchers stay
 * in place and are replaced on the next carry.
 */
void undoYearInit() throws SQLException{
  if(!canUninit())
    return;

  bar=null;
  try{
    bar=new ProgressBar("取消年初结转",0);
    bar.setProgressText("取消结转标识......");
    String sql="update monthlogb set settle=null where month=0 and year="+year+" and bcode='"+
      escapeQuotes(keptBCode!=null?keptBCode:" ")+"'";
    JDBC.executeSqlUpdate(sql);

    // Bit 1 of the general option turns on the audit log entry.
    if((ErpConfig.getOtherOption0()&1)!=0)
      Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,"取消"+year+"年"+
        (keptBCode==null?"":keptBCode+"部门")+"年初数据结转！");
  }finally{
    if(bar!=null)
      bar.dispose();
  }
  return;
}

/**
 * Deletes and then inserts, so repeated carries leave exactly one month-0 row per year and
 * department. settle holds the user name, which isSettled checks for later.
 */
void setMnonthLogB() throws SQLException{
  String sql="delete from monthlogb where month=0 and year="+year+
    " and bcode='"+escapeQuotes(keptBCode!=null?keptBCode:" ")+"'";
  JDBC.executeSqlUpdate(sql);

  sql="insert into monthlogb(year,month,bcode,flags,settle) values ("+
    year+",0,'"+escapeQuotes(keptBCode!=null?keptBCode:" ")+"',0,'"+
    escapeQuotes(ErpdataConfig.currentConfig.userName)+"')";
  JDBC.executeSqlUpdate(sql);
}

/**
 * Builds a single INSERT ... SELECT ... GROUP BY that sums the previous year's closing balances
 * into month 0. As a side effect it fills checkFieldC and checkFieldS. It returns false when no
 * code fields are defined, when none of them is an accounting field, or on any exception, which is
 * printed rather than thrown.
 */
boolean initBalance(){
  try{
//求查询字段列表
    Object[][] objs=JDBC.sqlSelect3(
      "select fieldname,flags from bfield where fieldname like '_code' "+
      "order by fieldname");
    // The pattern '_code' matches any one char followed by "code", such as acode or gcode.
    if((objs==null)||(objs.length<=0))
      return false;
    
    // Removes earlier month-0 balances so that a rerun does not add them twice.
    String sql="delete from balance where (year="+year+") and (month=0)";
    if(keptBCode!=null)
      sql+=" and (bcode like '"+escapeQuotes(keptBCode)+"%')";
    JDBC.executeSqlUpdate(sql);

    String insSql="insert into balance (year,month";
    String selSql="select "+year+",0";
    String grpSql="";

    for(int i=0;i<objs.length;i++){
      if(objs[i][0]==null)
        continue;  //字段名不可为空
    //字段名
      String fieldName=(String)objs[i][0];
    //字段特征值
      int fieldFlags=objs[i][1]!=null?((Number)objs[i][1]).intValue():0;
      insSql+=","+fieldName;
      // Only fields with flag 0x100 are selected and grouped. The others are filled with ' ',
      // which merges their values. For example, flags 0x130 on acode group by acode and add 'a' to
      // both check strings.
      if((fieldFlags&0x100)!=0){ //会计科目
      //如有结转未清字段设置凭证索引
        char fieldId=fieldName.charAt(0);
        if((fieldFlags&0x10)!=0) //未清来帐凭证索引
          checkFieldC+=fieldId;
        if((fieldFlags&0x20)!=0) //未清库存凭证索引
          checkFieldS+=fieldId;

        selSql+=","+fieldName;
      if(grpSql.length()>0)
        grpSql+=",";
        grpSql+=fieldName;
      }
      else
        selSql+=",' '";

//是否为商品辅助核算字段
      if(("gcode".equals(fieldName))){
        // gattr columns are used when option bit 8 is set. Otherwise a probe query with the
        // always-false condition 2<1 returns no rows but throws if gattr1 is missing, and that
        // leaves hasAttr false.
        boolean hasAttr=(ErpConfig.getOtherOption0()&8)!=0;
        if(!hasAttr){ //可能是未更新数据库
          try{
            JDBC.sqlSelect1("select gattr1 from balance where (2<1)");
            hasAttr=true;
          }catch(Exception err){
          }
        }
        if(hasAttr){
          for(int k=0;k<ErpGCodeDialogPanel.attrCount;k++){
            insSql+=",gattr"+(k+1);
//如有结转未清字段设置凭证索引
            if((fieldFlags&0x100)!=0){ //会计科目
              if((fieldFlags&0x10)!=0) //未清来帐凭证索引
                checkFieldC+=(k+1);
              if((fieldFlags&0x20)!=0) //未清库存凭证索引
                checkFieldS+=(k+1);

              selSql+=",gattr"+(k+1);
            if(grpSql.length()>0)
              grpSql+=",";
              grpSql+="gattr"+(k+1);
            }
            else
              selSql+=",' '";
          }
        }
      }
    }

    // Without any grouped field the SELECT would collapse everything into one row, so the carry
    // stops.
    if(grpSql.length()<=0){
      Message.showErrorDialog("错误","未定义记帐项目！");
      return false;
    }

    // Keeps only groups where at least one summed balance column is non-null and non-zero, so
    // accounts whose balances all net to zero are not carried.
    String havSql="";
    for(int i=0;i<ErpPubl.nameBalanceField.length;i++){
      String fieldName=ErpPubl.nameBalanceField[i]+"balance";
      String fieldSpec="sum("+fieldName+")";
      insSql+=","+fieldName;
      selSql+=","+fieldSpec;
      if(havSql.length()>0)
        havSql+=" or ";
      havSql+="(("+fieldSpec+" is not null) and ("+fieldSpec+"<>0))";
    }

    // The source is the previous year's lastMonth row, which holds the closing balances.
    sql=insSql+") "+selSql+" from balance where (year="+(year-1)+") and (month="+lastMonth+")";
    if(keptBCode!=null)
      sql+=" and (bcode like '"+escapeQuotes(keptBCode)+"%')";
//去掉特定科目代码结转
    String notCode=ErpPubl.getAppOptionAsText(106,14);
    if(notCode!=null){
      notCode=notCode.replace('*','%');
      notCode=notCode.replace('?','_');
      notCode=escapeQuotes(notCode);
      notCode=Utilities.filterFormat(" or ","acode like '%0%'",null,notCode);
      sql+=" and (not("+notCode+"))";
    }
    sql+=" group by "+grpSql+" having "+havSql;
    if(MainApp.isDebug)
      Message.out.println(sql);
    // Database type 6 sends INSERT ... SELECT through JdbcUpdateRecord instead of the plain update
    // call.
    if(JDBC.currentDatabaseType==6)
      JdbcUpdateRecord.executeInsertSql(sql);
    else
      JDBC.executeSqlUpdate(sql);
    return true;
  }
  catch(Exception err){
    err.printStackTrace(Message.out);
  }
  return false;
}

private int insertHVoucher(int vtypeNo) throws SQLException{
  String sql="select count(*) from hvoucher where year="+year+
          " and month="+0+" and vtype="+0+" and vno="+vtypeNo;
  if(MainApp.isDebug)
    Message.out.println("sql="+sql);
  Object obj=JDBC.sqlSelect1(sql);
  if((obj==null)||(((Number)obj).intValue()==0)){
    String userName=escapeQuotes(ErpdataConfig.currentConfig.userName);
    sql="insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck,vkeeper) values ("+
      year+","+0+","+0+","+vtypeNo+","+
      JDBC.sqlDateConstant(Utilities.yearRightNow,Utilities.monthRightNow,Utilities.dayRightNow)+
      ",'"+userName+"','"+userName+"','"+userName+"')";
    if(MainApp.isDebug)
      Message.out.println("sql="+sql);
    JDBC.executeSqlUpdate(sql);
    return 0;
  }
  else{
    sql="delete from ivoucher where (year="+year+") and (month="+0+") and "+
      "(vtype="+0+") and (vno="+vtypeNo+')';
    if(keptBCode!=null)
      sql+=" and (bcode like '"+escapeQuotes(keptBCode)+"%')";
    if(MainApp.isDebug)
      Message.out.println("sql="+sql);
    JDBC.executeSqlUpdate(sql);
  }
 // Without a department every line was deleted, so numbering restarts at 0.
 if(keptBCode==null)
   return 0;
 else{
   sql="select max(ino) from ivoucher where (year="+year+") and (month="+0+") and "+
      "(vtype="+0+") and (vno="+vtypeNo+')';
    if(MainApp.isDebug)
      Message.out.println("sql="+sql);
   obj=JDBC.sqlSelect1(sql);
   return obj!=null?((Number)obj).intValue():0;
 }
}

/**
 * Lists each distinct code combination among this year's month-0 balances that still has a
 * non-zero balance. Only accounts whose property has bit logDcMask set are included: property
 * modulo 2*mask is at least mask. With mask 8, property 13 gives 13 ≥ 8 and is kept, while
 * property 5 gives 5 and is skipped. It reads month-0 balances, so they must already exist.
 */
private String getSql(String codeField,int logDcMask){
  String selectField="";
  String groupField="";
  String having="";

  for(int i=0;i<codeField.length();i++){
    char ch=codeField.charAt(i);
    String fieldName=(ch>='a')&&(ch<='z')?ch+"code":"gattr"+ch;
    if(selectField.length()>0)
      selectField+=",";
    if(groupField.length()>0)
      groupField+=",";
    selectField+="balance."+fieldName+" as "+fieldName;
    groupField+="balance."+fieldName;
  }

  for(int i=0;i<ErpPubl.nameBalanceField.length;i++){
    String fieldName=ErpPubl.nameBalanceField[i]+"balance";
    String fieldSpec="sum("+fieldName+")";
    if(having.length()>0)
      having+=" or ";
    having+="(("+fieldSpec+" is not null) and ("+fieldSpec+"<>0))";
  }

  // The balance fields in having are unqualified; only the code fields in select and group by
  // carry the balance. prefix.
  String sql="select "+selectField+" from balance,acode where (balance.acode=acode.acode) and (month="+
  0+") and (year="+year+") and ("+JDBC.sqlModFunction("acode.property",logDcMask<<1)+
  ">="+logDcMask+')';
  if(keptBCode!=null)
    sql+=" and (balance.bcode like '"+escapeQuotes(keptBCode)+"%')";

  sql+=" group by "+groupField+" having "+having+" order by "+groupField;
  if(MainApp.isDebug)
    Message.out.println(sql);
  return sql;
}

/**
 * For each code combination from getSql, copies the previous year's kept voucher lines with the
 * same codes into month-0 voucher vtypeNo, numbering lines on from insertHVoucher's result. Any
 * failure is rethrown as RuntimeException, so doYearInit does not write the done mark.
 */
void initUnCheckLdg(String codeField,int logDcMask,int vtypeNo){
  if(codeField.equals(""))
    return;

  QueryDataSet blcDs=null;
  QueryDataSet ivouDs=null;
  try{
    int ino=insertHVoucher(vtypeNo);
    String sql=getSql(codeField,logDcMask);

    blcDs=new QueryDataSet();
    if(MainApp.isDebug)
      Message.out.println("blcSql="+sql);
    blcDs.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
    blcDs.open();
    // bar must already exist; doYearInit creates it before calling this method.
    bar.setProgressMaxValue(blcDs.getRowCount());

    sql="select * from ivoucher where (year="+(year-1)+") and (kept is not null) and (kept<>0)";
    if(keptBCode!=null)
      sql+=" and (bcode like '"+escapeQuotes(keptBCode)+"%')";

    // One named string parameter per code column. It is set for each balance row, and refresh then
    // reruns the query with those values.
    ParameterRow paramRow=new ParameterRow();
    int clen=codeField.length();
    for(int i=0;i<clen;i++){
      char ch=codeField.charAt(i);
      String fieldName=(ch>='a')&&(ch<='z')?ch+"code":"gattr"+ch;
      paramRow.addColumn(fieldName,Variant.STRING);
      sql+=" and ("+fieldName+"=:"+fieldName+')';
    }

    sql+=" order by vdate,vtype,vno,ino";
    ivouDs=new QueryDataSet();
    // Read-only source; new rows go through updateRec instead.
    ivouDs.setResolvable(false);
    if(MainApp.isDebug)
      Message.out.println("ivouSql="+sql);
    ivouDs.setQuery(new QueryDescriptor(ErpPubl.database,sql,paramRow,true,false));

    Variant obYear=null;
    Variant obMonth=null;
    Variant obVtype=null;
    Variant obVno=null;

    // Counts the balance rows that have been handled, for the progress bar.
    int fixCount=1;
    blcDs.first();
    while(blcDs.inBounds()){
      String codes="";
    for(int i=0;i<clen;i++){
    char ch=codeField.charAt(i);
    String fieldName=(ch>='a')&&(ch<='z')?ch+"code":"gattr"+ch;
      String fieldValue=blcDs.getString(fieldName);
      if(i>0)
        codes+="-";
      codes+=fieldValue;

      paramRow.setString(fieldName,fieldValue);
    }

      bar.setProgressText("核算项["+codeField+"]  "+codes);
      bar.setProgressValue(fixCount++);
      ivouDs.refresh();
      ivouDs.first();
      while(ivouDs.inBounds()){
        hash.clear();
        if(obYear==null){
          obYear=new Variant();
          Column col=ivouDs.getColumn("year");
          Utilities.setIntToVariant(year,obYear,col.getDataType());
          obMonth=new Variant();
          col=ivouDs.getColumn("month");
          Utilities.setIntToVariant(0,obMonth,col.getDataType());
          obVtype=new Variant();
          col=ivouDs.getColumn("vtype");
          Utilities.setIntToVariant(0,obVtype,col.getDataType());
          obVno=new Variant();
          col=ivouDs.getColumn("vno");
          Utilities.setIntToVariant(vtypeNo,obVno,col.getDataType());
          col=ivouDs.getColumn("ino");
          col.getDataType();
        }

        // Key columns point at the month-0 voucher. ino keeps rising across all code combinations,
        // so line numbers stay unique within the voucher.
        hash.put("year",new Integer(year));
        hash.put("month",new Integer(0));
        hash.put("vtype",new Integer(0));
        hash.put("vno",new Integer(vtypeNo));
        hash.put("ino",new Integer(++ino));

        // A source line that was itself carried keeps its original reference. Any other line gets
        // "vtype-vno", so vtype 3 and vno 17 give "3-17".
        ivouDs.getVariant("month",variant);
        if(variant.getAsInt()==0){
          ivouDs.getVariant("vtypeno",variant);
          String vtypeno=variant.toString();
          if(vtypeno!=null)
            hash.put("vtypeno",vtypeno);
        }
        else{
          ivouDs.getVariant("vtype",variant);
          int vtype=variant.getAsInt();
          ivouDs.getVariant("vno",variant);
          int vno=variant.getAsInt();
          hash.put("vtypeno",""+vtype+'-'+vno);
        }

        // Only non-null values are copied, which leaves null columns to the insert's defaults.
        for(int i=0;i<vouFld.length;i++){
          ivouDs.getVariant((String)vouFld[i],variant);
          Object obj=variant.getAsObject();
          if(obj!=null)
            hash.put((String)vouFld[i],obj);
        }

        updateRec.updateRecord(hash);
        ivouDs.next();
      }

      blcDs.next();
    }
  }
  catch(Exception err){
    err.printStackTrace(Message.out);
    throw new RuntimeException(err.toString());
  }
  finally{
    try{
      if(blcDs!=null)
        blcDs.close();
      if(ivouDs!=null)
        ivouDs.close();
    }
    catch(Exception err){
    }
  }
}

/* 结转未达银行帐 */
void initUnCheckBnkLdg() throws SQLException{
  // Counts carried bank ledger lines (voucher 1) that are already reconciled. Redoing the carry
  // would drop their reconciliation, so the user must confirm first.
  String sql="select count(*) from ivoucher where (vno=1) and (month=0) and "+
    "(bankmonth is not null) and (year="+year+')';
  // The department filter applies only when bank reconciliation is kept per department, and it
  // uses exact equality.
  if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
    sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
  }
  if(JDBC.sqlSelectInt(sql)>0)
    if(Message.showQuestionDialog("结转未达银行帐",year+"年有些未达银行帐已对过帐,\n删除后重新结转可能导致银行对帐调节表不平,\n是否"
      +"删除后重新结转?")!=0){
      return;
    }

  QueryDataSet bsDs=null;
  QueryDataSet ivouDs=null;
  try{
    int ino=insertHVoucher(1);
    // Previous-year statement balance rows (month 0, dc 0) with a reconciled-through month. Each
    // one drives a search for the ledger lines that are still open.
    sql="select acode,bcode,fcode,vmonth from banksheet where month=0 and dc=0 and vmonth>0 and "+
      "year="+(year-1);
    if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
      sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
    }
    sql+=" order by acode";

    bsDs=new QueryDataSet();
    bsDs.setResolvable(false);
    bsDs.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
    bsDs.open();
    bar.setProgressMaxValue(bsDs.getRowCount());

    // The parameter row takes its column types from bsDs, so the named parameters match the source
    // types.
    DataRow paramRow=new DataRow(bsDs,
      new String[]{"acode","bcode","fcode","vmonth"});

    // Kept, unreconciled lines of the account from the opening month or from the balance's vmonth
    // on.
    sql="select * from ivoucher where (kept is not null) and (kept<>0) and "+
      "(year="+(year-1)+") and (bankmonth is null) and (month=0 or month>=:vmonth) and "+
      "(acode=:acode) and (bcode like :bcode) and (fcode like :fcode)";

    sql+=" order by vdate,vtype,vno,ino";
    ivouDs=new QueryDataSet();
    ivouDs.setResolvable(false);
    ivouDs.setQuery(new QueryDescriptor(ErpPubl.database,sql,paramRow,true,false));

    Variant obYear=null;
    Variant obMonth=null;
    Variant obVtype=null;
    Variant obVno=null;

    int fixCount=1;
    bsDs.first();
    while(bsDs.inBounds()){
      String acode=bsDs.getString("acode");
      bar.setProgressText("科目码："+acode);
      bar.setProgressValue(fixCount++);
      paramRow.setString("acode",acode);
      // An empty department or currency becomes the wildcard %, which matches any value.
      paramRow.setString("bcode",keptBCode==null?"%":keptBCode+'%');
      String fcode=bsDs.getString("fcode");
      fcode=fcode!=null?fcode.trim():"";
      paramRow.setString("fcode",fcode.length()>0?fcode:"%");
      bsDs.getVariant("vmonth",variant);
      paramRow.setVariant("vmonth",variant);

      ivouDs.refresh();
      ivouDs.first();
      while(ivouDs.inBounds()){
        hash.clear();
        if(obYear==null){
          obYear=new Variant();
          Column col=ivouDs.getColumn("year");
          Utilities.setIntToVariant(year,obYear,col.getDataType());
          obMonth=new Variant();
          col=ivouDs.getColumn("month");
          Utilities.setIntToVariant(0,obMonth,col.getDataType());
          obVtype=new Variant();
          col=ivouDs.getColumn("vtype");
          Utilities.setIntToVariant(0,obVtype,col.getDataType());
          obVno=new Variant();
          col=ivouDs.getColumn("vno");
          Utilities.setIntToVariant(1,obVno,col.getDataType());
          col=ivouDs.getColumn("ino");
          col.getDataType();
        }

        // As in initUnCheckLdg, except that the target voucher is fixed at vno 1.
        hash.put("year",new Integer(year));
        hash.put("month",new Integer(0));
        hash.put("vtype",new Integer(0));
        hash.put("vno",new Integer(1));
        hash.put("ino",new Integer(++ino));

        ivouDs.getVariant("month",variant);
        if(variant.getAsInt()==0){
          ivouDs.getVariant("vtypeno",variant);
          String vtypeno=variant.toString();
          if(vtypeno!=null)
            hash.put("vtypeno",vtypeno);
        }
        else{
          ivouDs.getVariant("vtype",variant);
          int vtype=variant.getAsInt();
          ivouDs.getVariant("vno",variant);
          int vno=variant.getAsInt();
          hash.put("vtypeno",""+vtype+'-'+vno);
        }

        for(int i=0;i<vouFld.length;i++){
          ivouDs.getVariant((String)vouFld[i],variant);
          Object obj=variant.getAsObject();
          if(obj!=null)
            hash.put((String)vouFld[i],obj);
        }

        updateRec.updateRecord(hash);

        ivouDs.next();
      }

      bsDs.next();
    }
  }
  catch(Exception err){
    err.printStackTrace(Message.out);
    // Rethrown as SQLException, so doYearInit skips the done mark.
    throw new SQLException(err.toString());
  }
  finally{
    try{
      if(bsDs!=null)
        bsDs.close();
      if(ivouDs!=null)
        ivouDs.close();
    }
    catch(Exception err){
    }
  }
}

/* 结转未达银行对帐单 */
void initUnCheckBnkSheet() throws SQLException{
  // Counts carried statement lines that are already reconciled, and asks before they are deleted
  // and carried again.
  String sql="select count(*) from banksheet where (month=0) and (vmonth is not null) and"+
    " (dc<>0) and (year="+year+')';
  if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
    sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
  }
  if(JDBC.sqlSelectInt(sql)>0)
    if(Message.showQuestionDialog("结转未达银行对帐单",year+"年有些未达银行对帐单已对过帐,\n删除后重新结转可能导致银行对帐调节表不平,\n是否"+
      "删除后重新结转?")!=0){
      return;
    }

  // Clears this year's month-0 statement rows, including the balance rows written at the end of
  // this method.
  sql="delete from banksheet where month=0 and year="+year;
  if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
    sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
  }
  JDBC.executeSqlUpdate(sql);

  // With an auto-increment id, one INSERT ... SELECT copies the unreconciled statement lines
  // (vmonth null, dc not 0). Without one, ids are assigned here starting at max(id)+1; max 40
  // gives 41, 42 and so on.
  if(Erpdata.isTableColumnAutoIncrement("banksheet","id")){
    sql="insert into banksheet (year,month,bkdate,acode,bcode,fcode,qcode,expl,dc,rmb,fcy) "+
      "select "+year+",0,bkdate,acode,bcode,fcode,qcode,expl,dc,rmb,fcy from banksheet where "+
      "(vmonth is null) and (dc<>0) and (year="+(year-1)+')';
    if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
      sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
    }
    if(JDBC.currentDatabaseType==6)
      JdbcUpdateRecord.executeInsertSql(sql);
    else
      JDBC.executeSqlUpdate(sql);
  }
  else{
    Object maxIdObj=JDBC.sqlSelect1("select max(id) from banksheet");
    int maxId=1;
    if(maxIdObj instanceof Number)
      maxId=((Number)maxIdObj).intValue()+1;

    QueryDataSet sourceDs=null;
    QueryDataSet targetDs=null;
    try{
      targetDs=new QueryDataSet();
      // The condition year<0 opens an empty set that is used only to append rows with the table's
      // structure.
      targetDs.setQuery(new QueryDescriptor(ErpPubl.database,"select * from "+
        "banksheet"+" where year<0",null,true,false));
      targetDs.open();
      ErpPubl.setSearchableByRowId(targetDs);

      sourceDs=new QueryDataSet();
      sourceDs.setResolvable(false);
      sql="select bkdate,acode,bcode,fcode,qcode,expl,dc,rmb,fcy from "+
        "banksheet"+" where (vmonth is null) and (dc<>0) and (year="+(year-1)+')';
      if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
        sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
      }
      sql+=" order by acode";
      sourceDs.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
      sourceDs.open();
      bar.setProgressMaxValue(sourceDs.getRowCount());

      Column col=targetDs.getColumn("year");
      Variant obYear=new Variant();
      Utilities.setIntToVariant(year,obYear,col.getDataType());
      col=targetDs.getColumn("month");
      Variant obMonth=new Variant();
      Utilities.setIntToVariant(0,obMonth,col.getDataType());
      col=targetDs.getColumn("id");
      int type=col.getDataType();
      String[] fields=new String[]{"bkdate","acode","bcode","fcode","qcode","expl","dc","rmb","fcy"};
      int fixCount=0;
      sourceDs.first();
      while(sourceDs.inBounds()){
        bar.setProgressValue(++fixCount);
        targetDs.insertRow(false);
        targetDs.setVariant("year",obYear);
        targetDs.setVariant("month",obMonth);
        Utilities.setIntToVariant(maxId++,variant,type);
        targetDs.setVariant("id",variant);
        for(int i=0;i<fields.length;i++){
          sourceDs.getVariant(fields[i],variant);
          targetDs.setVariant(fields[i],variant);
        }

        targetDs.post();
        sourceDs.next();
      }
      bar.setProgressText("正在存盘......");
      // Writes all posted rows to the database in one save.
      targetDs.saveChanges();
    }
    catch(Exception err){
      err.printStackTrace(Message.out);
      throw new SQLException(err.toString());
    }
    finally{
      try{
        if(sourceDs!=null)
          sourceDs.close();
        if(targetDs!=null)
          targetDs.close();
      }
      catch(Exception err){
      }
    }
  }


  bar.setProgressText("结转对帐单期末余额......");
  // For each previous-year balance row, the new opening balance is the stored balance plus the sum
  // of rmb*dc over that year's lines from vmonth on. For example, 1000.00 plus a line of 200 with
  // dc 1 and a line of 50 with dc -1 gives 1150.00. Both amounts are rounded half-up to two
  // decimals.
  sql="select acode,bcode,fcode,vmonth,rmbbalance,fcybalance from banksheet where month=0 and dc=0 and vmonth>0 and "+
      "year="+(year-1);
  if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
      sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
    }
  Object[][] objs=JDBC.sqlSelect3(sql);
  // No balance rows means there is nothing more to carry.
  if(objs==null)
    return;
  bar.setProgressMaxValue(objs.length);
  for(int i=0;i<objs.length;i++){
    bar.setProgressValue(i+1);
    int month=((Number)objs[i][3]).intValue();
    sql="select sum(rmb*dc),sum(fcy*dc) from banksheet where year="+
      (year-1)+" and acode='"+escapeQuotes(objs[i][0])+"' and month>="+month;
    if((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)){
      sql+=" and bcode='"+escapeQuotes(keptBCode)+"'";
      }
    String fcode=(String)objs[i][2];
    if(fcode!=null&&fcode.length()>0)
      sql+=" and fcode='"+escapeQuotes(fcode)+"'";
    Object[] balances=JDBC.sqlSelect2(sql);

    BigDecimal rmbBalance=objs[i][4]!=null?Type.toBigDecimal((Number)objs[i][4]):zeroBigDecimal;
    if(balances[0]!=null)
      rmbBalance=rmbBalance.add(Type.toBigDecimal((Number)balances[0]));
    BigDecimal fcyBalance=objs[i][5]!=null?Type.toBigDecimal((Number)objs[i][5]):zeroBigDecimal;
    if(balances[1]!=null)
      fcyBalance=fcyBalance.add(Type.toBigDecimal((Number)balances[1]));
    rmbBalance=rmbBalance.setScale(2,BigDecimal.ROUND_HALF_UP);
    fcyBalance=fcyBalance.setScale(2,BigDecimal.ROUND_HALF_UP);

    // Writes a month-0 balance row with vmonth 1 and dc 0. bcode is set only for per-department
    // reconciliation, and a blank currency is stored as null.
    if(Erpdata.isTableColumnAutoIncrement("banksheet","id")){
      sql="insert into banksheet (year,month,vmonth,acode,bcode,fcode,dc,rmbbalance,fcybalance) "+
        "values ("+year+",0,1,'"+escapeQuotes(objs[i][0])+"'";
      sql+=","+((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)?"'"+escapeQuotes(keptBCode)+"'":"null");
      sql+=","+((fcode!=null)&&(fcode.length()>0)?"'"+escapeQuotes(fcode)+"'":"null")+
          ",0,"+rmbBalance+","+fcyBalance+')';
    }
    else{
      // max(id) is read again for each row because the previous iteration inserted a new row.
      Object maxIdObj2=JDBC.sqlSelect1("select max(id) from banksheet");
      int maxId=1;
      if(maxIdObj2 instanceof Number)
        maxId=((Number)maxIdObj2).intValue()+1;

      sql="insert into banksheet (id,year,month,vmonth,acode,bcode,fcode,dc,rmbbalance,fcybalance) "+
        "values ("+maxId+","+year+",0,1,'"+escapeQuotes(objs[i][0])+"'";
      sql+=","+((keptBCode!=null)&&(ErpConfig.getBnkCheckByBCodeLevl()>0)?"'"+escapeQuotes(keptBCode)+"'":"null");
      sql+=","+((fcode!=null)&&(fcode.length()>0)?"'"+escapeQuotes(fcode)+"'":"null")+
          ",0,"+rmbBalance+","+fcyBalance+')';
    }
    JDBC.executeSqlUpdate(sql);
  }  
}

/**
 * Runs the enabled carry steps in a fixed order. Balances come first because initBalance fills the
 * check strings that the ledger carry reads; without bit 1 the strings come from ErpPubl instead.
 * Exceptions are printed and not rethrown, and the finally block releases the progress bar and the
 * writer.
 */
void doYearInit(){
  hash=null;
  updateRec=null;
  try{
    // Must run before canInit, which checks this month for settlement.
    lastMonth=Erpdata.getMaxAccountMonth();
    if(canInit()){
      bar=new ProgressBar("年初结转",0);
      bar.setProgressText("结转年初余额......");
      if((yearInitOption&1)!=0){
        if(!initBalance()) return;
      }
      else{
        if((yearInitOption&2)!=0)
          checkFieldC = ErpPubl.getCheckHeadsC();
        if((yearInitOption&4)!=0)
          checkFieldS = ErpPubl.getCheckHeadsS();
      }

      // Table 27's key columns are left out because each carried line sets them itself.
      vouFld=JDBC.sqlSelect2("select fldname from flddef where tblid="+
      27+" and fldname<>'id' and fldname<>'year' and fldname<>'month'"+
      " and fldname<>'vtype' and fldname<>'vno' and fldname<>'vtypeno' and fldname<>'ino'");

      updateRec=new JdbcUpdateRecord("ivoucher");
      updateRec.setForceInsert(true);
      hash=new Hashtable();

      if((yearInitOption&2)!=0){
        bar.setProgressText("结转未清往来帐......");
        // Mask 8 selects current-account subjects, whose lines go into month-0 voucher 3.
        initUnCheckLdg(checkFieldC,8,3);
      }

      if((yearInitOption&4)!=0){
        bar.setProgressText("结转未清库存帐......");
        // Mask 128 selects inventory subjects, whose lines go into month-0 voucher 2.
        initUnCheckLdg(checkFieldS,128,2);
      }

      if((yearInitOption&8)!=0){
        bar.setProgressText("结转未达银行帐......");
        initUnCheckBnkLdg();
      }

      if((yearInitOption&0x10)!=0){
        bar.setProgressText("结转未达对帐单......");
        initUnCheckBnkSheet();
      }

      // Marked last: an exception reaching this method, also one from a carry step, skips the
      // mark.
      setMnonthLogB();
      if((ErpConfig.getOtherOption0()&1)!=0)
        Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,year+"年"+
        (keptBCode==null?"":keptBCode+"部门")+"年初结转数据");
    }
  }
  catch(Exception err){
    err.printStackTrace(Message.out);
  }
  finally{
    try{
      if(bar!=null)
        bar.dispose();
      if(hash!=null)
        hash.clear();
      if(updateRec!=null)
        updateRec.close();
    }
    catch (Exception err){
    }
  }
}

/**
 * Carries the current year. The department is ignored when vouchers are not kept by department
 * (level <= 0).
 */
public static void yearInit(){
  if(!ErpDialogPanel.askYearInit())
    return;
  int option=ErpConfig.getKeepVouByBCodeLevl();
//不按部门区分
  String bcode=(option<=0?null:ErpPubl.keptBCode);
  ErpYearInit yearInit=new ErpYearInit(ErpPubl.ymd[0],bcode,ErpPubl.yearInitOption);
  yearInit.doYearInit();
}

/**
 * Refuses while any non-zero month of the current year still has a settle mark. Otherwise it
 * clears the month-0 mark for every department at once, without undoYearInit's kept-voucher check.
 */
public static void yearCancel(){
  if(!ErpDialogPanel.askYearCancel())
    return;

  try{
    Object obj=JDBC.sqlSelect1("select settle from monthlogb where year="+
      ErpPubl.ymd[0]+" and month<>0 and settle is not null");
    if(obj!=null)
      Message.showInformationDialog("注意","必须取消本年全部记结账才能进行此操作");
    else{
      String sql="update monthlogb set settle=null where year="+ErpPubl.ymd[0]+" and month=0";
      JDBC.executeSqlUpdate(sql);
    }
  }
  catch(Exception err){
    err.printStackTrace();
  }
}

/**
 * Asks which year to undo, then runs undoYearInit for ErpPubl.ymd[0]. Option 0 is passed because
 * undo reads no carry bits.
 */
public static void cancelYearInit() throws SQLException{
  int option=ErpConfig.getKeepVouByBCodeLevl();
  if(!ErpDialogPanel.askVoucher(option>0,false,0,1,null,null,
    "取消哪一年年初结转？"))
    return;

//不按部门区分
  String bcode=(option<=0?null:ErpPubl.keptBCode);
  ErpYearInit yearInit=new ErpYearInit(ErpPubl.ymd[0],bcode,0);
  yearInit.undoYearInit();
}
}
