/*
 * Each test installs its own account set and calls setUp to write two January 2026 cash sales,
 * then runs one job and reads the tables it writes. The hand-split test confirms the job's dialog
 * and finds the two grids of the 现金数据拆分 frame. It types the parts on the event thread while a
 * Timer collects dialog texts into a list, then runs the unsplit query. The automatic split checks
 * jvoucher joined to ivoucher, and the rule test types into the rule grid and reads vouacodefld.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 现金流量拆分 on an account set built from the scripts. The cash items of category 100 (to be
 * split 60/40 into 101 and 102) are split by hand, where parts that do not add up to the item are
 * refused, and automatically by the category's rule; 未拆分分录查询 lists the item not split. The
 * rule grid 现金流量拆分规则 keeps a cash category per pair of debit and credit accounts.
 */
public class ErpSplitCashTableTest {

	/**
	 * Voucher vno carries 100*vno, so voucher 1 is 100 and voucher 2 is 200. Only the 1001 debit
	 * item has cash category 100; the 6001 credit item has none. Category 100 carries the rule
	 * '101=0.6,102=0.4', and 101 and 102 carry none.
	 */
	static void setUp(Connection conn) throws Exception {
		ScriptAccountSet.cashAndSales(conn);
		update(conn, "insert into rcode(rcode,rname,levl,dividecl) values('100','经营活动现金',1,'101=0.6,102=0.4'),"
				+ "('101','销售商品收到的现金',1,null),('102','其他经营现金',1,null)");
		Timestamp day = Timestamp.valueOf("2026-01-10 00:00:00");
		for (int vno = 1; vno <= 2; vno++) {
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(2026,1,1,?,?,'admin')", vno, day);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb,rcode) values(2026,1,1,?,1,?,'销售收现','1001',1,?,'100')",
					vno, day, 100 * vno);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,?,2,?,'销售收现','6001',-1,?)",
					vno, day, 100 * vno);
		}
		// Loads and initializes ErpApp so that its static initializers have run before the year
		// and month below are set.
		Class.forName(ErpApp.class.getName());
		ErpPubl.ymd[0] = 2026;
		ErpPubl.ymd[1] = 1;
	}

	/** the save of the parts, as the tool bar's 保存 does it */
	static boolean save(GridTable table) {
		// A DataSetException from the save counts as a refusal and gives false; other exceptions
		// are not caught.
		try {
			table.saveChanges();
			return true;
		} catch (com.borland.dx.dataset.DataSetException e) {
			return false;
		}
	}

	static void confirm(javax.swing.JDialog d) {
		ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
	}

	@Test
	void splitByHandMustAddUp() throws Exception {
		List<String> dialogs = new ArrayList<>();
		javax.swing.Timer timer = null;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsplitcash").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			setUp(conn);
			Thread job = ScriptAccountSet.start(ErpSplitCashTable::splitCash);
			ScriptAccountSet.answer(ErpSplitCashTableTest::confirm);
			job.join(10000);
			// Started only after the job's dialog has been answered, so that dialog is confirmed
			// by answer; from here the texts of later dialogs go into dialogs.
			timer = ScriptAccountSet.closeDialogs(dialogs, true);
			List<GridTable> tables = new ArrayList<>();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (f.getTitle().startsWith("现金数据拆分"))
					tables = ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class);
			// The first grid holds the items of category 100 and the second the parts of the
			// current item, as the assertions below rely on.
			GridTable vouTable = tables.get(0), cashTable = tables.get(1);
			// the two items of category 100, the first one's parts on the right
			assertEquals(2, vouTable.getDataSet().getRowCount());
			DataSet parts = cashTable.getDataSet();
			boolean[] saved = new boolean[2];
			SwingUtilities.invokeAndWait(() -> {
				try {
					// First item, 100: parts of 70 and 20 add up to 90, so this first save must
					// fail.
					parts.insertRow(false);
					parts.setString("rcode", "101");
					parts.setBigDecimal("rmb", new BigDecimal("70"));
					parts.post();
					parts.insertRow(false);
					parts.setString("rcode", "102");
					parts.setBigDecimal("rmb", new BigDecimal("20"));
					parts.post();
					saved[0] = save(cashTable);
					// The current row is still the 102 part; raising it from 20 to 30 makes 70 +
					// 30 = 100, so the second save goes through.
					parts.setBigDecimal("rmb", new BigDecimal("30"));
					parts.post();
					saved[1] = save(cashTable);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// Gives the Timer time to collect the text of the refusal message.
			Thread.sleep(800);
			assertTrue(!saved[0] && dialogs.toString().contains("拆分金额与原数据不等！"), dialogs.toString());
			assertTrue(saved[1]);
			// Ordered by rcode: 101 holds 70 and 102 holds 30.
			Object[][] rows = JDBC.sqlSelect3(conn, "select rcode,rmb from jvoucher order by rcode");
			assertEquals(2, rows.length);
			assertEquals(0, new BigDecimal("70").compareTo((BigDecimal) rows[0][1]));
			assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) rows[1][1]));

			// 未拆分分录查询 of 2026: the second item only
			Thread query = ScriptAccountSet.start(ErpApp::queryUnsplitCashVouItem);
			// Stopped before answering, so the query's own dialog is left for answer to confirm.
			timer.stop();
			ScriptAccountSet.answer(ErpSplitCashTableTest::confirm);
			query.join(10000);
			ErpUnSplitCashVouItemTable unsplit = ScriptAccountSet.findOnDesk(ErpUnSplitCashVouItemTable.class);
			DataSet ds = unsplit.getDataSet();
			// Voucher 1 was split above, so only voucher 2 is left.
			assertEquals(1, ds.getRowCount());
			ds.first();
			assertEquals(2, ds.getInt("vno"));
		} finally {
			if (timer != null)
				timer.stop();
		}
	}

	@Test
	void splitAutomaticallyByTheRule() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsplitauto").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			setUp(conn);
			Thread job = ScriptAccountSet.start(ErpSplitCashTable::splitCashAuto);
			ScriptAccountSet.answer(ErpSplitCashTableTest::confirm);
			job.join(10000);
			Object[][] rows = JDBC.sqlSelect3(conn, "select ivoucher.vno,jvoucher.rcode,jvoucher.rmb from jvoucher,ivoucher"
					+ " where jvoucher.vid=ivoucher.id order by ivoucher.vno,jvoucher.rcode");
			// The rule 0.6/0.4 gives 60 and 40 for the 100 of voucher 1, and 120 and 80 for the
			// 200 of voucher 2; rows are sorted by vno, then rcode.
			assertEquals(4, rows.length);
			assertEquals("101", rows[0][1]);
			assertEquals(0, new BigDecimal("60").compareTo((BigDecimal) rows[0][2]));
			assertEquals(0, new BigDecimal("40").compareTo((BigDecimal) rows[1][2]));
			assertEquals(0, new BigDecimal("120").compareTo((BigDecimal) rows[2][2]));
			assertEquals(0, new BigDecimal("80").compareTo((BigDecimal) rows[3][2]));
		}
	}

	@Test
	void ruleSavedWithItsAccountPair() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsplitrule").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			setUp(conn);
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpSplitCashTable.setSplitCashRule();
					GridTable t = ScriptAccountSet.findOnDesk(GridTable.class);
					DataSet ds = t.getDataSet();
					for (int i = 1; i <= 2; i++) {
						t.lastaddRow();
						ds.setInt("vford", i);
						// the two account cells edit one field, split at ';'
						com.borland.dx.dataset.Variant v = new com.borland.dx.dataset.Variant();
						// Each cell is written through its column's data access, which fills its
						// own part of vfcodes, rather than by setString on the whole field; the
						// saved values are 1001;6001 and 1001;1122.
						melrarix.table.TableColumn debit = t.getColumn("vfcodes@0"), credit = t.getColumn("vfcodes@1");
						v.setString("1001");
						debit.getTableCellDataAccess().setTableCellData(ds, debit, v);
						v.setString(i == 1 ? "6001" : "1122");
						credit.getTableCellDataAccess().setTableCellData(ds, credit, v);
						ds.setString("vfflds", i == 1 ? "100" : "101");
						ds.post();
					}
					t.saveChanges();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			Object[][] rows = JDBC.sqlSelect3(conn, "select vftype,vford,vfcodes,vfflds from vouacodefld order by vford");
			assertEquals(2, rows.length);
			// The test never sets vftype; the value 2 comes from the rule grid itself.
			assertEquals(2, ((Number) rows[0][0]).intValue());
			assertEquals("1001;6001", rows[0][2]);
			assertEquals("1001;1122", rows[1][2]);
			assertEquals("101", rows[1][3]);
		}
	}
}
