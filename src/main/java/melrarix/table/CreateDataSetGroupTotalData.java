package melrarix.table;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import melrarix.borlanddx.DxUtil;
import melrarix.tac.Tac;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;
import melrarix.yacc.Null;

/**
 * Listener that rebuilds group total rows whenever the data set is refreshed. groupInfo holds one
 * rule set per group level; each rule is {column or cellId, action}.
 */
public class CreateDataSetGroupTotalData extends TableListenerAdapter
{
	final String groupInfo[][][];
	final Table table;

	static Class integerClassCache;

	public CreateDataSetGroupTotalData(Table table, String[][][] groupInfo)
		{
		this.table = table;
		this.groupInfo = groupInfo;
		}

	public void dataSetRefreshed(DataSet dataset)
		{
		try
			{
			createGroupTotalData(dataset, this.groupInfo,
				dataset, this.table);

			// Flags are reset after the insertions so the generated total rows do not leave the
			// table marked as changed.
			this.table.setRwFlags  (1, true);
			this.table.setDataSetChanged(false);

			if (this.table.getInterposeTac() != null)
				{
				this.table.getInterposeTac().callProc("onDataSetGroupTotalData", null);
				}
			}
		catch (Exception e)
			{
			Message.printException(e, true);
			}
		}

	/**
	 * Returns only columns that live outside the DataSet (they have a cell accessor and a positive
	 * data type), or null when there are none. Their order fixes the slots after the DataSet
	 * columns in each total row.
	 */
	private static TableColumn[] findExtColumnInfo (TableColumn[] columns)
		{
		if (columns == null)
			{
			return null;
			}

		int count = 0;

		for (int i=0; i<columns.length; i++)
			{
			if (columns[i].getTableCellDataAccess() != null
				&& columns[i].dataType > 0)
				{
				++count;
				}
			}

		if (count == 0)
			{
			return null;
			}

		int p=0;
		TableColumn[] extended = new TableColumn[count];

		for (int i=0; i<columns.length; i++)
			{
			if (columns[i].getTableCellDataAccess() != null
				&& columns[i].dataType > 0)
				{
				extended[p++] = columns[i];
				}
			}

		return extended;
		}

	/**
	Create Group total rows in the data set.
	@param table a Table that is used to access 'out-of DataSet' column data using TableCellDataAccess interface.
	**/
	public static Object[][] createGroupTotalData(
		DataSet grpdataset, String[][][] groupTotalInfo,
		DataSet dataset, Table table) throws DataSetException
		{
		if (groupTotalInfo == null
			|| grpdataset == null || !grpdataset.isOpen())
			{
			return null;
			}

		// Row ids are assigned from the current sort key before any rows are cleared or appended.
		DxUtil.setDataSetRowIdBySortKey (dataset, /*range*/ null);

		if (dataset != null && dataset.isOpen())
			{
			// Clear group tag column (__grptag__)

			SortDescriptor sort0 = dataset.getSort();
			try
				{
				// Sorting is switched off while the tag is cleared so that posting a row cannot
				// reorder rows under the index loop. The original sort is restored in the finally
				// block.
				dataset.setSort(null);

				int p=-1, pcount=dataset.getColumnCount();
				Column columns[] = dataset.getColumns();
				for (int i=0; i<pcount; ++i)
					{
					if (columns[i].getColumnName().equals("__grptag__"))
						{
						p = i;
						break;
						}
					}
				if (p >= 0)
					{
					for (int i=0; i<dataset.getRowCount(); ++i)
						{
						dataset.goToRow(i);
						// A tag of 0 marks a detail row. Total rows get tag = level index + 1, so
						// the first level is tagged 1.
						dataset.setByte(p, (byte)0);

						if (table != null)
							{
							table.recalcDataSetValues(dataset);  // Only update rc values for this row
							}
						dataset.post ();
						}
					}
				}
			catch (Exception e)
				{
				Message.printException(e, true);
				}
			finally
				{
				dataset.setSort(sort0);
				}
			}  // Close 'if' to clear old grptag values

		// Retrieve extended columns (%, #).
		TableColumn[] extColumns = null;  // Columns not available in data set
		Object[][] externalValues = null;

		if (table != null)
			{
			extColumns = findExtColumnInfo (table.getTableColumns());
			}

		// Collect the group total rows
		Vector v = new Vector();

		// Levels are scanned in order, and every level reads the same grpdataset. All totals for
		// level 1 therefore come before those of level 2 in the result.
		for (int i=0; i<groupTotalInfo.length; ++i)
			createGroupTotalData(grpdataset, groupTotalInfo[i], i+1, v, table, extColumns);

		externalValues = new Object[v.size()][];
		v.toArray(externalValues);

		if (dataset != null && externalValues.length > 0)
			{
			// Group row values are written directly to the DataSet; values of
			// extended ('%' or '#') columns go to the table's cell buffer.

			boolean useCellBuffer = table != null
				&& table.getDataSet() == dataset;

			if (useCellBuffer)
				{
				// Clear old values
				table.removeCellBufferValue();
				}

			Column[] dstCol = dataset.getColumns();
			int pcount = dstCol.length;
			// Each total row is laid out by grpdataset's columns, so both sets must have the same
			// column count to copy values by index.
			if (pcount != grpdataset.getColumnCount())
				{
				throw new IllegalArgumentException();
				}

			Variant value = new Variant();

			// Save 'external' values after average()+append group data, until after
			// loop completed and saved:

			// This collection is used only if values are entered
			// through the table's cell buffer.
			Hashtable grptotalCache = null;

			// External values are only buffered when the table displays this very dataset, since
			// cell buffer rows refer to that dataset.
			grptotalCache = useCellBuffer? new Hashtable(): null;

			for (int i=0; i<externalValues.length; ++i)
				{
				// Null values are skipped, so those columns keep whatever insertRow gives them.
				dataset.insertRow(false);

				for (int j=0; j<pcount; ++j)
					{
					if (externalValues[i][j] != null)
						{
						int sqltype = dstCol[j].getDataType();
						value.setAsObject(
							Type.toCompatibleObject(externalValues[i][j],
								Utilities.getJavaClassFromVariantType(sqltype)),
							sqltype);
						dataset.setVariant(j, value);
						}
					}

				if (table != null)
					{
					table.recalcDataSetValues(dataset);  // Only update rc values for this row
					}
				dataset.post ();

				// For DataSet bound to a table, save 'external' values to
				// be entered after all dynamic rows saved
				if (grptotalCache != null && extColumns != null)
					{
					// Rows are keyed by internal row because a visible row index can shift as
					// later rows are inserted. Buffered cells are resolved to row numbers only
					// after all inserts are done.
					Long key = new Long(dataset.getInternalRow());
					Hashtable extValueCache = (Hashtable)grptotalCache.get(key);
					if (extValueCache == null)
						{
						grptotalCache.put(key, extValueCache = new Hashtable());
						}

					for (int j=0; j<extColumns.length; ++j)
						{
						extValueCache.put(extColumns[j].cellId,
							externalValues[i][pcount+j] != null? externalValues[i][pcount+j]: Null.NULL);
						}
					}
				}

			// Now that all dynamic values saved, save the 'external' keyed values
			if (grptotalCache != null)
				{
				for (Enumeration it=grptotalCache.keys();
					it.hasMoreElements(); /* */)
					{
					// check if there any values to enter:
					Long key = (Long)it.nextElement();
					Hashtable value0 = (Hashtable)grptotalCache.get(key);

					if (!value0.isEmpty())
						{
						long internalRow = key.longValue();
						dataset.goToInternalRow(internalRow);

						int row = dataset.getRow();

						for (Enumeration jt = value0.keys(); jt.hasMoreElements(); )
							{
							String cellId = (String)jt.nextElement();
							Object cellValue = value0.get(cellId);
							table.setCellBufferValue(row, cellId, cellValue);
							}
						}  // IF there are at least some 'external' values to enter
					}  // for each 'external' buffer to enter
				}  // IF there are 'external' cell values to enter
			}  // IF there are valid rows to append

		// Each element holds the DataSet column values followed by the extended column values. The
		// array is empty, not null, when no groups were found.
		return externalValues;
		}

	/**
	 * Scans rows in their current order and emits one total row for each run of consecutive rows
	 * whose "group" columns are equal. Input that is not sorted by the group columns therefore
	 * yields duplicate groups.
	 */
	private static void createGroupTotalData(
		DataSet dataset, String[][] totalInfo, int grpTag, Vector append,
		Table table, TableColumn[] extColumns)
		throws DataSetException
		{
		if (totalInfo == null
			|| dataset == null || !dataset.isOpen())
			{
			return;
			}

		Column dscol[] = dataset.getColumns();
		int pcount = dscol.length;
		int qcount = extColumns != null? extColumns.length: 0;

		// flg~: Define the role of the column
		int[] flg = new int[dscol.length+qcount];

		// defaultValue: String value entered for column (not a "group", "sum"..)
		Object defaultValue[] = new Object[dscol.length+qcount];

		int ip = -1;
		for (int i=0; i<pcount; ++i)
			{
			if (dscol[i].getColumnName().equals("__grptag__"))
				{
				ip = i;
				break;
				}
			}

		for (int i=0; i<pcount+qcount; ++i)
			{
			String columnName = i >= pcount
				? extColumns[i-pcount].cellId
				: dscol[i].getColumnName();
			int sqlType = i >= pcount
				? extColumns[i-pcount].dataType
				: dscol[i].getDataType();

			for (int j=0; j<totalInfo.length; ++j)
				{
				// Matching ignores case. When several rules name the same column, the last
				// non-empty one wins.
				if (columnName.equalsIgnoreCase(totalInfo[j][0]))
					{
					String action = totalInfo[j][1];
					if (action == null || action.length() == 0)
						{
						continue;
						}

					if ( action.equalsIgnoreCase("group") )
						{
						flg[i] = 1;
						}
					else if ( action.equalsIgnoreCase("sum") )
						{
						flg[i] = 2;
						}
					else if ( action.equalsIgnoreCase("avg") )
						{
						flg[i] = 3;
						}
					else if ( action.equalsIgnoreCase("max") )
						{
						flg[i] = 4;
						}
					else if ( action.equalsIgnoreCase("min") )
						{
						flg[i] = 5;
						}
					else
						{
						// Any other action text becomes a constant for the total row, parsed to
						// the column type unless the column is a string.
						defaultValue[i] = action;
						if (sqlType != Variant.STRING)
							{
							defaultValue[i] = Utilities.parseStringFromVariantType(
								action, sqlType);
							}
						}
					}
				}
			}

		// The tag column always gets the level number, overriding any constant set for it.
		if (ip >= 0) defaultValue[ip] = new Byte ((byte)grpTag);

		Object[] grpValue = null;

		int grpcount = 0;
		Object[] body = new Object[pcount+qcount];
		int rc = dataset.getRowCount();
		Variant var = new Variant();

		for (int i=0; i<rc; ++i)
			{
			boolean isNewGroup = grpValue == null;

			for (int j=0; j<pcount+qcount; ++j)
				{
				if (j < pcount)
					{
					dataset.getVariant(j, i, var);
					body[j] = var.getAsObject();
					}
				else
					{
					// Extended columns are read by row index through the table, so table and
					// dataset must share row order.
					body[j] = table.getCellValue(i, extColumns[j-pcount]);
					}

				// An identical reference counts as equal. Otherwise a null, or a value that is not
				// equal, starts a new group.
				if (flg[j] == 1
					&& !isNewGroup
					&& body[j] != grpValue[j]
					&& (body[j] == null
						|| !body[j].equals(grpValue[j])))
					{
					isNewGroup = true;
					}
				}

			if (isNewGroup)
				{
				if (grpValue != null)
					{
					findAverage(grpValue, flg, grpcount);
					append.addElement(grpValue);
					}

				grpValue = new Object[pcount+qcount];
				grpcount = 0;

				for (int j=0; j<pcount+qcount; ++j)
					{
					if (flg[j] > 0)
						{
						grpValue[j] = body[j];
						}
					else
						{
						grpValue[j] = defaultValue[j];
						}
					}
				}
			else
				{
				for (int j=0; j<pcount+qcount; ++j)
					{
					if (flg[j] > 1)
						{
						Object n1 = grpValue[j];
						Object n2 = body[j];

						// Sum and avg both add values here; avg is divided later in findAverage.
						// Values that are not numbers are left as the first row's value.
						if ((flg[j] == 2 || flg[j] == 3)
							&& (n1 == null || n1 instanceof Number)
							&& (n2 == null || n2 instanceof Number))
							{
							try
								{
								// (Uses null for null values, not ZERO)
								Class n1Class = n1 != null? n1.getClass(): null;
								Class n2Class = n2 != null? n2.getClass(): null;
								Class matchClass =
									Type.matchNumberType(n1Class, n2Class);
								grpValue[j] =
									Tac.valueAdd((Number)n1, (Number)n2, matchClass);
								}
							catch (Type.TypeErrorException e)
								{
								e.printStackTrace();
								}
							}

						try
							{
							if (flg[j] == 4)
								{
								int cmp = Tac.valueCompare(n1, n2);
								// The result codes of valueCompare are taken as 4 when n1 < n2 and
								// 2 when n1 > n2.
								if (cmp == 4)  // n1 < n2, grpValue < body
									{
									grpValue[j] = n2;
									}
								}
							if (flg[j] == 5)
								{
								int cmp = Tac.valueCompare(n1, n2);
								if (cmp == 2)  // n1 > n2, grpValue > body
									{
									grpValue[j] = n2;
									}
								}
							}
						catch (Tac.TacErrorException e)
							{
							e.printStackTrace();
							}
						}
					}
				}

			++grpcount;
			}

		if (grpValue != null)
			{
			findAverage(grpValue, flg, grpcount);
			append.addElement(grpValue);
			}
		}

	/**
	 * Divides the accumulated sums by the row count, for example a sum of 30 over 4 rows gives
	 * 30/4 in the matched number type. When cnt < 2 the sum already equals the single value, so
	 * nothing is done.
	 */
	private static void findAverage(Object[] grpValue, int[] flg, int cnt)
		{
		if (cnt < 2) return;

		Number d = new Integer(cnt);

		for (int i=0; i<grpValue.length; ++i)
			{
			if ( flg[i] == 3 && grpValue[i] instanceof Number )
				{
				try
					{
					// (Uses null for null values, not ZERO)
					Class n1Class = grpValue[i] != null? grpValue[i].getClass(): null;
					if (integerClassCache == null)
						{
						try
							{
							integerClassCache = Class.forName("java.lang.Integer");
							}
						catch (ClassNotFoundException e)
							{
							throw new NoClassDefFoundError(e.getMessage());
							}
						}
					Class dClass = integerClassCache;
					Class matchClass = Type.matchNumberType(
						n1Class, dClass);
					grpValue[i] = Tac.valueDiv(
						(Number)grpValue[i], d, matchClass);
					}
				catch (Type.TypeErrorException e)
					{
					e.printStackTrace();
					}
				}
			}
		}
}
