/*
 * Runs the method string of menudef entry 010140 as the function tree does, then finds the frame
 * it opens by title. The test reads the captions of the tree's top-level buttons and clicks the
 * SQL one. It then polls the desk until the query window appears. The mode flag of
 * LabelAsAppMenuItem is saved first and put back when the account set closes.
 */
package melrarix.util.wtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.util.JDBC;
import melrarix.util.Utilities;
import quararo.LabelAsAppMenuItem;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 命令树 (CmdTreeFrame.showFrame from its function tree entry): the window shows the menudef rows
 * "SYS|..." as a tree of buttons, and a click on a button runs its command.
 */
class CmdTreeFrameTest {

	@Test
	void treeOfTheRowsOpensAndItsButtonRunsTheCommand() throws Exception {
		// The old mode is kept so that onClose can restore it for later tests.
		boolean oldMode = LabelAsAppMenuItem.bNormalMode;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("cmdtreetest").desk()
				.onClose(() -> LabelAsAppMenuItem.bNormalMode = oldMode)) {
			// the entry's method string, run as the function tree runs it
			String method = JDBC.sqlSelectString("select method from menudef where menuid='010140'");
			// Runs on the event thread because the method builds Swing frames.
			SwingUtilities.invokeAndWait(() -> {
				try {
					Utilities.invokeJavaX(method, null);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});

			CmdTreeFrame f = (CmdTreeFrame) frame("命令树 (系统管理)");
			assertNotNull(f);
			LabelAsAppMenuItem[] items = f.panel.rootItem.getSubMenuItem();
			List<String> names = new ArrayList<>();
			for (LabelAsAppMenuItem item : items)
				names.add(item.getText());
			assertEquals(List.of("帐套配置", "SQL查询", "发送公告", "公告接收", "计算器", "关于系统"), names);

			LabelAsAppMenuItem sql = items[1];
			// A single left click at (5, 5) inside the button, sent directly to it.
			SwingUtilities.invokeAndWait(() -> sql.dispatchEvent(new MouseEvent(sql, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 5, 5, 1, false, MouseEvent.BUTTON1)));
			JInternalFrame opened = null;
			// Polls up to 50 times at 100 ms, about 5 seconds, because the window opens after the
			// click returns.
			for (int i = 0; i < 50 && opened == null; i++) {
				Thread.sleep(100);
				opened = frame("Sql查询");
			}
			assertNotNull(opened);
		}
	}

	/**
	 * Returns the first desk frame whose title matches exactly, or null.
	 */
	private static JInternalFrame frame(String title) {
		for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
			if (title.equals(f.getTitle()))
				return f;
		return null;
	}
}
