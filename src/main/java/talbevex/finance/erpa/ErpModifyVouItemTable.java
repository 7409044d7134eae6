/*
 * Shows the ledger entries of the ivoucher table for the chosen period as an editable grid, and
 * lets the user change each entry's code and explanation fields. The static modifyVoucherItem asks
 * which fields to show and builds the table. It places the table above an ErpVouInfoPane in a
 * split window. The constructor runs initTable, which builds the query, the fixed columns, the
 * debit/credit columns and one column per chosen field definition. While editing,
 * onSelectedCellChanged calls isColumnReadOnly to lock or unlock each field cell, and
 * getRowErrorText checks the row before it is left. findACode, getVtypeBCode and the old* fields
 * hold a cache of account and voucher-type limits that these methods share.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.event.ActionEvent;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.DataWindow;
import melrarix.table.DebitCreditSumAggOperaror;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.table.TableColumnSumAggObjectGetter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

public class ErpModifyVouItemTable extends GridTable {

    /**
     * Field definitions, one row per configurable column (fldname, dispname, id, dcmask, property,
     * flags). getInternalRow and isColumnReadOnly move its cursor, so any read after them sees the
     * row they left it on.
     */
    TableDataSet vouFldDataSet;
    QueryDataSet vouDataSet, explDataSet;
    DataSetView bcodeDataSetView;
    ErpRowFilter bcodeRowFilter; // filters for bcode data set view
    /**
     * Maps each vtype to its bcodeslimit string; filled by loadVouType, which runs only when a
     * bcode column is built.
     */
    Hashtable vtypeHash;
    int curVal;
    /**
     * Comma-separated internal row numbers of vouFldDataSet, one per extra column, in display
     * order; null or empty means only the fixed and amount columns are shown.
     */
    String qmFieldsRow;
    // the explanation list
    Vector explVector;
    /**
     * Names of code fields whose bfield flags have bit 0x100; the array is sized to every matched
     * row, so the slots after the last match stay null.
     */
    String[] keptCodes = null;
    long internalRow[]; /* maps grid columns to rows of vouFldDataSet */
    /**
     * Cache filled by findACode: the last account code looked up, its bcode level and its property
     * bits.
     */
    String oldACode = "";
    int oldBLevl = 0, oldACodePty = 0;
    boolean bCheckRCodeDC = false;

    /**
     * Not-null field rules passed to vouCheckNotNullField when a row is validated.
     */
    Object[][] rNotNullFld;
    private Variant variant = new Variant();
    ErpVouInfoPane infoPane;
    /**
     * Set once the info pane has had its first addText from moveEditor, so later editor moves
     * don't repeat it.
     */
    private boolean addText;
    /**
     * Row key column used to look up idHash; ROWID on database type 4, where the query also
     * selects ROWID.
     */
    private String idName = JDBC.currentDatabaseType != 4 ?
            "id" : "ROWID";
    /**
     * Set of vid values found in jvoucher, built only when an rcode column exists; a row whose key
     * is in it gets a read-only rcode cell.
     */
    private Hashtable idHash;
    ErpPubl.SelectYmdeprecatedFilter selectFilter;

    /**
     * Takes the field definitions chosen by the user. Exceptions are only printed, so a failure in
     * the bfield query or in initTable leaves the table only partly built.
     */
    public ErpModifyVouItemTable(TableDataSet tds) {
        super();
        vouFldDataSet = tds;
        // set balance type
        this.curVal = ErpPubl.iCurVal;
        qmFieldsRow = ErpPubl.qmFields;
        setAcceptActionCommands(new String[] {"viewdetail"});

        try {
            Object[][] s = JDBC.sqlSelect3(
                    "select fieldname,flags from bfield where fieldname like '_code'");
            if(s != null) {
                keptCodes = new String[s.length];

                int l = 0, flags;
                for(int i = 0; i < s.length; i++) {
                    flags = (s[i][1] != null) ? ((Number)s[i][1]).intValue() : 0;
                    // A missing flags value counts as 0, so that code is not kept.
                    if ((flags&0x100) != 0)
                        keptCodes[l++] = (String)s[i][0];
                }
            }
            rNotNullFld = ErpVoucher.IVoucherGridTable.getNotNullFlds();
            initTable();
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }

    /**
     * Fills the info pane the first time the editor moves; later rows are filled by
     * onRowNavigated.
     */
    protected void moveEditor() {
        super.moveEditor();
        if(infoPane != null && !addText) {
            infoPane.addText();
            addText = true;
        }
    }

    protected void onRowNavigated(boolean fromEdit) {
        super.onRowNavigated(fromEdit);
        if(infoPane != null) infoPane.addText();
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if(e.getActionCommand().equals("viewdetail")) {
            ErpPubl.showVoucherWindow(dataSet);
        }
    }

    /**
     * Loads every vtype with its bcodeslimit; a row that Hashtable.put refuses, such as one with a
     * null value, is skipped silently.
     */
    void loadVouType() throws SQLException {
        vtypeHash = new Hashtable();
        Object[][] s = JDBC.sqlSelect3("select vtype,bcodeslimit from vtype");
        if(s != null) {
            for(int i = 0; i < s.length; i++) {
                try {
                    vtypeHash.put(s[i][0], s[i][1]);
                } catch (Exception ex) {}
            }
        }
    }

    /**
     * Finds the field definition behind a grid column by matching both fldname and dispname
     * against each row listed in internalRow. It returns -1 for the fixed columns (month, date,
     * amounts) and whenever no extra fields were chosen. It leaves the vouFldDataSet cursor on the
     * last row tested.
     */
    long getInternalRow(String cellId, String caption) throws DataSetException {
        long t;

        if(internalRow != null) {
            for(int i = 0; i < internalRow.length; i++) {
                vouFldDataSet.goToInternalRow(internalRow[i]);
                if(vouFldDataSet.getString("fldname").equals(cellId) &&
                        vouFldDataSet.getString("dispname").equals(caption)) {
                    t = internalRow[i];
                    return t;
                }
            }
            return -1;
        } else
            return -1;
    }

    int oldVtype = -1;
    String vtype_bcode = null;

    /**
     * Looks up the account only when the code differs from the cached one, and sets oldBLevl and
     * oldACodePty from the shared account table, so repeated checks on the same row cost no seek.
     */
    void findACode(String acode) throws DataSetException {
        if(!acode.equals(oldACode)) {
            oldACode = acode;
            DataSet ds = ErpPubl.getSharedTblDataSet('a');
            if (Utilities.seekDataSet(ds, "acode", acode)) {
                ds.getVariant("blevl", variant);
                oldBLevl = variant.getAsInt();
                ds.getVariant("property", variant);
                oldACodePty = variant.getAsInt();
            }
        }
    }

    /**
     * Queries the bcodeslimit of the current row's voucher type. It returns null when the type
     * equals oldVtype or when the query throws; oldVtype is assigned only in that failure path.
     */
    public String getVtypeBCode() throws DataSetException {
        dataSet.getVariant("vtype", variant);
        int v = variant.getAsInt();
        if (v != oldVtype) {
            try {
                return JDBC.sqlSelectString(
                        "select bcodeslimit from vtype where vtype=" + v);
            } catch(Exception ex) {
                ex.printStackTrace(Message.out);
                oldVtype = v;
            }
        }
        return null;
    }

    /**
     * Returns true when the cell must be read-only. A row with no account, or a kept row whose
     * cell is a kept code, is always locked. A kept row is also locked for a user without limit
     * bit 8. Explanation fields (id != 0) and code fields (id == 0) then follow separate dcmask
     * rules.
     */
    boolean isColumnReadOnly(long internalRow) throws DataSetException {
        String acode = dataSet.getString("acode");
        if(acode == null) {
            return true;
        }

        vouFldDataSet.goToInternalRow(internalRow);
        String cellId = vouFldDataSet.getString("fldname");

        dataSet.getVariant("kept", variant);
        boolean kept = variant.getAsInt() != 0;

        if(Utilities.findAtStringArray(keptCodes, cellId) >= 0 && kept) {
            return true;
        }
        if(kept && (ErpConfig.curUserLimits&8) == 0) {
            return true;
        }

        short id = vouFldDataSet.getShort("id");
        dataSet.getVariant("vdc", variant);
        int vdc = variant.getAsInt();

        String bcode = null;
        // The field's own bcode and the voucher type's limit are compared only when voucher
        // keeping by bcode level is on; otherwise both stay null for isBCodeMatched.
        if(ErpConfig.getKeepVouByBCodeLevl() > 0) {
            bcode = vouFldDataSet.getString("bcode");
            vtype_bcode = getVtypeBCode();
        }

        // filter the cell editable by dcmask
        String dcmask = vouFldDataSet.getString("dcmask");
        // For explanation fields dcmask lists where editing is allowed. With vdc = 1 and acode
        // 1001 the test string is D1001, so the cell opens only if a dcmask pattern matches it and
        // the bcode matches; without a dcmask it stays locked.
        if(id != 0) {
            if(dcmask == null) {
                return true;
            } else if(Utilities.likeOneOf((vdc <= 0 ? "C" : "D") + acode, dcmask)&&
                ErpVoucher.IVoucherRecordTable.isBCodeMatched(bcode, vtype_bcode)){
                return false;
            } else {
                return true;
            }
        }

        // filter the cell editable by both dcmask and property
        findACode(acode);
        // A bcode cell is editable only when the account carries bcode levels (blevl > 0).
        if(cellId.equals("bcode")) {
            if(oldBLevl <= 0) {
                return true;
            } else {
                return false;
            }
        }
        // The cursor is still on this field's definition row from the goToInternalRow above.
        vouFldDataSet.getVariant("property", variant);
        int p = variant.getAsInt();
        // For code fields dcmask lists exclusions, with the letter reversed from the explanation
        // case. With vdc = 1 and acode 1001, a pattern matching C1001 or E1001 locks the cell. The
        // cell is also locked when its property bits share none with the account's.
        if((p&oldACodePty) != 0 && ErpVoucher.IVoucherRecordTable.isBCodeMatched(bcode, vtype_bcode)) {
            if(dcmask == null) {
                return false;
            } else if(Utilities.likeOneOf((vdc <= 0 ? "D" : "C") + acode, dcmask) ||
                   Utilities.likeOneOf("E" + acode, dcmask)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Recomputes read-only state each time the selected cell moves, because it depends on the
     * current row's account, direction and type. Fixed columns return early and keep the options
     * set in initTable.
     */
    protected void onSelectedCellChanged(int row, int col) {
        super.onSelectedCellChanged(row, col);
        TableColumn tc = getSelectedColumn();
        if(tc == null) {
            return;
        }

        try {
            long lRow = getInternalRow(tc.cellId, tc.displayCaption);
            if(lRow < 0) {
                return;
            }
            boolean b = isColumnReadOnly(lRow);

            // rcode is also locked when the row's key appears in idHash; otherwise the code picker
            // is told the row's debit/credit direction.
            if ((!b) && idHash != null && tc.cellId.equals("rcode")) {
                dataSet.getVariant(idName, variant);
                b = !variant.isNull() && idHash.get(variant.getAsObject()) != null;
                if(!b && selectFilter != null) {
                    dataSet.getVariant("vdc", variant);
                    selectFilter.setVdc(variant.getAsInt());
                }
            }

            tc.setOptions(256, b);
            // set bcode options
            if (!b && tc.cellId.equals("bcode")) {
                dataSet.getVariant("vtype", variant);
                int vt = variant.getAsInt();
                Object o = vtypeHash.get(new Integer(vt));
                String s = ErpPubl.getAndStrSet(ErpConfig.curUserBCode, (String)o);

                bcodeRowFilter.setCodePtn(ErpPubl.addSkelecton(s));
                bcodeRowFilter.setLevlid(oldBLevl);
                // An open view must be refiltered to pick up the new pattern; the first time it is
                // opened instead.
                if(bcodeDataSetView.isOpen()) {
                    bcodeDataSetView.refilter();
                } else {
                    bcodeDataSetView.open();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }

    /**
     * After a goods code is entered, its quantity unit is copied from the shared goods table into
     * the row; an unknown code leaves qtyunit unchanged.
     */
    protected void onPostEditingValue(DataSet postRow, TableColumn tc) {
        super.onPostEditingValue(postRow, tc);
        if(tc.cellId.equals("gcode")) {
            try {
                DataSet ds = ErpPubl.getSharedTblDataSet(tc.cellId);
                if(Utilities.seekDataSet(ds, "gcode", postRow.getString("gcode"))) {
                    postRow.setString("qtyunit", ds.getString("qtyunit"));
                }
            } catch (Exception ex) {
                ex.printStackTrace(Message.out);
            }
        }
    }

    /**
     * Order matters here: sort and aggregate columns are set before open(), setDataSet comes
     * before any column is added, and initial() runs last once every column exists.
     */
    void initTable() throws DataSetException, SQLException {
        // create voudataset
        String where = JDBC.currentDatabaseType != 4 ? "select * from ivoucher where "
                : "select ROWID,ivoucher.* from ivoucher where ";
        where += ErpVoucherItemTable.getVoucherSqlWhere();
        // filter
        String filter;
        // Limits rows to the accounts the user may see, and to the user's bcode set when one is
        // defined.
        if ((filter = ErpPubl.getUCodeFilterWhere('a', true)) != null) {
            where += " and (acode in " + filter + ")";
        }
        if (ErpConfig.curUserBCode != null) {
            filter = "ivoucher.bcode like '%0%'";
            filter = Utilities.filterFormat(" OR ", filter, null, ErpConfig.curUserBCode);
            where += " and (" + filter + ")";
        }

        vouDataSet = new QueryDataSet();
        vouDataSet.setQuery(new QueryDescriptor(ErpPubl.database, where, null, true, true));
        // Option 1 groups by bcode then account, option 0 sorts by voucher date and number only,
        // and any other value groups by account first.
        int order = ErpConfig.getQueryVouItemOrderOption();
        if(order == 1) {
            vouDataSet.setSort(new SortDescriptor(null,
                new String[] {"bcode", "acode", "month", "vdate", "vtype", "vno", "ino"},
                    null, true, false, null));
        } else if(order == 0) {
            vouDataSet.setSort(new SortDescriptor(null,
                new String[] {"month", "vdate", "vtype", "vno", "ino"},
                    null, true, false, null)); // voucher month and date order
        } else {
            vouDataSet.setSort(new SortDescriptor(null,
                new String[] {"acode", "month", "vdate", "vtype", "vno", "ino"},
                    null, true, false, null));
        }
        int i, j;
        // Bit i of curVal selects balance field i; curVal = 5 selects fields 0 and 2. Their
        // debit/credit sum columns are added before open so the bottom total getters can find them
        // by name.
        for(i = 0; i < ErpPubl.nameBalanceField.length; i++) {
            if((curVal&(1 << i)) != 0) {
                Column[] cols;
                cols = DebitCreditSumAggOperaror.createDebitCreditSumColumn(
                    null, ErpPubl.nameBalanceField[i], "vdc");
                vouDataSet.setColumns(cols);
            }
        }
        vouDataSet.open();
        ErpPubl.setSearchableByRowId(vouDataSet);
        setDataSet(vouDataSet);
        // One bottom fixed row shows the totals: the expl column holds the 合计 label and each
        // amount column holds its sum getter.
        setRwFlags(60, true);
        setBottomFixedRows(1);

        TableColumn tc;
        tc = new TableColumn();
        tc.setCellId("month", "月");
        if(JDBC.currentDatabaseType == 4) {
            tc.setOptions(8192, true);
        }
        tc.setDisplayWidth(24);
        // Option 256 marks a column read-only; onSelectedCellChanged sets the same option from
        // isColumnReadOnly.
        tc.setOptions(256, true);
        addColumn(tc);

        tc = new TableColumn();
        tc.setCellId("vdate", "凭证日期");
        tc.setDisplayWidth(88);
        tc.setOptions(256, true);
        addColumn(tc);

        tc = new TableColumn();
        tc.setCellId("svno", "凭证号");
        tc.setTableCellDataAccess(new ErpTableVouTypeVouNoCellDataAccess("vtypeno"));
        tc.setDisplayWidth(64);
        tc.setDataType(16);
        tc.setOptions(256, true);
        addColumn(tc);

        tc = new TableColumn();
        tc.setCellId("acode", "科目");
        tc.setDisplayWidth(80);
        tc.setOptions(256, true);
        addColumn(tc);

        tc = new TableColumn();
        tc.setCellId("expl", "摘要");
        tc.setDisplayWidth(128);
        tc.setBottomValue(new Object[] {"合计"});
        addColumn(tc);

        // count the selected balance fields
        int n;
        // j counts the selected balance fields. With more than one, headers use the grouped
        // "借方发生额|caption" form; with one, the header is plain, or "借方" plus the caption when the
        // field is not rmb.
        for(j = 0, i = 0; i < ErpPubl.nameBalanceField.length; i++) {
          if((curVal&(1 << i)) != 0) {
            j++;
          }
        }
        // inititialize the balances
        for(i = 0; i < ErpPubl.nameBalanceField.length; i++) {
            if((curVal&(1 << i)) != 0) {
                String cellId = ErpPubl.nameBalanceField[i] + "debit";
                tc = new TableColumn();
                tc.setCellId(cellId, 
                    (j != 1) ? "借方发生额|" + ErpPubl.captionBalanceField[i] :
                    ErpPubl.nameBalanceField[i].equals("rmb") ? "借方发生额" : 
                    "借方" + ErpPubl.captionBalanceField[i]);
                tc.setDataType(10);
                ErpPubl.setScale(tc, ErpPubl.nameBalanceField[i]);
                // Direction 1 shows the amount only on debit rows and -1 only on credit rows,
                // judged by vdc.
                tc.setTableCellDataAccess(new TableDebitCreditCellDataAccess(
                    ErpPubl.nameBalanceField[i], "vdc", 1));
                tc.setBottomValue(new Object[]{new TableColumnSumAggObjectGetter(
                    vouDataSet, ErpPubl.nameBalanceField[i] + "_DebitTotal", tc)});
                tc.setOptions(256, true);
                addColumn(tc);
            }
        }

        for(i = 0; i < ErpPubl.nameBalanceField.length; i++) {
            if((curVal&(1 << i)) != 0) {
                String cellId = ErpPubl.nameBalanceField[i] + "credit";
                tc = new TableColumn();
                tc.setCellId(cellId,
                    (j != 1) ? "贷方发生额|" + ErpPubl.captionBalanceField[i] :
                    ErpPubl.nameBalanceField[i].equals("rmb") ? "贷方发生额" :
                    "贷方" + ErpPubl.captionBalanceField[i]);
                tc.setDataType(10);
                ErpPubl.setScale(tc, ErpPubl.nameBalanceField[i]);
                tc.setTableCellDataAccess(new TableDebitCreditCellDataAccess(
                    ErpPubl.nameBalanceField[i], "vdc", -1));
                tc.setBottomValue(new Object[]{new TableColumnSumAggObjectGetter(
                    vouDataSet, ErpPubl.nameBalanceField[i] + "_CreditTotal", tc)});
                tc.setOptions(256, true);
                addColumn(tc);
            }
        }

        DataSetView dsv;
        ErpRowFilter erf;
        // explDataSet genaration, filtered by type of a code
        explDataSet = ErpVoucherItemTable.createExplDataSet(qmFieldsRow, 
        vouFldDataSet);
        if(explDataSet != null) {
            explVector = new Vector();
        }

        // Each entry of qmFieldsRow becomes a column whose options come from its definition row;
        // its width is dispwidth*8 pixels when dispwidth is positive.
        if(qmFieldsRow != null && !qmFieldsRow.equals("")) {
            String qmFields[] = Utilities.splitString(qmFieldsRow, ',');
            internalRow = new long[qmFields.length];

            boolean bGcode = false, bQtyUnit = false;
            for(i = 0; i < qmFields.length; i++) {
                internalRow[i] = Long.parseLong(qmFields[i]);
                vouFldDataSet.goToInternalRow(internalRow[i]);
                tc = new TableColumn();
                ErpPubl.setScale(tc, vouFldDataSet.getShort("flddecimal"));

                String cellId = vouFldDataSet.getString("fldname");
                if (cellId.equals("rcode")) {
                    idHash = ErpPubl.createHashFromSql(
                    new String[] {"select vid from jvoucher group by vid"},
                    0, -1);
                }

                tc.setCellId(cellId, vouFldDataSet.getString("dispname"));
                vouFldDataSet.getVariant("dispwidth", variant);
                n = variant.getAsInt();
                if(n > 0) {
                    tc.setDisplayWidth(n*8);
                }

                short id = vouFldDataSet.getShort("id");
                // id 0 marks a code selection field, with special handling for bcode, five-letter
                // *code fields other than qcode, and qtyunit.
                if(id == 0) { /* 是核算代码选择 */
                    if(cellId.equals("bcode")) {
                        // The bcode picker uses a private filtered view over the shared bcode
                        // table, so filtering it does not disturb other users of that table.
                        bcodeDataSetView = new DataSetView();
                        DataSet bcodeDataSet = ErpPubl.getSharedTblDataSet('b');
                        bcodeDataSetView.setStorageDataSet((StorageDataSet)bcodeDataSet);
                        bcodeDataSetView.setSort(bcodeDataSet.getSort());
                        bcodeRowFilter = new ErpRowFilter(2, "bcode");
                        // set variant, levlid and codeptn during cell is focused
                        try {
                            bcodeDataSetView.addRowFilterListener(bcodeRowFilter);
                        } catch (Exception ex) {
                            ex.printStackTrace(Message.out);
                        }

                        vouFldDataSet.getVariant("flags", variant);
                        n = variant.getAsInt();
                        ErpPubl.setTableColumnProperty(bcodeDataSet, tc, n, 0, false, -1);
                        ErpPubl.setColumnAidInputer(bcodeDataSetView, tc, n, "bcode", "bname", true, -1);
                        tc.setOptions(4096, true);
                        loadVouType();
                    } else if(cellId.endsWith("code") && cellId.length() == 5
                      && !cellId.equals("qcode")) {
                        vouFldDataSet.getVariant("flags", variant);
                        n = variant.getAsInt();
                        ErpPubl.setTableColumnProperty(null, tc, n, 0, true, -1);

                        if(ErpPubl.isNotNullField(cellId)) {
                            tc.setOptions(4096, true);
                        }
                        if(cellId.equals("gcode")) {
                            bGcode = true;
                        } else if(cellId.equals("rcode")) {
                            bCheckRCodeDC = true;
                        }
                    } else if(cellId.equals("qtyunit")) {
                        tc.setOptions(4096, true);
                        bQtyUnit = true;
                    }
                } else if(id > 0) {
                    dsv = new DataSetView();
                    explVector.addElement(dsv);
                    dsv.setStorageDataSet(explDataSet);
                    erf = new ErpRowFilter(4, "expltype");
                    erf.setEqualValue(id);
                    try {
                        dsv.addRowFilterListener(erf);
                    } catch (Exception ex) {
                        ex.printStackTrace(Message.out);
                    }
                    dsv.setSort(explDataSet.getSort());
                    dsv.open(); // open the data set view

                    vouFldDataSet.getVariant("flags", variant);
                    n = variant.getAsInt();
                    // Odd explanation types get flag 0x80 added before the column is configured.
                    if(id%2 != 0) { // odd type
                        n |= 0x80;
                    }
                    ErpPubl.setTableColumnProperty(dsv, tc, n|1, 0, true, -1,
                                                   "explcode", "expl");
                }

                // Keeps the rcode picker's filter so onSelectedCellChanged can pass it the row's
                // direction.
                if(cellId.equals("rcode")) {
                    SelectCodeDialog aidInputer = (SelectCodeDialog)tc.getAidInputer();
                    if(aidInputer != null) {
                        selectFilter = (ErpPubl.SelectYmdeprecatedFilter)aidInputer.getSelectFilter();
                    }
                }
                addColumn(tc);
            }
            // A goods code column without a unit column gets a read-only qtyunit column (4352 =
            // 4096 | 256), which onPostEditingValue fills.
            if(bGcode && !bQtyUnit) {
                    tc = new TableColumn();
                    tc.setCellId("qtyunit", "单位");
                    tc.setOptions(4352, true);
                    addColumn(tc);
            }
        }
        initial();
    }

    /**
     * Returns the first error that keeps the row from being accepted, or null. Not-null rules run
     * first, using the vtype_bcode left by earlier cell checks. The cache is then refreshed and
     * vouErrCheck runs. a[0] is an error; a[1] is only a warning shown in a dialog while the row
     * is still accepted. An account with bcode levels also needs a non-blank bcode. Exceptions are
     * printed and let the row pass.
     */
    protected String getRowErrorText() {
        try {
            dataSet.getVariant("vdc", variant);
            int vdc = variant.getAsInt();
            String acode = dataSet.getString("acode");
            String s =
            ErpSetUnCheckLdg.vouCheckNotNullField(rNotNullFld, dataSet, acode,
                                                    vdc, -1, vtype_bcode);
            if (s != null) {
                return s;
            }
            findACode(acode);
            vtype_bcode = getVtypeBCode();
            String[] a = ErpSetUnCheckLdg.vouErrCheck(vouFldDataSet, dataSet, acode,
                                                    oldACodePty, vdc, -1,
                                                    vtype_bcode);
            if(a[0] != null) {
                return a[0];
            }
            if(oldBLevl > 0) {
                String bcode = dataSet.getString("bcode");
                if(bcode == null || bcode.equals(" ") || bcode.trim().equals("")) {
                    return "部门输入为空！";
                }
            }
            if(a[1] != null) {
                Message.showInformationDialog("提示", a[1]);
            }
        } catch(Exception ex) {
            ex.printStackTrace(Message.out);
        }
        return null;
    }

    /**
     * Entry point: the user picks the fields, and cancelling closes the field table and ends here.
     * Each dataset and view is registered with the DataWindow frame, and the table and info pane
     * are linked both ways before the frame is created.
     */
    public static void modifyVoucherItem() throws SQLException, DataSetException {
        TableDataSet tds = new TableDataSet();
        ErpSetUnCheckLdg.getVoucherField(tds);
        if(!ErpDialogPanel.askModifyVouItem("凭证分录修改", tds)) {
            tds.close();
            return;
        }
        ErpModifyVouItemTable table = new ErpModifyVouItemTable(tds);
        DataWindow warehouse = new DataWindow();
        warehouse.addDataSet(table.vouDataSet);
        warehouse.addDataSet(table.vouFldDataSet);
        if(table.explVector != null) {
            for(int i = 0; i < table.explVector.size(); i++) {
                DataSet ds = (DataSet)table.explVector.elementAt(i);
                if(ds != null) {
                    warehouse.addDataSet(ds);
                }
            }
        }
        if(table.explDataSet != null) {
            warehouse.addDataSet(table.explDataSet);
        }
        if(table.bcodeDataSetView != null) {
            warehouse.addDataSet(table.bcodeDataSetView);
        }
        ErpVouInfoPane infoPane = new ErpVouInfoPane(tds, table.getDataSet());
        infoPane.vouTable = table; // let the infoPane know the table
        table.infoPane = infoPane;
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
            new ScrollBarPanel(table, 3), infoPane);
        splitPane.setUI(new NoKeyActionsSplitPaneUI());
        // setResizeWeight exists only from Java 1.3, so older runtimes keep the default split.
        if(MainApp.javaVersion >= 0x130) {
             splitPane.setResizeWeight(0.80);
        }
        // The title shows the year and the month range held in ErpPubl.ymd.
        String title = "凭证分录修改：" + ErpPubl.ymd[0] + "年" + ErpPubl.ymd[1] +
        "月至" + ErpPubl.ymd[4] + "月";
        warehouse.createSqlInternalFrame(title, splitPane, 
            new JComponent[] {table}, table);
    }

}
