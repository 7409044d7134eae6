package melrarix.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;

/**
 * A mail with a text and an attachment goes out through EMail.send (SMTP) and comes back through
 * EMail.pop3Receive (POP3) from GreenMail on loopback.
 */
public class EMailTest {

	static int freePort() throws Exception {
		// Port 0 lets the system choose a free port. The socket is closed on return so GreenMail
		// can bind it.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void sendAndReceiveWithAttachment() throws Exception {
		int smtpPort = freePort(), pop3Port = freePort();
		// EMail names only the host and works in Session.getDefaultInstance: the ports of the test
		// server go into the default session's properties.
		Properties props = Session.getDefaultInstance(new Properties(), null).getProperties();
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		props.put("mail.pop3.port", String.valueOf(pop3Port));

		GreenMail greenMail = new GreenMail(new ServerSetup[] {
				new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		JFrame frame = new JFrame();
		try {
			greenMail.start();
			// This is the login EMail uses below through setMailUser, and the mailbox
			// erp@localhost receives into.
			greenMail.setUser("erp@localhost", "erp", "secret");
			// the progress bar of send and receive opens on the desktop
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			frame.setSize(640, 480);
			frame.setVisible(true);

			EMail out = new EMail();
			out.setHost("127.0.0.1");
			out.setMailFrom("erp@localhost");
			out.setMailUser("erp", "secret");
			// Two recipients are separated by ';'. The body is an Object[] of the text, then the
			// attachment.
			out.addMail("erp@localhost;b@localhost", "报表上报数据(元表):2026-01", new Object[] { "正文",
					new EMail.MailAttachment("ReportData0_2026_01", "data".getBytes(StandardCharsets.UTF_8)) });
			out.send();
			// one copy for each address of the ';'-separated list
			assertEquals(2, greenMail.getReceivedMessages().length);

			EMail in = new EMail();
			in.setHost("127.0.0.1");
			in.setMailUser("erp", "secret");
			// mail[0] holds the sender, mail[1] the subject and mail[2] the parts in the order
			// they were sent.
			Object[] mail = in.pop3Receive(null, new String[] { "报表上报数据(元表):2026-01*" }, true);
			assertNotNull(mail);
			assertEquals(4, mail.length);
			assertTrue(((String) mail[0]).contains("erp@localhost"));
			assertEquals("报表上报数据(元表):2026-01", mail[1]);
			Object[] parts = (Object[]) mail[2];
			assertEquals("正文", parts[0]);
			MimeBodyPart attachment = (MimeBodyPart) parts[1];
			assertEquals("ReportData0_2026_01", attachment.getFileName());
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			try (InputStream is = attachment.getInputStream()) {
				is.transferTo(data);
			}
			assertEquals("data", data.toString(StandardCharsets.UTF_8));
			// received with server_delete: the server's inbox is empty afterwards
			assertNull(in.pop3Receive(null, true));
		} finally {
			frame.dispose();
			// deskPanel is static. It is reset so later tests do not paint on this closed frame.
			MainFrame.deskPanel = null;
			// This is in finally so the ports are released even when an assertion fails.
			greenMail.stop();
		}
	}
}
