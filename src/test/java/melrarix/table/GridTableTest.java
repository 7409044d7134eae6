package melrarix.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpa.ErpApp;
import talbevex.finance.erpa.ErpGeneralLdgTable;
import talbevex.finance.erpdata.ScriptAccountSet;
import talbevex.trade.cfg.MakeCode;

/**
 * A GridTable over a query of an H2 table shows its rows; a value typed into a cell is posted
 * and saveChanges writes it back to the table.
 */
public class GridTableTest {

	/** A window table as the ERP windows make them: its own columns over a query. */
	static class GoodsTable extends GridTable {
		GoodsTable() {
			setDatasetTablename("goods");
			setDatasetQuery("select id, name from goods order by id");
			addColumns(new String[] {"id", "name"}, new String[] {"编号", "名称"});
			setSaveChangesOnPerRow(true);
		}
	}

	@Test
	void showsRowsAndSavesEditedValue() throws Exception {
		// lower-case names, as SQL Server matches them: DataWindow finds the key "id" of "goods"
		// through the JDBC metadata
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:gridtable;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table goods(id int primary key, name varchar(20))");
				st.execute("insert into goods values(1,'apple'),(2,'pear')");
			}
			GoodsTable table = new GoodsTable();
			table.openQueryDataSet(new DataWindow(con), false);

			// the rows and the bound columns
			assertEquals(2, table.getRowCount());
			assertEquals("名称", table.getColumn("name").displayCaption);
			assertEquals("apple", table.getCellDisplayValue(0, "name").toString().trim());
			assertEquals("pear", table.getCellDisplayValue(1, "name").toString().trim());

			// edit the name of row 2 through the cell editor
			table.getDataSet().goToRow(1);
			table.colSelected = 1;
			assertTrue(table.startEdit(null));
			table.textField.setText("plum");
			assertTrue(table.postPendingValue());
			assertEquals("plum", table.getCellDisplayValue(1, "name").toString().trim());
			assertTrue(table.isSaveable());

			assertTrue(table.trySaveChanges());
			assertTrue(!table.isSaveable());
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("select name from goods where id = 2")) {
				assertTrue(rs.next());
				assertEquals("plum", rs.getString(1).trim());
			}
		}
	}

	@Test
	void blankRowAddedPastTheLastIsDropped() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:gridtable2;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table goods(id int primary key, name varchar(20))");
				st.execute("insert into goods values(1,'apple')");
			}
			GoodsTable table = new GoodsTable();
			table.openQueryDataSet(new DataWindow(con), false);

			// Down on the last row adds a row; Up leaves it untouched: it goes again
			table.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
			assertEquals(2, table.getRowCount());
			table.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
			assertEquals(1, table.getRowCount());
			assertTrue(table.trySaveChanges());
		}
	}

	/** The combo variant of the aid inputer: a mouse press writes its selected item into the cell. */
	@Test
	void comboAidInputerWritesSelectedItem() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:gridtable3;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table goods(id int primary key, name varchar(20))");
				st.execute("insert into goods values(1,'apple'),(2,'pear')");
			}
			GoodsTable table = new GoodsTable();
			table.openQueryDataSet(new DataWindow(con), false);
			table.getDataSet().goToRow(1);
			table.colSelected = 1;

			PopupListAidInputerx combo = new PopupListAidInputerx();
			combo.addItems(new String[] {"plum", "fig"}, "fig");
			combo.setTable(table);
			combo.mousePressed(new MouseEvent(combo, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false));
			assertEquals("fig", table.getCellDisplayValue(1, "name").toString().trim());
		}
	}

	static ErpGeneralLdgTable findLedger(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof ErpGeneralLdgTable)
				return (ErpGeneralLdgTable) k;
			ErpGeneralLdgTable t = k instanceof Container ? findLedger((Container) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}

	/** 总帐查询 with no matching balance: its detail grid, not yet initialised, paints and returns. */
	@Test
	void ledgerGridWithoutRowsPaints() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("gridtableledger").accounting(1, "admin").hiddenDesk()) {
			String[] codes = new String[40];
			java.util.Arrays.fill(codes, "%");
			codes[0] = "9999";
			ErpGeneralLdgTable.queryGeneralLdg(set.conn, 2026, 12, 12, "a", codes, 1, 8);
			ErpGeneralLdgTable ledger = findLedger(MainFrame.deskPanel);
			assertEquals(0, ledger.getRowCount());
			assertTrue(ledger.rowHeight > 0);
			ledger.setSize(400, 300);
			BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			ledger.paint(image.getGraphics());
		}
	}

	/** 操作员: the department picked in 编号 fills in its name (BGridTable splits the "code:name" picked). */
	@Test
	void pickedCodeFillsTheOperatorsName() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("gridtablepick").accounting(1, "admin").desk()) {
			Table[] t = new Table[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpApp.setupUser();
					t[0] = ScriptAccountSet.findOnDesk(ErpApp.BGridTable.class);
					t[0].lastaddRow();
					t[0].colSelected = 0;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Thread answer = ScriptAccountSet.answerLater("选择", d -> ScriptAccountSet.find(d.getContentPane(), "确定").doClick());
			SwingUtilities.invokeAndWait(() -> t[0].doAidInput(0, null));
			answer.join(10000);
			// the first department listed: the set's own 01 管理部
			assertEquals("01", t[0].getDataSet().getString("usercode"));
			assertEquals("管理部", t[0].getDataSet().getString("username"));
		}
	}

	/**
	 * 编码规则: parts of a rule edited, then a new rule added: the parts are saved under their rule
	 * when its row is left, and the new rule's parts under it; a rule deleted takes its parts.
	 */
	@Test
	void partsStayWithTheirRule() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("gridtablemakecode").database().hiddenDesk()) {
			MakeCode.define();
			GridTable rules = null, parts = null;
			for (javax.swing.JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("编码定义".equals(f.getTitle())) {
					rules = ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class).get(0);
					parts = ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class).get(1);
				}
			DataSet rule = rules.getDataSet();
			for (rule.first(); !"xgcode".equals(rule.getString("keyfield")); rule.next())
				;
			// the increment of cwgcode.xgcode takes 5 digits
			parts.getDataSet().goToRow(1);
			TableSaveCloseTest.type(parts, "ndig", "5");
			rules.lastaddRow();
			int partsShown = parts.getRowCount();
			rule.setString("tblname", "t_test");
			rule.setString("keyfield", "tcode");
			parts.insertRow();
			parts.getDataSet().setInt("idx", 1);
			parts.getDataSet().setShort("type", (short) 0);
			parts.getDataSet().setString("reltable", "T");
			rules.save();
			assertEquals(0, partsShown);
			assertEquals(5, JDBC.sqlSelectInt(set.conn, "select ndig from makecode where tblname='cwgcode' and idx=2"));
			assertEquals(2, JDBC.sqlSelectInt(set.conn, "select count(*) from makecode where keyfield='xgcode'"));
			assertEquals("T", JDBC.sqlSelectString(set.conn, "select reltable from makecode where tblname='t_test' and keyfield='tcode'"));
			// the rule deleted takes its parts with it (a rule entered again under its name took them)
			for (rule.first(); !"xgcode".equals(rule.getString("keyfield")); rule.next())
				;
			rules.doDeleteRow();
			assertEquals(0, JDBC.sqlSelectInt(set.conn, "select count(*) from makecode where keyfield='xgcode'"));
			assertEquals(1, JDBC.sqlSelectInt(set.conn, "select count(*) from makecode where tblname='t_test'"));
		}
	}
}
