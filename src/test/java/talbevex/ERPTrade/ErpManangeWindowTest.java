package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.treetable.RecordModel;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The workbench (tree 1000) on an account set built from the scripts: a project made as 新建项目
 * makes it, then listed by the tree and given its window description (datawin P01).
 */
class ErpManangeWindowTest {

	@Test
	void newProjectIsListedByTheTreeAndGetsItsWindow() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		// The tree's own rows are checked under an empty userPcode.
		cfg.userPcode = "";
		// the tree shows its progress bar on the desktop
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdworkbench").config(cfg).desk()) {
			Connection conn = set.conn;

			ErpManangeWindow window = new ErpManangeWindow();
			// The static arg names tree 1000 before the dialog and the tree use it.
			ErpManangeWindow.arg = "1000";
			// the 新建项目 dialog as confirmed with its first type and its generated number
			ErpManangeWindow.TradeNewDialog dlg = new ErpManangeWindow.TradeNewDialog(window, "项目", null, null, "项目");
			// true means the dialog accepted its first type and generated number.
			assertTrue(dlg.onOkExit());
			// insertHashtable runs before insertRecord, which is passed the static macro table.
			window.insertHashtable("t_budget", dlg);
			ErpManangeWindow.insertRecord("t_budget", ErpManangeWindow.macro);

			Object[][] row = JDBC.sqlSelect3(conn, "select tcode,dwid,s_tatus from t_budget");
			assertEquals(1, row.length);
			assertEquals(dlg.tcode, row[0][0]);
			assertEquals("P01", row[0][1]);
			// A new project starts at status 10 with window P01.
			assertEquals("10", row[0][2]);

			// the tree: columns of deftreeinfo 1000, the project under the root
			assertEquals("项目", RecordModel.initCaption(1000));
			RecordModel model = new RecordModel(1000, ErpManangeWindow.macro);
			// Column 0 holds the node type, column 1 the code and column 3 the status, as checked
			// below.
			assertEquals(4, model.getColumnCount());
			Object root = model.getRoot();
			assertEquals(1, model.getChildCount(root));
			Object project = model.getChild(root, 0);
			assertEquals("项目", model.getValueAt(project, 0));
			assertEquals(dlg.tcode, model.getValueAt(project, 1));
			assertEquals("10", model.getValueAt(project, 3));

			// clicking it loads the project's window description and the node's macros, a script
			// macro (type REPL, as the tree editor ErpTree stores it) by running its script
			JDBC.executeSqlUpdate(conn, "insert into deftreemacro(id,idx,name,type,namevalue) values(1001,1,'PM','REPL','var PM\nPM = \"admin\"\n')");
			assertTrue(window.parseTreeMacro("t_budget", "项目", "tcode ='" + dlg.tcode + "'"));
			assertTrue(((String) ErpManangeWindow.defaultValues.get("DWDESC")).startsWith("<TITLE> 项目 <DESC> 6001"));
			// remove both checks the value and clears PM from the static macro table, so it does
			// not carry into other tests.
			assertEquals("admin", ErpManangeWindow.macro.remove("PM"));
		}
	}
}
