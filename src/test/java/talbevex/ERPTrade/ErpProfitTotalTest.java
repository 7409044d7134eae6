package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同核算 of the workbench (ErpProfitTotal.showErpProfitTotalWindow): the document's budget items are
 * copied into businessbalance with the document type and listed by window 13900.
 */
class ErpProfitTotalTest {

	@Test
	void documentItemsAreCopiedAndListed() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdprofittotal")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_salestock(tag,vno,hcode,vtype) values('1','XS001','HT001','单据')");
			JDBC.executeSqlUpdate(conn, "insert into budgetitem(tagcode,hcode,vno,ystype,hostid,item,amount) values('XS001-0001','HT001','XS001','3','1','01',2500),('XS001-0002','HT001','XS001','3','1','02',120)");

			// the tool bar's 合同核算 on document XS001
			Hashtable macro = TradeTestSupport.macro("TYPE", "单据", "selcode", "XS001", "主表编号", "1");
			ErpProfitTotal.showErpProfitTotalWindow(macro);

			Object[][] rows = JDBC.sqlSelect3(conn, "select item,vtype,amount from businessbalance where vno='XS001' order by item");
			assertEquals(2, rows.length);
			assertEquals("单据", rows[0][1]);
			assertEquals(2620, ((Number) rows[0][2]).intValue() + ((Number) rows[1][2]).intValue());
			assertEquals(2, ScriptAccountSet.find(MainFrame.deskPanel, ErpProfitTotal.ProfitTable.class).getDataSet().getRowCount());
		}
	}
}
