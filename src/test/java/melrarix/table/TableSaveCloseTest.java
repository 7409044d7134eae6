package melrarix.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.util.JDBC;
import melrarix.util.Message;
import quararo.MainFrame;
import talbevex.finance.erpa.ErpApp;
import talbevex.finance.erpa.ErpCodeLevl;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The grid's saving and closing as the windows' users meet them: 编码级次 refuses a level too long
 * with its own message only, saves the one typed last without leaving its row, and closes without
 * asking; once the window has asked, the grid does not ask again. 余额调节表 and 日余额表, whose
 * read-only grids show what their code fills in, close without asking.
 */
public class TableSaveCloseTest {

	/** types text into the column of the table's current row, as the cell editor takes it */
	static void type(Table t, String cellId, String text) {
		typePending(t, cellId, text);
		assertTrue(t.postPendingValue());
	}

	/** types text into the column's editor of the table's current row; the value stays pending */
	public static void typePending(Table t, String cellId, String text) {
		// colSelected is the column's index in getTableColumns. An unknown cellId gives -1, and
		// startEdit below must then succeed for the test to go on.
		t.colSelected = java.util.Arrays.asList(t.getTableColumns()).indexOf(t.getColumn(cellId));
		assertTrue(t.startEdit(null));
		t.textField.setText(text);
	}

	/**
	 * Returns the DataWindow of the first internal frame that holds a component of the type, or
	 * null.
	 */
	static DataWindow window(Class<?> type) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (ScriptAccountSet.find(f.getContentPane(), type) != null)
				return ((DataWindow.DataWindowFrame) f).getDataWindow();
		return null;
	}

	@Test
	void codeLevelsRefusedQuietlySavedAndClosedWithoutAsking() throws Exception {
		List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
		// Started before the desk, so dialogs during installation are recorded too. It is stopped
		// in finally.
		Timer closer = ScriptAccountSet.closeDialogs(dialogs, false);
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("tablesaveclose").accounting(1, "admin").desk()) {
			Connection conn = set.conn;
			String[] message = new String[1];
			boolean[] closable = new boolean[2];
			SwingUtilities.invokeAndWait(() -> {
				try {
					Message.clear();
					ErpApp.setupCodeLevl();
					ErpCodeLevl t = ScriptAccountSet.findOnDesk(ErpCodeLevl.class);
					DataSet ds = t.getDataSet();
					// The loop assumes a row with tblid 8 exists.
					for (ds.first(); ds.getShort("tblid") != 8; ds.next())
						;
					// 科目 (4-2-2, at most 20): a fourth level of 30 is refused with the grid's message
					type(t, "levl4", "30");
					t.save();
					// Flushed so the message frame holds its text before it is read. No frame at
					// all counts as "".
					Message.out.flush();
					message[0] = Message.messageIFrame == null ? ""
							: ScriptAccountSet.find(Message.messageIFrame.getContentPane(), JTextArea.class).getText();
					// 2 is saved by 保存 on the same row, and the window closes without a question
					type(t, "levl4", "2");
					t.save();
					// isClosable is true when the window closes without a question.
					closable[0] = window(ErpCodeLevl.class).isClosable();
					// asked by the window whether to drop a change, the grid drops it without asking again
					type(t, "levl4", "3");
					// With 3 pending, the grid is asked as the window asks it when closing. It
					// must drop the change and return true.
					closable[1] = t.onUnsavedExit();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// the grid's own message, and no other question
			assertTrue(dialogs.size() == 1 && dialogs.get(0).startsWith("总长度最大为20！"), dialogs.toString());
			assertFalse(message[0].contains("数据不能保存"), message[0]);
			assertEquals(2, JDBC.sqlSelectInt(conn, "select codelen from codelevl where tblid=8 and levlid=4"));
			assertTrue(closable[0] && closable[1], dialogs.toString());
		} finally {
			closer.stop();
		}
	}

	/**
	 * Runs the query job, answers its dialog with 确认 and, once its grid of that type shows rows,
	 * closes the window it opened; the questions asked go to dialogs.
	 */
	static boolean queryAndClose(ScriptAccountSet.Job job, Class<? extends Table> type, List<String> dialogs) throws Exception {
		// The job runs in its own thread because its dialog waits for an answer. 确认 is clicked on
		// it.
		Thread t = ScriptAccountSet.start(job);
		ScriptAccountSet.answer(d -> ScriptAccountSet.find(d.getContentPane(), "确认").doClick());
		t.join(10000);
		Table table = ScriptAccountSet.findOnDesk(type);
		// Rows may arrive after the job returns. This polls up to 50 x 100 ms = 5 s.
		for (int i = 0; i < 50 && table.getRowCount() == 0; i++)
			Thread.sleep(100);
		boolean[] closable = new boolean[1];
		// Recorded only around isClosable, so any question asked on closing lands in dialogs
		// instead of waiting.
		Timer closer = ScriptAccountSet.closeDialogs(dialogs, false);
		try {
			SwingUtilities.invokeAndWait(() -> closable[0] = window(type).isClosable());
		} finally {
			closer.stop();
		}
		return closable[0];
	}

	@Test
	void queryWindowsCloseWithoutAsking() throws Exception {
		List<String> dialogs = Collections.synchronizedList(new ArrayList<>());
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("tablequeryclose").accounting(1, "admin").desk()
				.onClose(ScriptAccountSet.keepErpPubl())) {
			ScriptAccountSet.postedCashSale(set.conn);
			ScriptAccountSet.update(set.conn, "insert into acode(acode,aname,type,dc,levl,property) values('1002','银行存款',1,1,1,1)");
			// Every code is '%'. The period is 2026-01 at indexes 0 and 1, and again at 3 and 4.
			java.util.Arrays.fill(ErpPubl.code, "%");
			ErpPubl.ymd[0] = ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[1] = ErpPubl.ymd[4] = 1;
			assertTrue(queryAndClose(ErpApp::queryDayBalance, talbevex.finance.erpa.ErpDayBalanceTable.class, dialogs), dialogs.toString());
			assertTrue(queryAndClose(ErpApp::queryBnkAdjustTable, RecordTable.class, dialogs), dialogs.toString());
		}
	}
}
