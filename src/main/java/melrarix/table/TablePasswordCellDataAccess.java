/*
 * Cell accessor for password columns: string values are read through
 * Utilities.convertPasswordString with false and written through it with true, so the dataset
 * keeps the converted form. Values of any other type pass through untouched.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class TablePasswordCellDataAccess implements TableCellDataAccess
{
	public TablePasswordCellDataAccess()
	{
	}

	public boolean getTableCellData(DataSet dataset, int n, TableColumn column, Variant value)
			throws DataSetException
	{
		Variant var = null;
		// A row of 0 or more reads that row; a negative row reads the current row.
		if (n >= 0)
		{
			dataset.getVariant(column.dataColumnIndex, n, value);
			var = value;
		}
		else
		{
			dataset.getVariant(column.dataColumnIndex, value);
			var = value;
		}
		if (var.getType() == Variant.STRING)
		{
			try
			{
				var.setString(Utilities.convertPasswordString(var.getString(), false));
			}catch (Exception error)
			{
				// When conversion fails the unconverted value is kept, and the error is printed
				// only in debug mode.
				if (MainApp.isDebug)
					error.printStackTrace(Message.out);
			}
		}
		return true;
	}

	public boolean setTableCellData(DataSet dataset, TableColumn column, Variant value)
			throws DataSetException
	{
		if (value.getType() == Variant.STRING)
		{
			try
			{
				value.setString(Utilities.convertPasswordString(value.getString(), true));
			}catch (Exception error)
			{
				if (MainApp.isDebug)
					error.printStackTrace(Message.out);
			}
		}
		dataset.setVariant(column.dataColumnIndex, value);
		return true;
	}
}
