/*
 * Runs the yearly-plan menu command on its own thread and answers its year dialog with 确认. It
 * enters two department plans in the 2026年年度计划 grid and checks they are saved with year 2026.
 * ErpPubl.ymd and InitProgram.dataWindowh are global state the test changes, so both are put back
 * in onClose.
 */
package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.sql.Connection;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.InitProgram;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 年度计划 (业务设置/年度计划, SingleGridTable.setupFtPlanData#1657; the tree falls back to the int
 * parameter): after the year is asked, the plans entered by department are saved to ftplandata
 * with that year.
 */
class SingleGridTableFtPlanDataTest {

	@Test
	void plansEnteredAreSavedForTheYearAsked(@TempDir Path lib) throws Exception {
		// A copy of ymd is kept, since ymd[0] is set to 2026 below.
		int[] oldYmd = ErpPubl.ymd.clone();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("ftplandatatest").libraryPath(lib.toString()).database().hiddenDesk()) {
			Connection conn = set.conn;
			ErpdataDataWindow oldWindow = InitProgram.dataWindowh;
			// The command runs against a fresh ErpdataDataWindow.
			InitProgram.dataWindowh = new ErpdataDataWindow();
			set.onClose(() -> {
				InitProgram.dataWindowh = oldWindow;
				System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
			});
			// The year 2026 becomes the year shown in the frame title looked up below.
			ErpPubl.ymd[0] = 2026;
			String command = JDBC.sqlSelectString(conn, "select method from menudef where menuid='070243'");
			// Splits a method string of the form class.method#argument. For a.b.C.m#1657, pos is
			// at '#' and dot is the last '.' before it, giving class a.b.C, method m(int) and
			// argument 1657.
			int pos = command.indexOf('#'), dot = command.lastIndexOf('.', pos);
			Method m = Class.forName(command.substring(0, dot)).getMethod(command.substring(dot + 1, pos), int.class);
			// Runs on its own thread so the test thread can click 确认 in the year dialog.
			Thread job = ScriptAccountSet.start(() -> m.invoke(null, Integer.valueOf(command.substring(pos + 1))));
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			job.join();

			GridTable plans = DictionaryDefTest.grid("2026年年度计划");
			DataSet ds = plans.getDataSet();
			// Two departments with 1000 and 2500, which sum to the 3500 checked below.
			for (Object[] r : new Object[][] { { "01", 1000 }, { "02", 2500 } }) {
				plans.lastaddRow();
				ds.setString("bcode", (String) r[0]);
				ds.setBigDecimal("saleamt", new java.math.BigDecimal((Integer) r[1]));
				plans.saveChanges();
			}
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ftplandata where year=2026"));
			assertEquals(3500, JDBC.sqlSelectInt(conn, "select sum(saleamt) from ftplandata"));
		}
	}
}
