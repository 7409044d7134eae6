/*
 * Holds one grid of report data rows together with the index of the auxiliary table it shows,
 * fixed when the grid is built.
 */
package talbevex.finance.erpexr;

import melrarix.table.GridTable;

/**
 * Grid of ErpExrApp.viewReportData: the rows of auxiliary report table tblid 701+tblindex
 * (sncons_NN) for one year and month.
 */
class ErpExrAppReportDataTable extends GridTable {
    /** index of the auxiliary table, idReport-701 */
    final int tblindex;

    ErpExrAppReportDataTable(int tblindex) {
        this.tblindex = tblindex;
    }
}
