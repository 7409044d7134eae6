package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 库存核销帐 (ErpApp.queryCheckLdgS) on an account set built from the scripts: a stock account
 * (库存, 数量) with two goods; the goods whose quantity went out again is checked, the other is
 * not, and the running quantity balance follows each goods.
 */
public class ErpCheckLdgStockTest {

	/**
	 * The date is "2026-01-1" + vno, so vno must be 1 to 9 (days 11 to 19).
	 */
	static void item(Connection conn, int vno, int ino, String acode, String gcode, int vdc, int qty, int rmb) throws Exception {
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,gcode,vdc,qty,rmb) values(2026,1,1,?,?,?,'x',?,?,?,?,?)",
				vno, ino, Timestamp.valueOf("2026-01-1" + vno + " 00:00:00"), acode, gcode, vdc, qty, rmb);
	}

	@Test
	void goodsMovedOutCountsAsChecked() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpcheckldgs").accounting(1, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1405','库存商品',1,1,1,132)");
			update(conn, "insert into gcode(gcode,gname) values('G01','棉布'),('G02','丝绸')");
			item(conn, 1, 1, "1405", "G01", 1, 10, 1000);
			item(conn, 1, 2, "1001", null, -1, 0, 1000);
			item(conn, 2, 1, "1405", "G02", 1, 5, 500);
			item(conn, 2, 2, "1001", null, -1, 0, 500);
			item(conn, 3, 1, "1001", null, 1, 0, 1000);
			// All 10 of G01 go out again, which is what makes it checked.
			item(conn, 3, 2, "1405", "G01", -1, 10, 1000);

			assertEquals("ag", ErpPubl.getCheckHeadsS());
			// Runs ErpApp's static initializer before the job.
			Class.forName(ErpApp.class.getName());
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::queryCheckLdgS);
			ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
			job.join(10000);
			ErpCheckLdg ldg = ScriptAccountSet.findOnDesk(ErpCheckLdg.class);
			// read on the event thread: the grid, painting there, moves ldgDataSet's cursor and
			// shares ErpCheckLdg's Variant with isChecked
			ErpCheckLdg g = ldg;
			// An array so that the event-thread lambdas can fill values for this thread to assert.
			Object[] got = new Object[7];
			SwingUtilities.invokeAndWait(() -> {
				DataSet ds = g.ldgDataSet;
				got[0] = ds.getRowCount();
				ds.first();
				got[1] = ds.getString("gcode");
				got[2] = g.isChecked("qty", 0);
				ds.last();
				got[3] = ds.getString("gcode");
				// The last row is G02, whose 5 never went out.
				got[4] = g.isChecked("qty", 2);
				ds.goToRow(1);
				// blcHash is keyed by row id; entry 3 is the running quantity. Row 1 is G01's
				// issue, which leaves 0.
				got[5] = ((BigDecimal[]) g.blcHash.get(ds.getInt("id")))[3];
			});
			assertEquals(3, got[0]);
			assertEquals("G01", got[1]);
			assertTrue((Boolean) got[2]);
			assertEquals("G02", got[3]);
			assertTrue(!(Boolean) got[4]);

			// the debit and credit totals and G01's running quantity, none left after its issue
			assertEquals(0, new BigDecimal("1500").compareTo(ldg.total[0][0]));
			assertEquals(0, new BigDecimal("1000").compareTo(ldg.total[0][1]));
			assertEquals(0, new BigDecimal("15").compareTo(ldg.total[3][0]));
			assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) got[5]));

			// 未核: the goods still in stock only
			SwingUtilities.invokeAndWait(() -> {
				g.filterUnchecked();
				got[0] = g.ldgDataSetView.getRowCount();
				g.ldgDataSetView.first();
				got[1] = g.ldgDataSetView.getString("gcode");
				got[6] = g.ldgDataSetView.getBigDecimal("qty");
			});
			assertEquals(1, got[0]);
			assertEquals("G02", got[1]);
			assertEquals(0, new BigDecimal("5").compareTo((BigDecimal) got[6]));
		}
	}
}
