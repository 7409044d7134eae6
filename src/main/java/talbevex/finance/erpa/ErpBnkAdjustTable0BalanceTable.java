/*
 * Single-row editor for the opening position of a bank reconciliation. Editing the start month
 * pulls the previous month's ledger balance from the owning adjustment table, and edits make the
 * owner recompute its balances. Saving replaces the month-0 banksheet row for the owner's year,
 * account and optional fcode and bcode. Whether fcode is set decides if the amount goes into the
 * RMB column or the foreign-currency column.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;

import talbevex.finance.erpdata.Erpdata;

class ErpBnkAdjustTable0BalanceTable extends RecordTable {
    final ErpBnkAdjustTable0 adjustTable;

    ErpBnkAdjustTable0BalanceTable(ErpBnkAdjustTable0 adjustTable) {
        this.adjustTable = adjustTable;
    }

    public void focusLost(FocusEvent e) {
        super.focusLost(e);
    }

    protected void onPostEditingValue(DataSet dataSet, TableColumn column) {
        super.onPostEditingValue(dataSet, column);
        try {
            if (column.cellId.equals("vmonth")) {
                short month = dataSet.getShort("vmonth");
                // Start month 3 fetches the ledger balance at month 2; start month 1 asks for
                // month 0.
                dataSet.setBigDecimal("ldgbalance0", adjustTable.getLdgBalance(month - 1));
                adjustTable.setBalance();
            }
            else if (column.cellId.equals("sheetbalance0"))
                adjustTable.setBalance();
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }

    protected String getRowErrorText() {
        String msg = "";
        try {
            short month = dataSet.getShort("vmonth");
            // With maxMonth 12, both 0 and 13 produce the message.
            if (month < 1 || month > adjustTable.maxMonth)
                msg += "启用月份必须在1与" + adjustTable.maxMonth + "之间！\n";
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }

        // Returns null when every check passes and never returns an empty string.
        return msg.equals("") ? null : msg;
    }

    protected void saveDataSetChanges() throws DataSetException {
        // Once bChecked is set, nothing is written and edits are not saved.
        if (adjustTable.bChecked)
            return;

        // delete existed 0 month
        String sql = "delete from banksheet where year=" + adjustTable.year + " and month=0 and dc=0 and acode='" + adjustTable.acode + '\'';
        // The optional fcode and bcode narrow the delete to the same keys that the insert below
        // writes.
        if (adjustTable.fcode != null)
            sql += " and fcode='" + adjustTable.fcode + '\'';
        if (adjustTable.bcode != null)
            sql += " and bcode='" + adjustTable.bcode + '\'';
        try {
            // A failed delete is only printed, and the insert still runs.
            JDBC.executeSqlUpdate(sql);
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }

        // insert the initial balances
        short month = dataSet.getShort("vmonth");
        String values;
        // With an auto-increment id the database assigns it; otherwise the id is max(id)+1, or 1
        // when the table is empty or the lookup fails.
        if (Erpdata.isTableColumnAutoIncrement("banksheet", "id")) {
            sql = "insert into banksheet(year,month,acode,expl,dc,vmonth";
            // The row is written with month 0 and dc 0, and the chosen start month goes into
            // vmonth.
            values = "values (" + adjustTable.year + ",0,'" + adjustTable.acode + "','期初余额',0," + month;
        }
        else {
            sql = "insert into banksheet(id,year,month,acode,expl,dc,vmonth";
            int id = 1;
            try {
                Object obj = JDBC.sqlSelect1("select max(id) from banksheet");
                if (obj instanceof Number)
                    id = ((Number)obj).intValue() + 1;
            }
            catch (Exception ex) {
                ex.printStackTrace(Message.out);
            }
            values = "values (" + id + ',' + adjustTable.year + ",0,'" + adjustTable.acode + "','期初余额',0," + month;
        }
        if (adjustTable.fcode != null) {
            sql += ",fcode";
            values += (",'" + adjustTable.fcode + '\'');
        }
        if (adjustTable.bcode != null) {
            sql += ",bcode";
            values += (",'" + adjustTable.bcode + '\'');
        }
        // A null amount leaves the balance column out; otherwise it goes to rmbbalance without an
        // fcode and to fcybalance with one.
        BigDecimal indibalance = dataSet.getBigDecimal("sheetbalance0");
        if (indibalance != null) {
            sql += ((adjustTable.fcode == null ? ",rmbbalance" : ",fcybalance"));
            values += ("," + indibalance.toString());
        }
        sql += ") " + values + ')';
        try {
            JDBC.executeSqlUpdate(sql);
        }
        catch (Exception ex) {
            ex.printStackTrace(Message.out);
            // Unlike the delete, a failed insert is rethrown unchecked, so the save fails visibly
            // to the caller.
            throw new RuntimeException(ex);
        }
    }
}
