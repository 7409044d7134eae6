/*
 * Builds and runs an editable grid over the shared "rcode" table. setupRCode creates the grid with
 * four named columns plus extra ones, wraps the shared data set in a sorted DataSetView and opens
 * it in an internal frame. In edit mode the constructor loads code-level lengths and a hash of
 * codes already present in ivoucher. onRowNavigated and postRow keep oldRCode equal to the current
 * row's stored code, and getRowErrorText checks edited codes against the level lengths, the shared
 * table and, when an option is clear, parents that are in use. At most one log record is written
 * per grid, after a delete or a completed save, guarded by addLoged.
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

public class ErpRCodeTable extends GridTable
{
    private boolean bQuery = false;
    /**
     * Starts true when bit 0 of getOtherOption0 is set, so no log record is ever written then;
     * otherwise the first delete or completed save writes one and sets it.
     */
    private boolean addLoged;
    private boolean bUsedAddSubCodeEnable;
    private boolean bUsedModifyEnable;
    /**
     * codelen values ordered by levlid, filled in edit mode only; stays null in query mode or when
     * the query throws.
     */
    private Object rcodeLevl[];
    /**
     * Built from the distinct non-blank rcode values of ivoucher and used to look up whether a
     * code is in use; null in query mode.
     */
    private Hashtable codeHash;
    TableColumn rcodeColumn;
    /**
     * Code of the current row as last stored, so validation can tell an unchanged code from an
     * edited one.
     */
    private String oldRCode = "";

    public ErpRCodeTable(boolean bQuery)
    {
        super();
        saveChangesOnPerRow = true;
        setPromptDeleteRow("\u786E\u8BA4\u5220\u9664\u8BE5\u73B0\u91D1\u7C7B\u522B\uFF1F");
        if(!bQuery)
        {
            try
            {
                // Failures are swallowed, leaving rcodeLevl null.
                rcodeLevl = JDBC.sqlSelect2((Connection)null, "select codelen from codelevl where tblid = 17 and levlid <> 0 order by levlid");
            }
            catch(Exception e) { }
            // When this bit is clear, onRowNavigated sets option 256 on the rname column for rows
            // whose code is in use.
            bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x400) != 0;
            // When this bit is clear, getRowErrorText rejects new codes whose parent code is in
            // use.
            bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x400) != 0;
            String s1 = "select rcode from ivoucher where rcode<>' ' group by rcode order by rcode";
            codeHash = ErpPubl.createHashFromSql(new String[] {
                s1
            }, 0, -1, rcodeLevl);
        } else
        {
            setRwFlags(1, true);
        }
        this.bQuery = bQuery;
        addLoged = (ErpConfig.getOtherOption0() & 1) == 0;
    }

    public void postRow(DataChangeEvent dce)
        throws Exception
    {
        super.postRow(dce);
        // Taking the saved code as the new baseline keeps a re-check of the same row from flagging
        // it as its own duplicate.
        oldRCode = dataSet.getString("rcode");
    }

    protected void onRowNavigated(boolean followDataSetCursor)
    {
        super.onRowNavigated(followDataSetCursor);
        if(bQuery)
            return;
        try
        {
            oldRCode = dataSet.getString("rcode");
        }
        catch(Exception ex)
        {
            ex.printStackTrace(Message.out);
        }
        // True only for a non-empty code found in codeHash; a row whose code appears in ivoucher
        // sets flag 32 and option 256 on the rcode column, while an empty code clears them.
        boolean bUsed = oldRCode.length() > 0 && codeHash.get(oldRCode) != null;
        setRwFlags(32, bUsed);
        if(rcodeColumn != null)
            rcodeColumn.setOptions(256, bUsed);
        if(!bUsedModifyEnable)
        {
            // Names are wrapped in commas before matching, so only a cellId exactly equal to a
            // listed name matches, not a substring of it.
            String s1 = ",rname,";
            TableColumn column[] = getTableColumns();
            for(int i = 0; i < column.length; i++)
                if(s1.indexOf((new StringBuffer()).append(",").append(column[i].cellId).append(",").toString()) >= 0)
                    column[i].setOptions(256, bUsed);

            return;
        }
    }

    public void print()
    {
        try
        {
            ErpPubl.printTable("\u73B0\u91D1\u7C7B\u522B", dataSet, 17);
        }
        catch(Exception ex)
        {
            ex.printStackTrace(Message.out);
        }
    }

    public void deleteRow()
        throws DataSetException
    {
        super.deleteRow();
        if(!addLoged)
        {
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "\u8BBE\u7F6E\u73B0\u91D1\u7C7B\u522B");
            addLoged = true;
        }
    }

    protected void doSaveChanges()
        throws DataSetException
    {
        super.doSaveChanges();
        // Logging waits until no data set is changed or changing, so a save that leaves edits
        // pending writes nothing yet.
        if(!addLoged && !isAllDataSetChangedOrChanging())
        {
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "\u8BBE\u7F6E\u73B0\u91D1\u7C7B\u522B");
            addLoged = true;
        }
    }

    public void find()
    {
        ErpPubl.find(this, "rcode");
    }

    public boolean onUnsavedExit()
    {
        // Pending edits are discarded by refreshing the shared storage; data set events are
        // re-enabled in finally even if the refresh throws, and exit is always allowed.
        if(dataSet instanceof DataSetView)
        {
            StorageDataSet storDataSet = dataSet.getStorageDataSet();
            if(storDataSet != null && storDataSet.refreshSupported())
                try
                {
                    fireEnableDataSetEvent(false, dataSet);
                    storDataSet.refresh();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace(Message.out);
                }
                finally
                {
                    fireEnableDataSetEvent(true, dataSet);
                }
        }
        return true;
    }

    protected String getRowErrorText()
    {
        String th = super.getRowErrorText();
        if(th != null)
            return th;
        th = "";
        try
        {
            String rcode = dataSet.getString("rcode");
            // The trimmed length decides the level; a negative result means no level matches and
            // yields the first message.
            int codelen = rcode.trim().length();
            int levlID = ErpPubl.codeLevlMatched(rcodeLevl, codelen, false);
            if(levlID < 0)
            {
                th = (new StringBuffer(String.valueOf(th))).append("\u7F16\u7801\u957F\u5EA6\u4E0E\u7EA7\u957F\u5B9A\u4E49\u4E0D\u4E00\u81F4\uFF01\n").toString();
            } else
            {
                // Duplicate and parent checks run only when the code differs from oldRCode, so
                // saving an untouched row skips them.
                if(!rcode.equals(oldRCode))
                {
                    DataSet dsTemp = ErpPubl.getSharedTblDataSet('r');
                    if(Utilities.seekDataSet(dsTemp, "rcode", rcode))
                        th = (new StringBuffer(String.valueOf(th))).append("\u7F16\u7801\u91CD\u590D\uFF01\n").toString();
                    else
                    if(!bUsedAddSubCodeEnable)
                    {
                        // A non-null result is the in-use parent code, placed inside the error
                        // message.
                        String str2 = ErpACodeTable.getParentUsedCode(dsTemp, codeHash, rcode, rcodeLevl, levlID);
                        if(str2 != null)
                            th = (new StringBuffer(String.valueOf(th))).append("\u4E0D\u80FD\u589E\u52A0\u5DF2\u4F7F\u7528\u8FC7\u7684\u7F16\u7801").append(str2).append("\u7684\u5B50\u7801\uFF01\n").toString();
                    }
                }
            }
        }
        catch(Exception e)
        {
            // Exceptions are printed rather than reported, so any messages gathered before the
            // failure are still returned.
            Message.out.println(e);
        }
        // An empty message means the row is valid, reported as null.
        return th.equals("") ? null : th;
    }

    public static final void setupRCode(boolean bQuery)
        throws DataSetException
    {
        ErpRCodeTable editTable = new ErpRCodeTable(bQuery);
        editTable.setDatasetTablename("rcode");
        String colnames[] = {
            "rcode", "rname", "rdc", "dividecl"
        };
        String headers[] = {
            "\u7F16\u7801", "\u8BF4\u660E", "\u6536\u5165\u652F\u51FA", "\u62C6\u5206\u63CF\u8FF0"
        };
        editTable.addColumns(colnames, headers);
        editTable.rcodeColumn = editTable.getColumn("rcode");
        editTable.rcodeColumn.setOptions(0x308000, true);
        TableColumn rnameColumn = editTable.getColumn("rname");
        rnameColumn.setOptions(0x8000, true);
        rnameColumn.setDisplayWidth(320);
        TableColumn rdcColumn = editTable.getColumn("rdc");
        rdcColumn.setDisplayWidth(48);
        rdcColumn.setOptions(0x2000008, true);
        // Maps the stored rdc values 0, 1 and -1 to a blank and two labels.
        rdcColumn.createShortStringMap(new short[] {
            0, 1, -1
        }, new String[] {
            null, "\u6536\u5165", "\u652F\u51FA"
        });
        ErpPubl.addExtraTableColumn(editTable, 17, 101);
        DataSet ds = ErpPubl.getSharedTblDataSet("rcode");
        ErpPubl.addYmdepcAndUCodeFilterColumn(editTable, ds);
        // The view shares the storage of the shared rcode data set, which lets onUnsavedExit reach
        // that storage for a refresh.
        DataSetView resultSet = new DataSetView();
        resultSet.setStorageDataSet((StorageDataSet)ds);
        resultSet.open();
        // The view takes its sort from the shared data set after it is opened.
        resultSet.setSort(ds.getSort());
        ErpPubl.createDataSetInternalFrame("\u73B0\u91D1\u7C7B\u522B", editTable, resultSet, true);
    }
}
