package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Core flow of the accounting module on an account set built from the scripts: a checked voucher
 * (header and items as the voucher window saves them) is posted by ErpKeepVoucher and gives the
 * balances of its accounts.
 */
public class ErpKeepVoucherTest {

	@Test
	void postedVoucherGivesTheBalances() throws Exception {
		// what the login leaves: the operator, the data set's Database, the desktop (ProgressBar)
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpkeep").accountant(1, "admin").publDatabase().desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			// January 2026 follows the opening month 0, which is settled
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			Timestamp vdate = Timestamp.valueOf("2026-01-10 00:00:00");
			ScriptAccountSet.cashSale(conn, 2026, 1, vdate);

			ErpKeepVoucher.autoKeepVoucher(" ");

			Object[][] blc = JDBC.sqlSelect3(conn, "select acode,rmbbalance,rmbdebit,rmbcredit from balance"
					+ " where year=2026 and month=1 order by acode");
			assertEquals(2, blc.length);
			assertEquals("1001", blc[0][0]);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][1]));
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[0][2]));
			assertEquals("6001", blc[1][0]);
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[1][1]));
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) blc[1][3]));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where kept=1"));
		}
	}

	/** A balance row the database refuses leaves the vouchers unposted, not marked kept without balances. */
	@Test
	void refusedBalanceLeavesVouchersUnposted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpkeepfail").accountant(1, "admin").publDatabase().desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			// the database takes no debit of 50 or more
			update(conn, "alter table balance add constraint smalldebit check (rmbdebit is null or rmbdebit<50)");

			ErpKeepVoucher.autoKeepVoucher(" ");

			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from balance where year=2026 and month=1"));
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where kept=1"));
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from hvoucher where vkeeper is not null"));
		}
	}

	/** A voucher item that cannot be read stops the keeping: no voucher is marked kept and no balance is written. */
	@Test
	void unreadableItemLeavesVouchersUnposted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpkeepitem").accountant(1, "admin").publDatabase().desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			Timestamp vdate = Timestamp.valueOf("2026-01-10 00:00:00");
			ScriptAccountSet.cashSale(conn, 2026, 1, vdate);
			// voucher 2, whose second item has no debit/credit direction
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(2026,1,1,2,?,'admin','admin')", vdate);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,2,1,?,'x','1001',1,50)", vdate);
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,2,2,?,'x','6001',null,50)", vdate);

			ErpKeepVoucher.autoKeepVoucher(" ");

			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from balance where year=2026 and month=1"));
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where kept=1"));
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from hvoucher where vkeeper is not null"));
		}
	}

	/** A balance row that cannot be loaded stops the keeping, so the rows after it are not written again as duplicates. */
	@Test
	void unreadableBalanceRowLeavesVouchersUnposted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpkeepblc").accountant(1, "admin").publDatabase().desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			// opening balances carried into January, 1001's with no department
			update(conn, "insert into balance(year,month,acode,bcode,ccode,fcode,gcode,rmbbalance) values(2026,0,'1001',null,' ',' ',' ',10)");
			update(conn, "insert into balance(year,month,acode,bcode,ccode,fcode,gcode,rmbbalance) values(2026,0,'6001',' ',' ',' ',' ',-10)");
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));

			ErpKeepVoucher.autoKeepVoucher(" ");

			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from balance where year=2026 and month=1 and acode='6001'"));
			assertEquals(0, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where kept=1"));
		}
	}

	/** Goods attribute columns in the voucher items' field definitions, with no goods (gcode) balance field, still post. */
	@Test
	void attributeColumnsWithoutGoodsFieldPost() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpkeepgattr").accountant(1, "admin").publDatabase().desk()) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			update(conn, "delete from bfield where fieldname='gcode'");
			update(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldsize,flddecimal,fldflags) values(27,90,'gattr1','属性1',20,0,0)");

			ErpKeepVoucher.autoKeepVoucher(" ");

			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from balance where year=2026 and month=1"));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from ivoucher where kept=1"));
		}
	}
}
