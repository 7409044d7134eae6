/*
 * Provides an editing grid over the shared ecode table, with a read-only query mode. In edit mode
 * the constructor loads the code level lengths and a hash of codes already used in balance and
 * ivoucher rows. Each row navigation records the row's code and locks editing for codes found in
 * that hash. getRowErrorText checks code length, duplicates and used parent codes. The first
 * delete or completed save writes one log record. setupECode builds the columns and opens the
 * table in an internal frame over a view of the shared data set.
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

public class ErpECodeTable extends GridTable
{
	private boolean bQuery = false;	/*是否为查询模式；查询模式下不做已使用编码的检查。*/
	/**
	 * Once true, no further log record is written; it starts true when bit 1 of other option 0 is
	 * clear, so logging needs that bit and then happens at most once.
	 */
	private boolean addLoged;

  	/**
  	 * Both flags come from bit 0x10 of application option 104 and stay false in query mode.
  	 */
  	private boolean bUsedAddSubCodeEnable;
	private boolean bUsedModifyEnable;

	/**
	 * Code lengths per level for table 19, ordered by levlid; left null in query mode or when the
	 * select throws.
	 */
	private Object[] ecodeLevl;
	private Hashtable codeHash;

  	TableColumn ecodeColumn;

  	/**
  	 * Code of the current row on arrival or after posting; the duplicate and parent checks are
  	 * skipped while the code equals it.
  	 */
  	private String oldECode = "";

	public ErpECodeTable(boolean query)
	{
		saveChangesOnPerRow = true;
		setPromptDeleteRow("确认删除该记录？");

		if(!query)
		{
	  		try
	  		{
	  			ecodeLevl = JDBC.sqlSelect2((Connection)null, "select codelen from codelevl where tblid = 19 and levlid <> 0 order by levlid");
	  		}
	  		catch(Exception e)
	  		{
	  		}
	  		bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x10) != 0;
  			bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x10) != 0;
  			codeHash = ErpPubl.createHashFromSql(new String[] {"select ecode from balance where ecode<>' ' group by ecode order by ecode", "select ecode from ivoucher where ecode<>' ' group by ecode order by ecode"}, 0, -1, ecodeLevl);
		}
		else
		{
			setRwFlags(1, true);
		}
		bQuery = query;
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}
	public void find()
	{
		ErpPubl.find(this, "ecode");
	}
	public void print()
	{
		try
		{
			ErpPubl.printTable("ECODE", dataSet, 19);
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}
	}
	public void postRow(DataChangeEvent e) throws Exception
	{
		super.postRow(e);
	    // The posted code becomes the new baseline, so revalidating the saved row does not report
	    // it as its own duplicate.
	    oldECode = dataSet.getString("ecode");
	}
	protected void onRowNavigated(boolean restored)
	{
		super.onRowNavigated(restored);
		if(bQuery)
			return;

		try
		{
			oldECode = dataSet.getString("ecode");
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}

		// True only for a non-empty code already present in codeHash; the same value drives the
		// row flag and the ecode column option.
		boolean b = (oldECode.length() > 0 && codeHash.get(oldECode) != null);

		setRwFlags(32, b);
		if(ecodeColumn != null)
			ecodeColumn.setOptions(256, b);

		if(!bUsedModifyEnable)
		{
			String s = ",ename,";	// 对于这里定义的字段，在修改、删除记录时，如果该记录已使用过，则不能修改（即使有修改权限）。
			TableColumn[] cols = getTableColumns();
			// Matching against ",ename," with both delimiters means only exact column ids match.
			for(int i = 0; i < cols.length; i++)
				if(s.indexOf("," + cols[i].cellId + ",") >= 0)
					cols[i].setOptions(256, b);
		}
	}
	public void deleteRow() throws DataSetException
	{
		super.deleteRow();
		if(!addLoged)
		{
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置" + ErpConfig.getECodeTitle());
			addLoged = true;
		}
	}
	protected void doSaveChanges() throws DataSetException
	{
		super.doSaveChanges();
		// The log record is written only once isAllDataSetChangedOrChanging returns false after
		// the save.
		if(!addLoged && !isAllDataSetChangedOrChanging())
		{
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置" + ErpConfig.getECodeTitle());
			addLoged = true;
		}
	}
	/**
	 * Reloads the underlying storage when the view supports refresh, with data set events disabled
	 * during the reload and re-enabled in finally; always allows the exit.
	 */
	public boolean onUnsavedExit()
	{
		if(dataSet instanceof DataSetView)
		{
			StorageDataSet sd = ((DataSetView)dataSet).getStorageDataSet();
			if(sd != null && sd.refreshSupported())
			{
				try
				{
					fireEnableDataSetEvent(false, dataSet);
					sd.refresh();
				}
				catch(Exception e)
				{
					e.printStackTrace(Message.out);
				}
				finally
				{
					fireEnableDataSetEvent(true, dataSet);
				}
			}
		}
		return true;
	}
	/**
	 * Returns null when the row is valid; superclass errors take precedence over the code checks
	 * below.
	 */
	protected String getRowErrorText()
	{
		String s1 = super.getRowErrorText();
		if(s1 != null)
			return s1;

		String errorText = "";
		try
		{
			String code = dataSet.getString("ecode");

			// A negative result means the trimmed length matches no defined level.
			int levl = ErpPubl.codeLevlMatched(ecodeLevl, code.trim().length(), false);
			if(levl < 0)
			{
				errorText += "编码长度与级长定义不一致！\n";
			}
			else if(!code.equals(oldECode))
			{
				DataSet eCodeDataSet = ErpPubl.getSharedTblDataSet('e');
				if(Utilities.seekDataSet(eCodeDataSet, "ecode", code))
				{
					errorText += "编码重复！\n";
				}
				else if(!bUsedAddSubCodeEnable && (s1 = ErpACodeTable.getParentUsedCode(eCodeDataSet, codeHash, code, ecodeLevl, levl)) != null)
				{
					errorText += "不能增加已使用过的编码" + s1 + "的子码！\n";
				}
			}
		}
		catch(Exception e)
		{
			// An exception is only printed, so the row is rejected only for errors collected
			// before it.
			Message.out.println(e);
		}
		return errorText.equals("") ? null : errorText;
	}
	public static final void setupECode(boolean query)
	throws	DataSetException
	{
		ErpECodeTable table = new ErpECodeTable(query);
		table.setDatasetTablename("ecode");
		table.addColumns(new String[] {"ecode", "ename"}, new String[] {"编码", "名称"});
		TableColumn col = table.getColumn("ename");
		col.setOptions(32768, true);
		col.setDisplayWidth(240);
		col = table.ecodeColumn = table.getColumn("ecode");
		col.setOptions(3178496, true);
		col.setDisplayWidth(160);
		ErpPubl.addExtraTableColumn(table, 19, 101);
		DataSet ecode = ErpPubl.getSharedTblDataSet("ecode");
		ErpPubl.addYmdepcAndUCodeFilterColumn(table, ecode);
		// A DataSetView over the shared storage, with its sort, lets onUnsavedExit refresh that
		// storage.
		DataSetView dsView = new DataSetView();
		dsView.setStorageDataSet((StorageDataSet)ecode);
		dsView.open();
		dsView.setSort(ecode.getSort());
		ErpPubl.createDataSetInternalFrame(ErpConfig.getECodeTitle(), table, dsView, true);
	}
}
