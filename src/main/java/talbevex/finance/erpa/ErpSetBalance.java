/*
 * Edits the opening balances of accounts for one year and month in a grid, or the year-opening
 * figures when month is 0. A tree of account codes sits beside the grid. Picking a leaf shows
 * editable rows of the balance table, fetched by a query whose :acode parameter is the code
 * prefix. Picking a parent shows read-only totals, which loadTotalDataSet builds with a grouped
 * SQL sum into an in-memory table. valueChanged drives each switch: it saves pending edits when
 * leaving a leaf, reloads the account's property, level and direction, swaps the grid's dataSet
 * and reapplies column settings. The "check" action compares total debits, credits and signed
 * balances, and the static setBalance builds the field list and opens the window.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ParameterRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Acts as the grid, as the account tree's selection listener, and as the data source for the
 * computed direction column, which has no storage column behind it.
 */
public class ErpSetBalance extends GridTable implements TreeSelectionListener, TableCellDataAccess
{
    /**
     * A month of 0 means year-opening figures: initBalance then adds only balance amount columns,
     * with no debit or credit columns.
     */
    int year, month;
    /**
     * Shared account table; valueChanged seeks it to read the selected account's property, blevl
     * and dc.
     */
    DataSet acodeDataSet;
    /**
     * Picker source for bcode, built only in initTableColumn() when the bcode field carries flag
     * 0x100; its filter restricts it to bcodePtn and, per account, to a level.
     */
    DataSetView bcodeDataSet;
    ErpRowFilter bcodeRowFilter;
    JTree jTree;
    /**
     * Leaf view: editable rows of the balance table for one account prefix. totalDataSet holds the
     * non-resolvable aggregate shown for parent accounts.
     */
    QueryDataSet detailDataSet;
    DataSetView detailDataSetView;
    TableDataSet totalDataSet;
    /**
     * One row per balance field: index 1 field name, 2 display text, 3 property mask matched
     * against the account property, 4 pattern of accounts allowed to leave it empty, 5 flags
     * (0x100 marks a code field), 6 a second preference.
     */
    Object[][] rBField;
    /**
     * Holds the single :acode parameter of the detail query; valueChanged sets it before each
     * refresh.
     */
    ParameterRow row;
    /**
     * The code and gattr key columns. They are the sort order of all three datasets and the key of
     * the duplicate check in getRowErrorText.
     */
    String[] sortKeys;
    String[] blcField;                  // 金额字段名
    String bcodeWhere;                  // 权限范围
    String bcodePtn;
    /**
     * Property, bcode level and direction (1 or -1) of the selected account, copied from
     * acodeDataSet whenever a tree node is picked.
     */
    int acodeProperty = 0;
    int bLevl = 0;
    int dc = 1;
    /**
     * Makes sure the grid columns are built only once, because addColumn would otherwise add them
     * again on every selection.
     */
    boolean tableFirstInitaled = false;
    /**
     * Set once the fixed debit, credit, direction and balance columns have been added ahead of the
     * first non-code field.
     */
    boolean addDCColumn = false;
    boolean bKept;		//记帐中为true
    private java.math.BigDecimal zeroBigDecimal = new java.math.BigDecimal(0.0);

    /**
     * Shared scratch Variant; each method overwrites it before use, so no value survives between
     * calls.
     */
    private com.borland.dx.dataset.Variant variant = new com.borland.dx.dataset.Variant();

    /**
     * The order of steps matters: initBalance must build the datasets before the tree is created,
     * because setSelectionRow(0) fires valueChanged at once. Any exception is only printed, which
     * leaves the grid partly built.
     */
    public ErpSetBalance (int year, int month, Object[][] rBField, String bcodeWhere, String bcodePtn)
    {
	this.year = year;
	this.month = month;
	this.rBField = rBField;
        this.bcodeWhere = bcodeWhere;
        this.bcodePtn = bcodePtn;
	setAcceptActionCommands (new String[] { "check" });
	try
        {
            bKept = ErpPubl.isKept (year, ErpConfig.getKeepVouByBCodeLevl() <= 0 ? " " : ErpPubl.keptBCode);
            // 记帐中,设栏位不编辑
            if (bKept)
                setRwFlags (1, true);

            // A one-column parameter row whose column name matches the :acode placeholder in the
            // detail query.
            row = new ParameterRow();
            Column column = new Column();
            column.setColumnName ("acode");
            column.setDataType (16);
            row.setColumns (new Column[] { column });

            acodeDataSet = ErpPubl.getSharedTblDataSet ("acode");
            initBalance();

            // The listener is added before row 0 is selected, so the first account loads
            // immediately. The hidden root is expanded first so that its children appear as row 0
            // onward.
            jTree = ErpPubl.createCodeTree (acodeDataSet, null);
            jTree.expandRow (0);
            jTree.setRootVisible (false);
            jTree.addTreeSelectionListener (this);
            jTree.setSelectionRow (0);
        }
	catch (Exception ex)
        {
            Message.out.println (ex);
        }
    }


    /**
     * Declares matching columns on detailDataSet and totalDataSet by hand, then builds the detail
     * SELECT. For example, with fields acode and bcode, month > 0 and an amount prefix rmb, the
     * select list becomes year,month,acode,bcode,rmbbalance,rmbdebit,rmbcredit.
     */
    void initBalance() throws DataSetException
    {
        detailDataSet = new QueryDataSet();
        detailDataSet.setTableName ("balance");
        // Because metadata is not read, the hand-declared row-id flags and table names below are
        // what identify rows when edits are saved.
        detailDataSet.setMetaDataUpdate (0); // this means no MetaData checked

	totalDataSet = new TableDataSet();
        totalDataSet.setResolvable (false);
	byte dataType = (byte) (JDBC.currentDatabaseType == 4 ? 10 : 3);
	totalDataSet.addColumn ("year", dataType);
        Column column = new Column ("year", null, dataType);
        column.setRowId (true);
        column.setTableName ("balance");
        column.setSearchable (true);
        detailDataSet.addColumn (column);
	totalDataSet.addColumn ("month", dataType);
        column = new Column ("month", null, dataType);
        column.setRowId (true);
        column.setTableName ("balance");
        column.setSearchable (true);
        detailDataSet.addColumn (column);
        String sqlColumns = "year,month";
	String keyColumns = null;
	// Only fields ending in "code" (acode included) or starting with "gattr" become key columns;
	// every other rBField entry is ignored here.
	for (int i = 0; i < rBField.length; i++)
        {
	    String fieldName = (String) rBField[i][1];
	    if (fieldName.endsWith ("code") || fieldName.startsWith ("gattr"))
            {
		sqlColumns += (',' + fieldName);
		if (keyColumns == null)
                    keyColumns = fieldName;
		else
                    keyColumns += (',' + fieldName);
		totalDataSet.addColumn (fieldName, 16);
                column = new Column (fieldName, null, 16);
                column.setRowId (true);
                column.setTableName ("balance");
                column.setSearchable (true);
                detailDataSet.addColumn (column);
	    }
        }
        sortKeys = Utilities.splitString (keyColumns, ',');
        // The same descriptor goes on detailDataSet, totalDataSet and the view, so a seek on the
        // view matches the grid's key order.
        SortDescriptor sortDescriptor = new SortDescriptor (null, sortKeys, null, true, false, null);
        detailDataSet.setSort (sortDescriptor);
        totalDataSet.setSort (sortDescriptor);

        String sqlColumns4Select = null;
	// Each amount prefix yields a balance column and, for a real month, debit and credit columns
	// too. This order is the order loadTotalDataSet reads back.
	for (int i = 0; i < ErpPubl.nameBalanceField.length; i++)
        {
            String fieldName = ErpPubl.nameBalanceField[i] + "balance";
            sqlColumns += (',' + fieldName);
            if (sqlColumns4Select == null)
                sqlColumns4Select = fieldName;
            else
                sqlColumns4Select += (',' + fieldName);
            totalDataSet.addColumn (fieldName, 10);
            column = new Column (fieldName, null, 10);
            column.setRowId (false);
            column.setTableName ("balance");
            column.setSearchable (false);
            detailDataSet.addColumn (column);
            if (month > 0)
            {
                fieldName = ErpPubl.nameBalanceField[i] + "debit";
                sqlColumns += (',' + fieldName);
                sqlColumns4Select += (',' + fieldName);
                totalDataSet.addColumn (fieldName, 10);
                column = new Column (fieldName, null, 10);
                column.setRowId (false);
                column.setTableName ("balance");
                column.setSearchable (false);
                detailDataSet.addColumn (column);
                fieldName = ErpPubl.nameBalanceField[i] + "credit";
                sqlColumns += (',' + fieldName);
                sqlColumns4Select += (',' + fieldName);
                totalDataSet.addColumn (fieldName, 10);
                column = new Column (fieldName, null, 10);
                column.setRowId (false);
                column.setTableName ("balance");
                column.setSearchable (false);
                detailDataSet.addColumn (column);
            }
        }
        // Names of the amount columns only, in select order; loadTotalDataSet sums them and reads
        // them back by position.
        blcField = Utilities.splitString (sqlColumns4Select, ',');
        // Only year and month are inlined. The account prefix is bound through the parameter row,
        // and bcodeWhere adds the user's bcode scope.
        String sql = "select " + sqlColumns + " from balance where (year=" + year + ") and (month=" + month + ") and (acode like :acode)";
	if (bcodeWhere != null)
            sql += (" and (" + bcodeWhere + ')');
        // When the database stores identifiers in upper case, the table and column names are
        // upper-cased so they match what the query returns.
        if (JDBC.storesUpperCaseIdentifiers (null))
        {
            detailDataSet.setTableName ("BALANCE");
            column = null;
            Column[] columns = detailDataSet.getColumns();
            for (int i = 0; i < columns.length; i++)
            {
                column = columns[i];
                column.setColumnName (column.getColumnName().toUpperCase());
                column.setTableName ("BALANCE");
            }
        }
        if (MainApp.isDebug)
            Message.out.println ("sql=" + sql);
        detailDataSet.setQuery (new QueryDescriptor (ErpPubl.database, sql, row, true, true));
	// A second cursor over the same detail storage; getRowErrorText seeks it for duplicates
	// without moving the grid's row.
	detailDataSetView = new DataSetView();
	detailDataSetView.setStorageDataSet (detailDataSet);
        detailDataSetView.setSort (sortDescriptor);
        detailDataSetView.open();
    }

    /**
     * Runs on every tree selection. It may refuse the move by restoring the old selection, and
     * otherwise loads the new account into the grid.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath tpath = e.getOldLeadSelectionPath ();
        TreePath newPath = e.getNewLeadSelectionPath ();
        boolean isLeaf = false;
        // Only a leaf view is editable, so pending edits need saving only when leaving a leaf, and
        // only when the year is not kept.
        if (!bKept && tpath != null)
        {
            isLeaf = ((DefaultMutableTreeNode) tpath.getLastPathComponent ()).isLeaf ();
        }

        if (isLeaf)
        {
            String exceptionString = null;
            try
            {
                saveChanges();
            }catch (Exception ex)
            {
                exceptionString = ex.getMessage ();
            }
            // If anything is still unsaved, because of a failed save or a refused row, the
            // selection is put back. The listener is removed meanwhile so the revert does not
            // re-enter this method.
            if (isAllDataSetChangedOrChanging())
            {
                jTree.removeTreeSelectionListener (this);
                jTree.removeSelectionPath (newPath);
                jTree.setSelectionPath (tpath);
                jTree.addTreeSelectionListener (this);
                if (exceptionString != null)
                    Message.showErrorDialog ("存盘失败", exceptionString);
                return;
            }
        }
        Object userObject = newPath.getLastPathComponent ();
        String acode = userObject.toString( );
        // Node text carries the code before the first colon. For example, "1001:Cash" yields
        // "1001".
        acode = acode.substring (0, acode.indexOf (':'));
        isLeaf = ((DefaultMutableTreeNode) userObject).isLeaf ();
        try
        {
            // If the code is not found, acodeProperty, bLevl and dc keep the previous account's
            // values.
            if (Utilities.seekDataSet (acodeDataSet, "acode", acode))
            {
                acodeDataSet.getVariant ("property", variant);
                acodeProperty = variant.getAsInt ();
                acodeDataSet.getVariant ("blevl", variant);
                bLevl = variant.getAsInt ();
                acodeDataSet.getVariant ("dc", variant);
                dc = variant.getAsInt ();
            }
            setDataSet (null);	//intiTableColumn 以前dataSet=null;以便数据更改后置为初始值
            if (isLeaf)
            {
                // The trailing % matches the code and all its sub-codes, e.g. 1001%.
                row.setString ("acode", acode + '%');
                detailDataSet.refresh ();
            }
            else
            {
                loadTotalDataSet (acode);
                totalDataSet.first ();
            }
            setDataSet (isLeaf ? detailDataSet : totalDataSet);
            if (tableFirstInitaled == false)
            {
                // Builds the grid columns once, on the first selection; later selections only
                // adjust them below.
                initTableColumn ();
                tableFirstInitaled = true;
            }
                initTableColumn (acode, isLeaf);
            initial (); // 前需要initColumn
            if (!bKept)
                setRwFlags (1, !isLeaf); // setDataSet后setRwFlags
        }catch (Exception e1)
            {
                e1.printStackTrace (Message.out);
            }
    }

    /**
     * Sets column defaults for new detail rows and adds grid columns in rBField order, skipping
     * acode and gattr fields. getColumn throws for a missing column; each such lookup is caught
     * and the field skipped.
     */
    void initTableColumn () throws DataSetException
    {
        Column column = detailDataSet.getColumn ("year");
        Utilities.setIntToVariant (year, variant, column.getDataType ());
        column.setDefaultValue (variant);
        column = detailDataSet.getColumn ("month");
        Utilities.setIntToVariant (month, variant, column.getDataType ());
        column.setDefaultValue (variant);
        // The single space set here stays in the Variant for the rest of the method and is the
        // default for gattr and code columns.
        variant.setString (" ");
        for (int i = 0; i < ErpGCodeDialogPanel.attrCount; i++)
        {
            column = null;
            try
            {
                column = detailDataSet.getColumn ("gattr" + (i + 1));
            }catch (Exception e)
            {
            }
            if (column != null)
                column.setDefaultValue (variant);
        }
        for (int i = 0; i < rBField.length; i++)
        {
            String fieldName = (String) rBField[i][1];
            if (fieldName.equals ("acode") || fieldName.startsWith ("gattr"))
                continue;
            column = null;
            try
            {
                column = detailDataSet.getColumn (fieldName);
            }catch (Exception e)
            {
            }
            if (column == null)
                continue;
            TableColumn tableColumn = new TableColumn();
            String displayString = (String) rBField[i][2];
            tableColumn.setCellId (fieldName, displayString);
            if (fieldName.endsWith ("debit") || fieldName.endsWith ("credit") || fieldName.endsWith ("balance"))
            {
                // The scale key is the first three letters of the name. For example, rmbdebit
                // yields rmb.
                String scale = fieldName.substring (0, 3);
                ErpPubl.setScale (tableColumn, scale);
            }
            if (fieldName.endsWith ("code"))
            {
                column.setDefaultValue (variant);
                tableColumn.setOptions (4096, true);
                int preference1 = rBField[i][5] != null ? ((Number) rBField[i][5]).intValue() : 0;
                // Flag 0x100 turns the column into a code picker, configured with the second
                // preference from index 6.
                if ((preference1 & 0x100) != 0)
                {
                    int preference2 = rBField[i][6] != null ? ((Number) rBField[i][6]).intValue() : 0;
                    if (fieldName.equals ("bcode"))
                    {
                        // bcode gets its own filtered view of the shared bcode table, so the
                        // picker offers only codes matching bcodePtn, sorted like the table
                        // itself.
                        bcodeDataSet = new DataSetView();
                        DataSet codeDataSet = ErpPubl.getSharedTblDataSet ("bcode");
                        bcodeDataSet.setStorageDataSet ((StorageDataSet)codeDataSet);
                        bcodeRowFilter = new ErpRowFilter (2, "bcode", bcodePtn);
                        try
                        {
                            bcodeDataSet.addRowFilterListener (bcodeRowFilter);
                        }catch (Exception ex)
                        {
                            ex.printStackTrace (Message.out);
                        }
                        bcodeDataSet.setSort (codeDataSet.getSort());
                        ErpPubl.setTableColumnProperty (codeDataSet, tableColumn, preference1, preference2, false, -1);
                        ErpPubl.setColumnAidInputer (bcodeDataSet, tableColumn, preference1, "bcode", "bname", true, -1);

                    }
                    else
                    {
                        ErpPubl.setTableColumnProperty (null, tableColumn, preference1, preference2, true, -1);
                    }
                }
            }
            else
            {
                // Before the first non-code field, rmbdebit, rmbcredit, a direction column and
                // rmbbalance are inserted once, each only if the detail query has it.
                if (!addDCColumn)
                {
                    column = null;
                    try
                    {
                        column = detailDataSet.getColumn ("rmbdebit");
                    }catch (Exception e)
                    {
                    }
                    if (column != null)
                    {
                        TableColumn debitColumn = new TableColumn();
                        debitColumn.setCellId ("rmbdebit", "借方发生额");
                        ErpPubl.setScale (debitColumn, 2);
                        addColumn (debitColumn);
                    }
                    column = null;
                    try
                    {
                        column = detailDataSet.getColumn ("rmbcredit");
                    }catch (Exception e)
                    {
                    }
                    if (column != null)
                    {
                        TableColumn creditColumn = new TableColumn();
                        creditColumn.setCellId ("rmbcredit", "贷方发生额");
                        ErpPubl.setScale (creditColumn, 2);
                        addColumn (creditColumn);
                    }
                    // The direction column has no dataset column; getTableCellData supplies its
                    // text.
                    TableColumn dcColumn = new TableColumn();
                    dcColumn.setCellId ("dc", "方向");
                    dcColumn.setDataType (16);
                    dcColumn.setTableCellDataAccess (this);
                    dcColumn.setDisplayWidth (24);
                    dcColumn.setOptions (520, true);
                    addColumn (dcColumn);
                    addDCColumn = true;
                    column = null;
                    try
                    {
                        column = detailDataSet.getColumn ("rmbbalance");
                    }catch (Exception e)
                    {
                    }
                    if (column != null)
                    {
                        TableColumn balanceColumn = new TableColumn();
                        balanceColumn.setCellId ("rmbbalance", "余额");
                        ErpPubl.setScale (balanceColumn, 2);
                        addColumn (balanceColumn);
                    }
                }
            }
            addColumn (tableColumn);
        }
    }

    /**
     * Applies per-account settings on each selection. Option bit 1 is set on fields that do not
     * apply to this account, and getRowErrorText skips such columns in its empty check.
     */
    void initTableColumn (String acode, boolean isLeaf) throws DataSetException
    {
	if (isLeaf)
        {
            Column column = null;
            try
            {
                column = detailDataSet.getColumn ("acode");
            }catch (Exception e)
            {
            }
            if (column != null)
            {
                // The default is set while the grid has no dataSet, so rows inserted for this leaf
                // get its code.
                variant.setString (acode);
                column.setDefaultValue (variant); // dataSet being null
            }
        }
	for (int i = 0; i < rBField.length; i++)
        {
            String fieldName = (String) rBField[i][1];
            TableColumn tableColumn = getColumn (fieldName);
            if (tableColumn == null)
                continue;
            int preference1 = rBField[i][5] != null ? ((Number) rBField[i][5]).intValue() : 0;
            boolean isCodeField = (preference1 & 0x100) != 0;
            if (fieldName.equals ("bcode"))
            {
                if (isLeaf)
                {
                    // When the account keeps bcode at a level, the picker is filtered to that
                    // level. If exactly one bcode remains, it becomes the default; otherwise the
                    // default is a blank.
                    if (isCodeField && bLevl > 0)
                    {
                        bcodeRowFilter.setLevlid (bLevl);
                        if (bcodeDataSet.isOpen())
                            bcodeDataSet.refilter();
                        else
                            bcodeDataSet.open();
                    }
                    Column column = detailDataSet.getColumn ("bcode");
                    if (isCodeField && bLevl > 0 && bcodeDataSet.rowCount() == 1)
                    {
                        bcodeDataSet.getVariant ("bcode", variant);
                    }
                    else
                    {
                        variant.setString (" ");
                    }
                    column.setDefaultValue (variant);	// dataSet being null
                }
                tableColumn.setOptions (1, bLevl <= 0 || !isCodeField);
            } // endof if (fieldName.equals("bcode"))
            else if (fieldName.endsWith ("code"))
            {
                int preference3 = rBField[i][3] != null ? ((Number) rBField[i][3]).intValue() : 0;
                // A code field applies only if its property mask shares a bit with the account
                // property. For example, mask 2 with property 6 gives 2&6=2, so the field is
                // required; with property 4 it gives 0, so the field is exempt.
                tableColumn.setOptions (1, ((preference3 & acodeProperty) == 0 || !isCodeField));
            }
            else
            {
                int preference3 = rBField[i][3] != null ? ((Number) rBField[i][3]).intValue() : 0;
                tableColumn.setOptions (1, ((preference3 & acodeProperty) == 0));
            }
        }
    }

    /**
     * Rebuilds totalDataSet for a parent account by grouping its balance rows on the applicable
     * key fields and summing every amount column.
     */
    void loadTotalDataSet (String acode) throws DataSetException, SQLException
    {
	if (totalDataSet.isOpen ())
            totalDataSet.deleteAllRows();
        else
            totalDataSet.open();
	// Sum of code lengths of levels 1 to bLevl. For example, lengths 2 and 2 with bLevl 2 give 4,
	// so bcode is grouped on its first 4 characters.
	int bcdlen = 0;
	if (bLevl > 0) {
            Object result = JDBC.sqlSelect1 ((Connection) null, "select sum(codelen) from codelevl where tblid=9 and levlid>0 and levlid<=" + bLevl);
            if (result != null)
                bcdlen = ((Number) result).intValue();
        }
        // 各核算字段在结果集中的列号
        int[] ptr = new int[rBField.length];
        String columnsList = "";
        String groupList = "";
        int currColIdx = 1;
	for (int i = 0; i < rBField.length; i++)
        {
            String fieldName = (String) rBField[i][1];
            // acode is never grouped. gattr fields are grouped only when bit 8 of getOtherOption0
            // is set; otherwise only the code fields are grouped.
            if (fieldName.equals ("acode") || !((ErpConfig.getOtherOption0() & 8) == 0 ? fieldName.endsWith ("code") : (fieldName.endsWith ("code") || fieldName.startsWith ("gattr"))) )
                continue;
            int undifferentControlField = rBField[i][5] != null ? ((Number) rBField[i][5]).intValue() : 0;
            if (fieldName.equals ("bcode"))
            {
                if (bcdlen > 0 && (undifferentControlField & 0x100) != 0 )
                {
                    String columnName = JDBC.sqlLeftFunction ("bcode", bcdlen);
                    if (currColIdx > 1)
                    {
                        columnsList += ',';
                        groupList += ',';
                    }
                    columnsList += columnName;
                    groupList += columnName;
                    ptr[i] = currColIdx++;
                }
            }
            else
            {
                int preference3 = rBField[i][3] != null ? ((Number) rBField[i][3]).intValue() : 0;
                // Other fields are grouped only when their property mask matches the account and
                // they carry flag 0x100, the same test initTableColumn uses.
                if ((preference3 & acodeProperty) != 0 && (undifferentControlField & 0x100) != 0 )
                {
                    if (currColIdx > 1)
                    {
                        columnsList += ',';
                        groupList += ',';
                    }
                    columnsList += fieldName;
                    groupList += fieldName;
                    ptr[i] = currColIdx++;
                }
            }
        }
	// Balances are weighted by each account's direction so that opposite-sided sub-accounts net
	// out; debits and credits are summed plainly.
	for (int i = 0; i < blcField.length; i++)
        {
            String columnName = null;
	    if (blcField[i].endsWith ("balance"))
            {
		columnName = "sum(" + blcField[i] + "*acode.dc)";
            }
            else
            {
		columnName = "sum(" + blcField[i] + ")";
            }
            if (!columnsList.equals (""))
                columnsList += ',';
            columnsList += columnName;
        }

        String sql = "select " + columnsList + " from balance,acode where (balance.acode=acode.acode) and (year=" + year + ") and (month=" + month + ") and (balance.acode like '" + acode + "%')";
	if (bcodeWhere != null)
            sql += " and (" + bcodeWhere + ')';

        // With no grouping columns, the query returns one grand-total row.
        if (currColIdx > 1)
            sql += (" group by " + groupList);
        Statement statement = null;
        ResultSet data = null;
        try
        {
            statement = JDBC.getDefaultJdbcConnection().createStatement();
            data = statement.executeQuery (sql);
            if (data != null)
            {
                while (data.next ())
                {
                    Object value;
                    totalDataSet.insertRow (false);
                    for (int i = 0; i < rBField.length; i++)
                    {
                        if (ptr[i] > 0)
                        {
                            String fieldName = (String) rBField[i][1];
                            value = data.getObject (ptr[i]);
                            totalDataSet.setString (fieldName, (String) value);
                        }
                    }
                    // Amounts follow the grouping columns. For example, two grouping columns leave
                    // currColIdx at 3, so the first amount is read from column 3.
                    int idx = currColIdx;
                    java.math.BigDecimal bigDecimal;
                    for (int i = 0; i < blcField.length; i++)
                    {
                        value = data.getObject (idx++);
                        bigDecimal = Type.toBigDecimal ((Number)value);
                        // Turns the netted balance back to the parent's own side. For example, a
                        // sum of -500 on a credit account (dc -1) shows as 500.
                        if (blcField[i].endsWith ("balance") && dc == -1 && bigDecimal != null)
                            bigDecimal = bigDecimal.negate ();
                        totalDataSet.setBigDecimal (blcField[i], bigDecimal);
                    }
                }
            }
        }catch (Exception ex)
        {
            ex.printStackTrace (Message.out);
        }finally
        {
            try
            {
                if (data != null)
                    data.close();
                if (statement != null)
                    statement.close();
            }catch (Exception e)
            {
            }
        }
    }

    /**
     * Returns null when the row is acceptable, otherwise the joined messages. The total view is
     * read-only and is never checked.
     */
    @Override
    protected String getRowErrorText()
    {
        if (dataSet == totalDataSet)
            return null;
        String errStr = "";
        try
        {
            String acode = dataSet.getString ("acode");
            for (int i = 0; i < rBField.length; i++)
            {
                String fieldName = (String) rBField[i][1];
                TableColumn tableColumn = getColumn (fieldName);
                if (tableColumn != null && (tableColumn.options & 1) == 0)
                {
                    String nullAcodePtn = rBField[i][4] != null ? rBField[i][4].toString() : "";
                    // Converts SQL wildcards to the glob form likeOneOf takes. For example, 1002%
                    // becomes 1002*, and 10_1 becomes 10?1.
                    nullAcodePtn = nullAcodePtn.replace ('%', '*').replace ('_', '?');
                    if (nullAcodePtn.length() > 0 && Utilities.likeOneOf (acode, nullAcodePtn))
                        continue;
                    dataSet.getVariant (fieldName, variant);
                    if ( variant.isNull())
                    {
                        errStr += rBField[i][2].toString() + "输入为空！\n";
                        continue;
                    }
                    if ( variant.getType() == 16 )
                    {
                        String s = variant.getString().trim();
                        if ( s.equals ("") )
                            errStr += rBField[i][2].toString() + "输入为空！\n";
                    }
                }
            }
            if (!errStr.equals ("")) return errStr;
            String[] val = new String[sortKeys.length];
            for (int i = 0; i < sortKeys.length; i++)
            {
                val[i] = dataSet.getString (sortKeys[i]);
                // Blank keys are searched as a single space, which is the default initTableColumn
                // gives code and gattr columns.
                if (val[i].equals ("")) val[i] = " ";
            }
            if (Utilities.seekDataSet (detailDataSetView, sortKeys, val))
                if (dataSet.getRow() != detailDataSetView.getRow()) // 侧重于重复
                    errStr += "核算项值重复！";
        }catch (Exception ex)
        {
            Message.out.println (ex);
        } //try_catch
        return errStr.equals ("") ? null : errStr;
    }

    /**
     * After the grid's own handling, "check" first saves edits, then verifies the whole period's
     * totals.
     */
    @Override
    public void actionPerformed (ActionEvent e)
    {
	super.actionPerformed (e);
	if (e.getActionCommand().equals ("check"))
        {
            try
            {
                String exceptionString = null;
                try
                {
                    saveChanges();
                }catch (Exception ex)
                {
                    exceptionString = ex.getMessage ();
                }
                // The totals are checked only when nothing is left unsaved; otherwise only the
                // save error, if any, is shown.
                if (!isAllDataSetChangedOrChanging ())
                {
                    java.math.BigDecimal debit = zeroBigDecimal;
                    java.math.BigDecimal credit = zeroBigDecimal;
                    java.math.BigDecimal dc = zeroBigDecimal;
                    // Covers every account in the period within the user's bcode scope, not only
                    // the selected account. The direction-weighted balance sum should be zero.
                    String sqlText = "select sum(rmbdebit),sum(rmbcredit),sum(rmbbalance*dc) from balance,acode Where balance.acode = acode.acode and year=" + year + " and month=" + month;
                    if (bcodeWhere != null)
                        sqlText += " and (" + bcodeWhere + ")";
                    Object[] strt = JDBC.sqlSelect2 ((Connection) null, sqlText);
                    if (strt != null)
                    {
                        if (strt[0] != null) debit = Type.toBigDecimal ((Number)strt[0]);
                        if (strt[1] != null) credit = Type.toBigDecimal ((Number)strt[1]);
                        if (strt[2] != null) dc = Type.toBigDecimal ((Number)strt[2]);
                    }
                    // Rounding to 2 places half-up keeps tiny residues such as 0.004 from being
                    // reported as errors.
                    debit = debit.setScale (2, BigDecimal.ROUND_HALF_UP);
                    credit = credit.setScale (2, BigDecimal.ROUND_HALF_UP);
                    dc = dc.setScale (2, BigDecimal.ROUND_HALF_UP);
                    if (debit.compareTo (credit) == 0 &&
                        dc.compareTo (zeroBigDecimal) == 0)
                        Message.showInformationDialog ("余额检查", "余额表检查正确！");
                    else
                    {
                        String sError = "";
                        if (debit.compareTo (credit) != 0)
                            sError = sError + "借方发生额(" + Utilities.format (debit, 2, 2, true) + ") - 贷方发生额(" + Utilities.format (credit, 2, 2, true) + ")" + " = " + Utilities.format (debit.add (credit.negate()), 2, 2, true) + '\n';
                        if (dc.compareTo (zeroBigDecimal) != 0)
                            sError = sError + "借方余额" + " - " + "贷方余额" + " = " + Utilities.format (dc, 2, 2, true);
                        Message.showErrorDialog ("错误", sError);
                    }
                }
                else
                {
                    if (exceptionString != null)
                        Message.showErrorDialog ("存盘失败", exceptionString);
                }
            }catch (Exception ex3)
            {
                ex3.printStackTrace (Message.out);
            }
        }
    }

    /**
     * Gives every row the same text, taken from the selected account's direction: dc 1 shows 借,
     * and any other value shows 贷.
     */
    public boolean getTableCellData (DataSet dataSet, int row, TableColumn tableColumn, Variant value) throws DataSetException
    {
	value.setString (dc != 1 ? "贷" : "借");
	return true;
    }

    /**
     * Edits to the direction column are accepted and dropped, since it has no storage.
     */
    public boolean setTableCellData (DataSet dataSet, TableColumn tableColumn, Variant value) throws DataSetException
    {
	return true;
    }

    /**
     * Entry point: asks for the period, loads the balance field definitions, works out the user's
     * bcode scope, and opens the tree-and-grid window.
     */
    public static void setBalance ()
                   throws DataSetException, SQLException
    {
        if (!ErpDialogPanel.askYearMonth0 ("余额初始化", ErpConfig.getKeepVouByBCodeLevl() > 0, "年初数"))
            return;

        Object data[][] = JDBC.sqlSelect3 ((Connection) null, "select fldid,fieldname,dispname,property,nullacode,flags,codelen from bfield order by fldid");
        if (data == null)
            return;
        // When gattr fields are defined, one pseudo field per attribute is inserted right after
        // the gcode row. Each gets gcode's property mask and flag 256 (0x100). For example, with
        // attrCount 3 it adds gattr1 to gattr3.
        boolean bGattr = JDBC.sqlSelectInt ("select count(*) from flddef where tblid=27 and fldname like 'gattr_'") > 0;
	if(bGattr)
        {
	    Object[][] rs = data;
	    data = new Object[rs.length + ErpGCodeDialogPanel.attrCount][];
	    int iii = 0;
            Object[] mData;
	    for(int i = 0; i < rs.length; i++)
            {
		mData = new Object[rs[i].length];
		for(int j = 0; j < rs[i].length; j++) mData[j] = rs[i][j];
		data[iii++] = mData;
		if( "gcode".equals(rs[i][1]) )
                {
		    for(int j = 0; j < ErpGCodeDialogPanel.attrCount; j++)
                    {
			mData = new Object[rs[i].length];
			mData[1] = ("gattr") + (j + 1);
			mData[3] = rs[i][3]; // gattr of property equal to gcode
			mData[5] = new Integer(256);
			data[iii++] = mData;
		    }
                }
            }
        }
        // When vouchers are kept by bcode level, the scope is the user's bcode combined with the
        // kept bcode; otherwise it is the user's bcode alone.
        String bcode = ErpConfig.getKeepVouByBCodeLevl() <= 0 ?
            ErpConfig.curUserBCode :
                                  ErpPubl.getAndStrSet (ErpPubl.keptBCode, ErpConfig.curUserBCode );
        // A blank scope counts as no scope, so no bcode condition is added.
        if (bcode != null && bcode.trim().length() <= 0)
            bcode = null;
        String bcodeWhere = null;
        if (bcode != null)
        {
            // The same scope becomes both an OR'd SQL condition on bcode and the picker filter
            // pattern; with no scope the pattern passed is "*".
            bcodeWhere = Utilities.filterFormat (" OR ", "bcode like '%0%'", null, bcode);
            bcode = ErpPubl.addSkelecton (bcode);
        }
        else
            bcode = "*";
        // Passes month 0 when bit 1 of dlgOption is set, which is the year-opening case also named
        // in the title below.
        ErpSetBalance balance = new ErpSetBalance (ErpPubl.ymd[0], ((ErpPubl.dlgOption & 1) == 0) ? ErpPubl.ymd[1] : 0, data, bcodeWhere, bcode);
        JSplitPane splitPane = new JSplitPane (
        JSplitPane.HORIZONTAL_SPLIT,
        new JScrollPane (balance.jTree),
        new ScrollBarPanel (balance, 3) );
        splitPane.setUI (new NoKeyActionsSplitPaneUI());
        if (MainApp.javaVersion >= 304)
            splitPane.setResizeWeight (0.2);

        // Registers every dataset of the editor with the window, including the bcode picker view.
        DataWindow damageControl = new DataWindow();
        damageControl.addDataSet (balance.detailDataSet);
        damageControl.addDataSet (balance.detailDataSetView);
        damageControl.addDataSet (balance.totalDataSet);
        damageControl.addDataSet (balance.bcodeDataSet);
        Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension treedimension = balance.jTree.getPreferredSize();
        // Fills the screen less margins and the tree's preferred width.
        balance.setPreferredSize (new Dimension (dimension.width - 60 - treedimension.width, dimension.height - 150));
        damageControl.createSqlInternalFrame (
            "余额初始化："
            + ErpPubl.ymd[0] + "年"
            + ((ErpPubl.dlgOption & 1) != 0 ? "年初" : ErpPubl.ymd[1] + "月"),
            splitPane, new JComponent[] { balance.jTree, balance }, balance);
    }

}
