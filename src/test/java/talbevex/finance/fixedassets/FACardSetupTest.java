package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The card window of 初始卡片 / 资产增加 (FixedAssetsApp.CardSetup): the fields the script marks
 * for input (fldhint bit 1) can be entered, the computed ones stay read-only.
 */
class FACardSetupTest {

	@Test
	void inputFieldsOfTheCardAreEditable() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("facardsetuptest").workSpace()) {
			Connection conn = set.conn;
			FACard card = FixedAssetsApp.CardSetup(1, new int[] {2026, 12});
			// options is a bit set, and a clear ocReadonly bit means the column takes input.
			assertEquals(0, card.getColumn("ovalue").options & TableColumn.ocReadonly);
			assertEquals(0, card.getColumn("crate").options & TableColumn.ocReadonly);
			assertEquals(0, card.getColumn("ocode").options & TableColumn.ocReadonly);
			// 净残值 comes out of the 建卡公式, so it must stay read-only.
			assertNotEquals(0, card.getColumn("nvalue").options & TableColumn.ocReadonly);
		}
	}

	/**
	 * 初始卡片 (cardInit): the shipped 建卡公式 fills 净残值 as 原值 and 残值率 are typed into the card,
	 * whose 累计折旧 starts at 0 (left empty, 记帐 stopped on 累计折旧=累计折旧+月折旧).
	 */
	@Test
	void netSalvageFollowsTheTypedValues() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("facardinittest").workSpace().desk()) {
			// Only the initial month is present, and that is the month cardInit enters cards in.
			JDBC.executeSqlUpdate(set.conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			BigDecimal[] nvalue = new BigDecimal[3];
			SwingUtilities.invokeAndWait(() -> {
				try {
					FixedAssetsApp.cardInit();
					FACard card = ScriptAccountSet.findOnDesk(FACard.class);
					card.lastaddRow();
					// tdepr is read before anything is typed, so this captures the default a new
					// card starts with.
					nvalue[2] = card.getDataSet().getBigDecimal("tdepr");
					// colSelected points setEditingValue at that column, as if the user had typed
					// into it.
					card.colSelected = Arrays.asList(card.tableColumns).indexOf(card.getColumn("ovalue"));
					card.setEditingValue(new BigDecimal("240000"), false);
					nvalue[0] = card.getDataSet().getBigDecimal("nvalue");
					card.colSelected = Arrays.asList(card.tableColumns).indexOf(card.getColumn("crate"));
					card.setEditingValue(new BigDecimal("0.05"), false);
					nvalue[1] = card.getDataSet().getBigDecimal("nvalue");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// no 残值率 yet: 净残值 is left alone
			assertEquals(null, nvalue[0]);
			// 240000*0.05 = 12000 once both values are in.
			assertEquals(0, new BigDecimal("12000").compareTo(nvalue[1]));
			assertEquals(0, BigDecimal.ZERO.compareTo(nvalue[2]));
		}
	}
}
