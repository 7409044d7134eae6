package talbevex.finance.erpdata;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.util.IProgressPrompt;
import melrarix.util.Utilities;

/**
 * For tests of other packages: an in-memory H2 account set built from the scripts
 * erpdata/CreateDatabase*.txt through CreateDatabase's own steps (as CreateDatabaseTest does).
 */
public class TestAccountSet {

	public static Connection create(String name) throws Exception {
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;"
				+ "NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;OLD_INFORMATION_SCHEMA=TRUE;DATABASE_TO_LOWER=TRUE", "sa", "");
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
		// the table range dialog answered with "all tables"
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
		return conn;
	}
}
