package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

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
			JDBC.executeSqlUpdate("insert into t_dincomandpay(ddtag,tag,ptype,hcode,payrmb) values(1,'1','1','HT01',2000),(2,'2','2','HT01',500)");
			JDBC.executeSqlUpdate("insert into t_locredit(tag,hcode,lctype,lcrmb) values('1','HT01','1',3000)");
			JDBC.executeSqlUpdate("insert into t_salestock(tag,vno,hcode,tcode,vtype,qty,s_tatus) values('1','XS01','HT01','XM01','1',60,'92')");
			JDBC.executeSqlUpdate("insert into t_gociq(tag,tcode,hcode,rgsum,tssum) values('1','XM01','HT01',4000,300)");
			JDBC.executeSqlUpdate("insert into t_invoice(tag,tcode,rgsum) values('1','XM01',4500)");
			JDBC.executeSqlUpdate("insert into v_verifyinfo(hxdcode,vno,hcode,rhxsum) values('000000005','XS01','HT01',3500)");
			JDBC.executeSqlUpdate("insert into t_adsumvoucher(tag,hcode,rgsum) values('1','XM01-1',1200)");

			ProcessTable table = new ProcessTable();
			table.addRecord("XM01");
			DataSet ds = table.getDataSet();
			assertEquals(1, ds.getRowCount());
			ds.first();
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
}
