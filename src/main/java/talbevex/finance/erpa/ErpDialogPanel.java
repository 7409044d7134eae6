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

/**Dialog panel for the ERP accounting screens: saves and restores component
 * values, handles combo box and toggle button selections, and initialises
 * the dialog from stored settings.
 */
public class ErpDialogPanel
    extends DialogPanel{

  static String[] hLdgPrtFmt={"日记帐","三栏","往来双列","库存双列","本日日记","总帐"};
  ButtonGroup grpAndOr;
  JComboBox cbKeptBCode;
  public JComboBox cbVouType;
  public JComboBox cbAgeRate;
  public boolean addAllVouType;
  protected boolean enableCodeFilterByCodeChecked=true;
  Object[][] rVouType;
  protected String bcodeLimitFromOtherSystem;
  JTextField tfVouNo1;
  JTextField tfVouNo2;
  JTextField tfExpl;
  JTextFieldA tfACode;
  JTextFieldA tfGCode;
  JCheckBox[] ckCurVal;
  public JCheckBox[] ckCode;
  public JTextFieldA[] tfCode;
  public JComboBox[] cbCodeLevl;
  JCheckBox ckCodeByLevl[];
  public JDragableCheckList lbSort;
  JDragableCheckList lbQMFlds;

  Vector grpBlcCon;

  Vector vcYearInit;
  JCheckBox ckDlgOption[];

  Vector vtCSBlcCon;
  JTextField tfEndDate;
  JTextField tfCSDate;
  JTextField tfOutDay1;
  JTextField tfOutDay2;

  JComboBox cbFld;
  Object[][] rExpFld;
  JComboBox cbOprator;
  JTextFieldA tfExp;
  JList lsExp;

  JTextField[] tfVouDate;
  JList lsPrintFormat; 
  JTextField tfMultiColLdgExp;
  JDragableCheckList lsMultiCol;
  JComboBox cbTableDef;
  JButton gcodeAttrButton;
  public JCheckBox[] ckGAttrCode;
  public JTextFieldA[] tfGAttrCode;
  JComboBox cbAgeCaption;
  private TableDataSet voucherFieldDataSet;
  private int maxAccountMonth;
  public Vector noSaveName;
  static final int CODE_CHECKED=1,CODE_FILTERED=2,CODE_LEVELED=4,
      CODE_BYLEVELED=8;
  public JTextFieldA[] tfYearMonthDay;
  ButtonGroup grpDCOption;
  ButtonGroup grpPlanOption;
  ButtonGroup grpVouCheckOption;
  ButtonGroup grpLdgType;
  ButtonGroup grpMultiLdgBy;

  public ErpDialogPanel(){
    systemId=0;
  }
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
  protected void onComboboxItemSelected(JComboBox jcomboBox,Object anObject){
    if(jcomboBox==cbKeptBCode&&anObject!=null&&cbVouType!=null){
      String s=(String)anObject;
      addComboBoxVouType(addAllVouType,
                         ErpdataConfig.currentConfig.curVTypeLimit,
                         ErpPubl.getAndStrSet(s.substring(0,
          s.indexOf(':')),
                                              ErpConfig.curUserBCode));
    }
    else if(jcomboBox==cbFld&&anObject!=null&&cbOprator!=null){
      int kb=cbFld.getSelectedIndex();
      if(kb>=0){
        try{
          cbOprator.removeAllItems();
        }catch(Exception e){
        }
        int datatype=
            rExpFld[kb][3]!=null?((Number)rExpFld[kb][3]).intValue():0;
        // 12: java.sql.Types.VARCHAR, 91: java.sql.Types.DATE
        byte kp=(byte)(datatype==12?0:(datatype==91?2:1));
        for(int j=0;j<op[kp].length;j++) cbOprator.addItem(op[kp][j]);
        if(tfExp!=null){
          tfExp.setText("");
          String fieldName=(String)rExpFld[kb][1];
          // Only five-letter VARCHAR fields ending in "code", other than "qcode", get an aid
          // inputer; its first letter chooses which code kind it looks up.
          if (datatype==12&&fieldName.endsWith("code")
               &&fieldName.length()==5&&!fieldName.equals("qcode")){
            int flag=0;
            try{
              // A failed flags lookup leaves flag at 0, so the aid inputer is still built, with
              // only bit 2 set.
              Object obj=JDBC.sqlSelect1(
                  "select flags from vfield where fldname='"+fieldName+"'");
              if (obj!=null)
                flag=((Number)obj).intValue();
            }catch(Exception ex){
              ex.printStackTrace(Message.out);
            }
            tfExp.setAidInputer(ErpPubl.createAidInputer(fieldName.charAt(0),
                (flag|2)&~0xc,
                (String)rExpFld[kb][0],null));
          }
          else{
            tfExp.setAidInputer(null);
          }
        }
      }
    }
  }
  protected void onToggleButtonSelected(JToggleButton toggleButton,
      boolean isToggleSelected){
    if(ckCode!=null){
      int kbch=0;
      for(kbch=0;kbch<ckCode.length;kbch++){
        if(ckCode[kbch]!=null&&toggleButton==ckCode[kbch]){
          if(enableCodeFilterByCodeChecked&&tfCode!=null&&tfCode[kbch]!=null){
            tfCode[kbch].setEnabled(isToggleSelected);
            // Index 6 is the code whose attribute button follows its filter field.
            if(kbch==6&&gcodeAttrButton!=null) gcodeAttrButton.setEnabled(isToggleSelected);
          }
          if(cbCodeLevl!=null&&cbCodeLevl[kbch]!=null){
            cbCodeLevl[kbch].setEnabled(isToggleSelected&&
                                        cbCodeLevl[kbch].getItemCount()>0);
          }
          if(ckCodeByLevl!=null&&ckCodeByLevl[kbch]!=null){
            ckCodeByLevl[kbch].setEnabled(isToggleSelected&&cbCodeLevl!=null&&
                                          cbCodeLevl[kbch]!=null&&
                                          cbCodeLevl[kbch].getItemCount()>0);
          }
          // sort list items are keyed by the code letter 'a'+index
          int k=-1;
          if(lbSort!=null){
            for(int j=0;j<lbSort.getItemCount();j++){
              char c=((Character)lbSort.getItemValue(j)).charValue();
              if(c==(char)(97+kbch)){
                k=j;
                break;
              }
            }
            // Removing on uncheck and adding only when no item is found keeps each code letter in
            // the sort list at most once.
            if(k>=0&&!isToggleSelected)lbSort.removeItemAt(k);
            if(isToggleSelected&&k<0){
              lbSort.addItem(true,ckCode[kbch].getText(),new Character( (char)(97+
                  kbch)));
            }
          }
          // A button matches at most one ckCode entry, so the later handlers are not reached for
          // code check boxes.
          return;
        }
      }
    }
    if(ckCode!=null&&ckDlgOption!=null&&ckDlgOption[9]!=null&&
       toggleButton==ckDlgOption[9]){
      for(int i2=0;i2<ckCode.length;i2++){
        // ckCode[0] stays enabled; only the other code check boxes follow option 9.
        if(i2>0&&ckCode[i2]!=null) ckCode[i2].setEnabled(isToggleSelected);
        if(cbCodeLevl!=null&&cbCodeLevl[i2]!=null){
          cbCodeLevl[i2].setEnabled(isToggleSelected);
        }
        if(isToggleSelected&&ckCode[i2]!=null){
          // Turning option 9 back on replays each code box's own state, so its filter, level combo
          // and sort entry are restored together.
          onToggleButtonSelected(ckCode[i2],ckCode[i2].isSelected());
        }
        if(lbSort!=null) lbSort.setEnabled(isToggleSelected);
      }
      return;
    }
    if(grpLdgType!=null&&lsPrintFormat!=null){
      Enumeration e=grpLdgType.getElements();
      int kb=0;
      while(e.hasMoreElements()){
        Object ob=e.nextElement();
        if(ob==toggleButton&&isToggleSelected){
          // Ledger types are numbered by their order in grpLdgType; parameter ids start at 103, so
          // the third button (kb=2) uses id 105 and the format "往来双列". hLdgPrtFmt must list one
          // entry per button in that order.
          setParameterId(kb+103);
          addPrintFormat(lsPrintFormat,hLdgPrtFmt[kb]);
          return;
        }
        kb++;
      }
    }
    if(ckDlgOption!=null&&toggleButton==ckDlgOption[0]&&tfYearMonthDay!=null&&
       tfYearMonthDay[1]!=null){
      // While option 0 is checked the month field is disabled.
      tfYearMonthDay[1].setEnabled(!isToggleSelected);
    }
  }

  private void addSaveComponent(Vector noSaveName){
    // Each row is {component, save name[, mode]}; a missing mode counts as 0. Array entries are
    // saved as name plus index, e.g. "ckCode3", and noSaveName must use that form to leave one
    // out.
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
    for(int k=0;k<alpc.length;k++){
      // Components this screen does not create stay null and are skipped.
      if(alpc[k][0]==null) continue;
      if(alpc[k][0] instanceof Object[]){
        Object[] ao=(Object[])alpc[k][0];
        for(int i=0;i<ao.length;i++){
          if(ao[i]==null) continue;
          if(noSaveName!=null&&noSaveName.contains(new StringBuffer().
              append(alpc[k][1]).append(i).toString())) continue;
          addParamComponent(new StringBuffer().append(alpc[k][1]).append(i).
                            toString(),
                            alpc[k].length<=2?0:((Integer)alpc[k][2]).intValue(),
                            ao[i]);
        }
      }
      else{
        if(noSaveName!=null&&noSaveName.contains(alpc[k][1])) continue;
        addParamComponent((String)alpc[k][1],
                          alpc[k].length<=2?0:((Integer)alpc[k][2]).intValue(),
                          alpc[k][0]);
      }
    }
  }

  protected boolean initDialog(){
    // Save components are registered first, so the stored values are restored before the defaults
    // below fill in what is still missing.
    addSaveComponent(noSaveName);
    if (tfYearMonthDay!=null){
      boolean detectAccount=false;
      for (int i=0;i<tfYearMonthDay.length;i++){
        // The account-month upper bound is only fetched when a month field (index 1 or 4) exists;
        // if the query fails, maxAccountMonth keeps its previous value.
        if ((i==1||i==4)&&tfYearMonthDay[i]!=null) detectAccount=true;
        if (tfYearMonthDay[i]!=null){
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
        ckDlgOption[i].addItemListener(this);
        // Option 9 is applied once at start so the code controls match its restored state before
        // any click.
        if (i==9) onToggleButtonSelected(ckDlgOption[i],ckDlgOption[i].isSelected());
      }
    }
    if (cbAgeRate!=null){
      cbAgeRate.addItem("0:对内率");
      cbAgeRate.addItem("1:对外率");
      // ErpPubl.iAgeRate must be 0 or 1, matching the two items just added.
      cbAgeRate.setSelectedIndex(ErpPubl.iAgeRate);
    }
    // The voucher types are read only once; rVouType is not null on later calls.
    if(cbVouType!=null&&rVouType==null){
      cbVouType.addItemListener(this);
      try{
        rVouType=JDBC.sqlSelect3((Connection)null,
            "select vtype,vname,bcodeslimit from vtype order by vtype");
      }catch(Exception ex){
        ex.printStackTrace(Message.out);
      }
      // Without a book-code combo the list is filled now for the user's own book code; otherwise
      // selecting a book code fills it through onComboboxItemSelected.
      if (cbKeptBCode==null) addComboBoxVouType(addAllVouType,
          ErpdataConfig.currentConfig.curVTypeLimit,ErpConfig.curUserBCode);
    }
    if(cbKeptBCode!=null){
      cbKeptBCode.addItemListener(this);
      addComboBoxKeptBCode(ErpConfig.getKeepVouByBCodeLevl(),
                           ErpConfig.curUserBCode);
    }
    if(cbTableDef!=null){
      addComboxTableDef();
    }
    if(tfVouNo1!=null) ErpPubl.setValueOfTextInt(tfVouNo1,ErpPubl.vouNo1);
    if(tfVouNo2!=null) ErpPubl.setValueOfTextInt(tfVouNo2,ErpPubl.vouNo2);
    if(grpBlcCon!=null) DialogPanel.setValueOfCheckBox(grpBlcCon,
        ErpPubl.blcCondition);
    if(vcYearInit!=null) DialogPanel.setValueOfCheckBox(vcYearInit,
        ErpPubl.yearInitOption);
    if(grpAndOr!=null) DialogPanel.setValueOfRadioButton(grpAndOr,
        ErpPubl.andOr);
    if(tfEndDate!=null){
      if (ErpPubl.endDate!=null){
        tfEndDate.setText(ErpPubl.toString(ErpPubl.endDate));
      }else{
        // With no stored end date it defaults to today, as year-month-day without zero padding.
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
    if(grpLdgType!=null&&lsPrintFormat!=null){
      setParameterId(ErpPubl.ldgType+103);
      addPrintFormat(lsPrintFormat,hLdgPrtFmt[ErpPubl.ldgType]);
    }
    if (tfMultiColLdgExp!=null&&ErpPubl.multiLdgByStr!=null &&
        (grpMultiLdgBy!=null||ErpPubl.multiLdgBy==0)){
      tfMultiColLdgExp.setText(ErpPubl.multiLdgByStr);
    }
    if (lsMultiCol!=null&&ErpPubl.multiCols!=null
        &&ErpPubl.multiCols.length()>0 &&
        (grpMultiLdgBy!=null||ErpPubl.multiLdgBy==0)){
      String[] mcols=Utilities.splitString(ErpPubl.multiCols,'^');
      // multiColSels needs one "1"/other flag for each '^'-separated column, or indexing runs past
      // its end.
      String[] mselcols=Utilities.splitString(ErpPubl.multiColSels,',');
      for (int i=0;i<mcols.length;i++){
        lsMultiCol.addItem(mselcols[i].equals("1"),mcols[i]);
      }
    }
    if (grpVouCheckOption!=null)
      DialogPanel.setValueOfRadioButton(grpVouCheckOption,ErpPubl.vouCheckOption);
    return true;
  }

  /** Builds the selected filter expression: [0] for display, [1] as SQL. */
  String[] constructExp(){
    if(cbFld==null||cbOprator==null||tfExp==null||lsExp==null||
       rExpFld==null)
      return null;
    // A field is selected here, so ki is a valid row of rExpFld: [0] caption, [1] field name, [2]
    // table alias, [3] SQL type.
    String fld=(String)cbFld.getSelectedItem();
    if(fld==null) return null;
    String opr=(String)cbOprator.getSelectedItem();
    String exp=tfExp.getText();
    int ki=cbFld.getSelectedIndex();
    int datatype=rExpFld[ki][3]!=null?((Number)rExpFld[ki][3]).intValue():0;
    String fn=rExpFld[ki][1].toString();
    String fl=new StringBuffer(rExpFld[ki][2].toString()).append(".").append(
        fn).toString();
    String[] sbs=new String[2];
    if(opr.equals("IS NULL")||opr.equals("IS NOT NULL")){
      sbs[0]=new StringBuffer(fld).append(" ").append(opr).toString();
      // Fields flagged as not-null hold a blank instead of NULL, so IS NULL becomes ="' '" and IS
      // NOT NULL becomes <>' '.
      if(ErpPubl.isNotNullField(fn)){
        sbs[1]=new StringBuffer(fl).append(opr.equals("IS NULL")?"=":"<>").append(
            "' '").toString();
      }
      else
        sbs[1]=new StringBuffer(fl).append(" ").append(opr).toString();
      return sbs;
    }
    if(datatype==12){
      // Quotes in the text are doubled for the SQL form; O'Neil becomes 'O''Neil'.
      sbs[1]=Utilities.format3("%0 %1 '%2'",fl,opr,exp.replace("'","''"));
    }
    else if(datatype==91){
      Calendar date=ErpPubl.valueOfCalendar(exp);
      // An unparsable date or number returns an array whose entries are both null, so callers must
      // check sbs[1].
      if(date==null) return sbs;
      sbs[1]=new StringBuffer(fl).append(" ").append(opr).append(" ").append(
          JDBC.sqlDateConstant(date.get(Calendar.YEAR),date.get(Calendar.MONTH)+1,
                            date.get(Calendar.DATE))).toString();
    }
    else{
      if(!Utilities.isValidNumber(exp,5)) return sbs;
      sbs[1]=Utilities.format3("%0 %1 %2",fl,opr,exp);
    }
    // The display form wraps dates as #value#, even though the SQL form uses JDBC.sqlDateConstant.
    sbs[0]=Utilities.format3(datatype==12?"%0 %1 '%2'":(datatype==91?
        "%0 %1 #%2#":"%0 %1 %2"),fld,opr,exp);
    return sbs;
  }

  public void insertUpdate(DocumentEvent e){
    if (e==null) return;
    if (tfYearMonthDay==null||tfYearMonthDay[0]==null||tfYearMonthDay[1]==null)
      return;
    // Only edits to the year or month field reset the voucher dates; any other document is
    // ignored.
    if (e.getDocument()!=tfYearMonthDay[0].getDocument()&&
        e.getDocument()!=tfYearMonthDay[1].getDocument()) return;
    if (tfVouDate==null) return;
    // Every change replaces all voucher dates with the month range, stored values included, and
    // text that is not an integer throws here.
    int iYear=Integer.parseInt(tfYearMonthDay[0].getText());
    int iMonth=Integer.parseInt(tfYearMonthDay[1].getText());
    Calendar[] mdate=
        Erpdata.getMonthRange(iYear,iMonth);
    for (int i=0;i<tfVouDate.length;i++){
      if (tfVouDate[i]!=null)
        tfVouDate[i].setText(ErpPubl.toString(mdate[i==0||i==3?0:1]));
    }
  }

  void addComboxTableDef(){
    try{
      String sql="select tblname,tblexpl from tbldef where (tblname='fexrate' or tblname like '_code') and (tblname<>'wcode') and (tblname<>'acode') and (tblid<50) order by tblname";
      Object[][] tables=JDBC.sqlSelect3(sql);
      if(tables!=null){
        for(int i=0;i<tables.length;i++){
          if(tables[i][0]==null) continue;
          String tblName=(String)tables[i][0];
          // The leading comma makes this a whole-name match: ",gcode" is found, but a name such as
          // "code" is not; this list passes without the code-title check.
          if(",bcode,ccode,fcode,gcode,rcode,xcode,fexrate".indexOf(
              new StringBuffer(",").append(tblName).toString())>=0||
             (ErpConfig.getCodeTitle(tblName.charAt(0))!=null&&
              ErpPubl.isCodeUsedTable(tblName))){
            cbTableDef.addItem(new StringBuffer(tblName).append(":").append(
                tables[i][1]!=null?(String)tables[i][1]:"").toString());
          }
        }
      }
    }catch(Exception e){
      e.printStackTrace(Message.out);
    }
    // Prefer the stored table; otherwise pick the first one when the combo has any item.
    if(ErpPubl.tableName!=null)
      DialogPanel.setValueOfComboBox2(cbTableDef,ErpPubl.tableName);
    if(cbTableDef.getSelectedIndex()<0&&cbTableDef.getItemCount()>0)
      cbTableDef.setSelectedIndex(0);
  }

}
