/*
 * Parameter grid for QueryExecManager that keeps no save of its own. Edits raise the changed flag
 * on the static QueryExecManager.fldtable, and a save posts pending edits into that table and then
 * saves it. Row validation collects a message for each of the first three columns that is empty
 * and shows them all in one error dialog.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

/**
 * Grid whose edits and saves go through the shared field table; rows need columns 0, 1 and 2.
 */
class QueryExecManagerParameterTable
    extends GridTable
{
    final QueryExecManager manager;

    protected void onPostEditingValue(DataSet dataset, TableColumn tablecolumn)
    {
        // The flag is set on the static QueryExecManager.fldtable, not on this grid's dataSet, so
        // the shared save sees the edit.
        QueryExecManager.fldtable.setDataSetChanged(true);
        super.onPostEditingValue(dataset, tablecolumn);
    }

    public void saveChanges()
        throws DataSetException
    {
        // postPending(true) runs before saveChanges so that edits still open in the grid are part
        // of the save.
        QueryExecManager.fldtable.postPending(true);
        QueryExecManager.fldtable.saveChanges();
    }

    /**
     * Returns null when columns 0 to 2 are all set, otherwise the messages after showing them; a
     * read error also gives null.
     */
    protected String getRowErrorText()
    {
        // Messages accumulate in s; if s is still empty after the three checks, the row passed.
        String s = "";
        try
        {
            // A column counts as missing whether it is assigned null or plain null. For example,
            // with only column 1 empty, s holds a single message, and the dialog shows just that
            // one.
            if(dataSet.isAssignedNull(0) || dataSet.isNull(0))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u5E8F\u53F7\uFF01\n").toString();
            if(dataSet.isAssignedNull(1) || dataSet.isNull(1))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u8F93\u5165\u63D0\u793A\uFF01\n").toString();
            if(dataSet.isAssignedNull(2) || dataSet.isNull(2))
                s = (new StringBuffer(String.valueOf(s))).append("\u8BF7\u8F93\u5165\u6570\u636E\u7C7B\u578B\uFF01\n").toString();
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

    QueryExecManagerParameterTable(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
