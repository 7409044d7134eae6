package talbevex.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 本系统查询定义 (QueryManager.doQueryManagerStock): the grid lists only the queries of the system
 * logged in (07) and those shared by all systems.
 */
class DoQueryManagerStockTest {

	@Test
	void onlyThisSystemsQueriesAreListed() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("doquerymanagerstocktest").hiddenDesk().user(7, "admin", "系统管理员")) {
			// One query of another system (2) and one with sysid 0, so both sides of the system
			// filter are checked.
			ScriptAccountSet.update(set.conn, "insert into q_querydef(queryid,sysid,queryname,querytable) values(?,?,?,?)", 5, 2, "凭证查询", "hvoucher");
			ScriptAccountSet.update(set.conn, "insert into q_querydef(queryid,sysid,queryname,querytable) values(?,?,?,?)", 6, 0, "客户查询", "ccode");
			// the entry 本系统查询定义's method string, run as the function tree runs it
			Utilities.invokeJavaX(JDBC.sqlSelectString(set.conn, "select method from menudef where menuid='070408'"), null);
			// 1 and 2 are shipped. 5 belongs to system 2 and is left out. 6 has sysid 0 and is
			// listed beside this system's queries.
			assertEquals("1,2,6", DoQueryManagerTest.column(DoQueryManagerTest.grid("查询内容定义").getDataSet(), "queryid"));
		}
	}
}
