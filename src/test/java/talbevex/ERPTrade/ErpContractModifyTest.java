package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 合同变更 of the workbench's contract node (showContractModifyWindow#C01): the selected contract is
 * copied into one amendment (copy rule 2028) numbered after the contract, once per contract; a
 * 变更项目 picked from the contract's fields (flddef of table 10010) fills its 原内容.
 */
class ErpContractModifyTest {

	@Test
	void amendmentCopiedFromTheContractOnce() throws Exception {
		try (ScriptAccountSet.Installed set = TradeTestSupport.workbench("trdmodify")) {
			Connection conn = set.conn;
			JDBC.executeSqlUpdate("insert into t_contract(tag,hcode,tcode,bcode,fcode,amount,s_tatus) values('1001','HT001','XM001','admin','USD',700,'20')");

			// the macros of the selected contract node
			Hashtable macro = TradeTestSupport.macro("主表编号", "1001", "合同号", "HT001");
			ErpContractModify.showErpContractModifyWindow("C01", macro);
			// Opening the same contract twice must still leave one amendment.
			ErpContractModify.showErpContractModifyWindow("C01", macro);

			Object[][] rows = JDBC.sqlSelect3(conn, "select hcode,bcode,amount,vcode,s_tatus from t_contvary");
			assertEquals(1, rows.length);
			assertEquals("HT001", rows[0][0]);
			assertEquals("admin", rows[0][1]);
			// compareTo ignores scale, so 700 and 700.00 compare equal where BigDecimal.equals
			// would not.
			assertEquals(0, new BigDecimal("700").compareTo((BigDecimal) rows[0][2]));
			// The amendment number is the contract number followed by "-".
			assertEquals(true, ((String) rows[0][3]).startsWith("HT001-"));
			// The copy leaves the status unset; the contract's 20 is not carried over.
			assertEquals(null, rows[0][4]);

			// a line's 变更项目 picked from the contract's fields fills its 原内容
			ErpContractModify.CModifyGridTable items = ScriptAccountSet.findOnDesk(ErpContractModify.CModifyGridTable.class);
			TableColumn item = items.getColumn("varyitem");
			assertTrue(Arrays.asList(item.mapKeys).contains("合同金额"));
			items.getDataSet().insertRow(false);
			items.getDataSet().setString("varyitem", "合同金额");
			// Calls directly what the grid runs after a cell edit.
			items.onPostEditingValue(items.getDataSet(), item);
			// The original content is formatted to two decimals: 700 becomes "700.00".
			assertEquals("700.00", items.getDataSet().getString("originaltext"));
		}
	}
}
