// Stand-in for Borland dbSwing's DBDisposeMonitor, written from the project's callers
// (talbevex/ERPTrade/PZDlg.java only creates one and never uses it).
package com.borland.dbswing;

/**
 * Dispose monitor of a dbSwing form; the project only creates it.
 */
public class DBDisposeMonitor {

	/**
	 * This stub does nothing, unlike dbSwing's DBDisposeMonitor, which closes the data sets of a
	 * container when that container is disposed.
	 */
	public DBDisposeMonitor() {
	}
}
