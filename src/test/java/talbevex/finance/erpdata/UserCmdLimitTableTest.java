package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.tree.TreePanel;

/**
 * 用户权限 (UserCmdLimitTable.userCommandLimit): ticking a command for a person in the 树显示权限 grid
 * and saving writes cmdlimit, and the person's function tree then keeps only that command.
 */
class UserCmdLimitTableTest {

	@Test
	void tickedCommandIsSavedAndOnlyItStaysInTheTree() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("cmdlimittest").desk()) {
			Connection conn = set.conn;
			conn.createStatement().executeUpdate("insert into bcode(bcode,bname,olimits) values('02','张三',1)");
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.idSystem = 1;
			set.config(cfg);

			UserCmdLimitTable.userCommandLimit();
			JInternalFrame f = MainFrame.deskPanel.getAllFrames()[0];
			UserCmdLimitTable table = find(f.getContentPane());
			assertNotNull(table);
			// the row of 帐套配置 (010101, command 10), column of person 02
			DataSet ds = table.getDataSet();
			for (ds.first(); ds.getInt("cmdid") != 0x10; ds.next())
				;
			table.setCellValue(table.getColumn("*{02}"), Boolean.TRUE, false);
			table.save();

			assertEquals(1, JDBC.sqlSelectInt(conn, "select flags from cmdlimit where sysid=1 and wcode='02' and cmdid=16"));
			Vector menu = TreePanel.filterMenu("02");
			Vector items = (Vector) ((Object[]) menu.elementAt(0))[0];
			assertEquals(1, items.size());
			assertEquals("帐套配置", ((Object[]) items.elementAt(0))[2]);
		}
	}

	private static UserCmdLimitTable find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof UserCmdLimitTable && ((UserCmdLimitTable) child).getColumn("*{02}") != null)
				return (UserCmdLimitTable) child;
			if (child instanceof Container) {
				UserCmdLimitTable t = find((Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
