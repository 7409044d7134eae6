/*
 * Statement grid (对账单) of the ErpManualBnkCheck screen. Each event override runs the GridTable
 * behaviour first and then forwards to the shared owner. Saving is the exception: it goes to
 * owner.saveAllChanges alone, without the base save. Exceptions from the owner during editing,
 * posting or focus are printed to Message.out and swallowed. Action, save and navigation calls let
 * them propagate.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

/**
 * 对账单表格
 */
class ErpManualBnkCheckStatementTable extends GridTable {

	/**
	 * Receives every table event this grid forwards; the grid holds no reconciliation logic of its
	 * own.
	 */
	final ErpManualBnkCheck owner;

	ErpManualBnkCheckStatementTable(ErpManualBnkCheck owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// The grid's own handling comes before the owner's.
		super.actionPerformed(e);
		owner.onActionPerformed(e);
	}

	/**
	 * Saving is handed to the owner so that both grids are saved together.
	 */
	protected void saveDataSetChanges() throws DataSetException {
		owner.saveAllChanges();
	}

	protected void editingValueChanged() {
		super.editingValueChanged();
		try {
			// Toolbar state is refreshed only while editing the sheetcheck column, so edits
			// elsewhere leave the buttons as they are.
			if (owner.sheetCheckColumn == getSelectedColumn()) {
				owner.enableToolBarButton(owner.curSeeked);
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	protected void onPostEditingValue(DataSet aDataSet, TableColumn fromColumn) {
		super.onPostEditingValue(aDataSet, fromColumn);
		// Totals are recomputed only after a value in sheetcheck is posted, not after edits in
		// other columns.
		if (fromColumn.cellId.equals("sheetcheck")) {
			try {
				// Only the dataset is handed over; the owner derives the totals from it.
				owner.trackTotalValue(aDataSet);
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	protected void onRowNavigated(boolean isForward) {
		super.onRowNavigated(isForward);
		// Passes the ledger table and dataset as the counterpart, so moving in this grid can
		// update the ledger grid.
		owner.rowNavigated(this, owner.ldgTable, dataSet, owner.ldgDataSet);
	}

	public void focusGained(FocusEvent fe) {
		super.focusGained(fe);
		try {
			// Refreshes unconditionally, so entering this grid always recomputes the buttons from
			// owner.curSeeked, whatever column is selected.
			owner.enableToolBarButton(owner.curSeeked);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

}
