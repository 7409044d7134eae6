// Stand-in for Borland dbSwing's TableScrollPane, written from the project's callers
// (talbevex/ERPTrade/PZDlg.java, PZXDlg.java).
package com.borland.dbswing;

import javax.swing.JScrollPane;

/**
 * Scroll pane holding a JdbTable in its viewport; the table sets its row and column headers.
 */
public class TableScrollPane extends JScrollPane {

	public TableScrollPane() {
	}
}
