/*
 * Edits or browses the customer (ccode) table in a grid backed by a filtered view of the shared
 * customer data set. setupCCode builds the columns, wires up the data set, row filter and extra
 * columns, and shows the frame. Outside query mode the constructor loads code-level lengths and
 * the customer codes already used in balance or ivoucher. Navigation and posting record the
 * current code and name, and an edit to ccode derives the level. getRowErrorText compares new
 * values with the recorded ones to reject bad lengths, duplicates and sub-codes of used codes,
 * while deletes and saves add at most one log record.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.TableYearMonthCellDataAccess;

/**
 * oldCCode and oldCName hold the values last posted or navigated to, and levl holds the level from
 * the most recent ccode edit; codeHash and ccodeLevl are filled only outside query mode.
 */
public class ErpCCodeTable extends GridTable {
    private boolean bQuery = false;
    private boolean addLoged;
    private boolean bUsedAddSubCodeEnable;
    private boolean bUsedModifyEnable;

    private Object[] ccodeLevl;
    private Variant variant = new Variant();
    int levl;
    int levlDataType;
    private String oldCName;
    private DataRow row;
    private DataSet pDataSet;
    private ErpRowFilter dataRowFilter;
    private Hashtable parmHash = new Hashtable();
    private Hashtable codeHash;
    TableColumn ccodeColumn;
    private String oldCCode = "";

    public ErpCCodeTable(boolean aQuery) {
        saveChangesOnPerRow = true;
        setPromptDeleteRow("确认删除该客户？");
        if (!aQuery) {
            try {
                // On failure ccodeLevl stays null and the exception is dropped.
                ccodeLevl = JDBC.sqlSelect2((Connection) null,
                        "select codelen from codelevl where tblid = 10" +
                        " and levlid <> 0" +
                        " order by levlid");
            }
            catch (Exception e) {
            }
            // Bit 4 of these options decides whether the names of used codes stay editable, and
            // whether sub-codes may be added under used codes.
            bUsedModifyEnable = (MainApp.getAppIntOption(104,3) & 4) != 0;
            bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104,6) & 4) != 0;
                // A code seen in either balance or ivoucher counts as used; onRowNavigated locks
                // such rows and getRowErrorText checks new sub-codes against them.
                codeHash = ErpPubl.createHashFromSql(new String[] {
                                                 "select ccode from balance where ccode<>' ' group by ccode order by ccode",
                                                 "select ccode from ivoucher where ccode<>' ' group by ccode order by ccode"
                                                 },0,
                                                 -1,ccodeLevl);
        }
        else {
            setRwFlags(1,true);
        }
        bQuery = aQuery;
        // addLoged starts true when bit 1 of the other option is set, which suppresses the log
        // entry in deleteRow and doSaveChanges.
        addLoged = (ErpConfig.getOtherOption0() & 1)==0;
    }

    /*
        行储存完成后发生的事件
    */
    public void postRow(DataChangeEvent e) throws java.lang.Exception{
        super.postRow(e);
        // Recording the just-posted values makes the next getRowErrorText treat them as unchanged,
        // so the duplicate checks skip the row's own saved code and name.
        oldCCode = dataSet.getString("ccode");
        if ((ErpConfig.getOtherOption() & 8) != 0)
            oldCName = dataSet.getString("cname");
    }

    protected void onRowNavigated(boolean endOfDataSet) {
        super.onRowNavigated(endOfDataSet);
        // Query mode returns before codeHash is touched, since it is built only for editing.
        if (bQuery) return;
        try {
            oldCCode = dataSet.getString("ccode");
            if ((ErpConfig.getOtherOption() & 8) != 0)
                oldCName = dataSet.getString("cname");
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
        // A row is read-only when its non-empty code is in codeHash; e.g. a code found in ivoucher
        // cannot be changed, and its name is locked too unless bUsedModifyEnable is set.
        boolean bReadOnly = ((oldCCode.length() > 0) && (codeHash.get(oldCCode) != null));
        setRwFlags(32,bReadOnly);
        if (ccodeColumn != null)
            ccodeColumn.setOptions(256,bReadOnly);
        if (!bUsedModifyEnable) {
            String sCodeCname = ",cname,";
            TableColumn columns[] = getTableColumns();
            final int nColumns = columns.length;
            for (int i=0;i<nColumns;i++) {
                // Column ids are wrapped in commas so that only an exact 'cname' id matches.
                if (sCodeCname.indexOf(new StringBuffer(",").append(columns[i].cellId).append(",").toString()) >= 0)
                    columns[i].setOptions(256,bReadOnly);
            }
        }
    }

    /**
     * 打印客户
     */
    public void print() {
        try {
            ErpPubl.printTable("往来客户",dataSet,10);
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }

    /**
     * 删除行
     * @throws DataSetException
     */
    public void deleteRow() throws DataSetException {
        super.deleteRow();
        // Only the first delete or save writes a log record; addLoged then blocks repeats for this
        // table.
        if (!addLoged) {
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,"设置客户");
            addLoged = true;
        }
    }

    /**
     * 储存改变
     * @throws DataSetException
     */
    protected void doSaveChanges() throws DataSetException {
        super.doSaveChanges();
        // Logging waits until no data set is still changed or changing.
        if (!addLoged && !isAllDataSetChangedOrChanging()) {
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem,"设置客户");
            addLoged = true;
        }
    }

    public boolean onUnsavedExit() {
        if (dataSet instanceof DataSetView) {
            StorageDataSet storage = dataSet.getStorageDataSet();
            // The storage is refreshed with data-set events turned off, and they are turned back
            // on in finally even if the refresh fails; exit is always allowed.
            if (storage != null && storage.refreshSupported()) {
                try {
                    fireEnableDataSetEvent(false,dataSet);
                    storage.refresh();
                }
                catch (Exception ex) {
                    ex.printStackTrace(Message.out);
                }
                finally {
                    fireEnableDataSetEvent(true,dataSet);
                }
            }
        }
        return true;
    }

    /**
     * 编辑结束
     * @param rowDataSet
     * @param col
     */
    protected void onPostEditingValue(DataSet rowDataSet,TableColumn col) {
        super.onPostEditingValue(rowDataSet,col);
        if (col.cellId.equals("ccode")) {
            try {
                String ccode = rowDataSet.getString("ccode");
                // An empty code gives level -1; otherwise the level is matched from the code
                // length against ccodeLevl. The levl column is written only when a level matched,
                // and the field is kept for getRowErrorText.
                int codeLen = (ccode != null)?ccode.length():0;
                levl = (codeLen == 0)?-1:ErpPubl.codeLevlMatched(ccodeLevl,codeLen,false);
                if (levl >= 0) {
                    Utilities.setIntToVariant(levl,variant,levlDataType);
                    rowDataSet.setVariant("levl",variant);
                }
            }
            catch (Exception e) {
                e.printStackTrace(Message.out);
            }
        }
    }

    public void keyPressed(KeyEvent e) {
        super.keyPressed(e);
        try {
            int keyCode = e.getKeyCode();
            // F9 opens the filter dialog, Ctrl+L the locate dialog, and Ctrl+Z calls filterTable
            // without dialog arguments; all of them pass the same parmHash.
            if (keyCode == KeyEvent.VK_F9) {
                ErpPubl.filterTable(this,null,"过滤",parmHash,null);
            }
            if (e.isControlDown()) {
                switch (keyCode) {
                case KeyEvent.VK_L:
                    ErpPubl.locateTable(this,parmHash);
                    break;
                case KeyEvent.VK_Z:
                    ErpPubl.filterTable(this,null);
                    break;
                }
            }
        }
        catch (Exception exc) {
            exc.printStackTrace(Message.out);
        }
    }

    public void find() {
        try {
            ErpPubl.locateTable(this,null,"定位",parmHash);
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }

    /**
     * 生成行错误检测信息
     * @return 错误信息，无错误时为null
     */
    protected String getRowErrorText() {
        String errorText = super.getRowErrorText();
        if (errorText != null) return errorText;
        errorText = "";
        try {
            boolean ok;
            String aCCode = dataSet.getString("ccode");
            // A negative levl from the last ccode edit means the length fits no defined level. The
            // duplicate and sub-code checks run only when the code differs from the recorded
            // oldCCode, so an unchanged saved code never collides with itself.
            if (levl < 0)
                errorText += "客户编码长度与级长定义不一致！\n";
            else if (!aCCode.equals(oldCCode)) {
                DataSet ccodeSet = ErpPubl.getSharedTblDataSet('c');
                ok = Utilities.seekDataSet(ccodeSet,"ccode",aCCode);
                if (ok)
                    errorText += "客户码重复！\n";
                else if (!bUsedAddSubCodeEnable) {
                    // When sub-codes of used codes are not allowed, a used ancestor code found
                    // through codeHash yields an error that names it.
                    String parentUsedCode = ErpACodeTable.getParentUsedCode(ccodeSet,codeHash,aCCode,ccodeLevl,levl);
                    if (parentUsedCode != null)
                        errorText += "不能增加已使用过客户码" + parentUsedCode + "的子码！\n";
                }
            }
            String newCName = dataSet.getString("cname");
            // Name uniqueness is checked only outside query mode with option bit 8 set, the same
            // condition under which setupCCode creates pDataSet and row; row carries just the
            // cname column as the lookup key.
            if (!bQuery && (ErpConfig.getOtherOption() & 8) != 0 && !newCName.equals(oldCName)) {
                row.setString("cname",newCName);
                ok = pDataSet.lookup(row,null,32);
                if (ok) errorText += "客户名重复！\n";
            }
        }
        catch (Exception e) {
            Message.out.println(e);
        }
        // Messages pile up across the checks, and an empty result returns null to mean no error.
        // An exception is only printed and keeps any messages already built.
        return errorText.equals("")?null:errorText;
    }

    public static final void setupCCode(boolean aQuery) throws DataSetException {
        ErpCCodeTable table = new ErpCCodeTable(aQuery);
        table.addColumns(new String[] { "ccode","cname","shortcode","ym_deprecated","ucodefilter" },
                         new String[] { "客户编码","客户名","简码","停用年月","可用操作员" });
        TableColumn column;
        column = table.getColumn("cname");
        column.setOptions(32768,true);
        column.setDisplayWidth(320);
        // The ccode column is also stored in ccodeColumn so onRowNavigated can toggle its
        // read-only option.
        column = table.ccodeColumn = table.getColumn("ccode");
        column.setOptions(3178496,true);
        column.setDisplayWidth(80);
        column = table.getColumn("ym_deprecated");
        // ym_deprecated is shown and edited through a year-month cell accessor.
        column.setDataType(16);
        column.setTableCellDataAccess(new TableYearMonthCellDataAccess());
        column.setDisplayWidth(64);
        DataSet dataSet = ErpPubl.getSharedTblDataSet("ccode");
        if (!aQuery && (ErpConfig.getOtherOption() & 8) != 0) {
            table.pDataSet = dataSet;
            table.row = new DataRow(dataSet,"cname");
        }
        Column detailColumn = dataSet.getColumn("levl");
        // levlDataType follows the storage column so onPostEditingValue writes levl with a
        // matching Variant type.
        table.levlDataType = detailColumn.getDataType();
        table.dataRowFilter = new ErpRowFilter(7,"ccode",table,null);
        table.dataRowFilter.setCodePtn(null);
        ErpPubl.addExtraTableColumn(table,10,101);

        // The grid reads through a view of the shared storage, filtered by dataRowFilter and
        // sorted like the storage.
        DataSetView dsv = new DataSetView();
        dsv.setStorageDataSet((com.borland.dx.dataset.StorageDataSet)dataSet);
        try {
            dsv.addRowFilterListener(table.dataRowFilter);
        }
        catch (Exception e) {
            e.printStackTrace(Message.out);
        }
            dsv.open();
        dsv.setSort(dataSet.getSort());
        ErpPubl.createDataSetInternalFrame("往来客户",table,dsv,true);
    }

}
