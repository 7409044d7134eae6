package talbevex.finance.erpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static talbevex.finance.erpdata.ScriptAccountSet.update;

import org.junit.jupiter.api.Test;

import talbevex.finance.erpdata.ScriptAccountSet;

/**
 * 多栏帐 (ErpLdgTable.queryMutiColLdg#多栏帐) on an account set built from the scripts: the
 * dialog lists the accounts of the pattern typed as columns, and confirming keeps them with the
 * one left unticked (what 结转损益 reads back); the first commit opens no window after it.
 */
public class ErpLdgTableMutiColLdgTest {

	@Test
	void columnsOfThePatternKept() throws Exception {
		String oldTitle = ErpDialogPanel.multiLdgByTitle, oldHeads = ErpDialogPanel.multiLdgByHeads;
		String oldStr = ErpPubl.multiLdgByStr, oldCols = ErpPubl.multiCols, oldSels = ErpPubl.multiColSels;
		int oldBy = ErpPubl.multiLdgBy;
		int[] oldYmd = ErpPubl.ymd.clone();
		String[] oldCode = ErpPubl.code.clone();
		try (ScriptAccountSet.Installed set = ScriptAccountSet.install("erpmuticol").accounting(1, "admin").desk()
				.onClose(() -> {
					ErpDialogPanel.multiLdgByTitle = oldTitle;
					ErpDialogPanel.multiLdgByHeads = oldHeads;
					ErpPubl.multiLdgByStr = oldStr;
					ErpPubl.multiCols = oldCols;
					ErpPubl.multiColSels = oldSels;
					ErpPubl.multiLdgBy = oldBy;
					System.arraycopy(oldYmd, 0, ErpPubl.ymd, 0, oldYmd.length);
					System.arraycopy(oldCode, 0, ErpPubl.code, 0, oldCode.length);
				})) {
			ScriptAccountSet.cashAndSales(set.conn);
			update(set.conn, "insert into acode(acode,aname,type,dc,levl) values('1122','应收账款',1,1,1)");
			// what the accounting's login leaves for the dialog: columns by account, department or currency
			ErpDialogPanel.multiLdgByTitle = "按科目,按部门,按币种";
			ErpDialogPanel.multiLdgByHeads = "abf";
			ErpPubl.multiLdgBy = 0;
			ErpPubl.multiLdgByStr = null;
			ErpPubl.multiCols = null;
			// the months the dialog shows and checks on 确认 (1..12 here): another job's dialog may
			// have left any year-month-day in ErpPubl.ymd
			ErpPubl.ymd[0] = 2026;
			ErpPubl.ymd[1] = 1;
			ErpPubl.ymd[3] = 2026;
			ErpPubl.ymd[4] = 1;

			Thread job = ScriptAccountSet.start(() -> ErpLdgTable.queryMutiColLdg("多栏帐"));
			ScriptAccountSet.answer(d -> {
				ErpDialogPanel p = ScriptAccountSet.find(d.getContentPane(), ErpDialogPanel.class);
				p.tfMultiColLdgExp.setText("1*");
				ScriptAccountSet.find(d.getContentPane(), "刷新").doClick();
				// a click on the second item's box unticks it
				java.awt.Rectangle r = p.lsMultiCol.getCellBounds(1, 1);
				p.lsMultiCol.dispatchEvent(new java.awt.event.MouseEvent(p.lsMultiCol, java.awt.event.MouseEvent.MOUSE_PRESSED,
						0, 0, r.x + 3, r.y + 3, 1, false));
				ScriptAccountSet.find(d.getContentPane(), "确认").doClick();
			});
			job.join(10000);
			assertEquals("1*", ErpPubl.multiLdgByStr);
			assertEquals("1001:现金^1122:应收账款", ErpPubl.multiCols);
			assertEquals("1,0", ErpPubl.multiColSels);
		}
	}
}
