/*
 * Detail grid of a delivery whose receivedate column holds true/false flags per row. Editing that
 * column clears the parent table's receivedate when the cell at row -1 reads false. Once every row
 * reads true, it stamps the parent with the current time and runs a Tac script taken from Erpdata,
 * with the delivery's fields as global variables.
 */
package talbevex.trade.bas;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

class DocDeliveryReceiveDetailGrid
extends GridTable {
    private final GridTable tblTable;

    DocDeliveryReceiveDetailGrid(GridTable table) {
        this.tblTable = table;
    }

    @Override
    protected void onPostEditingValue(DataSet dataSet, TableColumn tableColumn) {
        super.onPostEditingValue(dataSet, tableColumn);
        if (tableColumn.cellId.equalsIgnoreCase("receivedate")) {
            try {
                if (this.getCellValue(-1, "receivedate").toString().equals("false")) {
                    this.tblTable.getDataSet().setAssignedNull("receivedate");
                }
                // allReceived starts false for an empty grid, so a grid with no rows never counts
                // as all received. Example: rows true, true, false give false.
                boolean allReceived = this.getRowCount() > 0;
                int row = 0;
                while (row < this.getRowCount()) {
                    allReceived = allReceived && this.getCellValue(row, "receivedate").toString().equals("true");
                    ++row;
                }
                if (allReceived) {
                    Variant variant = new Variant();
                    variant.setTimestamp(System.currentTimeMillis());
                    DataSet deliveryDataSet = this.tblTable.getDataSet();
                    deliveryDataSet.setVariant("receivedate", variant);
                    Tac tac = new Tac();
                    int idSystem = ErpdataConfig.getCurrentIdSystem();
                    // The script is looked up by the current idSystem, kind 4 and a fixed key.
                    // With none defined, the method returns after the timestamp has already been
                    // written.
                    String keyValue = Erpdata.getDefContent(null, idSystem, 4, "\u5355\u636e\u79fb\u4ea4\u63a5\u53d7");
                    if (keyValue == null) {
                        return;
                    }
                    tac.addDefaultGlobalVar("rdoctype", deliveryDataSet.getString("rdoctype"));
                    tac.addDefaultGlobalVar("doccode", deliveryDataSet.getString("doccode"));
                    tac.addDefaultGlobalVar("bcode", deliveryDataSet.getString("bcode"));
                    tac.addDefaultGlobalVar("delito", deliveryDataSet.getString("delito"));
                    // receivedate is passed as the Variant's text, while dataSet hands the script
                    // the whole delivery data set.
                    tac.addDefaultGlobalVar("receivedate", variant.toString());
                    tac.addDefaultGlobalVar("motion", deliveryDataSet.getString("motion"));
                    tac.addDefaultGlobalVar("wcode", deliveryDataSet.getString("wcode"));
                    tac.addDefaultGlobalVar("dataSet", deliveryDataSet);
                    // The script runs only if it parses.
                    if (tac.yaccParse(keyValue)) {
                        tac.execute();
                    }
                }
            }
            catch (Exception exception) {
                // Any exception, including one from the script, ends the handler without a
                // message.
                return;
            }
        }
    }
}
