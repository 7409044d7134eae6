/*
 * Tests adding asset cards and changing a card's original value, each saved through the window's
 * own grid so that saving writes a voucher. openMonth seeds the month log, category 01 with asset
 * account 1601 and card A001. save fills a new row on the event thread, then saves it on a worker
 * thread while the voucher dialog is confirmed. The tests check the single voucher item, that the
 * saved row's id equals the hvoucher id, the row errors for depreciation method 02, posting's
 * effect on A001, and the name lookup in the other-change window. Each set clears ErpPubl.database
 * when it closes.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import melrarix.table.Table;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 资产增加 (FixedAssetsApp.cardIncrease) and 资产变动 原值增加 (cardChange): saving the row writes
 * its voucher (登帐—制单 answered with 确认) and marks the row with it.
 */
class FACardIncreaseTest {

	/** an open month after the initial one, a category with its account and card A001 */
	static Connection openMonth(ScriptAccountSet.Installed set) throws Exception {
		Connection conn = set.conn;
		JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
		JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',2)");
		JDBC.executeSqlUpdate(conn, "insert into fa_tcode(tcode,tname,fa_acode,depr_acode) values('01','设备','1601','1602')");
		// A001's net salvage 4800 is 120000 × 0.04; later tests build on this card.
		JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,kyear,kmonth,fcode,fname,tcode,bcode,scode,dcode,"
				+ "lifetime,usemonth,ovalue,crate,nvalue,tdepr) values(2026,1,1,2026,1,'A001','车床','01','01','01','01',10,0,120000,0.04,4800,0)");
		return conn;
	}

	/** the row filled on the window's table, then saved with 登帐—制单 answered */
	static void save(Class<? extends Table> type, Object... colValues) throws Exception {
		// A one-element array carries the table found on the event thread over to the save thread.
		Table[] t = new Table[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				t[0] = ScriptAccountSet.findOnDesk(type);
				t[0].lastaddRow();
				DataSet ds = t[0].getDataSet();
				// colValues alternates column name and value, so i steps by 2; an odd-length array
				// would throw ArrayIndexOutOfBoundsException at i + 1.
				for (int i = 0; i < colValues.length; i += 2)
					Utilities.setObjectToDataSetColumn(ds, (String) colValues[i], colValues[i + 1]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		// Saving runs on a worker thread, so the voucher dialog it opens can be answered while the
		// save waits.
		Thread s = ScriptAccountSet.start(() -> t[0].saveChanges());
		ScriptAccountSet.answer(dialog -> ScriptAccountSet.find(dialog, "确认").doClick());
		// A save still running after 10 s means its dialog was never answered, and the assertion
		// fails.
		s.join(10000);
		assertFalse(s.isAlive());
	}

	@Test
	void newCardWithoutAccumulatedDepreciation() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("facardincreasetest").workSpace().database().desk()
				.onClose(() -> ErpPubl.database = null)) {
			Connection conn = openMonth(set);
			SwingUtilities.invokeAndWait(() -> {
				try {
					// Opens the FACard window on the desk; save then finds it by type.
					FixedAssetsApp.cardIncrease();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			save(FACard.class, "fcode", "A003", "fname", "铣床", "tcode", "01", "bcode", "01", "scode", "01", "ocode", "101",
					"qunit", "台", "lifetime", 10, "dcode", "01", "crate", new BigDecimal("0.05"), "ovalue", new BigDecimal("30000"));

			// The row the save wrote for A003 in January, with its accumulated depreciation and
			// voucher id.
			Object[][] card = JDBC.sqlSelect3(conn, "select tdepr,id from fa_card where year=2026 and month=1 and status=2 and fcode='A003'");
			// A new card starts with zero accumulated depreciation.
			assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) card[0][0]));
			Object[][] items = JDBC.sqlSelect3(conn, "select vdc,acode,rmb from ivoucher where year=2026 and month=1");
			// Exactly one item, on asset account 1601 for the full 30000.
			assertEquals(1, items.length);
			assertEquals("1601", items[0][1]);
			assertEquals(0, new BigDecimal("30000").compareTo((BigDecimal) items[0][2]));
			// The card row's id equals the voucher header id, which is how the row is marked with
			// its voucher.
			assertEquals(JDBC.sqlSelectInt(conn, "select id from hvoucher where year=2026 and month=1"), ((Number) card[0][1]).intValue());
		}
	}

	@Test
	void workloadMethodAsksForItsUnitAndWorkload() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("facardworkloadtest").workSpace().desk()
				.onClose(() -> ErpPubl.database = null)) {
			openMonth(set);
			String[] err = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.cardIncrease();
					FACard t = ScriptAccountSet.findOnDesk(FACard.class);
					t.lastaddRow();
					DataSet ds = t.getDataSet();
					// Same values as the first test except dcode 02.
					Object[] colValues = {"fcode", "A003", "fname", "铣床", "tcode", "01", "bcode", "01", "scode", "01",
							"ocode", "101", "qunit", "台", "lifetime", 10, "dcode", "02", "crate", new BigDecimal("0.05"),
							"ovalue", new BigDecimal("30000")};
					for (int i = 0; i < colValues.length; i += 2)
						Utilities.setObjectToDataSetColumn(ds, (String) colValues[i], colValues[i + 1]);
					// The row is filled but never saved; getRowErrorText returns the validation
					// text for the current row.
					err[0] = t.getRowErrorText();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// 02 is the workload method (README): its unit and expected workload are required
			assertTrue(err[0] != null && err[0].contains("工作量单位不能为空！") && err[0].contains("预计工作量不能为空！"), err[0]);
		}
	}

	@Test
	void originalValueIncreaseAndItsPosting() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("facardchangetest").workSpace().database().desk()
				.onClose(() -> ErpPubl.database = null)) {
			Connection conn = openMonth(set);
			// typeIndex is static and is read when cardChange_0 opens its window, so it must be
			// set first.
			FixedAssetsApp.typeIndex = 0; // 原值增加
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.cardChange_0();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The 12000 in ovalue is the amount of the increase, not the card's new value.
			save(FADecreaseGrid.class, "fcode", "A001", "fname", "车床", "tcode", "01", "bcode", "01", "scode", "01",
					"ovalue", new BigDecimal("12000"));

			Object[][] items = JDBC.sqlSelect3(conn, "select vdc,acode,rmb from ivoucher where year=2026 and month=1");
			assertEquals(1, items.length);
			assertEquals("1601", items[0][1]);
			assertEquals(0, new BigDecimal("12000").compareTo((BigDecimal) items[0][2]));
			// The status 4 change row of A001 carries the id of the voucher just written.
			assertEquals(JDBC.sqlSelectInt(conn, "select id from hvoucher where year=2026 and month=1"),
					JDBC.sqlSelectInt(conn, "select id from fa_card where status=4 and fcode='A001'"));

			// 记帐 adds it to the card and runs the shipped 建卡公式 outside its proc: 132000*0.04
			FixedAssetsApp.keepAccounts();
			Object[][] card = JDBC.sqlSelect3(conn, "select ovalue,nvalue from fa_card where year=2026 and month=1 and status=1 and fcode='A001'");
			// 132000 is the card's 120000 plus the 12000 increase.
			assertEquals(0, new BigDecimal("132000").compareTo((BigDecimal) card[0][0]));
			assertEquals(0, new BigDecimal("5280").compareTo((BigDecimal) card[0][1]));
		}
	}

	@Test
	void otherChangeOfAnUnknownCodeClearsTheCardFields() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faotherchangetest").workSpace().desk()
				.onClose(() -> ErpPubl.database = null).onClose(() -> FixedAssetsApp.typeIndex = 0)) {
			openMonth(set);
			FixedAssetsApp.typeIndex = 7; // 其他卡片修改
			String[] fname = new String[3];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.cardChange_0();
					FAOtherChange t = ScriptAccountSet.findOnDesk(FAOtherChange.class);
					t.lastaddRow();
					DataSet ds = t.getDataSet();
					// A known code, an unknown one, then the known one again, to show the lookup
					// recovers.
					String[] codes = {"A001", "A009", "A001"};
					for (int i = 0; i < codes.length; i++) {
						Utilities.setObjectToDataSetColumn(ds, "fcode", codes[i]);
						// Called by hand after each value is set, as the grid would after an edit,
						// so the lookup by fcode runs.
						t.onPostEditingValue(ds, t.getColumn("fcode"));
						Variant v = new Variant();
						ds.getVariant("fname", v);
						// A null Variant is recorded as null; otherwise its string form is kept.
						fname[i] = v.isNull() ? null : v.toString();
					}
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// A009 has no card: the name of A001 goes, and A001 typed again is found again
			assertArrayEquals(new String[] {"车床", null, "车床"}, fname);
		}
	}
}
