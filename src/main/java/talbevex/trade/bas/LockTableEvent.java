/*
 * Suspends data-set events and focus handling on the table behind the toolbar, and on all its
 * detail tables recursively, from construction until close.
 */
package talbevex.trade.bas;

import melrarix.table.DataSetAccess;
import melrarix.table.Table;

import quararo.AppToolBar;

public class LockTableEvent {
    /**
     * Null when the toolbar's data-set access is not a Table, and then locking and unlocking do
     * nothing.
     */
    Table table;

    private static void lock(Table table, boolean locked) {
        if (table == null) {
            return;
        }
        if (locked) {
            table.lockDataSetEvent(true);
            table.removeFocusListener(table);
        } else {
            table.lockDataSetEvent(false);
            table.addFocusListener(table);
        }
        Object[][] details = table.getDetails();
        if (details == null) {
            return;
        }
        for (int i = 0; i < details.length; ++i) {
            // The fourth element of each detail entry is treated as the detail Table, so nested
            // details are locked too.
            LockTableEvent.lock((Table)details[i][3], locked);
        }
    }

    public LockTableEvent() {
        DataSetAccess dataSetAccess = AppToolBar.getToolbarDataSetAccess();
        this.table = dataSetAccess instanceof Table ? (Table)dataSetAccess : null;
        LockTableEvent.lock(this.table, true);
    }

    public void close() {
        LockTableEvent.lock(this.table, false);
        // Clearing the reference makes a second close, including the one from finalize, a no-op.
        this.table = null;
    }

    protected void finalize() throws Throwable {
        this.close();
    }
}
