package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.awt.SelectCodeDialog;
import melrarix.util.JDBC;
import quararo.MainApp;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 往来期初未核销 on an account set built from the scripts: two open items of the receivable typed
 * as year-start entries (年初数) are saved as items of month 0, the debit and the credit one, each
 * with its client (the 客户 column comes from the shipped 凭证字段).
 */
public class ErpSetUnCheckLdgTest {

	@Test
	void yearStartOpenItemsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsetuncheckldg").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			// The receivable 1122, and the clients C01 and C02 that the two rows name.
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1122','应收账款',1,1,1,8)");
			update(conn, "insert into ccode(ccode,cname) values('C01','大华'),('C02','东方')");
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			Thread job = ScriptAccountSet.start(ErpApp::setUnCheckLdgC);
			ScriptAccountSet.answer(d -> {
				// Ticking the check box makes the job take year-start entries, saved as items of
				// month 0.
				ScriptAccountSet.find(d.getContentPane(), JCheckBox.class).setSelected(true);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			// Exceptions on the event thread are kept and rethrown below. Thrown inside
			// invokeAndWait, they would reach the test only wrapped.
			Exception[] err = new Exception[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpSetUnCheckLdg t = ScriptAccountSet.findOnDesk(ErpSetUnCheckLdg.class);
					DataSet ds = t.getDataSet();
					// the shipped 凭证字段 give the receivable its 客户 column; 摘要 picks from the
					// summaries by their code (not by the numeric expltype, which letters broke)
					assertNotNull(t.getColumn("ccode"));
					assertEquals("explcode", ((SelectCodeDialog) t.getColumn("expl").getAidInputer()).getCodeFldName());
					t.lastaddRow();
					// Dated December 2025, before the 2026 year whose opening items they are.
					ds.setTimestamp("vdate", Timestamp.valueOf("2025-12-20 00:00:00"));
					// vdc 1 is the debit item; the next row's -1 is the credit one.
					ds.setShort("vdc", (short) 1);
					ds.setBigDecimal("rmb", new BigDecimal("500"));
					ds.setString("ccode", "C01");
					ds.post();
					t.lastaddRow();
					ds.setTimestamp("vdate", Timestamp.valueOf("2025-12-25 00:00:00"));
					ds.setShort("vdc", (short) -1);
					ds.setBigDecimal("rmb", new BigDecimal("200"));
					ds.setString("ccode", "C02");
					ds.post();
					t.saveChanges();
				} catch (Exception e) {
					err[0] = e;
				}
			});
			if (err[0] != null)
				throw err[0];
			Object[][] rows = JDBC.sqlSelect3(conn, "select year,month,acode,vdc,rmb,ccode from ivoucher order by ino");
			assertEquals(2, rows.length, Arrays.deepToString(rows));
			assertEquals(2026, ((Number) rows[0][0]).intValue());
			assertEquals(0, ((Number) rows[0][1]).intValue());
			assertEquals("1122", rows[0][2]);
			assertEquals(-1, ((Number) rows[1][3]).intValue());
			assertEquals(0, new BigDecimal("200").compareTo((BigDecimal) rows[1][4]));
			assertEquals("C01", rows[0][5]);
			assertEquals("C02", rows[1][5]);
			// Both items sit under a single voucher header of month 0.
			assertEquals(1, JDBC.sqlSelectInt("select count(*) from hvoucher where month=0"));
		}
	}

	/** Runs the job for 年初数 and types two debit rows of the goods G01/G02 into its grid. */
	static void enterGoodsRows(ScriptAccountSet.Job job) throws Exception {
		ErpPubl.ymd[0] = 2026;
		ErpPubl.ymd[1] = 1;
		Thread t0 = ScriptAccountSet.start(job);
		ScriptAccountSet.answer(d -> {
			ScriptAccountSet.find(d.getContentPane(), JCheckBox.class).setSelected(true);
			ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
		});
		t0.join(10000);
		Exception[] err = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				ErpSetUnCheckLdg t = ScriptAccountSet.findOnDesk(ErpSetUnCheckLdg.class);
				// The account's goods column has to exist before any rows are typed into it.
				assertNotNull(t.getColumn("gcode"));
				DataSet ds = t.getDataSet();
				String[] goods = { "G01", "G02" };
				for (int i = 0; i < goods.length; i++) {
					t.lastaddRow();
					ds.setTimestamp("vdate", Timestamp.valueOf("2025-12-31 00:00:00"));
					ds.setShort("vdc", (short) 1);
					// 300 for G01, 200 for G02.
					ds.setBigDecimal("rmb", new BigDecimal(300 - 100 * i));
					ds.setString("gcode", goods[i]);
					ds.post();
				}
				t.saveChanges();
			} catch (Exception e) {
				err[0] = e;
			}
		});
		if (err[0] != null)
			throw err[0];
	}

	/** 库存期初未核销: the stock account's open items go in as voucher 2 of month 0, with goods. */
	@Test
	void stockOpenItemsSaved() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpsetuncheckldgs").accounting(1, "admin").desk()) {
			update(set.conn, "insert into acode(acode,aname,type,dc,levl,property) values('1405','库存商品',1,1,1,132)");
			update(set.conn, "insert into gcode(gcode,gname) values('G01','图书甲'),('G02','图书乙')");
			enterGoodsRows(ErpApp::setUnCheckLdgS);
			// vno 2 comes from the job itself; the typed rows carry no voucher number.
			assertEquals("[[2, 1405, G01, 300.00], [2, 1405, G02, 200.00]]", Arrays.deepToString(
					JDBC.sqlSelect3(set.conn, "select vno,acode,gcode,rmb from ivoucher where month=0 order by ino")));
		}
	}

	/** 帐面成本明细: the book cost account of system option 2202/1 takes its items as voucher 5. */
	@Test
	void bookCostDetailSaved() throws Exception {
		// deloadAppOption(2202, 1) runs after the option row is inserted and again on close, so
		// tests before and after this one do not share the 5401 setting.
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpbookcostdetail").accounting(1, "admin").desk()
				.onClose(() -> MainApp.deloadAppOption(2202, 1))) {
			update(set.conn, "insert into sysoptions(grp,ord,optflag,vtext) values(2202,1,0,'5401')");
			MainApp.deloadAppOption(2202, 1);
			update(set.conn, "insert into acode(acode,aname,type,dc,levl,property) values('5401','主营业务成本',5,1,1,64)");
			update(set.conn, "insert into gcode(gcode,gname) values('G01','图书甲'),('G02','图书乙')");
			enterGoodsRows(ErpApp::setBookCostDetail);
			assertEquals("[[5, 5401, G01, 300.00], [5, 5401, G02, 200.00]]", Arrays.deepToString(
					JDBC.sqlSelect3(set.conn, "select vno,acode,gcode,rmb from ivoucher where month=0 order by ino")));
		}
	}
}
