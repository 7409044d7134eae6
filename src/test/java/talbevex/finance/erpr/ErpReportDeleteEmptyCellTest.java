/*
 * Seeds two report data rows and three cells, runs the method of menu 020107 directly on the test
 * thread, and checks which rows survive.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 删除空单元 (menu 020107, ErpReportApp.deleteEmptyRptcell): report data without a value and cells
 * without attributes and formulas are deleted; the others stay.
 */
class ErpReportDeleteEmptyCellTest {

	@Test
	void emptyDataAndCellsAreDeleted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprdelemptycell")) {
			Connection conn = set.conn;
			// Row 1 has a value and stays; the data of row 2 is null and must go, leaving a count
			// of 1 with rptrowid 1.
			JDBC.executeSqlUpdate(conn, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data) values"
					+ "(2026,1,0,'','R1',1,1,100),(2026,1,0,'','R1',2,1,null)");
			// Row 1 has a formula and row 3 has attr 4, so both stay; row 2 has neither and is
			// deleted, leaving rows 1 and 3.
			JDBC.executeSqlUpdate(conn, "insert into rptcell(rptid,rptrowid,rptcolid,formula0,attr) values"
					+ "('R1',1,1,'1001.期末',0),('R1',2,1,null,0),('R1',3,1,null,4)");

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='020107'");
			Utilities.invokeJavaX(method, null);

			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from rptdata"));
			assertEquals(1, JDBC.sqlSelectInt(conn, "select rptrowid from rptdata"));
			Object[][] cells = JDBC.sqlSelect3(conn, "select rptrowid from rptcell order by rptrowid");
			assertEquals(2, cells.length);
			assertEquals(1, ((Number) cells[0][0]).intValue());
			assertEquals(3, ((Number) cells[1][0]).intValue());
		}
	}
}
