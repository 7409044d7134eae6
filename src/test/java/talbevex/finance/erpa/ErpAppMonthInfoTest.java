/*
 * Inserts vouchers 1 and 3 of January 2026, only the first checked, then runs the monthly voucher
 * information command for year 2026. It reads the grid of the desk frame titled 各月凭证信息, which has
 * twelve rows with January first.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 月份凭证信息 (ErpApp.queryMonthInfo) on an account set built from the scripts: January's row
 * counts its vouchers 1 and 3, the one checked, and names the missing number 2; the other months
 * have a row with no vouchers.
 */
public class ErpAppMonthInfoTest {

	@Test
	void vouchersCountedAndGapNamed() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpmonthinfo").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			Timestamp day = Timestamp.valueOf("2026-01-10 00:00:00");
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(2026,1,1,1,?,'admin','admin')", day);
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare) values(2026,1,1,3,?,'admin')", day);

			// Loading ErpApp runs its class set-up before ymd[0] is set.
			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			Thread job = ScriptAccountSet.start(ErpApp::queryMonthInfo);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);
			// The grid comes from the first desk frame whose title starts with 各月凭证信息; other open
			// frames are skipped.
			GridTable table = null;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if (table == null && f.getTitle().startsWith("各月凭证信息"))
					table = ScriptAccountSet.find(f.getContentPane(), GridTable.class);
			DataSet ds = table.getDataSet();
			assertEquals(12, ds.getRowCount());
			ds.first();
			assertEquals(1, ds.getByte("month"));
			assertEquals(2, ds.getInt("voucount"));
			assertEquals(1, ds.getInt("checkedcount"));
			// expl lists the numbers missing between 1 and 3, here only 2. vname gives the name of
			// voucher type 1.
			assertEquals("2", ds.getString("expl"));
			assertEquals("记帐凭证", ds.getString("vname"));
		}
	}
}
