/*
 * Builds a dialog with two checkboxes stacked in one GridBagLayout column and sizes it to fit. The
 * shown code adds no listeners and no way to read the checkboxes.
 */
package talbevex.finance.erpa;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class Dialog1
    extends JDialog {
  public JPanel panel1 = new JPanel();
  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JCheckBox jCheckBox1 = new JCheckBox();
  JCheckBox jCheckBox2 = new JCheckBox();

  public Dialog1(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      jbInit();
      // pack runs after jbInit so that the size fits the checkboxes added there.
      pack();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public Dialog1() {
    this(null, "", false);
  }

  private void jbInit() throws Exception {
    panel1.setLayout(gridBagLayout1);
    jCheckBox1.setText("jCheckBox1");
    jCheckBox2.setText("jCheckBox2");
    this.getContentPane().add(panel1);
    // Rows 0 and 1 of column 0, centred and not stretched; the -6 top inset pulls each box 6
    // pixels up, which tightens the spacing.
    panel1.add(jCheckBox1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets( -6, 0, 0, 0), 0, 0));
    panel1.add(jCheckBox2, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.NONE,
        new Insets( -6, 0, 0, 0), 0, 0));
  }

}
