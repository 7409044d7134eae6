package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.util.IProgressPrompt;
import melrarix.util.JDBC;
import melrarix.util.Utilities;

/**
 * Builds an H2 (MODE=MSSQLServer) database from the script resources erpdata/CreateDatabase*.txt
 * through CreateDatabase's own steps, and checks the tables and sample rows the start reads.
 */
class CreateDatabaseTest {

	@Test
	void scriptCreatesTheSystemTablesAndSampleRows() throws Exception {
		// the settings of JdbcDriver.H2 in Database.properties; OLD_INFORMATION_SCHEMA keeps H2's own
		// tables (INFORMATION_SCHEMA.USERS ...) out of DatabaseMetaData.getTables, where
		// CreateDatabase.isTableExists would take them for ours
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:createdatabasetest;MODE=MSSQLServer;"
				+ "NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;OLD_INFORMATION_SCHEMA=TRUE", "sa", "");
		try {
			// as in CreateDatabase.createDatabase(path,driver,url,databaseType,...) with the default script
			String databaseType = "SqlServer";
			int createFlags = 0;
			String s = (String) CreateDatabase.dbProperties.get(databaseType + ".CreateFlags");
			if (s != null)
				createFlags = Integer.parseInt(s, 2);
			Hashtable macro = new Hashtable();
			macro.put("DATABASETYPE", String.valueOf(Utilities.findAtStringArray(
					Utilities.splitString((String) CreateDatabase.dbProperties.get("DatabaseType"), ';'), databaseType)));
			macro.put("CREATEMASK", Integer.valueOf(0));
			Method load = CreateDatabase.class.getDeclaredMethod("loadCreateDatabaseResource", String.class,
					Hashtable.class, int.class);
			load.setAccessible(true);
			String[] sql = (String[]) load.invoke(null, "", macro, 0xff);

			// the table range dialog answered with "all tables" (what a cancelled dialog gives)
			CreateDatabase instance = new CreateDatabase(conn) {
				void createDatabaseTableFromConfig() throws SQLException {
					createDatabaseTableFromConfig(0, 0);
				}
			};
			instance.setDatabaseType(databaseType);
			instance.setCreateFlags(createFlags);
			instance.setProgressPrompt(new IProgressPrompt() {
				public void setProgressText(String msgStr) {
				}

				public void setProgressMaxValue(int maxValue) {
				}

				public void setProgressValue(int filePos) {
				}

				public boolean isProgressCenceled(String msgStr, boolean showConfirmDialog) {
					return false;
				}
			});
			instance.createDatabase(sql);

			// the login query of LoginDialog: admin with an empty password
			Object[][] user = JDBC.sqlSelect3(conn,
					"select username,password,bcodelimit,vtypelimit from users where usercode='admin'");
			assertEquals(1, user.length);
			assertEquals("系统管理员", user[0][0]);
			assertNull(user[0][1]);

			// the function tree of the trade system (07), as TreePanel reads it
			Object[][] menu = JDBC.sqlSelect3(conn,
					"select menuid,cmdid,name,method,icon from menudef where menuid like '07%' order by menuid");
			assertTrue(menu.length >= 2);
			assertEquals("0701", menu[0][0]);
			assertEquals("070101", menu[1][0]);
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
					JDBC.sqlSelectInt(conn, "select count(*) from information_schema.tables where table_schema='PUBLIC' and "
							+ "table_name in (select upper(tblname) from tbldef)"));
		} finally {
			conn.close();
		}
	}
}
