/*
 * Builds a ProcessTable for one project and checks the single row it produces. The first test
 * writes exactly one row into each source table for project XM01 and contract HT01, so each total
 * equals the one value inserted there. The second test enters the contract and its L/C through
 * workbench windows 602 and 7150 and checks the same columns. The enter helper finds cells by
 * their displayed caption rather than by column name.
 */
package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同进程 (ProcessTable): one row per project, with the sales contract's quantity and amount, money
 * received and paid, L/C, shipped quantity, customs, invoice and verification totals.
 */
class ProcessTableTest {

	@Test
	void projectRowSumsItsContractDocuments() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdprocess")) {
			JDBC.executeSqlUpdate("insert into t_contract(tag,hcode,tcode,htype,purchaser,bargainor,article,qty,rgsum,edate,s_tatus) values('1','HT01','XM01','01','C01','C02','G01',100,5000,'2026-12-01','20')");
			// ptype 1 is the receipt that lands in srmb (2000), and ptype 2 is the payment that
			// lands in frmb (500).
			JDBC.executeSqlUpdate("insert into t_dincomandpay(ddtag,tag,ptype,hcode,payrmb) values(1,'1','1','HT01',2000),(2,'2','2','HT01',500)");
			JDBC.executeSqlUpdate("insert into t_locredit(tag,hcode,lctype,lcrmb) values('1','HT01','1',3000)");
			// This row's vno XS01 is the number that the verification row below points to.
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,tcode,vtype,qty,s_tatus) values('1','XS01','HT01','XM01','1',60,'92')");
			JDBC.executeSqlUpdate("insert into t_gociq(tag,tcode,hcode,rgsum,tssum) values('1','XM01','HT01',4000,300)");
			JDBC.executeSqlUpdate("insert into t_invoice(tag,tcode,rgsum) values('1','XM01',4500)");
			JDBC.executeSqlUpdate("insert into v_verifyinfo(hxdcode,vno,hcode,rhxsum) values('000000005','XS01','HT01',3500)");
			// Its hcode is the project code followed by -1, and its 1200 still shows up in ddrmb.
			JDBC.executeSqlUpdate("insert into t_adsumvoucher(tag,hcode,rgsum) values('1','XM01-1',1200)");

			ProcessTable table = new ProcessTable();
			// One call for one project yields exactly one row, as the next assertion checks.
			table.addRecord("XM01");
			DataSet ds = table.getDataSet();
			assertEquals(1, ds.getRowCount());
			// The cursor is moved to that row before any column is read.
			ds.first();
			// The hcode column holds the project code XM01, not the contract number HT01.
			assertEquals("XM01", ds.getString("hcode"));
			assertEquals("G01", ds.getString("gcode"));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("xpmsl")));
			assertEquals(0, new BigDecimal("5000").compareTo(ds.getBigDecimal("xrmbje")));
			assertEquals(0, new BigDecimal("2000").compareTo(ds.getBigDecimal("srmb")));
			assertEquals(0, new BigDecimal("500").compareTo(ds.getBigDecimal("frmb")));
			assertEquals(0, new BigDecimal("3000").compareTo(ds.getBigDecimal("clcrmb")));
			assertEquals(0, new BigDecimal("60").compareTo(ds.getBigDecimal("ckqty")));
			assertEquals(0, new BigDecimal("4000").compareTo(ds.getBigDecimal("bgrmb")));
			assertEquals(0, new BigDecimal("4500").compareTo(ds.getBigDecimal("fprmb")));
			assertEquals(0, new BigDecimal("3500").compareTo(ds.getBigDecimal("hxrmb")));
			assertEquals(0, new BigDecimal("1200").compareTo(ds.getBigDecimal("ddrmb")));
		}
	}

	@Test
	void contractOfItsWindowShowsSalesLcAndReceipts() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdprocesswin")) {
			Connection conn = set.conn;
			// 新建合同 of the workbench in window 602: its type is the window's sel0, then its fields entered there
			Hashtable macro = TradeTestSupport.macro("t_contract.tag", "1001", "t_contract.hcode", "HT001", "t_contract.tcode", "XM001",
					"t_contract.htype", JDBC.sqlSelectString(conn, "select sel0 from datawin where dwid='602'"),
					"t_contract.dwid", "602", "t_contract.s_tatus", "10", "t_contract.bcode", "admin", "主表编号", "1001");
			// The contract starts at status 10, which editableByAdmin makes editable by admin in
			// the window.
			ErpManangeWindow.insertRecord("t_contract", macro);
			TradeTestSupport.editableByAdmin(set);
			Hashtable info = TradeTestSupport.macro("DWDESC", JDBC.sqlSelectString(conn, "select dwdesc from datawin where dwid='602'"));
			ErpWindow.showErpWindow(info, macro, null);
			// The captions name the head table's cells, and 品名 ends up as the row's gcode, G01.
			enter(ErpWindow.desgn.desgntable[0], "品名", "G01", "数量", new BigDecimal("100"), "人民币金额", new BigDecimal("5000"));
			// its L/C in 到证信息, a receipt registered in 到款登记
			ErpManangeWindowX.showWindowx("7150");
			Table lc = ErpManangeWindowX.erpManangeWindow.getDesgn().desgntable[0];
			// The L/C window's table is empty for this contract, so a row is inserted before enter
			// fills it.
			lc.insertRow();
			// 类型 1 with 人民币金额 3000 is what later appears as clcrmb.
			enter(lc, "类型", "1", "合同号", "HT001", "人民币金额", new BigDecimal("3000"));
			JDBC.executeSqlUpdate(conn, "insert into t_dincomandpay(ddtag,tag,ptype,hcode,payrmb) values(2,'1','1','HT001',2000)");
			// Status 20 and a date are given only after the windows have saved the contract,
			// matching the contract seeded in the first test.
			JDBC.executeSqlUpdate(conn, "update t_contract set s_tatus='20', edate='2026-12-01'");

			ProcessTable table = new ProcessTable();
			table.addRecord("XM001");
			DataSet ds = table.getDataSet();
			assertEquals("G01", ds.getString("gcode"));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("xpmsl")));
			assertEquals(0, new BigDecimal("5000").compareTo(ds.getBigDecimal("xrmbje")));
			assertEquals(0, new BigDecimal("3000").compareTo(ds.getBigDecimal("clcrmb")));
			assertEquals(0, new BigDecimal("2000").compareTo(ds.getBigDecimal("srmb")));
		}
	}

	/** Enters the values into the cells of those captions of the table's current row, and saves it. */
	private static void enter(Table table, Object... captionsValues) throws Exception {
		DataSet ds = table.getDataSet();
		// Each caption is compared with every column, so all columns sharing a caption get the
		// value and an unknown caption sets nothing. A String value goes through setString, and
		// any other value is cast to BigDecimal.
		for (int i = 0; i < captionsValues.length; i += 2)
			for (TableColumn c : table.getTableColumns())
				if (captionsValues[i].equals(c.displayCaption) && captionsValues[i + 1] instanceof String)
					ds.setString(c.cellId, (String) captionsValues[i + 1]);
				else if (captionsValues[i].equals(c.displayCaption))
					ds.setBigDecimal(c.cellId, (BigDecimal) captionsValues[i + 1]);
		// post ends the edit of the row, and saveChanges then writes it to the database, where
		// ProcessTable reads it.
		ds.post();
		ds.saveChanges();
	}
}
