/*
 * Panel with a flow layout, whose initializer styles a menu bar field with a red background, black
 * text, a black line border and zero margins.
 */
package melrarix.awt;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class Panel1 extends JPanel
{
  JMenuBar jMenuBar1 = new JMenuBar();
  FlowLayout flowLayout1 = new FlowLayout();

  public Panel1()
  {
    // Exceptions from jbInit are printed and not thrown.
    try
    {
      jbInit();
    }
    catch (Exception ex){ ex.printStackTrace(); }
  }

  void jbInit() throws Exception
  {
    jMenuBar1.setBackground(Color.red);
    jMenuBar1.setEnabled(true);
    jMenuBar1.setForeground(Color.black);
    jMenuBar1.setAlignmentY( (float) 0.0);
    jMenuBar1.setBorder(BorderFactory.createLineBorder(Color.black));
    jMenuBar1.setDebugGraphicsOptions(0);
    jMenuBar1.setDoubleBuffered(false);
    jMenuBar1.setRequestFocusEnabled(true);
    jMenuBar1.setToolTipText("");
    jMenuBar1.setBorderPainted(true);
    jMenuBar1.setMargin(new Insets(0, 0, 0, 0));
    jMenuBar1.setVerifyInputWhenFocusTarget(true);
    setLayout(flowLayout1);
 }
}
