/*
 * A dialog panel that edits a RowColAttr: a row range and a column range, each with a checkbox for
 * all selected rows or columns, plus a row height and a column width. updateData(false) fills the
 * fields from the attribute during construction. getRowColAttribute shows the dialog and, on
 * confirmation, calls updateData(true) to parse the fields back. Ticking a checkbox disables its
 * range fields through onToggleButtonSelected.
 */
package melrarix.print;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import melrarix.awt.DialogPanel;
import melrarix.util.Utilities;

class RowColWidthDialog extends DialogPanel {
  JTextField txtRow1=new JTextField(null, 2);
  JTextField txtRow2=new JTextField(null, 2);
  JTextField txtCol1=new JTextField(null, 2);
  JTextField txtCol2=new JTextField(null, 2);
  /**
   * Index 0 is the row height and index 1 the column width, matching the label order in
   * createPanel2.
   */
  JTextField[] txtRowCol=new JTextField[2];

  RowColAttr rowColAttr=null;
  JCheckBox checkRow=new JCheckBox("修改所有选中行");
  JCheckBox checkCol=new JCheckBox("修改所有选中列");
  public RowColWidthDialog(RowColAttr attr) {
    nPosOption = 5;
    nPosInsetY = 10;
    nPosInsetX = 10;
    rowColAttr=attr;
    initial();
  }

  JPanel createPanel1(){
    JPanel panel=new JPanel(new GridBagLayout());
    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridwidth=4;
    // The listener is registered before initial calls updateData(false), so setting the saved
    // checkbox state also fires an item event to this dialog.
    checkRow.addItemListener(this);
    panel.add(checkRow,gbc);
    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.insets=new Insets(0,8,0,0);
    gbc.gridy=1;
    panel.add(txtRow1,gbc);
    gbc.gridx=1;
    panel.add(new JLabel("行  --"),gbc);
    gbc.gridx=2;
    panel.add(txtRow2,gbc);
    gbc.gridx=3;
    panel.add(new JLabel("行"),gbc);

    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridwidth=4;
    gbc.gridy=2;
    checkCol.addItemListener(this);
    panel.add(checkCol,gbc);

    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.insets=new Insets(0,8,0,0);
    gbc.gridy=3;
    panel.add(txtCol1,gbc);
    gbc.gridx=1;
    panel.add(new JLabel("列  --"),gbc);
    gbc.gridx=2;
    panel.add(txtCol2,gbc);
    gbc.gridx=3;
    panel.add(new JLabel("列"),gbc);

    panel.setBorder(BorderFactory.createTitledBorder(""));
    return panel;
  }
  JPanel createPanel2() {
    JPanel panel = new JPanel(new BorderLayout());
    String[] sets = {"行高：", "列宽："};
    JPanel p = createPanel(null, sets, txtRowCol, 20, 20, 20, 20,10,10);

    panel.add(p, BorderLayout.CENTER);
    panel.setBorder(BorderFactory.createTitledBorder(""));
    return panel;
  }

void initial(){
  // The text fields must exist before createPanel2 passes the array to createPanel.
  for(int i=0;i<2;i++){
    txtRowCol[i]=new JTextField(null,6);
  }
  this.setLayout(new GridBagLayout());
  JPanel p=createPanel1();
  initGBC();
  gbc.anchor=GridBagConstraints.WEST;
  gbc.fill=GridBagConstraints.BOTH;
  this.add(p,gbc);

  p=createPanel2();
  initGBC();
  gbc.anchor=GridBagConstraints.WEST;
  gbc.fill=GridBagConstraints.BOTH;
  gbc.gridx=1;
  this.add(p,gbc);

  //更新参数
  updateData(false);
}
//bFm为true时从界面读入数据，否则把数据显示到界面
void updateData(boolean bFm){
  if(rowColAttr==null) return;
  if(bFm){
    String v;
    // Every field is parsed into locals first, and rowColAttr is written only after all parses
    // succeed, so a NumberFormatException leaves it unchanged. An empty field counts as 0.
    int nRow1=0,nRow2=0,nCol1=0,nCol2=0;
    double rowHeight=0,colWidth=0;
    v=txtRow1.getText();
    if(v.length()>0) nRow1=Integer.parseInt(v);

    v=txtRow2.getText();
    if(v.length()>0) nRow2=Integer.parseInt(v);

    v=txtCol1.getText();
    if(v.length()>0) nCol1=Integer.parseInt(v);

    v=txtCol2.getText();
    if(v.length()>0) nCol2=Integer.parseInt(v);

    v=txtRowCol[0].getText();
    if(v.length()>0) rowHeight=Double.valueOf(v).doubleValue();

    v=txtRowCol[1].getText();
    if(v.length()>0) colWidth=Double.valueOf(v).doubleValue();

    rowColAttr.bSelectRow=checkRow.isSelected();
    rowColAttr.bSelectCol=checkCol.isSelected();
    rowColAttr.nRow1=nRow1;
    rowColAttr.nRow2=nRow2;
    rowColAttr.nCol1=nCol1;
    rowColAttr.nCol2=nCol2;
    rowColAttr.rowHeight=rowHeight;
    rowColAttr.colWidth=colWidth;
  }
  else{
    checkRow.setSelected(rowColAttr.bSelectRow);
    checkCol.setSelected(rowColAttr.bSelectCol);
     txtRow1.setText(String.valueOf(rowColAttr.nRow1));
     txtRow2.setText(String.valueOf(rowColAttr.nRow2));
     txtCol1.setText(String.valueOf(rowColAttr.nCol1));
     txtCol2.setText(String.valueOf(rowColAttr.nCol2));
    txtRowCol[0].setText(""+Utilities.format(rowColAttr.rowHeight,2,2,false));
    txtRowCol[1].setText(""+Utilities.format(rowColAttr.colWidth,2,2,false));
  }
}
  protected void onToggleButtonSelected(JToggleButton button, boolean selected) {
  if(button==checkRow){
    // The row range is greyed out while its checkbox is ticked and editable when it is clear; the
    // column pair below works the same way.
    txtRow1.setEnabled(!checkRow.isSelected());
    txtRow2.setEnabled(!checkRow.isSelected());
  }
  else if(button==checkCol){
      txtCol1.setEnabled(!checkCol.isSelected());
      txtCol2.setEnabled(!checkCol.isSelected());
    }
  }

  public static boolean getRowColAttribute(RowColAttr attr){
  RowColWidthDialog dlg=new RowColWidthDialog(attr);
  if(dlg.showDialog("行高，列宽")==0){
    // A malformed number makes the call return false, as if the dialog had been cancelled, even
    // though the user confirmed.
    try{
      dlg.updateData(true);
    }
    catch(NumberFormatException e){
      return false;
    }
    return true;
  }
  else return false;
  }

}
