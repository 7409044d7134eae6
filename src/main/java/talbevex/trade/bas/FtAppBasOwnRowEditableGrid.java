/*
 * Grid that, on each row move, sets rw flag 34 to true when the row's rwcode differs from the
 * bcode given at construction, and to false when they match. With a null or empty bcode, the flags
 * are left alone.
 */
package talbevex.trade.bas;

import melrarix.table.GridTable;

class FtAppBasOwnRowEditableGrid
extends GridTable {
    private final String bcode;

    FtAppBasOwnRowEditableGrid(String bcode) {
        this.bcode = bcode;
    }

    @Override
    protected synchronized void onRowNavigated(boolean flag) {
        super.onRowNavigated(flag);
        try {
            String rwcode = this.dataSet.getString("rwcode");
            if (this.bcode == null || this.bcode.length() == 0) {
                return;
            }
            this.setRwFlags(34, !this.bcode.equals(rwcode));
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
