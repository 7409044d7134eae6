/*
 * Ledger grid for the ErpManualBnkCheck screen, with no logic of its own: it hands actions, saves,
 * row moves and focus changes to the owner it shares with the statement grid. A posted ldgcheck
 * value makes the owner retotal from the dataset. Row navigation passes both grids together with
 * their datasets, this grid's dataSet and owner.sheetDataSet. Owner failures during editing,
 * posting or focus are printed to Message.out rather than thrown.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

class ErpManualBnkCheckLedgerTable extends GridTable {

	/**
	 * Owner shared with the sheet grid; saving and toolbar state go through it.
	 */
	final ErpManualBnkCheck owner;

	ErpManualBnkCheckLedgerTable(ErpManualBnkCheck owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// The base GridTable handles the action before the owner is told.
		super.actionPerformed(e);
		owner.onActionPerformed(e);
	}

	protected void editingValueChanged() {
		super.editingValueChanged();
		try {
			// Mirrors the sheet grid, but watches the ledger's ldgcheck column.
			if (owner.ldgCheckColumn == getSelectedColumn()) {
				owner.enableToolBarButton(owner.curSeeked);
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	protected void onPostEditingValue(DataSet aDataSet, TableColumn fromColumn) {
		super.onPostEditingValue(aDataSet, fromColumn);
		// Totals are recomputed only after a value in ldgcheck is posted.
		if (fromColumn.cellId.equals("ldgcheck")) {
			try {
				owner.trackTotalValue(aDataSet);
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	/**
	 * Saving goes through the owner, so saving from either grid saves both.
	 */
	protected void saveDataSetChanges() throws DataSetException {
		owner.saveAllChanges();
	}

	protected void onRowNavigated(boolean isForward) {
		super.onRowNavigated(isForward);
		// The counterpart is the sheet table, the reverse of the sheet grid's call.
		owner.rowNavigated(this, owner.sheetTable, dataSet, owner.sheetDataSet);
	}

	public void focusGained(FocusEvent fe) {
		super.focusGained(fe);
		try {
			// Focus gain refreshes the toolbar whatever column is selected, unlike
			// editingValueChanged.
			owner.enableToolBarButton(owner.curSeeked);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

}
