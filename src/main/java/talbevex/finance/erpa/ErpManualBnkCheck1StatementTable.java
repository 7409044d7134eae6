/*
 * Statement-side grid of the ErpManualBnkCheck1 screen, working with the ledger grid through the
 * same owner. Actions, saves and focus changes go straight to the owner. Edits in sheetcheck
 * refresh the toolbar and, once posted, update tracking through sheetVector. Row moves name
 * owner.ldgTable as the other grid. Failures in owner callbacks during editing, posting and focus
 * are printed to Message.out instead of thrown.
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
class ErpManualBnkCheck1StatementTable extends GridTable {

	final ErpManualBnkCheck1 owner;

	ErpManualBnkCheck1StatementTable(ErpManualBnkCheck1 owner) {
		this.owner = owner;
	}

	public void actionPerformed(ActionEvent e) {
		// The grid's own action handling runs before the owner sees the event.
		super.actionPerformed(e);
		owner.onActionPerformed(e);
	}

	/**
	 * Saving is handed to the owner so both grids are saved together.
	 */
	protected void saveDataSetChanges() throws DataSetException {
		owner.saveAllChanges();
	}

	protected void editingValueChanged() {
		super.editingValueChanged();
		try {
			// Buttons are refreshed only while the sheetcheck column is being edited.
			if (owner.sheetCheckColumn == getSelectedColumn()) {
				owner.enableToolBarButton(owner.curSeeked);
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	protected void onPostEditingValue(DataSet aDataSet, TableColumn fromColumn) {
		super.onPostEditingValue(aDataSet, fromColumn);
		if (fromColumn.cellId.equals("sheetcheck")) {
			try {
				// The sheet rows are tracked in sheetVector, which is passed along with the
				// dataset.
				owner.trackTotalValue(aDataSet, owner.sheetVector);
			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
	}

	protected void onRowNavigated(boolean isForward) {
		super.onRowNavigated(isForward);
		// Only the ledger table is passed; this owner's rowNavigated takes no datasets.
		owner.rowNavigated(this, owner.ldgTable);
	}

	public void focusGained(FocusEvent fe) {
		super.focusGained(fe);
		try {
			// Unlike editingValueChanged, this refresh is unconditional: any focus gain recomputes
			// the buttons from owner.curSeeked.
			owner.enableToolBarButton(owner.curSeeked);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

}
