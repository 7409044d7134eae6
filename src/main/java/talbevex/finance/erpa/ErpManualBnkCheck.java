/*
 * Runs a manual bank reconciliation for one account and period, pairing bank statement rows from
 * banksheet with ledger rows from ivoucher. The static manualBnkCheck asks for the account, builds
 * the instance, and shows both grids in a vertical split pane. When the user moves to a row in one
 * grid, rowNavigated seeks a row with the same amount in the other grid, and the check and uncheck
 * commands mark or clear both current rows together. trackTotalValue keeps running debit and
 * credit totals of these changes, and saveAllChanges writes both datasets only when the statement
 * and ledger net changes agree to two decimals. The shared variant scratch object and the
 * enableSeek flag tie these steps together, so the order of calls matters.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;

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

public class ErpManualBnkCheck extends ErpdataDataWindow
{
    /**
     * Statement year and the last month of the period; rows are loaded from bMonth up to month,
     * plus rows with month 0.
     */
    int year, month;
    /**
     * First month of the range; stays 1 unless the constructor finds a starting month in the
     * statement table.
     */
    int bMonth;
    /**
     * Period markers written into vmonth and bankmonth; the constructor derives both from year and
     * month.
     */
    int autoCheckedWord,
        manualCheckedWord;
    /**
     * When true, the queries load only rows with a null or zero marker.
     */
    boolean onlyDispUncheckItem;
    /**
     * Cleared while rowNavigated moves the peer dataset, so that the peer's own navigation event
     * does not seek back.
     */
    boolean enableSeek;
    /**
     * Result of the last peer seek; controls the selection flags and whether the check buttons can
     * be enabled.
     */
    boolean curSeeked;
    String where;
    String fldname; // rmb or fcy
    GridTable sheetTable; // bank statement table (banksheet)
    GridTable ldgTable;   // ledger table (ivoucher)
    QueryDataSet sheetDataSet;
    QueryDataSet ldgDataSet;
    JButton checkButton,
            uncheckButton;
    BigDecimal sheetDebit,
               sheetCredit;
    BigDecimal ldgDebit,
               ldgCredit;
               
    TableColumn ldgCheckColumn,
                sheetCheckColumn;
    /**
     * Data type of the ledger's bankmonth column, read in initLdgTable and then used for both
     * tables' markers.
     */
    int vmonthDataType;

    /**
     * Builds the filter, reads the start month, then loads the ledger before the statement; any
     * exception is printed and construction continues.
     */
    public ErpManualBnkCheck(int sheetYear, int sheetMonth, String aCode, String bCode, String fCode, boolean onlyUncheck)
    {
        bMonth = 1;
        enableSeek = true;
        curSeeked = false;
        year = sheetYear;
        month = sheetMonth;
        // Month takes the low 4 bits and years past 1900 sit above them; with sheetYear-1900 of 10
        // and month 3 this gives 10*16+3 = 163.
        autoCheckedWord = (  (sheetYear - 1900) << 4 ) + sheetMonth;
        // The 0x4000 bit marks a manual check, so the example gives 163+16384 = 16547, which is
        // distinct from the automatic marker.
        manualCheckedWord = autoCheckedWord + 0x4000;
        onlyDispUncheckItem = onlyUncheck;
        // The amount column is rmb when no currency is given, otherwise fcy; every query, seek and
        // total uses this column.
        fldname = (fCode == null)
                  ? "rmb"
                  : "fcy"
                  ;
        
        where = new StringBuffer().append("(acode='").append(escapeSql(aCode)).append("')").toString();
        // The filter always matches the account exactly; a department code matches as a prefix, so
        // aCode 1002 with bCode 01 gives (acode='1002') and (bcode like '01%').
        if(bCode != null)
            where += new StringBuffer().append(" and (bcode like '").append(escapeSql(bCode)).append("%')").toString();
        if(fCode != null)
            where += new StringBuffer().append(" and (fcode = '").append(escapeSql(fCode)).append("')").toString();

        // The totals must start at zero before any check or uncheck adds to them.
        initTrackValue();
        try
        {
            // maybe exception or null
            String sql = new StringBuffer().append("select vmonth from banksheet where year=").append(sheetYear).
                          append(" and month=0 and dc=0").toString();
            sql += new StringBuffer().append(" and ").append(where).toString();

            // The statement row with month 0 and dc 0 carries the starting month in vmonth;
            // casting to Number accepts any numeric type the query returns.
            Object obj = JDBC.sqlSelect1((Connection)null, sql);
            if(obj != null)
            {
                bMonth = ((java.lang.Number)obj).intValue();
            }

            // The ledger must load first, because initSheetTable reads vmonthDataType and the
            // ledger column widths set up here.
            initLdgTable();
            initSheetTable();

            try
            {
                // Starts on the first statement row; a failure, for instance on an empty dataset,
                // is ignored.
                sheetDataSet.first();
            }
            catch(Exception e) {};

        }
        catch(Exception ee)
        {
            ee.printStackTrace(Message.out);
        }
    }

    // doubles single quotes so a code cannot leave its SQL string literal
    static String escapeSql(String value)
    {
        // Null passes through unchanged so the caller's null checks still work.
        return value == null
               ? null
               : value.replace("'", "''");
    }

    /**
     * The totals hold only the net effect of checks and unchecks since the last save, not whole
     * balances.
     */
    void initTrackValue()
    {
        sheetDebit  = zeroBigDecimal;
        sheetCredit = zeroBigDecimal;
        ldgDebit    = zeroBigDecimal;
        ldgCredit   = zeroBigDecimal;
    }

    /**
     * Moves curDataSet to the best peer for an amount and side, preferring a row whose checked
     * state equals curChecked; returns false and leaves the row unchanged when no amount matches.
     */
    boolean seek(DataSet curDataSet, int dc, BigDecimal amt, boolean curChecked) throws DataSetException
    {
        if(amt == null)
            amt = zeroBigDecimal;

        int i,j;

        // First tries the same side and amount, then the other side with the amount negated, so dc
        // 1 with 100 can pair with dc -1 with -100.
        i = seek(curDataSet, dc, amt);
        if(i < 0)
        {
            dc *= -1;
            amt = amt.negate();
            i = seek(curDataSet, dc, amt);
            if(i < 0)
                return false;
        }

        // The statement and ledger tables name their marker and side columns differently, so the
        // names are chosen from the dataset.
        String vmonthfldName = (curDataSet != ldgDataSet)
                               ? "vmonth"
                               : "bankmonth";
        String dcfld = (curDataSet != ldgDataSet)
                               ? "dc"
                               : "vdc";
        int k = curDataSet.getRowCount();
        BigDecimal fldValue;
        // Walks forward through the run of rows with equal side and amount, starting at the first
        // one; with rows [1:100 checked, 1:100 unchecked] and curChecked false it stops at the
        // second row, and if no row in the run matches, i stays on the first row.
        for(j=i; j < k; j++)
        {
            curDataSet.getVariant(vmonthfldName, j, variant);
            boolean vChecked = !variant.isNull() && variant.getAsInt()!= 0;
            if(vChecked == curChecked)
            {
                i = j;
                break;
            }

            // if next record
            if( j+1 >= k )
                break;

            curDataSet.getVariant(dcfld, j+1, variant);
            if(variant.getAsInt() !=  dc )
                break;

            curDataSet.getVariant(fldname, j+1, variant);
            fldValue  = variant.isNull()
                        ? zeroBigDecimal
                        : variant.getAsBigDecimal();
            if(fldValue.compareTo(amt) != 0)
                break;
        }

        // Moving the row here fires the peer's navigation event, which rowNavigated suppresses
        // through enableSeek.
        curDataSet.goToRow(i);
        return true;
    }

    /**
     * Binary search that returns the index of the first row with the given side and amount, or -1;
     * it relies on the sort set in the init methods, with side 1 before side -1 and amounts
     * ascending within each side.
     */
    int seek(DataSet curDataSet, int dc, BigDecimal amt) throws DataSetException
    {
        String dcfldName = (curDataSet != ldgDataSet)
                            ? "dc"
                            : "vdc";
        if(amt == null)
            amt = zeroBigDecimal;
        // Side -1 is treated as 2 so that the descending side order becomes ascending numbers for
        // the comparison below.
        if(dc == -1)
            dc = 2;
        int low = 0,
        high = curDataSet.getRowCount();
        high --;

        int cmpRet,
            mid = 0;
        BigDecimal fldValue;
        while(low <= high)
        {
            // The side is compared first, and the amount only when the sides are equal.
            mid = (low + high) / 2;
            curDataSet.getVariant(dcfldName, mid, variant);
            int curDC = variant.getAsInt();
            if(curDC == -1)
                curDC = 2;
            cmpRet = curDC - dc;
            if(cmpRet == 0)
            {
                curDataSet.getVariant(fldname, mid, variant);
                fldValue = variant.isNull()
                           ? zeroBigDecimal
                           : variant.getAsBigDecimal();

                cmpRet = fldValue.compareTo(amt);
            }

            if(cmpRet < 0)
                low = mid + 1;
            else if(cmpRet > 0)
                high = mid - 1;
            else
            {
                // A hit may fall in the middle of a run of equal rows, so the search steps back to
                // the run's first row.
                high = mid - 1;   // backward
                // The backward walk compares raw column values, so the mapped 2 is changed back to
                // -1.
                if(dc == 2)
                    dc = -1;
                while(high >=0)
                {
                    curDataSet.getVariant(dcfldName, high, variant);
                    int lastDC = variant.getAsInt();
                    
                    if(lastDC !=  dc )
                        break;

                    curDataSet.getVariant(fldname, high, variant);
                    fldValue  = variant.isNull()
                                ? zeroBigDecimal
                                :variant.getAsBigDecimal();                                
                    if(fldValue.compareTo(amt) != 0)
                        break;
                    high --;
                }

                // high stops on the first row that differs or at -1, so high+1 is the first row of
                // the run.
                return high + 1; // first matching record
            }
        }

        return -1;
    }

    /**
     * Check is enabled only when both current rows are unchecked, and uncheck only when both are
     * checked; a mixed pair, or no peer found, disables both buttons.
     */
    void enableToolBarButton(boolean isSeeked) throws DataSetException
    {
        // The toolbar buttons are looked up once, on the first call.
        if(checkButton == null)
            checkButton = MainFrame.getAppToolBar().findButtonByActionCommand("check");
        if(uncheckButton == null)
            uncheckButton = MainFrame.getAppToolBar().findButtonByActionCommand("uncheck");

        boolean enableCheck = false,
                enableUnCheck = false;

        if(isSeeked)
        {
            boolean isCheckedInSheet = false,
                    isCheckedInLdg = false;

            Object val = sheetTable.getCellValue(-1, sheetCheckColumn);
            if(val != null && val instanceof Boolean)
                isCheckedInSheet = ((Boolean)val).booleanValue();
            val = ldgTable.getCellValue(-1, ldgCheckColumn);
            if(val != null && val instanceof Boolean)
                isCheckedInLdg = ((Boolean)val).booleanValue();
            if(isCheckedInSheet == isCheckedInLdg)
            {
                if(isCheckedInSheet)
                    enableUnCheck = true;
                if(!isCheckedInSheet)
                    enableCheck = true;
            }
        }

        checkButton.setEnabled(enableCheck);
        uncheckButton.setEnabled(enableUnCheck);
    }
                  
    /**
     * Adds the current row's amount to its table's debit or credit total after a change, with a
     * positive sign when the row is now checked and a negative sign when it is not, so unchecking
     * reverses an earlier check.
     */
    void trackTotalValue(DataSet curDataSet) throws DataSetException
    {
        String dcfldName = (curDataSet == sheetDataSet)
                           ? "dc"
                           : "vdc";
        String vmonthfldName = (curDataSet == sheetDataSet)
                               ? "vmonth"
                               : "bankmonth";
                           
        curDataSet.getVariant(dcfldName, variant);
        int dc = variant.getAsInt();

        curDataSet.getVariant(vmonthfldName, variant);
        boolean checked = !variant.isNull() && variant.getAsInt()!= 0;

        BigDecimal fldValue;
        curDataSet.getVariant(fldname, variant);
        fldValue  = variant.isNull()
                    ? zeroBigDecimal
                    : variant.getAsBigDecimal();
        if(!checked)
            fldValue = fldValue.negate();

        // Any side other than 1, in practice -1, counts as credit.
        if(dc == 1)
        {
            if(curDataSet == sheetDataSet)
                sheetDebit = sheetDebit.add(fldValue);
            else
                ldgDebit = ldgDebit.add(fldValue);
        }
        else
        {
            if(curDataSet == sheetDataSet)
                sheetCredit = sheetCredit.add(fldValue);
            else
                ldgCredit = ldgCredit.add(fldValue);
        }
    }

    /**
     * Returns null when saving may go ahead; otherwise returns a save-failure message or a message
     * listing both tables' debit, credit and difference.
     */
    String getErrorText()
    {
        // Pending cell edits are posted first so that the check is made on committed values.
        if(!sheetTable.postPendingValue() || !ldgTable.postPendingValue())
            return "存盘失败！";

        // Statement dc 1 of 100 checked against ledger vdc -1 of -100 gives sheetDebit 100 and
        // ldgCredit -100; the rests are 100-0 and 0-(-100), both 100, so the pair balances.
        BigDecimal sheetRestBalance = sheetDebit.subtract(sheetCredit).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal ldgRestBalance = ldgDebit.subtract(ldgCredit).setScale(2, BigDecimal.ROUND_HALF_UP);
        if( sheetRestBalance.compareTo( ldgRestBalance ) != 0 )
        {
            String errorText = "手工对帐不平，系统将无法存盘。其中：";
            errorText += new StringBuffer().append("\n　　对帐单：收方(").
                                            append(Utilities.format(sheetDebit, 2, 2, true)).
                                            append(")－付方(").
                                            append(Utilities.format(sheetCredit, 2, 2, true)).
                                            append(")＝").
                                            append(Utilities.format(sheetRestBalance, 2, 2, true)).toString();
            errorText += new StringBuffer().append("\n　　银行帐：借方(").
                                            append(Utilities.format(ldgDebit, 2, 2, true)).
                                            append(")－贷方(").
                                            append(Utilities.format(ldgCredit, 2, 2, true)).
                                            append(")＝").
                                            append(Utilities.format(ldgRestBalance, 2, 2, true)).toString();
            return errorText;
        }

        return null;
    }
    
    /**
     * Throws with the error text when the totals do not balance, so nothing is written; otherwise
     * saves the statement changes before the ledger changes.
     */
    void saveAllChanges() throws DataSetException
    {
        String errorText = getErrorText();

        if( errorText != null )
            throw new DataSetException( errorText );

        sheetDataSet.saveChanges();
        ldgDataSet.saveChanges();

        // The saved state becomes the new baseline, so the totals restart at zero and the tables
        // are marked unchanged.
        initTrackValue();   // reinit
        sheetTable.setDataSetChanged(false);
        ldgTable.setDataSetChanged(false);
    }

    /**
     * Scratch value shared by every method here; each getVariant call overwrites it, so a value
     * must be read before the next call.
     */
    private Variant variant = new Variant();
    /**
     * Instance initializers run before the constructor body, so this is set before the constructor
     * calls initTrackValue.
     */
    private BigDecimal zeroBigDecimal = new BigDecimal(0.0);
    /**
     * Handles check and uncheck by writing the same marker to both current rows, then updating the
     * totals and the buttons.
     */
    void onActionPerformed(ActionEvent evt)
    {
        if(evt.getActionCommand().equals("check"))
        {
            try
            {
                // Ends any open cell edit so that it cannot later overwrite the marker written
                // below.
                sheetTable.postPendingValue();
                sheetTable.stopEdit();
                ldgTable.postPendingValue();
                ldgTable.stopEdit();
    
                // The manual marker is converted to the ledger column's type and used for both
                // tables.
                Utilities.setIntToVariant(manualCheckedWord, variant, vmonthDataType);
                sheetDataSet.setVariant("vmonth", variant);
                sheetTable.setDataSetChanged(true);
                ldgDataSet.setVariant("bankmonth", variant);
                ldgTable.setDataSetChanged(true);
    
                // The totals must be updated after the marker is written, because trackTotalValue
                // reads the new checked state.
                trackTotalValue(sheetDataSet);
                trackTotalValue(ldgDataSet);
    
                enableToolBarButton(true);
            }
            catch(Exception ee)
            {
                ee.printStackTrace(Message.out);
            }
        }
        else if(evt.getActionCommand().equals("uncheck"))
        {
            try
            {
                sheetTable.postPendingValue();
                sheetTable.stopEdit();
                ldgTable.postPendingValue();
                ldgTable.stopEdit();
    
                // Uncheck clears the marker to null, which the queries and trackTotalValue both
                // treat as unchecked.
                variant.setAssignedNull();
                sheetDataSet.setVariant("vmonth", variant);
                sheetTable.setDataSetChanged(true);
                ldgDataSet.setVariant("bankmonth", variant);
                ldgTable.setDataSetChanged(true);
    
                trackTotalValue(sheetDataSet);
                trackTotalValue(ldgDataSet);
    
                enableToolBarButton(true);
            }
            catch(Exception ee)
            {
                ee.printStackTrace(Message.out);
            }
        }
    }
    
    /**
     * Called when the current row changes in table; seeks the matching row in the peer and redraws
     * both tables' selection.
     */
    void rowNavigated(Table table, Table tablePeer, DataSet curDataSet, DataSet peerDataSet)
    {
        if(tablePeer == null)
            return;

        // The peer's navigation event, caused by the seek below, returns here without doing
        // anything.
        if(enableSeek == false)
            return;

        tablePeer.postPendingValue();
        tablePeer.stopEdit();

        String dcfldname = (curDataSet != sheetDataSet)
                           ? "vdc"
                           : "dc";
        String vmonthfldname = (curDataSet != sheetDataSet)
                           ? "bankmonth"
                           : "vmonth";
        try
        {
        	// Data set events for the current table are paused while the peer moves, and resumed
        	// at the end.
        	table.fireEnableDataSetEvent(false, curDataSet);

        	// The peer's old row is saved so that it can be redrawn without its highlight
        	// afterwards.
        	int row = peerDataSet.getRow();

	        enableSeek = false;

    	    curDataSet.getVariant(dcfldname, variant);
        	int dc = variant.getAsInt();
    	    curDataSet.getVariant(vmonthfldname, variant);
	        boolean checked = !variant.isNull() && variant.getAsInt()!= 0;
        
        	// A null amount is read as zero by seek; the current row's checked state picks the
        	// peer within a run of equal amounts.
        	curSeeked = seek(peerDataSet, dc, curDataSet.getBigDecimal(fldname), checked);
        	enableToolBarButton(curSeeked);

    	    enableSeek = true;

        	// The selection flags depend on whether a peer was found; the current table is
        	// repainted only when its flags change.
        	int selOpts = table.getFlagSelectedOptions();
	        byte newSelOpts = curSeeked
        	                  ? (byte)0x33
			                  : (byte)0x03;
			if(selOpts != newSelOpts)
			{
	    		//remove old or set new peer
		    	table.setFlagSelectedOptions(newSelOpts);
				table.drawSelectedRow();
        		table.repaint();
			}

    	    // The peer is always redrawn, both at its old row and at its newly selected row.
    	    tablePeer.setFlagSelectedOptions(newSelOpts);
        	tablePeer.drawRow(row);
	        tablePeer.drawSelectedRow();
    	    tablePeer.repaint();

			table.fireEnableDataSetEvent(true, curDataSet);
        }
        catch(Exception ee)
        {
            ee.printStackTrace(Message.out);
        }
    }
    
    /**
     * Loads the statement rows for the period and builds the upper grid; it needs initLdgTable to
     * have run first.
     */
    void initSheetTable() throws DataSetException
    {
        String sql;

        sheetDataSet = new QueryDataSet();
			
        // dc<>0 leaves out the row that holds the starting month.
        sql = new StringBuffer().append( "select id,bkdate,qcode,expl,dc,vmonth," ).
                                 append( fldname ).
                                 append(" from banksheet where (dc<>0) and (year=").
                                 append(year).
                                 append(") and ((month=0) or (month>=").
                                 append(bMonth).
                                 append(" and month<=").
                                 append(month).
                                 append("))").toString();

        sql += new StringBuffer().append( " and " ).append(where).toString();

        // Otherwise, rows checked in this period, automatically or by hand, are loaded too; rows
        // checked in other periods are never loaded.
        if(onlyDispUncheckItem)
            sql += " and ((vmonth is null) or (vmonth=0))";
        else
            sql += new StringBuffer().append(" and ((vmonth is null) or (vmonth=0) or (vmonth=").
                                      append(autoCheckedWord).
                                      append(") or (vmonth=").
                                      append(manualCheckedWord).
                                      append("))").toString();

        sheetDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));

        // Side descending and amount ascending is the order the binary search in seek expects.
        sheetDataSet.setSort(new SortDescriptor(null, new String[]{"dc", fldname}, new boolean[]{true, false}, true, false, null));
        sheetDataSet.open();

        ErpPubl.setSearchableByRowId(sheetDataSet);
        sheetTable = new ErpManualBnkCheckStatementTable(this);
        sheetTable.addColumns
            ( 
                   new String[]{"bkdate", "qcode", "expl", new StringBuffer().append(fldname).append("debit").toString(), new StringBuffer().append(fldname).append("credit").toString(), "sheetcheck"}, 
                   new String[]{"日期", "支票号", "摘要", "收方", "付方", "对"}
            );

        sheetTable.setRwFlags( 60, true );
        sheetTable.setAcceptActionCommands(new String[]{"check", "uncheck"});
        
        TableColumn tablecolumn; 
        
        tablecolumn = sheetTable.getColumn("bkdate");
        tablecolumn.setOptions(256, true);
        
        tablecolumn = sheetTable.getColumn("qcode");
        tablecolumn.setOptions(256, true);
        
        tablecolumn = sheetTable.getColumn("expl");
        tablecolumn.setOptions(256, true);
        
        // The statement's expl column spans the ledger's expl and svno columns so that the amount
        // columns line up.
        if(ldgTable != null)
        {
            tablecolumn.setDisplayWidth(
                ldgTable.getColumn("expl").getDisplayWidth() +
                ldgTable.getColumn("svno").getDisplayWidth()
            );
        }
        
        tablecolumn = sheetTable.getColumn(new StringBuffer().append(fldname).append("debit").toString());   
        tablecolumn.setOptions(256, true);
        tablecolumn.setDataType(Variant.BIGDECIMAL);
        // The debit and credit columns both show fldname, split by dc 1 or -1.
        tablecolumn.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "dc", 1));
        
        tablecolumn = sheetTable.getColumn(new StringBuffer().append(fldname).append("credit").toString());        
        tablecolumn.setOptions(256, true);
        tablecolumn.setDataType(Variant.BIGDECIMAL);
        tablecolumn.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "dc", -1));
        
        tablecolumn = sheetTable.getColumn("sheetcheck");
        sheetCheckColumn = tablecolumn;
        tablecolumn.setDataType(Variant.BOOLEAN);
        // The check column is read from vmonth, compared with the manual marker, in the ledger's
        // marker type.
        tablecolumn.setTableCellDataAccess(new ErpBnkMonthCellDataAccess("vmonth", manualCheckedWord, vmonthDataType));
                                          
        sheetTable.setDataSet(sheetDataSet);
        sheetTable.initial();
    }
    
    /**
     * Loads the ledger rows for the period, builds the lower grid and records the marker type.
     */
    void initLdgTable() throws DataSetException
    {
        String sql;
        
        ldgDataSet = new QueryDataSet();
        
        // When option bit 0x0008 is set, every voucher row is loaded; otherwise only rows with a
        // non-null, non-zero kept are loaded.
        if((ErpConfig.getBnkCheckOption() & 0x0008) != 0)
        {
        sql = new StringBuffer().append("select year,month,vtype,vno,ino,vdate,qcode,expl,odate,vdc,bankmonth,vtypeno,").
                                         append( fldname ).
                                         append(" from ivoucher where (year=").
                                         append(year).
                                         append(") and ((month=0) or (month>=").
                                         append(bMonth).
                                         append(" and month<=").
                                         append(month).
                                         append("))").toString();
        }
        else
        {
            sql = new StringBuffer().append("select year,month,vtype,vno,ino,vdate,qcode,expl,odate,vdc,bankmonth,vtypeno,").
                                         append( fldname ).
                                         append(" from ivoucher where (kept is not null) and (kept<>0) and (year=").
                                         append(year).
                                         append(") and ((month=0) or (month>=").
                                         append(bMonth).
                                         append(" and month<=").
                                         append(month).
                                         append("))").toString();
        }
        sql += new StringBuffer().append(" and ").append(where).toString();

        if(onlyDispUncheckItem)
            sql += " and ((bankmonth is null) or (bankmonth=0))";
        else
            sql += new StringBuffer().append(" and ((bankmonth is null) or (bankmonth=0) or (bankmonth=").
                                      append(autoCheckedWord).
                                      append(") or (bankmonth=").
                                      append(manualCheckedWord).
                                      append("))").toString();

        ldgDataSet.setQuery(new QueryDescriptor(ErpPubl.database, sql, null, true, false));
        
        ldgDataSet.setSort(new SortDescriptor(null, new String[]{"vdc", fldname}, new boolean[]{true, false}, true, false, null));
        ldgDataSet.open();

        // The marker type is read from the opened dataset, so it follows the database column.
        Column column = ldgDataSet.getColumn("bankmonth");
        vmonthDataType = column.getDataType();

        ErpPubl.setSearchableByRowId(ldgDataSet);
        ldgTable = new ErpManualBnkCheckLedgerTable(this);
        ldgTable.addColumns
            ( 
                   new String[]{"vdate", "svno", "qcode" , "expl", "odate", new StringBuffer().append(fldname).append("debit").toString(), new StringBuffer().append(fldname).append("credit").toString(), "ldgcheck"}, 
                   new String[]{"凭证日期", "凭证号", "支票号", "摘要", "业务发生日期", "借方", "贷方", "对"}
            );
        
        ldgTable.setRwFlags( 60, true );
        ldgTable.setAcceptActionCommands(new String[]{"check", "uncheck"});
        
        TableColumn tablecolumn; 
        
        tablecolumn = ldgTable.getColumn("vdate");
        tablecolumn.setOptions(256, true);

        tablecolumn = ldgTable.getColumn("svno");
        tablecolumn.setOptions(256, true);
        tablecolumn.setDataType(Variant.STRING);
        tablecolumn.setDisplayWidth( 64 );
        // The voucher-number column shows the vtypeno field through a custom cell accessor.
        tablecolumn.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
        
        tablecolumn = ldgTable.getColumn("qcode");
        tablecolumn.setOptions(256, true);
        
        tablecolumn = ldgTable.getColumn("expl");
        tablecolumn.setOptions(256, true);
        
        tablecolumn = ldgTable.getColumn(new StringBuffer().append(fldname).append("debit").toString());
        tablecolumn.setOptions(256, true);
        tablecolumn.setDataType(Variant.BIGDECIMAL);
        tablecolumn.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "vdc", 1));

        tablecolumn = ldgTable.getColumn(new StringBuffer().append(fldname).append("credit").toString());
        tablecolumn.setOptions(256, true);
        tablecolumn.setDataType(Variant.BIGDECIMAL);
        tablecolumn.setTableCellDataAccess(new TableDebitCreditCellDataAccess(fldname, "vdc", -1));
        
        tablecolumn = ldgTable.getColumn("ldgcheck");
        ldgCheckColumn = tablecolumn;
        tablecolumn.setDataType(Variant.BOOLEAN);
        tablecolumn.setTableCellDataAccess(new ErpBnkMonthCellDataAccess("bankmonth", manualCheckedWord, vmonthDataType));
                                          
        ldgTable.setDataSet(ldgDataSet);
        ldgTable.initial();
    }

    /**
     * Entry point: it asks for the account and period, builds the window and opens it in an
     * internal frame; it returns at once if the dialog is cancelled.
     */
    public static void manualBnkCheck() throws DataSetException
    {
        int bnkCheckByBCodeLevel = ErpConfig.getBnkCheckByBCodeLevl();
        if(!ErpBnkDialogPanel.askBnkCheck(bnkCheckByBCodeLevel <= 0 ? 3 : 7, false, 3, false, 1, "手工对帐"))
            return;

        String bnkFCode,
               bnkBCode;
        // The department filter is used only when the department level is positive.
        bnkBCode = (bnkCheckByBCodeLevel <= 0)
                    ? null
                    : ErpPubl.bnkBCode;
        // A currency code is passed only when the account's property bit 0x1000 is set, which also
        // switches the amount column to fcy.
        bnkFCode = (ErpPubl.bnkACodeProperty & 0x1000) == 0
                   ? null
                   : ErpPubl.bnkFCode;
        
        // Bit 0x0001 of the bank options selects showing only unchecked items.
        ErpManualBnkCheck manualCheck = new ErpManualBnkCheck( ErpPubl.ymd[0], ErpPubl.ymd[1], ErpPubl.bnkACode, bnkBCode, bnkFCode, (ErpPubl.nBnkOption & 0x0001) != 0 );
        // Both datasets are registered with the window so that they are handled alongside it.
        manualCheck.addDataSet(manualCheck.sheetDataSet);
        manualCheck.addDataSet(manualCheck.ldgDataSet);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension tablePreferredSize = manualCheck.ldgTable.getPreferredSize();
        // Each grid gets half the screen height after 180 pixels are reserved; a 1080 pixel screen
        // gives (1080-180)/2 = 450 each.
        tablePreferredSize = new Dimension(tablePreferredSize.width, (screenSize.height - 180)/2);
        manualCheck.ldgTable.setPreferredSize(tablePreferredSize);
        manualCheck.sheetTable.setPreferredSize(tablePreferredSize);
        
        // The title shows the year, the month, the account, and the department and currency when
        // they are present.
        String title = new StringBuffer().append(ErpPubl.ymd[0]).append("年").append(ErpPubl.ymd[1]).append("月手工对帐[帐户:").append(ErpPubl.bnkACode).toString();
        if(bnkBCode != null)
            title += new StringBuffer().append(",部门:").append(bnkBCode).toString();
        if(bnkFCode != null)
            title += new StringBuffer().append(",币种:").append(bnkFCode).toString();
        title += ']';
 
        JSplitPane splitPane;
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                                   new ScrollBarPanel(manualCheck.sheetTable,   3),
                                   new ScrollBarPanel(manualCheck.ldgTable,     3));
	    splitPane.setUI(new NoKeyActionsSplitPaneUI());

        // A resize weight of 0.5 shares extra height evenly between the two grids.
        if(MainApp.javaVersion >= 304 )
            splitPane.setResizeWeight(0.5);

        // Both grids are passed as the frame's components, and the statement grid also as the
        // separate last argument.
        manualCheck.createSqlInternalFrame
        (
            title,
            splitPane,
            new JComponent[]{ manualCheck.sheetTable, manualCheck.ldgTable },
            manualCheck.sheetTable
        );
    }
}
