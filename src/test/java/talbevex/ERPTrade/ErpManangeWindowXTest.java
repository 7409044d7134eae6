package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款信息 of the main window (tree node 7390): its window is built from the definitions in the
 * scripts, and a payment entered in it is saved to t_gatheringpay.
 */
class ErpManangeWindowXTest {

	@Test
	void paymentWindowOpensAndSavesAnEnteredPayment() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdpayment")) {
			Connection conn = set.conn;

			ErpManangeWindowX.showWindowx("7390");
			ErpManangeWindowX window = ErpManangeWindowX.erpManangeWindow;
			assertNotNull(window);
			Table table = window.getDesgn().desgntable[0];
			assertEquals("付款单位", table.getColumn("cname").displayCaption);

			DataSet ds = table.getDataSet();
			ds.insertRow(false);
			ds.setString("tag", "1");
			ds.setString("paycode", "DK001");
			ds.setString("cname", "ACME");
			ds.setString("fcode", "USD");
			ds.setBigDecimal("payamount", new BigDecimal("1000"));
			ds.post();
			ds.saveChanges();

			Object[][] row = JDBC.sqlSelect3(conn, "select paycode,cname,payamount from t_gatheringpay");
			assertEquals(1, row.length);
			assertEquals("DK001", row[0][0]);
			assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) row[0][2]));
		}
	}
}
