/*
 * Generates exchange-difference closing entries. transferExrate confirms with the user, then
 * doTransfer totals rmb and usd balances per group of key fields for the current year, up to and
 * including the current month. It keeps only groups whose fcy balance is zero or null while rmb or
 * usd is not. For each group it writes two voucher lines: one that clears the group's balance on
 * its own account, and one that posts the offset to pACode. initFldHash and initExtraFldHash fill
 * each line's field table before ErpPubl.prepareVoucher, and the shared fields vno and ino link
 * the lines together.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

public class ErpTransferExrate
{
  DataSet gcodeDataSet;
  TableDataSet vouFldDataSet;
  /**
   * pACode is the account that takes every offset line; checkFlds holds the first letters of the
   * key fields that are grouped on rather than aggregated with max.
   */
  String pACode, checkFlds;      
  /**
   * vno stays -1 until the first prepareVoucher call returns a number; ino is the next line number
   * and is bumped on every initFldHash call.
   */
  int year,month,vno=-1,vtype;
  Calendar vouDate;
  Hashtable fldHashC, fldHashH;
  int ino=1;
  private BigDecimal zeroBigDecimal;
  private Variant variant = new Variant();

  public ErpTransferExrate(String checkHeads)
  {
    checkFlds = checkHeads;
    pACode    = ErpPubl.acode;
    year      = ErpPubl.ymd[0];
    month     = ErpPubl.ymd[1];
    vouDate = ErpPubl.vouDate[2];
    vtype   = ErpPubl.vouType;
    // Scale 2 matches the amounts read with Type.toBigDecimal(..., 2).
    zeroBigDecimal = new BigDecimal(0.0).setScale(2);
  }
  /**
   * Fills the common header fields of one line. Because ino is post-incremented, each call takes a
   * new line number: the first row's lines get 1 and 2, the next row's 3 and 4.
   */
  void initFldHash(Hashtable fldHash)
  {
    fldHash.put("year", new Integer(year));
    fldHash.put("month",new Integer(month));
    fldHash.put("vtype",new Integer(vtype));
    fldHash.put("ino",  new Integer(ino++));
    // The very first line has no vno yet; every line after it reuses the number returned for that
    // first line.
    if (vno > 0) fldHash.put("vno", new Integer(vno));
    fldHash.put("vdate",vouDate);
    fldHash.put("expl", "结转汇兑损益");
  }
  /**
   * Adds optional fields, but only those ErpPubl.isFldUsed reports for this account, debit/credit
   * side and voucher type, so acode and vdc must already be in the table.
   */
  void initExtraFldHash(Hashtable fldHash) throws DataSetException
  {
    Object o = fldHash.get("acode");
    if (o==null) return;
    String acode = (String)o;

    o = fldHash.get("vdc");
    if (o==null) return;
    int vdc = ((Number)o).intValue();
    if (ErpPubl.isFldUsed(vouFldDataSet,"odate",acode,vdc,vtype)) fldHash.put("odate",vouDate);
    if (ErpPubl.isFldUsed(vouFldDataSet,"taxrate",acode,vdc,vtype)) fldHash.put("taxrate",zeroBigDecimal);
    if (ErpPubl.isFldUsed(vouFldDataSet,"upric",acode,vdc,vtype)) fldHash.put("upric",zeroBigDecimal);
    if (ErpPubl.isFldUsed(vouFldDataSet,"rerate",acode,vdc,vtype)) fldHash.put("rerate",zeroBigDecimal);
    if (ErpPubl.isFldUsed(vouFldDataSet,"uerate",acode,vdc,vtype)) fldHash.put("uerate",zeroBigDecimal);
    if (ErpPubl.isFldUsed(vouFldDataSet,"qtyunit",acode,vdc,vtype))
    {
      o = fldHash.get("gcode");
      // qtyunit is copied only when the line's gcode is found and its unit is not blank.
      if (o!=null && Utilities.seekDataSet(gcodeDataSet,"gcode",(String)o))
      {
        String qtyunit = gcodeDataSet.getString("qtyunit");
        if (qtyunit.trim().length()>0)
        {
          fldHash.put("qtyunit", qtyunit);
        }
      }
    }
  }
  /**
   * Releases the voucher field dataset that doTransfer opens.
   */
  protected void finalize() throws Throwable
  {
    super.finalize();
    try{
      if (vouFldDataSet != null)
        vouFldDataSet.close();
    } catch (Exception e){}
  }

// 结转汇兑损益
  void doTransfer()
  {
    Statement statement = null;
    ResultSet   resultset = null;
    ProgressBar pb=null;
    try{
      int vdcLimit=0;
      DataSet dataset = ErpPubl.getSharedTblDataSet('a');

      // If pACode is not found, vdcLimit stays 0, which means the offset side follows the balance.
      if (Utilities.seekDataSet(dataset, "acode", pACode))
      {
        dataset.getVariant("vdclimit", variant);
        vdcLimit = variant.getAsInt();
      }

      gcodeDataSet = ErpPubl.getSharedTblDataSet('g');
      vouFldDataSet = new TableDataSet();
      ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);
      // In LIKE, '_' matches one character, so this returns the five-letter names that end in
      // "code".
      Object[] fields = JDBC.sqlSelect2("select distinct fieldname from bfield where fieldname like '_code'");
      if (fields != null)
      {
        boolean attrUsed = JDBC.sqlSelectInt("select count(*) from flddef where tblid=27 and fldname like 'gattr_'")>0;
        // When goods attributes are defined, gattr1..gattrN are inserted right after gcode so they
        // are grouped and copied like the other key fields.
        if (attrUsed)
        {
          Object[] oldFields = fields;
          fields = new Object[oldFields.length + ErpGCodeDialogPanel.attrCount];
          int idx=0;
          for (int j=0; j<oldFields.length; j++)
          {
            fields[idx++] = oldFields[j];
            if ("gcode".equals(oldFields[j]))
            {
              for (int a=0; a<ErpGCodeDialogPanel.attrCount; a++)
                fields[idx++] = new StringBuffer("gattr").append(a+1).toString();
            }
          }
        }
        int n=fields.length;
        if (n>0)
        {
          String[] kfields = new String[n];
          // fields2 adds rcode and qtyunit to the key fields for prepareVoucher.
          String[] fields2 = new String[n+2];
          fields2[n] = "rcode";
          fields2[n+1] = "qtyunit";
          String select = "", fieldStr = "";
          for (int f=0; f<n; f++)
          {
            String s = (String)fields[f];
            char c = s.charAt(0);
            kfields[f] = s;
            fields2[f] = s;
            if (!select.equals(""))
            {
              select = new StringBuffer(select).append(",").toString();
            }
            // Checked fields become GROUP BY columns; the rest are reduced with max so that they
            // can still be selected.
            if (checkFlds.indexOf(c)>=0)
            {
              select = new StringBuffer(select).append("ivoucher.").append(s).append(" as ").append(s).toString();
              if (!fieldStr.equals(""))
              {
                fieldStr = new StringBuffer(fieldStr).append(",").toString();
              }
              fieldStr = new StringBuffer(fieldStr).append("ivoucher.").append(s).toString();
            } else
            {
              select = new StringBuffer(select).append("max(ivoucher.").append(s).append(") as ").append(s).toString();
            }
          }
          // Multiplying by vdc gives signed balances, and property mod 32 >= 16 keeps accounts
          // whose 16 bit is set.
          String sql = new StringBuffer("select ").append(select).append(",sum(rmb*vdc) as rmbbalance,sum(usd*vdc) as usdbalance from ivoucher,acode where (ivoucher.acode = acode.acode) and (")
            .append(JDBC.sqlModFunction("property", 32)).append(">=16) ")
            .append("and (year=").append(year).append(") and (month<=").append(month).append(')').toString();
          if (ErpConfig.getKeepVouByBCodeLevl()>0)
            sql = new StringBuffer(sql).append(" and (ivoucher.bcode like '").append(ErpPubl.keptBCode).append("%')").toString();
          // The HAVING clause drops groups that still carry a foreign-currency balance or that are
          // fully balanced in both rmb and usd.
          sql = new StringBuffer(sql).append(" group by ").append(fieldStr).append(
            " having ((sum(fcy*vdc) is null) or (sum(fcy*vdc)=0)) and (((sum(rmb*vdc) is not null) and (sum(rmb*vdc)<>0)) or ((sum(usd*vdc) is not null) and (sum(usd*vdc)<>0)))")
              .append(" order by ").append(fieldStr).toString();
          if (MainApp.isDebug) Message.out.println(sql);
          statement = JDBC.getDefaultJdbcConnection().createStatement();
          pb = new ProgressBar("结转汇兑损益");
          resultset = statement.executeQuery(sql);
          String[] s = new String[kfields.length];
          byte vdc;
          Hashtable fldHashC = new Hashtable();
          Hashtable fldHashH = new Hashtable();
          for(int i=1; resultset.next(); i++)
          {
            pb.setProgressText(new StringBuffer("正在生成分录......").append(i).toString());
            int id=1;
            fldHashC.clear();
            fldHashH.clear();
            initFldHash(fldHashC);
            for (int k=0; k<kfields.length; k++)
            {
              // Columns are read in select order: the key fields first, then rmbbalance, then
              // usdbalance.
              s[k] = resultset.getString(id++);
              // Empty keys become a single space.
              if (s[k].equals(""))
                s[k] = " ";
            }
            BigDecimal bdRmb = Type.toBigDecimal((Number)resultset.getObject(id++), 2);
            if (bdRmb==null)
              bdRmb= zeroBigDecimal;
            BigDecimal bdUsd = Type.toBigDecimal((Number)resultset.getObject(id++),2);
            if (bdUsd==null)
              bdUsd = zeroBigDecimal;
            // The line goes on the side opposite the balance. For example, rmbbalance 120.50 gives
            // vdc -1 and rmb 120.50, and rmbbalance -80.00 gives vdc 1 and rmb 80.00. usd follows
            // the same sign as rmb.
            vdc = bdRmb.signum()<=0 ? (byte)1 : (byte)-1;
            fldHashC.put("vdc", new Integer(vdc));
            fldHashC.put("rmb", (vdc<=0) ? bdRmb : bdRmb.negate());
            fldHashC.put("fcy", zeroBigDecimal);
            fldHashC.put("usd", (vdc<=0) ? bdUsd : bdUsd.negate());
            // 汇兑损益科目分录
            int hvdc = vdcLimit;
            // With no fixed side on pACode, the offset goes opposite to the clearing line.
            if (hvdc==0)
              hvdc = (vdc<=0) ? 1 : -1;
            fldHashH.put("vdc", new Integer(hvdc));
            // When hvdc is opposite vdc, the amount is the same positive figure. When vdcLimit
            // forces the same side, the amount is negated, for example -120.50, so the two lines
            // still net to zero.
            fldHashH.put("rmb", hvdc==((vdc<=0) ? 1 : -1) ? ((vdc<=0)?bdRmb:bdRmb.negate()) : ((vdc<=0)?bdRmb.negate():bdRmb));
            fldHashH.put("acode", pACode);
            for (int k=0; k<kfields.length; k++)
            {
              fldHashC.put(kfields[k], s[k]);
              // bcode is mapped to pACode's own bcode, acode keeps pACode, and other keys are
              // copied only if the field is used on pACode, otherwise a space.
              if (kfields[k].equals("bcode"))
                fldHashH.put(kfields[k], ErpPubl.getBCodeByACode(s[k], pACode));
              else if (!kfields[k].equals("acode"))
                fldHashH.put(kfields[k], ErpPubl.isFldUsed(vouFldDataSet,kfields[k],pACode,hvdc,vtype)?s[k]:" ");
            }
            initExtraFldHash(fldHashC);
            // The returned voucher number must be stored before initFldHash(fldHashH) runs, so
            // that the offset line joins the same voucher.
            vno = ErpPubl.prepareVoucher(fldHashC, fields2,0);
            initFldHash(fldHashH);
            initExtraFldHash(fldHashH);
            ErpPubl.prepareVoucher(fldHashH, fields2,0);
          }
        }
      }
    } catch (Exception e)
    {
      // Any failure stops the remaining rows, and the lines already prepared are kept.
      e.printStackTrace(Message.out);
    } finally
    {
      try{
        if (resultset != null) resultset.close();
        if (statement != null) statement.close();
        if (pb != null) pb.dispose();
      } catch (Exception e){}
    }
  }
  /**
   * Does nothing if no check heads are returned or if the user cancels the dialog; otherwise it
   * runs a single transfer.
   */
  public static void transferExrate() throws SQLException
  {
    String check = ErpPubl.getCheckHeadsC();
    if (check==null)
      return;

    if (!ErpDialogPanel.askTransferExrate("结转往来汇兑损益", ErpConfig.getKeepVouByBCodeLevl()>0, "汇兑损益科目"))
      return;

    ErpTransferExrate rec = new ErpTransferExrate(check);
    rec.doTransfer();
  }
}
