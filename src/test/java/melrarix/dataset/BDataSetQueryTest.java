/*
 * Checks that a BDataSet built over an open QueryDataSet reads rows by index and column name, and
 * that edits made through the QueryDataSet reach the table. An in-memory H2 table is filled,
 * queried and read through BDataSet. One row is then located and edited, one inserted and one
 * deleted, and saveChanges writes them. A second query confirms the table holds exactly the edited
 * and inserted rows.
 */
package melrarix.dataset;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataRow;
import com.borland.dx.sql.dataset.Database;
import com.borland.dx.sql.dataset.Load;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

/**
 * A BDataSet over a query data set reads the table's rows; a row edited, one inserted and one
 * deleted in the query data set are written to the table by saveChanges.
 */
public class BDataSetQueryTest {

	@Test
	void queryRowsReadAndChangesSaved() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:bdataset;MODE=MSSQLServer")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table item(code varchar(10) primary key, name varchar(40), qty decimal(10,2))");
				st.execute("insert into item values('A','apple',1.50),('B','pear',2.00)");
			}
			QueryDataSet ds = new QueryDataSet();
			// The query orders by code, so row 0 is A and row 1 is B, which the index-based reads
			// below rely on.
			ds.setQuery(new QueryDescriptor(new Database(con), "select code,name,qty from item order by code", null,
					true, Load.ALL));
			ds.open();
			BDataSet read = new BDataSet(ds);
			assertEquals(2, read.getRowCount());
			assertEquals("pear", read.getValue(1, "name"));
			// compareTo is used because BigDecimal.equals also compares scale.
			assertEquals(0, new BigDecimal("1.50").compareTo((BigDecimal)read.getValue(0, "qty")));

			DataRow find = new DataRow(ds, "code");
			find.setString("code", "A");
			assertTrue(ds.locate(find, 32));
			ds.setString("name", "green apple");
			ds.setBigDecimal("qty", new BigDecimal("5"));
			// insertRow(false) adds a new row, the setters fill it, and post commits it to the
			// data set before locate moves the cursor away.
			ds.insertRow(false);
			ds.setString("code", "C");
			ds.setString("name", "plum");
			ds.setBigDecimal("qty", new BigDecimal("7.25"));
			ds.post();
			find.setString("code", "B");
			assertTrue(ds.locate(find, 32));
			ds.deleteRow();
			// saveChanges writes the edit, the insert and the delete together, leaving A (edited)
			// and C, with B gone.
			ds.saveChanges();

			// A fresh query reads the table itself, not the edited rows still held in ds.
			QueryDataSet check = new QueryDataSet();
			check.setQuery(new QueryDescriptor(new Database(con), "select code,name,qty from item order by code", null,
					true, Load.ALL));
			check.open();
			BDataSet saved = new BDataSet(check);
			assertEquals(2, saved.getRowCount());
			assertEquals("A", saved.getValue(0, "code"));
			assertEquals("green apple", saved.getValue(0, "name"));
			assertEquals(0, new BigDecimal("5").compareTo((BigDecimal)saved.getValue(0, "qty")));
			assertEquals("C", saved.getValue(1, "code"));
			assertEquals("plum", saved.getValue(1, "name"));
			assertEquals(0, new BigDecimal("7.25").compareTo((BigDecimal)saved.getValue(1, "qty")));
		}
	}
}
