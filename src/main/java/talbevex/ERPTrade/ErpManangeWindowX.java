/*
 * Opens a DataWindow for a business-tree node. showErpManangeWindow fills the shared macro table
 * from the node's macro rows, reads the node's design text and type, and has ErpDesgn build the
 * window before the node's toolbar buttons are added. Each button carries a command string that
 * Method parses and invokes on this window by reflection. The macro table is the same object as
 * ErpManangeWindow.macro, so both windows see each other's values. The static erpManangeWindow
 * points to the newest window and is cleared, together with that window's buttons, when it closes.
 */
package talbevex.ERPTrade;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;

import melrarix.table.DataWindow;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.AppToolBar.DownBorder;
import quararo.AppToolBar.UpBorder;
import quararo.MainFrame;
import quararo.imagebutton.ImageCode;
import quararo.tree.TreePanel;

/**
 * 业务树节点的设计窗口(ErpDesgn): 由 deftree.demotype 给出窗口描述, deftreemacro 给出宏,
 * 并在商贸工具条上放出该节点的命令按钮(deftool/deftoolinfo)。
 */
public class ErpManangeWindowX extends DataWindow {

	/** 当前窗口的宏, 供所打开的单据窗口使用(ErpWindow 读其 RWSTATUS); 与工作台 ErpManangeWindow 共用 */
	public static Hashtable macro = ErpManangeWindow.macro;
	/**
	 * Copied from TreePanel.rwLimit each time a window opens; it is shared by all windows of this
	 * class.
	 */
	public static int rwLimit;
	/** 最后打开的窗口 */
	public static ErpManangeWindowX erpManangeWindow;

	/** 树节点号 */
	public String arg;
	ErpDesgn desgn;
	/**
	 * Buttons this window put on the trade bar, so that internalFrameClosed removes exactly these;
	 * the array starts empty.
	 */
	JButton[] toolButtons = new JButton[0];

	public ErpManangeWindowX() {
	}

	public ErpDesgn getDesgn() {
		return desgn;
	}

	/**
	 * Toolbar button whose border follows the mouse: an empty 1-pixel border at rest, raised while
	 * hovered and lowered while pressed.
	 */
	public class ExtButton extends JButton {
		private Border borderOut;
		private Border borderIn;
		private Border borderPressed;

		public ExtButton(String text) {
			super(text);
			borderOut = BorderFactory.createEmptyBorder(1, 1, 1, 1);
			borderIn = new UpBorder(MainFrame.toolBar);
			borderPressed = new DownBorder(MainFrame.toolBar);
			setIcon(new ImageIcon(getToolkit().createImage(ImageCode.dot, 0, ImageCode.dot.length)));
			addMouseListener(new ErpManangeWindowXButtonMouseListener(this));
		}

		void thisButton_mouseEntered(MouseEvent mouseevent) {
			if (isEnabled()) {
				setBorder(borderIn);
				setForeground(Color.BLUE);
			}
		}

		/**
		 * Restores the rest look even when disabled, so a button disabled while hovered does not
		 * stay highlighted.
		 */
		void thisButton_mouseExited(MouseEvent mouseevent) {
			setBorder(borderOut);
			setForeground(Color.black);
		}

		void thisButton_mousePressed(MouseEvent mouseevent) {
			if (isEnabled()) {
				setBorder(borderPressed);
				setForeground(Color.black);
			}
		}

		void thisButton_mouseReleased(MouseEvent mouseevent) {
			// A release over the button while it is enabled returns to the hover border; any other
			// release returns to the rest border.
			if (getBounds().contains(mouseevent.getX(), mouseevent.getY()) && isEnabled())
				setBorder(borderIn);
			else
				setBorder(borderOut);
		}
	}

	class ToolButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent actionevent) {
			Method(actionevent.getActionCommand());
		}
	}

	public JButton addToolbarButton0(String caption, String command) {
		ExtButton jbutton = new ErpManangeWindowXToolbarButton(this, caption);
		jbutton.setFont(new Font("Dialog", Font.PLAIN, 14));
		jbutton.setRequestFocusEnabled(false);
		// An empty command falls back to the caption, so the caption itself names the method to
		// call.
		jbutton.setActionCommand(command.equals("") ? caption : command);
		jbutton.addActionListener(new ToolButtonListener());
		if (MainFrame.tradeBar != null)
			MainFrame.tradeBar.add(jbutton);
		// Removes the look-and-feel border; a border appears only once the hover listener sets
		// one.
		jbutton.setBorder(null);
		return jbutton;
	}

	/** 工具条按钮: deftool 名为树节点类型, deftoolinfo.id 在 [树节点号, 树节点号+1000) */
	void createTool(int id, String type) {
		try {
			// For node 3000 the query takes tool ids 3000 through 3999, and the type is
			// quote-doubled before it goes into the literal.
			Object[][] btn = JDBC.loadCacheableValues(new StringBuffer(
					"SELECT deftoolinfo.name,deftoolinfo.method  FROM deftoolinfo INNER JOIN deftool ON deftoolinfo.id = deftool.id WHERE (deftoolinfo.id >= ")
					.append(id).append(") AND (deftoolinfo.id <").append(id + 1000).append(") AND(deftool.name = '")
					.append(type.replace("'", "''")).append("')").toString());
			// A null method column falls back to the name as the command.
			toolButtons = new JButton[btn.length];
			for (int i = 0; i < btn.length; i++)
				toolButtons[i] = addToolbarButton0((String) btn[i][0], btn[i][1] == null ? (String) btn[i][0]
						: (String) btn[i][1]);
			// The bar is made visible only when at least one button was added; otherwise it is
			// just repainted.
			if (MainFrame.tradeBar != null) {
				if (btn.length > 0 && !MainFrame.tradeBar.isVisible())
					MainFrame.tradeBar.setVisible(true);
				MainFrame.tradeBar.repaint();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 工具条命令: "method", "method#arg" 或 "method#arg1#arg2", 参数为字符串 */
	public void Method(String expression) {
		try {
			// With null types and arguments, getMethod and invoke target a public no-argument
			// method.
			Class[] aclass = null;
			Object[] aobj = null;
			String methodName = expression;
			int index = expression.indexOf('#');
			if (index > 0) {
				methodName = expression.substring(0, index);
				// With two or more '#', the first and the last split the text: "load#a#b#c" calls
				// load("a#b", "c").
				int k = expression.lastIndexOf('#');
				if (k > index) {
					aclass = new Class[] { String.class, String.class };
					aobj = new Object[] { expression.substring(index + 1, k), expression.substring(k + 1) };
				} else {
					aclass = new Class[] { String.class };
					aobj = new Object[] { expression.substring(index + 1) };
				}
			}
			// getMethod finds only public methods, inherited ones included; lookup or call
			// failures are only printed.
			getClass().getMethod(methodName, aclass).invoke(this, aobj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 树节点的宏(deftreemacro): "常数" 直接取值, "REPL" 为 Tac 程序, 取与宏同名的全局变量 */
	static void parseTreeMacro(String id) {
		try {
			Object[][] obj = JDBC.loadCacheableValues(new StringBuffer(
					"select name, type, namevalue from deftreemacro where id = ").append(id).toString());
			for (int i = 0; i < obj.length; i++) {
				// A null value is skipped, since Hashtable rejects null values.
				if ("常数".equals(obj[i][1])) {
					if (obj[i][2] != null)
						macro.put(obj[i][0], obj[i][2]);
				} else if ("REPL".equals(obj[i][1])) {
					String tacstr = obj[i][2] instanceof byte[] ? new String((byte[]) obj[i][2]) : (String) obj[i][2];
					Tac tac = new Tac();
					tac.yaccParse(tacstr != null ? tacstr : "");
					// A value is stored only when the script runs successfully and sets a global
					// with the macro's own name.
					if (tac.execute()) {
						Object value = tac.getGlobalValue((String) obj[i][0]);
						if (value != null)
							macro.put(obj[i][0], value);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 打开树节点 treeid 的窗口, 已在 macro 中的值保留(如库存计算先放入的年月)。
	 */
	public static void showErpManangeWindow(String treeid) {
		try {
			// The id is parsed and reformatted, so " 0012 " is used as 12 in every query below.
			int id = Integer.valueOf(treeid.trim()).intValue();
			rwLimit = TreePanel.rwLimit;
			// Macros are filled before the design is analysed, so analyzeDesgn sees them through
			// desgn.macro.
			parseTreeMacro(String.valueOf(id));
			Object[] node = JDBC.sqlSelect2("select demotype,type from deftree where id = " + id);
			String desgnStr = node == null ? null : node[0] instanceof byte[] ? new String((byte[]) node[0])
					: (String) node[0];
			if (desgnStr == null) {
				Message.showInformationDialog("提示", "没有定义窗口!");
				return;
			}
			ErpManangeWindowX window = new ErpManangeWindowX();
			window.arg = String.valueOf(id);
			window.desgn = new ErpDesgn();
			window.desgn.macro = macro;
			erpManangeWindow = window;
			window.desgn.analyzeDesgn(desgnStr, -1, window);
			// Tools are added only for nodes that have a type, because the tool query matches
			// deftool by that name.
			if (node[1] != null)
				window.createTool(id, (String) node[1]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 从主窗口打开树节点 treeid 的窗口, 宏重新取 */
	public static void showWindowx(String treeid) {
		// Clearing first drops values left by earlier windows, which showErpManangeWindow on its
		// own would keep.
		macro.clear();
		showErpManangeWindow(treeid);
	}

	public void internalFrameClosed(InternalFrameEvent evt) {
		super.internalFrameClosed(evt);
		if (MainFrame.tradeBar != null) {
			for (int i = 0; i < toolButtons.length; i++)
				if (toolButtons[i] != null)
					MainFrame.tradeBar.remove(toolButtons[i]);
			MainFrame.tradeBar.repaint();
		}
		toolButtons = new JButton[0];
		// A newer window may already own the static reference, so only the window it points to
		// clears it.
		if (erpManangeWindow == this)
			erpManangeWindow = null;
	}
}
