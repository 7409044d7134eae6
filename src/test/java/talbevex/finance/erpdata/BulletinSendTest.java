/*
 * A JDK HttpServer on a free loopback port records each request body posted to the servlet path.
 * The HttpUrl system property points at that server for the test and is restored when the account
 * set closes. The send entry runs on its own thread, and the dialog answer adds a department, a
 * title and a message before clicking 发送. The one recorded body is then read back field by field
 * with DataInputStream.
 */
package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import melrarix.util.JDBC;
import melrarix.util.Utilities;

/**
 * 发送公告 (BulletinManager.send from its function tree entry): the dialog sends only with a theme,
 * a message and recipients; it then posts request 103 to the simple server (played here by a
 * loopback HTTP server) with each person (wcode) of the chosen department and its sub departments.
 */
class BulletinSendTest {

	@Test
	void sendPostsTheNoticeForThePeopleOfTheDepartment() throws Exception {
		List<byte[]> requests = new ArrayList<>();
		// Port 0 lets the system pick a free port; the URL below reads the chosen port back
		// through getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/h9soft/servlet/h9soft.servlet.SimpleServerServlet", exchange -> {
			requests.add(exchange.getRequestBody().readAllBytes());
			// A length of -1 sends the 200 status with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// The previous value is kept so onClose can put it back, or clear it when it was unset.
		String oldUrl = System.getProperty("HttpUrl");
		System.setProperty("HttpUrl", "http://127.0.0.1:" + server.getAddress().getPort());
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("bulletinsendtest").onClose(() -> {
			if (oldUrl == null)
				System.clearProperty("HttpUrl");
			else
				System.setProperty("HttpUrl", oldUrl);
			server.stop(0);
		})) {
			ScriptAccountSet.update(set.conn, "insert into bcode(bcode,bname,wcode) values(?,?,?)", "31", "财务部", "w1");
			ScriptAccountSet.update(set.conn, "insert into bcode(bcode,bname,wcode) values(?,?,?)", "3101", "会计", "w2");
			ScriptAccountSet.update(set.conn, "insert into bcode(bcode,bname,wcode) values(?,?,?)", "32", "销售部", "w3");
			String method = JDBC.sqlSelectString("select method from menudef where menuid='010133'");
			Thread job = ScriptAccountSet.start(() -> Utilities.invokeJavaX(method, null));
			boolean[] sendEnabledWithoutMessage = new boolean[1];
			ScriptAccountSet.answer(dialog -> {
				BulletinManager.SendDialogPanel panel = ScriptAccountSet.find(dialog.getContentPane(),
						BulletinManager.SendDialogPanel.class);
				// the choice from 从部门人员表加入, as its code list returns it
				((DefaultListModel) panel.sendtoList.getModel()).addElement("31:财务部");
				panel.titleTextField.setText("月末结账");
				// This is sampled after the title and recipient are set but before the message is
				// typed. So it records whether 发送 is enabled with the message still empty.
				sendEnabledWithoutMessage[0] = ScriptAccountSet.find(dialog.getContentPane(), "发送").isEnabled();
				panel.messageTextArea.setText("25日前交单据");
				ScriptAccountSet.find(dialog.getContentPane(), "发送").doClick();
			});
			job.join(10000);

			assertFalse(sendEnabledWithoutMessage[0]);
			assertEquals(1, requests.size());
			// The fields must be read in the order they were written: a byte, two modified-UTF
			// strings, a boolean, a long, a short count, then a wcode and bcode per person.
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(requests.get(0)));
			assertEquals(103, in.readByte());
			assertEquals("月末结账", in.readUTF());
			assertEquals("25日前交单据", in.readUTF());
			assertTrue(in.readBoolean());
			assertEquals(0L, in.readLong());
			assertEquals(2, in.readShort());
			// Department 31 was chosen, so its sub department 3101 comes with it and 32 does not.
			// That gives the count of 2 and the pairs w1/31 and w2/3101.
			assertEquals(List.of("w1", "31", "w2", "3101"), List.of(in.readUTF(), in.readUTF(), in.readUTF(), in.readUTF()));
		}
	}
}
