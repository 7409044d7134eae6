package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 更新表结构 (menu 030102, ErpExrApp.modifyTableColumn): a column defined for a table is added to
 * its data table once the question is answered 是.
 */
class ErpExrModifyTableColumnTest {

	@Test
	void definedColumnIsAdded() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrmodcol").workSpace().desk()) {
			Connection conn = set.conn;
			// the account set's driver entry of the work space, which the login leaves in the config
			ErpdataConfig.currentConfig.getConfigProperties().put("DatabaseDriver", "org.h2.Driver;jdbc:h2:mem:erpexrmodcol;USER=sa;PASSWORD=");
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			// The column exists only in flddef at this point, not in sncons_01. The count below
			// goes from 0 to 1 only if the menu adds it.
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");

			String method = JDBC.sqlSelectString(conn, "select method from menudef where menuid='030102'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			ScriptAccountSet.answer(dlg -> ScriptAccountSet.find(dlg.getContentPane(), "是").doClick());
			job.join(20000);
			assertFalse(job.isAlive());

			// A count of 1 means the data table now has the amount column.
			assertEquals(1, JDBC.sqlSelectInt(conn,
					"select count(*) from information_schema.columns where table_name='sncons_01' and column_name='amount'"));
		}
	}
}
