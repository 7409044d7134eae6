/*
 * Checks asset disposal and two change types from start to end. Setup gives December 2025 and
 * January 2026 monthlogb rows, adds department 02, category 01 with accounts 1601 and 1602, and
 * cards A001 and A002 with status 1. It then writes the rows the grids would save: a status 31
 * disposal of A002, a status 17 move of A001 to department 02 and a status 18 change of A001's
 * lifetime to 12. The disposal row goes to cardDecreaseVoucher on a worker thread whose voucher
 * dialog is confirmed, and keepAccounts then posts the month before the cards are checked.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.math.BigDecimal;
import java.sql.Connection;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ErpdataDataWindow;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 资产减少 with its voucher (FixedAssetsApp.cardDecreaseVoucher, as the 资产减少 grid calls it on
 * save) and 资产变动 rows (部门转移 17, 使用年限调整 18) applied to the card by 记帐.
 */
class FACardDecreaseTest {

	@Test
	void disposalVoucherAndChangesReachTheCard() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("facarddecreasetest").workSpace()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',2)");
			JDBC.executeSqlUpdate(conn, "insert into bcode(bcode,bname,bcodelevl,levl) values('02','销售部',1,1)");
			JDBC.executeSqlUpdate(conn, "insert into fa_tcode(tcode,tname,fa_acode,depr_acode) values('01','设备','1601','1602')");
			// Net salvage is original value times rate: 120000 × 0.04 = 4800 for A001 and 50000 ×
			// 0.05 = 2500 for A002.
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,kyear,kmonth,fcode,fname,tcode,bcode,scode,dcode,"
					+ "lifetime,usemonth,ovalue,crate,nvalue,tdepr) values"
					+ "(2026,1,1,2026,1,'A001','车床','01','01','01','01',10,0,120000,0.04,4800,0),"
					+ "(2026,1,1,2026,1,'A002','货车','01','01','01','01',8,0,50000,0.05,2500,0)");
			// the rows the 资产减少 and 资产变动 grids write
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,scode,ocode) values(2026,1,31,'A002','货车','01','01','01','101')");
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,bcode,wunit) values(2026,1,17,'A001','车床','02','01')");
			// The status 18 row carries the new lifetime of 12 that posting is expected to write
			// onto A001.
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,bcode,iyear,lifetime) values(2026,1,18,'A001','车床','01',10,12)");

			// The query matches only the status 31 disposal row of A002.
			DataSet row = new ErpdataDataWindow().openQueryDataSet("select * from fa_card where year=2026 and month=1 and status=31", false);
			// The int array passes the period year and month to the voucher.
			Thread t = ScriptAccountSet.start(() -> FixedAssetsApp.cardDecreaseVoucher(row, new int[] {2026, 1}));
			// 登帐—制单: voucher type 记帐凭证, no number (a new voucher)
			ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
			t.join(10000);
			assertFalse(t.isAlive());

			Object[][] items = JDBC.sqlSelect3(conn,
					"select vdc,acode,rmb from ivoucher where year=2026 and month=1 and vtype=1 and vno=1 order by ino");
			assertEquals(2, items.length);
			// The first item is on the asset account 1601 for A002's full original value of 50000,
			// with vdc -1; the second is on the depreciation account 1602.
			assertEquals(-1, ((Number) items[0][0]).intValue());
			assertEquals("1601", items[0][1]);
			assertEquals(0, new BigDecimal("50000").compareTo((BigDecimal) items[0][2]));
			assertEquals("1602", items[1][1]);
			// A filled id on the disposal row shows that the row was marked with its voucher.
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from fa_card where status=31 and id is not null"));

			// Posting runs directly on the test thread; no dialog is answered here.
			FixedAssetsApp.keepAccounts();

			Object[][] card = JDBC.sqlSelect3(conn, "select bcode,lifetime,thedepr from fa_card where year=2026 and month=1 and status=1 and fcode='A001'");
			// Department 02 comes from the status 17 row.
			assertEquals("02", card[0][0]);
			// Lifetime 12 comes from the status 18 row, and it also drives the depreciation
			// checked next.
			assertEquals(12, ((Number) card[0][1]).intValue());
			// (120000-4800)/(12*12) = 800.00
			assertEquals(0, new BigDecimal("800.00").compareTo((BigDecimal) card[0][2]));
			// After posting, A002's row other than the disposal row has status 21.
			assertEquals(21, JDBC.sqlSelectInt(conn, "select status from fa_card where year=2026 and month=1 and fcode='A002' and status<>31"));
		} finally {
			// the voucher window keeps a Database on this connection
			ErpPubl.database = null;
		}
	}
}
