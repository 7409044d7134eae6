package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.Duration;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;

/**
 * 数据库结构更新: fields added to the dictionary (flddef) of a table become its columns through
 * CreateDatabase.modifyDatabase, and the table keeps its rows.
 */
class ModifyDatabaseTest {

	@Test
	void newDictionaryFieldsBecomeColumns() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("modifydb")) {
			Connection conn = set.conn;
			String sql = "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags)"
					+ " values(?,?,?,?,?,?,?,?)";
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				// Fields 100 and 101 (memo and phone, sizes 60 and 20) are added to table 40's
				// dictionary. They must show up as columns of users below.
				Object[][] rows = { { 40, 100, "memo", "备注", 12, 60, 0, 0 }, { 40, 101, "phone", "电话", 12, 20, 0, 0 } };
				for (Object[] r : rows) {
					for (int i = 0; i < r.length; i++)
						ps.setObject(i + 1, r[i]);
					ps.executeUpdate();
				}
			}
			ErpdataConfig cfg = new ErpdataConfig();
			// the account set's settings, as h9WorkSpace.txt gives them
			cfg.getConfigProperties().put("DatabaseDriver", "org.h2.Driver;jdbc:h2:mem:modifydb;MODE=MSSQLServer;"
					+ "NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;OLD_INFORMATION_SCHEMA=TRUE;DATABASE_TO_LOWER=TRUE;USER=sa;PASSWORD=");
			cfg.getConfigProperties().put("DatabaseType", "SqlServer");
			// the progress bar opens on the main window's desktop
			set.config(cfg).desk();
			// no confirmation message: no question asked
			assertTimeoutPreemptively(Duration.ofSeconds(60),
					() -> assertTrue(CreateDatabase.modifyDatabase(40, 40, (String) null, 0)));

			// The update succeeds only if the phone column now exists; the select below needs memo
			// as well.
			JDBC.executeSqlUpdate("update users set phone='12345' where usercode='admin'");
			Object[][] u = JDBC.sqlSelect3(conn, "select username,memo,phone from users where usercode='admin'");
			assertEquals(1, u.length);
			// The admin row written before the change is still there.
			assertEquals("系统管理员", u[0][0]);
			assertEquals("12345", u[0][2]);
		}
	}
}
