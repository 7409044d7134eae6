package brinonix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.awt.GraphicsEnvironment;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;

import org.junit.jupiter.api.Test;

import melrarix.util.Utilities;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;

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

	@Test
	void staleLockIsReleasedAfterTheLockTableWasEmptyOnce() throws Exception {
		// MServer is a JApplet, which needs a display
		assumeFalse(GraphicsEnvironment.isHeadless());
		MServer server = new MServer();
		MServer.m_Server = server;
		server.defaultActID = "T";
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = free.getLocalPort();
		}
		server.lsSocketThread = new ListenCSocketThread(port);
		try {
			assertEquals("lockDB:1", lockDB(port, "a", 1, 60));
			// the last lock goes: the unlock thread pauses until the next lock
			assertEquals("lockDB:1", lockDB(port, "a", 0, 0));
			for (int i = 0; i < 200 && server.unlockThread.getState() != Thread.State.WAITING; i++)
				Thread.sleep(50);
			assertEquals(Thread.State.WAITING, server.unlockThread.getState());
			// a client locks b for one second and never unlocks it
			assertEquals("lockDB:1", lockDB(port, "b", 1, 1));
			String again = lockDB(port, "b", 1, 60);
			for (int i = 0; i < 30 && again.equals("lockDB:0"); i++) {
				Thread.sleep(500);
				again = lockDB(port, "b", 1, 60);
			}
			assertEquals("lockDB:1", again);
			AutoUnlockThread unlock = server.unlockThread;
			// the server's exit stops the running unlock thread
			assertTimeoutPreemptively(Duration.ofSeconds(5), () -> unlock.stopRun());
		} finally {
			server.lsSocketThread.stopRun();
			server.lsSocketThread.closeSocket();
			MServer.m_Server = null;
		}
	}

	@Test
	void noticeClientConnectsAgainWhenTheServerDropsIt() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless());
		ServerSocket server;
		try {
			// ClientTaskThread always connects to port 8080
			server = new ServerSocket(8080, 5, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			server = null;
		}
		assumeTrue(server != null, "port 8080 is in use");
		String oldAddress = ErpdataConfig.IPAdress;
		ErpdataConfig oldConfig = ErpdataConfig.currentConfig;
		JLabel oldImg = MainFrame.imgP;
		try {
			server.setSoTimeout(10000);
			ErpdataConfig.IPAdress = "127.0.0.1";
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.curUserCode = "02";
			ErpdataConfig.currentConfig = cfg;
			MainFrame.imgP = new JLabel();
			DefaultListModel model = new DefaultListModel();
			new ClientTaskThread(new JList(model));
			// the server sends one notice and drops the client, as ending the tasks does
			sendAndClose(server.accept(), "放假通知");
			sendAndClose(server.accept(), "开会通知");
			for (int i = 0; i < 100 && model.getSize() < 2; i++)
				Thread.sleep(50);
			assertEquals(2, model.getSize());
			assertEquals("开会通知", model.getElementAt(1));
		} finally {
			server.close();
			ErpdataConfig.IPAdress = oldAddress;
			ErpdataConfig.currentConfig = oldConfig;
			MainFrame.imgP = oldImg;
		}
	}

	@Test
	void reqTaskCallsOnlyTheProceduresNamedInSystasks() throws Exception {
		// MServer is a JApplet, which needs a display
		assumeFalse(GraphicsEnvironment.isHeadless());
		Connection con = reqTaskDatabase("mserverreqtask");
		MServer server = reqTaskServer("mserverreqtask");
		ErpdataConfig oldConfig = ErpdataConfig.currentConfig;
		ErpdataConfig.currentConfig = new ErpdataConfig();
		int port = server.portID;
		try {
			assertEquals("张三", reqTask(port, "brinonix.MServerBulletinTest.userName", "张三"));
			// a public method that no task names is not called
			assertEquals("reqTask:error没有找到方法:workSpace", reqTask(port, "brinonix.MServerBulletinTest.workSpace", "张三"));
		} finally {
			server.lsSocketThread.stopRun();
			server.lsSocketThread.closeSocket();
			con.close();
			ErpdataConfig.currentConfig = oldConfig;
			MServer.m_Server = null;
		}
	}

	@Test
	void reqTasksOfTwoClientsAtOnceRunForTheirOwnUser() throws Exception {
		// MServer is a JApplet, which needs a display
		assumeFalse(GraphicsEnvironment.isHeadless());
		Connection con = reqTaskDatabase("mserverreqtask2");
		MServer server = reqTaskServer("mserverreqtask2");
		ErpdataConfig oldConfig = ErpdataConfig.currentConfig;
		ErpdataConfig.currentConfig = new ErpdataConfig();
		int port = server.portID;
		holding = new CountDownLatch(1);
		release = new CountDownLatch(1);
		ExecutorService clients = Executors.newFixedThreadPool(3);
		try {
			// a long task keeps the server busy
			Future<String> held = clients.submit(() -> reqTask(port, "brinonix.MServerBulletinTest.hold", "王五"));
			assertTrue(holding.await(10, TimeUnit.SECONDS));
			Future<String> first = clients.submit(() -> reqTask(port, "brinonix.MServerBulletinTest.userName", "张三"));
			Future<String> second = clients.submit(() -> reqTask(port, "brinonix.MServerBulletinTest.userName", "李四"));
			// both requests have been read and wait for the server
			for (int i = 0; i < 200 && waitingForMServer() < 2; i++)
				Thread.sleep(50);
			assertEquals(2, waitingForMServer());
			release.countDown();
			assertEquals("王五", held.get(10, TimeUnit.SECONDS));
			assertEquals("张三", first.get(10, TimeUnit.SECONDS));
			assertEquals("李四", second.get(10, TimeUnit.SECONDS));
		} finally {
			release.countDown();
			clients.shutdownNow();
			server.lsSocketThread.stopRun();
			server.lsSocketThread.closeSocket();
			con.close();
			ErpdataConfig.currentConfig = oldConfig;
			MServer.m_Server = null;
		}
	}

	/** a database with the systasks rows that clients may ask for by reqTask */
	private static Connection reqTaskDatabase(String name) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", "sa", "");
		Statement st = con.createStatement();
		st.execute("create table systasks(taskname varchar(30) not null primary key, taskproc varchar(128) not null,"
				+ " gaptime smallint, flag smallint, wtimestr varchar(16))");
		st.execute("insert into systasks(taskname,taskproc,gaptime,flag) values('操作员','brinonix.MServerBulletinTest.userName',60,0)");
		st.execute("insert into systasks(taskname,taskproc,gaptime,flag) values('长任务','brinonix.MServerBulletinTest.hold',60,0)");
		return con;
	}

	/** a server on a free port whose default account is that database */
	private static MServer reqTaskServer(String name) throws Exception {
		MServer server = new MServer();
		MServer.m_Server = server;
		server.defaultActID = "T";
		server.dbinfoHash.put("T", new String[] { "org.h2.Driver", "jdbc:h2:mem:" + name + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1",
				"sa", "", MServer.sqlserverType, null, null, null });
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			server.portID = free.getLocalPort();
		}
		server.lsSocketThread = new ListenCSocketThread(server.portID);
		return server;
	}

	/** threads that wait to enter a call of the server */
	private static int waitingForMServer() {
		int n = 0;
		for (ThreadInfo t : ManagementFactory.getThreadMXBean().dumpAllThreads(true, false))
			if (t.getThreadState() == Thread.State.BLOCKED && t.getLockInfo() != null
					&& t.getLockInfo().getIdentityHashCode() == System.identityHashCode(MServer.class))
				n++;
		return n;
	}

	private static volatile CountDownLatch holding, release;

	/** a systasks procedure that runs until the test lets it end */
	public static String hold(Connection con) throws InterruptedException {
		holding.countDown();
		release.await(10, TimeUnit.SECONDS);
		return ErpdataConfig.currentConfig.userName;
	}

	/** the systasks procedure a client asks for: the user the server runs it for */
	public static String userName(Connection con) {
		return ErpdataConfig.currentConfig.userName;
	}

	/** a procedure with the same form that systasks does not name */
	public static String workSpace(Connection con) {
		return ErpdataConfig.currentConfig.idWorkSpace;
	}

	/** one reqTask of the function service for user on the default account: the value, or the error reply */
	private static String reqTask(int port, String proc, String user) throws Exception {
		try (Socket sock = new Socket("127.0.0.1", port)) {
			sock.setSoTimeout(10000);
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			out.write("function".getBytes());
			out.writeUTF("reqTask");
			out.writeUTF("null");
			out.writeInt(0);
			out.writeUTF(proc);
			out.writeInt(0);
			// idSystem, user, work space, password, user code, worker code, bcode and vtype limits
			out.writeUTF("7," + user + ",01,123," + user + "," + user + ",01,0");
			out.flush();
			DataInputStream in = new DataInputStream(sock.getInputStream());
			String reply = in.readUTF();
			if (!reply.equals("reqTask:ok"))
				return reply;
			assertEquals(1, in.readInt());
			return String.valueOf(Utilities.readDataObject(in));
		}
	}

	private static void sendAndClose(Socket sock, String notice) throws Exception {
		try {
			sock.setSoTimeout(10000);
			DataInputStream in = new DataInputStream(sock.getInputStream());
			byte[] service = new byte[8];
			in.readFully(service);
			assertEquals("bulletin", new String(service));
			assertEquals("02", in.readLine());
			new DataOutputStream(sock.getOutputStream()).writeUTF(notice);
		} finally {
			sock.close();
		}
	}

	/** one lockDB request of the function service: set 1 locks, 0 unlocks, for seconds */
	private static String lockDB(int port, String table, int set, int seconds) throws Exception {
		try (Socket sock = new Socket("127.0.0.1", port)) {
			sock.setSoTimeout(10000);
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			out.write("function".getBytes());
			out.writeUTF("lockDB");
			out.writeUTF("null");
			out.writeUTF(table);
			out.writeInt(set);
			out.writeInt(seconds);
			out.flush();
			return new DataInputStream(sock.getInputStream()).readUTF();
		}
	}
}
