package talbevex.finance.erpdata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.MainFrame;

/**
 * 公告接收 (BulletinManager.incept from its function tree entry): a person who is not the
 * administrator sees the published notices that are still valid and sent to his department; the one he
 * views is marked read.
 */
class BulletinInceptTest {

	@Test
	void inboxShowsValidNoticesOfTheOperatorsDepartment() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("bulletinincepttest").desk().database()) {
			Connection conn = set.conn;
			ScriptAccountSet.update(conn, "insert into bcode(bcode,bname,wcode) values(?,?,?)", "31", "财务部", "w1");
			ScriptAccountSet.update(conn, "insert into bcode(bcode,bname,wcode) values(?,?,?)", "32", "销售部", "w2");
			// One day is 24 * 3600 * 1000 = 86,400,000 ms. Notices below run from ten days back to
			// ten days ahead.
			long day = 24L * 3600 * 1000;
			Timestamp future = new Timestamp(System.currentTimeMillis() + 10 * day);
			Timestamp past = new Timestamp(System.currentTimeMillis() - 10 * day);
			String insert = "insert into bulletin(idx,title,theme,postbcode,receiptbcode,s_tatus,btype,flags,postdate,validdate,contenttext)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?)";
			// Notices 1 and 4 are valid and sent to 31. Notice 2 goes to 32, and notice 3 has
			// already passed its validdate.
			ScriptAccountSet.update(conn, insert, 1, "月末结账", "通知", "32", "31", "已发", 1, 0, past, future, "25日前交单据");
			ScriptAccountSet.update(conn, insert, 2, "销售例会", "通知", "31", "32", "已发", 1, 0, past, future, "周一开会");
			ScriptAccountSet.update(conn, insert, 3, "旧通知", "通知", "32", "31", "已发", 1, 0, past, past, "已过期");
			ScriptAccountSet.update(conn, insert, 4, "盘点", "通知", "32", "31", "已发", 1, 0, past, future, "月底盘点");
			ErpdataConfig cfg = new ErpdataConfig();
			cfg.idSystem = 1;
			cfg.curWCode = "w1";
			// The operator is in department 31 with wcode w1, matching the bcode row inserted
			// above.
			cfg.curUserCode = "31";
			cfg.idWorkSpace = "01";
			set.config(cfg);

			// the entry's method string, run as the function tree runs it
			String method = JDBC.sqlSelectString("select method from menudef where menuid='010139'");
			Utilities.invokeJavaX(method, null);

			JInternalFrame f = null;
			for (JInternalFrame x : MainFrame.deskPanel.getAllFrames())
				if ("公告接收".equals(x.getTitle()))
					f = x;
			BulletinManager.InceptTable table = ScriptAccountSet.find(f.getContentPane(), BulletinManager.InceptTable.class);
			assertNotNull(table);
			DataSet ds = table.getDataSet();
			// Only notices 1 and 4 remain, in that order.
			assertEquals(2, ds.getRowCount());
			ds.first();
			assertEquals("月末结账", ds.getString("title"));
			// a notice viewed for a second is marked read, and saved when the reader goes on
			Thread.sleep(1500);
			// Moving on saves the notice just read: its flags become 1 and recivedate is filled.
			table.goNext();
			assertEquals(1, JDBC.sqlSelectInt(conn, "select flags from bulletin where idx=1"));
			assertEquals(1, JDBC.sqlSelectInt(conn, "select count(*) from bulletin where idx=1 and recivedate is not null"));
			f.dispose();
		}
	}
}
