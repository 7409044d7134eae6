/*
 * Runs ViewDataWindow.viewDataWindow on its own thread while the test thread answers its dialog.
 * The answer selects the list entry containing 人员业务权限, keeps the description text and clicks 确认.
 * The test then checks how the description starts and that one desk frame has that title.
 */
package talbevex.trade.bas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * View a data window (业务设置/查看数据窗口, ViewDataWindow.viewDataWindow): picking a window lists its
 * data tables with their table and query; 确认 opens it.
 */
class ViewDataWindowTest {

	@Test
	void pickedWindowIsDescribedAndOpened(@TempDir Path lib) throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("viewdatawindowtest").libraryPath(lib.toString()).database().desk()) {
			set.freshDataWindow();
			// A one-element array lets the dialog lambda hand the text out.
			String[] text = new String[1];
			Thread job = ScriptAccountSet.start(ViewDataWindow::viewDataWindow);
			ScriptAccountSet.answer(d -> {
				JList list = ScriptAccountSet.find(d.getContentPane(), JList.class);
				// If several entries match, the last one stays selected.
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (String.valueOf(list.getModel().getElementAt(i)).contains("人员业务权限"))
						list.setSelectedIndex(i);
				text[0] = ScriptAccountSet.find(d.getContentPane(), JTextArea.class).getText();
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(20000);
			assertTrue(text[0].startsWith("1651:人员业务权限,1651-ublconfig-人员业务权限"), text[0]);
			int shown = 0;
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("人员业务权限".equals(f.getTitle()))
					shown++;
			assertEquals(1, shown);
		}
	}
}
