/*
 * Copies records into tablename from a copy definition. run reads the definitions for the target
 * and lets the user pick one when there are several. copy then takes the source values from
 * CopyUnit and inserts each row as a new record. Each constructor starts the whole copy at once,
 * and errors are reported through Message instead of thrown.
 */
package talbevex.ERPTrade;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JComboBox;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;

/**
 * 复制数据: 按复制定义(tbldatcpdef/tblfldcpdef, 目标表为 tablename, 条件中的宏取自当前窗口)
 * 把所选记录的数据复制成目标表的新记录。有多个复制定义时先选择。
 */
public class CopyDlg {

	/**
	 * Target table, also used with doubled quotes in the definition lookup.
	 */
	final String tablename;

	/** 工作台(ErpManangeWindow)的复制 */
	public CopyDlg(String tablename) {
		this.tablename = tablename;
		run(ErpManangeWindow.macro);
	}

	CopyDlg(String tablename, Hashtable macro) {
		this.tablename = tablename;
		run(macro);
	}

	/** 单据窗口(ErpWindow)的复制, 宏取自 ErpManangeWindowX */
	public static void showDialog(String tablename) {
		new CopyDlg(tablename, ErpManangeWindowX.macro);
	}

	void run(Hashtable macro) {
		try {
			Object[][] defs = JDBC.sqlSelect3("select id,fromtbl from tbldatcpdef where tblname='"
					+ tablename.replace("'", "''") + "' order by id");
			if (defs == null || defs.length == 0) {
				Message.showInformationDialog("复制数据", "没有定义复制到" + tablename + "的规则");
				return;
			}
			// The first definition by id is used directly when it is the only one.
			int id = ((Number) defs[0][0]).intValue();
			if (defs.length > 1) {
				JComboBox combo = new JComboBox();
				for (int i = 0; i < defs.length; i++)
					combo.addItem(defs[i][0] + ":" + defs[i][1]);
				DialogPanel dlg = new DialogPanel();
				DialogPanel.createPanel(dlg, new String[] { "复制自" }, new Component[] { combo }, 20, 20, 30, 30, 3, 5);
				// Any result other than 0 abandons the copy without a message.
				if (dlg.showDialog("复制数据") != 0)
					return;
				// Items were added in defs order, so the selected index maps straight back to
				// defs.
				id = ((Number) defs[combo.getSelectedIndex()][0]).intValue();
			}
			int n = copy(id, macro);
			Message.showInformationDialog("复制数据", "复制了" + n + "条记录");
		} catch (Exception ex) {
			Message.printException(ex, true);
		}
	}

	/** 按复制定义 id 复制, 新记录的 tag 取目标表最大值加一; 返回复制的记录数 */
	int copy(int id, Hashtable macro) throws Exception {
		Object[][] values = CopyUnit.getSrcCopyValues(id, macro);
		// Read right after getSrcCopyValues; column c of each value row goes to the field named
		// fields[c][0].
		Object[][] fields = CopyUnit.samefield;
		if (values == null || fields == null)
			return 0;
		boolean hasTag = JDBC.hasTableColumn(tablename, "tag");
		JdbcUpdateRecord update = new JdbcUpdateRecord(tablename);
		// Forced inserts make each source row a new record.
		update.setForceInsert(true);
		try {
			// tag 是数字串(同 ErpManangeWindow.CreateTAG), 无记录时从 1000 起
			Object max = hasTag ? maxTag(JDBC.sqlSelect3("select distinct tag from " + tablename + " where tag is not null")) : null;
			// Numbering continues past the largest tag, e.g. max "1005" gives 1006, 1007, and so
			// on; with no tags the first record gets 1001.
			int tag = max == null ? 1000 : Integer.parseInt(max.toString().trim());
			for (int r = 0; r < values.length; r++) {
				Hashtable row = new Hashtable();
				// Stops at the shorter of fields and the row, and leaves null values out of the
				// record.
				for (int c = 0; c < fields.length && c < values[r].length; c++)
					if (values[r][c] != null)
						row.put(fields[c][0], values[r][c]);
				if (hasTag)
					row.put("tag", new Integer(++tag));
				update.updateRecord(row);
			}
		} finally {
			// The updater is closed even when an insert throws.
			update.close();
		}
		// Counts the source rows, not the records written.
		return values.length;
	}

	/** 数字串按数值比较: 先比长度, 再比字符 */
	private static String maxTag(Object[][] tags) {
		String max = null;
		for (int i = 0; tags != null && i < tags.length; i++) {
			if (tags[i][0] == null)
				continue;
			String t = tags[i][0].toString().trim();
			// A longer string wins, otherwise the greater by characters: "999" loses to "1000" on
			// length, and "1005" beats "1004". Null tags are skipped, and no tags at all gives
			// null.
			if (max == null || t.length() > max.length() || (t.length() == max.length() && t.compareTo(max) > 0))
				max = t;
		}
		return max;
	}
}
