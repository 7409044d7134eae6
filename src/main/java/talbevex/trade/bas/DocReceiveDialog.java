/*
 * Shows a dialog for accepting document deliveries: a master grid of docdelivery rows and a detail
 * grid of the ddocdelivery items for the selected delivery, linked on doccode and delito. Callers
 * set a filter with setFilter, and doAidInput then re-queries the master through refreshTable and
 * shows the dialog. Ticking an item's receivedate checkbox updates the master row's receivedate,
 * which is stamped only once every item is ticked. onExit checks and saves according to the
 * pressed button index, and doAidInput turns the result into the matching button label.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JPanel;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SplitPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.table.TableDateCellAccessAsBool;
import melrarix.util.AidInputer;
import melrarix.util.Message;

import talbevex.finance.erpdata.ErpdataDataWindow;

public class DocReceiveDialog
extends DialogPanel
implements AidInputer {
    GridTable deliveryTable = new GridTable();
    /**
     * Detail grid; its edit hook keeps the master row's receivedate in step with the item
     * checkboxes.
     */
    GridTable receiveTable = new GridTable(){

        @Override
        protected void onPostEditingValue(DataSet dataSet, TableColumn tableColumn) {
            super.onPostEditingValue(dataSet, tableColumn);
            if (tableColumn.getDataColumnName().equals("receivedate")) {
                try {
                    // The date column is shown as a boolean, so the cell's text is "false" when
                    // the item was just unticked, and then the master receivedate is cleared.
                    if (DocReceiveDialog.this.receiveTable.getCellValue(DocReceiveDialog.this.receiveTable.getRowSelected(), "receivedate").toString().equals("false")) {
                        DocReceiveDialog.this.deliveryTable.getDataSet().setAssignedNull("receivedate");
                    }
                    // Starts false for an empty grid, so a delivery with no items is never
                    // stamped. For example, with three items ticked true, true, false, the result
                    // is false and the master date is left as it was.
                    boolean allReceived = DocReceiveDialog.this.receiveTable.getRowCount() > 0;
                    int row = 0;
                    while (row < DocReceiveDialog.this.receiveTable.getRowCount()) {
                        allReceived = allReceived && DocReceiveDialog.this.receiveTable.getCellValue(row, "receivedate").toString().equals("true");
                        ++row;
                    }
                    if (allReceived) {
                        Variant variant = new Variant();
                        variant.setTimestamp(System.currentTimeMillis());
                        DocReceiveDialog.this.deliveryTable.getDataSet().setVariant("receivedate", variant);
                    }
                }
                catch (DataSetException dataSetException) {
                }
            }
        }
    };
    /**
     * Pending filter built by setFilter; null means refreshTable has nothing to apply.
     */
    String where;
    /**
     * Filter last applied by refreshTable; setFilter uses it to skip re-running an unchanged
     * query.
     */
    String where0;
    JButton receiveButton = new JButton("\u540c\u610f");
    JButton noReceiveButton = new JButton("\u4e0d\u540c\u610f");
    JButton refuseButton = new JButton("\u8f6c\u5ba1");
    JButton saveButton = new JButton("\u4fdd\u5b58");
    JButton cancelButton = new JButton("\u653e\u5f03");

    public DocReceiveDialog(String title) {
        this.defaultExitButton = -1;
        this.setLayout(new BorderLayout());
        try {
            this.add((Component)this.createTablePanel(), "Center");
        }
        catch (Exception exception) {
            // If building the grids fails, the trace is printed and the dialog is left without its
            // center panel.
            exception.printStackTrace(Message.out);
        }
    }

    @Override
    protected boolean onExit(int button) {
        // Commits edits still open in either grid, so the checks below see the values just typed.
        this.receiveTable.postPendingValue();
        this.deliveryTable.postPendingValue();
        // Index 0 is the first button that doAidInput passes in, receiveButton. It is refused
        // while any master row lacks a receivedate; returning false keeps the dialog open.
        if (button == 0) {
            for (int i = 0; i < this.deliveryTable.getRowCount(); ++i) {
                if (this.deliveryTable.getCellValue(i, "receivedate") != null) continue;
                Message.showInformationDialog("\u63d0\u793a", "\u63a5\u6536\u5b8c\u6240\u6709\u79fb\u4ea4\u624d\u80fd\u540c\u610f");
                return false;
            }
            try {
                // A post failure on the detail rows is ignored, and the master grid is still
                // saved.
                this.receiveTable.getDataSet().post();
            }
            catch (DataSetException dataSetException) {
            }
            this.deliveryTable.save();
        }
        // Index 2 saves and closes. Index 1, index 4 and any other index close without saving
        // here.
        if (button == 2) {
            this.deliveryTable.save();
        }
        // Index 3 saves but returns false, so the dialog stays open after saving.
        if (button == 3) {
            this.deliveryTable.save();
            return false;
        }
        return true;
    }

    private JPanel createTablePanel() throws DataSetException, SQLException {
        ErpdataDataWindow erpdataDataWindow = new ErpdataDataWindow();
        this.deliveryTable.setDatasetTablename("docdelivery");
        // At construction where is still null, so the "1=2" condition opens the master with no
        // rows until refreshTable sets a real filter.
        this.deliveryTable.setDatasetQuery(new StringBuffer().append("select * from docdelivery where ").append(this.where != null ? this.where : "1=2").toString());
        this.deliveryTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[]{"doccode", "delito"}, null, true, true, null));
        this.deliveryTable.addColumns(new String[]{"name", "bcode", "delidate", "receivedate"});
        this.deliveryTable.openQueryDataSet(erpdataDataWindow, false);
        this.deliveryTable.setRwFlags(1, true);
        TableColumn[] tableColumns = new TableColumn[]{new TableColumn("doc", "\u79fb\u4ea4\u5185\u5bb9"), new TableColumn("doccount", "\u4efd\u6570"), new TableColumn("receivedate", "\u63a5\u53d7")};
        // The receivedate column holds a date but is edited through a boolean accessor, which is
        // why the edit hook compares the cell text with "true" and "false".
        TableDateCellAccessAsBool tableDateCellAccessAsBool = new TableDateCellAccessAsBool("receivedate");
        tableColumns[2].setDataType(11);
        tableColumns[2].setTableCellDataAccess(tableDateCellAccessAsBool);
        for (int i = 0; i < tableColumns.length; ++i) {
            this.receiveTable.addColumn(tableColumns[i]);
        }
        // The :doccode and :delito parameters are filled from the master data set, which is set as
        // the parameter row on the next line.
        this.receiveTable.setDatasetQuery("select * from ddocdelivery where doccode=:doccode and delito=:delito");
        this.receiveTable.setDatasetSortDescriptor(new SortDescriptor(null, new String[]{"doccode", "delito", "doc"}, null, true, true, null));
        this.receiveTable.setParameterRow(this.deliveryTable.getDataSet());
        // New detail rows take doccode, delito and delidate from the current master row.
        this.receiveTable.setColumnsFromMaster(new String[]{"doccode", "delito", "delidate"});
        this.receiveTable.openQueryDataSet(erpdataDataWindow, null, null, null, null, false);
        this.receiveTable.setCaseDataSetAccess(this.deliveryTable, 15);
        String[] stringArray = new String[]{"doccode", "delito"};
        // Master-detail link on the same key columns, so moving in the master reloads the matching
        // items.
        this.deliveryTable.addDetail(this.receiveTable.getDataSet(), stringArray, stringArray);
        SplitPanel splitPanel = new SplitPanel(1, 2);
        splitPanel.setComponent(new ScrollBarPanel(this.deliveryTable, 3), 0, 0);
        splitPanel.setComponent(new ScrollBarPanel(this.receiveTable, 3), 0, 1);
        splitPanel.setPreferredSize(new Dimension(640, 400));
        JPanel jPanel = new JPanel(new BorderLayout());
        jPanel.add((Component)splitPanel, "Center");
        return jPanel;
    }

    /**
     * Combines condition, doccode and delito with " and ", doubling single quotes. For example, a
     * null condition, docCode "A'1" and delito "X" give "doccode = 'A''1' and delito = 'X'". When
     * all three are null, where stays null.
     */
    public void setFilter(String docCode, String delito, String condition) {
        this.where = condition;
        if (docCode != null) {
            if (this.where != null) {
                this.where = new StringBuffer().append(this.where).append(" and ").toString();
            } else {
                this.where = "";
            }
            this.where = new StringBuffer().append(this.where).append("doccode = '").append(docCode.replace("'", "''")).append("'").toString();
        }
        if (delito != null) {
            if (this.where != null) {
                this.where = new StringBuffer().append(this.where).append(" and ").toString();
            } else {
                this.where = "";
            }
            this.where = new StringBuffer().append(this.where).append("delito = '").append(delito.replace("'", "''")).append("'").toString();
        }
        // An unchanged filter is dropped, so refreshTable will not re-query.
        if (this.where != null && this.where.equals(this.where0)) {
            this.where = null;
        }
    }

    /**
     * Re-queries the master with the pending filter, then refreshes the detail grid. Without a new
     * setFilter, a second call does nothing, because where is cleared at the end.
     */
    public void refreshTable() {
        if (this.where == null) {
            return;
        }
        System.out.println((Object)new StringBuffer().append("refreshTable:").append(this.where).toString());
        DataSet dataSet = this.deliveryTable.getDataSet();
        try {
            // The query can only be replaced on a closed data set. An error on close is ignored
            // because the data set may not be open.
            dataSet.close();
        }
        catch (Exception exception) {
        }
        QueryDescriptor queryDescriptor = ((QueryDataSet)dataSet).getQuery();
        String sql = new StringBuffer().append("select * from docdelivery where ").append(this.where).toString();
        // Keeps the database, parameter row, execute-on-open flag and load option of the old
        // query, and changes only the SQL.
        QueryDescriptor queryDescriptor2 = new QueryDescriptor(queryDescriptor.getDatabase(), sql, queryDescriptor.getParameterRow(), queryDescriptor.isExecuteOnOpen(), queryDescriptor.getLoadOption());
        try {
            ((QueryDataSet)dataSet).setQuery(queryDescriptor2);
            dataSet.open();
            this.deliveryTable.initial();
        }
        catch (Exception exception) {
            Message.out.println(sql);
            exception.printStackTrace(Message.out);
        }
        try {
            this.receiveTable.getDataSet().refresh();
            System.out.println((Object)new StringBuffer().append("recordCount=").append(this.receiveTable.getDataSet()).toString());
            this.receiveTable.initial();
        }
        catch (Exception exception) {
            exception.printStackTrace(Message.out);
        }
        // Runs even when the query failed, so the failed filter still counts as applied.
        this.where0 = this.where;
        this.where = null;
    }

    public int showDialogPanel() {
        int result = this.doShowDialog();
        // Indexes 0 to 2, and any negative result, are returned unchanged. Index 4 maps to -1, and
        // any other index, such as 3, maps to 0.
        if (result <= 2) {
            return result;
        }
        return result != 4 ? 0 : -1;
    }

    @Override
    public String doAidInput(Component component, String text, int mode) {
        // The third button is disabled on every call before the dialog is shown.
        this.refuseButton.setEnabled(false);
        if (this.dialogParent == null) {
            // The dialog frame is built once and reused. The button order here sets the indexes
            // that onExit and showDialogPanel test.
            this.createDialogParent(component, "\u63a5\u53d7\u79fb\u4ea4", new JButton[]{this.receiveButton, this.noReceiveButton, this.refuseButton, this.saveButton, this.cancelButton});
        }
        this.refreshTable();
        int result = this.showDialogPanel();
        if (result == 0) {
            return "\u540c\u610f";
        }
        if (result == 1) {
            return "\u4e0d\u540c\u610f";
        }
        if (result == 2) {
            return "\u8f6c\u5ba1";
        }
        // Null is returned for -1, that is for index 4 or a closed dialog.
        return null;
    }
}
