package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 预警提示 (ErpBulletin$prealarmDlg): an enabled alarm whose trigger and receiver condition hold shows
 * its text; an alarm whose trigger is false does not.
 */
class ErpBulletinTest {

	@Test
	void triggeredAlarmIsListed() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("trdbulletin").desk()) {
			Connection conn = set.conn;
			// as 预警定义 saves them: alarm 1 with 启用 and 有关领导 ticked (flags 1|2), alarm 2 启用
			JDBC.executeSqlUpdate(conn, "insert into prealarmdef(alarmidx,alarmname,flags,trigcond,alarmtext) values(1,'LC',3,'1==1','\"LC001 expires soon\"'),(2,'late',1,'1==2','\"never\"')");
			JDBC.executeSqlUpdate(conn, "insert into prealarmto(alarmidx,tag,idx,bcode,alarmcond) values(1,1,1,'admin','1==1'),(2,1,1,'admin','1==1')");

			// showDialog must run first: the dialog checked below is the instance it leaves in
			// bulletinmsg.
			ErpBulletin.prealarmDlg.showDialog();
			ErpBulletin.prealarmDlg dlg = ErpBulletin.prealarmDlg.bulletinmsg;
			// Calls the elapsed handler directly, so the list fills without waiting for it to
			// fire.
			dlg.timeElapsed(null);
			// Only alarm 1 is listed: alarm 2's receiver condition holds, but its trigger 1==2 is
			// false. The shown text drops alarmtext's outer quotes.
			assertEquals(1, dlg.model.getSize());
			assertEquals("LC001 expires soon", dlg.model.getElementAt(0));
		}
	}
}
