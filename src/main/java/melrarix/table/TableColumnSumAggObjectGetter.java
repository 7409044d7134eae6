package melrarix.table;

import java.math.BigDecimal;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import melrarix.util.Message;
import melrarix.util.Type;

/**
 * Bottom value of a TableColumn: the column's total over a data set, read from the aggregate
 * column the caller added to it (e.g. "<cellId>_TOTAL", "rmb_DebitTotal"). Without that column
 * the rows are summed here, signed by the factor column as DebitCreditSumAggOperaror does.
 */
public class TableColumnSumAggObjectGetter implements TableColumnObjectGetter {
	final DataSet dataSet;
	final String aggColumnName;
	final TableColumn column;
	String factorColumn;
	boolean invertValue;
	final Variant variant = new Variant();

	public TableColumnSumAggObjectGetter(DataSet dataSet, String aggColumnName, TableColumn column) {
		this.dataSet = dataSet;
		this.aggColumnName = aggColumnName;
		this.column = column;
	}

	/**
	 * A row counts with factor 2 (-2 when invertValue) as in DebitCreditSumAggOperaror: factor
	 * column 0 leaves it out, 1 (-1 when inverted) adds it, any other value subtracts it.
	 */
	public void setFactorColumn(String factorColumn, boolean invertValue) {
		this.factorColumn = factorColumn;
		this.invertValue = invertValue;
	}

	public boolean useOldColumnValue() {
		return false;
	}

	/**
	 * Synchronized because every call reuses the one variant field.
	 */
	public synchronized Object getObject() {
		try {
			// A closed or empty data set gives null, not zero.
			if (!dataSet.isOpen() || dataSet.getRowCount() == 0) {
				return null;
			}
			// The aggregate column is read at the data set's current row; a null there gives 0.
			if (dataSet.hasColumn(aggColumnName) != null) {
				dataSet.getVariant(aggColumnName, variant);
				return variant.isNull() ? new BigDecimal(0) : variant.getAsBigDecimal();
			}
			BigDecimal total = new BigDecimal(0);
			int dc = invertValue ? -2 : 2;
			for (int row = 0; row < dataSet.getRowCount(); row++) {
				Object value = column.getDataSetValueAt(dataSet, row);
				// Null and non-numeric values are skipped.
				BigDecimal bd = value instanceof Number ? Type.toBigDecimal((Number) value) : null;
				if (bd == null) {
					continue;
				}
				if (factorColumn != null) {
					dataSet.getVariant(factorColumn, row, variant);
					int vc = variant.isNull() ? 0 : variant.getAsInt();
					if (vc == 0) {
						continue;
					}
					// dc / 2 is 1 or -1. When not inverted, factor 2 or 1 adds the row and -1 or 3
					// subtracts it; when inverted, -2 or -1 adds it.
					if (vc != dc && dc / 2 != vc) {
						bd = bd.negate();
					}
				}
				total = total.add(bd);
			}
			return total;
		} catch (Exception e) {
			// Any failure is printed and gives null.
			e.printStackTrace(Message.out);
		}
		return null;
	}
}
