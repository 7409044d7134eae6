package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.ERPTrade.ERPStock.StockCalculate;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 新建出库销售单 of the workbench's contract node (newSalestock#出库销售单#1): the new document takes
 * the business type 1 of its window S02 (not the tree section 单据), its copy description brings
 * the contract's goods without a message, and 库存记账 then takes them out of each goods' current
 * balance row only.
 */
class NewSalestockTest {

	@Test
	void newOutgoingSalesDocumentIsPostedOutOfStock() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		cfg.curUserCode = "admin";
		cfg.userPcode = "";
		// keepWorkbench restores, on close, the workbench statics that newContract and
		// newSalestock change.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdnewsale").config(cfg).database().desk()
				.onClose(TradeTestSupport.keepWorkbench())) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_budget(tag,tcode,ttype,dwid,s_tatus) values('1','XM001','出口项目','P01','20')");
			ErpManangeWindow window = new ErpManangeWindow();
			window.createErpManangeWindow("项目窗口", "1000");
			List<String> messages = new ArrayList<>();

			// 新建合同 on the project node (newContract#0001#主), its dialog confirmed as it comes
			window.parseTreeMacro("t_budget", "项目", "tcode ='XM001'");
			// These are the macros a click on the project node would set: the selected code and
			// its status.
			ErpManangeWindow.macro.put("selcode", "XM001");
			ErpManangeWindow.macro.put("S_TATUS", "20");
			run(() -> window.newContract("0001", "主"), "合同", null, messages);
			Object[] contract = JDBC.sqlSelect2(conn, "select hcode,htype,tcode,dwid from t_contract");
			assertEquals("0001", contract[1]);
			assertEquals("XM001", contract[2]);
			assertEquals("602", contract[3]);
			String hcode = (String) contract[0];
			// The contract is raised to status 20, the same as the project before its own 新建.
			JDBC.executeSqlUpdate(conn, "update t_contract set s_tatus='20'");
			// Contract goods are G01 × 10 and G02 × 4.
			JDBC.executeSqlUpdate(conn, "insert into t_contractgoods(hcode,idx,gcode,gname,qty,price,amount) values('" + hcode + "',1,'G01','钢管',10,5,50)");
			JDBC.executeSqlUpdate(conn, "insert into t_contractgoods(hcode,idx,gcode,gname,qty,price,amount) values('" + hcode + "',2,'G02','钢板',4,20,80)");
			// two stock vouchers of G01 (the later one is the current row), one of G02
			JDBC.executeSqlUpdate(conn, "insert into s_balance(tag,year,month,gcode,standard,qty,rkqty,vno,status) values(1,2026,12,'G01','',30,30,'RK001','0')");
			// Of G01's two rows, tag 2 (status 1) is the current one; tag 1 (status 0) must be
			// left alone.
			JDBC.executeSqlUpdate(conn, "insert into s_balance(tag,year,month,gcode,standard,qty,rkqty,vno,status) values(2,2026,12,'G01','',20,20,'RK002','1')");
			JDBC.executeSqlUpdate(conn, "insert into s_balance(tag,year,month,gcode,standard,qty,rkqty,vno,status) values(3,2026,12,'G02','',50,50,'RK003','1')");

			// 新建出库销售单 on the contract node (newSalestock#出库销售单#1), its window chosen
			window.parseTreeMacro("t_contract", "合同", "hcode ='" + hcode + "'");
			ErpManangeWindow.macro.put("selcode", hcode);
			ErpManangeWindow.macro.put("S_TATUS", "20");
			run(() -> window.newSalestock("出库销售单", "1"), "出库销售单", "出库销售单", messages);

			Object[][] doc = JDBC.sqlSelect3(conn, "select tag,vtype,dwid,hcode from t_salestock");
			assertEquals(1, doc.length);
			assertEquals("1", doc[0][1]);
			assertEquals("S02", doc[0][2]);
			assertEquals(hcode, doc[0][3]);
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from t_salestockcomm where tag='" + doc[0][0] + "'"));
			// edate falls inside 2026-12, the period posted below.
			JDBC.executeSqlUpdate(conn, "update t_salestock set edate='2026-12-12'");

			// 库存记账 of 2026-12 as showStockWindow opens it, then 记账
			ErpManangeWindowX.macro.put("YMD1", StockCalculate.ymd(2026, 12));
			// The period end is given as month 13 of the same year.
			ErpManangeWindowX.macro.put("YMD2", StockCalculate.ymd(2026, 13));
			StockCalculate.year = 2026;
			StockCalculate.month = 12;
			ErpManangeWindowX.showErpManangeWindow("7600");
			// KBRecords works on StockCalculate.desgn, so it is taken from the window just opened.
			StockCalculate.desgn = ErpManangeWindowX.erpManangeWindow.getDesgn();
			StockCalculate.KBRecords();
			// G01: 30 + 20 − 10 = 40.
			assertEquals(0, new BigDecimal("40").compareTo((BigDecimal) JDBC.sqlSelect1(conn, "select sum(qty) from s_balance where gcode='G01'")));
			// Tag 1 still holds 30, so the 10 came off tag 2 (20 → 10).
			assertEquals(0, new BigDecimal("30").compareTo((BigDecimal) JDBC.sqlSelect1(conn, "select qty from s_balance where tag=1")));
			// G02: 50 − 4 = 46.
			assertEquals(0, new BigDecimal("46").compareTo((BigDecimal) JDBC.sqlSelect1(conn, "select sum(qty) from s_balance where gcode='G02'")));
			assertEquals("1", JDBC.sqlSelectString(conn, "select kczts from t_salestock"));
		} finally {
			// YMD1 and YMD2 would otherwise stay in ErpManangeWindowX.macro for later tests.
			ErpManangeWindowX.macro.clear();
		}
	}

	/** Runs job as the tool bar does, confirms its dialog (with that window chosen) and notes the messages after it. */
	private static void run(ScriptAccountSet.Job job, String title, String window, List<String> messages) throws Exception {
		// Registered before the job starts so the dialog is answered whenever it appears.
		Thread answer = ScriptAccountSet.answerLater(title, d -> {
			if (window != null)
				ScriptAccountSet.find(d.getContentPane(), JComboBox.class).setSelectedItem(window);
			ScriptAccountSet.find(d, "确认").doClick();
		});
		Thread t = ScriptAccountSet.start(job);
		// Messages are collected only after the dialog itself has been answered.
		answer.join();
		Timer closer = ScriptAccountSet.closeDialogs(messages, false);
		t.join(20000);
		// The timer is stopped so it does not close dialogs of later tests.
		closer.stop();
		// Any message at all fails the step, and the messages are shown in the failure text.
		assertTrue(messages.isEmpty(), messages.toString());
	}
}
