/*
 * Shows a tree of command buttons, read from the menudef table by id prefix, in a scrollable
 * internal frame on the main desktop. getMenusByPrix builds nested LabelAsAppMenuItem buttons from
 * the rows, and getImageByRes loads optional background images. CmdTreePanel then places every
 * button absolutely: figurePos computes each subtree's extent and position, and paintComponent
 * draws the connecting lines from those stored positions. calcAllPos must therefore run before
 * painting, and it runs again on each orientation change.
 */
package melrarix.util.wtool;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

import melrarix.awt.AwtUtil;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.LabelAsAppMenuItem;
import quararo.MainFrame;
import quararo.MethodInvokeThread;
import quararo.mdi.JMDIDesktopPane;

public final class CmdTreeFrame extends JInternalFrame
{

  CmdTreePanel panel;
  JScrollPane scrollPanel;

  /**
   * The panel uses a null layout because figurePos sets every button's bounds directly; it also
   * listens for its own right-click popup and the two orientation menu items.
   */
  public static class CmdTreePanel extends JPanel implements ActionListener, MouseListener
  {
    LabelAsAppMenuItem rootItem;

    /**
     * These are margins added to every position; setAlgment shifts them negative when the root is
     * hidden so the first child level starts at the margin.
     */
    int xOffset = 4;
    int yOffset = 4;
    /**
     * yGap is the gap between a parent and its children along the depth axis in both orientations,
     * and xGap is the gap between siblings.
     */
    int yGap = 40;
    int xGap = 12;
    int buttonWidth = 80;
    int buttonHeight = 26;
    /**
     * When false, the root button is laid out but never added, and no lines are drawn from it.
     */
    boolean bShowRoot;
    ImageIcon[] backImg;
    // bit 0: 1 = horizontal layout, 0 = vertical; higher bits: background paint mode
    int algment;

    JMenuItem horItem = new JMenuItem("水平排列");
    JMenuItem verItem = new JMenuItem("垂直排列");

    /**
     * These remember the shift applied for a hidden root, so the next orientation change can undo
     * it before applying the new one.
     */
    int preINCX;
    int preINCY;
    /**
     * This is the tree extent computed by calcAllPos; getSize reports it plus 10.
     */
    int wSize = 32;
    int hSize = 32;

    public void mouseClicked(MouseEvent evt)
    {
    }

    public void mousePressed(MouseEvent evt)
    {
      // The popup opens only for presses on the panel itself with a button other than the left
      // one.
      if ((evt.getSource() != this) || ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0))
        return;
      JPopupMenu popup = new JPopupMenu();
      popup.add(horItem);
      popup.add(verItem);
      // Bit 0 of algment is the orientation, so the popup marks the item for the current one.
      if (1 == (this.algment & 0x1))
        popup.setSelected(horItem);
      else
        popup.setSelected(verItem);

      popup.show(this, evt.getX(), evt.getY());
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
      Object cmd = evt.getSource();

      if ((cmd == this.horItem) || (cmd == this.verItem))
      {
        // Choosing the orientation already in use does nothing; otherwise bit 0 is cleared (>> 1
        // << 1) or set, and the higher background bits are kept.
        if ((cmd == this.verItem) && (1 == (this.algment & 0x1)))
        {
          setAlgment(this.algment >> 1 << 1, true);
          // The viewport and scroll pane are laid out again so the scrollbars follow the new
          // preferred size.
          getParent().doLayout();
          getParent().validate();
          if (getParent().getParent() != null)
            getParent().getParent().doLayout();
        }
        if ((cmd == this.horItem) && ((this.algment & 0x1) == 0))
        {
          setAlgment((this.algment >> 1 << 1) + 1, true);
          getParent().doLayout();
          getParent().validate();
          if (getParent().getParent() != null)
            getParent().getParent().doLayout();
        }
      }
    }

    public void setAlgment(int algment, boolean repaintNow)
    {
      this.algment = algment;
      // With the root hidden, the root's row or column is moved off-screen. For example, with the
      // defaults switching to vertical sets yOffset = 4 - (26 + 40) = -62, so children placed at
      // depth 66 land at y = 4. Horizontal uses buttonWidth + yGap, giving 120 for the x shift.
      if (!(this.bShowRoot))
      {
        if ((this.algment & 0x1) == 0)
        {
          this.xOffset += this.preINCX;
          this.preINCY = (this.buttonHeight + this.yGap);
          this.yOffset -= this.preINCY;
        }
        else
        {
          this.yOffset += this.preINCY;
          this.preINCX = (this.buttonWidth + this.yGap);
          this.xOffset -= this.preINCX;
        }
      }
      calcAllPos();
      if (repaintNow)
        repaint();
    }

    public Dimension getPreferredSize()
    {
      // The preferred size is the computed tree extent, so the scroll pane scrolls over the whole
      // tree, not the visible area.
      return getSize();
    }

    public Dimension getSize()
    {
      return new Dimension(this.wSize + 10, this.hSize + 10);
    }

    /**
     * Nothing is positioned until the root has children; the extent includes the offsets so that
     * the margin is counted.
     */
    void calcAllPos()
    {
      if ((this.rootItem == null) || (this.rootItem.getSubMenuItem() == null))
        return;
      Dimension size = figurePos(this.rootItem, 0, 0);

      this.wSize = (size.width + this.xOffset);
      this.hSize = (size.height + this.yOffset);
    }

    /**
     * figurePos recursively returns the subtree's width and height and stores parent.xPos/yPos
     * from the subtree's top-left (rightStart, rightBase). A parent is centred over its children
     * along the sibling axis. Example, vertical with two leaves of 80x26: width = 12 + 80 + 80 =
     * 172 and height = 26 + 40 + 26 = 92. The children start at x 0 and 92, so their centres are
     * at 40 and 132, and the parent centre is 172/2 = 86.
     */
    Dimension figurePos(LabelAsAppMenuItem parent, int rightStart, int rightBase)
    {
      int wSize = 0;
      int hSize = 0;

      if (parent == null)
        return new Dimension(wSize, hSize);
      wSize = this.buttonWidth;
      hSize = this.buttonHeight;
      LabelAsAppMenuItem[] item = parent.getSubMenuItem();

      if (item != null)
      {
        int sonCount;
        int i;
        if ((this.algment & 0x1) == 0)
        {
          // In vertical mode the parent's own width is dropped because the children's total width,
          // including the gaps between them, decides the subtree width.
          wSize = 0;
          hSize += this.yGap;
          int hMax = 0;
          sonCount = item.length;
          wSize += (sonCount - 1) * this.xGap;
          int leftStart = rightStart;
          int leftBase = rightBase + this.yGap + this.buttonHeight;

          for (i = 0; i < sonCount; ++i)
          {
            Dimension size = figurePos(item[i], leftStart, leftBase);
            wSize += size.width;
            if (hMax < size.height)
              hMax = size.height;

            leftStart += this.xGap + size.width;
          }

          hSize += hMax;
        }
        else
        {
          // This is the horizontal mirror case: children stack downward and sit one button width
          // plus yGap to the right.
          hSize = 0;
          wSize += this.yGap;
          int wMax = 0;
          sonCount = item.length;
          hSize += (sonCount - 1) * this.xGap;
          int leftStart = rightStart + this.yGap + this.buttonWidth;
          int leftBase = rightBase;

          for (i = 0; i < sonCount; ++i)
          {
            Dimension size = figurePos(item[i], leftStart, leftBase);
            hSize += size.height;
            if (wMax < size.width)
              wMax = size.width;

            leftBase += this.xGap + size.height;
          }

          wSize += wMax;
        }

      }

      // In vertical mode xPos is a centre and yPos the top; in horizontal mode xPos is the left
      // edge and yPos a centre. drawLines relies on this convention.
      if ((this.algment & 0x1) == 0)
      {
        parent.xPos = (this.xOffset + rightStart + wSize / 2);
        parent.yPos = (this.yOffset + rightBase);
      }
      else
      {
        parent.xPos = (rightStart + this.xOffset);
        parent.yPos = (this.yOffset + rightBase + hSize / 2);
      }

      if ((this.bShowRoot) || (!(parent.equals(this.rootItem))))
      {
        Dimension btnSize;
        // In normal mode every button gets a fixed 90x86 box, whatever its own size.
        if (LabelAsAppMenuItem.bNormalMode)
        {
          btnSize = new Dimension(90, 86);
        }
        else
        {
          btnSize = parent.getSize();
        }

        if ((this.algment & 0x1) == 0)
          parent.setBounds(parent.xPos - btnSize.width / 2, parent.yPos, btnSize.width, btnSize.height);
        else
        {
          parent.setBounds(parent.xPos, parent.yPos - btnSize.height / 2, btnSize.width, btnSize.height);
        }

        // Each button is added to the panel during layout, so calcAllPos also populates the panel.
        add(parent, null);
      }

      return new Dimension(wSize, hSize);
    }

    protected void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      // The background covers at least the visible viewport, not only the tree extent.
      if (this.backImg != null)
      {
        Dimension size = getSize();
        Container parent = getParent();

        if (parent instanceof JViewport)
        {
          int vHeight = parent.getHeight();
          if (vHeight > size.height)
            size.height = vHeight;
          int vWidth = parent.getWidth();
          if (vWidth > size.width)
            size.width = vWidth;
        }
        if (this.backImg != null)
        {
          // A single image is painted with the mode from algment's higher bits; with three images,
          // the first fills with mode 2 and the other two are pinned to the bottom-left and
          // bottom-right corners.
          if (this.backImg.length == 1)
          {
            AwtUtil.paintImage(g, this.backImg[0], 0, 0, size.width, size.height, this.algment >> 1);
          }
          else {
            AwtUtil.paintImage(g, this.backImg[0], 0, 0, size.width, size.height, 2);

            if (this.backImg[1] != null)
              g.drawImage(this.backImg[1].getImage(), 0, size.height - this.backImg[1].getIconHeight(), this);
            if (this.backImg[2] != null)
              g.drawImage(this.backImg[2].getImage(), size.width - this.backImg[2].getIconWidth(), size.height - this.backImg[2].getIconHeight(), this);
          }
        }

      }

      if (this.rootItem != null)
      {
        // For a hidden root, lines start at each first-level child, so no connector leads to the
        // invisible root.
        if (!(this.bShowRoot))
        {
          LabelAsAppMenuItem[] item = this.rootItem.getSubMenuItem();
          if (item != null)
          {
            for (int i = 0; i < item.length; ++i)
            {
              drawLines(g, item[i]);
            }
          }
          return;
        }
        drawLines(g, this.rootItem);
      }
    }

    /**
     * Connectors are drawn from the stored positions: a single child gets one straight line, and
     * several children get a stub to half the gap, a bar spanning the first to last child, and a
     * drop to each child.
     */
    void drawLines(Graphics g, LabelAsAppMenuItem parent)
    {
      LabelAsAppMenuItem[] item = parent.getSubMenuItem();
      if (item == null)
        return;
      int sonCount = item.length;
      g.setColor(Color.red);
      if (sonCount == 1)
      {
        if ((this.algment & 0x1) == 0)
        {
          g.drawLine(parent.xPos, parent.yPos + this.buttonHeight, parent.xPos, parent.yPos + this.buttonHeight + this.yGap);
        }
        else
        {
          g.drawLine(parent.xPos + this.buttonWidth, parent.yPos, parent.xPos + this.buttonWidth + this.yGap, parent.yPos);
        }

        drawLines(g, item[0]);
      }
      else
      {
        if ((this.algment & 0x1) == 0)
        {
          g.drawLine(parent.xPos, parent.yPos + this.buttonHeight, parent.xPos, parent.yPos + this.buttonHeight + this.yGap / 2);
          g.drawLine(item[0].xPos, parent.yPos + this.buttonHeight + this.yGap / 2, item[(item.length - 1)].xPos, parent.yPos + this.buttonHeight + this.yGap / 2);

          for (int i = 0; i < sonCount; ++i)
          {
            g.drawLine(item[i].xPos, parent.yPos + this.buttonHeight + this.yGap / 2, item[i].xPos, parent.yPos + this.buttonHeight + this.yGap);
          }

        }
        else
        {
          g.drawLine(parent.xPos + this.buttonWidth, parent.yPos, parent.xPos + this.buttonWidth + this.yGap / 2, parent.yPos);
          g.drawLine(parent.xPos + this.buttonWidth + this.yGap / 2, item[0].yPos, parent.xPos + this.buttonWidth + this.yGap / 2, item[(item.length - 1)].yPos);

          for (int i = 0; i < sonCount; ++i)
          {
            g.drawLine(parent.xPos + this.buttonWidth + this.yGap / 2, item[i].yPos, parent.xPos + this.buttonWidth + this.yGap, item[i].yPos);
          }

        }

        for (int i = 0; i < sonCount; ++i)
        {
          drawLines(g, item[i]);
        }
      }
    }

    public CmdTreePanel(LabelAsAppMenuItem root)
    {
      this(root, null, false, 0);
    }

    /**
     * Each background Image is wrapped in an ImageIcon, and null entries are kept as null.
     * buttonHeight is fixed before setAlgment because the hidden-root shift depends on it.
     */
    public CmdTreePanel(LabelAsAppMenuItem root, Image[] backImg, boolean showRoot, int algment)
    {
      this.horItem.addActionListener(this);
      this.verItem.addActionListener(this);

      this.bShowRoot = showRoot;

      if (backImg != null)
      {
        this.backImg = new ImageIcon[backImg.length];
        for (int i = 0; i < backImg.length; ++i)
          this.backImg[i] = ((backImg[i] != null) ? new ImageIcon(backImg[i]) : null);
      }
      else {
        this.backImg = null;
      }

      this.algment = algment;
      setLayout(null);
      this.rootItem = root;
      if (LabelAsAppMenuItem.bNormalMode)
        this.buttonHeight = 88;
      else if (this.rootItem != null)
      {
        this.buttonHeight = this.rootItem.getSize().height;
      }

      setAlgment(algment, false);
      addMouseListener(this);
    }
  }

  /**
   * The frame is sized to the tree or to the first background image, whichever is larger, then
   * capped at 800x560 plus 12 and 60 extra. It is placed randomly on the palette layer of the
   * desktop, if there is one, and then maximised.
   */
  public CmdTreeFrame(String title, LabelAsAppMenuItem root, Image[] backImg, boolean showRoot, int algment)
  {
    super(title, true, true, true, true);

    this.panel = new CmdTreePanel(root, backImg, showRoot, algment);

    if (root != null) {
      root.autoSetDisabled();
      setTitle(((title != null) ? title : "菜单树") + " (" + root.getText() + ")");
    }

    this.scrollPanel = new JScrollPane(this.panel);
    getContentPane().add(this.scrollPanel, "Center");

    int width = this.panel.getSize().width;
    int height = this.panel.getSize().height;

    if ((backImg != null) && (backImg[0] != null))
    {
      ImageIcon img = new ImageIcon(backImg[0]);
      int wTmp = img.getIconWidth();
      if (wTmp > width)
        width = wTmp;
      wTmp = img.getIconHeight();
      if (wTmp > height)
        height = wTmp;
    }

    if (width > 800) width = 800;
    if (height > 560) height = 560;

    setSize(width + 12, height + 60);
    show();
    setVisible(true);
    JMDIDesktopPane desktop = MainFrame.getDesktopPane();
    if (desktop != null)
    {
      AwtUtil.locateRandom(this, desktop);
      desktop.add(this, JLayeredPane.PALETTE_LAYER);
    }
    // Selecting or maximising can be refused by the frame; such exceptions are ignored and the
    // frame stays as it is.
    try
    {
      setSelected(true);
      setMaximum(true);
      requestFocus();
    } catch (Exception ep) {
    }
  }

  public static void showFrame(String title, LabelAsAppMenuItem root, Image backImg, boolean showRoot, int algment)
  {
    new CmdTreeFrame(title, root, new Image[] { backImg }, showRoot, algment);
  }

  public static void showFrame(String title, LabelAsAppMenuItem root, Image[] backImg, boolean showRoot, int algment)
  {
    new CmdTreeFrame(title, root, backImg, showRoot, algment);
  }

  public static void showFrame(String title, String cmdPrix, String backImageRes)
  {
    // The default algment 4 means vertical layout (bit 0 is 0) with background mode 2 (4 >> 1).
    showFrame(title, cmdPrix, backImageRes, true, 4);
  }

  public static void showFrame(String cmdPrix, String backImageRes)
  {
    showFrame(null, cmdPrix, backImageRes, true, 4);
  }

  public static CmdTreePanel createCmdTreePanel(String cmdPrix, String backImageRes, boolean showRoot, int algment)
  {
    // Only the first top-level menu under the prefix becomes the panel root; null is returned when
    // none exists.
    LabelAsAppMenuItem[] roots = getMenusByPrix(cmdPrix);
    if ((roots == null) || (roots.length == 0))
      return null;

    Image[] img = getImageByRes(backImageRes);

    CmdTreePanel panel = new CmdTreePanel(roots[0], img, showRoot, algment);
    return panel;
  }

  /**
   * The query reads rows whose menuid is the prefix followed by '|', with quotes in the prefix
   * doubled. Ordering by menuid puts each parent before its children, because a parent id is a
   * prefix of its children's ids. Any failure, including a failed query, shows an error dialog and
   * returns null.
   */
  public static LabelAsAppMenuItem[] getMenusByPrix(String cmdPrix)
  {
    LabelAsAppMenuItem[] roots = null;
    Object[][] info = null;
    String sql;
    String cause = "menuid like '" + String.valueOf(cmdPrix).replace("'", "''") + "|%'";

    String sMsg = "没有找到前缀为'" + cmdPrix + "'的附加菜单!";
    try
    {
      sql = "select menuid,cmdid,name,icon,method,flags," + "null as menupos from menudef " + " where " + cause + " order by menuid";
      info = JDBC.sqlSelect3(sql);
    }
    catch (Exception err)
    {
    }

    if ((info == null) || (info.length == 0))
    {
      Message.showErrorDialog("错误", sMsg);
      return null;
    }

    // strip "<prefix>|" from each menu id
    int prixLen = cmdPrix.length() + 1;
    // The prefix and its '|' are cut from each id; for example, prefix "A" and id "A|0102" become
    // "0102".
    for (int i = 0; i < info.length; ++i)
    {
      info[i][0] = ((String)info[i][0]).substring(prixLen);
    }

    // menuid 每级两位, 父项的 menuid 少最后两位; 每项为 {子项 Vector 或 null, 命令号, 名称, 方法, 图标}
    Vector menuList = new Vector();
    // Ids map to their items so children can find parents. A parent's child Vector is created on
    // the first child, and an id longer than two characters whose parent is missing is dropped.
    Hashtable byId = new Hashtable();
    for (int i = 0; i < info.length; ++i)
    {
      String menuid = ((String)info[i][0]).trim();
      String cmd = (info[i][1] != null) ? info[i][1].toString().trim() : "";
      // A non-empty cmdid is parsed as hexadecimal and narrowed to int, and an empty one becomes
      // 0. The item array keeps the method before the icon, which is the reverse of the query's
      // column order.
      Object[] item = { null, new Integer((cmd.length() > 0) ? (int)Long.parseLong(cmd, 16) : 0), info[i][2], info[i][4], info[i][3] };
      byId.put(menuid, item);
      Object[] parent = (menuid.length() > 2) ? (Object[])byId.get(menuid.substring(0, menuid.length() - 2)) : null;
      if (parent != null)
      {
        if (parent[0] == null)
          parent[0] = new Vector();
        ((Vector)parent[0]).addElement(item);
      }
      else if (menuid.length() <= 2)
        menuList.addElement(item);
    }
    if (menuList.size() == 0)
    {
      Message.showErrorDialog("错误", sMsg);
      return null;
    }

    // 本项目没有按钮底图(setBackImg), 按钮以普通模式显示图标和文字
    LabelAsAppMenuItem.bNormalMode = true;
    // bNormalMode is a static switch, so it also changes button sizes in every CmdTreePanel built
    // afterward. The rows hang under an unnamed root, and its children are what is returned.
    LabelAsAppMenuItem root = new LabelAsAppMenuItem("", null, 1);
    root.setSubMenuItem(createMenuItems(menuList));

    setDisablePopupSubmenu(root);

    roots = root.getSubMenuItem();

    if ((roots == null) || (roots.length == 0))
    {
      Message.showErrorDialog("错误", sMsg);
      return null;
    }

    return roots;
  }

  /**
   * 由菜单表建按钮: 有方法的按钮点击时执行方法 "pkg.Class.method#arg", 右键弹出打开菜单
   */
  static LabelAsAppMenuItem[] createMenuItems(Vector menuList)
  {
    // Items are built recursively. Only those with a method get commandInvoker, with the method as
    // action command; every item gets the shared mouse listener.
    LabelAsAppMenuItem[] items = new LabelAsAppMenuItem[menuList.size()];
    for (int i = 0; i < items.length; ++i)
    {
      Object[] obj = (Object[])menuList.elementAt(i);
      String method = (obj[3] != null) ? obj[3].toString().trim() : "";
      ImageIcon icon = null;
      try
      {
        // An icon that fails to load leaves the button without an icon.
        if (obj[4] != null)
          icon = Utilities.createImageIconFromResource(obj[4].toString().trim());
      }
      catch (Exception err)
      {
      }
      items[i] = new LabelAsAppMenuItem((obj[2] != null) ? obj[2].toString() : "", icon, ((Integer)obj[1]).intValue(), (method.length() > 0) ? commandInvoker : null);
      if (method.length() > 0)
        items[i].setActionCommand(method);
      items[i].addMouseListener(itemMouseListener);
      if (obj[0] != null)
        items[i].setSubMenuItem(createMenuItems((Vector)obj[0]));
    }
    return items;
  }

  // 按钮的命令在自己的线程中执行, 如功能树
  static final ActionListener commandInvoker = new ActionListener()
  {
    // The command runs on a thread of its own, and a failure to start it is reported and not
    // thrown. The hand cursor is restored in both cases.
    public void actionPerformed(ActionEvent evt)
    {
      try
      {
        MethodInvokeThread.forCommand(evt.getActionCommand()).start();
      }
      catch (Exception err)
      {
        Message.printException(err, true);
      }
      ((LabelAsAppMenuItem)evt.getSource()).setHandCursor();
    }
  };

  static final MouseListener itemMouseListener = new MouseAdapter()
  {
    // A left click fires the button's action; a press with another button opens the item's
    // right-click menu.
    public void mouseClicked(MouseEvent evt)
    {
      if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
        ((LabelAsAppMenuItem)evt.getSource()).fireActionPerformed();
    }

    public void mousePressed(MouseEvent evt)
    {
      if ((evt.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
        ((LabelAsAppMenuItem)evt.getSource()).popupMenuForRightMenu(evt.getComponent(), evt.getX(), evt.getY());
    }
  };

  /**
   * Background images are given as a comma-separated list of one or three entries, matching the
   * two cases in paintComponent; any other count gives null, meaning no background. Each entry is
   * tried as a resource, then as a file path, and an entry that fails both may stay null.
   */
  public static Image[] getImageByRes(String backImageRes)
  {
    Image[] img = null;

    if (backImageRes != null)
    {
      String[] items = Utilities.splitString(backImageRes, ',');

      if ((items.length != 1) && (items.length != 3))
        return null;

      img = new Image[items.length];
      for (int i = 0; i < img.length; ++i)
      {
        try
        {
          img[i] = Utilities.createImageFromResource(items[i]);
        }
        catch (Exception err)
        {
        }

        if (img[i] == null)
        {
          try {
            img[i] = Toolkit.getDefaultToolkit().getImage(items[i]);
          }
          catch (Exception err)
          {
          }
        }
      }
    }
    return img;
  }

  public static void showFrame(String title, String cmdPrix, String backImageRes, boolean showRoot, int algment)
  {
    LabelAsAppMenuItem[] root = getMenusByPrix(cmdPrix);
    if ((root == null) || (root.length == 0))
      return;
    Image[] img = getImageByRes(backImageRes);
    showFrame(title, root[0], img, showRoot, algment);
  }

  /**
   * The flag is set on every node, so the nested buttons are shown as a tree and do not pop up
   * submenus.
   */
  public static void setDisablePopupSubmenu(LabelAsAppMenuItem root)
  {
    if (root == null) {
      return;
    }
    root.disablePopupSubmenu = true;
    LabelAsAppMenuItem[] sub = root.getSubMenuItem();
    if (sub == null) {
      return;
    }
    for (int i = 0; i < sub.length; ++i)
    {
      setDisablePopupSubmenu(sub[i]);
    }
  }

  /**
   * The nested item list is printed with each level indented eight more spaces, showing the
   * command number and name.
   */
  public static void listMenuList(Vector menuList, String prix)
  {
    if (menuList == null) {
      return;
    }
    Object[] obj = null;
    for (int i = 0; i < menuList.size(); ++i)
    {
      obj = (Object[])menuList.elementAt(i);
      System.out.println(prix + obj[1] + ":" + obj[2]);

      listMenuList((Vector)obj[0], prix + "        ");
    }
  }
}
