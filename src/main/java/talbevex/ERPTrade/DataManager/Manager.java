/*
 * Gathers macros and a document-window description for the selected record, then opens that
 * window. Toolbar buttons send their action command to Method, which calls a public method of the
 * runtime subclass by reflection. setMacro(String,String,String) must run before open, because
 * open does nothing until DWDESC is in defaultValues. That setMacro also reads arg, so arg must
 * already hold a numeric tree node id. macro and defaultValues are shared state handed to
 * ErpShowWindow.showWindow.
 */
package talbevex.ERPTrade.DataManager;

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

import melrarix.table.DataWindow;
import melrarix.tac.Tac;
import melrarix.util.JDBC;

import quararo.AppToolBar.DownBorder;
import quararo.AppToolBar.UpBorder;
import quararo.MainFrame;
import quararo.imagebutton.ImageCode;

import talbevex.ERPTrade.ErpShowWindow;

/**
 * 业务数据管理窗口的基类: 所选记录的宏、树节点(arg)的宏和单据窗口描述, 以及商贸工具条上的命令按钮。
 */
public class Manager extends DataWindow {

	/** 宏, 供设计窗口和所打开的单据窗口使用 */
	public Hashtable macro = new Hashtable();
	/** 缺省值, DWDESC 为单据窗口描述 */
	public Hashtable defaultValues = new Hashtable();
	/** 树节点号 */
	public String arg;

	/**
	 * Flat toolbar button whose mouse listener swaps three borders: raised on hover, lowered while
	 * pressed, and an empty one-pixel border after the mouse leaves.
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
			// Every button gets the same small icon, which the toolkit builds from the bytes in
			// ImageCode.dot.
			setIcon(new ImageIcon(getToolkit().createImage(ImageCode.dot, 0, ImageCode.dot.length)));
			addMouseListener(new ManagerButtonMouseListener(this));
		}

		void thisButton_mouseEntered(MouseEvent mouseevent) {
			// A disabled button keeps its border and colour on hover.
			if (isEnabled()) {
				setBorder(borderIn);
				setForeground(Color.BLUE);
			}
		}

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
			if (getBounds().contains(mouseevent.getX(), mouseevent.getY()) && isEnabled())
				setBorder(borderIn);
			else
				setBorder(borderOut);
		}
	}

	/**
	 * One shared handler for all toolbar buttons; it passes the button's action command to Method.
	 */
	class ToolButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent actionevent) {
			Method(actionevent.getActionCommand());
		}
	}

	/**
	 * The button is added to MainFrame.tradeBar only when that bar exists, but it is returned
	 * either way. An empty command makes the caption the command, so addToolbarButton0("open", "")
	 * ends up calling open().
	 */
	public JButton addToolbarButton0(String caption, String command) {
		ExtButton jbutton = new ManagerToolbarButton(this, caption);
		jbutton.setFont(new Font("Dialog", Font.PLAIN, 14));
		jbutton.setRequestFocusEnabled(false);
		jbutton.setActionCommand(command.equals("") ? caption : command);
		jbutton.addActionListener(new ToolButtonListener());
		if (MainFrame.tradeBar != null)
			MainFrame.tradeBar.add(jbutton);
		// The border is cleared after the button is added; the mouse listener sets one on the
		// first hover.
		jbutton.setBorder(null);
		return jbutton;
	}

	/** 工具条命令: "method", "method#arg" 或 "method#arg1#arg2", 参数为字符串 */
	public void Method(String expression) {
		try {
			Class[] aclass = null;
			Object[] aobj = null;
			String methodName = expression;
			int index = expression.indexOf('#');
			// index > 0 requires a name before the first '#'. With no '#' or a leading '#', the
			// whole expression is the method name and the call has no arguments. Examples: "m#x"
			// calls m("x"); "m#x#y" calls m("x","y"); "m#x#y#z" splits at the last '#' and calls
			// m("x#y","z").
			if (index > 0) {
				methodName = expression.substring(0, index);
				int k = expression.lastIndexOf('#');
				if (k > index) {
					aclass = new Class[] { String.class, String.class };
					aobj = new Object[] { expression.substring(index + 1, k), expression.substring(k + 1) };
				} else {
					aclass = new Class[] { String.class };
					aobj = new Object[] { expression.substring(index + 1) };
				}
			}
			// getMethod finds only public methods of the runtime class, including inherited ones.
			// Null types and arguments mean a no-argument call. A missing method or an exception
			// thrown by the target is printed and not rethrown.
			getClass().getMethod(methodName, aclass).invoke(this, aobj);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** 所选记录的宏: CTS 为 {编号, 状态, 类别} */
	public void setMacro(String[] CTS) {
		// CTS needs at least three elements. Null entries become empty strings, and the status is
		// stored under both S_TATUS and selstatus.
		macro.put("selcode", CTS[0] != null ? CTS[0] : "");
		macro.put("S_TATUS", CTS[1] != null ? CTS[1] : "");
		macro.put("selstatus", CTS[1] != null ? CTS[1] : "");
		macro.put("seltype", CTS[2] != null ? CTS[2] : "");
	}

	/**
	 * 取表 tablename 中满足 filter 的记录的各字段(以显示名为宏名), 树节点 arg 下类别为 type 的宏,
	 * 及该记录的单据窗口描述(datawin.dwdesc, 放到 defaultValues 的 DWDESC)。
	 * @return 有窗口描述时为 true
	 */
	public boolean setMacro(String tablename, String type, String filter) throws Exception {
		// Each row is {display name, column name}. Each column is then read for the record matched
		// by filter and stored under its display name; null values are skipped.
		Object[][] flds = JDBC.loadCacheableValues(new StringBuffer(
				"SELECT flddef.flddisplayname, flddef.fldname  FROM flddef INNER JOIN  tbldef ON tbldef.tblname = '")
				.append(tablename).append("' AND flddef.tblid = tbldef.tblid").toString());
		if (flds != null)
			for (int i = 0; i < flds.length; i++) {
				Object ob = JDBC.loadCacheableValue1(new StringBuffer("select ").append(flds[i][1]).append(" from ")
						.append(tablename).append(" where ").append(filter).toString());
				if (ob != null)
					macro.put(flds[i][0], ob);
			}
		// A null arg fails here with NullPointerException, and non-numeric text with
		// NumberFormatException; both reach the caller.
		int id = Integer.valueOf(arg.trim()).intValue();
		// Finds a node of the given type within id to id+1000. For example, arg "2000" searches
		// ids 2000 through 3000.
		Object treeId = JDBC.loadCacheableValue1(new StringBuffer("select id from deftree where id >= ").append(id)
				.append(" and id <= ").append(id + 1000).append(" and type ='").append(type.replace("'", "''"))
				.append("'").toString());
		if (treeId != null) {
			Object[][] obj = JDBC.loadCacheableValues(new StringBuffer(
					"select name, type, namevalue from deftreemacro where id = ").append(treeId).toString());
			for (int i = 0; i < obj.length; i++) {
				// Entries of type 常数 are stored as they are. REPL entries run their text as a Tac
				// script and store the script's global variable that has the macro's name. Entries
				// of any other type are ignored.
				if ("常数".equals(obj[i][1])) {
					if (obj[i][2] != null)
						macro.put(obj[i][0], obj[i][2]);
				} else if ("REPL".equals(obj[i][1])) {
					// Script text may come back as bytes; these are converted with the platform
					// default charset.
					String tacstr = obj[i][2] instanceof byte[] ? new String((byte[]) obj[i][2]) : (String) obj[i][2];
					Tac tac = new Tac();
					tac.yaccParse(tacstr != null ? tacstr : "");
					// If the script fails or its global is null, any earlier value of that macro
					// stays in place.
					if (tac.execute()) {
						Object value = tac.getGlobalValue((String) obj[i][0]);
						if (value != null)
							macro.put(obj[i][0], value);
					}
				}
			}
		}
		// The record's dwid selects its description in datawin. A null dwid or a missing
		// description removes any earlier DWDESC and returns false, so open then does nothing.
		String dwid = JDBC.loadCacheableString(new StringBuffer("select dwid from ").append(tablename)
				.append(" where ").append(filter).toString());
		String dwdesc = dwid == null ? null : JDBC.loadCacheableString(new StringBuffer(
				"select dwdesc from datawin where dwid='").append(dwid.replace("'", "''")).append("'").toString());
		if (dwdesc == null) {
			defaultValues.remove("DWDESC");
			return false;
		}
		defaultValues.put("DWDESC", dwdesc);
		return true;
	}

	/** 打开所选记录的单据窗口 */
	public void open() {
		if (defaultValues.get("DWDESC") == null)
			return;
		try {
			// Errors raised while showing the window are printed, not thrown.
			ErpShowWindow.showWindow(defaultValues, macro);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
