/*
 * Checks that synLoadFromJdbc loads code/name pairs from an H2 query and then calls the registered
 * load listener. After that call, names can be looked up by their code.
 */
package melrarix.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * A background load of a CodeNameSortedArray calls its load listeners when it has ended.
 */
public class CodeNameSortedArrayTest {

	@Test
	void backgroundLoadCallsListener() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:codenamesorted;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE")) {
			try (Statement st = con.createStatement()) {
				st.execute("create table unit(code varchar(10), name varchar(20))");
				st.execute("insert into unit values('01','box'),('02','crate')");
			}
			CodeNameSortedArray map = new CodeNameSortedArray();
			CountDownLatch loaded = new CountDownLatch(1);
			// The listener is registered before the load starts, so it is in place when the load
			// ends.
			map.addCodeNameMapLoadListener(loaded::countDown);
			map.synLoadFromJdbc(con, "select code,name from unit order by code");

			// await returns false if ten seconds pass without the call, which fails the test
			// instead of hanging it.
			assertTrue(loaded.await(10, TimeUnit.SECONDS));
			assertEquals("crate", map.getNameByCode("02"));
		}
	}
}
