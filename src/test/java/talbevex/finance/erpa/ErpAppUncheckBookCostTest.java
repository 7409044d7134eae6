package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 取消成本核对 on an account set built from the scripts: the book whose cost was carried in March
 * 2026 (checked = month word * 2 + flag) gets its flag back and keeps the old value in
 * checkedprev; a book carried in another month is left; the job reminds of the vouchers to delete.
 */
public class ErpAppUncheckBookCostTest {

	@Test
	void monthsCarryUndone() throws Exception {
		List<String> texts = new ArrayList<>();
		Timer closer = null;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpuncheckbookcost").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			// Month word (2026-1900)*16+3 = 2019; times 2 plus flag 1 gives 4039. B002's march-2 =
			// 4037 is the February word 2018 with flag 1.
			int march = ((2026 - 1900) * 16 + 3) * 2 + 1;
			update(conn, "insert into gcode(gcode,gname,costcodes,checked) values('B001','会计学','540101',?)", march);
			update(conn, "insert into gcode(gcode,gname,costcodes,checked) values('B002','统计学','540101',?)", march - 2);

			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 3;
			Thread job = ScriptAccountSet.start(ErpApp::uncheckBookCost);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			// Collects the texts of the dialogs the job shows after confirming. The timer is
			// stopped in finally even when an assertion fails.
			closer = ScriptAccountSet.closeDialogs(texts, false);
			job.join(10000);

			// Only the flag is left; the month word is gone.
			assertEquals(1, JDBC.sqlSelectInt("select checked from gcode where gcode='B001'"));
			assertEquals(march, JDBC.sqlSelectInt("select checkedprev from gcode where gcode='B001'"));
			assertEquals(march - 2, JDBC.sqlSelectInt("select checked from gcode where gcode='B002'"));
			assertTrue(texts.toString().contains("用户必须手工删除编辑经费分摊和成本结转凭证"), texts.toString());
		} finally {
			if (closer != null)
				closer.stop();
		}
	}
}
