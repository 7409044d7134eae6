/*
 * Master grid of saved queries, one row per qid. Moving to a row makes the manager reload that
 * query's details, and saving hands the whole save to the manager. Edits fill an empty qsum or
 * outs with defaults and rebuild the detail lists. getRowErrorText lets setColumnMax fill qid
 * before checking that qid, queryname, qsum and outs are set. find shows a list dialog of every
 * row for jumping to one.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import melrarix.awt.DialogPanel;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

class QueryExecManagerMasterTable
    extends RecordTable
{
    /**
     * Owning manager; loading, saving and list rebuilding all go through it and its static
     * fldtable.
     */
    final QueryExecManager manager;

    /**
     * Shows every row as "qid : queryname" in a list dialog and moves the data set to the chosen
     * row.
     */
    public void find()
    {
        String as[] = {
            "queryid", "qid"
        };
        // The array is never empty here, so this return is never taken.
        if(as.length == 0)
            return;
        getColumn(as[0]);
        DialogPanel dialogpanel = new DialogPanel();
        dialogpanel.setLayout(new BorderLayout());
        DefaultListModel defaultlistmodel = new DefaultListModel();
        JList jls = new JList(defaultlistmodel);
        int i = getRowCount();
        // A row whose values cannot be read is skipped and logged, so list positions can drift
        // from row numbers after such a failure.
        for(int j = 0; j < i; j++)
            try
            {
                Variant variant = new Variant();
                dataSet.getVariant("qid", j, variant);
                String s = (new StringBuffer(String.valueOf(variant.getAsInt()))).toString();
                dataSet.getVariant("queryname", j, variant);
                s = (new StringBuffer(String.valueOf(s))).append(" : ").append(variant.getString()).toString();
                defaultlistmodel.addElement(s);
            }
            catch(Exception exception)
            {
                exception.printStackTrace(Message.out);
            }

        dialogpanel.add(new JScrollPane(jls), "Center");
        // Preselects the current row, so confirming without changing the selection keeps the
        // position.
        jls.setSelectedIndex(getRowSelected());
        // Any result other than 0 from the dialog leaves the current row as it was.
        if(dialogpanel.showDialog("\u67E5\u627E") != 0)
            return;
        int k = jls.getSelectedIndex();
        try
        {
            // Failures in moving to the row are ignored; with nothing selected the index is -1.
            dataSet.goToRow(k);
        }
        catch(Exception exception1) { }
    }

    /**
     * Each row change reloads the manager's data for the newly current query.
     */
    protected void onRowNavigated(boolean flag)
    {
        super.onRowNavigated(flag);
        manager.loadData();
    }

    /**
     * The field table is marked unchanged only when the manager's save reported success.
     */
    public void saveChanges()
        throws DataSetException
    {
        // The result of saveData is stored on the manager. True marks fldtable unchanged, and
        // false leaves it marked changed.
        manager.saveflags = manager.saveData();
        QueryExecManager.fldtable.setDataSetChanged(!manager.saveflags);
    }

    protected void onPostEditingValue(DataSet dataset, TableColumn tablecolumn)
    {
        super.onPostEditingValue(dataset, tablecolumn);
        try
        {
            // An empty qsum is filled with a default and the detail, order and field lists are
            // rebuilt, with the field list reset from the manager's fldlist.
            if(dataset.isAssignedNull("qsum") || dataset.isNull("qsum"))
            {
                dataset.setString("qsum", "\u660E\u7EC6");
                manager.loadQsumdata(true, 0);
                manager.loadOrderdata();
                manager.ListField.removeAllItem();
                manager.ListField.addElement(manager.fldlist, 0, 0, 0);
            }
            // The default for outs is applied on any edit while outs is empty, without rebuilding
            // any list.
            if(dataset.isAssignedNull("outs") || dataset.isNull("outs"))
                dataset.setString("outs", "\u4EFB\u610F");
            // Only edits to the qsum column reload qsum data; the flag is true unless the value
            // equals the one compared against here.
            if(tablecolumn.cellId.equalsIgnoreCase("qsum"))
                manager.loadQsumdata(!dataset.getString("qsum").equals("\u6C47\u603B"), 1);
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    /**
     * Adds nothing to the superclass check.
     */
    public boolean beforeSaveChanges()
    {
        return super.beforeSaveChanges();
    }

    /**
     * Returns null when the row is complete, otherwise the joined messages, one line per missing
     * column, after showing them in an error dialog.
     */
    protected String getRowErrorText()
    {
        String s = "";
        try
        {
            // Runs before the null checks, so qid may already have a value by the time it is
            // tested.
            QueryExecManager.setColumnMax(this, "qid");
            // Example: a row with qid and queryname set but qsum and outs empty yields two lines,
            // in the order the columns are checked here.
            if(dataSet.isAssignedNull("qid") || dataSet.isNull("qid"))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u67E5\u8BE2\u5E8F\u53F7\uFF01\n").toString();
            if(dataSet.isAssignedNull("queryname") || dataSet.isNull("queryname"))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u67E5\u8BE2\u540D\uFF01\n").toString();
            if(dataSet.isAssignedNull("qsum") || dataSet.isNull("qsum"))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u67E5\u8BE2\u65B9\u5F0F\uFF01\n").toString();
            if(dataSet.isAssignedNull("outs") || dataSet.isNull("outs"))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u8F93\u51FA\u65B9\u5F0F\uFF01\n").toString();
            if(s.equals(""))
                return null;
            Message.showErrorDialog("\u9519\u8BEF", s);
            return s;
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
        return null;
    }

    QueryExecManagerMasterTable(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
