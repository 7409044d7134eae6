package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Auxiliary tables (ErpExrApp.createReportData, menu 生成数据): a table defined on template 701 with a
 * money column and a formula gets one row per department of its key SQL.
 */
class ErpExrCreateReportDataTest {

	@Test
	void generatesOneRowPerDepartment() throws Exception {
		// the desktop the progress bar opens on
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrtest").desk()) {
			Connection conn = set.conn;
			// the definition: name, key SQL (one row per department), a user column and its formula
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,100,'amount','金额',-10,0,0,0)");
			JDBC.executeSqlUpdate(conn, "insert into constbldef(tblid,tblname,tsql,flag) values(701,'bcode','{select bcode from bcode}',0)");
			PreparedStatement ps = conn.prepareStatement("insert into defs(sysid,deftype,defname,deftext) values(7,2,?,?)");
			ps.setString(1, "部门费用");
			// The formula sets the column shown as 金额 to 100 in each row.
			ps.setString(2, "金额=100\n");
			ps.executeUpdate();

			// the column as 更新表结构 (ErpExrApp.modifyTableColumn) adds it; that job asks for confirmation
			JDBC.executeSqlUpdate(conn, "alter table sncons_01 add amount decimal(19,4)");
			// createReportData runs under the current config of work space 01. None is left on
			// close.
			set.workSpace();
			ErpExrApp.createReportData(conn, "", 2026, 1, new int[] { 701 }, false);

			Object[][] rows = JDBC.sqlSelect3(conn, "select bcode,amount from sncons_01 where year=2026 and month=1 order by bcode");
			// One row for each department, as the key SQL selects every bcode.
			assertEquals(JDBC.sqlSelectInt(conn, "select count(*) from bcode"), rows.length);
			assertEquals("01", rows[0][0].toString().trim());
			// compareTo ignores the scale of decimal(19,4), under which 100 reads back as
			// 100.0000.
			assertEquals(0, new BigDecimal("100").compareTo((BigDecimal) rows[0][1]));
		}
	}
}
