/*
 * Prints accounting vouchers: it walks each header row from a caller-supplied SQL query, loads
 * that voucher's entry rows into one reused QueryDataSet, picks a print format by wildcard name
 * and queues pages, then previews or prints everything at the end. voucherPrint drives the loop;
 * defineVouMacro runs once, on the first voucher, to register the entry dataset and the macros
 * that print formats call. The macros call back into getAllAids, getFldValue and the total array.
 * onPrintDetailRow adds each printed row into per-field debit and credit totals, which
 * initTotalVar resets for every voucher.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.print.Print;
import melrarix.table.CodeNameSortedArray;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;

public class ErpVoucherPrint extends Print
{
  /**
   * The year and month are fixed for the whole run and added to every entry query.
   */
  int year;
  int month;
  /**
   * When zero or more, only the entry with this number is printed; a negative value means all
   * entries.
   */
  int ino;
  /**
   * Stays -1 until the first voucher's entry dataset is registered, after which the dataset is
   * re-queried, not re-registered.
   */
  int iTag = -1;
  boolean bPreview;
  String hvoucherSql;
  TableDataSet vouFldDataSet;
  /**
   * Slots 0 to 3 hold the select column list, the group-by list, the order-by list and the field
   * names used to filter bfield.
   */
  String[] vouItem;
  /**
   * Holds two slots per balance field: even slots for debit, odd slots for credit.
   */
  public BigDecimal[] total; 
  public QueryDataSet iDataSet;
  
  /**
   * 凭证附件打印的字段名,为null则不输出附件
   */
  String[] aidFld = null;
  String[] aidCaption = null;
  
  private BigDecimal zeroBigDecimal = new BigDecimal(0.00);
  /**
   * One Variant buffer shared by getFldValue, getFlags and isVouHaveAids, so each value must be
   * read out before the next call refills it.
   */
  private Variant variant = new Variant();

  public ErpVoucherPrint(int year,int month,String hvouSql,
    int ino,TableDataSet vouFldDataSet,String[] vouItem,
    boolean bPreview)
  {
    super(null);
    this.year = year;
    this.month = month;
    this.hvoucherSql = hvouSql;
    this.ino = ino;
    this.vouFldDataSet = vouFldDataSet;
    this.vouItem = vouItem;
    this.bPreview = bPreview;
    // Sizes the totals at two slots per balance field, but leaves every slot null until
    // initTotalVar runs.
    total = new BigDecimal[ErpPubl.nameBalanceField.length * 2];
  }

  protected void onPrintDetailRow()
  {
    super.onPrintDetailRow();

    try
    {
      Object value = executeGetMethod(iTag,"vdc");
      // A vdc of 1 sends amounts to the debit slot; any other value goes to the credit slot. For
      // example, with field i=2, vdc 1 adds to total[4] and vdc -1 adds to total[5].
      int vdc = ( (Number) value).intValue();
      //总计
      for(int i = 0;i < ErpPubl.nameBalanceField.length;i++)
      {
        value = executeGetMethod(iTag,ErpPubl.nameBalanceField[i]);
        // A null field adds nothing, so an empty amount leaves the running total unchanged.
        if(value == null) continue;
        BigDecimal bm = Type.toBigDecimal( (Number) value);
        total[i * 2 + (vdc != 1 ? 1 : 0)] =
            total[i * 2 + (vdc != 1 ? 1 : 0)].add(bm);
      }
    }
    catch (Exception e)
    {
      e.printStackTrace(Message.out);
    }
  }

  protected boolean doLoadRow(int rowno)
  {
    try
    {
      // Returning false once rowno passes the last row tells the printer the detail rows are
      // finished; any exception also ends them.
      if (rowno >= iDataSet.getRowCount())
        return false;
      iDataSet.goToRow(rowno);
      return true;
    }
    catch (Exception ex)
    {
      return false;
    }
  }

  public void initTotalVar()
  {
    // Every slot must hold zero before detail rows print, since the add in onPrintDetailRow needs
    // a non-null value.
    for(int i = 0;i < total.length;i++)
      total[i] = zeroBigDecimal;
  }

  
  
  /**
   * 获取某个字段的值,并转换成该字段对应的对应表中的对应名字
   * 被宏函数调用的,不能随便更改该函数,否则要对应更改宏函数
   * 
   * @param fldName String
   * @return String
   */
  String getFldValue(String fldName, String caption)
  {
    try
    {
      // Reads from the current row of the entry dataset, so callers must position it first.
      iDataSet.getVariant(fldName,variant);
      if(variant.isNull()) return "";
      switch(variant.getType())
      {
      	default:
          //处理数字
          if (fldName.equals("rmb") || fldName.equals("fcy")
            || fldName.equals("usd") || fldName.equals("qty")
            || fldName.equals("qtx") || fldName.equals("rerate")
            || fldName.equals("uerate") || fldName.equals("upric")
            || fldName.equals("taxrate"))
          {
            // The scale is capped at 2 for the first format argument and raised to at least 4 for
            // the second. Scale 6 gives 2 and 6; scale 1 gives 1 and 4.
            int decimalLength = ErpPubl.getScale(fldName);
            return caption + ":" + Utilities.format(variant.getAsBigDecimal()
              , decimalLength > 2 ? 2 : decimalLength
              , decimalLength > 4 ? decimalLength : 4, true);
          }
          return caption + ":" + variant.toString();

        case 16 : //字符串
          // The string is copied out here because getFlags below reuses the shared Variant buffer.
          String value = variant.getString().trim();
          if (value.length() <= 0) return "";
          int flags = getFlags(fldName);
          // A code is replaced by its name only when flag bit 1 is set and bit 4 or bit 8 is also
          // set. acode always passes, since getFlags returns 5 for it.
          if ((flags & 1) != 0
            && (flags & 0xc) != 0)
          {
            // The name column is the field's first letter plus "name", so dcode looks up dname; a
            // missing name drops the whole entry.
            String temp = fldName.charAt(0) + "name";
            value = (String) ErpPubl.getTableData(fldName, temp, value);
            if (value == null) return "";
          }
          return caption + ":" + value.trim();
      }
    }
    catch(Exception ex)
    {
      if(MainApp.isDebug)
        ex.printStackTrace(Message.out);
      Message.showErrorDialog("错误",ex.getMessage());
      return "";
    }
  }
  
  /**
   * 获取所有的附件并用","隔开
   * 被宏函数调用的,不能随便更改该函数,否则要对应更改宏函数
   * @return String
   */
  public String getAllAids()
  {
    // Each field is paired with the caption at the same index. Empty results are skipped, so
    // captions A and B with values x and y give "A:x,B:y".
    if(aidFld == null) return "";
    String str = "";
    for(int i = 0;i < aidFld.length;i++)
    {
      String temp = getFldValue(aidFld[i], aidCaption[i]);
      if(temp.length() > 0)
      {
        if(str.length() > 0)
          str += ",";
        str += temp;
      }
    }
    
    return str;
  }
  
  /**
   * 获取字段类型,不存在该类型返回 0
   * 如果fldName为null,返回0
   * acode固定返回5
   * @return int
   * @throws DataSetException
   */
  int getFlags(String fldName) throws DataSetException
  {
    if(fldName == null) return 0;
    // acode is never searched for, so it works even when the field table has no row for it.
    if(fldName.equals("acode"))
      return 5;
    // A linear scan from the first row on every call; it moves the field dataset's cursor.
    vouFldDataSet.first();
    while(vouFldDataSet.inBounds())
    {
      if(fldName.equals(vouFldDataSet.getString("fldname")))
      {
        vouFldDataSet.getVariant("flags",variant);
        return variant.getAsInt();
      }
      vouFldDataSet.next();
    }
    return 0;
  }

  /**
   * 检查凭证中是否包含某个附件中的字段
   * @param aids String[]
   * @return boolean
   */
  boolean isVouHaveAids(String[] aids)
    throws DataSetException
  {
    // Checks every entry row and stops at the first aid field that is neither null nor blank. A
    // failed read shows an error dialog and moves on to the next field.
    iDataSet.first();
    while(iDataSet.inBounds())
    {
      for(int i = 0;i < aids.length;i++)
      {
        try
        {
          iDataSet.getVariant(aids[i],variant);
          if(variant.isNull()) continue;
            int type = variant.getType();
          if(type == 16 &&
            variant.getString().trim().length() <= 0)
            continue;
          return true;
        }
        catch(Exception ex)
        {
          if(MainApp.isDebug)
            ex.printStackTrace(Message.out);
          Message.showErrorDialog("错误",ex.getMessage());
        }
      }
      iDataSet.next();
    }
    return false;
  }
  
  /**
   * 凭证打印处理
   */
  public void voucherPrint()
  {
    boolean needFreeVouFld = false;
    ProgressBar progressbar = null;
    //选中的格式定义名
    Hashtable seldefName = new Hashtable();

    try
    {
      progressbar = new ProgressBar("凭证打印");
      //凭证字段
      if(vouItem == null && vouFldDataSet == null)
      {
        // The field dataset is only created here when the caller gave neither summary items nor
        // field definitions. The finally block closes it only in that case.
        vouFldDataSet = new TableDataSet();
        ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);
        needFreeVouFld = true;
      }

      //主句
      int hRwTag = setRwObjectFromSql(hvoucherSql,"hvoucher");

      defineMacro("本年",year);
      defineMacro("本月",month);
      defineMacro("年月","\"\"+本年+\"年\"+本月+\"月\"");
      defineMacro("分录附件串","this.getAllAids()");

      addRwName(hRwTag,"凭证日期","vdate");
      defineMacro("凭证年","melrarix.util.Utilities.getDateYear(凭证日期)");
      defineMacro("凭证月","melrarix.util.Utilities.getDateMonth(凭证日期)");
      defineMacro("凭证日","melrarix.util.Utilities.getDateDay(凭证日期)");
      defineMacro("凭证年月日","凭证年 + \" 年 \"+ 凭证月 + \" 月 \" + 凭证日 + \" 日 \"");
      addRwName(hRwTag,"凭证类别","vtype");
      ErpPubl.definePublicMacro(this);

      CodeNameSortedArray vTypeNames = new CodeNameSortedArray();
      vTypeNames.loadFromJdbc(null,"select vtype,vname from vtype order by vtype");
      int vtypenameTag = setRwObject(vTypeNames);
      // The type name is found by passing the header's vtype column to the sorted code/name table.
      addRwName(vtypenameTag,"凭证类别名",hRwTag+".vtype");

      addRwName(hRwTag,"凭证号","vno");
      addRwName(hRwTag,"附件","vappendix");
      addRwName(hRwTag,"制单","vprepare");
      addRwName(hRwTag,"初审","vcheck0");
      addRwName(hRwTag,"审核","vcheck");
      addRwName(hRwTag,"记帐","vkeeper");
      addRwName(hRwTag,"说明","vexpl");
      ResultSet hvoucherSet = (ResultSet)getRwObject(hRwTag);

      //凭证附件,该凭证如果存在附件字段,那么输出该页
      Object printObj = null;
      Tac tac = null;
      //如果是单张输出,那么自定义的分录附件就不加载
      if(ino < 0 && vouItem == null)
      {
        String tempStr = Erpdata.getDefContent(null,1,0,
          "凭证附件打印");
        if(tempStr != null)
        {
          tac = new Tac(null);
          tac.addDefaultGlobalVar("print",this);
          // A script that fails to parse is dropped, not run.
          if(!tac.yaccParse(tempStr))
            tac = null;
        }
        String sPrintAids = ErpConfig.getVouPrintAidsDef();
        if(sPrintAids != null)
        {
          String[] temp = Utilities.splitString(sPrintAids,',');
          aidFld = new String[temp.length];
          aidCaption = new String[temp.length];
          for(int i = 0;i < temp.length;i++)
          {
            // Each entry has the form field/caption; without a slash the caption equals the field
            // name, so "dcode/Dept" gives field dcode and caption Dept.
            int startIndex = temp[i].indexOf('/');
            aidFld[i] = startIndex >= 0
              ? temp[i].substring(0,startIndex) : temp[i];
            aidCaption[i] = startIndex >= 0
              ? temp[i].substring(startIndex + 1) : temp[i];
          }
        }
      }

      //打印
      int iRow = 0;
      String sql,temp;
      //是否有已准备打印的内容
      boolean isPrinted = false;
      while (hvoucherSet.next())
      {
        // Cached header values are cleared so this row's values are read fresh.
        clearResultSetBufferedValue(hRwTag);
        //设置总计为0
        initTotalVar();

        printObj = executeGetMethod(hRwTag,"vtype");
        int vtype = ((Number)printObj).intValue();
        printObj = executeGetMethod(hRwTag,"vno");
        int vno = ((Number)printObj).intValue();

        if(progressbar.isProgressCenceled("终止凭证打印?")) break;
        progressbar.setProgressText("凭证号："+vtype+'-'+vno);

        // The summary query sums the amounts per group and per debit/credit direction, and keeps
        // the largest explanation text in each group.
        if(vouItem != null)
        {
          sql = "select ";
          sql += vouItem[0];
          sql += ",vdc,sum(ivoucher.rmb) as rmb,sum(ivoucher.fcy) as fcy,"+
            "sum(ivoucher.usd) as usd,sum(ivoucher.qty) as qty,sum(ivoucher.qtx) as qtx,max(expl) as expl from ivoucher";
          sql += " where year=" + year + " and month=" + month +
                 " and vtype=" + vtype + " and vno=" + vno;
          sql += " group by " + vouItem[1] + ",vdc order by " + vouItem[2];
          if(MainApp.isDebug)
            Message.out.println(sql);
        }
        else
        {
          sql = "select * from ivoucher where year=" + year +
                " and month=" + month + " and vtype=" + vtype +
                " and vno=" + vno;
          if(ino >= 0)
            sql += " and ino=" + ino;
          sql += " order by ino";
        }

        // The dataset is built and its macros defined only once. Later vouchers reuse it by
        // closing it and swapping the query, so macros that refer to iTag stay valid.
        if (iTag < 0)
        {
          iDataSet = new QueryDataSet();
          iDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
          iDataSet.setResolvable(false);
          iDataSet.open();
          iTag = setRwObjectFromDataSet(iDataSet);
          defineVouMacro();
        }
        else
        {
          iDataSet.close();
          iDataSet.setQuery(new QueryDescriptor(ErpPubl.database,sql,null,true,false));
          iDataSet.open();
        }

        Object ot = null;
        if(ino >= 0)
        {
          //分录的
          if(loadFromDef(1,1,"凭证当前分录%"))
          {
            preparePrint();
            isPrinted = true;
          }
        }
        else
        if(vouItem != null)
        {
          //根据条件来设置选择格式的范围,以及默认的格式定义名
          temp = "";
          // Names are tried from most to least specific. With fcode but no gcode the list is the
          // foreign-currency names, then the plain summary names.
          boolean haveFCode = vouItem[0].indexOf("fcode") >= 0;
          boolean haveGCode = vouItem[0].indexOf("gcode") >= 0;
          if(haveFCode && haveGCode)
            temp += "汇总凭证:外币数量/汇总凭证:外币数量:%/";
          if(haveFCode)
            temp += "汇总凭证:外币/汇总凭证:外币:%/";
          if(haveGCode)
            temp += "汇总凭证:数量/汇总凭证:数量:%/";
          temp += "汇总凭证/汇总凭证:普通/汇总凭证:普通:%";
          //测试用
          if(MainApp.isDebug)
            Message.out.println(temp);
          
          // The chosen format name is cached per candidate list, so a list is chosen only once per
          // run; a null choice ends the loop.
          ot = seldefName.get(temp);
          if(ot == null)
          {
            if(loadFromDef(1,1,temp))
            {
              preparePrint();
              isPrinted = true;
            }
            //将选中的格式名字保存起来
            ot = getSelectedDefName();
            if(ot == null) break;
            seldefName.put(temp,ot);
          }
          else
          {

            if(loadFromDef(1,1,ot.toString()))
            {
              preparePrint();
              isPrinted = true;
            }
          }
        }
        else
        {
          //检测凭证中是否存在外币或数量科目
          //外币和数量判断
          sql = "select count(*) from ivoucher,acode where (ivoucher.acode=acode.acode)" +
            " and year=" + year + " and month=" + month + " and vtype=" +
            vtype + " and vno=" + vno;
          // property mod 4 is at least 2 only when the 2 bit of property is set, and mod 8 is at
          // least 4 only when the 4 bit is set; each test also needs a non-null amount.
          sql += " and ((" + JDBC.sqlModFunction("acode.property",4) +
            ">=2) and (fcy is not null or usd is not null))";
          printObj = JDBC.sqlSelect1(sql);
          boolean haveFcy = (printObj != null ? ( (Number)printObj).intValue() : 0) > 0;
          sql = "select count(*) from ivoucher,acode where (ivoucher.acode=acode.acode)" +
            " and year=" + year + " and month=" + month + " and vtype=" +
            vtype + " and vno=" + vno;
          sql += " and ((" + JDBC.sqlModFunction("acode.property",8) +
            ">=4) and (qty is not null or qtx is not null))";
          printObj = JDBC.sqlSelect1(sql);
            boolean haveQty = (printObj != null ? ( (Number)printObj).intValue() : 0) > 0;
          //根据外币和数量来确定格式定义名
          temp = "";
          if(haveFcy && haveQty)
            temp += "凭证:外币数量/凭证:外币数量:%/";
          if(haveFcy)
            temp += "凭证:外币/凭证:外币:%/";
          if(haveQty)
            temp += "凭证:数量/凭证:数量:%/";
          temp += "凭证/凭证:普通/凭证:普通:%";

          ot = seldefName.get(temp);
          if(ot == null)
          {
            if(loadFromDef(1,1,temp))
            {
              preparePrint();
              isPrinted = true;
            }
            //将选中的格式名字保存起来
            ot = getSelectedDefName();
            if(ot == null) break;
            seldefName.put(temp,ot);
          }
          else
          {
            if(loadFromDef(1,1,ot.toString()))
            {
              preparePrint();
              isPrinted = true;
            }
          }

          // The aid page is added only when at least one entry row fills one of the configured aid
          // fields.
          if(aidFld != null && isVouHaveAids(aidFld))
            if(loadFromDef(1,1,"凭证附件"))
            {
              preparePrint();
              isPrinted = true;
            }

          // The script runs once per voucher, after that voucher's pages are prepared, with this
          // printer bound as print.
          if(tac != null)
            tac.execute();
        }// end if(vouItem != null)

        //下一张凭证
        iRow++;
      }

      //如果没有符合条件的凭证
      if(iRow == 0)
      {
        Message.showInformationDialog("凭证打印","没有满足条件的凭证打印");
        return;
      }

      // Output happens once for all queued vouchers, and only if some format loaded.
      if(isPrinted)
        if(bPreview)
          preview("凭证");
        else
          print();
    }
    catch(Exception e)
    {
      Message.printException(e,true);
    }
    finally
    {
      seldefName.clear();
      if(progressbar != null)
        progressbar.dispose();
      if(needFreeVouFld && vouFldDataSet != null)
        try
        {
          vouFldDataSet.close();
        }
        catch(Exception ex)
        {

        }
    }
  }

  /**
   * 凭证信息定义
   * @throws DataSetException
   */
  void defineVouMacro()
    throws SQLException,DataSetException
  {
    addRwName(iTag,"摘要","expl");
    if (vouItem == null)
    {
      addRwName(iTag,"分录号","ino");
      // The unique entry macro is defined only for single-entry printing; year, month and ino are
      // written in as literals when the macro is defined.
      if (ino >= 0)
        defineMacro("分录唯一号",
                    "\"\"+"+year+"+\"-\"+"+ month +
                    "+\"-\"+凭证类别+\"-\"+凭证号+\"-\"+"+ino);
      ErpVoucher.defineVoucherMacro(this,iTag,vouFldDataSet,null);
    }
    else
    {
      String temp = Utilities.filterFormat(" or ","fieldname='%0'",null,vouItem[3]);
      Object[][] dbvals = JDBC.sqlSelect3("select fieldname,flags,dispname from bfield where " + temp);
      addDefaultGlobalVar("selectedCodes",vouItem[0]);
      if(dbvals != null)
        for(int i = 0;i < dbvals.length;i++)
          {
            String fldname = (String)dbvals[i][0];
            // Each bfield field gets an N macro, plus an alias under its display name. The macro
            // is 1 when the selected column list contains the field name, so fcode gives NFCODE.
            defineMacro("N" + fldname.toUpperCase(),"(selectedCodes.indexOf(\"" +
                        fldname + "\")>=0?1:0)");
            if(dbvals[i][2] != null)
              defineMacro("N" + dbvals[i][2],"N" + fldname.toUpperCase());
            if(!fldname.equals("acode"))
            {
              int flags = dbvals[i][1] instanceof Number ?
                          ( (Number) dbvals[i][1]).intValue() : 0;
              ErpPubl.definePrintCodeMacro(this,fldname.charAt(0),flags,iTag);
            }
          }
    }

    addRwName(iTag,"发生额","rmb");
    addRwName(iTag,"vdc","vdc");

    //一级科目
    int a1NameTag = ErpPubl.definePrintCodeMacro(this,'a',
      1,iTag);
    Object obj = JDBC.sqlSelect1("select codelen from codelevl where tblid=8 and levlid=1");
    // The first-level code length comes from codelevl and falls back to 3. With length 4, acode
    // 1002001 splits into 1002 and 001.
    int len = obj != null ? ((Number)obj).intValue() : 3;
    defineMacro("一级科目码","get$(" + iTag + ",\"acode\").substring(0," + len + ")");
    defineMacro("一级科目名",
      "this.executeGetMethod(" + a1NameTag +",一级科目码)");

    //明细科目
    defineMacro("明细科目码","get$(" + iTag + ",\"acode\").substring(" + len + ")");
    defineMacro("明细科目名",
      "talbevex.finance.erpa.ErpVoucher.getDetailAName(科目全名)");
    //分号
    defineMacro("凭证分号","this.getPageLogicalNumber()");
    defineSubPageNumber("凭证号及分号",1,"%2-%0/%1","%2","凭证号",null);

    //余额字段
    String ldgField,sdc;
    for(int i = 0;i < ErpPubl.nameBalanceField.length;i++)
    {
      // Index 4 uses its own caption instead of the shared caption table.
      ldgField = i != 4 ? ErpPubl.captionBalanceField[i] : "附加数量";
      addRwName(iTag,ldgField,ErpPubl.nameBalanceField[i]);
      // Field 0 takes its debit and credit names from captionRmbBlc; the other fields put a debit
      // or credit prefix before their caption.
      sdc = i != 0 ? "借方" +
         (i != 4 ? ErpPubl.captionBalanceField[i] : "附加数量") :
         ErpPubl.captionRmbBlc[1];
      // The macro shows the value only on rows of the matching direction. Its total macro reads
      // the matching slot that onPrintDetailRow fills.
      defineMacro(sdc,"vdc>0?"+ldgField+":null");
      //总计
      defineMacro(sdc+"合计","this.total["+i * 2+"]");

      sdc = i != 0 ? "贷方" +
        (i != 4 ? ErpPubl.captionBalanceField[i] : "附加数量") :
        ErpPubl.captionRmbBlc[2];
      defineMacro(sdc,"vdc<0?"+ldgField+":null");
      //总计
      defineMacro(sdc+"合计","this.total["+(i * 2+1)+"]");
    }
  }
  
  /**
   * 凭证打印
   * @param year int 年
   * @param month int 月
   * @param hvouSql String 主句
   * @param ino int 分录号，为<0则表示所有分录，否则为所指定的分录号
   * @param vouFldDataSet TableDataSet 凭证字段
   * @param vouItem String[] 是否按分录打印汇总分录项目,如此为null则不汇总
   * @param bPreview boolean true 预显，false直接打印
   */
  public final static void printVoucher(int year,int month,String hvouSql,
  int ino,TableDataSet vouFldDataSet,String[] vouItem,boolean bPreview)
  {
    // The static entry point builds a printer for one run and starts it.
    ErpVoucherPrint pvoucherprint = new ErpVoucherPrint(year,month,hvouSql,ino,vouFldDataSet,vouItem,
    bPreview);
    pvoucherprint.voucherPrint();
  }
}
