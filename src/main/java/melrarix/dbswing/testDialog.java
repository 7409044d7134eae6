/*
 * Shows a test dialog that builds a form from a design description read from the datawin table and
 * places it under a search field. The field is bound to column hcode of the form's first table's
 * dataset. showdlg opens the dialog with no owner and not modal, so it returns at once.
 */
package melrarix.dbswing;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

import melrarix.table.DataWindow;
import melrarix.util.JDBC;

import talbevex.ERPTrade.ErpDesgn;

public class testDialog extends JDialog {
  JPanel panel1 = new JPanel();
  JdbNavField jTextField1 = new JdbNavField();
  BorderLayout borderLayout1 = new BorderLayout();
  JPanel jPanel1 = new JPanel();

  public testDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  public testDialog() {
    this(null, "", false);
  }
  private void jbInit() throws Exception {
    this.setSize(400,500);
    panel1.setLayout( borderLayout1);
    jTextField1.setText("jTextField1");
    this.getContentPane().add(panel1, BorderLayout.NORTH);
    panel1.add(jTextField1,BorderLayout.NORTH);
    ErpDesgn desgn = new ErpDesgn();
    // If this query or the design analysis fails, the constructor only prints the exception, and
    // the dialog is shown with just the search field.
    String descx=  JDBC.sqlSelectString("select dwdesc from datawin where dwid ='5000000'");
    JComponent com=desgn.analyzeDesgn(descx,new DataWindow());
    this.getContentPane().add(com, BorderLayout.CENTER);
    jTextField1.setDataSet(desgn.desgntable[0].getDataSet());
    jTextField1.setColumnName("hcode");
  }
  public static void showdlg()
  {
    testDialog dlg=new testDialog();
    dlg.setVisible(true);
  }
}
