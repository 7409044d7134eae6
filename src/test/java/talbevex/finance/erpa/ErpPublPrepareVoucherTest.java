package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * ErpPubl.prepareVoucher without a voucher number takes the first free number of the year, month
 * and type and inserts the voucher head under the lock of that voucher series, kept by the simple
 * server (played here by a loopback HTTP server), so two clients cannot take the same number.
 */
public class ErpPublPrepareVoucherTest {

	@Test
	void newVoucherHeadInsertedUnderTheSeriesLock() throws Exception {
		String url = "jdbc:h2:mem:erpprepvou;MODE=MSSQLServer;NON_KEYWORDS=YEAR,MONTH,DAY,VALUE,KEY;"
				+ "OLD_INFORMATION_SCHEMA=TRUE;DATABASE_TO_LOWER=TRUE?user=sa";
		// each request with the number of voucher heads at the time it arrived
		List<byte[]> requests = new ArrayList<>();
		List<Integer> heads = new ArrayList<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/h9soft/servlet/h9soft.servlet.SimpleServerServlet", exchange -> {
			requests.add(exchange.getRequestBody().readAllBytes());
			try {
				heads.add(JDBC.sqlSelectInt("select count(*) from hvoucher"));
			} catch (Exception e) {
				heads.add(-1);
			}
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		String oldUrl = System.getProperty("HttpUrl");
		System.setProperty("HttpUrl", "http://127.0.0.1:" + server.getAddress().getPort());
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpprepvou").accounting(1, "admin").onClose(() -> {
			if (oldUrl == null)
				System.clearProperty("HttpUrl");
			else
				System.setProperty("HttpUrl", oldUrl);
			server.stop(0);
		})) {
			ScriptAccountSet.cashAndSales(set.conn);
			// the program's connection, opened by its URL as at login
			Connection conn = JDBC.getConnection(url);
			JDBC.defaultJdbcConnection = conn;
			int vno;
			try {
				Hashtable fields = new Hashtable();
				fields.put("year", 2026);
				fields.put("month", 1);
				fields.put("vtype", 1);
				fields.put("ino", 1);
				fields.put("vdate", Timestamp.valueOf("2026-01-10 00:00:00"));
				fields.put("expl", "销售收现");
				fields.put("acode", "1001");
				fields.put("vdc", 1);
				fields.put("rmb", new BigDecimal("100.00"));
				vno = ErpPubl.prepareVoucher(fields, null, -1);
			} finally {
				JDBC.defaultJdbcConnection = set.conn;
				JDBC.closeConnection(url);
			}

			assertEquals(1, vno);
			assertEquals(1, JDBC.sqlSelectInt(set.conn, "select count(*) from ivoucher where vno=1"));
			assertEquals(2, requests.size());
			DataInputStream lock = new DataInputStream(new ByteArrayInputStream(requests.get(0)));
			assertEquals(6, lock.readByte());
			assertEquals(1, lock.readByte());
			assertTrue(lock.readUTF().endsWith("[V-26-1-1]"));
			DataInputStream unlock = new DataInputStream(new ByteArrayInputStream(requests.get(1)));
			assertEquals(6, unlock.readByte());
			assertEquals(2, unlock.readByte());
			assertTrue(unlock.readUTF().endsWith("[V-26-1-1]"));
			// the head is inserted while the lock is held
			assertEquals(List.of(0, 1), heads);
		}
	}
}
