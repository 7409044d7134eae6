/*
 * Supplies grid cells from an array of hash tables instead of the data set. getTableCellData picks
 * items[row] and fills the Variant with the value for the column's cellId. setTableCellData
 * refuses every edit. Rows outside items and missing keys show as null.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableCellDataAccess;
import melrarix.table.TableColumn;

/**
 * 预览将生成的凭证分录: 第 n 行显示 items[n] 的字段; xxxdebit/xxxcredit 列按 vdc(1 借, -1 贷)显示 xxx。
 */
public class ViewVoucherGridTable extends GridTable implements TableCellDataAccess {

	final Hashtable[] items;

	public ViewVoucherGridTable(Hashtable[] items) {
		this.items = items;
	}

	public boolean getTableCellData(DataSet ds, int row, TableColumn col, Variant v) throws DataSetException {
		// A negative row means the data set's current row.
		if (row < 0)
			row = ds.getRow();
		Hashtable h = items != null && row >= 0 && row < items.length ? items[row] : null;
		String name = col.cellId;
		Object value = null;
		int type = Variant.STRING;
		if (h != null && name != null) {
			// The suffix picks the side, e.g. "amountdebit" gives dc 1 and "amountcredit" gives
			// -1.
			int dc = name.endsWith("debit") ? 1 : name.endsWith("credit") ? -1 : 0;
			if (dc != 0) {
				type = Variant.BIGDECIMAL;
				Object vdc = h.get("vdc");
				if (vdc instanceof Number && ((Number) vdc).intValue() == dc)
					value = h.get(name.substring(0, name.length() - (dc == 1 ? 5 : 6)));
				// Other number types are converted through their text to BigDecimal to match the
				// BIGDECIMAL type, e.g. Double 12.5 becomes 12.5.
				if (value instanceof Number && !(value instanceof BigDecimal))
					value = new BigDecimal(value.toString());
			} else {
				value = h.get(name);
				if (value != null)
					try {
						// Other columns take the data set column's type; when that lookup throws,
						// the value is shown as text with type STRING.
						type = ds.getColumn(name).getDataType();
					} catch (Exception ex) {
						value = value.toString();
					}
			}
		}
		if (value == null)
			v.setAssignedNull();
		else
			v.setAsObject(value, type);
		// Every cell is reported as supplied, including null ones.
		return true;
	}

	/** 预览不可修改 */
	public boolean setTableCellData(DataSet ds, TableColumn col, Variant v) throws DataSetException {
		return false;
	}
}
