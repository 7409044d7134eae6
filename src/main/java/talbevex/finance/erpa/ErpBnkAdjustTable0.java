/*
 * Builds the window for entering a year's opening bank reconciliation: a one-row balance table on
 * top, bank-statement items (banksheet rows of month 0) on the lower left and ledger items of the
 * opening voucher (ivoucher rows of month 0, type 0, number 1) on the lower right. The constructor
 * first asks banksheet whether the year is already checked, then builds the tables in the order
 * balance, statement, ledger. Only after that does it call setBalance, because setBalance reads
 * the bottom sum rows of both grids. setBnkAdjustTable0 is the entry point: it asks for the
 * account, builds the window, registers its three datasets and opens the frame, and saveChanges
 * writes the tables back in the same order.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.ScrollBarPanel;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.table.TableStaticCell;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

/**
 * 未达帐录入
 */

public class ErpBnkAdjustTable0 extends ErpdataDataWindow
{
    /**
     * Accounting year shared by every query and by the default values of new rows.
     */
    int year;

    /**
     * Stays 12 unless the constructor finds no checked statement rows, in which case it takes
     * Erpdata.getMaxAccountMonth().
     */
    int maxMonth = 12;

    /**
     * True when the year already has statement rows with a vmonth and a non-zero dc; the grids
     * then get rw flag 1 instead of being freely editable.
     */
    boolean bChecked;

    /**
     * acode filters every query; a null bcode or fcode drops that filter, and a non-null fcode
     * switches amounts from the rmb columns to the fcy columns.
     */
    String acode, bcode, fcode;

    /**
     * Holds exactly one in-memory row with the opening and adjusted balances plus vmonth.
     */
    TableDataSet blcDataSet;

    QueryDataSet bnkSheetDataSet, bnkLdgDataSet;

    Table blcTable, sheetTable, ldgTable;

    private BigDecimal zeroBigDecimal = new BigDecimal(0d);

    /**
     * Scratch value reused for each column default; it is set again right before each
     * setDefaultValue call.
     */
    Variant variant = new Variant();

    /**
     * Exceptions from either step are printed, not thrown, so a failed count leaves bChecked false
     * and maxMonth at 12.
     */
    public ErpBnkAdjustTable0(int year, String acode, String bcode, String fcode)
    {
        this.year = year;
        this.acode = acode;
        this.bcode = bcode;
        this.fcode = fcode;
        // The count uses ErpPubl.bnkACode rather than the acode argument, and it ignores the month
        // so it can see rows of any month.
        String sql = "select count(*) from banksheet where year=" + year + " and (vmonth is not null) and (dc<>0) and acode='" + sqlText(ErpPubl.bnkACode) + "'";
        if (fcode != null) sql += " and fcode='" + sqlText(fcode) + "'";
        if (bcode != null) sql += " and bcode='" + sqlText(bcode) + "'";
        try
        {
            Number n = (Number) JDBC.sqlSelect1((Connection) null, sql);
            int i = 0;
            if (n != null) i = n.intValue();
            bChecked = (i > 0);
            if (i <= 0) maxMonth = Erpdata.getMaxAccountMonth();
        } catch (Exception e)
        {
            e.printStackTrace(Message.out);
        }

        try
        {
            // Order matters: setBalance needs blcDataSet and the bottom values of both grids, so
            // all three tables must exist first.
            blcTable = createBlcTable();
            sheetTable = createBnkSheetTable();
            ldgTable = createBnkLdgTable();

            setBalance();
            // Clears the changed flag so the balances written by setBalance do not count as
            // unsaved edits.
            blcTable.setDataSetChanged(false);
        } catch (Exception e)
        {
            e.printStackTrace(Message.out);
        }
    }

    /**
     * Doubles every single quote so a value can sit inside a quoted SQL literal, e.g. O'K becomes
     * O''K; s must not be null.
     */
    private static String sqlText(String s)
    {
        StringBuffer sb = new StringBuffer(s.length() + 8);
        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);
            if (ch == '\'') sb.append(ch);
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Sums the closing balances in table balance for one month, using fcybalance when a currency
     * is set and rmbbalance otherwise. The bcode filter is a prefix match, so child codes are
     * included. A negative month returns null without querying, and the sum is scaled to 2 places.
     */
    BigDecimal getLdgBalance(int month) throws SQLException
    {
        if (month < 0) return null;
        String sql = "select sum(" + (fcode != null ? "fcybalance" : "rmbbalance") + ") from balance"//
                + " where year=" + year + " and month=" + month + " and acode='" + sqlText(acode) + "'";
        if (fcode != null) sql += " and fcode='" + sqlText(fcode) + "'";
        if (bcode != null) sql += " and bcode like '" + sqlText(bcode) + "%'";
        Object o = JDBC.sqlSelect1((Connection) null, sql);
        return Type.toBigDecimal((Number) o, 2);
    }

    /**
     * Works out the adjusted balances crosswise. The statement balance moves by the ledger grid
     * totals, and the ledger balance moves by the statement grid totals. Example: sheetbalance0
     * 1000, ledger debit total 200 and credit total 50 give sheetbalance 1150. Null inputs and
     * null sums count as zero.
     */
    void setBalance() throws DataSetException
    {
        BigDecimal b1 = blcDataSet.getBigDecimal("sheetbalance0");
        if (b1 == null) b1 = zeroBigDecimal;
        BigDecimal b2 = blcDataSet.getBigDecimal("ldgbalance0");
        if (b2 == null) b2 = zeroBigDecimal;
        TableColumn c;
        BigDecimal b;
        c = ldgTable.getColumn(fcode == null ? "rmbdebit" : "fcydebit");
        b = (BigDecimal) c.getBottomValue(0);
        if (b != null) b1 = b1.add(b);
        c = ldgTable.getColumn(fcode == null ? "rmbcredit" : "fcycredit");
        b = (BigDecimal) c.getBottomValue(0);
        if (b != null) b1 = b1.add(b.negate());
        c = sheetTable.getColumn(fcode == null ? "rmbdebit" : "fcydebit");
        b = (BigDecimal) c.getBottomValue(0);
        if (b != null) b2 = b2.add(b);
        c = sheetTable.getColumn(fcode == null ? "rmbcredit" : "fcycredit");
        b = (BigDecimal) c.getBottomValue(0);
        if (b != null) b2 = b2.add(b.negate());
        // A result of exactly zero is not written, so the column keeps whatever value it held
        // before.
        if (b2.compareTo(zeroBigDecimal) != 0) blcDataSet.setBigDecimal("ldgbalance", b2);
        if (b1.compareTo(zeroBigDecimal) != 0) blcDataSet.setBigDecimal("sheetbalance", b1);
    }

    RecordTable createBlcTable() throws SQLException, DataSetException
    {
        // Opens the dataset and inserts its single row before any value is set, because the
        // setters write into the current row.
        blcDataSet = new TableDataSet();
        ErpPubl.addColumns(blcDataSet, //
                new String[] { "ldgbalance0", "ldgbalance", "sheetbalance0", "sheetbalance", "vmonth" }, //
                new int[] { 10, 10, 10, 10, 3 });
        blcDataSet.open();

        blcDataSet.insertRow(false);

        // The month 0, dc 0 banksheet row carries the opening statement balance and the start
        // month vmonth; bcode is matched exactly here, unlike the prefix match used in the grid
        // queries.
        String sql = "select vmonth," + (fcode != null ? "fcybalance" : "rmbbalance") + " from banksheet" + " where year=" + year + " and month=0 and dc=0 and acode='" + sqlText(acode) + "'";
        if (fcode != null) sql += " and fcode='" + sqlText(fcode) + "'";
        if (bcode != null) sql += " and bcode='" + sqlText(bcode) + "'";
        Object[] objs = JDBC.sqlSelect2((Connection) null, sql);
        if (objs != null)
        {
            if (objs[1] != null) blcDataSet.setBigDecimal("sheetbalance0", Type.toBigDecimal((Number) objs[1], 2));
            if (objs[0] != null)
            {
                int m = objs[0] != null ? ((Number) objs[0]).intValue() : 0;
                // The ledger opening balance is the closing balance of the month before the start
                // month. For example, vmonth 3 reads month 2, so a start in month 1 reads month 0.
                if (m > 0)
                {
                    blcDataSet.setShort("vmonth", (short) m);
                    blcDataSet.setBigDecimal("ldgbalance0", getLdgBalance(m - 1));
                }
            }
        }

        RecordTable tab = new ErpBnkAdjustTable0BalanceTable(this);

        // Checked years get rw flag 1 and unchecked years get 60.
        tab.setRwFlags(bChecked ? 1 : 60, true);

        // First row: the start-month caption at x 10 and its field 160 pixels to the right, both
        // 20 high.
        int x = 10, y = 5;
        TableStaticCell c = new TableStaticCell();
        c.setDockXY(x, y);
        c.width = 150;
        c.height = 20;
        c.displayCaption = "本帐户启用对帐月份";
        tab.addStaticCell(c);

        TableColumn col = new TableColumn();
        col.setDockXY(x + c.width + 10, y);
        col.width = 130;
        col.height = 20;
        col.setCellId("vmonth", null);
        tab.addColumn(col);

        String[] ss = { "对帐单调节前余额：", "银行帐调节前余额：", "对帐单调节后余额：", "银行帐调节后余额：" };
        String[] ids = { "sheetbalance0", "ldgbalance0", "sheetbalance", "ldgbalance" };
        // two label/value pairs per row
        for (int i = 0; i < ids.length; i++)
        {
            if (i % 2 == 0)
            {
                x = 10;
                y += (c.height + 5);
            }
            c = new TableStaticCell();
            c.setDockXY(x, y);
            c.width = 150;
            c.height = 20;
            c.displayCaption = ss[i];
            tab.addStaticCell(c);

            x += (c.width + 10);

            col = new TableColumn();
            // Every balance field except the opening statement balance gets option 256.
            if (!ids[i].equals("sheetbalance0")) col.setOptions(256, true);
            ErpPubl.setScale(col, 2);
            col.setDockXY(x, y);
            col.width = 130;
            col.height = 20;
            col.setCellId(ids[i], null);
            tab.addColumn(col);
            x += (col.width + 10);
        }

        tab.setDataSet(blcDataSet);
        tab.initial();
        return tab;
    }

    GridTable createBnkSheetTable() throws DataSetException
    {
        bnkSheetDataSet = new QueryDataSet();
        // Loads only movement rows (dc not 0) of month 0; the dc 0 row holds the balance shown in
        // the top table.
        String sql = "select * from banksheet where year=" + year + " and month=0 and dc<>0 and acode='" + sqlText(acode) + "'";
        if (fcode != null) sql += " and fcode='" + sqlText(fcode) + "'";
        if (bcode != null) sql += " and bcode like '" + sqlText(bcode) + "%'";
        bnkSheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
        bnkSheetDataSet.setSort(new SortDescriptor(null, new String[] { "bkdate" }, null, true, false, null));
        // Adds aggregate columns that total debit and credit from the rmb or fcy amount signed by
        // dc; the bottom row reads them back as rmb_DebitTotal or fcy_DebitTotal and the matching
        // credit totals.
        bnkSheetDataSet.setColumns(DebitCreditSumAggOperaror.createDebitCreditSumColumn(null, fcode == null ? "rmb" : "fcy", "dc"));
        bnkSheetDataSet.open();
        ErpPubl.setSearchableByRowId(bnkSheetDataSet);

        // Defaults make rows added in the grid fall back into this query's scope: same account and
        // year, month 0, and the current currency and department when set.
        Column col = bnkSheetDataSet.getColumn("acode");
        variant.setString(acode);
        col.setDefaultValue(variant);
        col = bnkSheetDataSet.getColumn("year");
        Utilities.setIntToVariant(year, variant, col.getDataType());
        col.setDefaultValue(variant);

        col = bnkSheetDataSet.getColumn("month");
        Utilities.setIntToVariant(0, variant, col.getDataType());
        col.setDefaultValue(variant);
        if (fcode != null)
        {
            col = bnkSheetDataSet.getColumn("fcode");
            variant.setString(fcode);
            col.setDefaultValue(variant);
        }
        if (bcode != null)
        {
            col = bnkSheetDataSet.getColumn("bcode");
            variant.setString(bcode);
            col.setDefaultValue(variant);
        }

        GridTable tab = new ErpBnkAdjustTable0StatementTable(this);

        if (bChecked) tab.setRwFlags(1, true);
        String sDebit = fcode == null ? "rmbdebit" : "fcydebit";
        String sCredit = fcode == null ? "rmbcredit" : "fcycredit";
        tab.addColumns(new String[] { "bkdate", "qcode", "expl", sDebit, sCredit }, new String[] { "日期", "支票号", "摘要", "收方", "付方" });
        // One fixed bottom row shows the caption 合计： under the cheque column and the debit and
        // credit sums that setBalance reads with getBottomValue(0).
        tab.setBottomFixedRows(1);
        TableColumn c = tab.getColumn("qcode");
        c.setBottomValue(new Object[] { "合计：" });
        c = tab.getColumn(sDebit);
        c.setDataType(10);
        ErpPubl.setScale(c, 2);
        // Both columns show the same amount column; the last argument 1 or -1 selects the side by
        // the dc sign.
        c.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fcode == null ? "rmb" : "fcy", "dc", 1));
        c.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(bnkSheetDataSet, fcode == null ? "rmb_DebitTotal" : "fcy_DebitTotal", c) });
        c.setOptions(131072, true);
        c = tab.getColumn(sCredit);
        c.setDataType(10);
        ErpPubl.setScale(c, 2);
        c.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fcode == null ? "rmb" : "fcy", "dc", -1));
        c.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(bnkSheetDataSet, fcode == null ? "rmb_CreditTotal" : "fcy_CreditTotal", c) });
        c.setOptions(131072, true);
        c = tab.getColumn("bkdate");
        c.setOptions(262144, true);

        tab.setDataSet(bnkSheetDataSet);
        tab.setPseudoAutoIncColumn("id");
        tab.initial();
        return tab;
    }

    GridTable createBnkLdgTable() throws DataSetException, SQLException
    {
        // make sure the opening voucher header (month 0, type 0, no 1) exists
        String sql = "select count(*) from hvoucher where year=" + year + " and month=0 and vtype=0 and vno=1";
        Number n = (Number) JDBC.sqlSelect1((Connection) null, sql);
        int i = 0;
        if (n != null) i = n.intValue();
        if (i <= 0)
        {
            String dt = JDBC.sqlDateConstant(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow);
            sql = "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck,vkeeper) values ("//
                    + year + ",0,0,1," + dt + ",'system','system','system')";
            JDBC.executeSqlUpdate(sql);
        }

        bnkLdgDataSet = new QueryDataSet();
        // The ledger items are the lines of that single opening voucher, limited to the account
        // and optionally the currency and a bcode prefix.
        sql = "select * from ivoucher where year=" + year + " and month=0 and vtype=0 and vno=1";
        sql += " and acode='" + sqlText(acode) + "'";
        if (fcode != null) sql += " and fcode='" + sqlText(fcode) + "'";
        if (bcode != null) sql += " and bcode like '" + sqlText(bcode) + "%'";
        bnkLdgDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
        bnkLdgDataSet.setSort(new SortDescriptor(null, new String[] { "vdate", "ino" }, null, true, false, null));
        bnkLdgDataSet.setColumns(DebitCreditSumAggOperaror.createDebitCreditSumColumn(null, fcode == null ? "rmb" : "fcy", "vdc"));
        bnkLdgDataSet.open();
        ErpPubl.setSearchableByRowId(bnkLdgDataSet);

        Column col = bnkLdgDataSet.getColumn("acode");
        variant.setString(acode);
        col.setDefaultValue(variant);

        // For a foreign currency account the grid edits fcy, so rmb defaults to 0.00 converted to
        // the column's type.
        if (fcode != null)
        {
            col = bnkLdgDataSet.getColumn("rmb");
            variant.setBigDecimal(zeroBigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP));
            Utilities.toCompatibleVariant(variant, col.getDataType());
            col.setDefaultValue(variant);
        }
        
        col = bnkLdgDataSet.getColumn("year");
        Utilities.setIntToVariant(year, variant, col.getDataType());
        col.setDefaultValue(variant);
        col = bnkLdgDataSet.getColumn("month");
        Utilities.setIntToVariant(0, variant, col.getDataType());
        col.setDefaultValue(variant);
        col = bnkLdgDataSet.getColumn("vtype");
        Utilities.setIntToVariant(0, variant, col.getDataType());
        col.setDefaultValue(variant);
        col = bnkLdgDataSet.getColumn("vno");
        Utilities.setIntToVariant(1, variant, col.getDataType());
        col.setDefaultValue(variant);
        // New lines default to kept = 1.
        col = bnkLdgDataSet.getColumn("kept");
        Utilities.setIntToVariant(1, variant, col.getDataType());
        col.setDefaultValue(variant);

        // A missing currency or department becomes a single blank rather than null.
        col = bnkLdgDataSet.getColumn("fcode");
        variant.setString(fcode == null ? " " : fcode);
        col.setDefaultValue(variant);
        col = bnkLdgDataSet.getColumn("bcode");
        variant.setString(bcode == null ? " " : bcode);
        col.setDefaultValue(variant);

        // blank default for the remaining not-null ivoucher fields
        variant.setString(" ");
        // Every other not-null ivoucher field the helper returns gets the blank default, so a new
        // line can be inserted without filling them.
        String[] ss = ErpPubl.getNotNullFieldInIvoucher("acode,bcode,fcode");
        if (ss != null)
        {
            Column col2;
            for (int j = 0; j < ss.length; j++)
            {
                col2 = bnkLdgDataSet.getColumn(ss[j]);
                col2.setDefaultValue(variant);
            }
        }

        final GridTable tab = new ErpBnkAdjustTable0LedgerTable(this);
        if (bChecked) tab.setRwFlags(1, true);
        String sDebit = fcode == null ? "rmbdebit" : "fcydebit";
        String sCredit = fcode == null ? "rmbcredit" : "fcycredit";
        tab.addColumns(new String[] { "vdate", "vtypeno", "qcode", "expl", sDebit, sCredit },//
                new String[] { "凭证日期", "凭证号", "支票号", "摘要", "借方", "贷方" });
        tab.setBottomFixedRows(1);
        TableColumn c = tab.getColumn("qcode");
        c.setBottomValue(new Object[] { "合计：" });
        c = tab.getColumn(sDebit);
        c.setDataType(10);
        ErpPubl.setScale(c, 2);
        c.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fcode == null ? "rmb" : "fcy", "vdc", 1));
        c.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(bnkLdgDataSet, fcode == null ? "rmb_DebitTotal" : "fcy_DebitTotal", c) });
        c.setOptions(131072, true);
        c = tab.getColumn(sCredit);
        c.setDataType(10);
        ErpPubl.setScale(c, 2);
        c.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fcode == null ? "rmb" : "fcy", "vdc", -1));
        c.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(bnkLdgDataSet, fcode == null ? "rmb_CreditTotal" : "fcy_CreditTotal", c) });
        c.setOptions(131072, true);
        c = tab.getColumn("vdate");
        c.setOptions(262144, true);

        // Line numbers (ino) are assigned on save from the current maximum for the opening
        // voucher, and each row is saved on its own.
        tab.setDataSet(bnkLdgDataSet);
        tab.setAutoIncColumn("ino");
        tab.setAutoIncColumnSql("SELECT max(ino) FROM ivoucher WHERE year=" + year + " and month=0 and vtype=0 and vno=1");
        tab.setSetAutoIncColumnOnSaving(true);
        tab.setSaveChangesOnPerRow(true);

        tab.initial();
        return tab;
    }

    /**
     * Balance table on top at a fixed 600x75 minimum, statement grid on the left and ledger grid
     * on the right below it.
     */
    JComponent createSplitPane()
    {
        JSplitPane p2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, //
                new ScrollBarPanel(sheetTable, 3), new ScrollBarPanel(ldgTable, 3));
        JSplitPane p1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT, blcTable, p2);
        Dimension d = new Dimension(600, 75);
        blcTable.setPreferredSize(d);
        blcTable.setMinimumSize(d);
        // The horizontal split is weighted evenly only when MainApp.javaVersion is at least 304.
        if (MainApp.javaVersion >= 304)
        {
            p2.setResizeWeight(0.5d);
        }
        return p1;
    }

    /**
     * Saves in the order balance, statement, ledger; the first exception stops the remaining saves
     * and shows an error dialog.
     */
    public void saveChanges()
    {
        try
        {
            blcTable.saveChanges();
            sheetTable.saveChanges();
            ldgTable.saveChanges();
        } catch (Exception e)
        {
            Message.showErrorDialog("存盘失败", e.getMessage());
            if (MainApp.isDebug) e.printStackTrace(Message.out);
        }
    }

    public static void setBnkAdjustTable0() throws DataSetException, SQLException
    {
        // A department level of 0 or less means the account is reconciled without a department;
        // this also picks dialog mode 3 instead of 7.
        int iBcode = ErpConfig.getBnkCheckByBCodeLevl();
        boolean bAcc = ErpBnkDialogPanel.askBnkCheck(iBcode <= 0 ? 3 : 7, false, 1, false, 0, "期初银行对帐调节表");
        if (!bAcc) return;
        String bcode = iBcode <= 0 ? null : ErpPubl.bnkBCode;
        // Currency is used only when bit 0x1000 of the account property is set.
        String fcode = (ErpPubl.bnkACodeProperty & 0x1000) == 0 ? null : ErpPubl.bnkFCode;
        ErpBnkAdjustTable0 edb = new ErpBnkAdjustTable0(ErpPubl.ymd[0], ErpPubl.bnkACode, bcode, fcode);
        // Registers the three datasets with the window so that frame-level actions cover all of
        // them.
        edb.addDataSet(edb.blcDataSet);
        edb.addDataSet(edb.bnkSheetDataSet);
        edb.addDataSet(edb.bnkLdgDataSet);
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension bd = edb.blcTable.getPreferredSize();
        // Each grid gets half the screen width less 30 and the screen height less the balance
        // table height and 150.
        Dimension d = new Dimension(sd.width / 2 - 30, sd.height - bd.height - 150);
        edb.ldgTable.setPreferredSize(d);
        edb.sheetTable.setPreferredSize(d);
        String s = "录入：" + ErpPubl.ymd[0] + "年期初银行对帐调节表[帐户:" + ErpPubl.bnkACode;
        if (bcode != null) s += ",部门:" + bcode;
        if (fcode != null) s += ",币种:" + fcode;
        s += ']';
        edb.createSqlInternalFrame(s, edb.createSplitPane(), new JComponent[] { edb.blcTable, edb.sheetTable, edb.ldgTable }, edb.blcTable);
    }
}
