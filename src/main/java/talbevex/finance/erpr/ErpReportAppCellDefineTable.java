/*
 * Holds a report cell definition grid together with the name of the rptcell column it edits, fixed
 * when the grid is built.
 */
package talbevex.finance.erpr;

import melrarix.table.GridTable;

/**
 * Grid of ErpReportApp.defineReportCell: the report's rows, one cross column per report column
 * showing the rptcell column being defined (a formula or attr).
 */
class ErpReportAppCellDefineTable extends GridTable {
	/** rptcell column the grid defines */
	final String curColumnName;

	ErpReportAppCellDefineTable(String curColumnName) {
		this.curColumnName = curColumnName;
	}
}
