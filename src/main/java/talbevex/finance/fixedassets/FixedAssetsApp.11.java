package talbevex.finance.fixedassets;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JOptionPane;

import melrarix.awt.DialogPanel;
import melrarix.table.CodeNameSortedArray;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * 固定资产
 * 
 */

public class FixedAssetsApp {

    /**
     * Asset code chosen in the ledger dialog; it is quoted before being placed in SQL.
     */
    public static String sAssetsName = new String();

    public static String sAssetsNamea = new String();

    /**
     * Department code prefix chosen in the register dialog; it filters bcode and, for transfers,
     * wunit.
     */
    public static String sCorpPle = new String();

    /**
     * 固定资产明细帐
     *
     * @throws DataSetException
     * @throws SQLException
     */
    public static final void queryDeprLdg() throws DataSetException, SQLException {

        if (!FixedAssetsDialog.askForDeprLdgConditon()) {
            return;
        }

        String sSql;

        String sBCodeCondition = new String();

        // When bookkeeping is limited by department level, each comma-separated code in
        // curBCodeLimit becomes a prefix match, e.g. "01,02" gives "(bcode like'01%'or bcode
        // like'02%')". An empty limit matches every code.
        if (getKeepVouByBCodeLevl() > 0) {
            String dc = new String();
            dc = ErpdataConfig.getCurrentConfig().curBCodeLimit;
            if (dc != null && dc.length() > 0) {
                sBCodeCondition = "(";
                String sBCodeA[] = Utilities.splitString(dc, ',');
                for (int i = 0; i < sBCodeA.length; i++) {
                    if (i == 0) {
                        sBCodeCondition += "bcode like'" + sBCodeA[i] + "%'";
                    } else {
                        sBCodeCondition += "or bcode like'" + sBCodeA[i] + "%'";
                    }
                }
                sBCodeCondition += ")";
            } else {
                sBCodeCondition += "(bcode like '%')";
            }
        }

        String sFlag1 = JDBC.sqlModFunction("flags", 4);
        String sFlag2 = JDBC.sqlModFunction("flags", 2);
        String sFlag3 = JDBC.sqlModFunction("flags", 8);

        // Each mod expression isolates one flag bit; a month qualifies when bit 2 differs from bit
        // 4 or bit 4 differs from bit 8.
        sSql = "select * from monthlogb where ("
                + sFlag2 + "<>" + sFlag1 + " or "
                + sFlag1 + "<> " + sFlag3 + ") ";

        if (getKeepVouByBCodeLevl() > 0) {
            sSql += " and " + sBCodeCondition;
        }

        sSql += " order by year,month";

        Object[][] oaa = JDBC.sqlSelect3((Connection) null, sSql);

        // An empty month log means no period has ever been set up, so no ledger range can be
        // derived; the first and last rows of monthlogb (ordered by year,month) give the opening
        // and current periods used below.
        if (oaa.length <= 0) {
            JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // An empty asset code would match no card, so the user is sent back to the dialog instead
        // of opening an empty ledger.
        if (sAssetsName == null || sAssetsName.equals("")) {
            JOptionPane.showMessageDialog(null, "必须选择一种资产！", "提示", JOptionPane.INFORMATION_MESSAGE);
            FixedAssetsDialog.askForDeprLdgConditon();
            return;
        }

        int rowCount, flags, logFlag = 4;

        rowCount = oaa.length;
        // Column 0 is year, 1 is month and 3 is flags in the monthlogb result.
        int fyear = ((Number) oaa[0][0]).intValue(),
                fmonth = ((Number) oaa[0][1]).intValue();
        int cyear = ((Number) oaa[rowCount - 1][0]).intValue(),
                cmonth = ((Number) oaa[rowCount - 1][1]).intValue();
        flags = ((Number) oaa[rowCount - 1][3]).intValue(); //flags

        String mlogsql;

        boolean islog = false; //已进行记帐
        // Bit value 4 of the last month's flags marks that period as posted; the query for card
        // rows then includes the current month itself.
        if ((flags & logFlag) == logFlag) {
            islog = true;
        }

        if (islog) {
            // Example: posted at 2023/12 rolls to "2024*100+1"; posted at 2023/5 gives
            // "2023*100+6"; unposted stays at the current period.
            if (cmonth != 12) {
                mlogsql = (cyear) + "*100+" + (cmonth + 1);
            } else {
                mlogsql = (cyear + 1) + "*100+" + 1;
            }
        } else {
            mlogsql = cyear + "*100+" + cmonth;
        }

        int preyear, premonth;

        int[] ifr = {cyear, cmonth};

        // Example: cyear=2023, cmonth=5 gives 2023/4; for cmonth=12 the year drops by one and the
        // month becomes 1.
        if (ifr[1] != 12) {
            preyear = ifr[0];
            premonth = ifr[1] - 1;
        } else {
            preyear = ifr[0] - 1;
            premonth = 1;
        }

        // Skips cards with status 1 recorded after the opening period that carry no depreciation,
        // and keeps statuses up to 15 or above 20, so statuses 16 to 20 never appear in the
        // ledger.
        sSql = "select * from fa_card where fcode='" + quoteSqlText(sAssetsName) + "' and "
                + "(not (status = 1 and (year<>" + fyear + " or month<>" + fmonth + ") and (thedepr=0 or thedepr is null))) and "
                + "((status<=15) or (status >20))";

        // Posted: rows up to and including the current month; unposted: only rows before it, since
        // that month's figures are not final.
        if (islog) {
            sSql += " and ((year<" + cyear + ")" + " or" + "(year=" + cyear + " and month<=" + cmonth + "))";
        } else {
            sSql += " and ((year<" + cyear + ")" + " or" + "(year=" + cyear + " and month<" + cmonth + "))";
        }

        // Ordering by status within a month fixes the sequence of entries shown for the same
        // period.
        sSql += " order by year,month,status";

        if (MainApp.isDebug) {
            Message.out.println(sSql);
        }

        GridTable grid = new GridTable(); //dtable
        grid.setRwFlags(1, true);
        grid.setDatasetTablename("fa_card");

        grid.setDatasetQuery(sSql);

        grid.addColumns(new String[]{"year", "month", "id_f", "digest", "debit", "lender", "nvalue_1"},
                new String[]{"年", "月", "凭证号", "摘要", "借方金额", "贷方金额", "余额"});

        TableColumn col1 = grid.getColumn("year");
        col1.setDisplayWidth(64);

        col1 = grid.getColumn("month");
        col1.setDisplayWidth(32);

        col1 = grid.getColumn("id_f");
        col1.setDataType(Variant.STRING);
        // These columns are filled through TableCellDeprLdgAccess rather than read straight from
        // fa_card, so each column name passed here must match what that class expects.
        TableCellDeprLdgAccess c2a0 = new TableCellDeprLdgAccess("id_f");
        col1.setTableCellDataAccess(c2a0);
        col1.setDisplayWidth(96);

        col1 = grid.getColumn("digest");
        col1.setDataType(Variant.STRING);
        TableCellDeprLdgAccess c2a = new TableCellDeprLdgAccess("digest");
        col1.setTableCellDataAccess(c2a);
        col1.setDisplayWidth(160);

        col1 = grid.getColumn("debit");
        col1.setDataType(Variant.BIGDECIMAL);
        TableCellDeprLdgAccess c2a1 = new TableCellDeprLdgAccess("debit");
        col1.setTableCellDataAccess(c2a1);
        col1.setDisplayWidth(128);

        col1 = grid.getColumn("lender");
        col1.setDataType(Variant.BIGDECIMAL);
        TableCellDeprLdgAccess c2a2 = new TableCellDeprLdgAccess("lender");
        col1.setTableCellDataAccess(c2a2);
        col1.setDisplayWidth(128);

        col1 = grid.getColumn("nvalue_1");
        col1.setDataType(Variant.BIGDECIMAL);
        TableCellDeprLdgAccess c2a3 = new TableCellDeprLdgAccess("nvalue_1");
        col1.setTableCellDataAccess(c2a3);
        col1.setDisplayWidth(128);

        // The frame title uses sAssetsNamea while the filter uses sAssetsName; both are set by the
        // condition dialog before this point.
        ErpdataDataWindow.createTableInternalFrame("固定资产明细帐[" + sAssetsNamea + "]", grid);
    }

    /**
     * 资产登记簿
     *
     * @throws DataSetException
     * @throws SQLException
     */
    public static final void queryCardLoginBook() throws DataSetException, SQLException {

        if (!FixedAssetsDialog.askForCardLoginBookCondition()) {
            return;
        }

        String sBCodeCondition = new String();

        if (getKeepVouByBCodeLevl() > 0) {
            String sBCodeA[];
            String dc = new String();
            dc = ErpdataConfig.getCurrentConfig().curBCodeLimit;
            if (dc != null && dc.length() > 0) {
                sBCodeCondition = "(";
                sBCodeA = Utilities.splitString(dc, ',');
                for (int i = 0; i < sBCodeA.length; i++) {
                    if (i == 0) {
                        sBCodeCondition += "bcode like'" + sBCodeA[i] + "%'";
                    } else {
                        sBCodeCondition += "or bcode like'" + sBCodeA[i] + "%'";
                    }
                }
                sBCodeCondition += ")";
            } else {
                sBCodeCondition += "(bcode like '%')";
            }
        }
        int rowCount, flags, logFlag;
        String sSql;

        String sFlag1 = JDBC.sqlModFunction("flags", 4);
        String sFlag2 = JDBC.sqlModFunction("flags", 2);
        String sFlag3 = JDBC.sqlModFunction("flags", 8);

        sSql = "select * from monthlogb where ("
                + sFlag2 + "<>" + sFlag1 + " or "
                + sFlag1 + "<> " + sFlag3 + ") ";
        if (getKeepVouByBCodeLevl() > 0) {
            sSql += " and " + sBCodeCondition;
        }

        sSql += " order by year,month";

        if (MainApp.isDebug) {
            Message.out.println("mlogsql=" + sSql);
        }

        Object[][] oaa = JDBC.sqlSelect3((Connection) null, sSql);
        if (oaa.length <= 0) {
            JOptionPane.showMessageDialog(null, "首次使用本系统，请先进行初始设置!", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // The date is read from the dialog's shared static; a null here means no date was picked.
        int[] ymd = DialogPanel.dateValue;
        if (ymd == null) {
            return;
        }
        int fmonth, fyear, cmonth, cyear;

        rowCount = oaa.length;
        fyear = ((Number) oaa[0][0]).intValue(); //year,month
        fmonth = ((Number) oaa[0][1]).intValue();
        cyear = ((Number) oaa[rowCount - 1][0]).intValue();
        cmonth = ((Number) oaa[rowCount - 1][1]).intValue();
        flags = ((Number) oaa[rowCount - 1][3]).intValue(); //flags

        String mlogsql;
        logFlag = 4;

        boolean islog = false; //已进行记帐
        if ((flags & logFlag) == logFlag) {
            islog = true;
        }
        if (islog) {
            if (cmonth != 12) {
                mlogsql = (cyear) + "*100+" + (cmonth + 1);
            } else {
                mlogsql = (cyear + 1) + "*100+" + 1;
            }
        } else {
            mlogsql = cyear + "*100+" + cmonth;
        }

        int preyear, premonth;
        int[] ifr = {cyear, cmonth};
        if (ifr[1] != 12) {
            preyear = ifr[0];
            premonth = ifr[1] - 1;
        } else {
            preyear = ifr[0] - 1;
            premonth = 1;
        }
        if (MainApp.isDebug) {
            Message.out.println("ymd[0]=" + ymd[0] + ",ymd[1]=" + ymd[1] + ",cyear=" + cyear + ",cmonth=" + cmonth);
        }
        // The chosen month must lie between the opening period and the current period; compare as
        // year first, then month.
        if ((ymd[0] > cyear)
                || ((ymd[0] == cyear) && ymd[1] > cmonth)) { //cyear*100+cmonth							
            JOptionPane.showMessageDialog(null, "输入的日期超过了系统日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if ((ymd[0] < fyear)
                || (ymd[0] == fyear && ymd[1] < fmonth)) { //fyear*100+fmonth						
            JOptionPane.showMessageDialog(null, "输入的日期小于建卡日期！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // The current month can be listed only after it has been posted.
        if ((ymd[0] == cyear)
                && (ymd[1] == cmonth)
                && (islog == false)) {
            JOptionPane.showMessageDialog(null, "本月还未记帐！", "提示", JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        String sCorpPleText = quoteSqlText(sCorpPle);
        // Statuses 2, 4, 5 and 21 are filtered on bcode; status 17 is a transfer and qualifies
        // when either the receiving bcode or the sending wunit matches the prefix.
        sSql = "select year,month,fcode,fname,model,status,bcode,qunit,qty,ovalue,ocode,wunit from fa_card where "
                + "year=" + ymd[0] + " and " + "month=" + ymd[1] + " and "
                + "(("
                + "(status=2 or status=4 or status=5 or status=21)" + " and (bcode like '" + sCorpPleText + "%')) or (status=17 and (bcode like '" + sCorpPleText + "%'" + " or wunit like '" + sCorpPleText + "%')))";

        if (getKeepVouByBCodeLevl() > 0) {
            sSql += " and " + sBCodeCondition;
        }
        // Ordering by status groups each kind of entry together in the register.
        sSql += " order by status,bcode,fcode";

        Object[][] oab = JDBC.sqlSelect3((Connection) null, sSql);
        if (oab.length <= 0) {
            JOptionPane.showMessageDialog(null, ymd[0] + "年" + ymd[1] + "月没有登记资产！");
            return;
        }

        TableDataSet td = new TableDataSet();
        td.addColumn("year", "年", Variant.INT);
        td.addColumn("month", "月", Variant.INT);
        td.addColumn("fcode", "资产编号", Variant.STRING);
        td.addColumn("fname", "资产名称", Variant.STRING);
        td.addColumn("model", "型号", Variant.STRING);
        td.addColumn("digest", "摘要", Variant.STRING);
        td.addColumn("bcode", "部门", Variant.STRING);
        td.addColumn("qunit", "单位", Variant.STRING);
        td.addColumn("qty", "数量", Variant.BIGDECIMAL);
        td.addColumn("ovalue", "原值", Variant.BIGDECIMAL);
        td.open();

        GridTable grid = new GridTable(); //dtable
        grid.setRwFlags(1, true);

        grid.addColumns(
                new String[]{"year", "month",
                    "fcode", "fname",
                    "model", "digest",
                    "bcode", "qunit",
                    "qty", "ovalue"},
                new String[]{"年", "月",
                    "资产编号", "资产名称",
                    "型号", "摘要",
                    "部门", "单位",
                    "数量", "原值"});

        String oname, fname;
        for (int i = 0; i < oab.length; i++) {
            oname = null;
            fname = null;
            // Columns here follow the select list: 0 year, 1 month, 2 fcode, 3 fname, 4 model, 5
            // status, 6 bcode, 7 qunit, 8 qty, 9 ovalue, 10 ocode, 11 wunit.
            int status = ((Number) (oab[i][5])).intValue();
            // For status 2 the digest is the name looked up from fa_ocode by the card's ocode; a
            // missing ocode leaves the digest null.
            if (status == 2) { //status
                if (oab[i][10] != null) {
                    sSql = "select oname from fa_ocode where ocode='" + quoteSqlText(oab[i][10].toString()) + "'";
                    oname = JDBC.sqlSelectString((Connection) null, sSql);

                }
            }
            // Dataset column indexes follow the addColumn order above, so index 5 is digest, 8 qty
            // and 9 ovalue.
            if (status != 17) {
                td.insertRow(false);
                td.setInt(0, ((Number) oab[i][0]).intValue()); //year
                td.setInt(1, ((Number) oab[i][1]).intValue()); //month
                td.setString(2, oab[i][2].toString()); //fcode
                td.setString(3, oab[i][3].toString()); //fname
                td.setString(4, (oab[i][4] != null) ? oab[i][4].toString() : null); //model
                td.setString(6, (oab[i][6] != null) ? oab[i][6].toString() : null); //bcode
                td.setString(7, (oab[i][7] != null) ? oab[i][7].toString() : null);

                if (status == 2) { //status=2
                    td.setString(5, oname); //digest
                    td.setBigDecimal(8, (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0)); //qty
                    td.setBigDecimal(9, (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0)); //ovalue												
                } else if (status == 4) { //status=4
                    td.setString(5, "原值增加"); //digest
                    td.setBigDecimal(8, (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0)); //qty
                    td.setBigDecimal(9, (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0)); //ovalue		
                } else if (status == 5) { //status=5
                    td.setString(5, "原值减少"); //digest

                    // Decreases are negated so that summing qty and ovalue gives the net change,
                    // e.g. ovalue 1500 is shown as -1500.
                    BigDecimal bd = new BigDecimal(0.0);
                    bd = (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0); //qty
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(8, bd);

                    bd = new BigDecimal(0.0);
                    bd = (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0); //ovalue
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(9, bd);

                } else if (status == 21) { //status=21 资产减少
                    td.setString(5, "资产减少"); //digest

                    BigDecimal bd = new BigDecimal(0.0);
                    bd = (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0); //qty
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(8, bd);

                    bd = new BigDecimal(0.0);
                    bd = (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0); //ovalue
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(9, bd);

                }
            } else { //status=17

                // Utilities.like takes "*" as its wildcard, unlike the "%" used in SQL.
                String bcode = sCorpPle + "*";
                // A transfer may match both sides when source and destination share the prefix; it
                // then yields two rows, one positive and one negative.
                if (Utilities.like(oab[i][6].toString(), bcode)) { //转入
                    td.insertRow(false);
                    td.setInt(0, ((Number) oab[i][0]).intValue()); //year
                    td.setInt(1, ((Number) oab[i][1]).intValue()); //month
                    td.setString(2, oab[i][2].toString()); //fcode
                    td.setString(3, oab[i][3].toString()); //fname
                    td.setString(4, (oab[i][4] != null) ? oab[i][4].toString() : null); //model
                    td.setString(6, (oab[i][6] != null) ? oab[i][6].toString() : null); //bcode
                    td.setString(7, (oab[i][7] != null) ? oab[i][7].toString() : null);

                    td.setString(5, "部门转入"); //digest
                    td.setBigDecimal(8, (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0)); //qty
                    td.setBigDecimal(9, (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0)); //ovalue
                }
                // The outgoing row shows wunit as its department and negated amounts.
                if (Utilities.like(oab[i][11].toString(), bcode)) { //转出
                    td.insertRow(false);
                    td.setInt(0, ((Number) oab[i][0]).intValue()); //year
                    td.setInt(1, ((Number) oab[i][1]).intValue()); //month
                    td.setString(2, oab[i][2].toString()); //fcode
                    td.setString(3, oab[i][3].toString()); //fname
                    td.setString(4, (oab[i][4] != null) ? oab[i][4].toString() : null); //model
                    td.setString(6, (oab[i][11] != null) ? oab[i][11].toString() : null); //bcode
                    td.setString(7, (oab[i][7] != null) ? oab[i][7].toString() : null);

                    td.setString(5, "部门转出"); //digest

                    BigDecimal bd = new BigDecimal(0.0);
                    bd = (oab[i][8] != null) ? new BigDecimal(((Number) (oab[i][8])).doubleValue()) : new BigDecimal(0.0); //qty
                    bd = bd.multiply(new BigDecimal(-1.0));
                    Variant v = new Variant();
                    td.setBigDecimal(8, bd);

                    bd = new BigDecimal(0.0);
                    bd = (oab[i][9] != null) ? new BigDecimal(((Number) (oab[i][9])).doubleValue()) : new BigDecimal(0.0); //ovalue
                    bd = bd.multiply(new BigDecimal(-1.0));
                    td.setBigDecimal(9, bd);
                }
            }
            // post() runs once per source row, after whichever inserts were made for it; a status
            // 17 row matching neither side inserts nothing.
            td.post();
        }

        grid.setDataSet(td);

        TableColumn col1 = grid.getColumn("bcode");
        CodeNameSortedArray cna = new CodeNameSortedArray();

        int level = 0;
        String sqlforcode = null;
        try {
            // Option 132/3 holds the department code length limit; a blank or unparsable value
            // leaves level at 0, which loads all departments.
            level = Integer.parseInt((MainApp.getAppOptionAsText(132, 3).trim() == null || MainApp.getAppOptionAsText(132, 3).trim().equals("")) ? "0" : MainApp.getAppOptionAsText(132, 3).trim());

        } catch (Exception ex) {
        }

        if (level != 0) {

            // one "_" pattern per allowed code length, up to the configured level
            String tmp = "";
            String tmps = "_";
            // Example: level 3 gives "(bcode like '_') or (bcode like '__') or (bcode like
            // '___')", so only codes of one to three characters are named.
            for (int i = 1; i <= level; i++) {
                if (i > 1) {
                    tmp += " or ";
                }
                tmp += "(bcode like '" + tmps + "')";
                tmps += "_";
            }
            sqlforcode = "select bcode,bname from bcode where (" + tmp + ") and bcode<>' ' and ymdeprecated is null order by bcode";

        } else {
            sqlforcode = "select bcode,bname from bcode where bcode<>' ' and ymdeprecated is null order by bcode";
        }

        cna.loadFromJdbc(null, sqlforcode);

        col1.setCodeNameMap(cna);
        // The code-name map lets the bcode column show department names instead of raw codes.
        col1.setOptions(1024, true);

        ErpdataDataWindow.createTableInternalFrame("资产登记簿[" + ymd[0] + "年" + ymd[1] + "月]", grid);

    }

    /**
     * Doubling single quotes keeps a quote inside a value from ending the SQL string literal; null
     * passes through unchanged.
     */
    private static String quoteSqlText(String s) {
        return (s == null) ? null : s.replace("'", "''");
    }

}
