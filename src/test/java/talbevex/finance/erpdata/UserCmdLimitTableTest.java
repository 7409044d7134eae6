/*
 * Checks the user rights grid against cmdlimit and the person's filtered function tree. Each test
 * installs an account set with a desk, adds person 02, sets the system id in the config, opens the
 * grid and locates it inside the first desk frame. Rights are set either by a grid tick or through
 * the aid dialog, then saved and read back through SQL. The first test also checks the menu that
 * filterMenu returns.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.Component;
import java.awt.Container;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JInternalFrame;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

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
			// Person 02 must exist in bcode before the grid opens, because find looks for a table
			// that already has the *{02} column.
			conn.createStatement().executeUpdate("insert into bcode(bcode,bname,olimits) values('02','张三',1)");
			ErpdataConfig cfg = new ErpdataConfig();
			// The system id set here is the sysid the cmdlimit query later filters on.
			cfg.idSystem = 1;
			set.config(cfg);

			UserCmdLimitTable.userCommandLimit();
			JInternalFrame f = MainFrame.deskPanel.getAllFrames()[0];
			UserCmdLimitTable table = find(f.getContentPane());
			assertNotNull(table);
			// the row of 帐套配置 (010101, command 10), column of person 02
			DataSet ds = table.getDataSet();
			// The loop leaves the data set's current row on command 0x10, so the setCellValue
			// below ticks that row. 0x10 is the cmdid=16 in the query further down.
			for (ds.first(); ds.getInt("cmdid") != 0x10; ds.next())
				;
			table.setCellValue(table.getColumn("*{02}"), Boolean.TRUE, false);
			table.save();

			assertEquals(1, JDBC.sqlSelectInt(conn, "select flags from cmdlimit where sysid=1 and wcode='02' and cmdid=16"));
			// The first element of the menu holds the item list at index 0. Index 2 of each item
			// is its label, so one item labelled 帐套配置 shows the other commands were filtered out.
			Vector menu = TreePanel.filterMenu("02");
			Vector items = (Vector) ((Object[]) menu.elementAt(0))[0];
			assertEquals(1, items.size());
			assertEquals("帐套配置", ((Object[]) items.elementAt(0))[2]);
		}
	}

	@Test
	void rightSetThroughAidInputHoldsForTheTradeSystem() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("cmdlimitaid").desk()) {
			set.conn.createStatement().executeUpdate("insert into bcode(bcode,bname,olimits,wcode) values('02','张三',1,'02')");
			ErpdataConfig cfg = new ErpdataConfig();
			// System id 7 selects the trade system, whose sysid the final query checks.
			cfg.idSystem = 7;
			set.config(cfg);
			UserCmdLimitTable.userCommandLimit();
			UserCmdLimitTable table = find(MainFrame.deskPanel.getAllFrames()[0].getContentPane());

			// 操作权限设置: person 02 and 修改口令 (070120, command 0x130), 全设置, 退出
			Thread job = ScriptAccountSet.start(() -> table.doAidInput(0, null));
			ScriptAccountSet.answer(d -> {
				java.util.List<JTree> trees = ScriptAccountSet.collect(d.getContentPane(), JTree.class);
				trees.get(0).setSelectionPath(path(trees.get(0), "02:张三"));
				trees.get(1).setSelectionPath(path(trees.get(1), "修改口令"));
				ScriptAccountSet.find(d.getContentPane(), "全设置").doClick();
				ScriptAccountSet.find(d.getContentPane(), "退出").doClick();
			});
			job.join(10000);
			DataSet ds = table.getDataSet();
			// The loop moves the cursor onto the 0x130 row so the cell read below is for that
			// command.
			for (ds.first(); ds.getInt("cmdid") != 0x130; ds.next())
				;
			assertEquals(Boolean.TRUE, table.getCellValue(-1, "*{02}"));

			// saved with a tick set in the grid (帐套配置, command 0x10)
			for (ds.first(); ds.getInt("cmdid") != 0x10; ds.next())
				;
			// A grid tick is made before save, so the save carries a grid change as well as the
			// right from the aid dialog. The query then checks 304, which is 0x130 in decimal.
			table.setCellValue(table.getColumn("*{02}"), Boolean.TRUE, false);
			table.save();
			assertEquals(1, JDBC.sqlSelectInt(set.conn, "select flags from cmdlimit where sysid=7 and wcode='02' and cmdid=304"));
		}
	}

	/** The path to the node of that label. */
	private static TreePath path(JTree tree, String label) {
		// The depth-first walk returns the first node whose text equals the label. It returns null
		// when none matches, and setSelectionPath then receives null.
		for (java.util.Enumeration e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
			if (label.equals(n.toString()))
				return new TreePath(n.getPath());
		}
		return null;
	}

	private static UserCmdLimitTable find(Container c) {
		for (Component child : c.getComponents()) {
			// A table only matches once it has the *{02} column, so other UserCmdLimitTable
			// instances in the frame are passed over.
			if (child instanceof UserCmdLimitTable && ((UserCmdLimitTable) child).getColumn("*{02}") != null)
				return (UserCmdLimitTable) child;
			if (child instanceof Container) {
				// The search recurses depth-first and returns the first match, or null if no
				// nested container has one.
				UserCmdLimitTable t = find((Container) child);
				if (t != null)
					return t;
			}
		}
		return null;
	}
}
