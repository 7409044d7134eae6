/*
 * Ledger-side grid of the ErpManualBnkCheck1 reconciliation screen: a thin GridTable that forwards
 * actions, edits, saves, row moves and focus changes to the shared owner, holding no state beyond
 * that reference. Edits in the ldgcheck column refresh the toolbar from owner.curSeeked. Once
 * posted, they feed owner.trackTotalValue with the ledger's ldgVector. Exceptions from these owner
 * callbacks are printed to Message.out, so a failing callback never propagates into the grid's
 * event handling.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

class ErpManualBnkCheck1LedgerTable extends GridTable {

	final ErpManualBnkCheck1 owner;

	ErpManualBnkCheck1LedgerTable(ErpManualBnkCheck1 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// Base handling runs first, so the owner reacts only after the grid has processed the
		// event.
		super.actionPerformed(e);
		owner.onActionPerformed(e);
	}

	protected void editingValueChanged() {
		super.editingValueChanged();
		try {
			// Buttons are refreshed only while the ldgcheck column is being edited.
			if (owner.ldgCheckColumn == getSelectedColumn()) {
				owner.enableToolBarButton(owner.curSeeked);
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	protected void onPostEditingValue(DataSet aDataSet, TableColumn fromColumn) {
		super.onPostEditingValue(aDataSet, fromColumn);
		if (fromColumn.cellId.equals("ldgcheck")) {
			try {
				// The ledger rows are tracked in ldgVector; the sheet grid passes sheetVector
				// instead.
				owner.trackTotalValue(aDataSet, owner.ldgVector);
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	/**
	 * Saving is handed to the owner so both grids are saved together.
	 */
	protected void saveDataSetChanges() throws DataSetException {
		owner.saveAllChanges();
	}

	protected void onRowNavigated(boolean isForward) {
		super.onRowNavigated(isForward);
		// The counterpart is the sheet table, the reverse of the sheet grid's call.
		owner.rowNavigated(this, owner.sheetTable);
	}

	public void focusGained(FocusEvent fe) {
		super.focusGained(fe);
		try {
			owner.enableToolBarButton(owner.curSeeked);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

}
