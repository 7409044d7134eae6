/*
 * Opens the goods code table through ErpApp.queryCodeTable, choosing gcode in the dialog's table
 * list, and then checks that the grid holds the two inserted goods and paints them without
 * throwing.
 */
package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import java.awt.image.BufferedImage;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import melrarix.table.GridTable;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 码表查询 (ErpApp.queryCodeTable) of 商品 on an account set built from the scripts: the goods
 * grid opens read-only and draws its rows.
 */
public class ErpGCodeTableTest {

	@Test
	void goodsQueryDrawsItsRows() throws Exception {
		// The query changes ErpPubl.tableName, so the old value is restored when the set closes.
		String oldTable = ErpPubl.tableName;
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpgcodequery").accounting(1, "admin").desk()
				.onClose(() -> ErpPubl.tableName = oldTable)) {
			update(set.conn, "insert into gcode(gcode,gname) values('G01','棉布'),('G02','丝绸')");
			Thread job = ScriptAccountSet.start(ErpApp::queryCodeTable);
			ScriptAccountSet.answer(d -> {
				JComboBox tables = ScriptAccountSet.find(d.getContentPane(), JComboBox.class);
				// Each entry whose text starts with "gcode:" is selected, so the last such entry
				// is the one confirmed.
				for (int i = 0; i < tables.getItemCount(); i++)
					if (tables.getItemAt(i).toString().startsWith("gcode:"))
						tables.setSelectedIndex(i);
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			// A failure on the event thread is caught here and rethrown as an AssertionError on
			// the test thread.
			Throwable[] err = new Throwable[1];
			SwingUtilities.invokeAndWait(() -> {
				try {
					GridTable t = ScriptAccountSet.findOnDesk(GridTable.class);
					assertEquals(2, t.getDataSet().getRowCount());
					// The grid is given a size so that painting into an offscreen image draws the
					// rows, and any error while rendering them fails the test.
					t.setSize(600, 300);
					t.paint(new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
				} catch (Throwable e) {
					err[0] = e;
				}
			});
			if (err[0] != null)
				throw new AssertionError(err[0]);
		}
	}
}
