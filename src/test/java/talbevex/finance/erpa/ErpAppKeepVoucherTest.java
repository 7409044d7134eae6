/*
 * Sets up a month-0 monthlogb row, two checked January vouchers and one February header, then runs
 * 记帐 for each month through keep. keep starts the command on a worker thread and answers the range
 * dialog. It then polls the visible dialogs until the thread ends, recording their labels and
 * pressing 是 or closing them. The recorded texts, ivoucher and balance show what was posted.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 记帐 (ErpApp.keepVoucher) through its dialog on an account set built from the scripts: the two
 * checked vouchers of January are posted after the first-use question, then February is refused
 * while January is not closed.
 */
public class ErpAppKeepVoucherTest {

	/** answers the voucher dialog with that month, then notes the messages that follow, answering 是 to a question */
	static void keep(String month, List<String> messages) throws Exception {
		Thread t = ScriptAccountSet.start(ErpApp::keepVoucher);
		ScriptAccountSet.answer(d -> {
			ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
			p.tfYearMonthDay[0].setText("2026");
			p.tfYearMonthDay[1].setText(month);
			p.tfVouNo2.setText("2");
			ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
		});
		// Polls at most 100 times, 100 ms apart (about ten seconds), while the job is alive. Each
		// pass handles whatever dialogs are showing, so the number and order of messages need not
		// be known in advance.
		for (int i = 0; i < 100 && t.isAlive(); i++) {
			Thread.sleep(100);
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JDialog && w.isShowing()) {
					// Labels are read and buttons clicked on the event thread through
					// invokeAndWait, so the next pass sees the dialog's state after the click.
					javax.swing.SwingUtilities.invokeAndWait(() -> {
						for (JLabel l : ScriptAccountSet.collectAll(((JDialog) w).getContentPane(), JLabel.class))
							if (l.getText() != null && l.getText().length() > 0)
								messages.add(l.getText());
						javax.swing.AbstractButton yes = ScriptAccountSet.find(((JDialog) w).getContentPane(), "是");
						if (yes != null)
							yes.doClick();
						else
							w.dispose();
					});
				}
		}
		t.join(10000);
	}

	@Test
	void checkedVouchersPosted() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpappkeep").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			Connection conn = set.conn;
			ScriptAccountSet.cashAndSales(conn);
			// A 2026 month-0 row with flags 3, settled by admin, is present before January is
			// posted.
			update(conn, "insert into monthlogb(year,month,bcode,flags,settle) values(?,?,?,?,?)", 2026, 0, " ", 3, "admin");
			ScriptAccountSet.cashSale(conn, 2026, 1, Timestamp.valueOf("2026-01-10 00:00:00"));
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) select year,month,vtype,2,vdate,vprepare,vcheck from hvoucher");
			update(conn, "insert into ivoucher(year,month,vtype,vno,ino,vdate,expl,acode,vdc,rmb)"
					+ " select year,month,vtype,2,ino,vdate,expl,acode,vdc,rmb*2 from ivoucher");
			update(conn, "insert into hvoucher(year,month,vtype,vno,vdate,vprepare,vcheck) values(2026,2,1,1,?,'admin','admin')",
					Timestamp.valueOf("2026-02-03 00:00:00"));
			Class.forName(ErpApp.class.getName()); // its class set-up (onLoginOk) first

			List<String> messages = new ArrayList<>();
			keep("1", messages);
			assertEquals("[本月前未记过帐，, 是否是本月第一次使用系统？]", messages.toString());
			// All four items, those of voucher 1 and its copy, end up kept. Balance for January
			// holds 1001 on the debit side and 6001 on the credit side.
			assertEquals(4, JDBC.sqlSelectInt("select count(*) from ivoucher where kept=1"));
			assertEquals("[[1001, 300.00, 300.00, null], [6001, 300.00, null, 300.00]]", ErpAppSetupTest.rows(
					"select acode,rmbbalance,rmbdebit,rmbcredit from balance where year=2026 and month=1 order by acode"));

			messages.clear();
			keep("2", messages);
			assertEquals("[2026年1月份尚未结帐，不能记本月帐！]", messages.toString());
			// February leaves no balance rows, and the only message names January as not yet
			// closed.
			assertEquals(0, JDBC.sqlSelectInt("select count(*) from balance where year=2026 and month=2"));
		}
	}
}
