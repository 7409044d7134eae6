/*
 * Runs the login. doLogin builds the system, account-set, operator and password fields, prefills
 * them from the last saved login, and loops until login succeeds or the user cancels. login opens
 * the account set's database and can generate its tables when users is missing. It then checks the
 * operator in users, then in wcode. On success it fills an ErpdataConfig, makes it current and
 * saves it. connectionx is set to the account set's connection before the password is checked.
 */
package talbevex.finance.erpdata;

import java.awt.Component;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;
import quararo.MainFrame;

/**
 * 系统登录: 选帐套, 输入操作员和口令, 在帐套数据库中核对后设置当前配置(ErpdataConfig.currentConfig)。
 */
public class LoginDialog {

	/** 登录所用帐套的数据库连接 */
	public static Connection connectionx;

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private LoginDialog() {
	}

	/**
	 * 把帐套配置(ErpdataConfig.loadWorkSpace(null) 的 "NN.NAME=名称" 等行)作为 "NN:名称" 加到 comboBox。
	 */
	public static void loadWorkSpace(Vector workSpaces, JComboBox comboBox) {
		// Null input leaves the combo box unchanged.
		if (workSpaces == null)
			return;
		Vector ids = new Vector();
		Vector names = new Vector();
		for (int i = 0; i < workSpaces.size(); i++) {
			String l = (String) workSpaces.elementAt(i);
			int p = l.indexOf('.');
			int e = l.indexOf('=');
			// Skips lines such as "NAME=x" with no '.', or "NN.NAME" with no '=' after the '.'.
			if (p <= 0 || e <= p)
				continue;
			String id = l.substring(0, p);
			String key = l.substring(p + 1, e);
			String value = l.substring(e + 1);
			// ids and names are parallel vectors kept in first-seen order; index idx holds one
			// account set's id and display name.
			int idx = ids.indexOf(id);
			if (idx < 0) {
				ids.addElement(id);
				names.addElement(null);
				idx = ids.size() - 1;
			}
			// && binds tighter than ||, so NAME always sets the name while ALIASID sets it only
			// while none is set. E.g. "01.ALIASID=A" then "01.NAME=B" gives "01:B", and the
			// reverse order also gives "01:B".
			if (key.equals("NAME") || key.equals("ALIASID") && names.elementAt(idx) == null)
				names.setElementAt(value, idx);
		}
		for (int i = 0; i < ids.size(); i++)
			comboBox.addItem(ids.elementAt(i) + ":" + (names.elementAt(i) != null ? names.elementAt(i) : ""));
	}

	/**
	 * 登录对话框; 口令错误时提示后重新输入。放弃且尚未登录时退出程序。
	 */
	public static void doLogin() {
		JComboBox wsComboBox = new JComboBox();
		try {
			// A failed read is reported and the dialog still opens with an empty account-set list.
			loadWorkSpace(ErpdataConfig.loadWorkSpace(null), wsComboBox);
		} catch (Exception ex) {
			Message.printException(ex, MainApp.isDebug);
		}
		JComboBox sysComboBox = new JComboBox(MainApp.getAppName(0, "%0:%1", true));
		JTextField userField = new JTextField(16);
		JPasswordField passwordField = new JPasswordField(16);
		Properties last = new Properties();
		// Prefill from the last saved login, if any; a stored user code equal to the text "null"
		// is ignored.
		if (ErpdataConfig.loadCurrentConfigFromFile(last)) {
			DialogPanel.setValueOfComboBox2(wsComboBox, last.getProperty("last.wordapc"));
			DialogPanel.setValueOfComboBox2(sysComboBox, Utilities.intToStr2(Utilities.toIntValue(last.getProperty("last.sysid")), null));
			String s = last.getProperty("last.usercode");
			if (s != null && !s.equals("null"))
				userField.setText(s);
		}
		// Each pass builds a new panel around the same fields, so entries survive a retry.
		while (true) {
			DialogPanel dlg = new DialogPanel();
			DialogPanel.createPanel(dlg, new String[] { "系统", "帐套", "操作员", "口令" }, new Component[] { sysComboBox,
					wsComboBox, userField, passwordField }, 20, 20, 30, 30, 3, 5);
			// Cancel exits the program only when no login has succeeded yet; otherwise the current
			// login stays.
			if (dlg.showDialog("系统登录") != 0) {
				if (ErpdataConfig.currentConfig == null)
					System.exit(0);
				return;
			}
			String sysId = DialogPanel.getValueOfComboBoxAsCode(sysComboBox);
			String wsId = DialogPanel.getValueOfComboBoxAsCode(wsComboBox);
			String item = (String) wsComboBox.getSelectedItem();
			// Display name after the first ':', e.g. "01:Main" gives "Main"; an item without ':'
			// is used whole.
			String wsName = item != null && item.indexOf(':') >= 0 ? item.substring(item.indexOf(':') + 1) : item;
			String userCode = userField.getText().trim();
			String password = new String(passwordField.getPassword());
			// A missing system, account set or operator asks again; an empty password is allowed.
			if (sysId == null || wsId == null || userCode.length() == 0) {
				Message.showInformationDialog("系统登录", "请选择系统、帐套并输入操作员");
				continue;
			}
			try {
				// A non-numeric system code throws here, is reported by the catch, and the loop
				// asks again.
				if (login(Integer.parseInt(sysId), wsId, wsName, userCode, password))
					return;
				Message.showInformationDialog("系统登录", "操作员或口令错误");
				// Only the password is cleared; the other fields keep their entries.
				passwordField.setText("");
			} catch (Exception ex) {
				Message.printException(ex, true);
			}
		}
	}

	/**
	 * 在帐套数据库中核对操作员(users, 没有时查人员 wcode)和口令, 成功时设为当前配置。
	 */
	static boolean login(int idSystem, String wsId, String wsName, String userCode, String password) throws Exception {
		// configWorkSpace takes the "NN.name=value" lines of every account set
		Vector nameValues = ErpdataConfig.loadWorkSpace(null);
		// With no account-set lines the login fails without a message from here.
		if (nameValues == null)
			return false;
		ErpdataConfig cfg = ErpdataConfig.newErpdataConfig(wsId, wsName, userCode, null, nameValues);
		cfg.idSystem = idSystem;
		cfg.nameSystem = MainApp.getAppPropertie(idSystem, 0);
		Connection con = cfg.getJdbcConection();
		if (con == null)
			return false;
		// A missing users table is taken to mean the database has not been generated.
		if (!JDBC.isTableExists(con, "users")) {
			// 新帐套的数据库还没有表: 按数据库字典脚本生成(CreateDatabase 的参数框取当前帐套的驱动和 URL)
			if (JOptionPane.showConfirmDialog(null, "帐套 " + wsId + " 的数据库尚未生成, 现在生成吗?", "系统登录",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				return false;
			// The config is current only while CreateDatabase runs and is reset to null in the
			// finally, so afterwards only a passed password check makes it current.
			ErpdataConfig.currentConfig = cfg;
			// 进度条和信息窗口在桌面上: 主窗口显示之前, 桌面暂放在一个临时窗口里
			JComponent desk = MainFrame.getDesktopPane();
			JFrame frame = null;
			// The desktop pane is borrowed only while it is not showing, and it is removed again
			// before the frame is disposed.
			if (desk != null && !desk.isShowing()) {
				frame = new JFrame(MainApp.getAppName());
				frame.getContentPane().add(desk);
				frame.setSize(800, 600);
				frame.setLocationRelativeTo(null);
				frame.setVisible(true);
			}
			try {
				CreateDatabase.createDatabase();
			} finally {
				ErpdataConfig.currentConfig = null;
				if (frame != null) {
					frame.getContentPane().remove(desk);
					frame.dispose();
				}
			}
		}
		// Set before the password check, so it holds this connection even when the check fails.
		connectionx = con;
		String[] user = selectUser(con, "select username,password,bcodelimit,vtypelimit from users where usercode=?",
				userCode, 4);
		// Falls back to wcode when users has no row for the code, or the query throws and
		// selectUser returns null.
		boolean fromWCode = false;
		if (user == null) {
			user = selectUser(con, "select wname,password from wcode where wcode=?", userCode, 2);
			fromWCode = true;
		}
		// The stored password is decoded before it is compared with the typed one.
		if (user == null || !Erpdata.compareString(decodePassword(user[1]), password))
			return false;
		// A null user name falls back to the operator code.
		cfg.userName = user[0] != null ? user[0].trim() : userCode;
		cfg.userPassword = password;
		if (cfg.userPcode == null)
			cfg.userPcode = ""; // 部门路径未定: 业务树(Recordx)按 pcode 前缀过滤时可见全部
		if (cfg.curUserBcode == null)
			cfg.curUserBcode = ""; // 部门未定: 资金周计划(ErpWeek)以此为宏 wcode
		// A wcode login only sets curWCode; a users login also sets the administrator flag and
		// copies bcodelimit and vtypelimit.
		if (fromWCode)
			cfg.curWCode = userCode;
		else {
			cfg.bAdministrator = "admin".equals(userCode); // 帐套生成时的系统管理员: 不受命令权限(cmdlimit)限制
			cfg.curBCodeLimit = user[2];
			cfg.curVTypeLimit = user[3];
		}
		// After the config becomes current, curWCode may still be set, and only then are
		// onCurrentErpdataConfigChanged and the save called, so both see the final curWCode.
		ErpdataConfig.setCurrentConfig(cfg, true);
		// 同 ErpApp.onLoginOk: 以操作员表登录时人员编号(命令权限 cmdlimit, 业务权限 ublconfig)即操作员编号
		if (!fromWCode && Erpdata.getLoginFromTable(idSystem) == 0)
			cfg.curWCode = userCode;
		ErpdataConfig.onCurrentErpdataConfigChanged(cfg);
		ErpdataConfig.saveCurrentConfigToFile();
		return true;
	}

	/**
	 * When conversion throws, the trimmed raw text is compared instead.
	 */
	private static String decodePassword(String s) {
		if (s == null)
			return null;
		try {
			return Utilities.convertPasswordString(s.trim(), false);
		} catch (Exception ex) {
			return s.trim();
		}
	}

	/**
	 * Returns the first n columns of the first matching row as strings, or null when there is no
	 * row or the query throws; any later rows are ignored.
	 */
	private static String[] selectUser(Connection con, String sql, String code, int n) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			ps.setString(1, code);
			ResultSet rs = ps.executeQuery();
			try {
				if (!rs.next())
					return null;
				String[] s = new String[n];
				for (int i = 0; i < n; i++)
					s[i] = rs.getString(i + 1);
				return s;
			} finally {
				// The result set is closed before the statement on every path.
				rs.close();
			}
		} catch (SQLException e) {
			// 表不存在(如没有人员表)视为没有该操作员
			Message.printException(e, MainApp.isDebug);
			return null;
		} finally {
			ps.close();
		}
	}
}
