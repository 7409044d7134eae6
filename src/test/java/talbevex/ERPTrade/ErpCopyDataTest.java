package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 新建入库单 of the workbench's contract node (newVoucher#K01#1): the copy description of business
 * type K makes the new stock voucher from the selected contract, so its window is found.
 */
class ErpCopyDataTest {

	@Test
	void newStockVoucherMadeFromTheContract() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdcopydata")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,tcode,ccode,s_tatus) values('1001','H001','P001','C01','20')");

			// the macros newVoucher puts for the selected contract
			Hashtable macro = TradeTestSupport.macro("合同号", "H001", "s_hvoucher.tag", "1001", "s_hvoucher.dwid", "K01", "s_hvoucher.stype", "1");
			// Business type K selects the copy description that builds the stock voucher.
			ErpCopyData.copy(macro, "K");

			Object[][] rows = JDBC.sqlSelect3(conn, "select tag,dwid,stype,hcode,ccode,s_tatus from s_hvoucher");
			assertEquals(1, rows.length);
			// tag, dwid and stype come from the s_hvoucher.* macros; hcode and ccode come from the
			// contract.
			assertEquals("1001", rows[0][0]);
			assertEquals("K01", rows[0][1]);
			assertEquals("1", rows[0][2]);
			assertEquals("H001", rows[0][3]);
			assertEquals("C01", rows[0][4]);
			// The new voucher starts at status 10, not the contract's 20.
			assertEquals("10", rows[0][5]);
		}
	}
}
