/*
 * Loads a stored query definition from the q_querydef, tbldef/flddef and q_queryparm tables, shows
 * a parameter form built from it, and turns the answers into a SQL statement that QueryTableview
 * displays or prints. doQuery drives the flow: openQuerydata fills the definition fields and the
 * field list, and setDialogPanel (called through doparmDialog) builds the form. The conditions in
 * qcdt are then expanded with the form values, grouping, sort and user code clauses are added, and
 * the result is run. Almost all state sits in static fields, so every instance shares one current
 * query and each call overwrites what the last one left. With execFlags set to 1, setQueryExecdata
 * supplies the execution settings, and openQuerydata neither clears them nor reads q_queryparm.
 */
package talbevex.query;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.ScrollBarPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.tool.Day;
import talbevex.tool.DayPanel;

public class QueryDialogPanel extends DialogPanel {
    /**
     * execFlags is static, so constructing a panel resets the shared flag to 0 for every instance;
     * setExecFlags(1) therefore has to come after the constructor, not before it.
     */
    public QueryDialogPanel() {
        jList1 = null;
        execFlags = 0;
    }
    /**
     * Number of flddef rows loaded for the query's tables; set at the end of openQuerydata.
     */
    public static int fldcount = 0;
    public static int execFlags = 0;//0 do 创建查询:需数据库支持;1 do创建查询:不需要数据库支持
    /**
     * Counts of fields that match pcodename1 and pcodename2, filled by creatsqlFieldstr; doQuery
     * adds the user code restriction only when one of them is above zero.
     */
    public static int pcodefield;
    public static int pcodefield1;
    /**
     * Count of fields that match tableDate; a positive value lets setDialogPanel add the date
     * panel.
     */
    public static int vdatefield;
    /**
     * User code column names taken from tablepcode: "a,b" gives pcodename1 "a" and pcodename2 "b",
     * while an empty tablepcode gives "pcode" and "". creatsqlFieldstr later prefixes them with
     * the table name.
     */
    public static String pcodename;
    public static String pcodename1;
    public static String pcodename2;
    /**
     * Current user's values, looked up in openQuerydata when pcodeOnly is set; they feed the pcode
     * restriction and the #CURBCODE#, #CURPCODE# and #CURWCODE# placeholders.
     */
    public static String sCurUserPcode;
    public static String sCurUserBcode;
    public static String sCurUserWcode;
    
    /**
     * Fills the definition fields, field list and maps for queryID, then reads the execution row
     * numbered xh; returns false when either row is missing or any step throws. The final
     * creatsqlFieldstr call matters only for its side effects: it counts the user code and date
     * columns and qualifies their names.
     */
    public boolean openQuerydata(int queryID, int xh, boolean pcodeOnly) {
        // 初始化全部静态变量
        bMap = new HashMap();
        fMap = new HashMap();
        sMap = new HashMap();
        pMap = new HashMap();
        tMap = new HashMap();
        zMap = new HashMap();
        dMap = new HashMap();

        // With execFlags 1 these four keep the values given to setQueryExecdata.
        if (execFlags != 1) {
            name = null;
            qcdt = null;
            parm = null;
            cfld = null;
        }
        QueryDialogPanel.queryID = queryID;
        pcodefield = 0;
        pcodefield1 = 0;
        vdatefield = 0;
        QueryDialogPanel.xh = xh;

        try {
            if (pcodeOnly) { //具有pcode限制
                // A failed lookup is ignored, so the user values stay as the previous call left
                // them; only a null pcode is replaced, by "", which turns the later like pattern
                // into '%'.
                try {
                    ErpdataConfig ec = ErpdataConfig.currentConfig;
                    sCurUserPcode = JDBC.sqlSelectString("select pcode from bcode where bcode='" + ec.curUserCode + "'");
                    sCurUserBcode = ec.curUserCode;
                    sCurUserWcode = JDBC.sqlSelectString("select wcode from bcode where bcode='" + ec.curUserCode +
                                                         "'");
                } catch (Exception ex) {
                }
                if (sCurUserPcode == null)
                    sCurUserPcode = "";
            }

            Object[] selectrow = null;
            // Column positions used below: 1 name, 2 table list, 3 tableraf, 4 and 5 item texts, 6
            // date column, 7 pcode columns, 8 remark, 9 tabpcode2.
            selectrow = JDBC.sqlSelect2("select queryid,queryname,querytable,tableraf,tableitem,tablenitem," +
                                              "tabledate,tablepcode,remark,tabpcode2 from q_querydef where " +
                                              "queryid=" + queryID);
            // A missing definition is the only failure that sets creatOK and warns the user.
            if (selectrow == null) {
                Message.showWarningDialog("警告", "没有定义该类型的查询!");
                creatOK = false;
                return creatOK;
            }

            queryName = selectrow[1] != null ? selectrow[1].toString() : "";
            queryTable = selectrow[2] != null ? selectrow[2].toString() : "";
            // longText reads the long text columns; plain toString is used for the short ones.
            tableRaf = selectrow[3] != null ? QueryManager.longText(selectrow[3]) : "";
            tableItem = selectrow[4] != null ? QueryManager.longText(selectrow[4]) : "";
            tableNItem = selectrow[5] != null ? QueryManager.longText(selectrow[5]) : "";
            tableDate = selectrow[6] != null ? selectrow[6].toString() : "";
            tablepcode = selectrow[7] != null ? selectrow[7].toString() : "";
            tabpcode2 = selectrow[9] != null ? selectrow[9].toString() : "";
            remark = selectrow[8] != null ? QueryManager.longText(selectrow[8]) : "";

            // 设置pcodename变量
            pcodename = tablepcode.equals("") ? "pcode" : tablepcode;
            pcodename1 = pcodename.indexOf(',') >= 0 ?
                    pcodename.substring(0, pcodename.indexOf(',')) : pcodename;
            pcodename2 = pcodename.indexOf(',') >= 0 ?
                    pcodename.substring(pcodename.indexOf(',') + 1) : "";

            // queryTable is a comma list; each name is resolved to its tblid so one flddef query
            // can fetch all fields. For "t1,t2" with ids 5 and 9 the clause becomes " where tblid
            // = 5 or tblid = 9"; the initial " where tblid=0" survives only when the list is
            // empty.
            String[] tnames = Utilities.splitString(queryTable, ',');
            String where = " where tblid=0";

            for (int i = 0; i < tnames.length; i++) {
                if (i == 0) {
                    where = " where ";
                } else {
                    where += " or ";
                }
                int tblid = JDBC.sqlSelectInt("select tblid from tbldef where tblname='" + tnames[i] + "'");
                where += "tblid = " + tblid;
                // bMap maps tblid to table name and is handed to every flddata built below.
                bMap.put(new Integer(tblid), tnames[i]);
            }

            String sql =
                    "select tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags,flddefault,fldexpl,fldint,fldtext,fldexplref,fldhint from flddef "
                    + where + " order by tblid,fldid";

            // 取得表字段
            Object[][] fldrows = null;
            // Ordered by tblid then fldid, so fldlist keeps the table order and each table's field
            // order.
            fldrows = JDBC.sqlSelect3((Connection)null, sql);
            fldlist = new flddata[fldrows.length];

            for (int i = 0; i < fldrows.length; i++) {
                fldlist[i] = new flddata(i, fldrows[i], bMap);
                // fMap turns a field id into the qualified "table.field" text that every clause
                // doQuery builds is made from.
                fMap.put(fldlist[i].fldid,
                         new StringBuffer().append(fldlist[i].tabname).append(".").append(fldlist[i].fldcode).toString());
            }
            fldcount = fldrows.length;
            if (execFlags != 1)
                if (!getQueryExecdata(queryID, xh)) //读取执行查询配置数据
                    return false;
            // 创建sql语句
            creatsqlFieldstr(qsum, "");
        } catch (Exception ex) {
            // Any exception, including a failed q_queryparm read, ends here with false.
            ex.printStackTrace(Message.out);
            return false;
        }
        return true;
    }

    /**
     * Stored in a static field, so it affects every panel until the next constructor call resets
     * it.
     */
    public void setExecFlags(int _execFlags) {
        execFlags = _execFlags;
    }

    /**
     * Takes the q_queryparm values directly, for use with execFlags 1. _gs holds the display
     * condition and the total condition, separated by the character with code point 0xff5c; a
     * missing second part becomes a single space. When the split yields null, gs and gs2 keep
     * their old values.
     */
    public boolean setQueryExecdata(String _name, String _qsum, String _outs, String _qfld, String _gfld,
                                    String _cfld, String _qcdt, String _parm, String _gs) throws SQLException{
        name = _name;
        qsum = _qsum;
        outs = _outs;
        qfld = _qfld;
        gfld = _gfld;
        cfld = _cfld;
        qcdt = _qcdt;
        parm = _parm;
        String[] sss = Utilities.splitString(_gs, (char)0xff5c);
        if (sss != null) {
            gs = sss[0];
            gs2 = (sss.length > 1 && sss[1] != null) ? sss[1] : " ";
        }

        return true;
    }

    /**
     * Reads the execution row (queryid, qid = xh) from q_queryparm into the static settings;
     * returns false when there is no such row, leaving them unchanged. Column 10 is split the same
     * way as _gs in setQueryExecdata.
     */
    private boolean getQueryExecdata(int queryID, int xh) throws java.sql.SQLException{
        String sql="select queryid,qid,queryname,qsum,outs,qfld,gfld,cfld,qcdt,parm,gs,options,remark from q_queryparm" +
                " where queryid="+queryID+" and qid="+xh;
        Object[]row = JDBC.sqlSelect2(sql);
        if(row==null) return false;
        name = row[2]!=null ? row[2].toString() : "";
        qsum = row[3]!=null ? row[3].toString() : "";
        outs = row[4]!=null ? row[4].toString() : "";
        qfld = row[5]!=null ? QueryManager.longText(row[5]).trim() : "";
        gfld = row[6]!=null ? QueryManager.longText(row[6]).trim() : "";
        cfld = row[7]!=null ? QueryManager.longText(row[7]).trim() : "";
        qcdt = row[8]!=null ? QueryManager.longText(row[8]).trim() : "";
        parm = row[9]!=null ? QueryManager.longText(row[9]).trim() : "";
        gs = row[10]!=null ? QueryManager.longText(row[10]).trim() : "";
        //解析gs
        String[] sss = Utilities.splitString(gs, (char)0xff5c);
        gs = sss[0];//确定显示条件
        gs2 = (sss.length > 1 && sss[1] != null) ? sss[1] : " ";//总计条件
        return true;
    }


    /**
     * Builds the parameter form from parm, one label and one input per non-empty ';' entry, then
     * adds the sort list and, when needed, the date panel; returns false when parm is null or
     * blank. Each entry reads "xh,label,type,default", and any further commas stay part of the
     * default. The arrays are sized by the entry count, but parmcount counts only non-empty
     * entries, so doQuery and isOk use parmcount as the bound.
     */
    public boolean setDialogPanel(String tj, int[] orderTypeLevLen) {
        boolean TL = false;
        boolean bb = false;
        int iw = 0;
        int ih = 0;
        parmcount = 0;
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        setLayout(gridBagLayout1);
        try {
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            gridBagConstraints.weightx = 1;
            gridBagConstraints.weighty = 0;
            if (parm != null && parm.trim().length()>0){
                String[] parmss=Utilities.splitString(parm,';');//分块:多个参数
                jLabel = new JLabel[parmss.length];
                jTextField = new JTextField[parmss.length];
                jTextFieldA = new JTextFieldA[parmss.length];
                jComboBox = new JComboBox[parmss.length];
                jpanel=new JPanel[parmss.length];
                jbutton=new JButton[parmss.length];
                jbuttonsql=new String[parmss.length];
                jParmTyle=new int[parmss.length];
                jParmType=new int[parmss.length];
                jParmXh=new String[parmss.length];
                for (int p = 0; p < parmss.length; p++) {
                    if (parmss[p].length() > 0) {
                        String fldname = "";
                        String dflttype = "";
                        String dfltvalue = "";
                        String[] sss = Utilities.splitString(parmss[p],',');//分子块
                        dflttype = sss[2].toString();//类型描述
                        // Joins fields 3 onward back together with commas, since a default may
                        // itself be SQL text or a list containing commas.
                        for (int q = 3; q < sss.length; q++)
                            dfltvalue += (q != 3 ? "," : "") + sss[q].toString();//参数描述
                        //参数替换宏
                        dfltvalue = dfltvalue.trim();
                        // Built-in names stand for lookup queries. The list forms select code and
                        // name; the short forms add shortcode, which gives three columns and
                        // therefore a lookup button below instead of a preloaded combo box.
                        if (dfltvalue.equals("部门列表"))
                            dfltvalue = "select bcode,bname from bcode where bcode>' ' order by bcode";
                        else if (dfltvalue.equals("客户列表"))
                            dfltvalue = "select ccode,cname from ccode where ccode>' ' order by ccode";
                        else if (dfltvalue.equals("商品列表"))
                            dfltvalue ="select gcode,gname from gcode where gcode>' ' order by gcode";
                        else if (dfltvalue.equals("科目列表"))
                            dfltvalue ="select acode,aname from acode where acode>' ' order by acode";
                        else if (dfltvalue.equals("部门"))
                            dfltvalue = "select bcode,bname,shortcode from bcode where bcode>' ' order by bcode";
                        else if (dfltvalue.equals("客户"))
                            dfltvalue = "select ccode,cname,shortcode from ccode where ccode>' ' order by ccode";
                        else if (dfltvalue.equals("商品"))
                            dfltvalue ="select gcode,gname,shortcode from gcode where gcode>' ' order by gcode";
                        else if (dfltvalue.equals("科目"))
                            dfltvalue ="select acode,aname,shortcode from acode where acode>' ' order by acode";
                        // Applies the q_querymap rows of type 2, then the current user
                        // placeholders, to the default.
                        dfltvalue = replaceMapstring(2, dfltvalue);

                        int ix,iy;
                        // Grid placement: up to 6 parameters take one label/input column, up to 11
                        // take two pairs per row, and more take three. With 8 parameters, the
                        // sixth (parmcount 5) lands at ix 2, iy 2. iw is the column after the last
                        // pair, where the sort list goes, and ih is its row span.
                        if (parmss.length<=6){
                            ix = 0;
                            iy = parmcount;
                            iw = 2;
                            ih = parmss.length-1;
                        }else if (parmss.length<=11){
                            ix = parmcount%2*2;
                            iy = parmcount/2;
                            iw = 4;
                            ih = (parmss.length-1)*2;
                        }else{
                            ix = parmcount%3*2;
                            iy = parmcount/3;
                            iw = 6;
                            ih = (parmss.length-1)*3;
                        }
                        jLabel[parmcount] = new JLabel(sss[1].toString());
                        JPanel panel =  new JPanel();
                        jParmXh[parmcount] = sss[0].toString().trim();

                        add(jLabel[parmcount],gridBagConstraints,ix,iy,1,1);

                        // An empty default gives a plain text field; the key listener is attached
                        // only on this path.
                        if (dfltvalue.trim().equals("") && !dflttype.equals("DATE")) {
                            jTextField[parmcount] = new JTextField(10);
                            jTextField[parmcount].addKeyListener(new QueryDialogPanelOkStateKeyListener(this));
                            if (dflttype.equals("NUMERIC"))
                                jTextField[parmcount].setHorizontalAlignment(jTextField[parmcount].
                                        RIGHT);
                            jComboBox[parmcount] = null;
                            jParmTyle[parmcount]=0;
                            // Type codes kept for doQuery and isOk: 3 DICT, 2 NUMERIC, 1 DATE, 0
                            // anything else.
                            jParmType[parmcount] = dflttype.equals("DICT")?3:dflttype.equals("NUMERIC") ? 2 : dflttype.equals(
                                    "DATE") ? 1 : 0;
                            add(jTextField[parmcount],gridBagConstraints,ix+1,iy,1,1);
                            parmcount++;
                            continue;
                        } else if (dflttype.equals("DATE")) {
                            Day day = new Day();
                            // A default with a sign shifts the date. After a '+' the digits
                            // following it are parsed; otherwise parsing starts at the '-' so the
                            // sign is kept. "+5" gives advance(5) and "-3" gives advance(-3).
                            if(dfltvalue.indexOf('+')>=0 || dfltvalue.indexOf('-')>=0){
                                int days=Integer.parseInt(dfltvalue.substring(dfltvalue.indexOf(dfltvalue.indexOf('+')<0 ? '-' : '+')+(dfltvalue.indexOf('+')<0 ? 0 : 1)));
                                day.advance(days);
                            }
                            DayPanel dayPanel = new DayPanel(day.toString());
                            jTextFieldA[parmcount] = new JTextFieldA(dayPanel);
                            // A default containing "空" or "null" leaves the date empty, so doQuery
                            // skips the parameter.
                            if(dfltvalue.indexOf("空")>=0 || dfltvalue.indexOf("null")>=0)
                                jTextFieldA[parmcount].setText("");
                            else
                                jTextFieldA[parmcount].setText(day.toString());

                            jTextFieldA[parmcount].addFocusListener(Validator);
                            jTextFieldA[parmcount].setHorizontalAlignment(
                                    jTextField[parmcount].CENTER);
                            jTextField[parmcount] = null;
                            jComboBox[parmcount] = null;
                            // 3 tells doQuery to read this value from jTextFieldA.
                            jParmTyle[parmcount]=3;
                            jParmType[parmcount] = 1;
                            add(jTextFieldA[parmcount],gridBagConstraints,ix+1,iy,1,1);
                            parmcount++;
                            continue;
                        }

                        Vector qfield = new Vector();

                        Object[][] codes2 = null;
                        int mLenSize = 0; //组合框宽度,当字符大于12个时,构件框宽度变成200
                        int xmsg=0;
                        // For an SQL default, the commas in the select list are counted. One or
                        // two columns (xmsg below 2) are loaded at once into the combo box as
                        // "code:name" items. Three or more columns get a text field with a lookup
                        // button instead, e.g. "select bcode,bname,shortcode from bcode ..." gives
                        // xmsg 2.
                        if (dfltvalue.toLowerCase().indexOf("select ") >= 0) {
                            String fds=dfltvalue.substring(dfltvalue.indexOf("select ")+7,dfltvalue.indexOf(" from"));
                            int nx=0;
                            while(true){
                                nx=fds.indexOf(',',nx);
                                if(nx<0) break;
                                xmsg++;
                                nx++;
                            }
                            try {
                                if(xmsg<2){
                                    codes2=JDBC.sqlSelect3(dfltvalue);
                                    for(int i=0;i<codes2.length;i++){
                                        // A missing code becomes " ", and the ":name" part is
                                        // added only when a second column is present and non-null.
                                        String cc = ((codes2[i][0]!=null?codes2[i][0].toString():" ")+(codes2[i].length>=2 && codes2[i][1]!=null?":"+codes2[i][1].toString().trim():""));
                                        qfield.add(cc);
                                        if(cc.length() > mLenSize) mLenSize =  cc.length();
                                    }
                                }
                            } catch (Exception ex) {
                                // A failing query is only logged; the combo box then holds just
                                // the blank item.
                                Message.out.println("参数"+parmcount+"辅助输入定义错误!\n"+dfltvalue);
                            }
                        } else { //程序中定义的query
                            // Any other default is a literal list, split into code/description
                            // pairs.
                            String[][] dfltvalues = QueryManager.
                                    splitString2(dfltvalue, 2, '$', ',');
                            if (dflttype.equals("DICT")) dMap.clear();
                            for (int i = 0; i < dfltvalues.length; i++) {
                                // For DICT, dMap maps "queryID.xh.code" to the trimmed
                                // description, which doQuery later inserts in place of the
                                // selected code; the list itself shows only the code.
                                if (dflttype.equals("DICT")) {
                                    String ss = dfltvalues[i][0];
                                    dMap.put(new StringBuffer().append(queryID)
                                             .append(".").append(xh).append(".").append(
                                                     dfltvalues[i][0]).toString(),
                                             dfltvalues[i][1] == null ? "" : dfltvalues[i][1].trim());
                                    qfield.add(ss);
                                    if(ss.length() > mLenSize) mLenSize =  ss.length();
                                } else {
                                    // Non-DICT items show "code:description"; doQuery cuts at ':'
                                    // and keeps only the code.
                                    String ss = dfltvalues[i][0]+(dfltvalues[i][1] == null ? "" :":"+dfltvalues[i][1].trim());
                                    qfield.add(ss);
                                    if(ss.length() > mLenSize) mLenSize =  ss.length();
                                }
                            }
                        }
                        //组合框
                        if(xmsg>1){ //加入按钮
                            // The action command carries the parameter index, so ButtonListen can
                            // find the field and the stored SQL.
                            jTextField[parmcount] = new JTextField(10);
                            ImageIcon close = Utilities.createImageIconFromResource("res/s_button.jpg");
                            jbutton[parmcount]=new JButton(close);
                            jbutton[parmcount].setActionCommand(new StringBuffer().append(parmcount).toString());
                            jbutton[parmcount].setPreferredSize(new java.awt.Dimension(30,26));
                            jbuttonsql[parmcount]=dfltvalue;
                            jpanel[parmcount] = new JPanel(new GridBagLayout());
                            jpanel[parmcount].add(jTextField[parmcount],new GridBagConstraints(0, 0, 1, 1, 6, 1,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                            jpanel[parmcount].add(jbutton[parmcount],new GridBagConstraints(1, 0, 1, 1, 1, 1,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                            jComboBox[parmcount] = null;
                            jParmTyle[parmcount]=0;
                            jbutton[parmcount].addActionListener(buttonListen);
                            add(jpanel[parmcount],gridBagConstraints,ix+1,iy,1,1);
                        }
                        else if (dflttype.equals("NUMERIC") && dfltvalue.indexOf(';')<0 && dfltvalue.indexOf(',')<0) {
                            jComboBox[parmcount] = null;
                            jParmTyle[parmcount]=0;
                            jTextField[parmcount] = new JTextField(10);
                            jTextField[parmcount].setHorizontalAlignment(jTextField[parmcount].
                                    RIGHT);
                            jTextField[parmcount].setText(dfltvalue);
                            add(jTextField[parmcount],gridBagConstraints,ix+1,iy,1,1);
                        } else{
                            // The blank first item is selected, so an untouched combo box yields
                            // an empty value and doQuery leaves that parameter out.
                            jComboBox[parmcount] = new JComboBox(qfield);
                            jComboBox[parmcount].insertItemAt("",0);
                            jComboBox[parmcount].setSelectedIndex(0);
                            jParmTyle[parmcount]=1;
                            jTextField[parmcount] = null;
                            if(mLenSize > 12)
                                jComboBox[parmcount].setPreferredSize(new Dimension(200,28));
                            add(jComboBox[parmcount],gridBagConstraints,ix+1,iy,1,1);
                        }
                        jParmType[parmcount] = dflttype.equals("DICT")?3:dflttype.equals("NUMERIC") ? 2 : dflttype.equals(
                                "DATE") ? 1 : 0;
                        parmcount++;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Errors while building controls are logged, and the method still goes on to the sort
            // list and returns true.
            ex.printStackTrace(Message.out);
        }
        // The sort list is filled from cfld and shown only when cfld is non-blank, spanning ih
        // rows in column iw.
        jList1 = new QueryDialogPanelOrderFieldList(this);
        jList1.setUseSorticon(true);
        jList1.setBorder(BorderFactory.createLoweredBevelBorder());
        if (addListdata(cfld, jList1,2)){
            jList1.setPreferredSize(new Dimension(130,120));
            ScrollBarPanel scrollPanel = new ScrollBarPanel(jList1,3);
            scrollPanel.setBorder(BorderFactory.createTitledBorder("排序"));
            gridBagConstraints.weightx = 0.0;
            gridBagConstraints.weighty = 0.0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(4, 4, 4, 4);
            gridBagConstraints.anchor = GridBagConstraints.CENTER;
            add(scrollPanel, gridBagConstraints,iw,0,1,ih);
        }

        // The date panel appears only when all three orderTypeLevLen values are zero or less and a
        // date column exists (vdatefield, from creatsqlFieldstr). It uses DialogPanel.dateValue,
        // which doQuery reads for the 当前日期, 本年, 本月 and 本日 macros. orderTypeLevLen needs at least
        // three elements.
        if(orderTypeLevLen[0]<=0 && orderTypeLevLen[1]<=0 && orderTypeLevLen[2]<=0 && vdatefield>0){//日期时间条件
            JPanel jdatetimePIC = new JPanel();
            tfYearMonthDay = new JTextFieldA[3];
            jdatetimePIC=createDatePanel(null,tfYearMonthDay,7,dateValue,0,0,0,0,0,0);
            gridBagConstraints.fill =  GridBagConstraints.NONE;
            add(jdatetimePIC,gridBagConstraints,0,ih+1,iw+1,1);
        }

        return true;
    }
    void orderitem_ValueChanged(CheckBoxAndLabel comp) {
    }
    /**
     * Adds each ';' entry of ss as a checked item, with the same text used twice; returns false
     * for a blank string.
     */
    private boolean addListdata(String ss, QueryDragList jListd) {
        try {
            if(ss.trim().length()<=0) return false;
            jListd.removeAllItem();
            String[] dataOrder = Utilities.splitString(ss, ';');
            for (int i = 0; i < dataOrder.length; i++) {
                jListd.addElement(true, dataOrder[i], dataOrder[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
        return true;
    }

    /**
     * Fills the sort list from cfld entries of the form "fldid:name,dir" and records each one in
     * sMap. For "3.5:金额,2" it stores sMap "3.5" -> "金额,2" and adds a checked item with texts
     * "3:金额" and "3.5:金额", key "3.5" and value 2. doQuery treats 2 as descending and anything else
     * as ascending. An entry that fails to parse stops the loop but keeps the earlier items, and
     * the method still returns true.
     */
    private boolean addListdata(String dataOrder, QueryDragList jList,int iType) {
        try {
            if(dataOrder !=null && dataOrder.trim().length()<=0) return false;
            String[] dataOrders = Utilities.splitString(dataOrder, ';');
            for (int i = 0; i < dataOrders.length; i++) {
                String[] dataOrdera = Utilities.splitString(dataOrders[i], ':');
                int vai=Integer.parseInt(dataOrdera[1].substring(dataOrdera[1].indexOf(',')+1));
                sMap.put(dataOrdera[0], dataOrdera[1]);
                String sVal=dataOrdera[0]+":"+dataOrdera[1].substring(0,dataOrdera[1].indexOf(','));
                String sVal2=dataOrdera[0].substring(0,dataOrdera[0].indexOf('.'))+":"+dataOrdera[1].substring(0,dataOrdera[1].indexOf(','));
                jList.addElement( new CheckBoxAndLabel(true, sVal2, sVal, dataOrdera[0],vai, null));
            }
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
        return true;
    }

    /**
     * Writes position and span into the shared constraints before each add. Fill, insets and
     * weights are not reset, so they carry over from whatever the caller last set.
     */
    private void add(Component c, GridBagConstraints g, int x, int y, int w,
                     int h) {
        g.gridx = x;
        g.gridy = y;
        g.gridwidth = w;
        g.gridheight = h;
        add(c, g);
    }

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Set only to false, when the definition is missing.
     */
    static boolean creatOK;
    public String queryName;
    public String queryTable;
    public String tableRaf;
    public String tableItem;
    public String tableNItem;
    public String tableDate;
    public String tablepcode;
    public String remark;
    public String tabpcode2;
    /**
     * Field metadata for all tables of the current query, in flddef order.
     */
    public static flddata[] fldlist;
    /**
     * bMap: tblid to table name; fMap: field id to "table.field"; sMap: sort field id to
     * "name,dir" from cfld.
     */
    public static HashMap bMap;
    public static HashMap fMap;
    public static HashMap sMap;
    /**
     * Number of parameter controls actually built; this is the bound for the parameter arrays.
     */
    public static int parmcount = 0;
    public static int queryID;
    public static int xh;

    /**
     * Year/month/day fields of the optional date panel.
     */
    public static JTextField[] tfYearMonthDay = null;
    public static JLabel[] jLabel;
    public static JTextField[] jTextField;
    public static JTextFieldA[] jTextFieldA;
    public static JComboBox[] jComboBox;
    public static JPanel[] jpanel;
    public static JButton[] jbutton;
    public static String[] jbuttonsql;
    /**
     * Also 3, for a date field read from jTextFieldA.
     */
    public static int[] jParmTyle;//=0,String;=1,Vector;
    /**
     * The codes actually stored are 0 plain, 1 date, 2 numeric and 3 DICT.
     */
    public static int[] jParmType;//=Date,=NUMERIC,=STRING
    /**
     * Parameter number from each entry; doQuery stores the value under "^" plus this number.
     */
    public static String[] jParmXh;
    public static HashMap pMap;
    public static HashMap tMap;
    public static HashMap zMap;
    public static HashMap dMap;
    /**
     * Joiner placed between conditions, set only by an "AndOr" entry in qcdt; because it is
     * static, it keeps the last query's value when qcdt has no such entry.
     */
    public static String AndOr;
    ExitValidator Validator = new ExitValidator(this);
    ButtonListen buttonListen=new ButtonListen();

    static class ExitValidator extends FocusAdapter implements ActionListener {
        final QueryDialogPanel owner;

        public void actionPerformed(ActionEvent e) {
            validate((TextField) e.getSource());
        }

        public void focuslost(FocusEvent e) {
            validate((TextField) e.getSource());
        }

        /**
         * Parses the text as an integer; on failure the field takes focus back with its text
         * selected, so the user can retype it.
         */
        private void validate(TextField source) {
            try {
                Integer.parseInt(source.getText());
            } catch (NumberFormatException ex) {
                source.requestFocus();
                source.selectAll();
            }
        }

        ExitValidator(QueryDialogPanel _owner) {
            owner = _owner;
        }
    }
    /**
     * Handles the lookup buttons of three-column SQL parameters.
     */
    class ButtonListen implements ActionListener{
        public void actionPerformed(ActionEvent e){
            try{
                // A button's action command is its parameter index, so only the matching entry
                // runs.
                for(int i=0;i<parmcount;i++){
                    if(e.getActionCommand().equals(new StringBuffer().append(i).toString())){
                        // Select-list column names: the first is passed as the code column, the
                        // second as the name, and a third if present.
                        String fds=jbuttonsql[i].substring(jbuttonsql[i].indexOf("select ")+7,jbuttonsql[i].indexOf(" from"));
                        String[] fdss=Utilities.splitString(fds,',');
                        SelectCodeDialog dlg = new SelectCodeDialog(jbuttonsql[i]);
                        //tblname
                        String tname = jbuttonsql[i].substring(jbuttonsql[i].indexOf("from ")+5).toString();
                        tname=(tname.indexOf(' ')<=0 ? tname : tname.substring(0,tname.indexOf(' ')));
                        tname=tname.trim();
                        int tblid=JDBC.sqlSelectInt("select tblid from tbldef where tblname='"+tname+"'");
                        dlg.setLvlLenBytablid(tblid);
                        dlg.setParam(fdss[0],fdss[1],(fdss.length<=2 ? null : fdss[2]),777,jLabel[i].getText());
                        // The current text minus its last character is passed as the starting
                        // code. A non-empty result replaces the field text; a null or empty result
                        // leaves it unchanged.
                        String pcode=jTextField[i].getText();
                        pcode=dlg.getSelectCode((pcode.length()<=0 ? "" : pcode.substring(0,pcode.length()-1)));
                        if(pcode!=null && !pcode.equals("")) jTextField[i].setText(pcode);
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace(Message.out);
            }
        }
    }

    /**
     * Sort list of the last built form; doQuery prefers it over cfld whenever it is not null.
     */
    public static QueryDragList jList1=null;

    /**
     * The execution settings (name through outs) come from q_queryparm or setQueryExecdata; tj, px
     * and fz hold the WHERE, ORDER BY and GROUP BY texts that doQuery builds.
     */
    public static String name;
    public static String qcdt;
    public static String parm;
    public static String cfld;
    public static String gs;
    public static String gs2;
    public static String qfld;
    public static String gfld;
    public static String qsum;
    public static String outs;
    public static String tj;
    public static String px;
    public static String fz;

    /**
     * Returns a select list for the field list and, as a side effect, counts and qualifies the
     * user code and date columns. With qsum "汇总" it starts from gfld and adds only grouped or
     * totalled fields, writing totals as "sum(t.f) as f": gfld "t.a" plus a totalled t.b gives
     * "t.a, sum(t.b) as b". Otherwise it lists every field, e.g. "t.a,t.b".
     */
    public String creatsqlFieldstr(String qsum, String gfld) {
        String str = "";
        if (qsum != null && qsum.equals("汇总")) {
            str += gfld;
            for (int i = 0; i < fldlist.length; i++) {
                String fdname=(fldlist[i].tabname != null ?
                               fldlist[i].tabname + ".":"")+fldlist[i].fldcode;
                // A field counts when its qualified name equals the stored name, or when its bare
                // code does; in the second case the stored name gets the table prefix, so a later
                // call matches it by the qualified form.
                if(fdname.equals(pcodename1)) pcodefield++;
                if(fldlist[i].fldcode.equals(pcodename1)){
                    pcodefield++;
                    pcodename1=(fldlist[i].tabname != null ?
                               fldlist[i].tabname + ".":"")+pcodename1;
                }
                if(fdname.equals(pcodename2)) pcodefield1++;
                if(fldlist[i].fldcode.equals(pcodename2)){
                    pcodefield1++;
                    pcodename2=(fldlist[i].tabname != null ?
                               fldlist[i].tabname + ".":"")+pcodename2;
                }
                if (fldlist[i].bGroup || fldlist[i].bTotal)
                    str += (!str.equals("") ? "," : "") +
                            (fldlist[i].bTotal ? " sum(" : "") +
                            (fldlist[i].tabname != null ?
                             fldlist[i].tabname + ".":"") +
                            fldlist[i].fldcode + (fldlist[i].bTotal ?
                            ") as " + fldlist[i].fldcode : "");

                // The date column is counted and qualified the same way, and vdatefield reports
                // the result to setDialogPanel.
                if(fdname.equals(tableDate)) vdatefield++;
                if(fldlist[i].fldcode.equals(tableDate)){
                    vdatefield++;
                    tableDate=(fldlist[i].tabname != null ?  fldlist[i].tabname + ".":"")+tableDate;
                }
            }
            return str;
        } else {
            for (int i = 0; i < fldlist.length; i++) {
                String fdname=(fldlist[i].tabname != null ?
                               fldlist[i].tabname + ".":"")+fldlist[i].fldcode;
                if(fdname.equals(pcodename)) pcodefield++;
                if(fldlist[i].fldcode.equals(pcodename1)){
                    pcodefield++;
                    pcodename1=(fldlist[i].tabname != null ?
                               fldlist[i].tabname + ".":"")+pcodename1;
                }
                if(fdname.equals(pcodename2)) pcodefield1++;
                if(fldlist[i].fldcode.equals(pcodename2)){
                    pcodefield1++;
                    pcodename2=(fldlist[i].tabname != null ?
                               fldlist[i].tabname + ".":"")+pcodename2;
                }
                // Every field joins the list, with a comma before all but the first.
                str += (i != 0 ? "," : "") +
                        (fldlist[i].tabname != null ? fldlist[i].tabname + ".":"") +
                        fldlist[i].fldcode;
                if(fdname.equals(tableDate)) vdatefield++;
                if(fldlist[i].fldcode.equals(tableDate)){
                    vdatefield++;
                    tableDate=(fldlist[i].tabname != null ?  fldlist[i].tabname + ".":"")+tableDate;
                }
            }
            return str;
        }
    }

    /**
     * Shows the form built by setDialogPanel and returns false only when the dialog closes with a
     * non-zero result; when there are no parameters it returns true without showing anything.
     */
    public boolean doparmDialog(QueryDialogPanel qDlg,String tj,int[] orderTypeLevLen) {
        boolean qryOK=qDlg.setDialogPanel(tj, orderTypeLevLen);
        if(qryOK){
             if (qDlg.showDialog("查询参数:"+qDlg.queryName)!=0)
                 return false;
         }else
             return true;
        return true;
    }

    /**
     * Short form: screen output (outstyle 0) with the user code restriction on.
     */
    public static boolean doQuery(int queryID,int xh,String levlen,String orderType){
        return doQuery(queryID,xh,0,true,levlen,orderType);
    }
    /**
     * Parses levlen "2,2,3" into {2,2,3}; at most three values fit. orderType becomes preset
     * parameter values: "5:abc" maps "^5" to "abc", and an entry without ':' is keyed by its
     * position, so "5:abc,def" also maps "^1" to "def". A non-null map makes doQuery skip the
     * form.
     */
    public static boolean doQuery(int queryID,int xh,int outstyle,boolean pcodeOnly,String levlen,String orderType){
        String[] levlens=Utilities.splitString(levlen,',');
        int[] levlen0=new int[3];
        for(int i=0;i<levlens.length;i++)
            levlen0[i]=Integer.parseInt(levlens[i]);
        levlens=Utilities.splitString(orderType,',');
        HashMap hmOrderTpyes = new  HashMap();
        for(int i=0;i<levlens.length;i++){
            int izb=levlens[i].indexOf(':');
            if(izb>0)
                hmOrderTpyes.put("^"+levlens[i].substring(0,izb),levlens[i].substring(izb+1));
            else
                hmOrderTpyes.put("^"+i,levlens[i].substring(izb+1));
        }
        return doQuery(queryID,xh,outstyle,pcodeOnly,levlen0,hmOrderTpyes);
    }
    /**
     * Presets passed as orderType replace pMap, and no dialog is shown.
     */
    public static boolean doQuery(int queryID,int xh,int outstyle,boolean pcodeOnly,int[] orderTypeLevLen,HashMap orderType){
        QueryDialogPanel dlg = new QueryDialogPanel();
        return dlg.doQuery(null, queryID, xh, outstyle, pcodeOnly, orderTypeLevLen, orderType);
    }
    /**
     * No presets are given, so the parameter form is shown.
     */
    public static boolean doQuery(int queryID,int xh,int outstyle,boolean pcodeOnly,int[] orderTypeLevLen){
        QueryDialogPanel dlg = new QueryDialogPanel();
        return dlg.doQuery(null, queryID, xh, outstyle, pcodeOnly, orderTypeLevLen, null);
    }
    
    /**
     * Builds and runs the query. Returns false when loading fails, the output style is not
     * allowed, the form is cancelled or a numeric entry does not parse, and true otherwise, even
     * when running the query throws. dlg, or this when it is null, is the panel whose form is
     * shown.
     */
    public boolean doQuery(QueryDialogPanel dlg, int queryID, int xh, int outstyle, boolean pcodeOnly, int[] orderTypeLevLen, HashMap orderType){
        if(dlg == null)
            dlg = this;
        if (!openQuerydata(queryID, xh, pcodeOnly)) {
            Message.out.println("查询打开数据错误,一般为没有该通用查询!");
            return false;
        } else { //确定查询种类
            // outs limits the output: "打印" refuses screen output (outstyle 0) and "显示" refuses
            // printing (outstyle 1).
            if (outstyle == 0 && outs != null && outs.equals("打印")) {
                Message.showErrorDialog("错误", "查询只允许打印!");
                return false;
            }
            if (outstyle == 1 && outs != null && outs.equals("显示")) {
                Message.showErrorDialog("错误", "查询只允许显示!");
                return false;
            }
        }
        Object selects = null;
        Object select = null;
        tj = "";
        px = "";
        HashMap hmNotRepalce=new  HashMap();
        // Each qcdt entry is "name,fieldid:label,op,value", or "AndOr,并且" for the joiner, where
        // any other word gives or. For field "3.5" mapped to "t.name", op "like" and value "^1" on
        // a VARCHAR field, the condition becomes "t.name like '^1%'" and is stored in tMap as
        // "@name".
        if (qcdt.trim().length() > 0) {
            String[] sss = Utilities.splitString(qcdt, ';'); //分块:多个查询条件qcdt
            String[] parms = new String[sss.length];
            for (int p = 0; p < sss.length; p++) {
                if (sss[p].length() > 0) {
                    String td, dfltvalue, name, et;
                    td = dfltvalue = name = et = "";
                    String[] sss1 = Utilities.splitString(sss[p],',');
                    if (sss1[0].toString().equals("AndOr")) { //多个查询条件之间的关系
                        AndOr = (!sss1[1].toString().equals("并且") ? " or " :
                                 " and ");
                        continue;
                    } else { //条件
                        //取得条件字段描述
                        String fldexpr = "";
                        String fields = "";
                        name = sss1[0] != null ? sss1[0].toString() : "";
                        if (sss1.length > 1)
                            fields = sss1[1] != null ? sss1[1].toString() : "";
                        // An empty field part becomes ":", so the cut before ':' still works and
                        // yields an empty key.
                        fields = fields.equals("") ? ":" : fields;
                        if (sss1.length > 2)
                            et = sss1[2] != null ? sss1[2].toString() : "";
                        for (int q = 3; q < sss1.length; q++)
                            dfltvalue += (q != 3 ? "," : "") +
                                     (sss1[q] != null ? sss1[q].toString() : "");

                        Object obj = fMap.get(fields.substring(0,
                                fields.indexOf(':')));
                        if (obj != null)
                            fldexpr = obj.toString();
                        //判断数据类型
                        int iLoop;
                        for(iLoop=0;iLoop<fldlist.length;iLoop++){
                            if(fldlist[iLoop].fldid.equals(fields.substring(0,fields.indexOf(':')))) break;
                        }
                        String prefix="";
                        String postfix="";
                        if(iLoop<fldlist.length){
                        // The field type decides quoting. The numeric and date types listed take
                        // the value bare, the two character types wrap it in single quotes, and
                        // any other type or an unknown field gets no quotes.
                        switch(fldlist[iLoop].fldtype ){
                        case -10:
                        case java.sql.Types.TINYINT:
                        case java.sql.Types.NUMERIC:
                        case java.sql.Types.INTEGER:
                        case java.sql.Types.SMALLINT:
                        case java.sql.Types.DATE:
                            prefix="";
                            postfix="";
                            break;
                        case java.sql.Types.LONGVARCHAR:
                        case java.sql.Types.VARCHAR:
                            prefix="'";
                            postfix="'";
                            break;
                        }
                        }
                        // "空串" stands for a single-space value.
                        if(dfltvalue.equals("空串")) dfltvalue=" ";
                        // Op "*" means the value is itself the whole condition. "空" or "null"
                        // gives "is null" for "=" and "is not null" for any other op.
                        if (et.equals("*")) {
                            td = dfltvalue; //宏
                        } else if (dfltvalue.equals("空") ||
                                   dfltvalue.equals("null"))
                            td = fldexpr + (et.equals("=") ? " is null " :
                                           " is not null");
                        else
                            td = fldexpr + " " + et + " " + prefix+dfltvalue +
                                    (et.trim().equals("like") ? "%" : "")+postfix;

                        // Only condition entries set parms[p]; AndOr and empty entries leave it
                        // null, so the loops below skip them.
                        parms[p] = "@" + name;
                    }
                    // This first-pass tj is only handed to the form; it is rebuilt below from tMap
                    // after substitution.
                    tj += AndOr + td;
                    tMap.put("@" + name, "(" + td + ")");
                }
            }
            // Without presets, the form is shown and each non-empty answer is stored in pMap under
            // "^" plus the parameter number.
            if(orderType == null){
                if(!doparmDialog(dlg,tj,orderTypeLevLen)) return false;
              for (int k = 0; k < parmcount; k++) {
                String pvalue = "";
                // Text fields (0), date fields (3) and combo boxes (1) are each read their own
                // way. Everything from ':' on is dropped, so "01:Sales" yields "01".
                if (jParmTyle[k] == 0)
                    pvalue = jTextField[k].getText();
                else if(jParmTyle[k] == 3)
                    pvalue = jTextFieldA[k].getText();
                else
                    pvalue = jComboBox[k].getSelectedItem().toString();
                if(pvalue.indexOf(':')>=0) pvalue=pvalue.substring(0,pvalue.indexOf(':'));
                if (!pvalue.trim().equals("")) {
                    boolean bLiteral = true;
                    // Date values are turned into a date constant by JDBC.sqlDateConstant and then
                    // skip the quote doubling below.
                    if (jParmType[k] == 1) {
                        pvalue = JDBC.
                                sqlDateConstant(pvalue);
                        bLiteral = false;
                    }
                    // 输入的数值参数只写入解析出的数字
                    if (jParmTyle[k] == 0 && jParmType[k] == 2) {
                        try {
                            // Typed numbers are normalized, e.g. "1e3" gives "1000"; text that is
                            // not a number stops the query with an error.
                            pvalue = new java.math.BigDecimal(pvalue.trim()).toPlainString();
                        } catch (NumberFormatException ex) {
                            Message.showErrorDialog("错误", jLabel[k].getText() + "必须是数字!");
                            return false;
                        }
                    }

                    // A DICT code is swapped for its dMap text, with '#' turned into ','; that
                    // text skips quote doubling.
                    if (jParmType[k] == 3){
                        Object dobj = dMap.get( new StringBuffer().append(queryID)
                                .append(".").append(xh).append(".").append(pvalue).toString());
                        if(dobj != null) {
                            pvalue =QueryManager.replaceString(dobj.toString(),"#",",");
                            bLiteral = false;
                        }
                    }
                    // 单引号转义,输入值只作为字符串常量的内容
                    if (bLiteral)
                        pvalue = pvalue.replace("'", "''");
                    pMap.put("^" + jParmXh[k], pvalue);
                }
              }
            }else
                pMap=orderType;
            //修改替换
            tj = "";
            for (int i = 0; i < parms.length; i++) {
                Object ojb=null;
                ojb = tMap.get(parms[i]);
                if(ojb != null){
                    String ss=ojb.toString();
                    boolean bSzb=false;
                    // Date macros use DialogPanel.dateValue: 当前日期 becomes "year-month-day", while
                    // 本年, 本月 and 本日 become the single parts.
                    if(ss.indexOf("当前日期")>=0){
                        ss=QueryManager.replaceString(ss,"当前日期",DialogPanel.dateValue[0]
                                                      +"-"+DialogPanel.dateValue[1]
                                                      +"-"+DialogPanel.dateValue[2]);
                        bSzb=true;
                    }
                    if (ss.indexOf("本年") >= 0){
                        ss = QueryManager.replaceString(ss,"本年", new StringBuffer().append(DialogPanel.dateValue[0]).toString());
                        bSzb=true;
                    }
                    if (ss.indexOf("本月") >= 0){
                        ss = QueryManager.replaceString(ss,"本月", new StringBuffer().append(DialogPanel.dateValue[1]).toString());
                        bSzb=true;
                    }
                    if (ss.indexOf("本日") >= 0){
                        ss = QueryManager.replaceString(ss,"本日", new StringBuffer().append(DialogPanel.dateValue[2]).toString());
                        bSzb=true;
                    }
                    if(bSzb){
                        tMap.remove(parms[i]);
                        tMap.put(parms[i],ss);
                    }
                    // "@0", "@1" and so on are replaced in turn by the conditions with those
                    // names; a reference to a missing name at the first '@' becomes "1=1".
                    // Referenced names are recorded in hmNotRepalce so they are not also joined on
                    // their own. E.g. "(@0 or @1)" inlines conditions 0 and 1 and leaves them out
                    // of tj.
                    if(ss.indexOf('@')>=0){
                        int bzb=0;
                        while(ss.indexOf('@')>=0){
                            Object jbo=tMap.get("@"+bzb);
                            if(jbo==null && ss.substring(ss.indexOf('@'),ss.indexOf('@')+2).equals("@"+bzb))
                                jbo="";
                            if(jbo!=null){
                                if(ss.indexOf("@"+bzb)>=0) hmNotRepalce.put("@"+bzb,"@"+bzb);
                                ss = QueryManager.replaceString(ss,"@"+bzb, jbo.toString().equals("") ? "1=1" : jbo.toString());
                            }
                            bzb++;
                        }
                        tMap.remove(parms[i]);
                        tMap.put(parms[i],ss);
                    }
                    // Each key is '^' plus exactly one character, so parameter numbers must be one
                    // character long: "^12" is read as "^1". If any key has no value, the whole
                    // condition becomes "" and is dropped, so leaving a parameter empty removes
                    // its condition.
                    if(ss.indexOf('^')>=0){
                        String value="";
                        while(true){
                            if(ss.indexOf('^')<0) break;
                            String key=ss.substring(ss.indexOf('^'),ss.indexOf('^')+2);
                            Object jbo=pMap.get(key);
                            if(jbo==null){
                                ss="";
                                break;
                            }
                            ss=QueryManager.replaceString(ss,key, jbo.toString());
                        }
                        tMap.remove(parms[i]);
                        tMap.put(parms[i],ss);
                    }
                }
            }
            // Non-empty conditions that were not inlined elsewhere are joined with AndOr, in qcdt
            // order.
            for (int i = 0; i < parms.length; i++) {
                Object jbo=tMap.get(parms[i]);
                if(jbo!=null){
                    Object jo=hmNotRepalce.get(parms[i]);
                    if(jo==null){
                        String cnd=jbo.toString();
                        if(!cnd.equals(""))
                            tj += (!tj.equals("") ? AndOr : "") + cnd;
                    }
                }
            }

        }
        fz = "";
        // Each gfld entry "fldid:..." adds its qualified field to fz; zMap records the grouped ids
        // so summary sorting does not wrap them in sum().
        if (gfld != null && !gfld.equals("")) { //分组
            zMap.clear();
            String[] sss = Utilities.splitString(gfld, ';');
            String fdds = "";
            for (int i = 0; i < sss.length; i++) {
                String dis = "";
                dis = sss[i];
                Object obj = fMap.get(dis.substring(0, dis.indexOf(':')));
                if (obj != null) {
                    zMap.put(dis.substring(0, dis.indexOf(':')), sss[i]);
                    dis = obj.toString();
                    fz += (!fz.equals("") ? "," : "") + dis;
                }
            }
        }
        px = "";
        // When the form's sort list exists, it decides the order by: checked items in list order,
        // each with its direction from sMap. Otherwise cfld is used directly.
        if(jList1 != null){
            for (int i = 0; i < jList1.getItemCount(); i++) {
                String fd = "";
                String CTS = "";
                if(jList1.isItemChecked(i)){
                    CTS =jList1.getItemText2(i);
                    Object obj = fMap.get(CTS.substring(0,CTS.indexOf(':')));
                    if (obj != null) {
                        fd = obj.toString();
                    }
                    obj = sMap.get(CTS.substring(0,CTS.indexOf(':')));
                    if (obj != null) {
                        // In summary mode, a sort field that is not grouped is sorted by its sum.
                        if (qsum.equals("汇总")) {
                            Object obj2 = zMap.get(CTS.substring(0,CTS.indexOf(':')));
                            if (obj2 == null) {
                                fd = "sum(" + fd + ")";
                            }
                        }
                        int rb=Integer.parseInt(obj.toString().substring(obj.toString().indexOf(',')+1));
                        fd += (rb != 2 ? " asc" : " desc");
                    }
                }
                if (!fd.equals("")) px += (!px.equals("") ? "," : "") + fd;
            }
        }else if (cfld != null && !cfld.equals("")) { //排序
            String[] sss = Utilities.splitString(cfld, ';');
            String fdds = "";
            for (int i = 0; i < sss.length; i++) {
                String dis = sss[i];
                Object obj = fMap.get(dis.substring(0, dis.indexOf(':')));
                if (obj != null) {
                    dis = obj.toString();
                    if (qsum.equals("汇总")) {
                        Object obj2 = zMap.get(sss[i].substring(0,sss[i].indexOf(':')));
                        if (obj2 == null) {
                            dis = "sum(" + dis + ")";
                        }
                    }
                    // Direction 2 means descending and any other value ascending: "3.5:金额,2" gives
                    // "t.b desc" when 3.5 maps to t.b.
                    int rb=Integer.parseInt(sss[i].substring(sss[i].indexOf(',')+1));
                    dis += (rb != 2 ? " asc" : " desc");
                    px += (!px.equals("") ? "," : "") + dis;
                }
            }
        }
        String sql = "";
        // With qfld "ALL" the full select list is built here; otherwise only the from part is
        // kept, and for printing the select list is added later from qfld.
        if (qfld != null && qfld.trim().equals("ALL"))
            sql = "select " + creatsqlFieldstr(qsum, fz) + " from " + queryTable;
        else
            sql = "from " + queryTable;

        // tableRaf is always ANDed in front, giving "(tableRaf) and (tj)".
        if (tableRaf != null && !tableRaf.equals(""))
            tj = "(" + tableRaf + ")"+(tj.equals("") ? "" : " and ("+tj+")");
        //加入pcode限制
        if (pcodeOnly && (pcodefield > 0 || pcodefield1 > 0)) {
            // The user code restriction needs pcodeOnly and a matching column. With one column and
            // user code "01" it reads "(t.pc like '01%' or  t.pc is null)". With two columns it
            // also accepts rows whose second column contains ",01,", or rows where both columns
            // are null. tabpcode2, with CURBCODE and CURPCODE filled in, is ORed in as an extra
            // allowance.
            String strPcode = "";
            if((pcodename2.equals("") || pcodefield1<=0) && pcodefield>0)
                strPcode += " (" + pcodename1 +
                        " like '" + sCurUserPcode + "%' or  " + pcodename1 +
                        " is null" ;
            else if(pcodefield1>0)
                strPcode += " (" + pcodename1 +
                        " like '" + sCurUserPcode + "%' or " + pcodename2 +
                        " like '%," + sCurUserPcode + ",%' or (" + pcodename1 +
                        " is null and " + pcodename2 + " is null) ";
            if (tabpcode2 != null && !tabpcode2.trim().equals("")) {
                tabpcode2=QueryManager.replaceString(tabpcode2, "CURBCODE", sCurUserBcode);
                tabpcode2=QueryManager.replaceString(tabpcode2, "CURPCODE", sCurUserPcode);
                strPcode += " or (" + tabpcode2 + ") )";
            } else
                strPcode += ")";
            // The restriction is ANDed with any existing condition.
            if (tj.equals(""))
                tj += strPcode;
            else
                tj = "(" + tj + ") and " + strPcode;
        }
        if (tj != null && !tj.equals(""))
            sql += " where " + tj;
        // Group by is added whenever fz is non-empty.
        if (tj != null && !fz.equals(""))
            sql += " group by " + fz;
        if (px != null && !px.equals(""))
            sql += " order by " + px;
        // Only the user "system" sees the generated SQL in the log.
        if(ErpdataConfig.currentConfig.userName.equals("system"))
            Message.out.println("执行" + outs + "查询...WHERE:" + "\n" + sql);
        // pMap and the date parts go to the viewer together with the SQL.
        QueryTableview queryRep = new QueryTableview();
        queryRep.parm=pMap;
        queryRep.theyear=DialogPanel.dateValue[0];
        queryRep.themonth=DialogPanel.dateValue[1];
        queryRep.theday=DialogPanel.dateValue[2];
        String loadText=queryName+qsum+":"+name;
        try {
            // For database type 4, the "*=" join operator is rewritten as "(+)=".
            if(JDBC.currentDatabaseType == 4)
                sql = QueryManager.replaceString(sql,"*=","(+)=");
            // Print path: qfld rows of seven columns give the printed columns and the select list.
            // An id starting with "0." is a computed column: column 6 holds its expression, giving
            // "expr as code", and column 1 its title. Other ids are matched to fldlist, and
            // summary mode keeps only grouped or totalled fields.
            if(outstyle!=0){
                String sqlStr = "";
                String[][] qfield=QueryManager.splitString2(qfld,7,';',',');
                if (qsum.equals("汇总")) sqlStr += fz;
                String[] columnCodes=new String[qfield.length];
                String[] columnNames=new String[qfield.length];
                for(int i=0;i<qfield.length;i++){
                  if(qfield[i][0]==null) continue;
                  if (!qfield[i][0].substring(0,qfield[i][0].indexOf('.')).equals("0")){
                      for(int j=0;j<fldlist.length;j++){
                          if(fldlist[j].fldid.equals(qfield[i][0])){
                              if (qsum.equals("汇总")) {
                                  if (fldlist[j].bGroup || fldlist[j].bTotal)
                                      sqlStr += (sqlStr.equals("")?"":",") +
                                              (fldlist[j].bTotal ? " sum(" : "") +
                                              (fldlist[j].tabname != null ?
                                               fldlist[j].tabname + "." :
                                               "") + fldlist[j].fldcode +
                                              (fldlist[j].bTotal ? ") as " +
                                               fldlist[j].fldcode : "");
                              } else{
                                  sqlStr += (sqlStr.equals("")?"":",") +  (fldlist[j].tabname != null ?
                                          fldlist[j].tabname + "." :  "") + fldlist[j].fldcode;
                              }
                              columnCodes[i]=fldlist[j].fldcode;
                              columnNames[i]=fldlist[j].fldname;
                              break;
                          }
                      }
                  }else{
                      if(!qfield[i][6].trim().equals("")) sqlStr += (sqlStr.equals("")?"":",") +  qfield[i][6] + " as " +
                              qfield[i][0].substring(qfield[i][0].indexOf('.')+1);
                      columnCodes[i]=qfield[i][0].substring(qfield[i][0].indexOf('.')+1);
                      columnNames[i]=qfield[i][1].toString();
                  }
                }
                // Here sql is in the "from ..." form, so the select list goes in front of it.
                sql = "select " + sqlStr +" "+ sql;
                if(ErpdataConfig.currentConfig.userName.equals("system"))
                    Message.out.println("执行" + outs + "查询:" + "\n" + sql);
                queryRep.printTableview(loadText, sql, columnCodes, columnNames);
                return true;
            }
        //查询
            queryRep.openQueryTblview(loadText, sql, qfld, qsum, fz, fldlist, gs, gs2, outs);
        } catch (Exception ex) {
            // Errors while running are only logged; the method still returns true.
            ex.printStackTrace(Message.out);
        }
        return true;

    }
    /**
     * Rewrites ss through the q_querymap rows of type ltype, then fills in the current user
     * placeholders; a negative ltype returns ss unchanged. For type 0 only the name before '(' is
     * matched, ignoring case: "Sum(x)" with a row "sum(a)" -> "total(a)" becomes "total(x)". Other
     * types replace every occurrence of each lead1 with its lead2.
     */
    public static String replaceMapstring(int ltype,String ss) throws SQLException {
        if(ltype < 0) return ss;
        String condtion = "where ltype=" + ltype;
        String lead1=ss;
        String lead3="";
        if(ltype==0 && ss.indexOf('(')>0){
            lead1=ss.substring(0,ss.indexOf('(')).trim().toLowerCase();
            lead3=ss.substring(ss.indexOf('(')).trim().toLowerCase();
        }
        Object[][] selects = JDBC.sqlSelect3( "select lead1,lead2 from q_querymap " + condtion);
        for (int i = 0; i < selects.length; i++) {
            if (selects[i][0] != null && selects[i][1] != null) {
                if(ltype==0){
                    String slead1 = selects[i][0].toString().trim().toLowerCase();
                    slead1=slead1.indexOf('(')<=0 ? slead1 : slead1.substring(0,slead1.indexOf('(')).trim();
                    //只判断lead1
                    if(lead1.equals(slead1))
                        ss = selects[i][1].toString().substring(0,selects[i][1].toString().indexOf('('))+lead3;
                }else if (ss.indexOf(selects[i][0].toString()) >= 0)
                    ss = QueryManager.replaceString(ss,selects[i][0].toString(),selects[i][1].toString());
            }
        }
        //CURBCODE,CURPCODE,CURWCODE
        ss = QueryManager.replaceString(ss,"#CURBCODE#",sCurUserBcode);
        ss = QueryManager.replaceString(ss,"#CURPCODE#",sCurUserPcode);
        ss = QueryManager.replaceString(ss,"#CURWCODE#",sCurUserWcode);
        return ss;
    }

    /**
     * Returns lead2 of the q_querymap row whose lead1 equals strlead1, limited to type ltype when
     * ltype is zero or more; null input gives null.
     */
    public String getMapstring(int ltype,String strlead1) throws SQLException{
        if(strlead1==null) return null;
        // 单引号转义,防止拼接SQL被注入
        String condtion =  " where lead1='"+strlead1.replace("'", "''")+"'";
        if(ltype>=0)
            condtion+=" and ltype="+ltype;
        return JDBC.sqlSelectString( "select lead2" + " from q_querymap" +condtion);
    }

    // 检查数据是否规范化
    protected boolean isOk() {
        // Runs the date and number checks on text-field parameters; any exception from them makes
        // the form invalid, otherwise the result is true.
        boolean iok = false;
        try {
            for (int ii = 0; ii < parmcount; ii++) {
                if (jParmTyle[ii] == 0 ) {
                    if (jParmType[ii] == 1)
                        checkValidDateField(jTextField[ii], true);
                    if (jParmType[ii] == 2)
                        checkValidNumber(jTextField[ii],9);
                }
            }
            iok = true;
        } catch (Exception ex) {
            return false;
        }
        return iok;
    }
}
