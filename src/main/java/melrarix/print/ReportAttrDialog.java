/*
 * A dialog panel for editing a PrintFormat's page settings: the row and column page split, a
 * full-page flag, the page orientation, and a fixed page width and height in 0.1mm. The
 * constructor fills the fields from the format through initial. getReportAttribute shows the
 * dialog and writes the fields back through getReportAttr only when showDialog returns 0. The
 * paper field is read-only and is filled by the pageSelector aid inputer, which opens the printer
 * page dialog and also overwrites the width and height fields and the static pagew and pageh.
 */
package melrarix.print;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.AidInputer;
import melrarix.util.Utilities;

class ReportAttrDialog extends DialogPanel {

  final JTextField txtPageRow=new JTextField(null,2);
  final JTextField txtPageCol=new JTextField(null,2);
  final JTextField txtPageHeight=new JTextField(null,6);
  final JTextField txtPageWidth=new JTextField(null,6);
  JCheckBox checkFullPage=new JCheckBox("满页");
  JComboBox selectPageOrientation=new JComboBox();

  /**
   * Opens the platform page setup dialog on a fresh PageFormat. A null result returns null;
   * otherwise the chosen size is copied into the width and height fields and returned as text such
   * as "595X842".
   */
  AidInputer pageSelector=new AidInputer(){
    public String doAidInput(Component c, String regClass, int TriggerMode) {
        final int CM = 1000;
        PrinterJob job=PrinterJob.getPrinterJob();
        PageFormat m_pageFormat = job.pageDialog(new PageFormat());
        if(m_pageFormat==null) return null;

        double pageWidth,pageHeight;
        // 单位是1/72英寸, 要转成 0.1mm
       if(m_pageFormat.getOrientation()==PageFormat.LANDSCAPE){
             pageHeight = m_pageFormat.getWidth();
             pageWidth =m_pageFormat.getHeight();
           }
       else{

             pageWidth = m_pageFormat.getWidth( );
             pageHeight = m_pageFormat.getHeight( );
           }
         // Multiplying by CM and dividing by 283.464566928 turns points into 0.1mm, and the int
         // cast truncates. For example, 595 points gives 595*1000/283.4646 ≈ 2099.03, shown as
         // 2099.
         txtPageWidth.setText(Integer.toString((int)(pageWidth*CM/283.464566928)));
         txtPageHeight.setText(Integer.toString((int) (pageHeight*CM/283.464566928)));
         pagew=(int)pageWidth;
         pageh=(int)pageHeight;
       return (int)pageWidth+"X"+(int)pageHeight;
     }
  };
  /**
   * These are static, so the last size picked in any instance is shared by all of them; they hold
   * whole points, not 0.1mm.
   */
  public static int pagew=0,pageh=0;
   final JTextFieldA pageField=new JTextFieldA(null,16,1,pageSelector);
  PrintFormat format=null;
  public ReportAttrDialog(PrintFormat aformat){
    format=aformat;
     nPosOption=4;
    nPosInsetX=32;
    nPosInsetY=24;
    initial();
    pageField.setEditable(false);
  }

  void initial(){
    this.setLayout(new GridBagLayout());

    //////////////////////////////////////////////////////////////////////
    //               页分割第一行：页行列数设置
    //////////////////////////////////////////////////////////////////////
    selectPageOrientation.addItem("缺省 ");
    selectPageOrientation.addItem("横向 ");
    selectPageOrientation.addItem("纵向 ");
    Dimension size=selectPageOrientation.getPreferredSize();
    size.width+=8;
    selectPageOrientation.setPreferredSize(size);

    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.fill=GridBagConstraints.BOTH;
    gbc.insets=new Insets(8,8,0,0);
    this.add(new JLabel("页分割"),gbc);
    gbc.gridx=1;
    this.add(txtPageRow,gbc);
    gbc.gridx=2;
    this.add(new JLabel("行"),gbc);
    gbc.gridx=3;
    this.add(txtPageCol,gbc);
    gbc.gridx=4;
    this.add(new JLabel("列"),gbc);
    gbc.gridx=5;
    this.add(checkFullPage,gbc);
    gbc.gridx=6;
    this.add(new JLabel("方向:"));
    gbc.gridx=7;
    this.add(selectPageOrientation,gbc);

    //////////////////////////////////////////////////////////////////////
    //               纸张编辑行
    //////////////////////////////////////////////////////////////////////
    initGBC();
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridy=1;
    gbc.insets=new Insets(8,8,0,0);
    this.add(new JLabel("纸张"),gbc);

    gbc.gridx=1;
    gbc.fill=GridBagConstraints.HORIZONTAL;
    gbc.gridwidth=7;
    this.add(pageField,gbc);

    //////////////////////////////////////////////////////////////////////
    //               页大小行
    //////////////////////////////////////////////////////////////////////
    initGBC();
    gbc.insets=new Insets(8,8,8,0);
    gbc.anchor=GridBagConstraints.WEST;
    gbc.gridy=2;
   this.add(new JLabel("固定页大小"),gbc);

    gbc.gridx=1;
    this.add(new JLabel("宽"),gbc);

    gbc.gridx=2;
    this.add(txtPageWidth,gbc);

    gbc.gridx=3;
    this.add(new JLabel("高"),gbc);

    gbc.gridx=4;
    this.add(txtPageHeight,gbc);

    gbc.gridx=5;
    this.add(new JLabel("(0.1mm)"),gbc);


    if(format!=null){
      // Split counts below 1 are raised to 1 in the format itself, not only in the fields, before
      // they are shown.
      if(format.splitRows<1) format.splitRows=1;
      if(format.splitCols<1) format.splitCols=1;
      txtPageRow.setText(String.valueOf(format.splitRows));
      txtPageCol.setText(String.valueOf(format.splitCols));
      txtPageWidth.setText(String.valueOf(format.pageWidth));
      txtPageHeight.setText(String.valueOf(format.pageHeight));
      checkFullPage.setSelected((format.options & PrintFormat.printFullPage)>0);
      // Bits 1 and 2 of options hold the orientation index into the combo box (default, landscape,
      // portrait), and the unused value 3 falls back to index 0. For example, options 5 (binary
      // 101) gives (5>>1)&3 = 2, the third item.
      int n=(format.options>>1)&3;
      if(n>2) n=0;
      selectPageOrientation.setSelectedIndex(n);
    }

  }

  /**
   * Copies every field back into the format; it does nothing when the dialog was built without a
   * format.
   */
  public void getReportAttr() {
    if(format!=null){
    format.splitRows=Utilities.getIntFromTextField(txtPageRow);
    format.splitCols=Utilities.getIntFromTextField(txtPageCol);
    format.pageWidth=Utilities.getIntFromTextField(txtPageWidth);
    format.pageHeight=Utilities.getIntFromTextField(txtPageHeight);
    if(checkFullPage.isSelected()) format.options|=PrintFormat.printFullPage;
    else format.options&=~PrintFormat.printFullPage;

    int n=selectPageOrientation.getSelectedIndex();
    // Bits 1 and 2 (mask 6) are cleared before the index is OR-ed in, so an old orientation cannot
    // mix with the new one; old index 2 plus new index 1 would otherwise give 3.
    format.options&=~6; //去掉方向bitsetting
    format.options|=n<<1;
    }
  }

  public static boolean getReportAttribute(PrintFormat aformat) {
    ReportAttrDialog ra=new ReportAttrDialog(aformat);
    if(ra.showDialog("报表属性")==0){
      ra.getReportAttr();
      return true;
    }
    return false;
  }
 }
