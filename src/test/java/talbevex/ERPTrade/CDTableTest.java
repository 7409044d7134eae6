package talbevex.ERPTrade;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.sql.dataset.Database;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 到款(按日期) (CDTable.ErpDDWindow#7330): the date dialog's range (today, as proposed) selects the
 * received payments listed by window 7330.
 */
class CDTableTest {

	@Test
	void paymentsOfTheDateRangeAreListed() throws Exception {
		Connection conn = ScriptAccountSet.create("trdcdtable");
		Connection old = JDBC.defaultJdbcConnection;
		Database oldDatabase = ErpdataConfig.database;
		JMDIDesktopPane oldDesk = MainFrame.deskPanel;
		JFrame frame = new JFrame();
		try {
			JDBC.defaultJdbcConnection = conn;
			ErpdataConfig.database = new Database(conn);
			MainFrame.deskPanel = new JMDIDesktopPane();
			frame.getContentPane().add(MainFrame.deskPanel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
			JDBC.executeSqlUpdate(conn, "insert into t_gatheringpay(tag,paycode,ptype,edate,payrmb) values('1','DK01','1','" + today + "',7000),('2','DK00','1','2000-01-01',100),('3','FK01','2','" + today + "',500)");

			// answer the modal date dialog with 确定
			Thread answer = new Thread(() -> {
				for (int i = 0; i < 100; i++) {
					for (Window w : Window.getWindows())
						if (w instanceof JDialog && w.isShowing() && "日期".equals(((JDialog) w).getTitle())) {
							JButton ok = findButton(w, "确定");
							SwingUtilities.invokeLater(ok::doClick);
							return;
						}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						return;
					}
				}
			});
			answer.start();
			CDTable.ErpDDWindow("7330");
			answer.join();

			CDTable table = find(MainFrame.deskPanel);
			assertEquals(1, table.getDataSet().getRowCount());
			assertEquals("DK01", table.getDataSet().getString("paycode"));
		} finally {
			JDBC.defaultJdbcConnection = old;
			ErpdataConfig.database = oldDatabase;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static JButton findButton(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			if (child instanceof Container) {
				JButton found = findButton((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static CDTable find(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof CDTable)
				return (CDTable) child;
			if (child instanceof Container) {
				CDTable found = find((Container) child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
