package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static talbevex.finance.erpdata.ScriptAccountSet.find;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.awt.Component;
import java.sql.Connection;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * The chart of accounts (科目, 科目查询, 科目打印) on an account set built from the scripts: the
 * query shows the codes of its pattern only, the setup grid refuses a duplicate code and a code
 * whose length matches no level, and the print preview finds the shipped 科目码 format.
 */
public class ErpACodeTableTest {

	/** the ErpACodeTable of the newest internal frame */
	static ErpACodeTable lastTable() {
		// The table of the selected frame is preferred; otherwise frame 0 is used. With no frames
		// open this throws.
		JInternalFrame[] frames = MainFrame.deskPanel.getAllFrames();
		for (JInternalFrame f : frames) {
			Component t = find(f.getContentPane(), ErpACodeTable.class);
			if (t != null && f.isSelected())
				return (ErpACodeTable) t;
		}
		// Returns null if frame 0 holds no ErpACodeTable.
		return (ErpACodeTable) find(frames[0].getContentPane(), ErpACodeTable.class);
	}

	@Test
	void queryFiltersSetupRefusesBadCodesPrintPreviews() throws Exception {
		// no private formats (operator ""): the shipped format is taken without a choice dialog
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpacode").accounting(1, "").desk()) {
			Connection conn = set.conn;
			// 1002 is level 1 (4 characters) and 100201 is level 2 (6 characters). A code of 3
			// characters fits neither.
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values(?,?,?,?,?,?)", "1002", "银行存款", 1, 1, 1, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl,property) values(?,?,?,?,?,?)", "100201", "工行", 1, 1, 2, 1);
			update(conn, "insert into acode(acode,aname,type,dc,levl) values(?,?,?,?,?)", "6001", "主营业务收入", 6, -1, 1);

			// 科目查询 10*: the two bank codes only
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpACodeTable.setupACode(true, "10*");
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// 10* matches 1002 and 100201, not 6001.
			assertEquals(2, lastTable().getDataSet().getRowCount());

			// 科目: a new row with an existing code, then with a code of no level's length
			String[] errors = new String[2];
			SwingUtilities.invokeAndWait(() -> {
				try {
					// Closes the query window so that lastTable finds the setup grid.
					MainFrame.deskPanel.getAllFrames()[0].dispose();
					ErpACodeTable.setupACode(false, null);
					ErpACodeTable t = lastTable();
					DataSet ds = t.getDataSet();
					assertEquals(3, ds.getRowCount());
					t.lastaddRow();
					ds.setString("acode", "1002");
					// The check runs in onPostEditingValue, called here as finishing the edit
					// would call it.
					t.onPostEditingValue(ds, t.getColumn("acode"));
					errors[0] = t.getRowErrorText();
					ds.setString("acode", "123");
					t.onPostEditingValue(ds, t.getColumn("acode"));
					errors[1] = t.getRowErrorText();
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			// The error texts end with a newline.
			assertEquals("科目码重复！\n", errors[0]);
			assertEquals("科目码长度与级长定义不一致！\n", errors[1]);

			// 科目打印 to the preview: a frame with the format's pages
			int before = MainFrame.deskPanel.getAllFrames().length;
			SwingUtilities.invokeAndWait(() -> {
				try {
					ErpApp.printACode("*", true);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertTrue(MainFrame.deskPanel.getAllFrames().length > before);
			boolean preview = false;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				preview |= f instanceof melrarix.print.PreviewFrame;
			assertTrue(preview);
		}
	}
}
