/*
 * Keeps the owner's current client code in step with the selected master row.
 */
package talbevex.finance.erpa;

import melrarix.table.GridTable;
import melrarix.util.Message;

/**
 * Master grid for client credence. Moving to a row stores its client code on the owner and
 * refilters the detail view to that client.
 */
class ErpClientCredencePanelClientTable extends GridTable {
    final ErpClientCredencePanel owner;

    ErpClientCredencePanelClientTable(ErpClientCredencePanel owner) {
        this.owner = owner;
    }
    protected void onRowNavigated(boolean endOfDataSet) {
        super.onRowNavigated(endOfDataSet);
        try {
            // The code is stored before refilter, so the detail view is refiltered with the new
            // client.
            owner.theCCode = dataSet.getString("ccode");
            owner.detailDataSetView.refilter();
        }
        catch (Exception e) {
            // On failure the previous client's detail rows stay shown.
            e.printStackTrace(Message.out);
        }
    }
}
