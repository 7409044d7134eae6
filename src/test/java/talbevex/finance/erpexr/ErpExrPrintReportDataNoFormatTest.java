/*
 * Checks that printing auxiliary data with no print format defined stops after a message.
 * Message's current internal frame, and the outside window reached through its public static
 * field, are saved and then cleared. The message text therefore goes to a new frame on the desk. A
 * month of data is seeded, the print runs and is answered, and the text is checked. The finally
 * block restores both fields.
 */
package talbevex.finance.erpexr;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.print.PreviewFrame;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.MessageIFrame;
import quararo.MainFrame;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Auxiliary tables (ErpExrApp.printReportData, menu 明细打印) with no print format for the table:
 * the message tells so and the print stops there, with no NullPointerException from preparePrint.
 */
class ErpExrPrintReportDataNoFormatTest {

	@Test
	void withoutFormatStopsAfterTheMessage() throws Exception {
		MessageIFrame oldFrame = Message.messageIFrame;
		// a message window outside the desk (its class is not public), left by a test that wrote a
		// message with no desk, would take the text
		Field eFrame = Message.class.getField("messageEFrame");
		Object oldEFrame = eFrame.get(null);
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpexrprintnofmt").config(new ErpdataConfig()).desk()) {
			// Both message targets are cleared inside the try block, after install, so the message
			// created by the print opens on this test's desk.
			Message.messageIFrame = null;
			eFrame.set(null, null);
			Connection conn = set.conn;
			JDBC.executeSqlUpdate(conn, "update tbldef set tblexpl='部门费用' where tblid=701");
			JDBC.executeSqlUpdate(conn, "insert into flddef(tblid,fldid,fldname,flddisplayname,fldtype,fldsize,flddecimal,fldflags) "
					+ "values(701,101,'amount','金额',-10,0,0,0)");
			JDBC.executeSqlUpdate(conn, "alter table sncons_01 add amount decimal(19,4)");
			JDBC.executeSqlUpdate(conn, "insert into sncons_01(year,month,bcode,corpid,code1,code2,code3,code4,amount) values"
					+ "(2026,1,'01','','','','','',120)");

			Thread job = ScriptAccountSet.start(ErpExrApp::printReportData);
			ScriptAccountSet.answer(dlg -> {
				ErpExrDialogPanel panel = ScriptAccountSet.find(dlg.getContentPane(), ErpExrDialogPanel.class);
				panel.tfYearMonthDay[0].setText("2026");
				panel.tfYearMonthDay[1].setText("1");
				panel.tfYearMonthDay[3].setText("2026");
				panel.tfYearMonthDay[4].setText("1");
				ScriptAccountSet.find(dlg.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertFalse(job.isAlive());
			// Flushing the message stream, then waiting for the event queue to drain, lets the
			// message frame receive its text before it is read.
			Message.out.flush();
			SwingUtilities.invokeAndWait(() -> { });

			// When no message frame exists the text is empty, and the next assert fails with that
			// text shown.
			String text = Message.messageIFrame != null
					? ScriptAccountSet.collect(Message.messageIFrame, JTextArea.class).get(0).getText() : "";
			assertTrue(text.contains("未定义或定义错"), text);
			assertFalse(text.contains("NullPointerException"), text);
			// No preview frame may open, which shows that the print stopped after the message.
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				assertFalse(f instanceof PreviewFrame);
		} finally {
			Message.messageIFrame = oldFrame;
			eFrame.set(null, oldEFrame);
		}
	}
}
