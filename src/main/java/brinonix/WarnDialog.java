/*
 * A non-modal dialog that lists entries in a JList, with confirm and cancel buttons, owned by the
 * main application frame by default. Confirm with a selected entry whose text contains 申请 calls
 * ErpRatify.answerRatifyApply before hiding; confirm with no selection does nothing. Cancel hides
 * the dialog and stops the current Inspect thread. Each showDlg replaces that thread with a new
 * one that wraps a ClientTaskThread bound to the same list.
 */
package brinonix;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import quararo.MainFrame;

import talbevex.ERPTrade.ErpRatify;

public class WarnDialog extends JDialog{
    public JPanel panel1 = new JPanel();
    JButton jButton1 = new JButton();
    JButton jButton2 = new JButton();

    DefaultListModel  model  = new DefaultListModel();
    JScrollPane jScrollPane1 = new JScrollPane();
    JList jList1 = new JList();
    Thread tr = null;

    public WarnDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public WarnDialog() {
        this(MainFrame.getMainAppFrame(), "公告", false);
    }

    private void jbInit() throws Exception {
        setSize(new Dimension(464, 335));
        // With no layout manager, every child is placed by the absolute bounds set below.
        panel1.setLayout(null);
        panel1.setDebugGraphicsOptions(0);
        jButton1.setBounds(new Rectangle(151, 277, 93, 28));
        jButton1.setText("确定");
        jButton1.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton1_actionPerformed(e);
                    }
                });
        jButton2.setBounds(new Rectangle(284, 277, 106, 28));
        jButton2.setText("取消");
        jButton2.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        jButton2_actionPerformed(e);
                    }
                });
        jScrollPane1.setBounds(new Rectangle(9, 7, 392, 265));
        jList1.setModel(model);
        getContentPane().add(panel1);
        panel1.add(jButton2, null);
        panel1.add(jButton1, null);
        panel1.add(jScrollPane1, null);
        jScrollPane1.getViewport().add(jList1, null);

       // The thread object exists from construction, so showDlg and the cancel handler can query
       // or stop it before the dialog is first shown.
       tr = new Thread(new ClientTaskThread(jList1), "Inspect");

    }

    public void showDlg()
    {
        // Centering happens after show and uses the size fixed in jbInit.
        this.show();
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        this.setLocation((d.width - this.getSize().width) / 2, (d.height - this.getSize().height) / 2);
          if(tr.isAlive())
                tr.stop();          //如果之前的ClientTaskThread还在运行，停止它
         // A new Thread object is needed because a thread that has finished cannot be started
         // again.
         tr = new Thread(new ClientTaskThread(jList1), "Inspect");
    }
    void jButton2_actionPerformed(ActionEvent e) {
        this.setVisible(false);
        tr.stop();
    }

    void jButton1_actionPerformed(ActionEvent e) {
         Object ob = jList1.getSelectedValue();
         if(ob != null)
         {
              String str = String.valueOf(ob);
              if(str.indexOf("申请") >= 0 )
                 ErpRatify.answerRatifyApply();

              this.setVisible(false);
         }
    }

}
