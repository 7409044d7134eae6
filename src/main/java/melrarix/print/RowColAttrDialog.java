/*
 * A dialog panel that edits either one row or one column of a PrintFormat, chosen by which
 * constructor argument is non-null, with the row checked first. Both modes show an identifier
 * field and a group of checkboxes kept in rowVector, whose packed value lives in the options word
 * from bit 4 up. Column mode adds a radio group and a column number that say which report data the
 * column maps to. The static getRowAttribute and getColAttribute show the dialog and copy the
 * values back only when showDialog returns 0.
 */
package melrarix.print;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.util.Utilities;

class RowColAttrDialog extends DialogPanel {

  Vector rowVector=new Vector();
  ButtonGroup colGroup=null;
  JTextField txtMapCol=null;
  JTextField strIDField=null;
  boolean bRowAttr=true;

  PrintFormat.Row m_row=null;
  PrintFormat.Col m_col=null;
  public RowColAttrDialog(PrintFormat.Row row,PrintFormat.Col col) {

    nPosOption=5;
    nPosInsetY=10;
    nPosInsetX=10;
    m_row=row;
    m_col=col;
    initial();
  }
  /**
   * This reads m_col directly, so it is only reached from the column branch of initial. The radio
   * choice comes from mapRptdataType and the text field from mapRptdataCol.
   */
  JPanel createColPanel(){
    colGroup=new ButtonGroup();
    JRadioButton radio1=new JRadioButton("对应报表数据的第"); //数据列第？列
    JRadioButton radio2=new JRadioButton("项目说明（位于行标识左侧）");
    JRadioButton radio3=new JRadioButton("项目说明（位于行标识右侧）");
    colGroup.add(radio1);
    colGroup.add(radio2);
    colGroup.add(radio3);
    int n=m_col.mapRptdataCol;
    setValueOfRadioButton(colGroup, m_col.mapRptdataType);
    txtMapCol=new JTextField(String.valueOf(n),2);

    JPanel panel=new JPanel(new GridBagLayout());
    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    panel.add(radio1,gbc);
    gbc.gridx=1;
    panel.add(txtMapCol,gbc);
    gbc.gridx=2;
    panel.add(new JLabel("列"),gbc);

    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridwidth=3;
    gbc.gridy=1;
    panel.add(radio2,gbc);
    gbc.gridy=2;
    panel.add(radio3,gbc);
    panel.setBorder(BorderFactory.createTitledBorder(""));
    return panel;
  }
  JPanel createStrIDPanel(){
    JPanel p=new JPanel(new BorderLayout());
    p.add(new JLabel("标识名："),BorderLayout.WEST);
    strIDField=new JTextField();
    p.add(strIDField,BorderLayout.CENTER);
    // A row identifier is shown in preference to a column one; with neither set, the field stays
    // empty.
    if(m_row!=null&&m_row.strid!=null) strIDField.setText(m_row.strid);
    else if(m_col!=null&&m_col.strid!=null) strIDField.setText(m_col.strid);
    return p;
  }
  void initial(){
    if(m_row!=null){  //行编辑时执行


      this.setLayout(new GridBagLayout());
      // Row mode replaces the insets of 10 that the constructor set before calling initial with 24
      // and 32.
      nPosInsetY=24;nPosInsetX=32;
      JPanel p=createStrIDPanel();
      initGBC();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.fill=GridBagConstraints.BOTH;
      this.add(p,gbc);

      p=createGridLayoutCheckBox(rowVector,
                                 new String[]{
                                 "打印时隐藏",
                                 "换页",
                                 "打印在页底",
                                 "行高自动调整",
                                 "隐藏时执行单元公式",
                                 "行高调整不许拆行",
                                 "必须与下一行同页"},7,1);
      // The seven row checkboxes are read from bits 4 to 11 through the 0xFF mask, while
      // getRowAttr writes back through mask 0x7F0, which covers bits 4 to 10.
      int v=(m_row.options>>4)&0xFF;
      setValueOfCheckBox(rowVector,v);
      p.setPreferredSize(new Dimension(180, 160));
      p.setBorder(BorderFactory.createTitledBorder(""));
      initGBC();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.fill=GridBagConstraints.BOTH;
      gbc.gridy=1;
      this.add(p,gbc);
    }
    else if(m_col!=null){ //列编辑时执行
      this.setLayout(new GridBagLayout());
      JPanel p;


      p=createStrIDPanel();
      initGBC();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.fill=GridBagConstraints.BOTH;
      gbc.gridwidth=2;
      this.add(p,gbc);

      //增加“打印时隐藏” checkbox
      p=createGridLayoutCheckBox(rowVector,
                                 new String[]{"打印时隐藏","与左列同栏","行号标识"},3,1);
      // Unlike the row case, no mask is applied, so every bit from 4 upward is passed to the three
      // column checkboxes.
      int v=(m_col.options>>4);
      setValueOfCheckBox(rowVector,v);
      initGBC();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.fill=GridBagConstraints.BOTH;
      p.setBorder(BorderFactory.createTitledBorder(""));
      gbc.gridy=1;
      this.add(p,gbc);


      p=createColPanel();
      initGBC();
      gbc.anchor=GridBagConstraints.WEST;
      gbc.fill=GridBagConstraints.BOTH;
      gbc.gridx=1;
      gbc.gridy=1;
      this.add(p,gbc);

    }
  }
  public void getColAttr() {
    if(m_col==null) return;

    int v=getValueOfCheckBox(rowVector);

    // Only bits 4 to 7 are replaced. For example, options 0x103 with checkbox value 5 becomes
    // 0x153, keeping both the low and the high bits.
    m_col.options=((m_col.options&~0xF0)|(v<<4));

    // This relies on the column branch of initial having built colGroup and txtMapCol.
    m_col.mapRptdataType=getValueOfRadioButton(colGroup);
    m_col.mapRptdataCol=Utilities.getIntFromTextField(txtMapCol);
    m_col.strid=strIDField.getText();
  }
  public void getRowAttr() {
    if(m_row==null) return;

    int v=getValueOfCheckBox(rowVector);
    // Bits 4 to 10 take the checkbox value, and all other bits of options are kept.
    m_row.options=((m_row.options&~0x7F0)|(v<<4));
    m_row.strid=strIDField.getText();
  }

  public static boolean getColAttribute(PrintFormat.Col col) {
    RowColAttrDialog dlg=new RowColAttrDialog(null,col);
    if(dlg.showDialog("列属性")==0){
      dlg.getColAttr();
      return true;
    }
    return false;
  }
  public static boolean getRowAttribute(PrintFormat.Row row) {
    RowColAttrDialog dlg=new RowColAttrDialog(row,null);
    if(dlg.showDialog("行属性")==0){
      dlg.getRowAttr();
      return true;
    }
    return false;
  }
}
