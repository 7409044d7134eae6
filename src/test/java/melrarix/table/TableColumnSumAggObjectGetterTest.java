/*
 * Checks that a debit column's footer total counts only the debit rows. The test builds a dataset
 * whose amount and direction columns sit beside the two aggregate columns made by
 * DebitCreditSumAggOperaror, and posts three rows into it. It then gives the column a cell access
 * that takes direction 1 and a footer getter over the aggregate "rmb_DebitTotal".
 */
package melrarix.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import talbevex.finance.erpdata.TableDebitCreditCellDataAccess;

/**
 * The footer of a debit column (as ErpBnkSheetTable builds it) shows the debit total kept by the
 * aggregate column of DebitCreditSumAggOperaror.
 */
public class TableColumnSumAggObjectGetterTest {

	@Test
	void debitColumnFooterIsDebitTotal() throws Exception {
		TableDataSet ds = new TableDataSet();
		// The operator returns two aggregate columns over "rmb" and "dc", and both go into the
		// dataset next to the columns they add up.
		Column[] sums = DebitCreditSumAggOperaror.createDebitCreditSumColumn(null, "rmb", "dc");
		ds.setColumns(new Column[] { new Column("rmb", null, Variant.BIGDECIMAL),
				new Column("dc", null, Variant.INT), sums[0], sums[1] });
		ds.open();
		// Rows with dc 1 are debits: 100 + 20 = 120, and the 30 with dc -1 is left out.
		int[] dcs = { 1, -1, 1 };
		int[] amounts = { 100, 30, 20 };
		for (int i = 0; i < dcs.length; i++) {
			ds.insertRow(false);
			ds.setBigDecimal("rmb", new BigDecimal(amounts[i]));
			ds.setInt("dc", dcs[i]);
			ds.post();
		}

		TableColumn debit = new TableColumn("rmbdebit", "借方");
		debit.setTableCellDataAccess(new TableDebitCreditCellDataAccess("rmb", "dc", 1));
		debit.setBottomValue(new Object[] { new TableColumnSumAggObjectGetter(ds, "rmb_DebitTotal", debit) });

		// compareTo is used because BigDecimal.equals would also compare the scale.
		assertEquals(0, new BigDecimal(120).compareTo((BigDecimal) debit.getBottomValue(0)));
	}
}
