package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import java.math.BigDecimal;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;

public class FixedAssetsApp {
  public static String sCorpPle = new String();
  public static boolean isCorpPleMode = true;
  public static boolean isClassesMode = false;
  public static String THEDEPRFLD = new String();
  public static int VTYPE;
  public static String BCODEADDCODE = new String();
  public static int typeIndex = 0;

  public static final void printCardLoginBook() throws DataSetException, SQLException,
      PrintFormat.PrintFormatErrorException {
    if (!FixedAssetsDialog.askForPrintCardLoginBookCondition()) return;
    int i, rcounts;
    String sqlstr = new String();
    String condition = new String();
    // When the keep-by-department level is on, both queries below are restricted to department
    // codes that start with one of the comma-separated prefixes. An empty or null limit falls back
    // to matching every code. The condition is only built and only appended when the level is
    // above zero.
    if (getKeepVouByBCodeLevl() > 0) {
      String bcodeLimit = new String();
      bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
      if (bcodeLimit != null && bcodeLimit.length() > 0) {
        condition = "(";
        String[] bcodeLimitArr = Utilities.splitString(bcodeLimit, ',');
        for (i = 0; i < bcodeLimitArr.length; i++) {
          if (i == 0)
            condition += new StringBuffer().append("bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
          else
            condition += new StringBuffer().append("or bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
        }
        condition += ")";
      }
      else
        condition += "(bcode like '%')";
    }

    //确定操作日期与指望日期
    int month1 = 0, year1 = 0, month2 = 0, year2 = 0, flags = 0, m1 = 0, y1 = 0;
    String sF1 = JDBC.sqlModFunction("flags", 4);
    String sF4 = JDBC.sqlModFunction("flags", 2);
    String sF5 = JDBC.sqlModFunction("flags", 8);
    // The sqlModFunction expressions turn bits 2, 4 and 8 of flags into values that can be
    // compared in SQL. A row is kept when those values differ from one another, so rows where all
    // three agree are left out. The rows are ordered by year and month so that element 0 is the
    // earliest period and the last element is the latest.
    sqlstr =
        new StringBuffer().append("select * from monthlogb where (").append(sF4).append("<>").append(sF1).append(
            " or ").append(sF1).append("<> ").append(sF5).append(") ").toString();
    if (getKeepVouByBCodeLevl() > 0)
      sqlstr += " and " + condition;
    sqlstr += " order by year,month";
    Object[][] moBarray = JDBC.sqlSelect3(null, sqlstr);
    // An empty monthlogb result means no period has been set up yet. The method stops here, which
    // also keeps the array indexing below from failing.
    if (moBarray.length <= 0) {
      JOptionPane.showMessageDialog(null, "\u9996\u6b21\u4f7f\u7528\u672c\u7cfb\u7edf\uff0c\u8bf7\u5148\u8fdb\u884c\u521d\u59cb\u8bbe\u7f6e!",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // The date comes from the shared dialog state as {year, month}. A null value means the dialog
    // gave no date.
    int[] dateva = DialogPanel.dateValue;
    if (dateva == null) return;

    rcounts = moBarray.length;
    boolean isEndMonth = false;
    // The code reads monthlogb columns by position: 0 is the year, 1 is the month and 3 is flags.
    // The select uses *, so changing the table's column order would break this mapping.
    month1 = ((Number) moBarray[0][1]).intValue();
    year1 = ((Number) moBarray[0][0]).intValue();
    month2 = ((Number) moBarray[rcounts - 1][1]).intValue();
    year2 = ((Number) moBarray[rcounts - 1][0]).intValue();
    flags = ((Number) moBarray[rcounts - 1][3]).intValue();

    // Bit 4 of the latest monthlogb flags marks that month as closed, so the working month moves
    // on by one. For example, year2=2020 and month2=12 give y1=2021 and m1=1, while month2=5 gives
    // y1=2020 and m1=6.
    if ((flags & 4) == 4) {
      if (month2 != 12) m1 = month2 + 1;
      else m1 = 1;
      if (month2 != 12) y1 = year2;
      else y1 = year2 + 1;
      isEndMonth = true;
    }
    else {
      m1 = month2;
      y1 = year2;
      isEndMonth = false;
    }

    int[] lastDate = {year2, month2};
    // yft and mft are computed here but never read afterwards in this method.
    int yft = lastDate[1] != 12 ? lastDate[0] : lastDate[0] - 1;
    int mft = lastDate[1] != 12 ? lastDate[1] - 1 : 1;

    // The requested period must lie between the first and the last logged month, inclusive.
    // Comparing the year first and then the month orders the pairs correctly, so 2021/1 counts as
    // later than 2020/12.
    if ((dateva[0] > year2) || (dateva[0] == year2 && dateva[1] > month2)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u8d85\u8fc7\u4e86\u7cfb\u7edf\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (dateva[0] < year1 || (dateva[0] == year1 && dateva[1] < month1)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u5c0f\u4e8e\u5efa\u5361\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    // The latest month is accepted only once it is closed. An open current month is refused,
    // because its card rows may not be final yet.
    if (dateva[0] == year2 && dateva[1] == month2 && !isEndMonth) {
      JOptionPane.showMessageDialog(null, "\u672c\u6708\u8fd8\u672a\u8bb0\u5e10\uff01", "\u63d0\u793a",
          JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // Ordinary movements (status 2, 4, 5 and 21) are limited to the chosen department prefix.
    // Transfers (status 17) also match on the receiving unit wunit, so both sides of a transfer
    // are fetched. An empty sCorpPle turns the pattern into a match-all.
    sqlstr =
        new StringBuffer().append(
            "select year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue,ocode,wunit from fa_card where year=")
            .append(dateva[0]).append(" and month=").append(dateva[1]).append(
            " and (((status=2 or status=4 or status=5 or status=21) and (bcode like '")
            .append(sqlQuote(sCorpPle)).append("%')) or (status=17 and (bcode like '").append(sqlQuote(sCorpPle)).append(
            "%' or wunit like '").append(sqlQuote(sCorpPle)).append("%')))").toString();
    if (getKeepVouByBCodeLevl() > 0)
      sqlstr += " and " + condition;
    sqlstr += " order by status,bcode,fcode";
    Object[][] cardarray = JDBC.sqlSelect3(null, sqlstr);
    if (cardarray.length <= 0) {
      JOptionPane.showMessageDialog(null, new StringBuffer().append(dateva[0]).append("\u5e74").append(dateva[1])
          .append("\u6708\u6ca1\u6709\u767b\u8bb0\u8d44\u4ea7\uff01").toString());
      return;
    }

    TableDataSet fixedAssetTable = new TableDataSet();
    fixedAssetTable.addColumn("year", "\u5e74", 4);
    fixedAssetTable.addColumn("month", "\u6708", 4);
    fixedAssetTable.addColumn("fcode", "\u8d44\u4ea7\u7f16\u53f7", 16);
    fixedAssetTable.addColumn("fname", "\u8d44\u4ea7\u540d\u79f0", 16);
    fixedAssetTable.addColumn("model", "\u578b\u53f7", 16);
    fixedAssetTable.addColumn("digest", "\u6458\u8981", 16);
    fixedAssetTable.addColumn("bcode", "\u90e8\u95e8\u540d", 16);
    fixedAssetTable.addColumn("qunit", "\u5355\u4f4d", 16);
    fixedAssetTable.addColumn("qty", "\u6570\u91cf", 10);
    fixedAssetTable.addColumn("ovalue", "\u539f\u503c", 10);
    fixedAssetTable.addColumn("hbcode", "H\u90e8\u95e8\u540d", 16);
    fixedAssetTable.open();

    int index = 0;
    Object value = null;
    String str = "0";
    String hbcode = new String();
    // hbcode is the report header. With no department chosen, the fixed label for all departments
    // is used instead of looking up a name.
    if (sCorpPle.length() <= 0) {
      hbcode = "\u6240\u6709\u90e8\u95e8";
    }
    else {
      hbcode =
          JDBC.sqlSelectString(null, new StringBuffer().append("select bname from bcode where bcode='").append(
              sqlQuote(sCorpPle)).append("'").toString());
    }

    // The cardarray columns follow the select order: 5 is status, 6 is bcode, 10 is ocode and 11
    // is wunit.
    for (i = 0; i < cardarray.length; i++) {
      value = null;
      str = null;
      index = ((Number) cardarray[i][5]).intValue();
      // For status 2, the digest is the ocode description, or an empty string when ocode is null.
      if (index == 2) {
        if (cardarray[i][10] != null)
          str =
              JDBC.sqlSelectString(null, new StringBuffer().append("select oname from fa_ocode where ocode='").append(
                  sqlQuote(cardarray[i][10].toString())).append("'").toString());
        else
          str = "";
      }
      // Every non-transfer status adds exactly one row. Statuses 5 and 21 are reductions, so their
      // quantity and original value are negated, for example qty 3 becomes -3.
      if (index != 17) {
        fixedAssetTable.insertRow(false);
        fixedAssetTable.setInt("year", ((Number) cardarray[i][0]).intValue());
        fixedAssetTable.setInt("month", ((Number) cardarray[i][1]).intValue());
        fixedAssetTable.setString("fcode", cardarray[i][2].toString());
        fixedAssetTable.setString("fname", cardarray[i][3].toString());
        fixedAssetTable.setString("model", cardarray[i][4] != null ? cardarray[i][4].toString() : null);
        if (cardarray[i][6] != null) {
          value =
              JDBC.sqlSelectString(null, new StringBuffer().append("select bname from bcode where bcode='").append(
                  sqlQuote(cardarray[i][6].toString())).append("'").toString());
        }
        else
          value = null;
        fixedAssetTable.setString("bcode", (String) value);
        fixedAssetTable.setString("qunit", cardarray[i][7] != null ? cardarray[i][7].toString() : null);
        fixedAssetTable.setString("hbcode", hbcode);
        if (index == 2) {
          fixedAssetTable.setString("digest", str);
          // The BigDecimal is built from a double, so it carries binary rounding. For example, 0.1
          // becomes a long expansion rather than exactly 0.1.
          fixedAssetTable.setBigDecimal("qty", cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8])
              .doubleValue()) : null);
          fixedAssetTable.setBigDecimal("ovalue", cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9])
              .doubleValue()) : null);
        }
        else if (index == 4) {
          fixedAssetTable.setString("digest", "\u539f\u503c\u589e\u52a0");
          fixedAssetTable.setBigDecimal("qty", cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8])
              .doubleValue()) : null);
          fixedAssetTable.setBigDecimal("ovalue", cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9])
              .doubleValue()) : null);
        }
        else if (index == 5) {
          fixedAssetTable.setString("digest", "\u539f\u503c\u51cf\u5c11");
          value =
              cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("qty", (BigDecimal) value);
          value =
              cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("ovalue", (BigDecimal) value);
        }
        else if (index == 21) {
          fixedAssetTable.setString("digest", "\u8d44\u4ea7\u51cf\u5c11");
          value =
              cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("qty", (BigDecimal) value);
          value =
              cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("ovalue", (BigDecimal) value);
        }
      }
      else {
        str = new StringBuffer().append(sCorpPle).append("*").toString();
        // toString() is called on bcode and wunit without a null check, so a null value in either
        // column throws here.
        if (Utilities.like(cardarray[i][6].toString(), str)) {
          fixedAssetTable.insertRow(false);
          fixedAssetTable.setInt("year", ((Number) cardarray[i][0]).intValue());
          fixedAssetTable.setInt("month", ((Number) cardarray[i][1]).intValue());
          fixedAssetTable.setString("hbcode", hbcode);
          fixedAssetTable.setString("fcode", cardarray[i][2].toString());
          fixedAssetTable.setString("fname", cardarray[i][3].toString());
          fixedAssetTable.setString("model", cardarray[i][4] != null ? cardarray[i][4].toString() : null);
          if (cardarray[i][6] != null) {
            value =
                JDBC.sqlSelectString(null, new StringBuffer().append("select bname from bcode where bcode='").append(
                    sqlQuote(cardarray[i][6].toString())).append("'").toString());
          }
          else
            value = null;
          fixedAssetTable.setString("bcode", (String) value);
          fixedAssetTable.setString("qunit", cardarray[i][7] != null ? cardarray[i][7].toString() : null);
          fixedAssetTable.setString("digest", "\u90e8\u95e8\u8f6c\u5165");
          fixedAssetTable.setBigDecimal("qty", cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8])
              .doubleValue()) : null);
          fixedAssetTable.setBigDecimal("ovalue", cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9])
              .doubleValue()) : null);
        }
        if (Utilities.like(cardarray[i][11].toString(), str)) {
          fixedAssetTable.insertRow(false);
          fixedAssetTable.setInt("year", ((Number) cardarray[i][0]).intValue());
          fixedAssetTable.setInt("month", ((Number) cardarray[i][1]).intValue());
          fixedAssetTable.setString("hbcode", hbcode);
          fixedAssetTable.setString("fcode", cardarray[i][2].toString());
          fixedAssetTable.setString("fname", cardarray[i][3].toString());
          fixedAssetTable.setString("model", cardarray[i][4] != null ? cardarray[i][4].toString() : null);
          if (cardarray[i][11] != null) {
            value =
                JDBC.sqlSelectString(null, new StringBuffer().append("select bname from bcode where bcode='").append(
                    sqlQuote(cardarray[i][11].toString())).append("'").toString());
          }
          else
            value = null;
          fixedAssetTable.setString("bcode", (String) value);
          fixedAssetTable.setString("qunit", cardarray[i][7] != null ? cardarray[i][7].toString() : null);
          fixedAssetTable.setString("digest", "\u90e8\u95e8\u8f6c\u51fa");
          value =
              cardarray[i][8] != null ? new BigDecimal(((Number) cardarray[i][8]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("qty", (BigDecimal) value);
          value =
              cardarray[i][9] != null ? new BigDecimal(((Number) cardarray[i][9]).doubleValue()) : null;
          if (value != null) value = ((BigDecimal) value).multiply(new BigDecimal(-1.00));
          fixedAssetTable.setBigDecimal("ovalue", (BigDecimal) value);
        }
      }
      // post() runs once per card, even for a transfer where neither side matched and no row was
      // inserted in this pass.
      fixedAssetTable.post();
    }

    Print printInstance = new Print();
    printInstance.setRwObjectFromDataSet(fixedAssetTable);
    boolean b = false;
    b =
        printInstance.loadFromDef(4, 1,
            "\u56fa\u5b9a\u8d44\u4ea7\u767b\u8bb0\u7c3f/\u56fa\u5b9a\u8d44\u4ea7\u767b\u8bb0\u7c3f:%");
    // If the print definition cannot be loaded, the method returns here and the table is never
    // closed.
    if (!b) {
      return;
    }
    printInstance.preparePrint();
    printInstance.preview(null);
    fixedAssetTable.close();
  }

  public static final void printTotalDepr() throws DataSetException, SQLException,
      PrintFormat.PrintFormatErrorException {
    if (!FixedAssetsDialog.askForPrintTotalDeprCondition()) return;
    int i, rcounts;
    String sqlstr = new String();
    String condition = new String();
    if (getKeepVouByBCodeLevl() > 0) {
      String bcodeLimit = new String();
      bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
      if (bcodeLimit != null && bcodeLimit.length() > 0) {
        condition = "(";
        String[] bcodeLimitArr = Utilities.splitString(bcodeLimit, ',');
        for (i = 0; i < bcodeLimitArr.length; i++) {
          if (i == 0)
            condition += new StringBuffer().append("bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
          else
            condition += new StringBuffer().append("or bcode like'").append(sqlQuote(bcodeLimitArr[i])).append("%'").toString();
        }
        condition += ")";
      }
      else
        condition += "(bcode like '%')";
    }

    //确定操作日期与指望日期
    int month1 = 0, year1 = 0, month2 = 0, year2 = 0, flags = 0, m1 = 0, y1 = 0;
    String sF1 = JDBC.sqlModFunction("flags", 4), sF5 = JDBC.sqlModFunction("flags", 8);
    String sF4 = JDBC.sqlModFunction("flags", 2);
    sqlstr =
        new StringBuffer().append("select * from monthlogb where (").append(sF4).append("<>").append(sF1).append(
            " or ").append(sF1).append("<> ").append(sF5).append(") ").toString();
    if (getKeepVouByBCodeLevl() > 0)
      sqlstr += " and " + condition;
    sqlstr += " order by year,month";
    Object[][] moBarray = JDBC.sqlSelect3(null, sqlstr);
    if (moBarray.length <= 0) {
      JOptionPane.showMessageDialog(null, "\u9996\u6b21\u4f7f\u7528\u672c\u7cfb\u7edf\uff0c\u8bf7\u5148\u8fdb\u884c\u521d\u59cb\u8bbe\u7f6e!",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    int[] dateva = DialogPanel.dateValue;
    if (dateva == null) return;

    rcounts = moBarray.length;

    boolean isEndMonth = false;
    month1 = ((Number) moBarray[0][1]).intValue();
    year1 = ((Number) moBarray[0][0]).intValue();
    month2 = ((Number) moBarray[rcounts - 1][1]).intValue();
    year2 = ((Number) moBarray[rcounts - 1][0]).intValue();
    flags = ((Number) moBarray[rcounts - 1][3]).intValue();

    if ((flags & 4) == 4) {
      if (month2 != 12) m1 = month2 + 1;
      else m1 = 1;
      if (month2 != 12) y1 = year2;
      else y1 = year2 + 1;
      isEndMonth = true;
    }
    else {
      m1 = month2;
      y1 = year2;
      isEndMonth = false;
    }

    int[] lastDate = {year2, month2};
    int yft = lastDate[1] != 12 ? lastDate[0] : lastDate[0] - 1;
    int mft = lastDate[1] != 12 ? lastDate[1] - 1 : 1;

    if ((dateva[0] > year2) || (dateva[0] == year2 && dateva[1] > month2)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u8d85\u8fc7\u4e86\u7cfb\u7edf\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }
    if (dateva[0] < year1 || (dateva[0] == year1 && dateva[1] < month1)) {
      JOptionPane.showMessageDialog(null, "\u8f93\u5165\u7684\u65e5\u671f\u5c0f\u4e8e\u5efa\u5361\u65e5\u671f\uff01",
          "\u63d0\u793a", JOptionPane.INFORMATION_MESSAGE);
      return;
    }

    // The summary table comes prebuilt. The name-lookup loops below fill one added column as the
    // cursor walks forward from the current row.
    TableDataSet fixedAssetTable = FixedAssetsTotalDepr.createDepr();
    if (isCorpPleMode) {
      fixedAssetTable.addColumn("bname", "\u90e8\u95e8\u540d\u79f0", 16);
      while (fixedAssetTable.inBounds()) {
        String bcd = null, bnameStr = null;
        bcd = fixedAssetTable.getString("bcode");
        bnameStr =
            JDBC.sqlSelectString(null, new StringBuffer().append("select bname from bcode where bcode='").append(sqlQuote(bcd))
                .append("' and bcode<>' '").toString());
        // A blank or unknown department code is taken to be a subtotal row and is given the fixed
        // total label.
        if (bnameStr == null || bnameStr.equals("") || bnameStr.equals(" ")) bnameStr = "\u5408\u8ba1";
        fixedAssetTable.setString("bname", bnameStr);
        fixedAssetTable.next();
      }
    }
    // If both modes are on, this loop starts where the previous loop left the cursor. That may
    // already be past the end, in which case no tname values are filled.
    if (isClassesMode) {
      fixedAssetTable.addColumn("tname", "\u7c7b\u522b\u540d\u79f0", 16);
      while (fixedAssetTable.inBounds()) {
        String tcd = null, tnameStr = new String();
        tcd = fixedAssetTable.getString("tcode");
        tnameStr =
            JDBC.sqlSelectString(null, new StringBuffer().append("select tname from fa_tcode where tcode='")
                .append(sqlQuote(tcd)).append("' and tcode<>' '").toString());
        if (tnameStr == null || tnameStr.equals("") || tnameStr.equals(" ")) tnameStr = "\u5408\u8ba1";
        fixedAssetTable.setString("tname", tnameStr);
        fixedAssetTable.next();
      }
    }

    Print printInstance = new Print();
    printInstance.setRwObjectFromDataSet(fixedAssetTable);

    // These macros, together with the numeric flags N码1 and N码2 defined below, tell the report
    // definition which grouping levels are active.
    if (isCorpPleMode) {
      printInstance.defineStrMacro("H\u78011", "\u90e8\u95e8\u7801");
      printInstance.defineStrMacro("H\u540d1", "\u90e8\u95e8\u540d");
      printInstance.defineMacro("\u78011", "\u90e8\u95e8\u7f16\u7801");
      printInstance.defineMacro("\u540d1", "\u90e8\u95e8\u540d\u79f0");
    }

    if (isClassesMode) {
      printInstance.defineStrMacro("H\u78012", "\u7c7b\u522b\u7801");
      printInstance.defineStrMacro("H\u540d2", "\u7c7b\u522b\u540d");
      printInstance.defineMacro("\u78012", "\u7c7b\u522b\u7f16\u7801");
      printInstance.defineMacro("\u540d2", "\u7c7b\u522b\u540d\u79f0");
    }

    if (MainApp.isDebug)
      Message.out.println(new StringBuffer().append("isCorpPleMode=").append(isCorpPleMode).append(",isClassesMode=")
          .append(isClassesMode).toString());

    printInstance.defineMacro("N\u78011", isCorpPleMode ? 1 : 0);
    printInstance.defineMacro("N\u78012", isClassesMode ? 1 : 0);

    printInstance.addRwName(0, "\u90e8\u95e8\u7f16\u7801", "bcode");
    printInstance.addRwName(0, "\u7c7b\u522b\u7f16\u7801", "tcode");
    printInstance.addRwName(0, "\u5361\u7247\u6570\u91cf", "cardcount");
    printInstance.addDefaultGlobalVar("\u5e74", dateva[0]);
    printInstance.addDefaultGlobalVar("\u6708", dateva[1]);

    String Fhint4 = JDBC.sqlModFunction("fldhint", 4);
    String Fhint2 = JDBC.sqlModFunction("fldhint", 2);
    // The dynamic report fields are the flddef entries for table 221 whose fldtype is -10 or 5 and
    // whose fldhint bit tests differ. They are ordered by fldid, and their column names are
    // lower-cased to match the dataset columns.
    Object[][] fldarray =
        JDBC
            .sqlSelect3(
                null,
                new StringBuffer()
                    .append(
                        "select tblid,fldid,fldname,flddisplayname from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and ")
                    .append(Fhint2).append(" <> ").append(Fhint4).append(" order by fldid").toString());
    if (fldarray.length > 0) {
      for (i = 0; i < fldarray.length; i++) {
        printInstance.addRwName(0, fldarray[i][3].toString(), fldarray[i][2].toString().toLowerCase());
      }
    }

    boolean b =
        printInstance.loadFromDef(4, 1,
            "\u56fa\u5b9a\u8d44\u4ea7\u6298\u65e7\u6c47\u603b\u8868/\u56fa\u5b9a\u8d44\u4ea7\u6298\u65e7\u6c47\u603b\u8868:%");

    if (!b) {
      return;
    }
    printInstance.preparePrint();
    printInstance.preview(null);
    fixedAssetTable.close();
  }

  /**
   * Option set 4 is passed to the options dialog, the same number used as the first argument to
   * loadFromDef in both print methods.
   */
  public static final void setSystemOptions() {
    FASysOptionDlg.setSysOptions(4);
  }

  /**
   * This doubles single quotes so that a value can sit inside a quoted SQL literal. A null input
   * returns null, which then appears as the text "null" in the query.
   */
  private static String sqlQuote(String s) {
    return s == null ? null : s.replace("'", "''");
  }

}
