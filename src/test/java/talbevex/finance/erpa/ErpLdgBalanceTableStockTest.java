package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The stock detail ledger (明细帐 of a 库存/数量 account by account and goods) on an account set
 * built from the scripts: the goods row chosen in the ledger's code table (ErpLdgBalanceTable)
 * shows that goods' items only, with amounts and quantities.
 */
public class ErpLdgBalanceTableStockTest {

	@Test
	void goodsChosenShowsItsItems() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpldgstock").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1405','库存商品',1,1,1,132)");
			update(conn, "insert into gcode(gcode,gname) values('G01','棉布'),('G02','丝绸')");
			// G01 is debited 10 units for 1000 and G02 5 units for 500. G01 is credited 4 units
			// for 400 on the third voucher.
			ErpCheckLdgStockTest.item(conn, 1, 1, "1405", "G01", 1, 10, 1000);
			ErpCheckLdgStockTest.item(conn, 1, 2, "1001", null, -1, 0, 1000);
			ErpCheckLdgStockTest.item(conn, 2, 1, "1405", "G02", 1, 5, 500);
			ErpCheckLdgStockTest.item(conn, 2, 2, "1001", null, -1, 0, 500);
			ErpCheckLdgStockTest.item(conn, 3, 1, "1001", null, 1, 0, 400);
			ErpCheckLdgStockTest.item(conn, 3, 2, "1405", "G01", -1, 4, 400);

			// what the dialog 明细帐查询 leaves: 2026-01, account 1405 by account and goods,
			// 人民币 and 数量, unposted items too (预查)
			String[] code = new String[26];
			Arrays.fill(code, "%");
			code[0] = "1405";
			ErpLdgTable[] t = new ErpLdgTable[1];
			// queryLdg and the desk lookup run on the event thread. Checked exceptions are
			// rethrown unchecked so that invokeAndWait reports them.
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpLdgTable.queryLdg(2026, 1, 1, "ag", code, "", 1 | 8, 8);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				t[0] = ScriptAccountSet.findOnDesk(ErpLdgTable.class);
			});
			ErpLdgTable ldg = t[0];
			// Polls for up to 10 s for the table's own loading thread.
			for (int i = 0; i < 100 && ldg.thread != null; i++)
				Thread.sleep(100);
			DataSet goods = ldg.blcTable.getDataSet();
			assertEquals(2, goods.getRowCount());
			// Moving the goods grid to its last row chooses G02, and the item set follows that
			// choice.
			SwingUtilities.invokeAndWait(() -> goods.last());
			assertEquals("G02", goods.getString("gcode"));
			DataSet items = ldg.getDataSet();
			items.first();
			// Only G02's items are left; its single item is 5 units for 500.
			assertEquals("G02", items.getString("gcode"));
			assertEquals(0, new BigDecimal("5").compareTo(items.getBigDecimal("qtydebit")));
			assertEquals(0, new BigDecimal("500").compareTo(items.getBigDecimal("rmbdebit")));
		}
	}
}
