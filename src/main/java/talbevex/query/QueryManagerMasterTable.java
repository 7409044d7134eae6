/*
 * Record table for the master rows of QueryManager's queries. A save calls manager.saveData first
 * and keeps its result in manager.saveflags, which validation may clear. Validation fills qid
 * through setColumnMax, then checks qid, queryname, qsum and outs. An edit supplies defaults for
 * empty qsum and outs, and a qsum edit reloads the manager's summary data. find lists every row as
 * "qid : queryname" in a dialog and moves to the row picked.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import melrarix.awt.DialogPanel;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

// 主表操作对象
class QueryManagerMasterTable extends RecordTable{
     /**
      * Master query table; every row move reloads the manager's detail data.
      */
     final QueryManager manager;
     
    QueryManagerMasterTable(QueryManager m){
        super();
        manager=m;
    }
    public void find(){
        String [] flds={"queryid","qid"};
        // flds is a fixed two-element array, so this early return never fires.
        if (flds.length==0) return;
        TableColumn col=getColumn(flds[0]);
        DialogPanel panel=new DialogPanel();
        panel.setLayout(new BorderLayout());
        DefaultListModel model=new DefaultListModel();
        JList list=new JList(model);
        // One line per row. Example: qid 3 with queryname 合同查询 gives "3 : 合同查询".
        int len=getRowCount();
        for(int i=0;i<len;i++){
            try{
                Variant v=new Variant();
                dataSet.getVariant("qid",i,v);
                String text=""+v.getAsInt();
                dataSet.getVariant("queryname",i,v);
                text+=" : "+v.getString();
                model.addElement(text);
            }catch(Exception p){
                p.printStackTrace(Message.out);
            }
        }
        panel.add(new JScrollPane(list),BorderLayout.CENTER);

        // The list is built in row order, so a list index equals a dataset row; a row that fails
        // to load is skipped, and the indexes then shift.
        list.setSelectedIndex(getRowSelected());
        // Cancelling or closing the dialog leaves the current row unchanged.
        if(panel.showDialog("查找")!=JOptionPane.OK_OPTION) return;

        int row=list.getSelectedIndex();
        try{
            // A failed move, such as no selection giving -1, is ignored silently.
            dataSet.goToRow(row);
        }catch(Exception p){}
    }
    protected void onRowNavigated(boolean postEvent) {
        super.onRowNavigated(postEvent);
        manager.loadData();
    }

    public void saveChanges() throws DataSetException {
        // saveData runs before the base save, and its result decides whether the field table still
        // counts as changed afterwards.
        manager.saveflags=manager.saveData();
        super.saveChanges();
        // saveflags is read after the base save. If getRowErrorText has cleared it by then, the
        // field table stays marked changed.
        manager.fldtable.setDataSetChanged(!manager.saveflags);
    }
    protected void onPostEditingValue(DataSet ds, TableColumn columns) {
        super.onPostEditingValue(ds, columns);
        try {
            // An empty qsum defaults to the detail mode, and the summary, order and field lists
            // are rebuilt to match it.
            if (ds.isAssignedNull("qsum")||ds.isNull("qsum")) {
                ds.setString("qsum","明细");
                // The true passed here is the same value the qsum branch below passes for detail
                // mode.
                manager.loadQsumdata(true,0);
                manager.loadOrderdata();
                manager.ListField.removeAllItem();
                // The display list is emptied and refilled from manager.fldlist so it matches the
                // freshly loaded detail data.
                manager.ListField.addElement(manager.fldlist,0,0,0);
            }
            // outs gets its default the same way, but without any list rebuilding.
            if (ds.isAssignedNull("outs")||ds.isNull("outs")) ds.setString("outs","任意");
            // Example: setting qsum to 汇总 calls loadQsumdata(false,1), and 明细 calls
            // loadQsumdata(true,1). If qsum was null and is the edited column, loadQsumdata runs
            // twice, first with 0 and then with 1.
            if (columns.cellId.equalsIgnoreCase("qsum")) {
                // Only an edit to qsum itself switches summary loading; any value other than the
                // summary mode counts as detail.
                manager.loadQsumdata(!ds.getString("qsum").equals("汇总"),1);
            }
        } catch (Exception p) {
            // Errors are only printed, and any default already set stays in the row.
            p.printStackTrace(Message.out);
        }
    }
    public boolean beforeSaveChanges() {
        return super.beforeSaveChanges();
    }
    protected String getRowErrorText() {
        // Example: a row with only queryname filled, after setColumnMax has supplied qid, gets the
        // qsum and outs messages in one dialog.
        String t="";
        try{
            // setColumnMax runs before validation, which may fill in qid before the null check
            // below.
            QueryManager.setColumnMax(this,"qid");
            if (dataSet.isAssignedNull("qid")||dataSet.isNull("qid")) {
                t+="请输入查询序号！\n";
            }
            if (dataSet.isAssignedNull("queryname")||dataSet.isNull("queryname")) {
                t+="请输入查询名！\n";
            }
            if ((dataSet.isAssignedNull("qsum") ||dataSet.isNull("qsum"))) {
                t+="请输入查询方式！\n";
            }
            if ((dataSet.isAssignedNull("outs") ||dataSet.isNull("outs"))) {
                t+="请输入输出方式！\n";
            }
            if(t.equals("")) return null;
            Message.showErrorDialog("错误",t);
            // A row with errors clears saveflags, so the manager knows the save did not complete.
            manager.saveflags=false;
            return t;
        }catch(Exception p){p.printStackTrace(Message.out);}
        // A read failure returns null and leaves saveflags as it was.
        return null;
    }
}
