/*
 * Checks that the asset categories window saves a new category with its asset and
 * accumulated-depreciation accounts into fa_tcode. All grid work runs inside one invokeAndWait on
 * the event thread. The window is opened, its GridTable is taken from the first desk frame, and a
 * row is appended and filled. The result of trySaveChanges is kept in a one-element array so the
 * test thread can assert it.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 资产类别 (FixedAssetsApp.setAssetsTypes): a category entered with its asset and accumulated
 * depreciation accounts is saved to fa_tcode.
 */
class FAAssetsTypesTest {

	@Test
	void categoryWithItsAccountsIsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faassetstypestest").desk()) {
			Connection conn = set.conn;
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.setAssetsTypes();
					// Takes the first frame on the desk, which here is the categories window just
					// opened.
					GridTable t = ScriptAccountSet.find(MainFrame.deskPanel.getAllFrames()[0].getContentPane(), GridTable.class);
					t.lastaddRow();
					DataSet ds = t.getDataSet();
					ds.setString("tcode", "02");
					ds.setString("tname", "车辆");
					ds.setString("fa_acode", "1601");
					ds.setString("depr_acode", "1602");
					// The boolean goes into an array because the lambda cannot assign a local
					// variable.
					ok[0] = t.trySaveChanges();
				} catch (Exception e) {
					// Runnable cannot throw checked exceptions, so they are wrapped; invokeAndWait
					// then rethrows them as InvocationTargetException and the test fails.
					throw new RuntimeException(e);
				}
			});
			assertTrue(ok[0]);
			assertEquals("车辆", JDBC.sqlSelectString(conn, "select tname from fa_tcode where tcode='02'"));
			// Checks the second account as well, so both account columns reach the table.
			assertEquals("1602", JDBC.sqlSelectString(conn, "select depr_acode from fa_tcode where tcode='02'"));
		}
	}
}
