package melrarix.tac;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.PrepareVoucher;

public class Tac implements Runnable{
/*
 * ------------- Report Data
 * ------------------------------------------
 * A report consists of rows and columns; each report sheet is identified by
 * report id, corp and period (year, month, day).
 */
/**
 * Report page. Each report sheet is identified by the report page identification code + Month.
 */
public int defaultReportDataTT;
public String defaultReportId, defaultCorpId;        //The default "report page".
public int defaultYear, defaultMonth, defaultDay;
public int defaultReportRow, defaultReportCol;       //Default "Report Lines / columns".
/**
 * Cached report data.
 */
protected Hashtable reportDataCache;           //Contents of cached report data.
/**
 * Names of the report data tables, indexed by data type.
 */
static public final String[] RptDataName = new String[]{
        "rptdata", "rptdatathou", "rptdata2"
};
private PreparedStatement[] reportDataUpdateResolver;
private JdbcUpdateRecord updateRptdata, updateRptdataT;
public PrepareVoucher prepareVoucher;

/*
 * Slot tt+1 holds the update statement, slot tt+2 the insert statement, for tt = 0, 3, 6.
 */
private final void prepareReportDataUpdateResolver(int tt)
        throws SQLException {
    if (tt != 0 && tt != 3 && tt != 6)
        throw new IllegalArgumentException(); //0,3,6
    if (reportDataUpdateResolver == null)
        reportDataUpdateResolver = new PreparedStatement[9];
    String rptdataName = RptDataName[tt / 3];
    Connection conn = JDBC.getDefaultJdbcConnection();
    if (reportDataUpdateResolver[tt + 1] == null) {
        String sql = new StringBuffer("update ").append(rptdataName)
                .append(" set data=? ") //1
                .append(" where year=? and month=? and day=? and corp=? and rptid=? and rptrowid=? and rptcolid=? ") //2-8
                .toString();
        reportDataUpdateResolver[tt + 1] = conn.prepareStatement(sql);
    }
    if (reportDataUpdateResolver[tt + 2] == null) {
        String sql = new StringBuffer("insert into ").append(rptdataName)
                .append("(year,month,day,corp,rptid,rptrowid,rptcolid,data)") //1-8
                .append(" VALUES (?,?,?,?,?,?,?,?)")
                .toString();
        reportDataUpdateResolver[tt + 2] = conn.prepareStatement(sql);
    }
}

private final void setParameterToReportDataUpdateResolver(int n, int year, int month, int day, String corp, String rptid, int rptrowid,
                                                          int rptcolid, BigDecimal data) throws SQLException {
    int index = 1;
    // update statements take the data first
    if (n == 1 || n == 4 || n == 7)
        if (data == null)
            reportDataUpdateResolver[n].setNull(index++, Types.INTEGER);
        else
            reportDataUpdateResolver[n].setBigDecimal(index++, data);
    reportDataUpdateResolver[n].setInt(index++, year);
    reportDataUpdateResolver[n].setInt(index++, month);
    reportDataUpdateResolver[n].setInt(index++, day);
    reportDataUpdateResolver[n].setString(index++, corp);
    reportDataUpdateResolver[n].setString(index++, rptid);
    reportDataUpdateResolver[n].setInt(index++, rptrowid);
    reportDataUpdateResolver[n].setInt(index++, rptcolid);
    // insert statements take the data last
    if (n == 2 || n == 5 || n == 8)
        if (data == null)
            reportDataUpdateResolver[n].setNull(index++, Types.INTEGER);
        else
            reportDataUpdateResolver[n].setBigDecimal(index++, data);
}

/**
 * Write report data to the database: update the record, or insert it if none was updated.
 * If the "SQL exception" occurs, the caller should perform "rollback".
 *
 * @param tt index of the report data table: 0, 1, 2.
 */
private final void setReportData(BigDecimal data, int tt, int year, int month, int day, String corp, String rptid, int rowid, int colid)
        throws SQLException {
    int n;
    prepareReportDataUpdateResolver(n = tt * 3); //0,3,6
    // 1.first try to update
    setParameterToReportDataUpdateResolver(n + 1, year, month, day, corp, rptid, rowid, colid, data); //1,4,7
    if (reportDataUpdateResolver[n + 1].executeUpdate() == 0) {
        // 2.Update failed, try to insert
        setParameterToReportDataUpdateResolver(n + 2, year, month, day, corp, rptid, rowid, colid, data); //2,5,8
        reportDataUpdateResolver[n + 2].executeUpdate();
    }
}

private final void setReportTextData(String txt, int tt, int year, int month, int day, String corp, String rptid, int rowid, int colid)
        throws SQLException {
    JdbcUpdateRecord jr;
    if (tt != 0) {
        if (updateRptdataT == null)
            updateRptdataT = new JdbcUpdateRecord("rpttextdatathou");
        jr = updateRptdataT;
    } else {
        if (updateRptdata == null)
            updateRptdata = new JdbcUpdateRecord("rpttextdata");
        jr = updateRptdata;
    }
    jr.setNonInsert(txt == null);
    Hashtable fld = new Hashtable();
    fld.put("year", new Short((short) year));
    fld.put("month", new Short((short) month));
    fld.put("day", new Short((short) day));
    fld.put("corp", corp);
    fld.put("rptid", rptid);
    fld.put("rptrowid", new Short((short) rowid));
    fld.put("rptcolid", new Short((short) colid));
    if (txt != null)
        fld.put("data", txt);
    jr.updateRecord(fld);
}


protected final void setReportData0(BigDecimal data, int tt, String rptid, String corp, int rptrow1, int rptrow2, int rptcol1, int rptcol2, int year, int month1, int month2, int day1, int day2) {
    Message.debugPrintln(new StringBuffer("Tac.setReportData0:value=").append(data).append(",day1=").append(day1)
                                 .append(",day2=").append(day2)
                                 .append(",month1=").append(month1)
                                 .append(",month2=").append(month2).toString());
    String[] corps = Utilities.splitString(corp, ',');
    boolean isDayReport = isDayReport(rptid);
    for (int c = 0; c < corps.length; c++) {
        for (int m = month1; m <= month2; m++) {
            for (int d = isDayReport ? (m != month1 ? 1 : day1) : 0; d <= (isDayReport ? (m != month2 ? Utilities.getDaysOfMonth(year, m) : day2) : 0); d++) {
                ensureReportDataCached(tt, rptid, corps[c], year, m, d);
                for (int i = rptrow1; i <= rptrow2; i++) {
                    for (int j = rptcol1; j <= rptcol2; j++) {
                        String key = keyReportDataCached(tt, rptid, corps[c], year, m, d, i, j);
                        Object currentObj = reportDataCache.get(key);
                        //Modify cache first.
                        if (data == null) {
                            try {
                                reportDataCache.remove(key);
                            } catch (Exception ce) {
                            }
                            if (currentObj == null)
                                continue;//cache is not modified, needn't to write the database.
                        } else {
                            if (currentObj instanceof BigDecimal && data.compareTo((BigDecimal) currentObj) == 0)
                                continue;//cache is not modified, needn't to write the database.
                            reportDataCache.put(key, data);
                        }
                        //Then write the database
                        try {
                            setReportData(data, tt, year, m, d, corps[c], rptid, i, j);
                        } catch (SQLException e) {
                            if (MainApp.isDebug)
                                e.printStackTrace(Message.out);
                            else
                                Message.out.println(e);
                        }
                    } //end of 2 for
                } //end of 1 for
            }
        }
    }
}

/**
 * Set a report form data at the default report, row and column.
 */
protected final void setReportData0(BigDecimal data) {
    setReportData0(data, defaultReportDataTT, defaultReportId, defaultCorpId, defaultReportRow, defaultReportRow, defaultReportCol, defaultReportCol, defaultYear, defaultMonth, defaultMonth, defaultDay, defaultDay);
}

public final void setReportData0(BigDecimal data, int tt, int row, int col) {
    setReportData0(data, tt, defaultReportId, defaultCorpId, row, row, col, col, defaultYear, defaultMonth, defaultMonth, defaultDay, defaultDay);
}

protected final void setReportTextData0(String str) {
    setReportTextData0(str, defaultReportDataTT, defaultReportRow, defaultReportCol);
}

protected final void setReportTextData0(String str, int tt, int row, int col) {
    try {
        setReportTextData(str, tt, defaultYear, defaultMonth, defaultDay, defaultCorpId, defaultReportId, row, col);
    } catch (SQLException e) {
        Message.out.println(new StringBuffer("setReportTextData:").append(str).toString());
        Message.printException(e, MainApp.isDebug);
    }
}

private int countBalanceGAttr, countIVoucherGAttr;

/**
 * Returns the highest N among the gattrN columns of the balance or ivoucher table; cached once found.
 */
private int getCountGAttr(boolean balance) {
    String tablename;
    if (balance) {
        if (countBalanceGAttr >= 0)
            return countBalanceGAttr;
        tablename = "balance";
    } else {
        if (countIVoucherGAttr >= 0)
            return countIVoucherGAttr;
        tablename = "ivoucher";
    }
    int count = 0;
    try {
        Connection conn = JDBC.getDefaultJdbcConnection();
        DatabaseMetaData meta = conn.getMetaData(); //Metadata
        boolean hasUpper = false;
        try {
            hasUpper = meta.storesUpperCaseIdentifiers();
        } catch (Exception epp) {
            Message.out.println(epp);
        }
        ResultSet rs = meta.getColumns(null, null, hasUpper ? tablename.toUpperCase() : tablename, null);
        try {
            while (rs.next()) {
                String colName = rs.getString(4).toLowerCase();
                if (colName.startsWith("gattr")) {
                    try {
                        int index = Integer.parseInt(colName.substring(5));
                        if (index > count)
                            count = index;
                    } catch (Exception ep) {
                    }
                }
            }
        } finally {
            try {
                rs.close();
            } catch (Throwable epp) {
            }
        }
    } catch (Exception ep) {
        ep.printStackTrace();
    }
    if (balance) {
        countBalanceGAttr = count;
        return count;
    }
    countIVoucherGAttr = count;
    return count;
}

/*
 * Cache key: year from bit 40 up, month in bits 32-39, bit 31 set for voucher data,
 * code tags in the low bits.
 */
private static final Long keyBalanceDataCached(int year, int month, int tags, boolean balance) {
    long key = (long) (tags) | (((long) year) << 40) | (((long) month) << 32) | (balance ? 0L : (1L << 31));
    return new Long(key);
}

private static final int yearFromKeyBalanceData(long key) {
    return (int) (key >> 40);
}

private static final int monthFromKeyBalanceData(long key) {
    return (int) (key >> 32 & 0xFF);
}

private static final int tagsFromKeyBalanceData(long key) {
    return (int) (key & 0xFFFFFFFFL);
}

String minBalanceCacheTags;
private Hashtable balanceDataCache;

/**
 * Returns the cache key of the sums grouped by the tagged codes for the given period,
 * reusing a cached grouping that covers the tags or loading one from the database.
 */
private Long getBalanceDataCached(int year, int month, int tags, boolean balance) {
    int minTag = bitBalanceCodeTag(minBalanceCacheTags);
    tags |= minTag | 1;
    Long res = null;
    int tinyestCodeCount = 32;
    if (balanceDataCache == null)
        balanceDataCache = new Hashtable();
    else {
        for (Enumeration en = balanceDataCache.keys(); en.hasMoreElements(); ) {
            Object bil = en.nextElement();
            long l = ((Long) bil).longValue();
            if (yearFromKeyBalanceData(l) != year ||
                    monthFromKeyBalanceData(l) != month || (tagsFromKeyBalanceData(l) & tags) != tags)
                continue;
            int n = Utilities.countBits(tagsFromKeyBalanceData(l));
            if (n < tinyestCodeCount || res == null) {
                res = (Long) bil;
                tinyestCodeCount = n;
            }
        }
    }
    if (res != null)
        return res;
    String groupCols = null;
    for (int i = 0; i < 26; i++) {
        if ((tags & (1 << i)) == 0)
            continue;
        String col = new StringBuffer(new String(new char[]{(char) ('a' + i)})).append("code").toString();
        if (i == 6) {
            //special code:search all gattr
            int gattrcount = getCountGAttr(balance);
            String op = JDBC.currentDatabaseType != 4 ? "+" : "||";
            for (int j = 1; j <= gattrcount; j++) {
                col = new StringBuffer(col).append(op).append("'<'").append(op).append("gattr").append(j).append(op).append("'>'").toString();
            }
        }
        if (groupCols == null)
            groupCols = col;
        else
            groupCols = new StringBuffer(groupCols).append(",").append(col).toString();
    }
    String sql;
    if (balance)
        sql = new StringBuffer("select ").append(groupCols).append(",")
                .append("SUM(rmbdebit),SUM(rmbcredit),SUM(rmbbalance),")
                .append("SUM(fcydebit),SUM(fcycredit),SUM(fcybalance),")
                .append("SUM(usddebit),SUM(usdcredit),SUM(usdbalance),")
                .append("SUM(qtydebit),SUM(qtycredit),SUM(qtybalance) ")
                .append(" from balance where year=").append(year)
                .append(" and month=").append(month)
                .append(" group by ").append(groupCols).toString();
    else {
        sql = new StringBuffer("select ").append(groupCols).append(",")
                .append("SUM(ivoucher.rmb*((vdc+1)/2)) as rmbdebit,SUM(ivoucher.rmb*((1-vdc)/2)) as rmbcredit,SUM(ivoucher.rmb*vdc) as rmb,")
                .append("SUM(ivoucher.fcy*((vdc+1)/2)) as fcydebit,SUM(ivoucher.fcy*((1-vdc)/2)) as fcycredit,SUM(ivoucher.fcy*vdc) as fcy,")
                .append("SUM(ivoucher.usd*((vdc+1)/2)) as usddebit,SUM(ivoucher.usd*((1-vdc)/2)) as usdcredit,SUM(ivoucher.usd*vdc) as usd,")
                .append("SUM(ivoucher.qty*((vdc+1)/2)) as qtydebit,SUM(ivoucher.qty*((1-vdc)/2)) as qtycredit,SUM(ivoucher.qty*vdc) as qty ")
                .append(" from ivoucher where year=").append(year)
                .append(" and month=").append(month)
                .append(" group by ").append(groupCols).toString();
    }
    if (MainApp.isDebug)
        System.out.println(sql);
    res = keyBalanceDataCached(year, month, tags, balance);
    try {
        Object[][] data = JDBC.sqlSelect3(sql);
        if (data != null)
            balanceDataCache.put(res, data);
    } catch (SQLException sqle) {
        Message.out.println(sqle);
    }
    if (balanceDataCache.get(res) == null)
        balanceDataCache.put(res, new Object[0][]);
    return res;
}

/*--------------- Obtained account information -------------------------------------*/
private Object[][] acodeTable;      //buffer acode table.

private int findACodeIndex(String acode) {
    if (acodeTable == null) {
        try {
            acodeTable = JDBC.sqlSelect3("select acode,dc from acode order by acode");
        } catch (Exception e) {
            Message.out.println(e);
        }
    }
    return Utilities.binarySearch(acodeTable, acode);
}

private int findACodeDC(String acode) {
    int i = findACodeIndex(acode);
    if (i < 0 || !(acodeTable[i][1] instanceof Number))
        return 0;
    return ((Number) acodeTable[i][1]).intValue();
}

private static final String[] balanceDataField1 = new String[]{
        "rmb", "fcy", "usd", "qty", "qtx"
};
private static final String[] balanceDataField2 = new String[]{
        "debit", "credit", "balance"
};

//Map a field name such as "rmbdebit" to its index in the balance data row, or -1
private static final int mapBalanceDataField(String field, boolean balance) {
    int i, j;
    try {
        i = Utilities.findAtStringArrayNoCase(balanceDataField1, field.substring(0, 3));
        if (i < 0)
            return -1;
        if (!balance && field.length() == 3)
            j = 2;
        else {
            j = Utilities.findAtStringArrayNoCase(balanceDataField2, field.substring(3));
            if (j < 0)
                return -1;
        }
    } catch (Exception e) {//IndexOutOfBounds also gives -1
        return -1;
    }
    return 3 * i + j;
}

/**
 * Parses a code filter such as "1001b:01c:02", where the lowercase letter before each ':'
 * names the next section, and fills the vector with "a1001", "b01", "c02".
 * Returns the bit mask of the sections found.
 */
public static int parseBalanceCodeFilter(String str, Vector ret, int mask) {
    if (str == null)
        return 0;
    char sect = 'a';
    boolean sect1 = true;
    int tags = 0;
    for (int k = 0, k2 = k; ; ) {
        int k1 = str.indexOf(':', k2);
        if (k1 < 0 || (k1 > k2 && Character.isLowerCase(str.charAt(k1 - 1)))) {
            String path;
            if (k1 < 0) {  //the last section takes the rest
                path = str.substring(k);
            } else {
                path = str.substring(k, k1 - 1);
                k = k1 + 1;
            }
            int len = path.length();
            if (len > 0 && !path.equals("*") && !path.equals("%") && (mask & 1 << (sect - 'a')) == 0) {
                ret.addElement(new StringBuffer().append(sect).append(path).toString());
                tags |= 1 << (sect - 'a');
            } else if (!sect1)
                tags |= 1 << (sect - 'a');
            if (k1 > k2) {
                sect = str.charAt(k1 - 1);
                sect1 = false;
            }
        }
        if (k1 < 0)
            break;
        k2 = k1 + 1;
    }
    return tags;
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
private BigDecimal getBalance0(Object[] val) {
    return getBalance0(val, true);
}

private BigDecimal getVoucherData0(Object[] val) {
    return getBalance0(val, false);
}

/**
 * The first argument is a number, the second the account code. Of the others, strings are
 * either a field name (such as rmbbalance) or path conditions joined with "&"; numbers are
 * a year (1901-2999) or up to two months (0-16).
 */
private BigDecimal getBalance0(Object[] val, boolean balance) {
    int dc = val[0] != null ? ((Number) val[0]).intValue() : 0;
    String acode = val[1] != null ? val[1].toString() : null;
    String path = null;
    String fieldName = balance ? "rmbbalance" : "rmb"; //The name of the field, the default is rmbbalance, or rmb for voucher data
    int year = 0, month1 = -1, month2 = -1;
    for (int i = 2; i < val.length; i++) {
        if (val[i] == null)
            continue;
        if (val[i] instanceof String) {
            int k = mapBalanceDataField((String) val[i], balance);
            if (k >= 0)
                fieldName = (String) val[i];
            else {
                if (path == null)
                    path = (String) val[i];
                else
                    path = new StringBuffer(path).append("&").append((String) val[i]).toString();
            }
        } else if (val[i] instanceof Number) {
            int num = ((Number) val[i]).intValue();
            if (num > 1900 && num < 3000 && year == 0)
                year = num;
            if (num >= 0 && num <= 16) {
                if (month1 == -1)
                    month1 = num;
                else if (month2 == -1)
                    month2 = num;
            }
        }
    }
    return getBalance0(balance, dc, acode, path, fieldName, year, month1, month2);
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition) {
    return getBalance0(new Object[]{acodepath_, condition});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time) {
    return getBalance0(new Object[]{acodepath_, condition, time});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option, fieldName});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown});
}

/**
 * Get balance; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getBalance(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown, Object unknown2) {
    return getBalance0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown, unknown2});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition) {
    return getVoucherData0(new Object[]{acodepath_, condition});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time) {
    return getVoucherData0(new Object[]{acodepath_, condition, time});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option, fieldName});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown});
}

/**
 * Get voucher data; see getBalance0(Object[], boolean) for the arguments.
 */
public BigDecimal getVoucherData(Object acodepath_, Object condition, Object time, Object gattr, Object option, Object fieldName, Object unknown, Object unknown2) {
    return getVoucherData0(new Object[]{acodepath_, condition, time, gattr, option, fieldName, unknown, unknown2});
}

/**
 * Get data.
 * For vdc 1 or -1: sum(field) over the condition and vdc=vdc; otherwise sum(vdc*field) over the condition.
 */
public BigDecimal getVoucherDataX(int vdc, String field, String condition) throws SQLException {
    String step_1 = field;
    if (vdc != 1 && vdc != -1)
        step_1 = new StringBuffer("vdc*").append(field).toString();
    String sql = new StringBuffer("select sum(").append(step_1).append(") from ivoucher where ").append(condition)
            .append((vdc != 1 && vdc != -1) ? "" : new StringBuffer(" and vdc=").append(vdc).toString())
            .toString();
    Message.debugPrintln(new StringBuffer("getVoucherDataX:").append(sql).toString());
    return Type.toBigDecimal((Number) JDBC.sqlSelect1(sql));
}

/**
 * Get data for the account codes and the period from year1/month1 to year2/month2.
 * For vdc 1 or -1: sum(field) with vdc=vdc; otherwise sum(vdc*field).
 */
public BigDecimal getVoucherDataX(int vdc, String field, String acodepath, int year1, int month1,
                                  int year2, int month2, String condition) throws SQLException {
    condition = JDBC.addLikeFilter(condition, "and", "acode", acodepath);
    String step_1 = new StringBuffer("year*16+month between ").append((year1 * 16 + month1)).append(" and ").append((year2 * 16 + month2)).toString();
    if (condition == null)
        condition = step_1;
    else
        condition = new StringBuffer("(").append(condition).append(") and ").append(step_1).toString();
    return getVoucherDataX(vdc, field, condition);
}

/*------------  Support functions  --------------------------------------------------------------*/

/**
 * Drop the cached report and balance data, for use when a lot of data has been cached.
 */
public void closeCachedData() {
    reportDataCache = null;
    balanceDataCache = null;
}

public void close() {
    closeRwObject();
    if (reportDataUpdateResolver != null) {
        for (int i = 0; i < reportDataUpdateResolver.length; i++)
            try {
                reportDataUpdateResolver[i].close();
            } catch (Exception ekk) {
            }
    }
    if (updateRptdata != null)
        updateRptdata.close();
    if (updateRptdataT != null)
        updateRptdataT.close();
    if (prepareVoucher != null)
        prepareVoucher.close();

    reportDataUpdateResolver = null;
}

protected void finalize() throws Throwable {
    close();
}
}
