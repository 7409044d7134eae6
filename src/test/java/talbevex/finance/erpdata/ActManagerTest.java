/*
 * Checks the account-set manager in three ways. Its workspace text loads back through
 * ErpdataConfig.loadWorkSpaceAsDictionary, and a save it cannot write keeps its dialog open. Its
 * per-set dialog, ActSetDlg, shows again the user, password and driver it stored in the
 * dictionary. updateZipFile leaves a cut archive byte for byte as it was and replaces an empty
 * entry in a whole one. Private members are reached through reflection. Tests that move user.dir
 * to a temporary directory call Utilities.setUserDir after each change and restore the old
 * directory in finally.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.Utilities;

/**
 * 帐套配置: the account sets ActManager writes back to cdata/h9WorkSpace.txt are read by
 * ErpdataConfig.loadWorkSpace (the login's list) with the same name, alias and settings.
 */
class ActManagerTest {

	@Test
	void accountSetsWrittenByActManagerLoadBackUnchanged() throws Exception {
		File dir = Files.createTempDirectory("actmanager").toFile();
		new File(dir, "cdata").mkdirs();
		File ws = new File(dir, "cdata/h9WorkSpace.txt");
		// Each set starts with a line "key:alias<TAB>name" followed by tab-indented settings, all
		// CRLF-ended; "01:demo<TAB>演示帐套" is expected back as 01.NAME 演示帐套 and 01.ALIASID demo,
		// with the leading zero of the key kept.
		write(ws, "01:demo\t演示帐套\r\n\tDatabaseDriver=JdbcDriver.H2\r\n\tDatabaseType=SqlServer\r\n"
				+ "2:corp2\ttest2\r\n\tDatabaseDriver=JdbcDriver.H2\r\n\tDatabaseName=./cdata/h9erp2\r\n");
		String oldDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getAbsolutePath());
		System.setProperty("LOCALWORKSPC", "true");
		// The utilities are pointed at the new user.dir here, and again in finally after it is
		// restored, so later tests see the old directory.
		Utilities.setUserDir();
		try {
			ActManager manager = new ActManager();
			Method m = ActManager.class.getDeclaredMethod("writeToBuffer");
			m.setAccessible(true);
			// writeToBuffer is private, so it is called through reflection; its text overwrites
			// the file, so the loader below reads only what the manager wrote and not the
			// hand-written text.
			write(ws, (String) m.invoke(manager));

			Dictionary props = ErpdataConfig.loadWorkSpaceAsDictionary(null, null);
			assertEquals("演示帐套", props.get("01.NAME"));
			assertEquals("demo", props.get("01.ALIASID"));
			assertEquals("test2", props.get("2.NAME"));
			assertEquals("corp2", props.get("2.ALIASID"));
			// Setting lines come back keyed as "<key>.<setting>", here 2.DatabaseName.
			assertEquals("./cdata/h9erp2", props.get("2.DatabaseName"));
		} finally {
			System.setProperty("user.dir", oldDir);
			Utilities.setUserDir();
		}
	}

	@Test
	void savingAccountSetsTheWorkspaceFileCannotTakeKeepsTheDialogOpen() throws Exception {
		File dir = Files.createTempDirectory("actmanager").toFile();
		String oldDir = System.getProperty("user.dir");
		System.setProperty("user.dir", dir.getAbsolutePath());
		System.setProperty("LOCALWORKSPC", "true");
		Utilities.setUserDir();
		List<String> shown = new ArrayList<>();
		Timer closer = ScriptAccountSet.closeDialogs(shown, false);
		try {
			ActManager manager = new ActManager();
			// Creating directories at the workspace file's own path leaves a directory where the
			// file should be written, so writing the file there fails.
			new File(dir, "cdata/h9WorkSpace.txt").mkdirs();
			Field modified = ActManager.class.getDeclaredField("bModified");
			modified.setAccessible(true);
			// The private bModified flag is set so that onOkExit is reached with changes pending.
			modified.set(manager, true);
			Method ok = ActManager.class.getDeclaredMethod("onOkExit");
			ok.setAccessible(true);
			// FALSE keeps the dialog open; exactly one message is shown and closed by the timer,
			// which is stopped in finally.
			assertEquals(Boolean.FALSE, ok.invoke(manager));
			assertEquals(1, shown.size());
		} finally {
			closer.stop();
			System.setProperty("user.dir", oldDir);
			Utilities.setUserDir();
		}
	}

	@Test
	void accountSetDialogShowsTheCredentialsItSaved() throws Exception {
		Dictionary dict = demoAccountSet();
		ActManager manager = new ActManager();
		Object dlg = newActSetDlg(manager, dict);
		((JTextField) field(dlg, "userField")).setText("erp");
		((JPasswordField) field(dlg, "passwordField")).setText("$2024");
		Method ok = dlg.getClass().getDeclaredMethod("onOkExit");
		ok.setAccessible(true);
		// TRUE accepts the dialog and stores its fields into dict under the 01 keys.
		assertEquals(Boolean.TRUE, ok.invoke(dlg));

		// A fresh dialog on the same dictionary must show the stored user and password unchanged.
		dlg = newActSetDlg(manager, dict);
		assertEquals("erp", ((JTextField) field(dlg, "userField")).getText());
		assertEquals("$2024", String.valueOf(((JPasswordField) field(dlg, "passwordField")).getPassword()));

		// H2 takes its password from the driver's own 口令 field, which the connection decodes too
		dict.put("01.DatabaseDriver", "JdbcDriver.H2");
		// With the H2 driver chosen, the dialog builds the attribute editors listed for
		// JdbcDriver.H2, among them DatabasePassword.
		dlg = newActSetDlg(manager, dict);
		for (Object attr : (Vector) field(dlg, "dynFields"))
			if ("DatabasePassword".equals(field(attr, "szAttrName")))
				((JTextField) field(attr, "attrEditor")).setText("$2024");
		// A Method taken from the class works on any instance, so the first dialog's onOkExit is
		// reused on this one.
		assertEquals(Boolean.TRUE, ok.invoke(dlg));
		Dictionary props = new Hashtable();
		props.put("DatabaseDriver", "org.h2.Driver;jdbc:h2:mem:x;PASSWORD=[DatabasePassword]");
		props.put("DatabasePassword", dict.get("01.DatabasePassword"));
		// parseDatabaseDriver fills [DatabasePassword] in the URL from the stored value, so
		// "jdbc:h2:mem:x;PASSWORD=[DatabasePassword]" must come out as the typed text, whatever
		// form the dictionary keeps it in; element 1 of the result is the URL.
		assertEquals("jdbc:h2:mem:x;PASSWORD=$2024", ErpdataConfig.parseDatabaseDriver(props)[1]);
	}

	@Test
	void choosingAnotherDriverForAnAccountSetIsAModification() throws Exception {
		Object dlg = newActSetDlg(new ActManager(), demoAccountSet());
		((JComboBox) field(dlg, "driversList")).setSelectedItem("H2");
		Method modified = dlg.getClass().getDeclaredMethod("isModified");
		modified.setAccessible(true);
		// The set was stored with JdbcDriver.MSSQL, so choosing H2 in the list must count as a
		// change.
		assertEquals(Boolean.TRUE, modified.invoke(dlg));
	}

	@Test
	void accountSetWithAManualDriverShowsAndKeepsIt() throws Exception {
		Dictionary dict = demoAccountSet();
		dict.put("01.DatabaseDriver", "org.h2.Driver;jdbc:h2:./cdata/h9erp");
		Object dlg = newActSetDlg(new ActManager(), dict);
		// A "class;url" value that names no JdbcDriver entry leaves the list on its blank item " "
		// and splits the value into the driver and URL fields.
		assertEquals(" ", ((JComboBox) field(dlg, "driversList")).getSelectedItem());
		assertEquals("org.h2.Driver", ((JTextField) field(dlg, "driverField")).getText());
		assertEquals("jdbc:h2:./cdata/h9erp", ((JTextField) field(dlg, "urlField")).getText());
		Method ok = dlg.getClass().getDeclaredMethod("onOkExit");
		ok.setAccessible(true);
		assertEquals(Boolean.TRUE, ok.invoke(dlg));
		// Accepting without edits must write the manual value back joined as it was.
		assertEquals("org.h2.Driver;jdbc:h2:./cdata/h9erp", dict.get("01.DatabaseDriver"));
	}

	@Test
	void accountSetWithAManualUrlOfSeveralSettingsShowsItWhole() throws Exception {
		Dictionary dict = demoAccountSet();
		dict.put("01.DatabaseDriver", "org.h2.Driver;jdbc:h2:./cdata/h9erp;MODE=MSSQLServer");
		Object dlg = newActSetDlg(new ActManager(), dict);
		assertEquals("org.h2.Driver", ((JTextField) field(dlg, "driverField")).getText());
		// Only the first ';' separates class from URL, so the URL's own settings stay in the URL
		// field.
		assertEquals("jdbc:h2:./cdata/h9erp;MODE=MSSQLServer", ((JTextField) field(dlg, "urlField")).getText());
	}

	@Test
	void updateZipFileLeavesAnArchiveItCannotReadWhole() throws Exception {
		File jar = File.createTempFile("actmanager", ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String name : new String[] { "a.txt", "b.txt" }) {
			out.putNextEntry(new JarEntry(name));
			for (int i = 0; i < 2000; i++)
				out.write((name + i + "\n").getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		byte[] whole = Files.readAllBytes(jar.toPath());
		// Keeps the first three quarters of the bytes (integer division, so 1000 bytes give 750),
		// cutting the archive inside its data and before its central directory.
		byte[] cut = Arrays.copyOf(whole, whole.length * 3 / 4);
		Files.write(jar.toPath(), cut);

		ActManager.updateZipFile(jar.getAbsolutePath(), "a.txt", "new".getBytes("UTF-8"));
		// The cut file must be left byte for byte as it was, not rewritten with only the entries
		// that could be read.
		assertArrayEquals(cut, Files.readAllBytes(jar.toPath()));
		assertTrue(jar.delete());
	}

	@Test
	void updateZipFileReplacesAnEmptyEntryAndKeepsTheOthers() throws Exception {
		File jar = File.createTempFile("actmanager", ".jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// The entry is opened and closed with nothing written, so it holds zero bytes.
		out.putNextEntry(new JarEntry("cdata/h9WorkSpace.txt"));
		out.closeEntry();
		out.putNextEntry(new JarEntry("b.txt"));
		out.write("b".getBytes("UTF-8"));
		out.closeEntry();
		out.close();

		ActManager.updateZipFile(jar.getAbsolutePath(), "cdata/h9WorkSpace.txt", "new".getBytes("UTF-8"));
		Vector entries = new Vector();
		assertTrue(ActManager.zipToEntryVector(jar.getAbsolutePath(), entries));
		assertEquals(2, entries.size());
		// zipToEntryVector returns the entries in archive order, so the replaced entry stays first
		// and b.txt keeps its content.
		assertEquals("new", new String(((ActManager.EntryData) entries.elementAt(0)).data, "UTF-8"));
		assertEquals("b", new String(((ActManager.EntryData) entries.elementAt(1)).data, "UTF-8"));
		assertTrue(jar.delete());
	}

	/**
	 * Keys are "<set>.<setting>" for set 01; the password is stored empty.
	 */
	private static Dictionary demoAccountSet() {
		Dictionary dict = new Hashtable();
		dict.put("01.NAME", "演示帐套");
		dict.put("01.ALIASID", "demo");
		dict.put("01.DatabaseDriver", "JdbcDriver.MSSQL");
		dict.put("01.DatabaseType", "SqlServer");
		dict.put("01.DatabaseUser", "sa");
		dict.put("01.DatabasePassword", "");
		return dict;
	}

	/** The 帐套 dialog opened on account set 01, with an H2 and an MSSQL driver to choose from. */
	private static Object newActSetDlg(ActManager manager, Dictionary dict) throws Exception {
		Properties prop = new Properties();
		prop.setProperty("DatabaseType", "SqlServer");
		prop.setProperty("JdbcDriver.H2", "\"org.h2.Driver;jdbc:h2:[DatabaseName]\"");
		prop.setProperty("JdbcDriver.H2.DatabasePassword", "口令;");
		prop.setProperty("JdbcDriver.MSSQL", "\"com.ms.Driver;jdbc:ms://[ServerAddr]\"");
		prop.setProperty("JdbcDriver.MSSQL.ServerAddr", "服务器;localhost");
		// ActSetDlg is an inner class that is not public, so it is loaded by its binary name and
		// built through its declared constructor.
		Class<?> c = Class.forName("talbevex.finance.erpdata.ActManager$ActSetDlg");
		Constructor<?> k = c.getDeclaredConstructor(ActManager.class, Properties.class, Dictionary.class,
				String.class, String.class);
		k.setAccessible(true);
		return k.newInstance(manager, prop, dict, "01", "2");
	}

	/**
	 * getDeclaredField searches only the object's own class, so the field must be declared there
	 * and not inherited.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void write(File f, String text) throws Exception {
		// Written as UTF-8 so the Chinese names round-trip; an existing file is overwritten.
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
	}
}
