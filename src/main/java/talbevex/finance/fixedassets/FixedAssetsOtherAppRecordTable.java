/*
 * Runs one record grid for several fixed-asset registers, chosen by tblid. The values 222, 223,
 * 225, 226 and 227 each print from their own table. Registers 222, 226 and 227 also post the
 * current row into fa_card under their own status through a "check" action. deleteRow blocks
 * deletion while such a posted card row exists, and enableButton keeps the toolbar button and rw
 * flag 2 in step with qzflag. Year and month in ymd scope every query, and type 0 makes an edited
 * fcode fill the row with the asset's card details.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.Connection;

import javax.swing.JButton;

import melrarix.print.Print;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

class FixedAssetsOtherAppRecordTable extends RecordTable
{
    /**
     * Selects the register; print shows which table each value reads, and deleteRow and
     * actionPerformed map 222, 226 and 227 to statuses 4, 31 and 17.
     */
    private final int tblid;
    /**
     * Year at index 0 and month at index 1; both are needed by every query.
     */
    private final int[] ymd;
    /**
     * Only 0 is tested: it turns on copying asset details into the row when fcode is edited.
     */
    private final int type;

    FixedAssetsOtherAppRecordTable(int tblid, int[] ymd, int type)
    {
        this.tblid = tblid;
        this.ymd = ymd;
        this.type = type;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escape(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    public void print()
    {
        try
        {
            Print print = new Print();
            String sql = "";
            String tableName = "";
            String title = "";
            // A tblid outside the five listed leaves the SQL, table name and title as empty
            // strings, and they are passed to the printer unchanged.
            if(tblid == 222)
            {
                sql = (new StringBuffer(" select * from fa_maintain where year=")).append(ymd[0]).append(" and month=").append(ymd[1]).toString();
                tableName = "fa_maintain";
                title = "\u56FA\u5B9A\u8D44\u4EA7\u7EF4\u4FEE";
            } else
            if(tblid == 223)
            {
                sql = (new StringBuffer(" select * from fa_insurance where year=")).append(ymd[0]).append(" and month=").append(ymd[1]).toString();
                tableName = "fa_insurance";
                title = "\u56FA\u5B9A\u8D44\u4EA7\u4FDD\u9669";
            } else
            if(tblid == 225)
            {
                sql = (new StringBuffer(" select * from fa_lend where year=")).append(ymd[0]).append(" and month=").append(ymd[1]).toString();
                tableName = "fa_lend";
                title = "\u56FA\u5B9A\u8D44\u4EA7\u501F\u8FDB\u501F\u51FA";
            } else
            if(tblid == 226)
            {
                sql = (new StringBuffer(" select * from fa_reject where year=")).append(ymd[0]).append(" and month=").append(ymd[1]).toString();
                tableName = "fa_reject";
                title = "\u56FA\u5B9A\u8D44\u4EA7\u62A5\u5E9F";
            } else
            if(tblid == 227)
            {
                sql = (new StringBuffer(" select * from fa_handover where year=")).append(ymd[0]).append(" and month=").append(ymd[1]).toString();
                tableName = "fa_handover";
                title = "\u56FA\u5B9A\u8D44\u4EA7\u79FB\u52A8";
            }
            print.setRwObjectFromSql(sql, tableName);
            FixedAssetsOtherApp.defineFacardMacro(print);
            // The layout name is the title, a slash, the title again and ':%'. When it does not
            // load, nothing is previewed.
            boolean loaded = print.loadFromDef(4, 1, (new StringBuffer(String.valueOf(title))).append("/").append(title).append(":%").toString());
            if(!loaded)
                return;
            if(MainApp.isDebug)
                Message.out.println("print");
            print.preparePrint();
            print.preview(null);
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    public void deleteRow()
        throws DataSetException
    {
        try
        {
            String fcode = dataSet.getString("fcode");
            // Status stays 0 for registers without a posting step, such as 223 or 225, so the
            // count then looks for status 0 card rows of this asset and month.
            byte status = 0;
            String action = "";
            if(tblid == 222)
            {
                status = 4;
                action = "\u539F\u503C\u589E\u52A0";
            } else
            if(tblid == 226)
            {
                status = 31;
                action = "\u51CF\u5C11";
            } else
            if(tblid == 227)
            {
                status = 17;
                action = "\u90E8\u95E8\u8F6C\u79FB";
            }
            // Example: tblid 226 with fcode A1 counts fa_card rows with fcode 'A1', the open year
            // and month, and status 31. Any count above 0 shows a warning naming that step and
            // stops.
            int count = JDBC.sqlSelectInt((Connection) null, (new StringBuffer("select count(*) from fa_card where fcode='")).append(escape(fcode)).append("' and year=").append(ymd[0]).append(" and month=").append(ymd[1]).append(" and status=").append(status).toString());
            if(count > 0)
            {
                Message.showWarningDialog("\u63D0\u793A\uFF01", (new StringBuffer("\u8BF7\u5148\u5728\u8D44\u4EA7")).append(action).append("\u4E2D\u5220\u9664\u6B64\u9879\u8BB0\u5F55").toString());
                return;
            }
            int answer = Message.showQuestionDialog("\u63D0\u793A", "\u662F\u5426\u771F\u7684\u5220\u9664\u8BE5\u8BB0\u5F55?");
            // Only answer 0 deletes; any other answer keeps the row.
            if(answer == 0)
                super.deleteRow();
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    /**
     * The button is enabled only while qzflag is 0, and rw flag 2 gets the opposite value. Once a
     * posting stores qzflag 1, the button turns off and the flag is set.
     */
    private void enableButton()
    {
        try
        {
            Variant variant = new Variant();
            dataSet.getVariant("qzflag", variant);
            int qzflag = variant.getAsInt();
            boolean enabled = qzflag == 0;
            if(MainApp.isDebug)
                Message.out.println((new StringBuffer("en=")).append(enabled).toString());
            JButton jbutton = MainFrame.getAppToolBar().findButtonByActionCommand("check");
            jbutton.setEnabled(enabled);
            setRwFlags(2, !enabled);
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    protected void onRowNavigated(boolean flag)
    {
        super.onRowNavigated(flag);
        // Only the three registers that post to fa_card update the button. For 223 and 225, the
        // button and rw flag 2 are not touched on navigation.
        if(tblid == 222 || tblid == 226 || tblid == 227)
            enableButton();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        super.actionPerformed(actionevent);
        try
        {
            // Everything below runs only for the check command, after the superclass has handled
            // the event.
            if(!"check".equals(actionevent.getActionCommand()))
                return;
            // The name and code columns are read from the grid row itself, not from fa_card,
            // before any branch uses them.
            String fcode = dataSet.getString("fcode");
            String fname = dataSet.getString("fname");
            String tcode = dataSet.getString("tcode");
            String bcode = dataSet.getString("bcode");
            String scode = dataSet.getString("scode");
            boolean checked = false;
            // Posts a status 4 row that carries ovalueadd as ovalue. A null or zero amount shows a
            // warning and nothing is written.
            if(tblid == 222)
            {
                byte status = 4;
                BigDecimal bigdecimal = dataSet.getBigDecimal("ovalueadd");
                if(bigdecimal == null || bigdecimal.compareTo(new BigDecimal("0.0")) == 0)
                {
                    Message.showWarningDialog("\u63D0\u793A\uFF01", "\u8BF7\u5F55\u5165\u539F\u503C\u589E\u52A0\u91CF\uFF01");
                    return;
                }
                // Rounding mode 2 rounds toward positive infinity at four places. For example,
                // 1.23451 becomes 1.2346 and -1.23459 becomes -1.2345.
                bigdecimal = bigdecimal.setScale(4, 2);
                String insertHead = " insert into fa_card(year,month,status,";
                String columns = "fcode,fname,tcode,bcode,scode,ovalue)";
                String values = " values(";
                // The values follow the column list: year, month, 4, five quoted codes, then the
                // rounded amount unquoted.
                values = (new StringBuffer(String.valueOf(values))).append(ymd[0]).append(",").append(ymd[1]).append(",").append(4).append(",").append("'").append(escape(fcode)).append("'").append(",").append("'").append(escape(fname)).append("'").append(",").append("'").append(escape(tcode)).append("'").append(",").append("'").append(escape(bcode)).append("'").append(",").append("'").append(escape(scode)).append("'").append(",").append(bigdecimal).append(")").toString();
                String sql = (new StringBuffer(String.valueOf(insertHead))).append(columns).append(values).toString();
                if(MainApp.isDebug)
                    Message.out.println((new StringBuffer("i_sql=")).append(sql).toString());
                JDBC.executeSqlUpdate(sql);
                Utilities.setNumberToDataSetColumn(dataSet, "qzflag", new Integer(1));
                saveChanges();
                enableButton();
            }
            // Posts a status 31 row with ocode fixed to '101'. No column is required before
            // posting.
            if(tblid == 226)
            {
                byte rejectStatus = 31;
                String sql = " insert into fa_card (year,month,status,";
                String columns = "fcode,fname,tcode,bcode,scode,ocode) values(";
                sql = (new StringBuffer(String.valueOf(sql))).append(columns).append(ymd[0]).append(",").append(ymd[1]).append(",").append(31).append(",").append("'").append(escape(fcode)).append("'").append(",").append("'").append(escape(fname)).append("'").append(",").append("'").append(escape(tcode)).append("'").append(",").append("'").append(escape(bcode)).append("'").append(",").append("'").append(escape(scode)).append("'").append(",").append("'101')").toString();
                JDBC.executeSqlUpdate(sql);
                Utilities.setNumberToDataSetColumn(dataSet, "qzflag", new Integer(1));
                saveChanges();
                enableButton();
            }
            // The branches are separate ifs, but each tests a different tblid, so at most one
            // insert happens per event.
            if(tblid != 227)
                return;
            byte handoverStatus = 17;
            String drbcode = dataSet.getString("drbcode");
            // A status 17 posting needs drbcode; a null or empty value warns and stops before any
            // write.
            if(drbcode == null || drbcode.equals(""))
            {
                Message.showWarningDialog("\u63D0\u793A\uFF01", "\u8BF7\u5F55\u5165\u8C03\u5165\u90E8\u95E8\uFF01");
                return;
            }
            String sql = " insert into fa_card (year,month,status,";
            String columns = "fcode,fname,tcode,bcode,scode,wunit) values(";
            // The new card row puts drbcode in bcode and moves the row's existing bcode into
            // wunit. For example, bcode D1 with drbcode D2 posts bcode 'D2' and wunit 'D1'.
            sql = (new StringBuffer(String.valueOf(sql))).append(columns).append(ymd[0]).append(",").append(ymd[1]).append(",").append(17).append(",").append("'").append(escape(fcode)).append("'").append(",").append("'").append(escape(fname)).append("'").append(",").append("'").append(escape(tcode)).append("'").append(",").append("'").append(escape(drbcode)).append("'").append(",").append("'").append(escape(scode)).append("'").append(",").append("'").append(escape(bcode)).append("'").append(")").toString();
            JDBC.executeSqlUpdate(sql);
            // As in the other branches, qzflag becomes 1 before saving, and enableButton then
            // turns the button off.
            Utilities.setNumberToDataSetColumn(dataSet, "qzflag", new Integer(1));
            saveChanges();
            enableButton();
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    protected void onPostEditingValue(DataSet dataset, TableColumn tablecolumn)
    {
        super.onPostEditingValue(dataset, tablecolumn);
        try
        {
            // Copies twelve columns from the asset's fa_card row of this year and month. The three
            // amounts go through Type.toBigDecimal with 2, and a null amount is stored as 0.0
            // instead of staying empty.
            if(type == 0 && tablecolumn.cellId.equals("fcode"))
            {
                String fcode = dataset.getString("fcode");
                String sql = (new StringBuffer(" select fname,tcode,bcode,scode,ocode,model,location,qunit,bdate,ovalue,tdepr,nvalue from fa_card where fcode='")).append(escape(fcode)).append("' and year=").append(ymd[0]).append(" and month=").append(ymd[1]).toString();
                Object[][] rows = JDBC.sqlSelect3((Connection) null, sql);
                Utilities.setObjectToDataSetColumn(dataset, "fname", rows[0][0]);
                Utilities.setObjectToDataSetColumn(dataset, "tcode", rows[0][1]);
                Utilities.setObjectToDataSetColumn(dataset, "bcode", rows[0][2]);
                Utilities.setObjectToDataSetColumn(dataset, "scode", rows[0][3]);
                Utilities.setObjectToDataSetColumn(dataset, "ocode", rows[0][4]);
                Utilities.setObjectToDataSetColumn(dataset, "model", rows[0][5]);
                Utilities.setObjectToDataSetColumn(dataset, "location", rows[0][6]);
                Utilities.setObjectToDataSetColumn(dataset, "qunit", rows[0][7]);
                Utilities.setObjectToDataSetColumn(dataset, "bdate", rows[0][8]);
                BigDecimal ovalue = rows[0][9] != null ? Type.toBigDecimal((Number)rows[0][9], 2) : new BigDecimal("0.0");
                Utilities.setNumberToDataSetColumn(dataset, "ovalue", ovalue);
                BigDecimal tdepr = rows[0][10] != null ? Type.toBigDecimal((Number)rows[0][10], 2) : new BigDecimal("0.0");
                Utilities.setObjectToDataSetColumn(dataset, "tdepr", tdepr);
                BigDecimal nvalue = rows[0][11] != null ? Type.toBigDecimal((Number)rows[0][11], 2) : new BigDecimal("0.0");
                Utilities.setObjectToDataSetColumn(dataset, "nvalue", nvalue);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }
}
