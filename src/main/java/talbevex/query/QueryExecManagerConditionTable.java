/*
 * Grid of query conditions that has no save of its own. Edits flag the shared field table as
 * changed, and saving posts and saves that table instead. Each row needs columns 0, 2 and 3, and
 * also column 1 unless column 2 is "*". All missing columns are reported together in one error
 * dialog.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.NavigationEvent;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

class QueryExecManagerConditionTable
    extends GridTable
{
    /**
     * Owning manager; the methods shown reach the shared tables through static members of
     * QueryExecManager instead.
     */
    final QueryExecManager manager;

    /**
     * Sets flag 34 on contjTable from col4 of the new row before the superclass handles
     * navigation; a read error is logged and navigation still goes on.
     */
    public void navigated(NavigationEvent navigationevent)
    {
        try
        {
            QueryExecManager.contjTable.setRwFlags(34, dataSet.getBoolean("col4"));
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
        super.navigated(navigationevent);
    }

    /**
     * Any edit here marks the shared field table as changed, so its save path is triggered.
     */
    protected void onPostEditingValue(DataSet dataset, TableColumn tablecolumn)
    {
        QueryExecManager.fldtable.setDataSetChanged(true);
        super.onPostEditingValue(dataset, tablecolumn);
    }

    /**
     * Saving this grid posts pending edits and saves the shared field table, not a data set of its
     * own.
     */
    public void saveChanges()
        throws DataSetException
    {
        QueryExecManager.fldtable.postPending(true);
        QueryExecManager.fldtable.saveChanges();
    }

    /**
     * Saving is allowed only when the current row reports no error text.
     */
    public boolean beforeSaveChanges()
    {
        if(getRowErrorText() == null)
            return true;
        else
            return false;
    }

    /**
     * Returns null when the row is complete. An exception while reading is logged and also yields
     * null, so beforeSaveChanges then lets the save go ahead.
     */
    protected String getRowErrorText()
    {
        String s = "";
        try
        {
            // Each check runs on its own, so every missing column adds a line. For example, a row
            // with column 2 set to "*", column 1 empty and column 3 empty reports only column 3.
            if(dataSet.isAssignedNull(0) || dataSet.isNull(0))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u5E8F\u53F7\uFF01\n").toString();
            // Column 1 may be left empty when column 2 is "*".
            if((dataSet.isAssignedNull(1) || dataSet.isNull(1)) && !dataSet.getString(2).equals("*"))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u6570\u636E\u9879\u76EE\uFF01\n").toString();
            if(dataSet.isAssignedNull(2) || dataSet.isNull(2))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u8FD0\u7B97\u7B26\uFF01\n").toString();
            if(dataSet.isAssignedNull(3) || dataSet.isNull(3))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u8FD0\u7B97\u503C\uFF01\n").toString();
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

    QueryExecManagerConditionTable(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
