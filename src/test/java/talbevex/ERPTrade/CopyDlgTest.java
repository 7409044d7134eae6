/*
 * Inserts contract H001 with two goods lines and sets macro 合同号 to H001. The test then runs the
 * copy dialogs for the contract and for its goods, while a timer records and closes every message
 * dialog. Finally it checks the rows under H001-1 and the reported count.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 复制合同 and 复制合同商品 of the workbench's contract node (copyData#t_contract, copyData#t_contractgoods):
 * the selected contract (macro 合同号) and its goods lines are copied under the contract code plus -1.
 */
class CopyDlgTest {

	@Test
	void contractAndItsGoodsLinesCopied() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdcopy")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode,tcode,ccode,amount,s_tatus) values('1001','H001','P001','C01',1000,'20')");
			JDBC.executeSqlUpdate(conn, "insert into t_contractgoods(hcode,idx,gcode,qty) values('H001',1,'G01',10),('H001',2,'G02',5)");

			List<String> texts = new ArrayList<String>();
			// Message dialogs are closed as they appear and their texts are kept in texts, so the
			// copies do not block.
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			ErpManangeWindow.macro.put("合同号", "H001");
			try {
				new CopyDlg("t_contract");
				new CopyDlg("t_contractgoods");
			} finally {
				// Removed in finally, so a failed copy does not leave the macro set for later
				// tests.
				ErpManangeWindow.macro.remove("合同号");
				closer.stop();
			}

			Object[][] contract = JDBC.sqlSelect3(conn, "select tag,tcode,ccode,s_tatus from t_contract where hcode='H001-1'");
			assertEquals(1, contract.length);
			// The copy gets tag 1002, one past the original 1001.
			assertEquals("1002", contract[0][0]);
			assertEquals("P001", contract[0][1]);
			// The copy has status 10, while the original has 20.
			assertEquals("10", contract[0][3]);
			Object[][] goods = JDBC.sqlSelect3(conn, "select gcode from t_contractgoods where hcode='H001-1' order by idx");
			// Both lines are copied in idx order, so G02 comes second.
			assertEquals(2, goods.length);
			assertEquals("G02", goods[1][0]);
			// The message reports the two goods lines.
			assertTrue(texts.toString().contains("复制了2条记录"), texts.toString());
		}
	}
}
