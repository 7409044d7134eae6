package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 预付货款 of the workbench (ErpPrepay.ShowErpPrepay): the prepayment is made from the document
 * through the copy definition of datawin 7220 and shown in its window; a second call reopens it.
 */
class ErpPrepayTest {

	@Test
	void prepaymentIsMadeFromDocument() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdprepay").operator("admin")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_salestock(tag,vno,hcode,ccode,fcode,amount,s_tatus,bcode) values('1','XS001','HT001','C01','USD',800,'20','admin')");

			// the tool bar's 预付货款 on document XS001, twice
			Hashtable macro = TradeTestSupport.macro("主表编号", "1", "selcode", "XS001", "TYPE", "单据");
			ErpPrepay.ShowErpPrepay(macro);
			// The second call must reopen the prepayment already made rather than make another,
			// since the query below expects exactly one row.
			ErpPrepay.ShowErpPrepay(macro);

			Object[][] rows = JDBC.sqlSelect3(conn, "select paycode,hcode,ccode,fcode,payfcy,ptype,s_tatus,dcode from t_gatheringpay where hcodeid='1' and mkind='3'");
			assertEquals(1, rows.length);
			// The paycode is the document number with a four-digit sequence, so the first
			// prepayment of XS001 is "XS001-0001".
			assertEquals("XS001-0001", rows[0][0]);
			assertEquals("HT001", rows[0][1]);
			assertEquals("C01", rows[0][2]);
			assertEquals("USD", rows[0][3]);
			// Amounts are compared with compareTo because BigDecimal.equals also compares scale,
			// so 800 and 800.00 would differ.
			assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) rows[0][4]));
			assertEquals("2", rows[0][5]);
			assertEquals("10", rows[0][6]);
			assertEquals("admin", rows[0][7]);
			// The window opened by the call shows the same prepayment that was saved.
			assertEquals("XS001-0001", ErpPrepay.desgn.desgntable[0].getDataSet().getString("paycode"));
		}
	}
}
