/*
 * Builds a grid that sets planned amounts beside actual voucher amounts for each combination of
 * code fields, and can print that grid. queryPlanData first asks the user to confirm through a
 * dialog. It then reads the code field definitions from bfield and builds one where clause for
 * period, user and code filters. It groups plandata by the displayed code columns and, for every
 * group, runs a prepared sum query over ivoucher. An instance caches the dc and type of the last
 * account code it looked up, and print hands the filled dataSet plus year, month and selectCodes
 * to the report engine.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import melrarix.print.Print;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.ProgressBar;
import melrarix.util.Type;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.Erpdata;

public class ErpQueryPlanData extends GridTable
{
    /**
     * Shared table 'a', searched by its "acode" column to find the dc and type of an account.
     */
    DataSet acodeDataSet;
    /**
     * Cache key for getACodeData, so repeated rows with the same code skip the seek; dc and type
     * start at 1.
     */
    String oldACode = "";
    int oldDC = 1;
    int oldType = 1;
    /**
     * A single Variant is reused for every column read from acodeDataSet.
     */
    Variant variant = new Variant();
    int year;
    int month;
    /**
     * First letters of the code fields shown as columns, in bfield order; for example "ac" when
     * only acode and ccode are checked.
     */
    public String selectCodes;
    /**
     * Rows of [fieldname, dispname, flags, codelen] as returned by the bfield query in
     * queryPlanData.
     */
    Object rBField[][];

    public ErpQueryPlanData(int year, int month, Object rBField[][])
    {
        this.year = year;
        this.month = month;
        this.rBField = rBField;
        acodeDataSet = ErpPubl.getSharedTblDataSet('a');
    }

    /**
     * Loads oldDC and oldType for acode only when the code differs from the previous call. If the
     * seek finds nothing, the earlier dc and type remain in place while oldACode still moves to
     * the new code.
     */
    public void getACodeData(String acode)
        throws DataSetException
    {
        if(!oldACode.equals(acode))
        {
            if(Utilities.seekDataSet(acodeDataSet, "acode", acode))
            {
                acodeDataSet.getVariant("dc", variant);
                oldDC = variant.getAsInt();
                acodeDataSet.getVariant("type", variant);
                oldType = variant.getAsInt();
            }
            oldACode = acode;
        }
    }

    public void print()
    {
        try
        {
            Print print = new Print();
            print.setRwObjectFromDataSet(dataSet, false);
            print.addDefaultGlobalVar("\u5E74", year);
            print.addDefaultGlobalVar("\u6708", month);
            print.addDefaultGlobalVar("selectedCodes", selectCodes);
            // For fieldname "acode" this defines NACODE as (selectedCodes.indexOf("a")>=0?1:0), so
            // the report can test whether that column exists; a non-null dispname gets an alias
            // macro of the same value.
            if(rBField != null)
                for(int i = 0; i < rBField.length; i++)
                {
                    String fieldname = (String)rBField[i][0];
                    char f = fieldname.charAt(0);
                    print.defineMacro((new StringBuffer()).append("N").append(fieldname.toUpperCase()).toString(), (new StringBuffer()).append("(selectedCodes.indexOf(\"").append(f).append("\")>=0?1:0)").toString());
                    if(rBField[i][1] != null)
                        print.defineMacro((new StringBuffer()).append("N").append(rBField[i][1]).toString(), (new StringBuffer()).append("N").append(fieldname.toUpperCase()).toString());
                    // Column macros are only defined for shown codes; index 2 holds the bfield
                    // flags, treated as 0 when null.
                    if(selectCodes.indexOf(f) >= 0)
                        ErpPubl.definePrintCodeMacro(print, f, rBField[i][2] != null ? ((Number)rBField[i][2]).intValue() : 0, 0);
                }

            print.addRwName(0, "\u8BA1\u5212\u6570", "rmb");
            print.addRwName(0, "\u5B8C\u6210\u6570", "wcs");
            print.addRwName(0, "\u5DEE\u989D", "xcz");
            print.addRwName(0, "\u5B8C\u6210\u7387", "wcl");
            // If no report definition loads, the method returns without preparing or previewing.
            boolean b = print.loadFromDef(1, 1, "\u8BA1\u5212\u6267\u884C\u60C5\u51B5/\u8BA1\u5212\u6267\u884C\u60C5\u51B5%");
            if(!b)
                return;
            print.preparePrint();
            print.preview("\u8BA1\u5212\u6267\u884C\u60C5\u51B5\u6253\u5370");
            // Detaches the row object once the preview has been shown.
            print.setRwObject(0, null, false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace(Message.out);
        }
    }

    /**
     * Returns the two sums from the first result row. Both entries stay null when there is no row;
     * the caller maps null to zero.
     */
    private static Object[] selectSums(PreparedStatement ps)
        throws SQLException
    {
        Object sum[] = new Object[2];
        ResultSet rs = ps.executeQuery();
        try
        {
            if(rs.next())
            {
                sum[0] = rs.getObject(1);
                sum[1] = rs.getObject(2);
            }
        }
        finally
        {
            rs.close();
        }
        return sum;
    }

    public static void queryPlanData()
        throws SQLException, DataSetException
    {
        if(!ErpDialogPanel.askQueryPlanData("\u8BA1\u5212\u4E0E\u5B9E\u9645\u5BF9\u6BD4", null))
            return;
        // '_code' matches any single letter followed by "code", such as acode; the first letter
        // later serves as the field's index.
        String sqlselect = "select fieldname,dispname,flags,codelen from bfield where fieldname like '_code' order by fieldname";
        Object fieldCode[][] = JDBC.sqlSelect3(sqlselect);
        if(fieldCode == null || fieldCode.length == 0)
            return;
        String groupby = "";
        // Rows with month 0 are always excluded.
        String vouwhere = (new StringBuffer()).append("year=").append(ErpPubl.ymd[0]).append(" and month<>0").toString();
        // Option bit 0x100 switches from one month to a running total; with ymd[1]=3 the filter is
        // month=3 when clear and month<=3 when set.
        if((ErpConfig.getOtherOption() & 0x100) == 0)
            vouwhere = (new StringBuffer()).append(vouwhere).append(" and month=").append(ErpPubl.ymd[1]).toString();
        else
            vouwhere = (new StringBuffer()).append(vouwhere).append(" and month<=").append(ErpPubl.ymd[1]).toString();
        // When vouchers are kept by bcode level, rows are limited to the user's bcode patterns,
        // joined with " or ".
        if(ErpConfig.getKeepVouByBCodeLevl() > 0 && ErpConfig.curUserBCode != null && ErpConfig.curUserBCode.length() > 0)
        {
            String sql = Utilities.filterFormat(" or ", "bcode like '%0%'", null, ErpConfig.curUserBCode);
            vouwhere = (new StringBuffer()).append(vouwhere).append(" and (").append(sql).append(")").toString();
        }
        String whereStr = vouwhere;
        TableDataSet tableDataSet = new TableDataSet();
        ErpQueryPlanData table = new ErpQueryPlanData(ErpPubl.ymd[0], ErpPubl.ymd[1], fieldCode);
        table.setRwFlags(1, true);
        String s1 = "";
        for(int i = 0; i < fieldCode.length; i++)
        {
            // Letter offset, 'a' gives 0 and 'c' gives 2; bit idx of codeCheck decides whether the
            // field becomes a grouped and shown column.
            int idx = ((String)fieldCode[i][0]).charAt(0) - 97;
            if((ErpPubl.codeCheck & 1 << idx) != 0)
            {
                s1 = (new StringBuffer()).append(s1).append(((String)fieldCode[i][0]).charAt(0)).toString();
                if(groupby.length() > 0)
                    groupby = (new StringBuffer()).append(groupby).append(",").toString();
                groupby = (new StringBuffer()).append(groupby).append(fieldCode[i][0]).toString();
                tableDataSet.addColumn((String)fieldCode[i][0], 16);
                TableColumn column = new TableColumn((String)fieldCode[i][0], (String)fieldCode[i][1]);
                table.addColumn(column);
                int flags = fieldCode[i][2] instanceof Number ? ((Number)fieldCode[i][2]).intValue() : 0;
                int codelen = fieldCode[i][3] instanceof Number ? ((Number)fieldCode[i][3]).intValue() : 0;
                ErpPubl.setTableColumnProperty(null, column, flags, codelen, false, -1);
            }
            // Code filters apply even to fields that are not shown; an empty filter or "%" adds
            // nothing.
            if(ErpPubl.code[idx] == null || ErpPubl.code[idx].length() <= 0 || ErpPubl.code[idx].equals("%"))
                continue;
            String sql1 = Utilities.filterFormat(" or ", (new StringBuffer()).append(fieldCode[i][0]).append(" like '%0%'").toString(), null, ErpPubl.code[idx]);
            vouwhere = (new StringBuffer()).append(vouwhere).append(" and (").append(sql1).append(")").toString();
        }

        table.selectCodes = s1;
        ErpPubl.addColumns(tableDataSet, new String[] {
            "rmb", "wcs", "xcz", "wcl"
        }, new int[] {
            10, 10, 10, 10
        });
        table.addColumn("rmb", "\u8BA1\u5212\u6570(A)");
        table.addColumn("wcs", "\u5B8C\u6210\u6570(B)");
        table.addColumn("xcz", "\u5DEE\u989D(A-B)");
        table.addColumn("wcl", "\u5B8C\u6210\u7387(B/A*100)%");
        tableDataSet.open();
        // With groupby "acode,bcode" this yields select acode,bcode,sum(rmb) from plandata ...
        // group by acode,bcode order by acode,bcode, so sum(rmb) is column tags.length+1.
        String sql2 = (new StringBuffer()).append("select ").append(groupby).append(",sum(rmb) from plandata where ").append(vouwhere).append(" group by ").append(groupby).append(" order by ").append(groupby).toString();
        // database type 1 uses '\' for integer division, the others '/'
        String sql2_2 = (new StringBuffer()).append("select sum(rmb*((vdc+1)").append(JDBC.currentDatabaseType != 1 ? '/' : '\\').append("2)),sum(rmb*((1-vdc)").append(JDBC.currentDatabaseType != 1 ? '/' : '\\').append("2)) from ivoucher where ").append(vouwhere).toString();
        Statement stmt = null;
        ResultSet rs = null;
        PreparedStatement sumStmt = null;
        String tags[] = Utilities.splitString(groupby, ',');
        // Appends one "and tag like ?" per grouped column, in the same order that the loop below
        // binds parameters from each plandata row.
        String sql2_3 = sql2_2;
        for(int i = 0; i < tags.length; i++)
            sql2_3 = (new StringBuffer()).append(sql2_3).append(" and ").append(tags[i]).append(" like ?").toString();
        ProgressBar progressDialog = null;
        try
        {
            progressDialog = new ProgressBar("\u63D0\u53D6\u6570\u636E");
            progressDialog.setProgressText("\u6B63\u5728\u63D0\u53D6\u6570\u636E......");
            stmt = JDBC.getDefaultJdbcConnection().createStatement();
            rs = stmt.executeQuery(sql2);
            sumStmt = JDBC.getDefaultJdbcConnection().prepareStatement(sql2_3);
            String acode = null;
            // For code letters listed here a trailing % is bound, so account "1001" matches
            // "1001%" and actual sums include sub-codes.
            String codeLevlTags = Erpdata.findLevledCodeTags();
            BigDecimal b0 = (new BigDecimal(0.0D)).setScale(2);
            BigDecimal b100 = new BigDecimal(100D);
            // Each plandata row inserts one grid row, which is posted after its fields are set.
            for(; rs.next(); tableDataSet.post())
            {
                tableDataSet.insertRow(false);
                for(int i = 0; i < tags.length; i++)
                {
                    String tagValue = rs.getString(i + 1);
                    tableDataSet.setString(tags[i], tagValue);
                    // The first grouped column's value is the one passed to getACodeData.
                    if(i == 0)
                        acode = tagValue;
                    String s5 = codeLevlTags.indexOf(tags[i].charAt(0)) >= 0 ? "%" : "";
                    sumStmt.setString(i + 1, (new StringBuffer()).append(tagValue).append(s5).toString());
                }

                BigDecimal rmb = Type.toBigDecimal((Number)rs.getObject(tags.length + 1), 2);
                if(rmb == null)
                    rmb = b0;
                tableDataSet.setBigDecimal("rmb", rmb);
                table.getACodeData(acode);
                // The first sum takes rmb where (vdc+1)/2 is 1 and the second where (1-vdc)/2 is
                // 1; with vdc 1 or -1 each voucher row falls into exactly one of them.
                Object sum[] = selectSums(sumStmt);
                BigDecimal d1 = Type.toBigDecimal((Number)sum[0], 2);
                if(d1 == null)
                    d1 = b0;
                BigDecimal d2 = Type.toBigDecimal((Number)sum[1], 2);
                if(d2 == null)
                    d2 = b0;
                BigDecimal wcs;
                // Below type 4 the result is a net balance in the account's direction: dc 1 with
                // d1=500, d2=200 gives 300, and dc 0 gives -300. From type 4 upward only one side
                // is used, 500 for dc 1.
                if(table.oldType < 4)
                {
                    if(table.oldDC <= 0)
                        wcs = d2.subtract(d1);
                    else
                        wcs = d1.subtract(d2);
                }
                else
                {
                    wcs = table.oldDC <= 0 ? d2 : d1;
                }
                tableDataSet.setBigDecimal("wcs", wcs);
                tableDataSet.setBigDecimal("wcs", wcs);
                tableDataSet.setBigDecimal("xcz", rmb.subtract(wcs));
                // The rate stays unset when the plan is zero; rmb 400 and wcs 300 give 75.00.
                if(rmb.signum() != 0)
                    tableDataSet.setBigDecimal("wcl", wcs.multiply(b100).divide(rmb, 2, BigDecimal.ROUND_HALF_UP));
            }

        }
        catch(Exception ex)
        {
            // On any failure the dataset is closed and the method returns without opening a frame.
            ex.printStackTrace(Message.out);
            try{tableDataSet.close();}catch(Exception e){}
            return;
        }
        finally
        {
            if(progressDialog != null)
                progressDialog.dispose();
            // rs, stmt or sumStmt may still be null if an earlier step failed, so each close
            // swallows its own exception.
            try
            {
                rs.close();
            }
            catch(Exception e) { }
            try
            {
                stmt.close();
            }
            catch(Exception e) { }
            try
            {
                sumStmt.close();
            }
            catch(Exception e) { }
        }
        // Shows the grid over the filled dataset only after every row has been posted.
        ErpPubl.createDataSetInternalFrame("\u8BA1\u5212\u4E0E\u5B9E\u9645\u5BF9\u6BD4", table, tableDataSet, true);
    }
}
