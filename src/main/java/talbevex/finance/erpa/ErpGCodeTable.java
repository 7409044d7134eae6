/*
 * Edits the stock goods code table ("gcode") as a grid and also builds a product window that pairs
 * a code tree with two tables. When it is not in query mode, the constructor loads the code level
 * lengths and, if an option allows it, the set of codes already referenced by balance, ivoucher
 * and possibly stock_d. That set shades used codes, stops their deletion and locks their editable
 * columns on each row navigation. Row validation compares the current code and name against
 * snapshots taken on navigation and post, so duplicate checks only run on changed values.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataChangeEvent;
import com.borland.dx.dataset.DataRow;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Hashtable;

import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import melrarix.awt.NoKeyActionsSplitPaneUI;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.CreateDataTable;
import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * 设置商品
 */
public class ErpGCodeTable extends GridTable{

    /**
     * When true, the constructor skips loading levels, used codes and the pattern, and navigation
     * returns before any locking is done.
     */
    private boolean bQuery = false;	// 是否为查询

    /**
     * Set true at construction when bit 0x1 of other option 0 is clear, so no log is written;
     * otherwise one log record is added on the first delete or save, then never again.
     */
    private boolean addLoged;	// 是否已记录日志

    // 使用修改
    private boolean bUsedModifyEnable;
    // 使用增加
    private boolean bUsedAddSubCodeEnable;
    /**
     * One row per non-zero level of code table 12, ordered by level id; null if the query failed
     * or in query mode.
     */
    private Object[] gcodeLevl;	// 产品码级长定义
    /**
     * Reused holder that writes the level into the "levl" column in that column's own data type,
     * levlDataType.
     */
    private Variant variant = new Variant();
    /**
     * Level of the code last typed into the gcode column, or negative when empty or unmatched; it
     * is recomputed only on a gcode edit and read by row validation.
     */
    int levl;
    int levlDataType;
    /**
     * Name snapshot, taken only when bit 0x10 of the other option is set, so an unchanged name
     * skips the duplicate-name lookup.
     */
    private String oldGName;
    /**
     * One-column gname row over the shared dataset, used with pDataSet as a lookup key; both are
     * set only when bit 0x10 is enabled.
     */
    private DataRow row;
    private DataSet pDataSet;
    private ErpRowFilter dataRowFilter;
    /**
     * Parameter table handed to every filter and locate dialog call of this grid.
     */
    private Hashtable parmHash = new Hashtable();
    /**
     * Keys are codes already used in other tables; the map is empty when bit 1 of option 2301/50
     * is clear.
     */
    private java.util.Hashtable codeHash;	//以使用的库存代号
    TableColumn gcodeColumn;
    /**
     * Code of the row as of the last navigation or post; a code equal to it is not checked for
     * duplicates.
     */
    private String oldGCode = "";
    /**
     * Text of option 106/15; when non-null, every saved code must match one of its patterns.
     */
    private String gcodePtn;	// 商品码匹配串
    /**
     * 构造函数
     */
    public ErpGCodeTable (boolean bQuery) {
        saveChangesOnPerRow = true;
        setPromptDeleteRow("确认删除该商品？");
        if (!bQuery) {
            try {
                // Any failure is swallowed, leaving gcodeLevl null.
                gcodeLevl = JDBC.sqlSelect2((Connection) null, "select codelen from codelevl where tblid = 12 and levlid <> 0 order by levlid");
            } catch (Exception e) {}
            // Bit 0x40 of option 104/3 allows editing name and unit of used goods; bit 0x40 of
            // 104/6 allows adding child codes under a used parent.
            bUsedModifyEnable = (MainApp.getAppIntOption(104, 3) & 0x40) != 0;
            bUsedAddSubCodeEnable = (MainApp.getAppIntOption(104, 6) & 0x40) != 0;
            try {
                if ((MainApp.getAppIntOption(2301, 50) & 1) != 0) {
                    // stock_d codes join the used set only when tbldef lists a stock_d table.
                    if (JDBC.sqlSelectInt("select count(*) from tbldef where tblname='stock_d'") > 0) {
                        codeHash = ErpPubl.createHashFromSql(new String[]{
                            "select gcode from balance where gcode<>' ' group by gcode order by gcode",
                            "select gcode from ivoucher where gcode<>' ' group by gcode order by gcode",
                            "select distinct gcode from stock_d where gcode<>' ' order by gcode"
                        }, 0, -1, gcodeLevl);
                    } else {
                        codeHash = ErpPubl.createHashFromSql(new String[]{
                            "select gcode from balance where gcode<>' ' group by gcode order by gcode",
                            "select gcode from ivoucher where gcode<>' ' group by gcode order by gcode"
                        }, 0, -1, gcodeLevl);
                    }
                } else {
                    // Empty map so lookups in isCCodeUsed and onRowNavigated find nothing instead
                    // of failing.
                    codeHash = new java.util.Hashtable();
                }
                gcodePtn = ErpPubl.getAppOptionAsText(106, 15);
            } catch (Exception e) {}
        } else {
            setRwFlags(1, true);
        }
        this.bQuery = bQuery;
        // Assigned after the branches, so bQuery is still false while the constructor body runs.
        addLoged = (ErpConfig.getOtherOption0() & 0x1) == 0;
    }

    public void print() {
        try {
            // Table id 12 is the same one used for the code level query and the extra column
            // setup.
            ErpPubl.printTable("库存商品", dataSet, 12);
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }

    /**
     * 商品码是否已使用
     */
    boolean isCCodeUsed(String gcode) {
        // Null or empty codes never count as used, so a blank new row can always be deleted; in
        // query mode codeHash is not built (as for clients), and no code is shaded as used.
        if (bQuery || gcode == null || gcode.length() == 0) return false;
        if (codeHash.get(gcode) != null) return true;
        return false;
    }

    /**
     * 获取表项的背景颜色
     */
    protected Color getCellBackground(int row, TableColumn tcol) {
        Color color = super.getCellBackground(row, tcol);
        // Only the code cell is shaded; other cells of a used row keep the base colour.
        if ("gcode".equalsIgnoreCase(tcol.cellId)) {
            if (isCCodeUsed((String) getCellValue(row, "gcode"))) {
                return Color.lightGray;
            }
        }
        return color;
    }

    /**
     * 删除一条记录
     */
    public void deleteRow() throws DataSetException {
        // A used code shows a message and returns before super.deleteRow, so the row stays.
        if (isCCodeUsed((String) getCellValue(-1, "gcode"))) {
            Message.showInformationDialog("商品" + getCellValue(-1, "gcode") + "已用过，不能删除!");
            return;
        }
        super.deleteRow();
        // Logged after a successful delete, at most once per table.
        if (!addLoged) {
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置商品");
            addLoged = true;
        }
    }

    /**
     * 保存数据集
     */
    protected void doSaveChanges() throws DataSetException {
        super.doSaveChanges();
        // The log is written only once nothing remains changed or changing after the save.
        if (!addLoged && !isAllDataSetChangedOrChanging()) {
            Erpdata.addLogRecord(ErpdataConfig.currentConfig.idSystem, "设置商品");
            addLoged = true;
        }
    }

    /**
     * 重载命令导航改变事件处理方法
     */
    protected void onRowNavigated(boolean insertRequest) {
        super.onRowNavigated(insertRequest);
        if (bQuery) return;
        try {
            // Snapshot taken before any edit, so validation can tell whether the code was changed.
            oldGCode = dataSet.getString("gcode");
            if ((ErpConfig.getOtherOption() & 0x10) != 0) {
                oldGName = dataSet.getString("gname");
            }
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }
        // A row is "used" only if its code is non-empty and present in codeHash.
        boolean bUsed = oldGCode.length() > 0 && codeHash.get(oldGCode) != null;
        // Passing bUsed each time also clears the locks when moving onto an unused row.
        setRwFlags(32, bUsed);
        if (!bUsedModifyEnable) {
            int i;
            // Commas around each id give exact matches; for example cellId "gname" finds ",gname,"
            // while an id like "name" would not match.
            String str = ",gname,qtyunit,";
            TableColumn tcs[] = getTableColumns();
            for (i = 0; i < tcs.length; i++) {
                if (str.indexOf("," + tcs[i].cellId + ",") >= 0) {
                    tcs[i].setOptions(256, bUsed);
                }
            }
        }
        // The code column is locked for used rows whatever bUsedModifyEnable says.
        TableColumn tcol = getColumn("gcode");
        if (tcol != null) {
            tcol.setOptions(256, bUsed);
        }
    }

    public boolean onUnsavedExit() {
        // Only a view over a refreshable storage is reloaded; other datasets are left as they are
        // and the exit still proceeds.
        if (dataSet instanceof DataSetView) {
            StorageDataSet sds = dataSet.getStorageDataSet();
            if (sds != null && sds.refreshSupported()) {
                try {
                	// Dataset events are turned off during the reload, and the finally block turns
                	// them back on even if refresh throws.
                	fireEnableDataSetEvent(false, dataSet);
                    sds.refresh();
                } catch (Exception e) {
                    e.printStackTrace(Message.out);
                } finally {
                	fireEnableDataSetEvent(true, dataSet);
                }
            }
        }
        return true;
    }

    public void postRow(DataChangeEvent e) throws Exception {
        super.postRow(e);
        // Saved values become the new baseline, so re-validating the same row does not report its
        // own code as a duplicate.
        oldGCode = dataSet.getString("gcode");
        if ((ErpConfig.getOtherOption() & 0x10) != 0) {
            oldGName = dataSet.getString("gname");
        }
    }

    /**
     * 数据编辑完成后触发表格事件
     */
    protected void onPostEditingValue(DataSet dataSet, TableColumn tablecolumn) {
        super.onPostEditingValue(dataSet, tablecolumn);
        if (tablecolumn.cellId.equals("gcode")) {
            try {
                String s = dataSet.getString("gcode");
                // For example, an empty code gives levl -1; otherwise codeLevlMatched maps the
                // length onto gcodeLevl, and only a non-negative result is written to "levl".
                int len = s != null ? s.length() : 0;
                levl = len != 0 ?
                       ErpPubl.codeLevlMatched(gcodeLevl, len, false) : -1;
                if (levl >= 0) {
                    Utilities.setIntToVariant(levl, variant, levlDataType);
                    dataSet.setVariant("levl", variant);
                }
            } catch (Exception e) {
                e.printStackTrace(Message.out);
            }
        }
    }

    /**
     * 命令键处理
     */
    public void keyPressed(KeyEvent event) {
        super.keyPressed(event);
        try {
            int k = event.getKeyCode();
            // F9 is checked apart from the Ctrl test, so Ctrl+F9 also opens the filter dialog.
            if (k == KeyEvent.VK_F9) {
                ErpPubl.filterTable(this, null, "过滤", parmHash, null);
            }
            if (event.isControlDown()) {
                switch (k) {
                    // Ctrl+Z
                    case KeyEvent.VK_Z:
                        // Two-argument call with a null filter, unlike the titled F9 dialog.
                        ErpPubl.filterTable(this, null);
                        break;
                    // Ctrl+L
                    case KeyEvent.VK_L:
                        ErpPubl.locateTable(this, parmHash);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }

    /**
     * 重载查找方法
     */
    public void find() {
        try {
            // Same locate helper as Ctrl+L, here with a title, for the table's find command.
            ErpPubl.locateTable(this, null, "定位", parmHash);
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }
    }

    protected String getRowErrorText() {
        String s, s2, errText = super.getRowErrorText();
        // Errors from the base class take priority and are returned unchanged.
        if (errText != null) return errText;
        errText = "";
        try {
            s = dataSet.getString("gcode");
            if (gcodePtn != null) {
                // A pattern mismatch returns at once on its own, so none of the other messages are
                // gathered.
                if (!Utilities.likeOneOf(s, gcodePtn)) return "商品码与选项定义中的匹配串不相符！";
            }
            // A length that matches no level skips the duplicate and parent checks, since both
            // need a valid level.
            if (levl < 0) {
                errText += "商品码长度与级长定义不一致！\n";
            } else if (!s.equals(oldGCode)) {
                // Duplicates are looked up in the shared goods dataset, not only in the rows the
                // filtered view shows.
                DataSet dtm = ErpPubl.getSharedTblDataSet('g');
                if (Utilities.seekDataSet(dtm, "gcode", s)) {	// 存在
                    errText += "商品码重复！\n";
                } else if (!bUsedAddSubCodeEnable) {
                    // Returns the first used ancestor code, if any; the new code is then refused
                    // as a child of goods already in use.
                    if ((s2 = ErpACodeTable.getParentUsedCode(dtm, codeHash, s, gcodeLevl, levl)) != null) {
                        errText += "不能增加已使用过商品码" + s2 + "的子码！\n";
                    }
                }
            }
            s = dataSet.getString("gname");
            // The name is copied into the shared key row and looked up with option 32; this runs
            // only when the name changed and bit 0x10 is set.
            if (!bQuery && (ErpConfig.getOtherOption() & 0x10) != 0 && !s.equals(oldGName)) {
                row.setString("gname", s);
                if (pDataSet.lookup(row, null, 32)) {
                    errText += "商品名重复！\n";
                }
            }
            // Bit 1 of the other option makes the gcode2 field mandatory.
            if ((ErpConfig.getOtherOption() & 1) != 0) {
                if (dataSet.getString("gcode2").length() <= 0) {
                    errText += "05表编码输入为空！";
                }
            }
        } catch (Exception e) {
            Message.out.println(e);
            // A failure is reported as part of the error text, which blocks the row instead of
            // letting it pass.
            errText += e + "\n";
        }
        // An empty collection means the row is valid, shown by returning null.
        return errText.equals("") ? null : errText;
    }

    /**
     * 库存商品
     */
    public static final void setupGCode(boolean query) throws DataSetException {
        ErpGCodeTable table = new ErpGCodeTable(query);
        // The first two columns, code and name, stay fixed while scrolling sideways.
        table.setLeftFixedColumns(2);
        table.setDatasetTablename("gcode");
        TableColumn tcol = new TableColumn("gcode", "商品码");
        table.gcodeColumn = tcol;
        tcol.setOptions(3178496, true);
        tcol.setDisplayWidth(120);
        table.addColumn(tcol);
        tcol = new TableColumn("gname", "商品名");
        tcol.setOptions(32768, true);
        tcol.setDisplayWidth(160);
        table.addColumn(tcol);
        tcol = new TableColumn("gcode2", "05表编码");
        tcol.setDisplayWidth(120);
        table.addColumn(tcol);
        tcol = new TableColumn("qtyunit", "计量");
        tcol.setOptions(32768, true);
        table.addColumn(tcol);
        // 增加辅助计量单位
        String qtxTitle = ErpConfig.getQtxTitle();
        if (qtxTitle != null) {
            tcol = new TableColumn("qtxunit", qtxTitle + "单位");
            table.addColumn(tcol);
        }
        tcol = new TableColumn("taxrate", "增值税率");
        ErpPubl.setScale(tcol, "taxrate");
        tcol.setDisplayWidth(96);
        table.addColumn(tcol);
        tcol = new TableColumn("taxrate2", "退税率");
        ErpPubl.setScale(tcol, "taxrate2");
        tcol.setDisplayWidth(96);
        table.addColumn(tcol);
        tcol = new TableColumn("shortcode", "简码");
        tcol.setDisplayWidth(64);
        table.addColumn(tcol);
        // 增加商品价1-2
        String gCodePrice1Title = ErpConfig.getGCodePrice1Title();
        if (gCodePrice1Title != null) {
            tcol = new TableColumn("upric1", gCodePrice1Title);
            ErpPubl.setScale(tcol, "upric1");
            table.addColumn(tcol);
        }
        String gCodePrice2Title = ErpConfig.getGCodePrice2Title();
        if (gCodePrice2Title != null) {
            tcol = new TableColumn("upric2", gCodePrice2Title);
            ErpPubl.setScale(tcol, "upric2");
            table.addColumn(tcol);
        }
        if ((ErpConfig.getOtherOption() & 0x4) != 0) {
            tcol = new TableColumn("ulimit", "库存上限");
            ErpPubl.setScale(tcol, "ulimit");
            table.addColumn(tcol);
            tcol = new TableColumn("llimit", "库存下限");
            ErpPubl.setScale(tcol, "llimit");
            table.addColumn(tcol);
        }
        DataSet dtm = ErpPubl.getSharedTblDataSet("gcode");
        // Duplicate-name checking is wired only for editing tables with bit 0x10 set.
        if (!query && (ErpConfig.getOtherOption() & 0x10) != 0) {
            table.pDataSet = dtm;
            table.row = new DataRow(dtm, "gname");
        }
        Column c = dtm.getColumn("levl");
        // Taken from the shared dataset so the level variant matches the stored column type.
        table.levlDataType = c.getDataType();
        table.dataRowFilter = new ErpRowFilter(7, "gcode", table, null);
        table.dataRowFilter.setCodePtn(null);
        // 表格列加入帐套
        ErpPubl.addYmdepcAndUCodeFilterColumn(table, dtm);
        // Extra columns for table 12 are added only when neither option 2202/7 nor 2202/8 has
        // text.
        if (ErpPubl.getAppOptionAsText(2202, 7) == null && ErpPubl.getAppOptionAsText(2202, 8) == null) {
            ErpPubl.addExtraTableColumn(table, 12, 101);
        }
        // A view over the shared storage shows filtered rows without copying data; it takes the
        // storage's sort after opening.
        DataSetView dsv = new DataSetView();
        dsv.setStorageDataSet((StorageDataSet) dtm);
        try {
            dsv.addRowFilterListener(table.dataRowFilter);
        } catch (Exception e) {
            e.printStackTrace(Message.out);
        }
        dsv.open();
        // dsv增加排序
        dsv.setSort(dtm.getSort());
        ErpPubl.createDataSetInternalFrame("物品、商品", table, dsv, true);
    }
    
    /**
     * 	商品管理
     */
    public static void productManage() {
    	try {
	    	ErpdataDataWindow dw = new ErpdataDataWindow();
	        DataSet dtm = ErpPubl.getSharedTblDataSet('g');
	        // Selecting row 0 here happens before the listener is added, so the view starts
	        // unfiltered with pattern "%".
	        final JTree tree = ErpPubl.createCodeTree(dtm, "图书资料");
	        tree.setSelectionRow(0);
	        
	        // Filter that the tree selection narrows to a code prefix.
	        final ErpRowFilter rowFilter = new ErpRowFilter(1, "gcode", "%");
	        final DataSetView dsv = new DataSetView();
	        GCodeRecordTable table2 = new GCodeRecordTable();
	        // Editing mode, so the constructor loads levels and used codes for this grid too.
	        final ErpGCodeTable table = new ErpGCodeTable(false);
	        table.levlDataType = dtm.getColumn("levl").getDataType();
	        if ((ErpConfig.getOtherOption() & 0x10) != 0) {
	            table.pDataSet = dtm;
	            table.row = new DataRow(dtm, "gname");
	        }
	        tree.addTreeSelectionListener(new TreeSelectionListener() {
	            public void valueChanged(TreeSelectionEvent e) {
	                TreePath path = e.getNewLeadSelectionPath();
	                if (path == null) return;
	                Object obj = path.getLastPathComponent();
	                String t;
	                if (obj != null && ((t = obj.toString()) != null)) {
	                    int b;
	                    // Node text up to the first colon is treated as a code prefix; for example
	                    // "0102:Books" filters to "0102%". A colon at index 0 or no colon shows
	                    // every row.
	                    if ((b = t.indexOf(":")) > 0) {
	                        t = t.substring(0, b);
	                        rowFilter.setCodePtn(t + "%");
	                    } else {
	                        rowFilter.setCodePtn("%");
	                    }
	                } else {
	                    rowFilter.setCodePtn("%");
	                }
	                try {
	                    dsv.refilter();
	                    // Re-runs the lock logic for whatever row becomes current after
	                    // refiltering.
	                    table.onRowNavigated(false);
	                } catch (Exception e2) {
	                    e2.printStackTrace(Message.out);
	                }
	            }
	        });
	        table.setDatasetTablename("gcode");
	        dsv.setStorageDataSet((StorageDataSet) dtm);
	        try {
	            dsv.addRowFilterListener(rowFilter);
	        } catch (Exception e) {
	            e.printStackTrace(Message.out);
	        }
	        // dsv增加排序
	        dsv.setSort(dtm.getSort());
			//	创建表格
			CreateDataTable.CreateInfo ci = new CreateDataTable.CreateInfo();
			CreateDataTable cdt = new CreateDataTable(dw);
			// The upper grid and the lower record table are built from different definitions but
			// share dsv, so both show the same current row.
			cdt.createTable(new int[]{230300}, table, 0, ci);
			cdt.setTableTac(ci.id, table, ci.dtName, new CreateDataTable.CreateInfo[]{ci});
			table.addPopupMenuByTac(table.getInterposeTac());
	        table.setDataSet(dsv);

	        table.openQueryDataSet(dw, true);
	        // Done after the dataset opens; the helper returns when the definition has no
	        // divvymode column.
	        ErpGCodeTable.setDivvyModeColumn(table.getColumn("divvymode"));
	        table2.setDatasetTablename("gcode");
			//	创建表格
			cdt.createTable(new int[]{230302}, table2, 0, ci);
			cdt.setTableTac(ci.id, table2, ci.dtName, new CreateDataTable.CreateInfo[]{ci});
			table2.addPopupMenuByTac(table2.getInterposeTac());
	        table2.setDataSet(dsv);
	        table2.openQueryDataSet(dw, null, null, ci.defaultValueColumns, ci.defaultValues, true);
	        ErpGCodeTable.setDivvyModeColumn(table2.getColumn("divvymode"));
	        JScrollPane s1;
	        ScrollBarPanel s2;
	        JSplitPane splitpane, splitpane2;
	        s1 = new JScrollPane(tree);
	        s2 = new ScrollBarPanel(table, 3);
	        // The tree sits left of the grid, and the record table fills the bottom half.
	        splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	        splitpane.setLeftComponent(s1);
	        splitpane.setRightComponent(s2);
	        splitpane.setDividerSize(3);
	        splitpane.setDividerLocation(300);
	        splitpane2 = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	        splitpane2.setTopComponent(splitpane);
	        splitpane2.setBottomComponent(new ScrollBarPanel(table2, 3));
	        splitpane2.setDividerSize(3);
	        splitpane2.setDividerLocation(300);
	        // Only the horizontal split gets the UI without key bindings.
	        splitpane.setUI(new NoKeyActionsSplitPaneUI());
	        
			table2.setFindStyle(2);
			table2.setFindKeys(new String[]{"gcode", "gname", "shortcode"});
			table.setFindStyle(2);
			table.setFindKeys(new String[]{"gcode", "gname", "shortcode"});
	        JInternalFrame f = dw.createSqlInternalFrame("图书资料", splitpane2, null);
	        f.setSize(new Dimension(950, 600));
    	} catch (Exception e) {
    		// Failures are printed to the standard error stream rather than Message.out.
    		e.printStackTrace();
    	}
    	
    }
    
	/**
	 * Record form over the same goods view, checking dates and building versioned codes.
	 */
	public static class GCodeRecordTable extends RecordTable {

	    protected String getRowErrorText() {
	        String s, errText = super.getRowErrorText();
	        if (errText != null) return errText;
	        try {
	            Variant v = new Variant();
	            dataSet.getVariant("cbdate", v);
	            // If either date is null the row passes.
	            if (v.isNull()) return null;
	            Timestamp tsCbDate = v.getTimestamp();
	            v = new Variant();
	            dataSet.getVariant("ygdate", v);
	            if (v.isNull()) return null;
	            Timestamp tsYgDate = v.getTimestamp();
	            // Only a cbdate strictly later than ygdate passes; equal timestamps also give the
	            // message.
	            if (tsCbDate.getTime() > tsYgDate.getTime()) return null;
	            return "预告日期不能大于出版日期!";
	        } catch (Exception e) {
	            if (MainApp.isDebug) {
	                e.printStackTrace(Message.out);
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * 数据编辑完成后触发表格事件
	     */
	    protected void onPostEditingValue(DataSet dataSet, TableColumn tablecolumn) {
	        super.onPostEditingValue(dataSet, tablecolumn);
	        try {
	            // Code building runs only when bit 0x40 of option 2301/28 is set, and only for new
	            // rows.
	            if ((MainApp.getAppIntOption(2301, 28) & 0x40) != 0) {
	                if ((tablecolumn.cellId.equals("nthversion") || 
	                     tablecolumn.cellId.equals("nthprint") ||
	                     tablecolumn.cellId.equals("gcode"))) {
	                    if (!dataSet.isEditingNewRow()) {
	                        return;
	                    }
	                    String gcode = dataSet.getString("gcode");
	                    if (gcode.length() == 0) return;
	                    Variant v = new Variant();
	                    dataSet.getVariant("nthversion", v);
	                    int ver = v.getAsInt();
	                    // A zero version leaves the code unchanged.
	                    if (ver == 0) return;
	                    String subfix = new StringBuffer(".").append(ver).toString();
	                    dataSet.getVariant("nthprint", v);
	                    ver = v.getAsInt();
	                    if (ver != 0) {
	                        subfix = new StringBuffer(subfix).append(".").append(ver).toString();
	                        // The text before the first dot is kept as the base; for example
	                        // "A01.2.1" with version 3 and print 2 becomes "A01.3.2". A zero print
	                        // writes nothing.
	                        int p = gcode.indexOf('.');
	                        if (p > 0) {
	                            gcode = gcode.substring(0, p);
	                        }
	                        dataSet.setString("gcode", new StringBuffer(gcode).append(subfix).toString());
	                    }
	                }
	            }
	        } catch (Exception ex) {
	            ex.printStackTrace(Message.out);
	        }
	    }	    
	}
	
	/**
	 * Builds the value-to-label map for the divvymode column from a bit mask of enabled entries
	 * and their semicolon-separated labels.
	 */
	static void setDivvyModeColumn(TableColumn tcol) throws SQLException {
		if (tcol == null) return;
        tcol.setDisplayWidth(48);
        int options = MainApp.getAppIntOption(2201, 2);
        String rec = JDBC.sqlSelectString("select vtext from sysoptions2 where grp=2201 and ord = 2");
        if (options != 0 && rec != null) {
        	String[] s = Utilities.splitString(rec, ';');
            int i, count = 1, v[];
            for (i = 0; i < s.length; i++) {
                // Counts the set bits that have a label; value 0 always takes slot 0.
                if ((options & (1 << i)) != 0) ++count;
            }
            String[] c = new String[count];
            v = new int[count];
            v[0] = 0;
            c[0] = null;
            count = 1;
            // For example, labels "A;B;C" with options 5 give values {0,1,3} and labels
            // {null,"A","C"}; bits beyond the label count are ignored.
            for (i = 0; i < s.length; i++) {
                if ((options & (1 << i)) != 0) {
                    c[count] = s[i];
                    v[count] = i + 1;
                    ++count;
                }
            }
            tcol.createIntStringMap(v, c);
        } else {
        	// No options or no label text leaves a single entry mapping 0 to null.
        	tcol.createIntStringMap(new int[1], new String[1]);
        }		
	}
}
