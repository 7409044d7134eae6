package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.util.JDBC;
import talbevex.ERPTrade.ERPStock.QueryBalanceDialog;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Stock vouchers of the workbench (datawin K01 入库单, K02 出库单): 提交审批 on the voucher enters its
 * goods into s_balance through the window's script, and the stock balance query sums them.
 */
class ErpSvoucherTest {

	@Test
	void inAndOutVouchersGiveTheStockBalance() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.editableByAdmin(TradeTestSupport.workbench("trdstock"))) {
			Connection conn = set.conn;

			// Each line is goods code, quantity and amount. K01 with stype 1 is an in voucher, K02
			// with stype 2 an out voucher.
			voucher(conn, "K01", "1", "2001", "RK001", new String[][] { { "G01", "100", "200" }, { "G02", "50", "500" } });
			// The out line has no amount, so gsum and rgsum are left unset.
			voucher(conn, "K02", "2", "2002", "CK001", new String[][] { { "G01", "30", null } });

			// After 提交审批, the out voucher's status is 01.
			assertEquals("01", JDBC.sqlSelectString(conn, "select s_tatus from s_hvoucher where tag='2002'"));
			// the query dialog opens on the current month, the month of the vouchers
			Object[][] rows = JDBC.sqlSelect3(conn, QueryBalanceDialog.analyzeSQL() + " order by gcode");
			assertEquals(2, rows.length);
			assertEquals("G01", rows[0][0]);
			// G01 is 100 in minus 30 out, which is 70. G02 has only 50 in.
			assertEquals(0, new BigDecimal("70").compareTo((BigDecimal) rows[0][2]));
			assertEquals(0, new BigDecimal("50").compareTo((BigDecimal) rows[1][2]));
		}
	}

	/** A voucher as the workbench's 新建入库单/新建出库单 opens it, with its goods lines, then 提交审批. */
	private static void voucher(Connection conn, String dwid, String stype, String tag, String vno, String[][] lines)
			throws Exception {
		Hashtable macro = TradeTestSupport.macro("主表ID", tag, "s_hvoucher.stype", stype, "合同号", "HT001");
		// type is static and read by the window, so it must be set for each voucher before its
		// window opens.
		ErpSvoucher.type = stype;
		Hashtable info = new Hashtable();
		info.put("DWDESC", JDBC.sqlSelectString(conn, "select dwdesc from datawin where dwid='" + dwid + "'"));
		ErpWindow.showErpWindow(info, macro, null);

		Table head = ErpWindow.desgn.desgntable[0];
		head.insertRow(); // 类型, 合同号, 状态 10 and 编号 from the window's default values
		head.getDataSet().setString("vno", vno);
		head.getDataSet().setTimestamp("tdate", new Timestamp(System.currentTimeMillis()));
		head.getDataSet().post();
		head.getDataSet().saveChanges();
		Table grid = ErpWindow.desgn.desgntable[1];
		DataSet goods = grid.getDataSet();
		for (int i = 0; i < lines.length; i++) {
			grid.insertRow();
			// Lines are numbered from 1.
			goods.setInt("idx", i + 1);
			goods.setString("gcode", lines[i][0]);
			goods.setBigDecimal("qty", new BigDecimal(lines[i][1]));
			if (lines[i][2] != null) {
				goods.setBigDecimal("gsum", new BigDecimal(lines[i][2]));
				goods.setBigDecimal("rgsum", new BigDecimal(lines[i][2]));
			}
			goods.post();
		}
		goods.saveChanges();
		// The "check" command is the voucher's 提交审批. The head is saved again afterwards to keep
		// what the check set.
		head.actionPerformed(new ActionEvent(head, ActionEvent.ACTION_PERFORMED, "check"));
		head.getDataSet().saveChanges();
	}
}
