package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Report generation (ErpReportApp.generateReport → ErpReportGenerate.genReportData, menu 生成报表):
 * a report with two rows and formula cells over the posted vouchers of the month.
 */
class ErpReportGenerateTest {

	@Test
	void generatesFormulaCellsFromVouchers() throws Exception {
		// the desktop the progress bar opens on
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprtest").desk()) {
			Connection conn = set.conn;
			// two vouchers of 2026/1: expense 6602 debited 300 and 200
			PreparedStatement ps = conn.prepareStatement("insert into ivoucher(year,month,vtype,vno,ino,vdc,acode,rmb,kept) "
					+ "values(2026,1,1,?,2-?,?,?,?,1)"); // items 1 and 3
			// Each entry is vno, vdc, account and amount. Account 6602 is debited 300 + 200 = 500
			// in 2026/1.
			Object[][] items = { { 1, 1, "6602", "300" }, { 1, -1, "1001", "300" }, { 2, 1, "6602", "200" }, { 2, -1, "1001", "200" } };
			for (Object[] it : items) {
				ps.setInt(1, (Integer) it[0]);
				// vdc fills both placeholders: ino is 2 - vdc, so the debit (1) is item 1 and the
				// credit (-1) is item 3.
				ps.setInt(2, (Integer) it[1]);
				ps.setInt(3, (Integer) it[1]);
				ps.setString(4, (String) it[2]);
				ps.setBigDecimal(5, new BigDecimal((String) it[3]));
				ps.executeUpdate();
			}
			// the report unit and the report: two rows, one column, a formula in each cell
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name,levl) values('01','本公司',1)");
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('R1','费用表')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('R1',1,'管理费用')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('R1',2,'两倍')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('R1',1,'本月')");
			ps = conn.prepareStatement("insert into rptcell(rptid,rptrowid,rptcolid,formula0) values('R1',?,1,?)");
			ps.setInt(1, 1);
			ps.setString(2, "getVoucherData(0,\"6602\")");
			ps.executeUpdate();
			ps.setInt(1, 2);
			ps.setString(2, "getVoucherData(0,\"6602\")*2");
			ps.executeUpdate();

			// This generates the formula0 cells of report R1 for unit 01 in 2026/1. The expected
			// results are 500 for row 1 and 500 * 2 = 1000 for row 2.
			ErpReportGenerate.genReportData("formula0", null, 0, 15, 0, 2026, 1, 0, "R1", "01");

			Object[][] data = JDBC.sqlSelect3(conn,
					"select rptrowid,data from rptdata where rptid='R1' and corp='01' and year=2026 and month=1 order by rptrowid");
			assertEquals(2, data.length);
			// compareTo ignores scale, so 500.00 against 500 still matches.
			assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) data[0][1]));
			assertEquals(0, new BigDecimal("1000").compareTo((BigDecimal) data[1][1]));
		}
	}
}
