package melrarix.table;

import melrarix.awt.DialogPanel;
import melrarix.util.Message;

/**
 * Dialog panel editing the rows of one Table; on exit it offers to save the table's unsaved
 * changes.
 */
public class TableDialogPanel extends DialogPanel {
	protected Table table;

	public TableDialogPanel(Table table) {
		this.table = table;
	}

	/**
	 * Posts the pending cell value; with unsaved data asks whether to save (yes saves, no leaves
	 * without saving, cancel stays in the dialog).
	 */
	protected boolean onExit(int i) {
		// The pending edit is posted first so isSaveable sees it.
		table.postPendingValue();
		if (!table.isSaveable()) {
			return super.onExit(i);
		}
		// 0 saves, 1 leaves without saving, any other answer stays in the dialog.
		int res = Message.showQuestionDialog("存盘确认", "数据未存盘,\n是否存盘?\n");
		if (res == 0) {
			try {
				table.save();
			} catch (Exception ex) {
				Message.showInformationDialog("数据存盘", "数据存盘失败:\n" + ex.getMessage());
				// A failed save keeps the dialog open.
				return false;
			}
			// If data is still unsaved after the save, the dialog stays.
			return !table.isSaveable() && super.onExit(i);
		}
		return res == 1 && super.onExit(i);
	}
}
