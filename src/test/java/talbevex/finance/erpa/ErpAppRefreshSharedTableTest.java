package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 刷新共享码表 on an account set built from the scripts: the account table the program keeps in
 * memory learns an account added to the database since it was read.
 */
public class ErpAppRefreshSharedTableTest {

	@Test
	void sharedAccountsReread() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erprefreshshared").accounting(1, "admin").desk()) {
			ScriptAccountSet.cashAndSales(set.conn);
			// The cached account table is taken before the insert.
			DataSet acodes = ErpPubl.getSharedTblDataSet('a');
			update(set.conn, "insert into acode(acode,aname,type,dc,levl) values('1002','银行存款',1,1,1)");
			// A row inserted straight into the database is not seen by the cached table.
			assertFalse(Utilities.seekDataSet(acodes, "acode", "1002"));

			ErpApp.refreshSharedTable();

			// The table is fetched again, since the refresh may replace the cached DataSet.
			assertTrue(Utilities.seekDataSet(ErpPubl.getSharedTblDataSet('a'), "acode", "1002"));
		}
	}
}
