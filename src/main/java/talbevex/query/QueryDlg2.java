/*
 * Builds several Swing dialog bodies for a query builder: a field-property editor, a picker for
 * stored query definitions with a date panel, and an expression editor that inserts list entries,
 * operators, parameters or function templates into a text area. Each builder lays out components
 * on this panel and stores most of them in static fields. A caller creates a fresh instance, runs
 * a builder, calls showDialog and then reads those static fields, so only one dialog of each kind
 * can be read back at a time. The data comes from the q_querydef, q_queryparm and q_querymap
 * tables through JDBC.sqlSelect3.
 */
package talbevex.query;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Types;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.table.GridTable;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 数据库查询生成器2
 */

public class QueryDlg2 extends DialogPanel  implements AidInputer {

    /**
     * The static component fields are shared by every instance; a builder on a new dialog
     * overwrites them, and the creating code later reads them back.
     */
    public static JComboBox jComboBox = null;
    public static JTextArea jTextA = null;
    public static JList jList = null;
    /**
     * Rows of q_querydef in select order: 0 queryid, 1 queryname, … 7 remark.
     */
    public Object[][] queryRows;
    /**
     * System id from the current ErpdataConfig; it limits which query definitions are listed and
     * whether the detail editor appears.
     */
    public int sysid = 0;
    JScrollPane spanel1;
    public static JLabel[] jLabel1 = null;
    public static JTextField[] jFiled1 = null;
    public static JCheckBox[] jCheck1 = null;
    public static JTextField[] tfYearMonthDay = null;;
    public static JLabel jLabel2 = null;
    public static JTextArea jtextA2 = null;
    public static JComboBox jCombo1 = null;
    /**
     * Option labels paired by index with fl2; index 1 becomes a type combo box, not a checkbox.
     */
    public String[] fs2 = new String[] { "隐藏", "类型", "合计", "多行" };
    /**
     * Bit positions inside the field flag word for each fs2 entry.
     */
    public int[] fl2 = new int[] { 15, 14, 13, 11 };
    /**
     * Field flag word in fieldPropertyDlg, but the map mode (1 = table-aware with operators) in
     * doAidInput and LoadMapvalue.
     */
    public int flags = -1;
    public int dtype = 0;
    /**
     * Everything after the sixth comma-separated part of the field info, rejoined with commas.
     */
    String sps5 = "";
    /**
     * Mode and count from the last selectQueryDlg call, kept static so boxListen can read them.
     */
    public static int  tyle;
    public static int qsum;
    public static JButton  jButton=null;
    /**
     * Maps each entry shown in the map list to its value; filled by LoadMapvalue and the parameter
     * button.
     */
    public HashMap hMap = null;
    public GridTable table, table2;


    public QueryDlg2() {
        sysid = ErpdataConfig.currentConfig.idSystem;
    }

    /**
     * The tyle argument becomes flags, the map mode used later by LoadMapvalue.
     */
    public QueryDlg2(int tyle, GridTable table, GridTable table2) {
        this.flags = tyle;
        this.table = table;
        this.table2 = table2;
        sysid = ErpdataConfig.currentConfig.idSystem;
    }

    /**
     * Expects comma-separated info: "prefix.name,title,sqlType,width,decimals,flags[,detail…]". A
     * prefix of "0" lets the user edit the name and type. For example, "1.amt,金额,2,80,2,40960,a,b"
     * gives a read-only name "amt", Types.NUMERIC (2) selecting 货币, and the 隐藏 and 合计 boxes
     * checked (40960 = 2^15 + 2^13). sps5 becomes "a,b". Empty info builds nothing.
     */
    public void fieldPropertyDlg(String fieldinfo, int dtype) {
        if (fieldinfo.length() <= 0)return;
        this.dtype = dtype;
        // Type 1 relabels the last option, which still uses bit 11.
        if(dtype==1) fs2 = new String[] { "隐藏", "类型", "合计", "分组" };
        GridBagConstraints gc1 = new GridBagConstraints();
        setLayout(new GridBagLayout());
        gc1.fill = GridBagConstraints.HORIZONTAL;
        gc1.anchor = GridBagConstraints.NORTH;
        gc1.insets = new Insets(4, 4, 4, 4);
        gc1.weightx = 0.0;
        gc1.weighty = 0.0;
        int rowpoint = 0;
        String[] sps = Utilities.splitString(fieldinfo, ',');
        // Input with fewer than six parts is split again with a trailing comma appended, for info
        // that has no flags part.
        if (sps.length < 6)sps = Utilities.splitString(fieldinfo + ",", ',');
        sps5 = "";
        for (int i5 = 6; i5 < sps.length; i5++) {
            sps5 += sps5.equals("") ? "" : ",";
            sps5 += sps[i5];
        }
        String[] cnames = new String[] { "字段名", "宽度", "显示名","小数位" };
        int[] cwidths = new int[] { 120, 50, 120, 50 };
        jLabel1 = new JLabel[cnames.length];
        jFiled1 = new JTextField[cnames.length];
        for (int i = 0; i < cnames.length; i++) {
            jLabel1[i] = new JLabel(cnames[i]);
            jFiled1[i] = new JTextField();
            jFiled1[i].setPreferredSize(new Dimension(cwidths[i], 26));
            // Places label/field pairs two per row: 字段名 and 宽度 in row 0, 显示名 and 小数位 in row 1,
            // with labels in columns 0 and 2 and fields in columns 1 and 3.
            add(this, jLabel1[i], gc1, (i % 2) * 2, i / 2, 1, 1);
            add(this, jFiled1[i], gc1, (i % 2) * 2 + 1, i / 2, 1, 1);
            rowpoint = i / 2;
        }
        // The part before the first '.' of sps[0] is the editability prefix; a part without a '.'
        // makes substring throw.
        jFiled1[0].setEnabled(sps[0].substring(0, sps[0].indexOf('.')).equals("0"));
        jFiled1[0].setText(sps[0].substring(sps[0].indexOf('.') + 1)); //字段名
        jFiled1[2].setText(sps[1]); //原标题
        jFiled1[1].setText(sps[3]); //宽度
        jFiled1[1].setHorizontalAlignment(JTextField.RIGHT); //右对齐
        jFiled1[3].setText(sps[4]); //小数位
        jFiled1[3].setHorizontalAlignment(JTextField.RIGHT); //右对齐
        // The option row goes below the two field rows, at row 2.
        rowpoint++;
        gc1.insets = new Insets(0, 0, 4, 4);
        // An empty sps[5] means no flags; any other value must parse as an int, otherwise
        // NumberFormatException leaves the dialog half built.
        flags = sps[5].trim().length() == 0 ? 0 : Integer.parseInt(sps[5].trim());
        jCheck1 = new JCheckBox[fs2.length];

        // za maps option index to checkbox slot: 隐藏 goes to jCheck1[0], 合计 to [1], and the last
        // option to [2]; index 1 skips the array.
        int i, za = 0;
        for (i = 0; i < fs2.length; i++) {
            if (i == 1) {
                jCombo1 = new JComboBox(new String[] {  "文本", "货币", "整型", "日期"   });
                gc1.insets = new Insets(4, 4, 4, 4);
                add(this, jCombo1, gc1, i % 4, rowpoint + i / 4, 1, 1);
            } else {

                gc1.insets = new Insets(0, 0, 4, 4);
                za = i;
                if (i >= 1)za--;
                // Checks a box when its bit is set in flags, e.g. bit 13 set gives 合计 = true.
                jCheck1[za] = new JCheckBox(fs2[i], ((flags & (1 << fl2[i])) >> fl2[i]) > 0);
                add(this, jCheck1[za], gc1, i % 4, rowpoint + (i / 4), 1, 1);
            }

        }

        // With four options i ends at 4, so the detail row goes at rowpoint + 1 = 3.
        rowpoint = rowpoint + (i / 3);
        // Matches the SQL type code to the combo index. Numeric kinds disable the last checkbox,
        // and text and date disable 合计. Unlisted codes leave the combo on 文本 with decimals
        // editable.
        switch (Integer.parseInt(sps[2])) {
            case -10:
            case Types.NUMERIC:
                jCombo1.setSelectedIndex(1);
                jFiled1[3].setEnabled(true);
                jCheck1[2].setEnabled(false);
                break;
            case Types.TINYINT:
            case Types.INTEGER:
            case Types.SMALLINT:
                jCombo1.setSelectedIndex(2);
                jFiled1[3].setEnabled(false);
                jCheck1[2].setEnabled(false);
                break;
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                jCombo1.setSelectedIndex(0);
                jFiled1[3].setEnabled(false);
                jCheck1[1].setEnabled(false);
              break;
            case Types.DATE:
                jCombo1.setSelectedIndex(3);
                jFiled1[3].setEnabled(false);
                jCheck1[1].setEnabled(false);
                break;
        }
        jCombo1.setEnabled(sps[0].substring(0, sps[0].indexOf('.')).equals("0"));


        // The detail editor is built only for system 0 or 10 and up; dofieldPropertyDlg reads
        // jTextA under the same test.
        if (sysid == 0 || sysid >= 10) {
            gc1.insets = new Insets(0, 0, 4, 4);
            gc1.weighty = 0;
            jLabel2 = new JLabel("明细方法");
            jTextA = new JTextArea(sps5);
            add(this, jLabel2, gc1, 0, rowpoint, 1, 1);
            jTextA.setPreferredSize(new Dimension(80,80));
            jTextA.setLineWrap(true);
            jTextA.setAutoscrolls(true);
            JScrollPane scrlPane = new JScrollPane(jTextA);
            add(this, scrlPane, gc1, 1, rowpoint, 3, 1);
            jButton = new JButton("...");
            jButton.setPreferredSize(new Dimension(30,30));
            jButton.addActionListener(new doListen());
            gc1.fill = GridBagConstraints.NONE;
            gc1.anchor = GridBagConstraints.SOUTHEAST;

            // The "..." button shares the label's cell but is anchored to the bottom-right corner
            // without fill.
            add(this,  jButton, gc1, 0, rowpoint, 1, 1);

        }

    }

    /**
     * type 0 shows the selected query's remark, and types 1–3 show its parameters; queryid below
     * zero lists every definition visible to sysid. f is stored in qsum.
     */
    public void selectQueryDlg(int type, int queryid, int f) {

        setLayout(new BorderLayout());
        tyle = type;
        qsum = f;
        tfYearMonthDay = new JTextFieldA[3];
        JPanel panel1 = new JPanel();
        jComboBox = new JComboBox();

        if (type == 0) {
            jTextA = new JTextArea("", 1, 6);
        } else if (type == 1 || type == 2 || type == 3) {
            jList = new JList();
        }
        try {
            // A row is visible when its sysid is 0, null, or the current system.
            String whr = " where (sysid=0 or sysid is null or sysid=" + sysid + ")";
            if (queryid >= 0) {
                whr += " and queryid=" + queryid;
            }
            String sql = "select queryid,queryname,querytable,tableraf,tableitem,tablenitem,tabledate,remark" +
            		" from q_querydef" + whr;

            // On failure the stack trace is printed and queryRows keeps its previous value,
            // possibly null, so the combo stays empty.
            queryRows = JDBC.sqlSelect3(sql); //执行查询
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }

        for (int i = 0; queryRows != null && i < queryRows.length; i++) {
            if (queryRows != null) {
                // Combo items read "queryid:queryname"; boxListen splits and compares on this
                // exact format.
                jComboBox.addItem(queryRows[i][0].toString() + ":" + queryRows[i][1].toString());
                if (i == 0) {
                    if (tyle == 0) {
                        // Only the part of the remark before the first '#' is shown; "note#x"
                        // displays "note".
                        String oldmemo = queryRows[i][7] != null ? QueryManager.
                                longText(queryRows[i][7]) : "";
                        if (oldmemo.indexOf('#') >= 0) {
                            oldmemo = oldmemo.substring(0, oldmemo.indexOf('#'));
                        }
                        jTextA.setText(oldmemo);
                        jTextA.setLineWrap(true);
                    } else if (tyle == 1 || tyle == 2 || tyle == 3) {
                        // The first definition's parameters fill the list before any combo event.
                        addJListallItem(Integer.parseInt(queryRows[i][0].toString()));
                    }
                }
            }
        }

        jComboBox.setPreferredSize(new Dimension(260, 30));

        // The listener is added after the items, so filling the combo does not trigger boxListen.
        jComboBox.addActionListener(new boxListen());

        if (tyle == 0) {
            Color col2 = new Color(208, 208, 200);
            jTextA.setBackground(col2);
            jTextA.setForeground(Color.white);
            jTextA.setEnabled(false);
            jTextA.setAutoscrolls(true);
            spanel1 = new JScrollPane(jTextA);
            spanel1.setBorder(BorderFactory.createTitledBorder("说明"));
        }else if(type==1||type==2||type==3){
            jList.setBorder(BorderFactory.createEtchedBorder());
            jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            spanel1 = new JScrollPane(jList);
        }

        GridBagConstraints gc1 = new GridBagConstraints();
        panel1.setLayout(new GridBagLayout());
        gc1.fill = GridBagConstraints.HORIZONTAL;
        gc1.anchor = GridBagConstraints.NORTH;
        gc1.insets = new Insets(0, 0, 0, 0);
        gc1.weightx = 0.0;
        gc1.weighty = 0.0;

        // A type outside 0–3 leaves spanel1 unset here, so this line only works after a valid
        // type.
        spanel1.setPreferredSize(new Dimension(260, 140));
        add(panel1, spanel1, gc1, 0, 1, 1, 4);
        add("Center", panel1);

        JPanel panel2 = new JPanel();
        // The three date fields end up in tfYearMonthDay, which onOkExit reads into dateValue.
        panel2 = createDatePanel(null, tfYearMonthDay, 7, dateValue, 0, 0, 0, 0, 0, 0);
        add("South", panel2);
    }

    /**
     * ltype selects the built-in list entries, reaspol is the starting expression, and namestr
     * supplies the button captions handled by doALlListen; a null namestr means no buttons.
     */
    public void selectQueryMap(int ltype, String reaspol,String[] namestr) {
        setLayout(new GridBagLayout());
        GridBagConstraints gc1 = new GridBagConstraints();
        gc1.fill = GridBagConstraints.BOTH;
        gc1.insets = new Insets(4, 4, 4, 4);
        gc1.weightx = 0.0;
        gc1.weighty = 0.0;
        hMap = new HashMap();
        // A null result from LoadMapvalue gives an empty list.
        Vector cValue=LoadMapvalue(ltype);
        jList=cValue==null?new JList():new JList(cValue);
        jList.addMouseListener(new listMouseListener(this));
        spanel1=new JScrollPane(jList);
        spanel1.setPreferredSize(new Dimension(120,200));
        add(this,spanel1,gc1,0,0,1,2);


         JPanel panel2=new JPanel(new GridBagLayout());
        if(namestr!=null){
            JButton[] abuttons=new JButton[namestr.length];
            for(int i=0;i<namestr.length;i++){
                abuttons[i]=new JButton(namestr[i]);
                abuttons[i].addActionListener(new doALlListen());
                panel2.add(abuttons[i]);
            }
        }
        gc1.fill=GridBagConstraints.HORIZONTAL;
        gc1.anchor=GridBagConstraints.NORTH;
        gc1.weightx=3.0;
        add(this,panel2,gc1,1,0,1,1);

        jtextA2=new  JTextArea(reaspol);
        jtextA2.setPreferredSize(new Dimension(240,200));
        jtextA2.setLineWrap(true);
        jtextA2.setAutoscrolls(true);
        JScrollPane  spn = new JScrollPane(jtextA2);
        spn.setAutoscrolls(true);
        // The text area takes the extra vertical space below the button row.
        gc1.weighty=6.0;
        gc1.fill=GridBagConstraints.BOTH;
        add(this,spn,gc1,1,1,1,1);

    }
    /**
     * Builds the list entries in order: built-in words for ltype 1 or 2, then q_querymap lead1
     * values (mapped to lead2 in hMap), then "@"-prefixed first-column values of table. Returns
     * null on error or when the query yields nothing.
     */
    private Vector LoadMapvalue(int ltype){
        Object[][] sRows =null;

        try {
            String sql="select lead1,lead2 from q_querymap where ltype="+ltype;
            sRows=JDBC.sqlSelect3(sql);
            if(sRows==null)return null;
            int mRow=0;
            // Table rows are read only when flags is 1 and there is a table.
            if(flags==1 && table!=null)mRow=table.getDataSet().getRowCount();
            Vector<String> plist=new Vector<String> ();
            if(ltype==1){
                plist.add("当前日期");
                plist.add("本年");
                plist.add("本月");
                plist.add("本日");
                plist.add("空串");
                plist.add("空");
            }else if(ltype==2){
                plist.add("部门列表");
                plist.add("客户列表");
                plist.add("商品列表");
                plist.add("科目列表");
                plist.add("部门");
                plist.add("客户");
                plist.add("商品");
                plist.add("科目");
                plist.add("空");
                plist.add("null");
            }
            for(int i=0;i<sRows.length;i++){
                hMap.put(sRows[i][0],sRows[i][1]);
                plist.add(sRows[i][0].toString());
            }
             if(table!=null){
                 DataSet ds=table.getDataSet();
                 Variant u =new Variant();
                 // i runs from sRows.length to sRows.length + mRow - 1, so i - sRows.length walks
                 // table rows 0 to mRow-1.
                 for(int i=sRows.length;i<sRows.length+mRow;i++){
                     ds.getVariant(0,i-sRows.length,u);
                     // Values equal to column 0 of the dataset's current row are skipped, which
                     // also drops that row itself.
                     if(!u.getString().equals(ds.getString(0))){
                         hMap.put("@"+u.getString(),u.getString());
                         plist.add("@"+u.getString());
                     }
                 }
             }
             return plist;
        }catch(Exception ex){
            ex.printStackTrace(Message.out);
        }
        return null;
    }

    /**
     * Opens the expression builder on the given text and returns the edited text when showDialog
     * returns 0; any other result returns null.
     */
    public String doAidInput(Component comp, String text, int height) {

        // A negative flags is defaulted before dlg is built, so dlg loads its rows for the same
        // mode.
        if(flags<0)flags=1;
        QueryDlg2 dlg = new QueryDlg2(flags, table, table2);

        String[] mcsN=null;
        // Mode 1 gets operator and parameter buttons; other modes get none.
        if(flags==1)mcsN=new String[] { "and", "or","(", ")", "+", "-", "*", "/", "参数"
        }; else mcsN=null;

        dlg.selectQueryMap(flags,text,mcsN);
        int state = dlg.showDialog("生成器");
        if (state == 0) {
             // jtextA2 is static and was just set by dlg.selectQueryMap, so it holds the nested
             // dialog's text.
             return jtextA2.getText();

         }
        return null;
    }

    /**
     * Returns "" when no combo exists or nothing is selected, so callers can compare without a
     * null check.
     */
    public String getSelectBoxString() {
        if (jComboBox == null || jComboBox.getSelectedItem() == null)
            return "";
        Object selectedObject;
        selectedObject = jComboBox.getSelectedItem();
        String strFileName = selectedObject.toString();
        return strFileName;
    }
    public String getSelectListString() {
        if (jList == null || jList.getSelectedValue() == null)
            return "";
        Object selectedObject;
        selectedObject = jList.getSelectedValue();
        String strFileName = selectedObject.toString();
        return strFileName;
    }
    /**
     * Replaces the list with every q_queryparm row as "queryid:qid:queryname[:remark]" and selects
     * the first entry. A negative ncx leaves the list unchanged. A row with a null queryid leaves
     * a null entry.
     */
    public void addJListallItem(int ncx) {
        if (ncx < 0) return;
        Object[][] rowData = null;
        try {
            String sql = "select queryid,qid,queryname,remark from q_queryparm where 1=1 ";
            rowData = JDBC.sqlSelect3(sql);
            if (rowData == null)return;
            String[] pValue=new String[rowData.length];
            for (int i = 0; i < rowData.length; i++) {
                if (rowData[i][0] != null)
                    pValue[i]=rowData[i][0].toString() + ":" +rowData[i][1].toString() + ":" +
                            rowData[i][2].toString() +(rowData[i][3] != null ? ":" + rowData[i][3].toString() : "");
            }
            jList.removeAll();
            jList.setListData(pValue);
            jList.setSelectedIndex(0);
        } catch (Exception ex) {
            ex.printStackTrace(Message.out);
        }
    }

    static class listMouseListener extends MouseAdapter{
        final QueryDlg2 owner;
        listMouseListener(QueryDlg2 dlg) {
            owner=dlg;
        }
        public void mouseClicked(MouseEvent  e){
            super.mouseClicked(e);
            // Acts only on a left double-click with no modifier keys. It inserts the selected
            // entry plus a space at the caret, or replaces the selected text without the space.
            if(e.getModifiers()==MouseEvent.BUTTON1_MASK&& e.getClickCount()==2){
                int si=jtextA2.getSelectionStart();
                int ei=jtextA2.getSelectionEnd();
                if(si==ei ){
                    jtextA2.insert(jList.getSelectedValue().toString()+" ",si);
                }else {
                    jtextA2.replaceRange(jList.getSelectedValue().toString(), si, ei);
                }
            }
        }

    }


    /**
     * Sets grid position and span on the shared constraints and adds comp; the fill, anchor and
     * insets already set still apply.
     */
    private void add(JPanel panel, Component comp, GridBagConstraints gc1, int x, int y, int w, int h) {
        gc1.gridx = x;
        gc1.gridy = y;
        gc1.gridwidth = w;
        gc1.gridheight = h;
        panel.add(comp, gc1);
    }
    /**
     * Returns name, width, label, decimals, flag word, detail text and type code. When the dialog
     * is cancelled all seven are null.
     */
    public String[] dofieldPropertyDlg(String fieldinfo, int dtype) {
        String[] jStr=new String[7];
        QueryDlg2 dlg1 = new  QueryDlg2();
        dlg1.fieldPropertyDlg(fieldinfo, dtype);
        int state1 = dlg1.showDialog("字段属性");
        if (state1 == 0) {
            jStr[0] = jFiled1[0].getText(); //字段名
            jStr[1] = jFiled1[1].getText(); //宽度
            jStr[2] = jFiled1[2].getText(); //标签名
            jStr[3] = jFiled1[3].getText(); //小数位
            // Starts from the parsed original flags, so bits not owned by a checkbox are kept, bit
            // 14 included.
            int flags = dlg1.flags;
            for (int i = 0; i < fs2.length; i++) {
                int pw = 1 << fl2[i];
                int za = i;
                if(i!=1){
                // Same index mapping as in fieldPropertyDlg: option i over 1 reads checkbox i-1.
                // For example, flags 16384 with only 隐藏 checked becomes 49152.
                if (za >0)za--;
                    if (jCheck1[za].isSelected()) {
                        flags |= 1 << fl2[i];
                    } else {
                        flags &= ~(1 << fl2[i]);
                    }
                 }
            }
             jStr[4] = String.valueOf(flags);
             // jTextA is static; it is read only when this dialog built the detail editor,
             // otherwise the field keeps the detail text it came with.
             jStr[5] = (dlg1.sysid == 0 || dlg1.sysid >= 10) ? jTextA.getText() : dlg1.sps5;
             // Converts the type label back to the code the switch in fieldPropertyDlg accepts: 12
             // (Types.VARCHAR), -10, 4 (Types.INTEGER) or 91 (Types.DATE).
             String mStr = dlg1.jCombo1.getSelectedItem().toString();
             if (mStr.equals("文本"))mStr="12";
             if (mStr.equals("货币"))mStr="-10";
             if (mStr.equals("整型"))mStr = "4";
             if (mStr.equals("日期"))mStr = "91";
             jStr[6] = mStr;
           return jStr;
        }
        return jStr;
    }
    /**
     * Copies the date fields into dateValue before the normal OK handling.
     */
    protected boolean onOkExit() {
        DialogPanel.getDateValue(tfYearMonthDay, dateValue);
        return super.onOkExit();
    }
    class boxListen implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                // For type 0, the remark of the row whose "queryid:queryname" matches the
                // selection is shown, cut at the first '#'.
                if (tyle == 0) {
                    for (int i = 0; queryRows != null && i < queryRows.length; i++) {
                        String vk = "";
                        if (queryRows != null) {
                            vk= queryRows[i][0].toString()+":"+queryRows[i][1].toString();

                            if (QueryDlg2.this.getSelectBoxString().equals(vk)) {
                                String d1 = queryRows[i][7] != null ? queryRows[i][7].toString() : "";
                                if (d1.indexOf('#') >= 0) {
                                    d1 = d1.substring(0, d1.indexOf('#'));
                                }
                                jTextA.setText(d1);
                            }
                        }
                    }
                }else if (tyle == 1 || tyle == 2 || tyle == 3) {
                    String str=QueryDlg2.this.getSelectBoxString();
                    // The id is the text before the first ':', e.g. "5:销售" reloads parameters for
                    // 5; errors are printed, not rethrown.
                    QueryDlg2.this.addJListallItem(Integer.parseInt(str.substring(0,str.indexOf(':'))));
                }
            } catch (Exception ex) {
                ex.printStackTrace(Message.out);
            }

        }

    }
    /**
     * Opens a mode-0 builder with only a 函数 button on the detail text, and copies the result back
     * when OK is chosen.
     */
    class doListen implements ActionListener{
        public  void actionPerformed(ActionEvent e){
            try {
            QueryDlg2 dlg1 = new QueryDlg2();
            String[] namestr=new String[]{"函数"};
            dlg1.selectQueryMap(0,jTextA.getText(),namestr);
            int state1=dlg1.showDialog("生成器");

            if(state1==0){
                jTextA.setText(dlg1.jtextA2.getText());
            }
        }catch(Exception ex){
            ex.printStackTrace(Message.out);
            }
        }
    }
    /**
     * Each button adds text to jtextA2: at the caret followed by a space, or replacing the
     * selection without one. Buttons not handled below insert their caption as is.
     */
    class doALlListen implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            try {
                int si=jtextA2.getSelectionStart();
                int ei=jtextA2.getSelectionEnd();
                String ax=e.getActionCommand();
                //表条件
                if(ax.equals("and")||ax.equals("or")){
                    Object[] value1=jList.getSelectedValues();
                    // Several selected entries are joined in parentheses, e.g. "x","y" with or
                    // gives "(x or y)"; one or none inserts just the operator.
                    if(value1.length>1){
                        ax="(";
                        for(int i=0;i<value1.length;i++){
                            ax+=value1[i].toString()+(i<value1.length-1?" "+e.getActionCommand()+" ":")");
                        }
                    }
                }else if(ax.equals("参数")){ //参数
                    ax="";
                    DialogPanel dlgPanel=new DialogPanel();
                    String bx="@";
                    Vector dlg=new Vector();
                    if(table2!=null){
                        DataSet dSet=table2.getDataSet();
                        Variant u = new Variant();
                        int sRow = dSet.getRowCount();
                        for (int i=0; i<sRow ;i++) {
                            dSet.getVariant(0,i, u);
                            if(u.getString().length()>0){
                                // Each non-empty first-column value of table2 is registered in
                                // hMap as "^value" and listed as "^value:second column".
                                hMap.put(new StringBuffer("^").append(u.getString()).toString(),u.getString());
                                bx =(new StringBuffer("^").append(u.getString())).toString();
                                dSet.getVariant(1,i,u);
                                bx=new StringBuffer(bx).append(":").append(u.getString()).toString();
                                dlg.add(bx);
                            }
                        }
                    }
                    JList jList1=new JList(dlg);
                    jList1.setPreferredSize(new Dimension(160,100));
                    jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    dlgPanel.add(jList1);
                    int state=dlgPanel.showDialog("参数");
                    if(state==0&&jList1.getSelectedValue()!=null){
                        ax=jList1.getSelectedValue().toString();
                        // Only the "^value" part before ':' is inserted; on cancel ax stays "", so
                        // only a space is inserted.
                        ax=ax.substring(0,ax.indexOf(':'));
                    }
                }else if(ax.equals("函数")){
                    ax="";
                    DialogPanel dlgPanel2=new DialogPanel();
                    String[] str=new String[]{
                            "substring(s,n1,n2)",
                            "left(s,n)",
                            "right(s,n)",
                            "lower(s)",
                            "upper(s)",
                            "str(n)",
                            "count(n)",
                            "distinct"
                    };
                    JList jList2=new JList(str);
                    jList2.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    dlgPanel2.add(new JScrollPane(jList2));
                    int state=dlgPanel2.showDialog("函数");
                    if(state==0&& jList2.getSelectedValue()!=null){
                        // The chosen function template is inserted as is, placeholders included.
                        ax=jList2.getSelectedValue().toString();
                    }
                }

                if(si==ei){
                    jtextA2.insert(ax+" ",si);
                }else{
                    jtextA2.replaceRange(ax,si,ei);
                }

            }catch(Exception ex){
                ex.printStackTrace(Message.out);
            }
        }
    }


}
