/*
 * Tests the setup grids that ErpApp jobs open. Each test installs its own named account set. enter
 * runs a job on the Swing event thread, finds the grid on the desk, lets a Fill lambda type rows
 * through row(), and saves them. refused posts a row that should fail, keeps the message and
 * cancels the row, so only the good rows are saved. rows() prints a query as nested arrays for
 * comparison. closeAll empties the desk between jobs in one test.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The setup grids of 初始设置 on an account set built from the scripts: each opened from its
 * ErpApp job, two rows typed and saved to its table; where the grid checks its rows, a wrong row
 * is refused with the grid's text.
 */
public class ErpAppSetupTest {

	/**
	 * The callback may throw Exception, so the grid and dataset calls inside each test lambda need
	 * no try blocks.
	 */
	interface Fill {
		void fill(GridTable t, DataSet ds) throws Exception;
	}

	/** Opens the job, fills rows through the grid of its window and saves them. */
	static void enter(ScriptAccountSet.Job job, Fill fill) throws Exception {
		// A Runnable cannot throw checked exceptions, so the first failure is stored here and
		// rethrown on the test thread after invokeAndWait returns.
		Exception[] err = new Exception[1];
		// Opening the window, typing and saving all run on the event dispatch thread.
		// invokeAndWait blocks until they finish, so the asserts after enter see the saved rows.
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
				// This takes the grid from the desk, so the desk should hold only this job's
				// window. Tests that run several jobs call closeAll between them.
				GridTable t = ScriptAccountSet.findOnDesk(GridTable.class);
				fill.fill(t, t.getDataSet());
				// Only rows that posted reach the table. A row passed to refused() was cancelled
				// first.
				t.saveChanges();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
	}

	/**
	 * This disposes every internal frame, so the next enter searches a desk holding only the next
	 * job's window.
	 */
	static void closeAll() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				f.dispose();
		});
	}

	/**
	 * colValues alternates column name and value. For example, "explcode", "01", "expl", "提现" sets
	 * two columns. An odd count fails at colValues[i + 1]. The post runs the grid's row checks.
	 */
	static void row(GridTable t, DataSet ds, Object... colValues) throws Exception {
		t.lastaddRow();
		for (int i = 0; i < colValues.length; i += 2)
			melrarix.util.Utilities.setObjectToDataSetColumn(ds, (String) colValues[i], colValues[i + 1]);
		ds.post();
	}

	/** the error text with which the row is refused on posting; the row is dropped */
	static String refused(DataSet ds) throws Exception {
		// The result stays null when the post succeeds.
		String error = null;
		try {
			ds.post();
		} catch (Exception e) {
			error = e.getMessage();
		}
		// Cancelling clears the failed edit before the test types another row.
		ds.cancel();
		return error;
	}

	static String rows(String sql) throws Exception {
		// deepToString renders each row as, for example, [0, 01, 提现], and prints SQL nulls as
		// "null".
		return Arrays.deepToString(JDBC.sqlSelect3(sql));
	}

	@Test
	void summaries() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupexpl").accounting(1, "admin").desk()) {
			// No expltype is typed, yet the assertion expects 0 on both rows, so setupExpl itself
			// supplies type 0.
			enter(ErpApp::setupExpl, (t, ds) -> {
				row(t, ds, "explcode", "01", "expl", "提现");
				row(t, ds, "explcode", "02", "expl", "付货款");
			});
			assertEquals("[[0, 01, 提现], [0, 02, 付货款]]", rows("select expltype,explcode,expl from expl order by explcode"));
		}
	}

	@Test
	void aidCodesNeedPositiveType() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupaidcode").accounting(1, "admin").desk()) {
			String[] error = new String[1];
			// Aid codes go into the same expl table as summaries, told apart by a typed expltype.
			// The third row, with type 0, is refused.
			enter(ErpApp::setupAidCode, (t, ds) -> {
				row(t, ds, "expltype", 1, "explcode", "A", "expl", "出口");
				row(t, ds, "expltype", 2, "explcode", "B", "expl", "进口");
				t.lastaddRow();
				ds.setShort("expltype", (short) 0);
				ds.setString("explcode", "C");
				ds.setString("expl", "转口");
				error[0] = refused(ds);
			});
			assertEquals("类别值必大于0！", error[0]);
			assertEquals("[[1, A, 出口], [2, B, 进口]]", rows("select expltype,explcode,expl from expl order by explcode"));
		}
	}

	@Test
	void accountingPeriods() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupamonth").accounting(1, "admin").desk()) {
			String[] error = new String[1];
			enter(ErpApp::setupAMonth, (t, ds) -> {
				// The assertion reads this first row back as month 1.
				ds.first();
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "bmonth", 12);
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "bday", 26);
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "byear", -1);
				ds.post();
				// Month 13 is accepted and its byear is left null.
				row(t, ds, "month", 13, "bmonth", 12, "bday", 31, "emonth", 12, "eday", 31);
				t.lastaddRow();
				// Month 14 is refused with a text that ends in a newline.
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "month", 14);
				error[0] = refused(ds);
			});
			assertEquals("会计月度必须在1-13之间！\n", error[0]);
			assertEquals("[[1, -1, 12, 26], [13, null, 12, 31]]", rows("select month,byear,bmonth,bday from month where month in (1,13) order by month"));
		}
	}

	@Test
	void voucherRules() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupvourules").accounting(1, "admin").desk()) {
			// Four jobs write to the single table vouacodefld. The assertion expects vftype 0 for
			// setupVouCopyDef, 1 for setupVouNotNullFld, 2 for setupExplPattern and 4 for
			// setTransferExrateACode.
			enter(ErpApp::setupVouNotNullFld, (t, ds) -> {
				row(t, ds, "vford", 1, "vfcodes", "1122*", "vfflds", "ccode");
				row(t, ds, "vford", 2, "vfcodes", "1405*", "vfflds", "gcode,qty");
			});
			closeAll();
			enter(ErpApp::setupExplPattern, (t, ds) -> row(t, ds, "vford", 1, "vfcodes", "1001", "vfflds", "现金"));
			closeAll();
			enter(ErpApp::setupVouCopyDef, (t, ds) -> row(t, ds, "vford", 1, "vfcodes", "6001=1122", "vffactor", new BigDecimal("1.17")));
			closeAll();
			enter(ErpApp::setTransferExrateACode, (t, ds) -> row(t, ds, "vford", 1, "vfcodes", "1122"));
			// Ordering by vftype, then vford, puts the copy definition (type 0) first.
			assertEquals("[[0, 1, 6001=1122], [1, 1, 1122*], [1, 2, 1405*], [2, 1, 1001], [4, 1, 1122]]",
					rows("select vftype,vford,vfcodes from vouacodefld order by vftype,vford"));
			assertEquals("gcode,qty", JDBC.sqlSelectString("select vfflds from vouacodefld where vftype=1 and vford=2"));
		}
	}

	@Test
	void exchangeRates() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupexrate").accounting(1, "admin").desk()) {
			enter(ErpApp::setupExrate, (t, ds) -> {
				row(t, ds, "fdate", Timestamp.valueOf("2026-12-01 00:00:00"), "fcode", "USD", "rexrate", new BigDecimal("7.1"), "uexrate", 1);
				row(t, ds, "fdate", Timestamp.valueOf("2026-12-01 00:00:00"), "fcode", "EUR", "rexrate", new BigDecimal("7.8"), "uexrate", new BigDecimal("1.1"));
			});
			Object[][] r = JDBC.sqlSelect3("select fcode,rexrate from fexrate order by fcode");
			assertEquals(2, r.length);
			assertEquals("EUR", r[0][0]);
			// The rows are ordered by fcode, so r[1] is USD. compareTo ignores scale, so a stored
			// 7.10 still equals 7.1.
			assertEquals(0, new BigDecimal("7.1").compareTo((BigDecimal) r[1][1]));
		}
	}

	@Test
	void operators() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupuser").accounting(1, "admin").desk()) {
			// The set already holds users from its install, so the test checks the increase rather
			// than a fixed count.
			int before = JDBC.sqlSelectInt("select count(*) from users");
			enter(ErpApp::setupUser, (t, ds) -> {
				row(t, ds, "usercode", "01", "username", "张三", "vtypelimit", "1");
				// The second operator is saved without a vtypelimit.
				row(t, ds, "usercode", "02", "username", "李四");
			});
			assertEquals(before + 2, JDBC.sqlSelectInt("select count(*) from users"));
			assertEquals("张三", JDBC.sqlSelectString("select username from users where usercode='01'"));
		}
	}

	@Test
	void voucherTypes() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupvoutype").accounting(1, "admin").desk()) {
			String[] error = new String[1];
			// Typing vtype 2 a second time is refused with the duplicate text.
			enter(ErpApp::setupVouType, (t, ds) -> {
				row(t, ds, "vtype", 2, "vname", "收款");
				row(t, ds, "vtype", 3, "vname", "付款");
				t.lastaddRow();
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "vtype", 2);
				ds.setString("vname", "转帐");
				error[0] = refused(ds);
			});
			assertEquals("凭证类别重复！", error[0]);
			// The check looks only at the tail because the table may start with scripted types.
			// The full rows serve as the failure message.
			assertTrue(rows("select vtype,vname from vtype order by vtype").endsWith("[2, 收款], [3, 付款]]"),
					rows("select vtype,vname from vtype order by vtype"));
		}
	}

	@Test
	void codeLevels() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupcodelevl").accounting(1, "admin").desk()) {
			String[] error = new String[2];
			enter(ErpApp::setupCodeLevl, (t, ds) -> {
				// Lengths typed here are saved as codelevl rows keyed by levlid, for example
				// levlid 1 with length 2 and levlid 2 with length 3.
				assertTrue(melrarix.util.Utilities.seekDataSet(ds, "tblid", (short) 10));
				ds.setShort("levl1", (short) 2);
				ds.setShort("levl2", (short) 3);
				ds.post();
				assertTrue(melrarix.util.Utilities.seekDataSet(ds, "tblid", (short) 9));
				// A first level of 0 is refused. After the cancel, the tblid 9 row keeps its
				// lengths 2 and 2.
				ds.setShort("levl1", (short) 0);
				error[0] = refused(ds);
				ds.setShort("levl1", (short) 2);
				// 2 + 2 + 20 = 24 is over the maximum total of 20, so this edit is refused as
				// well.
				ds.setShort("levl3", (short) 20);
				error[1] = refused(ds);
			});
			assertEquals("第1级长度不能为空或０！\n", error[0]);
			assertEquals("总长度最大为20！", error[1]);
			assertEquals("[[1, 2], [2, 3]]", rows("select levlid,codelen from codelevl where tblid=10 and levlid>0 order by levlid"));
			assertEquals("[[1, 2], [2, 2]]", rows("select levlid,codelen from codelevl where tblid=9 and levlid>0 order by levlid"));
		}
	}

	@Test
	void departments() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupbcode").accounting(1, "admin").desk()) {
			enter(ErpApp::setupBCode, (t, ds) -> {
				row(t, ds, "bcode", "02", "bname", "财务部");
				row(t, ds, "bcode", "0201", "bname", "会计科");
			});
			// Only the two new codes are queried, since the set may already hold other
			// departments.
			assertEquals("[[02, 财务部], [0201, 会计科]]", rows("select bcode,bname from bcode where bcode in ('02','0201') order by bcode"));
		}
	}

	@Test
	void dimensionCodes() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupdcode").accounting(1, "admin").desk()) {
			// Dimension and invoice-group codes come from two jobs and go to their own tables.
			enter(ErpApp::setupDCode, (t, ds) -> {
				row(t, ds, "dcode", "D1", "dname", "项目甲");
				row(t, ds, "dcode", "D2", "dname", "项目乙");
			});
			closeAll();
			enter(ErpApp::setupICode, (t, ds) -> {
				row(t, ds, "icode", "I1", "iname", "发票组一");
				row(t, ds, "icode", "I2", "iname", "发票组二");
			});
			assertEquals("[[D1, 项目甲], [D2, 项目乙]]", rows("select dcode,dname from dcode order by dcode"));
			assertEquals("[[I1, 发票组一], [I2, 发票组二]]", rows("select icode,iname from icode order by icode"));
		}
	}
}
