package melrarix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * SQL查询 (SqlTablePanel): an update typed in the console changes the account set, and a select
 * typed next opens its rows in the grid.
 */
class SqlTablePanelTest {

	@Test
	void updateThenSelect() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("sqlconsoletest")) {
			Connection conn = set.conn;
			SqlTablePanel panel = new SqlTablePanel();
			// Both statements, split by ';' and a newline, run on one click, so 02 exists before
			// it is updated.
			panel.sqlTextArea.setText("insert into bcode(bcode,bname) values('02','销售部');\nupdate bcode set olimits=1 where bcode='02'");
			panel.queryButton.doClick();
			assertEquals(1, JDBC.sqlSelectInt(conn, "select olimits from bcode where bcode='02'"));

			panel.sqlTextArea.setText("select bcode,bname,olimits from bcode where olimits=1");
			panel.queryButton.doClick();
			assertEquals(1, panel.table.getDataSet().getRowCount());
			// trim keeps the check independent of any padding the column returns.
			assertEquals("销售部", panel.table.getDataSet().getString("bname").trim());
		}
	}
}
