package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;

import oracle.sql.ROWID;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpdata.ErpdataConfig;

public class FixedAssetsApp {
  public static String THEDEPRFLD = new String();
  public static int VTYPE;
  public static String BCODEADDCODE = new String();
  public static String sVoucherType;
  public static String idKeepBcode = "";
  /**
   * 分摊计提折旧
   *
   */
  public static final void goShareDepreciation() throws DataSetException, SQLException {
    // Users below headquarters level first choose their department; cancelling the dialog ends the
    // run without changes.
    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
      if (FixedAssetsDialog.askForKeepBcode() == false) { //非总部，用户选择部门, 如果用户选择了放弃按钮或窗口的关闭按钮，则返回
        return;
      }
    }
    String bcodeInsert = FixedAssetsApp.findBcodeInsert();
    // The query returns one row per period with the flag combination tested here, ordered by year
    // and month, so the first row is the earliest such period and the last row is the latest; only
    // the last row is used for everything below.
    String sql = "select * from monthlogb where (" + JDBC.sqlModFunction("flags", 2) +
       "<>" + JDBC.sqlModFunction("flags", 4) + " or " + JDBC.sqlModFunction("flags", 4) +
            "<>" + JDBC.sqlModFunction("flags", 8) + ") and (bcode like ?)" + " order by year,month";
    Object[][] monthStatus = selectRows(sql, new Object[] {bcodeInsert + "%"});
    if (monthStatus.length > 0) {
      int maxRows = monthStatus.length;
      int minYear = ( (Number) monthStatus[0][0]).intValue();
      int minMonth = ( (Number) monthStatus[0][1]).intValue();
      int maxYear = ( (Number) monthStatus[maxRows - 1][0]).intValue();
      int maxMonth = ( (Number) monthStatus[maxRows - 1][1]).intValue();
      // Columns are read by position from "select *", so indexes 0, 1, 3 and 4 rely on the column
      // order of monthlogb (year, month, …, flags, closing marker).
      int flags = ( (Number) monthStatus[maxRows - 1][3]).intValue();
      // Bit 4 of the flags must be set (the month is posted) before depreciation can be shared;
      // see the check below.
      boolean has4 = ( (flags & 4) == 4);
      int cyear = (has4 ? (maxMonth == 12 ? maxYear + 1 : maxYear) : maxYear);
      int cmonth = (has4 ? (maxMonth == 12 ? 1 : maxMonth + 1) : maxMonth);
      // A non-null value in column 4 marks the month as closed, and a closed month gets no new
      // voucher.
      if (monthStatus[maxRows - 1][4] != null) { //已结帐
        JOptionPane.showMessageDialog(null,"本月财务已结帐，无法生成分摊折旧凭证！",
                "分摊折旧["+maxYear+"年,"+maxMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      else if (has4 == false) { //还未记帐
        JOptionPane.showMessageDialog(null,"本月还未记帐！",
                "分摊折旧["+maxYear+"年,"+maxMonth+"月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      sql = "select count(*) from fa_card where (status=1 or status=21) and (id is not null) and (year=" + maxYear + ") and (month=" + maxMonth + ")";
      Object[] params = new Object[0];
      //如果是非总部，则只能该部门设备分摊
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      // A card id is only written by the update at the end of this method, so a non-zero count
      // means a voucher was already generated for this period. Continuing creates a second voucher
      // unless the user removed the first one by hand.
      if (selectInt(sql, params) > 0) {
        int answer = JOptionPane.showOptionDialog(null,
            "本月折旧已分摊过。如果要重新分摊，则用户必须首先手工删除已分摊的折旧凭证。继续吗？",
            "分摊折旧[" + maxYear + "年," + maxMonth + "月]",
            JOptionPane.YES_NO_CANCEL_OPTION,
            JOptionPane.QUESTION_MESSAGE, null,
            null, null);
        if (answer != 0) { //不是 "是" 标志
          return;
        }
      }
      //检查部门表中各部门对应的折旧费用入帐科目是否定义全
      sql = "SELECT count(*) FROM fa_card,bcode WHERE (fa_card.bcode = bcode.bcode) and (year=" + maxYear + ") and (month=" + maxMonth + ") and (status=1 or status=21) and " +
          "(thedepr>0 and (bcode.fa_acode='' or bcode.fa_acode is null))";
      params = new Object[0];
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (fa_card.bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      int count = selectInt(sql, params);
      if (count > 0) { //如果有未定义的, count==0 时表示全部己定义
        JOptionPane.showMessageDialog(null,"部门表中各部门对应的折旧费用入帐科目未定义全！",
            "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //检查资产类别表中各资产类别对应的累计折旧入帐科目是否定义全
      sql = "SELECT count(*) FROM fa_card,fa_tcode WHERE (fa_card.tcode = fa_tcode.tcode) and (year=" + maxYear + ") and (month=" + maxMonth + ") and (status=1 or status=21) and " +
          "(thedepr>0 and (fa_tcode.depr_acode='' or fa_tcode.depr_acode is null))";
      params = new Object[0];
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (fa_card.bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      count = selectInt(sql, params);
      if (count > 0) { //如果有未定义的, count==0 时表示全部己定义
        JOptionPane.showMessageDialog(null,"资产类别表中各资产类别对应的累计折旧入帐科目未定义全！",
              "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //获取用户存放折旧金额的字段名
      THEDEPRFLD = FixedAssetsApp.getStringOption(132, 7, "THEDEPRFLD");
      sql = "select count(*) from flddef where fldname=? and fldtype=-10";
      // THEDEPRFLD is concatenated into the later SUM queries, so it must name a defined field of
      // type -10 before it is used as a column.
      count = selectInt(sql, new Object[] {THEDEPRFLD});
      if (count == 0) {
        JOptionPane.showMessageDialog(null,"分摊折旧字段：" + THEDEPRFLD + "定义错误！",
              "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      //如果是非总部，则折旧凭证类别只能在 vtypelimit 字段中选取
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        Object[][] limitRows = selectRows("select vtypelimit from users where usercode =?",
            new Object[] {ErpdataConfig.getCurrentConfig().curUserCode});
        String vtypelimit = (limitRows.length > 0 && limitRows[0][0] != null) ? limitRows[0][0].toString() : null;
        if (vtypelimit == null||vtypelimit.equals(null)||vtypelimit.length()<=0) {
          JOptionPane.showMessageDialog(null,"请定义该部门凭证类别",
                "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        int param[] = new int[2];
        param[0] = maxYear;
        param[1] = maxMonth;
        if (FixedAssetsDialog.askForKeepVoucher(param) == false) {
          return;
        }
        try {
          // vtypelimit is pasted into the IN list as it stands, so it must be a comma-separated
          // list of numeric voucher types. If this query fails, VTYPE keeps whatever value it had
          // before, and only the existence check below stops the run.
          VTYPE = selectInt("select vtype from vtype where vname=? and vtype in (" + vtypelimit + ")",
                            new Object[] {FixedAssetsApp.sVoucherType});
        }
        catch (Exception ex) {
          ex.printStackTrace(Message.out);
        }
      }
      else {
        String svtype = FixedAssetsApp.getStringOption(132, 2, "VTYPE");
        // A returned value equal to the key "VTYPE" is treated as "not configured".
        if (svtype.equals("VTYPE")) {
          JOptionPane.showMessageDialog(null,"请在系统选项中定义分摊折旧凭证类别",
                "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
          return;
        }
        // Throws NumberFormatException if the option text is not an integer.
        VTYPE = Integer.parseInt(svtype);
      }
      count = JDBC.sqlSelectInt((Connection) null, "select count(*) from vtype where vtype=" + VTYPE);
      if (count == 0) {
        JOptionPane.showMessageDialog(null,"分摊折旧凭证类别没定义或定义错",
              "分摊折旧[" + maxYear + "年," + maxMonth + "月]",JOptionPane.INFORMATION_MESSAGE);
        return;
      }
      BCODEADDCODE = MainApp.getAppOptionAsText(132, 6);
      if (MainApp.isDebug) {
        Message.out.println("idKeepBcode="+ FixedAssetsApp.idKeepBcode); //debug
      }
      sql = " select fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode,sum(fa_card."+THEDEPRFLD+") as depr from fa_card,bcode,fa_tcode";
      sql += " where (fa_card.bcode=bcode.bcode) and (fa_card.tcode=fa_tcode.tcode) and (year=" + maxYear + ") and (month=" + maxMonth + ") and (status=1 or status=21)";
      params = new Object[0];
      //如果是非总部，则折旧分摊只能在所有资产的一部分FA_CARD表中运行
      if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
        sql = sql + " and (fa_card.bcode like ?)";
        params = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
      }
      // The HAVING clause drops groups whose sum is null or zero, so no zero-amount voucher lines
      // are produced.
      sql += " group by fa_card.bcode,fa_card.tcode,bcode.fa_acode,fa_tcode.depr_acode having (sum("+THEDEPRFLD+") is not null) and (sum("+THEDEPRFLD+") <>0) order by fa_card.bcode,fa_card.tcode";
      if (MainApp.isDebug) {
        Message.out.println(sql);
      }
      int days = Utilities.getDaysOfMonth(maxYear, maxMonth);
      // The date is the last day of the period, without zero padding, e.g. year Y and month 2 in a
      // 28-day February give "Y-2-28".
      String cdate = maxYear + "-" + maxMonth + "-" + days;
      // Database type 4 is handled as Oracle and needs to_date; the other types take a quoted
      // string literal.
      boolean isOracle = (JDBC.currentDatabaseType == 4);
      if (isOracle) {
        cdate = "to_date('"+cdate+"','yyyy-mm-dd')";
      }
      else {
        cdate = "'"+cdate+"'";
      }
      String userName = ErpdataConfig.getCurrentConfig().userName;
      Object[][] ot = selectRows(sql, params);
      if (ot.length == 0) {
        Message.out.println("没有可以分摊的数据");
        if (MainApp.isDebug) {
          Message.out.println(sql);
        }
        return;
      }
      //插入一记录（凭证头记录）
      int vno=0;
      //计算该期间新凭证
      sql = "select max(vno) from hvoucher where year=" + maxYear + " and month=" + maxMonth + " and vtype=" + VTYPE;
      // The new voucher number is one above the highest existing number for the same year, month
      // and type.
      vno = JDBC.sqlSelectInt((Connection) null, sql);
      vno++;
      String insertvoucherhead = maxYear + "," + maxMonth + "," + VTYPE + "," + vno + "," + cdate + "," + "0," + "?";
      insertvoucherhead = "insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values(" + insertvoucherhead + ")";
      if (MainApp.isDebug) {
        Message.out.println(insertvoucherhead);
      }
      PreparedStatement stat = null;
      try {
        stat = prepare(insertvoucherhead, new Object[] {userName});
        stat.executeUpdate();
      }
      catch (SQLException ex) {
      }
      finally {
        if (stat != null) {
          try {
            stat.close();
          }
          catch (SQLException ex1) {
          }
        }
      }
      //生成凭证内容
      String expl = "提"+maxYear+"年"+maxMonth+"月折旧";
      // In LIKE, "_" matches exactly one character, so this selects field names of one character
      // followed by "code". Names starting with a or b are skipped because acode and bcode are
      // filled explicitly.
      Object tcodeField[] = JDBC.sqlSelect2((Connection) null, "select fieldname from bfield where fieldname like '_code'");
      String strCode = new String();
      String strCode_s = new String();
      String strGattr_0_6 = "";
      String strGattr_0_6_s = "";
      for (int i = 0; i < tcodeField.length; i++) {
        char ch = tcodeField[i].toString().charAt(0);
        if (ch != 'a' && ch != 'b') {
          if (strCode.length() > 0) {
            strCode += ",";
          }
          strCode += tcodeField[i].toString();
          if (strCode_s.length() > 0) {
            strCode_s += ",";
          }
          strCode_s += "' '";
        }
      }
      // Each column name added here has a matching "' '" placeholder added to strCode_s, so the
      // column and value lists stay the same length.
      strCode += ",rcode,qcode,qtyunit";
      strCode_s += ",' ',' ',' '";
      // Every gattr field of table 27 is filled with a blank, again kept in step with its
      // placeholder list.
      Object gattrField[] = JDBC.sqlSelect2((Connection) null, "select fldname from flddef where tblid=27 and fldname like 'gattr%'");
      if (gattrField != null && gattrField.length > 0) {
        for (int i = 0; i < gattrField.length; i++) {
          strGattr_0_6 += ",";
          strGattr_0_6 += gattrField[i].toString();
          strGattr_0_6_s += ",";
          strGattr_0_6_s += "' '";
        }
      }
      Hashtable hash = new Hashtable();
      Hashtable hash_k = new Hashtable();
      TableDataSet inserttds = new TableDataSet();
      TableDataSet inserttds_k = new TableDataSet();
      inserttds.addColumn("acode", "科目码", 16);
      inserttds.addColumn("bcode", "部门码", 16);
      inserttds.addColumn("depr", "折旧", 10);
      inserttds_k.addColumn("acode", "科目码", 16);
      inserttds_k.addColumn("bcode", "部门码", 16);
      inserttds_k.addColumn("depr", "折旧", 10);
      inserttds.open();
      inserttds_k.open();
      String key;
      for (int i = 0; i < ot.length; i++) {
        String acode = ot[i][2].toString();
        String bcode = ErpPubl.getBCodeByACode(ot[i][0].toString(), acode);
        if (MainApp.isDebug) {
          Message.out.println("bcode="+bcode+"b");
        }
        if (MainApp.isDebug) {
          Message.out.println("BCODEADDCODE="+BCODEADDCODE+"c");
        }
        // A configured suffix is appended to the department code on both the debit and the credit
        // side, unless it is empty or a single blank.
        if (BCODEADDCODE != null && !BCODEADDCODE.equals("") && !BCODEADDCODE.equals(" ")) {
          bcode += BCODEADDCODE;
        }
        if (MainApp.isDebug) {
          Message.out.println("bcode="+bcode+"b");
        }
        // An empty department code is stored as a single blank.
        if (bcode == null || bcode.equals("")) {
          bcode = " ";
        }
        if (MainApp.isDebug) {
          Message.out.println("bcode="+bcode+"b");
        }
        //借方数据行
        key = "";
        // Debit lines are merged by account plus department. Every source row adds the same amount
        // to one debit line and one credit line, so the debit total always equals the credit
        // total.
        key = acode + "," + bcode;
        //检查 inserttds 数据集中是否已存在纪录 key
        Object obj = hash.get(key);
        boolean isNew = (obj == null);
        if (isNew) { //如果还没有该纪录，则插入一新纪录
          inserttds.insertRow(false);
          inserttds.setString("acode", acode);
          inserttds.setString("bcode", bcode);
          BigDecimal depr = Type.toBigDecimal( (Number) ot[i][4]);
          if (depr.scale() > 4) {
            // Rounding mode 4 is ROUND_HALF_UP, e.g. 1.23456 becomes 1.2346.
            depr = depr.setScale(4, 4);
          }
          inserttds.setBigDecimal("depr", depr);
        }
        else { //如果已存在该纪录，则把新值累加到该纪录上
          inserttds.goToInternalRow( ( (Long) obj).longValue());
          Variant vv = new Variant();
          inserttds.getVariant("depr", vv);
          BigDecimal old = vv.getAsBigDecimal();
          BigDecimal n = Type.toBigDecimal( (Number) ot[i][4]);
          n = n.add(old);
          if (n.scale() > 4) {
            n = n.setScale(4, 4);
          }
          inserttds.setBigDecimal("depr", n);
        }
        inserttds.post();
        if (isNew) {
          // The internal row id is remembered so that later rows with the same key can return to
          // this record and add to it.
          hash.put(key, new Long(inserttds.getInternalRow()));
        }
        //贷方数据行
         String acode_k = ot[i][3].toString();
         String bcode_k = ErpPubl.getBCodeByACode(ot[i][0].toString(), acode_k);
         if (BCODEADDCODE != null && !BCODEADDCODE.equals("") && !BCODEADDCODE.equals(" ")) {
           bcode_k += BCODEADDCODE;
         }
         if (bcode_k == null || bcode_k.equals("")) {
           bcode_k = " ";
         }
         key = "";
         key = acode_k + "," + bcode_k;
         //检查 inserttds_k 数据集中是否已存在纪录 key
         obj = hash_k.get(key);
         isNew = (obj == null);
         if (isNew) { //如果还没有该纪录，则插入一新纪录
           inserttds_k.insertRow(false);
           inserttds_k.setString("acode", acode_k);
           inserttds_k.setString("bcode", bcode_k);
           BigDecimal depr = Type.toBigDecimal( (Number) ot[i][4]);
           if (depr.scale() > 4) {
             depr = depr.setScale(4, 4);
           }
           inserttds_k.setBigDecimal("depr", depr);
         }
         else { //如果已存在该纪录，则把新值累加到该纪录上
           inserttds_k.goToInternalRow( ( (Long) obj).longValue());
           Variant vv = new Variant();
           inserttds_k.getVariant("depr", vv);
           BigDecimal old = vv.getAsBigDecimal();
           BigDecimal n = Type.toBigDecimal( (Number) ot[i][4]);
           n = n.add(old);
           if (n.scale() > 4) {
             n = n.setScale(4, 4);
           }
           inserttds_k.setBigDecimal("depr", n);
         }
         inserttds_k.post();
         if (isNew) {
           hash_k.put(key, new Long(inserttds_k.getInternalRow()));
         }
      }
      //插入凭证明细行
      //产生固定数据值列表
      String strRest = maxYear + "," + maxMonth + "," + VTYPE + "," + vno + ",";

      int ino = 0;
      //贷方数据行所用变量
       int ino_k = 0;
       Variant vv_k = new Variant();
       Variant vv2_k= new Variant();
       Variant vv3_k= new Variant();
       String isql_k;
       PreparedStatement stat_k= null;
       for (int i = 0; i < inserttds.getRowCount(); i++) {
        inserttds.goToRow(i);
        stat = null;
        // Debit lines are numbered 1 to n in dataset order.
        ino = i + 1;
        Variant vv = new Variant();
        Variant vv2 = new Variant();
        Variant vv3 = new Variant();
        inserttds.getVariant("acode", vv);
        inserttds.getVariant("bcode", vv2);
        inserttds.getVariant("depr", vv3);
        BigDecimal vv3_bd = vv3.getAsBigDecimal();
        if (vv3_bd.scale() > 4) {
          vv3_bd = vv3_bd.setScale(4, 4);
        }
        String isql = "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept," +
            strCode + strGattr_0_6 + ") values(" + strRest + ino + "," + cdate + "," + "'" + expl + "'" + "," + "1,?,?," +
            vv3_bd + "," + "0," + strCode_s + strGattr_0_6_s + ")";
        if (MainApp.isDebug) {
          Message.out.println("isql="+isql);
        }
        try {
          stat = prepare(isql, new Object[] {vv.getString(), vv2.getString()});
          stat.executeUpdate();
        }
        catch (SQLException ex2) {
        }
        finally {
          if (stat != null) {
            try {
              stat.close();
            }
            catch (SQLException ex3) {
            }
          }
        }
      }
      //贷方明细行
      ino++;
      for (int i = 0; i < inserttds_k.getRowCount(); i++) {
        inserttds_k.goToRow(i);
        stat_k = null;
        ino_k = ino + i;
        vv_k = new Variant();
        vv2_k = new Variant();
        vv3_k = new Variant();
        inserttds_k.getVariant("acode", vv_k);
        inserttds_k.getVariant("bcode", vv2_k);
        inserttds_k.getVariant("depr", vv3_k);
        BigDecimal vv3_bd_k = vv3_k.getAsBigDecimal();
        if (vv3_bd_k.scale() > 4) {
          vv3_bd_k = vv3_bd_k.setScale(4, 4);
        }
        isql_k = "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept," +
            strCode + strGattr_0_6 + ") values(" + strRest + ino_k + "," + cdate + "," + "'" + expl + "'" + "," + "-1,?,?," +
            vv3_bd_k + "," + "0," + strCode_s + strGattr_0_6_s + ")";
        try {
          stat_k = prepare(isql_k, new Object[] {vv_k.getString(), vv2_k.getString()});
          stat_k.executeUpdate();
        }
        catch (SQLException ex2) {
        }
        finally {
          if (stat_k != null) {
            try {
              stat_k.close();
            }
            catch (SQLException ex3) {
            }
          }
        }
      }
      //插入卡片的ID(生成凭证头的ID)
      String DB_ROWID = isOracle ? "rowid" : "id";
      String fmb_ROWID = new String();
      String xs_Sql = new String();
      String xs_Sql2 = new String();
      Object[] xsParams = new Object[0];
      if (isOracle) {
        Object hvoucher_rowid = JDBC.sqlSelect1((Connection) null, "select rowid from hvoucher where year=" + maxYear + " and month=" + maxMonth + " and vtype=" + VTYPE + " and vno=" + vno);
        if (hvoucher_rowid instanceof ROWID) {
          ROWID r1 = ( (ROWID) hvoucher_rowid);
          fmb_ROWID = Utilities.getOracleRowIdAsString(r1);
        }
        // The update is limited to the same period, statuses and (for non-headquarters users)
        // department prefix as the depreciation query, so only the cards behind this voucher get
        // the id.
        xs_Sql = "update fa_card set id='" + fmb_ROWID + "' where year=" + maxYear + " and month=" + maxMonth + " and (status=1 or status=21)";
        xs_Sql2 = "select rowid,hvoucher.* from hvoucher where rowid='" + fmb_ROWID + "'";
        //如果不是总部, 则折旧分摊只能在部分FA_CARD表中运行，条件为 bcode like 'idKeepBcode%'
        if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
          xs_Sql = xs_Sql + " and (bcode like ?)";
          xsParams = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
        }
      }
      else {
        int hvoucher_rowid = JDBC.sqlSelectInt((Connection) null, "select id from hvoucher where year=" + maxYear + " and month=" + maxMonth + " and vtype=" + VTYPE + " and vno=" + vno);
        fmb_ROWID = Integer.toString(hvoucher_rowid);
        xs_Sql = "update fa_card set id=" + fmb_ROWID + " where year=" + maxYear + " and month=" + maxMonth + " and (status=1 or status=21)";
        xs_Sql2 = "select * from hvoucher where id=" + fmb_ROWID;
        //如果不是总部, 则折旧分摊只能在部分FA_CARD表中运行，条件为 bcode like 'idKeepBcode%'
        if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
          xs_Sql = xs_Sql + " and (bcode like ?)";
          xsParams = new Object[] {FixedAssetsApp.idKeepBcode + "%"};
        }
      }
      PreparedStatement stat3 = null;
      try {
        stat3 = prepare(xs_Sql, xsParams);
        stat3.executeUpdate();
      }
      catch (SQLException ex4) {
      }
      finally {
        if (stat3 != null) {
          try {
            stat3.close();
          }
          catch (SQLException ex5) {
          }
        }
        if (MainApp.isDebug) {
          Message.out.println("xs_Sql="+xs_Sql2+",cyear="+maxYear+",cmonth="+maxMonth+",vtype="+VTYPE);
        }
        // This call sits in the finally block, so the voucher window opens even when the card
        // update fails.
        ErpVoucher.createVoucherWindow(0,xs_Sql2,maxYear,maxMonth,VTYPE);
      }
      Message.out.println("生成第"+vno+"号凭证");
    }
    else {
      JOptionPane.showMessageDialog(null,"首次使用本系统，请先进行初始设置!",
              "提示",JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * The caller owns the returned statement and must close it.
   */
  private static PreparedStatement prepare(String sql, Object[] params) throws SQLException {
    PreparedStatement ps = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
    for (int i = 0; i < params.length; i++) {
      ps.setObject(i + 1, params[i]);
    }
    return ps;
  }

  private static Object[][] selectRows(String sql, Object[] params) throws SQLException {
    PreparedStatement ps = prepare(sql, params);
    try {
      ResultSet rs = ps.executeQuery();
      try {
        int n = rs.getMetaData().getColumnCount();
        Vector rows = new Vector();
        while (rs.next()) {
          Object[] row = new Object[n];
          for (int j = 0; j < n; j++) {
            row[j] = rs.getObject(j + 1);
          }
          rows.addElement(row);
        }
        Object[][] result = new Object[rows.size()][];
        rows.copyInto(result);
        return result;
      }
      finally {
        rs.close();
      }
    }
    finally {
      ps.close();
    }
  }

  /**
   * Returns 0 when there is no row, no column or a null first value, so count(*) and max(...) on
   * empty data both read as 0.
   */
  private static int selectInt(String sql, Object[] params) throws SQLException {
    Object[][] rows = selectRows(sql, params);
    if (rows.length == 0 || rows[0].length == 0 || rows[0][0] == null) {
      return 0;
    }
    return ( (Number) rows[0][0]).intValue();
  }

}
