package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.table.TableSaveCloseTest;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Numbering rules (menu 业务定义/编码规则, MakeCode.define): a rule entered for a table's key field —
 * a constant then a 4-digit increment — is saved to makecode and numbers the next record by it;
 * 保存 pressed in the parts grid saves the rule typed with them.
 */
class MakeCodeTest {

	/**
	 * The window's rule grid and parts grid, opened with the rules shipped for the workbench's
	 * numbers gone (they are entered anew).
	 */
	static GridTable[] open(Connection conn) throws Exception {
		// Removes any rule already kept for t_budget, so the counts below see only the parts
		// entered in the test.
		JDBC.executeSqlUpdate(conn, "delete from makecode where tblname in ('t_budget','t_contract','t_salestock')");
		MakeCode.define();
		Vector v = new Vector();
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if ("编码定义".equals(f.getTitle()))
				v.addAll(ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class));
		// The first grid found is taken as the rule grid and the second as the parts grid; a grid
		// added ahead of them in the window would shift both.
		return new GridTable[] { (GridTable) v.elementAt(0), (GridTable) v.elementAt(1) };
	}

	@Test
	void ruleEnteredNumbersTheNextRecord() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("makecodetest").database().hiddenDesk()) {
			Connection conn = set.conn;
			GridTable[] grids = open(conn);
			GridTable fields = grids[0], parts = grids[1];

			// a new row of the rule list (it lists 商品申请号's rule, cwgcode.xgcode): table and key field
			DataSet field = fields.getDataSet();
			fields.lastaddRow();
			field.setString("tblname", "t_budget");
			field.setString("keyfield", "tcode");
			// Each row holds idx, type, ndig and reltable. The constant's text goes in reltable,
			// and a null leaves reltable unset.
			Object[][] rule = { { 1, 0, 0, "PJ" }, { 2, 3, 4, null } }; // 常量 PJ, 递增 4 位
			for (Object[] r : rule) {
				parts.insertRow();
				DataSet ds = parts.getDataSet();
				ds.setInt("idx", (Integer) r[0]);
				ds.setShort("type", ((Integer) r[1]).shortValue());
				ds.setShort("ndig", ((Integer) r[2]).shortValue());
				if (r[3] != null)
					ds.setString("reltable", (String) r[3]);
				ds.post();
			}
			// Saving from the parts grid must store both part rows under the rule's table and key
			// field, so the count is 2.
			parts.saveChanges();
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from makecode where tblname='t_budget' and keyfield='tcode'"));

			// PJ0007 is already used, so the next code is the constant PJ followed by 7 + 1 padded
			// to 4 digits, which gives PJ0008.
			JDBC.executeSqlUpdate(conn, "insert into t_budget(tag,tcode) values('1','PJ0007')");
			assertEquals("PJ0008", MakeCode.generateCode("t_budget", "tcode", null));
		}
	}

	@Test
	void partsSavedInTheirGridSaveTheRuleTyped() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("makecodedetailsave").database().hiddenDesk()) {
			Connection conn = set.conn;
			GridTable[] grids = open(conn);
			GridTable fields = grids[0], parts = grids[1];

			// a new rule: 表名 typed and posted, 字段名 still in its editor when the parts grid is
			// clicked; the part row is inserted before the rule grid's focus lost posts 字段名
			fields.lastaddRow();
			TableSaveCloseTest.typePending(fields, "tblname", "t_budget");
			assertTrue(fields.postPendingValue());
			TableSaveCloseTest.typePending(fields, "keyfield", "tcode");
			// The order matters here. The part row exists before 字段名 is posted, so the save must
			// still tie the parts to the key field typed later.
			parts.insertRow();
			assertTrue(fields.postPendingValue());
			// 1 常量 TT, 2 递增 3; the second part row is still being entered
			DataSet ds = parts.getDataSet();
			ds.setInt("idx", 1);
			ds.setShort("type", (short) 0);
			ds.setString("reltable", "TT");
			ds.post();
			parts.insertRow();
			ds.setInt("idx", 2);
			ds.setShort("type", (short) 3);
			// The second part is left unposted; the count of 2 shows that 保存 posts it before
			// saving.
			ds.setShort("ndig", (short) 3);
			// 保存 on the tool bar while the parts grid has the focus
			parts.save();

			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from makecode where tblname='t_budget' and keyfield='tcode'"));
			// No part row may be saved before 字段名 reached the rule.
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from makecode where keyfield is null"));
			// closing the window does not ask to save
			assertFalse(fields.isSaveable());
			// Constant TT plus a 3-digit increment gives TT001 as the expected first code.
			assertEquals("TT001", MakeCode.generateCode("t_budget", "tcode", null));
		}
	}
}
