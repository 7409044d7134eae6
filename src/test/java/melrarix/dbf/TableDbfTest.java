/*
 * Exports a GridTable's three columns to a DBF file and reads the file back with DbfRead. It then
 * writes one numeric field directly with DbfWrite to check how a double is rounded. The first test
 * opens GoodsTable over an H2 table through a DataWindow and passes the column indices to
 * tableExportToDbf. It then checks the header (field count, names taken from the captions, numeric
 * type) and the records in query order, read by field name and by index.
 */
package melrarix.dbf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.util.TableExportDbf;

/**
 * A window's table exported to DBF (TableExportDbf through DbfWrite) reads back with DbfRead:
 * the captions become the field names, and the rows come back in order.
 */
class TableDbfTest {

	static class GoodsTable extends GridTable {
		GoodsTable() {
			setDatasetTablename("goods");
			setDatasetQuery("select code, name, price from goods order by code");
			// The upper-case captions, not the lower-case column names, are expected back as the
			// DBF field names.
			addColumns(new String[] {"code", "name", "price"}, new String[] {"CODE", "NAME", "PRICE"});
		}
	}

	@Test
	void exportedTableReadsBack(@TempDir File dir) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:tabledbf;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table goods(code varchar(10) primary key, name varchar(20), price numeric(12,2))");
				st.execute("insert into goods values('A01','apple',3.50),('B02','pear',12.25)");
			}
			GoodsTable table = new GoodsTable();
			table.openQueryDataSet(new DataWindow(con), false);

			String file = new File(dir, "goods.dbf").getPath();
			// Indices 0, 1 and 2 select code, name and price, in the order addColumns added them.
			TableExportDbf.tableExportToDbf(table, new int[] {0, 1, 2}, file);

			DbfRead dbf = new DbfRead(file);
			try {
				assertEquals(3, dbf.getColumnCount());
				assertEquals(2, dbf.getRecordCount());
				// trim strips any padding the stored name carries before comparing.
				assertEquals("NAME", dbf.getColumnName(1).trim());
				assertEquals('N', dbf.getColumnType(2));
				assertTrue(dbf.next());
				assertEquals("A01", dbf.getColumnValue("CODE").toString().trim());
				assertEquals("apple", dbf.getColumnValue("NAME").toString().trim());
				// The value is compared as a double within 1e-9, so the check holds whichever
				// Number subclass getColumnValue returns.
				assertEquals(3.5, ((Number) dbf.getColumnValue("PRICE")).doubleValue(), 1e-9);
				assertTrue(dbf.next());
				assertEquals("pear", dbf.getColumnValue(1).toString().trim());
				assertEquals(12.25, ((Number) dbf.getColumnValue(2)).doubleValue(), 1e-9);
			} finally {
				// Closing in finally releases the file even when an assertion fails.
				dbf.close();
			}
		}
	}
	@Test
	void doubleRoundsHalfUpToTheColumnDecimals(@TempDir File dir) throws Exception {
		String file = new File(dir, "price.dbf").getPath();
		// The arrays run per field: one field PRICE, type N, width 10, 2 decimals.
		DbfWrite w = new DbfWrite(file, new String[] { "PRICE" }, new byte[] { 'N' }, new short[] { 10 },
				new short[] { 2 });
		// The double nearest 2.675 lies slightly below it, so rounding its exact binary value
		// would give 2.67; the expected 2.68 needs rounding on the decimal form.
		w.addRecord(new Object[] { Double.valueOf(2.675) });
		w.close();

		DbfRead dbf = new DbfRead(file);
		try {
			assertTrue(dbf.next());
			// BigDecimal.equals is scale-sensitive, so the value read must carry exactly two
			// decimals.
			assertEquals(new java.math.BigDecimal("2.68"), dbf.getColumnValue("PRICE"));
		} finally {
			dbf.close();
		}
	}
}
