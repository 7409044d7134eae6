package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 月初始化 (FixedAssetsApp.monthInit) after a posted month: the cards in use are carried into the
 * month entered, with this month's workload (录工作量) cleared, and the month is opened.
 */
class FAMonthInitTest {

	@Test
	void postedMonthIsCarriedIntoTheNext() throws Exception {
		Connection conn = ScriptAccountSet.create("famonthinittest");
		Connection saved = JDBC.defaultJdbcConnection;
		JDBC.defaultJdbcConnection = conn;
		// the progress bar of the copy opens on the desktop
		JMDIDesktopPane oldDesk = MainFrame.deskPanel;
		JFrame frame = new JFrame();
		MainFrame.deskPanel = new JMDIDesktopPane();
		frame.getContentPane().add(MainFrame.deskPanel);
		frame.setSize(800, 600);
		frame.setVisible(true);
		try {
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2025,12,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into monthlogb(year,month,bcode,flags) values(2026,1,' ',6)");
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,kyear,kmonth,fcode,fname,tcode,bcode,scode,dcode,"
					+ "lifetime,usemonth,ovalue,crate,nvalue,tdepr,thedepr,ptworks,thework) values"
					+ "(2026,1,1,2026,1,'A002','货车','01','01','01','02',8,1,50000,0.05,2500,950,950,100000,2000)");

			Thread t = new Thread(() -> {
				try {
					FixedAssetsApp.monthInit();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			t.start();
			JDialog dlg = null;
			for (int i = 0; i < 100 && dlg == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing())
						dlg = (JDialog) w;
			}
			final JDialog dialog = dlg;
			// 输入要初始化日期: 2026 年 2 月
			SwingUtilities.invokeAndWait(() -> {
				List<JTextField> fields = new ArrayList<>();
				collect(dialog, fields);
				fields.get(0).setText("2026");
				fields.get(1).setText("2");
				find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			java.nio.file.Files.writeString(java.nio.file.Path.of("/tmp/fa-dbg.txt"),"DV "+java.util.Arrays.toString(melrarix.awt.DialogPanel.dateValue)+" "+java.util.Arrays.deepToString(JDBC.sqlSelect3(conn,"select year,month,status,fcode from fa_card"))+java.util.Arrays.deepToString(JDBC.sqlSelect3(conn,"select * from monthlogb")));
			Object[][] card = JDBC.sqlSelect3(conn, "select tdepr,usemonth,thework from fa_card where year=2026 and month=2 and status=1 and fcode='A002'");
			assertEquals(1, card.length);
			assertEquals(0, new BigDecimal("950").compareTo((BigDecimal) card[0][0]));
			assertEquals(1, ((Number) card[0][1]).intValue());
			assertNull(card[0][2]);
			assertEquals(2, JDBC.sqlSelectInt(conn, "select flags from monthlogb where year=2026 and month=2"));
		} finally {
			JDBC.defaultJdbcConnection = saved;
			MainFrame.deskPanel = oldDesk;
			frame.dispose();
			conn.close();
		}
	}

	private static void collect(Container c, List<JTextField> fields) {
		for (Component x : c.getComponents()) {
			if (x instanceof JTextField)
				fields.add((JTextField) x);
			else if (x instanceof Container)
				collect((Container) x, fields);
		}
	}

	private static AbstractButton find(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container) {
				AbstractButton b = find((Container) x, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
