/*
 * Runs a manual bank reconciliation window that shows bank statement rows from banksheet above
 * ledger entries from ivoucher. Both sides are loaded for one account, an optional bcode prefix
 * and currency code, and a range of months in one year. rowNavigated takes the table the user is
 * on and the other table, and binary-searches the other table for a row with the same direction
 * and amount. The check and uncheck commands then write or clear the period's manual mark on the
 * current rows of both sides, adjusting per-side running totals and recording newly checked row
 * positions. saveAllChanges refuses to save while the two sides' net balances differ; otherwise it
 * stamps the recorded rows with one new bank id and saves both data sets, and a nested dialog
 * lists every row sharing one bank id.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ReadRow;
import com.borland.dx.dataset.RowFilterListener;
import com.borland.dx.dataset.RowFilterResponse;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.DialogPanel;
import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

/**
 * Holds both data sets, their grids, the period marks and the unsaved reconciliation state; both
 * grids accept the check, uncheck and viewdetail commands, whose command strings onActionPerformed
 * handles.
 */
public class ErpManualBnkCheck1 extends ErpdataDataWindow {
    
    /**
     * year and month bound the period. bMonth is the first month loaded: it defaults to 1 and is
     * replaced by the vmonth of the opening banksheet row. autoCheckedWord and manualCheckedWord
     * are the two month-column values that count as marked for this period. maxBnkId is the bank
     * id the next save will stamp.
     */
    int
    year,
    month,
    bMonth = 1,
    autoCheckedWord,
    manualCheckedWord,
    maxBnkId;
    
    /**
     * onlyDispUncheckItem narrows both queries to unmarked rows. enableSeek is cleared while
     * rowNavigated is seeking, and curSeeked records whether the last seek found a matching row.
     */
    boolean
    onlyDispUncheckItem,
    enableSeek = true,
    curSeeked = false;
    
    /**
     * where is the SQL condition shared by every query of this window; fldname is the amount
     * column read and written on both sides.
     */
    String
    where,
    fldname;
    
    GridTable
    sheetTable,
    ldgTable;
    
    QueryDataSet
    sheetDataSet,
    ldgDataSet;
    
    JButton
    checkButton,
    uncheckButton,
    viewdetailButton;
    
    /**
     * Net amounts checked since the last save, per side and direction: a check adds the row's
     * amount and an uncheck subtracts it; initTrackValue resets all four to zero.
     */
    BigDecimal
    sheetDebit,
    sheetCredit,
    ldgDebit,
    ldgCredit;
    
    /**
     * The boolean check columns of the two grids, kept so enableToolBarButton can read the current
     * check state and enableCheckColumn can toggle option 256.
     */
    TableColumn
    ldgCheckColumn,
    sheetCheckColumn;
    
    /**
     * Data types of the ledger's bankmonth and bankid columns, read in initLdgTable and used when
     * writing marks and ids into either side.
     */
    int
    vmonthDataType,
    bankIdDataType;
    
    /**
     * Scratch holder reused by nearly every method; each call overwrites it, so a value read into
     * it must be used before the next call that reads a cell.
     */
    private Variant variant = new Variant();
    /**
     * Zero used for null amounts and as the reset value of the totals; BigDecimal is immutable, so
     * one instance serves all of them.
     */
    private BigDecimal zeroBigDecimal = new BigDecimal(0.0);
    
    /**
     * Row positions checked since the last save, one vector per side, waiting for setBnkId to
     * stamp them with maxBnkId; unchecking an unsaved mark removes the position again.
     */
    Vector
    sheetVector,
    ldgVector;
    
    /**
     * Dialog listing the statement rows above the ledger rows that carry one bank id; both lists
     * are DataSetView filters over the window's data sets, with this panel as the filter.
     */
    private static class CheckDetailDialogPanel extends DialogPanel implements RowFilterListener {
        
        DataSetView
        ldgDataSetView,
        sheetDataSetView;
        
        int
        filterBnkId,
        manualCheckedWord;
        
        String
        fldname;
        private Variant variant = new Variant();
        
        /**
         * Keeps only rows whose bankid equals filterBnkId; if reading the column throws, accept
         * stays true and the row is shown.
         */
        public void filterRow(ReadRow row, RowFilterResponse response) {
            boolean accept = true;
            try {
                row.getVariant("bankid", variant);
                accept = variant.getAsInt() == filterBnkId;
            }
            catch (Exception e) {
                e.printStackTrace(Message.out);
            }
            if (accept)
                response.add();
            else
                response.ignore();
        }
        
        /**
         * Closes each view in its own try, so a failure closing one still lets the other close.
         */
        void cleanUp() {
            try { ldgDataSetView.close(); } catch (Exception e) {}
            try { sheetDataSetView.close(); } catch (Exception e) {}
        }
        
        /**
         * Builds the panel, shows it with the bank id in the title, and closes the views in
         * finally even when showing throws.
         */
        public static void showCheckDetail(
        DataSet ldgDataSet1, DataSet sheetDataSet1, int filterBnkId, int manualCheckedWord, String fldname) {
            CheckDetailDialogPanel p = new CheckDetailDialogPanel(
            ldgDataSet1, sheetDataSet1, filterBnkId, manualCheckedWord, fldname);
            try {
                p.doShowDialog(new StringBuffer("已核明细查询[核对号：").append(p.filterBnkId).append(']').toString());
            }
            finally {
                p.cleanUp();
            }
        }
        
        /**
         * Opens the views, then builds a ledger grid and a statement grid without the bank id
         * column and stacks them in a vertical split, statement on top.
         */
        CheckDetailDialogPanel(
        DataSet ldgDataSet, DataSet sheetDataSet, int filterBnkId, int manualCheckedWord, String fldname) {
            nPosOption |= 1;
            nPosInsetX = 0;
            nPosInsetY = 0;
            defaultExitButton = -1;
            
            this.filterBnkId = filterBnkId;
            this.manualCheckedWord = manualCheckedWord;
            this.fldname = fldname;
            
            // Stays 0 if opening the views fails; the check columns below then receive that value.
            int vmonthDataType = 0;
            try {
                Column column;
                
                sheetDataSetView = new DataSetView();
                sheetDataSetView.setStorageDataSet((StorageDataSet)sheetDataSet);
                sheetDataSetView.addRowFilterListener(this);
                // The view orders statement rows by bank date then id, on its own and apart from
                // the dc and amount sort of the underlying set.
                sheetDataSetView.setSort(new SortDescriptor(null, new String[]{"bkdate", "id"}, null, true, false, null));
                sheetDataSetView.open();
                column = sheetDataSetView.getColumn("vmonth");
                vmonthDataType = column.getDataType();
                
                ldgDataSetView = new DataSetView();
                ldgDataSetView.setStorageDataSet((StorageDataSet)ldgDataSet);
                ldgDataSetView.addRowFilterListener(this);
                ldgDataSetView.setSort(new SortDescriptor(null, new String[]{"vdate", "vtype", "vno", "ino"}, null, true, false, null));
                ldgDataSetView.open();
            }
            catch (Exception e) {
                e.printStackTrace(Message.out);
            }
            
            // ldg table
            GridTable ldgTable1 = new GridTable();
            // The amount columns are named fldname plus debit or credit; each is backed by
            // TableDebitCreditCellDataAccess given fldname, the direction column and 1 for debit
            // or -1 for credit.
            ldgTable1.addColumns(
            new String[] {"vdate", "svno", "qcode", "expl", new StringBuffer(String.valueOf(fldname)).append("debit").toString(), new StringBuffer(String.valueOf(fldname)).append("credit").toString(), "ldgcheck"},
            new String[] {"凭证日期", "凭证号", "支票号", "摘要", "借方", "贷方", "对"});
            ldgTable1.setRwFlags(1, true);
            TableColumn column = ldgTable1.getColumn("svno");
            column.setDataType(Variant.STRING);
            column.setDisplayWidth(64);
            column.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
            column = ldgTable1.getColumn(new StringBuffer(String.valueOf(fldname)).append("debit").toString());
            column.setDataType(Variant.BIGDECIMAL);
            column.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "vdc", 1));
            column = ldgTable1.getColumn(new StringBuffer(String.valueOf(fldname)).append("credit").toString());
            column.setDataType(Variant.BIGDECIMAL);
            column.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "vdc", -1));
            column = ldgTable1.getColumn("ldgcheck");
            column.setDataType(Variant.BOOLEAN);
            column.setTableCellDataAccess(new ErpBnkMonthCellDataAccess("bankmonth", manualCheckedWord, vmonthDataType));
            ldgTable1.setDataSet(ldgDataSetView);
            ldgTable1.initial();
            
            // sheet table
            GridTable sheetTable1 = new GridTable();
            sheetTable1.addColumns(
            new String[] {"bkdate", "qcode", "expl", new StringBuffer(String.valueOf(fldname)).append("debit").toString(), new StringBuffer(String.valueOf(fldname)).append("credit").toString(), "sheetcheck"},
            new String[] {"日期", "支票号", "摘要", "收方", "付方", "对"});
            sheetTable1.setRwFlags(1, true);
            column = sheetTable1.getColumn(new StringBuffer(String.valueOf(fldname)).append("debit").toString());
            column.setDataType(Variant.BIGDECIMAL);
            column.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "dc", 1));
            column = sheetTable1.getColumn(new StringBuffer(String.valueOf(fldname)).append("credit").toString());
            column.setDataType(Variant.BIGDECIMAL);
            column.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "dc", -1));
            column = sheetTable1.getColumn("expl");
            // The statement grid has no voucher number column, so its expl width takes in the
            // ledger's svno width as well.
            column.setDisplayWidth(ldgTable1.getColumn("expl").getDisplayWidth()+ldgTable1.getColumn("svno").getDisplayWidth());
            column = sheetTable1.getColumn("sheetcheck");
            column.setDataType(Variant.BOOLEAN);
            column.setTableCellDataAccess(new ErpBnkMonthCellDataAccess("vmonth", manualCheckedWord, vmonthDataType));
            sheetTable1.setDataSet(sheetDataSetView);
            sheetTable1.initial();
            
            // Both grids take the ledger grid's preferred width and a height of 120, so the two
            // halves start out the same size.
            Dimension d = new Dimension(ldgTable1.getPreferredSize().width, 120);
            ldgTable1.setPreferredSize(d);
            sheetTable1.setPreferredSize(d);
            
            JSplitPane sp = new JSplitPane(
            JSplitPane.VERTICAL_SPLIT,
            new ScrollBarPanel(sheetTable1, 3),
            new ScrollBarPanel(ldgTable1, 3)
            );
            sp.setUI(new NoKeyActionsSplitPaneUI());
            // With weight .5 the split pane gives each table half of any extra space; the call is
            // only made when MainApp.javaVersion is at least 304.
            if (MainApp.javaVersion >= 304) {
                sp.setResizeWeight(.5);
            }
            setLayout(new BorderLayout());
            add(sp, BorderLayout.CENTER);
            
            // Creates the dialog frame with only the OK button when none has been set up yet.
            if (dialogParent == null) {
                createDialogParent(
                null,
                null,
                new JButton[] {okButton}
                );
            }
        }
    }
    
    /**
     * Sets the period marks and SQL filter, finds the next bank id and the first month, then loads
     * both sides; any failure is printed and leaves the window partly built.
     */
    public ErpManualBnkCheck1(int year, int month0, String acode, String lcode, String fcode, boolean onlyDispUncheckItem) {
        this.year = year;
        month = month0;
        // The month sits in the low four bits because 16 exceeds 12. For year-1900 = 100 and month
        // 3, autoCheckedWord is 100*16+3 = 1603 and manualCheckedWord is 1603+16384 = 17987; the
        // two ranges stay apart while autoCheckedWord is below 16384.
        autoCheckedWord = (year-1900)*16 + month;
        manualCheckedWord = autoCheckedWord+16384;
        this.onlyDispUncheckItem = onlyDispUncheckItem;
        // The amount column depends only on whether a currency code was given.
        fldname = fcode == null ? "rmb" : "fcy";
        where = new StringBuffer("(acode='").append(String.valueOf(acode).replace("'", "''")).append("')").toString();
        if (lcode != null)
            where += new StringBuffer(" and (bcode like '").append(lcode.replace("'", "''")).append("%')").toString();
        if (fcode != null)
            where += new StringBuffer(" and (fcode = '").append(fcode.replace("'", "''")).append("')").toString();
        initTrackValue();
        
        // One above the highest stored bank id for this filter, so the first save uses an id not
        // yet present.
        maxBnkId = ErpBnkCheck.getMaxBnkId(year, acode, lcode, fcode) + 1;
        sheetVector = new Vector();
        ldgVector = new Vector();
        
        try {
            // The vmonth of this year's row with month 0 and dc 0 sets the first month that both
            // queries load; with no such row bMonth stays 1.
            String sql = new StringBuffer("select vmonth from banksheet where year=").append(year).append(" and month=0 and dc=0").toString();
            sql += new StringBuffer(" and ").append(where).toString();
            Object beginMonth = JDBC.sqlSelect1((Connection)null, sql);
            if (beginMonth != null) {
                this.bMonth = ((Number)beginMonth).intValue();
            }
            
            // initLdgTable must run first: it sets vmonthDataType, which the statement check
            // column uses, and initSheetTable copies the ledger's expl and svno widths only when
            // ldgTable already exists.
            initLdgTable();
            initSheetTable();
            // Puts the statement set on its first row before enableCheckColumn reads each side's
            // current bankid.
            sheetDataSet.first();
            
            enableCheckColumn(ldgTable.getDataSet());
            enableCheckColumn(sheetTable.getDataSet());
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }
    
    /**
     * Called at startup and after every save, so the totals cover only marks changed since the
     * last save.
     */
    void initTrackValue() {
        sheetDebit = zeroBigDecimal;
        sheetCredit = zeroBigDecimal;
        ldgDebit = zeroBigDecimal;
        ldgCredit = zeroBigDecimal;
    }
    
    /**
     * Moves dataSet to a row matching dc and seekValue and returns whether one exists. When no row
     * has that direction and amount, it retries with the opposite direction and the negated
     * amount, so a debit of 100 can match a credit row holding -100. Among the equal rows it takes
     * the first whose checked state equals checked; if none has it, it takes the first equal row.
     */
    boolean seek(DataSet dataSet, int dc, BigDecimal seekValue, boolean checked) throws DataSetException {
        // A null amount is sought as zero, the same way null cells are read below.
        if (seekValue == null)
            seekValue = zeroBigDecimal;
        int row = seek(dataSet, dc, seekValue);
        if (row < 0) {
            dc = -dc;
            seekValue = seekValue.negate();
            row = seek(dataSet, dc, seekValue);
        }
        if (row < 0)
            return false;
        
        // The ledger set uses bankmonth and vdc; any other set uses the statement's vmonth and dc.
        String monthCol = dataSet != ldgDataSet ? "vmonth" : "bankmonth";
        String dcCol = dataSet != ldgDataSet ? "dc" : "vdc";
        int rowCount = dataSet.getRowCount();
        BigDecimal curVouBigDecimal;
        int n = row;
        do {
            dataSet.getVariant(monthCol, n, variant);
            // A null or zero month counts as unchecked; any other value, automatic or manual mark,
            // counts as checked.
            boolean cellChecked = !(variant.isNull() || variant.getAsInt() == 0);
            if (cellChecked == checked) {
                row = n;
                break;
            }
            // Reaching the end of the data leaves row at the first equal row.
            if (++n >= rowCount) {
                break;
            }
            
            // A following row in the other direction ends the scan before its amount is compared
            // in the loop condition.
            dataSet.getVariant(dcCol, n, variant);
            if (variant.getAsInt() != dc) {
                break;
            }
            dataSet.getVariant(fldname, n, variant);
            curVouBigDecimal = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();
        }
        while (curVouBigDecimal.compareTo(seekValue) == 0);
        
        dataSet.goToRow(row);
        return true;
    }
    
    /**
     * Binary search that returns the index of the first row with direction dc and amount
     * seekValue, or -1 when there is none. It relies on rows being ordered with debit (1) before
     * credit (-1) and, within each direction, amounts ascending; null amounts compare as zero.
     */
    int seek(DataSet dataSet, int dc, BigDecimal seekValue) throws DataSetException {
        String dcCol = dataSet != ldgDataSet ? "dc" : "vdc";
        if (seekValue == null) {
            seekValue = zeroBigDecimal;
        }
        
        // credit (-1) is ordered after debit, so it is compared as 2
        if (dc == -1) {
            dc = 2;
        }
        int row0 = 0, row1 = dataSet.getRowCount()-1, row;
        do {
            if (row0 > row1)
                return -1;
            // Example: with 7 rows, row0 0 and row1 6 give row 3; if row 3 is a debit of 50 and
            // the target a debit of 80, result is negative and the search goes on in rows 4 to 6.
            row = (row0 + row1) / 2;
            dataSet.getVariant(dcCol, row, variant);
            int curDC = variant.getAsInt();
            if (curDC == -1) {
                curDC = 2;
            }
            // Directions are compared first; amounts decide only when the directions match.
            int result = curDC - dc;
            if (result == 0) {
                dataSet.getVariant(fldname, row, variant);
                BigDecimal curVouBigDecimal = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();
                result = curVouBigDecimal.compareTo(seekValue);
            }
            
            if (result < 0) {
                row0 = row+1;
            }
            else if (result > 0) {
                row1 = row-1;
            }
            else
                break;
        }
        while (true);
        
        // move back to the first row with the same dc and value
        row--;
        // The search can land on any of several equal rows. dc is turned back to -1 so the
        // backward walk can compare it with stored directions and step over earlier rows with the
        // same direction and amount.
        if (dc == 2) {
            dc = -1;
        }
        while (row >= 0) {
            dataSet.getVariant(dcCol, row, variant);
            int curDC = variant.getAsInt();
            if (curDC != dc)
                break;
            dataSet.getVariant(fldname, row, variant);
            BigDecimal curVouBigDecimal = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();
            if (curVouBigDecimal.compareTo(seekValue) != 0)
                break;
            row--;
        }
        
        // The walk stops one row before the group, so the increment gives the group's first row:
        // equal rows 4, 5 and 6 found at 5 walk to 3 and return 4.
        return ++row;
    }
    
    /**
     * Enables check only when a match was found and the current rows of both grids are unchecked.
     * Enables uncheck when both are checked or when the focused grid's current row has a bank id,
     * and enables viewdetail only in that last case.
     */
    void enableToolBarButton(boolean curSeeked) throws DataSetException {
        // Each button is looked up once on the application toolbar by its action command and then
        // kept.
        if (checkButton == null) {
            checkButton = MainFrame.getAppToolBar().findButtonByActionCommand("check");
        }
        if (uncheckButton == null) {
            uncheckButton = MainFrame.getAppToolBar().findButtonByActionCommand("uncheck");
        }
        if (viewdetailButton == null) {
            viewdetailButton = MainFrame.getAppToolBar().findButtonByActionCommand("viewdetail");
        }
        boolean checkEnable = false;
        boolean uncheckEnable = false;
        
        if (curSeeked) {
            Object v;
            boolean check1, check2;
            v = sheetTable.getCellValue(-1, sheetCheckColumn);
            // Any value other than Boolean true counts as unchecked.
            check1 = v != null && v instanceof Boolean && (( Boolean) v).booleanValue();
            v = ldgTable.getCellValue(-1, ldgCheckColumn);
            check2 = v != null && v instanceof Boolean && (( Boolean) v).booleanValue();
            if (check1 == check2) {
                if (check1) {
                    uncheckEnable = true;
                }
                if (!check1) {
                    checkEnable = true;
                }
            }
        }
        
        checkButton.setEnabled(checkEnable);
        
        // The focused grid decides whose bank id governs uncheck and viewdetail.
        QueryDataSet dataSet2 = ldgTable.isDataSetFocused() ? ldgDataSet : sheetDataSet;
        dataSet2.getVariant("bankid", variant);
        uncheckButton.setEnabled(uncheckEnable || !variant.isNull());
        viewdetailButton.setEnabled(!variant.isNull());
    }
    
    /**
     * Adds the current row's amount to its side's debit or credit total when the row is now
     * checked, and subtracts it when unchecked, so checking and then unchecking the same row
     * cancels out. Any direction other than 1 goes to credit. When bnkIdV is given, the row
     * position is added on check and removed on uncheck; removeElement matches by equals, so a
     * fresh Integer finds the stored one.
     */
    void trackTotalValue(DataSet dataSet, Vector bnkIdV) throws DataSetException {
        // Here any set other than sheetDataSet is read as the ledger, the reverse of the test used
        // in seek.
        String dcCol = dataSet != sheetDataSet ? "vdc" : "dc";
        String monthCol = dataSet != sheetDataSet ? "bankmonth" : "vmonth";
        dataSet.getVariant(dcCol, variant);
        int dc = variant.getAsInt();
        dataSet.getVariant(monthCol, variant);
        boolean checked = !(variant.isNull() || variant.getAsInt() == 0);
        dataSet.getVariant(fldname, variant);
        BigDecimal curVouBigDecimal = variant.isNull() ? zeroBigDecimal : variant.getAsBigDecimal();
        if (!checked) {
            curVouBigDecimal = curVouBigDecimal.negate();
        }
        if (dc == 1) {
            if (dataSet == sheetDataSet) {
                sheetDebit = sheetDebit.add(curVouBigDecimal);
            }
            else {
                ldgDebit = ldgDebit.add(curVouBigDecimal);
            }
        }
        else {
            if (dataSet == sheetDataSet) {
                sheetCredit = sheetCredit.add(curVouBigDecimal);
            }
            else {
                ldgCredit = ldgCredit.add(curVouBigDecimal);
            }
        }
        
        if (bnkIdV != null) {
            Integer i = new Integer(dataSet.getRow());
            if (checked)
                bnkIdV.addElement(i);
            else
                bnkIdV.removeElement(i);
        }
    }
    
    /**
     * Returns null when both grids post their pending edits and the sides balance, and the user
     * message otherwise. Each side's balance is debit minus credit rounded half-up to 2 places:
     * statement 150 - 50 = 100.00 against ledger 100 - 0 = 100.00 passes, while a ledger of 100 -
     * 10 = 90.00 fails with both breakdowns in the message.
     */
    String getErrorText() {
        if (!(sheetTable.postPendingValue() && ldgTable.postPendingValue())) {
            return "存盘失败！";
        }
        
        BigDecimal sheetBalance = sheetDebit.subtract(sheetCredit).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal ldgBalance = ldgDebit.subtract(ldgCredit).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (sheetBalance.compareTo(ldgBalance) != 0) {
            String msg = new StringBuffer("手工对帐不平，系统将无法存盘。其中：\n　　对帐单：收方(").append(Utilities.format(sheetDebit, 2, 2, true)).append(")－付方(").
            append(Utilities.format(sheetCredit, 2, 2, true)).append(")＝").append(Utilities.format(sheetBalance, 2, 2, true)).toString();
            msg += new StringBuffer("\n　　银行帐：借方(").append(Utilities.format(ldgDebit, 2, 2, true)).append(")－贷方(").
            append(Utilities.format(ldgCredit, 2, 2, true)).append(")＝").append(Utilities.format(ldgBalance, 2, 2, true)).toString();
            return msg;
        }
        
        return null;
    }
    
    /**
     * Writes maxBnkId into bankid of every recorded row and posts each, then returns to the former
     * row and empties the vector; the grid's data set events stay disabled until all rows are
     * written.
     */
    void setBnkId(Vector bnkIdV, Table table) throws DataSetException {
        // A null or empty vector writes nothing and leaves the events untouched.
        if (!(bnkIdV == null || bnkIdV.size() <= 0)) {
            DataSet dataSet = table.getDataSet();
            table.fireEnableDataSetEvent(false, dataSet);
            
            Utilities.setIntToVariant(maxBnkId, variant, bankIdDataType);
            int row = dataSet.getRow();
            for (Enumeration et = bnkIdV.elements(); et.hasMoreElements();) {
                int curRow = ((Integer)et.nextElement()).intValue();
                dataSet.goToRow(curRow);
                dataSet.setVariant("bankid", variant);
                dataSet.post();
            }
            dataSet.goToRow(row);
            bnkIdV.clear();
            
            table.fireEnableDataSetEvent(true, dataSet);
        }
    }
    
    /**
     * Throws with the error text instead of saving when the sides do not balance. Each side is
     * stamped just before its own saveChanges.
     */
    void saveAllChanges() throws DataSetException {
        String errText = getErrorText();
        if (errText != null)
            throw new DataSetException(errText);
        
        // The sizes are taken before setBnkId clears the vectors. Both sides get the same
        // maxBnkId, which only advances when at least one row was stamped, so every saved batch
        // gets its own id.
        int size1 = sheetVector.size();
        int size2 = ldgVector.size();
        setBnkId(sheetVector, sheetTable);
        sheetDataSet.saveChanges();
        setBnkId(ldgVector, ldgTable);
        ldgDataSet.saveChanges();
        if (size1 + size2 > 0)
            maxBnkId++;
        initTrackValue();
        
        if (size1 > 0) {
            sheetTable.refreshPaint();
            sheetTable.repaint();
        }
        if (size2 > 0) {
            ldgTable.refreshPaint();
            ldgTable.repaint();
        }
        
        // After saving, the check column options and the buttons are refreshed from the current
        // rows and the last seek result.
        enableCheckColumn(ldgDataSet);
        enableCheckColumn(sheetDataSet);
        enableToolBarButton(curSeeked);
        
        sheetTable.setDataSetChanged(false);
        ldgTable.setDataSetChanged(false);
    }
    
    /**
     * Clears the month mark and bank id of every row carrying bnkid, posting each and subtracting
     * its amount from the totals through trackTotalValue without a vector, then restores the
     * former row and repaints.
     */
    void uncheckDataSet(Table table, String monthColumn, int bnkid) throws DataSetException {
        DataSet dataSet = table.getDataSet();
        int row0 = dataSet.getRow();
        int rowCount = dataSet.getRowCount();
        int curBnkId;
        // A Variant marked as assigned-null writes null into both columns.
        Variant nullVariant = new Variant();
        nullVariant.setAssignedNull();
        
        table.fireEnableDataSetEvent(false, dataSet);
        for (int row=0; row<rowCount; row++) {
            dataSet.getVariant("bankid", row, variant);
            curBnkId = variant.getAsInt();
            if (curBnkId == bnkid) {
                dataSet.goToRow(row);
                dataSet.setVariant(monthColumn, nullVariant);
                dataSet.setVariant("bankid", nullVariant);
                dataSet.post();
                trackTotalValue(dataSet, null);
            }
        }
        dataSet.goToRow(row0);
        table.refreshPaint();
        table.repaint();
        table.fireEnableDataSetEvent(true, dataSet);
    }
    
    /**
     * Handles the three toolbar commands; any failure is printed, and whatever was written before
     * it stays.
     */
    void onActionPerformed(ActionEvent e) {
        try {
            if (e.getActionCommand().equals("check")) {
                // Pending cell edits of both grids are posted and editing stopped before the
                // current rows are written.
                sheetTable.postPendingValue();
                sheetTable.stopEdit();
                ldgTable.postPendingValue();
                ldgTable.stopEdit();
                // The variant now holds the manual mark and must be written into both sets before
                // trackTotalValue reuses it.
                Utilities.setIntToVariant(manualCheckedWord, variant, vmonthDataType);
                sheetDataSet.setVariant("vmonth", variant);
                sheetTable.setDataSetChanged(true);
                ldgDataSet.setVariant("bankmonth", variant);
                ldgTable.setDataSetChanged(true);
                // Both rows are now checked, so each side's total grows by its amount and its
                // position is recorded for the next save.
                trackTotalValue(sheetDataSet, sheetVector);
                trackTotalValue(ldgDataSet, ldgVector);
                enableToolBarButton(true);
            }
            else if (e.getActionCommand().equals("uncheck")) {
                sheetTable.postPendingValue();
                sheetTable.stopEdit();
                ldgTable.postPendingValue();
                ldgTable.stopEdit();
                QueryDataSet dataSet2 = ldgTable.isDataSetFocused() ? ldgDataSet : sheetDataSet;
                dataSet2.getVariant("bankid", variant);
                // Only the current rows of both sides lose their mark; trackTotalValue then
                // subtracts their amounts and drops their positions from the vectors.
                if (variant.isNull()) {
                    // 无核对id，表示未核标记
                    variant.setAssignedNull();
                    sheetDataSet.setVariant("vmonth", variant);
                    sheetTable.setDataSetChanged(true);
                    ldgDataSet.setVariant("bankmonth", variant);
                    ldgTable.setDataSetChanged(true);
                    trackTotalValue(sheetDataSet, sheetVector);
                    trackTotalValue(ldgDataSet, ldgVector);
                    enableToolBarButton(true);
                }
                else {
                    // 有核对id，表示曾经人工或自动核对
                    int bnkid = variant.getAsInt();
                    uncheckDataSet(sheetTable, "vmonth", bnkid);
                    sheetTable.setDataSetChanged(true);
                    uncheckDataSet(ldgTable, "bankmonth", bnkid);
                    ldgTable.setDataSetChanged(true);
                    enableCheckColumn(ldgDataSet);
                    enableCheckColumn(sheetDataSet);
                    enableToolBarButton(curSeeked);
                }
            }
            else if (e.getActionCommand().equals("viewdetail")) {
                QueryDataSet dataSet2 = ldgTable.isDataSetFocused() ? ldgDataSet : sheetDataSet;
                dataSet2.getVariant("bankid", variant);
                // The focused grid's current bankid selects the rows; viewdetail is only enabled
                // when that id is not null.
                CheckDetailDialogPanel.showCheckDetail(ldgDataSet, sheetDataSet, variant.getAsInt(), manualCheckedWord, fldname);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }
    
    /**
     * Sets option 256 on the side's check column when its current row has a bank id and clears it
     * otherwise; any set other than ldgDataSet maps to the statement column.
     */
    void enableCheckColumn(DataSet dataSet) {
        try {
            TableColumn checkColumn = dataSet != ldgDataSet ? sheetCheckColumn : ldgCheckColumn;
            dataSet.getVariant("bankid", variant);
            checkColumn.setOptions(256, !variant.isNull());    // 有核对id，表示曾经人工或自动核对
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }
    
    /**
     * Refreshes the source check column. When dest is given, it seeks in dest a row matching the
     * source row's direction, amount and checked state, then updates the buttons and selection
     * flags and redraws both grids.
     */
    void rowNavigated(Table src, Table dest) {
        DataSet srcDataSet = src.getDataSet();
        
        enableCheckColumn(srcDataSet);
        if (dest == null)
            return;
        if (!enableSeek)
            return;
        dest.postPendingValue();
        dest.stopEdit();
        DataSet destDataSet = dest.getDataSet();
        String dcCol = srcDataSet != sheetDataSet ? "vdc" : "dc";
        String monthCol = srcDataSet != sheetDataSet ? "bankmonth" : "vmonth";
        try {
            src.fireEnableDataSetEvent(false, srcDataSet);
            // dest's position before the seek, kept so that row can be redrawn afterwards.
            int row = destDataSet.getRow();
            // While enableSeek is false, a nested call into this method returns before seeking
            // again.
            enableSeek = false;
            srcDataSet.getVariant(dcCol, variant);
            int dc = variant.getAsInt();
            srcDataSet.getVariant(monthCol, variant);
            // The checked argument is taken from the source month before seek runs, since seek
            // reuses the shared variant.
            curSeeked = seek(destDataSet, dc, srcDataSet.getBigDecimal(fldname), !variant.isNull() && variant.getAsInt() != 0);
            enableToolBarButton(curSeeked);
            enableSeek = true;
            int c = src.getFlagSelectedOptions();
            // A found match selects flag set 51, otherwise 3; the source grid is redrawn only when
            // its flags change, while dest is always redrawn at its former row and its new
            // selected row.
            byte selectedFlags = (byte)(curSeeked ? 51 : 3);
            if (c != selectedFlags) {
                src.setFlagSelectedOptions(selectedFlags);
                src.drawSelectedRow();
                src.repaint();
            }
            
            dest.setFlagSelectedOptions(selectedFlags);
            dest.drawRow(row);
            dest.drawSelectedRow();
            dest.repaint();
            src.fireEnableDataSetEvent(true, srcDataSet);
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }
    
    /**
     * Loads statement rows of the year with nonzero dc, in month 0 or from bMonth through month,
     * under the shared filter, and builds the statement grid over them.
     */
    void initSheetTable() throws DataSetException {
        sheetDataSet = new QueryDataSet();
        
        String sql = new StringBuffer("select id,bkdate,qcode,expl,dc,vmonth,").append(fldname).
        append(",bankid from banksheet where (dc<>0) and (").
        append("year=").append(year).append(") and ((month=0) or (month>=").append(bMonth).append(" and month<=").append(month).append("))").toString();
        sql += new StringBuffer(" and ").append(where).toString();
        // Loads either only unmarked rows, or also rows marked automatically or manually for this
        // very period; rows marked for other periods never load.
        if (onlyDispUncheckItem) {
            sql += " and ((vmonth is null) or (vmonth=0))";
        }
        else {
            sql += " and ((vmonth is null) or (vmonth=0) or (vmonth=" + autoCheckedWord + ") or (vmonth=" + manualCheckedWord + "))";
        }
        sheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
        // Both seek methods depend on this order: by dc, then by amount.
        sheetDataSet.setSort(new SortDescriptor(null, new String[]{"dc", fldname}, new boolean[]{true, false}, true, false, null));
        sheetDataSet.open();
        ErpPubl.setSearchableByRowId(sheetDataSet);
        
        sheetTable = new ErpManualBnkCheck1StatementTable(this);
        sheetTable.addColumns(
        new String[]{"bkdate", "qcode", "expl", new StringBuffer(String.valueOf(fldname)).append("debit").toString(), new StringBuffer(String.valueOf(fldname)).append("credit").toString(), "sheetcheck", "bankid"},
        new String[]{"日期", "支票号", "摘要", "收方", "付方", "对", "核对id"});
        sheetTable.setRwFlags(60, true);
        sheetTable.setAcceptActionCommands(new String[]{"check", "uncheck", "viewdetail"});
        TableColumn column = sheetTable.getColumn("bkdate");
        column.setOptions(256, true);
        column = sheetTable.getColumn("qcode");
        column.setOptions(256, true);
        column = sheetTable.getColumn("expl");
        column.setOptions(256, true);
        // ldgTable is already set because the constructor calls initLdgTable first; expl then also
        // spans the ledger's svno column, which this grid lacks.
        if (ldgTable != null)
            column.setDisplayWidth(ldgTable.getColumn("expl").getDisplayWidth()+ldgTable.getColumn("svno").getDisplayWidth());
        
        column = sheetTable.getColumn(new StringBuffer(String.valueOf(fldname)).append("debit").toString());
        column.setOptions(256, true);
        column.setDataType(Variant.BIGDECIMAL);
        column.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "dc", 1));
        column = sheetTable.getColumn(new StringBuffer(String.valueOf(fldname)).append("credit").toString());
        column.setOptions(256, true);
        column.setDataType(Variant.BIGDECIMAL);
        column.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "dc", -1));
        column = sheetCheckColumn = sheetTable.getColumn("sheetcheck");
        column.setDataType(Variant.BOOLEAN);
        column.setTableCellDataAccess(new ErpBnkMonthCellDataAccess("vmonth", manualCheckedWord, vmonthDataType));
        column = sheetTable.getColumn("bankid");
        column.setOptions(8448, true);
        column.setDisplayWidth(64);
        sheetTable.setDataSet(sheetDataSet);
        sheetTable.initial();
    }
    
    /**
     * Loads ledger entries for the same year, month range and filter, reads the data types used to
     * write marks and ids on both sides, and builds the ledger grid.
     */
    void initLdgTable() throws DataSetException {
        ldgDataSet = new QueryDataSet();
        
        String sql;
        // Both branches select the same columns and differ only in the condition on kept.
        if ((ErpConfig.getBnkCheckOption() & 8) != 0)	// 按全部分录对帐
            sql = new StringBuffer("select year,month,vtype,vno,ino,vdate,qcode,expl,odate,vdc,bankmonth,vtypeno,").append(fldname).
            append(",bankid from ivoucher where (year=").append(year).
            append(") and ((month=0) or (month>=").append(bMonth).append(" and month<=").append(month).append("))").toString();
        else // 按仅核档级分录对帐
            sql = new StringBuffer("select year,month,vtype,vno,ino,vdate,qcode,expl,odate,vdc,bankmonth,vtypeno,").append(fldname).
            append(",bankid from ivoucher where (kept is not null) and (kept<>0) and (year=").
            append(year).
            append(") and ((month=0) or (month>=").append(bMonth).append(" and month<=").append(month).append("))").toString();
        sql += new StringBuffer(" and ").append(where).toString();
        if (onlyDispUncheckItem) {
            sql += " and ((bankmonth is null) or (bankmonth=0))";
        }
        else {
            sql += " and ((bankmonth is null) or (bankmonth=0) or (bankmonth=" + autoCheckedWord + ") or (bankmonth=" + manualCheckedWord + "))";
        }
        ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
        // Same ordering as the statement set, by vdc then amount, which seek relies on.
        ldgDataSet.setSort(new SortDescriptor(null, new String[]{"vdc", fldname}, new boolean[]{true, false}, true, false, null));
        ldgDataSet.open();
        
        // vmonthDataType comes from the ledger's bankmonth but is also used to write marks into
        // the statement's vmonth.
        Column column = ldgDataSet.getColumn("bankmonth");
        vmonthDataType = column.getDataType();
        column = ldgDataSet.getColumn("bankid");
        bankIdDataType = column.getDataType();
        
        ErpPubl.setSearchableByRowId(ldgDataSet);
        ldgTable = new ErpManualBnkCheck1LedgerTable(this);
        
        ldgTable.addColumns(
        new String[]{"vdate", "svno", "qcode", "expl", "odate", new StringBuffer(String.valueOf(fldname)).append("debit").toString(), new StringBuffer(String.valueOf(fldname)).append("credit").toString(), "ldgcheck", "bankid"},
        new String[]{"凭证日期", "凭证号", "支票号", "摘要", "业务发生日期", "借方", "贷方", "对", "核对id"});
        ldgTable.setRwFlags(60, true);
        ldgTable.setAcceptActionCommands(new String[]{"check", "uncheck", "viewdetail"});
        TableColumn vdateColumn = ldgTable.getColumn("vdate");
        vdateColumn.setOptions(256, true);
        TableColumn vnoColumn = ldgTable.getColumn("svno");
        vnoColumn.setOptions(256, true);
        vnoColumn.setDataType(Variant.STRING);
        vnoColumn.setDisplayWidth(64);
        vnoColumn.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
        TableColumn tableColumn = ldgTable.getColumn("qcode");
        tableColumn.setOptions(256, true);
        tableColumn = ldgTable.getColumn("expl");
        tableColumn.setOptions(256, true);
        tableColumn = ldgTable.getColumn(new StringBuffer(String.valueOf(fldname)).append("debit").toString());
        tableColumn.setOptions(256, true);
        tableColumn.setDataType(Variant.BIGDECIMAL);
        tableColumn.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "vdc", 1));
        tableColumn = ldgTable.getColumn(new StringBuffer(String.valueOf(fldname)).append("credit").toString());
        tableColumn.setOptions(256, true);
        tableColumn.setDataType(Variant.BIGDECIMAL);
        tableColumn.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "vdc", -1));
        tableColumn = ldgCheckColumn = ldgTable.getColumn("ldgcheck");
        tableColumn.setDataType(Variant.BOOLEAN);
        tableColumn.setTableCellDataAccess(new ErpBnkMonthCellDataAccess("bankmonth", manualCheckedWord, vmonthDataType));
        tableColumn = ldgTable.getColumn("bankid");
        tableColumn.setOptions(8448, true);
        tableColumn.setDisplayWidth(64);
        ldgTable.setDataSet(ldgDataSet);
        ldgTable.initial();
    }
    
    /**
     * Asks for the account and options and returns on cancel, then builds the window for the
     * current year and month and opens it as an internal frame with the statement grid above the
     * ledger grid.
     */
    public static void manualBnkCheck() throws DataSetException {
        int byBcode1 = ErpConfig.getBnkCheckByBCodeLevl();
        // The first argument depends on whether the configured bcode level is positive.
        if (!ErpBnkDialogPanel.askBnkCheck(byBcode1 <= 0 ? 3 : 7, false, 3, false, 1, "手工对帐"))
            return;
        
        // A bcode prefix applies only when the configured level is positive. A currency code
        // applies only when account property bit 0x1000 is set, which also switches the amount
        // column, and bit 1 of nBnkOption limits both sides to unchecked rows.
        String lcode = byBcode1 <= 0 ? null : ErpPubl.bnkBCode;
        String fcode = (ErpPubl.bnkACodeProperty & 0x1000) == 0 ? null : ErpPubl.bnkFCode;
        ErpManualBnkCheck1 manualBnkCheck = new ErpManualBnkCheck1(ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.bnkACode, lcode, fcode,
        (ErpPubl.nBnkOption & 1) != 0);
        // Both data sets are registered with the window before its frame is created.
        manualBnkCheck.addDataSet(manualBnkCheck.sheetDataSet);
        manualBnkCheck.addDataSet(manualBnkCheck.ldgDataSet);
        
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension tableSize = manualBnkCheck.ldgTable.getPreferredSize();
        // Each grid gets half the screen height left after 180 pixels: on a 1080-pixel screen that
        // is (1080-180)/2 = 450.
        tableSize = new Dimension(tableSize.width, (d.height - 180) / 2);
        manualBnkCheck.ldgTable.setPreferredSize(tableSize);
        manualBnkCheck.sheetTable.setPreferredSize(tableSize);
        
        String title = new StringBuffer().append(ErpPubl.ymd[0]).append("年").append(ErpPubl.ymd[1]).append("月手工对帐[帐户:").append(ErpPubl.bnkACode).toString();
        if (lcode != null)
            title += new StringBuffer(",部门:").append(lcode).toString();
        if (fcode != null)
            title += new StringBuffer(",币种:").append(fcode).toString();
        title += "]";
        
        JSplitPane sp = new JSplitPane(
        JSplitPane.VERTICAL_SPLIT,
        new ScrollBarPanel(manualBnkCheck.sheetTable, 3),
        new ScrollBarPanel(manualBnkCheck.ldgTable, 3)
        );
        sp.setUI(new NoKeyActionsSplitPaneUI());
        if (MainApp.javaVersion >= 304) {
            sp.setResizeWeight(.5);
        }
        manualBnkCheck.createSqlInternalFrame(
        title,
        sp,
        new JComponent[] {manualBnkCheck.sheetTable, manualBnkCheck.ldgTable},
        manualBnkCheck.sheetTable
        );
    }
}
