/*
 * Columns 0 to 3 of a condition row carry, judged by the messages, the sequence number, data item,
 * operator and value. A row missing any of them gets one dialog that lists every missing part, and
 * the returned text makes the save refuse the row.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

/**
 * 生成条件句表格
 */
class QueryManagerConditionTable extends GridTable{
    final QueryManager manager;
    
    /**
     * Condition grid; its edits and saves go through the shared field table, as the parameter grid
     * does.
     */
    QueryManagerConditionTable(QueryManager m){
        super();
        manager=m;
    }
    protected void onPostEditingValue(DataSet ds, TableColumn columns) {
        manager.fldtable.setDataSetChanged(true);
        super.onPostEditingValue(ds, columns);
    }
    public void saveChanges() throws DataSetException{
        // Pending edits are posted into the field table first so the save includes them.
        manager.fldtable.postPending(true);
        manager.fldtable.saveChanges();
    }
    /**
     * Validation runs before any save, and any error text blocks it.
     */
    public boolean beforeSaveChanges() {
        // getRowErrorText shows its dialog itself, so this method only turns its result into yes
        // or no.
        String error= getRowErrorText();
        if(error==null) return true;
        return false;
    }
    protected String getRowErrorText() {
        // Example: with column 1 null and column 2 set to "*", no data-item message is added. With
        // columns 1 and 2 both null, t gets both the data-item and the operator messages.
        String t="";
        try{
            if (dataSet.isAssignedNull(0)||dataSet.isNull(0)) {
                t+="请输入序号！\n";
            }
            if (dataSet.isAssignedNull(1)||dataSet.isNull(1)) {
                // A missing data item is accepted when the operator in column 2 is "*". If column
                // 2 is also null, the data item is still required.
                if(dataSet.isAssignedNull(2)||dataSet.isNull(2)||!dataSet.getString(2).equals("*"))
                    t+="请输入数据项目！\n";
            }
            if ((dataSet.isAssignedNull(2) ||dataSet.isNull(2))) {
                t+="请输入运算符！\n";
            }
            if ((dataSet.isAssignedNull(3) ||dataSet.isNull(3))) {
                t+="请输入运算值！\n";
            }
            if(t.equals("")) return null;
            Message.showErrorDialog("错误",t);
            return t;
        }catch(Exception p){p.printStackTrace(Message.out);}
        // An exception while reading the row yields null, which beforeSaveChanges takes as a valid
        // row.
        return null;
    }
}
