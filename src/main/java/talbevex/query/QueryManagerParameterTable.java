/*
 * Parameter grid for QueryManager that writes through manager.fldtable: edits flag it as changed,
 * and saves post and save it. Each row must have columns 0 to 2 set, and every missing one is
 * reported in a single error dialog.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

/**
 * 输入参数表格
 */
class QueryManagerParameterTable extends GridTable{
    final QueryManager manager;
    
    /**
     * Input parameter grid; its edits and saves go through the shared field table.
     */
    QueryManagerParameterTable(QueryManager m){
        super();
        manager=m;
    }
    protected void onPostEditingValue(DataSet ds, TableColumn columns) {
        // The field table is marked changed before the base handler runs, so the shared save picks
        // up these edits.
        manager.fldtable.setDataSetChanged(true);
        super.onPostEditingValue(ds, columns);
    }
    public void saveChanges() throws DataSetException{
        // Pending edits are posted before saving, because this grid holds no save of its own.
        manager.fldtable.postPending(true);
        manager.fldtable.saveChanges();
    }
    protected String getRowErrorText() {
        String t="";
        try{
            // Columns are read by position: 0 is the sequence number, 1 the prompt, 2 the data
            // type.
            if (dataSet.isAssignedNull(0)||dataSet.isNull(0)) {
                t+="请输入序号！\n";
            }
            if (dataSet.isAssignedNull(1)||dataSet.isNull(1)) {
                t+="请输入输入提示！\n";
            }
            if ((dataSet.isAssignedNull(2) ||dataSet.isNull(2))) {
                t+="请输入数据类型！\n";
            }
            // Example: a row missing only the data type returns just 请输入数据类型！.
            if(t.equals("")) return null;
            Message.showErrorDialog("错误",t);
            return t;
        }catch(Exception p){p.printStackTrace(Message.out);}
        // A read exception is printed to Message.out, and the row is treated as valid.
        return null;
    }
}
