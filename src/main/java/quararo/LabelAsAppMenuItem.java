/*
 * Implements a JLabel that acts as an image-drawn menu button and also as a node in a tree of menu
 * entries held in subMenuItem. When bNormalMode is false, it paints one of three background icons
 * according to the selected and focused flags, and centres its text over that icon, shrinking the
 * font until the text fits. When bNormalMode is true, it paints like an ordinary label. Action
 * listeners live in the component's listenerList and run through fireActionPerformed unless the
 * item is disabled. getSubMenu and createMenuItem turn the tree into Swing menus, and isChildOf
 * finds ancestor paths. bNormalMode is static, so it switches every instance at once.
 */
package quararo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import melrarix.awt.LightImageIcon;
import melrarix.util.JDBC;

/**
 * 菜单项，使用图片显示
 */
public class LabelAsAppMenuItem extends JLabel implements ActionListener {
	/**
	 * Child entries of this node. A null array marks a leaf, which getSubMenu turns into a plain
	 * item or a separator. A non-null array makes a nested JMenu.
	 */
	LabelAsAppMenuItem[] subMenuItem;
	int commandID;
	/**
	 * These flags pick the icon in paintComponent: the selected icon wins over the focused one,
	 * and the focused one wins over the normal one.
	 */
	boolean bFocused, bSelected;
	int xGap, yGap; // 相对于normalIcon的偏移
	public int xPos, yPos;
	public boolean disablePopupSubmenu;
	/**
	 * Only the value 1 counts as disabled. fireActionPerformed and setHandCursor both check it.
	 */
	byte bDisabled; // 为1，表示禁用，为0，表示不禁用
	/**
	 * Shared by all instances; it switches sizing, painting and setSelected between plain label
	 * behaviour and icon-drawn behaviour.
	 */
	public static boolean bNormalMode = false;
	Icon normalIcon, focusIcon, selIcon;
	/**
	 * When this is null, getActionCommand falls back to the label text.
	 */
	String actionCommand; // 重新设置的命令
	public boolean isDisabled() {
		return bDisabled == 1 ? true : false;
	}

	/**
	 * Recurses into the children first, then clears this node's flag. For a node with children
	 * whose command carries the invokeMenuExtMethod# prefix, the text after '#' is looked up as a
	 * menu id in menudef, and an empty or missing extmethod disables the node. A database
	 * exception returns with the flag left cleared. Leaf nodes are always enabled.
	 */
	public void autoSetDisabled() {
		if (subMenuItem != null) {
			for (int i = 0; i < subMenuItem.length; i++)
				subMenuItem[i].autoSetDisabled();
			bDisabled = 0;
			// 根据actionCommand检查是否disable
			if (actionCommand != null
					&& actionCommand.startsWith("h9soft.app.AppDesktopPane.invokeMenuExtMethod#")) {
				// For example, a command ending in "#M01" gives the menu id "M01".
				String menuid = actionCommand.substring(actionCommand.indexOf('#') + 1);
				try {
					// Single quotes in the id are doubled so that the id stays inside the SQL
					// string literal.
					String s = JDBC.sqlSelectString("select extmethod from menudef where menuid='"
							+ menuid.replace("'", "''") + "'");
					if (s == null || s.length() == 0) {
						this.bDisabled = 1;
						MainFrame.getDesktopPane();
						return;
					}
				} catch (Exception e) {
					return;
				}
			}
		} else
			bDisabled = 0;
	}
	/**
	 * @return 是否可以执行命令
	 */
	public boolean canExecuteCommand() {
		return true;
	}
	public LabelAsAppMenuItem[] getSubMenuItem() {
		return subMenuItem;
	}
	public void setSubMenuItem(LabelAsAppMenuItem[] subMenuItem) {
		this.subMenuItem = subMenuItem;
	}

	public LabelAsAppMenuItem(String text, Icon icon, int commandID) {
	}

	/**
	 * Only an ImageIcon at least 18 pixels wide or high is scaled, to 16×16, for use in Swing
	 * menus. For example, a 32×32 icon gives 16×16, while a 16×16 icon or a non-image icon gives
	 * null, so the menu entry shows no icon.
	 */
	public ImageIcon createMenuItemIcon() {
		Icon icon = getIcon();
		if (icon instanceof ImageIcon) {
			ImageIcon ii = (ImageIcon) icon;
			if (ii.getIconWidth() >= 18 || ii.getIconHeight() >= 18) {
				Image image = ii.getImage();
				image = image.getScaledInstance(16, 16, Image.SCALE_SMOOTH);
				return new ImageIcon(image);
			}
		}
		return null;
	}

	/**
	 * A Swing menu entry that remembers the tree node it stands for, so a listener can read the
	 * command id from the event source. Its icon comes from owner rather than item, so the entries
	 * that getSubMenu builds show the parent's scaled icon.
	 */
	static class JCmdMenuItem extends JMenuItem {
		LabelAsAppMenuItem item;
		final LabelAsAppMenuItem owner;

		public int getCmdID() {
			return item.getCommandID();
		}

		public LabelAsAppMenuItem getLabelAsAppMenuItem() {
			return item;
		}

		public JCmdMenuItem(LabelAsAppMenuItem owner, LabelAsAppMenuItem item) {
			super();
			this.owner = owner;
			this.item = item;
			setText(item.getText());
			ImageIcon ii = owner.createMenuItemIcon();
			if (ii != null) {
				setIcon(ii);
			}
		}
	}
	public JMenuItem createMenuItem(ActionListener listener) {
		// Here the node is both owner and item, so the entry shows this node's own scaled icon.
		JCmdMenuItem item = new JCmdMenuItem(this, this);
		if (listener != null)
			item.addActionListener(listener);
		return item;
	}
	/**
	 * @param vectorOfItem 用于返回所有链状的路径（flat的）,包括父结点和它们的子结点
	 * @return 当前结点是otherRoot的后代
	 */
	public boolean isChildOf(LabelAsAppMenuItem otherRoot, Vector vectorOfItem) {
		// This is a depth-first search. On a match the vector receives the found node and then its
		// direct parent. The caller of each enclosing level then adds its own root.
		if (otherRoot != null && otherRoot.subMenuItem != null)
			for (int i = 0; i < otherRoot.subMenuItem.length; i++) {
				if (otherRoot.subMenuItem[i] == this) {
					if (vectorOfItem != null) {
						vectorOfItem.addElement(otherRoot.subMenuItem[i]);
						vectorOfItem.addElement(otherRoot);
					}
					return true;
				} else if (isChildOf(otherRoot.subMenuItem[i], vectorOfItem)) {
					// Example: if A contains B and B contains C, then C.isChildOf(A, v) leaves v
					// as [C, B, A], with the found node first and the given root last.
					if (vectorOfItem != null)
						vectorOfItem.addElement(otherRoot);
					return true;
				}
			}
		return false;
	}
	/**
	 * Returns null for a leaf so that callers can skip it. Children with commandID -1 or the text
	 * "-" become separators, other leaves become JCmdMenuItem entries wired to the listener, and
	 * branch children recurse. A branch with an empty child array yields null and is left out.
	 */
	public JMenu getSubMenu(ActionListener listener) {
		if (subMenuItem == null || subMenuItem.length == 0)
			return null;
		JMenu menu = new JMenu(getText());
		ImageIcon ii = createMenuItemIcon();
		if (ii != null)
			menu.setIcon(ii);
		for (int i = 0; i < subMenuItem.length; i++) {
			if (subMenuItem[i].subMenuItem == null) { // 最底层
				if (subMenuItem[i].commandID == -1 || "-".equals(subMenuItem[i].getText())) {
					menu.addSeparator();
				} else {
					JMenuItem menuItem = new JCmdMenuItem(this, subMenuItem[i]);
					if (listener != null)
						menuItem.addActionListener(listener);
					menu.add(menuItem);
				}
			} else {
				JMenu subSubmenu = subMenuItem[i].getSubMenu(listener);
				if (subSubmenu != null) {
					menu.add(subSubmenu);
				}
			}
		}
		return menu;
	}
	/**
	 * These icons are used only when bNormalMode is false. The normal icon also fixes the
	 * component's size through getSize.
	 */
	public void setBackImg(Icon normal, Icon focus, Icon selected) {
		normalIcon = normal;
		focusIcon = focus;
		selIcon = selected;
		repaint();
	}
	/**
	 * Sets the text inset inside the icon used by paintComponent; the constructor starts both
	 * values at 4.
	 */
	public void setXYGap(int x, int y) {
		xGap = x;
		yGap = y;
	}

	public LabelAsAppMenuItem(String text, Icon icon, int commandID, ActionListener listener) {
		super(text, icon, CENTER);
		this.commandID = commandID;
		// In normal mode the text sits centred below the icon. Otherwise a fixed font is set for
		// drawing over the background icon.
		if (bNormalMode) {
			setHorizontalTextPosition(CENTER);
			setVerticalTextPosition(BOTTOM);
		} else {
			setFont(new Font("黑体", Font.PLAIN, 13));
		}
		this.xGap = 4;
		yGap = 4;
		if (listener != null) {
			addActionListener(listener);
		}
		setHandCursor();
		setOpaque(false);
	}
	/**
	 * Sets the hand cursor only when the item is enabled and MainApp.lockCount is not positive;
	 * otherwise the cursor is left unchanged.
	 */
	public final void setHandCursor() {
		if (!isDisabled() && MainApp.lockCount <= 0) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
	}
	/**
	 * In icon mode the preferred size equals the normal icon's size, so layouts give the component
	 * exactly the image's area.
	 */
	public Dimension getPreferredSize() {
		if (bNormalMode) {
			return super.getPreferredSize();
		} else
			return getSize();
	}
	public Dimension getSize() {
		if (!bNormalMode && normalIcon != null)
			return new Dimension(normalIcon.getIconWidth(), normalIcon.getIconHeight());
		else
			return super.getSize();
	}
	protected void paintComponent(Graphics g) {
		if (bNormalMode) {
			super.paintComponent(g);
			return;
		}
		Icon icon = null;
		if (bSelected)
			icon = selIcon;
		if (!bSelected && bFocused)
			icon = focusIcon;
		if (icon == null)
			icon = normalIcon;
		String text = getText();
		if (icon != null) {
			icon.paintIcon(this, g, 0, 0);
			Font font = getFont();
			FontMetrics fm = g.getFontMetrics(font);
			int w = fm.stringWidth(text);
			int textHeight = fm.getAscent();
			int textX = xGap;
			int textY = yGap;
			// Example: a 100-wide icon with xGap 4 gives maxWidth 92. Text 80 wide gives dx 12, so
			// the text is drawn at x = 4 + 6 = 10.
			int maxWidth = icon.getIconWidth() - 2 * xGap;
			int maxHeight = icon.getIconHeight() - 2 * yGap;
			// 文字过宽时逐步缩小字体，太小时用提示显示全文
			while (w > maxWidth) {
				int size = font.getSize();
				size--;
				font = new Font(font.getFontName(), font.getStyle(), size);
				fm = g.getFontMetrics(font);
				w = fm.stringWidth(text);
				textHeight = fm.getAscent();
				if (size <= 10 && getToolTipText() == null)
					setToolTipText(text);
			}
			g.setColor(Color.white);
			g.setFont(font);
			int dx = maxWidth - w;
			// Example for the baseline: a 40-high icon with yGap 4 gives maxHeight 32. An ascent
			// of 12 gives h 8 and dy 20, so the baseline is at 4 + 8 + 10 = 22.
			int h = textHeight - 4;
			int dy = maxHeight - textHeight;
			g.drawString(text, textX + dx / 2, textY + h + dy / 2);
		}
	}
	public final void setFocused(boolean b) {
		bFocused = b;
		repaint();
	}
	public final void setSelected(boolean b) {
		// In normal mode, selection shows as blue text and, for a LightImageIcon, as that icon's
		// light state. bSelected stays unchanged, so isSelected reflects only icon-mode selection.
		if (bNormalMode) {
			setForeground(b ? Color.blue : Color.black);
			Icon ii = getIcon();
			if (ii instanceof LightImageIcon) {
				((LightImageIcon) ii).setLight(b, this);
			}
		} else {
			bSelected = b;
			repaint();
		}
	}
	public boolean isSelected() {
		return bSelected;
	}
	public final int getCommandID() {
		return commandID;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}
	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}
	public void setActionCommand(String command) {
		actionCommand = command;
	}
	
	public String getActionCommand() {
		return (actionCommand != null) ? actionCommand : this.getText();
	}
	/**
	 * A disabled item fires nothing. The listener array holds class and instance pairs and is
	 * walked from the end, so listeners added later run first. One ActionEvent is created on first
	 * use and shared by all of them.
	 */
	public void fireActionPerformed() {
		if (bDisabled == 1)
			return;
		int lockCount = MainApp.lockCount;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		Object listeners[] = listenerList.getListenerList();
		ActionEvent e = null;
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ActionListener.class) {
				if (e == null) {
					e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), 0);
				}
				((ActionListener) listeners[i + 1]).actionPerformed(e);
			}
		}
	}
	/**
	 * Shows a popup with open and help entries whose commands come back to this item's
	 * actionPerformed.
	 */
	public void popupMenuForRightMenu(Component comp, int x, int y) {
		JPopupMenu menu = new JPopupMenu();
		JMenuItem item = new JMenuItem("打开");
		item.setActionCommand("open");
		item.addActionListener(this);
		menu.add(item);
		item = new JMenuItem("帮助");
		item.setActionCommand("help");
		item.addActionListener(this);
		menu.add(item);
		menu.show(comp, x, y);
	}

	public void actionPerformed(ActionEvent e) {// for seperate popupMenu
		String actionCmd = e.getActionCommand();
		// "open" takes the same path as a normal activation, through fireActionPerformed.
		if ("open".equals(actionCmd)) {
			fireActionPerformed();
		} else if ("help".equals(actionCmd)) {
		}
	}
}
