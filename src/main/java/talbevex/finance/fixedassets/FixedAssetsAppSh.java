/*
 * Builds four fixed-asset reports from fa_card: an asset register shown as a grid, the same
 * register sent to a print preview, a per-asset detail ledger printed one asset at a time, and an
 * interactive master-detail ledger. Each public method first runs a condition dialog, reads the
 * chosen periods from the static DialogPanel.dateValue, and checks them against the period range
 * in monthlogb, whose last row's flag bit 4 marks that period as closed. Periods are compared as
 * integer keys (year-1900)*16+month. When department-level bookkeeping is on, every query is also
 * limited to the configured department code prefixes. The class has no fields; its settings come
 * from static members of FixedAssetsApp, MainApp and ErpdataConfig.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.MasterLinkDescriptor;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.print.PrinterException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.print.Print;
import melrarix.print.PrintFormat;
import melrarix.table.CodeNameHashtable;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class FixedAssetsAppSh {

    /**
     * Not instantiable; every entry point is static.
     */
    private FixedAssetsAppSh() {
    }

    /**
     * Doubles each single quote so the value can sit inside a '...' SQL literal, e.g. ab'c becomes
     * ab''c. Null passes through as null, which string concatenation then renders as the text
     * null.
     */
    private static String quoteLiteral(String s) {
	return s == null ? null : s.replace("'", "''");
    }

    /**
     * Shows the asset register for the chosen period range in an internal frame. It returns
     * silently when the dialog is cancelled or no date was picked. It shows a message and returns
     * when monthlogb is empty, when the start period is after the last logged period or before the
     * first, when the start is the last period but that period isn't closed, or when no register
     * rows match. Each fa_card record with status 2, 4, 5 or 21 yields one row, and status 17
     * yields up to two; decreases are stored negative, so column sums give the net change.
     */
    public static final void queryCardLoginBookSh() throws DataSetException,
	    SQLException {
	if (!FixedAssetsDialog.askForCardLoginBookConditionSh()) {
	    return;
	}
	// Builds a parenthesised OR of LIKE prefix tests from the comma-separated curBCodeLimit, e.g.
	// "01,02" gives (bcode like'01%'or bcode like'02%'), while a null or empty limit matches every
	// code. When getKeepVouByBCodeLevl() is 0 or less it stays empty and is never appended to a
	// query.
	String bcodecon = new String();
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    String bcodes = new String();
	    bcodes = ErpdataConfig.getCurrentConfig().curBCodeLimit;
	    if (bcodes != null && bcodes.length() > 0) {
		bcodecon = "(";
		String[] bc = Utilities.splitString(bcodes, ',');
		for (int i = 0; i < bc.length; i++) {
		    if (i == 0) {
			bcodecon += "bcode like'" + bc[i] + "%'";
		    } else {
			bcodecon += "or bcode like'" + bc[i] + "%'";
		    }
		}
		bcodecon += ")";
	    } else {
		bcodecon += "(bcode like '%')";
	    }
	}
	// These are the SQL expressions for flags modulo 4, 2 and 8 as built by JDBC.sqlModFunction; a
	// monthlogb row is kept unless all three residues are equal, e.g. flags 0 gives 0,0,0 and is
	// dropped, flags 4 gives 0,0,4 and is kept.
	String moda = JDBC.sqlModFunction("flags", 4);
	String modb = JDBC.sqlModFunction("flags", 2);
	String modc = JDBC.sqlModFunction("flags", 8);
	String sqllen = "select * from monthlogb where (" + modb + "<>" + moda
		+ " or " + moda + "<> " + modc + ") ";
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    sqllen += " and " + bcodecon;
	}
	sqllen += " order by year,month";
	if (MainApp.isDebug)
	    Message.out.println("mlogsql=" + sqllen);
	// Rows are ordered by year and month, so row 0 gives the first logged period and the last row
	// the latest one; the code reads year from column 0, month from column 1 and the flags from
	// column 3.
	Object[][] objLenScrn = JDBC.sqlSelect3((Connection) null, sqllen);
	int[] cwyearmonth = new int[2];
	// With no monthlogb rows there is no period range to check against, so the user is told to run
	// the initial setup first.
	if (objLenScrn.length <= 0) {
	    JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!",
		    "提示", JOptionPane.INFORMATION_MESSAGE);
	    return;
	} else {
	    // The dialog leaves the chosen periods here: indexes 0 and 1 hold the start year and
	    // month, indexes 3 and 4 the end year and month.
	    int[] ymd = DialogPanel.dateValue;
	    if (ymd == null)
		return;
	    int cwrows = objLenScrn.length;
	    int syear = ((Number) objLenScrn[0][0]).intValue();
	    int smonth = ((Number) objLenScrn[0][1]).intValue();
	    int cyear = ((Number) objLenScrn[cwrows - 1][0]).intValue();
	    int cmonth = ((Number) objLenScrn[cwrows - 1][1]).intValue();// 最后关帐期间!
	    int temstatu = ((Number) objLenScrn[cwrows - 1][3]).intValue();
	    // Only bit 4 of the last row's flags decides whether that period counts as closed, e.g.
	    // flags 5 sets it and flags 3 does not.
	    boolean statu = (temstatu & 4) == 4;// 如果该记录有关帐标记则表示已关帐，statu为true!
	    int year = statu ? (cmonth != 12 ? (cyear) : (cyear + 1)) : (cyear);
	    int month = statu ? (cmonth != 12 ? (cmonth + 1) : 1) : (cmonth);// 确定要查询期间对应的年月字段!
	    cwyearmonth[0] = cyear;
	    cwyearmonth[1] = cmonth;
	    int cwrbyear;
	    int cwrbmonth;// 最后记账期间对应的相邻的年月字段!
	    cwrbyear = (cwyearmonth[1] != 12) ? (cwyearmonth[0])
		    : (cwyearmonth[0] - 1);
	    cwrbmonth = (cwyearmonth[1] != 12) ? (cwyearmonth[1] - 1) : 1;
	    if (MainApp.isDebug)
		Message.out.println("ymd[0]=" + ymd[0] + ",ymd[1]=" + ymd[1]
			+ ",cyear=" + cyear + ",cmonth=" + cmonth);
	    // The start period must lie between the first and last logged periods, and if it equals
	    // the last period that period must already be closed; each failure shows a message and
	    // returns. The end period is not checked here.
	    if (ymd[0] > cyear || ((ymd[0] == cyear) && ymd[1] > cmonth)) {
		JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    } else if (ymd[0] < syear
		    || ((ymd[0] == syear) && (ymd[1] < smonth))) {
		JOptionPane.showMessageDialog(null, "输入的日期小于建卡日期！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    } else if (ymd[0] == cyear && ymd[1] == cmonth && !statu) {
		JOptionPane.showMessageDialog(null, "本月还未记帐！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    }
	    // period keys are (year-1900)*16+month
	    int m1 = (ymd[0] - 1900) * 16 + ymd[1];
	    // Because a month never exceeds 12, the factor 16 leaves gaps but keeps keys in calendar
	    // order: December 2022 is 122*16+12 = 1964 and January 2023 is 123*16+1 = 1969.
	    int m2 = (ymd[3] - 1900) * 16 + ymd[4];
	    // Selects records with keys from m1 to m2 inclusive. Statuses 2, 4, 5 and 21 must have a
	    // bcode starting with sCorpPle, while status 17 qualifies if either its bcode or its wunit
	    // does, so transfers in both directions are picked up. The loop below reads these twelve
	    // columns by position, so their order here matters.
	    String sqlmb = "select year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue,ocode,wunit from fa_card where "
		    + "((year-1900)*16+month>="
		    + m1
		    + " and (year-1900)*16+month<="
		    + m2
		    + ") and (((status=2 or status=4 or status=5 or status=21) and (bcode like '"
		    + FixedAssetsApp.sCorpPle
		    + "%')) "
		    + "or (status=17 and (bcode like '"
		    + FixedAssetsApp.sCorpPle
		    + "%' or wunit like '" + FixedAssetsApp.sCorpPle + "%'))) ";
	    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
		sqlmb += " and " + bcodecon;
	    }
	    sqlmb += " order by year,month,status,bcode,fcode";
	    Object[][] objLog = JDBC.sqlSelect3((Connection) null, sqlmb);
	    if (objLog.length <= 0) {
		JOptionPane.showMessageDialog(null, ymd[0] + "年" + ymd[1]
			+ "月没有登记资产！");
		return;
	    }
	    // The dataset mirrors the selected columns except that status is replaced by a text digest
	    // column.
	    TableDataSet dataSet = new TableDataSet();
	    dataSet.addColumn("year", "年", Variant.INT); // "year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue"
	    dataSet.addColumn("month", "月", Variant.INT);
	    dataSet.addColumn("fcode", "资产编号", Variant.STRING);
	    dataSet.addColumn("fname", "资产名称", Variant.STRING);
	    dataSet.addColumn("model", "型号", Variant.STRING);
	    dataSet.addColumn("digest", "摘要", Variant.STRING);
	    dataSet.addColumn("bcode", "部门", Variant.STRING);
	    dataSet.addColumn("qunit", "单位", Variant.STRING);
	    dataSet.addColumn("qty", "数量", Variant.BIGDECIMAL);
	    dataSet.addColumn("ovalue", "原值", Variant.BIGDECIMAL);
	    dataSet.open();
	    GridTable gtable = new GridTable();
	    gtable.setRwFlags(1, true);
	    // Grid column names match the dataset column names, which is how setDataSet binds them
	    // later.
	    gtable.addColumns(new String[] { "year", "month", "fcode", "fname",
		    "model", "digest", "bcode", "qunit", "qty", "ovalue" },
		    new String[] { "年", "月", "资产编号", "资产名称", "型号", "摘要", "部门",
			    "单位", "数量", "原值" });
	    int lenMan = objLog.length;
	    Object ocodeo = null;
	    for (int i = 0; i < lenMan; i++) {
		// Both lookup values are reset for every record, so a previous record's fa_ocode name
		// cannot carry over into this row.
		ocodeo = null;
		String ocname = null;
		int iStatus = ((Number) objLog[i][5]).intValue();
		// Only status 2 records have their ocode looked up in fa_ocode; for status 17 ocodeo stays
		// null, so ocname ends null. The name is used only as the digest of status 2 rows.
		if (iStatus == 2 || iStatus == 17) {
		    if (iStatus == 2) {
			ocodeo = objLog[i][10];
		    }
		    if (ocodeo != null) {
			StringBuffer buffer = new StringBuffer();
			buffer
				.append("select oname from fa_ocode where ocode='");
			buffer.append(ocodeo.toString());
			buffer.append("'");
			ocname = JDBC.sqlSelectString((Connection) null, buffer.toString());
		    } else {
			ocname = null;
		    }
		}
		// A transfer is matched twice against sCorpPle followed by *: a match on bcode adds a
		// positive transfer-in row, and a match on wunit adds a transfer-out row that uses wunit
		// as its department and negated amounts. The two tests are independent, so one record can
		// add two rows.
		if (iStatus == 17) { // 部门转移
		    String deptno = FixedAssetsApp.sCorpPle;
		    deptno = deptno + "*";
		    if (Utilities.like(objLog[i][6].toString(), deptno) == true) { // 转入
			dataSet.insertRow(false);
			dataSet
				.setInt("year",
					((Number) objLog[i][0]).intValue());
			dataSet.setInt("month",
				((Number) objLog[i][1]).intValue());
			dataSet.setString("fcode", objLog[i][2].toString());
			dataSet.setString("fname", objLog[i][3].toString());
			dataSet
				.setString("model",
					objLog[i][4] != null ? objLog[i][4]
						.toString() : null);
			dataSet
				.setString("bcode",
					objLog[i][6] != null ? objLog[i][6]
						.toString() : null);
			dataSet
				.setString("qunit",
					objLog[i][7] != null ? objLog[i][7]
						.toString() : null);
			dataSet.setString("digest", "部门转入");
			// A null quantity or value becomes zero here. new BigDecimal(double) keeps the exact
			// binary value of the double, so a stored 0.1 arrives as a long expansion rather than
			// exactly 0.1.
			dataSet
				.setBigDecimal("qty",
					objLog[i][8] != null ? new BigDecimal(
						((Number) objLog[i][8])
							.doubleValue())
						: new BigDecimal(0));
			dataSet
				.setBigDecimal(
					"ovalue",
					objLog[i][9] != null ? new BigDecimal(
						((Number) objLog[i][9])
							.doubleValue())
						: new BigDecimal(0));
		    }
		    if (Utilities.like(objLog[i][11].toString(), deptno) == true) { // 转出
			dataSet.insertRow(false);
			dataSet
				.setInt("year",
					((Number) objLog[i][0]).intValue());
			dataSet.setInt("month",
				((Number) objLog[i][1]).intValue());
			dataSet.setString("fcode", objLog[i][2].toString());
			dataSet.setString("fname", objLog[i][3].toString());
			dataSet
				.setString("model",
					objLog[i][4] != null ? objLog[i][4]
						.toString() : null);
			dataSet
				.setString("bcode",
					objLog[i][11] != null ? objLog[i][11]
						.toString() : null);
			dataSet
				.setString("qunit",
					objLog[i][7] != null ? objLog[i][7]
						.toString() : null);
			dataSet.setString("digest", "部门转出");
			BigDecimal bde = objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: new BigDecimal(0);
			// Negating the transfer-out amounts, e.g. qty 3 becoming -3, lets an in row and an out
			// row for the same asset cancel in the column totals.
			bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("qty", bde);
			bde = objLog[i][9] != null ? new BigDecimal(
				((Number) objLog[i][9]).doubleValue())
				: new BigDecimal(0);
			bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("ovalue", bde);
		    }
		} else {
		    // Non-transfer statuses always produce exactly one row, using the record's own bcode
		    // as the department.
		    dataSet.insertRow(false);
		    dataSet.setInt("year", ((Number) objLog[i][0]).intValue());
		    dataSet.setInt("month", ((Number) objLog[i][1]).intValue());
		    dataSet.setString("fcode", objLog[i][2].toString());
		    dataSet.setString("fname", objLog[i][3].toString());
		    dataSet.setString("model",
			    objLog[i][4] != null ? objLog[i][4].toString()
				    : null);
		    dataSet.setString("bcode",
			    objLog[i][6] != null ? objLog[i][6].toString()
				    : null);
		    dataSet.setString("qunit",
			    objLog[i][7] != null ? objLog[i][7].toString()
				    : null);
		    // The digest of an asset addition is the fa_ocode name found above, which is null when
		    // the record has no ocode.
		    if (iStatus == 2) {// 增加资产
			dataSet.setString("digest", ocname);
			dataSet.setBigDecimal("qty", objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: new BigDecimal(0));
			dataSet.setBigDecimal("ovalue",
				objLog[i][9] != null ? new BigDecimal(
					((Number) objLog[i][9]).doubleValue())
					: new BigDecimal(0));
		    } else if (iStatus == 4) {// 原值增加
			dataSet.setString("digest", "原值增加");
			dataSet.setBigDecimal("qty", objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: new BigDecimal(0));
			dataSet.setBigDecimal("ovalue",
				objLog[i][9] != null ? new BigDecimal(
					((Number) objLog[i][9]).doubleValue())
					: new BigDecimal(0));
		    } else if (iStatus == 5) {// 原值减少
			// Decreases of original value and disposals are negated so that they subtract from the
			// totals, as with transfers out.
			dataSet.setString("digest", "原值减少");
			BigDecimal bde = objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: new BigDecimal(0);
			bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("qty", bde);
			bde = objLog[i][9] != null ? new BigDecimal(
				((Number) objLog[i][9]).doubleValue())
				: new BigDecimal(0);
			bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("ovalue", bde);
		    } else if (iStatus == 21) {// 资产报废
			dataSet.setString("digest", "资产减少");
			BigDecimal bde = objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: new BigDecimal(0);
			bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("qty", bde);
			bde = objLog[i][9] != null ? new BigDecimal(
				((Number) objLog[i][9]).doubleValue())
				: new BigDecimal(0);
			bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("ovalue", bde);
		    }
		}
		dataSet.post();
	    }
	    // After binding, the bcode column shows department names through a code-to-name map
	    // instead of the raw codes.
	    gtable.setDataSet(dataSet);
	    TableColumn col = gtable.getColumn("bcode");
	    CodeNameSortedArray cbcode = new CodeNameSortedArray();
	    String csqlbcode = null;
	    int bcodeLevel = 0;
	    // The level comes from application option 132/3. A null or blank value gives 0, and text
	    // that is not an integer throws inside the try and is swallowed, which also leaves 0.
	    try {
		bcodeLevel = Integer
			.parseInt((MainApp.getAppOptionAsText(
				132,
				3) == null || MainApp
				.getAppOptionAsText(132,
					3).trim()
				.equals("")) ? "0" : MainApp.getAppOptionAsText(
				132,
				3).trim());
	    } catch (Exception e) {

	    }

	    // With level N the map loads only codes of 1 to N characters, since each _ in LIKE matches
	    // exactly one character; N = 2 gives (bcode like '_') or (bcode like '__'). Level 0 loads
	    // every code. Both queries skip the single-space code and deprecated codes.
	    if (bcodeLevel != 0) {
		String strCon = "";
		String strPat = "_";
		for (int il = 1; il <= bcodeLevel; il++) {
		    if (il > 1) {
			strCon += " or ";
		    }
		    strCon += "(bcode like '" + strPat + "')";
		    strPat += "_";
		}
		csqlbcode = "select bcode,bname from bcode where (" + strCon
			+ ") and " + "bcode<>' ' and ymdeprecated is null"
			+ " order by bcode";
	    } else {
		csqlbcode = "select bcode,bname from bcode where bcode<>' ' and ymdeprecated is null"
			+ " order by bcode";
	    }
	    cbcode.loadFromJdbc(null, csqlbcode);
	    col.setCodeNameMap(cbcode);
	    col.setOptions(1024, true);
	    // The frame title shows only the start year and month of the chosen range.
	    ErpdataDataWindow.createTableInternalFrame("资产登记簿[" + ymd[0] + "年"
		    + ymd[1] + "月]", gtable);
	}
    }

    /**
     * Produces the same register as queryCardLoginBookSh, with the same dialog, period checks and
     * record selection, but sends it to a print preview instead of a grid. Here bcode holds the
     * department name looked up for each row, and hbcode holds the name of the sCorpPle
     * department, or 所有部门 when sCorpPle is empty. Null quantities and values stay null instead of
     * becoming zero, and a status 2 record without an ocode gets an empty digest.
     */
    public static final void printCardLoginBookSh() throws DataSetException,
	    SQLException, PrintFormat.PrintFormatErrorException {
	if (!FixedAssetsDialog.askForCardLoginBookConditionSh()) {
	    return;
	}
	// Same department prefix restriction as in the register query.
	String bcodecon = new String();
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    String bcodes = new String();
	    bcodes = ErpdataConfig.getCurrentConfig().curBCodeLimit;
	    if (bcodes != null && bcodes.length() > 0) {
		bcodecon = "(";
		String[] bc = Utilities.splitString(bcodes, ',');
		for (int i = 0; i < bc.length; i++) {
		    if (i == 0) {
			bcodecon += "bcode like'" + bc[i] + "%'";
		    } else {
			bcodecon += "or bcode like'" + bc[i] + "%'";
		    }
		}
		bcodecon += ")";
	    } else {
		bcodecon += "(bcode like '%')";
	    }
	}
	String moda = JDBC.sqlModFunction("flags", 4);
	String modb = JDBC.sqlModFunction("flags", 2);
	String modc = JDBC.sqlModFunction("flags", 8);
	String sqllen = "select * from monthlogb where (" + modb + "<>" + moda
		+ " or " + moda + "<> " + modc + ") ";
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    sqllen += " and " + bcodecon;
	}
	sqllen += " order by year,month";
	// Same monthlogb filter and ordering as in the register query; row 0 and the last row give the
	// first and latest periods.
	Object[][] objLenScrn = JDBC.sqlSelect3((Connection) null, sqllen);
	int[] cwyearmonth = new int[2];
	if (objLenScrn.length <= 0) {
	    JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!",
		    "提示", JOptionPane.INFORMATION_MESSAGE);
	    return;
	} else {
	    // dateValue holds the start year and month at indexes 0 and 1 and the end year and month
	    // at indexes 3 and 4.
	    int[] ymd = DialogPanel.dateValue;
	    if (ymd == null)
		return;
	    int cwrows = objLenScrn.length;
	    int syear = ((Number) objLenScrn[0][0]).intValue();
	    int smonth = ((Number) objLenScrn[0][1]).intValue();
	    int cyear = ((Number) objLenScrn[cwrows - 1][0]).intValue();
	    int cmonth = ((Number) objLenScrn[cwrows - 1][1]).intValue();// 最后关帐期间!
	    int temstatu = ((Number) objLenScrn[cwrows - 1][3]).intValue();
	    boolean statu = (temstatu & 4) == 4;// 如果该记录有关帐标记则表示已关帐，statu为true!
	    int year = statu ? (cmonth != 12 ? (cyear) : (cyear + 1)) : (cyear);
	    int month = statu ? (cmonth != 12 ? (cmonth + 1) : 1) : (cmonth);// 确定要查询期间对应的年月字段!
	    cwyearmonth[0] = cyear;
	    cwyearmonth[1] = cmonth;
	    int cwrbyear;
	    int cwrbmonth;// 最后记账期间对应的相邻的年月字段!
	    cwrbyear = (cwyearmonth[1] != 12) ? (cwyearmonth[0])
		    : (cwyearmonth[0] - 1);
	    cwrbmonth = (cwyearmonth[1] != 12) ? (cwyearmonth[1] - 1) : 1;

	    // Same three start-period checks as in the register query; the end period is not checked.
	    if (ymd[0] > cyear || ((ymd[0] == cyear) && ymd[1] > cmonth)) {
		JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    } else if (ymd[0] < syear
		    || ((ymd[0] == syear) && (ymd[1] < smonth))) {
		JOptionPane.showMessageDialog(null, "输入的日期小于建卡日期！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    } else if (ymd[0] == cyear && ymd[1] == cmonth && !statu) {
		JOptionPane.showMessageDialog(null, "本月还未记帐！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    }
	    // For example, a range from 2023/1 to 2023/3 becomes keys 1969 to 1971, and both ends are
	    // inclusive.
	    int m1 = (ymd[0] - 1900) * 16 + ymd[1];
	    int m2 = (ymd[3] - 1900) * 16 + ymd[4];
	    String sqlmb = "select year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue,ocode,wunit from fa_card where "
		    + "((year-1900)*16+month>="
		    + m1
		    + " and (year-1900)*16+month<="
		    + m2
		    + ") and (((status=2 or status=4 or status=5 or status=21) and (bcode like '"
		    + FixedAssetsApp.sCorpPle
		    + "%')) "
		    + "or (status=17 and (bcode like '"
		    + FixedAssetsApp.sCorpPle
		    + "%' or wunit like '" + FixedAssetsApp.sCorpPle + "%')))";
	    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
		sqlmb += " and " + bcodecon;
	    }
	    sqlmb += " order by year,month,status,bcode,fcode";
	    if (MainApp.isDebug)
		Message.out.println(sqlmb);
	    Object[][] objLog = JDBC.sqlSelect3((Connection) null, sqlmb);
	    int lenMan = 0;
	    if (objLog.length <= 0) {
		JOptionPane.showMessageDialog(null, ymd[0] + "年" + ymd[1]
			+ "月没有登记资产！");
		return;
	    }
	    TableDataSet dataSet = new TableDataSet();
	    dataSet.addColumn("year", "年", Variant.INT); // "year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue"
	    dataSet.addColumn("month", "月", Variant.INT);
	    dataSet.addColumn("fcode", "资产编号", Variant.STRING);
	    dataSet.addColumn("fname", "资产名称", Variant.STRING);
	    dataSet.addColumn("model", "型号", Variant.STRING);
	    dataSet.addColumn("digest", "摘要", Variant.STRING);
	    dataSet.addColumn("bcode", "部门名", Variant.STRING);
	    dataSet.addColumn("qunit", "单位", Variant.STRING);
	    dataSet.addColumn("qty", "数量", Variant.BIGDECIMAL);
	    dataSet.addColumn("ovalue", "原值", Variant.BIGDECIMAL);
	    // hbcode carries the selected department's name on every row for the print layout.
	    dataSet.addColumn("hbcode", "H部门名", Variant.STRING);
	    dataSet.open();
	    lenMan = objLog.length;
	    Object ocodeo = null;
	    String ocname = null;
	    String dep = new String();
	    // Looked up once before the loop because it is the same for every row.
	    if (FixedAssetsApp.sCorpPle.length() <= 0) {
		dep = "所有部门";
	    } else {
		dep = JDBC.sqlSelectString((Connection) null,
			"select bname from bcode where bcode='"
				+ FixedAssetsApp.sCorpPle + "'");
	    }
	    for (int i = 0; i < lenMan; i++) {
		ocodeo = null;
		ocname = null;
		int iStatus = ((Number) objLog[i][5]).intValue();
		if (iStatus == 2 || iStatus == 17) {
		    if (iStatus == 2) {
			ocodeo = objLog[i][10];
		    }
		    if (ocodeo != null) {
			StringBuffer buffer = new StringBuffer();
			buffer
				.append("select oname from fa_ocode where ocode='");
			buffer.append(ocodeo.toString());
			buffer.append("'");
			ocname = JDBC.sqlSelectString((Connection) null, buffer.toString());
		    } else {
			ocname = "";
		    }
		}
		if (iStatus == 17) { // 部门转移
		    String deptno = FixedAssetsApp.sCorpPle;
		    deptno = deptno + "*";
		    if (Utilities.like(objLog[i][6].toString(), deptno) == true) { // 转入
			dataSet.insertRow(false);
			dataSet
				.setInt("year",
					((Number) objLog[i][0]).intValue());
			dataSet.setInt("month",
				((Number) objLog[i][1]).intValue());
			dataSet.setString("fcode", objLog[i][2].toString());
			dataSet.setString("fname", objLog[i][3].toString());
			dataSet
				.setString("model", objLog[i][4] != null ? (objLog[i][4])
					.toString() : null);
			// Each row's department name comes from a separate bcode query, so a register with
			// many rows issues one lookup per row.
			String bname = objLog[i][6] != null ? JDBC
				.sqlSelectString((Connection) null,
					"select bname from bcode where bcode='"
						+ objLog[i][6].toString()
						+ "'") : null;
			dataSet.setString("bcode", bname);
			dataSet.setString("qunit", objLog[i][7] != null ? (objLog[i][7])
				.toString() : null);
			dataSet.setString("hbcode", dep);
			dataSet.setString("digest", "部门转入");
			dataSet.setBigDecimal("qty", objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: null);
			dataSet.setBigDecimal("ovalue",
				objLog[i][9] != null ? new BigDecimal(
					((Number) objLog[i][9]).doubleValue())
					: null);
		    }
		    // This check is independent of the transfer-in check above, so one record can add two
		    // rows.
		    if (Utilities.like(objLog[i][11].toString(), deptno) == true) { // 转出
			dataSet.insertRow(false);
			dataSet
				.setInt("year",
					((Number) objLog[i][0]).intValue());
			dataSet.setInt("month",
				((Number) objLog[i][1]).intValue());
			dataSet.setString("hbcode", dep);
			dataSet.setString("fcode", objLog[i][2].toString());
			dataSet.setString("fname", objLog[i][3].toString());
			dataSet
				.setString("model", objLog[i][4] != null ? (objLog[i][4])
					.toString() : null);
			String bnameOut = objLog[i][11] != null ? JDBC
				.sqlSelectString((Connection) null,
					"select bname from bcode where bcode='"
						+ objLog[i][11].toString()
						+ "'") : null;
			dataSet.setString("bcode", bnameOut);
			dataSet.setString("qunit", objLog[i][7] != null ? (objLog[i][7])
				.toString() : null);
			dataSet.setString("digest", "部门转出");
			BigDecimal bde = objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: null;
			// A null amount stays null and is negated only when it is present.
			if (bde != null)
			    bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("qty", bde);
			bde = objLog[i][9] != null ? new BigDecimal(
				((Number) objLog[i][9]).doubleValue())
				: null;
			if (bde != null)
			    bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("ovalue", bde);
		    }
		} else {
		    dataSet.insertRow(false);
		    dataSet.setInt("year", ((Number) objLog[i][0]).intValue());
		    dataSet.setInt("month", ((Number) objLog[i][1]).intValue());
		    dataSet.setString("fcode", objLog[i][2].toString());
		    dataSet.setString("fname", objLog[i][3].toString());
		    dataSet.setString("model",
			    objLog[i][4] != null ? (objLog[i][4]).toString()
				    : null);
		    // Non-transfer rows also get their department name through a per-row lookup.
		    String bname = objLog[i][6] != null ? JDBC
			    .sqlSelectString((Connection) null,
				    "select bname from bcode where bcode='"
					    + objLog[i][6].toString() + "'")
			    : null;
		    dataSet.setString("bcode", bname);
		    dataSet.setString("qunit",
			    objLog[i][7] != null ? (objLog[i][7]).toString()
				    : null);
		    dataSet.setString("hbcode", dep);
		    if (iStatus == 2) {// 增加资产
			// Status 2 rows use the fa_ocode name as the digest; it is empty when the record has
			// no ocode.
			dataSet.setString("digest", ocname);
			dataSet.setBigDecimal("qty", objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: null);
			dataSet.setBigDecimal("ovalue",
				objLog[i][9] != null ? new BigDecimal(
					((Number) objLog[i][9]).doubleValue())
					: null);
		    } else if (iStatus == 4) {// 原值增加
			dataSet.setString("digest", "原值增加");
			dataSet.setBigDecimal("qty", objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue())
				: null);
			dataSet.setBigDecimal("ovalue",
				objLog[i][9] != null ? new BigDecimal(
					((Number) objLog[i][9]).doubleValue())
					: null);
		    } else if (iStatus == 5) {// 原值减少
			dataSet.setString("digest", "原值减少");
			BigDecimal bde = objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue()) : null;
			if (bde != null)
			    bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("qty", bde);
			bde = objLog[i][9] != null ? new BigDecimal(
				((Number) objLog[i][9]).doubleValue()) : null;
			if (bde != null)
			    bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("ovalue", bde);
		    } else if (iStatus == 21) {// 资产报废
			dataSet.setString("digest", "资产减少");
			BigDecimal bde = objLog[i][8] != null ? new BigDecimal(
				((Number) objLog[i][8]).doubleValue()) : null;
			if (bde != null)
			    bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("qty", bde);
			bde = objLog[i][9] != null ? new BigDecimal(
				((Number) objLog[i][9]).doubleValue()) : null;
			if (bde != null)
			    bde = bde.multiply(new BigDecimal(-1));
			dataSet.setBigDecimal("ovalue", bde);
		    }
		}
		dataSet.post();
	    }
	    // The filled dataset feeds a Print object whose layout is loaded from the stored
	    // definition 固定资产登记簿. If that definition cannot be loaded, the method returns without
	    // showing a preview.
	    Print print = new Print();
	    print.setRwObjectFromDataSet(dataSet);
	    boolean bReadFormat = print.loadFromDef(4,
		    1, "固定资产登记簿/固定资产登记簿:%");
	    if (!bReadFormat) {
		return;
	    }
	    print.preparePrint();
	    print.preview(null);
	    // The dataset is closed once the preview call returns.
	    dataSet.close();
	}
    }

    /**
     * Prints a detail ledger for each asset that matches the dialog's asset-code prefix and extra
     * condition, building one Print run per asset. Unlike the register methods, only the upper
     * bound is checked, so the start may be earlier than the first logged period. The end period
     * is clamped to the last logged period; when that period isn't closed and the end goes past
     * it, the last period itself is left out. In print mode each asset goes to the printer as it
     * is built; in preview mode the pages pile up in one Print object and a single preview follows
     * the loop.
     */
    public static final void printDeprLdgSh() throws DataSetException,
	    SQLException, PrintFormat.PrintFormatErrorException,
	    PrinterException {
	if (!FixedAssetsDialog.askForPrintDeprLdgConditionSh()) {
	    return;
	}
	String bcodecon = new String();
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    String bcodes = new String();
	    bcodes = ErpdataConfig.getCurrentConfig().curBCodeLimit;
	    if (bcodes != null && bcodes.length() > 0) {
		bcodecon = "(";
		String[] bc = Utilities.splitString(bcodes, ',');
		for (int i = 0; i < bc.length; i++) {
		    if (i == 0) {
			bcodecon += "bcode like'" + bc[i] + "%'";
		    } else {
			bcodecon += "or bcode like'" + bc[i] + "%'";
		    }
		}
		bcodecon += ")";
	    } else {
		bcodecon += "(bcode like '%')";
	    }
	}
	String moda = JDBC.sqlModFunction("flags", 4);
	String modb = JDBC.sqlModFunction("flags", 2);
	String modc = JDBC.sqlModFunction("flags", 8);
	String sqllen = "select * from monthlogb where (" + modb + "<>" + moda
		+ " or " + moda + "<> " + modc + ") ";
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    sqllen += " and " + bcodecon;
	}
	sqllen += " order by year,month";
	Object[][] objLenScrn = JDBC.sqlSelect3((Connection) null, sqllen);
	int[] cwyearmonth = new int[2];
	if (objLenScrn.length <= 0) {
	    JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!",
		    "提示", JOptionPane.INFORMATION_MESSAGE);
	    return;
	} else {
	    int cwrows = objLenScrn.length;
	    int syear = ((Number) objLenScrn[0][0]).intValue();
	    int smonth = ((Number) objLenScrn[0][1]).intValue();
	    int cyear = ((Number) objLenScrn[cwrows - 1][0]).intValue();
	    int cmonth = ((Number) objLenScrn[cwrows - 1][1]).intValue();// 最后关帐期间!
	    int temstatu = ((Number) objLenScrn[cwrows - 1][3]).intValue();
	    boolean statu = (temstatu & 4) == 4;// 如果该记录有关帐标记则表示已关帐，statu为true!
	    int year = statu ? (cmonth != 12 ? (cyear) : (cyear + 1)) : (cyear);
	    int month = statu ? (cmonth != 12 ? (cmonth + 1) : 1) : (cmonth);// 确定要查询期间对应的年月字段!
	    cwyearmonth[0] = cyear;
	    cwyearmonth[1] = cmonth;
	    int cwrbyear;
	    int cwrbmonth;// 最后记账期间对应的相邻的年月字段!
	    cwrbyear = (cwyearmonth[1] != 12) ? (cwyearmonth[0])
		    : (cwyearmonth[0] - 1);
	    cwrbmonth = (cwyearmonth[1] != 12) ? (cwyearmonth[1] - 1) : 1;

	    int[] ymd = DialogPanel.dateValue;
	    if (ymd == null)
		return;
	    // A start beyond the last logged period, or a start equal to an unclosed last period, is
	    // rejected with a message.
	    if (ymd[0] > cyear || ((ymd[0] == cyear) && ymd[1] > cmonth)) {
		JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    } else if (ymd[0] == cyear && ymd[1] == cmonth && !statu) {
		JOptionPane.showMessageDialog(null, ymd[0] + "年" + ymd[1]
			+ "月还未记帐！", "提示", JOptionPane.INFORMATION_MESSAGE);
		return;
	    }

	    // One Print object serves every asset in the loop, so the layout loaded for the first
	    // asset stays in effect for the rest.
	    Print print = new Print();
	    int m1 = (ymd[0] - 1900) * 16 + ymd[1];
	    // Example: if the last logged period is 2023/6 (key 1974) and the end is 2023/9 (key
	    // 1977), m2 becomes 1974; if June isn't closed, the query below uses < 1974, so June is
	    // left out.
	    int m2 = 0;
	    if (((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
		m2 = ((cyear - 1900) * 16) + cmonth;
	    } else {
		m2 = (ymd[3] - 1900) * 16 + ymd[4];
	    }
	    String sqlmb = "";
	    if (!statu && ((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
		// The master list holds distinct codes of status 1, 21 or 2 records in range whose fcode
		// starts with sAssetsName, with single quotes doubled.
		sqlmb = "select distinct fcode from fa_card where (status=1 or status=21 or status=2) and (fcode like '"
            + quoteLiteral(FixedAssetsApp.sAssetsName)
		    + "%') and ((year-1900)*16+month>="
		    + m1
		    + " and (year-1900)*16+month<"
		    + m2
                    + ")";
	    } else {
		sqlmb = "select distinct fcode from fa_card where (status=1 or status=21 or status=2) and (fcode like '" + quoteLiteral(FixedAssetsApp.sAssetsName) + "%') and ((year-1900)*16+month>="
		    + m1
		    + " and (year-1900)*16+month<="
		    + m2
		    + ")";
	    }
	    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
		sqlmb += " and " + bcodecon;
	    }

	    if (MainApp.isDebug) {
		Message.out.println("conText="+FixedAssetsApp.conText);
	    }
	    // conText is appended unchanged as one more AND condition.
	    if (FixedAssetsApp.conText != null && !FixedAssetsApp.conText.equals(null) &&
				!FixedAssetsApp.conText.equals("")) {
			sqlmb +=" and " +FixedAssetsApp.conText;
	    }
	    sqlmb +=" order by fcode";
	    if (MainApp.isDebug) {
		Message.out.println(sqlmb);
	    }
	    Object[][] objLog = JDBC.sqlSelect3((Connection) null, sqlmb);
	    // No matching asset ends the method without a message.
	    if (objLog.length <= 0) {
		return;
	    }
	    int lenMan = objLog.length;
	    // The bar counts assets. The cancel check runs before each asset, so a cancel stops the
	    // loop before the next one starts, and the finally block disposes the bar on every exit,
	    // including the early return below.
	    ProgressBar pb = new ProgressBar("明细帐打印", lenMan);
	    try {
		for (int i = 0; i < lenMan && !pb.isProgressCenceled("停止打印"); i++) {
		    pb.setProgressValue(i + 1);
		    pb.setProgressText("" + objLog[i][0]);
		    Message.debugPrintln("" + objLog[i][0]);
		    // Detail rows for one asset leave out status 1 records outside the first logged period
		    // (syear/smonth) whose thedepr is zero or null, and also leave out statuses 16 to 20.
		    String sqlAfter = "select * from fa_card"
			    + " where fcode = '"
			    + quoteLiteral("" + objLog[i][0])
			    + "'"
			    + " and (not (status = 1 and (year<>"
			    + syear
			    + " or month<>"
			    + smonth
			    + ") and (thedepr=0 or thedepr is null)))"
			    + " and ((status<=15) or (status >20))";
		    int m3 = 0;
		    int m4 = 0;
		    // m3 is the key of the month before the start, so that month's row is also read: a
		    // start of 2023/1 gives (2022-1900)*16+12 = 1964, and a start of 2023/5 gives 123*16+4
		    // = 1972.
		    if (ymd[1] == 1) {
			m3 = ((ymd[0] - 1 - 1900) * 16) + 12;
		    } else {
			m3 = ((ymd[0] - 1900) * 16) + ymd[1] - 1;
		    }
		    // m4 is clamped and compared the same way as m2, so an unclosed last period is
		    // excluded from the detail rows as well.
		    if (((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
			m4 = ((cyear - 1900) * 16) + cmonth;
		    } else {
			m4 = (ymd[3] - 1900) * 16 + ymd[4];
		    }
		    if (!statu && ((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
			sqlAfter += " and ((year-1900)*16+month>="
				+ m3
				+ " and (year-1900)*16+month<"
				+ m4 + ") ";
		    } else {
			sqlAfter += " and ((year-1900)*16+month>="
				+ m3
				+ " and (year-1900)*16+month<="
				+ m4 + ") ";
		    }
		    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			sqlAfter += " and " + bcodecon;
		    }
		    sqlAfter += " order by year,month,status";
		    if (MainApp.isDebug) {
			Message.out.println(sqlAfter);
		    }
		    GridTable gtable = new GridTable();
		    gtable.setRwFlags(1, true);
		    gtable.setDatasetTablename("fa_card");
		    gtable.addColumns(new String[] { "year", "month", "bcode",
			    "tcode", "scode", "ocode", "dcode", "id_f",
			    "digest", "debit", "lender", "dorl", "nvalue_1",
			    "odebit", "olender", "onalue", "ddebit",
			    "dlender", "dnalue" }, new String[] { "年", "月",
			    "部门码", "类别码", "使用状态码", "核算方式码", "折旧方法码", "凭证号",
			    "摘要", "借方发生额", "贷方发生额", "借贷", "余额", "原价借方", "原价贷方",
			    "原价余额", "折旧借方", "折旧贷方", "折旧余额" });
		    gtable.setDatasetQuery(sqlAfter);
		    // These balance vectors are static, so they are replaced with new ones for each asset
		    // before its table is opened; nothing gathered for the previous asset is reused.
		    TableCellDeprLdgPrintAccess.balance = new Vector<>();
		    TableCellDeprLdgPrintAccess.balance1 = new Vector<>();
		    TableCellDeprLdgPrintAccess.balance2 = new Vector<>();
		    // Each derived column gets its own TableCellDeprLdgPrintAccess, keyed by the column's
		    // name, to serve its cells. The data type set on each column is what the print layout
		    // receives.
		    TableColumn col = gtable.getColumn("id_f");
		    col.setDataType(Variant.STRING);
		    TableCellDeprLdgPrintAccess tcdaccs = new TableCellDeprLdgPrintAccess(
			    "id_f");
		    col.setTableCellDataAccess(tcdaccs);
		    col = gtable.getColumn("digest");
		    col.setDataType(Variant.STRING);
		    TableCellDeprLdgPrintAccess tcdaccs2 = new TableCellDeprLdgPrintAccess(
			    "digest");
		    col.setTableCellDataAccess(tcdaccs2);
		    col = gtable.getColumn("debit");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs3 = new TableCellDeprLdgPrintAccess(
			    "debit");
		    col.setTableCellDataAccess(tcdaccs3);
		    col = gtable.getColumn("lender");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs4 = new TableCellDeprLdgPrintAccess(
			    "lender");
		    col.setTableCellDataAccess(tcdaccs4);
		    col = gtable.getColumn("nvalue_1");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs5 = new TableCellDeprLdgPrintAccess(
			    "nvalue_1");
		    col.setTableCellDataAccess(tcdaccs5);
		    col = gtable.getColumn("odebit");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs6 = new TableCellDeprLdgPrintAccess(
			    "odebit");
		    col.setTableCellDataAccess(tcdaccs6);
		    col = gtable.getColumn("olender");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs7 = new TableCellDeprLdgPrintAccess(
			    "olender");
		    col.setTableCellDataAccess(tcdaccs7);
		    col = gtable.getColumn("onalue");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs8 = new TableCellDeprLdgPrintAccess(
			    "onalue");
		    col.setTableCellDataAccess(tcdaccs8);
		    col = gtable.getColumn("ddebit");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdaccs9 = new TableCellDeprLdgPrintAccess(
			    "ddebit");
		    col.setTableCellDataAccess(tcdaccs9);
		    col = gtable.getColumn("dlender");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdacc10 = new TableCellDeprLdgPrintAccess(
			    "dlender");
		    col.setTableCellDataAccess(tcdacc10);
		    col = gtable.getColumn("dnalue");
		    col.setDataType(Variant.BIGDECIMAL);
		    TableCellDeprLdgPrintAccess tcdacc11 = new TableCellDeprLdgPrintAccess(
			    "dnalue");
		    col.setTableCellDataAccess(tcdacc11);
		    col = gtable.getColumn("dorl");
		    col.setDataType(Variant.STRING);
		    TableCellDeprLdgPrintAccess tcdacc12 = new TableCellDeprLdgPrintAccess(
			    "dorl");
		    col.setTableCellDataAccess(tcdacc12);
		    ErpdataDataWindow dw = new ErpdataDataWindow();
		    // The query for this asset is opened here, and the grid becomes print object 0, which
		    // the 1.-prefixed names below refer to.
		    gtable.openQueryDataSet(dw, false);
		    print.setRwObjectFromTable(0, gtable);
		    // The five code-to-name tables are reloaded for every asset and registered with the
		    // Print object. Their returned indexes are used in the names and macros, e.g. 部门名
		    // resolves 1.bcode through the department table.
		    CodeNameHashtable dw1 = new CodeNameHashtable();
		    dw1
			    .loadFromJdbc(null,
				    "select bcode,bname from bcode order by bcode");
		    int db1tmp = print.setRwObject(dw1);
		    print.addRwName(db1tmp, "部门名", "1.bcode");
		    CodeNameHashtable dw2 = new CodeNameHashtable();
		    dw2
			    .loadFromJdbc(null,
				    "select tcode,tname from fa_tcode order by tcode");
		    int db1tmp2 = print.setRwObject(dw2);
		    print.addRwName(db1tmp2, "类别名", "1.tcode");
		    CodeNameHashtable dw3 = new CodeNameHashtable();
		    dw3
			    .loadFromJdbc(null,
				    "select scode,sname from fa_scode order by scode");
		    int db1tmp3 = print.setRwObject(dw3);
		    print.defineMacro("使用状态", "get$(" + db1tmp3 + ",\"1.scode\")");
		    CodeNameHashtable dw4 = new CodeNameHashtable();
		    dw4
			    .loadFromJdbc(null,
				    "select ocode,oname from fa_ocode order by ocode");
		    int db1tmp4 = print.setRwObject(dw4);
		    print.defineMacro("核算方式", "get$(" + db1tmp4 + ",\"1.*ocode\")");
		    CodeNameHashtable dw5 = new CodeNameHashtable();
		    dw5
			    .loadFromJdbc(null,
				    "select dcode,dname from fa_dcode order by dcode");
		    int db1tmp5 = print.setRwObject(dw5);
		    print.defineMacro("折旧方法", "get$(" + db1tmp5 + ",\"1.dcode\")");
		    // The layout definition is loaded only for the first asset. If it fails, the return
		    // leaves the loop, and the finally block still disposes the progress bar.
		    if (i == 0) {
			boolean bReadFormat = print.loadFromDef(
				4, 1, "固定资产明细帐/固定资产明细帐:%");
			if (!bReadFormat) {
			    return;
			}
		    }
		    print.preparePrint();
		    // In print mode removeAllPages drops the printed pages, so the next asset starts with
		    // an empty page set.
		    if (FixedAssetsApp.isPreviewMode != true) {
			// print each asset directly; only the first one shows the print dialog
			print.print(i == 0);
			print.removeAllPages();
		    }
		}
	    } finally {
		pb.dispose();
	    }
	    // The preview shows the pages of every asset built so far, including when the loop was
	    // cancelled partway.
	    if (FixedAssetsApp.isPreviewMode == true) {
		print.preview(null);
	    }
	}
    }

    /**
     * Shows the detail ledger interactively: a master RecordTable with one record per asset, and
     * below it a grid of that asset's fa_card records linked on fcode, placed together in an
     * internal frame. It uses the same dialog checks, end-period clamping and range rules as
     * printDeprLdgSh, so both show the same detail rows for an asset.
     */
    public static final void queryDeprLdgSh() throws DataSetException,
	    SQLException {
	if (!FixedAssetsDialog.askForDeprLdgConditonSh()) {
	    return;
	}
	String bcodecon = new String();
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    String bcodes = new String();
	    bcodes = ErpdataConfig.getCurrentConfig().curBCodeLimit;
	    if (bcodes != null && bcodes.length() > 0) {
		bcodecon = "(";
		String[] bc = Utilities.splitString(bcodes, ',');
		for (int i = 0; i < bc.length; i++) {
		    if (i == 0) {
			bcodecon += "bcode like'" + bc[i] + "%'";
		    } else {
			bcodecon += "or bcode like'" + bc[i] + "%'";
		    }
		}
		bcodecon += ")";
	    } else {
		bcodecon += "(bcode like '%')";
	    }
	}
	String moda = JDBC.sqlModFunction("flags", 4);
	String modb = JDBC.sqlModFunction("flags", 2);
	String modc = JDBC.sqlModFunction("flags", 8);
	String sqllen = "select * from monthlogb where (" + modb + "<>" + moda
		+ " or " + moda + "<> " + modc + ") ";
	if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
	    sqllen += " and " + bcodecon;
	}
	sqllen += " order by year,month";
	Object[][] objLenScrn = JDBC.sqlSelect3((Connection) null, sqllen);
	int[] cwyearmonth = new int[2];
	if (objLenScrn.length <= 0) {
	    JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!",
		    "提示", JOptionPane.INFORMATION_MESSAGE);
	    return;
	} else {
	    int cwrows = objLenScrn.length;
	    int syear = ((Number) objLenScrn[0][0]).intValue();
	    int smonth = ((Number) objLenScrn[0][1]).intValue();
	    int cyear = ((Number) objLenScrn[cwrows - 1][0]).intValue();
	    int cmonth = ((Number) objLenScrn[cwrows - 1][1]).intValue();// 最后关帐期间!
	    int temstatu = ((Number) objLenScrn[cwrows - 1][3]).intValue();
	    boolean statu = (temstatu & 4) == 4;// 如果该记录有关帐标记则表示已关帐，statu为true!
	    int year = statu ? (cmonth != 12 ? (cyear) : (cyear + 1)) : (cyear);
	    int month = statu ? (cmonth != 12 ? (cmonth + 1) : 1) : (cmonth);// 确定要查询期间对应的年月字段!
	    cwyearmonth[0] = cyear;
	    cwyearmonth[1] = cmonth;
	    int cwrbyear;
	    int cwrbmonth;// 最后记账期间对应的相邻的年月字段!
	    cwrbyear = (cwyearmonth[1] != 12) ? (cwyearmonth[0])
		    : (cwyearmonth[0] - 1);
	    cwrbmonth = (cwyearmonth[1] != 12) ? (cwyearmonth[1] - 1) : 1;

	    int[] ymd = DialogPanel.dateValue;
	    if (ymd == null)
		return;
	    // As in the printed ledger, only the upper bound and the closed state of the last period
	    // are checked.
	    if (ymd[0] > cyear || ((ymd[0] == cyear) && ymd[1] > cmonth)) {
		JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示",
			JOptionPane.INFORMATION_MESSAGE);
		return;
	    } else if (ymd[0] == cyear && ymd[1] == cmonth && !statu) {
		JOptionPane.showMessageDialog(null, ymd[0] + "年" + ymd[1]
			+ "月还未记帐！", "提示", JOptionPane.INFORMATION_MESSAGE);
		return;
	    }

	    int m1 = (ymd[0] - 1900) * 16 + ymd[1];
	    int m2 = 0;
	    // Same clamp as in the printed ledger: an end past the last logged period is cut back to
	    // that period.
	    if (((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
		m2 = ((cyear - 1900) * 16) + cmonth;
	    } else {
		m2 = (ymd[3] - 1900) * 16 + ymd[4];
	    }
	    String sqlmb = "";
	    if (!statu && ((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
		// DISTINCT applies to all six columns, so an asset whose name, lifetime, codes or
		// department differ between records in the range appears once for each distinct
		// combination.
		sqlmb = "select distinct fcode,fname,lifetime,dcode,tcode,bcode from fa_card where (status=1 or status=21 or status=2) and (fcode like '" + quoteLiteral(FixedAssetsApp.sAssetsName) + "%') and ((year-1900)*16+month>="
		    + m1
		    + " and (year-1900)*16+month<"
		    + m2 + ")";
	    } else {
		sqlmb = "select distinct fcode,fname,lifetime,dcode,tcode,bcode from fa_card where (status=1 or status=21 or status=2) and (fcode like '" + quoteLiteral(FixedAssetsApp.sAssetsName) + "%') and ((year-1900)*16+month>="
		    + m1
		    + " and (year-1900)*16+month<="
		    + m2 + ")";
	    }
	    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
		sqlmb += " and " + bcodecon;
	    }

	    if (MainApp.isDebug) {
		Message.out.println("conText="+FixedAssetsApp.conText);
	    }
	    if (FixedAssetsApp.conText != null && !FixedAssetsApp.conText.equals(null) &&
				!FixedAssetsApp.conText.equals("")) {
			sqlmb +=" and " +FixedAssetsApp.conText;
	    }
	    sqlmb +=" order by fcode";
	    if (MainApp.isDebug) {
		Message.out.println(sqlmb);
	    }

	    // A title followed by six labels, each placed beside one of the six master fields below.
	    RecordTable rtable = new RecordTable();
	    rtable
		    .addStaticCells(new String[] { "资 产 明 细 帐", "资产编号:", "使用年限:",
			    "资产类别:", "资产名称:", "折旧方法:", "使用部门:" });
	    TableStaticCell[] tsc = rtable.getStaticCells();
	    tsc[0].setFont(new java.awt.Font(Font.DIALOG, Font.BOLD, 32));
	    // Index 0 is the title at y 2; labels 1 to 3 sit at y 50 and labels 4 to 6 at y 88, the
	    // same rows as their fields. For example, 资产编号 sits at x -300 and its fcode field at -210,
	    // both at y 50.
	    int[] dockx = new int[] { 0, -300, -99, 130, -300, -99, 130 };
	    for (int i = 0; i < 7; i++) {
		tsc[i].dockAlign = 1;
		if (i == 0) {
		    tsc[i].dockY = 2;
		} else if (i > 0 && i < 4) {
		    tsc[i].dockY = 50;
		} else if (i > 3) {
		    tsc[i].dockY = 88;
		}
		tsc[i].dockX = dockx[i];
	    }
	    rtable.addColumns(new String[] { "fcode", "lifetime", "tcode",
		    "fname", "dcode", "bcode" });
	    TableColumn[] trc = rtable.getTableColumns();
	    // ax holds the x offsets of the six fields and asy their widths, in the same order as the
	    // addColumns list.
	    int[] ax = new int[] { -210, 5, 245, -210, 5, 245 };
	    int[] asy = new int[] { 100, 120, 160, 100, 120, 160 };
	    for (int i = 0; i < 6; i++) {
		if (i < 3) {
		    trc[i].dockY = 50;
		} else if (i > 2) {
		    trc[i].dockY = 88;
		}
		trc[i].setOptions(268435456, true);
		trc[i].dockAlign = 1;
		trc[i].dockX = ax[i];
		trc[i].width = asy[i];
		trc[i].background = new Color(255, 255, 255);
	    }
	    // The category, depreciation method and department fields show names through code-to-name
	    // maps; unlike the register, this department map doesn't filter by level or deprecation.
	    TableColumn col = rtable.getColumn("tcode");
	    CodeNameSortedArray cssTcode = new CodeNameSortedArray();
	    String csqldept = "select tcode,tname from fa_tcode order by tcode";
	    cssTcode.loadFromJdbc(null, csqldept);
	    col.setOptions(1024, true);
	    col.setCodeNameMap(cssTcode);
	    col = rtable.getColumn("dcode");
	    CodeNameSortedArray cssDcode = new CodeNameSortedArray();
	    String csqlacc = "select dcode,dname from fa_dcode order by dcode";
	    cssDcode.loadFromJdbc(null, csqlacc);
	    col.setOptions(1024, true);
	    col.setCodeNameMap(cssDcode);
	    col = rtable.getColumn("bcode");
	    CodeNameSortedArray cssBcode = new CodeNameSortedArray();
	    String csqlvouno = "select bcode,bname from bcode where bcode<>' ' order by bcode";
	    cssBcode.loadFromJdbc(null, csqlvouno);
	    col.setOptions(1024, true);
	    col.setCodeNameMap(cssBcode);
	    ErpdataDataWindow dw = new ErpdataDataWindow();
	    rtable.setDatasetQuery(sqlmb);
	    // Master records are sorted by fcode, matching the order by in sqlmb.
	    rtable.setDatasetSortDescriptor(new SortDescriptor(null,
		    new String[] { "fcode" }, null, true, true, null));
	    rtable.setRwFlags(61,
		    true);
	    rtable.openQueryDataSet(dw);
	    
	    // The master query runs again through JDBC; when it returns nothing, the method ends
	    // without building the detail grid or the frame.
	    Object[][] tobjLog = JDBC.sqlSelect3((Connection) null, sqlmb);
	    if (tobjLog.length <= 0) {

		return;
	    }
	    String sqlAfter = "";
	    // detail rows are bound to the master row through the :fcode parameter
	    sqlAfter = "select * from fa_card where fcode =:fcode"
		    + " and (not (status = 1 and (year<>" + syear + " or month<>"
		    + smonth + ") and (thedepr=0 or thedepr is null)))"
		    + " and ((status<=15) or (status >20))";
	    // m3 and m4, together with the status filters above, are built exactly as in the printed
	    // ledger.
	    int m3 = 0;
	    int m4 = 0;
	    if (ymd[1] == 1) {
		m3 = ((ymd[0] - 1 - 1900) * 16) + 12;
	    } else {
		m3 = ((ymd[0] - 1900) * 16) + ymd[1] - 1;
	    }
	    if (((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
		m4 = ((cyear - 1900) * 16) + cmonth;
	    } else {
		m4 = (ymd[3] - 1900) * 16 + ymd[4];
	    }
	    if (!statu && ((ymd[3] - 1900) * 16 + ymd[4]) > (((cyear - 1900) * 16) + cmonth)) {
		sqlAfter += " and ((year-1900)*16+month>=" + m3
			+ " and (year-1900)*16+month<" + m4 + ") ";
	    } else {
		sqlAfter += " and ((year-1900)*16+month>=" + m3
			+ " and (year-1900)*16+month<=" + m4 + ") ";
	    }
	    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
		sqlAfter += " and " + bcodecon;
	    }
	    sqlAfter += " order by year,month,status";
	    if (MainApp.isDebug) {
		Message.out.println(sqlAfter);
	    }
	    // The detail grid shows the period, voucher number, digest and amount columns; each
	    // derived column is served by a TableCellDeprLdgAccess keyed by the column's name.
	    GridTable table = new GridTable();
	    table.setRwFlags(1, true);
	    String[] child = new String[] { "fcode" };
	    table.setDatasetQuery(sqlAfter);
	    table
		    .addColumns(new String[] { "year", "month", "id_f",
			    "digest", "debit", "lender", "nvalue_1" },
			    new String[] { "年", "月", "凭证号", "摘要", "借方金额", "贷方金额",
				    "余额" });
	    // Display widths are in pixels of the grid.
	    TableColumn coln = table.getColumn("year");
	    coln.setDisplayWidth(64);
	    coln = table.getColumn("month");
	    coln.setDisplayWidth(32);
	    coln = table.getColumn("id_f");
	    coln.setDataType(Variant.STRING);
	    TableCellDeprLdgAccess tcdaccs = new TableCellDeprLdgAccess(
		    "id_f");
	    coln.setTableCellDataAccess(tcdaccs);
	    coln.setDisplayWidth(96);
	    coln = table.getColumn("digest");
	    coln.setDataType(Variant.STRING);
	    TableCellDeprLdgAccess tcdaccs1 = new TableCellDeprLdgAccess(
		    "digest");
	    coln.setTableCellDataAccess(tcdaccs1);
	    coln.setDisplayWidth(160);
	    coln = table.getColumn("debit");
	    coln.setDataType(Variant.BIGDECIMAL);
	    TableCellDeprLdgAccess tcdaccs2 = new TableCellDeprLdgAccess(
		    "debit");
	    coln.setTableCellDataAccess(tcdaccs2);
	    coln.setDisplayWidth(128);
	    coln = table.getColumn("lender");
	    coln.setDataType(Variant.BIGDECIMAL);
	    TableCellDeprLdgAccess tcdaccs3 = new TableCellDeprLdgAccess(
		    "lender");
	    coln.setTableCellDataAccess(tcdaccs3);
	    coln.setDisplayWidth(128);
	    coln = table.getColumn("nvalue_1");
	    coln.setDataType(Variant.BIGDECIMAL);
	    TableCellDeprLdgAccess tcdaccs4 = new TableCellDeprLdgAccess(
		    "nvalue_1");
	    coln.setTableCellDataAccess(tcdaccs4);
	    coln.setDisplayWidth(128);
	    // The fcode column of the master supplies the :fcode parameter. setParameterRow points it
	    // at the master dataset, and addDetail then ties the detail dataset to the master on
	    // fcode.
	    table.setColumnsFromMaster(child);
	    table.setParameterRow(rtable.getDataSet());
	    table.openQueryDataSet((DataWindow) dw,
		    (MasterLinkDescriptor) null,
			    (Column[]) null);
	    table.setCaseDataSetAccess(rtable, 15);
	    rtable.addDetail(table.getDataSet(), child, child);
	    rtable.setBackground(new java.awt.Color(192, 192, 192));
	    // The master record is placed at the top and the detail grid in a scroll panel below,
	    // inside a lowered bevel with a preferred size of 800x400.
	    JPanel jp0 = new JPanel(new BorderLayout(0, 10));
	    JPanel jp1 = new JPanel(new BorderLayout());
	    ScrollBarPanel sbpGridh = new ScrollBarPanel(table,
		    3);
	    jp0.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
	    jp1.setBorder(BorderFactory.createEmptyBorder());

	    jp1.add(rtable, BorderLayout.CENTER);
	    jp0.add(jp1, BorderLayout.NORTH);
	    jp0.add(sbpGridh, BorderLayout.CENTER);
	    jp0.setPreferredSize(new Dimension(800, 400));
	    // Both tables are handed to the frame; its title spans the start and end periods picked in
	    // the dialog.
	    Table[] tbl = { rtable, table };
	    dw.createSqlInternalFrame("资产明细帐[" + ymd[0] + "年" + ymd[1] + "月至" + ymd[3] + "年" + ymd[4] + "月]", jp0, tbl, rtable);
	}
    }
}
