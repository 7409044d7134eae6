/*
 * Builds a plan-data entry screen: a tree of acode records on the left and an editable grid of
 * plandata rows for one year on the right. setPlanData asks for options, loads the _code field
 * definitions from bfield, works out the bcode restriction and assembles the form. The constructor
 * reads the month range, creates the one-parameter row and the detail query, then selects the
 * first tree row, which fires valueChanged. Each tree selection saves pending edits, binds the
 * chosen acode to the :acode parameter and refreshes the query. It builds the grid columns on the
 * first selection only, then resets that acode's defaults and per-column option bit 1.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.ParameterRow;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.StorageDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;
import com.borland.dx.sql.dataset.QueryDescriptor;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.DataWindow;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

public class ErpSetPlanData extends GridTable implements TreeSelectionListener
{
    /**
     * 方案数据录入
     *
     */

    int year;
    /**
     * Shared acode table; valueChanged seeks in it to read property, blevl and dc for the selected
     * code.
     */
    DataSet acodeDataSet; 				//acode表数据DataSet

    // 保存bcode表数据DataSet
    // 保存bcode表过滤
    DataSetView bcodeDataSet;
    /**
     * Created only when a bcode column has flag bit 0x100. It filters bcodeDataSet by bcodePtn,
     * and per selection by the acode's blevl. Otherwise it stays null.
     */
    ErpRowFilter bcodeRowFilter;

    JTree jTree;

    /**
     * Query over plandata for this year and the :acode parameter. Its columns are added by hand,
     * and it is re-run on each tree selection.
     */
    QueryDataSet detailDataSet;

    /**
     * Rows from bfield, indexed by the select list in setPlanData: 1 field name, 2 caption, 3
     * property bits, 5 flags, 6 code length.
     */
    Object[][] fieldDefs;
    /**
     * Holds the single acode value bound to :acode. valueChanged sets it before every refresh; the
     * query compares with LIKE.
     */
    ParameterRow row;

    /**
     * Extra SQL condition restricting bcode. Null means no restriction, which also turns off the
     * bcode check in getRowErrorText.
     */
    String bcodeWhere;
    String bcodePtn;                  //保存bcode权限

    // 当前科目属性
    int acodeProperty = 0;
    /**
     * Level given to the bcode row filter; a value of 0 or less leaves the filter as it is and
     * keeps bcode's option bit 1 on.
     */
    int bLevl = 0;
    int dc = 1;

    /**
     * Makes initTableColumn() add grid columns once only, on the first selection.
     */
    boolean tableFirstInitaled = false;

    /**
     * Valid month range for rows, read in the constructor from the month table. The bounds stay 1
     * and 12 when the query gives no row or non-numeric values.
     */
    int minMonth=1;
    int maxMonth=12;
    /**
     * Scratch Variant reused for reads and default values across methods.
     */
    private Variant variant = new Variant();


    /**
     * Order matters here: the parameter row must exist before initDetailDataSet builds the query.
     * The listener is added before setSelectionRow(0) so the first node's data loads at once. Any
     * exception is only printed, leaving the object partly set up.
     */
    public ErpSetPlanData(int year, Object[][] fieldDefs, String bcodeWhere, String bcodePtn)
    {
        this.year=year;

        this.fieldDefs = fieldDefs;
        this.bcodeWhere = bcodeWhere;
        this.bcodePtn = bcodePtn;

        try
        {
            Object[] ret=JDBC.sqlSelect2("select min(month),max(month) from month where month>0");
            if (ret!=null)
            {
                if (ret[0] instanceof Number)
                    minMonth=((Number)ret[0]).intValue();
                if (ret[1] instanceof Number)
                    maxMonth=((Number)ret[1]).intValue();
            }


            row = new ParameterRow();
            Column aCol = new Column();
            aCol.setColumnName("acode");
            aCol.setDataType(Variant.STRING);
            row.setColumns(new Column[]
                            { aCol });

            // The same data set feeds the tree and the property lookups in valueChanged.
            acodeDataSet = ErpPubl.getSharedTblDataSet("acode");

            initDetailDataSet();

            jTree = ErpPubl.createCodeTree(acodeDataSet, null);
            // The root is expanded and then hidden, so its children appear as top-level nodes and
            // row 0 becomes the first child.
            jTree.expandRow(0);
            jTree.setRootVisible(false);
            jTree.addTreeSelectionListener(this);
            jTree.setSelectionRow(0);
        }
        catch (Exception e3)
        {
            Message.out.println(e3);
        }
    }

    /**
     * Adds checks after the base validation. Month must lie in minMonth..maxMonth; for example 13
     * fails with the default 1..12. When a bcode restriction is active, bcode must match bcodePtn
     * through Utilities.like. Null accepts the row; an exception is printed and the row accepted.
     */
    protected String getRowErrorText()
    {
        String ret=super.getRowErrorText();
        if (ret!=null)
            return ret;
        try
        {
            dataSet.getVariant("month", variant);
            int mth=variant.getAsInt();
            if (mth<minMonth || mth>maxMonth)
                return "月份输入错误!";

            if (bcodeWhere==null || Utilities.like(dataSet.getString("bcode"),bcodePtn))
                return null;

            return "部门人员输入错误!";
        }
        catch(Exception ex)
        {
            ex.printStackTrace(Message.out);
        }
        return null;
    }

    /**
     *
     * @throws DataSetException
     */
    void initDetailDataSet() throws DataSetException
    {
        // Columns are built by hand: year and month, then each field ending in code in fieldDefs
        // order, then rmb. All but rmb are row-id columns, so saved changes locate the plandata
        // row by year, month and codes.
        detailDataSet = new QueryDataSet();

        detailDataSet.setTableName("plandata");
        // 0 turns off metadata updates from the server, so these hand-made column settings are
        // kept.
        detailDataSet.setMetaDataUpdate(0);

        // Year and month use BIGDECIMAL when the database type is 4, and SHORT otherwise.
        byte intType=(byte)(JDBC.currentDatabaseType==4 ? Variant.BIGDECIMAL : Variant.SHORT);
        Column column = new Column("year", null, intType);
        column.setRowId(true);
        column.setTableName("plandata");
        column.setSearchable(true);
        detailDataSet.addColumn(column);

        column = new Column("month", null, intType);
        column.setRowId(true);
        column.setTableName("plandata");
        column.setSearchable(true);
        detailDataSet.addColumn(column);


        // cols is the select list and must match the columns added, while sortCols holds only the
        // code fields. For example, fields acode and bcode give cols "year,month,acode,bcode" (rmb
        // is appended later) and sort "acode,bcode".
        String cols="year,month";
        String sortCols=null;
        for (int i = 0; i < fieldDefs.length; i++)
        {
            String field = fieldDefs[i][1].toString();
            if (!field.endsWith("code"))
                continue;

            cols+=","+field;

            if (sortCols==null)
                sortCols=field;
            else
                sortCols+=","+field;

            column = new Column(field, null, Variant.STRING);
            column.setRowId(true);
            column.setTableName("plandata");
            column.setSearchable(true);
            detailDataSet.addColumn(column);
        }

        String[] ss=Utilities.splitString(sortCols,',');
        SortDescriptor sort=new SortDescriptor(null,ss,null,true,false,null);
        detailDataSet.setSort(sort);

        intType=Variant.BIGDECIMAL;
        column = new Column("rmb", null, intType);
        column.setRowId(false);
        column.setTableName("plandata");
        column.setSearchable(true);
        detailDataSet.addColumn(column);
        cols+=",rmb";

        // year is written into the SQL text while acode comes from the parameter row, so only a
        // refresh is needed when the selection changes. bcodeWhere is appended in brackets.
        String dataSql=
            "select "+cols+" from plandata where (year=" + year
                                                              + ") and (acode like :acode)";
        if (bcodeWhere!=null)
            dataSql+=" and ("+bcodeWhere+")";

        if (MainApp.isDebug)
            Message.out.println(dataSql);

        if (JDBC.storesUpperCaseIdentifiers(null))
        {
            // 数据库以大写保存标识符时，需要将表名和列名改为大写
            detailDataSet.setTableName("PLANDATA");
            Column col[]=detailDataSet.getColumns();
            for (int i=0;i<col.length;i++)
            {
                col[i].setColumnName(col[i].getColumnName().toUpperCase());
                col[i].setTableName("PLANDATA");
            }
        }

        detailDataSet.setQuery(new QueryDescriptor(ErpPubl.database, dataSql, row, true, true));
    }

    /**
     * Runs on each tree selection and saves pending edits first. If the data is still changed
     * afterwards, the old path is restored with this listener detached, so the revert does not
     * re-enter here, and any save error is shown. Otherwise the text before ':' in the node
     * becomes the acode; for example "5101:xxx" gives "5101".
     */
    public void valueChanged(TreeSelectionEvent e)
    {
        TreePath oldTp = e.getOldLeadSelectionPath();
        TreePath newTp = e.getNewLeadSelectionPath();
        Object obj = null;
        try
        {
            saveChanges();
        }
        catch (Exception ee)
        {
            obj = ee.getMessage();
        }
        if (isAllDataSetChangedOrChanging())
        {
            jTree.removeTreeSelectionListener(this);
            jTree.removeSelectionPath(newTp);
            jTree.setSelectionPath(oldTp);
            jTree.addTreeSelectionListener(this);
            if (obj != null)
                Message.showErrorDialog("存盘失败", (String) obj);
            return;
        }
        obj = newTp.getLastPathComponent();
        String acode = obj.toString();
        acode = acode.substring(0, acode.indexOf(':'));

        try
        {
            // 定位，获取该科目属性等信息
            if (Utilities.seekDataSet(acodeDataSet, "acode", acode))
            {
                acodeDataSet.getVariant("property", variant);
                acodeProperty = variant.getAsInt();

                acodeDataSet.getVariant("blevl", variant);
                bLevl = variant.getAsInt();

                acodeDataSet.getVariant("dc", variant);
                dc = variant.getAsInt();
            }

            // The parameter must be set before refresh. setDataSet and initial then rebind the
            // grid to the refreshed rows.
            row.setString("acode", acode);
            detailDataSet.refresh();
            setDataSet(detailDataSet);
            // Grid columns are created once, but the acode-specific defaults and options are
            // reapplied on every selection.
            if (!tableFirstInitaled)
            {
                initTableColumn();
                tableFirstInitaled = true;
            }
            initTableColumn(acode);
            initial();
        }
        catch (Exception e2)
        {
            e2.printStackTrace(Message.out);
        }
    }

    /**
     * Adds grid columns in this order: each code field of fieldDefs except acode, then month, then
     * rmb. The year column gets the plan year as its default, and code columns default to a single
     * space. Fields with flag bit 0x100 get an input helper. bcode uses a filtered view of the
     * shared bcode table, and gcode uses the shared g data set when bit 8 of getOtherOption0 is
     * set. Other codes get the default setup with the code length from index 6.
     */
    void initTableColumn() throws DataSetException
    {
        Column column = detailDataSet.getColumn("year");
        Utilities.setIntToVariant(year, variant, column.getDataType());
        column.setDefaultValue(variant);

        // The Variant now holds " ", which the loop below uses as the default for every code
        // column.
        variant.setString(" ");

        for (int i = 0; i < fieldDefs.length; i++)
        {
            String field = (String)fieldDefs[i][1];

            if (MainApp.isDebug)
                Message.out.println("field="+field);

            if (field.equals("acode"))
                continue;

            Column fldCol=null;
            // Fields with no data-set column are skipped; the catch leaves fldCol null.
            try
            {
                fldCol=detailDataSet.getColumn(field);
            }
            catch (Exception ex)
            {
            }
            if (fldCol==null)
                continue;


            TableColumn tableCol = new TableColumn();
            String caption = (String) fieldDefs[i][2];
            tableCol.setCellId(field, caption);

            // 补充设置单元输入助手
            if (field.endsWith("code"))
            {
                fldCol.setDefaultValue(variant);

                tableCol.setOptions(4096, true);

                int aidOption = (fieldDefs[i][5] != null) ?
                                ((Number) fieldDefs[i][5]).intValue() : 0;

                if ((aidOption & 0x100) != 0)
                {
                    int fixCodeLen= (fieldDefs[i][6] != null) ?
                                ((Number) fieldDefs[i][6]).intValue() : 0;

                    if (field.equals("bcode"))
                    {
                        // The view shares storage with the shared bcode table but has its own
                        // filter built from bcodePtn and copies that table's sort. Filtering here
                        // therefore leaves the table's own view unchanged.
                        bcodeDataSet=new DataSetView();
                        DataSet ds=ErpPubl.getSharedTblDataSet("bcode");
                        bcodeDataSet.setStorageDataSet((StorageDataSet)ds);
                        bcodeRowFilter=new ErpRowFilter(2,"bcode",this.bcodePtn);
                        try
                        {
                            bcodeDataSet.addRowFilterListener(bcodeRowFilter);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace(Message.out);
                        }
                        bcodeDataSet.setSort(ds.getSort());

                        ErpPubl.setTableColumnProperty(ds,tableCol,aidOption,fixCodeLen,false,-1);
                        ErpPubl.setColumnAidInputer(bcodeDataSet,tableCol,aidOption,"bcode","bname",true,-1);
                    }
                    // 选项位8打开时，gcode使用共享的gcode数据集作输入助手
                    else if ("gcode".equals(field) && (ErpConfig.getOtherOption0()&8)!=0)
                    {
                        ErpPubl.setTableColumnProperty(null,tableCol,aidOption,fixCodeLen,false,-1);
                        ErpPubl.setColumnAidInputer(ErpPubl.getSharedTblDataSet('g'),tableCol,aidOption,"gcode","gname",true,-1,false);
                    }
                    else
                    {
                        ErpPubl.setTableColumnProperty(null,tableCol,aidOption,fixCodeLen,true,-1);
                    }

                    // set Step Style
                    AidInputer ai=tableCol.getAidInputer();
                    if (ai instanceof SelectCodeDialog)
                    {
                        if ((((SelectCodeDialog)ai).getStepStyle(0) & 8)!=0)
                        {
                            ((SelectCodeDialog)ai).setStyle(4, false);
                        }

                    }
                }

            }
            addColumn(tableCol);
        }

        // month and rmb are appended after all code columns, so they are the grid's last two
        // columns; rmb shows 2 decimals.
        Column column1=null;
        try
        {
            column1=detailDataSet.getColumn("month");
        }
        catch (Exception ex)
        {
        }
        if (column1!=null)
        {
            TableColumn tableCol1=new TableColumn();
            tableCol1.setCellId("month","月");
            tableCol1.setOptions(32768, true);
            if (JDBC.currentDatabaseType==4)
            {
                tableCol1.setOptions(8192, true);
                tableCol1.setDisplayWidth(24);
            }
            addColumn(tableCol1);
        }

        Column column2=null;
        try
        {
            column2=detailDataSet.getColumn("rmb");
        }
        catch (Exception ex)
        {
        }
        if (column2!=null)
        {
            TableColumn tableCol2=new TableColumn();
            tableCol2.setCellId("rmb","计划数");
            ErpPubl.setScale(tableCol2,2);
            addColumn(tableCol2);
        }
    }

    /**
     * Reapplied on each selection: makes the selected acode the default for new rows and sets
     * option bit 1 for each column. For bcode, a positive blevl with flag 0x100 narrows the view
     * to that level. When a restriction is active and exactly one bcode remains, that bcode
     * becomes the default; otherwise the default is a space.
     */
    void initTableColumn(String acode) throws DataSetException
    {
        Column column =null;
        try
        {
            column=detailDataSet.getColumn("acode");
        }
        catch (Exception ex) {}

        if (column!=null)
        {
            variant.setString(acode);
            column.setDefaultValue(variant);
        }

        for (int i = 0; i < fieldDefs.length; i++)
        {
            String field = fieldDefs[i][1].toString();

            TableColumn tableCol = getColumn(field);

            if (tableCol!=null)
            {
                int aidOption = (fieldDefs[i][5] != null) ?
                                ((Number) fieldDefs[i][5]).intValue() : 0;
                boolean isDic=((aidOption & 0x100)!=0);

                if (field.equals("bcode"))
                {
                    if (isDic && bLevl>0)
                    {
                        bcodeRowFilter.setLevlid(bLevl);
                        if (bcodeDataSet.isOpen())
                            bcodeDataSet.refilter();
                        else
                            bcodeDataSet.open();
                    }

                    Column column1=detailDataSet.getColumn("bcode");
                    // For example, with a restriction active, flag set, blevl 2 and one matching
                    // bcode, that bcode is the default and option 1 is set false.
                    if (bcodeWhere==null || !isDic || bLevl<=0 || bcodeDataSet.rowCount()!=1)
                        variant.setString(" ");
                    else
                        bcodeDataSet.getVariant("bcode",variant);
                    column1.setDefaultValue(variant);

                    tableCol.setOptions(1, bLevl<=0 || !isDic);
                }
                else if (field.endsWith("code"))
                {
                    // 科目属性类型
                    int properties = (fieldDefs[i][3] != null) ?
                                     ((Number) fieldDefs[i][3]).intValue() : 0;

                    tableCol.setOptions(1,
                                     !((properties & acodeProperty) != 0 && isDic));
                }
                else
                {
                    // Fields not ending in code turn option 1 off whenever their property bits
                    // overlap the acode's property, whatever their flags.
                    int properties = (fieldDefs[i][3] != null) ?
                                     ((Number) fieldDefs[i][3]).intValue() : 0;

                    tableCol.setOptions(1, (properties & acodeProperty) == 0);
                }
            }
        }
    }

    /**
     * Entry point; returns quietly if the voucher dialog is declined or bfield returns nothing.
     * LIKE '_code' matches any one character followed by "code".
     */
    public static void setPlanData() throws DataSetException,SQLException
    {
        boolean hasCode=ErpConfig.getKeepVouByBCodeLevl()>0;

        if (!ErpDialogPanel.askVoucher(hasCode,false,0,1,null,null,20,40,8,04,"计划编制",false))
            return;

        Object fieldDefs0 [][]=JDBC.sqlSelect3((Connection)null,"select fldid,fieldname,dispname,property,nullacode,flags,codelen from bfield where fieldname like '_code' order by fldid");
        if (fieldDefs0==null)
            return;

        // 判断权限
        String bcodePtn=(ErpConfig.getKeepVouByBCodeLevl()<=0) ? null : ErpPubl.keptBCode;
        if (MainApp.isDebug)
            Message.out.println("bcodePtn="+bcodePtn);
        if (bcodePtn!=null && bcodePtn.trim().length()<=0)
            bcodePtn=null;

        String bcodeWhere=null;
        if (bcodePtn!=null)
        {
            bcodeWhere=Utilities.filterFormat(" OR ","bcode like '%0%'",null,bcodePtn);
            bcodePtn=ErpPubl.addSkelecton(bcodePtn);
        }
        else
        {
            bcodePtn="*";
        }

        ErpSetPlanData setFillInPlanData=new ErpSetPlanData(ErpPubl.ymd[0],fieldDefs0,bcodeWhere,bcodePtn);

        // The tree sits on the left and the grid, wrapped in a ScrollBarPanel, on the right.
        // Resize weight 0.2 is set only when MainApp.javaVersion is at least 304.
        JSplitPane sp=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,new JScrollPane(setFillInPlanData.jTree),new ScrollBarPanel(setFillInPlanData,3));
        if (MainApp.javaVersion>=304)
            sp.setResizeWeight(0.2);

        DataWindow form=new DataWindow();
        form.addDataSet(setFillInPlanData.detailDataSet);
        // bcodeDataSet exists here only if the first selection's column setup created it.
        form.addDataSet(setFillInPlanData.bcodeDataSet);

        Dimension dim=Toolkit.getDefaultToolkit().getScreenSize();
        Dimension tree_dim = setFillInPlanData.jTree.getPreferredSize();
        // Grid width is the screen width minus 60 and minus the tree's preferred width, e.g.
        // 1920-60-200=1660. Height is the screen height minus 150.
        setFillInPlanData.setPreferredSize(new Dimension(dim.width-60-tree_dim.width, dim.height-150));

        setFillInPlanData.setSaveChangesOnPerRow(true);

        form.createSqlInternalFrame("计划编制："+ErpPubl.ymd[0]+"年",sp,
                                    new JComponent[]{setFillInPlanData.jTree,setFillInPlanData}, setFillInPlanData);
    }
}
