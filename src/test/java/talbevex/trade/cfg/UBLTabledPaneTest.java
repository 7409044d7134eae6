/*
 * Sets up a fresh database in a temporary library on a hidden desk, reads the method of menu
 * command 1261 from menudef and invokes it, and finds the resulting pane on the desk. Rows are
 * then entered into the first page's data set, and each tab switch is checked against the row
 * count in ublconfig.
 */
package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Rights set up page by page (业务设置/人员业务权限(分页), UBLTabledPane.setupUBL#1651,1860): the rights
 * entered on the first page are saved when the second page is chosen; a right entered twice is not
 * saved and keeps the page.
 */
class UBLTabledPaneTest {

	@Test
	void pageLeftIsSaved(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("ubltabbedtest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			set.freshDataWindow();
			Utilities.invokeJavaX(JDBC.sqlSelectString("select method from menudef where cmdid=1261"), null);
			UBLTabledPane pane = ScriptAccountSet.findOnDesk(UBLTabledPane.class);
			assertEquals(2, pane.getTabCount());
			DataSet rights = pane.tables[0].getDataSet();
			for (String wcode : new String[] { "01", "02" }) {
				rights.insertRow(false);
				rights.setString("wcode", wcode);
				rights.setString("busicode", "C01");
				rights.setInt("flags", 2);
				rights.post();
			}
			pane.setSelectedIndex(1);
			assertEquals(1, pane.getSelectedIndex());
			// Admin rows are excluded, so this count covers only the two rights posted above.
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ublconfig where busicode='C01' and wcode<>'admin'"));
			pane.setSelectedIndex(0);
			rights.insertRow(false);
			rights.setString("wcode", "01");
			rights.setString("busicode", "C01");
			rights.post();
			pane.setSelectedIndex(1);
			// The second 01/C01 row duplicates one already saved, so the switch is refused, the
			// pane stays on page 0, and ublconfig keeps its two non-admin rows.
			assertEquals(0, pane.getSelectedIndex());
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ublconfig where wcode<>'admin'"));
		}
	}
}
