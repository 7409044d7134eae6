package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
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

	/**
	 * 核算 on a project (tag 1001) copies and lists the project's own budget items, not those of
	 * its contract, whose tag is also 1001.
	 */
	@Test
	void projectItemsAreCopiedAndListed() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdprofitproject")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into t_budget(tag,tcode,ttype) values('1001','XM001','出口项目')");
			JDBC.executeSqlUpdate(conn, "insert into budgetitem(tagcode,tcode,hcode,ystype,hostid,item,amount) values('XM001-0001','XM001',null,'1','1001','01',300),('HT001-0001','XM001','HT001','2','1001','01',900)");

			Hashtable macro = TradeTestSupport.macro("TYPE", "项目", "selcode", "XM001", "主表ID", "1001");
			ErpProfitTotal.showErpProfitTotalWindow(macro);

			assertEquals(300, JDBC.sqlSelectInt(conn, "select sum(amount) from businessbalance where tcode='XM001'"));
			assertEquals(1, ScriptAccountSet.find(MainFrame.deskPanel, ErpProfitTotal.ProfitTable.class).getDataSet().getRowCount());
		}
	}

	/**
	 * 合同核算 on a contract node lists the items that 预算项目 defines for its type (0001), which
	 * 新建合同 recorded in budgetitem, with the amounts entered in the contract window, after
	 * 提交审批 gave the contract its number.
	 */
	@Test
	void contractItemsOfItsTypeAreListed() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdprofitcontract").onClose(TradeTestSupport.keepWorkbench())) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into profititem(code,pfticode,pftiname) values('0001','01','货款'),('0001','02','运杂费')");
			// 新建合同 (insertHashtable's macros, insertRecord, insertProfitRecord), its window opened
			Hashtable macro = ErpManangeWindow.macro;
			macro.putAll(TradeTestSupport.macro("t_contract.tag", "1001", "t_contract.hcode", "新建合同0000000001", "t_contract.tcode", "XM001",
					"t_contract.htype", "0001", "t_contract.dwid", "602", "t_contract.s_tatus", "10", "t_contract.bcode", "admin",
					"主表ID", "1001", "主表编号", "1001"));
			ErpManangeWindow.insertRecord("t_contract", macro);
			ErpManangeWindow.insertProfitRecord("t_contract");
			TradeTestSupport.editableByAdmin(set);
			ErpWindow.showErpWindow(TradeTestSupport.macro("DWDESC", JDBC.sqlSelectString(conn, "select dwdesc from datawin where dwid='602'")), macro, null);
			DataSet budget = ErpWindow.desgn.desgntable[2].getDataSet();
			budget.first();
			budget.setBigDecimal("amount", new BigDecimal("2500"));
			budget.post();
			// 提交审批 numbers the contract and saves it (ErpWindow.onCheck)
			Table head = ErpWindow.desgn.desgntable[0];
			head.getDataSet().setString("hcode", "HT001");
			head.trySaveChanges();

			// the contract node clicked, then its 合同核算
			ErpManangeWindow window = new ErpManangeWindow();
			ErpManangeWindow.arg = "1000";
			window.parseTreeMacro("t_contract", "合同", "hcode ='HT001'");
			macro.putAll(TradeTestSupport.macro("TYPE", "合同", "selcode", "HT001"));
			window.Method(JDBC.sqlSelectString(conn, "select method from deftoolinfo where id=1002 and name='合同核算'"));

			DataSet items = ScriptAccountSet.find(MainFrame.deskPanel, ErpProfitTotal.ProfitTable.class).getDataSet();
			assertEquals(2, items.getRowCount());
			assertEquals("0001", items.getString("htype"));
			assertEquals(0, new BigDecimal("2500").compareTo((BigDecimal) JDBC.sqlSelect1(conn, "select sum(amount) from businessbalance where hcode='HT001'")));
		}
	}
}
