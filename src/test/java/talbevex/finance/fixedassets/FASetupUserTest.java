/*
 * Checks that the operators window saves users when ErpPubl.database is null, as in a session of
 * system 04. The global is saved, set to null before installing and put back when the set closes.
 * On the event thread the window is opened and two rows are appended, filled and posted, then one
 * saveChanges writes them. The users count must rise by exactly two.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.sql.dataset.Database;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 操作员 (FixedAssetsApp.setupUser) in a session of system 04, which never loads ErpApp and so
 * finds no ErpPubl.database: two operators are entered and saved.
 */
class FASetupUserTest {

	@Test
	void operatorsAreSavedWithoutTheAccountingsLogin() throws Exception {
		// Saved so the onClose hook can restore whatever another test left in the global.
		Database old = ErpPubl.database;
		ErpPubl.database = null;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("fasetupusertest").workSpace().desk()
				.onClose(() -> ErpPubl.database = old)) {
			// The count is taken first because the installed set may already hold users.
			int before = JDBC.sqlSelectInt(set.conn, "select count(*) from users");
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.setupUser();
					GridTable t = ScriptAccountSet.findOnDesk(GridTable.class);
					DataSet ds = t.getDataSet();
					for (String[] user : new String[][] { { "01", "张三" }, { "02", "李四" } }) {
						t.lastaddRow();
						ds.setString("usercode", user[0]);
						ds.setString("username", user[1]);
						// Each row is posted before the next lastaddRow, so both rows are in the
						// data set when it is saved.
						ds.post();
					}
					// One save writes both posted rows.
					t.saveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals(before + 2, JDBC.sqlSelectInt(set.conn, "select count(*) from users"));
			// The second user's name, read back by its code, shows that both rows were stored.
			assertEquals("李四", JDBC.sqlSelectString(set.conn, "select username from users where usercode='02'"));
		}
	}
}
