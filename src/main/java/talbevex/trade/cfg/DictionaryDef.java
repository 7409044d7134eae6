/*
 * Opens two grid windows for editing dictionary tables. City and port definitions are built from
 * table definition 120404 through CreateDataTable; document types are built column by column over
 * gtdocdef, with a duplicate-code prompt and sorting by doccode. Each method builds its grid,
 * opens its data set and then hands it to DataWindow.createSqlInternalFrame. ConflictGrid is a
 * grid that flags rows whose value in one field appears among values it collected earlier.
 */
package talbevex.trade.cfg;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;

import java.util.Vector;

import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.Message;

import quararo.MainApp;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.ErpdataDataWindow;

public class DictionaryDef{
	/**
	 * initConflictField collects the distinct non-null values of conflictField across all rows;
	 * afterwards getRowErrorText returns conflictMesssage for any row whose value is in that set,
	 * so the collection must happen after the data set is loaded.
	 */
	static class ConflictGrid extends GridTable{
		Vector v = new Vector ();

		String conflictField = null;

		transient String value = null;

		String conflictMesssage = null;

		void initConflictField() throws DataSetException{
			// An empty data set or a missing field name leaves the set empty, so no row is ever
			// flagged.
			if (dataSet.isEmpty () || conflictField == null){
				return;
			}
			dataSet.first();
			do{
				value = dataSet.getString (conflictField);
				if (value != null)
					if (!v.contains (value))
						v.addElement (value);
			} while (dataSet.next());
			// Leaves the cursor back on the first row.
			dataSet.first();
		}
		public String getRowErrorText()
		{
			try{
				if (conflictField != null){
					value = dataSet.getString (conflictField);
					if (value != null)
						if (v.contains (value))
							return conflictMesssage;
				}
			}catch(DataSetException ex){
				// Read errors fall through to the base check.
				if (MainApp.isDebug) ex.printStackTrace (Message.out);
			}
			return super.getRowErrorText();
		}

		ConflictGrid(String field, String mesg){
			conflictField = field;
			conflictMesssage = mesg;
		}

	}
	/**
	 * defineCityPort. 定义城市港口
	 */
	public static void defineCityPort () throws Exception
	{
		GridTable gridTable = new GridTable ();
		ErpdataDataWindow dataWindow = new ErpdataDataWindow ();
		CreateDataTable createDataTable = new CreateDataTable (dataWindow);
		CreateDataTable.CreateInfo tac = new CreateDataTable.CreateInfo ();
		createDataTable.createTable (120404, gridTable, 400);
		createDataTable.setTableTac (120404, gridTable, "城市港口定义", new CreateDataTable.CreateInfo[]{tac});
		DataWindow.createSqlInternalFrame (dataWindow, "城市港口定义", null, gridTable);
	}

	/**
	 * defineGtdoc. 定义单证类型
	 */
	public static void defineGtdoc () throws Exception
	{
		GridTable gridTable = new GridTable ();
		ErpdataDataWindow dataWindow = new ErpdataDataWindow ();
		gridTable.addColumns (new String[]{"doccode", "docname"}, new String[]{"单证编码", "单证名称"});
	TableColumn[] columns = gridTable.getTableColumns ();
		columns[0].setOptions (32768, true);
		columns[1].setOptions (32768, true);

		gridTable.setPromptCheckDuplicateRow ("单证编码重复！");
		columns[0].width = 60;
		columns[1].width = 200;
		gridTable.setDatasetQuery ("select * from gtdocdef");
		gridTable.setDatasetSortDescriptor (new SortDescriptor 
			(
				null,
				new String[]{"doccode"},
				null, true, false, null
			));
		gridTable.setDatasetTablename ("gtdocdef");
		// Query, sort and table name are all set before the data set is opened, and initial runs
		// only after it is open.
		gridTable.openQueryDataSet (dataWindow);
		gridTable.initial ();

		DataWindow.createSqlInternalFrame (dataWindow, "单证类型定义", null, gridTable);
	}
}
