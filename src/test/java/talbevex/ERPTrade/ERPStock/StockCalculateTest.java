package talbevex.ERPTrade.ERPStock;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.ERPTrade.ErpManangeWindowX;
import talbevex.finance.erpdata.ScriptAccountSet;
import talbevex.ERPTrade.TradeTestSupport;

/**
 * 库存记账 (tree node 7600): the month's sales documents listed in the window are posted against
 * the stock balance (a document of type 1 takes its goods out), and 取消记账 marks them unposted.
 */
class StockCalculateTest {

	@Test
	void postingTakesASalesDocumentOutOfStock() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdpost")) {
			Connection conn = set.conn;
			// a voucher's stock row and a sales document of December 2026 with one goods line
			JDBC.executeSqlUpdate("insert into s_balance(tag,year,month,gcode,standard,qty,rkqty,vno,status) values(1,2026,12,'G02','',50,50,'RK001','1')");
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,vtype,edate) values('1001','XS001','1','2026-12-12')");
			JDBC.executeSqlUpdate("insert into t_salestockcomm(tag,idx,gcode,qty) values('1001',1,'G02',10)");

			// as showStockWindow does once 2026-12 is chosen in its dialog
			ErpManangeWindowX.macro.put("YMD1", StockCalculate.ymd(2026, 12));
			ErpManangeWindowX.macro.put("YMD2", StockCalculate.ymd(2026, 13));
			StockCalculate.year = 2026;
			StockCalculate.month = 12;
			ErpManangeWindowX.showErpManangeWindow("7600");
			StockCalculate.desgn = ErpManangeWindowX.erpManangeWindow.getDesgn();
			// Only the December document is listed.
			assertEquals(1, StockCalculate.desgn.desgntable[0].getDataSet().getRowCount());

			StockCalculate.KBRecords();
			// 50 in stock minus the 10 of the type-1 document gives 40.
			assertEquals(0, new BigDecimal("40").compareTo((BigDecimal) JDBC.sqlSelect1(conn, "select sum(qty) from s_balance where gcode='G02'")));
			// kczts 1 marks the document posted, and -1 marks it unposted.
			assertEquals("1", JDBC.sqlSelectString(conn, "select kczts from t_salestock"));

			StockCalculate.CancelKBRecords();
			assertEquals("-1", JDBC.sqlSelectString(conn, "select kczts from t_salestock"));
		} finally {
			// Cleared even if the test fails, so the month's macros do not reach later tests.
			ErpManangeWindowX.macro.clear();
		}
	}
}
