package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 开证申请 and 信用证登记 of the workbench (ErpLocredit): the L/C is made from the contract through the
 * copy definition 2025; once approved (status 12) its registration needs the L/C number and moves
 * the L/C status from 10 to 50.
 */
class ErpLocreditTest {

	@Test
	void letterOfCreditIsMadeFromContractAndRegistered() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdlocredit")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,ccode,fcode,amount,s_tatus,bcode) values('1','HT001','C01','USD',5000,'20','admin')");

			// the tool bar's 开证申请 on contract HT001
			Hashtable macro = TradeTestSupport.macro("合同号", "HT001");
			// Window 7300 makes the L/C from the contract as soon as it opens.
			ErpLocredit.showErpLocreditWindow("7300", macro);
			Object[][] rows = JDBC.sqlSelect3(conn, "select lctype,ccode,fcode,amount,s_tatus,ls_tatus,lcincode from t_locredit where hcode='HT001'");
			assertEquals(1, rows.length);
			// lctype "2" and both statuses at 10 come from the new L/C, not the contract.
			assertEquals("2", rows[0][0]);
			assertEquals("C01", rows[0][1]);
			assertEquals("USD", rows[0][2]);
			assertEquals(0, new BigDecimal("5000").compareTo((BigDecimal) rows[0][3]));
			assertEquals("10", rows[0][4]);
			assertEquals("10", rows[0][5]);
			// The number is the contract number, "--", then a four-digit sequence: HT001--0001.
			assertEquals("HT001--0001", rows[0][6]);

			// approved; 信用证登记 with the L/C number entered
			JDBC.executeSqlUpdate(conn, "update t_locredit set s_tatus='12'");
			ErpLocredit.showRgLocredit(macro, "7310");
			ErpLocredit.LocreditRecordTable2 rg = ScriptAccountSet.find(MainFrame.deskPanel, ErpLocredit.LocreditRecordTable2.class);
			rg.getDataSet().setString("lccode", "LC001");
			// Runs check directly instead of through the tool bar.
			rg.actionPerformed(new ActionEvent(rg, ActionEvent.ACTION_PERFORMED, "check"));
			// Registering with an L/C number moves ls_tatus from 10 to 50.
			assertEquals("50", JDBC.sqlSelectString(conn, "select ls_tatus from t_locredit where hcode='HT001'"));
		}
	}
}
