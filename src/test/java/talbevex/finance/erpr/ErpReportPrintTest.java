package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import melrarix.print.Print;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Report print (查询报表/打印报表): a report generated from posted vouchers prints through the
 * report's print format (defs, deftype 22, named after the report) as queryReportAsPrint sets
 * up Print: a line-number column, the row text beside it and column A of the report data.
 */
class ErpReportPrintTest {

	/** The format as the designer (报表格式/打印格式设计) saves it, page size fixed. */
	static final String FORMAT = "/*VER0200*/\r\n\r\nGRID : Options=0;FixPageSize(2100,2970);\r\n"
			+ "GridCol( Width=40,Options=64);\r\nGridCol( Width=160,MapRptdataType=2);\r\n"
			+ "GridCol( Width=120,MapRptdataCol=1);\r\n"
			+ "GridRow( Height=24,Options=1,\r\n Cell(\"1\",Options=16384),\r\n Cell(\"\",Options=16640),\r\n"
			+ " Cell(\"\",Options=25616,Decimals=2,Round=2)\r\n );\r\n"
			+ "GridRow( Height=24,Options=2,\r\n Cell(\"2\",Options=16384),\r\n Cell(\"\",Options=16640),\r\n"
			+ " Cell(\"\",Options=25616,Decimals=2,Round=2)\r\n )";

	@Test
	void generatedReportPrintsWithItsFormat() throws Exception {
		// the desktop the progress bar opens on
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprprint").desk()) {
			Connection conn = set.conn;
			// These vouchers are in month 12. Account 6602 again totals 300 + 200 = 500.
			JDBC.executeSqlUpdate(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdc,acode,rmb,kept) values"
					+ "(2026,12,1,1,1,1,'6602',300,1),(2026,12,1,1,2,-1,'1001',300,1),"
					+ "(2026,12,1,2,1,1,'6602',200,1),(2026,12,1,2,2,-1,'1001',200,1)");
			JDBC.executeSqlUpdate(conn, "insert into rptcorp(corp,name,levl) values('01','HQ',1)");
			JDBC.executeSqlUpdate(conn, "insert into rptname(rptid,rptname) values('FY','FEE')");
			JDBC.executeSqlUpdate(conn, "insert into rptrow(rptid,rptrowid,rowtext) values('FY',1,'ADMIN'),('FY',2,'DOUBLE')");
			JDBC.executeSqlUpdate(conn, "insert into rptcol(rptid,rptcolid,coltext) values('FY',1,'MONTH')");
			JDBC.executeSqlUpdate(conn, "insert into rptcell(rptid,rptrowid,rptcolid,formula0) values"
					+ "('FY',1,1,'getVoucherData(0,\"6602\")'),('FY',2,1,'getVoucherData(0,\"6602\")*2')");
			// defname is the report's rptname, FEE, which is also the name loadFromDef is given
			// below.
			PreparedStatement ps = conn.prepareStatement("insert into defs(sysid,deftype,defname,deftext) values(0,22,'FEE',?)");
			ps.setString(1, FORMAT);
			ps.executeUpdate();

			// This fills rptdata for 2026/12, FY, 01 with 500 and 1000, which the format's data
			// column reads.
			ErpReportGenerate.genReportData("formula0", null, 0, 15, 0, 2026, 12, 0, "FY", "01");

			// as queryReportAsPrint: the report, unit and month are the format's defaults
			Print print = new Print();
			print.setGroupStyle(false);
			// This must match the generated month, 2026/12, or the format's data column would not
			// see those rows.
			print.setDefaultYearMonthDay(2026, 12, 0, true);
			print.setDefaultReportDataTT(0);
			print.setDefaultReportId("FY");
			print.setDefaultCorpId("01");
			assertTrue(print.loadFromDef(2, 3, "FEE"));
			assertTrue(print.preparePrint());
			// The pages are read only after endPreparePrint.
			print.endPreparePrint();
			assertEquals(1, print.getNumberOfPages());
			String texts = "";
			Vector cells = ((Print.Page) print.getPages().elementAt(0)).cellSet;
			// Only text cells are joined; other cell kinds on the page are skipped.
			for (int i = 0; i < cells.size(); i++) {
				if (cells.elementAt(i) instanceof Print.TextCell)
					texts += ((Print.TextCell) cells.elementAt(i)).text + "|";
			}
			// Per row: the line number written in the format, the row text (MapRptdataType=2),
			// then column 1 of the data (MapRptdataCol=1) with two decimals and grouping, so 1000
			// prints as 1,000.00.
			assertEquals("1|ADMIN|500.00|2|DOUBLE|1,000.00|", texts);
		}
	}
}
