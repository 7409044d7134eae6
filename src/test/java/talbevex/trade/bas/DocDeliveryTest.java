/*
 * Tests for the document hand-over screens. Each test installs a scratch account set with
 * ScriptAccountSet.install, in some tests with a library path, a database and a hidden desk. It
 * then opens a DocDelivery screen or calls DocDelivery.docDelivery directly, drives the grids, and
 * checks the rows written with JDBC queries. The grid and detail helpers look only at frames on
 * MainFrame.deskPanel, so they return null until a screen has been opened there. Calls that raise
 * a dialog either run on a thread from ScriptAccountSet.start while the test answers the dialog,
 * or run under a closeDialogs timer.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import java.awt.event.FocusEvent;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Document hand-over (业务设置/单证移交定义, 单证接收; DocDelivery): a route entered with its
 * documents is saved; the receiver ticking every document stamps the hand-over as received.
 */
class DocDeliveryTest {

	/**
	 * Returns the first grid, scanning every desk frame in order, whose dataset table name equals
	 * tableName exactly, or null if none does.
	 */
	static GridTable grid(String tableName) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			for (GridTable t : ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class))
				if (tableName.equals(t.getDatasetTablename()))
					return t;
		return null;
	}

	/**
	 * Matches a substring of the dataset query instead of the table name, skipping grids with no
	 * query, so the first grid in frame order whose query mentions the text anywhere wins.
	 */
	static GridTable detail(String query) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			for (GridTable t : ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class))
				if (t.getDatasetQuery() != null && t.getDatasetQuery().contains(query))
					return t;
		return null;
	}

	@Test
	void routeEnteredIsSaved(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docdelidef").libraryPath(lib.toString()).database().hiddenDesk()) {
			DocDelivery.deliverDefine();
			GridTable route = grid("docdelidef");
			// A new route row has to be current before the detail rows are added below, because
			// the detail grid is used while this row is selected.
			route.lastaddRow();
			route.getDataSet().setString("doctype", "HT");
			route.getDataSet().setString("docname", "合同");
			route.getDataSet().setString("motion", "1:移交");
			GridTable docs = detail("docdelidefd");
			for (String[] r : new String[][] { { "发票", "3" }, { "装箱单", "2" } }) {
				docs.lastaddRow();
				docs.getDataSet().setString("doc", r[0]);
				docs.getDataSet().setShort("doccount", Short.parseShort(r[1]));
			}
			// Only the route grid is saved; the detail rows are expected to be written by this
			// same call.
			route.saveChanges();
			// The two detail rows give 3 + 2 = 5, which is the total only if both rows were stored
			// under the route's doctype HT.
			assertEquals(5, JDBC.sqlSelectInt(set.conn, "select sum(doccount) from docdelidefd where doctype='HT'"));
		}
	}

	/** 单证移交定义: the table typed in the route's third column, 单据表, is saved with it. */
	@Test
	void routeTableTypedIsSaved(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docdelitbl").libraryPath(lib.toString()).database().hiddenDesk()) {
			DocDelivery.deliverDefine();
			GridTable route = grid("docdelidef");
			route.lastaddRow();
			route.getDataSet().setString("doctype", "HT");
			route.getDataSet().setString("motion", "1:移交");
			// The value goes through the grid's editing path on column index 2 rather than through
			// dataset setString.
			route.colSelected = 2; // 单据表
			route.setEditingValue("t_contract", false);
			route.saveChanges();
			assertEquals("t_contract", JDBC.sqlSelectString(set.conn, "select doctblnm from docdelidef where doctype='HT'"));
		}
	}

	/** A hand-over whose second recipient's filter names no document (字典 80) is refused whole: nothing is written. */
	@Test
	void handOverWithARecipientWithoutDocumentsWritesNothing() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docdelinone")) {
			ScriptAccountSet.update(set.conn, "insert into dictinfo(dictid,code,cname) values(80,'A1','发票'),(80,'A2','装箱单')");
			// Recipient 0102 filters on Z, which no code A1 or A2 starts with, so the call returns
			// 0 and the two checks below find no row, not even for 0101.
			assertEquals(0, DocDelivery.docDelivery("t_contract.1001", "HT2026-01", "01", new String[][] { { "0101", "A" }, { "0102", "Z" } }));
			assertEquals(0, JDBC.sqlSelectInt(set.conn, "select count(*) from docdelivery"));
			assertEquals(0, JDBC.sqlSelectInt(set.conn, "select count(*) from ddocdelivery"));
		}
	}

	/** A recipient's filter listing two code prefixes hands over the documents (字典 80) of both. */
	@Test
	void recipientFilterOfTwoPrefixesHandsOverBoth() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docdelilist")) {
			ScriptAccountSet.update(set.conn, "insert into dictinfo(dictid,code,cname) values(80,'A1','发票'),(80,'B1','装箱单')");
			List<String> shown = new ArrayList<>();
			// The timer closes any dialog the call raises, so the call cannot block the test; it
			// is stopped in finally so it does not outlive the test.
			Timer closer = ScriptAccountSet.closeDialogs(shown, false);
			try {
				// The filter A,B matches A1 and B1, so one hand-over is made and it carries both
				// documents, as the count of 2 below checks.
				assertEquals(1, DocDelivery.docDelivery("t_contract.1001", "HT2026-01", "01", new String[][] { { "0101", "A,B" } }));
			} finally {
				closer.stop();
			}
			assertEquals(2, JDBC.sqlSelectInt(set.conn, "select count(*) from ddocdelivery where delito='0101'"));
		}
	}

	@Test
	void allDocumentsTickedMarkTheHandOverReceived(@TempDir Path lib) throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		// The current user code is set to the recipient of the seeded hand-over.
		cfg.curUserCode = "0101";
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docreceive").libraryPath(lib.toString()).database().config(cfg).hiddenDesk()) {
			Connection conn = set.conn;
			ScriptAccountSet.update(conn, "insert into docdelivery(doccode,delito,rdoctype,name,bcode) values(?,?,?,?,?)", "t_contract.1001", "0101", "HT", "HT2026-01", "01");
			ScriptAccountSet.update(conn, "insert into ddocdelivery(doccode,delito,doc,doccount) values(?,?,?,?),(?,?,?,?)", "t_contract.1001", "0101", "发票", 3, "t_contract.1001", "0101", "装箱单", 2);
			DocDelivery.docReceive();
			GridTable deliveries = grid("docdelivery");
			GridTable docs = detail("ddocdelivery");
			assertEquals(2, docs.getDataSet().getRowCount());
			for (int r = 0; r < 2; r++) {
				docs.getDataSet().goToRow(r);
				// Column 2 is the receive tick; it is set through the editor on each row in turn
				// after goToRow.
				docs.colSelected = 2; // 接收
				docs.setEditingValue(Boolean.TRUE, false);
			}
			// One save on the master grid has to stamp receivedate on both detail rows and on the
			// hand-over itself.
			deliveries.saveChanges();
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from docdelivery where receivedate is not null"));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ddocdelivery where receivedate is not null"));
		}
	}

	@Test
	void documentPickedByNameIsStoredWithItsDepartment(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docdelipick").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			ScriptAccountSet.update(conn, "insert into t_contract(tag,hcode,bcode) values('1001','HT2026-01','01'),('1002','HT2026-02','01')");
			// This route maps the contract table's tag, hcode and bcode columns to the document's
			// internal code, number and department.
			ScriptAccountSet.update(conn, "insert into docdelidef(doctype,docname,doctblnm,icodefld,ecodefld,bcodefld,motion) values('HT','合同','t_contract','tag','hcode','bcode','1:移交')");
			DocDelivery.docDelito("1=1", "", false);
			GridTable deliveries = grid("docdelivery");
			deliveries.lastaddRow();
			deliveries.getDataSet().setString("rdoctype", "HT");
			deliveries.getDataSet().setString("delito", "01");
			deliveries.colSelected = 3; // 名称: its picker lists the contracts of the department
			Thread pick = ScriptAccountSet.start(() -> deliveries.doAidInput(0, null));
			ScriptAccountSet.answer(d -> {
				ScriptAccountSet.find(d.getContentPane(), "选中").doClick(); // lists them
				JList list = ScriptAccountSet.find(d.getContentPane(), JList.class);
				// Index 1 selects the second contract, tag 1002 and number HT2026-02.
				list.setSelectedIndex(1);
				list.dispatchEvent(new FocusEvent(list, FocusEvent.FOCUS_GAINED));
				ScriptAccountSet.find(d.getContentPane(), "选中").doClick();
			});
			pick.join(10000);
			deliveries.saveChanges();
			// doccode is expected as the table name, a dot and the tag, here t_contract.1002, with
			// bcode taken from the contract.
			Object[] row = JDBC.sqlSelect2("select name,doccode,bcode from docdelivery");
			assertEquals("HT2026-02", row[0]);
			assertEquals("t_contract.1002", row[1]);
			assertEquals("01", row[2]);
		}
	}

	/**
	 * 单证移交 of a document type with no table behind it: picking the type numbers the new
	 * hand-over QT.1, and the next one, after the first is saved, QT.2.
	 */
	@Test
	void typeWithoutTableIsNumberedInTurn(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("docdeliqt").libraryPath(lib.toString()).database().hiddenDesk()) {
			// This route has no doctblnm, so its hand-overs have no table row to take a code from.
			ScriptAccountSet.update(set.conn, "insert into docdelidef(doctype,docname,motion) values('QT','其他','1:移交')");
			DocDelivery.docDelito("1=1", "", false);
			GridTable deliveries = grid("docdelivery");
			for (String code : new String[] { "QT.1", "QT.2" }) {
				deliveries.lastaddRow();
				deliveries.colSelected = 0; // 单证类型
				// Entering the type through the editor fills doccode. The second pass expects QT.2
				// only because the first row was saved at the end of the first pass.
				deliveries.setEditingValue("QT", false);
				assertEquals(code, deliveries.getDataSet().getString("doccode"));
				deliveries.getDataSet().setString("delito", "01");
				deliveries.getDataSet().setString("name", "报关单");
				deliveries.saveChanges();
			}
			assertEquals(2, JDBC.sqlSelectInt(set.conn, "select count(*) from docdelivery where doccode like 'QT.%'"));
		}
	}
}
