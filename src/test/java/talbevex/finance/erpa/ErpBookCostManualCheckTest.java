package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainApp;
import quararo.MainFrame;
import talbevex.finance.erpdata.CreateDatabase;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 帐面成本手工核对 on an account set built from the scripts, after 卡片附加字段导入 (its tree row) and
 * the goods table's structure update: two books of editor 0101 ticked 手工 share the editing
 * expense 400.00 of 6602 by their words (300 and 100) onto 540103; closing the window with 是
 * carries each book's cost items (5401) to 1405 and writes its unit cost back to the card.
 */
public class ErpBookCostManualCheckTest {

	/**
	 * Debits rmb for editor 0101 on voucher 1; each call needs a distinct ino.
	 */
	static void item(Connection conn, int ino, String acode, String gcode, int rmb) throws Exception {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,gcode,bcode,vdc,rmb) values(2026,3,1,1,?,?,'x',?,?,'0101',1,?)",
				ino, Timestamp.valueOf("2026-03-10 00:00:00"), acode, gcode, rmb);
	}

	/** 是 to the question on closing */
	static final ScriptAccountSet.DialogInput YES = d -> ScriptAccountSet.find(d.getContentPane(), "是").doClick();

	@Test
	void editingExpenseSharedAndCostCarried() throws Exception {
		// The B002 columns follow the gcode insert below: print run 500, divvymode 1, words 100,
		// price 2000, papers 5.
		String[] rows = closeWithBothTicked("erpbookcostmanual", "('B002','统计学',0,'0101',500,1,1,1,100,2000,5)",
				new String[] { "select vno,acode,gcode,vdc,rmb from ivoucher where vno>1 order by vno,ino",
						"select upric3 from gcode where gcode='B001'" }, YES);
		// 400.00 shared by words 300:100 gives 300.00 and 100.00. Carried to 1405: B001
		// 300+800+300 = 1400.00, B002 100+500 = 600.00.
		assertEquals("[[2, 540103, B001, 1, 300.00], [2, 540103, B002, 1, 100.00], [2, 6602,  , -1, 400.00], "
				+ "[3, 540103, B001, -1, 300.00], [3, 540101, B001, -1, 800.00], [3, 540102, B001, -1, 300.00], [3, 1405, B001, 1, 1400.00], "
				+ "[3, 540103, B002, -1, 100.00], [3, 540101, B002, -1, 500.00], [3, 1405, B002, 1, 600.00]]", rows[0]);
		// the unit cost over the print run, 1400.00 / 1000
		assertEquals("[[1.4000]]", rows[1]);
	}

	@Test
	void editingExpenseSharedOnceAcrossMethods() throws Exception {
		// B002 shares by its price (100) beside B001's words (300); after 是 comes 码价法分摊编辑经费,
		// answered with its first choice (只分摊版1次图书)
		String[] rows = closeWithBothTicked("erpbookcostmanual2", "('B002','统计学',0,'0101',500,1,1,2,100,100,5)",
				new String[] { "select vno,acode,gcode,vdc,rmb from ivoucher where vno=2 order by ino" }, YES,
				d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
		// the expense is debited once
		assertEquals("[[2, 540103, B001, 1, 300.00], [2, 540103, B002, 1, 100.00], [2, 6602,  , -1, 400.00]]", rows[0]);
	}

	/**
	 * Runs the check for March 2026 on a new set with book B001 (words 300) and the given B002 row, ticks
	 * both books and closes the window, answering its dialogs with the given inputs; returns the rows of
	 * each query.
	 */
	private static String[] closeWithBothTicked(String name, String b002, String[] queries, ScriptAccountSet.DialogInput... answers) throws Exception {
		// 图书成本一级科目, 编辑费成本项, 库存商品, 编辑经费
		String[] options = { "5401", "540103", "1405", "6602" };
		// Deloads all four options. It runs after the insert and again on close, so no other set
		// sees these values.
		Runnable deload = () -> {
			for (int i = 1; i <= options.length; i++)
				MainApp.deloadAppOption(2202, i);
		};
		// Saved here and restored on close, because the job and the window change them.
		int oldVType = ErpPubl.vouType;
		String oldGCode = ErpPubl.gcode;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install(name).accounting(1, "admin").workSpace()
				.desk().onClose(deload).onClose(ScriptAccountSet.keepErpPubl()).onClose(() -> {
					ErpPubl.vouType = oldVType;
					ErpPubl.gcode = oldGCode;
				})) {
			Connection conn = set.conn;
			// the account set's driver entry of the work space, which the login leaves in the config
			ErpdataConfig.currentConfig.getConfigProperties().put("DatabaseDriver", "org.h2.Driver;jdbc:h2:mem:" + name + ";USER=sa;PASSWORD=");
			// Runs the method stored for menu row 01070E, as choosing that row would.
			Utilities.invokeJavaX(JDBC.sqlSelectString(conn, "select method from menudef where menuid='01070E'"), null);
			// Must run before the gcode rows below are inserted.
			CreateDatabase.modifyTableColumn(12, 12, null, 0);

			// ord is i+1, so the array order decides which option each account fills.
			for (int i = 0; i < options.length; i++)
				update(conn, "insert into sysoptions(grp,ord,optflag,vtext) values(2202,?,0,?)", i + 1, options[i]);
			deload.run();
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('1405','库存商品',1,1,1),('5401','图书成本',5,1,1),"
					+ "('540101','纸张',5,1,2),('540102','印制',5,1,2),('540103','编辑费',5,1,2),('6602','编辑经费',6,1,1)");
			update(conn, "insert into gcode(gcode,gname,checked,bcode,pnums,nthversion,nthprint,divvymode,words,price,papers) values"
					+ "('B001','会计学',0,'0101',1000,1,1,1,300,5000,10)," + b002);
			// Header of voucher 1; its items 1 to 4 follow.
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(2026,3,1,1,?,'admin')", Timestamp.valueOf("2026-03-10 00:00:00"));
			item(conn, 1, "540101", "B001", 800);
			item(conn, 2, "540102", "B001", 300);
			item(conn, 3, "540101", "B002", 500);
			// The editing expense to share. It has no book, which is why the rows show a blank
			// gcode for 6602.
			item(conn, 4, "6602", null, 400);

			// The vouchers the job writes (2 and 3) take this type.
			ErpPubl.vouType = 1;
			Thread job = ScriptAccountSet.start(ErpBookCostManualCheck::bookCostManualCheck);
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfYearMonthDay[0].setText("2026");
				p.tfYearMonthDay[1].setText("3");
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			ErpBookCostManualCheck.SnaCostCheck books = ScriptAccountSet.findOnDesk(ErpBookCostManualCheck.SnaCostCheck.class);
			// The grid is edited on the event thread. Checked exceptions are wrapped because the
			// Runnable cannot throw them.
			SwingUtilities.invokeAndWait(() -> {
				try {
					// Rows 0 and 1 are the two books. Both must be ticked 手工 for the sharing to
					// cover them.
					for (int row = 0; row < 2; row++) {
						books.getDataSet().goToRow(row);
						books.setCellValue(books.getColumn("manualChecked"), Boolean.TRUE, false);
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Found by title; if no frame matches, window stays null and the close fails.
			JInternalFrame frame = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("成本手工核对".equals(f.getTitle()))
					frame = f;
			JInternalFrame window = frame;
			// doDefaultCloseAction blocks on the modal questions, so it runs on another thread
			// while this one answers them in order.
			Thread close = ScriptAccountSet.start(() -> SwingUtilities.invokeAndWait(window::doDefaultCloseAction));
			ScriptAccountSet.answer(answers);
			close.join(10000);

			// Queried inside the try, before the set and its connection are closed.
			String[] rows = new String[queries.length];
			for (int i = 0; i < queries.length; i++)
				rows[i] = Arrays.deepToString(JDBC.sqlSelect3(conn, queries[i]));
			return rows;
		}
	}
}
