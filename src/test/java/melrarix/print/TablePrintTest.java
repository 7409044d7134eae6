package melrarix.print;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.print.PrinterJob;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Vector;

import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.Test;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.util.JDBC;

/**
 * A window's table printed with its print format: the format made from the table's columns is
 * stored in defs, Print.loadFromDef loads it back, and the pages go to a PostScript file through
 * the JDK's own stream print service (there is no printer here).
 */
class TablePrintTest {

	static class BCodeTable extends GridTable {
		BCodeTable() {
			setDatasetTablename("bcode");
			setDatasetQuery("select bcode, bname from bcode order by bcode");
			addColumns(new String[] {"bcode", "bname"}, new String[] {"部门编码", "部门名称"});
		}
	}

	@Test
	void tablePrintsToPostScriptWithItsStoredFormat() throws Exception {
		// The static default connection is replaced for Print and PrintFormat, then restored in
		// finally.
		Connection old = JDBC.defaultJdbcConnection;
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:tableprint;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table bcode(bcode varchar(20) primary key, bname varchar(60))");
				st.execute("insert into bcode values('01','管理部'),('02','销售部')");
				// loadFromDef(1, 1, name) below finds the row inserted with sysid 1 and deftype 1.
				st.execute("create table defs(sysid int, deftype int, defname varchar(60), deftext longvarchar)");
				// the print options (grp 90) that Print and PrintFormat read
				st.execute("create table sysoptions(grp int, ord int, optname varchar(40), expl varchar(60), optflag int, optval int, vtext varchar(255))");
			}
			JDBC.defaultJdbcConnection = con;
			BCodeTable table = new BCodeTable();
			table.openQueryDataSet(new DataWindow(con), false);

			// the format Table.print makes from the columns, on A4, stored as a named format
			PrintFormat format = new PrintFormat();
			format.createPrintFormat(table, 0, 0, 1, "部门清单");
			// 2100 x 2970 is A4 (210 x 297 mm) in tenths of a millimetre.
			format.pageWidth = 2100;
			format.pageHeight = 2970;
			try (PreparedStatement ps = con.prepareStatement("insert into defs values(1, 1, ?, ?)")) {
				ps.setString(1, "部门清单");
				ps.setString(2, format.saveAsText());
				ps.executeUpdate();
			}

			// the data first: the format's formulas (get$) compile against the table's columns
			Print print = new Print();
			print.setRwObjectFromTable(0, table, false, true);
			assertTrue(print.loadFromDef(1, 1, "部门清单"));
			// The loaded format saved again equals the stored text.
			assertEquals(format.saveAsText(), print.getPrintFormat().saveAsText());
			assertTrue(print.preparePrint());
			print.endPreparePrint();
			// Both department rows fit on one page.
			assertEquals(1, print.getNumberOfPages());
			String texts = "";
			Vector cells = ((Print.Page) print.getPages().elementAt(0)).cellSet;
			for (int i = 0; i < cells.size(); i++) {
				if (cells.elementAt(i) instanceof Print.TextCell)
					texts += ((Print.TextCell) cells.elementAt(i)).text + "\n";
			}
			assertTrue(texts.contains("部门名称") && texts.contains("销售部"), texts);

			// print to a file through the JDK's PostScript stream print service
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The JDK ships a PostScript stream print service, so factories[0] exists.
			StreamPrintServiceFactory[] factories = PrinterJob.lookupStreamPrintServices("application/postscript");
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(factories[0].getPrintService(out));
			// Print itself is the Pageable. With one page the output has "%%Page: 1 1" and no
			// second page.
			job.setPageable(print);
			job.print();
			// ISO-8859-1 maps every byte to one char, so the PostScript header and page comments
			// can be searched whatever bytes surround them.
			String ps = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
			assertTrue(ps.startsWith("%!PS"));
			assertTrue(ps.contains("%%Page: 1 1") && !ps.contains("%%Page: 2"));
		} finally {
			JDBC.defaultJdbcConnection = old;
		}
	}
}
