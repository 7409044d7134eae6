package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Opening balances (期初余额, 年初数) on an account set built from the scripts: a balance typed for
 * each of two accounts is saved as the year-start row when the next account is chosen, and the
 * check (审核 on the tool bar) finds the opening balances balanced.
 */
public class ErpSetBalanceTest {

	static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	static final List<String> dialogs = new ArrayList<>();

	static String text(java.awt.Container c) {
		StringBuilder sb = new StringBuilder();
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof javax.swing.JLabel)
				sb.append(((javax.swing.JLabel) k).getText());
			else if (k instanceof javax.swing.text.JTextComponent)
				sb.append(((javax.swing.text.JTextComponent) k).getText());
			if (k instanceof java.awt.Container)
				sb.append(text((java.awt.Container) k));
		}
		return sb.toString();
	}

	/** selects the tree node of the account code, as a click on it does */
	static void select(ErpSetBalance balance, String acode) {
		for (int i = 0; i < balance.jTree.getRowCount(); i++)
			balance.jTree.expandRow(i);
		for (int i = 0; i < balance.jTree.getRowCount(); i++) {
			TreePath p = balance.jTree.getPathForRow(i);
			if (((DefaultMutableTreeNode) p.getLastPathComponent()).toString().startsWith(acode + ":")) {
				balance.jTree.setSelectionPath(p);
				return;
			}
		}
		throw new IllegalArgumentException(acode);
	}

	@Test
	void yearStartBalancesSavedAndChecked() throws Exception {
		Connection old = JDBC.defaultJdbcConnection;
		Database oldDatabase = ErpPubl.database, oldConfigDatabase = ErpdataConfig.database;
		javax.swing.Timer timer = null;
		try (Connection conn = ScriptAccountSet.create("erpsetbalance")) {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig config = new ErpdataConfig();
			config.idSystem = 1;
			config.curUserCode = "admin";
			config.userName = "admin";
			ErpdataConfig.currentConfig = config;
			ErpConfig.curUserLimits = 65535;
			java.util.Arrays.fill(ErpPubl.shareTblDataSet, null);
			ErpPubl.database = new Database(conn);
			ErpdataConfig.database = ErpPubl.database;
			quararo.MainApp.loadAppProperties();
			quararo.MainApp.updateAppOptions(0);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values(?,?,?,?,?,?)", "100201", "工行", 1, 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
			timer = new javax.swing.Timer(300, e -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						dialogs.add(text(((JDialog) w).getContentPane()));
						w.dispose();
					}
			});
			timer.start();
			// what setBalance builds after its dialog, with 年初数 ticked (month 0)
			Object[][] bfield = JDBC.sqlSelect3(conn,
					"select fldid,fieldname,dispname,property,nullacode,flags,codelen from bfield order by fldid");
			ErpSetBalance[] b = new ErpSetBalance[1];
			SwingUtilities.invokeAndWait(() -> {
				b[0] = new ErpSetBalance(2026, 0, bfield, null, "*");
				select(b[0], "6001");
				DataSet ds = b[0].getDataSet();
				b[0].lastaddRow();
				ds.setBigDecimal("rmbbalance", new BigDecimal("5000"));
				ds.post();
				select(b[0], "100201");
				ds.insertRow(false);
				ds.setBigDecimal("rmbbalance", new BigDecimal("5000"));
				ds.post();
				select(b[0], "6001");
			});
			Object[][] rows = JDBC.sqlSelect3(conn, "select acode,year,month,rmbbalance from balance order by acode");
			assertEquals(2, rows.length);
			assertEquals("100201", rows[0][0]);
			assertEquals(2026, ((Number) rows[0][1]).intValue());
			assertEquals(0, ((Number) rows[0][2]).intValue());
			assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) rows[1][3]));

			SwingUtilities.invokeAndWait(() -> b[0].actionPerformed(new ActionEvent(b[0], 0, "check")));
			Thread.sleep(800);
			assertTrue(dialogs.toString().contains("余额表检查正确"), dialogs.toString());
		} finally {
			if (timer != null)
				timer.stop();
			JDBC.defaultJdbcConnection = old;
			// later tests must not find this account set's closed connection or its code tables
			ErpPubl.database = oldDatabase;
			ErpdataConfig.database = oldConfigDatabase;
			java.util.Arrays.fill(ErpPubl.shareTblDataSet, null);
		}
	}
}
