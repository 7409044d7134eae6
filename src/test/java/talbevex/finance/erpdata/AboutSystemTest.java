/*
 * Three tests reach the about text and the system information. The first two read the method
 * string of a function tree entry from menudef and run it with Utilities.invokeJavaX. The third
 * sends the 关于系统 command to the main window's menu listener. Dialogs that open meanwhile are
 * collected by the timer closeDialogs returns, which is stopped before the asserts.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import quararo.MainApp;
import quararo.MainFrame;

/**
 * 关于系统 and 系统信息 from the function tree (MainApp.about, MainApp.systemInformation), and 关于系统
 * of the main window's 系统帮助 menu (HelpDialog).
 */
class AboutSystemTest {

	@Test
	void aboutShowsTheProductText() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("abouttest")) {
			MainApp.loadAppProperties();
			// The list is synchronized because the Swing timer fires on the event thread while the
			// test thread reads the list.
			List<String> texts = Collections.synchronizedList(new ArrayList<>());
			Timer closer = ScriptAccountSet.closeDialogs(texts, false);
			String method = JDBC.sqlSelectString("select method from menudef where menuid='010135'");
			// The about entry runs on a separate thread joined for up to 10 seconds, so the test
			// thread never blocks on its dialog. The closer is stopped only after the join.
			ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null)).join(10000);
			closer.stop();
			assertTrue(texts.toString().contains("北辰应用 ERP 7.0 版贸易企业管理系统"), texts.toString());
		}
	}

	@Test
	void systemInformationListsTheJavaProperties() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("sysinfotest").desk()) {
			String method = JDBC.sqlSelectString("select method from menudef where menuid='010136'");
			Utilities.invokeJavaX(method, null);
			// Flushing pushes buffered output into the message window before its text area is
			// read.
			Message.out.flush();
			// the message window: on the desk, or its own frame when an earlier window had no desk
			java.awt.Container window = Message.messageIFrame != null ? Message.messageIFrame.getContentPane()
					: ((javax.swing.JFrame) (Object) Message.messageEFrame).getContentPane();
			String text = ScriptAccountSet.find(window, JTextArea.class).getText();
			assertTrue(text.contains("user.dir=" + System.getProperty("user.dir")), text);
			assertTrue(text.contains("java.version=" + System.getProperty("java.version")), text);
		}
	}

	@Test
	void helpMenuAboutOpensTheAboutDialog() throws Exception {
		List<String> titles = Collections.synchronizedList(new ArrayList<>());
		Timer closer = ScriptAccountSet.closeDialogs(titles, true);
		// invokeAndWait runs the menu action on the event thread and returns only when it is done.
		SwingUtilities.invokeAndWait(() -> ((java.awt.event.ActionListener) MainFrame.menuAdapter).actionPerformed(
				new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "关于系统")));
		closer.stop();
		// Exactly one dialog, titled ":", must have been closed during the call.
		assertEquals(List.of(":"), titles);
	}
}
