/*
 * Checks SqlTypeInfo against an in-memory H2 database in SQL Server mode: getTypeInfo must report
 * VARCHAR under H2's name CHARACTER VARYING, and listAllTables on schema PUBLIC with % must return
 * just the created table, upper-cased and schema-qualified.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** SqlTypeInfo's listing (its main's job) over an in-memory H2 database. */
class SqlTypeInfoTest {

	@Test
	void listsTypesAndTables() throws Exception {
		// Closing the only connection at the end of the try drops the in-memory database.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:sqltypeinfo;MODE=MSSQLServer")) {
			conn.createStatement().execute("create table ccode (ccode varchar(16), cname varchar(40))");
			SqlTypeInfo[] types = SqlTypeInfo.getTypeInfo(conn.getMetaData());
			boolean varchar = false;
			for (int i = 0; i < types.length; i++)
				varchar |= types[i].type == Types.VARCHAR && "CHARACTER VARYING".equals(types[i].name);
			assertTrue(varchar);
			assertArrayEquals(new String[] { "PUBLIC.CCODE" }, SqlTypeInfo.listAllTables(conn, "PUBLIC", "%"));
		}
	}
}
