/*
 * Runs the system-options dialog of menu 030106 on a worker thread, ticks the option labelled
 * 查询时不显示相同列值 and confirms. It then checks that the value 2 reached both the sysoptions row of
 * group 200 and ErpExrApp.sysOption. The static sysOption and the app options are shared with
 * other tests, so both are put back in finally whatever the outcome.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainApp;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 系统选项 of the auxiliary tables (menu 030106, ErpExrApp.setSystemOptions): the 辅助核算 page
 * lists the options of group 200; the one ticked is stored and read back into ErpExrApp.sysOption.
 */
class ErpExrSystemOptionsTest {

	@Test
	void tickedOptionIsStoredAndLoaded() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.idSystem = 3;
		// Kept so the finally block can restore the static field that other tests read.
		int oldOption = ErpExrApp.sysOption;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexroptions").config(cfg).desk()) {
			Connection conn = set.conn;
			MainApp.updateAppOptions(0);
			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030106'");
			// The menu method runs on its own thread so this one stays free to answer the dialog
			// it opens.
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			// 查询时不显示相同列值 (bit 2)
			ScriptAccountSet.answer(dlg -> {
				for (JCheckBox c : ScriptAccountSet.collectAll(dlg.getContentPane(), JCheckBox.class))
					if (c.getText().equals("查询时不显示相同列值"))
						c.doClick();
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			// A job still alive after ten seconds means the dialog was never closed and the option
			// never stored.
			assertFalse(job.isAlive());

			assertEquals(2, JDBC.sqlSelectInt(conn, "select optval from sysoptions where grp=200 and ord=1"));
			assertEquals(2, ErpExrApp.sysOption);
		} finally {
			MainApp.updateAppOptions(0);
			ErpExrApp.sysOption = oldOption;
		}
	}
}
