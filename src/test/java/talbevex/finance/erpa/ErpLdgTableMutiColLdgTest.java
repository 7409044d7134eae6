package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 多栏帐 (ErpLdgTable.queryMutiColLdg#多栏帐) on an account set built from the scripts: the
 * accounts of the pattern typed in 分栏内容设定 become the ledger's columns, less the one left
 * unticked, each summing the posted voucher items of its accounts.
 */
public class ErpLdgTableMutiColLdgTest {

	/** An account set with 2025 settled, the months 2026-from..to and the column pattern asked. */
	private static ScriptAccountSet.Installed open(String name) throws Exception {
		// The dialog texts and the ErpPubl choices are static, so they are captured before
		// install, and onClose puts them back when the set closes.
		String oldTitle = ErpDialogPanel.multiLdgByTitle, oldHeads = ErpDialogPanel.multiLdgByHeads;
		String oldStr = ErpPubl.multiLdgByStr, oldCols = ErpPubl.multiCols, oldSels = ErpPubl.multiColSels;
		int oldBy = ErpPubl.multiLdgBy;
		ScriptAccountSet.Installed set = ScriptAccountSet.install(name).accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl()).onClose(() -> {
					ErpDialogPanel.multiLdgByTitle = oldTitle;
					ErpDialogPanel.multiLdgByHeads = oldHeads;
					ErpPubl.multiLdgByStr = oldStr;
					ErpPubl.multiCols = oldCols;
					ErpPubl.multiColSels = oldSels;
					ErpPubl.multiLdgBy = oldBy;
				});
		// what the accounting's login leaves for the dialog: columns by account, department or currency
		ErpDialogPanel.multiLdgByTitle = "按科目,按部门,按币种";
		ErpDialogPanel.multiLdgByHeads = "abf";
		ErpPubl.multiLdgBy = 0;
		ErpPubl.multiCols = null;
		// another job's dialog may have left code filters
		Arrays.fill(ErpPubl.code, "%");
		return set;
	}

	/** 多栏帐 of 2026-month on the accounts of pattern, the item unticked (-1: none); its rows */
	private static DataSet query(int month, String pattern, int untick) throws Exception {
		ErpPubl.ymd[0] = 2026;
		ErpPubl.ymd[1] = month;
		ErpPubl.ymd[3] = 2026;
		ErpPubl.ymd[4] = month;
		// The job runs on its own thread while answer works the dialog it opens.
		Thread job = ScriptAccountSet.start(() -> ErpLdgTable.queryMutiColLdg("多栏帐"));
		ScriptAccountSet.answer(d -> {
			ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
			ScriptAccountSet.tickFirstOnly(p.ckCurVal);
			p.tfMultiColLdgExp.setText(pattern);
			// 刷新 fills lsMultiCol with the accounts of the pattern. The untick index counts in
			// that list, so the refresh must come first.
			ScriptAccountSet.find(d.getContentPane(), "刷新").doClick();
			if (untick >= 0) {
				// a click on the item's box unticks it
				java.awt.Rectangle r = p.lsMultiCol.getCellBounds(untick, untick);
				p.lsMultiCol.dispatchEvent(new java.awt.event.MouseEvent(p.lsMultiCol,
						java.awt.event.MouseEvent.MOUSE_PRESSED, 0, 0, r.x + 3, r.y + 3, 1, false));
			}
			ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
		});
		// join returns after 10 s even if the job is still running. Nothing here checks that, and
		// the grid lookup below then finds no window or a stale one.
		job.join(10000);
		return ScriptAccountSet.findOnDesk(GridTable.class).getDataSet();
	}

	/**
	 * One voucher vno of January: acode on the debit side and cash 1001 on the credit side, for
	 * the same amount, so it balances. The date is 2026-01-1 followed by vno, so vno 1 gives the
	 * 11th; vno must be a single digit.
	 */
	private static void expense(Connection conn, int vno, String acode, String amount) throws Exception {
		Timestamp vdate = Timestamp.valueOf("2026-01-1" + vno + " 00:00:00");
		update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(2026,1,1,?,?,'admin','admin')",
				vno, vdate);
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,?,1,?,'费用',?,1,?)",
				vno, vdate, acode, new BigDecimal(amount));
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(2026,1,1,?,2,?,'费用','1001',-1,?)",
				vno, vdate, new BigDecimal(amount));
	}

	@Test
	void tickedAccountsSumTheirItems() throws Exception {
		try (ScriptAccountSet.Installed set = open("erpmuticol")) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values('6602','管理费用',6,1,1),"
					+ "('660201','办公费',6,1,2),('660202','差旅费',6,1,2),('660203','招待费',6,1,2)");
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(2026,0,' ',3,'admin')");
			expense(conn, 1, "660201", "100.00");
			expense(conn, 2, "660202", "50.00");
			expense(conn, 3, "660203", "30.00");
			// Keeps the three expense vouchers before the query, since the columns sum only posted
			// items.
			ErpKeepVoucher.autoKeepVoucher(" ");

			// the items listed: 6602, 660201, 660202 (unticked), 660203
			DataSet ds = query(1, "6602*", 2);
			assertEquals("6602*", ErpPubl.multiLdgByStr);
			// One flag per listed item, in list order. Index 2, which is 660202, is the 0.
			assertEquals("1,1,0,1", ErpPubl.multiColSels);
			// 年初余额, the three expenses (660202 through 6602), 本期合计
			assertEquals(5, ds.getRowCount());
			ds.last();
			assertEquals("本期合计", ds.getString("expl"));
			// 180 = 100 + 50 + 30. The total counts all three items, the unticked 660202 included.
			assertEquals(0, new BigDecimal("180").compareTo(ds.getBigDecimal("rmbdebit")));
			assertEquals("借", ds.getString("dc"));
			assertEquals(0, new BigDecimal("180").compareTo(ds.getBigDecimal("rmbbalance")));
			// col0 is 6602 itself, which takes the whole 180 from its sub-accounts. col1 is
			// 660201's 100.
			assertEquals(0, new BigDecimal("180").compareTo(ds.getBigDecimal("col0")));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("col1")));
			// the unticked 660202 has no column: col2 is 660203's
			assertEquals(0, new BigDecimal("30").compareTo(ds.getBigDecimal("col2")));
			assertEquals("660203:招待费",
					ScriptAccountSet.findOnDesk(GridTable.class).getColumn("col2").displayCaption);
		}
	}

	@Test
	void openingBalanceOnTheAccountsSide() throws Exception {
		try (ScriptAccountSet.Installed set = open("erpmuticolopen")) {
			// January's cash sale posted: 6001 (a credit account) holds 100 on its side
			ScriptAccountSet.postedCashSale(set.conn);

			// February is queried, so January's posted sale becomes the opening row. It shows 贷
			// and a positive 100 because 6001 is a credit account.
			DataSet ds = query(2, "6001", -1);
			ds.first();
			assertEquals("期初余额", ds.getString("expl"));
			assertEquals("贷", ds.getString("dc"));
			assertEquals(0, new BigDecimal("100").compareTo(ds.getBigDecimal("rmbbalance")));
		}
	}
}
