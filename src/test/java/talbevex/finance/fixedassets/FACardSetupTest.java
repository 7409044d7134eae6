package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.table.TableColumn;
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
			assertEquals(0, card.getColumn("ovalue").options & TableColumn.ocReadonly);
			assertEquals(0, card.getColumn("crate").options & TableColumn.ocReadonly);
			assertEquals(0, card.getColumn("ocode").options & TableColumn.ocReadonly);
			assertNotEquals(0, card.getColumn("nvalue").options & TableColumn.ocReadonly);
		}
	}
}
