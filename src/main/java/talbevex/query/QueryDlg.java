/*
 * Builds a dialog panel in one of three layouts and hands the user's choices back through static
 * component fields. selectQueryDlg lists saved queries from q_querydef in a combo box. Below it,
 * it shows either the chosen query's description or its parameter rows from q_queryparm, with a
 * date panel at the bottom. fieldPropertyDlg edits one comma-separated field definition, and
 * selectQueryMap is an expression builder fed from q_querymap and the two field tables. Callers
 * such as dofieldPropertyDlg, doAidInput and doListen create a fresh QueryDlg, call one layout
 * method and show it; on OK they read the static fields the new dialog just replaced, so reading
 * must follow building that same dialog.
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
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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

public class QueryDlg extends DialogPanel implements AidInputer{
 

    /**
     * Filled in both constructors from the current ERP configuration; it limits q_querydef rows to
     * system 0, null or this value, and fieldPropertyDlg only builds the detail-method editor when
     * it is 0 or at least 10.
     */
    public int sysid =0;                                                   //此为系统标志
    /**
     * Set by selectQueryDlg and read later by boxListen and addJListallItem: 0 shows the query
     * description, while 1, 2 and 3 load the parameter list filtered by the matching outs value.
     */
    static public int tyle;                                                //此为调用模式  报表0 执行1 打印2 编辑3 (传入)
    /**
     * In addJListallItem, 0 keeps only parameters whose qsum is '明细' and 1 only '汇总'; any other
     * value adds no qsum filter.
     */
    static public int qsum;                                                //此为明细或汇总 (传入)
    static public JComboBox jComboBox =null;                     //公用下拉框
    static public JTextArea jTextA =null;                        //公用说明文本
    static public JList jList =null;                             //公用选择列表
    /**
     * Rows of q_querydef in select order, so column 0 is queryid, 1 queryname and 7 remark;
     * boxListen matches the combo text against columns 0 and 1 of each row.
     */
    public Object o[][]=null;                                    //全局共用数据查询表
    JScrollPane spanel1;
    
    static public JLabel[] jLabel1=null;
    static public JTextField[] jFiled1=null;
    static public JCheckBox[] jCheck1 =null;
    static public JTextField[] tfYearMonthDay=null;
    static public JLabel    jLabel2=null;
    static public JTextArea jtextA2=null;
    static public JComboBox jCombo1=null;
    /**
     * Labels for the option row; index 1 stands for the type combo box, not a check box, and
     * fieldPropertyDlg swaps the last label to 分组 when t is 1.
     */
    public String[] fs2 ={"隐藏","类型","合计","多行"};
    /**
     * Bit position in the flag word for the fs2 entry at the same index, e.g. 合计 is bit 13, so a
     * flag word of 8192 checks only that box.
     */
    public int[] fl2={15,14,13,11};
    
    /**
     * Holds the parsed flag word in fieldPropertyDlg, but in the expression builder it is the map
     * type: doAidInput turns -1 into 1, and only 1 adds the operator buttons and the table's field
     * names.
     */
    public int flags=-1;
    public int dtype=0;
    /**
     * Detail-method text taken from part 6 onward of the field definition; dofieldPropertyDlg
     * returns it when no editor was built.
     */
    String s2="";
    static public JButton jButton=null;
    
    public HashMap hMap=null;
    
    /**
     * Column 0 of its data set supplies the field names listed with an @ prefix in the builder.
     */
    public GridTable table;
    /**
     * Columns 0 and 1 of its data set supply the parameter names and descriptions offered by the
     * 参数 button.
     */
    public GridTable table2;
    
    /**
     * Leaves flags at -1 and both tables null, so a builder opened from this instance lists no
     * table fields.
     */
    public QueryDlg() {
        sysid =ErpdataConfig.currentConfig.idSystem;
    }
    //构造方法
    public QueryDlg(int f,GridTable table,GridTable table2) {
        // Used as the map type when the builder is opened from doAidInput.
        flags=f;  
        this.table = table;
        this.table2 = table2;
        sysid =ErpdataConfig.currentConfig.idSystem;
    }   
    
    /*
     *   入口之一 
     *   fieldPropertyDlg
     *   s: 字段名,显示名,类型,宽度,小数位,标志[,明细方法]
     *   t=1 时第四个选项为 分组
     * */
    public void fieldPropertyDlg(String s,int t) {
        // An empty definition builds nothing, so the dialog stays empty.
        if(s.length()<=0) return;
        dtype =t;
        if(t==1){           fs2 =new String[]{"隐藏","类型","合计","分组"};           }
        //基本结构
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        setLayout(new GridBagLayout());
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.insets = new Insets(4, 4, 4, 4);
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        //数据结构
        int j=0,wi[];
        String[] o,os;
        o =Utilities.splitString(s, ',');
        // Part 5 is read below, so a definition with fewer than six parts is split again with one
        // more comma appended.
        if(o.length<6){o=Utilities.splitString(s+",", ',');}
        
        s2="";
        // Joins every part from index 6 on with commas, so commas inside the detail method
        // survive; for "0.amt,Amount,2,80,2,8192,a,b" s2 becomes "a,b".
        for(int m=6;m<o.length;m++){
            s2 =s2+(s2.equals("")?"":",")+o[m];
        }
            
        os=new String[]{"字段名","宽度","显示名","小数位"};
        wi=new int[]{120,50,120,50};
        jLabel1 = new JLabel[os.length];
        jFiled1 = new JTextField[os.length];
        
        for(int i=0;i<os.length;i++){
            jLabel1[i] = new JLabel(os[i]);
            jFiled1[i] = new JTextField();
            jFiled1[i].setPreferredSize(new Dimension(wi[i], 26));
            // Two label-field pairs per row: i 0 and 2 go to columns 0 and 1, i 1 and 3 to columns
            // 2 and 3, on rows 0 and 1, so j ends at 1.
            add(this,jLabel1[i], gridbagconstraints, 0+i%2*2, i/2, 1, 1);
            add(this,jFiled1[i], gridbagconstraints, 1+i%2*2, i/2, 1, 1);
            j=i/2;
        }
       
        // Part 0 has the form prefix.name; the name stays editable only when the prefix is "0",
        // and a part without a dot throws here.
        jFiled1[0].setEnabled(o[0].substring(0, o[0].indexOf('.')).equals("0"));
        jFiled1[0].setText(o[0].substring(o[0].indexOf('.')+1));       
        // The fields are filled out of order: display name from part 1, width from part 3,
        // decimals from part 4.
        jFiled1[2].setText(o[1]);   
        jFiled1[1].setText(o[3]);
        jFiled1[1].setHorizontalAlignment(JTextField.RIGHT);
        jFiled1[3].setText(o[4]);
        jFiled1[3].setHorizontalAlignment(JTextField.RIGHT);
        // Moves the option row to grid row 2, just below the two rows of text fields.
        j =j+1;
        
        gridbagconstraints.insets = new Insets(0, 0, 4, 4);
        // The flag word is taken from part 5; an empty part means no flags. Any other non-numeric
        // value throws here, and the check boxes are never built.
        flags =o[5].trim().length()==0?0:Integer.parseInt(o[5].trim());
        jCheck1 =new JCheckBox[fs2.length];
        int TYP=0; //复选框下标
        int i;
        // All four options share row j in columns 0 to 3; because index 1 becomes the combo box,
        // check box indexes shift down by one from fs2 index 2 on, and jCheck1[3] is never filled.
        for(i=0;i<fs2.length;i++){
            if(i==1){   
                jCombo1=new JComboBox(new String[]{"文本","货币","整型","日期"});
                gridbagconstraints.insets = new Insets(4, 4, 4, 4);
                add(this,jCombo1, gridbagconstraints, i%4, j+i/4, 1, 1);
                continue;
            }
            gridbagconstraints.insets = new Insets(0, 0, 4, 4);
            TYP =i;if(i>=1) TYP--;
            // A box starts checked when bit fl2[i] is set; with flags 40960, bits 15 and 13, 隐藏
            // and 合计 are checked.
            jCheck1[TYP] = new JCheckBox(fs2[i],((flags&(1<<fl2[i]))>>fl2[i])>0);
            add(this,jCheck1[TYP], gridbagconstraints, i%4, j+i/4, 1, 1);
        }
        // The loop ends with i at 4, so this adds 1 and the detail-method row goes on row 3.
        j =j+i/3;
        // Part 2 is a numeric type code, and a non-numeric part throws; a code not listed here
        // leaves the combo at its first entry with nothing disabled.
        switch(Integer.parseInt(o[2])){
            // Text: no decimals and no 合计, which is jCheck1[1].
            case -1:
            case 12:  jCombo1.setSelectedIndex(0);
                      jFiled1[3].setEnabled(false);
                      jCheck1[1].setEnabled(false);
                      break;
            // Currency: decimals allowed, and jCheck1[2], the 多行 or 分组 box, is disabled.
            case -10:
            case 2 : 
                     jCombo1.setSelectedIndex(1);
                     jFiled1[3].setEnabled(true);
                     jCheck1[2].setEnabled(false);
                     break;
            // Integer: no decimals and jCheck1[2] disabled.
            case -6:
            case 4:
            case 5:
                     jCombo1.setSelectedIndex(2);
                     jFiled1[3].setEnabled(false);
                     jCheck1[2].setEnabled(false);
            break;
            // Date: no decimals and no 合计.
            case 91: jCombo1.setSelectedIndex(3);
            jFiled1[3].setEnabled(false);
            jCheck1[1].setEnabled(false);
            break;
            
        }
        // The type may only change under the same "0" prefix rule as the name.
        jCombo1.setEnabled(o[0].substring(0,o[0].indexOf('.')).equals("0"));
        // The detail-method editor is only built when sysid is 0 or at least 10. Otherwise jTextA
        // keeps an earlier value, and dofieldPropertyDlg returns the field's own detail text.
        if(sysid ==0||sysid>=10){
            gridbagconstraints.insets = new Insets(0, 0, 4, 4);
            gridbagconstraints.weighty = 0.0D;
            jLabel2 = new JLabel("明细方法");
            jTextA = new JTextArea(s2);
            add(this,jLabel2, gridbagconstraints, 0, j, 1, 1);
            jTextA.setPreferredSize(new Dimension(80, 80));
            jTextA.setLineWrap(true);
            jTextA.setAutoscrolls(true);
            add(this,new JScrollPane(jTextA), gridbagconstraints, 1, j, 3, 1);
            // The generator button shares cell 0,j with the label; fill NONE and anchor SOUTH keep
            // it small below the label text.
            jButton =new JButton("...");
            jButton.setPreferredSize(new Dimension(30, 30));
            jButton.addActionListener(new doListen());
            gridbagconstraints.fill = GridBagConstraints.NONE;
            gridbagconstraints.anchor = GridBagConstraints.SOUTH;
            add(this,jButton, gridbagconstraints, 0, j, 1, 1);
        }
         
    }

    //生成器
    class doListen implements ActionListener{
        /**
         * Opens a builder with map type 0 and only the 函数 button, seeded with the current detail
         * method; on OK the builder's text replaces it.
         */
        public void actionPerformed(ActionEvent e) {
            try{
                // A fresh QueryDlg has flags -1 and no tables, so only q_querymap entries of type
                // 0 are listed.
                QueryDlg dialog = new QueryDlg();
                String[] str={"函数"};
                dialog.selectQueryMap(0,jTextA.getText(),str);
                if(dialog.showDialog("生成器")==0){
                    // jtextA2 here is the builder's text area, since selectQueryMap replaced the
                    // static field when the builder was built.
                    jTextA.setText(jtextA2.getText());
                }
            }catch(Exception ex ){ex.printStackTrace(Message.out);}
            
        }
    }
    /*
     *   入口之一
     *   selectQueryDlg
     *   传入报名参数    type: =0 报表 ；=1 执行 ；=2 打印 ；=3 编辑  queryid=值  or -1
     * */
    public void selectQueryDlg(int type, int queryid,int summary) {
        setLayout(new BorderLayout());   
        // tyle and qsum are static, so the combo listener and the parameter loader see the values
        // of the latest call.
        tyle = type;
        qsum = summary;
        tfYearMonthDay = new JTextFieldA[3];
        JPanel jPanel1 = new JPanel();
        jComboBox =new JComboBox();        
        //根据调用模式新建对象
        if (type == 0) {            jTextA = new JTextArea("", 1, 6);            }   
        else if (type == 1||type==2||type==3) {            jList = new JList();            }
        //全局共用数据查询表
        try {
            // Rows for system 0 or with no system stay visible in every system; a queryid of -1
            // lists every query.
            String s=" where (sysid=0 or sysid is null or sysid="+sysid+")";         //系统限制
            if(queryid>=0){
               s =s+" and queryid="+queryid;
            }
            o = JDBC.sqlSelect3("select queryid,queryname,querytable,tableraf,tableitem,tablenitem,tabledate,remark from q_querydef"+s);
        } catch (Exception ex) {ex.printStackTrace(Message.out);}

        // Every row goes into the combo as "queryid:queryname", but only the first row, which the
        // combo shows selected, fills the description or the parameter list.
        for (int r = 0; r < o.length; r++) {
            if (o == null) continue;
            jComboBox.addItem(o[r][0].toString()+":"+o[r][1].toString());
            if(r==0){
                if(tyle==0){
                    // Only the remark text before the first '#' is shown: "Monthly sales#x" gives
                    // "Monthly sales".
                    String s1 = (o[r][7]!= null?QueryManager.longText(o[r][7]):"");
                    if(s1.indexOf('#') >=0){
                        s1 =s1.substring(0,s1.indexOf('#'));
                    }
                    jTextA.setText(s1);
                    jTextA.setLineWrap(true);
                }else if(tyle==1||tyle==2||tyle==3){
                    addJListallItem(Integer.parseInt(o[r][0].toString()));
                }
               
            }
        }
        jComboBox.setPreferredSize(new Dimension(260, 30));
        jComboBox.addActionListener(new boxListen());
        if (tyle == 0) {
            Color c = new Color(208, 208, 200);
            jTextA.setBackground(c);
            jTextA.setForeground(Color.white);
            jTextA.setEnabled(false);
            jTextA.setAutoscrolls(true);
            spanel1 = new JScrollPane(jTextA);
            spanel1.setBorder(BorderFactory.createTitledBorder("说明"));
        } else if (type == 1||type==2||type==3) {
            jList.setBorder(BorderFactory.createEtchedBorder());
            jList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            spanel1 = new JScrollPane(jList);
        }
        //界面设置
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        jPanel1.setLayout(new GridBagLayout());
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.insets = new Insets(4, 4, 4, 4);
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        add(jPanel1,jComboBox, gridbagconstraints, 0, 0,1, 1);
        spanel1.setPreferredSize(new Dimension(260, 140));
        add(jPanel1,spanel1, gridbagconstraints, 0, 1,1, 4);
        add("Center", jPanel1);
        JPanel jPanel = new JPanel();
        // The date fields built here are read back into dateValue by onOkExit.
        jPanel = createDatePanel(null, tfYearMonthDay, 7, dateValue, 0, 0, 0, 0, 0, 0);
        add("South",jPanel);
    }
    
    /*
     *   入口之一
     *   selectQueryMap
     *   生成器界面    ltype: 映射类型  lstr: 初始表达式  funcs: 功能按钮
     * */
    public void selectQueryMap(int ltype,String lstr,String[] funcs){
        setLayout(new GridBagLayout()); //界面设置
        GridBagConstraints gridbagconstraints = new GridBagConstraints();
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        gridbagconstraints.insets = new Insets(4, 4, 4, 4);
        gridbagconstraints.weightx = 0.0D;
        gridbagconstraints.weighty = 0.0D;
        // A new map per builder, filled by LoadMapvalue and by the 参数 button.
        hMap =new HashMap();
        Vector vItem =LoadMapvalue(ltype);
        jList=(vItem!=null?new JList(vItem):new JList());
        jList.addMouseListener(new listMouseListener(this));
        spanel1 = new JScrollPane(jList);
        spanel1.setPreferredSize(new Dimension(120, 200));
        // The list takes column 0 across both rows; buttons sit top right and the text area below
        // them, which gets the extra height from weighty 6.
        add(this,spanel1,gridbagconstraints,0,0,1,2);
        
        JPanel jp0=new JPanel(new GridBagLayout());
        if(funcs!=null){
            JButton[] jb =new JButton[funcs.length];
            for(int i=0;i<funcs.length;i++){
                jb[i] =new JButton(funcs[i]);
                // Each button inserts a text chosen by its label; see doALlListen.
                jb[i].addActionListener(new doALlListen());
                jp0.add(jb[i]);
            }
            
        }
        gridbagconstraints.fill = GridBagConstraints.HORIZONTAL;
        gridbagconstraints.anchor = GridBagConstraints.NORTHWEST;
        gridbagconstraints.weightx = 3.0D;
        add(this,jp0,gridbagconstraints,1,0,1,1);
        
        // Replaces the static text area, which doAidInput and doListen read after the dialog
        // closes.
        jtextA2 =new JTextArea(lstr);
        jtextA2.setPreferredSize(new Dimension(240, 200));
        jtextA2.setLineWrap(true);
        jtextA2.setAutoscrolls(true);
        JScrollPane scroll=new JScrollPane(jtextA2);
        scroll.setAutoscrolls(true);
        gridbagconstraints.weighty = 6D;
        gridbagconstraints.fill = GridBagConstraints.BOTH;
        add(this,scroll,gridbagconstraints,1,1,1,1);     
    }
    
    //读取映射项, 并加入表格中的字段 (@前缀)
    private Vector LoadMapvalue(int ltype){
        Object[][] obj;
        try{
            // Any exception, including one from the select, yields null and the builder shows an
            // empty list.
            obj =JDBC.sqlSelect3("select lead1,lead2 from q_querymap where ltype="+ltype);            
            if(obj==null) return null;
            int i,r;
            r=0;
            // Field-list entries from the owner table are only added when flags is 1 and there is
            // a table; otherwise r stays 0 and the loop below adds nothing.
            if(flags==1 && table!=null){
                r =table.getDataSet().getRowCount();  
            }
            Vector v =new Vector();  
            // Fixed entries come first: date and empty choices for type 1, lists and single items
            // of department, customer, product and account for type 2.
            if(ltype==1){
                v.add("当前日期");
                v.add("本年");
                v.add("本月");
                v.add("本日");
                v.add("空串");
                v.add("空");
            }else if(ltype==2){
                v.add("部门列表");
                v.add("客户列表");                
                v.add("商品列表");
                v.add("科目列表");
                v.add("部门");
                v.add("客户");                
                v.add("商品");
                v.add("科目");
                v.add("空");
                v.add("null");
            }
            // Then each map row: lead1 is shown and maps to lead2.
            for(i=0;i<obj.length;i++){
                hMap.put(obj[i][0],obj[i][1]);
                v.add(obj[i][0].toString());
            }
            if(table!=null){
                DataSet dataset =table.getDataSet();
                Variant v0 =new Variant();
                // i counts on from obj.length so that i-obj.length walks the table rows from 0;
                // with 3 map rows and 5 table rows, rows 0 to 4 are read.
                for(i=obj.length;i<obj.length+r;i++){
                    dataset.getVariant(0,i-obj.length,v0);
                    // Skips any row whose column 0 equals the column-0 value at the data set's
                    // current row.
                    if(v0.getString().equals(dataset.getString(0))){
                    continue;
                    }
                    hMap.put("@"+v0.getString(),v0.getString());
                    v.add("@"+v0.getString());
                }
            }
            return v;
        }catch(Exception ex){ex.printStackTrace(Message.out);}
        return null;
    }
    
    //打开生成器, 确定时返回生成的表达式
    public  String doAidInput(Component comp,String lstr,int lmid){
        // Stays null when the builder is cancelled.
        String alll=null;
        // A negative flags is changed to 1 before the new dialog is built, so the dialog lists the
        // table fields for the same map type and buttons.
        if(flags<0) flags=1;
        // lstr seeds the builder's text; comp and lmid do not affect the result.
        QueryDlg dialog = new QueryDlg(flags,table,table2);
        String[] str;
        if(flags==1){
            // Map type 1 gets the logic and arithmetic operators plus 参数, which reads table2.
            str=new String[]{"and","or","(",")","+","-","*","/","参数"};
        }else{
            str=null;  
        }
        dialog.selectQueryMap(flags,lstr,str);
        if(dialog.showDialog("生成器")==0){
            // Reads the static text area, which the new dialog's selectQueryMap just set.
            alll =jtextA2.getText();
        }
        return alll;
    }
    /*
     *  jcombobox 事件调用 
     *  0 报表: 显示说明
     *  1 2 3: 刷新参数列表
     *  
     * */
    class boxListen implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            try{
                int i;String s;
                if(tyle==0){//报表
               
                    // Finds the row whose "queryid:queryname" equals the selected combo text and
                    // shows its remark up to the first '#'.
                    for (i=0;i< o.length; i++) {
                        s ="";

                        if (o != null) {
                            s=o[i][0].toString()+":"+o[i][1].toString();
                            if(getSelectBoxString().equals(s)){
                                 s = (o[i][7]!= null?o[i][7].toString():"");
                                if(s.indexOf('#') >=0){
                                    s =s.substring(0,s.indexOf('#'));
                                }
                                jTextA.setText(s);
                            }
                        }
                    }
                }else if(tyle==1||tyle==2||tyle==3){//执行 打印 编辑
                    s=getSelectBoxString();
                    // The queryid is the text before the first ':' of the combo item.
                    addJListallItem(Integer.parseInt(s.substring(0,s.indexOf(':'))));
                }
            } catch (Exception ex) { ex.printStackTrace(Message.out); }
        }
    }
    
    /*
     *  jlist 事件调用 
     *  双击: 把所选项插入到生成器文本
     * */

    static class listMouseListener extends MouseAdapter {
        final QueryDlg owner;
        public void mouseClicked(MouseEvent evt) {
            super.mouseClicked(evt);
            // Only a plain left double-click counts, since the modifiers must equal BUTTON1_MASK
            // exactly; a click with Shift or Ctrl held is ignored.
            if(evt.getModifiers()==InputEvent.BUTTON1_MASK&&evt.getClickCount()==2){
                int startPos, endPos;
                startPos = jtextA2.getSelectionStart();
                endPos = jtextA2.getSelectionEnd();
                // With no selection the entry and a trailing space go in at the caret; a selection
                // is replaced by the entry alone.
                if (startPos == endPos)
                    jtextA2.insert(jList.getSelectedValue().toString() + " ",startPos);
                else
                    jtextA2.replaceRange(jList.getSelectedValue().toString(),startPos,endPos);
           }
        }
        listMouseListener(QueryDlg querydlg){
            owner = querydlg;
        }
        
    }

    class doALlListen implements ActionListener{
        public void actionPerformed(ActionEvent e) {
            int startPos, endPos;
           try{
                // The caret and selection are taken before any sub-dialog opens.
                startPos = jtextA2.getSelectionStart();
                endPos = jtextA2.getSelectionEnd();
              String  alll =e.getActionCommand();
              // With two or more list items selected, they are joined and wrapped: "a" and "b"
              // with or give "(a or b)"; with fewer, the word itself is inserted.
              if(alll.equals("and")||alll.equals("or")){ 
                   Object str[]=jList.getSelectedValues();
                   if(str.length>1){
                       alll="(";
                       for(int i=0;i<str.length;i++){
                           alll =alll+str[i].toString()+(i>=str.length-1?")":" "+e.getActionCommand()+" ");
                       }                   
                   }
              }else if(alll.equals("参数")){
                  alll ="";
                  DialogPanel dialog = new DialogPanel();
                  Vector vItem =new Vector();
                  // Lists each table2 row with a non-empty column 0 as "^name:description" and
                  // records ^name in hMap.
                  if(table2!=null){
                      DataSet dataset =table2.getDataSet();
                      Variant v0 =new Variant();
                      String s="";
                      int i,r;
                      r =table2.getDataSet().getRowCount();
                      for(i=0;i<r;i++){
                          dataset.getVariant(0,i,v0);
                          if(v0.getString().length()<=0){continue;}
                          hMap.put("^"+v0.getString(),v0.getString());
                          s ="^"+v0.getString();
                          dataset.getVariant(1,i,v0);
                          s =s+":"+v0.getString();
                          vItem.add(s);                           
                      }                  
                  }
                  JList jtemp;      
                  jtemp = new JList(vItem);  
                  jtemp.setPreferredSize(new Dimension(160,100));   
                  jtemp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);    
                  dialog.add(jtemp);
                  if(dialog.showDialog("参数")==0){
                      if(jtemp.getSelectedValue()!=null){
                          alll =jtemp.getSelectedValue().toString();
                          // Only the "^name" part before the ':' is inserted.
                          alll =alll.substring(0,alll.indexOf(':'));
                      }
                  }
              }else if(alll.equals("函数")){
                  alll ="";
                  DialogPanel dialog = new DialogPanel();
                  // Templates are inserted as written; the user fills the s and n placeholders.
                  String JJ[] = { "substring(s,n1,n2)",  
                                  "left(s,n)", 
                                  "right(s,n)",
                                  "lower(s)", 
                                  "upper(s)",  
                                  "str(n)",  
                                  "count(n)",
                                  "distinct"};
                  
                  JList jtemp;      
                  jtemp = new JList(JJ);  
                  jtemp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);    
                  dialog.add(new JScrollPane(jtemp));
                  if(dialog.showDialog("函数")==0){
                      if(jtemp.getSelectedValue()!=null){
                          alll =jtemp.getSelectedValue().toString();
                      }
                  }
              }
                // Other buttons insert their own label. A cancelled 参数 or 函数 choice leaves alll
                // empty, so only a space goes in at the caret.
                if (startPos == endPos)
                    jtextA2.insert(alll+" ",startPos);
                else
                   jtextA2.replaceRange(alll,startPos,endPos);
                   
            }catch(Exception ex ){ex.printStackTrace(Message.out);}
            
        }
    }
    
    //下拉框当前选择
    public String getSelectBoxString() {
        // Empty string when no combo exists or nothing is selected.
        if(jComboBox != null&&jComboBox.getSelectedItem()!= null){
        return jComboBox.getSelectedItem().toString();
        }
        return "";
    }

    //列表当前选择
    public String getSelectListString() {
    if(jList != null&&jList.getSelectedValue()!= null){
       return jList.getSelectedValue().toString();
        }
        return "";
    }

    //按查询号载入参数列表
    public void addJListallItem(int queryid) {
        // A negative id leaves the list unchanged.
        if(queryid<0) return;
        try {
            Object[][] o = null;
            String otype ="select queryid,qid,queryname,remark from q_queryparm";
            String sq =" where queryid="+queryid;            
            // The outs column picks parameters for the calling mode; '任意' matches every mode, and
            // tyle 0 adds no outs filter.
            if (tyle == 1) {
                sq =sq+" and (outs='任意' or outs='显示')";
            }else if(tyle == 2){
                sq =sq+" and (outs='任意' or outs='打印')";
            } else if (tyle == 3) {
                sq =sq+" and (outs='任意' or outs='编辑')";
            }
            if (qsum == 0) {
               sq =sq+" and qsum='明细'";
            }else if(qsum == 1){
               sq =sq+" and qsum='汇总'";
            }
            o = JDBC.sqlSelect3(otype+sq);
            if (o== null)return ;
            String n[]=new String[o.length];            
            for (int r = 0; r < o.length;r++) {
                if (o == null || o[r][0]== null) continue;
                // Each entry reads "qid:queryname", plus ":remark" when remark is not null; rows
                // with a null queryid leave a null entry.
                n[r]=o[r][1].toString()+":"+o[r][2].toString()+(o[r][3]!=null?":"+o[r][3].toString():"");
            }
            jList.removeAll();
            jList.setListData(n);
            // The first parameter starts selected.
            jList.setSelectedIndex(0);
        } catch (Exception ex){ ex.printStackTrace(Message.out); }
    }
    
    //按网格位置加入组件
    private void add(JPanel panel, Component component,GridBagConstraints gridbagconstraints, int col, int row,int colspan, int rowspan) {
        // The constraints object is shared, so fill, anchor, insets and weights set by the caller
        // carry into every later call until changed.
        gridbagconstraints.gridx = col;
        gridbagconstraints.gridy = row;
        gridbagconstraints.gridwidth = colspan;
        gridbagconstraints.gridheight = rowspan;
        panel.add(component, gridbagconstraints);
    }
    //字段属性配置
     public String[] dofieldPropertyDlg(String s,int i){
        // Returns name, width, display name, decimals, flag word, detail method and type code in
        // that order; on cancel all seven stay null.
        String[] s4=new String[7];
        QueryDlg dialog = new QueryDlg();
        dialog.fieldPropertyDlg(s,i);
        if(dialog.showDialog("字段属性")==0){
           // These static fields belong to the dialog just shown, as its fieldPropertyDlg replaced
           // them.
           s4[0]=jFiled1[0].getText();
           s4[1]=jFiled1[1].getText();
           s4[2]=jFiled1[2].getText();
           s4[3]=jFiled1[3].getText();
           // Starts from the parsed flag word, so bits not tied to a check box, such as bit 14 for
           // the type entry, keep their value.
           int ml =dialog.flags;
           for(int j=0;j<fs2.length;j++){
               if(j==1) continue;
               int k=1<<fl2[j];
               int k0 = j;
               if(k0>0)k0--;
               // Sets or clears each box's bit: parsed 16384 with 隐藏 checked gives 16384|32768 =
               // 49152.
               if(jCheck1[k0].isSelected()){ 
                   ml |=(1<<fl2[j]);
               }else{
                   ml &=~(1<<fl2[j]);
               }
           }
           s4[4]=ml+"";
           // Uses the editor's text only if the dialog built one, by the same sysid test.
           s4[5]=(dialog.sysid ==0||dialog.sysid>=10)?jTextA.getText():dialog.s2;
           String cbs=jCombo1.getSelectedItem().toString();
           // The combo text is mapped back to a code, so a field loaded as -1 or 5 comes back as
           // 12 or 4.
           if(cbs.equals("文本")){cbs="12";}
           if(cbs.equals("货币")){cbs="-10";}
           if(cbs.equals("整型")){cbs="4";}
           if(cbs.equals("日期")){cbs="91";}
           s4[6]=cbs;
           return s4;
        }
        return s4;
    }
    
     protected boolean onOkExit(){
       // Copies the date fields into dateValue before the normal OK handling.
       DialogPanel.getDateValue(tfYearMonthDay,dateValue);
       return super.onOkExit();
    }
}
