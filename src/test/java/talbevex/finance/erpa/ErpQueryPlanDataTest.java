/*
 * Puts a budget of 1000 on account 6001 for January 2026 and posts the cash sale with every item
 * set to 600. It then runs the budget query through its dialog and reads the row the query window
 * shows on the desk.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 预算查询 on an account set built from the scripts: the budget of 主营业务收入 for January set
 * against the month's credit on that account gives the amount done, the difference and the rate.
 */
public class ErpQueryPlanDataTest {

	@Test
	void budgetSetAgainstActual() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpqueryplandata").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into plandata(year,month,acode,bcode,ccode,fcode,rmb) values(2026,1,'6001',' ',' ',' ',1000)");
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			// Every item becomes 600, so the credit on 6001 that the query compares with the
			// budget is 600.
			update(conn, "update ivoucher set rmb=600");
			// The dialog shows this year and month, and a click on 确认 accepts them.
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpQueryPlanData::queryPlanData);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);
			DataSet[] ds = new DataSet[1];
			// The desk frames are searched on the event thread, after the window the job queued
			// there.
			SwingUtilities.invokeAndWait(() -> {
				for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
					if (ds[0] == null && ScriptAccountSet.find(f.getContentPane(), ErpQueryPlanData.class) != null)
						ds[0] = ScriptAccountSet.find(f.getContentPane(), ErpQueryPlanData.class).getDataSet();
			});
			assertEquals(1, ds[0].getRowCount());
			ds[0].first();
			assertEquals("6001", ds[0].getString("acode"));
			assertEquals(0, new BigDecimal("600").compareTo(ds[0].getBigDecimal("wcs")));
			// The difference is the budget less the amount done: 1000 - 600 = 400.
			assertEquals(0, new BigDecimal("400").compareTo(ds[0].getBigDecimal("xcz")));
			// The rate is given in percent: 600 / 1000 = 60.
			assertEquals(0, new BigDecimal("60").compareTo(ds[0].getBigDecimal("wcl")));
		}
	}
}
