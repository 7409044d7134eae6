/*
 * Runs three setup grids through ErpAppSetupTest.enter, each given the command and a lambda that
 * receives the grid and its dataset. In each grid two valid rows are added with row, then a third
 * is filled and passed to refused, which returns the text it is rejected with. Finally the saved
 * rows are read back as one string. That string holds only the two valid rows, showing the refused
 * row was not written.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 余额字段定义, 凭证字段定义 and 凭证附加字段定义 (ErpApp.setupBalanceField, setupVoucherField,
 * setupVoucherExtraField) on an account set built from the scripts: two rows typed into each grid
 * are saved to bfield / vfield / flddef (table 27), a wrong row is refused with the grid's text.
 */
public class ErpAppFieldDefTest {

	@Test
	void balanceFields() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupbfield").accounting(1, "admin").desk()) {
			String[] error = new String[1];
			ErpAppSetupTest.enter(ErpApp::setupBalanceField, (t, ds) -> {
				ErpAppSetupTest.row(t, ds, "fldid", 8, "fieldname", "dcode", "dispname", "项目", "property", 0);
				ErpAppSetupTest.row(t, ds, "fldid", 9, "fieldname", "ecode", "dispname", "职员", "property", 0);
				t.lastaddRow();
				// fldid is set through setObjectToDataSetColumn with a plain Integer, so no typed
				// setter for the column is named here.
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "fldid", 10);
				ds.setString("fieldname", "gcode");
				ds.setString("dispname", "商品");
				error[0] = ErpAppSetupTest.refused(ds);
			});
			assertEquals("序号重复！", error[0]);
			// fldid>7 leaves out the lower-numbered fields, so only the typed rows are compared.
			// fldid 10 is absent from the result.
			assertEquals("[[8, dcode, 项目, 0], [9, ecode, 职员, 0]]",
					ErpAppSetupTest.rows("select fldid,fieldname,dispname,property from bfield where fldid>7 order by fldid"));
		}
	}

	@Test
	void voucherFields() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupvfield").accounting(1, "admin").desk()) {
			String[] error = new String[1];
			ErpAppSetupTest.enter(ErpApp::setupVoucherField, (t, ds) -> {
				ErpAppSetupTest.row(t, ds, "fldid", 9, "fldname", "dcode", "dispname", "项目", "errtype", 1);
				ErpAppSetupTest.row(t, ds, "fldid", 10, "fldname", "ecode", "dispname", "职员", "errtype", 2);
				t.lastaddRow();
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "fldid", 11);
				ds.setString("fldname", "dcode");
				ds.setString("dispname", "项目");
				// The third row uses fldid 11 but repeats row 9's fldname dcode and display name.
				// The grid's text for it is expected to be 序号重复！.
				error[0] = ErpAppSetupTest.refused(ds);
			});
			assertEquals("序号重复！", error[0]);
			assertEquals("[[9, dcode, 项目, 1], [10, ecode, 职员, 2]]",
					ErpAppSetupTest.rows("select fldid,fldname,dispname,errtype from vfield where fldid>8 order by fldid"));
		}
	}

	@Test
	void voucherExtraFields() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("setupvxfield").accounting(1, "admin").desk()) {
			String[] error = new String[1];
			ErpAppSetupTest.enter(ErpApp::setupVoucherExtraField, (t, ds) -> {
				ErpAppSetupTest.row(t, ds, "fldid", 101, "fldname", "contract", "flddisplayname", "合同号", "fldtype", 12, "fldsize", 20);
				ErpAppSetupTest.row(t, ds, "fldid", 102, "fldname", "paydate", "flddisplayname", "付款日", "fldtype", 91);
				t.lastaddRow();
				// fldid 50 lies below 101, the lowest number this grid accepts. Unlike the other
				// two grids, its refusal text ends in a newline.
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "fldid", 50);
				ds.setString("fldname", "memo");
				ds.setString("flddisplayname", "备注");
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "fldtype", 12);
				melrarix.util.Utilities.setObjectToDataSetColumn(ds, "fldsize", 10);
				error[0] = ErpAppSetupTest.refused(ds);
			});
			assertEquals("序号必须从101开始！\n", error[0]);
			// tblid 27 and fldid 101..999 narrow flddef to the rows typed here. paydate's fldsize
			// reads null because that row set none.
			assertEquals("[[27, 101, contract, 合同号, 12, 20], [27, 102, paydate, 付款日, 91, null]]", ErpAppSetupTest
					.rows("select tblid,fldid,fldname,flddisplayname,fldtype,fldsize from flddef where tblid=27 and fldid between 101 and 999 order by fldid"));
		}
	}
}
