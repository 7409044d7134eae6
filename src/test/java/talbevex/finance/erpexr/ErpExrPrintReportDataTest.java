/*
 * Checks that detail printing of an auxiliary table goes through the format named after the table.
 * Rows are seeded for months 1 and 2 and a format row is inserted. The print runs on a thread with
 * a one-month range, and the preview text is compared.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.PreparedStatement;


import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Auxiliary tables (ErpExrApp.printReportData, menu 明细打印): the rows of the chosen months print
 * to the preview through the print format named after the table ("名称明细").
 */
class ErpExrPrintReportDataTest {

	/**
	 * The grid has two columns: the 部门 value, and 金额 with two decimals, so the amount 120 prints
	 * as 120.00.
	 */
	static final String FORMAT = "/*VER0200*/\r\n\r\nGRID : Options=0;FixPageSize(2100,2970);\r\n"
			+ "GridCol( Width=90);\r\nGridCol( Width=120);\r\n"
			+ "GridRow( Height=16,Options=3,\r\n Cell(\"get$(\\\"部门\\\")\",Options=17424,Decimals=-1,Round=-1),\r\n"
			+ " Cell(\"金额\",Options=17424,Decimals=2,Round=2)\r\n )";

	@Test
	void detailPrintsToPreview() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrprint").config(new ErpdataConfig()).desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");
			JDBC.executeSqlUpdate(conn, "alter table sncons_01 add amount decimal(19,4)");
			JDBC.executeSqlUpdate(conn, "insert into sncons_01(year,month,bcode,corpid,code1,code2,code3,code4,amount) values"
					+ "(2026,1,'01','','','','','',120),(2026,2,'01','','','','','',80)");
			// The format name is the table explanation 部门费用 followed by 明细, the name the print
			// looks up.
			PreparedStatement ps = conn.prepareStatement("insert into defs(sysid,deftype,defname,deftext) values(0,1,'部门费用明细',?)");
			ps.setString(1, FORMAT);
			ps.executeUpdate();

			Thread job = ScriptAccountSet.start(ErpExrApp::printReportData);
			// 2026年1月 - 2026年1月, the first table
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErpExrDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				// From and to are both month 1, so the month-2 row with amount 80 must not print.
				panel.tfYearMonthDay[3].setText("2026");
				panel.tfYearMonthDay[4].setText("1");
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertFalse(job.isAlive());

			String texts = ScriptAccountSet.previewTexts();
			assertNotNull(texts);
			// One printed row gives the department code and the formatted amount, each followed by
			// a bar.
			assertEquals("01|120.00|", texts);
		}
	}
}
