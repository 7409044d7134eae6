package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

/**
 * Shows a date column as a check box: checked when the date is set. Checking the box stamps the
 * current time into the date column, unchecking it clears the date.
 */
public class TableDateCellAccessAsBool implements TableCellDataAccess {
	final String dateColumn;

	public TableDateCellAccessAsBool(String dateColumn) {
		this.dateColumn = dateColumn;
	}

	public boolean getTableCellData(DataSet dataList, int row, TableColumn column, Variant dest)
			throws DataSetException {
		// A negative row reads the data set's current row.
		if (row >= 0) {
			dataList.getVariant(dateColumn, row, dest);
		} else {
			dataList.getVariant(dateColumn, dest);
		}
		// The date in dest is replaced by whether it was set.
		dest.setBoolean(!dest.isNull());
		return true;
	}

	public boolean setTableCellData(DataSet dataList, TableColumn column, Variant source)
			throws DataSetException {
		// Anything but Boolean.TRUE, null included, clears the date.
		Object checked = source.isNull() ? null : source.getAsObject();
		if (Boolean.TRUE.equals(checked)) {
			Variant date = new Variant();
			// Checking again overwrites an earlier date with the current time.
			date.setTimestamp(System.currentTimeMillis());
			dataList.setVariant(dateColumn, date);
		} else {
			dataList.setAssignedNull(dateColumn);
		}
		return true;
	}
}
