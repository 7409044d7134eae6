/*
 * Runs the system options dialog without showing it. The test ticks two check boxes of group 104
 * through the private optItems list and saves by calling the private onOkExit. It then checks that
 * MainApp.getAppIntOption reads back the saved values.
 */
package quararo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Vector;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.Test;

import melrarix.util.SysOptionDlg;
import talbevex.finance.erpdata.ErpdataConfig;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 系统选项: the options dialog of the accounting system saves the ticked choices to sysoptions, and
 * MainApp.getAppIntOption reads them back.
 */
class SysOptionsTest {

	@Test
	void optionsDialogSavesWhatGetAppOptionReads() throws Exception {
		ErpdataConfig cfg = new ErpdataConfig();
		// System id 1 is the same id the dialog is built with.
		cfg.idSystem = 1;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("sysoptions").config(cfg)) {
			Connection conn = set.conn;
			// Before saving, option 104/3 reads as 0.
			assertEquals(0, MainApp.getAppIntOption(104, 3));

			SysOptionDlg dlg = new SysOptionDlg(1);
			// optItems is private, so it is read by reflection.
			Field f = SysOptionDlg.class.getDeclaredField("optItems");
			f.setAccessible(true);
			Vector items = (Vector) f.get(dlg);
			for (int i = 0; i < items.size(); i++) {
				SysOptionDlg.OptionItem item = (SysOptionDlg.OptionItem) items.elementAt(i);
				// 已使用的编码允许修改: 核算项 (128); 允许增加下级: 科目 (1)
				if (item.groupID == 104 && item.orderID == 3)
					((JCheckBox) item.chdWndList.elementAt(1)).doClick();
				if (item.groupID == 104 && item.orderID == 6)
					((JCheckBox) item.chdWndList.elementAt(0)).doClick();
			}
			// onOkExit saves the choices. It is called by reflection so that no dialog has to be
			// shown.
			Method ok = SysOptionDlg.class.getDeclaredMethod("onOkExit");
			ok.setAccessible(true);
			ok.invoke(dlg);

			// The second box of 104/3 saves 128, and the first box of 104/6 saves 1.
			assertEquals(128, MainApp.getAppIntOption(104, 3));
			assertEquals(1, MainApp.getAppIntOption(104, 6));
		}
	}
}
