package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Numbering rules (业务定义/编码规则, MakeCode.define): each rule entered in a new row of the rule
 * list gets its own parts (an SQL part, then a 4-digit increment), while the first rule keeps
 * its parts; the second rule numbers its table.
 */
class MakeCodeSecondRuleTest {

	/**
	 * Adds one part row at position idx with the given type and digit count; reltable is set only
	 * when rel is given.
	 */
	private static void part(GridTable parts, int idx, int type, int ndig, String rel) throws Exception {
		parts.insertRow();
		DataSet ds = parts.getDataSet();
		ds.setInt("idx", idx);
		ds.setShort("type", (short) type);
		ds.setShort("ndig", (short) ndig);
		if (rel != null)
			ds.setString("reltable", rel);
		ds.post();
	}

	@Test
	void secondRuleGetsItsOwnParts() throws Exception {
		List<String> texts = new ArrayList<>();
		// Dialogs shown while rules are saved are recorded and closed; finally stops the closer.
		Timer closer = ScriptAccountSet.closeDialogs(texts, false);
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("makecode2test").database().hiddenDesk()) {
			Connection conn = set.conn;
			GridTable[] grids = MakeCodeTest.open(conn);
			GridTable fields = grids[0], parts = grids[1];

			// the window lists the rules shipped (cwgcode.xgcode); each rule entered is a new row
			DataSet field = fields.getDataSet();
			fields.lastaddRow();
			field.setString("tblname", "t_budget");
			field.setString("keyfield", "tcode");
			// A type 0 part taken from PJ, then a 4-digit increment of type 3.
			part(parts, 1, 0, 0, "PJ");
			part(parts, 2, 3, 4, null);
			parts.saveChanges();

			fields.lastaddRow();
			field.setString("tblname", "t_contract");
			field.setString("keyfield", "hcode");
			// The new rule starts with no parts; the first rule's parts do not carry over.
			assertEquals(0, parts.getDataSet().getRowCount());
			// A type 2 part whose SQL yields 'HT'.
			part(parts, 1, 2, 0, "select 'HT'");
			part(parts, 2, 3, 4, null);
			parts.saveChanges();

			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from makecode where tblname='t_contract' and keyfield='hcode'"));
			assertEquals(2, JDBC.sqlSelectInt(conn, "select count(*) from makecode where tblname='t_budget' and keyfield='tcode'"));
			// Row 1 is the t_budget rule, after the shipped rule at row 0; it still has its own
			// two parts.
			field.goToRow(1);
			assertEquals(2, parts.getDataSet().getRowCount());
			assertEquals("PJ", parts.getDataSet().getString("reltable").trim());

			JDBC.executeSqlUpdate(conn, "insert into t_contract(tag,hcode) values('1','HT0019')");
			// 'HT' followed by the 4-digit increment: the highest code stored, HT0019, gives 19 +
			// 1 = HT0020.
			assertEquals("HT0020", MakeCode.generateCode("t_contract", "hcode", null));
		} finally {
			closer.stop();
		}
	}
}
