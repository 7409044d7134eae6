/*
 * Adds a voucher lookup to the standard grid actions.
 */
package talbevex.finance.erpa;

import java.awt.event.ActionEvent;

import melrarix.table.GridTable;

/**
 * Detail grid. Its "viewdetail" action opens the voucher for the current row.
 */
class ErpClientCredencePanelDetailTable extends GridTable {
    final ErpClientCredencePanel owner;

    ErpClientCredencePanelDetailTable(ErpClientCredencePanel owner) {
        this.owner = owner;
    }
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // 查看凭证
        if (e.getActionCommand().equals("viewdetail")) {
            ErpPubl.showVoucherWindow(dataSet);
        }
    }
}
