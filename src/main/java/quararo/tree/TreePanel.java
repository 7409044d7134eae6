/*
 * Builds the function tree for one subsystem from menudef rows and runs a leaf's method when it is
 * clicked. init resolves the operator code and calls loadMenu, which returns nested item arrays
 * and fills per-command read/write flags. fillTree turns the items into TreeNodes, and the first
 * level is expanded. A single left click reaches openFunction, which sets the static rwLimit
 * before starting the method on a MethodInvokeThread. The public loadMenu and filterMenu return
 * the same filtered lists for other callers without touching a panel.
 */
package quararo.tree;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import melrarix.util.JDBC;
import melrarix.util.Message;

import quararo.MethodInvokeThread;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * 主窗口左侧的功能树：按当前子系统读 menudef，按操作员的 cmdlimit 权限过滤，
 * 点击叶节点执行该行的方法 "pkg.Class.method#arg"。
 */
public class TreePanel extends JPanel {
	/** 最近从树上打开的功能的读写权限 (cmdlimit.rwflags)；管理员和没有工号的用户为全部权限 */
	public static int rwLimit;

	private final JTree tree;
	private final DefaultTreeModel model;
	/** 当前操作员各命令的读写权限，命令号为键 */
	private Hashtable rwFlags = new Hashtable();

	public TreePanel() {
		super(new BorderLayout());
		// The root is hidden, so first-level menu entries appear as the top nodes.
		model = new DefaultTreeModel(new TreeNode("", null, 0));
		tree = new JTree(model);
		tree.setRootVisible(false);
		tree.setShowsRootHandles(true);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if (path != null && e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1)
					openFunction((TreeNode) path.getLastPathComponent());
			}
		});
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	/**
	 * 登录后装入子系统的功能树
	 * @param sysId 子系统号, menudef.menuid 的前两位十六进制
	 * @param lowerCmd 命令号下限，低于它的叶节点不显示
	 */
	public void init(int sysId, int lowerCmd) {
		// Administrators get null, which becomes an empty code and switches off permission
		// filtering in loadMenu, so only lowerCmd limits what they see.
		String wcode = ErpdataConfig.currentConfig != null && !ErpdataConfig.currentConfig.bAdministrator ? ErpdataConfig.currentConfig.curWCode : null;
		TreeNode root = new TreeNode("", null, 0);
		// A fresh table on each init keeps flags from an earlier login out of openFunction.
		rwFlags = new Hashtable();
		try {
			fillTree(root, loadMenu(sysId, lowerCmd, wcode == null ? "" : wcode, rwFlags));
		} catch (SQLException e) {
			// On a database error the root stays empty, and the empty tree is still installed
			// below.
			Message.printException(e, true);
		}
		model.setRoot(root);
		// 展开第一层
		for (Enumeration en = root.children(); en.hasMoreElements();)
			tree.expandPath(new TreePath(((TreeNode) en.nextElement()).getPath()));
	}

	private static void fillTree(TreeNode parent, Vector items) {
		for (int i = 0; i < items.size(); i++) {
			Object[] item = (Object[]) items.elementAt(i);
			// Items are {children, cmdid, name, method, icon}; the icon is not used here.
			TreeNode node = new TreeNode((String) item[2], (String) item[3], ((Number) item[1]).intValue());
			parent.add(node);
			// Recurses only for items with a children Vector, and prune has already removed any
			// that were empty.
			if (item[0] != null)
				fillTree(node, (Vector) item[0]);
		}
	}

	/**
	 * 执行节点的方法
	 */
	void openFunction(TreeNode node) {
		String command = node.getActionCommand();
		// Branch nodes and blank commands do nothing beyond the selection the click makes.
		if (!node.isLeaf() || command == null || command.trim().length() == 0)
			return;
		Integer rw = (Integer) rwFlags.get(new Integer(node.getCmdId()));
		// Example: an operator whose cmdlimit row has rwflags 3 gets rwLimit 3, an operator with
		// no row gets 0, and an administrator or a session without an operator code gets -1, with
		// all bits set.
		if (ErpdataConfig.currentConfig == null || ErpdataConfig.currentConfig.curWCode == null || ErpdataConfig.currentConfig.bAdministrator)
			rwLimit = -1;
		else
			rwLimit = rw != null ? rw.intValue() : 0;
		command = command.trim();
		try {
			// A '(' after the first character, or two or more '#', sends the whole string to
			// MethodInvokeThread.forCommand; in "a.B.m#1#2" the first '#' is at 5 and the last at
			// 7.
			if (command.indexOf('(') > 0 || command.indexOf('#') != command.lastIndexOf('#')) { // 多个参数: method#a#b 或 method(a,b)
				MethodInvokeThread.forCommand(command).start();
				return;
			}
			String arg = null;
			int pos = command.indexOf('#');
			// Example: "x.Util.open#7" splits into the class x.Util, the method open and the
			// argument "7".
			if (pos > 0) {
				arg = command.substring(pos + 1);
				command = command.substring(0, pos);
			}
			pos = command.lastIndexOf('.');
			// Without a dot after the first character there is no class part, so the command is
			// reported and not invoked.
			if (pos <= 0) {
				Message.out.println("Error on invoke " + node.getActionCommand());
				return;
			}
			Class clazz = Class.forName(command.substring(0, pos));
			Method method;
			Object[] args = arg == null ? null : new Object[] { arg };
			// A null parameter-type array finds the public method that takes no arguments.
			if (arg == null)
				method = clazz.getMethod(command.substring(pos + 1), (Class[]) null);
			else
				try {
					// A String parameter is tried first; if there is none, an int parameter is
					// tried, and a non-numeric argument then throws NumberFormatException, which
					// the catch below reports.
					method = clazz.getMethod(command.substring(pos + 1), new Class[] { String.class });
				} catch (NoSuchMethodException e) { // 整数参数的方法, 如 Erpdata.setUserPassword#0
					method = clazz.getMethod(command.substring(pos + 1), new Class[] { int.class });
					args = new Object[] { Integer.valueOf(arg) };
				}
			// The method runs on its own thread with a null target object.
			new MethodInvokeThread(method, null, args).start();
		} catch (Throwable t) {
			// Any failure, such as an unknown class or no matching method, is shown through
			// Message.printException and not passed up.
			Message.printException(t, true);
		}
	}

	/**
	 * 当前子系统的命令菜单
	 * @param lowerCmd 命令号下限
	 * @param wcode 操作员代码，非空时只含其有显示权限的命令
	 * @return 每项为 {子项 Vector 或 null, 命令号 Integer, 名称, 方法, 图标}
	 */
	public static Vector loadMenu(int lowerCmd, String wcode) {
		try {
			// Uses the subsystem from ErpdataConfig, and passes null for rwFlags so no read/write
			// flags are collected.
			return loadMenu(ErpdataConfig.getCurrentIdSystem(), lowerCmd, wcode, null);
		} catch (SQLException e) {
			Message.printException(e, true);
			// On a database error the exception is printed and an empty list returned, so callers
			// always get a Vector.
			return new Vector();
		}
	}

	/**
	 * 操作员 wcode 有显示权限的命令菜单
	 */
	public static Vector filterMenu(String wcode) {
		// lowerCmd 0 keeps every non-negative command id, so only permissions filter the list.
		return loadMenu(0, wcode);
	}

	private static Vector loadMenu(int sysId, int lowerCmd, String wcode, Hashtable rwFlags) throws SQLException {
		Connection con = JDBC.getDefaultJdbcConnection();
		Vector top = new Vector();
		// Without a connection the menu is empty rather than an error.
		if (con == null)
			return top;
		// Two upper-case hex digits of sysId's low byte: sysId 10 gives 0x10A, then "10a", then
		// "0A", so menuid must start with "0A".
		String prefix = Integer.toHexString(0x100 | (sysId & 0xFF)).substring(1).toUpperCase();
		Object[][] rows;
		PreparedStatement ps = con.prepareStatement(
				"select menuid,cmdid,name,method,icon from menudef where menuid like ? order by menuid");
		try {
			ps.setString(1, prefix + "%");
			rows = JDBC.sqlSelect3(ps.executeQuery());
		} finally {
			// Only the statement is closed; the connection stays open.
			ps.close();
		}
		// 操作员的显示权限 (flags 位 0) 和读写权限
		Hashtable allowed = null;
		if (wcode != null && wcode.length() > 0) {
			allowed = new Hashtable();
			ps = con.prepareStatement("select cmdid,flags,rwflags from cmdlimit where sysid=? and wcode=?");
			try {
				ps.setInt(1, sysId);
				ps.setString(2, wcode);
				Object[][] limits = JDBC.sqlSelect3(ps.executeQuery());
				// A query result of null is treated as no rows.
				for (int i = 0; limits != null && i < limits.length; i++) {
					if (limits[i][0] == null)
						continue;
					Integer cmd = new Integer(((Number) limits[i][0]).intValue());
					int flags = limits[i][1] != null ? ((Number) limits[i][1]).intValue() : 0;
					// Bit 0 of flags grants display, while rwflags is stored whether or not
					// display is granted.
					if ((flags & 1) != 0)
						allowed.put(cmd, cmd);
					// rwFlags is null when reached through the public loadMenu.
					if (rwFlags != null && limits[i][2] != null)
						rwFlags.put(cmd, new Integer(((Number) limits[i][2]).intValue()));
				}
			} finally {
				ps.close();
			}
		}
		// menuid 每级两位: 4 位一级, 6 位二级, 8 位三级
		HashMap byId = new HashMap();
		for (int i = 0; rows != null && i < rows.length; i++) {
			String menuid = rows[i][0] != null ? rows[i][0].toString().trim() : "";
			// Ids shorter than four characters or containing '|' are skipped.
			if (menuid.length() < 4 || menuid.indexOf('|') >= 0)
				continue;
			String cmd = rows[i][1] != null ? rows[i][1].toString().trim() : "";
			// cmdid is hex text, so "1A2F" becomes 6703; an empty value becomes 0.
			int cmdid = cmd.length() > 0 ? (int) Long.parseLong(cmd, 16) : 0;
			Object[] item = { null, new Integer(cmdid), rows[i][2] != null ? rows[i][2].toString().trim() : "",
					rows[i][3] != null ? rows[i][3].toString().trim() : null, rows[i][4] };
			// The query orders by menuid, so a parent is in byId before its children look it up.
			byId.put(menuid, item);
			// The parent id drops the last two characters, so "0A0102" goes under "0A01".
			Object[] parent = menuid.length() > 4 ? (Object[]) byId.get(menuid.substring(0, menuid.length() - 2)) : null;
			// A deeper row whose parent is missing is left out of the tree, and so are rows under
			// it, since they attach only to it.
			if (menuid.length() > 4 && parent == null)
				continue;
			Vector list = top;
			if (parent != null) {
				if (parent[0] == null)
					parent[0] = new Vector();
				list = (Vector) parent[0];
			}
			list.addElement(item);
		}
		// Pruning runs only after the whole tree is built, so branch emptiness is judged on
		// complete child lists.
		prune(top, lowerCmd, allowed);
		return top;
	}

	/**
	 * 去掉低于下限或无权限的叶节点，及因此变空的分支
	 */
	private static void prune(Vector items, int lowerCmd, Hashtable allowed) {
		// Walking backwards lets removeElementAt delete without skipping the next item.
		for (int i = items.size() - 1; i >= 0; i--) {
			Object[] item = (Object[]) items.elementAt(i);
			if (item[0] != null) {
				prune((Vector) item[0], lowerCmd, allowed);
				// A branch whose leaves were all removed goes too; a menu row that never got
				// children has no Vector, so it is filtered like a leaf by its cmdid.
				if (((Vector) item[0]).size() == 0)
					items.removeElementAt(i);
			} else if (((Integer) item[1]).intValue() < lowerCmd || (allowed != null && allowed.get(item[1]) == null))
				items.removeElementAt(i);
		}
	}
}
