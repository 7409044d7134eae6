package talbevex.finance.fixedassets;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.print.PreviewFrame;
import melrarix.util.JDBC;
import quararo.MainFrame;
import quararo.mdi.JMDIDesktopPane;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 打印卡片 (FixedAssetsApp.printFACard) with the script's print format 固定资产卡片: the cards of
 * the month entered go to the print preview.
 */
class FAPrintCardTest {

	@Test
	void cardsOfTheMonthGoToThePreview() throws Exception {
		Connection conn = ScriptAccountSet.create("faprintcardtest");
		Connection saved = JDBC.defaultJdbcConnection;
		JDBC.defaultJdbcConnection = conn;
		JMDIDesktopPane oldDesk = MainFrame.deskPanel;
		JFrame frame = new JFrame();
		MainFrame.deskPanel = new JMDIDesktopPane();
		frame.getContentPane().add(MainFrame.deskPanel);
		frame.setSize(800, 600);
		frame.setVisible(true);
		try {
			JDBC.executeSqlUpdate(conn, "insert into fa_card(year,month,status,fcode,fname,tcode,bcode,ovalue,tdepr,thedepr) values"
					+ "(2026,1,1,'A001','车床','01','01',120000,960,960)");
			FixedAssetsApp.sAssetsName = "";

			Thread t = new Thread(() -> {
				try {
					FixedAssetsApp.printFACard();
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
			// 2026 年 1 月, 预览, all asset codes
			SwingUtilities.invokeAndWait(() -> {
				List<JTextField> fields = new ArrayList<>();
				collect(dialog, fields);
				fields.get(0).setText("2026");
				fields.get(1).setText("1");
				find(dialog, "预览").doClick();
				find(dialog, "确认").doClick();
			});
			t.join(10000);
			assertFalse(t.isAlive());

			boolean preview = false;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				preview |= f instanceof PreviewFrame;
			assertTrue(preview);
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
