/*
 * Extends the generic system-option dialog so that renamed captions reach the field metadata.
 * initDialog records the current texts of group 108 options 1-7 and 10 before the dialog opens.
 * responeValueChange rereads them, and for each one that differs rewrites the display names in
 * bfield, vfield, flddef and, for code fields, tbldef. When any of the six code names changes,
 * ErpConfig's combined caption string is also written to sysoptions2 group 104, entries 3 and 6.
 */
package talbevex.finance.erpa;

import java.sql.SQLException;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.SysOptionDlg;

public class ErpSysOptionDlg extends SysOptionDlg
{
    /**
     * Values captured by initDialog. responeValueChange compares against them, so it relies on
     * initDialog having run first.
     */
    String oldDCodeTitle;
    String oldECodeTitle;
    String oldQtxTitle;
    String oldRmbTitle;
    String oldHCodeTitle;
    String oldICodeTitle;
    String oldNCodeTitle;
    String oldSCodeTitle;

    public ErpSysOptionDlg(int grp)
    {
        super(grp);
    }

    /**
     * Reads vtext from sysoptions2 for the given grp and ord. A byte[] is decoded with the
     * platform default charset and the text is trimmed. A missing row, blank text or failed read
     * returns def.
     */
    public static String getStringOption(int one,int two,String def)
    {
        String ret=def;
        try
        {
            Object o=JDBC.sqlSelect1("select vtext from sysoptions2 where grp="+one+" and ord="+two);
            if (o!=null)
            {
                String rr;
                if (o instanceof byte[])
                    rr=new String((byte[])o);
                else
                    rr=(String)o;
                rr=rr.trim();
                if (rr.length()>0)
                    ret=rr;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace(Message.out);
        }
        return ret;
    }

    // 将文本中的单引号加倍，以便放入SQL字符串常量
    private static String quote(String s)
    {
        return s==null ? null : s.replace("'", "''");
    }

    protected boolean initDialog()
    {
        // 取并保存备份
        // 1. 各代码名称
        oldDCodeTitle=getStringOption(108,1,"DCODE");
        oldECodeTitle=getStringOption(108,2,"ECODE");
        oldHCodeTitle=getStringOption(108,3,"HCODE");
        oldICodeTitle=getStringOption(108,4,"ICODE");
        oldNCodeTitle=getStringOption(108,5,"NCODE");
        oldSCodeTitle=getStringOption(108,6,"SCODE");
        // 2. 附加数量和人民币
        oldQtxTitle=getStringOption(108,7,"附加数量");
        oldRmbTitle=getStringOption(108,10,"人民币");

        return super.initDialog();
    }

    /**
     * Builds the field name from the letter, e.g. 'd' gives "dcode". It sets that caption in
     * bfield, vfield, the flddef rows of tblid 27, and the tbldef table description.
     */
    private void updateParams(char c, String message) throws SQLException
    {
        String field=""+c+"code";

        String sql="update bfield set dispname = '"+quote(message)+"' where fieldname = '"+field+"'";
        JDBC.executeSqlUpdate(sql);
        sql="update vfield set dispname = '"+quote(message)+"' where fldname = '"+field+"'";
        JDBC.executeSqlUpdate(sql);

        sql="update flddef set flddisplayname = '"+quote(message)+"' where tblid = 27 and fldname = '"+field+"'";
        JDBC.executeSqlUpdate(sql);
        sql="update tbldef set tblexpl = '"+quote(message)+"' where tblname = '"+field+"'";
        JDBC.executeSqlUpdate(sql);
    }

    protected void responeValueChange()
    {
        String dCode=getStringOption(108,1,"DCODE");
        String eCode=getStringOption(108,2,"ECODE");
        String hCode=getStringOption(108,3,"HCODE");
        String iCode=getStringOption(108,4,"ICODE");
        String nCode=getStringOption(108,5,"NCODE");
        String sCode=getStringOption(108,6,"SCODE");
        String qtxTitle=getStringOption(108,7,"附加数量");
        String rmbTitle=getStringOption(108,10,"人民币");

        // All six comparisons share one try. An exception from any update skips the remaining
        // renames and the group 104 write, and is only printed.
        try
        {
            boolean updated=false;
            if (!oldDCodeTitle.equals(dCode))
            {
                updateParams('d',dCode);
                updated=true;
            }

            if (!oldECodeTitle.equals(eCode))
            {
                updateParams('e',eCode);
                updated=true;
            }

            if (!oldHCodeTitle.equals(hCode))
            {
                updateParams('h',hCode);
                updated=true;
            }

            if (!oldICodeTitle.equals(iCode))
            {
                updateParams('i',iCode);
                updated=true;
            }

            if (!oldNCodeTitle.equals(nCode))
            {
                updateParams('n',nCode);
                updated=true;
            }

            if (!oldSCodeTitle.equals(sCode))
            {
                updateParams('s',sCode);
                updated=true;
            }

            // Both entries receive the same getCodeCaptions() text, read after the renames above.
            if (updated)
            {
                JdbcUpdateRecord upd=new JdbcUpdateRecord("sysoptions2");
                Hashtable data=new Hashtable();
                String codeTitle=ErpConfig.getCodeCaptions();
                data.put("grp",new Integer(104));
                data.put("ord",new Integer(3));
                data.put("vtext",codeTitle);
                upd.updateRecord(data,true);
                data.clear();
                data.put("grp",new Integer(104));
                data.put("ord",new Integer(6));
                data.put("vtext",codeTitle);
                upd.updateRecord(data,true);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace(Message.out);
        }


        // 附加数量用户命名
        if (!oldQtxTitle.equals(qtxTitle))
        {
            try
            {
                ErpPubl.captionBalanceField[4]=qtxTitle;
                String sql="update bfield set dispname = '借方"+quote(qtxTitle)+"' where fieldname = 'qtxdebit'";
                JDBC.executeSqlUpdate(sql);
                sql="update bfield set dispname = '贷方"+quote(qtxTitle)+"' where fieldname = 'qtxcredit'";
                JDBC.executeSqlUpdate(sql);
                sql="update bfield set dispname = '"+quote(qtxTitle)+"余额' where fieldname = 'qtxbalance'";
                JDBC.executeSqlUpdate(sql);

                sql="update vfield set dispname = '"+quote(qtxTitle)+"' where fldname = 'qtx'";
                JDBC.executeSqlUpdate(sql);

                sql="update flddef set flddisplayname = '"+quote(qtxTitle)+"' where tblid = 27 and fldname = 'qtx'";
                JDBC.executeSqlUpdate(sql);
            }
            catch (Exception ex)
            {
                ex.printStackTrace(Message.out);
            }
        }
        // 人民币用户命名
        if (!oldRmbTitle.equals(rmbTitle))
        {
            try
            {
                ErpPubl.captionBalanceField[0]=rmbTitle;
                String sql="update vfield set dispname = '"+quote(rmbTitle)+"' where fldname = 'rmb'";
                JDBC.executeSqlUpdate(sql);

                sql="update flddef set flddisplayname = '"+quote(rmbTitle)+"' where tblid = 27 and fldname = 'rmb'";
                JDBC.executeSqlUpdate(sql);
            }
            catch (Exception ex)
            {
                ex.printStackTrace(Message.out);
            }
        }
    }

    /**
     * Returns true only when showDialog returns 0, using the base dialog's title text.
     */
    public static boolean setSysOptions(int grp)
    {
        ErpSysOptionDlg dlg = new ErpSysOptionDlg(grp);
        if (dlg.showDialog(dlg.szWndTitle) == 0)
            return true;

        return false;
    }
}
