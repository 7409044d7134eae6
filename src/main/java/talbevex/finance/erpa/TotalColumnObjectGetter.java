/*
 * Supplies a table column's value by reading the named column from the current row of a
 * TableDataSet as a BigDecimal.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.TableDataSet;

import java.math.BigDecimal;

import melrarix.table.TableColumnObjectGetter;
import melrarix.util.Message;

class TotalColumnObjectGetter implements TableColumnObjectGetter {

	String columnName;
	TableDataSet indexDataSet;

	public TotalColumnObjectGetter(TableDataSet ds, String columnName) {
		this.indexDataSet = ds;
		this.columnName = columnName;
	}

	public boolean useOldColumnValue() {
		return false;
	}

	/**
	 * Any read failure is printed to Message.out and yields null instead of an exception.
	 */
	public Object getObject() {
		BigDecimal bd = null;
		try {
			bd = indexDataSet.getBigDecimal(columnName);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
		return bd;
	}
}
