package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 卡片附加字段导入 on an account set built from the scripts, which ship no extra fields of the goods
 * card (flddef tblid 12, fldid from 100): the book card's fields are written; a second run finds
 * them and refuses.
 */
public class ImportToFlddefTest {

	@Test
	void bookCardFieldsWrittenOnce() throws Exception {
		List<String> texts = new ArrayList<>();
		// Collects the texts of the dialogs it closes, including the refusal on the second run.
		Timer closer = ScriptAccountSet.closeDialogs(texts, false);
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("importtoflddef").accounting(1, "admin").desk()) {
			ImportToFlddef.doImportData();

			assertEquals(40, JDBC.sqlSelectInt("select count(*) from flddef where tblid=12 and fldid>=100"));
			assertEquals("costcodes", JDBC.sqlSelectString("select fldname from flddef where tblid=12 and fldid=135"));
			assertEquals(255, JDBC.sqlSelectInt("select fldsize from flddef where tblid=12 and fldid=135"));

			ImportToFlddef.doImportData();
			// Gives the closer's timer time to see and record the refusal dialog.
			Thread.sleep(800);
			assertTrue(texts.toString().contains("图书卡片附加字段已存在！此操作未进行。"), texts.toString());
			// The count is unchanged: the second run wrote nothing.
			assertEquals(40, JDBC.sqlSelectInt("select count(*) from flddef where tblid=12 and fldid>=100"));
		} finally {
			closer.stop();
		}
	}
}
