/*
 * Provides a search bar for a dataset. A combo box picks the column to search, a navigation field
 * searches that column, two buttons move to the previous and next match, and a third button opens
 * a FilterDialog. addComboBox maps each shown key to a column name in macro, and every selection
 * change passes the mapped column to the field.
 */
package melrarix.dbswing;

import com.borland.dx.dataset.DataSet;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class LookUpPanel extends JPanel {
  JButton jButton3 = new JButton();
  public LookUpPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  void jbInit() throws Exception {
    this.setPreferredSize(new Dimension(100, 40));
    this.setBorder(BorderFactory.createEtchedBorder());
    this.setDebugGraphicsOptions(0);
    this.setLayout(null);
    jButton3.setBounds(new Rectangle(489, 9, 110, 23));
    jButton3.setText("过滤");
    jButton3.addMouseListener(new MouseAdapter() {

      public void mouseClicked(MouseEvent e) {
        jButton3_mouseClicked(e);
      }
    });
    jButton2.setText("下一个");
    jButton2.setBounds(new Rectangle(358, 10, 78, 22));
    jButton1.setBounds(new Rectangle(275, 10, 78, 22));
    jButton1.setText("上一个");
    jComboBox1.setBounds(new Rectangle(6, 10, 118, 22));
    jComboBox1.addItemListener(new ItemListener() {

      public void itemStateChanged(ItemEvent e) {
        jComboBox1_itemStateChanged(e);
      }
    });
    jTextField1.setText("jTextField1");
    jTextField1.setBounds(new Rectangle(135, 10, 126, 21));

    this.add(jComboBox1, null);
    this.add(jTextField1, null);
    this.add(jButton1, null);
    this.add(jButton2, null);
    this.add(jButton3, null);
  }
  public void setDataSet(DataSet dataset)
  {
    // Binds the search field to the dataset and hands it the two buttons as its previous and next
    // triggers.
    jTextField1.setDataSet(dataset);
    // 0: previous match, 1: next match
    jTextField1.setAction(jButton1,0);
    jTextField1.setAction(jButton2,1);
  }
  public Hashtable macro=new Hashtable();
  public FilterDialog dlg;
  /**
   * A combo box selects the first item added to it, so after the first call the column stays that
   * of the first key until the user picks another.
   */
  public void addComboBox(String key,String value) {
    jComboBox1.addItem(key);
    macro.put(key,value);
    jTextField1.setColumnName((String)macro.get(jComboBox1.getSelectedItem()));
  }

  /**
   * Fires for both the deselected and the newly selected item. Each call reads the current
   * selection, so the end result is the same.
   */
  void jComboBox1_itemStateChanged(ItemEvent e) {
    jTextField1.setColumnName((String)macro.get(jComboBox1.getSelectedItem()));
  }
  JButton jButton2 = new JButton();
  JButton jButton1 = new JButton();
  JComboBox jComboBox1 = new JComboBox();
  JdbNavField jTextField1 = new JdbNavField();

  /**
   * dlg must be assigned before the click, or this throws NullPointerException.
   */
  void jButton3_mouseClicked(MouseEvent e) {
    dlg.showdlg();
  }
}
