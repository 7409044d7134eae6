/*
 * Builds the editable grid behind the hcode setup window. setupHCode adds the columns, wraps the
 * shared hcode data set in a filtered and sorted DataSetView, and opens it in an internal frame.
 * In edit mode the constructor loads the code-length levels and the set of codes already found in
 * balance and ivoucher rows. onRowNavigated and postRow record the current row's code and name, so
 * getRowErrorText runs its duplicate checks only when those values changed. The first delete, or
 * the first completed save, writes one log record, guarded by addLoged.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;

import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.TableYearMonthCellDataAccess;

public class ErpHCodeTable extends GridTable
{
	/**
	 * Query mode makes onRowNavigated return at once, so the row tracking and locking below run
	 * only in edit mode.
	 */
	private boolean bQuery = false;
	/**
	 * True once the log record has been written, or from the start when bit 1 of getOtherOption0
	 * is set; this allows at most one log record per table.
	 */
	private boolean addLoged;
	private boolean bUsedAddSubCodeEnable, bUsedModifyEnable;
	/**
	 * Code lengths per level from codelevl for tblid 15, in levid order; stays null in query mode
	 * or when the select fails.
	 */
	private Object[] hcodeLevl;
	/**
	 * Codes that appear in balance or ivoucher; null in query mode, where onRowNavigated never
	 * reads it.
	 */
	private Hashtable codeHash;
	private Hashtable parmHash = new Hashtable();
	/**
	 * One-column key row on hname, used to look up pDataSet; setupHCode assigns it only outside
	 * query mode when bit 4 of getOtherOption0 is set.
	 */
	private DataRow row;
	private DataSet pDataSet;	// 用于检查名称是否重复的数据集
	TableColumn hcodeColumn;
	/**
	 * Values of the row when it was last navigated to or posted; comparing against them keeps an
	 * unchanged existing row from being reported as a duplicate of itself.
	 */
	private String oldHCode = "", oldHName = "";

	public ErpHCodeTable(boolean isQuery)
	{
		saveChangesOnPerRow = true;
		this.setPromptDeleteRow("确认删除该记录？");

		// Edit mode loads levels, permissions and used codes; query mode sets rw flag 1 instead.
		if (!isQuery)
		{
			try
			{
				// A failed select is swallowed and leaves hcodeLevl null.
				hcodeLevl = JDBC.sqlSelect2((Connection)null, "select codelen from codelevl where tblid = 15 and levlid <> 0 order by levlid");
			}
			catch(Exception ex)
			{
			}

			// Bit 0x80 of app options 104/3 and 104/6 controls hcode permissions; ErpICodeTable
			// tests bit 0x100 of the same options.
			bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x80) != 0;
			bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x80) != 0;
			// Non-blank codes grouped from both tables go into one hash; blank codes are never
			// counted as used.
			codeHash = ErpPubl.createHashFromSql(
				new String[]{"select hcode from balance where hcode<>' ' group by hcode order by hcode",
					"select hcode from ivoucher where hcode<>' ' group by hcode order by hcode"}, 0, -1, hcodeLevl);
		}
		else
		{
			this.setRwFlags(1, true);
		}

		bQuery = isQuery;
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}

	public void print()
	{
		try
		{
			ErpPubl.printTable("HCODE", dataSet, 15);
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
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, new StringBuffer("设置").append(ErpConfig.getHCodeTitle()).toString());
			addLoged = true;
		}
	}

	public void postRow(DataChangeEvent e) throws Exception
	{
		super.postRow(e);
		// After a post, the saved values become the new baseline for getRowErrorText.
		oldHCode = dataSet.getString("hcode");
		if ((ErpConfig.getOtherOption0() & 4) != 0)
		{
			oldHName = dataSet.getString("hname");
		}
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
			oldHCode = dataSet.getString("hcode");

			if ((ErpConfig.getOtherOption0() & 4) != 0)
			{
				oldHName = dataSet.getString("hname");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}

		// For example, a row whose hcode "1001" occurs in balance gets flag 32 and option 256 on
		// the code column; a new row with an empty code clears them.
		boolean isReadOnly = oldHCode.length() > 0 && codeHash.get(oldHCode) != null;
		setRwFlags(32, isReadOnly);
		if (hcodeColumn != null)
		{
			hcodeColumn.setOptions(256, isReadOnly);
		}

		if (!bUsedModifyEnable)
		{
			// The comma-wrapped list matches whole cell ids only: ",hname," matches column hname
			// but not a column such as hname2.
			String readOnlyColumn = ",hname,";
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

	protected void doSaveChanges() throws DataSetException
	{
		super.doSaveChanges();
		// Logging waits until no data set is still changed or changing, so it follows a completed
		// save.
		if (!addLoged && !isAllDataSetChangedOrChanging())
		{
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, new StringBuffer("设置").append(ErpConfig.getHCodeTitle()).toString());
			addLoged = true;
		}
	}

	public void keyPressed(KeyEvent e)
	{
		super.keyPressed(e);
		try
		{
			int keyCode = e.getKeyCode();
			if (keyCode == KeyEvent.VK_F9)
			{
				// F9 opens the filter dialog, Ctrl+Z calls filterTable without parameters, and
				// Ctrl+L locates; every filter and locate call from this table passes the same
				// parmHash.
				ErpPubl.filterTable(this, null, "过滤", parmHash, null);
			}

			if (e.isControlDown())
			{
				switch(keyCode)
				{
				case KeyEvent.VK_Z:
					ErpPubl.filterTable(this, null);
					break;
				case KeyEvent.VK_L:
					ErpPubl.locateTable(this, parmHash);
					break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	public void find()
	{
		try
		{
			ErpPubl.locateTable(this, null, "定位", parmHash);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
	}

	public boolean onUnsavedExit()
	{
		// Reloads the storage behind the view with data set events turned off, and turns them back
		// on in finally even if the refresh throws; always returns true.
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

	protected void onPostEditingValue(DataSet postedRow, TableColumn column)
	{
		super.onPostEditingValue(postedRow, column);

		try
		{
			// When bit 0x80 of getVouOption1 is set, typed codes are stored in upper case.
			if (column.cellId.equals("hcode") && (ErpConfig.getVouOption1() & 0x80) != 0)
			{
				postedRow.setString("hcode", postedRow.getString("hcode").toUpperCase());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}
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
			String hCode = dataSet.getString("hcode");
			// A negative level means the trimmed length fits no defined level, and the row is
			// reported as a length mismatch.
			int fromLevl = ErpPubl.codeLevlMatched(hcodeLevl, hCode.trim().length(), false);
			if (fromLevl < 0)
			{
				errMsg += "编码长度与级长定义不一致！\n";
			}
			else if (!hCode.equals(oldHCode))
			{
				// Duplicates are looked up in the shared 'h' data set, and only when the code
				// differs from oldHCode.
				DataSet hcodeDataSet = ErpPubl.getSharedTblDataSet('h');
				if (Utilities.seekDataSet(hcodeDataSet, "hcode", hCode))
				{
					errMsg += "编码重复！\n";
				}
				else if (!bUsedAddSubCodeEnable)
				{
					// When adding sub-codes under used codes is not enabled, a non-null result
					// names the used parent code, and that name goes into the message.
					String usedString = ErpACodeTable.getParentUsedCode(hcodeDataSet, codeHash, hCode, hcodeLevl, fromLevl);
					if (usedString != null)
					{
						errMsg += "不能增加已使用过的编码" +usedString+ "的子码！\n";
					}
				}
			}

			if ((ErpConfig.getOtherOption0() & 4) != 0)
			{
				String hName = dataSet.getString("hname");

				if (hName.trim().equals(""))
				{
					errMsg += "名称输入为空！\n";
				}
				else if (!hName.equals(oldHName))
				{
					// The new name is copied into the key row and looked up in pDataSet; a hit
					// means the name is already taken.
					row.setString("hname", hName);
					if (pDataSet.lookup(row, null, 32))
					{
						errMsg += "名称重复！\n";
					}
				}
			}
		}
		catch (Exception ex)
		{
			// An exception is printed, and any messages gathered before it are still returned;
			// null means the row is valid.
			Message.out.println(ex);
		}

		return errMsg.equals("") ? null : errMsg;
	}

	public static final void setupHCode(boolean query) throws DataSetException, SQLException
	{
		// Bit 0x200 of getVouOption forces query mode whatever the argument is.
		if ((ErpConfig.getVouOption() & 0x200) != 0)
		{
			query = true;
		}

		ErpHCodeTable table = new ErpHCodeTable(query);
		table.setDatasetTablename("hcode");
		table.addColumns(new String[]{"hcode", "hname"}, new String[]{"编码", "名称"});

		TableColumn column = table.getColumn("hname");
		column.setDisplayWidth(240);

		table.hcodeColumn = column = table.getColumn("hcode");
		column.setOptions(3178496, true);
		column.setDisplayWidth(160);

		ErpPubl.addExtraTableColumn(table, 15, 101);
		DataSet dataSet = ErpPubl.getSharedTblDataSet("hcode");

		try
		{
			// getColumn throws when the data set has no ymstart column; the empty catch then skips
			// the year-month column.
			dataSet.getColumn("ymstart");
			TableColumn column_ym = table.addColumn("ym_start", "执行年月");
			column_ym.setDataType(16);
			column_ym.setDisplayWidth(64);
			column_ym.setTableCellDataAccess(new TableYearMonthCellDataAccess("ymstart"));
		}
		catch(Exception ex)
		{
		}

		ErpPubl.addYmdepcAndUCodeFilterColumn(table, dataSet);

		// Name checks are wired up only outside query mode when bit 4 is set, matching the
		// condition in getRowErrorText.
		if (!query && (ErpConfig.getOtherOption0() & 4) != 0)
		{
			table.pDataSet = dataSet;
			table.row = new DataRow(dataSet, "hname");
		}

		// A separate view over the shared storage gives this grid its own hcode row filter, and
		// the sort is copied from the shared set after the view opens.
		DataSetView dataSetView = new DataSetView();
		dataSetView.setStorageDataSet((StorageDataSet)dataSet);

		try
		{
			ErpRowFilter columnListener = new ErpRowFilter(7, "hcode", table, null);
			columnListener.setCodePtn(null);
			dataSetView.addRowFilterListener(columnListener);
		}
		catch (Exception ex)
		{
			ex.printStackTrace(Message.out);
		}

		dataSetView.open();
		dataSetView.setSort(dataSet.getSort());

		ErpPubl.createDataSetInternalFrame(ErpConfig.getHCodeTitle(), table, dataSetView, true);
	}
}
