/*
 * Runs FixedAssetsApp.printDeprLdg on a script-built account set, answers its parameter dialog
 * from the test thread and compares the text of the preview it opens. A second test calls
 * TableCellDeprLdgAccess directly on hand-built card rows to check the balance it derives. The
 * static preview flag is changed for the first test and restored in finally.
 */
package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 打印折旧明细帐 (FixedAssetsApp.printDeprLdg) with the script's print format 固定资产明细帐: the
 * card's opening entry and the posted month's depreciation go to the preview.
 */
class FAPrintDeprLdgTest {

	@Test
	void ledgerOfTheCardGoesToThePreview() throws Exception {
		boolean preview = FixedAssetsApp.isPreviewMode;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("faprintdeprldg").desk()) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',6)");
			// The same card A001 appears once per month: the earlier row with no depreciation, the
			// later one with 960 as both tdepr and thedepr.
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,scode,dcode,ovalue,tdepr,thedepr) values"
					+ "(2025,12,1,'A001','车床','01','01','01','01',120000,0,0),(2026,1,1,'A001','车床','01','01','01','01',120000,960,960)");
			FixedAssetsApp.sAssetsName = "";
			FixedAssetsApp.conText = "";
			FixedAssetsApp.isPreviewMode = true;

			// printDeprLdg waits on its modal dialog, so it runs on its own thread while the test
			// answers the dialog and then joins it for up to ten seconds.
			Thread t = ScriptAccountSet.start(() -> FixedAssetsApp.printDeprLdg());
			// 2026 年 1 月 - 1 月, all assets, 预览
			ScriptAccountSet.answer(dialog -> {
				List<JTextField> fields = ScriptAccountSet.collect(dialog, JTextField.class);
				fields.get(0).setText("2026");
				fields.get(1).setText("1");
				fields.get(2).setText("1");
				ScriptAccountSet.find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			String texts = ScriptAccountSet.previewTexts();
			assertNotNull(texts);
			// 折旧贷方 960.00 and 折旧余额 960.00 in the posted month
			assertEquals("固定资产明细帐|年|月|凭证号|摘要|原价借方|原价贷方|原价余额|折旧借方|折旧贷方|折旧余额|"
					+ "2025|12|期初录入|120,000.00|120,000.00|2026|1|资产折旧|120,000.00|960.00|960.00|", texts);
		} finally {
			FixedAssetsApp.isPreviewMode = preview;
		}
	}

	/** fa_card rows of status 1 (opening line, then depreciation) with the given ovalue, tdepr, thedepr. */
	private static TableDataSet cards(int[][] rows) {
		// Only status and the three amounts are filled; ocode and id stay null in every row.
		TableDataSet ds = new TableDataSet();
		ds.setColumns(new Column[] { new Column("status", null, Variant.INT), new Column("ocode", null, Variant.STRING),
				new Column("id", null, Variant.INT), new Column("ovalue", null, Variant.BIGDECIMAL),
				new Column("tdepr", null, Variant.BIGDECIMAL), new Column("thedepr", null, Variant.BIGDECIMAL) });
		ds.open();
		for (int[] r : rows) {
			ds.insertRow(false);
			ds.setInt("status", 1);
			ds.setBigDecimal("ovalue", new BigDecimal(r[0]));
			ds.setBigDecimal("tdepr", new BigDecimal(r[1]));
			ds.setBigDecimal("thedepr", new BigDecimal(r[2]));
			ds.post();
		}
		return ds;
	}

	@Test
	void ledgerBalanceSumsEachRowsOwnAmounts() throws Exception {
		TableCellDeprLdgAccess access = new TableCellDeprLdgAccess("nvalue_1");
		TableColumn column = new TableColumn("nvalue_1", "余额");
		Variant v = new Variant();
		// first drawn from row 2: 1000 - 200, then - 50, then - 30
		access.getTableCellData(cards(new int[][] { { 1000, 200, 0 }, { 1000, 250, 50 }, { 1000, 280, 30 } }), 2, column, v);
		// All three rows count toward the balance: 1000 - 200 - 50 - 30 = 720.
		assertEquals(0, new BigDecimal(720).compareTo(v.getBigDecimal()));
		// another card loaded into the grid and drawn from its top
		TableDataSet other = cards(new int[][] { { 500, 0, 0 }, { 500, 10, 10 }, { 500, 20, 10 } });
		for (int row = 0; row < 3; row++)
			access.getTableCellData(other, row, column, v);
		// The same access object is reused; drawn from row 0 to row 2 the last value must be 500 -
		// 0 - 10 - 10 = 480, so nothing carried over from the first card may enter it.
		assertEquals(0, new BigDecimal(480).compareTo(v.getBigDecimal()));
	}
}
