/*
 * Grid over the fa_check records of one period (ym[0] year, ym[1] month) that turns a confirmed
 * record into an fa_card entry. Behaviour branches on FixedAssetsOtherApp.ocheckType. Codes
 * starting with 01 lead to status 2 cards edited in FixedAssetsOtherAppCardIncreaseDialogPanel;
 * other codes insert status 31 cards directly. The check toolbar button sets qzflag to 1, saves,
 * and creates the card. Row navigation enables that button only while qzflag is 0. Deletion is
 * refused while a matching card exists.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.awt.event.ActionEvent;
import java.sql.Connection;

import javax.swing.JButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.ScrollBarPanel;
import melrarix.print.Print;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

import talbevex.finance.erpdata.ErpdataDataWindow;

class FixedAssetsOtherAppCheckTable extends GridTable
{
    private final int[] ym;

    FixedAssetsOtherAppCheckTable(int[] ym)
    {
        this.ym = ym;
    }

    // Doubles single quotes so a value can sit inside an SQL string literal
    private static String escape(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Previews a report over every fa_check row of the period. Card macros are registered first,
     * and the report is loaded from a stored definition by name; if loading fails, nothing is
     * shown.
     */
    public void print()
    {
        try
        {
            Print print = new Print();
            String sql = (new StringBuffer(" select * from fa_check where year=")).append(ym[0]).append(" and month=").append(ym[1]).toString();
            print.setRwObjectFromSql(sql, "fa_check");
            FixedAssetsOtherApp.defineFacardMacro(print);
            boolean loaded = print.loadFromDef(4, 1, "\u56FA\u5B9A\u8D44\u4EA7\u76D8\u8D62\u76D8\u4E8F/\u56FA\u5B9A\u8D44\u4EA7\u76D8\u8D62\u76D8\u4E8F:%");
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
            byte status = 0;
            String action = "";
            // The status checked mirrors what the check action creates: 2 for codes starting with
            // 01, otherwise 31.
            if(FixedAssetsOtherApp.ocheckType.toString().startsWith("01"))
            {
                status = 2;
                action = "\u589E\u52A0";
            } else
            {
                status = 31;
                action = "\u51CF\u5C11";
            }
            int count = JDBC.sqlSelectInt((Connection) null, (new StringBuffer("select count(*) from fa_card where fcode='")).append(escape(fcode)).append("' and year=").append(ym[0]).append(" and month=").append(ym[1]).append(" and status=").append(status).toString());
            // A card with this fcode and status in the period blocks the delete, and a warning
            // naming the action is shown instead.
            if(count > 0)
            {
                Message.showWarningDialog("\u63D0\u793A\uFF01", (new StringBuffer("\u8BF7\u5148\u5728\u8D44\u4EA7")).append(action).append("\u4E2D\u5220\u9664\u6B64\u9879\u8BB0\u5F55").toString());
                return;
            }
            int answer = Message.showQuestionDialog("\u63D0\u793A", "\u662F\u5426\u771F\u7684\u5220\u9664\u8BE5\u8BB0\u5F55?");
            // Deletes only when the question dialog returns 0, its first option.
            if(answer == 0)
                super.deleteRow();
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    /**
     * The check button is enabled only when qzflag is 0. A failure, such as a missing button, is
     * printed and leaves the button as it was.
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
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    protected void onRowNavigated(boolean flag)
    {
        super.onRowNavigated(flag);
        // Refreshes the button after every move so it follows the new row's qzflag.
        enableButton();
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        super.actionPerformed(actionevent);
        try
        {
            // Only the check command is handled, and only after the superclass has processed the
            // event.
            if(!"check".equals(actionevent.getActionCommand()))
                return;
            // Posts the pending cell edit first so that fcode and fname reflect what was typed.
            postPendingValue();
            if(MainApp.isDebug)
                Message.out.println("begin");
            String fcode = dataSet.getString("fcode");
            String fname = dataSet.getString("fname");
            // A row without a code or name is left untouched and unmarked.
            if(fcode == null || fcode.equals(""))
                return;
            if(fname == null || fname.equals(""))
                return;
            String tcode = dataSet.getString("tcode");
            String sbcode = dataSet.getString("sbcode");
            String scode = dataSet.getString("scode");
            // The row is marked and saved before the card is created, and the button is then
            // disabled. A failure in the card step afterwards does not clear the mark.
            Utilities.setNumberToDataSetColumn(dataSet, "qzflag", new Integer(1));
            postPendingValue();
            saveChanges();
            enableButton();
            if(MainApp.isDebug)
                Message.out.println((new StringBuffer("fcode=")).append(fcode).append(",fname=").append(fname).toString());
            if(FixedAssetsOtherApp.ocheckType.toString().startsWith("01"))
            {
                // k counts status 2 cards already present for this asset and period. The dialog
                // inserts a new card when k is 0 and seeks the existing one otherwise.
                int k = JDBC.sqlSelectInt((Connection) null, (new StringBuffer("select count(*) from fa_card where fcode='")).append(escape(fcode)).append("' and year=").append(ym[0]).append(" and month=").append(ym[1]).append(" and status=2").toString());
                if(MainApp.isDebug)
                    Message.out.println((new StringBuffer("k=")).append(k).toString());
                ErpdataDataWindow dw = new ErpdataDataWindow();
                // Card table from CardSetup(3, ym), searched by fcode and shown inside a scroll
                // panel in the dialog.
                FACard rtable = FixedAssetsApp.CardSetup(3, ym);
                rtable.setFindKeys(new String[] {
                    "fcode"
                });
                DialogPanel dialogpanel = new FixedAssetsOtherAppCardIncreaseDialogPanel(this, rtable, k, dw, fcode, fname, ym);
                ScrollBarPanel scrollbarpanel = new ScrollBarPanel(rtable, 3);
                dialogpanel.add(scrollbarpanel);
                dialogpanel.showDialog("\u8D44\u4EA7\u589E\u52A0");
            } else
            {
                String ocode = "";
                // ocode is 104 for codes starting with 02, 103 for 04, and empty for any other
                // code.
                if(FixedAssetsOtherApp.ocheckType.toString().startsWith("02"))
                    ocode = "104";
                else
                if(FixedAssetsOtherApp.ocheckType.toString().startsWith("04"))
                    ocode = "103";
                String sql = " insert into fa_card (year,month,status,";
                String columns = "fcode,fname,tcode,bcode,scode,ocode) values(";
                // Writes a status 31 card from the check row, storing sbcode in the bcode column.
                // Text values pass through escape, so a name A'B is written as 'A''B'.
                sql = (new StringBuffer(String.valueOf(sql))).append(columns).append(ym[0]).append(",").append(ym[1]).append(",").append(31).append(",").append("'").append(escape(fcode)).append("'").append(",").append("'").append(escape(fname)).append("'").append(",").append("'").append(escape(tcode)).append("'").append(",").append("'").append(escape(sbcode)).append("'").append(",").append("'").append(escape(scode)).append("'").append(",").append("'").append(ocode).append("'").append(")").toString();
                if(MainApp.isDebug)
                    Message.out.println((new StringBuffer("i_sql=")).append(sql).toString());
                JDBC.executeSqlUpdate(sql);
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }

    /**
     * After fcode is edited and ocheckType does not start with 01, fills the row from the period's
     * status 1 card: name, type, department and scode. Its ovalue and tdepr go into pkyz and
     * pktdepr. Failures are printed and the row keeps what was typed.
     */
    protected void onPostEditingValue(DataSet dataset, TableColumn tablecolumn)
    {
        super.onPostEditingValue(dataset, tablecolumn);
        try
        {
            if(tablecolumn.cellId.equals("fcode") && !FixedAssetsOtherApp.ocheckType.toString().startsWith("01"))
            {
                String fcode = dataset.getString("fcode");
                String sql = "select fname,tcode,bcode,scode,ovalue,tdepr from fa_card where fcode='";
                sql = (new StringBuffer(String.valueOf(sql))).append(escape(fcode)).append("' and year=").append(ym[0]).append(" and month=").append(ym[1]).append(" and status=1").toString();
                Object[] row = JDBC.sqlSelect2((Connection) null, sql);
                Utilities.setObjectToDataSetColumn(dataset, "fname", row[0]);
                Utilities.setObjectToDataSetColumn(dataset, "tcode", row[1]);
                Utilities.setObjectToDataSetColumn(dataset, "sbcode", row[2]);
                Utilities.setObjectToDataSetColumn(dataset, "scode", row[3]);
                Utilities.setNumberToDataSetColumn(dataset, "pkyz", Type.toBigDecimal((Number)row[4], 2));
                Utilities.setNumberToDataSetColumn(dataset, "pktdepr", Type.toBigDecimal((Number)row[5], 2));
            }
        }
        catch(Exception exception)
        {
            exception.printStackTrace(Message.out);
        }
    }
}
