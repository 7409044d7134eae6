package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 付款申请 of the workbench (ErpPaying.ShowErpGatheringPay): the request is made from the document
 * through the copy definition of datawin 7200 and shown in its window.
 */
class ErpPayingTest {

	@Test
	void requestIsMadeFromDocument() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdpaying").accounting(7, "admin").deskWithToolBar()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_salestock(tag,vno,hcode,ccode,fcode,amount,s_tatus,bcode) values('1','XS001','HT001','C01','USD',800,'20','admin')");

			// the tool bar's 付款申请 on document XS001
			Hashtable macro = TradeTestSupport.macro("主表编号", "1", "selcode", "XS001", "TYPE", "单据");
			// The source is the document table and its tag 1 given as 主表编号.
			ErpPaying.ShowErpGatheringPay("t_salestock", macro);

			Object[][] rows = JDBC.sqlSelect3(conn, "select paycode,hcode,ccode,fcode,payfcy,ptype,s_tatus,dcode from t_gatheringpay where vnoid='1'");
			assertEquals(1, rows.length);
			// The request number is the document number, "-", then a four-digit sequence:
			// XS001-0001.
			assertEquals("XS001-0001", rows[0][0]);
			assertEquals("HT001", rows[0][1]);
			assertEquals("C01", rows[0][2]);
			assertEquals("USD", rows[0][3]);
			assertEquals(0, new BigDecimal("800").compareTo((BigDecimal) rows[0][4]));
			// It is a payment request (ptype 2) in status 10, with the current operator as dcode.
			assertEquals("2", rows[0][5]);
			assertEquals("10", rows[0][6]);
			assertEquals("admin", rows[0][7]);
			assertEquals("XS001-0001", ErpPaying.desgn.desgntable[0].getDataSet().getString("paycode"));

			// 新增 in the window: a second request, its tag from t_gatheringpay, filled from the document (copy 2020)
			ErpPaying.desgn.desgntable[0].lastaddRow();
			assertEquals(1002, ErpPaying.desgn.desgntable[0].getDataSet().getInt("tag"));
			// The sequence advances per document: the second request is XS001-0002.
			assertEquals("XS001-0002", ErpPaying.desgn.desgntable[0].getDataSet().getString("paycode"));
			assertEquals("HT001", ErpPaying.desgn.desgntable[0].getDataSet().getString("hcode"));
		}
	}
}
