package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 资产类别 (FixedAssetsApp.setAssetsTypes): a category entered with its asset and accumulated
 * depreciation accounts is saved to fa_tcode.
 */
class FAAssetsTypesTest {

	@Test
	void categoryWithItsAccountsIsSaved() throws Exception {
		Connection conn = ScriptAccountSet.create("faassetstypestest");
		Connection saved = JDBC.defaultJdbcConnection;
		JDBC.defaultJdbcConnection = conn;
		JMDIDesktopPane oldDesk = MainFrame.deskPanel;
		JFrame frame = new JFrame();
		MainFrame.deskPanel = new JMDIDesktopPane();
		frame.getContentPane().add(MainFrame.deskPanel);
		frame.setSize(800, 600);
		frame.setVisible(true);
		try {
			boolean[] ok = new boolean[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.setAssetsTypes();
					GridTable t = (GridTable) find(MainFrame.deskPanel.getAllFrames()[0].getContentPane());
					t.lastaddRow();
					DataSet ds = t.getDataSet();
					ds.setString("tcode", "02");
					ds.setString("tname", "车辆");
					ds.setString("fa_acode", "1601");
					ds.setString("depr_acode", "1602");
					ok[0] = t.trySaveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(ok[0]);
			assertEquals("车辆", JDBC.sqlSelectString(conn, "select tname from fa_tcode where tcode='02'"));
			assertEquals("1602", JDBC.sqlSelectString(conn, "select depr_acode from fa_tcode where tcode='02'"));
		} finally {
			JDBC.defaultJdbcConnection = saved;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static Component find(Container c) {
		for (Component x : c.getComponents()) {
			if (x instanceof GridTable)
				return x;
			if (x instanceof Container) {
				Component t = find((Container) x);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
