/*
 * Collects query conditions for several fixed-asset screens in one dialog class. Each static ask
 * method builds a fresh dialog, calls one setter to lay out only the controls that screen needs,
 * then shows it under a title. The controls are fields that stay null unless that setter creates
 * them. initDialog and onOkExit test each one for null, so they load and store values only for the
 * controls on screen. Chosen values pass back to callers through static fields on
 * FixedAssetsOtherApp and FixedAssetsApp, which onOkExit writes and initDialog reads on the next
 * opening.
 */
package talbevex.finance.fixedassets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.SelectCodeDialog;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class FixedAssetsOtherDialog extends DialogPanel {
 /**
  * Returns true only when showDialog returns 0; the caller then reads the category and department
  * chosen here from FixedAssetsOtherApp.
  */
 public static boolean askForSWQuery() {
        FixedAssetsOtherDialog dialog = new FixedAssetsOtherDialog();
        dialog.setSwQueryCondition();
        if (dialog.showDialog("资产实物台帐查询") == 0)
            return true;
        else
            return false;
    }

    /**
     * Unlike the other entry points, the caller supplies the dialog title through the argument.
     */
    public static boolean askForSelectTbl(String one) {
        FixedAssetsOtherDialog dialog = new FixedAssetsOtherDialog();
        dialog.setConditionForSelectTbl();
        if (dialog.showDialog(one) == 0)
            return true;
        else
            return false;
    }

    public static boolean askForFacardCheck() {
    	FixedAssetsOtherDialog dialog = new FixedAssetsOtherDialog();
        dialog.setFacardCheckCondition();
        if (dialog.showDialog("资产盘赢盘亏记录") == 0)
            return true;
        else
            return false;
    }

    //租赁AR,租赁AP
    public static boolean askForLeaseMode() {
    	FixedAssetsOtherDialog dialog = new FixedAssetsOtherDialog();
        dialog.setLeaseModeCondition();
        if (dialog.showDialog("固定资产租入租出管理") == 0)
            return true;
        else
            return false;
    }

    /**
     * All these controls start null; a setter assigns the ones its screen uses, and onOkExit
     * treats null as "not shown".
     */
    JTextFieldA	 tfYearMonthDay[],tfTcodeName,tfCorpPle;
    JLabel noteLabel=new JLabel("表名：");
    JList tabList;
    JComboBox cbcheckType,cbKeepBcode;
    ButtonGroup groupLeaseMode;

    public FixedAssetsOtherDialog() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        ;
    }

    /**
     * Allocates a fresh six-field array and passes it with the shared dateValue to the inherited
     * overload; numberLen scales the paddings, so numberLen 3 gives 6,6,3,3,3,3. The gbc values
     * set after initGBC are what the enclosing add call in setSwQueryCondition reads, because that
     * argument is evaluated after this method returns.
     */
    JPanel createDatePanel(int numberLen,int cLen,String yixuan,boolean dateOnly)
    {
         tfYearMonthDay = new JTextFieldA[6];
         JPanel datePanel=createDatePanel(null,tfYearMonthDay,cLen,dateValue,yixuan,dateOnly,numberLen*2,numberLen*2,numberLen,numberLen,numberLen,numberLen);
         initGBC();
         gbc.gridx=6;
         // cLen 3, as passed by setSwQueryCondition, gives a height of one row; above 7 the panel
         // spans two.
         gbc.gridheight=cLen<=7?1:2;
         gbc.insets=new Insets(numberLen*2,numberLen,numberLen*2,numberLen*2);
         return datePanel;
    }

    //租赁AR,租赁AP单选按钮的Grid布局
    JPanel cteateLeaseModeGridLayoutPanel(boolean isHorizontal) {
        // Horizontal layout gives one row of two buttons; setLeaseModeCondition passes false,
        // giving two rows of one. The group is kept in a field so onOkExit can read it.
        JPanel modePanel = createGridLayoutRadioButton(groupLeaseMode=new ButtonGroup(),
                new String[]{"租入","租出"},
                 isHorizontal?1:2,isHorizontal?2:1);
    	// Preselects the last stored lease mode so the dialog reopens on the previous choice.
    	DialogPanel.setValueOfRadioButton(groupLeaseMode,
    			FixedAssetsOtherApp.isLeaseMode);
    	return modePanel;
    }

    // BCODE
    JPanel keepBcodePanel() {
    	// Returns null when the department level setting is zero or below, so a caller must check
    	// before adding the panel.
    	if(FixedAssetsApp.getKeepVouByBCodeLevl()>0){
    		   boolean authUse = true;
    		   String sqlBCode = " select bcode,bname from bcode";
               JPanel keepBcodePanel =new JPanel();
               String tmp = new String();
               tmp = ErpdataConfig.getCurrentConfig().curBCodeLimit;
               // A limit such as "01,02" becomes where bcode in('01','02'); with no limit only
               // level 1 departments are listed.
               if(tmp!=null && tmp.length()>0){
            	   String s1 = new String();
            	   String s[] = Utilities.splitString(tmp, ',');
            	   for (int i = 0; i < s.length; i++) {
            		   if (i == 0)
            			   s1 = new StringBuffer("'").append(s[i]).append("'").toString();
            		   else
            			   s1 = new StringBuffer(s1).append(",'").append(s[i])
            					   .append("'").toString();
            	   }
            	   sqlBCode = new StringBuffer(sqlBCode).append(" where bcode in(")
            			   .append(s1).append(")").toString();

               } else {
            	   sqlBCode = new StringBuffer(sqlBCode).append(" where levl=1")
            			   .toString();

               }
               sqlBCode=new StringBuffer(sqlBCode).append(" order by bcode ").toString();

              keepBcodePanel.add(new JLabel("部门"));
               keepBcodePanel.add(createPanel(null,
                       new String[]{""},
                       new Component[]{cbKeepBcode = new JComboBox()},0,10,0,10,5,5));
               // cbKeepBcode is created only here, so onOkExit stores a department only when this
               // panel was built.
               addComboBoxItems2(cbKeepBcode,null,sqlBCode);
               return keepBcodePanel;
    	      }
    	else return null;
    	}

    void setSwQueryCondition() {
        setLayout(new GridBagLayout());

        String sql = "select tcode, tname from fa_tcode";
        sql =new StringBuffer(sql).append(" order by tcode").toString();

        // The lookup lists asset categories by code; the text field below is bound to it for
        // picking a value.
        SelectCodeDialog dlg =new SelectCodeDialog(sql);
        dlg.setOption(8,false);
         dlg.setParam(0,1,0, 89, "选择");

       JPanel panel=createPanel(null,new String[]{"资产类别"},
                                new Component[]{ tfTcodeName=new JTextFieldA(1,dlg),},
                        0,0,0,30,50,5);
        panel.setPreferredSize(new Dimension(400, 35));

        String s1 = new String();
        // Builds a prefix filter from the department limit, e.g. "01,02" gives (bcode like'01%'or
        // bcode like'02%'). An empty limit matches every code. When the level setting is zero or
        // below, s1 stays empty and is never appended at 200.
        if(FixedAssetsApp.getKeepVouByBCodeLevl()>0){
            String tmp = new String();
            tmp = ErpdataConfig.getCurrentConfig().curBCodeLimit;
            if(tmp!=null && tmp.length()>0){
            	s1 = new StringBuffer("(").toString();
            	String s[] = Utilities.splitString(tmp, ',');
            	for (int i = 0; i < s.length; i++) {
            		if (i == 0)
            			s1 = new StringBuffer(s1).append("bcode like'")
            					.append(s[i]).append("%'").toString();
            		else
            			s1 = new StringBuffer(s1).append("or bcode like'")
            					.append(s[i]).append("%'").toString();
            	}
            	s1 = new StringBuffer(s1).append(")").toString();
            } else {
            	s1 = "(bcode like '%')";
            }
      }


        //部门:按级次限制部门码长度
        String sqlCorp = new String();
        int bcode_leve=0;
        // Any failure to read or parse option 132 leaves the level at 0, which drops the length
        // filter.
        try{bcode_leve=Integer.parseInt(MainApp.getAppOptionAsText(132,3).trim());}catch(Exception cc){;}
        if(bcode_leve!=0){
        String s="";
        String s2="_";
        // For level 3 this builds (bcode like '_') or (bcode like '__') or (bcode like '___'), so
        // only codes of one to three characters qualify.
        for(int jk=1;jk<=bcode_leve;jk++){
        	if(jk>1) s=new StringBuffer(s).append(" or ").toString();
        	s = new StringBuffer(s).append("(bcode like '").append(s2).append("')").toString();
        	s2 = new StringBuffer(s2).append("_").toString();
        }
        // Blank codes and rows with ymdeprecated set are excluded in both branches.
        sqlCorp = new StringBuffer("select bcode, bname, shortcode from bcode where (").append(s).append(") and bcode<>' ' and ymdeprecated is null").toString();
       }
        else
        sqlCorp ="select bcode, bname, shortcode from bcode where bcode<>' ' and ymdeprecated is null";

       if(FixedAssetsApp.getKeepVouByBCodeLevl()>0)
       sqlCorp = new StringBuffer(sqlCorp).append(" and ").append(s1).toString();

        sqlCorp =new StringBuffer(sqlCorp).append(" order by bcode").toString();


        SelectCodeDialog dlgCorp =new SelectCodeDialog(sqlCorp);
        dlgCorp.setOption(8,false);
        dlgCorp.setParam(0,1,2, 89, "选择");
        JPanel panelCorp=createPanel(null,new String[]{"部门码"},
                         new Component[]{ tfCorpPle=new JTextFieldA(1,dlgCorp),},
                        0,0,0,30,50,5);
        panelCorp.setBorder(BorderFactory.createTitledBorder("")) ;
        panelCorp.setPreferredSize(new Dimension(300, 50));


        // Stacks the date panel, category panel and department panel in rows 0, 1 and 2.
        initGBC();
        gbc.anchor=gbc.WEST;
        gbc.insets=new Insets(2,2,2,2);
        gbc.gridy=0;
        add(createDatePanel(3,3,null,true),gbc);

        gbc.gridy=1;

        add(panel,gbc);
        gbc.gridy=2;

        add(panelCorp,gbc);



    }

    void setConditionForSelectTbl() {
        setLayout(new GridBagLayout());
        tabList=new JList(new DefaultListModel());
        try{
        // Lists only table definitions 221 to 230. A query failure is swallowed, leaving the list
        // empty.
        String sql = "select tblid,tblexpl from tbldef where tblid between 221 and 230 order by tblid";
        Object obj[][] = JDBC.sqlSelect3(sql);
        DefaultListModel model=(DefaultListModel)tabList.getModel();
        addListBoxItems2(model,obj);
        }catch(Exception ex){}
	    // The label row stretches horizontally. The list row gets weighty 1, so it takes any extra
	    // height and width.
	    initGBC();
	    gbc.anchor = gbc.WEST;
	    gbc.fill = gbc.HORIZONTAL;
	    gbc.weightx = 1;
	    add(noteLabel,gbc);
	    gbc.anchor = gbc.WEST;
	    gbc.fill = gbc.BOTH;
	    gbc.insets = new Insets(4,0,0,0);
	    gbc.gridy=1;
	    gbc.weighty=1;
	    JScrollPane sp=new JScrollPane(tabList);
	    sp.setPreferredSize(new Dimension(360,240));
	    add(sp,gbc);

    }

    void setFacardCheckCondition() {
    	// The combo lists checkType, and its selection is restored from the index stored by the
    	// last OK.
    	add(createPanel(null, new String[]{""}, new Component[]{
    			             cbcheckType = new JComboBox(checkType)}, 0, 5, 0, 5, 5, 5));//item type combobox
     	if (cbcheckType!=null)
    		cbcheckType.setSelectedIndex(FixedAssetsOtherApp.icheckType);
    }

    //租赁AR,租赁AP
    void setLeaseModeCondition() {
    	JPanel modePanel = cteateLeaseModeGridLayoutPanel(false);
    	add(modePanel);
    }

	/**
	 * Restores the full text saved last time, including any ":name" part, rather than the bare
	 * code.
	 */
	protected boolean initDialog() {
		 if (tfTcodeName!=null)
		        tfTcodeName.setText(FixedAssetsOtherApp.sTcodeNamea);
		 if(tfCorpPle!=null)
		      tfCorpPle.setText(FixedAssetsOtherApp.sCorpPlea);

		return true;
	}

	@Override
	protected boolean onOkExit() {

	 // Copies the six date fields into the shared dateValue for the caller.
	 if(tfYearMonthDay!=null){
		   DialogPanel.getDateValue(tfYearMonthDay,DialogPanel.dateValue);
          }
	 if(tfTcodeName!=null){
           FixedAssetsOtherApp.sTcodeNamea=tfTcodeName.getText();
           if (FixedAssetsOtherApp.sTcodeNamea.equals(null))FixedAssetsOtherApp.sTcodeNamea = "";
           // Category is required: the method returns false after the warning, before any other
           // value is stored.
           if (FixedAssetsOtherApp.sTcodeNamea.equals("")) {
               Message.showWarningDialog("提示！","必须录入资产类别！");
               return false;}
            // Text like "0101:name" gives i=4 and stores "0101". With no colon, or a colon in
            // first position, the whole text is kept.
            int i = FixedAssetsOtherApp.sTcodeNamea.indexOf(":");
            if (i > 0)
            FixedAssetsOtherApp.sTcodeName = FixedAssetsOtherApp.sTcodeNamea.substring(0, i);
            else
            FixedAssetsOtherApp.sTcodeName=FixedAssetsOtherApp.sTcodeNamea;
       }
	 // Same code-before-colon split as the category, but an empty department is accepted.
	 if(tfCorpPle!=null){
		    FixedAssetsOtherApp.sCorpPlea=tfCorpPle.getText();
		    if (FixedAssetsOtherApp.sCorpPlea.equals(null)) FixedAssetsOtherApp.sCorpPlea = "";
	        int i = FixedAssetsOtherApp.sCorpPlea.indexOf(":");
	        if (i > 0)
	        FixedAssetsOtherApp.sCorpPle = FixedAssetsOtherApp.sCorpPlea.substring(0, i);
	        else
	        FixedAssetsOtherApp.sCorpPle=FixedAssetsOtherApp.sCorpPlea;
	      }

	 if(tabList!=null){
        // Stores both the selected positions and the matching list entries, for multiple
        // selection.
        FixedAssetsApp.selIndex=tabList.getSelectedIndices();
        FixedAssetsApp.ob=tabList.getSelectedValues();
	 }

   	 if(cbcheckType!=null) {
   		 // The index matches a checkType position, e.g. 1 for the second entry; the item keeps the
   		 // full "code:name" string.
   		 FixedAssetsOtherApp.icheckType = cbcheckType.getSelectedIndex();//选中的type index
		 FixedAssetsOtherApp.ocheckType = cbcheckType.getSelectedItem();//选中的type name
   	 }
	 if(cbKeepBcode!=null){
   			String s[];
   			s = getValueOfComboBox2(cbKeepBcode);
   			if(MainApp.isDebug)
   				Message.out.println("s[0]="+s[0]);
   			if(MainApp.isDebug)
   				Message.out.println("s[1]="+s[1]);
   			// s[0] is taken as the department id and s[1] as its name; both fall back to "" when
   			// nothing is returned.
   			FixedAssetsOtherApp.idKeepBcode = (s != null && s.length > 0) ? s[0] : "";
   			FixedAssetsOtherApp.nameKeepBcode = (s != null && s.length > 0) ? s[1] : "";
   			if(MainApp.isDebug)
   				Message.out.println("id="+FixedAssetsOtherApp.idKeepBcode);
   			if(MainApp.isDebug)
   				Message.out.println("name="+FixedAssetsOtherApp.nameKeepBcode);
   		}
   	 //获取租赁方式
   	 if(groupLeaseMode!=null) {
   		 // Read only when the lease screen built the button group.
   		 FixedAssetsOtherApp.isLeaseMode=
   			 DialogPanel.getValueOfRadioButton(groupLeaseMode);
   	 }
		return true;
	}

	@Override
	protected boolean isOk() {
		// No extra validation is done here; required-field checks live in onOkExit.
		return true;
	}

	/**
	 * Combo, toggle and text changes need no immediate reaction, since values are read only when
	 * OK is handled.
	 */
	@Override
	protected void onComboboxItemSelected(JComboBox combo, Object item) {

	}

	@Override
	protected void onToggleButtonSelected(JToggleButton comp, boolean selected) {

	}

	public void onDocumentUpdate(DocumentEvent e) {

	}

	 /**
	  * Each entry is "code:name"; icheckType stores a position in this array, not the code.
	  */
	 static final String checkType[] = {"01:盘赢","02:盘亏","04:损毁"};

}
