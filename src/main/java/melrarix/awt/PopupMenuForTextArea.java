/*
 * Context menu for a text area with copy, cut, paste and select all. The constructor adds the four
 * items and registers the menu as a mouse listener on the area. A press without the left button
 * shows the menu at the pointer, and each item's action command is sent to the matching text area
 * method.
 */
package melrarix.awt;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

public class PopupMenuForTextArea extends JPopupMenu implements MouseListener,
	ActionListener
{
  final JTextArea textArea;
  public PopupMenuForTextArea(JTextArea menuTextArea)
  {
    textArea = menuTextArea;
    // Each caption carries its keyboard shortcut, and each command string must match one tested in
    // actionPerformed.
    addPopupMenuItem("\u62f7\u8d1d[CTRL-C]", "copy");
    addPopupMenuItem("\u88c1\u526a[CTRL-X]", "cut");
    addPopupMenuItem("\u7c98\u8d34[CTRL-V]", "paste");
    addPopupMenuItem("\u5168\u9009[CTRL-A]", "selectall");
    menuTextArea.addMouseListener(this);
  }
  public JMenuItem addPopupMenuItem(String caption, String actionCommand)
  {
    // A null command adds no item and returns null.
    if (actionCommand != null)
    {
      JMenuItem mitem = new JMenuItem(caption);
      mitem.setActionCommand(actionCommand);
      mitem.addActionListener(this);
      this.add(mitem);
      return mitem;
    }
    return null;
  }
  public void mouseClicked(MouseEvent evt)
  {
  }
  public void mousePressed(MouseEvent evt)
  {
    // Any button other than the left one opens the menu
    if( (evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0 )return;
    this.show(textArea, evt.getX(), evt.getY());
  }

  /**
   * Moves the menu above or to the left of the point when it would come within 10 pixels of the
   * bottom or right edge of the screen, and clamps it so it never starts above or left of the
   * screen. Example: area at screen y 700, y 50, menu height 100, screen height 768: 850 >= 758,
   * so y becomes -50 and the menu opens at screen y 650.
   */
  public void showPopupMenu(int x, int y)
  {
    Dimension menuSize = this.getPreferredSize();
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    screenSize.height -= 10;
    screenSize.width -= 10;
    // The text area must be showing, because its screen location is read.
    Point parentCtrLocOnScreen = textArea.getLocationOnScreen();

    if (parentCtrLocOnScreen.y + y + menuSize.height >= screenSize.height)
    {
      y -= menuSize.height;
      if (parentCtrLocOnScreen.y + y < 0)
	y = -parentCtrLocOnScreen.y;
    }
    if (parentCtrLocOnScreen.x + x + menuSize.width >= screenSize.width)
    {
      x -= menuSize.width;
      if (parentCtrLocOnScreen.x + x < 0)
	x = -parentCtrLocOnScreen.x;
    }
    this.show(textArea, x, y);
  }
  public void mouseReleased(MouseEvent evt)
  {
  }
  public void mouseEntered(MouseEvent evt)
  {
  }
  public void mouseExited(MouseEvent evt)
  {
  }

  public void actionPerformed(ActionEvent evt)
  {
    String command = evt.getActionCommand();
    if("copy".equals(command))textArea.copy();
    else if("cut".equals(command))textArea.cut();
    else if("paste".equals(command))textArea.paste();
    else if("selectall".equals(command))textArea.selectAll();
  }
}
