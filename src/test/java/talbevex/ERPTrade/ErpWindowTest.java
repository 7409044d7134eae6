package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The contract window of the workbench (datawin 602: contract record over its goods grid), as
 * ErpWindow opens it for a new contract: two goods lines entered are saved under the contract, and
 * the status 提交审批 sets on the contract's data set is saved.
 */
class ErpWindowTest {

	@Test
	void contractWindowSavesTwoGoodsLines() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdcontract")) {
			Connection conn = set.conn;

			// the contract as 新建合同 inserts it (ErpManangeWindow.insertHashtable, insertRecord)
			Hashtable macro = TradeTestSupport.macro("t_contract.tag", "1001", "t_contract.hcode", "HT001", "t_contract.tcode", "XM001",
					"t_contract.dwid", "602", "t_contract.s_tatus", "10", "t_contract.bcode", "admin");
			// The row is inserted before the window opens so that showErpWindow finds the
			// contract.
			ErpManangeWindow.insertRecord("t_contract", macro);
			// The macros also carry the record's tag and number under these names.
			macro.put("主表编号", "1001");
			macro.put("合同号", "HT001");
			// the maker may edit it while its status is one of the workbench's RWSTATUS (deftreemacro 1000)
			TradeTestSupport.editableByAdmin(set);

			// Only DWDESC is needed here: window 602's description as stored in datawin.
			Hashtable info = new Hashtable();
			info.put("DWDESC", JDBC.sqlSelectString(conn, "select dwdesc from datawin where dwid='602'"));
			ErpWindow.showErpWindow(info, macro, null);
			assertEquals("HT001", ErpWindow.desgn.desgntable[0].getDataSet().getString("hcode"));

			// desgntable[1] is the goods grid under the contract record.
			Table grid = ErpWindow.desgn.desgntable[1];
			DataSet goods = grid.getDataSet();
			// Each line holds idx, gcode, gname, qty, price and amount, with amount = qty × price
			// (100 × 5 = 500).
			String[][] lines = { { "1", "G001", "Shirt", "100", "5", "500" }, { "2", "G002", "Jacket", "50", "20", "1000" } };
			for (int i = 0; i < lines.length; i++) {
				goods.insertRow(false); // as the grid adds a line past its last one
				goods.setInt("idx", Integer.parseInt(lines[i][0]));
				goods.setString("gcode", lines[i][1]);
				goods.setString("gname", lines[i][2]);
				goods.setBigDecimal("qty", new BigDecimal(lines[i][3]));
				goods.setBigDecimal("price", new BigDecimal(lines[i][4]));
				goods.setBigDecimal("amount", new BigDecimal(lines[i][5]));
				goods.post();
			}
			// One saveChanges writes both posted lines.
			goods.saveChanges();

			Object[][] rows = JDBC.sqlSelect3(conn, "select hcode,gcode,amount from t_contractgoods order by idx");
			assertEquals(2, rows.length);
			// hcode is never set in the loop, so it must come from the contract.
			assertEquals("HT001", rows[0][0]);
			assertEquals("G002", rows[1][1]);
			assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) rows[1][2]));

			// 提交审批 (ErpWindow.onCheck) sets the new status straight on the data set, then trySaveChanges
			Table head = ErpWindow.desgn.desgntable[0];
			// The status is set directly on the data set, as onCheck does.
			head.getDataSet().setString("s_tatus", "30");
			head.trySaveChanges();
			assertEquals("30", JDBC.sqlSelectString(conn, "select s_tatus from t_contract where tag='1001'"));
		}
	}
}
