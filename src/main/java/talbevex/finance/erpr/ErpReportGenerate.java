/*
 * Generates summary report data by compiling and running per-report formulas for every selected
 * report and reporting corp on one year, month and day. The private constructor builds the SQL
 * filters and loads report, corp, cell and column rows into caches. genReportData then compiles
 * each report's start, cell and verify formulas and may parse a rounding rule tree; for each corp
 * it runs the start formula, optional subsidiary totals and unit conversion, the cell formulas and
 * the rounding adjustment, then the verify formula. executeReportCell reruns cell formulas in
 * passes and uses column 6 of cacheReportCellInfo as a pending mark that isReportCellNotFound
 * checks. Every public static entry point leads to a fresh instance, so caches and counters last
 * for one generation.
 */
package talbevex.finance.erpr;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import melrarix.tac.Tac;
import melrarix.tac.TacYacc;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;
import melrarix.win.MSExcelApp;
import melrarix.yacc.Yacc;

import quararo.MainApp;

// 根据报表计算规则，生成报表(汇总)数据。

public final class ErpReportGenerate extends Tac {
   /**
    * One node of the rounding rule tree: a cell at row and col, with column 1 printed as A by
    * listTTReportRule, whose subCell list holds the signed terms that should add up to it. Its
    * values are fixed-point longs holding the number times 10000.
    */
   static class TTReportRuleCell {
      public int row;
      public int col;
      boolean neg;         // true:为减,false:加
      /**
       * Set by loadTTReportRuleModiDisable from attr bit 2 of the cell; modifyTTReportRuleValue
       * never picks such a cell to absorb a rounding difference.
       */
      boolean modiDisable;
      long value;          // 调整之前的数值
      long ttValue;        // 万分位数值
      long ottValue;       // 调整之前的万分位数值
      /**
       * Child terms of this cell, or null for a leaf; regularizationTTReportRule may replace it
       * with the children of a top-level rule for the same cell.
       */
      Vector subCell;

      public TTReportRuleCell(int row, int col) {
         this.row = row;
         this.col = col;
      }

      public TTReportRuleCell(int row, int col, boolean neg) {
         this.row = row;
         this.col = col;
         this.neg = neg;
      }
   }

   /**
    * Fixes the data type, date and id lists for the whole run and fills the four final caches with
    * one query each, so later steps read memory instead of the database.
    */
   private ErpReportGenerate(String formula, String formulaE, int flags, int formulaMask,
                             int reportDataTT, int year, int month, int day,
                             String[] rptidList, String[] corpidList)
   throws SQLException {
      // One slot per letter a to z; executeReportCell clears all 26 before each cell and, when
      // writeACode is on, turns the non-null ones into a code string.
      balanceDataCode = new String[26];
      this.formula = formula;
      this.formulaE = formulaE;
      this.flags = flags;
      this.formulaMask = formulaMask;
      defaultReportDataTT = reportDataTT;
      // scaleTTDevide converts the data type's fixed-point values back toward base units in
      // modifyTTReportRuleValue: type 0 gives 1, type 2 gives 1000, and any other type, 1
      // included, gives 10000.
      if (reportDataTT == 0)
         scaleTTDevide = 1;
      else if (reportDataTT == 2)
         scaleTTDevide = 1000;
      else
         scaleTTDevide = 10000;
      {
         // n10000 是一个方便用户使用万元、元、千元时不用改变公式的缺省整型全局变量。
         char n10000 = (char)(reportDataTT == 1 ? 10000 : reportDataTT == 2 ? 1000 : 1);
         // The char cast holds the factor exactly, since 10000 is below the char maximum. The same
         // number is exposed both as global variable n10000 and as macro N10000.
         addDefaultGlobalVar("n10000", n10000);
         defineMacro("N10000", n10000);
      }
      setDefaultYearMonthDay(year, month, day, true);
      // LASTDAYOFMONTH is fixed once from year and month, so every formula in the run sees one
      // constant.
      defineMacro("LASTDAYOFMONTH", Utilities.getDaysOfMonth(year, month));
      this.rptidList = rptidList;
      this.corpidList = corpidList;
      {
         tableName = RptDataName[reportDataTT];
         String corpFilter = ErpReportApp.rptCorpFilter(corpidList, null);
         String rptFilter = ErpReportApp.rptRptidFilter(rptidList, null);
         // sqlWhere restricts rows to the run's date, corps and reports; deleteReportData reuses
         // it with tableName and sqlFromWhere.
         sqlWhere = new StringBuffer("where year=")
         .append(year).append(" and month=").append(month).append(" and day=").append(day)
         .append(" and ").append(corpFilter)
         .append(" and ").append(rptFilter)
         .toString();
         sqlFromWhere = new StringBuffer("from ")
         .append(tableName).append(" ").append(sqlWhere)
         .toString();
         String sql;
         // 不带缺省单位编码变量,因为在每个单位开始执行前,
         // 将数据库的数值装入相关变量中(也是上报机构的缺省变量)
         addDefaultGlobalVar("THEBCODE", "");
         addDefaultGlobalVar("THECORPID", "");
         addDefaultGlobalVar("THECORPNAME", "");
         // The three Chinese macro names map to the same three globals, which genReportData
         // overwrites with the current corp's code, id and name before any formula of that corp
         // runs.
         defineMacro("上报部门码", "THEBCODE");
         defineMacro("上报单位码", "THECORPID");
         defineMacro("上报单位名", "THECORPNAME");
         sql = new StringBuffer(
              "select rptid,rptname,startformula,verifyformula,ttrptverifyrule "
              )
         .append(" from rptname where ")
         .append(rptFilter)
         .append(" order by rptid")
         .toString();
         if (MainApp.isDebug)
            Message.out.println(sql);
         // Row layout of cacheReportInfo: 0 rptid, 1 name, 2 start formula, 3 verify formula, 4
         // rounding rule; iReport indexes it, and rows come in rptid order.
         cacheReportInfo = JDBC.sqlSelect3(sql);
         sql = new StringBuffer(
              "select corp,name,levl,bcode,totalcorp,corpcode2,parentsub "
              )
         .append(" from rptcorp where ")
         .append(corpFilter)
         .append(" order by corp")
         .toString();
         // Row layout of cacheCorpInfo: 0 corp, 1 name, 3 bcode; genReportData visits the corps in
         // corp order once for each report.
         cacheCorpInfo = JDBC.sqlSelect3(sql);
         // formula and formulaE are placed as column expressions, so columns 3 and 4 hold the
         // chosen formula texts, or '' when null. addr (5) and found (6) start as null, and attr
         // (7) carries the cell flag bits.
         sql = new StringBuffer(
              "select rptid,rptrowid,rptcolid,")
         .append(formula != null ? formula : "''")
         .append(",")
         .append(formulaE != null ? formulaE : "''")
         .append(" ,null as addr,null as found,attr"
              )
         .append(" from rptcell where ")
         .append(rptFilter)
         .append(" order by rptid,rptrowid,rptcolid")
         .toString();
         // yaccParse fills column 5 with compiled addresses, and executeReportCell copies it into
         // column 6 as the pending mark, so these rows are changed in place during the run.
         cacheReportCellInfo = JDBC.sqlSelect3(sql);
         sql = new StringBuffer(
              "select rptid,rptcolid,coltext,attr")
         .append(" from rptcol where ")
         .append(rptFilter)
         .append(" order by rptid,rptcolid")
         .toString();
         // Row layout: 0 rptid, 1 rptcolid, 3 attr; isTextTypeCol reads bit 1 of attr.
         cacheReportColInfo = JDBC.sqlSelect3(sql);
      }
   }

   /**
    * Loads the corp hierarchy on first use and hands the same array to ErpReportApp.loadSubCorps
    * for every later corp. The filter comes from Utilities.filterFormat applied to corpidList with
    * ' or ' between the parts.
    */
   private Object[][] getCacheAllSubCorps()
   throws SQLException {
      if (cacheAllSubCorps == null) {
         String fmtCorps = Utilities.filterFormat(" or ", "corp like '%0%'", null, corpidList);
         String sql = new StringBuffer(
                 "select corp,levl,totalcorp,parentsub"
                 )
         .append(" from rptcorp where ")
         .append(fmtCorps)
         .append(" order by corp")
         .toString();
         cacheAllSubCorps = JDBC.sqlSelect3(sql);
      }
      return cacheAllSubCorps;
   }

   /**
    * Lazily caches rptid and row id pairs for the selected reports, ordered so that each report's
    * rows come out ascending.
    */
   private Object[][] getCacheRowInfo()
   throws SQLException {
      if (cacheRowInfo == null) {
         String rptFilter = Utilities.filterFormat(" or ",
                                 "(rptid='%0' or rptid like '%0%')", null, rptidList);
         String sql = new StringBuffer(
                 "select rptid,rptrowid"
                 )
         .append(" from rptrow where ")
         .append(rptFilter)
         .append(" order by rptid,rptrowid")
         .toString();
         cacheRowInfo = JDBC.sqlSelect3(sql);
      }
      return cacheRowInfo;
   }

   /**
    * Counts the matching rows first to size the array exactly, then fills it in a second pass that
    * stops once n entries are taken. Because the caches are ordered by rptid then id, the result
    * is ascending. A report with no rows gives an empty array. For rows (r1,1),(r1,3),(r2,2) and
    * rptid r1 it returns {1,3}.
    */
   private int[] getRowOrColList(String rptid, Object[][] cacheInfo) {
      int n = 0;
      for (int i = 0; i < cacheInfo.length; i++) {
         if (rptid.equals(cacheInfo[i][0]))
            n++;
      }
      int[] rrowid = new int[n];
      int j = 0;
      for (int i = 0; i < cacheInfo.length && j < n; i++) {
         if (rptid.equals(cacheInfo[i][0])) {
            rrowid[j++] = ((Number)cacheInfo[i][1]).intValue();
         }
      }
      return rrowid;
   }

   // 得到缓存的指定报表的所有行号
   private int[] getRowIdList(String rptid)
   throws SQLException {
      return getRowOrColList(rptid, getCacheRowInfo());
   }

   /**
    * Same lazy pattern as getCacheRowInfo but over rptcol; it is kept apart from
    * cacheReportColInfo, which uses a different filter and columns.
    */
   private Object[][] getCacheColInfo()
   throws SQLException {
      if (cacheColInfo == null) {
         String rptFilter = Utilities.filterFormat(" or ",
                                 "(rptid='%0' or rptid like '%0%')", null, rptidList);
         String sql = new StringBuffer(
                 "select rptid,rptcolid"
                 )
         .append(" from rptcol where ")
         .append(rptFilter)
         .append(" order by rptid,rptcolid")
         .toString();
         cacheColInfo = JDBC.sqlSelect3(sql);
      }
      return cacheColInfo;
   }

   // 得到缓存的指定报表的所有列号
   private int[] getColIdList(String rptid)
   throws SQLException {
      return getRowOrColList(rptid, getCacheColInfo());
   }

   /**
    * With update0 true the rows remain and only data is set to null; otherwise the rows matching
    * sqlWhere are deleted. genReportData calls it only with true, only when flags bit 1 is set,
    * and before any report is computed.
    */
   private void deleteReportData(boolean update0)
   throws SQLException {
      String sql;
      if (update0) {
         sql = new StringBuffer(
                "update ")
         .append(tableName)
         .append(" set data=null ")
         .append(sqlWhere)
         .toString();
      } else {
         sql = new StringBuffer(
            "delete ")
         .append(sqlFromWhere)
         .toString();
      }
      if (MainApp.isDebug)
         Message.out.println(sql);
      JDBC.executeSqlUpdate(sql);
   }

   /**
    * Database text columns may come back as byte arrays; those become a String with the platform
    * default charset. Null passes through as null, and any other type fails the cast.
    */
   private static final String longText(Object obj) {
      return (obj instanceof byte[])
                  ? new String((byte[])obj) : (String)obj;
   }

   /**
    * Compiles the formulas of the report at iReport, so iReport and defaultReportId must already
    * be set. Bits of formulaMask choose what is compiled: 4 the start formula, 1 the cell
    * formulas, 8 the verify formula. The return value counts compile failures, and genReportData
    * runs the report only when it is 0.
    */
   protected int yaccParse(TacYacc yacc)
   throws IOException {
      int result = 0;
      yacc.appendCode(endCode);
      // 启动公式
      if ((formulaMask & 4) != 0) {
         addrStartExpr = yaccParseText(yacc,
                                       new StringBuffer("启动公式(")
                                       .append(cacheReportInfo[iReport][0])
                                       .append(":")
                                       .append(cacheReportInfo[iReport][1])
                                       .append(")")
                                       .toString(),
                                       longText(cacheReportInfo[iReport][2]),
                                       endCode);
         // A negative address means a compile error and is counted; genReportData runs the start
         // formula only when its address is positive.
         if (addrStartExpr < 0)
            result++;
      } else {
         addrStartExpr = 0;
      }
      // 单元公式
      if ((formulaMask & 1) != 0 && cacheReportCellInfo != null) {
         for (int i = 0; i < cacheReportCellInfo.length; i++) {
            // Only rows of the current report are compiled here.
            if (defaultReportId.equals(cacheReportCellInfo[i][0])) {
               // 编译单元公式
               String str = longText(cacheReportCellInfo[i][3]);
               if (str != null && str.length() != 0) {
                  str = str.trim();
                  // 有英文公式,并且公式是'#'(即单元公式为空).
                  if (str.equals("#") && formulaE != null) {
                     str = longText(cacheReportCellInfo[i][4]);
                  }
                  int addrExpr = yaccParseText(yacc,
                                          new StringBuffer("单元(第")
                                                .append(cacheReportCellInfo[i][1])
                                                .append("行,第")
                                                .append(cacheReportCellInfo[i][2])
                                                .append("列)公式")
                                                .toString(),
                                          str,
                                          endCode);
                  if (addrExpr < 0)
                     result++;
                  // Only a positive address is stored in column 5. Cells that failed or returned 0
                  // keep null there, so executeReportCell never marks them pending.
                  if (addrExpr > 0) {
                     cacheReportCellInfo[i][5] = new Integer(addrExpr);
                  }
               }
            }
         }
      }
      // 校验公式
      if ((formulaMask & 8) != 0) {
         addrVerifyExpr = yaccParseText(yacc,
                                    "校验公式",
                                    longText(cacheReportInfo[iReport][3]),
                                    endCode);
         if (addrVerifyExpr < 0)
            result++;
      } else {
         addrVerifyExpr = 0;
      }
      return result;
   }

   /**
    * Counts one verify error both in the run total and in the per-corp counter that genReportData
    * resets before each verify formula. A null message is counted silently, without a dialog.
    */
   public void promptReportError(String errMsg) {
      countReportVerifyError++;
      countSingleReportVerifyError++;
      if (errMsg != null) {
         Message.showErrorDialog("报表校验错", errMsg);
      }
   }

   public int getCountReportVerifyError() {
      return countReportVerifyError;
   }

   /**
    * Replaces every occurrence of name wrapped in square brackets, scanning from the start again
    * after each change. For str "t[mm].xls", name "mm" and value "03" the result is "t03.xls"; the
    * +2 in the substring skips both brackets. A null or empty name leaves str unchanged, and a
    * null value removes the placeholder.
    */
   private String replaceVar(String str, String name, String value) {
      if (str == null || str.length() == 0)
         return str;
      if (name == null)
         return str;
      int nlen = name.length();
      if (nlen == 0)
         return str;
      if (value == null)
         value = "";
      while (true) {
         int i = str.indexOf(new StringBuffer().append('[').append(name).append(']').toString());
         if (i < 0)
            break;
         str = new StringBuffer().append(str.substring(0, i))
                                  .append(value).append(str.substring(i + nlen + 2))
                                  .toString();
      }
      return str;
   }

   /**
    * Reads the Excel file name or sheet name template of report rptid and fills in [yyyy], [yy],
    * [mm], [m], the corp code and, only if the text contains it, the corp name looked up in
    * rptcorp. A blank template or any exception gives null, and then openExcelApp opens nothing.
    */
   private String getExcelAppByRCorp(String rptid, String corp, boolean isFilename) {
      try {
         String excelApp = JDBC.sqlSelectString(new StringBuffer()
            .append("select ")
            .append(isFilename ? "excelfilename" : "exceltblname")
            .append(" from  rptname where rptid='")
            .append(rptid)
            .append("'")
            .toString());
         if (excelApp == null)
            return null;
         excelApp = excelApp.trim();
         if (excelApp.length() == 0)
            return null;
         excelApp = replaceVar(excelApp, "yyyy", new StringBuffer().append(defaultYear).toString());
         excelApp = replaceVar(excelApp, "yy", new StringBuffer().append(defaultYear % 100).toString());
         // Month 3 gives "03" for [mm] and "3" for [m]; [yy] is the year modulo 100.
         String s = defaultMonth >= 10
                         ? new StringBuffer().append(defaultMonth).toString()
                         : new StringBuffer().append('0').append(defaultMonth).toString();
         excelApp = replaceVar(excelApp, "mm", s);
         excelApp = replaceVar(excelApp, "m", new StringBuffer().append(defaultMonth).toString());
         excelApp = replaceVar(excelApp, "单位编码", corp);
         if (excelApp.indexOf("单位名称") >= 0) {
            s = JDBC.sqlSelectString(new StringBuffer()
                     .append("select name ")
                     .append(" from  rptcorp where corp='")
                     .append(corp).append("'").toString());
            excelApp = replaceVar(excelApp, "单位名称", s);
         }
         return excelApp;
      } catch (Exception excp) {
      }
      return null;
   }

   /**
    * Errors while closing are ignored, and excelApp is cleared either way, so the next corp's
    * openExcelApp starts fresh with its own file and sheet names.
    */
   void closeExcelApp() {
      if (excelApp != null) {
         try {
            excelApp.close();
         } catch (Exception e) {
         }
         excelApp = null;
      }
   }

   /**
    * Opens at most once per corp, and only when both the file name and the sheet name resolved.
    * executeReportCell checks excelApp afterwards to detect the failure.
    */
   void openExcelApp() {
      if (excelApp == null && excelFileName != null && excelTblName != null) {
         excelApp = new MSExcelApp();
         excelApp.openExcel(excelFileName, excelTblName);
      }
   }

   /**
    * One progress bar, sized by the cell count, spans all reports and corps and is disposed in
    * finally, even on an error. The loops use the fields iReport and iCorp as counters, so
    * yaccParse and the message builders read the current positions from them.
    */
   private void genReportData()
   throws SQLException, IOException {
      progressBar = new ProgressBar("生成报表", cacheReportCellInfo.length);
      try {
         if ((flags & 1) != 0)
            deleteReportData(true);
         for (iReport = 0; iReport < cacheReportInfo.length; iReport++) {
            defaultReportId = (String)cacheReportInfo[iReport][0];
            if (yaccParse() == 0) {
               Vector ttReportRule = null;
               // formulaMask bit 0x10 enables the rounding rule. Column 4 is parsed into a tree of
               // TTReportRuleCell, then nested by regularizationTTReportRule and marked by
               // loadTTReportRuleModiDisable, once per report and before any corp.
               if ((formulaMask & 0x10) != 0) {
                  String rule = longText(cacheReportInfo[iReport][4]);
                  if (rule != null && rule.trim().length() > 0) {
                     TTReportRuleLoadYacc parser = new TTReportRuleLoadYacc(
                                    longText(cacheReportInfo[iReport][1]), //rptname
                                    rule,  // ttrptverifyrule
                                    ttReportRule = new Vector());
                     try {
                        // A nonzero parse result skips the whole report for all corps. A thrown
                        // YaccErrorException is only printed, and the tree filled so far is still
                        // used.
                        if (parser.yyparse() != 0)
                           continue;         // 规则解析出错,跳过本报表
                     } catch (Yacc.YaccErrorException excp) {
                        Message.out.println(excp);
                     }
                     regularizationTTReportRule(ttReportRule);
                     loadTTReportRuleModiDisable(ttReportRule, null);
                  }
               }
               for (iCorp = 0; iCorp < cacheCorpInfo.length; iCorp++) {
                  defaultCorpId = (String)cacheCorpInfo[iCorp][0];
                  // Both names are resolved per corp because the templates may contain the corp
                  // code or name.
                  excelFileName = getExcelAppByRCorp(defaultReportId, defaultCorpId, true);
                  excelTblName = getExcelAppByRCorp(defaultReportId, defaultCorpId, false);
                  setGlobalValue("THECORPID", defaultCorpId);
                  String progMsg = new StringBuffer().append("报表")
                                                     .append(defaultReportId)
                                                     .append(':')
                                                     .append(cacheReportInfo[iReport][1])
                                                     .append(",上报单位")
                                                     .append(defaultCorpId)
                                                     .append(':')
                                                     .append(cacheCorpInfo[iCorp][1])
                                                     .toString();
                  setGlobalValue("THECORPNAME", cacheCorpInfo[iCorp][1]);
                  if ((flags & 2) == 0)
                     Message.out.println(progMsg);
                  progressBar.setProgressText(progMsg);
                  // bcode，保存在每个cacheCorpInfo里的当前所属部门码
                  String bcode = (String)cacheCorpInfo[iCorp][3];
                  setGlobalValue("THEBCODE", bcode);    // 总是设置
                  // A corp with a bcode gets the filter "b:" followed by that code, so bcode "07"
                  // gives "b:07"; an empty or null bcode clears the filter.
                  defaultCodeFilter2
                        = (bcode == null || bcode.length() == 0)
                            ? null : new StringBuffer().append("b:").append(bcode).toString();
                  // The steps below run in a fixed order for each corp: start formula, subsidiary
                  // totals (0x20), unit conversion (0x40), cell formulas, rounding adjustment,
                  // verify formula.
                  if (addrStartExpr > 0) {
                     execute(addrStartExpr, -1, true);
                  }
                  // 对下属单位数据汇总
                  if ((formulaMask & 0x20) != 0) {
                     totalSubCorpsData();
                  }

                  // 报表从国家万元转成上报单位万元类型
                  if ((formulaMask & 0x40) != 0) {
                     genTenThouReportData();
                  }

                  executeReportCell();

                  // 截取数值，调整误差
                  if (ttReportRule != null) {
                     // f is the adjustment step in fixed-point units of 1/10000. With
                     // decimalsTTReport 2 the loop runs twice and f is 100, that is 0.01; with 4
                     // decimals f stays 1.
                     int f = 1;
                     for (int i = 0; i < 4 - decimalsTTReport; i++) {
                        f *= 10;
                     }
                     // Rounding adjustment: load the signed values of data type 0 and of the
                     // current type, shift the children so they sum to their parent's value, then
                     // write back only the cells that changed.
                     loadTTReportRuleValue(ttReportRule);
                     modifyTTReportRuleValue(ttReportRule, f, ttReportRule, scaleTTDevide);
                     saveTTReportRuleValue(ttReportRule);
                  }

                  if (addrVerifyExpr > 0) {
                     // exprValue and the per-corp counter are cleared so that only this verify run
                     // decides the outcome. verifyErrorPrompt starts at 2 and is read back
                     // afterwards: 2 gives the message with the formula text, 1 a short message,
                     // and any other value no message.
                     exprValue = null;
                     countSingleReportVerifyError = 0;
                     verifyErrorPrompt = 2;  // 缺省显示错信息
                     execute(addrVerifyExpr, -1, true);
                     // Only a Boolean false result counts as a failure. Any other result, null
                     // included, is treated as success and is reported only when promptReportError
                     // was not called during this verify run.
                     if (exprValue instanceof Boolean
                          && !((Boolean)exprValue).booleanValue()) {
                        // 校验不满足公式
                        countReportVerifyError++;
                        String msg = null;
                        if (verifyErrorPrompt == 2) {
                           msg = new StringBuffer().append("单位 ")
                                      .append(cacheCorpInfo[iCorp][1])
                                      .append(",报表(")
                                      .append(cacheReportInfo[iReport][1])
                                      .append(")校验错,不满足公式")
                                      .append(":\n")
                                      .append(longText(cacheReportInfo[iReport][3]))
                                      .toString();
                        } else if (verifyErrorPrompt == 1) {
                           msg = new StringBuffer().append("单位 ")
                                      .append(cacheCorpInfo[iCorp][1])
                                      .append(",报表(")
                                      .append(cacheReportInfo[iReport][1])
                                      .append(")校验错,不满足公式")
                                      .toString();
                        }
                        if (msg != null) {
                           // With flags bit 2 the message is also printed; the error dialog is
                           // shown either way.
                           if ((flags & 2) != 0)
                              Message.out.println(msg);
                           Message.showErrorDialog("报表校验错", msg);
                        }
                     } else if (countSingleReportVerifyError == 0) {
                        String msg = new StringBuffer().append("单位 ")
                                      .append(cacheCorpInfo[iCorp][1])
                                      .append(",报表(")
                                      .append(cacheReportInfo[iReport][1])
                                      .append(")校验正确")
                                      .toString();
                        if ((flags & 2) != 0)
                           Message.out.println(msg);
                        // Bit 4 adds an information dialog for each corp that passes.
                        if ((flags & 4) != 0)
                           Message.showInformationDialog("报表校验", msg);
                     }
                  }
                  // The workbook is closed per corp, so the next corp opens its own.
                  closeExcelApp();
               }
            }
         }
      } finally {
         progressBar.dispose();
      }
   }

   // 引用(本数据库的)的单元不存在
   protected boolean isReportCellNotFound(int reportDataTT, int year, int month, int day,
                                          String rptid, String corp,
                                          int rowid1, int rowid2,
                                          int colid1, int colid2) {
      // References are checked only when flags bit 0x10 is clear, and a reference to another type,
      // date, report or corp counts as found. If any cell of the current report inside the row and
      // column range still has a pending mark in column 6, the method returns true and bumps
      // countNotFoundCells, which executeReportCell reads to postpone the cell. With cell (3,2)
      // pending, rows 1..5 and cols 2..2 give true.
      if ((flags & 0x10) == 0) {  // 不是浮动数据
         if (reportDataTT != defaultReportDataTT
                    || year != defaultYear
                    || month != defaultMonth
                    || day != defaultDay
                    || !defaultReportId.equals(rptid)
                    || !defaultCorpId.equals(corp)) {
            // 不是本报表
            return false;
         }
         for (int i = 0; i < cacheReportCellInfo.length; i++) {
            if (defaultReportId.equals(cacheReportCellInfo[i][0]) && cacheReportCellInfo[i][6] != null) {
               int rowid = ((Number)cacheReportCellInfo[i][1]).intValue();
               int colid = ((Number)cacheReportCellInfo[i][2]).intValue();
               if (rowid >= rowid1 && rowid <= rowid2
                         && colid >= colid1 && colid <= colid2) {
                  countNotFoundCells++;
                  return true;
               }
            }
         }
      }
      return false;
   }

   /**
    * Maps a corp id to a subsidiary list that replaces ErpReportApp.loadSubCorps for that corp in
    * totalSubCorpsData and executeReportCell; executeReportCell splits the list on commas. A later
    * call for the same corp replaces the earlier list.
    */
   Hashtable privateSubCorps;
   public void setPrivateSubCorps(String corp, String subcorps) {
      if (privateSubCorps == null)
         privateSubCorps = new Hashtable();
      privateSubCorps.put(corp, subcorps);
   }

   /**
    * Overwrites every row and column cell of the current report and corp with the value that
    * getReportData0 returns for the subsidiary list, on the same type and date. A result that is
    * neither BigDecimal nor null leaves its cell untouched, and when no subsidiary list is found
    * each cell is written as null.
    */
   private void totalSubCorpsData()
   throws SQLException {
      // 对下属单位数据汇总
      String subCorp = privateSubCorps != null ?
                           (String)privateSubCorps.get(defaultCorpId) :
                           null;
      if (subCorp == null)
         subCorp = ErpReportApp.loadSubCorps(defaultCorpId,
                                          getCacheAllSubCorps(),
                                          0);
      if (MainApp.isDebug)
         Message.out.println(new StringBuffer().append(defaultCorpId).append(": total From ").append(subCorp).toString());
      // The row and column ids come from rptrow and rptcol, not from rptcell, so cells without a
      // formula are covered too.
      int[] rowIdList = getRowIdList(defaultReportId);
      int[] colIdList = getColIdList(defaultReportId);
      for (int i = 0; i < rowIdList.length; i++) {
         defaultReportRow = rowIdList[i];
         for (int j = 0; j < colIdList.length; j++) {
            defaultReportCol = colIdList[j];
            Object value = null;
            if (subCorp != null) {
               value = getReportData0(defaultReportDataTT,
                                      defaultReportId, subCorp,
                                      defaultReportRow, defaultReportRow,
                                      defaultReportCol, defaultReportCol,
                                      defaultYear, defaultMonth, defaultMonth,
                                      defaultDay, defaultDay);
            }
            if (value instanceof BigDecimal || value == null) {
               setReportData0((BigDecimal)value);
            }
         }
      }
   }

   // 国家万元表转成上报单位的万元类型
   private void genTenThouReportData()
   throws SQLException {
      // Needs a data type other than 0, or it throws. Each cell's type 0 value is shifted left by
      // 5 minus the type and rounded half up to decimalsTTReport places. With type 1, 123456.78
      // becomes 12.345678 and then 12.35; with type 2 the shift is 3 places. Text values are
      // written as text, and anything else is skipped.
      if (defaultReportDataTT == 0)
         throw new RuntimeException();
      int[] rowIdList = getRowIdList(defaultReportId);
      int[] colIdList = getColIdList(defaultReportId);
      Object value;
      BigDecimal value2;
      for (int i = 0; i < rowIdList.length; i++) {
         defaultReportRow = rowIdList[i];
         for (int j = 0; j < colIdList.length; j++) {
            defaultReportCol = colIdList[j];
            value = getReportData0(0,
                                   defaultReportId, defaultCorpId,
                                   defaultReportRow, defaultReportRow,
                                   defaultReportCol, defaultReportCol,
                                   defaultYear, defaultMonth, defaultMonth,
                                   defaultDay, defaultDay);
            if (value instanceof BigDecimal) {
               value2 = (BigDecimal)value;
               value2 = value2.movePointLeft(5 - defaultReportDataTT);
               // 只保留decimalsTTReport位小数
               value2 = value2.setScale(decimalsTTReport, BigDecimal.ROUND_HALF_UP);
               setReportData0(value2);
            } else if (value instanceof String) {
               setReportTextData0((String)value);
            }
         }
      }
   }

   // 引用文本列(根据rptcol,文本列采用文本Sql save.
   private boolean isTextTypeCol() {
      // Looks up the current report and column in cacheReportColInfo, and the first matching row
      // decides. The column is text only when its attr is a Number with bit 1 set. A missing
      // cache, a column id of 0 or below, or no current report give false.
      if (cacheReportColInfo == null  || defaultReportCol <= 0 || defaultReportId == null)
         return false;
      for (int i = 0; i < cacheReportColInfo.length; i++) {
         if (defaultReportCol == ((Number)cacheReportColInfo[i][1]).intValue()
                    && defaultReportId.equals(cacheReportColInfo[i][0])) {
            if (cacheReportColInfo[i][3] instanceof Number
                       && (((Number)cacheReportColInfo[i][3]).intValue() & 1) != 0)
               return true;
            return false;
         }
      }
      return false;
   }

   /**
    * Evaluates every compiled cell formula of the current report for the current corp and stores
    * the results. Cells are retried in passes until a pass resolves none, so a formula can read
    * cells that come later in the list. Cells still pending after that are reported as possible
    * circular references. Results go to the database, to reportDataCache with flags 0x80, or as
    * text for text columns.
    */
   private void executeReportCell()
   throws SQLException {
      // 清除闭合标志(保存地址->闭合标志)
      for (int i = 0; i < cacheReportCellInfo.length; i++) {
         // Column 6 gets the compiled address as the pending mark; cells without an address stay
         // null and are never evaluated.
         if (defaultReportId.equals(cacheReportCellInfo[i][0])) {
            cacheReportCellInfo[i][6] = cacheReportCellInfo[i][5];
         }
      }

      // Bits 8 and 9 of flags select subsidiary mode and are passed to ErpReportApp.loadSubCorps
      // when no private list exists. In that mode each cell formula runs once per listed corp, and
      // the results are summed.
      int subcorpFlag = (flags >> 8) & 3;
      String[] subcorps = null;
      if (subcorpFlag != 0) {
         String s = privateSubCorps != null
                   ? (String)privateSubCorps.get(defaultCorpId)
                   : null;
         if (s == null)
            s = ErpReportApp.loadSubCorps(defaultCorpId,
                                          getCacheAllSubCorps(),
                                          subcorpFlag);
         subcorps = Utilities.splitString(s, ',');
      }

      // 1.没有实际公式,只能是引用。
      // 2.有实际公式,计算之后看是否引用了还没有计算的。
      int changes;   // 单元闭合结果标志
      // changes counts the cells resolved in a pass. Each pass either resolves at least one
      // pending cell or ends the loop, so there is at most one more pass than there are pending
      // cells.
      do {
         changes = 0;  // 初始化
         for (int i = 0; i < cacheReportCellInfo.length; i++) {
            if (!defaultReportId.equals(cacheReportCellInfo[i][0]) || cacheReportCellInfo[i][6] == null)
               continue;

            // The bar only moves forward across passes, and cancellation is checked for every
            // evaluated cell.
            if (progressBar != null && i > progressBar.getProgressValue())
               progressBar.setProgressValue(i);
            progressBar.isProgressCenceled("终止？", true);
            defaultReportRow = ((Number)cacheReportCellInfo[i][1]).intValue();
            defaultReportCol = ((Number)cacheReportCellInfo[i][2]).intValue();

            // 清除余额改变标志
            for (int j = 0; j < 26; j++)
               balanceDataCode[j] = null;

            exprValue = null;      // 需要清除缺省值,因为引用余额的代码
            // Reset so that this cell's own evaluation decides whether it must wait.
            countNotFoundCells = 0;

            if (subcorps != null) {
               // 对于一个单位对应多个单位的，逐个单位计算值
               String corpid0 = defaultCorpId;
               // defaultCorpId is switched to each subsidiary during evaluation and restored in
               // finally, even when a formula throws or the Excel check returns early.
               try {
                  // Subsidiary results are added as fixed-point values times 10000 and divided
                  // back at the end: 1.5 and 2.25 give 15000 + 22500 = 37500, stored as 3.75.
                  long total = 0;
                  for (int j = 0; j < subcorps.length; j++) {
                     exprValue = null;
                     defaultCorpId = subcorps[j];
                     if (cacheReportCellInfo[i][3] != null) {
                        String sql = cacheReportCellInfo[i][3].toString().trim();
                        // 只限处理定点的单元格
                        if ((flags & 0x1000) > 0 && sql.length() > 0) {
                           if (excelApp == null)
                              openExcelApp();
                           if (excelApp == null) {
                              Message.showErrorDialog("没有定义Excel文件名或Sheet名");
                              return;
                           }
                           exprValue = excelApp.getCellValue(sql);
                        } else
                           execute(((Number)cacheReportCellInfo[i][5]).intValue(), -1, true);
                     }
                     // 只能处理Number结果
                     if (exprValue instanceof Number) {
                        total += ((Number)exprValue).doubleValue() * 10000;
                     }
                  }
                  // A zero total leaves exprValue as the last subsidiary's evaluation set it.
                  if (total != 0) {
                     this.exprValue = new Double((double)total / 10000);
                  }
               } finally {
                  defaultCorpId = corpid0;
               }
            } else {
               // Same Excel or formula evaluation as above, this time for the corp itself.
               if (cacheReportCellInfo[i][3] != null) {
                  String sql = cacheReportCellInfo[i][3].toString().trim();
                  // 只限处理定点的单元格
                  if ((flags & 0x1000) > 0 && sql.length() > 0) {
                     if (excelApp == null)
                        openExcelApp();
                     if (excelApp == null) {
                        Message.showErrorDialog("没有定义Excel文件名或Sheet名");
                        return;
                     }
                     exprValue = excelApp.getCellValue(sql);
                  } else
                     execute(((Number)cacheReportCellInfo[i][5]).intValue(), -1, true);
               }
            }

            // The cell counts as resolved only if none of the cells it referenced was still
            // pending; otherwise it keeps its mark and is retried in the next pass.
            if (countNotFoundCells == 0) {
               cacheReportCellInfo[i][6] = null;   // OK
               changes++;
               // Any Number is first converted to BigDecimal so that it is scaled to 4 places half
               // up below; 2.00005 becomes 2.0001.
               if (exprValue instanceof Number) {
                  Number n = (Number)exprValue;
                  exprValue = Type.toNumber(n, BigDecimal.class);
               }
               BigDecimal value = null;
               String valueText = null;
               boolean textTypeCol = isTextTypeCol();
               if (textTypeCol) {
                  valueText = exprValue != null ? exprValue.toString() : null;
               } else if (exprValue instanceof BigDecimal) {
                  value = ((BigDecimal)exprValue).setScale(4, BigDecimal.ROUND_HALF_UP);
               } else if (exprValue != null) {
                  // A non-numeric result in a numeric column is marked resolved but not saved.
                  continue;
               }

               // In subsidiary mode a zero or null total saves nothing. Otherwise flags bit 0x10
               // must be set, or a RuntimeException is thrown. The saved value is the stored value
               // minus the total, or the negated total when nothing numeric is stored, so stored
               // 10.0000 and total 3.7500 give 6.2500.
               if (subcorpFlag > 0) {
                  if (value == null || value.signum() == 0)
                     continue;
                  if ((flags & 0x10) == 0) { // 不是浮动数据
                     throw new RuntimeException();
                  }
                  // 用浮动数据的本来单元与公式计算结果相减
                  Object fvalue = getReportData0(defaultReportDataTT,
                                             defaultReportId, defaultCorpId,
                                             defaultReportRow, defaultReportRow,
                                             defaultReportCol, defaultReportCol,
                                             defaultYear, defaultMonth, defaultMonth,
                                             defaultDay, defaultDay);
                  if (fvalue instanceof BigDecimal)
                     value = ((BigDecimal)fvalue).subtract(value);
                  else
                     value = value.negate();
               }

               // In cache mode text columns are skipped, and numeric values go to reportDataCache
               // instead of the database.
               if (textTypeCol) {
                  if ((flags & 0x80) != 0) { // 暂时不保存,只是缓存
                     continue;
                  }
                  setReportTextData0(valueText);
               } else if ((flags & 0x80) != 0) { // 暂时不保存,只是缓存
                  // Created on first use; a null value removes its key, so the cache holds no
                  // nulls.
                  if (reportDataCache == null)
                     reportDataCache = new Hashtable();
                  String key = Tac.keyReportDataCached(defaultReportDataTT,
                                                       defaultReportId, defaultCorpId,
                                                       defaultYear, defaultMonth, defaultDay,
                                                       defaultReportRow, defaultReportCol);
                  if (value == null)
                     reportDataCache.remove(key);
                  else
                     reportDataCache.put(key, value);
               } else {
                  Message.debugPrintln(new StringBuffer().append("data=").append(value).toString());
                  setReportData0(value);

                  // writeACode adds a text entry listing the balance codes recorded by the
                  // evaluation, with slot 0 as a and slot 2 as c. This gives parts like "a:X"
                  // joined by Utilities.strcat behind "code="; with no codes the text is written
                  // as null.
                  if (writeACode) {
                     String codes = null;
                     for (int codeTo = 0; codeTo < 26; codeTo++) {
                        if (balanceDataCode[codeTo] != null)
                           codes = Utilities.strcat(codes, new StringBuffer()
                                                 .append((char)(codeTo + 'a'))
                                                 .append(':').append(balanceDataCode[codeTo])
                                                 .toString());
                     }
                     Message.debugPrintln(new StringBuffer().append("codes=").append(codes).toString());
                     setReportTextData0((codes != null) ? new StringBuffer().append("code=")
                                                                            .append(codes)
                                                                            .toString()
                                                        : null);
                  }
               }
            }
         }
      } while (changes != 0);
      // 统计循环引用的
      for (int i = 0; i < cacheReportCellInfo.length; i++) {
         // Any cell still marked after the last pass never had all of its references settle, and
         // each one is printed with its row and column.
         if (!defaultReportId.equals(cacheReportCellInfo[i][0]) || cacheReportCellInfo[i][6] == null)
            continue;
         int row = ((Number)cacheReportCellInfo[i][1]).intValue();
         int col = ((Number)cacheReportCellInfo[i][2]).intValue();
         Message.out.println(new StringBuffer()
                              .append("报表 ")
                              .append(defaultReportId)
                              .append(" 第 ")
                              .append(row)
                              .append(" 行,第 ")
                              .append(col)
                              .append(" 列:单元公式可能循环引用")
                              .toString());
      }
   }

   // 生成报表数据
   public static void genReportData(String formula, String formulaE, int flags,
                                    int formulaMask, int reportTT, int year,
                                    int month, int day,
                                    String[] rptidList,
                                    String[] corpidList)
   throws SQLException, IOException {
      // One instance per call, so the caches and counters do not outlive this generation.
      ErpReportGenerate rgen = new ErpReportGenerate(formula, formulaE, flags,
                                                     formulaMask, reportTT, year,
                                                     month, day, rptidList,
                                                     corpidList);
      rgen.genReportData();
   }

   // 生成报表数据,返回校验错误数
   public static int verifyReportData(String formula, String formulaE, int flags,
                                      int formulaMask, int reportTT, int year,
                                      int month, int day,
                                      String[] rptidList,
                                      String[] corpidList)
   throws SQLException, IOException {
      ErpReportGenerate rgen = new ErpReportGenerate(formula, formulaE, flags,
                                                     formulaMask, reportTT, year,
                                                     month, day, rptidList,
                                                     corpidList);
      rgen.genReportData();
      // Counts failed verify formulas and promptReportError calls across all reports and corps.
      return rgen.countReportVerifyError;
   }

   // 生成报表数据(报表号、单位号以逗号分隔)
   public static void genReportData(String formula, String formulaE, int flags,
                                    int formulaMask, int reportTT, int year,
                                    int month, int day,
                                    String rptidList,
                                    String corpidList)
   throws SQLException, IOException {
      // Splits both lists on commas and delegates to the array version.
      genReportData(formula, formulaE, flags, formulaMask, reportTT, year, month, day,
                             Utilities.splitString(rptidList, ','),
                             Utilities.splitString(corpidList, ','));
   }

   // 生成报表数据,数据放在浮动列表cache
   public static Hashtable persGenReportData(String formula, String formulaE, int flags,
                                    int formulaMask, int reportTT, int year,
                                    int month, int day,
                                    String rptidList,
                                    String corpidList)
   throws SQLException, IOException {
      // Forces flags bits 0x80 and 0x40. Bit 0x80 makes executeReportCell keep numeric results in
      // reportDataCache without writing them, and text columns are not saved either. The returned
      // table is whatever getReportDataCache yields after the run.
      ErpReportGenerate rgen = new ErpReportGenerate(formula, formulaE, flags|0xc0,
                                                     formulaMask, reportTT, year,
                                                     month, day,
                                                     Utilities.splitString(rptidList, ','),
                                                     Utilities.splitString(corpidList, ','));
      rgen.genReportData();
      return rgen.getReportDataCache();
   }

   // 生成报表数据,返回校验错误数(报表号、单位号以逗号分隔)
   public static int verifyReportData(String formula, String formulaE, int flags,
                                      int formulaMask, int reportTT, int year,
                                      int month, int day,
                                      String rptidList,
                                      String corpidList)
   throws SQLException, IOException {
      // Splits both lists on commas and delegates to the array version, which returns the error
      // count.
      return verifyReportData(formula, formulaE, flags, formulaMask, reportTT, year, month, day,
                             Utilities.splitString(rptidList, ','),
                             Utilities.splitString(corpidList, ','));
   }
   /////////////////////////初始或者中间计算机制/////////////////////////

   // 数值都乘于10000之后

   private static void listTTReportRule(int level, int row, int col, Vector owner) {
      // Prints each node that has a row and column as its level, its own cell and its signed
      // terms: level 1, row 3, col 2 with terms (1,2) and negated (2,2) gives "1:B3=+B1-B2". A
      // call with row or col 0 prints nothing for itself, and each child is listed one level
      // deeper.
      if (owner == null)
         return;
      if (row > 0 && col > 0) {
         String line = new StringBuffer().append(level).append(':')
                                   .append((char)('A' + col - 1)).append(row).append("=").toString();
         for (int i = 0; i < owner.size(); i++) {
            TTReportRuleCell c2 = (TTReportRuleCell)owner.elementAt(i);
            line += new StringBuffer().append(c2.neg ? "-" : "+")
                                            .append((char)('A' + c2.col - 1)).append(c2.row).toString();
         }
         Message.out.println(line);
      }
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c2 = (TTReportRuleCell)owner.elementAt(i);
         listTTReportRule(level + 1, c2.row, c2.col, c2.subCell);
      }
   }

   /**
    * Matches only nodes inside nested subCell lists, never entries of firstOwner itself. It
    * searches depth first and returns the first node with c's row and col.
    */
   private static TTReportRuleCell findTTReportRuleCell(TTReportRuleCell c, Vector owner, Vector firstOwner) {
      if (owner == null)
         return null;
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c2 = (TTReportRuleCell)owner.elementAt(i);
         // 不能第一级自引用,只能发现循环引用(引用别的)
         if (firstOwner != owner && c.row == c2.row &&
             c.col == c2.col)
             return c2;
         TTReportRuleCell r = findTTReportRuleCell(c, c2.subCell, firstOwner);
         if (r != null)
            return r;
      }
      return null;
   }

   /**
    * Folds top-level rules into one tree: if a top-level cell also appears as a term below, that
    * term takes over its children and the top-level entry is removed. Rules A3=A1+A2 and A5=A3+A4
    * become one tree in which A5's term A3 has children A1 and A2. i is not advanced after a
    * removal because the next entry has moved into slot i.
    */
   private static void regularizationTTReportRule(Vector owner) {
      if (owner == null)
         return;
      for (int i = 0; i < owner.size(); ) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         TTReportRuleCell c2 = findTTReportRuleCell(c, owner, owner);
         if (c2 != null) {
            // A matched term that already had children has them replaced, and the message names a
            // cell used as a reference in several places.
            if (c2.subCell != null)
               Message.out.println("单元:["+ c2.row + ","+ c2.col + "]:多处作为参照单元");
            // 参照单元改用该单元的下属单元,并去掉该单元
            c2.subCell = c.subCell;
            owner.removeElementAt(i);
            continue;
         }
         i++;
      }
   }

   // 加载报表计算规则单元的数值
   private void loadTTReportRuleValue(Vector owner) {
      // Recursively fills value from data type 0, and ttValue and ottValue from the current type,
      // for every node. Numbers are shifted 4 places into a long, with the sign flipped for
      // subtracted terms, so a child list sums to its parent's formula result. 12.34567 becomes
      // 123456, or -123456 when neg. Non-numeric or missing data counts as 0.
      if (owner == null)
         return;
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         Object value = getReportData0(0, c.row, c.col);
         if (value instanceof BigDecimal) {
            // 原始数值,减项取负值
            c.value = c.neg
                          ? ((BigDecimal)value).negate().movePointRight(4).longValue()
                          : ((BigDecimal)value).movePointRight(4).longValue();
         } else {
            c.value = 0;
         }
         value = getReportData0(defaultReportDataTT, c.row, c.col);
         if (value instanceof BigDecimal) {
            c.ttValue
               = c.ottValue   // 原始，备份
                 = c.neg
                     ? ((BigDecimal)value).negate().movePointRight(4).longValue()
                     : ((BigDecimal)value).movePointRight(4).longValue();
         } else {
            c.ttValue = c.ottValue = 0;
         }
         loadTTReportRuleValue(c.subCell);
      }
   }

   /**
    * Marks every node whose cell has attr bit 2 in the current report as not adjustable. The
    * lookup table keyed "row-col" is built by the top call, when disableCell is null, and passed
    * down the recursion, so it is built once.
    */
   private void loadTTReportRuleModiDisable(Vector owner, Hashtable disableCell) {
      if (owner == null)
         return;
      if (disableCell == null) {
         disableCell = new Hashtable();
         for (int i = 0; i < cacheReportCellInfo.length; i++) {
            Object attr = cacheReportCellInfo[i][7];
            if (cacheReportCellInfo[i][0].equals(defaultReportId)
                       && attr instanceof Number
                       && (((Number)attr).intValue() & 2) != 0) {
               disableCell.put(new StringBuffer().append(cacheReportCellInfo[i][1]).append('-')
                                                 .append(cacheReportCellInfo[i][2]).toString(), Boolean.TRUE);
            }
         }
      }
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         if (disableCell.get(new StringBuffer().append(c.row).append('-').append(c.col)
                                               .toString()) != null) {
            c.modiDisable = true;
            if (MainApp.isDebug)
               Message.out.println(new StringBuffer().append("modiDisable:")
                                          .append(c.row).append('-').append(c.col).toString());
         }
         loadTTReportRuleModiDisable(c.subCell, disableCell);
      }
   }

   /**
    * Recursively writes back only the nodes whose ttValue moved during adjustment, restoring the
    * original sign at scale 4. A ttValue of -123456 on a neg node is saved as 12.3456, and 0 is
    * saved as null.
    */
   private void saveTTReportRuleValue(Vector owner) {
      if (owner == null)
         return;
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         if (c.ttValue != c.ottValue) {
            if (MainApp.isDebug)
               Message.out.println(new StringBuffer().append("修正：[")
                                                     .append(c.row).append(',').append(c.col).append("],")
                                                     .append(c.ottValue).append("=>").append(c.ttValue)
                                                     .toString());
            setReportData0((c.ttValue != 0 ? new BigDecimal(BigInteger.valueOf(
                                                  (c.neg ? -c.ttValue : c.ttValue)),
                                                      4) : null), defaultReportDataTT, c.row, c.col);
         }
         saveTTReportRuleValue(c.subCell);
      }
   }

   // 把容许调整的差值分摊到需要调整的表格上
   private static void modifyTTReportRuleValue(Vector owner, long modiValue, int maxOf,
                                               Vector firstOwner, long scaleTTDevide) {
      // Makes the signed ttValues of one child list add up to modiValue, the parent's value, then
      // recurses into each child. The gap is closed in steps of at most maxOf. Each step goes to
      // one adjustable child, chosen by comparing its rounded value times scaleTTDevide with its
      // base value. With no adjustable child the gap is left as it is.
      if (owner == null)
         return;
      long total = 0;
      if (MainApp.isDebug)
         Message.out.println(new StringBuffer().append("目标结果=").append((double)modiValue / scaleTTDevide).toString());

      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         total += c.ttValue;
      }
      long delta = modiValue - total;
      // When the sum is too large, take from the child whose rounded value exceeds its base value
      // the most. With maxOf 100, children 333400, 333400 and 333300 against target 1000000 give
      // delta -100, so one step of 100 lowers the child with the largest excess.
      if (delta < 0) {
         while (delta < 0) {
            long d = -delta;
            if (d > maxOf)
               d = maxOf;
            TTReportRuleCell c = null;
            long maxDelta = 0;
            for (int i = 0; i < owner.size(); i++) {
               TTReportRuleCell c2 = (TTReportRuleCell)owner.elementAt(i);
               if (c2.modiDisable)
                  continue;
               // 选择基本单位与万分位之间的正差最大的
               long deltaC2 = c2.ttValue * scaleTTDevide - c2.value;
               if (c == null) {
                  c = c2;
                  maxDelta = deltaC2;
               } else if (deltaC2 > maxDelta) {
                  c = c2;
                  maxDelta = deltaC2;
               }
            }
            // A list where every child is marked not adjustable ends the loop and keeps the
            // difference.
            if (c == null) {
               break;
            } else {
               // The new value is written through firstOwner, so every node with the same row and
               // col across the whole tree is updated, not just c. The next choice in this loop
               // sees the changed value.
               updateNewTTReportRuleValue(firstOwner, c.row, c.col, c.ttValue - d);
               delta += d;
               if (MainApp.isDebug)
                  Message.out.println(new StringBuffer().append("Cell[")
                                                     .append(c.row).append(',').append(c.col).append("]减少 ")
                                                             .append((double)d / scaleTTDevide).toString());
            }
         }
      } else if (delta > 0) {
         // When the sum is too small, raise the child whose rounded value falls furthest below its
         // base value, again by at most maxOf per step. Three children of 333300 against target
         // 1000000 give delta 100 and one step.
         while (delta > 0) {
            long d = delta;
            if (d > maxOf)
               d = maxOf;
            TTReportRuleCell c = null;
            long maxDelta = 0;
            for (int i = 0; i < owner.size(); i++) {
               TTReportRuleCell c2 = (TTReportRuleCell)owner.elementAt(i);
               if (c2.modiDisable)
                  continue;
               // 选择基本单位与万分位之间的差最小的
               long deltaC2 = c2.ttValue * scaleTTDevide - c2.value;
               if (c == null) {
                  c = c2;
                  maxDelta = deltaC2;
               } else if (deltaC2 < maxDelta) {
                  c = c2;
                  maxDelta = deltaC2;
               }
            }
            if (c == null) {
               break;
            } else {
               updateNewTTReportRuleValue(firstOwner, c.row, c.col, c.ttValue + d);
               delta -= d;
               if (MainApp.isDebug)
                  Message.out.println(new StringBuffer().append("Cell[")
                                                     .append(c.row).append(',').append(c.col).append("]增大 ")
                                                             .append((double)d / scaleTTDevide).toString());
            }
         }
      }

      // Once this list matches, each child's own list is fitted to that child's updated value.
      modifyTTReportRuleValue(owner, maxOf, firstOwner, scaleTTDevide);
   }

   /**
    * For every node in owner, its children are fitted to that node's value with the sign of a
    * subtracted term undone, since the terms must reach the cell's own value.
    */
   private static void modifyTTReportRuleValue(Vector owner, int maxOf, Vector firstOwner,
                                               long scaleTTDevide) {
      if (owner == null)
         return;
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         modifyTTReportRuleValue(c.subCell, c.neg ? -c.ttValue : c.ttValue, maxOf,
                                 firstOwner, scaleTTDevide);
      }
   }

   /**
    * Sets ttValue on every node with this row and col anywhere under owner, since one cell may
    * appear more than once in the tree.
    */
   private static void updateNewTTReportRuleValue(Vector owner, int row, int col, long newValue) {
      if (owner == null)
         return;
      for (int i = 0; i < owner.size(); i++) {
         TTReportRuleCell c = (TTReportRuleCell)owner.elementAt(i);
         if (c.row == row && c.col == col) {
            c.ttValue = newValue;
         }
         updateNewTTReportRuleValue(c.subCell, row, col, newValue);
      }
   }

   /**
    * Read once when the class loads; bit 8 of application option 125 turns on writing balance
    * codes as cell text.
    */
   private static boolean writeACode = (MainApp.getAppIntOption(125, 10) & 8) != 0;

   private final String formula;
   private final String formulaE;
   private final int flags;
   private final int formulaMask;
   private final String[] rptidList;
   private final String[] corpidList;
   private final String tableName;
   private final String sqlFromWhere;
   private final String sqlWhere;
   /**
    * Divisor 1, 1000 or 10000, set by the constructor from the data type.
    */
   final long scaleTTDevide;
   private final Object[][] cacheReportInfo;   // f(formula,rptname)
   private final Object[][] cacheCorpInfo;
   /**
    * Current report and corp positions, kept as fields so that yaccParse and the messages can read
    * them during the loops.
    */
   private int iReport;
   private int iCorp;
   private final Object[][] cacheReportCellInfo;   // f(rptid,rpcol)
   private final Object[][] cacheReportColInfo;
   /**
    * Filled on first use; null means not loaded yet.
    */
   private Object[][] cacheAllSubCorps;
   private Object[][] cacheRowInfo;
   private Object[][] cacheColInfo;
   /**
    * 0 when formulaMask leaves it out; genReportData runs it only when it is positive.
    */
   private int addrStartExpr;        // 启动公式的地址
   /**
    * 0 when formulaMask leaves it out; it is run per corp only when positive.
    */
   private int addrVerifyExpr;       // 校验公式的地址
   private final byte[] endCode = { 31 }; // 公式代码结束符
   private int countReportVerifyError = 0;   // 生成报表校验错误数
   private int countSingleReportVerifyError = 0;   // 生成单个报表错误数
   /**
    * Set to 2 before each verify formula and read afterwards to choose the message: 2 full, 1
    * short, other values none.
    */
   public int verifyErrorPrompt;
   /**
    * Created in genReportData; executeReportCell also checks it for null.
    */
   ProgressBar progressBar;

   /**
    * Workbook for the current corp, or null; it is closed at the end of each corp.
    */
   MSExcelApp excelApp;
   String excelFileName;
   String excelTblName;

   /**
    * Incremented by isReportCellNotFound and reset before each cell evaluation.
    */
   private int countNotFoundCells;
   /**
    * Also sets the adjustment step f: 2 decimals give steps of 100 in units of 1/10000.
    */
   int decimalsTTReport = 2;    // 万分位报表显示小数位（默认2位)
}
