package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Opening balances (期初余额, 年初数) on an account set built from the scripts: a balance typed for
 * each of two accounts is saved as the year-start row when the next account is chosen, and the
 * check (审核 on the tool bar) finds the opening balances balanced.
 */
public class ErpSetBalanceTest {

	/**
	 * Collects the texts of the dialogs closeDialogs closes. It is static, so it is shared by
	 * every test of the class.
	 */
	static final List<String> dialogs = new ArrayList<>();

	/** selects the tree node of the account code, as a click on it does */
	static void select(ErpSetBalance balance, String acode) {
		// Expanding first turns every node into a row. The count grows as rows open, so the loop
		// rereads getRowCount on each pass.
		for (int i = 0; i < balance.jTree.getRowCount(); i++)
			balance.jTree.expandRow(i);
		for (int i = 0; i < balance.jTree.getRowCount(); i++) {
			TreePath p = balance.jTree.getPathForRow(i);
			// Nodes read "code:name". The colon keeps a code from matching a longer code that
			// starts with it.
			if (((DefaultMutableTreeNode) p.getLastPathComponent()).toString().startsWith(acode + ":")) {
				balance.jTree.setSelectionPath(p);
				return;
			}
		}
		// An unknown code stops the test rather than typing into another account.
		throw new IllegalArgumentException(acode);
	}

	@Test
	void yearStartBalancesSavedAndChecked() throws Exception {
		javax.swing.Timer timer = null;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsetbalance").accounting(1, "admin")) {
			Connection conn = set.conn;
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values(?,?,?,?,?,?)", "100201", "工行", 1, 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
			// The timer closes the dialogs as they appear. It is stopped in finally.
			timer = ScriptAccountSet.closeDialogs(dialogs, false);
			// what setBalance builds after its dialog, with 年初数 ticked (month 0)
			Object[][] bfield = JDBC.sqlSelect3(conn,
					"select fldid,fieldname,dispname,property,nullacode,flags,codelen from bfield order by fldid");
			ErpSetBalance[] b = new ErpSetBalance[1];
			SwingUtilities.invokeAndWait(() -> {
				// Built on the event thread, as Swing components must be. Month 0 is the year
				// start.
				b[0] = new ErpSetBalance(2026, 0, bfield, null, "*");
				select(b[0], "6001");
				DataSet ds = b[0].getDataSet();
				// Opens the first row, for 6001.
				b[0].lastaddRow();
				ds.setBigDecimal("rmbbalance", new BigDecimal("5000"));
				ds.post();
				// Choosing the next account is what saves 6001's typed row to balance.
				select(b[0], "100201");
				ds.insertRow(false);
				ds.setBigDecimal("rmbbalance", new BigDecimal("5000"));
				ds.post();
				// Going back to 6001 saves 100201's row. Without it, balance would hold a single
				// row.
				select(b[0], "6001");
			});
			Object[][] rows = JDBC.sqlSelect3(conn, "select acode,year,month,rmbbalance from balance order by acode");
			assertEquals(2, rows.length);
			assertEquals("100201", rows[0][0]);
			assertEquals(2026, ((Number) rows[0][1]).intValue());
			assertEquals(0, ((Number) rows[0][2]).intValue());
			// Ordered by acode, rows[1] is 6001. 5000 on the debit account and 5000 on the credit
			// account is what lets the check below find them balanced.
			assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) rows[1][3]));

			SwingUtilities.invokeAndWait(() -> b[0].actionPerformed(new ActionEvent(b[0], 0, "check")));
			// The check's message comes in a dialog. The sleep lets the timer close it and record
			// its text.
			Thread.sleep(800);
			assertTrue(dialogs.toString().contains("余额表检查正确"), dialogs.toString());
		} finally {
			if (timer != null)
				timer.stop();
		}
	}
}
