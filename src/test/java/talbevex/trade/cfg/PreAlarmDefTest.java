package talbevex.trade.cfg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.util.Vector;

import javax.swing.JInternalFrame;

import org.junit.jupiter.api.Test;

import com.borland.dx.dataset.DataSet;

import melrarix.table.GridTable;
import melrarix.util.JDBC;
import quararo.MainFrame;
import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * Alarm definitions (menu 业务设置/预警定义, PreAlarmDef.Define): an alarm entered in the list is
 * saved, and its receivers by department level (prealarmto tag 1) are read for the alarm chosen.
 */
class PreAlarmDefTest {

	@Test
	void alarmIsSavedWithItsReceivers() throws Exception {
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("prealarmdeftest").hiddenDesk()) {
			Connection conn = set.conn;
			// alarm 1 with one receiver by department level, alarm 2 entered in the window
			JDBC.executeSqlUpdate(conn, "insert into prealarmdef(alarmidx,alarmname,flags) values(1,'合同到期',1)");
			JDBC.executeSqlUpdate(conn, "insert into prealarmto(alarmidx,tag,idx,bcodelevl,alarmcond) values(1,1,1,1,'x')");
			PreAlarmDef.Define();
			Vector grids = new Vector();
			for (JInternalFrame f : MainFrame.deskPanel.getAllFrames())
				if ("预警定义".equals(f.getTitle()))
					grids.addAll(ScriptAccountSet.collectAll(f.getContentPane(), GridTable.class));
			// the receivers by department level of alarm 1 (":alarmidx" from the list's row)
			GridTable levels = null;
			// The level grid is picked by its bcodelevl column, not by position; if several grids
			// have that column, the last one wins.
			for (int i = 0; i < grids.size(); i++)
				if (((GridTable) grids.elementAt(i)).getColumn("bcodelevl") != null)
					levels = (GridTable) grids.elementAt(i);
			// Only alarm 1 exists when the window opens, so its single receiver is the one row
			// shown.
			assertEquals(1, levels.getDataSet().getRowCount());

			// The alarm list is taken to be the first grid found in the window.
			GridTable alarms = (GridTable) grids.elementAt(0);
			DataSet ds = alarms.getDataSet();
			// The row is posted before saveChanges, so saving does not depend on any pending edit.
			ds.insertRow(false);
			ds.setInt("alarmidx", 2);
			ds.setString("alarmname", "收款逾期");
			ds.post();
			alarms.saveChanges();
			assertEquals("收款逾期", JDBC.sqlSelectString(conn, "select alarmname from prealarmdef where alarmidx=2"));
		}
	}
}
