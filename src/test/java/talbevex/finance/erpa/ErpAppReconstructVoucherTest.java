package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 凭证数据重建 on an account set built from the scripts: a voucher item field defined in flddef
 * (fldid from 100) becomes a column of ivoucher.
 */
public class ErpAppReconstructVoucherTest {

	@Test
	void definedItemFieldAdded() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpreconstructvou").accounting(1, "admin").workSpace().desk()) {
			// the account set's driver entry of the work space, which the login leaves in the config
			ErpdataConfig.currentConfig.getConfigProperties().put("DatabaseDriver", "org.h2.Driver;jdbc:h2:mem:erpreconstructvou;USER=sa;PASSWORD=");
			// fldid 101 in table 27 is an item field; memo2 is not yet a column, so the count at
			// 535 goes from 0 to 1.
			update(set.conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(27,101,'memo2','备注2',12,20,0,0)");

			ErpApp.reconstructVoucher();

			assertEquals(1, JDBC.sqlSelectInt(set.conn,
					"select count(*) from information_schema.columns where table_name='ivoucher' and column_name='memo2'"));
		}
	}
}
