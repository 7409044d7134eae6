/*
 * Grid editor for the fcode table of currency codes and names, bound to a view over a shared
 * dataset. In edit mode the constructor loads code level lengths (tblid 11) and gathers codes
 * already used in balance and ivoucher into codeHash. Row navigation records the current code and
 * locks used codes, and row validation checks level length, duplicates and children of used codes.
 * A log record is written at most once per instance, after a delete or a save. setupFCode builds
 * the columns and opens the frame.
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

public class ErpFCodeTable
    extends GridTable
{
	/**
	 * Baseline code of the current row; validation treats a differing code as new.
	 */
	private String oldFCode = "";
	private boolean bQuery = false;
	/**
	 * Stays null in query mode or when the codelevl query fails.
	 */
	private Object[] fcodeLevl;
	/**
	 * Null in query mode; onRowNavigated returns before using it then.
	 */
	private Hashtable codeHash;
	TableColumn fcodeColumn;
	private boolean bUsedAddSubCodeEnable;
	/**
	 * True means no further log record is written.
	 */
	private boolean addLoged;
	public boolean onUnsavedExit()
	{
		DataSet ds = dataSet;
		if (ds instanceof DataSetView)
		{
			StorageDataSet sds = ds.getStorageDataSet();
			if (sds != null && sds.refreshSupported())
			{
				try
				{
					fireEnableDataSetEvent(false, ds);
					sds.refresh();
				}
				catch (Exception e)
				{
					e.printStackTrace(Message.out);
				}
				finally
				{
					fireEnableDataSetEvent(true, ds);
				}
			}
		}
		return true;
	}
    public void postRow(DataChangeEvent e) throws Exception
	{
		super.postRow(e);
		// After posting, the saved code becomes the baseline so revalidation does not see a
		// change.
		oldFCode = dataSet.getString("fcode");
	}
	protected void onRowNavigated(boolean initial)
	{
		super.onRowNavigated(initial);
		if (bQuery)
			return;
		try
		{
			oldFCode = dataSet.getString("fcode");
		}
		catch (Exception e)
		{
			e.printStackTrace(Message.out);
		}
		// a currency already used in balances or vouchers is locked
		boolean b = oldFCode.length() > 0 && codeHash.get(oldFCode) != null;
		setRwFlags(32, b);
		if (fcodeColumn != null)
		    fcodeColumn.setOptions(256, b);
		// When editing used codes is not allowed, the fname column is locked for used codes too;
		// commas around names prevent partial matches.
		if (!bUsedModifyEnable)
		{
			TableColumn[] tc = null;
			String s = ",fname,";
			tc = getTableColumns();
			for (int i = 0; i < tc.length; i++)
			{
				if (s.indexOf(new StringBuffer().append(",").append(tc[i].cellId).append(",").toString()) >= 0)
				{
				    tc[i].setOptions(256, b);
				}
			}
		}
		
	}
	public void find()
	{
		ErpPubl.find(this, "fcode");
	}
	public void print()
	{
		try
		{
			ErpPubl.printTable("\u5e01\u79cd", dataSet, 11);
		}
		catch (Exception e)
		{
			e.printStackTrace(Message.out);
		}
		return;
	}

	protected String getRowErrorText()
	{
	    // Superclass errors win; otherwise messages accumulate one per line and null means valid.
	    // Exceptions are printed and count as no error.
	    String g = super.getRowErrorText();
        if (g != null)
            return g;
        g = "";

		try
		{
			String code = dataSet.getString("fcode");
			int len = code.trim().length();
			int i = ErpPubl.codeLevlMatched(fcodeLevl, len, false);
			// A negative index means the trimmed length matches no configured level.
			if (i < 0)
            	g += "\u5e01\u79cd\u957f\u5ea6\u4e0e\u7ea7\u957f\u5b9a\u4e49\u4e0d\u4e00\u81f4\uff01" + "\n";
            else if (!code.equals(oldFCode))
        	{
				DataSet ds = ErpPubl.getSharedTblDataSet('f');
        		if (Utilities.seekDataSet(ds, "fcode", code))
            		g += "\u5e01\u79cd\u91cd\u590d\uff01" + "\n";
        		else if (!bUsedAddSubCodeEnable)
        		{
        			String newCode = ErpACodeTable.getParentUsedCode(ds, codeHash, code, fcodeLevl, i);
		        	if (newCode != null)
		        		g += "\u4e0d\u80fd\u589e\u52a0\u5df2\u4f7f\u7528\u8fc7\u7684\u5e01\u79cd" + newCode + "\u7684\u5b50\u5e01\u79cd\uff01" + "\n";
        		}
        	}
		}
		catch (Exception e)
		{
			Message.out.println(e);
		}
		if (g.equals(""))
			return null;
		return g;
	}
	public void deleteRow() throws DataSetException
	{
		super.deleteRow();
		// Only the first delete or save of an instance logs.
		if (!addLoged)
		{
	        Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "\u8bbe\u7f6e\u5e01\u79cd");
	        addLoged = true;
		}
	}
	private boolean bUsedModifyEnable;
	protected void doSaveChanges() throws DataSetException
	{
	    super.doSaveChanges();
	    
		// Skips logging when already logged or while datasets are still changed or changing.
		if (addLoged || isAllDataSetChangedOrChanging())
        	return;
        Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "\u8bbe\u7f6e\u5e01\u79cd");
        addLoged = true;
	}
	public ErpFCodeTable(boolean bQuery)
	{
		saveChangesOnPerRow = true;
		setPromptDeleteRow("\u786e\u8ba4\u5220\u9664\u8be5\u5e01\u79cd\uff1f");
		if (!bQuery)
		{
	        	Object[] obj = null;

			try
			{
				// Exceptions are swallowed, leaving level lengths null.
				obj = JDBC.sqlSelect2((Connection)null, "select codelen from codelevl where tblid = 11 and levlid <> 0 order by levlid");
				fcodeLevl = obj;
			}
			catch (Exception e)
			{
			}

			// Both flags test bit 0x20 of different application options.
			bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x20) != 0;
			bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x20) != 0;
			// Codes used in balances or vouchers, blanks excluded.
			String[] sql =
			{
				"select fcode from balance where fcode<>' ' group by fcode order by fcode",
				"select fcode from ivoucher where fcode<>' ' group by fcode order by fcode",
			};
        	codeHash
= ErpPubl.createHashFromSql(sql, 0, -1, fcodeLevl);
		}
		else
		{
	        this.setRwFlags(1, true);
		}
		this.bQuery = bQuery;
		// Logging is enabled only when bit 0 of the other-options value is set.
		addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
	}
	public static final void setupFCode(boolean b) throws DataSetException
	{
		ErpFCodeTable g = new ErpFCodeTable(b);
		g.setDatasetTablename("fcode");
		g.addColumns(new String[]
			{
			"fcode", "fname"}
			, new String[]
			{
			"\u5e01\u79cd", "\u5e01\u540d"}
		);
		TableColumn tc = g.getColumn("fname");
		tc.setOptions(32768, true);
		tc.setDisplayWidth(160);
		// Kept so onRowNavigated can toggle the code column's lock.
		g.fcodeColumn = tc = g.getColumn("fcode");
		tc.setOptions(3178496, true);
		tc.setDisplayWidth(80);
		ErpPubl.addExtraTableColumn(g, 11, 101);
		
		DataSet dataSet = ErpPubl.getSharedTblDataSet("fcode");
		ErpPubl.addYmdepcAndUCodeFilterColumn(g, dataSet);
		// A view over the shared storage gives this grid its own cursor, with the shared sort
		// copied.
		DataSetView dsv = new DataSetView();
		dsv.setStorageDataSet((StorageDataSet)dataSet);
		dsv.open();
		dsv.setSort(dataSet.getSort());
		ErpPubl.createDataSetInternalFrame("\u5e01\u522b", g, dsv, true);
	}
}
