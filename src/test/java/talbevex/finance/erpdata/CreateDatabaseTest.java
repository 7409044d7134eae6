package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;

/**
 * Builds an H2 (MODE=MSSQLServer) database from the script resources erpdata/CreateDatabase*.txt
 * through CreateDatabase's own steps (ScriptAccountSet), and checks the tables and sample rows the
 * start reads.
 */
class CreateDatabaseTest {

	@Test
	void scriptCreatesTheSystemTablesAndSampleRows() throws Exception {
		// create builds a fresh in-memory H2 database of this name from the scripts and returns a
		// connection to it.
		Connection conn = ScriptAccountSet.create("createdatabasetest");
		try {
			// the login query of LoginDialog: admin with an empty password
			Object[][] user = JDBC.sqlSelect3(conn,
					"select username,password,bcodelimit,vtypelimit from users where usercode='admin'");
			assertEquals(1, user.length);
			assertEquals("系统管理员", user[0][0]);
			// A null password is what lets admin log in with an empty one.
			assertNull(user[0][1]);

			// the function tree of the trade system (07), as TreePanel reads it
			Object[][] menu = JDBC.sqlSelect3(conn,
					"select menuid,cmdid,name,method,icon from menudef where menuid like '07%' order by menuid");
			assertTrue(menu.length >= 2);
			assertEquals("0701", menu[0][0]);
			assertEquals("070101", menu[1][0]);
			// cmdid is compared as the text "10", not as a number.
			assertEquals("10", menu[1][1]);
			assertEquals("talbevex.finance.erpdata.ActManager.manageAct", menu[1][3]);

			// the option groups of a system (MainApp.updateAppOptions)
			assertEquals("90:通用;99:登录",
					JDBC.sqlSelectString(conn, "select vtext from sysoptions2 where grp=100 and ord=7"));
			Object[][] opt = JDBC.sqlSelect3(conn, "select grp,ord,optflag,optval,vtext from sysoptions2 where grp=90 order by 1,2");
			assertEquals(2, opt.length);
			assertEquals(4, ((Number) opt[0][2]).intValue());

			// the dictionary describes every table it created
			assertEquals(JDBC.sqlSelectInt(conn, "select count(*) from tbldef"),
					JDBC.sqlSelectInt(conn, "select count(*) from information_schema.tables where table_schema='public' and "
							+ "table_name in (select tblname from tbldef)"));
		} finally {
			conn.close();
		}
	}

	@Test
	void lastStatementWithoutSemicolonRunsBeforeATrailingNewline() throws Exception {
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:executesqlstest;MODE=MSSQLServer")) {
			// Both statements run and are counted, including the last one, which has no ';' and is
			// followed by a newline.
			assertEquals(2, JDBC.executeSqls(conn, "create table t1(a int);\ninsert into t1 values(1)\n", null, null));
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from t1"));
		}
	}
}
