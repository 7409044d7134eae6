/*
 * On each row move of a profit table, sets or clears option 256 on the rmb, fcy and usd columns.
 * The choice comes from the bit flags stored for the row's prticode in profititem.
 */
package talbevex.trade.bas;

import java.util.Hashtable;

import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.Message;

import talbevex.finance.erpa.ErpPubl;

public class RwForProfitTable {
    final Table profitTable;
    /**
     * Map from profititem's pfticode to rwflag, loaded on first use. If loading gives null, it is
     * retried on the next navigation.
     */
    Hashtable profitHash;

    public RwForProfitTable(Table table) {
        this.profitTable = table;
    }

    public void onTableRowNavigated() {
        int rwflag;
        // A null result means the data set has no prticode column, so the table is left as is.
        if (this.profitTable.getDataSet().hasColumn("prticode") == null) {
            return;
        }
        // If either of the table's two low rw-flag bits is set, the per-column options are not
        // changed.
        if ((this.profitTable.getRwFlags() & 3) != 0) {
            return;
        }
        if (this.profitHash == null) {
            this.profitHash = ErpPubl.createHashFromSql(new String[]{"select pfticode,rwflag from profititem"}, 0, 1);
        }
        if (this.profitHash != null) {
            try {
                TableColumn tableColumn;
                rwflag = 0;
                Object object = this.profitHash.get(this.profitTable.getDataSet().getString("prticode"));
                // An unknown code, or a value that is not a Number, counts as flag 0, which clears
                // the option on all three columns.
                if (object instanceof Number) {
                    rwflag = ((Number)object).intValue();
                }
                if ((tableColumn = this.profitTable.getColumn("rmb")) != null) {
                    // Bit 1 sets rmb, bit 2 sets fcy and bit 4 sets usd. For example, rwflag 5
                    // sets the option on rmb and usd and clears it on fcy.
                    tableColumn.setOptions(256, (rwflag & 1) != 0);
                }
                if ((tableColumn = this.profitTable.getColumn("fcy")) != null) {
                    tableColumn.setOptions(256, (rwflag & 2) != 0);
                }
                if ((tableColumn = this.profitTable.getColumn("usd")) != null) {
                    tableColumn.setOptions(256, (rwflag & 4) != 0);
                }
            }
            catch (Exception exception) {
                exception.printStackTrace(Message.out);
            }
        }
    }
}
