/*
 * Checks data-copy rules in two ways. The first test opens the rule window from its menu command
 * and enters a rule row and two field rows through the grids. It saves, then closes every desk
 * frame and reopens the window to count each rule's fields. The second test writes a rule straight
 * into tbldatcpdef and tblfldcpdef, runs TableRecordCopy.tableDataCopy, and checks that only the
 * row matching the rule's filter reaches s_hvoucher. fieldsOf relies on the field grid showing the
 * rows of the rule grid's current row.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 数据复制定义 (业务定义 of 贸易业务, TableRecordCopy.tableDataCopyDefine): a copy rule entered with two
 * fields (the first added by a click past the last row, its 序号 typed) is saved and shows again
 * with its fields, as the shipped rules show theirs.
 */
class TableRecordCopyTest {

	@Test
	void ruleEnteredIsSavedAndShown(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("tblcopydef").libraryPath(lib.toString()).database().hiddenDesk()) {
			// The window is opened by the method string stored for the menu entry, as the menu
			// itself would open it.
			String method = JDBC.sqlSelectString(set.conn, "select method from menudef where name='数据复制定义'");
			Utilities.invokeJavaX(method, null);
			GridTable rule = DocDeliveryTest.grid("tbldatcpdef"), fields = DocDeliveryTest.grid("tblfldcpdef");
			// New rule 900 for sysid 7, copying t_contract into itself, with a filter that holds
			// the %合同号 macro.
			rule.lastaddRow();
			rule.getDataSet().setInt("sysid", 7);
			rule.getDataSet().setInt("id", 900);
			rule.getDataSet().setString("tblname", "t_contract");
			rule.getDataSet().setString("fromtbl", "t_contract");
			rule.getDataSet().setString("filter", "hcode='%合同号'");
			// a click past the last field row adds one; what is typed goes to its first shown column, 序号
			fields.setSize(400, 300);
			// The y value topFixedRows × rowHeight + 1 is the first pixel below the header rows,
			// which is past the last row while the grid is empty.
			fields.mousePressed(new MouseEvent(fields, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_MASK, 200,
					fields.getTopFixedRows() * fields.rowHeight + 1, 1, false));
			// Typing '1' starts the editor on the first shown column, 序号.
			fields.keyPressed(new KeyEvent(fields, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_1, '1'));
			assertTrue(fields.postPendingValue());
			for (String[] r : new String[][] { { "hcode", "'ERPL:\"%合同号-2\"'" }, { "s_tatus", "10" } }) {
				// On the first pass the row added by the click has no fldname, so it is filled in
				// place; on the second pass fldname is hcode, so a row is appended, giving the two
				// rows counted below.
				if (fields.getDataSet().getString("fldname") != null)
					fields.lastaddRow();
				fields.getDataSet().setString("fldname", r[0]);
				fields.getDataSet().setString("replaceby", r[1]);
			}
			// Saving from the rule grid writes the rule together with its field rows.
			rule.saveChanges();
			assertEquals(2, JDBC.sqlSelectInt(set.conn, "select count(*) from tblfldcpdef where id=900"));
			assertEquals(1, JDBC.sqlSelectInt(set.conn, "select idx from tblfldcpdef where id=900 and fldname='hcode'"));

			// Disposing every frame lets the reopened window be found instead of the old one.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				f.dispose();
			Utilities.invokeJavaX(method, null);
			assertEquals(2, fieldsOf(630)); // a shipped rule (复制合同)
			assertEquals(2, fieldsOf(900));
		}
	}

	@Test
	void ruleWithoutMacrosCopiesOnlyTheRowsOfItsFilter() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("tblcopyfilter").database()) {
			// Two contracts; the filter hcode='H001' matches only the first.
			JDBC.executeSqlUpdate(set.conn, "insert into t_contract(tag,hcode,ccode,s_tatus) values('1001','H001','C01','20')");
			JDBC.executeSqlUpdate(set.conn, "insert into t_contract(tag,hcode,ccode,s_tatus) values('1002','H002','C02','20')");
			JDBC.executeSqlUpdate(set.conn, "insert into tbldatcpdef(id,tblname,fromtbl,flags,filter,nocopyflds,sysid) values(901,'s_hvoucher','t_contract',1,'hcode=''H001''','demo',7)");
			// Copies get s_tatus replaced by the literal 10.
			JDBC.executeSqlUpdate(set.conn, "insert into tblfldcpdef(id,fldname,srcfld,replaceby,sysid) values(901,'s_tatus',null,'10',7)");
			assertEquals(901, TableRecordCopy.tableDataCopy(901, null, null, true));
			// One row, not two, shows that the filter was applied.
			assertEquals(1, JDBC.sqlSelectInt(set.conn, "select count(*) from s_hvoucher"));
			assertEquals("H001", JDBC.sqlSelectString(set.conn, "select hcode from s_hvoucher"));
		}
	}

	/**
	 * getInt("id") is tested before each goToRow, so a current row already on the rule returns at
	 * once; otherwise rows 0, 1, 2… are visited in turn.
	 */
	private static int fieldsOf(int id) {
		GridTable rule = DocDeliveryTest.grid("tbldatcpdef");
		for (int r = 0; rule.getDataSet().getInt("id") != id; r++)
			rule.getDataSet().goToRow(r);
		return DocDeliveryTest.grid("tblfldcpdef").getDataSet().getRowCount();
	}
}
