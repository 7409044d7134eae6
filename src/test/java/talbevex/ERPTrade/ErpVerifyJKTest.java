/*
 * Tests the import verification form window opened from tree node 1387, and a refused save of a
 * number range. The first test seeds two unused forms and two finished sales documents, then
 * drives the window's grids in order: it gives a form its user on grid 0, types a document number
 * on grid 1 and checks on grid 3. Each step's effect is read back from v_verifymanage or from the
 * grids' data sets. Both tests change statics (VerifyMTable.vno, ErpVerifyJK.updaterecord), and
 * onClose puts them back.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 进口核销单管理 (tree node 1387): a form given its user becomes used (06) and offers his finished
 * sales documents; a document number may also be typed, and brings its contract (copy 2018);
 * 货体核销 marks a form verified (08).
 */
class ErpVerifyJKTest {

	@Test
	void importFormIsUsedThenVerified() throws Exception {
		// The current user is admin, the same code the seeded forms carry in dcode.
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdverifyjk").config(cfg)
				.onClose(() -> ErpVerifyJK.VerifyMTable.vno = null)) {
			Connection conn = set.conn;
			// Both forms start at status 04. Form 2 must still be 04 at the end, which shows that
			// the status changes touch only the form that was edited.
			JDBC.executeSqlUpdate("insert into v_verifymanage(tag,hxdcode,hxdtype,s_tatus,dcode) values(1,'000000021','2','04','admin')");
			JDBC.executeSqlUpdate("insert into v_verifymanage(tag,hxdcode,hxdtype,s_tatus,dcode) values(2,'000000022','2','04','admin')");
			// Both documents are finished (92) and belong to users W1 and W2, so giving form 1 the
			// user W1 should offer only XS01.
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,bcode,s_tatus) values('1','XS01','HT01','W1','92')");
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,bcode,s_tatus) values('2','XS02','HT02','W2','92')");

			ErpManangeWindowX.showWindowx("1387");
			Table[] tables = ErpManangeWindowX.erpManangeWindow.getDesgn().desgntable;
			// The later steps use grid 0 as the forms, grid 1 as the documents and grid 3 as the
			// verification grid, so the grid count and types are pinned first.
			assertEquals(4, tables.length);
			assertTrue(tables[0] instanceof ErpVerifyJK.VerifyMTable);
			assertTrue(tables[3] instanceof ErpVerifyJK.VerifyMHXTable);

			DataSet forms = tables[0].getDataSet();
			assertEquals(2, forms.getRowCount());
			// Setting the value alone runs no table logic. The handler is called explicitly, as
			// the grid would call it after an edit, and post plus saveChanges write the row
			// through so the status can be read from the database.
			forms.setString("bcode", "W1");
			((ErpVerifyJK.VerifyMTable) tables[0]).onPostEditingValue(forms, tables[0].getColumn("bcode"));
			forms.post();
			forms.saveChanges();
			assertEquals("06", JDBC.sqlSelectString(conn, "select s_tatus from v_verifymanage where tag=1"));
			// vno is a static array filled by the handler; onClose resets it to null.
			assertEquals("XS01", ErpVerifyJK.VerifyMTable.vno[0]);

			// a number not in the list, typed into the document column of a new row
			ErpVerifyJK.VerifyITable docs = (ErpVerifyJK.VerifyITable) tables[1];
			// A new row is appended, column 0 (the document column) is selected, and a key press
			// opens the cell editor as typing would.
			docs.getDataSet().insertRow(false);
			docs.colSelected = 0;
			assertTrue(docs.startEdit(new KeyEvent(docs, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_X, 'X')));
			((JTextField) docs.getTableCellEditor()).setText("XS02");
			// A true result means the typed number was accepted. HT02 can only come from the XS02
			// document row.
			assertTrue(docs.postPendingValue());
			assertEquals("HT02", docs.getDataSet().getString("hcode"));

			DataSet hx = tables[3].getDataSet();
			// The grid is reloaded before the check so it sees the form as just saved.
			hx.refresh();
			// "check" is the action command of the tool bar's check button.
			tables[3].actionPerformed(new ActionEvent(tables[3], 0, "check"));
			hx.post();
			hx.saveChanges();
			assertEquals("08", JDBC.sqlSelectString(conn, "select s_tatus from v_verifymanage where tag=1"));
			assertEquals("04", JDBC.sqlSelectString(conn, "select s_tatus from v_verifymanage where tag=2"));
		}
	}

	/**
	 * 进口核销单领用 of 11..13, 单据日期 left blank, where 000000012 is registered already (numbers
	 * kept unique): the error is shown, the save refused and none of the range registered.
	 */
	@Test
	void failedNumberRefusesTheSaveAndRegistersNone() throws Exception {
		// The current updaterecord is kept so that onClose can restore it.
		JdbcUpdateRecord oldRecord = ErpVerifyJK.updaterecord;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdverifyjkfail").operator("admin")
				.onClose(() -> ErpVerifyJK.updaterecord = oldRecord)) {
			Connection conn = set.conn;
			ErpVerifyJK.updaterecord = new JdbcUpdateRecord(conn, "v_verifymanage");
			List<String> messages = new ArrayList<>();
			// "2" is the hxdtype of the import forms seeded in the first test.
			boolean saved = TradeTestSupport.saveRangeOverRegisteredNumber(conn, new ErpVerifyJK.VerifyTable(), "2",
					messages);

			assertFalse(saved);
			assertEquals(1, messages.size());
			// The single remaining row is the preexisting 000000012.
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from v_verifymanage"));
		}
	}
}
