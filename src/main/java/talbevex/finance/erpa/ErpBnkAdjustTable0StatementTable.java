/*
 * Bank-statement grid of the adjustment. A row's dc (1 or -1) locks the opposite amount column,
 * and amount edits and deletions make the owner recompute balances. A row is rejected if it has no
 * bkdate or no direction. Amount columns are rmb* without an fcode and fcy* with one.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

class ErpBnkAdjustTable0StatementTable extends GridTable {
    final ErpBnkAdjustTable0 adjustTable;

    ErpBnkAdjustTable0StatementTable(ErpBnkAdjustTable0 adjustTable) {
        this.adjustTable = adjustTable;
    }

    protected void onSelectedCellChanged(int rowNo, int colNo) {
        super.onSelectedCellChanged(rowNo, colNo);

        TableColumn column = getSelectedColumn();
        if (column == null)
            return;
        // direction of the selected amount column
        byte select = 0;
        if (column.cellId.equals(adjustTable.fcode == null ? "rmbdebit" : "fcydebit"))
            select = 1;
        else if (column.cellId.equals(adjustTable.fcode == null ? "rmbcredit" : "fcycredit"))
            select = -1;

        // the column opposite to the row's direction is read-only
        try {
            // The owner's shared variant is filled and read at once, before anything else can
            // reuse it.
            dataSet.getVariant("dc", adjustTable.variant);
            int dc = adjustTable.variant.getAsInt();
            // dc -1 on the debit column gives -1 * 1 < 0, so the cell is read-only; a matching
            // column or a non-amount column stays editable.
            setRwFlags(2, dc * select < 0);
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }

    protected void onPostEditingValue(DataSet dataSet, TableColumn column) {
        super.onPostEditingValue(dataSet, column);
        // Both currency variants match, because only the suffix is tested.
        if (column.cellId.endsWith("debit") || column.cellId.endsWith("credit")) {
            try {
                adjustTable.setBalance();
            }
            catch (Exception ex) {
                ex.printStackTrace(Message.out);
            }
        }
    }

    public void deleteRow() throws DataSetException {
        super.deleteRow();
        // The balance is recomputed only after the superclass has removed the row.
        adjustTable.setBalance();
    }

    protected String getRowErrorText() {
        String msg = "";
        try {
            dataSet.getVariant("bkdate", adjustTable.variant);
            if (adjustTable.variant.isNull())
                msg += "日期输入为空！\n";

            dataSet.getVariant("dc", adjustTable.variant);
            // A missing dc is read as 0 and reported as no amount entered.
            int dc = adjustTable.variant.isNull() ? 0 : adjustTable.variant.getAsInt();
            if (dc != 1 && dc != -1)
                msg += "发生额未输入！\n";
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
        return msg.equals("") ? null : msg;
    }
}
