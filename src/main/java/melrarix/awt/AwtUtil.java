/*
 * Static Swing and AWT helpers that place windows, draw patterned lines and wrapped, aligned text
 * inside a cell rectangle, and build, serialize and search JTree models. Text drawing runs from
 * drawText through splitDrawText, which breaks each paragraph to the cell width, and is steered by
 * the cell* bit flags declared at the end of the class. Code trees are built by createCodeTree,
 * which installs a fresh model and hands one shared Enumeration to the recursive addTreeNode, so
 * the rows must arrive ordered with each code directly after its prefix parent. treeToString and
 * stringToTree use the same "~"-depth, "//"-separated text, so one can rebuild what the other
 * wrote. The static treeobj field keeps the rows loaded by the latest createCodeTreeFromSql call.
 */
package melrarix.awt;

import java.applet.Applet;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.im.InputContext;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import melrarix.util.ArrayEnumeration;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

import talbevex.finance.erpdata.LoginDialog;

public final class AwtUtil
{
	/**
	 * Private constructor: every member is static, so the class is never instantiated.
	 */
	private AwtUtil()
	{
	}

	/**
	 * 此函数将respwnd窗口居中于vowwnd窗口中显示，如果vowwnd不存在，则居中于屏幕
	 * 上显示。
	 * 
	 * @param respwnd
	 * @param vowwnd
	 */
	public static final void locateCenter(Component respwnd, Component vowwnd)
	{
		// Ends up as the Window or Applet that encloses the reference component, found by walking
		// getParent, or stays null when there is none.
		Container vowcontainer = null;
		if (vowwnd != null)
		{
			if (vowwnd instanceof Window || vowwnd instanceof Applet)
			{
				vowcontainer = (Container) vowwnd;
			}
			else
			{
				Container vowconparent = vowwnd.getParent();
				while (vowconparent != null)
				{
					if (vowconparent instanceof Window
							|| vowconparent instanceof Applet)
					{
						vowcontainer = vowconparent;
						break;
					}
					else
						vowconparent = vowconparent.getParent();
				}
			}
		}

		// Falls back to centering on the screen when the reference or its top-level container is
		// not showing; getLocationOnScreen would throw IllegalComponentStateException for a
		// component that is not showing.
		if (vowwnd == null || !vowwnd.isShowing() || vowcontainer == null
				|| !vowcontainer.isShowing())
		{
			Dimension resn = respwnd.getSize();
			Dimension scr = respwnd.getToolkit().getScreenSize();
			respwnd.setLocation((scr.width - resn.width) / 2,
					(scr.height - resn.height) / 2);
		}
		else
		{
			Dimension vown = vowwnd.getSize();
			Point vowpos = vowwnd.getLocationOnScreen();
			Rectangle resrect = respwnd.getBounds();
			// Shifting right by 1 halves the spare space, e.g. reference at x=100, width 400,
			// window width 200 gives x = 100 + 100 = 200.
			int x = vowpos.x + ((vown.width - resrect.width) >> 1);
			int y = vowpos.y + ((vown.height - resrect.height) >> 1);
			Dimension scrsize = respwnd.getToolkit().getScreenSize();
			// When the window would run past the bottom of the screen it is pinned to the bottom
			// edge and moved beside the reference instead: to its left if the reference starts in
			// the right half of the screen, otherwise to its right.
			if (y + resrect.height > scrsize.height)
			{
				y = scrsize.height - resrect.height;
				if (vowpos.x >= scrsize.width >> 1)
					x = vowpos.x - resrect.width;
				else
					x = vowpos.x + vown.width;
			}

			// Final clamps keep the whole window on screen, with the left and top edges taking
			// priority over the right and bottom.
			if (x + resrect.width > scrsize.width)
				x = scrsize.width - resrect.width;

			if (x < 0)
				x = 0;
			if (y < 0)
				y = 0;
			respwnd.setLocation(x, y);
		}
	}

	// 返回在区间0 - edge之间的随机数
	private static final int randomN(int edge)
	{
		// A non-positive edge means the component is at least as large as the reference, so it is
		// pinned to 0.
		if (edge <= 0)
		{
			return 0;
		}
		// i splits into two base-edge digits a and b; the result is b/2 when b > a, else
		// (edge+b)/2, and is always in 0..edge-1. With edge=10, i=37 gives 3 and i=73 gives 6. The
		// product is computed in double, so large edges do not overflow before the cast.
		int i = (int) (Math.random() * edge * edge);
		int b = i % edge;
		int a = i / edge;
		if (b > a)
			return b / 2;
		return (edge + b) / 2;
	}

	/**
	 * 在component上每次开启后随机出现在参照componnet中
	 * 
	 * @param component
	 * @param reftoassign
	 */
	public static final void locateRandom(Component component,
			Container reftoassign)
	{
		Dimension rdim = reftoassign.getSize();
		Dimension selfdim = component.getSize();
		// x and y are the slack along each axis; each random offset is drawn from 0 up to that
		// slack, so the component stays inside the reference.
		int x = rdim.width - selfdim.width;
		int y = rdim.height - selfdim.height;
		int edges = randomN(x);
		int edgew = randomN(y);
		component.setLocation(edges, edgew);
	}

	public static void drawLine(Graphics g, int x1, int y1, int x2, int y2, Color color, int type, int size)
	{
		new BasicStroke(2);
		((Graphics2D) g).setStroke(new BasicStroke(size));

		// Type 0 (LINE_NULL) or width 0 draws nothing, though the stroke has already been set on
		// g.
		if (size == 0 || type == 0)
		{
			return;
		}
		int x, y;
		g.setColor(color);

		// Two points that differ on both axes draw the rectangle they span, not a diagonal. The
		// slope branch further down is therefore only reached for horizontal lines, where k is 0.
		if (x1 != x2 && y1 != y2)
		{
			g.drawRect(x1, y1, x2 - x1, y2 - y1);
			return;
		}

		// A solid line of width 1 is drawn in one call; every other case is built from dashes.
		if (type == 1 && size == 1)
		{
			g.drawLine(x1, y1, x2, y2);
			return;
		}

		// tp keeps the requested style while type becomes the dash period: types 1 and 2 double
		// (2, 4), and types 3 and up quadruple (3→12, 4→16, 5→20). The dash is 3/5 of the period,
		// e.g. type 4 gives period 16 and a 9-pixel dash.
		int tp = type, temp;
		if (type < 3)
			type = type << 1;
		else
			type = type << 2;
		int w, h;
		w = (int) (type * 3.0 / 5);// 计算点线的长度
		if (x1 == x2)
		{
			// y1 必须小于 y2
			if (y1 > y2)
			{
				temp = y1;
				y1 = y2;
				y2 = temp;
			}
			// Each period draws one dash clipped to y2; style 4 adds a single dot 4 pixels after
			// it and style 5 adds dots at +3 and +5, each only if it still lies within y2.
			for (y = y1; y < y2; y += type)
			{
				h = y + w;
				if (h > y2)
				{
					h = y2;
				}
				g.drawLine(x1, y, x1, h);
				if (tp == 4 && h + 4 <= y2) // 如果是点线
				{
					g.drawLine(x1, h + 4, x1, h + 4);
				}
				else if (tp == 5 && h + 3 <= y2) //如果是双点线
				{
					g.drawLine(x1, h + 3, x1, h + 3);
					if (h + 5 <= y2)
					{
						g.drawLine(x1, h + 5, x1, h + 5);
					}
				}
			}
			return;
		}
		double k = ((double) (y2 - y1)) / (x2 - x1);
		if (x1 > x2)
		{ // x1 必须小于 x2
			temp = x1;
			x1 = x2;
			x2 = temp;
			temp = y1;
			y1 = y2;
			y2 = temp;
		}
		for (x = x1; x < x2; x += type)
		{
			h = x + w;
			if (h > x2)
			{
				h = x2;
			}
			g.drawLine(x, y1 + (int) (k * (x - x1)), h, y1 + (int) (k * (h - x1)));
			// In the horizontal case the trailing dots are clamped to x2 instead of being skipped.
			if (tp == 4) // 如果是点线
			{
				h += 4;
				if (h > x2)
					h = x2;
				y = y1 + (int) (k * (h - x1));
				g.drawLine(h, y, h, y);
			}
			else if (tp == 5) // 如果是双点线
			{
				h += 3;
				if (h > x2)
					h = x2;
				y = y1 + (int) (k * (h - x1));
				g.drawLine(h, y, h, y);
				h += 2;//如果是双点线
				if (h > x2)
					h = x2;
				y = y1 + (int) (k * (h - x1));
				g.drawLine(h, y, h, y);
			}
		}

	}

	public static void drawLine(Graphics g, Point p1, Point p2, Color color,
			int type, int size)
	{
		drawLine(g, p1.x, p1.y, p2.x, p2.y, color, type, size);
	}

	// 将一个若干字长的字符串拆分成几个行在size宽度中显示
	// 参数：string( 字符串 ), size（显示宽度）, spacew( 缩进宽度 ), fontm, lines(分解存储器)
	public static int splitDrawText(String string, int size, int spacew, FontMetrics fontm, Vector lines)
	{
		// A null string adds nothing and returns 0; an empty string adds one empty line and
		// returns 1.
		if (string == null) return 0;
		char[] cs = string.toCharArray();
		int count = 0, length = cs.length, start = 0, p = 0;
		if (length == 0)
		{
			lines.addElement(string);
			return ++count;
		}
		// Each pass grows the candidate end e one character at a time. No break is allowed between
		// two adjacent isEngChar characters, so words and numbers stay whole. p records the last
		// break point that still fits within size - spacew. Because the first break point is
		// always accepted, a word wider than the cell overflows on its own line instead of being
		// cut. With 10-pixel characters and size 30, "hello world" yields "hello" and "world".
		while (start < length)
		{
			p = start;
			int e;
			for (e = start + 1; e <= length; e++)
			{
				if (e < length && isEngChar(cs[e]) && isEngChar(cs[e - 1]))
					continue;
				if (p > start && fontm.charsWidth(cs, start, e - start) >= size - spacew)
					break;
				p = e;
			}
			if (p > start)
                ;
			else
				p = e < length ? e : length;
			String s = new String(cs, start, p - start);

			lines.addElement(s);
			count++;
			// Skips spaces, control characters and the ideographic space U+3000 so that the next
			// line does not start with blanks.
			for (start = p; start < length && (cs[start] <= ' ' || cs[start] == 12288); start++)
				;
		}

		return count;
	}

	/**
	 * Letters, digits and ".", "-" and "$" count as word characters that must not be separated
	 * when wrapping.
	 */
	static boolean isEngChar(char a)
	{
		if (Utilities.isLetterOrDigit(a) || ".-$".indexOf(a) >= 0)
			return true;
		else
			return false;
	}

	public static int drawText(Graphics g, String text, Rectangle area, Font font,
			Color c, int bw, int size)
	{
		// Draws with no indent, no extra line spacing and no page split.
		return drawText(g, text, area, 0, font, c, bw, size, 0, null);
	}

	public static int drawText(Graphics g1, String text, Rectangle area, int spacew, Font font,
			Color c, int bw, int liney, int maxh, String[] start2)
	{
		if (text == null || text.length() == 0)
			return 0;

		// Drawing goes through a child Graphics created at area's origin and clipped to it, so all
		// x and y values below are relative to area. With a null Graphics nothing is drawn and
		// only the height is measured, using metrics from a 1×1 image.
		int x;
		//get the Graphics Object g  area

		Graphics g = g1 == null ? null : g1.create(area.x, area.y, area.width, area.height);
		Color oldcolor = null;
		Font oldfont = null;
		FontMetrics fm = null;
		if (g != null)
		{
			oldcolor = g.getColor();
			oldfont = g.getFont();
			if (font != null) g.setFont(font);
			if (c != null) g.setColor(c);
			fm = g.getFontMetrics();
		}
		else
		{
			// 没有Graphics时借助临时图像取得字体度量
			fm = GraphicsEnvironment.getLocalGraphicsEnvironment()
					.createGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB))
					.getFontMetrics(font);
		}

		// preX is the line advance: the font ascent, plus liney in paragraph mode. Each baseline
		// sits at that advance minus the font leading.
		int preX = fm.getAscent();
		int totalh = 0;
		if ((bw & cellPrintOnMutiLine) != 0) // 段落打印，按换行拆分
		{
			preX += liney; //行间距

			String[] lines = Utilities.splitString(text, '\n');
			for (int i = 0; i < lines.length; i++)
				lines[i] = Utilities.trimRight(lines[i]);
			Vector v = new Vector();
			int lsize = lines.length;
			for (int i = 0; i < lsize; i++)
			{
				// With cellNonLinebackwind set, each newline-separated line is kept as is;
				// otherwise it is wrapped to area.width - 2.
				if ((bw & cellNonLinebackwind) != 0)
				{
					v.addElement(lines[i]);
				}
				else
					splitDrawText(lines[i], area.width - 2, spacew, fm, v);
			}
			int y;
			// Vertical centering: with height 100 and three lines of advance 20, the first
			// baseline is (100 - 60)/2 + 20 - leading = 40 - leading.
			if ((bw & cellAlignVCenter) > 0)
				y = (area.height - v.size() * preX) / 2 + preX - fm.getLeading();
			else
				y = preX - fm.getLeading();
			// pg is -1 while a split point is still wanted (start2 given) and 0 when no split is
			// needed.
			int pg = start2 != null ? -1 : 0;

			for (int i = 0; i < v.size(); i++)
			{
				String s = (String) v.elementAt(i);
				if (s.length() > 0)
				{
					x = 1;
					if ((bw & cellAlignCenter) > 0 || (bw & cellAlignRight) > 0)
					{
						int systemCtrlw = fm.stringWidth(s);
						if ((bw & cellAlignRight) > 0)
							x = area.width - systemCtrlw - 4;
						else
							x = (area.width - systemCtrlw) / 2;
					}
					if (g != null)
						g.drawString(s, x, y);
				}
				y += preX;
				totalh += preX;

				if (start2 != null && pg < 0 && i > 0 && totalh > maxh)
					pg = i;
			}
			totalh += fm.getDescent();
			if (pg > 0 && pg < v.size())
			{
				for (int i = 0; i < pg; i++)
				{
					if (start2[0] == null)
						start2[0] = "";
					else
						start2[0] += "\n";
					start2[0] += (String) v.elementAt(i);
				}
				for (int i = pg; i < v.size(); i++)
				{
					if (start2[1] == null)
						start2[1] = "";
					else
						start2[1] += "\n";
					start2[1] += (String) v.elementAt(i);
				}
			}
		}
		else
		{
			// Without the paragraph flag the whole text is drawn as one unwrapped line, and the
			// returned height is just the ascent.
			x = 1;
			if ((bw & cellAlignCenter) > 0 || (bw & cellAlignRight) > 0)
			{
				int systemCtrlw = fm.stringWidth(text);
				if ((bw & cellAlignRight) > 0)
					x = area.width - systemCtrlw - 4;
				else
					x = (area.width - systemCtrlw) / 2;
			}
			int y = preX - fm.getLeading();
			if ((bw & cellAlignVCenter) > 0)
				y = (area.height + preX) / 2 - fm.getLeading();
			if (g != null) g.drawString(text, x, y);

			totalh = preX;
		}

		// Restores font and color on the child Graphics; the caller's g1 is left untouched.
		if (g != null)
		{
			g.setFont(oldfont);
			g.setColor(oldcolor);
		}

		return totalh;
	}

	public static final String treeToString(JTree tree)
	{
		if (tree != null)
		{
			DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) model
					.getRoot();
			// With a hidden root, its children are written as top-level entries at depth 0. This
			// matches stringToTree, which hides its "Records" root.
			if (!tree.isRootVisible())
			{
				if (node.getChildCount() > 0)
					node = (DefaultMutableTreeNode) node.getFirstChild();
				else
					node = null;
			}
			StringBuffer sb = new StringBuffer();
			while (node != null)
			{
				treeToString(0, node, sb);
				node = node.getNextSibling();
			}
			return sb.toString();
		}

		return "";

	}

	public static final void treeToString(int level,
			DefaultMutableTreeNode node, StringBuffer body)
	{
		if (node == null || body == null)
			return;
		// Each node is written as one "~" per depth level, then its user object, then "//". A root
		// A with child B gives "A//~B//". User objects must be Strings, because of the cast.
		for (int i = 0; i < level; i++)
			body.append('~');
		body.append((String) node.getUserObject() + "//");

		DefaultMutableTreeNode child = node;
		if (!child.isLeaf())
		{
			for (child = (DefaultMutableTreeNode) child.getFirstChild(); child != null; child = child
					.getNextSibling())
			{
				treeToString(level + 1, child, body);
			}
		}
	}

	public static final void stringToTree(JTree jtr, String s)
	{
		DefaultTreeModel model = (DefaultTreeModel) jtr.getModel();
		DefaultMutableTreeNode rootnode = new DefaultMutableTreeNode("Records");
		model.setRoot(rootnode);
		jtr.setRootVisible(false);
		// 最多16级
		DefaultMutableTreeNode[] parent = new DefaultMutableTreeNode[16];
		for (int i = 0; i < 16; i++)
			parent[i] = null;
		while (s.length() > 0)
		{
			String item = "";
			int i = s.indexOf("//");
			if (i >= 0)
			{
				item = s.substring(0, i);
				s = s.substring(i + 2);
			}
			else
			{
				item = s;
				s = "";
			}
			// Empty items, such as the one after a trailing "//", are skipped.
			if (item.length() == 0)
				continue;

			int level = 0;
			for (; level < item.length() && item.charAt(level) == '~'; level++)
				;
			DefaultMutableTreeNode p = null;
			if (level > 0)
				p = parent[level - 1];
			else
				p = (DefaultMutableTreeNode) model.getRoot();
			if (p != null)
			{
				parent[level] = new DefaultMutableTreeNode(item.substring(level));
				p.add(parent[level]);
			}
		}

		model.reload();
	}

	private static final Object[] findTreeValue(DefaultMutableTreeNode node,
			String prex)
	{
		return findTreeValue(node, prex, false);
	}

	/**
	 * Searches in preorder and returns the root-to-node path of the first node whose user object
	 * text matches prex under Utilities.like. With next true the node itself is not tested, only
	 * its descendants.
	 */
	private static final Object[] findTreeValue(DefaultMutableTreeNode node,
			String prex, boolean next)
	{
		if (node == null)
			return null;
		if (!next)
		{
			String code = node.getUserObject().toString();
			if (Utilities.like(code, prex))
				return node.getPath();
		}
		int count = node.getChildCount();
		for (int i = 0; i < count; i++)
		{
			Object[] path = findTreeValue(
					(DefaultMutableTreeNode) node.getChildAt(i), prex, false);
			if (path != null)
				return path;
		}
		return null;
	}

	public static final boolean expandTreeToValue(JTree jtree, String prex)
	{
		// scrollPathToVisible also expands the ancestors of the found node, so a match inside a
		// collapsed branch becomes visible.
		Object[] path = findTreeValue(
				(DefaultMutableTreeNode) jtree.getModel().getRoot(), prex);

		if (path != null)
		{
			TreePath treeselection = new TreePath(path);
			jtree.setSelectionPath(treeselection);
			jtree.scrollPathToVisible(treeselection);
			return true;
		}
		return false;
	}

	/** 从当前选中节点起，查找下一个匹配的节点 */

	private static final Object[] findTreeValueNext(JTree jtree, String prex)
	{
		// Returns null when nothing is selected. Otherwise it first searches below the selected
		// node, then walks forward in preorder from the selection and from each of its ancestors,
		// searching each following node's subtree.
		TreePath treeselection = jtree.getSelectionPath();
		Object[] path = treeselection == null ? null : treeselection.getPath();
		int count;
		if (path == null || (count = path.length) == 0)
			return null;
		else if (path[count - 1] instanceof DefaultMutableTreeNode)
		{
			Object[] nextpath = findTreeValue((DefaultMutableTreeNode) path[count - 1],
					prex, true);
			if (nextpath != null)
				return nextpath;
		}

		for (int i = count - 1; i >= 0; i--)
		{
			if (!(path[i] instanceof DefaultMutableTreeNode))
				continue;

			DefaultMutableTreeNode pnode = (DefaultMutableTreeNode) path[i];
			while ((pnode = pnode.getNextNode()) != null)
			{
				Object[] nextpath = findTreeValue(pnode, prex);
				if (nextpath != null)
					return nextpath;
			}
		}

		return null;
	}

	/** 在现有分类树中，向下找下一个匹配选择树 */
	public static final boolean expandTreeToValueNext(JTree jtree, String prex)
	{
		Object[] path = findTreeValueNext(jtree, prex);
		if (path != null)
		{
			TreePath treeselection = new TreePath(path);
			jtree.setSelectionPath(treeselection);
			jtree.scrollPathToVisible(treeselection);
			return true;
		}

		return false;
	}

	/**
	 * 按编码前缀层次将一组行数据生成一个jtree对象
	 * 
	 * @param jtr
	 * @param e
	 * @param rootname
	 * @return 传入的jtree或者一个新的jtree
	 */
	public static final JTree createCodeTree(JTree jtr, Enumeration e,
			String rootname)
	{
		return createCodeTree(jtr, e, rootname, false);
	}

	/**
	 * Rows loaded by the latest createCodeTreeFromSql call; each call replaces them.
	 */
	public static Object[][] treeobj;
	public static final void setTreeLeafIcon(JTree jtree, String iconimage)
	{
		TreeCellRenderer render = jtree.getCellRenderer();
		if (render instanceof DefaultTreeCellRenderer)
		{
			try
			{
				// Falls back to the bundled leaf image; if loading fails with IOException the
				// renderer keeps its current leaf icon. Renderers that are not
				// DefaultTreeCellRenderer are left alone.
				if (iconimage == null)
					iconimage = "res/leaf.jpg";
				ImageIcon icon = Utilities.createImageIconFromResource(iconimage);
				if (icon != null)
					((DefaultTreeCellRenderer) render).setLeafIcon(icon);
			}
			catch (IOException ex)
			{
			}
		}
	}

	/**
	 * @param useTitle 是否只以标题显示树上节点
	 */
	public static final JTree createCodeTree(JTree jtr, Enumeration e,
			String rootname, boolean useTitle)
	{
		if (jtr == null)
			jtr = new JTree();
		// Without a root name a placeholder root is used, then expanded and hidden, so the
		// top-level codes appear as the visible roots.
		boolean hasRootName = rootname != null;
		if (rootname == null)
			rootname = "[ROOT]";
		jtr.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(rootname)));
		TreeModel model = jtr.getModel();
		setTreeLeafIcon(jtr, null);

		jtr.setShowsRootHandles(true);

		DefaultMutableTreeNode rootnode = (DefaultMutableTreeNode) model
				.getRoot();
		rootnode.removeAllChildren();

		addTreeNode(rootnode, e, "", null, useTitle);

		if (!hasRootName)
		{
			jtr.expandPath(new TreePath(rootnode));
			jtr.setRootVisible(false);
		}

		return jtr;
	}

	/**
	 * Groups consecutive rows by the value in column 3. Each run gets a group node labelled with a
	 * name looked up for that value, and its rows become children of that group. pflag resets
	 * whenever the group value changes. Any exception is printed and ends the build.
	 */
	private static void addTreeNodex(DefaultMutableTreeNode parent,
			Enumeration e, String prex, Object[] level, boolean useTitle)
	{
		int pflag = 0;
		Object pvalue = null;
		DefaultMutableTreeNode cnodeRoot = null;

		try
		{
			while (e.hasMoreElements())
			{
				Object[] obj = (Object[]) e.nextElement();
				if (String.valueOf(obj[3]).trim().length() <= 0)
					continue;
				Object myvalue = JDBC.sqlSelect1(LoginDialog.connectionx,
						"select wname from wcode where wcode ='"
						+ String.valueOf(obj[3]).replace("'", "''") + "'");
				if (pvalue != null && !pvalue.equals(obj[3]))
					pflag = 0;
				if (pflag == 0)
				{
					pvalue = obj[3];
					DefaultMutableTreeNode temp = new DefaultMutableTreeNode(
							myvalue);
					parent.add(temp);
					cnodeRoot = temp;
				}
				if (pvalue.equals(obj[3]))
				{
					String key = obj[0].toString();
					String title = obj[1] != null ? obj[1].toString().trim()
							: "";
					String text = title.length() == 0 ? key : (useTitle ? title
							: key + ':' + title);
					Object value = obj.length < 3 ? null : obj[2];
					Object code2 = value != null ? new ValueText(text, value)
							: (Object) text;

					DefaultMutableTreeNode cnode = new DefaultMutableTreeNode(
							code2);
					cnodeRoot.add(cnode);
					pflag++;
				}
			}

		}

		catch (Exception e1)
		{
			e1.printStackTrace();
		}

	}

	/**
	 * Rows are {key, title, optional value}. A row becomes a child here only while its key is
	 * longer than prex and starts with it. The recursive call fills r with the first row it read
	 * that did not belong to its subtree, and that row is then tested at this level. For rows 1,
	 * 101, 102, 2: 101 and 102 go under 1, and 2 is handed back to the root.
	 */
	private static void addTreeNode(DefaultMutableTreeNode parent,
			Enumeration e, String prex, Object[] level, boolean useTitle)
	{
		int length = prex.length();
		while (e.hasMoreElements())
		{
			Object[] obj = (Object[]) e.nextElement();
			// Null rows and rows with a null key are skipped.
			if (obj == null || obj[0] == null)
				continue;

			String key = obj[0].toString();
			String title = obj[1] != null ? obj[1].toString().trim() : "";
			Object value = obj.length < 3 ? null : obj[2];

			while (key.length() > length && key.startsWith(prex))
			{
				// The label is the key alone when there is no title, the title alone when useTitle
				// is set, and "key:title" otherwise. A third column wraps the label with its value
				// in a ValueText.
				String text = title.length() == 0 ? key : (useTitle ? title
						: key + ':' + title);
				Object code = value != null ? new ValueText(text, value)
						: (Object) text;
				DefaultMutableTreeNode cnode = new DefaultMutableTreeNode(code);
				parent.add(cnode);

				Object[] r = new Object[3];
				addTreeNode(cnode, e, key, r, useTitle);
				key = (String) r[0];
				title = (String) r[1];
				value = r[2];
				// A null key means the enumeration ran out inside the subtree, so this level stops
				// too.
				if (key == null)
					break;
			}

			// 把不属于本层的下一行交回给上一层
			if (level != null)
			{
				level[0] = key;
				level[1] = title;
				level[2] = value;
			}
			break;
		}
	}

	public static final JTree createCodeTreeFromSql(JTree jtr, Connection conn,
			String sql, String rootname) throws SQLException
	{
		// SQLException from the query propagates to the caller; treeobj is only replaced when the
		// query succeeds.
		treeobj = JDBC.sqlSelect3(conn, sql);
		return createCodeTree(jtr, new ArrayEnumeration(
				treeobj), rootname);
	}

	/**
	 * Asks the window's input context to switch to a US-locale input method; any exception is
	 * ignored, leaving the input method unchanged.
	 */
	public static final void selectWindowInputMethodToUS(Window win)
	{
		if (win != null)
		{
			try
			{
				InputContext ctx = win.getInputContext();
				if (ctx != null)
					ctx.selectInputMethod(Locale.US);
			}
			catch (Exception ex)
			{
			}
		}
	}

	public static Icon[] createSortToggleCheckBoxIcons() throws IOException
	{
		// The icons are in the order unsorted, ascending, descending; an IOException from any load
		// propagates.
		Icon icons[] = new Icon[3];
		icons[0] = Utilities
				.createImageIconFromResource("res/icon_checknone.jpg");
		icons[1] = Utilities.createImageIconFromResource("res/icon_checkup.jpg");
		icons[2] = Utilities
				.createImageIconFromResource("res/icon_checkdown.jpg");
		return icons;
	}

	public static Component[] getComponentParentPath(Component com)
	{
		// Collects the component first and its top-level ancestor last.
		Vector path = new Vector();
		while (com != null)
		{
			path.addElement(com);
			com = com.getParent();
		}

		Component[] patharray = new Component[path.size()];
		path.toArray(patharray);
		return patharray;
	}

	/**
	 * Walks up until it finds an ancestor whose parent is a JTabbedPane, removes that tab's
	 * component and returns it; returns null if no tabbed pane is above.
	 */
	public static Component removeFromTabParent(Component com)
	{
		while (com != null)
		{
			Container parent = com.getParent();
			if (parent instanceof JTabbedPane)
			{
				((JTabbedPane) parent).remove(com);
				return com;
			}

			com = parent;
		}

		return null;
	}

	public static void paintImage(Graphics g, ImageIcon icon, int x0, int y0,
			int width, int height, int immode)
	{
		if (icon == null)
			return;

		int x, y;
		// Mode 0 centers the image at its natural size, mode 1 stretches it over the rectangle,
		// and any other mode tiles it from (0,0) across width by height.
		if (immode == 0)
		{
			int iwidth = icon.getIconWidth();
			int iheight = icon.getIconHeight();
			x = x0 + (width - iwidth) / 2;
			y = y0 + (height - iheight) / 2;
			g.drawImage(icon.getImage(), x, y, null);
		}
		else if (immode == 1)
		{
			g.drawImage(icon.getImage(), x0, y0, width, height, null);
		}
		else
		{
			int iwidth = icon.getIconWidth();
			int iheight = icon.getIconHeight();
			// The size guard stops the tiling loops from never advancing when the icon has no
			// size.
			if (iwidth <= 0 || iheight <= 0)
				return;
			Image image = icon.getImage();
			for (x = 0; x < width; x += iwidth)
				for (y = 0; y < height; y += iheight)
					g.drawImage(image, x, y, null);
		}
	}

	public static void paintImage(Graphics g, ImageIcon icon, int x0, int y0,
			Dimension dim, int immode)
	{
		if (dim == null)
			return;
		paintImage(g, icon, x0, y0, dim.width, dim.height, immode);
	}

	/**
	 * 统计面板中可见子控件的数目。
	 * 
	 * @param panel
	 * @param allvisible 为false时找到第一个可见控件即返回
	 * @return 可见控件数目
	 */
	public static int getVisibleComponent(JPanel panel, boolean allvisible)
	{
		// With allvisible false the method returns 1 at the first visible child, so the result
		// serves as an "any visible" test.
		int count = panel.getComponentCount();
		if (count == 0) return 0;

		int cc = 0;

		for (int i = 0; i < count; i++)
		{
			if (panel.getComponent(i).isVisible())
			{
				cc++;
				if (!allvisible) return cc;
			}
		}

		return cc;
	}

	public static void setChildWndOpaque(Container wnd, boolean opaque)
	{
		// Opacity is changed only for panels, scroll panes, viewports, check boxes and radio
		// buttons, but the recursion still visits every nested Container.
		if (wnd instanceof JPanel
				|| wnd instanceof JScrollPane
				|| wnd instanceof JCheckBox
				|| wnd instanceof JRadioButton
				|| wnd instanceof JViewport)
		{
			JComponent jwnd = (JComponent) wnd;
			jwnd.setOpaque(opaque);
		}

		int count = wnd.getComponentCount();
		for (int i = 0; i < count; i++)
		{
			Component com = wnd.getComponent(i);
			if (com instanceof Container)
			{
				setChildWndOpaque((Container) com, opaque);
			}
		}
	}

	/**
	 * Bit flags OR-ed together into drawText's bw argument: multi-line paragraph mode, horizontal
	 * center, right alignment, vertical center, and no wrapping (cellNonLinebackwind).
	 */
	public static final int cellPrintOnMutiLine = 128;
	public static final int cellAlignCenter = 0x1000;
	public static final int cellAlignRight = 0x2000;
	public static final int cellAlignVCenter = 0x4000;
	public static int cellNonLinebackwind = 0x8000;

	/**
	 * Line styles for drawLine's type: 0 draws nothing, 1 is solid, 2 is dashed with a period of 4
	 * pixels.
	 */
	public static final int LINE_NULL = 0;
	public static final int LINE_SOLID = 1; // 实线
	public static final int LINE_HATCH = 2; // 虚线
}
