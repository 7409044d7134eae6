package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 重设编码长度 on an account set built from the scripts (account levels 4-2-2): each account's
 * level is set from the length of its code; a code of no level's length keeps its level.
 */
public class ErpAppResetCodeLenTest {

	@Test
	void levelsFollowCodeLengths() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpresetcodelen").accounting(1, "admin").desk()) {
			update(set.conn, "insert into acode(acode,aname,type,dc,levl) values('1001','现金',1,1,3),"
					+ "('100101','人民币',1,1,1),('10010101','零用',1,1,1),('10010','错码',1,1,1)");

			ErpApp.resetCodeLen();

			// Levels 4-2-2 give code lengths 4, 6 and 8, so 1001 becomes 1 (from 3), 100101
			// becomes 2 and 10010101 becomes 3; 10010, of length 5, keeps 1.
			assertEquals("1001:1,10010:1,100101:2,10010101:3", JDBC.sqlSelectString(
					"select group_concat(acode||':'||levl order by acode) from acode"));
		}
	}
}
