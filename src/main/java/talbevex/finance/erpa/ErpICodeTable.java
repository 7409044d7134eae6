/*
 * Builds the editable grid behind the icode setup window, following the same pattern as
 * ErpHCodeTable but with tblid 16 and permission bit 0x100. setupICode configures the columns and
 * opens a sorted DataSetView over the shared icode data set. In edit mode the constructor loads
 * the code levels and the set of codes used in balance and ivoucher. onRowNavigated and postRow
 * keep oldICode current, so getRowErrorText checks for duplicates only when the code changed.
 * There are no name checks, no year-month column and no row filter.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;

import java.sql.Connection;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;

public class ErpICodeTable extends GridTable
{
	private boolean bQuery = false;
	/**
	 * Starts true when bit 1 of getOtherOption0 is set, which disables logging; otherwise the
	 * first delete or completed save logs once.
	 */
	private boolean addLoged;
	private boolean bUsedAddSubCodeEnable, bUsedModifyEnable;
	/**
	 * Level code lengths for tblid 16; null in query mode or when the select fails.
	 */
	private Object[] icodeLevl;
	/**
	 * Non-blank icodes found in balance or ivoucher; a row whose code is in this hash is locked by
	 * onRowNavigated.
	 */
	private Hashtable codeHash;
	TableColumn icodeColumn;
	/**
	 * The code as last navigated to or posted; an existing row whose code is unchanged is not
	 * checked against itself.
	 */
	private String oldICode = "";

	public ErpICodeTable(boolean isQuery)
	{
		saveChangesOnPerRow = true;
		this.setPromptDeleteRow("确认删除该记录？");

		if (!isQuery)
		{
			try
			{
				icodeLevl = JDBC.sqlSelect2((Connection)null, "select codelen from codelevl where tblid = 16 and levlid <> 0 order by levlid");
			}
			catch(Exception ex)
			{
			}

			// Bit 0x100 of app options 104/3 and 104/6 controls icode permissions.
			bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x100) != 0;
			bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x100) != 0;
			codeHash = ErpPubl.createHashFromSql(
				new String[]{"select icode from balance where icode<>' ' group by icode order by icode",
					"select icode from ivoucher where icode<>' ' group by icode order by icode"}, 0, -1, icodeLevl);
		}
		else
		{
			this.setRwFlags(1, true);
		}

		bQuery = isQuery;
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}

	public void postRow(DataChangeEvent e) throws Exception
	{
		super.postRow(e);
		// The posted code becomes the baseline for later validation of this row.
		oldICode = dataSet.getString("icode");
	}

	protected void onRowNavigated(boolean toRemember)
	{
		super.onRowNavigated(toRemember);
		if (bQuery)
		{
			return;
		}

		try
		{
			oldICode = dataSet.getString("icode");
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}

		// Example: a code found in codeHash sets flag 32 and option 256 on the code column; an
		// empty code on a new row clears them.
		boolean isReadOnly = oldICode.length() > 0 && codeHash.get(oldICode) != null;
		setRwFlags(32, isReadOnly);
		if (icodeColumn != null)
		{
			icodeColumn.setOptions(256, isReadOnly);
		}

		if (!bUsedModifyEnable)
		{
			// When modifying used codes is not enabled, iname follows the same lock; the
			// comma-wrapped id matches whole cell ids only.
			String readOnlyColumn = ",iname,";
			TableColumn columns[] = this.getTableColumns();
			for (int j=0; j<columns.length; j++)
			{
				if (readOnlyColumn.indexOf(new StringBuffer(",").append(columns[j].cellId).append(",").toString()) >= 0)
				{
					columns[j].setOptions(256, isReadOnly);
				}
			}
		}
	}

	public void print()
	{
		try
		{
			ErpPubl.printTable("ICODE", dataSet, 16);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	public void deleteRow() throws DataSetException
	{
		super.deleteRow();
		if (!addLoged)
		{
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, new StringBuffer("设置").append(ErpConfig.getICodeTitle()).toString());
			addLoged = true;
		}
	}

	protected void doSaveChanges() throws DataSetException
	{
		super.doSaveChanges();
		// The log is written only after no data set is still changed or changing.
		if (!addLoged && !isAllDataSetChangedOrChanging())
		{
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, new StringBuffer("设置").append(ErpConfig.getICodeTitle()).toString());
			addLoged = true;
		}
	}

	public void find()
	{
		// Locates by the icode column through ErpPubl.find, not through a parameter dialog.
		ErpPubl.find(this, "icode");
	}

	protected void onPostEditingValue(DataSet postedRow, TableColumn column)
	{
		super.onPostEditingValue(postedRow, column);

		try
		{
			// Bit 0x100 of getVouOption1 makes typed icodes upper case.
			if (column.cellId.equals("icode") && (ErpConfig.getVouOption1() & 0x100) != 0)
			{
				postedRow.setString("icode", postedRow.getString("icode").toUpperCase());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	public boolean onUnsavedExit()
	{
		// Refreshes the storage behind the view with events disabled and re-enables them in
		// finally; the exit is always allowed.
		if(dataSet instanceof DataSetView)
		{
			StorageDataSet table = ((DataSetView)dataSet).getStorageDataSet();
			if(table != null && table.refreshSupported())
			{
				try
				{
					fireEnableDataSetEvent(false, dataSet);
					table.refresh();
				}
				catch (Exception ex)
				{
					ex.printStackTrace(Message.out);
				}
				finally
				{
					fireEnableDataSetEvent(true, dataSet);
				}
			}
		}

		return true;
	}

	protected String getRowErrorText()
	{
		String errMsg = super.getRowErrorText();
		if (errMsg != null)
		{
			return errMsg;
		}

		errMsg = "";
		try
		{
			String iCode = dataSet.getString("icode");
			// A negative level means the trimmed length fits no defined level.
			int fromLevl = ErpPubl.codeLevlMatched(icodeLevl, iCode.trim().length(), false);
			if (fromLevl < 0)
			{
				errMsg += "编码长度与级长定义不一致！\n";
			}
			else if (!iCode.equals(oldICode))
			{
				// The duplicate lookup in the shared 'i' data set runs only for a changed code.
				DataSet icodeDataSet = ErpPubl.getSharedTblDataSet('i');
				if (Utilities.seekDataSet(icodeDataSet, "icode", iCode))
				{
					errMsg += "编码重复！\n";
				}
				else if (!bUsedAddSubCodeEnable)
				{
					// When adding sub-codes under used codes is not allowed, a non-null result
					// names the used parent, which appears in the message.
					String usedString = ErpACodeTable.getParentUsedCode(icodeDataSet, codeHash, iCode, icodeLevl, fromLevl);
					if (usedString != null)
					{
						errMsg += "不能增加已使用过的编码" +usedString+ "的子码！\n";
					}
				}
			}
		}
		catch (Exception ex)
		{
			Message.out.println(ex);
		}

		// All messages are joined by newlines; null means the row passed.
		return errMsg.equals("") ? null : errMsg;
	}


	public static final void setupICode(boolean query) throws DataSetException
	{
		ErpICodeTable table = new ErpICodeTable(query);
		table.setDatasetTablename("icode");

		table.addColumns(new String[]{"icode", "iname"}, new String[]{"编码", "名称"});
		TableColumn column = table.getColumn("iname");
		column.setDisplayWidth(240);

		table.icodeColumn = column = table.getColumn("icode");
		column.setOptions(3178496, true);
		column.setDisplayWidth(160);
		ErpPubl.addExtraTableColumn(table, 16, 101);
		DataSet dataSet = ErpPubl.getSharedTblDataSet("icode");

		// Unlike setupICode's hcode counterpart, the view gets no row filter, so every row in the
		// shared set is shown.
		ErpPubl.addYmdepcAndUCodeFilterColumn(table, dataSet);

		DataSetView dataSetView = new DataSetView();
		dataSetView.setStorageDataSet((StorageDataSet)dataSet);
		dataSetView.open();
		dataSetView.setSort(dataSet.getSort());

		ErpPubl.createDataSetInternalFrame(ErpConfig.getICodeTitle(), table, dataSetView, true);
	}

}
