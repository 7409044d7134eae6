/*
 * Maps several table columns onto one dataset column whose text holds parts joined by delim. Each
 * table column picks its part by the index after '@' in its cellId; reads extract that part, and
 * writes split the text, replace or append the part, trim each part on the right and rejoin them.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import melrarix.util.Utilities;

public class TableSplitCellDataAccess implements TableCellDataAccess
{
	private String dateColumnName;
	private int index = -1;
	private final char delim;
	Variant tmpVariant = new Variant();

	// the part index is taken from the cell id suffix "...@n"
	private int findIndex(TableColumn column)
	{
		// The index field stays -1, so cellId is parsed on every call; "Qty@2" gives 2, while an
		// '@' at position 0 or a non-numeric suffix gives -1, and get/set then return false.
		if (index < 0 && column.cellId != null)
		{
			int n = column.cellId.indexOf('@');
			if (n > 0)
				try
				{
					return Integer.parseInt(column.cellId.substring(n + 1));
				}catch (Exception e)
				{}
		}
		return index;
	}

	public TableSplitCellDataAccess(String splitDateColumnName, char splitDelim)
	{
		dateColumnName = splitDateColumnName;
		delim = splitDelim;
	}

	private String getFieldText(DataSet data, int n) throws DataSetException
	{
		if (dateColumnName != null)
		{
			// A row of -1 reads the current row; a value that is not a String counts as no text.
			if (n == -1)
				data.getVariant(dateColumnName, tmpVariant);
			else
				data.getVariant(dateColumnName, n, tmpVariant);
			Object var = tmpVariant.getAsObject();
			return (var instanceof String) ? (String) var : null;
		}
		return null;
	}

	public boolean getTableCellData(DataSet data, int n, TableColumn column, Variant value)
			throws DataSetException
	{
		int n2 = findIndex(column);
		if (n2 >= 0)
		{
			String str = Utilities.subSplitString(getFieldText(data, n), delim, n2);
			if (str != null)
				value.setString(str);
			else
				value.setAssignedNull();
			return true;
		}
		return false;
	}

	public boolean setTableCellData(DataSet data, TableColumn column, Variant value)
			throws DataSetException
	{
		String old = getFieldText(data, -1);
		int n2 = findIndex(column);
		if (n2 >= 0)
		{
			Object obj = value.getAsObject();
			String str = (obj instanceof String) ? (String) obj : null;
			String[] vs = Utilities.splitString(old, delim);
			int n0 = vs != null ? vs.length : 0;
			// Pads the parts when the index lies beyond them; for old "a,b", index 3 and value
			// "x", the parts become {a, b, null, x} and then "a,b,,x".
			if (n0 <= n2)
			{
				String[] tmp = new String[n2 + 1];
				if (n0 > 0)
					System.arraycopy(vs, 0, tmp, 0, n0);
				vs = tmp;
			}
			vs[n2] = str;
			int n_ = 0;
			for (int i = 0; i < vs.length; i++)
			{
				if (vs[i] != null)
					vs[i] = Utilities.trimRight(vs[i]);
				else
					vs[i] = "";
				if (vs[i].length() > 0)
					n_++;
				if (i == 0)
					str = vs[i];
				else
					str = new StringBuffer(str).append(delim).append(vs[i]).toString();
			}
			// When every part is empty the column is set to assigned null instead of a string of
			// delimiters.
			if (dateColumnName != null)
			{
				if (str != null && n_ != 0)
					data.setString(dateColumnName, str);
				else
					data.setAssignedNull(dateColumnName);
			}
			return true;
		}
		return false;
	}
}
