package melrarix.table;

import java.util.Calendar;
import java.util.Date;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

/**
 * Shows one part of a date column as an integer cell: the cell id ending in "_year", "_month"
 * (1 to 12) or "_day" picks the part, e.g. "vdate_month". Writing a cell changes that part of the
 * date and keeps the others (today's date when the column is null).
 */
public class TableDateCellDataAccess implements TableCellDataAccess {
	final String dateColumn;
	/**
	 * Buffer shared by reads and writes, hence the synchronized methods.
	 */
	final Variant dateValue = new Variant();

	public TableDateCellDataAccess(String dateColumn) {
		this.dateColumn = dateColumn;
	}

	/**
	 * Any id not ending in "_year" or "_month" maps to the day.
	 */
	private static int calendarField(TableColumn column) {
		String id = column.cellId;
		if (id.endsWith("_year")) {
			return Calendar.YEAR;
		}
		if (id.endsWith("_month")) {
			return Calendar.MONTH;
		}
		return Calendar.DAY_OF_MONTH;
	}

	public synchronized boolean getTableCellData(DataSet dataList, int row, TableColumn column,
			Variant dest) throws DataSetException {
		if (row >= 0) {
			dataList.getVariant(dateColumn, row, dateValue);
		} else {
			dataList.getVariant(dateColumn, dateValue);
		}
		Object date = dateValue.isNull() ? null : dateValue.getAsObject();
		if (!(date instanceof Date)) {
			dest.setAssignedNull();
			return true;
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime((Date) date);
		int field = calendarField(column);
		// Calendar months run from 0, so January shows as 1.
		dest.setInt(cal.get(field) + (field == Calendar.MONTH ? 1 : 0));
		return true;
	}

	public synchronized boolean setTableCellData(DataSet dataList, TableColumn column, Variant source)
			throws DataSetException {
		// A null entry leaves the date unchanged.
		if (source.isNull()) {
			return true;
		}
		// Writes go to the current row only.
		dataList.getVariant(dateColumn, dateValue);
		Object date = dateValue.isNull() ? null : dateValue.getAsObject();
		// With a null date, the parts not entered come from now, time of day included.
		Calendar cal = Calendar.getInstance();
		if (date instanceof Date) {
			cal.setTime((Date) date);
		}
		int field = calendarField(column);
		// The day is parked at 1 while year or month changes, then restored capped at the new
		// month's length. So 31 January set to month 2 gives 28 or 29 February, not a day in
		// March.
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (field != Calendar.DAY_OF_MONTH) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
		}
		// The default calendar is lenient, so an out-of-range entry such as month 13 rolls into
		// the next year.
		cal.set(field, source.getAsInt() - (field == Calendar.MONTH ? 1 : 0));
		if (field != Calendar.DAY_OF_MONTH) {
			cal.set(Calendar.DAY_OF_MONTH, Math.min(day, cal.getActualMaximum(Calendar.DAY_OF_MONTH)));
		}
		dateValue.setTimestamp(cal.getTimeInMillis());
		dataList.setVariant(dateColumn, dateValue);
		return true;
	}
}
