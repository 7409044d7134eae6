/*
 * Starts a local GreenMail server with SMTP and POP3 on free ports and points the JDBC default
 * connection and a fresh desktop at the test account set. The R1 data of unit 01 is written to a
 * byte stream by writeReportTo and the table is emptied. The bytes are then sent as an attachment
 * and received back by subject, and readReportFromEMail must restore both values. Each shared
 * static changed here is restored in finally.
 */
package talbevex.finance.erpr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.sql.Connection;
import java.util.Properties;

import javax.mail.Session;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import melrarix.net.EMail;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Report exchange by e-mail (menus EMail上报 / 接收EMail报表) without their dialogs: the report data
 * written by writeReportTo goes out as the attachment writeReportToEMail builds, comes back from
 * GreenMail through EMail.pop3Receive and readReportFromEMail stores it again.
 */
class ErpReportEMailTest {

	/**
	 * Binding port 0 lets the system pick a free port, which is read and then released when the
	 * socket closes.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	void reportDataGoesThroughMail() throws Exception {
		int smtpPort = freePort(), pop3Port = freePort();
		// EMail names only the host: the test server's ports go into the default session
		Properties props = Session.getDefaultInstance(new Properties(), null).getProperties();
		props.put("mail.smtp.port", String.valueOf(smtpPort));
		props.put("mail.pop3.port", String.valueOf(pop3Port));
		GreenMail greenMail = new GreenMail(new ServerSetup[] {
				new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		Connection conn = ScriptAccountSet.create("erprmail");
		Connection saved = JDBC.defaultJdbcConnection;
		// Swapped to the test database for the calls below and put back in finally.
		JDBC.defaultJdbcConnection = conn;
		// the desktop the progress bars open on
		MainFrame.deskPanel = new JMDIDesktopPane();
		JFrame frame = new JFrame();
		frame.setContentPane(MainFrame.deskPanel);
		frame.setSize(640, 480);
		frame.setVisible(true);
		try {
			greenMail.start();
			// This address, login and password match the ones the EMail objects below use to send
			// and receive.
			greenMail.setUser("erp@localhost", "erp", "secret");
			JDBC.executeSqlUpdate(conn, "insert into rptdata(year,month,day,corp,rptid,rptrowid,rptcolid,data)"
					+ " values(2026,1,0,'01','R1',1,1,100.5),(2026,1,0,'01','R1',2,1,200.25)");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ErpReportApp.writeReportTo(os, 2026, 1, 0, 0, "01", "R1");
			// Emptying the table makes the rows checked at the end come only from the mail.
			JDBC.executeSqlUpdate(conn, "delete from rptdata");

			EMail out = new EMail();
			out.setHost("127.0.0.1");
			out.setMailFrom("erp@localhost");
			out.setMailUser("erp", "secret");
			out.addMail("erp@localhost", "报表上报数据(元表):2026-01-00", new Object[] { "报表上报数据",
					new EMail.MailAttachment("ReportData0_2026_01_00", os.toByteArray()) });
			out.send();

			EMail in = new EMail();
			in.setHost("127.0.0.1");
			in.setMailUser("erp", "secret");
			// The subject pattern ends in *, so the subject sent above matches with anything after
			// it.
			Object[] mail = in.pop3Receive(null, new String[] { "报表上报数据(元表):2026-01-00*" }, true);
			assertNotNull(mail);
			ErpReportApp.readReportFromEMail(mail[2], 2026, 1, 0, 0);

			Object[][] data = JDBC.sqlSelect3(conn,
					"select rptrowid,data from rptdata where rptid='R1' and corp='01' and year=2026 and month=1 order by rptrowid");
			assertEquals(2, data.length);
			// compareTo ignores scale, so a value read back as 100.50 still equals 100.5.
			assertEquals(0, new BigDecimal("100.5").compareTo((BigDecimal) data[0][1]));
			assertEquals(0, new BigDecimal("200.25").compareTo((BigDecimal) data[1][1]));
		} finally {
			JDBC.defaultJdbcConnection = saved;
			MainFrame.deskPanel = null;
			frame.dispose();
			conn.close();
			greenMail.stop();
		}
	}
}
