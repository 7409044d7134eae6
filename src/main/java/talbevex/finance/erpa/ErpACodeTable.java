/*
 * Edits the chart of account codes in a grid. setupACode builds the columns, wraps the shared
 * acode data set in a filtered, sorted view and opens it in a frame. In edit mode the constructor
 * loads per-level code lengths and a hash of codes taken from the balance and ivoucher tables. Row
 * navigation uses that hash to lock a used code's columns, editing the code recomputes its level,
 * and getRowErrorText checks length, duplicates, children of used codes and property-bit
 * combinations. Property columns and the property dialog both map bit j of the property value to
 * propCaption[j].
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.swing.JCheckBox;

import melrarix.awt.DialogPanel;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.TableYearMonthCellDataAccess;

public class ErpACodeTable extends GridTable
{
	private String acodePtn = null;
    private boolean bQuery;
    private boolean addLoged;
    private boolean bUsedAddSubCodeEnable; //允许增加子目
    private boolean bUsedModifyEnable;
    /**
     * Code length of each level, ordered by levlid; it stays null in query mode, which makes
     * getParentUsedCode return null.
     */
    private Object acodeLevl[];
	private Variant variant = new Variant();
	/**
	 * Level found for the code being edited, or -1 when its length fits no level; set by
	 * onPostEditingValue and read by getRowErrorText.
	 */
	private int levl;
	/**
	 * Data type of the stored levl column, so the level number is written in the type the column
	 * expects.
	 */
	private int levlDataType; 
	/**
	 * Codes built from the balance and ivoucher queries; a code present as a key counts as used.
	 */
	private Hashtable codeHash;
	TableColumn acodeColumn;

    /**
     * Aid inputer for the property cell that edits its bit mask through the check-box dialog
     * instead of by typing.
     */
    public static class SnaSetACodePty implements AidInputer
    {
		private Table table;
		private String ptyColumn;
		private Variant variant = new Variant();

        public SnaSetACodePty(Table t, String col)
        {
			table = t;
			ptyColumn = col;
		}
            
        public String doAidInput(Component c, String s, int prec)
        {
            try
            {
				DataSet dataSet = table.getDataSet();
				dataSet.getVariant(ptyColumn,variant);
				int old = variant.getAsInt();
				// The dialog returns -1 on cancel, so the value is written only on confirm and
				// only when some bit changed; returning null leaves the cell text alone.
				int pty = showACodePtyDialog(old);
				if(pty >= 0 && pty != old) {
					Tac.setDataSetValue(dataSet,ptyColumn,new Integer(pty));
					table.stopEdit();
				}
            }
            catch(Exception e)
            {
                e.printStackTrace(Message.out);
            }

            return(null);
        }
    }

	/**
	 * Code of the current row as last saved or navigated to, so validation can tell whether the
	 * user changed the code.
	 */
	private String oldACode = "";

	public void postRow(DataChangeEvent event) throws Exception
	{
		super.postRow(event);
		// Taken after the post, so a later validation of this row compares against the saved code.
		oldACode = dataSet.getString("acode");
	}

	/**
	 * Walks up from the code's parent toward the top level and returns the nearest ancestor that
	 * exists in dataSet and whose codeHash entry is an empty string. For example, with lengths
	 * {4,2,2}, levl 3 and code "10010101", it tries "100101" and then "1001". Index 0 is never
	 * stripped, and non-numeric or non-positive lengths are skipped.
	 */
	public static final String getParentUsedCode(DataSet dataSet, Hashtable codeHash, String code, Object acodeLevl[], int levl)
	{
        if(dataSet == null || codeHash == null ||
        	code == null || acodeLevl == null || levl <= 1) return(null);

		String spcode = code;
		for(int i=levl-1; i > 0; i--) //不包括科目一级  
		{
			int n = 0;
			if(acodeLevl[i] instanceof Number) n = ((Number)acodeLevl[i]).intValue();
			if(n <= 0) continue;
			spcode = spcode.substring(0,spcode.length() - n);
			try
			{
				if(!Utilities.seekDataSet(dataSet, spcode)) continue;
				String used = (String)codeHash.get(spcode);
				if(used != null && used.length() <= 0) return(spcode);
			}
			catch(Exception e)
			{
				e.printStackTrace(Message.out);
			}
		}

		return(null);
	}

	protected void onRowNavigated(boolean append)
    {
		super.onRowNavigated(append);

        // In query mode codeHash is never built, so the used-code checks below must not run.
        if(bQuery) return;

		try
		{
			oldACode = dataSet.getString("acode");
		}
		catch(Exception e)
		{
			e.printStackTrace(Message.out);
		}

		// A code counts as used when codeHash holds it, which is when it appeared in balance or
		// ivoucher; the flags and column options follow this on every row change.
		boolean bUsed = oldACode != null && oldACode.length() > 0 && codeHash.get(oldACode) != null;
		setRwFlags(32,bUsed);
		if(acodeColumn != null) acodeColumn.setOptions(256,bUsed);

		if(bUsedModifyEnable) return;
		// The ids are wrapped in commas so that only whole cell ids match.
		String cellIds = ",aname,type,dc,blevl,";
		TableColumn cs[] = getTableColumns();
		for(int i=0; i<cs.length; i++)
		{
			if(cellIds.indexOf(","+cs[i].cellId+",") >= 0 || cs[i].cellId.startsWith("property")) 
				cs[i].setOptions(256,bUsed);
		}
    }

	/**
	 * Discards pending edits by refreshing the underlying storage with data-set events off. The
	 * finally block turns events back on even if the refresh fails, and the method always reports
	 * that the exit may go ahead.
	 */
	public boolean onUnsavedExit()
	{
		//放弃未保存的修改,重新读取数据
		if(dataSet instanceof DataSetView)
		{
			StorageDataSet sds = dataSet.getStorageDataSet();
			if(sds != null && sds.refreshSupported())
			{
				try
				{
					fireEnableDataSetEvent(false, dataSet);
					sds.refresh();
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
		return(true);
	}

    public ErpACodeTable(String acodePtn, boolean bQuery)
    {
		// Rows are saved one at a time, which keeps the once-only log in doSaveChanges tied to
		// real saves.
		saveChangesOnPerRow = true;
		setPromptDeleteRow("确认删除该科目？");
        if(!bQuery)
        {
            try
            {
                acodeLevl = JDBC.sqlSelect2((Connection)null, "select codelen from codelevl where tblid = 8 and levlid <> 0 order by levlid");
            }
            catch(Exception e)
            {
                e.printStackTrace(Message.out);
            }
            // Bit 0 of each application option decides whether used codes may still be edited or
            // may get new sub-codes.
            bUsedModifyEnable = (MainApp.getAppIntOption(104,3)&1) != 0;
            bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104,6)&1) != 0;
			codeHash = ErpPubl.createHashFromSql(new String[]{ //选择已使用科目
						"select acode from balance group by acode order by acode", 
						"select acode from ivoucher group by acode order by acode"
					} , 0, -1, acodeLevl);
        }
        else
            setRwFlags(1,true);

        this.acodePtn = acodePtn;
        this.bQuery = bQuery;
        // When bit 0 of this option is set, addLoged starts true and no log record is ever
        // written.
        addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
    }

    public void find() 
	{
		ErpPubl.find(this, "acode"); 
	}

    public void deleteRow() throws DataSetException
	{
		super.deleteRow();
		// At most one log record is written per table instance, on the first delete or completed
		// save.
		if(!addLoged)
		{
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置科目");
            addLoged = true;
		}
	}

	protected void doSaveChanges() throws DataSetException
	{
		super.doSaveChanges();
		// The log is written only once no rows are still changed or being changed.
		if(!addLoged && !isAllDataSetChangedOrChanging())
		{
			Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置科目");
			addLoged = true;
		}
	}

	protected void onPostEditingValue(DataSet dataSet, TableColumn col)
	{
		super.onPostEditingValue(dataSet, col);

		if(col.cellId.equals("acode"))
		{
			try
			{
				String s = dataSet.getString("acode");
				int len = s.length();
				// An empty code gives -1 without asking for a level match, so getRowErrorText
				// reports a length mismatch.
				levl = len == 0 ? -1 : ErpPubl.codeLevlMatched(acodeLevl, len, true);
				if(levl >= 0)
				{
					Utilities.setIntToVariant(levl, variant, levlDataType);
					dataSet.setVariant("levl",variant);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace(Message.out);
			}
		}
	}

	protected String getRowErrorText()
	{
		String s = super.getRowErrorText();
		if(s != null) return(s);

		s = "";
		try
		{
            String acode = dataSet.getString("acode");
            if(levl < 0)
            {
                s += "科目码长度与级长定义不一致！\n";
            }
            else if(!acode.equals(oldACode))
            {
				DataSet ds = ErpPubl.getSharedTblDataSet('a');
				if(Utilities.seekDataSet(ds, "acode", acode))
					s += "科目码重复！\n";
				else if(!bUsedAddSubCodeEnable)
				{
					String sparent = getParentUsedCode(ds, codeHash, acode, acodeLevl, levl);
					if(sparent != null) s += "不能增加已使用过科目"+sparent+"的子目！\n";
				}
            }

			// Bit j matches propCaption[j]: 0x1000 is bit 12, foreign-currency bank, and needs
			// bits 0 and 1, bank and foreign currency. 0x10 is bit 4, foreign-currency current
			// account, and needs bits 3 and 1.
			dataSet.getVariant("property", variant);
			int property = variant.getAsInt();
			if((property & 0x1000) != 0 &&
				((property & 1) == 0 || (property & 2) == 0))
					s += "具有“外币银行”属性必须同时定义“外币”和“银行”属性！\n";
			if((property & 0x10) != 0 &&
				((property & 8) == 0 || (property & 2) == 0))
					s += "具有“外币往来”属性必须同时定义“外币”和“往来”属性！\n";
		}
		catch(Exception e)
		{
			Message.out.println(e);
		}
		return (s.equals("")? null : s);
	}

	/**
	 * Uses the code title for prop as the caption; when no title is defined, option 1 is set on
	 * the column instead.
	 */
	public static void setColumnOption(Table table, String cellId, char prop)
	{
		TableColumn tcol = table.getColumn(cellId);
		if(tcol == null) return;
		String caption = ErpConfig.getCodeTitle(prop);
		if(caption == null)
		{
			tcol.setOptions(1, true);
		}
		else
		{
			tcol.displayCaption = caption;
		}
	}

    public static final void setupACode(boolean bQuery, String acodePtn)
        throws DataSetException, SQLException
    {
		TableColumn tcol;
        ErpACodeTable table = new ErpACodeTable(acodePtn, bQuery);
		table.setDatasetTablename("acode");
		table.setLeftFixedColumns(2);
        table.addColumns(new String[] {"acode", "aname", "type", "dc", "blevl"}, new String[] {"科目码", "科目名", "类别", "方向", "部门"});

		// A set bit hides that property; with the default 2, bit 1 is set, so property#1 is left
		// out.
		int propMask = MainApp.getAppPropertyAsInt("SNA.ACODEPROPMASK", 2); //属性选择=科目属性提示
		for(int i=0; i<propCaption.length; i++)
		{
			if((propMask & (1 << i)) != 0) continue;
			table.addColumn(new TableColumn("property#"+i, propCaption[i]));
		}
		
		table.addColumns(new String[] {"vdclimit", "shortcode"}, new String[] {"发生方向", "简码"});
        tcol = table.getColumn("acode");
		tcol.setOptions(3178496, true);
		table.acodeColumn = tcol;
        tcol.setDisplayWidth(96);
        tcol = table.getColumn("aname");
        tcol.setOptions(32768, true);
        tcol.setDisplayWidth(192);
        tcol = table.getColumn("type");
		tcol.setDisplayWidth(48);
        tcol.setOptions(32776, true);
		tcol.createShortStringMap(new short[] {1, 2, 3, 4, 5, 6},
			new String[] {"资产","负债","共同","权益","成本","损益"});
        tcol = table.getColumn("dc");
		tcol.setDisplayWidth(24);
        tcol.setOptions(32776, true);
		tcol.createShortStringMap(new short[] {1, -1}, new String[] {"借","贷"});
        tcol = table.getColumn("blevl");
		tcol.setDisplayWidth(32);
        tcol.setOptions(8, true);

		Object obj;
		int levls = 0;
		obj = JDBC.sqlSelect1((Connection)null, "SELECT max(levlid) FROM codelevl WHERE (tblid=9)" +
							" and (codelen is not null) and (codelen<>0)");
		if(obj != null) levls = ((Number)obj).intValue();

		// Builds a map from level numbers to labels where 0 shows nothing; with levls 3, values 1
		// to 3 show levlPtn[0] to levlPtn[2].
		if(levls > 0)
		{
			short cs[] = new short[levls+1];
			String vs[] = new String[levls+1]; 
			cs[0]=0;
			vs[0]=null;
			for(int i=1; i<levls+1; i++)
			{
				cs[i] = (short)i;
				vs[i] = ErpPubl.levlPtn[i-1];
			}
			tcol.createShortStringMap(cs, vs);
		}

        tcol = table.getColumn("vdclimit");
		tcol.setDisplayWidth(48);
        tcol.setOptions(33554440, true);
		tcol.createShortStringMap(new short[] {-1, 1}, 
										new String[] {"贷方", "借方"});
        tcol = table.getColumn("shortcode");
		tcol.setDisplayWidth(64);
		//科目属性列设置 一些列标题用定义的编码缩写代替,宽度调整
		for(int i=0; i<propCaption.length; i++)
		{
			if(propChar[i] > 0) setColumnOption(table,"property#"+i, propChar[i]);
		}

		for(int i=0; i<table.getColumnCount(); i++)
		{
			TableColumn tc = table.getColumn(i);
			// Two-character captions, often the code-title short names set just above, get narrow
			// columns.
			if(tc.cellId.startsWith("property") && tc.displayCaption.length() == 2)
				tc.setDisplayWidth(24);
		}

		tcol = table.addColumn("ym_deprecated","停用年月");
		tcol.setDataType(16);
		tcol.setTableCellDataAccess(new TableYearMonthCellDataAccess());
        tcol.setDisplayWidth(96);

		tcol = table.addColumn("ucodefilter","可用操作员");
		ErpPubl.addExtraTableColumn(table, 8, 101);

        DataSet dataSet = ErpPubl.getSharedTblDataSet("acode");
		Column column = dataSet.getColumn("levl"); //ERP需存取级别码
		table.levlDataType = column.getDataType();

        DataSetView dsv = new DataSetView();
        dsv.setStorageDataSet((StorageDataSet)dataSet);
        // A blank pattern, "*" or "%" means no filtering, so the view shows every code.
        if(acodePtn != null && acodePtn.trim().length() > 0 && !acodePtn.equals("*") && !acodePtn.equals("%"))
        {
            //按科目码模式过滤
            ErpRowFilter ptnFilter = new ErpRowFilter(1, "acode", acodePtn);
            //增加过滤器
            try
            {
                dsv.addRowFilterListener(ptnFilter);
            }
            catch(Exception e)
            {
                Message.out.println(e);
            }
        }
		// The view shares the storage of the shared data set and copies its sort.
		dsv.setSort(dataSet.getSort());
        dsv.open();
		ErpPubl.createDataSetInternalFrame("科目"+(bQuery ? "查询" : "管理"), table, dsv, true);
	}

	public static String propCaption[] =
	{
		"银行", "外币", "数量", "往来", "外币往来", "客户", "商品", "库存", "合同", "发票", "日期",
		"国别", "外币银行", "现金", "DCODE", "ECODE", "仓库"
	};
	public static char propChar[] = //属性用相应编码版本的编码名称代替
	{
		'\0', '\0', '\0', '\0', '\0', '\0', '\0', '\0', 'h', 'i', '\0', 'n', '\0', '\0', 'd', 'e', 's'
	};

	/**
	 * Shows one check box per property not hidden by the mask, three to a row, each ticked when
	 * its bit is set in pty. Properties with a code letter take their caption from the code title
	 * and are skipped when none exists; the new caption is stored into propCaption for later use.
	 * A result of 0 is taken as confirmation, and the mask is then rebuilt from the shown boxes
	 * alone; otherwise -1 is returned.
	 */
	public static int showACodePtyDialog(int pty)
	{
		int propMask = MainApp.getAppPropertyAsInt("SNA.ACODEPROPMASK", 2); //属性选择=科目属性提示
		JCheckBox checkBoxs[] = new JCheckBox[propChar.length];
		DialogPanel dialogPanel =  new DialogPanel();
		dialogPanel.setLayout(new GridBagLayout());
		DialogPanel.initGBC();
		DialogPanel.gbc.gridx = 0;
		DialogPanel.gbc.gridy = 0;
		DialogPanel.gbc.anchor = GridBagConstraints.WEST;
		for(int j=0; j < propCaption.length; j++)
		{
			if((propMask & (1 << j)) != 0) continue;
			if(propChar[j] > 0)
			{
				String sptn = ErpConfig.getCodeTitle(propChar[j]);
				if(sptn == null) continue;
				propCaption[j] = sptn;
			}
			checkBoxs[j] = new JCheckBox(propCaption[j], (pty & (1 << j)) != 0);
			dialogPanel.add(checkBoxs[j], DialogPanel.gbc);
			DialogPanel.gbc.gridx++;
			if(DialogPanel.gbc.gridx > 2)
			{
				DialogPanel.gbc.gridx = 0;
				DialogPanel.gbc.gridy++;
			}
		}
		if(dialogPanel.showDialog("科目属性") == 0)
		{
			pty = 0;
			for(int j=0; j < checkBoxs.length; j++)
			{
				if(checkBoxs[j] != null && checkBoxs[j].isSelected()) pty += 1<<j;
			}
			return(pty);
		}
		return(-1);
	}
}
