/*
 * Adds a voucher lookup to the standard ledger grid actions.
 */
package talbevex.finance.erpa;

import java.awt.event.ActionEvent;

import melrarix.table.GridTable;

/**
 * Ledger grid. "viewdetail" opens the voucher using the owner's year together with the current
 * row.
 */
class ErpClientLdgTableLedgerTable extends GridTable {
    final ErpClientLdgTable owner;

    ErpClientLdgTableLedgerTable(ErpClientLdgTable owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // 查看凭证
        if (e.getActionCommand().equals("viewdetail")) {
            ErpPubl.showVoucherWindow(owner.year,dataSet);
        }
    }
}
