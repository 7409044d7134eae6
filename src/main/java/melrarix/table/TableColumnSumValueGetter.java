package melrarix.table;

import java.math.BigDecimal;

import com.borland.dx.dataset.DataSet;

import melrarix.util.Type;

/**
 * Bottom value of a TableColumn: the sum of the column's cell values (through its
 * TableCellDataAccess, if any) over all rows of the data set.
 */
public class TableColumnSumValueGetter implements TableColumnObjectGetter {
	final DataSet dataSet;
	final TableColumn column;

	public TableColumnSumValueGetter(DataSet dataSet, TableColumn column) {
		this.dataSet = dataSet;
		this.column = column;
	}

	public boolean useOldColumnValue() {
		return false;
	}

	public Object getObject() {
		// A closed data set gives null; an open one with no rows gives 0.
		if (!dataSet.isOpen()) {
			return null;
		}
		BigDecimal total = new BigDecimal(0);
		int count = dataSet.getRowCount();
		for (int row = 0; row < count; row++) {
			Object value = column.getDataSetValueAt(dataSet, row);
			// Null and non-numeric values add nothing.
			if (value instanceof Number) {
				BigDecimal bd = Type.toBigDecimal((Number) value);
				if (bd != null) {
					total = total.add(bd);
				}
			}
		}
		return total;
	}
}
