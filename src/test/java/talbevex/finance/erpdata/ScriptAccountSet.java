package talbevex.finance.erpdata;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.IProgressPrompt;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.AppToolBar;
import quararo.MainApp;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import quararo.tree.TreePanel;
import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpKeepVoucher;
import talbevex.finance.erpa.ErpPubl;

/**
 * Test support: an in-memory H2 account set built from the scripts erpdata/CreateDatabase*.txt
 * through CreateDatabase's own steps (as CreateDatabaseTest does), for the module tests; and the
 * set-up they share: the set installed over the program's statics, the desktop, answering dialogs.
 */
public class ScriptAccountSet {

	/**
	 * Creates the in-memory database of that name and runs the whole creation script on it as a
	 * SqlServer account set. H2 drops a named in-memory database when its last connection closes,
	 * so the returned connection keeps it alive.
	 */
	public static Connection create(String name) throws Exception {
		// NON_KEYWORDS lets the scripts and tests use year, month, day, value and key as plain
		// column names. DATABASE_TO_LOWER folds unquoted names to lower case.
		Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;"
				+ "NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;OLD_INFORMATION_SCHEMA=TRUE;DATABASE_TO_LOWER=TRUE", "sa", "");
		String databaseType = "SqlServer";
		int createFlags = 0;
		// CreateFlags is a binary string, so "101" gives 5. Without the property the flags stay 0.
		String s = (String) CreateDatabase.dbProperties.get(databaseType + ".CreateFlags");
		if (s != null)
			createFlags = Integer.parseInt(s, 2);
		Hashtable macro = new Hashtable();
		// The macro holds, as text, the result of looking SqlServer up in the ';'-separated
		// DatabaseType list.
		macro.put("DATABASETYPE", String.valueOf(Utilities.findAtStringArray(
				Utilities.splitString((String) CreateDatabase.dbProperties.get("DatabaseType"), ';'), databaseType)));
		macro.put("CREATEMASK", Integer.valueOf(0));
		// The method is not accessible from here, so it is reached by reflection. It is static, so
		// it is invoked on null.
		Method load = CreateDatabase.class.getDeclaredMethod("loadCreateDatabaseResource", String.class,
				Hashtable.class, int.class);
		load.setAccessible(true);
		String[] sql = (String[]) load.invoke(null, "", macro, 0xff);
		// the table range dialog answered with "all tables"
		CreateDatabase instance = new CreateDatabase(conn) {
			// The method is package-private, so it can be overridden only because this class
			// shares CreateDatabase's package.
			void createDatabaseTableFromConfig() throws SQLException {
				createDatabaseTableFromConfig(0, 0);
			}
		};
		instance.setDatabaseType(databaseType);
		instance.setCreateFlags(createFlags);
		// This prompt shows no progress and never reports a cancel, so the creation runs to its
		// end without a window.
		instance.setProgressPrompt(new IProgressPrompt() {
			public void setProgressText(String msgStr) {
			}

			public void setProgressMaxValue(int maxValue) {
			}

			public void setProgressValue(int filePos) {
			}

			public boolean isProgressCenceled(String msgStr, boolean showConfirmDialog) {
				return false;
			}
		});
		instance.createDatabase(sql);
		return conn;
	}

	/** The set created and made JDBC's default connection; close() puts back all it installed. */
	public static Installed install(String name) throws Exception {
		return new Installed(name, create(name));
	}

	/** MainFrame's desk in a shown frame, with no account set (JDBC's default connection left as it is). */
	public static Installed desktop() {
		// This set has no name and no connection. close then closes no connection, and login would
		// write a work space for the database named "null".
		return new Installed(null, null).desk();
	}

	/**
	 * Makes dir the user.dir, with cdata/h9WorkSpace.txt holding text and read from there
	 * (LOCALWORKSPC); returns the user.dir it replaces, for restoreUserDir.
	 */
	public static String useWorkSpace(File dir, String text) throws IOException {
		new File(dir, "cdata").mkdirs();
		// The file is written as UTF-8 because the entries carry Chinese names.
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, "cdata/h9WorkSpace.txt")), "UTF-8");
		w.write(text);
		w.close();
		String oldDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getAbsolutePath());
		System.setProperty("LOCALWORKSPC", "true");
		Utilities.setUserDir();
		return oldDir;
	}

	/**
	 * Puts back the user.dir that useWorkSpace returned. LOCALWORKSPC stays set.
	 */
	public static void restoreUserDir(String oldDir) {
		System.setProperty("user.dir", oldDir);
		Utilities.setUserDir();
	}

	/** The h9WorkSpace.txt entry of account set 01 (测试帐套) on the in-memory set of that name. */
	private static String memWorkSpace(String name) {
		// name must be the one create used, so the login reaches the same in-memory database,
		// which lives while this set's connection is open.
		return "01:test\t测试帐套\r\n\tDatabaseDriver=org.h2.Driver;jdbc:h2:mem:" + name + ";MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;USER=sa;PASSWORD=\r\n"
				+ "\tDatabaseUser=sa\r\n\tDatabasePassword=\r\n\tDatabaseType=SqlServer\r\n";
	}

	/**
	 * An account set installed as the program finds it after a login. Each method saves the statics
	 * it sets; close() puts them back, disposes the frame and closes the connection.
	 */
	public static final class Installed implements AutoCloseable {
		public final Connection conn;
		private JFrame frame;
		private final String name;
		/**
		 * Read when the set is built, which install does after create, so close puts back the
		 * connection that was the default before.
		 */
		private final Connection oldConnection = JDBC.defaultJdbcConnection;
		private final List<Runnable> restore = new ArrayList<>();

		Installed(String name, Connection conn) {
			this.name = name;
			this.conn = conn;
			// A null connection, as from desktop(), leaves the default connection as it is.
			if (conn != null)
				JDBC.defaultJdbcConnection = conn;
		}

		/** ErpdataConfig.database on the set (the data windows' Database) */
		public Installed database() {
			Database old = ErpdataConfig.database;
			restore.add(() -> ErpdataConfig.database = old);
			// This makes a Database of its own on conn. accounting() instead shares one Database
			// between both statics.
			ErpdataConfig.database = new Database(conn);
			return this;
		}

		/** ErpPubl.database on the set (the accounting's Database) */
		public Installed publDatabase() {
			Database old = ErpPubl.database;
			restore.add(() -> ErpPubl.database = old);
			ErpPubl.database = new Database(conn);
			return this;
		}

		/** the current config with the operator's code only (the trade workbench's check of the maker) */
		public Installed operator(String curUserCode) {
			// Every other field keeps the default of a new ErpdataConfig.
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.curUserCode = curUserCode;
			return config(cfg);
		}

		/** the current config of system idSystem, operator curUserCode, user name admin */
		public Installed accountant(int idSystem, String curUserCode) {
			return user(idSystem, curUserCode, "admin");
		}

		/** the current config of system idSystem, operator curUserCode with his name */
		public Installed user(int idSystem, String curUserCode, String userName) {
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.idSystem = idSystem;
			cfg.curUserCode = curUserCode;
			cfg.userName = userName;
			return config(cfg);
		}

		/**
		 * the current config of work space 01 as its login by admin configures it; none is left on
		 * close (later tests must not take its properties for those of work space 01)
		 */
		public Installed workSpace() {
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.configWorkSpace("01", "测试", "admin", "系统管理员", new Vector());
			restore.add(() -> ErpdataConfig.currentConfig = null);
			ErpdataConfig.currentConfig = cfg;
			return this;
		}

		public Installed config(ErpdataConfig cfg) {
			ErpdataConfig old = ErpdataConfig.currentConfig;
			restore.add(() -> ErpdataConfig.currentConfig = old);
			ErpdataConfig.currentConfig = cfg;
			return this;
		}

		/**
		 * What the accounting's login leaves: the operator (all rights), ErpPubl.database shared as
		 * ErpdataConfig.database, no code tables or options cached from another account set.
		 */
		public Installed accounting(int idSystem, String curUserCode) throws SQLException {
			accountant(idSystem, curUserCode);
			ErpConfig.curUserLimits = 65535;
			// Cleared now as well, so nothing an earlier set cached is read on this one.
			Arrays.fill(ErpPubl.shareTblDataSet, null);
			// later tests must not find this set's closed connection or its code tables
			restore.add(() -> Arrays.fill(ErpPubl.shareTblDataSet, null));
			// Must come before the shared assignment below, which uses the Database made here.
			publDatabase();
			Database old = ErpdataConfig.database;
			restore.add(() -> ErpdataConfig.database = old);
			ErpdataConfig.database = ErpPubl.database;
			// Runs last, once the config and both Database statics point at this set.
			MainApp.loadAppProperties();
			MainApp.updateAppOptions(0);
			return this;
		}

		/** MainFrame.deskPanel, where progress bars and windows open, not shown in a frame */
		public Installed hiddenDesk() {
			// There is no frame here, so close has nothing to dispose.
			JMDIDesktopPane old = MainFrame.deskPanel;
			restore.add(() -> MainFrame.deskPanel = old);
			MainFrame.deskPanel = new JMDIDesktopPane();
			return this;
		}

		/** MainFrame.deskPanel in a shown frame */
		public Installed desk() {
			return desk(false);
		}

		/** MainFrame.deskPanel in a shown frame under the main window's tool bar (MainFrame.toolBar) */
		public Installed deskWithToolBar() {
			return desk(true);
		}

		private Installed desk(boolean toolBar) {
			// The new deskPanel goes into the frame, and its earlier value is put back on close.
			hiddenDesk();
			frame = new JFrame();
			frame.getContentPane().add(MainFrame.deskPanel);
			if (toolBar) {
				AppToolBar old = MainFrame.toolBar;
				restore.add(() -> MainFrame.toolBar = old);
				// Null while createAppWindowTopComponent runs. The earlier tool bar comes back on
				// close.
				MainFrame.toolBar = null;
				frame.getContentPane().add(MainFrame.createAppWindowTopComponent(), BorderLayout.NORTH);
			}
			frame.setSize(800, 600);
			frame.setVisible(true);
			return this;
		}

		/** java.library.path set to dir (CreateDataTable's window copies its jacob.dll into its first folder) */
		public Installed libraryPath(String dir) {
			String old = System.getProperty("java.library.path");
			restore.add(() -> System.setProperty("java.library.path", old));
			System.setProperty("java.library.path", dir);
			return this;
		}

		/**
		 * What a login to account set 01 on this set needs: its work space file in dir, made the
		 * user.dir, and the main window's function tree; the config the login leaves is put back too.
		 */
		public Installed login(File dir) throws IOException {
			String oldDir = useWorkSpace(dir, memWorkSpace(name));
			restore.add(() -> restoreUserDir(oldDir));
			ErpdataConfig oldConfig = ErpdataConfig.currentConfig;
			restore.add(() -> ErpdataConfig.currentConfig = oldConfig);
			TreePanel oldTree = MainFrame.treePanel;
			restore.add(() -> MainFrame.treePanel = oldTree);
			MainFrame.treePanel = new TreePanel();
			return this;
		}

		/** something else to put back on close */
		public Installed onClose(Runnable r) {
			restore.add(r);
			return this;
		}

		/** CreateDataTable's windows use InitProgram's data window, made on the first connection: a new one for this set, the old one back on close */
		public Installed freshDataWindow() {
			ErpdataDataWindow oldWindow = InitProgram.dataWindowh;
			InitProgram.dataWindowh = new ErpdataDataWindow();
			return onClose(() -> InitProgram.dataWindowh = oldWindow);
		}

		public void close() throws SQLException {
			if (frame != null)
				frame.dispose();
			JDBC.defaultJdbcConnection = oldConnection;
			// Restores run last-added first, so a static set twice ends at its first saved value.
			// For example, config(a) then config(b) saves the value before a and then a, and close
			// leaves the value before a.
			for (int i = restore.size() - 1; i >= 0; i--)
				restore.get(i).run();
			// Closed only after every restore has run. With no other connection open to it, this
			// drops the in-memory database, so a later create of that name starts anew.
			if (conn != null)
				conn.close();
		}
	}

	/**
	 * Runs one statement with params bound in order to its ? marks, starting from 1. With no
	 * params the SQL runs as written.
	 */
	public static void update(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			ps.executeUpdate();
		}
	}

	/** The accounts 1001 现金 and 6001 主营业务收入. */
	public static void cashAndSales(Connection conn) throws SQLException {
		update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "1001", "现金", 1, 1, 1);
		update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);
	}

	/** Voucher 1 (type 1) of that month, made and checked by admin: 销售收现 100.00 to 1001 from 6001. */
	public static void cashSale(Connection conn, int year, int month, Timestamp vdate) throws SQLException {
		// The header and its items share year, month, vtype 1 and vno 1. ino numbers the items 1
		// and 2.
		update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(?,?,?,?,?,?,?)",
				year, month, 1, 1, vdate, "admin", "admin");
		// 1001 gets vdc 1 and 6001 gets vdc -1, each 100.00, so the voucher's two sides are equal.
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(?,?,?,?,?,?,?,?,?,?)",
				year, month, 1, 1, 1, vdate, "销售收现", "1001", 1, new BigDecimal("100.00"));
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb) values(?,?,?,?,?,?,?,?,?,?)",
				year, month, 1, 1, 2, vdate, "销售收现", "6001", -1, new BigDecimal("100.00"));
	}

	/** Those accounts, the client account 1122 应收账款 (property 8) and the clients C01 and C02. */
	public static void twoClients(Connection conn) throws SQLException {
		cashAndSales(conn);
		update(conn, "insert into acode(acode,aname,type,dc,levl,property) values('1122','应收账款',1,1,1,8)");
		update(conn, "insert into ccode(ccode,cname) values('C01','华星公司'),('C02','东方贸易')");
	}

	/** An item of voucher vno (type 1) of 2026-01, on that day of the month. */
	public static void clientItem(Connection conn, int vno, int ino, String day, String acode, String ccode, int vdc, int rmb)
			throws SQLException {
		// day is text: "15" gives 2026-01-15 00:00:00. A one-digit day may lack its leading zero.
		update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,ccode,vdc,rmb) values(2026,1,1,?,?,?,'x',?,?,?,?)",
				vno, ino, Timestamp.valueOf("2026-01-" + day + " 00:00:00"), acode, ccode, vdc, rmb);
	}

	/** Those accounts, 2025 settled (monthlogb month 0) and the cash sale of 2026-01-10 posted (记帐). */
	public static void postedCashSale(Connection conn) throws Exception {
		cashAndSales(conn);
		// bcode is a single space, the same value autoKeepVoucher is given below.
		update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
		cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
		// Posts what is entered above. It is handed no connection, only the bcode.
		ErpKeepVoucher.autoKeepVoucher(" ");
	}

	/**
	 * Saves the filters and options the query dialogs leave in ErpPubl (which later queries read);
	 * the Runnable, for onClose, puts them back.
	 */
	public static Runnable keepErpPubl() {
		// The arrays are cloned because the restore copies back into the arrays ErpPubl holds, so
		// other holders of them see the old values. The clones are shallow: the Calendars in
		// vouDate, and csDate, are the same objects.
		String[] code = ErpPubl.code.clone();
		int[] ymd = ErpPubl.ymd.clone();
		int dlgOption = ErpPubl.dlgOption, iCurVal = ErpPubl.iCurVal, vouNo1 = ErpPubl.vouNo1, vouNo2 = ErpPubl.vouNo2;
		Calendar[] vouDate = ErpPubl.vouDate.clone();
		int csBlcCon = ErpPubl.csBlcCon;
		Calendar csDate = ErpPubl.csDate;
		String outDay1 = ErpPubl.outDay1, outDay2 = ErpPubl.outDay2;
		return () -> {
			// If a dialog has replaced one of these arrays with a shorter one, arraycopy throws
			// here.
			System.arraycopy(code, 0, ErpPubl.code, 0, code.length);
			System.arraycopy(ymd, 0, ErpPubl.ymd, 0, ymd.length);
			ErpPubl.dlgOption = dlgOption;
			ErpPubl.iCurVal = iCurVal;
			ErpPubl.vouNo1 = vouNo1;
			ErpPubl.vouNo2 = vouNo2;
			System.arraycopy(vouDate, 0, ErpPubl.vouDate, 0, vouDate.length);
			ErpPubl.csBlcCon = csBlcCon;
			ErpPubl.csDate = csDate;
			ErpPubl.outDay1 = outDay1;
			ErpPubl.outDay2 = outDay2;
		};
	}

	/** Ticks the first of a dialog's check boxes (e.g. 人民币 of ckCurVal) and unticks the rest. */
	public static void tickFirstOnly(JCheckBox[] boxes) {
		// boxes must hold at least one box, and its first must not be null. Null entries after it
		// are skipped.
		boxes[0].setSelected(true);
		for (int i = 1; i < boxes.length; i++)
			if (boxes[i] != null)
				boxes[i].setSelected(false);
	}

	/**
	 * A Runnable that may throw checked exceptions.
	 */
	public interface Job {
		void run() throws Exception;
	}

	public interface DialogInput {
		void fill(JDialog dialog) throws Exception;
	}

	/** Runs job in its own thread, as the function tree does (its modal dialogs then wait for an answer). */
	public static Thread start(Job job) {
		Thread t = new Thread(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		return t;
	}

	/** Answers the dialogs that open in turn, each on the event thread. */
	public static void answer(DialogInput... inputs) throws Exception {
		JDialog last = null;
		for (DialogInput input : inputs) {
			// Skips the dialog just answered, which may still be showing at the next poll. If none
			// shows within 10 s, fill gets null.
			final JDialog dialog = last = waitForDialog(null, last);
			// Waits for fill to end, so the next dialog is looked for only after this one has been
			// answered.
			onEdt(() -> input.fill(dialog));
		}
	}

	/** A thread that answers the dialog of that title once it shows. */
	public static Thread answerLater(String title, DialogInput input) {
		// If no dialog of that title shows within 10 s, this does nothing.
		return start(() -> {
			JDialog dialog = waitForDialog(title, null);
			if (dialog != null)
				onEdt(() -> input.fill(dialog));
		});
	}

	/** The showing dialog (of that title, if one is given) other than last, waited for up to 10 s. */
	private static JDialog waitForDialog(String title, JDialog last) throws InterruptedException {
		JDialog dlg = null;
		for (int i = 0; i < 100 && dlg == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && w != last && (title == null || title.equals(((JDialog) w).getTitle())))
					dlg = (JDialog) w;
		}
		return dlg;
	}

	/** Runs job on the event thread and waits for it. */
	private static void onEdt(Job job) throws Exception {
		// A failure in job, an assertion error too, comes back from invokeAndWait as an
		// InvocationTargetException. This must not be called on the event thread itself, where
		// invokeAndWait throws.
		SwingUtilities.invokeAndWait(() -> {
			try {
				job.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Closes the dialogs that show, every 300 ms, and notes their texts (with the title, if titled). */
	public static Timer closeDialogs(List<String> texts, boolean titled) {
		// With titled, a dialog titled T with a label L is noted as "T:L".
		return closeDialogs(d -> texts.add((titled ? d.getTitle() + ":" : "") + text(d.getContentPane())));
	}

	/** Closes the dialogs that show, every 300 ms, each after noted by the caller. */
	public static Timer closeDialogs(java.util.function.Consumer<JDialog> noted) {
		// Runs on the event thread until the caller stops the returned Timer. Each dialog is noted
		// before it is disposed.
		Timer t = new Timer(300, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					noted.accept((JDialog) w);
					w.dispose();
				}
		});
		t.start();
		return t;
	}

	/** The labels' and text fields' texts of c, in order. */
	private static String text(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component k : c.getComponents()) {
			if (k instanceof JLabel)
				sb.append(((JLabel) k).getText());
			else if (k instanceof JTextComponent)
				sb.append(((JTextComponent) k).getText());
			if (k instanceof Container)
				sb.append(text((Container) k));
		}
		return sb.toString();
	}

	/** The components of that type in c, in order (not looking inside them). */
	public static <T> List<T> collect(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				found.add(type.cast(x));
			else if (x instanceof Container)
				found.addAll(collect((Container) x, type));
		}
		return found;
	}

	/** The components of that type in c, in order, also those inside them. */
	public static <T> List<T> collectAll(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				found.add(type.cast(x));
			if (x instanceof Container)
				found.addAll(collectAll((Container) x, type));
		}
		return found;
	}

	/** The first component of that type in c. */
	public static <T> T find(Container c, Class<T> type) {
		for (Component x : c.getComponents()) {
			if (type.isInstance(x))
				return type.cast(x);
			if (x instanceof Container) {
				T t = find((Container) x, type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** The first component of that type in the frames on the desk. */
	public static <T> T findOnDesk(Class<T> type) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames()) {
			T t = find(f.getContentPane(), type);
			if (t != null)
				return t;
		}
		return null;
	}

	/** The button with that text in c. */
	public static AbstractButton find(Container c, String text) {
		for (AbstractButton b : collect(c, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** The texts of the first page of the print preview on the desk, each followed by '|'; null without a preview. */
	public static String previewTexts() {
		melrarix.print.Print print = null;
		for (javax.swing.JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (f instanceof melrarix.print.PreviewFrame)
				print = (melrarix.print.Print) ((melrarix.print.PreviewFrame) f).getPreviewView().getPages();
		if (print == null)
			return null;
		String texts = "";
		Vector cells = ((melrarix.print.Print.Page) print.getPages().elementAt(0)).cellSet;
		for (int i = 0; i < cells.size(); i++)
			if (cells.elementAt(i) instanceof melrarix.print.Print.TextCell)
				texts += ((melrarix.print.Print.TextCell) cells.elementAt(i)).text + "|";
		return texts;
	}
}
