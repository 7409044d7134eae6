/*
 * Grid for recording increases or decreases of accumulated depreciation on fixed-asset cards,
 * turning each saved change into a voucher. FixedAssetsApp.typeIndex 1 or 3 picks increase or
 * decrease and the sign of the voucher line. A row without a voucher id gets a new or appended
 * voucher whose single line posts tdepr to the category's depreciation account, and fa_card.id is
 * then linked to it. A row with an id whose tdepr changed since navigation only reopens its
 * voucher.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JOptionPane;

import oracle.sql.ROWID;

import melrarix.util.JDBC;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpVoucher;
import talbevex.finance.erpdata.ErpdataConfig;

class FixedAssetsAppDeprChangeGrid extends FADecreaseGrid {

  /**
   * tdepr of the current row, captured at navigation; it is the baseline for spotting an edit on
   * save.
   */
  BigDecimal tdepr_old;

  /**
   * Year at [0] and month at [1] for every voucher query, number and date.
   */
  private final int[] ym;

  FixedAssetsAppDeprChangeGrid(final int[]ym) {
    this.ym = ym;
  }

  /** Doubles single quotes so a value can be placed inside an SQL string literal. */
  private static String sqlQuote(String value) {
    return value == null ? null : value.replace("'", "''");
  }

  /**
   * Null means the row is valid; missing-field texts are concatenated. The tdepr message depends
   * on typeIndex, and for any other typeIndex an empty tdepr raises no error.
   */
  protected String getRowErrorText() {
    String errText = null;

    Variant tmp = new Variant();
    try {
      dataSet.getVariant("tdepr", tmp);

      if (tmp.isNull() || tmp.toString().trim().length() == 0) {
        if (FixedAssetsApp.typeIndex == 1) {
          errText = "累计折旧增加量不能为空！";
        } else if (FixedAssetsApp.typeIndex == 3) {
          errText = "累计折旧减少量不能为空！";
        }
      }
      dataSet.getVariant("fcode", tmp);
      if (tmp.isNull() || tmp.toString().trim().length() == 0) {
        if (errText != null) {
          errText += "资产编码不能为空！";
        } else {
          errText = "资产编码不能为空！";
        }
      }
    } catch (Exception ex) {

    }
    return errText;
  }

  protected void onRowNavigated(boolean rowChanged) {
    super.onRowNavigated(rowChanged);
    try {
      Variant v = new Variant();
      dataSet.getVariant("tdepr", v);
      tdepr_old = v.getAsBigDecimal();
    } catch (Exception ex) {
    }
  }

  /**
   * Runs after the base save. The row's id, tcode, bcode, status and fcode decide whether a
   * voucher is created, reopened or skipped.
   */
  protected void doSaveChanges() throws DataSetException {
    super.doSaveChanges();

    Variant v = new Variant();
    Variant vid = new Variant();
    dataSet.getVariant("id", vid);
    Variant vtcode = new Variant();
    dataSet.getVariant("tcode", vtcode);
    Variant vbcode = new Variant();
    dataSet.getVariant("bcode", vbcode);
    Variant vstatus = new Variant();
    dataSet.getVariant("status", vstatus);
    Variant vfcode = new Variant();
    dataSet.getVariant("fcode", vfcode);

    if (vfcode.isNull())
      return;

    boolean isOracle = (JDBC.currentDatabaseType == 4);
    // No id means the card has no voucher yet, and askForKeepVoucher may cancel generation.
    if (vid.isNull()) {
      if (!FixedAssetsDialog.askForKeepVoucher(ym)) {
        return;
      }
      try {
        //解析权限，记账限制
        String limitStr="";
        int vocNo=0;
        // With department-level restriction on, the type named sVoucherType must also be in the
        // user's vtypelimit list; an empty list stops with a message. vocNo holds that vtype, not
        // a voucher number.
        if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) { //是否要对vtype进行限制
          limitStr = JDBC.sqlSelectString(( (Connection) null),
              "select vtypelimit from users where usercode ='" +
              sqlQuote(ErpdataConfig.getCurrentConfig().curUserCode) +
              "'");
          if (limitStr == null || //没定义
              limitStr.equals(null) ||
              limitStr.length() <= 0) {
            JOptionPane.showMessageDialog(null, "请定义该部门凭证类别", "提示",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          vocNo = JDBC.sqlSelectInt( (Connection) null, //生成vtype
                                    "select vtype from vtype where vname='" +
                                    sqlQuote(FixedAssetsApp.sVoucherType) +
                                    "' and vtype in (" +
                                    limitStr + ")");
        }
        else {
          vocNo = JDBC.sqlSelectInt( (Connection) null, //生成vtype
              "select vtype from vtype where vname='" +
              sqlQuote(FixedAssetsApp.sVoucherType) + "'");
        }

        // The depreciation account comes from the card category, falling back to app option 132/1,
        // and the department code is the one matching that account.
        String dacode = JDBC.sqlSelectString( (Connection) null, //折旧科目
                                             "select depr_acode from fa_tcode where tcode='" +
                                             sqlQuote(vtcode.toString()) + "'");
        if (dacode == null || dacode.trim().length() == 0) {
          dacode = MainApp.getAppOptionAsText(132, 1);
        }
        String dbcode = ErpPubl.getBCodeByACode(vbcode.toString(), dacode);
        String vid_str = new String();
        String vQryStr = new String();
        String vsql = new String();
        String isql = new String();
        Object[] lstfield = JDBC.sqlSelect2( (Connection) null,
                                            "select fieldname from bfield where fieldname like '_code'");
        String sBfield = new String();
        String svalue = new String();
        String sBAttrField = new String();
        String svalueBAttr = new String();
        // Builds blank values for every five-letter code field not starting with a or b, plus
        // rcode, qcode and qtyunit and each gattr field of table 27. This lets the line insert
        // fill those columns, with names and values kept paired.
        for (int i = 0; i < lstfield.length; i++) {
          if (lstfield[i].toString().charAt(0) != 'a' &&
              lstfield[i].toString().charAt(0) != 'b') {
            if (sBfield.length() > 0) {
              sBfield += ",";
            }
            sBfield += lstfield[i].toString();
            if (svalue.length() > 0) {
              svalue += ",";
            }
            svalue += "' '";
          }
        }
        sBfield += ",rcode,qcode,qtyunit";
        svalue += ",' ',' ',' '";

        Object[] lstBAttrField = JDBC.sqlSelect2( (Connection) null,
            "select fldname from flddef where tblid=27 and fldname like 'gattr%'");
        if (lstBAttrField != null && lstBAttrField.length > 0) {
          for (int i = 0; i < lstBAttrField.length; i++) {
            sBAttrField += ",";
            sBAttrField += lstBAttrField[i].toString();
            svalueBAttr += ",";
            svalueBAttr += "' '";
          }
        }

        // The explanation is the increase or decrease label, a colon, then createVoucherExpl's
        // text; a null description leaves just the label and colon.
        String Expl = new String();
        if (FixedAssetsApp.typeIndex == 1) {
          Expl = "累计折旧增加";
        } else if (FixedAssetsApp.typeIndex == 3) {
          Expl = "累计折旧减少";
        }
        String vdesc = FixedAssetsApp.createVoucherExpl(dataSet,ym);
        if (vdesc == null || vdesc.equals(null)) {
          vdesc = "";
        }
        Expl += ":" + vdesc;
        String userName =
            ErpdataConfig.getCurrentConfig().userName;

        int vno = 0; //自动添加
        boolean b_AssignVoucherPrepare = false; //指定凭证号
        // A given voucher number must parse as an integer, already exist for this period and type,
        // and have been prepared by the current user. The line is then appended and no header is
        // inserted.
        if (FixedAssetsApp.sVoucherNo != null &&
            !FixedAssetsApp.sVoucherNo.equals("") &&
            !FixedAssetsApp.sVoucherNo.equals(" ")) {
          int assignedVno;
          try {
            assignedVno = Integer.parseInt(FixedAssetsApp.sVoucherNo);
          } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(null, "凭证号输入错误！",
                                          "提示",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
          }
          int i = JDBC.sqlSelectInt( (Connection) null,
                                    "select count(*) from hvoucher where year=" +
                                    ym[0] + " and month=" +
                                    ym[1] +
                                    " and vtype=" + vocNo + " and vno=" +
                                    assignedVno);
          if (i == 0) {
            JOptionPane.showMessageDialog(null, "凭证号输入错误！",
                                          "提示",
                                          JOptionPane.INFORMATION_MESSAGE);
            return;
          } else {
            //判断制单人与原凭证制单人是否相同//
            String oldName = JDBC.sqlSelectString( (Connection) null,
                "select vprepare from hvoucher where year=" + ym[0] +
                " and month=" + ym[1] + " and vtype=" +
                vocNo +
                " and vno=" + assignedVno);
            if (! (ErpdataConfig.getCurrentConfig().userName.equals(oldName))) {
              JOptionPane.showMessageDialog(null, "制单人不同,不能生成凭证！",
                                            "提示",
                                            JOptionPane.INFORMATION_MESSAGE);
              return;
            }
            //////////判断结束///////////
            vno = assignedVno;
            b_AssignVoucherPrepare = true;
          }
        } else { //平时
          // Otherwise the number after the period's highest is used, e.g. max 7 gives 8.
          vno = JDBC.sqlSelectInt( (Connection) null,
                                  "select max(vno) from hvoucher where year=" +
                                  ym[0] +
                                  " and month=" + ym[1] + " and vtype=" +
                                  vocNo);
          ++vno;
          b_AssignVoucherPrepare = false;
        }
        dataSet.getVariant("tdepr", v);
        BigDecimal amtbig = v.getAsBigDecimal();
        // Amounts finer than four places are rounded half up.
        if (amtbig.scale() > 4) amtbig = amtbig.setScale(4, BigDecimal.ROUND_HALF_UP);
        String valueStr = new String();
        int ino = 0;
        // The line number is one more than the voucher's current highest ino.
        ino = JDBC.sqlSelectInt( (Connection) null,
                                "select max(ino) from ivoucher where year=" +
                                ym[0] +
                                " and month=" + ym[1] + " and vtype=" +
                                vocNo + " and vno=" + vno);
        ++ino;

        // The date is the ymd month with the day from getDaysOfMonth, as to_date on Oracle and as
        // a quoted literal elsewhere.
        String strDate = ym[0] + "-" + ym[1] + "-" +
                                Utilities.getDaysOfMonth(ym[0], ym[1]);
        if (isOracle) {
          strDate = "to_date('" + strDate + "','yyyy-mm-dd')";
        } else {
          strDate = "'" + strDate + "'";
        }
        valueStr = ym[0] + "," + ym[1] + "," +
                   vocNo + "," + vno + "," + strDate + "," +
                   "0,'" + sqlQuote(userName) + "'";
        vsql = "insert into hvoucher (year,month,vtype,vno,vdate,vappendix,vprepare) values(" +
            valueStr + ")";
        String valueStr2 = new String();
        // An increase posts with vdc -1 and a decrease with vdc 1, both on dacode and dbcode for
        // amtbig. valueStr2 ends with a comma so the blank values follow directly.
        if (FixedAssetsApp.typeIndex == 1) {
          valueStr2 = ym[0] + "," + ym[1] + "," + vocNo + "," +
              vno + "," + ino + "," + strDate + "," + "'" + sqlQuote(Expl) + "'," + "-1," +
              "'" +
              dacode + "'," +
              "'" + dbcode + "'," + amtbig + "," + "0," ;
        } else if (FixedAssetsApp.typeIndex == 3) {
          valueStr2 = ym[0] + "," + ym[1] + "," + vocNo + "," +
              vno + "," + ino + "," + strDate + "," + "'" + sqlQuote(Expl) + "'," + "1," +
              "'" +
              dacode + "'," +
              "'" + dbcode + "'," + amtbig + "," + "0,";
        }
        isql =
            "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,vdc,acode,bcode,rmb,kept,"
              + sBfield + sBAttrField + ") values(" + valueStr2 + svalue + svalueBAttr + ")";
        // The header is inserted only for a new number; an SQL error is rethrown to the outer
        // catch, which shows it.
        if (!b_AssignVoucherPrepare) { //平时
          Statement stmt1 = JDBC.getDefaultJdbcConnection().createStatement();
          ResultSet resultset1 = null;
          try {
            stmt1.executeUpdate(vsql);
            stmt1.close();
          } catch (SQLException e) {
            throw e;
          } finally {
            if (resultset1 != null) {
              try {
                resultset1.close();
                stmt1.close();
              } catch (SQLException ess) {
              }
            }
          }
        }
        Statement stmt2 = JDBC.getDefaultJdbcConnection().createStatement();
        ResultSet resultset2 = null;
        try {
          stmt2.executeUpdate(isql);
          stmt2.close();
        } catch (SQLException e) {
          throw e;
        } finally {
          if (resultset2 != null) {
            try {
              resultset2.close();
              stmt2.close();
            } catch (SQLException ess) {
            }
          }
        }
        // Oracle links the card by the header's ROWID string and other databases by its numeric
        // id, found again by year, month, vtype and vno.
        if (isOracle) {
          Object obj = JDBC.sqlSelect1( (Connection) null,
                                       "select rowid from hvoucher where year=" +
                                       ym[0] + " and month=" +
                                       ym[1] + " and vtype=" + vocNo +
                                       " and vno=" + vno);
          if (obj instanceof ROWID) {
            ROWID rowid = (ROWID) obj;
            vid_str = Utilities.getOracleRowIdAsString(rowid);
          }
          vsql =
              "update fa_card set id='" + vid_str + "' where year=" +
              ym[0] + " and month=" + ym[1] + " and status=" +
              vstatus.toString() +
              "  and fcode='" + sqlQuote(vfcode.toString()) + "'";
          vQryStr =
              "select rowid,hvoucher.* from hvoucher where rowid='" +
              vid_str + "'";
        }
        else {
          int voucherId = JDBC.sqlSelectInt( (Connection) null,
                                                           "select id from hvoucher where year=" +
              ym[0] +
              " and month=" +
              ym[1] + " and vtype=" +
              vocNo + " and vno=" + vno);
          vsql =  "update fa_card set id=" +voucherId+ " where year=" +
              ym[0] + " and month=" + ym[1] + " and status=" +
              vstatus.toString() +
              "  and fcode='" + sqlQuote(vfcode.toString()) + "'";
          vQryStr = "select * from hvoucher where id=" +voucherId;
        }
        Statement stmt3 = JDBC.getDefaultJdbcConnection().createStatement();
        ResultSet resultset3 = null;
        try {
          stmt3.executeUpdate(vsql);
          stmt3.close();
        } catch (SQLException e) {

        } finally {
          if (resultset3 != null) {
            try {
              resultset3.close();
              stmt3.close();
            } catch (SQLException ess) {
            }
          }
        }
        // Opens the new or appended voucher for review.
        ErpVoucher.createVoucherWindow(0,vQryStr,ym[0],ym[1],vocNo);
      }
      catch (Exception ex) {
        // Any failure during generation is shown as a failure message, and the method returns.
        JOptionPane.showMessageDialog(null, "生成凭证失败：" + ex.getMessage(),
                                      "提示",
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    } else { //保存
      dataSet.getVariant("tdepr", v);
      BigDecimal bt = v.getAsBigDecimal();
      // Only a changed tdepr reopens the existing voucher; BigDecimal.equals treats 5.0 and 5.00
      // as different.
      if (!tdepr_old.equals(bt)) { //修改累计折旧，跳转到凭证窗口
        try {
          String vQryStr = new String();
          String strvalue = new String();
          int year;
          int month;
          int vtype;
          // Year, month and vtype are read from the voucher header so the window opens on the
          // voucher's own period.
          if (isOracle) {
            String vid_str=vid.toString();
            vQryStr = "select rowid,hvoucher.* from hvoucher where rowid='" +vid_str+"'";
            year =JDBC.sqlSelectInt((Connection)null,"select year from hvoucher where rowid='"+vid_str+"'");
            month =JDBC.sqlSelectInt((Connection)null,"select month from hvoucher where rowid='"+vid_str+"'");
            vtype =JDBC.sqlSelectInt((Connection)null,"select vtype from hvoucher where rowid='"+vid_str+"'");
          } else {
            int id = vid.getAsInt();
            vQryStr =
                "select * from hvoucher where id=" +id;
            year =JDBC.sqlSelectInt((Connection)null,"select year from hvoucher where id="+id);
            month =JDBC.sqlSelectInt((Connection)null,"select month from hvoucher where id="+id);
            vtype =JDBC.sqlSelectInt((Connection)null,"select vtype from hvoucher where id="+id);
          }
          ErpVoucher.createVoucherWindow(0,vQryStr,year,month,vtype);
        } catch (Exception ex) {
        }
      }
    }
  }
}
