/*
 * Builds the option dialogs of the ledger, voucher, balance and age-analysis screens and moves
 * their values to and from the static fields of ErpPubl. The static ask methods create a panel,
 * usually lay it out with one of the set…Panel methods, and show it. The layout methods create
 * only the components their screen needs and leave the rest null, so the handlers test fields for
 * null before use. initDialog registers the created components for parameter save and load under
 * fixed names and fills them from ErpPubl and from database tables; isOkExit checks the input and
 * onOkExit writes it back to ErpPubl. In between, events reach onToggleButtonSelected,
 * onComboboxItemSelected, insertUpdate and onActionPerformed, which keep dependent fields enabled,
 * filled and in step. Parallel indexing ties the parts together: code components use slot
 * letter-minus-'a', option boxes use bit i of ErpPubl.dlgOption, and ledger radio buttons index
 * both ldgTitle and hLdgPrtFmt.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.TableDataSet;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.DocumentEvent;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpdata.Erpdata;
import talbevex.finance.erpdata.ErpdataConfig;
import java.awt.event.ActionEvent;
import javax.swing.DefaultListModel;
import javax.swing.JRadioButton;
import melrarix.util.ValueText;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import melrarix.util.Constants;
import java.awt.Font;
import javax.swing.ListSelectionModel;
import quararo.MainApp;
import java.awt.Component;
import melrarix.awt.MutiSelectableList;

/**Dialog panel for the ERP accounting screens: saves and restores component
 * values, handles combo box and toggle button selections, and initialises
 * the dialog from stored settings.
 */
/**
 * Lays out the query and age-analysis dialog panels.
 */
public class ErpDialogPanel extends melrarix.awt.DialogPanel {

  /**
   * Print format codes indexed by ledger type: the same index as ldgTitle, ErpPubl.ldgType and the
   * position of a button in grpLdgType. addPrintFormat lists the defs rows named exactly like the
   * chosen entry or starting with it and a colon.
   */
  static String[] hLdgPrtFmt={"日记帐","三栏","往来双列","库存双列","本日日记","总帐"};
    // 与、或
    ButtonGroup grpAndOr;            // 查询条件类型
		
		// 记帐单位代码
		JComboBox cbKeptBCode;		//	科目组合框，由 addComboBoxKeptBCode 填充
    //	凭证的类型
    public JComboBox cbVouType;              // 凭证类别(如：收款,付款,等等)
  /**
   * Filled in initDialog with two fixed items; its selected index goes to ErpPubl.iAgeRate in
   * onOkExit and is restored from it, so that stored value must stay 0 or 1.
   */
  public JComboBox cbAgeRate; // 帐龄阶段设置
  /**
   * When true, addComboBoxVouType appends a '*' item after the real types, and choosing it makes
   * getValueOfVouType store -1 and a comma list of the listed type numbers.
   */
  public boolean addAllVouType;
  /**
   * Decides whether ticking a code check box also enables its filter field and, for slot 6, the
   * attribute button; when false those fields keep the enabled state they were created with.
   * askGCodeAttr also reads it to pick its control flags.
   */
  protected boolean enableCodeFilterByCodeChecked=true;

		/**
		 * Rows of the vtype table loaded in initDialog: column 0 the type number, 1 its name, 2
		 * its unit limit set. Stays null when the query fails, and addComboBoxVouType then does
		 * nothing.
		 */
		Object rVouType[][];		//	凭证类型：编号、名称、科目集
  protected String bcodeLimitFromOtherSystem;

    /**
     * Voucher number range; restored from ErpPubl.vouNo1/vouNo2, tested with
     * Utilities.isValidNumber in isOkExit and written back in onOkExit. tfVouNo2 exists only when
     * createVouNoPanel is asked for a range.
     */
    JTextField tfVouNo1, tfVouNo2;   // 收付款单起止号码

    /**
     * Summary filter text, copied to ErpPubl.expl in onOkExit.
     */
    JTextField tfExpl;         // 摘要条件
  /**
   * Account code field with an aid inputer for letter 'a'; when the prepared-date slot also
   * exists, isOkExit accepts only a code that ErpPubl.isLastLevlCode reports as last level.
   */
  JTextFieldA tfACode;
  /**
   * Created only by askBookCostManualCheck; onOkExit copies its text to ErpPubl.gcode.
   */
  JTextFieldA tfGCode;
    /**
     * One slot per entry of ErpPubl.captionBalanceField; slot k is created only when bit k of the
     * mask given to createCurValPanel is set, and its tick maps to bit k of ErpPubl.iCurVal.
     */
    JCheckBox[] ckCurVal;      // 金额项目复选框
	// 核算项目复选框
	public JCheckBox[] ckCode = null; // 代码keys
	/**
	 * Filter text per code slot; onOkExit maps the wildcards * and ? to SQL % and _ before storing
	 * it in ErpPubl.code.
	 */
	public JTextFieldA[] tfCode = null; // 核算项目编码
	// 核算项目级次
	public JComboBox[] cbCodeLevl = null; // 代码级别
	// 非完整表按级次复选框
	JCheckBox[] ckCodeByLevl = null; // 按级别
	// 排序字段
	public JDragableCheckList lbSort = null; // 多键排序
    //	查询字段列表
    JDragableCheckList lbQMFlds;   // 主科目类型查询字段

	// 余额条件
	Vector grpBlcCon = null; // 表内平衡
    /**
     * Check boxes created only by askYearInit and read into ErpPubl.yearInitOption.
     */
    Vector vcYearInit;           // 凭证选项

	// 各个选项
	JCheckBox[] ckDlgOption = null; // 凭证检查选择框

		// 往来帐表内平衡
		Vector vtCSBlcCon;		//	余额条件面板：JCheckBox
    /**
     * tfEndDate must hold a parsable date at OK; tfCSDate may be left blank, which stores null.
     */
    JTextField tfEndDate, tfCSDate;  // 结束日期、往来日期
    /**
     * Overdue day range; a blank entry is stored as null in ErpPubl.outDay1/outDay2 so initDialog
     * leaves the field empty next time.
     */
    JTextField tfOutDay1, tfOutDay2; // 天数筛选范围

  /**
   * Display names of the rows of rExpFld in row order, so its selected index is also a row of
   * rExpFld; choosing one refills cbOprator.
   */
  JComboBox cbFld;
  /**
   * Rows of the query handed to createExpOpPanel: column 0 display name, 1 field name, 2 table
   * name, 3 the java.sql.Types code of the field, read as 0 when null.
   */
  Object[][] rExpFld;
  /**
   * Operators for the chosen field, one row of op picked by the field type.
   */
  JComboBox cbOprator;
  /**
   * Value typed for the expression; it gets an aid inputer only for five-letter VARCHAR fields
   * ending in 'code' other than qcode.
   */
  JTextFieldA tfExp;

    // 按条件集中查询专用窗体组件
    // 询证表达式
    JList lsExp;         // 条件列表框
				
		/**
		 * Four date slots filled by different creators: 0 and 1 by createVouDatePanel(int), 2 by
		 * createVouDatePanel(int,String), 3 by createTheDatePanel. Whichever creator runs first
		 * allocates the array, so several creators on one panel share it, and onOkExit stores slot
		 * i in ErpPubl.vouDate[i].
		 */
		JTextField tfVouDate[]; // 凭证日期
    // 报表格式
    JList lsPrintFormat; // 打印格式文件列表框

    //	多栏账条件
    JTextField tfMultiColLdgExp;    // 多栏分户账查询表达式
    //	多栏账栏目列表
    JDragableCheckList lsMultiCol; // 多栏分户账对象

    /**
     * Table chooser filled by addComboxTableDef in initDialog with items 'tblname:description';
     * onOkExit stores what DialogPanel.getValueOfComboBoxAsCode returns for it in
     * ErpPubl.tableName.
     */
    JComboBox cbTableDef;               // 临时表定义选择
    // 辅助核算
    JButton gcodeAttrButton;            // 项目编码附加属性选择
	/**
	 * Attribute key boxes and values, ErpGCodeDialogPanel.attrCount of each, created together with
	 * gcodeAttrButton and registered for parameter saving.
	 */
	public JCheckBox[] ckGAttrCode = null; // 辅助核算键名
	public JTextFieldA[] tfGAttrCode = null; // 辅助核算键值

    /**
     * Distinct grpcaption values from carange. setAgeAnalysePanel reads group 0 for parameter id
     * 115 and group 1 otherwise; onOkExit stores the choice in ErpPubl.ageGrpCaptionC for id 115
     * and in ageGrpCaptionS for other ids.
     */
    JComboBox cbAgeCaption; // 账龄分析表名定义

		/**
		 * Must be set through setVoucherFieldDataSet before createQMFldsPanel runs, because that
		 * method walks it from its first row.
		 */
		private TableDataSet voucherFieldDataSet;	//  凭证字段数据集（dispname、fldname、bcode）

    /**
     * Upper bound for month entries in isOkExit; loaded from Erpdata.getMaxAccountMonth in
     * initDialog only when month slot 1 or 4 exists, and keeps its value, 0 unless set before,
     * when that call fails.
     */
    private int maxAccountMonth;       // 最大月
  /**
   * Names as built by addSaveComponent, such as 'tfCode2', that are left out of parameter saving;
   * null leaves nothing out.
   */
  public Vector noSaveName;
  /**
   * Bit values matching the flags that createCodePanel and createCodeItem test as literals: check
   * box, filter field, level combo and by-level box.
   */
  static final int CODE_CHECKED=1,CODE_FILTERED=2,CODE_LEVELED=4,
      CODE_BYLEVELED=8;


    // 其它窗体组件
	//	年月面板的输入框
    // 日期输入框，由createDatePanel按ErpPubl.ymd绑定.
	public JTextFieldA[] tfYearMonthDay = null; // 组建1 （年、月、日）

    // 单选按钮组
    // 借或贷、借方、贷方
    ButtonGroup grpDCOption;         // 借贷
	// 预算
	ButtonGroup grpPlanOption; // 按滚动、按固定
    /**
     * Created only by askVoucherCheck; its selected index goes to ErpPubl.vouCheckOption and is
     * restored from it.
     */
    ButtonGroup grpVouCheckOption;   // 凭证检查
    /**
     * Button position equals ErpPubl.ldgType and indexes ldgTitle and hLdgPrtFmt; selecting a
     * button switches the parameter id to 103 plus that position.
     */
    ButtonGroup grpLdgType;          // 分户帐类别
    /**
     * Button position becomes ErpPubl.multiLdgBy and picks the character of multiLdgByHeads used
     * by the refresh query.
     */
    ButtonGroup grpMultiLdgBy;       // 多栏分户帐对象

  public ErpDialogPanel(){
    systemId=0;
  }
  /**
   * Required before any layout that calls createQMFldsPanel, namely setSynVouItemPanel,
   * setQueryLdgPanel(true) and setQueryMulticolLdgPanel.
   */
  public void setVoucherFieldDataSet(TableDataSet ds){
    voucherFieldDataSet=ds;
  }
  public void setAddAllVouType(boolean addAll){
    addAllVouType=addAll;
  }
  public void setEnableCodeFilterByCodeChecked(boolean b){
    enableCodeFilterByCodeChecked=b;
  }
  public void setBCodeLimitFromOtherSystem(String s){
    bcodeLimitFromOtherSystem=s;
  }
  /**
   * Reacts to two combo boxes: a new kept-unit choice rebuilds the voucher type list for that
   * unit, and a new expression field refills the operators and resets the value field.
   */
  protected void onComboboxItemSelected(JComboBox jcomboBox,Object anObject){
    // Items read 'code:name'; the code before the colon is intersected with the current user's
    // unit set through ErpPubl.getAndStrSet, so after choosing unit 01 only voucher types whose
    // unit limit overlaps that result are listed.
    if(jcomboBox==cbKeptBCode&&anObject!=null&&cbVouType!=null){
      String s=(String)anObject;
      addComboBoxVouType(addAllVouType,
                         ErpdataConfig.currentConfig.curVTypeLimit,
                         ErpPubl.getAndStrSet(s.substring(0,
          s.indexOf(':')),
                                              ErpConfig.curUserBCode));
    }
    else if(jcomboBox==cbFld&&anObject!=null&&cbOprator!=null){
      // The selected index is also the row of rExpFld because cbFld was filled from it in order;
      // -1 means no field is chosen yet.
      int kb=cbFld.getSelectedIndex();
      if(kb>=0){
        try{
          // Exceptions while clearing are ignored so the refill still runs.
          cbOprator.removeAllItems();
        }catch(Exception e){
        }
        // A null type column counts as 0, which falls into the numeric operator row.
        int datatype=
            rExpFld[kb][3]!=null?((Number)rExpFld[kb][3]).intValue():0;
        // 12: java.sql.Types.VARCHAR, 91: java.sql.Types.DATE
        byte kp=(byte)(datatype==12?0:(datatype==91?2:1));
        for(int j=0;j<op[kp].length;j++) cbOprator.addItem(op[kp][j]);
        if(tfExp!=null){
          // Clears the value so text typed for the previous field is not carried over to a field
          // of another type.
          tfExp.setText("");
          String fieldName=(String)rExpFld[kb][1];
          // Only five-letter names such as 'gcode' qualify; the first letter picks the code table
          // for the aid inputer, and qcode is left without one.
          if (datatype==12&&fieldName.endsWith("code")
               &&fieldName.length()==5&&!fieldName.equals("qcode")){
            int flag=0;
            try{
              // Reads the field's flags from vfield; when the query fails or returns null, flag
              // stays 0 and the inputer is built from bit 2 alone.
              Object obj=JDBC.sqlSelect1(
                  "select flags from vfield where fldname='"+fieldName+"'");
              if (obj!=null)
                flag=((Number)obj).intValue();
            }catch(Exception ex){
              ex.printStackTrace(Message.out);
            }
            // Sets bit 2 and clears bits 4 and 8 of the flags, the same transform createCodeItem
            // applies; for example 0x10C becomes 0x102.
            tfExp.setAidInputer(ErpPubl.createAidInputer(fieldName.charAt(0),
                (flag|2)&~0xc,
                (String)rExpFld[kb][0],null));
          }
          else{
            // Other fields get no aid inputer, which removes one left by an earlier code field.
            tfExp.setAidInputer(null);
          }
        }
      }
    }
  }
  /**
   * Keeps widgets that depend on a toggle in step. The cases are tried in order: ckCode boxes,
   * option slot 9, ledger type buttons, then option slot 0; the first two return on a match and
   * the ledger case on a selected match.
   */
  protected void onToggleButtonSelected(JToggleButton toggleButton,
      boolean isToggleSelected){
    if(ckCode!=null){
      int kbch=0;
      for(kbch=0;kbch<ckCode.length;kbch++){
        if(ckCode[kbch]!=null&&toggleButton==ckCode[kbch]){
          // With filtering tied to the check box, the slot's filter field follows its tick, and
          // slot 6 also drives the attribute button.
          if(enableCodeFilterByCodeChecked&&tfCode!=null&&tfCode[kbch]!=null){
            tfCode[kbch].setEnabled(isToggleSelected);
            if(kbch==6&&gcodeAttrButton!=null) gcodeAttrButton.setEnabled(isToggleSelected);
          }
          // A level combo without items stays disabled even when its code is ticked.
          if(cbCodeLevl!=null&&cbCodeLevl[kbch]!=null){
            cbCodeLevl[kbch].setEnabled(isToggleSelected&&
                                        cbCodeLevl[kbch].getItemCount()>0);
          }
          // The by-level box needs both a tick and a non-empty level combo, the same condition as
          // the combo itself.
          if(ckCodeByLevl!=null&&ckCodeByLevl[kbch]!=null){
            ckCodeByLevl[kbch].setEnabled(isToggleSelected&&cbCodeLevl!=null&&
                                          cbCodeLevl[kbch]!=null&&
                                          cbCodeLevl[kbch].getItemCount()>0);
          }
          // sort list items are keyed by the code letter 'a'+index
          int k=-1;
          if(lbSort!=null){
            // Looks for this slot's sort item; 97 is 'a', so slot 6 searches for 'g'.
            for(int j=0;j<lbSort.getItemCount();j++){
              char c=((Character)lbSort.getItemValue(j)).charValue();
              if(c==(char)(97+kbch)){
                k=j;
                break;
              }
            }
            // Unticking removes the code from the sort list; ticking appends it at the end,
            // labelled with the check box text, and a code already listed is not added twice.
            if(k>=0&&!isToggleSelected)lbSort.removeItemAt(k);
            if(isToggleSelected&&k<0){
              lbSort.addItem(true,ckCode[kbch].getText(),new Character( (char)(97+
                  kbch)));
            }
          }
          // A matched code box ends the handling here.
          return;
        }
      }
    }
    // Option slot 9 switches the code panel: the code boxes except slot 0, the level combos and
    // the sort list follow its tick.
    if(ckCode!=null&&ckDlgOption!=null&&ckDlgOption[9]!=null&&
       toggleButton==ckDlgOption[9]){
      for(int i2=0;i2<ckCode.length;i2++){
        // Slot 0, the account code box, is left as it is.
        if(i2>0&&ckCode[i2]!=null) ckCode[i2].setEnabled(isToggleSelected);
        if(cbCodeLevl!=null&&cbCodeLevl[i2]!=null){
          cbCodeLevl[i2].setEnabled(isToggleSelected);
        }
        // When re-enabling, each box's own tick is replayed so filter fields, levels and the sort
        // list match the current ticks again.
        if(isToggleSelected&&ckCode[i2]!=null){
          onToggleButtonSelected(ckCode[i2],ckCode[i2].isSelected());
        }
        if(lbSort!=null) lbSort.setEnabled(isToggleSelected);
      }
      return;
    }
    // Ledger type buttons: the button at position kb sets parameter id 103+kb and reloads the
    // print format list for hLdgPrtFmt[kb], so position 2 gives id 105 and format code '往来双列'.
    // Deselection events are ignored, so only the newly chosen button acts.
    if(grpLdgType!=null&&lsPrintFormat!=null){
      Enumeration e=grpLdgType.getElements();
      int kb=0;
      while(e.hasMoreElements()){
        Object ob=e.nextElement();
        if(ob==toggleButton&&isToggleSelected){
          setParameterId(kb+103);
          addPrintFormat(lsPrintFormat,hLdgPrtFmt[kb]);
          return;
        }
        kb++;
      }
    }
    // Ticking option slot 0 disables the month field; createDlgOptionPanel applies the same rule
    // when the box is created.
    if(ckDlgOption!=null&&toggleButton==ckDlgOption[0]&&tfYearMonthDay!=null&&
       tfYearMonthDay[1]!=null){
      tfYearMonthDay[1].setEnabled(!isToggleSelected);
    }
  }

  /**
   * Registers the created components for parameter save and load under fixed names; arrays
   * register each non-null element under the array name plus its index, so tfCode[2] becomes
   * 'tfCode2'. The third column, present only for lsExp, is passed as the second argument of
   * addParamComponent, which gets 0 for the others.
   */
  private void addSaveComponent(Vector noSaveName){
    final Object[][] alpc={
        {ckCurVal,"ckCurVal"},
        {ckCode,"ckCode"},
        {tfCode,"tfCode"},
        {cbCodeLevl,"cbCodeLevl"},
        {ckCodeByLevl,"ckCodeByLevl"},
        {lbSort,"lbSort"},
        {lbQMFlds,"lbQMFlds"},
        {ckDlgOption,"ckDlgOption"},
        {lsPrintFormat,"lsPrintFormat"},
        {tfMultiColLdgExp,"tfMultiColLdgExp"},
        {lsMultiCol,"lsMultiCol"},
        {tfACode,"tfACode"},
        {tfExpl,"tfExpl"},
        {cbKeptBCode,"cbKeptBCode"},
        {cbVouType,"cbVouType"},

        {grpMultiLdgBy,"grpMultiLdgBy"},
        {grpBlcCon,"grpBlcCon"},
        {tfEndDate,"tfEndDate"},
        {vtCSBlcCon,"vtCSBlcCon"},
        {tfCSDate,"tfCSDate"},
        {tfOutDay1,"tfOutDay1"},
        {tfOutDay2,"tfOutDay2"},
        {tfGCode,"tfGCode"},
        {cbAgeCaption,"cbAgeCaption"},
        {cbAgeRate,"cbAgeRate"},
        {lsExp,"lsExp",new Integer(1)},
        {ckGAttrCode,"ckGAttrCode"},
        {tfGAttrCode,"tfGAttrCode"},
        {vcYearInit,"vcYearInit"}
    };
    // Components the current layout never created are null and skipped, so only the widgets on
    // screen take part in saving.
    for(int k=0;k<alpc.length;k++){
      if(alpc[k][0]==null) continue;
      if(alpc[k][0] instanceof Object[]){
        Object[] ao=(Object[])alpc[k][0];
        for(int i=0;i<ao.length;i++){
          if(ao[i]==null) continue;
          // Names listed in noSaveName are skipped; askClientQuery uses this to keep 'tfCode2' out
          // of saved parameters.
          if(noSaveName!=null&&noSaveName.contains(new StringBuffer().
              append(alpc[k][1]).append(i).toString())) continue;
          addParamComponent(new StringBuffer().append(alpc[k][1]).append(i).
                            toString(),
                            alpc[k].length<=2?0:((Integer)alpc[k][2]).intValue(),
                            ao[i]);
        }
      }
      else{
        // Single components are checked against noSaveName by their plain name.
        if(noSaveName!=null&&noSaveName.contains(alpc[k][1])) continue;
        addParamComponent((String)alpc[k][1],
                          alpc[k].length<=2?0:((Integer)alpc[k][2]).intValue(),
                          alpc[k][0]);
      }
    }
  }

  /**
   * Prepares the dialog: registration for saving comes first, then listeners, then values from
   * ErpPubl and the database. Voucher types are loaded before the kept-unit combo is filled
   * because filling that combo can select an item, and the resulting event rebuilds the voucher
   * type list from rVouType.
   */
  protected boolean initDialog(){
    addSaveComponent(noSaveName);
    if (tfYearMonthDay!=null){
      // The maximum account month is needed only when a month field exists, slot 1 or slot 4.
      boolean detectAccount=false;
      for (int i=0;i<tfYearMonthDay.length;i++){
        if ((i==1||i==4)&&tfYearMonthDay[i]!=null) detectAccount=true;
        if (tfYearMonthDay[i]!=null){
          // Edits to these fields arrive in insertUpdate, which refills the voucher dates when the
          // year or month changes.
          addDocumentListener(tfYearMonthDay[i]);
        }
      }
      if (detectAccount){
        try{
          maxAccountMonth=Erpdata.getMaxAccountMonth();
        }catch(Exception e){
          e.printStackTrace(Message.out);
        }
      }
    }
    if(ckDlgOption!=null){
      for(int i=0;i<ckDlgOption.length;i++){
        if (ckDlgOption[i]==null) continue;
        // The panel listens to each option box so onToggleButtonSelected sees changes of slots 0
        // and 9.
        ckDlgOption[i].addItemListener(this);
        // Slot 9 is replayed once so the code panel's enabled state matches the box's initial
        // tick.
        if (i==9) onToggleButtonSelected(ckDlgOption[i],ckDlgOption[i].isSelected());
      }
    }
    if (cbAgeRate!=null){
      // The index taken from ErpPubl.iAgeRate must be 0 or 1, the two items added here.
      cbAgeRate.addItem("0:对内率");
      cbAgeRate.addItem("1:对外率");
      cbAgeRate.setSelectedIndex(ErpPubl.iAgeRate);
    }
    // rVouType is loaded only while still null, so a panel queries vtype once.
    if(cbVouType!=null&&rVouType==null){
      cbVouType.addItemListener(this);
      try{
        rVouType=JDBC.sqlSelect3((Connection)null,
            "select vtype,vname,bcodeslimit from vtype order by vtype");
      }catch(Exception ex){
        ex.printStackTrace(Message.out);
      }
      // Without a kept-unit combo the type list is filled here with the user's unit set; with one,
      // filling happens through that combo's selection events.
      if (cbKeptBCode==null) addComboBoxVouType(addAllVouType,
          ErpdataConfig.currentConfig.curVTypeLimit,ErpConfig.curUserBCode);
    }
    if(cbKeptBCode!=null){
      cbKeptBCode.addItemListener(this);
      // ErpConfig.getKeepVouByBCodeLevl gives the unit level whose rows are listed.
      addComboBoxKeptBCode(ErpConfig.getKeepVouByBCodeLevl(),
                           ErpConfig.curUserBCode);
    }
    if(cbTableDef!=null){
      addComboxTableDef();
    }
    // Stored values are pushed only into the fields this layout created.
    if(tfVouNo1!=null) ErpPubl.setValueOfTextInt(tfVouNo1,ErpPubl.vouNo1);
    if(tfVouNo2!=null) ErpPubl.setValueOfTextInt(tfVouNo2,ErpPubl.vouNo2);
    if(grpBlcCon!=null) DialogPanel.setValueOfCheckBox(grpBlcCon,
        ErpPubl.blcCondition);
    if(vcYearInit!=null) DialogPanel.setValueOfCheckBox(vcYearInit,
        ErpPubl.yearInitOption);
    if(grpAndOr!=null) DialogPanel.setValueOfRadioButton(grpAndOr,
        ErpPubl.andOr);
    // Without a stored end date the field shows today's date built from Utilities.yearRightNow,
    // monthRightNow and dayRightNow joined by '-', without zero padding.
    if(tfEndDate!=null){
      if (ErpPubl.endDate!=null){
        tfEndDate.setText(ErpPubl.toString(ErpPubl.endDate));
      }else{
        tfEndDate.setText(new StringBuffer().append(Utilities.yearRightNow).
                          append('-').append(Utilities.monthRightNow).append(
                          '-').append(Utilities.dayRightNow).toString());
      }
    }
    if(tfCSDate!=null&&ErpPubl.csDate!=null) tfCSDate.setText(ErpPubl.
        toString(ErpPubl.
                 csDate));
    if(tfOutDay1!=null&&ErpPubl.outDay1!=null)
      tfOutDay1.setText(ErpPubl.outDay1);
    if(tfOutDay2!=null&&ErpPubl.outDay2!=null)
      tfOutDay2.setText(ErpPubl.outDay2);
    if(vtCSBlcCon!=null)DialogPanel.setValueOfCheckBox(vtCSBlcCon,
        ErpPubl.csBlcCon);
    // Stored voucher dates are shown as they are; a created slot without a stored date marks that
    // defaults are needed.
    if(tfVouDate!=null){
      boolean isYearMonthRequired=false;
      for(int i=0;i<tfVouDate.length;i++){
        if(tfVouDate[i]!=null){
          if(ErpPubl.vouDate[i]!=null){
            tfVouDate[i].setText(ErpPubl.toString(ErpPubl.vouDate[i]));
          }
          else{
            isYearMonthRequired=true;
          }
        }
      }
      // dates not stored yet default to the range of the selected month
      if(isYearMonthRequired&&tfYearMonthDay!=null&&tfYearMonthDay[0]!=null&&
         tfYearMonthDay[1]!=null){
        int iYear=Integer.parseInt(tfYearMonthDay[0].getText());
        int iMonth=Integer.parseInt(tfYearMonthDay[1].getText());
        Calendar[] mdate=
            Erpdata.getMonthRange(iYear,iMonth);
        for(int k2=0;k2<tfVouDate.length;k2++){
          if(tfVouDate[k2]!=null&&ErpPubl.vouDate[k2]==null)
            tfVouDate[k2].setText(ErpPubl.toString(
                mdate[k2==0||k2==3?0:1]));
        }
      }
    }
    // Restores the parameter id, ErpPubl.ldgType+103, and the print formats of the stored ledger
    // type, as a button selection would.
    if(grpLdgType!=null&&lsPrintFormat!=null){
      setParameterId(ErpPubl.ldgType+103);
      addPrintFormat(lsPrintFormat,hLdgPrtFmt[ErpPubl.ldgType]);
    }
    // Multi-column text and items are restored when the panel has the method radio group, or when
    // the stored method is 0, the value onOkExit stores when no group exists.
    if (tfMultiColLdgExp!=null&&ErpPubl.multiLdgByStr!=null &&
        (grpMultiLdgBy!=null||ErpPubl.multiLdgBy==0)){
      tfMultiColLdgExp.setText(ErpPubl.multiLdgByStr);
    }
    if (lsMultiCol!=null&&ErpPubl.multiCols!=null
        &&ErpPubl.multiCols.length()>0 &&
        (grpMultiLdgBy!=null||ErpPubl.multiLdgBy==0)){
      // ErpPubl.multiCols and multiColSels are parallel lists: item i of the '^' list is ticked
      // when entry i of the comma list is '1'; 'x^y' with '1,0' gives x ticked and y not.
      String[] mcols=Utilities.splitString(ErpPubl.multiCols,'^');
      String[] mselcols=Utilities.splitString(ErpPubl.multiColSels,',');
      for (int i=0;i<mcols.length;i++){
        lsMultiCol.addItem(mselcols[i].equals("1"),mcols[i]);
      }
    }
    // Restores the first/second review choice where the panel offers it.
    if (grpVouCheckOption!=null)
      DialogPanel.setValueOfRadioButton(grpVouCheckOption,ErpPubl.vouCheckOption);
    return true;
  }

  /** Builds the selected filter expression: [0] for display, [1] as SQL. */
  String[] constructExp(){
    // Returns null when the expression widgets are absent or no field is chosen, and an array with
    // null entries when the value does not fit the field type, so callers test both elements.
    // Element 0 is display text using the field's display name, element 1 the SQL fragment using
    // 'table.field'.
    if(cbFld==null||cbOprator==null||tfExp==null||lsExp==null||
       rExpFld==null)
      return null;
    String fld=(String)cbFld.getSelectedItem();
    if(fld==null) return null;
    String opr=(String)cbOprator.getSelectedItem();
    String exp=tfExp.getText();
    int ki=cbFld.getSelectedIndex();
    // Same type rule as onComboboxItemSelected: a null type column counts as numeric.
    int datatype=rExpFld[ki][3]!=null?((Number)rExpFld[ki][3]).intValue():0;
    String fn=rExpFld[ki][1].toString();
    // fl is the qualified column, table from column 2 and field from column 1, for example
    // bcode.bname.
    String fl=new StringBuffer(rExpFld[ki][2].toString()).append(".").append(
        fn).toString();
    String[] sbs=new String[2];
    // Null tests need no value; for fields that ErpPubl.isNotNullField reports, the SQL compares
    // with a single space instead, so IS NULL becomes table.field=' ' and IS NOT NULL becomes
    // table.field<>' '.
    if(opr.equals("IS NULL")||opr.equals("IS NOT NULL")){
      sbs[0]=new StringBuffer(fld).append(" ").append(opr).toString();
      if(ErpPubl.isNotNullField(fn)){
        sbs[1]=new StringBuffer(fl).append(opr.equals("IS NULL")?"=":"<>").append(
            "' '").toString();
      }
      else
        sbs[1]=new StringBuffer(fl).append(" ").append(opr).toString();
      return sbs;
    }
    // Text values are quoted with embedded quotes doubled: LIKE with A'B on bcode.bname gives
    // bcode.bname LIKE 'A''B', while the display text keeps A'B.
    if(datatype==12){
      sbs[1]=Utilities.format3("%0 %1 '%2'",fl,opr,exp.replace("'","''"));
    }
    else if(datatype==91){
      // Dates are parsed with ErpPubl.valueOfCalendar and written through JDBC.sqlDateConstant;
      // Calendar.MONTH counts from 0, hence the +1. An unparsable date returns the array with both
      // entries null.
      Calendar date=ErpPubl.valueOfCalendar(exp);
      if(date==null) return sbs;
      sbs[1]=new StringBuffer(fl).append(" ").append(opr).append(" ").append(
          JDBC.sqlDateConstant(date.get(Calendar.YEAR),date.get(Calendar.MONTH)+1,
                            date.get(Calendar.DATE))).toString();
    }
    else{
      // Other types must pass Utilities.isValidNumber with mode 5 and are inserted unquoted;
      // otherwise both entries stay null.
      if(!Utilities.isValidNumber(exp,5)) return sbs;
      sbs[1]=Utilities.format3("%0 %1 %2",fl,opr,exp);
    }
    // The display form quotes text values and wraps date values in # signs.
    sbs[0]=Utilities.format3(datatype==12?"%0 %1 '%2'":(datatype==91?
        "%0 %1 #%2#":"%0 %1 %2"),fld,opr,exp);
    return sbs;
  }

  /**
   * Any insertion into the year or month field rewrites each voucher date slot to the range of
   * that month, with the slot rule initDialog uses; edits in other fields are ignored. Both fields
   * must then hold integers.
   */
  public void insertUpdate(DocumentEvent e){
    if (e==null) return;
    if (tfYearMonthDay==null||tfYearMonthDay[0]==null||tfYearMonthDay[1]==null)
      return;
    if (e.getDocument()!=tfYearMonthDay[0].getDocument()&&
        e.getDocument()!=tfYearMonthDay[1].getDocument()) return;
    if (tfVouDate==null) return;
    int iYear=Integer.parseInt(tfYearMonthDay[0].getText());
    int iMonth=Integer.parseInt(tfYearMonthDay[1].getText());
    Calendar[] mdate=
        Erpdata.getMonthRange(iYear,iMonth);
    for (int i=0;i<tfVouDate.length;i++){
      if (tfVouDate[i]!=null)
        tfVouDate[i].setText(ErpPubl.toString(mdate[i==0||i==3?0:1]));
    }
  }

  /**
   * Lists tbldef tables named fexrate or a letter followed by 'code', except wcode and acode and
   * only with tblid below 50. It keeps bcode, ccode, fcode, gcode, rcode, xcode and fexrate, plus
   * other code tables that have a configured title and that ErpPubl.isCodeUsedTable accepts; items
   * read 'tblname:description'.
   */
  void addComboxTableDef(){
    try{
      String sql="select tblname,tblexpl from tbldef where (tblname='fexrate' or tblname like '_code') and (tblname<>'wcode') and (tblname<>'acode') and (tblid<50) order by tblname";
      Object[][] tables=JDBC.sqlSelect3(sql);
      if(tables!=null){
        for(int i=0;i<tables.length;i++){
          if(tables[i][0]==null) continue;
          String tblName=(String)tables[i][0];
          // Prefixing a comma to both the list and the name keeps a match aligned with the start
          // of an entry, for example ',gcode'.
          if(",bcode,ccode,fcode,gcode,rcode,xcode,fexrate".indexOf(
              new StringBuffer(",").append(tblName).toString())>=0||
             (ErpConfig.getCodeTitle(tblName.charAt(0))!=null&&
              ErpPubl.isCodeUsedTable(tblName))){
            // A missing description leaves the item as 'tblname:'.
            cbTableDef.addItem(new StringBuffer(tblName).append(":").append(
                tables[i][1]!=null?(String)tables[i][1]:"").toString());
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace(Message.out);
    }
    // The stored ErpPubl.tableName is selected again when present; otherwise, or when it is not
    // listed, the first table is chosen.
    if(ErpPubl.tableName!=null)
      DialogPanel.setValueOfComboBox2(cbTableDef,ErpPubl.tableName);
    if(cbTableDef.getSelectedIndex()<0&&cbTableDef.getItemCount()>0)
      cbTableDef.setSelectedIndex(0);
  }
    /**
     * One character per multi-ledger radio button in button order; that character plus 'code'
     * names the table the refresh button queries, and its columns are the character plus 'code'
     * and 'name'.
     */
    public static String multiLdgByHeads;  // 多栏分户帐对象头字符
    JTextField tfTextFind;           // 文本查询条件
		// 单据排序字段
		JDragableCheckList lbVoucherSortFlds;		//	凭证排序字段列表
    JButton addButton, repButton, delButton;  // 添加、替代、删除按钮
    JButton refreshButton;          // 多栏分户账刷新按钮
    /**
     * Lower bound for month entries in isOkExit; many ask factories set it to 1, the rest keep 0.
     */
    protected int minMonth = 0; // 最小月

    /* 动作 */
    protected void onActionPerformed(ActionEvent ae) {
        // The base class handles its own buttons first; then the add, replace, delete, refresh and
        // attribute buttons of this panel are matched by identity.
        super.onActionPerformed(ae);
        // 处理本窗口内事件
        if (addButton != null && addButton == ae.getSource()) {
            //1)添加条件
            String[] exp = constructExp();   // 构造一个表达式及其显示字符串
            // constructExp signals missing widgets with null and bad values with null entries;
            // both show an error and leave the list unchanged.
            if (exp == null || exp[0] == null || exp[1] == null) {
                Message.showErrorDialog("\u9519\u8bef", "\u6761\u4ef6\u503c\u8f93\u5165\u9519\u8bef\uff01");
                return;
            }
            ((DefaultListModel) lsExp.getModel()).addElement(new ValueText(exp[0], exp[1]));  // 数据列表加一行
        } else if (repButton != null && repButton == ae.getSource()) {
            //2)替换条件
            String[] exp = constructExp();  // 构造一个表达式及其显示字符串
            if (exp == null || exp[0] == null || exp[1] == null) {
                Message.showErrorDialog("\u9519\u8bef", "\u6761\u4ef6\u503c\u8f93\u5165\u9519\u8bef\uff01");
                return;
            }
            // Replace needs a selected row; with none the new expression is dropped.
            int i = lsExp.getSelectedIndex();  // 替换选中行
            if (i >= 0 && exp != null)
                ((DefaultListModel) lsExp.getModel()).setElementAt(new ValueText(exp[0], exp[1]), i);
        } else if (delButton != null && delButton == ae.getSource()) {
            //3)删除某条件
            int i = lsExp.getSelectedIndex();  // 删除数据列表的一行
            // Delete removes the selected row and does nothing when no row is selected.
            if (i >= 0)
                ((DefaultListModel) lsExp.getModel()).remove(i);
        } else if (refreshButton != null && refreshButton == ae.getSource()) {
            //4)多栏刷新(多栏帐对象显示初始化)
            if (tfMultiColLdgExp == null || lsMultiCol == null) return;
            // The list is emptied first, so an empty pattern leaves it empty.
            try {
                ((DefaultListModel) lsMultiCol.getModel()).clear();
            } catch (Exception e) {
            }
            String exp = tfMultiColLdgExp.getText();
            if (exp != null && exp.length() > 0) {
                // User wildcards become SQL ones and quotes are doubled, so 10*,A? becomes 10%,A_.
                exp = exp.replace('*', '%').replace('?', '_').replace("'", "''");
                int i = 0;  // 单选按钮
                // Finds the position of the selected radio button; j counts each element of the
                // group, and without a group the first head character is used.
                if (grpMultiLdgBy != null) {
                    Enumeration eb = grpMultiLdgBy.getElements();
                    for (int j = 0; eb.hasMoreElements(); j++) {
                        Object obj = eb.nextElement();
                        if (!(obj instanceof JRadioButton)) continue;
                        if (((JRadioButton) obj).isSelected()) {
                            i = j;
                            break;
                        }
                    }
                    // A position beyond the end of multiLdgByHeads falls back to 0.
                    if (i >= multiLdgByHeads.length()) i = 0;
                }
                char headc = multiLdgByHeads.charAt(i);
                // dstr is a LIKE test on the code column with %0 as placeholder, handed to
                // Utilities.filterFormat together with ' or ' and the pattern text.
                String dstr = headc + "code like '%0'";
                exp = Utilities.filterFormat(" or ", dstr, null, exp);
                String tableName = headc + "code";
                // For head character 'c' the statement reads select ccode,cname from ccode where
                // (…) order by ccode.
                String sql = "select " + tableName + "," + headc + "name from " + tableName + " where (" + exp + ") order by " + tableName;
                try {
                    Object[][] oobj = JDBC.sqlSelect3((Connection) null, sql);
                    if (oobj != null) {
                        String ename;
                        for (int j = 0; j < oobj.length; j++) {
                            // Each found row is added ticked as 'code:name', the name trimmed or
                            // empty when null.
                            ename = (oobj[j][1] != null) ? oobj[j][1].toString().trim() : "";
                            lsMultiCol.addItem(true
                                    , oobj[j][0].toString() + ":" + ename);
                        }
                    }
                } catch (Exception e) {
                    // A failed query is logged and the list keeps the rows added so far.
                    e.printStackTrace(Message.out);
                    return;
                }
            }
        } else if (gcodeAttrButton != null && gcodeAttrButton == ae.getSource()) {
            //5)项目编码附加属性选择
            askGCodeAttr(0);
        }
    }

    /*  数据检查  */
    protected boolean isValidDate(JTextField tfd, int option) {
        // Bit 1 of option accepts an empty field; otherwise the text must parse with
        // ErpPubl.valueOfCalendar. Bit 2 also requires ErpPubl.isValidDate to accept the date for
        // the year and month in tfYearMonthDay slots 0 and 1, which must then exist; option 0 thus
        // demands any parsable date, option 3 a blank or in-month date.
        String ss = tfd.getText();
        if ((option & 1) != 0 && ss.length() <= 0) return true;
        Calendar cday = ErpPubl.valueOfCalendar(ss);
        if (cday == null) return false;
        if ((option & 2) != 0) {
            int y = Integer.parseInt(tfYearMonthDay[0].getText());
            int m = Integer.parseInt(tfYearMonthDay[1].getText());
            if (!ErpPubl.isValidDate(y, m, cday))
                return false;
        }
        return true;
    }

    /**
     * Returns false so checks can end with return showErrorDialog(…).
     */
    public boolean showErrorDialog(String msg) {
        Message.showErrorDialog("\u9519\u8bef", msg);
        return false;
    }

    // 检查同时核算项目
    private int getCheckedCount() {
        // Counts ticked code boxes; when the g code box is ticked, option bit 8 is on and
        // ErpGCodeDialogPanel.isGCodeFilterValid accepts the g filter, each set bit of
        // ErpGCodeDialogPanel.attrCheck adds one. Three ticked boxes with attrCheck 5, binary 101,
        // give 5.
        if (ckCode == null) return 0;
        int count = 0;
        for (int i = 0; i < ckCode.length; i++) {
            if (ckCode[i] != null && ckCode[i].isSelected())
                count++;
        }
        // createCodePanel creates ckCode with 26 slots, so slot 6 can be read even when the g code
        // row was not built.
        if (ckCode[6] == null || !ckCode[6].isSelected()
                || (ErpConfig.getOtherOption0() & 8) == 0) return count;
        if (tfCode != null && tfCode[6] != null
                && ErpGCodeDialogPanel.isGCodeFilterValid(tfCode[6].getText())) {
            // Halving k walks the bits from low to high until none remain.
            for (int k = ErpGCodeDialogPanel.attrCheck; k != 0; k /= 2)
                if ((k & 1) != 0)
                    count++;
        }
        return count;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows an error and returns
     * false.
     */
    protected boolean isOkExit() {    // 对话框关闭前检查输入
        // 数据库类型3时同时打钩的核算项不能超过16个
        if (JDBC.currentDatabaseType == 3
                && getCheckedCount() > 16)
            return showErrorDialog("\u540c\u65f6\u6253\u52fe\u7684\u6838\u7b97\u9879\u4e0d\u80fd\u8d85\u8fc716\u4e2a\uff01");

        // 检查起始年月
        if (tfYearMonthDay != null) {
            // m stays 0 when there is no start month field.
            int y, m = 0;
            // 开始月份
            if (tfYearMonthDay[1] != null) {
                try {
                    m = Integer.parseInt(tfYearMonthDay[1].getText());
                } catch (Exception e) {
                    return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
                }
                // Months must lie between minMonth and maxAccountMonth inclusive; with minMonth 1
                // and maxAccountMonth 12, 0 and 13 are rejected.
                if (m < minMonth || m > maxAccountMonth)
                    return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
            }
            // 结束月份
            if (tfYearMonthDay[4] != null) {
                try {
                    y = Integer.parseInt(tfYearMonthDay[4].getText());
                    if (y < minMonth || y > maxAccountMonth)
                        return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
                    // The end month may not precede the start month when a start month exists and
                    // at least one year field is missing; start 5 with end 3 fails. With both year
                    // fields present this ordering test is skipped.
                    if (tfYearMonthDay[1] != null
                            && (tfYearMonthDay[0] == null || tfYearMonthDay[3] == null)
                            && y < m)
                        return showErrorDialog("\u8d77\u59cb\u6708\u4e0d\u80fd\u5927\u4e8e\u7ec8\u6b62\u6708\uff01");
                } catch (Exception e) {
                    return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
                }
            }
        }

        // 检查科目码及凭证日期
        if (tfACode != null && tfVouDate != null && tfVouDate[2] != null
                && !ErpPubl.isLastLevlCode("acode", tfACode.getText()))
            return showErrorDialog("\u79d1\u76ee\u7801\u8f93\u5165\u9519\u8bef\uff01");
        // When year, month and the prepared-date slot exist, that date must fall in the month;
        // otherwise, when both range slots exist, both range dates are tested with option 2.
        if (tfYearMonthDay != null && tfYearMonthDay[0] != null
                && tfYearMonthDay[1] != null
                && tfVouDate != null && tfVouDate[2] != null
                && !isValidDate(tfVouDate[2], 2)) {
            return showErrorDialog("\u65e0\u6548\u5236\u5355\u65e5\u671f\uff01");
        } else if (tfVouDate != null && tfVouDate[0] != null
                && tfVouDate[1] != null) {
            if (!isValidDate(tfVouDate[0], 2)
                    || !isValidDate(tfVouDate[1], 2)) {
                return showErrorDialog("\u65e0\u6548\u65e5\u671f\u8303\u56f4\uff01");
            }
        }

        // 检查本日日期
        if (tfVouDate != null && tfVouDate[3] != null) {
            // The current-day date is checked only when the ledger type button at position 4 is
            // chosen.
            int ldgType = DialogPanel.getValueOfRadioButton(grpLdgType);
            if (ldgType == 4 && !isValidDate(tfVouDate[3], 2))
                return showErrorDialog("\u65e0\u6548\u672c\u65e5\u65e5\u671f\uff01");
        }

        // 检查截止日期
        if (tfEndDate != null && !isValidDate(tfEndDate, 0))
            return showErrorDialog("\u65e0\u6548\u622a\u6b62\u65e5\u671f\uff01");
        if (tfCSDate != null && !isValidDate(tfCSDate, 1)) {
            return showErrorDialog("\u65e0\u6548\u622a\u6b62\u65e5\u671f\uff01");
        }

        // 检查凭证号/天数范围
        if (tfVouNo1 != null && tfVouNo2 != null
                && (!Utilities.isValidNumber(tfVouNo1.getText(), 0)
                || !Utilities.isValidNumber(tfVouNo2.getText(), 8))
                )
            return showErrorDialog("\u65e0\u6548\u51ed\u8bc1\u53f7\u8303\u56f4\uff01");
        if (tfOutDay1 != null && tfOutDay2 != null
                && (!Utilities.isValidNumber(tfOutDay1.getText(), 12)
                || !Utilities.isValidNumber(tfOutDay2.getText(), 12))
                )
            return showErrorDialog("\u65e0\u6548\u5929\u6570\u8303\u56f4\uff01");
        return true;
    }

    protected boolean onOkExit() {
        // After isOkExit passes, a pending expression is added to the list, the created components
        // are copied to ErpPubl, and the print format is checked last; a missing format returns
        // false after the other values have already been stored.
        if (!isOkExit()) return false;
        String[] exp = constructExp();    // 构造一个表达式及其显示字符串
        // An expression still in the editor is kept without pressing add, unless its display text
        // equals that of the last list entry, so add followed by OK does not store it twice.
        if (exp != null && exp[0] != null && exp[1] != null) {
            Object obj = null;
            try {
                obj = ((DefaultListModel) lsExp.getModel()).lastElement();
            } catch (Exception e) {
            }
            if (obj == null || !exp[0].equals(obj.toString()))  // 比较表达式有无重复
                ((DefaultListModel) lsExp.getModel()).addElement(new ValueText(exp[0], exp[1]));  // 数据列表加一行
        }

        // The unit set starts from the user's units; the kept unit and then the voucher type's
        // limit narrow it further, which is why these steps come in this order.
        ErpPubl.bcodeSet = ErpConfig.curUserBCode;  // 单位组合
        // 年份/日期(year,month,day)
        if (tfYearMonthDay != null)
            DialogPanel.getDateValue(tfYearMonthDay, ErpPubl.ymd);
        if (grpDCOption != null)  // 借贷选择
            ErpPubl.dcOption = DialogPanel.getValueOfRadioButton(grpDCOption);
        if (grpPlanOption != null)  // 预算类型
            ErpPubl.planOption = DialogPanel.getValueOfRadioButton(grpPlanOption);
        if (grpVouCheckOption != null)  // 凭证检查
            ErpPubl.vouCheckOption = DialogPanel.getValueOfRadioButton(grpVouCheckOption);
        if (tfTextFind != null)      // 文本查询条件
            ErpPubl.textFind = tfTextFind.getText();
        if (cbKeptBCode != null) {   // 记帐单位代码,一定要放到单位组合之后
            ErpPubl.keptBCode = DialogPanel.getValueOfComboBoxAsCode(cbKeptBCode);
            ErpPubl.bcodeSet = ErpPubl.getAndStrSet(ErpPubl.bcodeSet, ErpPubl.keptBCode);
        }
        if (cbTableDef != null)       // 临时表定义
            ErpPubl.tableName = DialogPanel.getValueOfComboBoxAsCode(cbTableDef);
        if (tfVouNo1 != null)
            ErpPubl.vouNo1 = ErpPubl.getValueOfTextInt(tfVouNo1);
        if (tfVouNo2 != null)
            ErpPubl.vouNo2 = ErpPubl.getValueOfTextInt(tfVouNo2);
        if (cbVouType != null)
            getValueOfVouType();
        if (cbAgeRate != null)
            ErpPubl.iAgeRate = cbAgeRate.getSelectedIndex();
        if (ckCurVal != null)  // 获取金额项目复选框值
            GetValueOfCurValCheckBox();
        // Bit i of ErpPubl.codeCheck follows box i; missing boxes keep their old bits, and bit 0
        // is forced on. Ticks on slots 2 and 6 give bits 0, 2 and 6, that is 0x45.
        if (ckCode != null) {  // 获取核算项目复选框值
            for (int i = 0; i < ckCode.length; i++) {
                if (ckCode[i] != null) {
                    if (ckCode[i].isSelected())
                        ErpPubl.codeCheck |= (1 << i);
                    else
                        ErpPubl.codeCheck &= ~(1 << i);
                }
            }
            ErpPubl.codeCheck |= 1;  // 科目编码复选框一定打钩
        }
        if (tfCode != null) {  // 核算项目码(摘要码)
            for (int i = 0; i < tfCode.length; i++) {
                if (tfCode[i] != null) {
                    // Wildcards map to SQL, so g1*? becomes g1%_, and surrounding blanks are
                    // trimmed.
                    ErpPubl.code[i] = tfCode[i].getText();
                    if (ErpPubl.code[i] != null)
                        ErpPubl.code[i] = ErpPubl.code[i].replace('*', '%').replace('?', '_').trim();
                }
            }
        }
        if (cbCodeLevl != null) {  // 核算项目级次(摘要级次)
            for (int i = 0; i < cbCodeLevl.length; i++) {
                // Items read '第n级'; the character at position 1 is the level, so '第3级' stores 3,
                // and combos without items keep the stored level.
                if (cbCodeLevl[i] != null && cbCodeLevl[i].getItemCount() > 0) {
                    Object acl = cbCodeLevl[i].getSelectedItem();
                    if (acl != null && acl instanceof String)
                        ErpPubl.codeLevl[i] = Integer.parseInt(((String) acl).substring(1, 2));
                }
            }
        }
        if (ckCodeByLevl != null) {  // 非完整表按级次复选框
            for (int i = 0; i < ckCodeByLevl.length; i++) {
                if (ckCodeByLevl[i] != null) {
                    // Same bit scheme as codeCheck, into ErpPubl.byLevl.
                    if (ckCodeByLevl[i].isSelected())
                        ErpPubl.byLevl |= (1 << i);
                    else
                        ErpPubl.byLevl &= ~(1 << i);
                }
            }
        }
        if (lbSort != null)  // 排序字段(code对象,num金额）
            ErpPubl.codeSort = getCodeSortString();
        if (grpBlcCon != null)  // 表内平衡
            ErpPubl.blcCondition = DialogPanel.getValueOfCheckBox(grpBlcCon);
        if (vcYearInit != null) {  // 凭证选项
            ErpPubl.yearInitOption = DialogPanel.getValueOfCheckBox(vcYearInit);
        }
        if (grpAndOr != null)
            ErpPubl.andOr = DialogPanel.getValueOfRadioButton(grpAndOr);
        // Bit i of ErpPubl.dlgOption follows option box i; bits of boxes not on this panel are
        // kept.
        if (ckDlgOption != null) {  // 凭证检查选择框
            for (int i = 0; i < ckDlgOption.length; i++) {
                if (ckDlgOption[i] != null) {
                    if (ckDlgOption[i].isSelected())
                        ErpPubl.dlgOption |= (1 << i);
                    else
                        ErpPubl.dlgOption &= ~(1 << i);
                }
            }
        }
        // The ticked sort fields are joined with commas in list order, for example vno,vdate.
        if (lbVoucherSortFlds != null) {  // 单据排序字段(code对象,num金额）
            ErpPubl.voucherSortFlds = "";
            for (int i = 0; i < lbVoucherSortFlds.getItemCount(); i++) {
                if (lbVoucherSortFlds.isItemChecked(i)) {
                    if (ErpPubl.voucherSortFlds.length() > 0)
                        ErpPubl.voucherSortFlds += ",";
                    ErpPubl.voucherSortFlds +=
                            lbVoucherSortFlds.getItemValue(i).toString();
                }
            }
        }
        if (lbQMFlds != null) {  // 主科目类型查询字段(code对象,num金额）
            ErpPubl.qmFields = "";
            for (int i = 0; i < lbQMFlds.getItemCount(); i++) {
                if (lbQMFlds.isItemChecked(i)) {
                    if (ErpPubl.qmFields.length() > 0)
                        ErpPubl.qmFields += ",";
                    ErpPubl.qmFields +=
                            lbQMFlds.getItemValue(i).toString();
                }
            }
        }
        // ErpPubl.andOr was stored just above, so the separator matches the chosen radio: 0 joins
        // with ' and ', any other value with ' or '. Displays are joined with newlines, and
        // createExpListPanel splits both strings again; entries a=1 and b=2 give 'a=1 and b=2'.
        if (lsExp != null) {  // 构造自定义条件查询语句列表
            ErpPubl.vouQMExp = "";
            ErpPubl.vouQMDisplays = "";
            String sp = (ErpPubl.andOr != 0) ? " or " : " and ";
            DefaultListModel lsModel = (DefaultListModel) lsExp.getModel();
            for (int i = 0; i < lsModel.size(); i++) {
                Object elm = lsModel.getElementAt(i);
                if (ErpPubl.vouQMExp.length() > 0) {
                    ErpPubl.vouQMExp += sp;
                    ErpPubl.vouQMDisplays += "\n";
                }
                ErpPubl.vouQMExp += (String) ((ValueText) elm).getValue();
                ErpPubl.vouQMDisplays += elm.toString();
            }
        }
        if (tfEndDate != null)  // 截止日期
            ErpPubl.endDate = ErpPubl.valueOfCalendar(tfEndDate.getText());
        // A blank current account date is stored as null, which initDialog treats as nothing
        // stored.
        if (tfCSDate != null) {  // 往来截止日期
            String str = tfCSDate.getText();
            if (str == null || str.trim().length() == 0)
                ErpPubl.csDate = null;
            else
                ErpPubl.csDate = ErpPubl.valueOfCalendar(str);
        }
        if (tfOutDay1 != null) {
            String stype = tfOutDay1.getText();
            if (stype != null) stype = stype.trim();
            if (stype == null || stype.length() == 0)
                ErpPubl.outDay1 = null;
            else
                ErpPubl.outDay1 = stype;
        }
        if (tfOutDay2 != null) {
            String stype = tfOutDay2.getText();
            if (stype != null) stype = stype.trim();
            if (stype == null || stype.length() == 0)
                ErpPubl.outDay2 = null;
            else
                ErpPubl.outDay2 = stype;
        }
        // With three boxes the value replaces ErpPubl.csBlcCon; with two, bit 4 of the stored
        // value is kept and the new value added, so a stored 5 and a new 2 give 6.
        if (vtCSBlcCon != null) {  // 往来帐表内平衡条件
            int bcon = DialogPanel.getValueOfCheckBox(vtCSBlcCon);
            if (vtCSBlcCon.size() == 3) ErpPubl.csBlcCon = bcon;
            else ErpPubl.csBlcCon = (ErpPubl.csBlcCon & 4) + bcon;
        }
        // Each existing slot is parsed with ErpPubl.valueOfCalendar and stored in the matching
        // ErpPubl.vouDate entry.
        if (tfVouDate != null) {  // 日期范围
            for (int i = 0; i < tfVouDate.length; i++) {
                if (tfVouDate[i] != null)
                    ErpPubl.vouDate[i] = ErpPubl.valueOfCalendar(tfVouDate[i].getText());
            }
        }
        if (grpLdgType != null)  // 分户帐类别
            ErpPubl.ldgType = DialogPanel.getValueOfRadioButton(grpLdgType);
        // Without a method group but with a column list the method is recorded as 0, the case
        // initDialog restores.
        if (grpMultiLdgBy != null)  // 多栏分户账对象
            ErpPubl.multiLdgBy = DialogPanel.getValueOfRadioButton(grpMultiLdgBy);
        else if (lsMultiCol != null)
            ErpPubl.multiLdgBy = 0;
        // A panel whose format list is empty cannot be confirmed.
        if (lsPrintFormat != null) {  // 打印格式文件
            if (lsPrintFormat.getModel().getSize() <= 0) {
                return false; // 无打印格式时不能确认
            }
            ErpPubl.printFmt = lsPrintFormat.getSelectedValue().toString();
        }
        if (tfMultiColLdgExp != null) {
            ErpPubl.multiLdgByStr = tfMultiColLdgExp.getText();
        }
        // Rebuilt in list order, texts joined by '^' and ticks as '1' or '0' joined by commas, the
        // format initDialog reads back.
        if (lsMultiCol != null) {
            ErpPubl.multiCols = "";
            ErpPubl.multiColSels = "";
            for (int i = 0; i < lsMultiCol.getItemCount(); i++) {
                if (ErpPubl.multiCols.length() > 0)
                    ErpPubl.multiCols += "^";
                ErpPubl.multiCols +=
                        lsMultiCol.getItemText(i);
                if (ErpPubl.multiColSels.length() > 0)
                    ErpPubl.multiColSels += ",";
                ErpPubl.multiColSels +=
                        (lsMultiCol.isItemChecked(i)) ? "1" : "0";

            }
        }
        if (tfACode != null)  // 科目编码
            ErpPubl.acode = tfACode.getText();
        if (tfGCode != null)  // 项目编码
            ErpPubl.gcode = tfGCode.getText();
        if (tfExpl != null)  // 摘要
            ErpPubl.expl = tfExpl.getText();
        if (cbAgeCaption != null) {  // 账龄分析名称
            // Parameter id 115 keeps its own caption, so both age analyses remember separate
            // choices.
            if (getParameterId() == 115)
                ErpPubl.ageGrpCaptionC = (String) cbAgeCaption.getSelectedItem();
            else
                ErpPubl.ageGrpCaptionS = (String) cbAgeCaption.getSelectedItem();
        }
        // An empty unit set is stored as null.
        if (ErpPubl.bcodeSet != null && ErpPubl.bcodeSet.equals(""))
            ErpPubl.bcodeSet = null;
        return true;
    }
		/**
		 * Titles of the six ledger type buttons, indexed like hLdgPrtFmt and ErpPubl.ldgType.
		 */
		static String[] ldgTitle = { "日　　记","三　　栏","往来双列","库存双列","本日日记","总　　帐"};		// 分类账
		/**
		 * Comma-separated titles of the multi-ledger method buttons, in the same order as
		 * multiLdgByHeads.
		 */
		static String multiLdgByTitle;

		/**
		 * Parses the selected 'number:name' item into ErpPubl.vouType and vouTypeName. The '*'
		 * item gives -1 and a comma list of the numbered items in ErpPubl.vouTypeSet; a numbered
		 * type narrows ErpPubl.bcodeSet by its unit limit. With items '1:收', '2:付' and '*:所有类',
		 * choosing '*' stores -1 and '1,2'.
		 */
		void getValueOfVouType ()
				{
				if (cbVouType==null)
						return;

				Object obj=cbVouType.getSelectedItem();
				if (obj==null)
						return;
				String vouTypeStr=(String)obj;
	
				int fsp=vouTypeStr.indexOf(':');
				String vouTypeStr1=vouTypeStr.substring(0,fsp);
			
				ErpPubl.vouType=vouTypeStr1.equals("*")?-1:Integer.parseInt(vouTypeStr1);
				ErpPubl.vouTypeName=vouTypeStr.substring(fsp+1);

				//	所有凭证类型：取得ErpPubl.vouTypeSet
				if (ErpPubl.vouType<0)
						{
						ErpPubl.vouTypeSet="";
						String vouTypeName2;
						for (int i=0; i<cbVouType.getItemCount(); i++)
								{
								vouTypeName2=(String)cbVouType.getItemAt(i);
								// The '*' item itself is not part of the set.
								if (vouTypeName2.charAt(0)=='*')
										continue;
								if (ErpPubl.vouTypeSet.length()>0)
										ErpPubl.vouTypeSet=ErpPubl.vouTypeSet + ',';
								ErpPubl.vouTypeSet=ErpPubl.vouTypeSet + vouTypeName2.substring(0,vouTypeName2.indexOf(':'));
								}
						return;
						}
	
				// 在 rVouType 中找到该 ErpPubl.vouType
				for (int i=0; i<rVouType.length; i++)
						{
						// A null number column compares as 0; the first row with the chosen number
						// applies its unit limit, if it has one.
						int vouType1=rVouType[i][0]!=null ? ((Number)rVouType[i][0]).intValue():0;
						if (ErpPubl.vouType==vouType1)			// 是否找到
								{
								//	凭证归属：取得ErpPubl.bcodeSet
								if (rVouType[i][2]!=null)
										ErpPubl.bcodeSet=ErpPubl.getAndStrSet(ErpPubl.bcodeSet,rVouType[i][2].toString());
								break;
								}
						}
				}

		// 按级次填充科目组合框；bcodeSet 非空时只加入其中的科目，再选中 ErpPubl.keptBCode
		void addComboBoxKeptBCode(
				int lvl,	
				String bcodeSet
				)
				{
				// Lists the units at level lvl, skipping the blank code; with a non-empty bcodeSet
				// a unit is listed only when ErpPubl.getAndStrSet of its code and that set gives a
				// non-empty string. Items read 'bcode:bname'; afterwards ErpPubl.keptBCode is
				// selected again, or the first item when it is not listed.
				String cmdMax="select bcode,bname from bcode where bcode <> ' ' and levl = "+lvl+" order by bcode";
				try
						{
						Object[][] rBCodeKept3=JDBC.sqlSelect3((Connection)null,cmdMax);
		
						if (rBCodeKept3==null)
								return;

						for (int i=0; i<rBCodeKept3.length; i++)
								{
								String bcode=rBCodeKept3[i][0].toString();

								if (bcodeSet!=null && bcodeSet.length()>0)
										{
										String bcSet=ErpPubl.getAndStrSet(bcode,bcodeSet);
										if (bcSet!=null && bcSet.length()>0)
												cbKeptBCode.addItem(bcode + ':' + rBCodeKept3[i][1].toString());
										}
								else
										cbKeptBCode.addItem(bcode + ':' + rBCodeKept3[i][1].toString());
								}
						}
				catch (Exception e)
						{
						// A failed query is logged and the selection step still runs on whatever
						// was added.
						e.printStackTrace(Message.out);
						}
						
				if (ErpPubl.keptBCode!=null)
						setValueOfComboBox2(cbKeptBCode,ErpPubl.keptBCode);
				if (cbKeptBCode.getSelectedIndex()<0 && cbKeptBCode.getItemCount()>0)
						cbKeptBCode.setSelectedIndex(0);
				}

		// vouSets：给定的凭证类型，可为空
		// bcodeSet：给定的经手科目
		void addComboBoxVouType(boolean bAllVouType,String vouSets,String bcodeSet)
				{
				// Rebuilds the list from rVouType. A type is listed when vouSets is empty or
				// contains its number, and when it has no unit limit or its limit overlaps
				// bcodeSet; items read 'number:name'.
				if (rVouType==null)
						return;

				try{
				cbVouType.removeAllItems();
				}catch(Exception e){}
				
				String[] vouSet=null;
				if (vouSets!=null && vouSets.length()>0)
						vouSet=Utilities.splitString(vouSets,',');
				
				for (int i=0; i<rVouType.length; i++)
						{
						if (rVouType[i][0]==null || rVouType[i][1]==null)
								continue;
		
						if (vouSet!=null)
								{
								String sTmp=rVouType[i][0].toString();
								// Utilities.findAtStringArray gives a negative index when the
								// number is not in the allowed list.
								int ndx=Utilities.findAtStringArray(vouSet,sTmp);
								if (ndx<0)
										continue;
								}

						// Types without a unit limit pass whatever bcodeSet holds.
						if (bcodeSet!=null && bcodeSet.length()>0 && rVouType[i][2]!=null)
								{
								String bcode = rVouType[i][2].toString();
								if (bcode!=null && bcode.length()>0)
										{
										String bcSet=ErpPubl.getAndStrSet(bcodeSet,bcode);
										if (bcSet==null || bcSet.length()<=0)
												continue;
										}
								}
							
						cbVouType.addItem(rVouType[i][0].toString() + ':' + rVouType[i][1].toString());
						}
		
				// The all-types item is added only when at least one real type is listed.
				if (bAllVouType && cbVouType.getItemCount()>0)
						cbVouType.addItem("*:所有类");

				// Reselection rebuilds the item text from ErpPubl.vouType and vouTypeName, so it
				// succeeds only when both still match a listed item; with no stored name nothing
				// is reselected.
				if (cbVouType.getItemCount()>0 && ErpPubl.vouTypeName!=null)	//	选择默认值
						cbVouType.setSelectedItem(ErpPubl.vouType>=0?(ErpPubl.vouType+":"+ErpPubl.vouTypeName):"*:所有类");
				}

		JPanel createYearBgnPanel(String yearBgnStr)
				{
				// Option flag 1 creates only ckDlgOption[0], the box that disables the month
				// field; a given title relabels it.
				JPanel panel=createDlgOptionPanel(1,null,0);
				if (yearBgnStr!=null && ckDlgOption!=null && ckDlgOption[0]!=null)
						ckDlgOption[0].setText(yearBgnStr);
				return(panel);
				}
		// 多栏账设置面板：条件输入框、刷新按钮和栏目列表
		JPanel createSetMultiColLdgPanel(int gapx,int gapy,String title)
				{
				// Refresh is wired to this panel, so onActionPerformed refills lsMultiCol from the
				// pattern typed here.
				JPanel panel=new JPanel(new GridBagLayout());

				initGBC();
				gbc.fill=GridBagConstraints.BOTH;gbc.anchor=GridBagConstraints.NORTHWEST;
				panel.add(new JLabel("条件"),gbc);

				tfMultiColLdgExp=new JTextField(10);
				gbc.weightx=1;gbc.gridx=1;gbc.insets=new Insets(0,gapx,0,0);
				panel.add(tfMultiColLdgExp,gbc);

				refreshButton=new JButton("刷新");
				refreshButton.addActionListener(this);
				refreshButton.setPreferredSize(new Dimension(68,26));
				gbc.weightx=0;gbc.gridx=2;
				panel.add(refreshButton,gbc);

				lsMultiCol=new JDragableCheckList(true,true);
				lsMultiCol.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				lsMultiCol.setBorder(BorderFactory.createLoweredBevelBorder());
				JScrollPane sp=new JScrollPane(lsMultiCol);
				sp.setPreferredSize(new Dimension(160,120));
				gbc.weightx=1;gbc.weighty=1;
				gbc.gridx=0;gbc.gridy=1;gbc.gridwidth=3;
				gbc.insets=new Insets(gapy,0,0,0);
				panel.add(sp,gbc);

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 多栏账方式单选面板，每行 cols 个
		JPanel createMultiLdgByPanel(int gap,String title,int cols)
				{
				// Radio i goes to column i%cols and row i/cols; with cols 3, button 4 sits in
				// column 1 of row 1. The stored ErpPubl.multiLdgBy decides which button starts
				// selected.
				JPanel panel=new JPanel(new GridBagLayout());
				grpMultiLdgBy=new ButtonGroup();

				initGBC();
				String[] titles=Utilities.splitString(multiLdgByTitle,',');
				for (int i=0; i<titles.length; i++)
						{
						JRadioButton rb=new JRadioButton(titles[i],ErpPubl.multiLdgBy==i);
						grpMultiLdgBy.add(rb);
						gbc.gridx=i%cols;gbc.gridy=i/cols;
						// The top gap is set on the first button of a row and carries over to the
						// rest of that row, since gbc is shared.
						if (i%cols==0)
								gbc.insets=new Insets(i!=0 ? gap:0,0,0,0);
						panel.add(rb,gbc);
						}

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 分类账类型单选面板
		JPanel createLdgTypePanel(int gap,String title)
				{
				// Each button notifies the panel, so changing the ledger type switches the
				// parameter id and print formats through onToggleButtonSelected.
				JPanel panel=new JPanel(new GridBagLayout());
				grpLdgType=new ButtonGroup();

				initGBC();
				for (int i=0; i<ldgTitle.length; i++)
						{
						JRadioButton rb=new JRadioButton(ldgTitle[i],ErpPubl.ldgType==i);
						rb.addItemListener(this);
						grpLdgType.add(rb);
						gbc.gridy=i;gbc.insets=new Insets(i!=0 ? gap:0,0,0,0);
						panel.add(rb,gbc);
						}

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 凭证汇总面板：年月、查询项、凭证限制
		JPanel createVouTotalPanelL(
				String codeCmd,
				int gap
				) throws SQLException
				{
				// The code panel uses flags 15, all four parts, with the account box disabled
				// through 'a', and is fixed at 166 pixels high.
				tfYearMonthDay=new JTextFieldA[6];
				JPanel ymdPanel=createDatePanel(null,tfYearMonthDay,3,ErpPubl.ymd,0,0,10,0,0,4);
				ymdPanel.setBorder(BorderFactory.createTitledBorder("年月"));

				JScrollPane codePanel=createCodePanel(codeCmd,15,"a",-6,5," 查询项        条件             级次    逐级");
				Dimension dim=codePanel.getPreferredSize();
				if (dim!=null)
						{
						dim.height=166;
						codePanel.setPreferredSize(dim);
						}

				JPanel voucherPanel=createVoucherPanel(false,true,2,0,null,null,0,0,4,gap);
				JPanel vouDatePanel=createVouDatePanel(8);

				JPanel vouLimitPanel=new JPanel(new GridBagLayout());
				initGBC();
				vouLimitPanel.add(voucherPanel,gbc);
				gbc.gridy=1;gbc.insets=new Insets(gap,0,0,0);
				vouLimitPanel.add(vouDatePanel,gbc);
				vouLimitPanel.setBorder(BorderFactory.createTitledBorder("凭证限制"));

				JPanel panel=new JPanel(new GridBagLayout());
				initGBC();
				gbc.fill=GridBagConstraints.HORIZONTAL;gbc.weightx=1;
				panel.add(ymdPanel,gbc);
				gbc.gridy=1;
				panel.add(codePanel,gbc);
				gbc.gridy=2;
				panel.add(vouLimitPanel,gbc);

				return(panel);
				}
		JPanel createVouDatePanel(int gap)
				{
				// Creates range slots 0 and 1 in the four-slot array shared with the other date
				// creators, allocating it only if none exists yet.
				JPanel panel=new JPanel(new GridBagLayout());

				if (tfVouDate==null)
						tfVouDate=new JTextField[4];

				tfVouDate[0]=new JTextField(8);
				tfVouDate[1]=new JTextField(8);
				
				initGBC();
				gbc.fill=GridBagConstraints.HORIZONTAL;
				panel.add(new JLabel("凭证日期"),gbc);
				gbc.gridx=1;gbc.weightx=1;gbc.insets=new Insets(0,gap,0,0);
				panel.add(tfVouDate[0],gbc);
				gbc.gridx=2;gbc.weightx=0;
				panel.add(new JLabel("－"),gbc);
				gbc.gridx=3;gbc.weightx=1;
				panel.add(tfVouDate[1],gbc);
				
				return(panel);
				}

		JPanel createTheDatePanel(int gap,String title)
				{
				JPanel panel=new JPanel(new GridBagLayout());

				if (tfVouDate==null)
						tfVouDate=new JTextField[4];

				// Slot 3 is the current-day date that isOkExit checks for ledger type 4.
				tfVouDate[3]=new JTextField(8);
				
				initGBC();
				panel.add(new JLabel("本日日期"),gbc);
				gbc.gridx=1;gbc.insets=new Insets(0,gap,0,0);
				panel.add(tfVouDate[3],gbc);
				
				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		JPanel createVouDatePanel(int gap,String title)
				{
				JPanel panel=new JPanel(new GridBagLayout());

				if (tfVouDate==null)
						tfVouDate=new JTextField[4];

				// Slot 2 is the prepared date that isOkExit checks against the year and month.
				tfVouDate[2]=new JTextField(8);
				
				initGBC();
				panel.add(new JLabel("制单日期"),gbc);
				gbc.gridx=1;gbc.insets=new Insets(0,gap,0,0);
				panel.add(tfVouDate[2],gbc);
				
				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}
		JPanel createCSBlcConPanel(int gap,String title,boolean bZero)
				{
				// bZero adds the third box; onOkExit reads the vector's size to decide how
				// ErpPubl.csBlcCon is stored.
				vtCSBlcCon=new Vector();
				JPanel panel=new JPanel(new GridBagLayout());

				initGBC();
				JCheckBox ck=new JCheckBox("余额>0");
				vtCSBlcCon.addElement(ck);
				panel.add(ck,gbc);

				ck=new JCheckBox("余额<0");
				vtCSBlcCon.addElement(ck);
				gbc.gridy=1;gbc.insets=new Insets(gap,0,bZero ? gap:0,0);
				panel.add(ck,gbc);

				if (bZero)
						{
						ck=new JCheckBox("余额=0");
						vtCSBlcCon.addElement(ck);
						gbc.gridy=2;gbc.insets=Constants.ZEROINSETS;
						panel.add(ck,gbc);
						}

				if (title!=null)
						panel.setBorder(BorderFactory.createTitledBorder(title));
				return(panel);
				}

		// 凭证排序字段列表：先列 ErpPubl.voucherSortFlds 中已选的，再列其余未选的
		JComponent createVouSortFldsPanel(String[] flds,String[] dispFlds,String title)
				{
				// Lists the stored sort fields first, ticked and in stored order, then the
				// remaining fields unticked; with stored 'vno' and fields vdate, vno, vprepare the
				// order is vno, vdate, vprepare. Display names come from dispFlds at the field's
				// index in flds.
				lbVoucherSortFlds=new JDragableCheckList(true,true);
				lbVoucherSortFlds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				lbVoucherSortFlds.setBorder(BorderFactory.createLoweredBevelBorder());

				String[] sortFlds=new String[0];
				if (ErpPubl.voucherSortFlds.length()>0)
						{
						sortFlds=Utilities.splitString(ErpPubl.voucherSortFlds,',');
						for (int i=0; i<sortFlds.length; i++)
								lbVoucherSortFlds.addItem(true,dispFlds[Utilities.findAtStringArray(flds,sortFlds[i])],sortFlds[i]);
						}

				for (int i=0; i<flds.length; i++)
						{
						if (Utilities.findAtStringArray(sortFlds,flds[i])<0)
								lbVoucherSortFlds.addItem(false,dispFlds[i],flds[i]);
						}

				JScrollPane sp=new JScrollPane(lbVoucherSortFlds);
				if (title!=null)
						sp.setBorder(BorderFactory.createTitledBorder(title));
				sp.setPreferredSize(new Dimension(100,120));
				return(sp);
				}

		void setReSortVnoPanel()
				{
				// Offers date, number and preparer as sort keys beside a voucher panel with the
				// type combo and the year and month row.
				String desc[]={"vdate","vno","vprepare"};
				String dispFlds[]={"凭证日期","凭证号","制单人"};
				JPanel panel1=createVoucherPanel(false,true,0,3,null,null,0,0,4,10);
				JComponent panel2=createVouSortFldsPanel(desc,dispFlds,"排序");

				setLayout(new GridBagLayout());
				initGBC();
				gbc.insets=new Insets(10,10,10,4);add(panel1,gbc);
				
				gbc.fill=GridBagConstraints.VERTICAL;
				gbc.weighty=1;
				gbc.insets=new Insets(10,0,10,10);gbc.gridx=1;add(panel2,gbc);
				}

		// 查询字段列表：排除 exclFlds 中的字段及当前用户科目之外的字段，按 ErpPubl.qmFields 勾选
		JScrollPane createQMFldsPanel(String exclFlds,String title)
				{
				// Walks voucherFieldDataSet from its first row and lists each field not named in
				// exclFlds. When vouchers are kept by unit level and the user has a unit set, a
				// field with a non-empty bcode is dropped when ErpPubl.getAndStrSet returns null
				// for it. Items are ticked when their row number appears in ErpPubl.qmFields:
				// '3,7' becomes ',3,7,', so row 7 matches but row 37 does not.
				try
						{
						lbQMFlds=new JDragableCheckList(true,true);
						lbQMFlds.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
						lbQMFlds.setBorder(BorderFactory.createLoweredBevelBorder());

						String[] excl=null;
						if (exclFlds!=null)
								excl=Utilities.splitString(exclFlds,',');

						voucherFieldDataSet.first();
						while (voucherFieldDataSet.inBounds())
								{
								String dispName=voucherFieldDataSet.getString("dispname");
								String fldName=voucherFieldDataSet.getString("fldname");
								if (excl==null || Utilities.findAtStringArray(excl,fldName)<0)
										{
										boolean bAdd=true;
										if (ErpConfig.getKeepVouByBCodeLevl()>0 && ErpConfig.curUserBCode!=null
												&& ErpConfig.curUserBCode.length()>0)
												{
												String bcode=voucherFieldDataSet.getString("bcode");
												if (bcode.length()>0 && ErpPubl.getAndStrSet(bcode,ErpConfig.curUserBCode)==null)
														bAdd=false;
												}
										if (bAdd)
												{
												long row=voucherFieldDataSet.getInternalRow();
												boolean bSel=ErpPubl.qmFields!=null
														&& (","+ErpPubl.qmFields+",").indexOf(","+row+",")>=0;
												lbQMFlds.addItem(bSel,dispName,Long.valueOf(row));
												}
										}
								voucherFieldDataSet.next();
								}
						}
				catch (Exception e)
						{
						// Failures are logged and the list keeps the rows added so far.
						e.printStackTrace(Message.out);
						}

				JScrollPane sp=new JScrollPane(lbQMFlds);
				if (title!=null)
						sp.setBorder(BorderFactory.createTitledBorder(title));
				sp.setPreferredSize(new Dimension(100,120));
				return(sp);
				}
		JPanel createExpOpPanel(String stdQMFlds_cmd,int gapx)
				{
				JPanel panel=new JPanel(new GridBagLayout());
				
				cbFld=new JComboBox();
				
				try
						{
						// rExpFld is filled before the listener is added and the selection is then
						// cleared, so no field event fires until the user picks one.
						rExpFld=JDBC.sqlSelect3((Connection)null,stdQMFlds_cmd);
						for (int i=0; i<rExpFld.length; i++)
								cbFld.addItem(rExpFld[i][0].toString());

						cbFld.setSelectedIndex(-1);
						cbFld.addItemListener(this);
						}
				catch (Exception e)
						{
						e.printStackTrace(Message.out);
						}

				initGBC();
				gbc.weightx=1;panel.add(cbFld,gbc);
				
				cbOprator=new JComboBox();
				cbOprator.setPreferredSize(new Dimension(120,26));
				gbc.gridx=1; gbc.insets=new Insets(0,gapx,0,0);panel.add(cbOprator,gbc);

				// tfExp starts without an aid inputer; onComboboxItemSelected attaches one for
				// code fields.
				tfExp=new JTextFieldA("",8,1,null);gbc.gridx=2;
				panel.add(tfExp,gbc);

				return(panel);
				}

		// 列出 fmtCode 的打印格式，并选中 ErpPubl.printFmt 或第一项
		void addPrintFormat (
				JList llsx,String fmtCode
				)
				{
				// Returns without change when either argument is null. Lists defs rows of sysid 0
				// whose name equals fmtCode or starts with fmtCode and a colon, so for '三栏' both
				// '三栏' and '三栏:…' match; Utilities.format1 puts fmtCode where %0 stands.
				if (llsx==null || fmtCode==null)
						return;

				DefaultListModel lxModel=(DefaultListModel)llsx.getModel();

				try
						{
						// Old formats are removed first; errors while clearing are ignored.
						lxModel.removeAllElements();
						}
				catch (Exception en) {}

				String cmd="select defname from defs where (sysid=0) and ((defname like '%0:%') or (defname='%0'))";
				cmd=Utilities.format1(cmd,fmtCode);

				try
						{
						Object[][] rTmp=JDBC.sqlSelect3((Connection)null,cmd);
						if (rTmp==null)return;

						for (int i=0; i<rTmp.length; i++)
								lxModel.addElement(rTmp[i][0].toString());

						// Reselects the stored ErpPubl.printFmt and falls back to the first format
						// when it is not listed.
						if (rTmp.length>0)
								{
								if (ErpPubl.printFmt!=null)
										llsx.setSelectedValue(ErpPubl.printFmt,true);
						
								if (llsx.getSelectedIndex()<0)
										llsx.setSelectedIndex(0);
								}
						}
				catch (Exception e)
						{
						e.printStackTrace(Message.out);
						}
						
				}
	/**
	 * Display titles of the code fields by slot, filled by createCodePanel and used to label sort
	 * list items.
	 */
	String[] codeTitle = null; // 代码标题


	////////////////////  报表格式  /////////////////////////
	JPanel createPrintFormatSelectionPanel(String tblName, String title) {
		// With a null tblName the list stays empty until a ledger type selection or initDialog
		// fills it.
		JPanel lsPane = new JPanel(new GridBagLayout());
		lsPrintFormat = new JList(new DefaultListModel());
		lsPrintFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 只允许单选
		if (tblName != null)
			addPrintFormat(lsPrintFormat, tblName);
		lsPrintFormat.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane lsScroll = new JScrollPane(lsPrintFormat);
		lsScroll.setPreferredSize(new Dimension(160, 4 * 30)); // 宽、高
		initGBC(); // 将 gbc 还原成初始状态对象
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		lsPane.add(lsScroll, gbc);
		if (title != null)
			lsPane.setBorder(BorderFactory.createTitledBorder(title));
		return lsPane;
	}


	////////////////////  询证表达式  /////////////////////////
	JPanel createExpListPanel(int htops, int vtops) {
		// Restores the stored expressions: displays are split at newlines, and the SQL at ' or '
		// when it contains one, otherwise at ' and '; the parts are paired by position into
		// ValueText items.
		JPanel ret = new JPanel(new GridBagLayout());
		lsExp = new JList(new DefaultListModel());
		lsExp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 只允许单选
		if (ErpPubl.vouQMDisplays != null && ErpPubl.vouQMDisplays.length() > 0) {
			String[] dispArray = Utilities.splitString(ErpPubl.vouQMDisplays, '\n');
			String exp_split;
			int i = ErpPubl.vouQMExp.indexOf(" or "); // 分域表达式则优先使用 or
			exp_split = i < 0 ? " and " : " or ";
			if (i < 0)
				i = ErpPubl.vouQMExp.indexOf(exp_split);
			Vector vtemp = new Vector();
			int itemLen = 0;
			// Walks separator positions, with itemLen marking where the next fragment starts; 'a=1
			// and b=2 and c=3' yields 'a=1', 'b=2' and the tail 'c=3'.
			while (i >= 0) {
				String str = ErpPubl.vouQMExp.substring(itemLen, i);
				vtemp.addElement(str);
				itemLen += str.length() + exp_split.length();
				i = ErpPubl.vouQMExp.indexOf(exp_split, itemLen);
			}
			vtemp.addElement(ErpPubl.vouQMExp.substring(itemLen));
			String[] sexpArray = new String[vtemp.size()];
			vtemp.toArray(sexpArray);
			// dispArray needs at least as many entries as SQL fragments; onOkExit writes one entry
			// per item into both strings.
			for (i = 0; i < sexpArray.length; i++)
				((DefaultListModel) lsExp.getModel()).addElement(new ValueText(dispArray[i], sexpArray[i]));
		}
		initGBC();
		gbc.gridheight = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		lsExp.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane lsExpScroll = new JScrollPane(lsExp);
		lsExpScroll.setPreferredSize(new Dimension(200, 4 * 30)); // 宽、高
		ret.add(lsExpScroll, gbc);
		// The three buttons are wired to this panel and handled in onActionPerformed.
		addButton = new JButton("增加条件");
		addButton.addActionListener(this);
		gbc.weightx = 0.0f;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.insets = new Insets(vtops, htops, 0, 0);
		ret.add(addButton, gbc);
		repButton = new JButton("替换条件");
		repButton.addActionListener(this);
		gbc.gridy = 1;
		ret.add(repButton, gbc);
		delButton = new JButton("删除条件");
		delButton.addActionListener(this);
		gbc.gridy = 2;
		gbc.insets = new Insets(vtops, htops, vtops, 0);
		ret.add(delButton, gbc);
		return ret;
	}
	/**
	 * The first button is 'and' and the second 'or', so index 0 joins expressions with ' and ' in
	 * onOkExit; initDialog restores the choice from ErpPubl.andOr.
	 */
	JPanel createAndOrPanel(int htops) {
		JPanel ret = new JPanel(new GridBagLayout());
		initGBC();
		ret.add(new JLabel("条件组合方式"), gbc);
		JRadioButton rbAndButton = new JRadioButton("与");
		grpAndOr = new ButtonGroup();
		grpAndOr.add(rbAndButton);
		gbc.gridx = 1;
		gbc.insets = new Insets(0, htops, 0, 0);
		ret.add(rbAndButton, gbc);
		rbAndButton = new JRadioButton("或");
		grpAndOr.add(rbAndButton);
		gbc.gridx = 2;
		ret.add(rbAndButton, gbc);
		return ret;
	}
	JPanel createConstructExpPanel(String tblName, int vtops) {
		JPanel ret = new JPanel(new GridBagLayout());
		// Builds the field and operator row, the expression list and the and/or choice from one
		// field query.
		JPanel coePanel = createExpOpPanel(tblName, 2);
		JPanel celpanel = createExpListPanel(2, 2);
		JPanel caopanel = createAndOrPanel(2);
		initGBC();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		ret.add(coePanel, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(vtops, 0, 0, 0);
		ret.add(celpanel, gbc);
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.NONE;
		ret.add(caopanel, gbc);
		ret.setBorder(BorderFactory.createTitledBorder("构造条件"));
		return ret;
	}

	// 对话选项字持
	public JPanel createDlgOptionPanel(int dlgFlags, String title2, int vtops) {
		// Vertical layout variant.
		return createDlgOptionPanel(dlgFlags, title2, vtops, false); // 竖排放置
	}
	/**
	 * Creates option box i for each set bit i of dlgFlags, ticked from the same bit of
	 * ErpPubl.dlgOption; 136, binary 10001000, creates slots 3 and 7. Returns null for 0. The
	 * array is created on first use and shared by later calls, so several option panels on one
	 * dialog fill different slots.
	 */
	JPanel createDlgOptionPanel(int dlgFlags, String title2, int vtops, boolean bHtops) {
		if (dlgFlags == 0)
			return null;
		if (ckDlgOption == null)
			ckDlgOption = new JCheckBox[ErpPubl.dlgOptionTitle.length];
		JPanel panel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		int n = 0;
		for (int i = 0;i < ckDlgOption.length;i ++) {
			if ((dlgFlags & (1 << i)) > 0) { // 按位顺序排放
				ckDlgOption[i] = new JCheckBox(ErpPubl.dlgOptionTitle[i],
					(ErpPubl.dlgOption & (1 << i)) > 0);
				// bHtops lays the boxes out in a row, with vtops as the left gap, instead of a
				// column.
				if (bHtops) {
					gbc.insets = new Insets(0, n == 0 ? 0 : vtops, 0, 0);
					gbc.gridx = n ++;
				} else { // 竖排
					gbc.insets = new Insets(n == 0 ? 0 : vtops, 0, 0, 0);
					gbc.gridy = n ++;
				}
				panel.add(ckDlgOption[i], gbc);
				// Slot 0 applies its month-field rule at once from the stored bit.
				if (i == 0 && tfYearMonthDay != null && tfYearMonthDay[1] != null)
					tfYearMonthDay[1].setEnabled((ErpPubl.dlgOption & 0x0001) == 0);
			}
		}
		if (title2 != null)
			panel.setBorder(BorderFactory.createTitledBorder(title2));
		return panel;
	}

	/////////////////////////////  余额条件  //////////////////////////////////
	JPanel createBlcConPanel(int htops, int vtops) {
		// Builds one row per balance field: a label and three unlabelled boxes under column
		// captions set by the caller. Bits of the SNA.RFUQMASK property, with 2 as the fallback
		// argument, hide the row of the matching field; hidden boxes are still added to grpBlcCon,
		// so box indices stay 3*field+column.
		grpBlcCon = new Vector();
		JPanel cbPanle = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		int iFlag = MainApp.getAppPropertyAsInt("SNA.RFUQMASK", 2); // 0x0002
		int js = 0; // 所在行数
		for (int i = 0;i < ErpPubl.captionBalanceField.length;i ++) {
			boolean b = (iFlag & (1 << i)) == 0;
			int ycont = 0;
			gbc.gridy = js;
			gbc.gridx = ycont ++;
			gbc.insets = new Insets(js != 0 ? vtops : 0, 0, 0, 2);
			JLabel lb = new JLabel(ErpPubl.captionBalanceField[i] + "余额");
			lb.setVisible(b);
			cbPanle.add(lb, gbc);
			// ycont advances twice per box, so the boxes sit in grid columns 2, 4 and 6 after the
			// label in column 0.
			for (int j = 0;j < 3;j ++) {
				ycont ++;
				gbc.insets = new Insets(js != 0 ? vtops : 0, j != 0 ? htops : 0, 0, 0);
				gbc.gridx = ycont ++;
				JCheckBox ck = new JCheckBox("");
				ck.setVisible(b);
				cbPanle.add(ck, gbc);
				grpBlcCon.addElement(ck);
			}
			js ++;
		}
		return cbPanle;
	}

	/**
	 * Three debit/credit choices in a column; only the last gets the bottom gap, and the stored
	 * ErpPubl.dcOption selects the starting button.
	 */
	JPanel cteateDCOptionGridLayoutPanel(int vtops, int htops) { // 借或贷、借方、贷方
		JPanel Pane = new JPanel(new GridBagLayout());
		grpDCOption = new ButtonGroup();
		String optStr[] = { "借或贷", "借　方", "贷　方" };
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0;i < optStr.length;i ++) {
			JRadioButton jr = new JRadioButton(optStr[i]);
			grpDCOption.add(jr);
			gbc.gridy = i;
			gbc.insets = new Insets(vtops, htops, i != optStr.length - 1 ? 0 : vtops, htops);
			Pane.add(jr, gbc);
		}
		DialogPanel.setValueOfRadioButton(grpDCOption, ErpPubl.dcOption);
		return Pane;
	}

	/**
	 * Stacks the OK/cancel buttons above the two plan choices, restored from ErpPubl.planOption.
	 */
	JPanel cteatePlanOptionGridLayoutPanel(int vtops, int htops) { // 计划处理
		JPanel p = createOkCancelParmPanel(8);
		JPanel Pane = new JPanel(new GridBagLayout());
		grpPlanOption = new ButtonGroup();
		String optStr[] = { "按滚动", "按固定" };
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0;i < optStr.length;i ++) {
			JRadioButton jr = new JRadioButton(optStr[i]);
			grpPlanOption.add(jr);
			gbc.gridy = i;
			gbc.insets = new Insets(vtops, htops, i != optStr.length - 1 ? 0 : vtops, htops);
			Pane.add(jr, gbc);
		}
		DialogPanel.setValueOfRadioButton(grpPlanOption, ErpPubl.planOption);
		JPanel Pane1 = new JPanel(new GridBagLayout());
		initGBC();
		Pane1.add(p, gbc);
		gbc.gridy = 1;
		Pane1.add(Pane, gbc);
		return Pane1;
	}

	///////////////////////////// 辅助核算 /////////////////////////////////////

	public JScrollPane createCodePanel(String srcmask, int cFlags, String disableChar,
			int fields, int inset1, String title) throws SQLException {
		// Builds one row per used code field read from bfield in fldid order, which fixes the row
		// order. A field is skipped when bit 0x100 of its flags is clear, when it starts with d,
		// e, h, i, n or s and ErpConfig has no title for that letter, or when srcmask is given and
		// lacks its letter. Returns null for cFlags 0; otherwise the per-slot arrays are recreated
		// with 26 slots.
		if (cFlags == 0) // 无必要创建
			return null;
		ckCode = new JCheckBox[26];
		tfCode = new JTextFieldA[26];
		cbCodeLevl = new JComboBox[26];
		ckCodeByLevl = new JCheckBox[26];
		codeTitle = new String[26];
		Object[][] cl = null;
		if ((cFlags & 0x0004) != 0) { // 代码级别

			// Level rows are needed only for level combos, bit 4 of cFlags.
			cl = JDBC.sqlSelect3((Connection) null, "select tbldef.tblname,levlid,codelen from codelevl,tbldef where "
					+ "(codelevl.tblid=tbldef.tblid) and (levlid<>0) and (codelen is not null) "
					+ "and (codelen>0) order by codelevl.tblid,levlid");
		}
		Object[][] codeItems = JDBC.sqlSelect3((Connection) null, // 这个顺序很重要，决定了显示的先后次序。
				"select fieldname,dispname,flags,fldid from bfield "
						+ "where (fieldname like '_code') order by fldid");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gbc.anchor = GridBagConstraints.WEST;
		JPanel cksPanel = new JPanel(new GridBagLayout());
		int i, jc, n = 1, cklevl;
		for (i = 0;i < codeItems.length; i++) {
			jc = codeItems[i][2] != null ? ((Number) (codeItems[i][2])).intValue() : 0;
			if ((jc & 0x0100) == 0) // 是否使用
				continue;
			String fieldName = ((String) codeItems[i][0]).toLowerCase();
			char chFirst = fieldName.charAt(0);
			if ("dehins".indexOf(chFirst) >= 0 && ErpConfig.getCodeTitle(chFirst) == null)
				continue; // Skip 代码
			if (srcmask != null && srcmask.length() > 0 && srcmask.indexOf(chFirst) < 0)
				continue;
			cklevl = -1;

			if ((cFlags & 0x0004) != 0) { // 代码级
				// Rows are ordered by levlid within each table, so scanning backwards finds the
				// highest level first; a table with levels 1, 2 and 3 gets three combo items.
				for (int m = cl.length - 1; m >= 0; m--) {
					if (fieldName.equals(cl[m][0])) {
						cklevl = ((Number) (cl[m][1])).intValue();
						break;
					}
				}
			}
			// The slot is the field's first letter minus 'a'; letters in disableChar get a
			// disabled check box, and the field's flags are passed on for the aid inputer.
			createCodeItem(fieldName.charAt(0) - 'a', (String) codeItems[i][1], cFlags, cklevl, disableChar != null &&
					disableChar.indexOf(fieldName.charAt(0)) >= 0, jc);
			int ycont = 0;
			gbc.gridy = n;
			gbc.gridx = ycont++;
			gbc.insets = new Insets(0, 0, 0, 0);
			codeTitle[fieldName.charAt(0) - 'a'] = codeItems[i][1].toString();
			// Fields without a check box still show their title as a label.
			if (ckCode[fieldName.charAt(0) - 'a'] != null)
				cksPanel.add(ckCode[fieldName.charAt(0) - 'a'], gbc);
			else
				cksPanel.add(new JLabel(codeItems[i][1].toString()), gbc);
			if (tfCode[fieldName.charAt(0) - 'a'] != null) {
				gbc.insets = new Insets(0, inset1, 0, 0);
				gbc.gridx = ycont ++;
				// add btn
				if ((ErpConfig.getOtherOption0() & 8) != 0 && (fieldName.charAt(0) - 'a') == 6) {
					JPanel xx = new JPanel(new GridBagLayout());
					initGBC();
					DialogPanel.gbc.gridx = 0;
					DialogPanel.gbc.gridy = 0;
					DialogPanel.gbc.anchor = GridBagConstraints.WEST;
					DialogPanel.gbc.fill = GridBagConstraints.BOTH;
					DialogPanel.gbc.weightx = 1.0f;
					xx.add(tfCode[fieldName.charAt(0) - 'a'], DialogPanel.gbc);
					DialogPanel.gbc.weightx = 0.0f;
					DialogPanel.gbc.gridx = 1;
					gcodeAttrButton = new JButton("...");
					ckGAttrCode = new JCheckBox[ErpGCodeDialogPanel.attrCount];
					tfGAttrCode = new JTextFieldA[ErpGCodeDialogPanel.attrCount];
					for (int k = 0;k < ErpGCodeDialogPanel.attrCount;k ++) {
						ckGAttrCode[k] = new JCheckBox();
						tfGAttrCode[k] = new JTextFieldA(null, 24, 1, null);
					}
					gcodeAttrButton.addActionListener(this);
					gcodeAttrButton.setFont(new Font("Dialog", Font.PLAIN, 8));
					gcodeAttrButton.setPreferredSize(new Dimension(15, 23));
					xx.add(gcodeAttrButton, DialogPanel.gbc);
					cksPanel.add(xx, gbc);
					// Replayed after the button exists so it starts enabled or disabled with the g
					// code box.
					if (ckCode != null && ckCode[fieldName.charAt(0) - 'a'] != null)
						onToggleButtonSelected(ckCode[fieldName.charAt(0) - 'a'],
								ckCode[fieldName.charAt(0) - 'a'].isSelected());
				} else
					cksPanel.add(tfCode[fieldName.charAt(0) - 'a'], gbc);
				// add btn End
			}
			if (cbCodeLevl[fieldName.charAt(0) - 'a'] != null) {
				gbc.insets = new Insets(0, inset1, 0, 0);
				gbc.gridx = ycont++;
				cksPanel.add(cbCodeLevl[fieldName.charAt(0) - 'a'], gbc);
			}
			if (ckCodeByLevl[fieldName.charAt(0) - 'a'] != null) {
				gbc.insets = new Insets(0, inset1, 0, 0);
				gbc.gridx = ycont;
				cksPanel.add(ckCodeByLevl[fieldName.charAt(0) - 'a'], gbc);
			}
			n ++;
		}
		JScrollPane ret = new JScrollPane(cksPanel);
		if (title != null)
			ret.setBorder(BorderFactory.createTitledBorder(title));
		// The scroll pane is 32 pixels wider than its content, at least 200 wide and between 100
		// and 300 high.
		Dimension psize = cksPanel.getPreferredSize();
		psize.width += 32;
		if (psize.width < 4 * 50)
			psize.width = 4 * 50;
		if (psize.height > 6 * 50)
			psize.height = 6 * 50;
		if (psize.height < 2 * 50)
			psize.height = 2 * 50;
		ret.setPreferredSize(psize);
		return ret;
	}

	void createCodeItem(int index, String title, int flags, int levl, boolean bDisable, int disDigits)
			throws SQLException {
		// Creates the parts chosen by flags for one slot, each seeded from ErpPubl: bit 1 check
		// box, bit 2 filter field, bit 4 level combo, bit 8 by-level box. The closing replay runs
		// after all parts exist, so their enabled state follows the tick.
		if (flags==0)
			return;
		if ((flags & 0x0001)!=0) { // 使用
			ckCode[index] = new JCheckBox(title, (ErpPubl.codeCheck & (1 << index)) != 0);
			ckCode[index].addItemListener(this);
			if (bDisable)
				ckCode[index].setEnabled(false);
		}
		if ( (flags & 0x0002)!=0) { // 输入
			tfCode[index] = new JTextFieldA(ErpPubl.code[index], 0, 1,
					ErpPubl.createAidInputer((char)('a' + index), (disDigits | 2) & (~0xc), title, null));
			tfCode[index].setColumns(8);
		}
		if ( (flags & 0x0004)!=0) { // 级别
			cbCodeLevl[index] = new JComboBox();
			int k = -1;
			// Levels 1 to levl are listed; the stored level is selected when it lies in that
			// range, otherwise the deepest, so levl 3 with a stored level 5 shows '第3级'.
			for (int i = 1;i <= levl;i ++) {
				cbCodeLevl[index].addItem("第" + i + "级");
				if (ErpPubl.codeLevl[index] == i)
					k = i - 1;
			}
			int jc = cbCodeLevl[index].getItemCount();
			if (k >= 0)
				cbCodeLevl[index].setSelectedIndex(k);
			else if (jc > 0)
				cbCodeLevl[index].setSelectedIndex(jc - 1);
		}
		if ( (flags & 0x0008)!=0) { // 按级别
			ckCodeByLevl[index] = new JCheckBox("", (ErpPubl.byLevl & (1 << index)) != 0);
		}
		if (ckCode[index] != null)
			onToggleButtonSelected(ckCode[index], ckCode[index].isSelected());

	}

	/**
	 * Returns the value characters in list order, for example 'ga' when the g code is listed above
	 * the account code; null without a sort list.
	 */
	String getCodeSortString() {
		if (lbSort == null)
			return null;
		String strSort = "";
		for (int i = 0;i < lbSort.getItemCount();i ++)
			strSort = strSort + ((Character) (lbSort.getItemValue(i))).charValue();
		return strSort;
	}

	/**
	 * When any code check box exists the list shows the ticked codes; otherwise it shows each
	 * titled code.
	 */
	public JScrollPane createCodeSortListPanel(String title) {
		if (ckCode == null)
			return null;
		int n = 0, k = 0;
		for (int i = 0;i < ckCode.length; i++) {
			if (ckCode[i] != null) {
				n ++;
				if (ckCode[i].isSelected())
					k ++;
			}
		}
		if (n > 0)
			return createCodeSortPanel1(k,title);
		for (int i=0;i < codeTitle.length; i++)
			if (codeTitle[i] != null)
				k ++;
		return createCodeSortPanel2(k, title);
	}
	JScrollPane createCodeSortPanel1(int ckc, String title) {
		// Starts from the stored order and appends each ticked slot missing from it, then lists
		// only ticked codes; with stored 'ga' and ticks on a, c and g the list reads g, a, c.
		String codesort = ErpPubl.codeSort;
		if (codesort == null)
			codesort = "";
		for (int i = 0;i < ckCode.length;i ++)
			if (ckCode[i] != null && ckCode[i].isSelected() && codesort.indexOf(i + 'a') < 0)
				codesort = codesort + (char) (i + 'a');
		lbSort = new JDragableCheckList(true, false);
		lbSort.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		int j = 0;
		lbSort.setBorder(BorderFactory.createLoweredBevelBorder());
		for (int i = 0;i < codesort.length();i ++) {
			j = codesort.charAt(i) - 'a';
			if (ckCode[j] != null && ckCode[j].isSelected())
				lbSort.addItem(true, codeTitle[j], new Character(codesort.charAt(i)));
		}
		JScrollPane tpan = new JScrollPane(lbSort);
		tpan.setBorder(BorderFactory.createTitledBorder(title));
		tpan.setPreferredSize(new Dimension(4 * 25, 4 * 30));
		return tpan;
	}
  Dimension dimParmButton = new Dimension(100, 22);


    JScrollPane createCodeSortPanel2(int mode, String st)
    {
        // Same merge without check boxes: stored order first, then the other titled codes;
        // untitled letters in the stored order are skipped.
        String      codeSort = ErpPubl.codeSort;

        if ( codeSort == null)
            codeSort = "";
        for (int i = 0; i < codeTitle.length; i++) {
            if (codeTitle[i] != null && codeSort.indexOf(i + 'a') < 0)
                codeSort += (char)(i + 'a');
        }
        lbSort = new JDragableCheckList(true, false);
        lbSort.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 只能单选
        lbSort.setBorder(BorderFactory.createLoweredBevelBorder());
        for (int i = 0; i < codeSort.length(); i++) {
            int j = codeSort.charAt(i) - (int)'a';
            if ( codeTitle[j] == null)
                continue;
            lbSort.addItem(true, codeTitle[j], new Character(codeSort.charAt(i)));
        }
        JScrollPane tmpScrollPane = new JScrollPane(lbSort);
        tmpScrollPane.setBorder(BorderFactory.createTitledBorder(st));
        tmpScrollPane.setPreferredSize(new Dimension(100, 120));
        return tmpScrollPane;
    }

    /**
     * n becomes the highest set bit of mask within the balance captions, and null is returned when
     * none is set. Row m gets top gap t when first and b otherwise, and bottom gap t when m equals
     * n; with mask 31 and at least five captions the fifth row is last. Boxes hidden through
     * SNA.RFUQMASK stay in ckCurVal.
     */
    JPanel createCurValPanel(int mask, int t, int ch, int b)
    {
        int                 n;

        for (n = ErpPubl.captionBalanceField.length - 1; n >= 0 && (mask & (1 << n)) == 0; n--)
            ;
        if ( n < 0)
            return null;

        ckCurVal=new JCheckBox[ErpPubl.captionBalanceField.length];
        JPanel tmpPanel = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.WEST;
        int     m, k;
        // SNA.RFUQMASK 中置位的项不显示.
        int     hideMask = MainApp.getAppPropertyAsInt("SNA.RFUQMASK", 2);
        for (m = k = 0; k < ckCurVal.length; k++) {
            if ((mask & (1 << k)) == 0)
                continue;
            gbc.insets = new Insets(m != 0 ? b : t, ch, m != n ? 0 : t, ch);
            gbc.gridy = m++;
            ckCurVal[k] = new JCheckBox(ErpPubl.captionBalanceField[k], (ErpPubl.iCurVal & (1 << k)) > 0);
            ckCurVal[k].setVisible(( (hideMask & (1 << k)) == 0));
            tmpPanel.add(ckCurVal[k], gbc);
        }

        tmpPanel.setBorder(BorderFactory.createTitledBorder("显示"));
        return tmpPanel;
    }

                                            // 自绑定.
    JPanel createYearMonth2Panel(int t, int ch, int b)
    {
        // Variant without a day in the end part.
        return createYearMonth2Panel(t, ch, b, false);
    }
                                            // 自绑定.
    JPanel createYearMonth2Panel(int t, int ch, int b, boolean daySecond)
    {
        // Both halves share one array: flags 3 for the start part and 16, or 24 with daySecond,
        // for the end part, as passed to DialogPanel.createDatePanel.
        tfYearMonthDay = new JTextFieldA[6];

        JPanel  pnl = new JPanel(new GridBagLayout());
        JPanel  pnlBgn = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0,
                                        0, 0, 0,
                                        0, b);
        JPanel  pnlEnd = createDatePanel(null, tfYearMonthDay,
                                         daySecond  ? 24 : 16, ErpPubl.ymd,
                                         0, 0, 0, 0,
                                         0, b);

        initGBC();
        gbc.insets = new Insets(t, ch, t, 0);
        pnl.add(pnlBgn, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(t, b, t, b);
        pnl.add(new JLabel("至"), gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(t, 0, t, ch);
        pnl.add(pnlEnd, gbc);

        return pnl;
    }


    /**
     * Bit i of ErpPubl.iCurVal follows box i and missing boxes keep their bits; ticks on boxes 0
     * and 2 with box 1 unticked set bits 0 and 2 and clear bit 1.
     */
    void GetValueOfCurValCheckBox()
    {
        for (int i = 0; i < ckCurVal.length; i++) {
            if ( ckCurVal[i] == null )
                continue;
            if(ckCurVal[i].isSelected())
                ErpPubl.iCurVal |= (1 << i);
            else
                ErpPubl.iCurVal &= ~(1 << i);
        }
    }


    /**
     * Creates the current account date and the overdue day range; the date spans three grid
     * columns so it lines up with the range below.
     */
    JPanel createEndDateOutDayPanel(int textCh, int t, int b, String title)
    {
        JPanel      tmpPnl = new JPanel(new GridBagLayout());
        initGBC();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(b, b, 0, 0);
        tmpPnl.add(new JLabel("截止日期"), gbc);
        tfCSDate = new JTextField(8);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(b, textCh, 0, b);
        tmpPnl.add(tfCSDate, gbc);

        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(t, b, b, 0);
        tmpPnl.add(new JLabel("逾期天数"), gbc);
        tfOutDay1 = new JTextField(4);
        tfOutDay2 = new JTextField(4);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(t, textCh, b, 0);
        tmpPnl.add(tfOutDay1, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0.0;
        tmpPnl.add(new JLabel("－"), gbc);
        gbc.gridx = 3;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(t, textCh, b, b);
        tmpPnl.add(tfOutDay2, gbc);

        if ( title != null )
            tmpPnl.setBorder(BorderFactory.createTitledBorder(title));

        return tmpPnl;
    }

                                        // boolean delta: 显示第2个凭证号(凭证号范围).
    JPanel createVouNoPanel(int ch, boolean delta)
    {
        // One voucher number field, or two as a range when delta is set; isOkExit checks them only
        // when both exist.
        JPanel      tmpPnl = new JPanel(new GridBagLayout());
        initGBC();
        tmpPnl.add(new JLabel("凭证号"), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        if ( delta )
            gbc.insets = new Insets(0, ch, 0, ch);
        tfVouNo1 = new JTextField(2);
        tmpPnl.add(tfVouNo1, gbc);
        if ( delta ) {
            initGBC();
            gbc.gridx = 2;
            gbc.insets = new Insets(0, 0, 0, ch);
            tmpPnl.add(new JLabel("－"), gbc);
            gbc.gridx = 3;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = Constants.ZEROINSETS;
            tfVouNo2 = new JTextField(2);
            tmpPnl.add(tfVouNo2, gbc);
        }

        return tmpPnl;
     }


    /**
     * Creates the unit and voucher type combos for the flags that are set and returns null for
     * neither; initDialog fills the combos later.
     */
    JPanel cteateKeptBCodeVouTypePanel(boolean IypKeptBCode, boolean IypVouType,
                                       int t, int b, int ch, int dipCh)
    {
        int     n = (IypKeptBCode ?  1 : 0) + (IypVouType ?  1 : 0), i = 0;
        if (n == 0)
            return null;
        String[]    field = new String[n];
        Component[] cptFld = new Component[n];

        if ( IypKeptBCode ) {
            field[i] = new String("部　门");
            cptFld[i++] = cbKeptBCode = new JComboBox();
        }
        if ( IypVouType ) {
            field[i] = new String("凭证类");
            cptFld[i++] = cbVouType = new JComboBox();
        }
        return createPanel(null, field, cptFld, t, b, t, b, dipCh / 2, ch);

    }

                                    // 自绑定.
    JPanel cteateACodeExplPanel(String sACode, String sExpl,
                                int t, int b, int ch, int dipCh)
    {
        // Creates the account field, seeded from ErpPubl.acode with an account aid inputer, and
        // the summary field from ErpPubl.expl, each only when its label is given.
        int     n = (sACode == null ? 0 : 1) + (sExpl == null ? 0 : 1), i = 0;
        if (n == 0)
            return null;
        String[]    field = new String[n];
        Component[] cptFld = new Component[n];

        if ( sACode != null ) {
            field[i] = sACode;
            tfACode = new JTextFieldA(ErpPubl.acode, 8, 1, ErpPubl.createAidInputer ('a', 3, "科目", null));
            cptFld[i++] = tfACode;
        }
        if ( sExpl != null ) {
            field[i] = sExpl;
            cptFld[i++] = tfExpl = new JTextField(ErpPubl.expl);
        }

        return createPanel(null, field, cptFld, t, b, t, b, dipCh / 2, ch);
    }



    /**
     * Adds the voucher panel straight to this panel without setting a layout.
     */
    void setVoucherPanel(boolean IypKeptBCode, boolean IypVouType, int vouNoType, int pdate,
                         String sACode, String sExpl,
                         int t, int side, int ch, int dipCh)
    {
        add(createVoucherPanel(IypKeptBCode, IypVouType, vouNoType, pdate, sACode, sExpl, t, side, ch, dipCh));
    }
                                                            // 每参数1行.
                                                            // vouNoType <= 0，无凭证号.
                                                            // pdate <= 0，无日期.
                                                            // sACode == null，无科目.
                                                            // sExpl == null，无摘要.
                                                            // 根据IypKeptBCode,IypVouType,vouNoType,
                                                            // sACode,sExpl,自绑定.(如果有绑定)
    public JPanel createVoucherPanel(boolean IypKeptBCode, boolean IypVouType,
                                  int vouNoType, int pdate,
                                  String sACode, String sExpl,
                                  int t, int side, int ch, int dipCh)
    {
        // Counts the requested rows and stacks them as unit/type, date, voucher number,
        // account/summary; askVoucherCheck's arguments (false, true, 3, 3, null, null) give three
        // rows. The date row gets a new tfYearMonthDay array, and vouNoType above 1 asks for a
        // number range.
        int         n = ((IypKeptBCode || IypVouType)  ?  1 : 0)
                        + (vouNoType <= 0 ?  0 : 1)
                        + (pdate <= 0 ?  0 : 1)
                        + (sACode == null && sExpl == null  ?  0 : 1),
                    i = 0;
        if (n <= 0)
            return null;

        JPanel[]    panel = new JPanel[n];

        if ( IypKeptBCode || IypVouType )
            panel[i++] = cteateKeptBCodeVouTypePanel(IypKeptBCode, IypVouType,
                                                     0, 0, ch, dipCh);
        if ( pdate > 0 ) {
            tfYearMonthDay = new JTextFieldA[6];
            panel[i++] = createDatePanel(null, tfYearMonthDay, pdate, ErpPubl.ymd, 0,
                                        0, 0, 0,
                                        dipCh / 2, ch);
        }
        if ( vouNoType > 0 )
            panel[i++] = createVouNoPanel(ch * 2, vouNoType > 1);
        if ( sACode != null || sExpl !=  null )
            panel[i++] = cteateACodeExplPanel(sACode, sExpl, 0, 0, ch, dipCh);

        JPanel  tmpPnl = new JPanel( new GridBagLayout());
        initGBC();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        for (i = 0; i < n; i++) {
            gbc.gridy = i;
            // The first row gets top gap t, later rows dipCh, and the last row a bottom gap t.
            gbc.insets = new Insets(i != 0 ? dipCh : t, side, i != n - 1 ? 0 : t, side);
            tmpPnl.add(panel[i], gbc);
        }

        return tmpPnl;
    }


    /**
     * Year and month, with the unit combo when showKeptBCode is set, above the option box that
     * createYearBgnPanel creates.
     */
    void setYearMonthYearBgnPanel(boolean showKeptBCode, String title)
    {

        JPanel  tmpPanel;
        setLayout(new GridBagLayout());

        if ( showKeptBCode )
            tmpPanel = createVoucherPanel(true, false, 0, 3, null, null,
                                            0, 0, 4, 10);
        else {
            tfYearMonthDay = new JTextFieldA[6];

            tmpPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0,
                                        0, 0, 0,
                                        0, 4);
        }
        initGBC();
        gbc.insets = new Insets(20, 40, 0, 40);
        add(tmpPanel, gbc);

        tmpPanel = createYearBgnPanel(title);
        initGBC();
        gbc.gridy = 1;
        gbc.insets = new Insets(10, 40, 10, 40);
        add(tmpPanel, gbc);
    }



    /**
     * Left: year/month range, code rows with check box and filter, sort list, method buttons and
     * option slots 3 and 7 (flags 136). Right: multi-column print formats, column setup and option
     * slot 5 (flags 32); a horizontal button row spans the bottom.
     */
    void setMultiColLdgPrint() throws SQLException
    {
        JPanel      tmpLeft = createYearMonth2Panel(2, 2, 2),
                    tmpRight = null;
        tmpLeft.setBorder(BorderFactory.createTitledBorder("年月"));

        JScrollPane tmpScrollPane = createCodePanel(null, 3, null,
                                                -6, 5, "   查询项              条件");
        JScrollPane tmpScrollPane1 = createCodeSortListPanel("排序");

        JPanel      tmpPanel =  createMultiLdgByPanel(-6, "按什么分栏？", 1);
        JPanel      tmpPanel1 = createDlgOptionPanel(136, null, -4);

        tmpPanel1.setBorder(BorderFactory.createEtchedBorder());

        JPanel pnl = new JPanel(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        pnl.add(tmpLeft, gbc);
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.gridy = 1;
        pnl.add(tmpScrollPane, gbc);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        pnl.add(tmpScrollPane1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        pnl.add(tmpPanel, gbc);
        gbc.gridy = 3;
        pnl.add(tmpPanel1, gbc);

        tmpLeft = pnl;

        tmpPanel = createPrintFormatSelectionPanel("多栏", "打印格式");
        tmpPanel1 = createSetMultiColLdgPanel(2, 2, "分栏内容设定");
        JPanel tmpPanel2 = createDlgOptionPanel(32, null,  0);
        tmpPanel2.setBorder(BorderFactory.createEtchedBorder());

        pnl = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        pnl.add( tmpPanel, gbc);
        gbc.gridy = 1;
        pnl.add( tmpPanel1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        pnl.add( tmpPanel2, gbc);

        tmpRight = pnl;

        tmpPanel = createHOkCancelParmPanel(8);

        setLayout(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10, 10, 0, 0);
        add(tmpLeft, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(10, 0, 0, 10);
        add(tmpRight, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 0, 10, 0);
        add(tmpPanel, gbc);
    }


    /**
     * Ledger print: code rows with the account box disabled, ledger type buttons, print formats
     * filled by the type selection, option slots 3, 5, 6 and 7 (flags 232) and the current-day
     * date.
     */
    void set3ColLdgPrintPanel() throws SQLException
    {
        JPanel      tmpLeft = createYearMonth2Panel(2, 2, 2),
                    tmpRight = null;
        tmpLeft.setBorder(BorderFactory.createTitledBorder("年月"));

        JScrollPane tmpScrollPane = createCodePanel(null, 3, "a",
                                                -6, 5, "   查询项              条件");
        JScrollPane tmpScrollPane1 = createCodeSortListPanel("排序");

        JPanel      tmpPanel = createLdgTypePanel(-6, "帐本类");

        JPanel pnl = new JPanel(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        pnl.add(tmpLeft, gbc);
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.gridy = 1;
        pnl.add(tmpScrollPane, gbc);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        pnl.add(tmpScrollPane1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        pnl.add(tmpPanel, gbc);

        tmpLeft = pnl;

        tmpPanel = createOkCancelParmPanel(2);

        // The load and save parameter buttons are resized after createOkCancelParmPanel has placed
        // them.
        loadParameterButton.setPreferredSize(dimParmButton);
        saveParameterButton.setPreferredSize(dimParmButton);

        JPanel tmpPanel1 = createPrintFormatSelectionPanel(null, "打印格式");
        JPanel tmpPanel2 = createDlgOptionPanel(232, "选项", -6);

        JPanel tmpPanel3 = createTheDatePanel(4,  null);
        tmpPanel3.setBorder(BorderFactory.createEtchedBorder());

        tmpRight = new JPanel(new GridBagLayout());
        initGBC();
        tmpRight.add( tmpPanel, gbc);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridy = 1;
        tmpRight.add( tmpPanel1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        tmpRight.add( tmpPanel2, gbc);
        gbc.gridy = 3;
        tmpRight.add( tmpPanel3, gbc);

        setLayout(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10, 10, 10, 0);
        add(tmpLeft, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(20, 4, 12, 10);
        add(tmpRight, gbc);
    }


    void setPlanDataPanel() throws SQLException
    {
        // Year and month above code rows with check box and filter, beside the vertical button
        // panel.
        tfYearMonthDay = new JTextFieldA[6];

        JPanel tmpPnl = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0,
                                        10, 4, 0,
                                        0, 4);
        tmpPnl.setBorder(BorderFactory.createTitledBorder("年月"));

        JScrollPane tmpScrollPane = createCodePanel(null, 3, "a",
                                                -6, 5, "   查询项              条件");

        JPanel pnl2 =  createOkCancelParmPanel(8);

        setLayout(new GridBagLayout());

        initGBC();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(20, 20, 0, 4);
        add(tmpPnl, gbc);

        gbc.weighty = 1.0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 20, 20, 4);
        add(tmpScrollPane, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridheight = 2;
        gbc.insets = new Insets(0, 0, 80, 20);
        add(pnl2, gbc);
    }

  /**
   * Code rows with all four parts, sort list, value boxes for mask 31, option slots 0 to 3 and the
   * balance condition grid.
   */
  void setQueryBlcPanel() throws SQLException {
    tfYearMonthDay = new JTextFieldA[6];
    JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 10, 4, 0, 0, 4);
    datePanel.setBorder(BorderFactory.createTitledBorder("年月"));
    JScrollPane codePanel = createCodePanel(null, 15, null, -6, 5,
        "   查询项              条件               级次    逐级");
    JPanel mainPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    mainPanel.add(datePanel, gbc);
    gbc.weighty = 1;
    gbc.gridy = 1;
    mainPanel.add(codePanel, gbc);

    JPanel sidePanel = new JPanel(new GridBagLayout());
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    sortPanel.setPreferredSize(new Dimension(100, 140));
    JPanel buttonPanel = createOkCancelParmPanel(2);
    loadParameterButton.setPreferredSize(dimParmButton);
    saveParameterButton.setPreferredSize(dimParmButton);
    JPanel curPanel = createCurValPanel(31, 0, 0, -6);
    JPanel optionPanel = createDlgOptionPanel(8 + 4 + 2 + 1, "选项", 1);
    JPanel blcPanel = createBlcConPanel(24, -4);
    blcPanel.setBorder(BorderFactory.createTitledBorder("     条件        =0       >0      <0"));
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    sidePanel.add(sortPanel, gbc);
    gbc.gridx = 1;
    sidePanel.add(buttonPanel, gbc);
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 1;
    sidePanel.add(curPanel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    sidePanel.add(optionPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    sidePanel.add(blcPanel, gbc);

    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 10, 10, 0);
    add(mainPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 10, 10);
    add(sidePanel, gbc);
  }

  /**
   * Same layout as the balance query, with option slots 0, 3 and 7 (flags 137) and without value
   * boxes.
   */
  void setPrintBlcPanel() throws SQLException {
    tfYearMonthDay = new JTextFieldA[6];
    JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 10, 4, 0, 0, 4);
    datePanel.setBorder(BorderFactory.createTitledBorder("年月"));
    JScrollPane codePanel = createCodePanel(null, 15, null, -6, 5,
        "   查询项              条件               级次    逐级");
    JPanel mainPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    mainPanel.add(datePanel, gbc);
    gbc.gridy = 1;
    gbc.weighty = 1;
    mainPanel.add(codePanel, gbc);

    JPanel sidePanel = new JPanel(new GridBagLayout());
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    JPanel buttonPanel = createOkCancelParmPanel(2);
    JPanel optionPanel = createDlgOptionPanel(137, "选项", -6);
    JPanel blcPanel = createBlcConPanel(24, 1);
    blcPanel.setBorder(BorderFactory.createTitledBorder("     条件        =0       >0      <0"));
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridheight = 2;
    sidePanel.add(sortPanel, gbc);
    gbc.weighty = 0;
    gbc.gridheight = 1;
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 0, 0);
    sidePanel.add(buttonPanel, gbc);
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.weighty = 1;
    gbc.insets = Constants.ZEROINSETS;
    sidePanel.add(optionPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(10, 0, 0, 0);
    sidePanel.add(blcPanel, gbc);

    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 10, 10, 0);
    add(mainPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 10, 10);
    add(sidePanel, gbc);
  }

  /**
   * Combines the year/month range, voucher type with a number range, account and summary fields,
   * option slot 8, the debit/credit choice and the expression builder over the fields listed by
   * query tfs.
   */
  JPanel createSynVouPanel(String tfs, boolean hasSet) {
    JPanel yearMonthPanel = createYearMonth2Panel(2, 2, 2, hasSet);
    yearMonthPanel.setBorder(BorderFactory.createTitledBorder("年月"));
    JPanel voucherPanel = createVoucherPanel(false, true, 2, 0, "科　目", "摘　要", 4, 10, 10, 2);
    voucherPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel optionPanel = createDlgOptionPanel(256, null, 0);
    optionPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel dcPanel = cteateDCOptionGridLayoutPanel(0, 2);
    dcPanel.setBorder(BorderFactory.createEtchedBorder());
    JPanel expPanel = createConstructExpPanel(tfs, 2);

    JPanel resultPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.anchor = GridBagConstraints.WEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;
    gbc.gridwidth = 2;
    resultPanel.add(yearMonthPanel, gbc);
    gbc.gridwidth = 1;
    gbc.gridheight = 2;
    gbc.gridy = 1;
    gbc.weightx = 2;
    resultPanel.add(voucherPanel, gbc);
    gbc.weightx = 1;
    gbc.gridheight = 1;
    gbc.gridx = 1;
    resultPanel.add(optionPanel, gbc);
    gbc.gridy = 2;
    resultPanel.add(dcPanel, gbc);
    gbc.gridwidth = 2;
    gbc.gridx = 0;
    gbc.gridy = 3;
    resultPanel.add(expPanel, gbc);
    return resultPanel;
  }

  void setSynVoucherPanel() {
    // The field query lists the fields of tblid 26 and 27 without key and fixed columns, table 27
    // first.
    JPanel synPanel = createSynVouPanel("SELECT flddisplayname, fldname, tbldef.tblname, fldtype FROM flddef, tbldef WHERE (flddef.tblid = tbldef.tblid) and (flddef.tblid=27 or flddef.tblid=26) and (fldname<>'id') and (fldname<>'year') and (fldname<>'month') and (fldname<>'vtype') and (fldname<>'vno') and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc') and (fldname<>'kept') and (fldname<>'gentype') and (not (flddef.tblid=26 and fldname='vdate')) ORDER BY flddef.tblid DESC , fldid",
        true);
    JPanel buttonPanel = createOkCancelParmPanel(2);

    setLayout(new GridBagLayout());
    initGBC();
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(10, 10, 10, 4);
    add(synPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 10, 10);
    add(buttonPanel, gbc);
  }


  /**
   * cbAgeRate is created empty here and gets its two items in initDialog; the button panel omits
   * the parameter buttons.
   */
  void setTAgeDataPanel() {
    int space = 10;
    JPanel voucherPanel = createVoucherPanel(false, true, 0, 3, null, null, 0, 0, 4, space);
    JPanel datePanel = createVouDatePanel(8, null);
    cbAgeRate = new JComboBox();

    JPanel inputPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(10, 10, 0, 10);
    gbc.gridwidth = 2;
    inputPanel.add(voucherPanel, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(space, 10, 10, 10);
    inputPanel.add(datePanel, gbc);
    gbc.gridy = 2;
    gbc.insets = new Insets(0, 10, 10, 5);
    gbc.gridwidth = 1;
    inputPanel.add(new JLabel("使用何率"), gbc);
    gbc.insets = new Insets(0, 0, 10, 10);
    gbc.gridx = 1;
    inputPanel.add(cbAgeRate, gbc);
    inputPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    JPanel buttonPanel = createOkCancelParmPanel(4, false);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(20, 20, 20, 10);
    add(inputPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 20, 20);
    add(buttonPanel, gbc);
  }

  void setTransferExratePanel(boolean setSupValue, String kpk) {
    int space = 10;
    // setSupValue adds the unit combo, and kpk, when given, labels an account field.
    JPanel voucherPanel = createVoucherPanel(setSupValue, true, 0, 3, kpk, null, 0, 0, 4, space);
    JPanel datePanel = createVouDatePanel(8, null);
    JPanel inputPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(10, 10, 0, 10);
    inputPanel.add(voucherPanel, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(space, 10, 10, 10);
    inputPanel.add(datePanel, gbc);
    inputPanel.setBorder(BorderFactory.createLoweredBevelBorder());

    JPanel buttonPanel = createOkCancelParmPanel(4);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(20, 20, 20, 10);
    add(inputPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 20, 20);
    add(buttonPanel, gbc);
  }

  void setTransferProfitPanel(boolean setSupValue) {
    tfYearMonthDay = new JTextFieldA[6];
    JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 10, 4, 0, 0, 4);
    datePanel.setBorder(BorderFactory.createTitledBorder("年月"));
    // Transfer options with counter-account and summary fields, and the multi-column list reused
    // to pick the accounts to transfer.
    JPanel paramPanel = createVoucherPanel(setSupValue, true, 0, 0, "对方科目", "结转摘要", 0, 0, 4, setSupValue ? 6 : 20);
    paramPanel.setBorder(BorderFactory.createTitledBorder("参数"));
    JPanel vouDatePanel = createVouDatePanel(8, "日期");
    JPanel multiColPanel = createSetMultiColLdgPanel(2, 2, "结转科目设定");
    JPanel buttonPanel = createHOkCancelParmPanel(8);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.insets = new Insets(10, 10, 0, 0);
    add(datePanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 0, 0, 10);
    add(vouDatePanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 10, 0, 0);
    add(paramPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(0, 0, 0, 10);
    add(multiColPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(10, 0, 10, 0);
    add(buttonPanel, gbc);
  }

  /**
   * Needs voucherFieldDataSet for the field list, which leaves out the amount fields.
   */
  void setSynVouItemPanel(String quantity, String exp) {
    JPanel synPanel = createSynVouPanel(exp, true);
    JPanel buttonPanel = createOkCancelParmPanel(2);
    loadParameterButton.setPreferredSize(dimParmButton);
    saveParameterButton.setPreferredSize(dimParmButton);
    JPanel curPanel = createCurValPanel(31, 0, 0, -6);
    JScrollPane fldsPanel = createQMFldsPanel("rmb,fcy,usd,qty,qtx", quantity);

    JPanel contentPanel = new JPanel(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    contentPanel.add(buttonPanel, gbc);
    gbc.gridy = 1;
    gbc.weightx = 1;
    contentPanel.add(curPanel, gbc);
    gbc.gridy = 2;
    gbc.weighty = 1;
    contentPanel.add(fldsPanel, gbc);

    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.VERTICAL;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 10, 10, 0);
    add(synPanel, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(10, 10, 10, 10);
    add(contentPanel, gbc);
  }

  void setQueryVouTotalPanel(String exp) throws SQLException {
    // Voucher summary query with the sort list, value boxes for mask 31 and a horizontal button
    // row.
    JPanel totalPanel = createVouTotalPanelL(exp, 4);
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    JPanel curPanel = createCurValPanel(31, 0, 0, -6);

    JPanel buttonPanel = createHOkCancelParmPanel(8);
    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.gridheight = 2;
    gbc.insets = new Insets(10, 10, 0, 0);
    add(totalPanel, gbc);
    gbc.gridheight = 1;
    gbc.gridx = 1;
    gbc.weighty = 1;
    gbc.insets = new Insets(10, 0, 0, 10);
    add(sortPanel, gbc);
    gbc.gridy = 1;
    gbc.weighty = 0;
    add(curPanel, gbc);
    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth = 2;
    gbc.insets = new Insets(10, 0, 10, 0);
    add(buttonPanel, gbc);
  }

  void setPrintVouTotalPanel(String exp) throws SQLException {
    // Voucher summary print with option slot 7 (flags 128) and the sort list beside the buttons.
    JPanel totalPanel = createVouTotalPanelL(exp, 4);
    JPanel buttonPanel = createOkCancelParmPanel(2);
    loadParameterButton.setPreferredSize(dimParmButton);
    saveParameterButton.setPreferredSize(dimParmButton);
    JPanel optionPanel = createDlgOptionPanel(128, "选项", 0);
    JScrollPane sortPanel = createCodeSortListPanel("排序");
    setLayout(new GridBagLayout());
    initGBC();
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;
    gbc.gridheight = 3;
    gbc.insets = new Insets(10, 10, 10, 4);
    add(totalPanel, gbc);
    gbc.gridheight = 1;
    gbc.gridx = 1;
    gbc.insets = new Insets(20, 0, 0, 10);
    add(buttonPanel, gbc);
    gbc.gridy = 1;
    gbc.insets = new Insets(0, 0, 0, 10);
    add(optionPanel, gbc);
    gbc.gridy = 2;
    gbc.weighty = 1;
    gbc.insets = new Insets(0, 0, 10, 10);
    add(sortPanel, gbc);
  }
	/**
	 * The parameter id must be set before this call because it selects group 0 or 1 of carange;
	 * askAgeAnalyse sets it first. Query failures are swallowed and leave cbAgeCaption null, so
	 * the combo is simply absent.
	 */
	void setAgeAnalysePanel(String pch, String enterCh) throws SQLException {
		tfYearMonthDay = new JTextFieldA[6];
		JPanel yearMonthPanel, endDatePanel, lstPanel, ldgOptionPanel;
		JScrollPane codePanel, sortPanel;
		yearMonthPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(pch, 3, enterCh, -6, 5, "   查询项              条件");
		sortPanel = createCodeSortListPanel("排序");
		endDatePanel = new JPanel();
		tfEndDate = new JTextField(8);
		endDatePanel.add(tfEndDate);
		endDatePanel.setBorder(BorderFactory.createTitledBorder("截止日期"));
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		lstPanel.add(codePanel , gbc);
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.weighty = 1;
		lstPanel.add(sortPanel, gbc);
		gbc.weighty = 0;
		gbc.gridy = 2;
		gbc.weightx = 1;
		lstPanel.add(endDatePanel, gbc);

		ldgOptionPanel = createOkCancelParmPanel(2);
		JPanel csConPanel=createCSBlcConPanel(-6, "条件", true); // 第二列的组件panel
		JPanel okCandPanel = new JPanel(new GridBagLayout()); // ok,cancel按钮和条件组件
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST; 
		gbc.fill = GridBagConstraints.HORIZONTAL;
		okCandPanel.add(ldgOptionPanel, gbc);
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.insets = new Insets(20,0,0,0);
		try {
			// age groups: grp=0 for parameter 115, otherwise grp=1
			String qry = "select grpcaption from carange where grp=" + (getParameterId() == 115 ? "0" : "1") + " group by grpcaption order by grpcaption";
			Object[] lst = JDBC.sqlSelect2(qry);
			// The combo is added only when captions exist; the stored caption is selected, or else
			// the first one.
			if (lst != null && lst.length > 0) {
				cbAgeCaption = new JComboBox(lst);
				String defaultAgeCaption = getParameterId() != 115 ? ErpPubl.ageGrpCaptionS : ErpPubl.ageGrpCaptionC;
				if (defaultAgeCaption != null)
					cbAgeCaption.setSelectedItem(defaultAgeCaption);
				if (cbAgeCaption.getSelectedIndex() < 0)
					cbAgeCaption.setSelectedIndex(0);
				gbc.insets = new Insets(5,0,0,0);
				okCandPanel.add(cbAgeCaption,  gbc);
				// Row 2 then holds the balance condition panel; without captions it takes row 1.
				gbc.gridy = 2;
			}
		}
		catch (Exception e) {
		}
		okCandPanel.add(csConPanel, gbc);

		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(10,10,10,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,4,10,10);
		add(okCandPanel, gbc);
	}

	/**
	 * qmfl adds option slot 4 and the query field list next to option slot 3; without it only slot
	 * 3 is offered and the right column is not stretched.
	 */
	void setQueryLdgPanel(boolean qmfl) throws SQLException {
		JPanel yearMonthPanel, valPanel, lstPanel, ldgOptionPanel;
		JScrollPane codePanel, sortPanel, fieldsPanel;
		yearMonthPanel = createYearMonth2Panel(2, 2, 2);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(null, 3, "a", -6, 5, "   查询项              条件");
		valPanel=createCurValPanel(31,0,0,-6);
		sortPanel = createCodeSortListPanel("排序");
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.weighty = 1;
		lstPanel.add(codePanel , gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		lstPanel.add(valPanel , gbc);
		gbc.weighty = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		lstPanel.add(sortPanel, gbc);
		JPanel okCandPanel = null; // ok,cancel按钮和条件组件
		if (qmfl) {
			ldgOptionPanel = createOkCancelParmPanel(2);
			JPanel ldgOptionPanel1 = createDlgOptionPanel(24, "选项", -2);
			fieldsPanel=createQMFldsPanel("rmb,qty,fcy,usd,qtx", "查询内容");
			okCandPanel = new JPanel(new GridBagLayout());
			initGBC();
			gbc.anchor = GridBagConstraints.NORTHWEST; 
			gbc.fill = GridBagConstraints.BOTH;
			okCandPanel.add(ldgOptionPanel, gbc);
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.insets = new Insets(2,0,0,0);
			okCandPanel.add(ldgOptionPanel1, gbc);
			gbc.gridy = 2;
			gbc.weighty = 1;
			okCandPanel.add(fieldsPanel, gbc);
		}
		else {
			ldgOptionPanel = createOkCancelParmPanel(2);
			JPanel ldgOptionPanel1 = createDlgOptionPanel(8, "选项", -2);
			okCandPanel = new JPanel(new GridBagLayout());
			initGBC();
			gbc.anchor = GridBagConstraints.NORTHWEST; 
			gbc.fill = GridBagConstraints.BOTH;
			okCandPanel.add(ldgOptionPanel, gbc);
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.insets = new Insets(2,0,0,0);
			okCandPanel.add(ldgOptionPanel1, gbc);
		}
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,10,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,4,10,10);
		if (!qmfl)
			gbc.fill = GridBagConstraints.NONE;
		add(okCandPanel, gbc);
	}

	void setQueryMulticolLdgPanel() throws SQLException {
		JPanel yearMonthPanel, valPanel, lstPanel;
		JScrollPane codePanel, sortPanel, fieldsPanel;
		// Multi-column ledger query: code rows, value boxes, sort list, option slot 3, method
		// buttons, column setup and the query field list.
		yearMonthPanel = createYearMonth2Panel(2, 2, 2);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(null, 3, "a", -6, 5, "   查询项              条件");
		valPanel=createCurValPanel(31,0,0,-6);
		sortPanel = createCodeSortListPanel("排序");
		JPanel  ldgOptionPanel1 = createDlgOptionPanel(8, null, -2);
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 3;
		gbc.gridy = 1;
		gbc.weighty = 1;
		lstPanel.add(codePanel , gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		lstPanel.add(valPanel , gbc);
		gbc.weighty = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		lstPanel.add(sortPanel, gbc);
		gbc.weighty = 0;
		gbc.gridy = 3;
		gbc.weightx = 0;
		lstPanel.add(ldgOptionPanel1, gbc);
		JPanel okCandPanel = null;

		JPanel multiLdgByPanel=createMultiLdgByPanel(-6, "按什么分栏？", 3);
		JPanel setMultiColPanel=createSetMultiColLdgPanel(2, 2, "分栏内容设定");
		fieldsPanel=createQMFldsPanel("rmb,qty,fcy,usd,qtx", "查询内容");

		okCandPanel = new JPanel(new GridBagLayout()); // 分栏设置和查询内容
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST; 
		gbc.fill = GridBagConstraints.BOTH;
		okCandPanel.add(multiLdgByPanel, gbc);
		gbc.gridy = 1;
		gbc.insets = new Insets(2,0,0,0);
		okCandPanel.add(setMultiColPanel, gbc);
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		okCandPanel.add(fieldsPanel, gbc);

		JPanel hOkCandPanel = createHOkCancelParmPanel(8);
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,0,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(10,0,0,10);
		add(okCandPanel, gbc);

		// horizontal ok, cancel panel
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10,0,10,0);
		add(hOkCandPanel, gbc);
	}

	/**
	 * Code rows with filter fields only, current account date and overdue days, sort list, value
	 * boxes for amtItem and the three-box balance condition.
	 */
	void setCSLdgBlcPanel(String menuStr, int amtItem) throws SQLException {
		JPanel yearMonthPanel, valPanel, endDatePanel, lstPanel;
		JScrollPane codePanel, sortPanel;
		tfYearMonthDay = new JTextFieldA[6];
		yearMonthPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(menuStr, 2, null, -6, 5, "条件");
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridy = 1;
		lstPanel.add(codePanel , gbc);
		endDatePanel = createEndDateOutDayPanel(8,2,4, null);
		endDatePanel.setBorder(BorderFactory.createEtchedBorder());
		sortPanel = createCodeSortListPanel("排序");
		valPanel=createCurValPanel(amtItem,0,0,-6);
		JPanel csConPanel=createCSBlcConPanel(-6,"条件", true); // 第二列的组件panel

		JPanel okCandPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		okCandPanel.add(endDatePanel, gbc);
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.weighty = 1;
		okCandPanel.add(sortPanel, gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		okCandPanel.add(valPanel, gbc);
		gbc.gridy = 2;
		okCandPanel.add(csConPanel, gbc);
		JPanel hOkCandPanel = createHOkCancelParmPanel(8);
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,0,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,0,0,10);
		add(okCandPanel, gbc);

		// horizontal ok, cancel panel
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10,0,10,0);
		add(hOkCandPanel, gbc);
	}

	/**
	 * Like setCSLdgBlcPanel but with check boxes and levels in the code rows; when carange has
	 * group 0 captions the caption combo sits under the sort list. extJbt, when given, joins the
	 * horizontal button row between OK and cancel.
	 */
	void setClientQueryPanel(String pch, int amtItem, JButton extJbt) throws SQLException {
		JPanel yearMonthPanel, valPanel, endDatePanel, lstPanel;
		JScrollPane codePanel, sortPanel;
		tfYearMonthDay = new JTextFieldA[6];
		yearMonthPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(pch, 7, null, -6, 5, " 查询项            条件               级次");
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridy = 1;
		lstPanel.add(codePanel , gbc);
		endDatePanel = createEndDateOutDayPanel(8,2,4, null);
		endDatePanel.setBorder(BorderFactory.createEtchedBorder());
		sortPanel = createCodeSortListPanel("排序");
		// 添加账龄分析分组信息
		JPanel panel01=null;
		try {
			String qry="select grpcaption from carange where grp=0 group by grpcaption order by grpcaption";
			Object[] lst=JDBC.sqlSelect2(qry);
			if (lst != null && lst.length > 0) {
				cbAgeCaption = new JComboBox(lst);
				if (ErpPubl.ageGrpCaptionC != null)
					cbAgeCaption.setSelectedItem(ErpPubl.ageGrpCaptionC);
				if (cbAgeCaption.getSelectedIndex() < 0)
					cbAgeCaption.setSelectedIndex(0);
			}
		}
		catch (Exception e) {
		}
		valPanel=createCurValPanel(amtItem,0,0,-6);
		JPanel csConPanel=createCSBlcConPanel(-6,"条件", true); // 第二列的组件panel
		if (cbAgeCaption != null) {
			panel01=new JPanel(new GridBagLayout());
			initGBC();
			gbc.anchor = GridBagConstraints.NORTHWEST ; 
			gbc.fill = GridBagConstraints.BOTH;
			gbc.weighty = 1;
			panel01.add(sortPanel, gbc);
			gbc.gridy = 1;
			gbc.weighty = 0;
			panel01.add(cbAgeCaption, gbc);
		}
		JPanel okCandPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		okCandPanel.add(endDatePanel, gbc);
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.weighty = 1;
		if (panel01 == null)
			okCandPanel.add(sortPanel, gbc);
		else
			okCandPanel.add(panel01, gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		okCandPanel.add(valPanel, gbc);
		gbc.gridy = 2;
		okCandPanel.add(csConPanel, gbc);
		JPanel hOkCandPanel = createHOkCancelParmPanel(8,extJbt);
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,0,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,0,0,10);
		add(okCandPanel, gbc);

		// horizontal ok, cancel panel
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10,0,10,0);
		add(hOkCandPanel, gbc);
	}

    /**
     * codelen serves as the mask for the value boxes.
     */
    void setCheckLdgPanel(String chartTables, String codes, int codelen)
            throws SQLException
    {
        tfYearMonthDay = new JTextFieldA[6];
        JPanel py = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
        py.setBorder(BorderFactory.createTitledBorder("年月"));
        JScrollPane p0 = createCodePanel(chartTables, 2, codes, -6, 5, "条件");
        JScrollPane p1 = createCodeSortListPanel("排序");
        JPanel p3 = createCurValPanel(codelen, 0, 0, -6);

        JPanel p4 = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        p4.add(py, gbc);
        gbc.weightx = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.gridy = 1;
        p4.add(p0, gbc);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1;
        p4.add(p1, gbc);
        gbc.weighty = 0;
        gbc.gridy = 2;
        gbc.weightx = 1;
        p4.add(p3, gbc);

        JPanel p5 = createOkCancelParmPanel(2);

        setLayout(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 10, 10, 0);
        add(p4, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(20, 4, 10, 10);
        add(p5, gbc);
    }

    void setTextFindPanel(String text)
    {
        setLayout(new GridBagLayout());
        initGBC();
        gbc.insets = new Insets(40, 40, 40, 8);
        add(new JLabel(text), gbc);
        gbc.insets = new Insets(40, 0, 40, 40);
        gbc.gridx = 1;
        // The field starts with ErpPubl.textFind fully selected, so typing replaces it.
        tfTextFind = new JTextField(ErpPubl.textFind, 10);
        tfTextFind.selectAll();
        add(tfTextFind, gbc);
    }
    
    void setPrintACodePanel(int fld, int vGap)
    {
        // Account field plus option slot 7; fld is passed as the horizontal gap argument.
        JPanel p0 = createVoucherPanel(false, false,
                 0, 0, "科目", null,
                 20, 40,
                 fld, 0);
        JPanel p1 = createDlgOptionPanel(128, null, 0);

        setLayout(new GridBagLayout());
        initGBC();

        add(p0, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(vGap, 0, 0, 0);
        add(p1, gbc);
    }

    void setPrintVoucherOnLinePanel(String chartTables) throws SQLException
    {
        // Summary items with check boxes and levels, the sort list and option slots 7, 9 and 10
        // (flags 1664) laid out in a row.
        JScrollPane p0 = createCodePanel(chartTables, 5, "a", -6, 5,
                "汇总项       级次");
        p0.setPreferredSize(new Dimension(160,  144));

        JScrollPane p1 = createCodeSortListPanel("汇总排序");
        JPanel pv = createDlgOptionPanel(1664,
        		null, 2, true);

        setLayout(new GridBagLayout());
        initGBC();

        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1;
        add(p0, gbc);
        gbc.gridx = 1;
        add(p1, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        add(pv, gbc);
    }

    /**
     * Option flags 896 create slots 7, 8 and 9; slot 9 switches the summary code rows.
     */
    void setPrintVoucherPanel(String chartTables)   throws SQLException
    {
        tfYearMonthDay = new JTextFieldA[6];
        JPanel py = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 4, 0, 0, 4);
        py.setBorder(BorderFactory.createTitledBorder("年月"));
        JPanel p0 = createVoucherPanel(false, true, 2, 0, "科　目", "摘　要", 2, 2, 4, 4);
        p0.setBorder(BorderFactory.createEtchedBorder());
        JScrollPane p1 = createCodePanel(chartTables, 5, "a", -6, 5,
                "汇总项       级次");
        p1.setPreferredSize(new Dimension(120, 144));

        JPanel p2 = createConstructExpPanel ("SELECT flddisplayname, fldname, tblname, fldtype"
               + " FROM flddef, tbldef WHERE (flddef.tblid = tbldef.tblid)"
               + " and (flddef.tblid=27 or flddef.tblid=26)"
               + " and (fldname<>'id') and (fldname<>'year') and (fldname<>'month')"
               + " and (fldname<>'vtype') and (fldname<>'vno')"
               + " and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc')"
               + " and (fldname<>'kept') and (fldname<>'gentype')"
               + " and (not (flddef.tblid=26 and fldname='vdate'))"
               + " ORDER BY flddef.tblid DESC,fldid", 2);
        JPanel p3 = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.weighty = 1;
        p3.add(py, gbc);
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.gridy = 1;
        p3.add(p0, gbc);
        gbc.gridx = 1;
        p3.add(p1, gbc);
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        p3.add(p2, gbc);

        JPanel p5 = createOkCancelParmPanel(2);
        JScrollPane p6 = createCodeSortListPanel("汇总排序");
        JPanel pv = createDlgOptionPanel(896,
        		"选项", 0);
        JPanel p7 = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        p7.add(p5, gbc);
        gbc.gridy = 1;
        gbc.weighty = 1;
        gbc.insets = new Insets(6, 0, 4, 0);
        p7.add(p6, gbc);
        gbc.gridy = 2;
        gbc.weighty = 0;
        gbc.insets = Constants.ZEROINSETS;
        p7.add(pv, gbc);

        setLayout(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 10, 10, 4);
        add(p3, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(20, 0, 10, 10);
        add(p7, gbc);
    }

    JPanel createOkCancelParmPanel(int vgap)
    {
    	// Includes the load and save parameter buttons.
    	return createOkCancelParmPanel(vgap, true);
    }

    /**
     * Stacks the inherited OK and cancel buttons, and with lpsp the load and save parameter
     * buttons below them.
     */
    JPanel createOkCancelParmPanel(int vgap, boolean lpsp)
    {
    	JPanel p = new JPanel(new GridBagLayout());
        initGBC();
        p.add(okButton, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(vgap, 0, 0, 0);
        p.add(cancelButton, gbc);
        if (!lpsp)
        	return p;
        gbc.gridy = 2;
        p.add(loadParameterButton, gbc);
        gbc.gridy = 3;
        p.add(saveParameterButton, gbc);

        return p;
    }

    JPanel createHOkCancelParmPanel(int hgap)
    {
    	return createHOkCancelParmPanel(hgap, null);
    }

    /**
     * Lays the buttons in one row: OK, the optional extra button, cancel, then load and save, with
     * a double gap before load.
     */
    JPanel createHOkCancelParmPanel(int hgap, JButton b)
    {
    	JPanel p = new JPanel(new GridBagLayout());
        initGBC();
        int nx = 0;
        p.add(okButton, gbc);
        gbc.gridx = ++nx;
        gbc.insets = new Insets(0, hgap, 0, 0);
        if (b != null)
        {
        	p.add(b, gbc);
        	gbc.gridx = ++nx;
        }
        p.add(cancelButton, gbc);
        gbc.gridx = ++nx;
        gbc.insets = new Insets(0, hgap * 2, 0, 0);
        p.add(loadParameterButton, gbc);
        gbc.gridx = ++nx;
        gbc.insets = new Insets(0, hgap, 0, 0);
        p.add(saveParameterButton, gbc);
        return p;
    }

    /**
     * Shows three buttons and returns the index of the pressed one. The subclass also runs
     * onOkExit for exit code 1, so the second button stores the chosen values as well.
     */
    public static int askCopyVoucher(String title)
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel()
    	{
			@Override
		    protected boolean onExit(int exitcode)
		    {
		    	boolean oke = super.onExit(exitcode);
		    	if (oke && exitcode == 1)
	    		{
		    		return onOkExit();
	    		}
		    	return oke;
		    }
    	};
	    dlgPanel.minMonth = 1;
	    dlgPanel.setAddAllVouType(false);
	    dlgPanel.setVoucherPanel(false, true,
	                1, 3, null,
	               null,
	                20, 50,
	                4, 10);

	    JButton[] b = new JButton[] {
	    		new JButton("拷贝"),
	    		new JButton("红冲拷贝"),
	    		new JButton("放弃")
	    }     ;
	    return dlgPanel.showDialog(null, title == null ? "凭证拷贝" : title, b);
    }

    /**
     * Arguments go in order to setVoucherPanel: unit combo, type combo, number mode, date flags,
     * account and summary labels, then the gaps; returns true when the dialog ends with answer 0.
     */
    public static boolean askVoucher(boolean debtCredit, boolean CurVal,
                int fld_accno1_dr, int fld_curval_dr,
           String caption1, String caption2,
            int fld_accno1, int width, 
            int fld_ino, int fld_gentype, 
                String title, boolean addAllVouType)
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.minMonth = 1;
        dlgPanel.setAddAllVouType(addAllVouType);
        dlgPanel.setVoucherPanel(debtCredit, CurVal,
                fld_accno1_dr, fld_curval_dr, caption1, caption2,
                fld_accno1, width, fld_ino, fld_gentype);
        int r = dlgPanel.showDialog(title);
        return r == 0;
    }

    /**
     * Default gaps, without the all-types item.
     */
    public static boolean askVoucher(boolean debtCredit, boolean CurVal,
            int fld_accno1_dr, int fld_curval_dr,
            String caption1, String caption2, String title)
    {
        return askVoucher(debtCredit, CurVal, fld_accno1_dr, fld_curval_dr,
                caption1, caption2,
                 20, 50, 4, 10, title, false);
    }

    /**
     * Default gaps with a chosen all-types setting.
     */
    public static boolean askVoucher(boolean debtCredit, boolean CurVal,
            int fld_accno1_dr, int fld_curval_dr,
            String caption1, String caption2, String title, boolean addAllVouType)
    {
        return askVoucher(debtCredit, CurVal, fld_accno1_dr, fld_curval_dr,
                caption1, caption2,
                 20, 50, 4, 10, title, addAllVouType);
    }


    /**
     * Voucher type and year/month only.
     */
    public static boolean askVoucher(String title, boolean addAllVouType)
    {
        return askVoucher(false, true, 0, 3, null, null,
                 20, 50, 4, 10, title, addAllVouType);
    }

    public static boolean askVoucher(String title)
    {
    	return askVoucher(title, false);
    }

    /**
     * Without bit 0x20 of ErpConfig.getVouOption1 this is a plain voucher dialog; with it a
     * first/second review choice is added below and stored through grpVouCheckOption.
     */
    public static boolean askVoucherCheck(String title, boolean addAllVouType)
    {
    	if ((ErpConfig.getVouOption1() & 0x20) == 0)
    		return ErpDialogPanel.askVoucher(false, true, 3, 3, null, null,
    				20, 50, 4, 10, title, addAllVouType);
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.minMonth = 1;
        dlgPanel.addAllVouType = addAllVouType;
        dlgPanel.setLayout(new GridBagLayout());

        JPanel p0 = dlgPanel.createVoucherPanel(false, true, 3, 3, null, null,
                10, 50, 4, 10);
        dlgPanel.grpVouCheckOption = new ButtonGroup();
        JPanel p1 = DialogPanel.createGridLayoutRadioButton(
        		dlgPanel.grpVouCheckOption,
        		new String[]{"初审", "复审"}, 1, 0, 4, 0);
        initGBC();
        dlgPanel.add(p0, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 10);
        dlgPanel.add(p1, gbc);
        int r = dlgPanel.showDialog(title);
        return r == 0;
    }

    public static boolean askYear(String title)
    {
        // Delegates to ErpBnkDialogPanel with a year-only date flag of 1.
        return ErpBnkDialogPanel.askBnkCheck(0, false,
                1, false, 0, 20, 80, 4, 4, title);
    }

    public static boolean askYear()
    {
        return ErpBnkDialogPanel.askYear("输入年");
    }

    public static boolean askYearMonth(String title)
    {
        // Delegates to ErpBnkDialogPanel with year and month date flags 3.
        return ErpBnkDialogPanel.askBnkCheck(0, false,
                3, false, 0, 20, 40, 4, 4, title);
    }

    public static boolean askYearMonth()
    {
        return ErpBnkDialogPanel.askYearMonth("输入年月");
    }

    public static boolean askYearMonth0(String title, boolean addAll, String titleYmd)
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        // Year and month with an optional unit combo and the option box relabelled by titleYmd.
        dlgPanel.setYearMonthYearBgnPanel(addAll, titleYmd);
        return dlgPanel.showDialog(title) == 0;
    }

    void setCode() throws SQLException
    {
		// A panel that holds only the multi-column pattern and list.
		add(createSetMultiColLdgPanel(4, 2, "分栏内容设定"));
    }

    public static boolean askCode(String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.setCode();
        return 0 == dlgPanel.showDialog(title);
    }
    
    public static boolean askQueryVouTotal(String s_parm, String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.addAllVouType = true;
        dlgPanel.setQueryVouTotalPanel(s_parm);
(dlgPanel).setParameterId(102);
        // Parameter id 102 selects the saved parameter set; _showDialog applies its placement
        // before showing.
        return 0 == dlgPanel._showDialog(title);
    }
    
    public static boolean askPrintVouTotal(String s_parm, String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.addAllVouType = true;
        dlgPanel.setPrintVouTotalPanel(s_parm);
(dlgPanel).setParameterId(102);
        return 0 == dlgPanel._showDialog(title);
    }

    public static boolean askPrintVoucherOnLine(String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
        dlgPanel.setPrintVoucherOnLinePanel("abcdefghins");
        return 0 == dlgPanel.showDialog(title);
    }

    public static boolean askPrintVoucher(String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.addAllVouType = true;
        dlgPanel.setPrintVoucherPanel("abcdefghins");
        return 0 == dlgPanel._showDialog(title);
    }

    /**
     * With loadFile the dialog is marked nonShow and the result comes from loading that parameter
     * file instead of the user's answer.
     */
    public static boolean askQueryPlanData(String title, String loadFile) throws SQLException
    {    
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
    	dlgPanel.nonShow = (loadFile != null);
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.setPlanDataPanel();
(dlgPanel).setParameterId(124);
	    boolean b = 0 == dlgPanel._showDialog(title);
	    if (loadFile != null)
	    	b = dlgPanel.loadParameterThenExit(loadFile);
	    return b;
    }

    public static boolean askQueryBlc(String title, String loadFile) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
    	dlgPanel.nonShow = (loadFile != null);
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.setQueryBlcPanel();
(dlgPanel).setParameterId(101);
	    boolean b = 0 == dlgPanel._showDialog(title);
	    if (loadFile != null)
	    	b = dlgPanel.loadParameterThenExit(loadFile);
	    return b;
    }

    public static boolean askPrintBlc(String title) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.setPrintBlcPanel();
(dlgPanel).setParameterId(101);
        return 0 == dlgPanel._showDialog(title);
    }

    public static boolean askSynVoucher(String title) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.addAllVouType = true;
	    dlgPanel.setSynVoucherPanel();
(dlgPanel).setParameterId(113);
        return 0 == dlgPanel._showDialog(title);
    }
    
    /**
     * With option bit 8 the g attribute fields are left out of the editable field list.
     */
    public static boolean askModifyVouItem(String title, TableDataSet fieldDataSet) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.addAllVouType = true;
	    dlgPanel.setVoucherFieldDataSet(fieldDataSet);
	    String sql;
	    if ((ErpConfig.getOtherOption0() & 8) != 0)
	    {
	    	sql = "SELECT flddisplayname,fldname,tblname,fldtype FROM flddef,tbldef"
	                + " WHERE (flddef.tblid = tbldef.tblid)"
	                + " and (flddef.tblid=27)"
	                + " and (fldname<>'id') and (fldname<>'year') and (fldname<>'month')"
	                + " and (fldname<>'vtype') and (fldname<>'vno')"
	                + " and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc')"
	                + " and (fldname not like 'gattr_')"
	                + " ORDER BY fldid";
	    }
	    else
	    {
	    	sql = "SELECT flddisplayname,fldname,tblname,fldtype FROM flddef,tbldef"
	                + " WHERE (flddef.tblid = tbldef.tblid)"
	                + " and (flddef.tblid=27)"
	                + " and (fldname<>'id') and (fldname<>'year') and (fldname<>'month')"
	                + " and (fldname<>'vtype') and (fldname<>'vno')"
	                + " and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc')"
	                + " ORDER BY fldid";
	    }
	    dlgPanel.setSynVouItemPanel(
	            "修改字段", sql);
(dlgPanel).setParameterId(114);
        return 0 == dlgPanel._showDialog(title);
    }


	public static boolean askQueryVouItem(String strTitle,
			TableDataSet voucherFieldDataSet) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.addAllVouType = true;
		erpDialogPanel.setVoucherFieldDataSet(voucherFieldDataSet);
		erpDialogPanel
				.setSynVouItemPanel("\u67e5\u8be2\u5b57\u6bb5",
						"SELECT flddisplayname, fldname, tblname, fldtype FROM flddef, tbldef WHERE (flddef.tblid = tbldef.tblid) and (flddef.tblid=27 or flddef.tblid=26) and (fldname<>'id') and (fldname<>'year') and (fldname<>'month') and (fldname<>'vtype') and (fldname<>'vno') and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc') and (fldname<>'kept') and (fldname<>'gentype') and (not (flddef.tblid=26 and fldname='vdate')) ORDER BY flddef.tblid DESC,fldid");
		erpDialogPanel.setParameterId(114);
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askAgeAnalyse(String strTitle, String showDialogTitle,
			int parameterId, String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setParameterId(parameterId);
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setAgeAnalysePanel(strTitle, "a");

		boolean isAnswerOk = erpDialogPanel._showDialog(showDialogTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askQueryLdg(String strTitle,
			TableDataSet voucherFieldDataSet,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setVoucherFieldDataSet(voucherFieldDataSet);
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.setQueryLdgPanel(true);
		erpDialogPanel.setParameterId(111);

		boolean isAnswerOk = erpDialogPanel._showDialog(strTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askQueryMuticolLdg(String strTitle,
			TableDataSet voucherFieldDataSet,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setVoucherFieldDataSet(voucherFieldDataSet);
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.setQueryMulticolLdgPanel();
		erpDialogPanel.setParameterId(123);

		boolean isAnswerOk = erpDialogPanel._showDialog(strTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askQueryDayBalance(String strTitle, int parameterId,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.setQueryLdgPanel(false);
		erpDialogPanel.setParameterId(parameterId);

		boolean isAnswerOk = erpDialogPanel._showDialog(strTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askCheckLdg(String strTitle,
			String showDialogTitle, int check_balance,
			int parameterId, String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setCheckLdgPanel(strTitle, "a", check_balance);
		erpDialogPanel.setParameterId(parameterId);
		boolean isAnswerOk = erpDialogPanel._showDialog(showDialogTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askLdgBlcC(String strTitle,
			String showDialogTitle, int parameterId,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setCSLdgBlcPanel(strTitle, 7);
		erpDialogPanel.setParameterId(parameterId);
		boolean isAnswerOk = erpDialogPanel._showDialog(showDialogTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	/**
	 * @return the index of the button that closed the dialog
	 */
	public static int askClientQuery(String strTitle,
			String showDialogTitle, String parameterName, int balanceLevl)
			throws SQLException {
		// Exit code 1 also runs the OK handling, so the ledger button stores values like OK.
		// tfCode2, the c code filter, is kept out of saved parameters. With balanceLevl above 0
		// the dialog shows balance, ledger and cancel buttons and returns the pressed index; a
		// successful parameter load returns 0.
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel() {
			// run the OK checks also when leaving through the exit code 1
			protected boolean onExit(int answer) {
				boolean canExit = super.onExit(answer);
				if (canExit && answer == 1) {
					return onOkExit();
				}
				return canExit;
			}
		};
		erpDialogPanel.noSaveName = new Vector();
		erpDialogPanel.noSaveName.add("tfCode2");
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);

		erpDialogPanel.nonShow = parameterName != null;

		JButton ldgQueryButton = null;
		if (balanceLevl > 0)
			ldgQueryButton = new JButton("\u67e5\u660e\u7ec6\u5e10");
		erpDialogPanel.setClientQueryPanel(strTitle, 7,
				ldgQueryButton);
		erpDialogPanel.setParameterId(125);

		int answer = 0;
		if (balanceLevl > 0) {
			JButton[] btn = new JButton[3];
			erpDialogPanel.okButton.setText("\u67e5\u4f59\u989d");
			btn[0] = erpDialogPanel.okButton;
			btn[1] = ldgQueryButton;
			btn[2] = erpDialogPanel.cancelButton;
			erpDialogPanel.nPosOption |= 0xd;
			erpDialogPanel.nPosInsetX = 0;
			erpDialogPanel.nPosInsetY = 0;

			answer = erpDialogPanel.showDialog(null, showDialogTitle, btn);
		} else
			answer = erpDialogPanel._showDialog(showDialogTitle);
		if (parameterName != null && erpDialogPanel.loadParameterThenExit(parameterName))
		{
			answer=0;
		}
		return answer;
	}

	public static boolean askMultiColLdgPrint(String strTitle)
			throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setMultiColLdgPrint();

		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askTransferProfit(String strTitle, boolean isLocal)
			throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setTransferProfitPanel(isLocal);
		erpDialogPanel.setParameterId(121);
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askTAgeData(String strTitle)
			throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();

		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setTAgeDataPanel();
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askTransferExrate(String strTitle, boolean isLocal,
			String shareOrgCodes) throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setTransferExratePanel(isLocal, shareOrgCodes);
		erpDialogPanel.setParameterId(122);
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean ask3ColLdgPrint(String strTitle) throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.set3ColLdgPrintPanel();
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askQueryACode(String strTitle) throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();

		// Account field only.
		erpDialogPanel.add(erpDialogPanel
				.createVoucherPanel(false, false, 0, 0, "\u79d1\u76ee", null, 30, 40, 8,
						0));
		return erpDialogPanel.showDialog(strTitle) == 0;
	}

	public static boolean askPrintACode(String strTitle) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setPrintACodePanel(8, -5);
		return erpDialogPanel.showDialog(strTitle) == 0;
	}
	/**
	 * Returns the trimmed search text, or null when cancelled or left blank.
	 */
	public static String askKeyFind(String strTitle)
	{
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setTextFindPanel(strTitle);
		if (erpDialogPanel.showDialog("\u67e5\u627e") != 0)
			return null;
		String ret = ErpPubl.textFind.trim();
		return ret.length() > 0 ? ret : null;
	}

	public static boolean askTblName(String strTitle) {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setLayout(new GridBagLayout());
		// cbTableDef is created before showing so initDialog fills it from tbldef.
		erpDialogPanel.cbTableDef = new JComboBox();

		initGBC();
		gbc.insets = new Insets(20, 40, 20, 40);

		erpDialogPanel.add(erpDialogPanel.cbTableDef, gbc);

		if (erpDialogPanel.showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askResortVno(String strTitle)
			throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();

		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setReSortVnoPanel();
		if (erpDialogPanel.showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static String askMultiCode(String strTitle, String listSource) {
		return askMultiCode(strTitle, listSource, 300, 200);
	}

	/**
	 * Returns the codes selected in the list when nothing is typed; otherwise the typed comma list
	 * filtered to codes in the list, in list order. With items '01:A', '02:B', '03:C' and typed
	 * '03,01,09' the result is '01,03', and null when no typed code matches or the dialog is
	 * cancelled.
	 */
	public static String askMultiCode(String strTitle, String listSource,
			int width, int height) {
		DialogPanel dlgPanel = new DialogPanel();
		dlgPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;

		JTextField tfCodes = new JTextField(20);
		dlgPanel.add(tfCodes, gbc);

		MutiSelectableList lsCodes = new MutiSelectableList(
				new DefaultListModel());
		addListBoxItems2((DefaultListModel) lsCodes.getModel(), null, listSource);
		
		lsCodes.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane sp = new JScrollPane(lsCodes);
		sp.setPreferredSize(new Dimension(width, height));
		gbc.gridy = 1;
		dlgPanel.add(sp, gbc);

		if (dlgPanel.showDialog(strTitle) != 0)
			return null;
		String codes = tfCodes.getText().trim();
		if (codes.equals(""))
			// nothing typed: take the codes selected in the list
			return getValueOfList2(lsCodes);
		// collect the typed codes that exist in the list, in the list's order
		StringBuffer sb = new StringBuffer(",").append(codes).append(
				",");
		String codesNew = null;
		Enumeration enu = ((DefaultListModel) lsCodes.getModel()).elements();
		while (enu.hasMoreElements()) {
			String code = (String) enu.nextElement();
			int index = code.indexOf(':');
			// Only the part before the colon is compared; items without a colon, or starting with
			// one, are compared whole.
			if (index > 0)
				code = code.substring(0, index);
			if (sb.indexOf(new StringBuffer(",").append(code).append(",")
					.toString()) >= 0)
				if (codesNew == null)
					codesNew = code;
				else
					codesNew = new StringBuffer(codesNew).append(",").append(
							code).toString();
		}

		return codesNew;
	}

	/**
	 * Voucher type and year/month, a g code field with an aid inputer, and option slot 11 (flag
	 * 0x800).
	 */
	public static final boolean askBookCostManualCheck(String strTitle) {
		ErpDialogPanel dialog = new ErpDialogPanel();
		dialog.setLayout(new GridBagLayout());
		int col = 8;
		int rowM = 10;
		JPanel voucherPnl = dialog.createVoucherPanel(false, true, 0, 3, null,
				null, 0, 0, col, rowM);
		JPanel flagPnl = dialog.createDlgOptionPanel(0x800, null, rowM);
		int keepVal = 0;
		try {
			// The gcode flags get bit 2 set and bits 4 and 8 cleared; a failed query leaves 0.
			keepVal = JDBC.sqlSelectInt("select flags from bfield where fieldname='gcode'");
			keepVal |= 2; keepVal &= ~0x000C;
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		dialog.tfGCode = new JTextFieldA(ErpPubl.gcode, 8, 1,
				ErpPubl.createAidInputer('g', keepVal, "\u56fe\u4e66", null));

		initGBC();
		gbc.insets = new Insets(rowM, col, rowM, col);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		
		dialog.add(voucherPnl,gbc);
		gbc.gridy = 1;
		gbc.insets = new Insets(0,col,rowM,col);
		gbc.gridwidth = 1;
		dialog.add(new JLabel("\u56fe\u4e66"), gbc);
		gbc.gridx=1;
		gbc.weightx = 1;
		gbc.insets = new Insets(0,0,rowM,col);
		dialog.add(dialog.tfGCode,gbc);
		gbc.weightx=0;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0,col,rowM,col);
		dialog.add(flagPnl,gbc);
		
		dialog.nPosInsetX = 20;
		dialog.nPosInsetY = 10;
		if (dialog.showDialog(strTitle) != 0)
			return false;
		return true;
	}

	/**
	 * Adds the position bits 0xd and zero insets before the base showDialog, so the factories that
	 * use it share one placement.
	 */
	int _showDialog(String strTitle) {
		this.nPosOption |= 0xd;
		this.nPosInsetX = 0;
		this.nPosInsetY = 0;
		return super.showDialog(strTitle);
	}

	/**
	 * Runs only when the attribute button exists and is enabled and the g filter field exists.
	 * cntrl is 2 when the account box exists and filters follow the check boxes, 0 when the
	 * account box exists otherwise, 1 without an account box; type is passed through: 0 from the
	 * button, 1 after loading, 2 before saving.
	 */
	void askGCodeAttr(int type) {
		if (gcodeAttrButton != null && gcodeAttrButton.isEnabled()
				&& tfCode != null && tfCode[6] != null) {
			int cntrl = 0;
			if (ckCode != null && ckCode[0] != null)
				if (enableCodeFilterByCodeChecked)
					cntrl += 2;
				else
					;
			else
				cntrl += 1;
			ErpGCodeDialogPanel.askGCodeAttr(tfCode[6].getText(), cntrl, null,
					this, type);
		}
	}

	/**
	 * After a successful load the attribute step runs with type 1.
	 */
	public boolean loadParameter() {
		boolean ret = super.loadParameter();
		if (ret)
			askGCodeAttr(1);
		return ret;
	}

	/**
	 * The attribute step runs with type 2 before the base save.
	 */
	public boolean saveParameter() {
		askGCodeAttr(2);
		return super.saveParameter();
	}

	/**
	 * Same attribute step as loadParameter after loading a named parameter set.
	 */
	public boolean loadParameterThenExit(String parameterName) {
		boolean ret = super.loadParameterThenExit(parameterName);
		if (ret)
			askGCodeAttr(1);
		return ret;
	}

	public static boolean askYearInit() {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		int levl = ErpConfig.getKeepVouByBCodeLevl();
		// The unit combo appears only when vouchers are kept by unit level; date flag 1 asks for
		// the year.
		JPanel vPnl = erpDialogPanel.createVoucherPanel(levl > 0, false, 0, 1,
				null, null, 20, 50, 4, 10);
		erpDialogPanel.vcYearInit = new Vector();
		String[] captions = new String[] { "\u4f59\u989d", "\u672a\u6e05\u5f80\u6765\u5e10", "\u672a\u6e05\u5e93\u5b58\u5e10",
				"\u672a\u8fbe\u94f6\u884c\u5e10", "\u672a\u8fbe\u5bf9\u5e10\u5355" };

		JPanel ckPanel = createGridLayoutCheckBox(erpDialogPanel.vcYearInit,
				captions, 0, 2);

		erpDialogPanel.setLayout(new GridBagLayout());

		initGBC();
		erpDialogPanel.add(vPnl, gbc);
		gbc.gridy = 1;
		erpDialogPanel.add(ckPanel, gbc);

		int answer = erpDialogPanel
				.showDialog("\u7ed3\u8f6c\u81f3\u54ea\u4e00\u5e74\uff1f");
		if (answer != 0)
			return false;

		return true;
	}

	public static boolean askYearCancel() {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		// Same year and unit panel as askYearInit without the carry-over choices.
		int levl = ErpConfig.getKeepVouByBCodeLevl();
		JPanel vPnl = erpDialogPanel.createVoucherPanel(levl > 0, false, 0, 1,
				null, null, 20, 50, 4, 10);

		erpDialogPanel.setLayout(new GridBagLayout());

		initGBC();
		erpDialogPanel.add(vPnl, gbc);

		int answer = erpDialogPanel.showDialog("\u53d6\u6d88\u7ed3\u8d26");
		if (answer != 0)
			return false;

		return true;
	}
	/**
	 * Operator rows chosen by field type: row 0 for text adds LIKE and NOT LIKE, rows 1 and 2 are
	 * identical for numbers and dates, and each row ends with an empty entry.
	 */
	static String[][] op = { { "LIKE", "=", ">", ">=", "<", "<=", "<>",
			"IS NULL", "IS NOT NULL", "NOT LIKE", "" }, { "=", ">", ">=", "<",
			"<=", "<>", "IS NULL", "IS NOT NULL", "" }, { "=", ">", ">=", "<",
			"<=", "<>", "IS NULL", "IS NOT NULL", "" }
	};
	private Dimension dmCodeLevl = new Dimension(70, 25);
}
