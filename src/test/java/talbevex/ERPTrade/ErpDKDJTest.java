package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款登记 (ErpDKDJ$DKDJTable): checking a received payment registers it in t_dincomandpay.
 */
class ErpDKDJTest {

	@Test
	void checkedPaymentIsRegistered() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trddkdj")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,hcode,ccode,fcode,payfcy,payrmb,bcode) values('1002','DK01','1','HT01','C01','USD',1000,7000,'admin')");

			ErpDKDJ.DKDJTable.insertRecord(1002);

			Object[][] rows = JDBC.sqlSelect3(conn, "select ddtag,tag,ptype,hcode,fcode,payrmb from t_dincomandpay");
			assertEquals(1, rows.length);
			// an empty table starts the numbering at 2
			assertEquals(2, ((Number) rows[0][0]).intValue());
			assertEquals("1002", rows[0][1]);
			assertEquals("1", rows[0][2]);
			assertEquals("HT01", rows[0][3]);
			assertEquals("USD", rows[0][4]);
			assertEquals(0, new BigDecimal("7000").compareTo((BigDecimal) rows[0][5]));
		}
	}
}
