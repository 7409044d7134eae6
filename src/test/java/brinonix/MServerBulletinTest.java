package brinonix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;

/**
 * The bulletin service over loopback: a client registers as ClientTaskThread does, the 发布公告 task
 * reads the notice from the bulletin table and the server pushes it to that client.
 */
class MServerBulletinTest {

	@Test
	void noticeIsPushedToRegisteredClient() throws Exception {
		// MServer is a JApplet, which needs a display
		assumeFalse(GraphicsEnvironment.isHeadless());
		String url = "jdbc:h2:mem:mserverbulletin;MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;DB_CLOSE_DELAY=-1";
		Connection con = DriverManager.getConnection(url, "sa", "");
		Statement st = con.createStatement();
		st.execute("create table bcode(bcode varchar(20) primary key, bname varchar(60))");
		st.execute("create table bulletin(idx integer primary key, title varchar(100), theme varchar(60),"
				+ " postbcode varchar(20), receiptbcode varchar(20), btype smallint, flags smallint,"
				+ " postdate timestamp, validdate timestamp, contenttext varchar(1000))");
		st.execute("insert into bcode values('01','办公室')");
		st.execute("insert into bcode values('02','销售部')");
		PreparedStatement ps = con.prepareStatement("insert into bulletin values(1,'放假通知',null,'01','02',1,0,?,?,'元旦放假三天')");
		long now = System.currentTimeMillis();
		ps.setTimestamp(1, new Timestamp(now));
		ps.setTimestamp(2, new Timestamp(now + 7L * 24 * 3600 * 1000));
		ps.executeUpdate();

		MServer server = new MServer();
		MServer.m_Server = server;
		server.defaultActID = "T";
		server.dbinfoHash.put("T", new String[] { "org.h2.Driver", url, "sa", "", MServer.sqlserverType, null, null, null });
		MServer.staticcon = con;
		server.msgSender = new ServerMsgSender();
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server.lsSocketThread = new ListenCSocketThread(port);
		TaskThread task = null;
		Socket sock = new Socket("127.0.0.1", port);
		try {
			sock.setSoTimeout(10000);
			// the registration of ClientTaskThread: service name, then the client's code and a newline
			sock.getOutputStream().write("bulletin02\n".getBytes());
			for (int i = 0; i < 100 && server.msgSender.getSocketCount() == 0; i++)
				Thread.sleep(50);
			assertEquals(1, server.msgSender.getSocketCount());
			// the scheduler's probe for dropped clients must not upset the client's readUTF
			server.msgSender.closeInterruptedSocket();

			task = new TaskThread(MServer.taskStart, "发布公告程序", "发布公告", null, 60, -1);
			DataInputStream in = new DataInputStream(sock.getInputStream());
			assertEquals("", in.readUTF());
			String msg = in.readUTF();
			assertTrue(msg.startsWith("放假通知   发件人：办公室\\n元旦放假三天\\n\\n发件人： 办公室    发件时间： "), msg);
			assertTrue(msg.endsWith("\r\n"), msg);
		} finally {
			if (task != null)
				task.stopRun();
			server.lsSocketThread.stopRun();
			server.lsSocketThread.closeSocket();
			sock.close();
			con.close();
			MServer.staticcon = null;
			MServer.m_Server = null;
		}
	}
}
