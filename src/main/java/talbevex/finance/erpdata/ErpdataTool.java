/*
 * Static menu actions for an accounting data tool that move ledger data between workspaces and
 * files, rewrite codes, and maintain a few settings. Most actions open a DialogPanel, read the
 * user's choices, then fill a DataCopy.DataCopyX with table ids, period range, source or target
 * workspace or stream, and per-table filters before calling dataCopy. Two nested helpers plug into
 * that copy. ActDataCopyConverterByBCode rewrites voucher types, department prefixes and codes in
 * each record using the voucodebmap rules. DeleteDetailForMainUpdate clears detail rows whenever a
 * master row arrives. CountCopyRecordsListener collects per-table record counts for the result
 * grid. Several dialogs share the static DialogPanel.gbc and DialogPanel.dateValue, so initGBC is
 * called before each placement.
 */
package talbevex.finance.erpdata;

import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import melrarix.awt.DefaultDialogInputValidCheck;
import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.table.CrossTableCellDataAccess;
import melrarix.table.GridTable;
import melrarix.table.Table;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.CalendarTable;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.JdbcUpdateRecord;
import melrarix.util.Message;
import melrarix.util.PreprocessedTextReader;
import melrarix.util.ProgressBar;
import melrarix.util.Utilities;
import melrarix.yacc.Yacc;

import quararo.MainApp;
import quararo.MainFrame;

public class ErpdataTool {

	private ErpdataTool() {
		super();
	}

	/**
	 * Prompts for two workspace ids and compares row counts table by table. The table list comes
	 * from tbldef in the first workspace only, so a table that exists only in the second is never
	 * checked. Each table whose counts differ is printed as name:count1,count2. An SQL error on
	 * one table is printed and skipped rather than stopping the scan.
	 */
	public static void compareTableRecords() throws Exception {
		DialogPanel dialog = new DialogPanel();
		JTextField tfActid1 = new JTextField(16);
		JTextField tfActid2 = new JTextField(16);
		dialog.setLayout(new GridBagLayout());
		DialogPanel.addComponentToGridBagLayoutPanel(0, 0, 1.0, 0.0, dialog, new String[] { "账套ID1:", "账套ID2:" }, null, new Component[] { tfActid1, tfActid2 }, 10, 10, 10, 10, 5, 5);
		if (dialog.showDialog("输入账套号") != 0) {
			return;
		}
		String actid1 = tfActid1.getText();
		String actid2 = tfActid2.getText();
		Connection con1 = ErpdataConfig.getJdbcConnectionOfWorkSpace(actid1);
		Connection con2 = ErpdataConfig.getJdbcConnectionOfWorkSpace(actid2);
		// sqlSelect3 returns rows as Object arrays; column 0 holds the table name.
		Object[][] rs = JDBC.sqlSelect3(con1, "SELECT tblname FROM tbldef");
		int nDiff = 0;
		for (int i = 0; i < rs.length; i++) {
			String tblName = rs[i][0].toString();
			String sql = (new StringBuffer("SELECT COUNT(*) FROM ")).append(tblName).toString();
			try {
				int count1 = JDBC.sqlSelectInt(con1, sql);
				int count2 = JDBC.sqlSelectInt(con2, sql);
				if (count1 != count2) {
					nDiff++;
					Message.out.println((new StringBuffer(String.valueOf(tblName))).append(':').append(count1).append(',').append(count2).toString());
				}
			} catch (SQLException sqlexception) {
				Message.out.println(sqlexception);
			}
		}
		// The "same counts" message is printed only when no table differed; otherwise the printed
		// differences are the whole report.
		if (nDiff == 0) {
			Message.out.println("两个账套的记录数是相同的！");
		}
	}

	/**
	 * Runs the code-replace action restricted to the code tables with ids 8, 9, 10 and 12.
	 */
	public static void codeReplace1() throws SQLException {
		codeReplace(new int[] { 8, 9, 10, 12 });
	}

	/**
	 * Renames or merges one code in a chosen code table and propagates the change to every table
	 * that refdef lists as referencing it. The code column is the single flddef field of that
	 * table whose fldflags is odd; with zero or several such fields the method returns without
	 * changing anything. There are three outcomes. If the old code is missing, it reports and
	 * stops. If the new code is missing, it offers to add it from the old record. If both exist,
	 * it offers to merge and then rewrites the references.
	 */
	public static void codeReplace(int tableIdList[]) throws SQLException {
		DialogPanel dialog = new DialogPanel();
		JComboBox cbTables = new JComboBox();
		// Builds an or-joined tblid filter from the id list, using the equality template for
		// single ids and the between template for ranges, so the combo box only offers the listed
		// tables.
		String tableFilter = Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", tableIdList);
		DialogPanel.addComboBoxItems2(cbTables, null, (new StringBuffer("select tblid,tblexpl from tbldef where ")).append(tableFilter).append(" order by tblid").toString());
		JTextField tfOldCode = new JTextField(16);
		JTextField tfNewCode = new JTextField(16);
		dialog.setLayout(new GridBagLayout());
		DialogPanel.addComponentToGridBagLayoutPanel(0, 0, 1.0, 0.0, dialog, new String[] { "码　表:", "原编码:", "改　为:" }, null, new Component[] { cbTables, tfOldCode, tfNewCode }, 10, 10, 10, 10, 5, 5);
		// The document listeners let the dialog re-run the input checks below as the text changes,
		// so OK is accepted only when both code fields pass.
		dialog.addDocumentListener(tfOldCode);
		dialog.addDocumentListener(tfNewCode);
		dialog.addDialogInputValidCheck(new DefaultDialogInputValidCheck(tfOldCode, 1, 0));
		dialog.addDialogInputValidCheck(new DefaultDialogInputValidCheck(tfNewCode, 1, 0));
		if (dialog.showDialog("码表编码修改") != 0) {
			return;
		}
		String oldCode = tfOldCode.getText().trim();
		String newCode = tfNewCode.getText().trim();
		// Equal old and new codes after trimming leave nothing to do, so the method returns before
		// touching the database.
		if (oldCode.equals(newCode)) {
			return;
		}
		int nSelectedTableid = DialogPanel.getValueOfComboBox2AsInt(cbTables);
		String currentTableName = JDBC.sqlSelectString((new StringBuffer("select tblname from tbldef where tblid=")).append(nSelectedTableid).toString());
		String currentTableExpl = JDBC.sqlSelectString((new StringBuffer("select tblexpl from tbldef where tblid=")).append(nSelectedTableid).toString());
		// A tblid with no tbldef row yields a null name, and the method quits.
		if (currentTableName == null)
			return;
		// The filter keeps fields whose fldflags mod 2 is not zero, using the expression that
		// JDBC.sqlModFunction builds.
		Object originFields[] = JDBC.sqlSelect2((new StringBuffer("select fldname from flddef where tblid=")).append(nSelectedTableid)
				.append(" and ").append(JDBC.sqlModFunction("fldflags", 2))
				.append("<>0").toString());
		if (originFields == null || originFields.length != 1)
			return;
		String originFieldName = (String) originFields[0];
		// Auto-commit is switched off on this connection for the whole operation and restored in
		// the finally block. While done is still false at exit, whether through an early return, a
		// cancel or an exception, the connection is rolled back.
		Connection con = JDBC.getDefaultJdbcConnection();
		boolean oldAutoCommitMode = con.getAutoCommit();
		con.setAutoCommit(false);
		ProgressBar pg = null;
		boolean done = false;
		try {
			// keyValues always holds one entry, the code column. Its value is swapped between
			// oldCode and newCode to probe and load records through the same JdbcUpdateRecord.
			Hashtable keyValues = new Hashtable();
			JdbcUpdateRecord jup = new JdbcUpdateRecord(currentTableName);
			try {
				keyValues.put(originFieldName, oldCode);
				// The old code must exist in the code table; otherwise the user is told and
				// nothing changes.
				if (jup.countRecord(keyValues) == 0) {
					Message.showInformationDialog("码表更新", (new StringBuffer("在“")).append(currentTableExpl).append("”表中无编码'").append(oldCode).append("'.").toString());
					return;
				}
				keyValues.put(originFieldName, newCode);
				// With no record under the new code, and after confirmation, the record loaded
				// under the old code goes to updateRecord with the code column set to newCode. The
				// message then says the old code stays in the table. No referencing table is
				// touched on this path.
				if (jup.countRecord(keyValues) == 0) {
					int result = Message.showQuestionDialog("码表更新", (new StringBuffer("在“")).append(currentTableExpl).append("”表中不存在编码'").append(newCode).append("',\n你是否希望增加此编码?").toString());
					if (result != 0) {
						return;
					}
					keyValues.put(originFieldName, oldCode);
					jup.loadRecord(keyValues, false);
					keyValues.put(originFieldName, newCode);
					jup.setDoneFlags(1);
					jup.updateRecord(keyValues);
					done = true;
					Message.showInformationDialog("码表更新", (new StringBuffer("在“")).append(currentTableExpl).append("”表中增加了编码'").append(newCode).append("',\n原编码'").append(oldCode).append("'仍留在码表中.\n你可以手工删除此码").toString());
					return;
				}
				// Both codes exist, so the user must confirm the merge before any referencing
				// table is rewritten.
				int result = Message.showQuestionDialog("码表更新", (new StringBuffer("在“")).append(currentTableExpl).append("”表中已存在编码'").append(newCode).append("',\n你希望将'").append(oldCode).append("'对应的数据并到'").append(newCode).append("'码?").toString());
				if (result != 0) {
					return;
				}
			} finally {
				// The JdbcUpdateRecord is closed on every path, including the early returns above,
				// before the reference updates begin.
				jup.close();
			}
			pg = new ProgressBar((new StringBuffer("码表更新:")).append(currentTableExpl).toString());
			// Each refdef row whose tblid1 is the chosen table describes one referencing table:
			// its id, the field lists fields1 and fields2, and its name and description from the
			// join with tbldef.
			Object refs[][] = JDBC.sqlSelect3((new StringBuffer("select refdef.tblid2,refdef.fields1,refdef.fields2,tbldef.tblname,tbldef.tblexpl from refdef,tbldef where refdef.tblid2=tbldef.tblid and tblid1=")).append(nSelectedTableid).toString());
			if (refs == null)
				return;
			int i = 0;
			// Walks refs in order. The loop ends either when every reference is done or when the
			// user cancels the progress bar.
			do {
				if (i >= refs.length)
					break;
				int tableid2 = ((Number) refs[i][0]).intValue();
				String fields1 = (String) refs[i][1];
				String fields2 = (String) refs[i][2];
				String tableName = (String) refs[i][3];
				String tableExpl = (String) refs[i][4];
				pg.setProgressText((new StringBuffer("更新 ")).append(tableExpl).append("(").append(tableName).append(")").toString());
				// Only fields2 is used as the column to rewrite. Single quotes in both codes are
				// doubled before being embedded, so an old code A'1 appears as 'A''1' in the where
				// clause.
				String sql = (new StringBuffer("update ")).append(tableName).append(" set ").append(fields2).append("='").append(newCode.replace("'", "''")).append("' where ").append(fields2).append("='").append(oldCode.replace("'", "''")).append("'").toString();
				Message.out.println(sql);
				int affectedRows = JDBC.executeSqlUpdate(sql);
				if (affectedRows > 0)
					Message.out.println((new StringBuffer("表'")).append(tableExpl).append("'中有").append(affectedRows).append("条记录被更新").toString());
				// Checked after each table, so a cancel stops before the next table and returns
				// with done still false, which makes the finally block roll back.
				if (pg.isProgressCenceled("停止"))
					return;
				i++;
			} while (true);
			// done is set only after every referencing table was updated; this is the only case
			// where the finally block skips the rollback.
			done = true;
		} finally {
			try {
				if (!done)
					con.rollback();
			} catch (Exception exception) {
			}
			try {
				con.setAutoCommit(oldAutoCommitMode);
			} catch (Exception exception) {
			}
			// pg can still be null here when the method returned before the progress bar was made;
			// the empty catch absorbs the exception that dispose then raises.
			try {
				pg.dispose();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * Opens an editable grid over voucodebmap. Its rows (department, field name, source code,
	 * target code) are the rules that ActDataCopyConverterByBCode loads whenever voucher data is
	 * copied or imported.
	 */
	public static void defineVoucherDataCopyConvCodeRule() throws SQLException, DataSetException {
		GridTable gt = new GridTable();
		gt.setDatasetTablename("voucodebmap");
		gt.addColumns(new String[] { "bcode", "fldname", "srccode", "targcode" }, new String[] { "部门", "字段", "原编码", "改为" });
		TableColumn tcs[] = gt.getTableColumns();
		tcs[0].setOptions(0x40000, true);
		tcs[0].setDisplayWidth(40);
		tcs[1].setOptions(0x40000, true);
		ErpdataDataWindow.createTableInternalFrame("账务数据报盘编码转换表", gt);
	}

	/**
	 * Exports voucher tables 25 to 28 for one chosen month to a file. monthFrom and monthTo are
	 * both the selected month, so the period is always a single month. The suggested name is
	 * ACTDAT_<year>_<month>.dat.
	 */
	public static void saveVoucherDataToFile() {
		int ym[] = DialogPanel.showYearMonthDialog("日期");
		if (ym == null) {
			return;
		}
		int year = ym[0];
		int monthFrom = ym[1];
		int monthTo = ym[1];
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("选择导出文件");
		fc.setFileFilter(new FileNameLikeFileFilter("ACTDAT_*.dat"));
		fc.setSelectedFile(new File((new StringBuffer("ACTDAT_")).append(year).append("_").append(monthFrom).append(".dat").toString()));
		if (fc.showSaveDialog(MainFrame.getDesktopPane()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = fc.getSelectedFile();
		Message.out.println((new StringBuffer("账务数据导出到：")).append(f).toString());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			DataCopy.DataCopyX dc = new DataCopy.DataCopyX();
			dc.tableId = (new int[] { 25, 26, 27, 28 });
			dc.yearFrom = year;
			dc.yearTo = year;
			dc.monthFrom = monthFrom;
			dc.monthTo = monthTo;
			dc.outputStream = fos;
			dc.exportToFileDesc = (new StringBuffer("账务数据(")).append(year).append("年").append(monthFrom).append("月)").toString();
			dc.dataCopy();
		} catch (Exception exception) {
			Message.showErrorDialog("账务数据导出", (new StringBuffer("账务数据导出失败:\r\n")).append(exception.getMessage()).toString());
			Message.printException(exception, MainApp.isDebug);
		} finally {
			// fos stays null when the FileOutputStream constructor failed; the empty catch absorbs
			// the exception from close in that case.
			try {
				fos.close();
			} catch (Throwable throwable) {
			}
		}
		return;
	}

	/**
	 * Same as the parameterised version, with tables 25 to 28.
	 */
	public static void loadVoucherDataFromOtherWS1() throws SQLException {
		loadVoucherDataFromOtherWS1(new int[] { 25, 26, 27, 28 });
	}

	/**
	 * Imports voucher data from other workspaces, one selected department at a time. Each
	 * department's data is read from its source workspace. Incoming department codes are prefixed
	 * with the selected code, and voucher types move into a block of ten reserved for that
	 * department. The target side is filtered to that department's balance rows and voucher type
	 * block.
	 */
	public static void loadVoucherDataFromOtherWS1(int tableIdList[]) throws SQLException {
		JTextFieldA tfs[] = new JTextFieldA[6];
		DefaultListModel lmbcode;
		JList lbBcode = new JList(lmbcode = new DefaultListModel());
		DialogPanel dialog = new DialogPanel();
		DialogPanel.createDatePanel(dialog, tfs, 3, null);
		// initGBC resets the shared DialogPanel.gbc before it is adjusted to place the department
		// list on the second row, spanning six columns and growing in both directions.
		DialogPanel.initGBC();
		DialogPanel.gbc.gridy = 1;
		DialogPanel.gbc.gridwidth = 6;
		DialogPanel.gbc.weighty = 1.0D;
		DialogPanel.gbc.weightx = 1.0D;
		DialogPanel.gbc.fill = GridBagConstraints.BOTH;
		JScrollPane js = new JScrollPane(lbBcode);
		js.setBorder(BorderFactory.createTitledBorder("选择部门"));
		dialog.add(js, DialogPanel.gbc);
		// The preferred source is the voucodebmap rows whose fldname is either of the two fixed
		// names, giving bcode, its name, and srccode (the workspace to read from). When there are
		// none, every two-character bcode is offered instead, and the workspace id later defaults
		// to the bcode itself.
		Object rs[][] = JDBC.sqlSelect3("select voucodebmap.bcode,bcode.bname,voucodebmap.srccode from voucodebmap,bcode where (voucodebmap.fldname='账套' or voucodebmap.fldname='帐套') and voucodebmap.bcode=bcode.bcode order by voucodebmap.bcode");
		if (rs == null || rs.length == 0) {
			rs = JDBC.sqlSelect3("select bcode,bname from bcode where bcode like '__' order by bcode");
		}
		// Maps bcode to targcode for the vtype rules whose srccode is '*'. An entry overrides the
		// default voucher type base of that department.
		Dictionary vtypeMap = JDBC.sqlSelectTo(null, null, "select bcode,targcode from voucodebmap where fldname='vtype' and srccode='*'", "%0", 1);
		System.out.println((new StringBuffer("vtypeMap=")).append(vtypeMap).toString());
		for (int i = 0; i < rs.length; i++) {
			lmbcode.addElement((new StringBuffer()).append(rs[i][0]).append(":").append(rs[i][1]).toString());
		}

		if (dialog.showDialog("选择") != 0) {
			return;
		}
		lbBcode.getSelectedValue();
		// ym is the shared static DialogPanel.dateValue array, which getDateValue fills from the
		// date fields; index 0 is the year and index 1 the month.
		int ym[] = DialogPanel.dateValue;
		DialogPanel.getDateValue(tfs, ym);
		int year = ym[0];
		int monthFrom = ym[1];
		int monthTo = ym[1];
		int indices[] = lbBcode.getSelectedIndices();
		// JList.getSelectedIndices returns an empty array when nothing is selected, so the loop
		// below then does nothing.
		if (indices == null) {
			return;
		}
		for (int i = 0; i < indices.length; i++) {
			String bcode = (String) rs[indices[i]][0];
			// The default voucher type base is the numeric bcode times ten: bcode 03 gives 30, and
			// the vtype filter below then covers 30 to 39. A non-blank vtype rule replaces the
			// base with its own number.
			int fixVouType = Integer.parseInt(bcode) * 10;
			Object vtypeObj;
			if (vtypeMap != null && (vtypeObj = vtypeMap.get(bcode)) instanceof String && ((String) vtypeObj).trim().length() > 0) {
				fixVouType = Integer.parseInt((String) vtypeObj);
			}
			System.out.println((new StringBuffer("fixVouType=")).append(fixVouType).toString());
			try {
				DataCopy.DataCopyX dc = new DataCopy.DataCopyX();
				dc.tableId = tableIdList;
				dc.yearFrom = year;
				dc.yearTo = year;
				dc.monthFrom = monthFrom;
				dc.monthTo = monthTo;
				// the third column (source work space) only exists in the voucodebmap query
				if (rs[indices[i]].length > 2 && (rs[indices[i]][2] instanceof String)) {
					dc.workspcFrom = (String) rs[indices[i]][2];
				} else {
					dc.workspcFrom = bcode;
				}
				dc.options = 4;
				dc.toDataPrivateFilter = new Hashtable();
				// toDataPrivateFilter limits the target side per table: balance to the
				// department's bcode, and both voucher tables to the vtype block, for example
				// vtype between 30 and 39.
				dc.toDataPrivateFilter.put("balance", (new StringBuffer("bcode='")).append(bcode).append("'").toString());
				String vtypeFilter = (new StringBuffer("vtype between ")).append(fixVouType).append(" and ").append(fixVouType + 9).toString();
				dc.toDataPrivateFilter.put("hvoucher", vtypeFilter);
				dc.toDataPrivateFilter.put("ivoucher", vtypeFilter);
				// The converter prefixes every incoming bcode with the department code and adds
				// fixVouType to vtype. With department 03, incoming bcode 1 becomes 031 and vtype
				// 2 becomes 32.
				dc.dataCopyConverter = new ActDataCopyConverterByBCode(bcode, fixVouType);
				dc.dataCopy();
			} catch (IOException ioexception) {
				Message.showErrorDialog("账务数据导入", (new StringBuffer("部门")).append(bcode).append("数据导入失败:\r\n").append(ioexception.getMessage()).toString());
				Message.printException(ioexception, MainApp.isDebug);
			}
		}

	}

	/**
	 * Imports one or more exported voucher files, each through its own DataCopyX. The converter
	 * adds no bcode prefix (null) and no vtype shift (-1 is not above zero), so only the
	 * voucodebmap code rules apply. A failing file is reported and the next file is still
	 * processed.
	 */
	public static void loadVoucherDataFromFile() {
		String bcodePrifix = null;
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("选择导入文件");
		fc.setFileFilter(new FileNameLikeFileFilter("ACTDAT_*.dat"));
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(MainFrame.getDesktopPane()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File fs[] = fc.getSelectedFiles();
		for (int i = 0; i < fs.length; i++) {
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(fs[i]);
				DataCopy.DataCopyX dc = new DataCopy.DataCopyX();
				dc.inputStream = fis;
				dc.dataCopyConverter = new ActDataCopyConverterByBCode(bcodePrifix, -1);
				dc.dataCopy();
			} catch (Exception exception) {
				Message.showErrorDialog("账务数据导入", (new StringBuffer("账务数据导入失败:\r\n")).append(exception.getMessage()).toString());
				Message.printException(exception, MainApp.isDebug);
			} finally {
				try {
					// fis is null when opening failed; the empty catch absorbs the exception from
					// close.
					fis.close();
				} catch (Throwable throwable) {
				}
			}
		}

	}

	/**
	 * Counts the literal characters of a match pattern, treating *, ?, % and _ as wildcards; for
	 * example, 10*? gives 2. convertData uses this count to prefer the most specific matching
	 * rule.
	 */
	private static int countNonWildcardChars(String pattern) {
		int n = 0;
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c != '*' && c != '?' && c != '%' && c != '_') {
				n++;
			}
		}

		return n;
	}

	/**
	 * Record converter used during copies. It shifts voucher types, prefixes department codes, and
	 * rewrites code fields using the voucodebmap rules. For each code field it picks the rule of
	 * the longest matching department prefix and falls back to the public '*' rules. When a
	 * balance record's acode is mapped to an account whose dc value is opposite, the balance
	 * amounts are negated.
	 */
	private static class ActDataCopyConverterByBCode implements DataCopy.DataCopyConverter {

		/**
		 * Maps keys of the form bcode_fldname (for example 01_acode or *_acode) to the rules for
		 * that pair. The value is a Hashtable of exact source-to-target codes, or a String[] of
		 * alternating source and target patterns when any source contains * or ?. It is null when
		 * voucodebmap yields no rows, which turns code conversion off.
		 */
		Hashtable rule;

		/**
		 * Distinct fldname values seen in the rules. addCodeName never fills the last slot, so at
		 * least one trailing null always remains and loops that stop at the first null cannot run
		 * past the array.
		 */
		String codeNames[] = new String[65];

		/**
		 * Prepended to every non-null bcode in converted records; null leaves bcode unchanged.
		 */
		final String bcodePrifix;

		/**
		 * Added to each voucher record's vtype when greater than zero; callers pass -1 to disable
		 * the shift.
		 */
		final int baseVouType;

		/**
		 * Stays true only while every rule row has bcode '*'. In that case the per-department
		 * lookup in convertData is skipped and only public rules run.
		 */
		boolean onlyPublRuls;

		/**
		 * Cache for public wildcard rules, keyed by *_ plus the field name, a dot and the source
		 * code, for example *_acode.1002. It holds the result, or the source code itself when no
		 * rule matched, for the life of the converter.
		 */
		private Hashtable bufferMap;

		/**
		 * Sorted names of the tables whose records get code rules; when null, only ivoucher and
		 * balance are converted.
		 */
		private String tablesToConvert[];

		private Connection conFrom;

		private Connection conTo;

		/**
		 * Lazily loaded acode-to-dc maps for the source and target connections, cleared by
		 * setDataConnection.
		 */
		private Hashtable mapSrcACodeDC;

		private Hashtable mapTargACodeDC;

		/**
		 * Stores codeName in the first free slot unless it is already present. The scan stops
		 * before the last index, so that slot stays null. A name that finds no free slot among the
		 * first 64 is dropped.
		 */
		public void addCodeName(String codeName) {
			int iEmptyCn = -1;
			int i = 0;
			do {
				if (i >= codeNames.length - 1)
					break;
				if (codeNames[i] == null) {
					if (iEmptyCn < 0)
						iEmptyCn = i;
				} else if (codeNames[i].equals(codeName))
					return;
				i++;
			} while (true);
			if (iEmptyCn >= 0)
				codeNames[iEmptyCn] = codeName;
		}

		/**
		 * Applies an exact-match map. When the field's code is a key, the field gets the mapped
		 * value, with the marker <null> written as a single space. Codes not in the map and null
		 * fields stay unchanged.
		 */
		private void convertData(String tableName, Dictionary record, String fieldName, Hashtable map) {
			String code = (String) record.get(fieldName);
			if (code == null)
				return;
			Object newCode;
			if ((newCode = map.get(code)) != null) {
				if ("<null>".equals(newCode))
					newCode = " ";
				record.put(fieldName, newCode);
				// Changing the acode of a balance record may flip the sign of its amounts; see
				// resetBalanceDataForACodeDC.
				if (fieldName.equalsIgnoreCase("acode") && tableName.equalsIgnoreCase("balance") && (newCode instanceof String)) {
					resetBalanceDataForACodeDC(code, (String) newCode, record);
				}
			}
		}

		/**
		 * Applies a pattern rule list to one field. An exact source match wins at once. Otherwise,
		 * among the patterns that match through Utilities.like, the one with the most literal
		 * characters wins, and the first listed wins a tie. Example: code 1002 with rules 10* and
		 * 100? picks 100?, which has 3 literals against 2. The chosen target is then expanded by
		 * convertCode.
		 */
		private void convertData(String tableName, Dictionary record, String fieldName, String rules[], Hashtable cache, String cacheKeyPrifix) {
			String code = (String) record.get(fieldName);
			String newCode = null;
			if (code == null) {
				return;
			}
			// With a cache, a cached value equal to the code means this code needs no change, so
			// the method returns without searching again.
			if (cache != null && cacheKeyPrifix != null) {
				newCode = (String) cache.get((new StringBuffer(String.valueOf(cacheKeyPrifix))).append(fieldName).append(".").append(code).toString());
				if (code.equals(newCode)) {
					return;
				}
			}
			if (newCode == null) {
				String bestRule = null;
				int wildCharsLength = -1;
				int k = 0;
				do {
					if (k >= rules.length)
						break;
					if (code.equals(rules[k])) {
						// rules is laid out as source, target pairs, so k steps by 2 and k + 1 is
						// always the target.
						newCode = rules[k + 1];
						bestRule = null;
						break;
					}
					if (Utilities.like(code, rules[k])) {
						int n = ErpdataTool.countNonWildcardChars(rules[k]);
						if (bestRule == null || n > wildCharsLength) {
							bestRule = rules[k + 1];
							wildCharsLength = n;
						}
					}
					k += 2;
				} while (true);
				if (bestRule != null)
					newCode = convertCode(code, bestRule);
				// When nothing matched, the cache stores the code itself, which the check above
				// turns into a fast exit next time.
				if (cache != null && cacheKeyPrifix != null) {
					cache.put((new StringBuffer(String.valueOf(cacheKeyPrifix))).append(fieldName).append(".").append(code).toString(), newCode != null ? newCode : code);
				}
			}
			if (newCode != null) {
				if ("<null>".equals(newCode))
					newCode = " ";
				record.put(fieldName, newCode);
				if (fieldName.equalsIgnoreCase("acode") && tableName.equalsIgnoreCase("balance"))
					resetBalanceDataForACodeDC(code, newCode, record);
			}
		}

		/**
		 * Shifts vtype by baseVouType and stores it as a Short: vtype 2 with base 30 becomes 32.
		 * Sums beyond the short range wrap when narrowed.
		 */
		private void convertVType(Dictionary record) {
			Number nvtype = (Number) record.get("vtype");
			if (nvtype != null) {
				record.put("vtype", new Short((short) (baseVouType + nvtype.intValue())));
			}
		}

		/**
		 * Returns the merged sorted list, or null when addTablesToConvert never received any
		 * names.
		 */
		public String[] getTablesToConvert() {
			return tablesToConvert;
		}

		/**
		 * Appends the names and re-sorts the whole array so convertData can use
		 * Arrays.binarySearch on it. Null or empty input changes nothing, and duplicates are kept.
		 */
		public void addTablesToConvert(String tableNames[]) {
			if (tableNames == null || tableNames.length == 0) {
				return;
			}
			int nOldLen = 0;
			int nNewLen;
			nNewLen = nOldLen = tablesToConvert != null ? tablesToConvert.length : 0;
			nNewLen += tableNames.length;
			String oldStrs[] = tablesToConvert;
			tablesToConvert = new String[nNewLen];
			if (oldStrs != null) {
				System.arraycopy(oldStrs, 0, tablesToConvert, 0, oldStrs.length);
			}
			System.arraycopy(tableNames, 0, tablesToConvert, nOldLen, tableNames.length);
			Arrays.sort(tablesToConvert);
		}

		/**
		 * DataCopy hook called once per record; it always returns true. The vtype shift and bcode
		 * prefix are applied first, and the prefixed bcode is the one used to find department
		 * rules. So when a prefix is set, department rules only match the prefixed codes.
		 */
		public boolean convertData(String tableName, Dictionary record, Dictionary referenceRecords) {
			if (baseVouType > 0 && (tableName.equalsIgnoreCase("hvoucher") || tableName.equalsIgnoreCase("ivoucher") || tableName.equalsIgnoreCase("jvoucher"))) {
				convertVType(record);
			}
			String bcode = (String) record.get("bcode");
			if (bcodePrifix != null && bcode != null) {
				bcode = (new StringBuffer(String.valueOf(bcodePrifix))).append(bcode.trim()).toString();
				record.put("bcode", bcode);
			}
			if (rule == null)
				return true;
			// Arrays.binarySearch compares strings case-sensitively, so table names must match the
			// stored case. The default path converts only ivoucher and balance, ignoring case.
			if (tablesToConvert != null) {
				if (Arrays.binarySearch(tablesToConvert, tableName) < 0)
					return true;
			} else if (!tableName.equalsIgnoreCase("ivoucher") && !tableName.equalsIgnoreCase("balance")) {
				return true;
			}
			// Marks code fields already converted by a department rule, so the public rule below
			// does not rewrite them a second time.
			boolean ccnInUse[] = new boolean[codeNames.length];
			if (bcode != null && !onlyPublRuls) {
				int bcodeLen = bcode.length();
				// Tries department prefixes from longest to shortest: for bcode 0102 and field
				// acode, the keys tried are 0102_acode, 010_acode, 01_acode and 0_acode. Each
				// field is converted by the first prefix that has a rule, which is the longest
				// one.
				for (int iCodeLen = bcodeLen; iCodeLen >= 1; iCodeLen--) {
					String subCode = bcode.substring(0, iCodeLen);
					int i = 0;
					do {
						if (codeNames[i] == null)
							break;
						if (!ccnInUse[i]) {
							Object foundObj = rule.get(new StringBuffer(String.valueOf(subCode)).append("_").append(codeNames[i]).toString());
							if (foundObj != null) {
								if (foundObj instanceof Hashtable) {
									convertData(tableName, record, codeNames[i], (Hashtable) foundObj);
								} else if (foundObj instanceof String[]) {
									// Department pattern rules run without the cache. bufferMap
									// keys carry no department, so the cache is only used for the
									// public rules below.
									convertData(tableName, record, codeNames[i], (String[]) foundObj, null, null);
								}
								ccnInUse[i] = true;
							}
						}
						i++;
					} while (true);
				}

			}
			// Public *_ rules cover every code field not handled above; the wildcard ones share
			// bufferMap.
			for (int i = 0; codeNames[i] != null; i++) {
				if (!ccnInUse[i]) {
					Object foundObj = rule.get(new StringBuffer("*_").append(codeNames[i]).toString());
					if (foundObj != null) {
						if (foundObj instanceof Hashtable) {
							convertData(tableName, record, codeNames[i], (Hashtable) foundObj);
						} else if (foundObj instanceof String[]) {
							convertData(tableName, record, codeNames[i], (String[]) foundObj, bufferMap, "*_");
						}
					}
				}
			}

			return true;
		}

		// '?' takes the source char at the same position, '*' the whole source code,
		// L{n}, R{n} and M{begin[,end]} a substring of the source code
		private static String convertCode(String srcCode, String mapRule) {
			// Example: source 100201 with rule 9??* gives 9, then the source characters at
			// positions 1 and 2 (0 and 0), then the whole source, so 900100201. With rule AL{2},
			// the L is appended, then removed when {2} is read, giving A10. R{3} would give 201,
			// and M{1,3} gives 00.
			StringBuffer sb = new StringBuffer();
			int srcCodeLength = srcCode.length();
			try {
				for (int i = 0; i < mapRule.length(); i++) {
					char c = mapRule.charAt(i);
					if (c == '?') {
						// A ? beyond the end of the source code ends the whole expansion and drops
						// the rest of the rule: source 12 with rule ???X gives 12.
						if (i >= srcCodeLength)
							break;
						c = srcCode.charAt(i);
					} else {
						if (c == '*') {
							sb.append(srcCode);
							continue;
						}
						// A { at the start of the rule, one without a closing }, or one after a
						// letter other than L, R or M is copied literally.
						if (c == '{' && i > 0) {
							int i2 = mapRule.indexOf('}', i + 1);
							if (i2 > 0) {
								char sopt = mapRule.charAt(i - 1);
								String arg = mapRule.substring(i + 1, i2);
								if (sopt == 'L' || sopt == 'R') {
									int n = Integer.parseInt(arg);
									// Bounds are clamped to the source length, so L{9} on a
									// six-character code takes the whole code, and R{9} starts at
									// index 0.
									int begin = sopt != 'L' ? srcCodeLength - n : 0;
									int end = sopt != 'L' ? srcCodeLength : n;
									sb.deleteCharAt(sb.length() - 1);
									sb.append(srcCode.substring(begin >= 0 ? begin : 0, end <= srcCodeLength ? end : srcCodeLength));
									i = i2;
									continue;
								}
								if (sopt == 'M') {
									int comma = arg.indexOf(',');
									int begin;
									int end;
									if (comma >= 0) {
										begin = Integer.parseInt(arg.substring(0, comma));
										end = Integer.parseInt(arg.substring(comma + 1));
									} else {
										begin = Integer.parseInt(arg);
										end = srcCodeLength;
									}
									sb.deleteCharAt(sb.length() - 1);
									sb.append(srcCode.substring(begin >= 0 ? begin : 0, end <= srcCodeLength ? end : srcCodeLength));
									i = i2;
									continue;
								}
							}
						}
					}
					sb.append(c);
				}
			} catch (Exception exception) {
				Message.printException(exception, MainApp.isDebug);
			}
			return sb.toString();
		}

		/**
		 * Debug dump of every rule key with its source-to-target pairs; the constructor calls it
		 * when MainApp.isDebug is set.
		 */
		private void list() {
			for (Enumeration enu = rule.keys(); enu.hasMoreElements();) {
				String key = (String) enu.nextElement();
				Object mapObj = rule.get(key);
				Message.out.println((new StringBuffer("key=")).append(key).append(", ").append(mapObj).toString());
				if (mapObj instanceof Hashtable) {
					Hashtable map = (Hashtable) mapObj;
					for (Enumeration enu2 = map.keys(); enu2.hasMoreElements();) {
						String sourceCode = (String) enu2.nextElement();
						String targetCode = (String) map.get(sourceCode);
						Message.out.println((new StringBuffer("   ")).append(sourceCode).append(" to ").append(targetCode).toString());
					}

				} else if (mapObj instanceof String[]) {
					String rules[] = (String[]) mapObj;
					for (int i = 0; i < rules.length; i += 2) {
						String sourceCode = rules[i];
						String targetCode = rules[i + 1];
						Message.out.println((new StringBuffer("   ")).append(sourceCode).append(" to ").append(targetCode).toString());
					}

				}
			}

		}

		/**
		 * Receives the source and target connections. Dropping both dc maps forces them to be
		 * reloaded from the new connections on next use.
		 */
		public void setDataConnection(Connection c1, Connection c2) {
			conFrom = c1;
			conTo = c2;
			System.out.println((new StringBuffer("conFrom=")).append(c1).append(",conTo=").append(c2).toString());
			mapSrcACodeDC = null;
			mapTargACodeDC = null;
		}

		/**
		 * Returns the acode-to-dc map for inout 1 (source) or 2 (target), loading it with one
		 * query on first use. Any other inout throws IllegalArgumentException. If the connection
		 * is null at first use, the map stays empty until setDataConnection clears it. A query
		 * failure is printed and leaves the map partly or wholly empty.
		 */
		Hashtable getMapACodeDC(int inout) {
			Connection con = null;
			Hashtable map = null;
			if (inout == 1) {
				if (mapSrcACodeDC == null) {
					con = conFrom;
					mapSrcACodeDC = new Hashtable();
				}
				map = mapSrcACodeDC;
			} else if (inout == 2) {
				if (mapTargACodeDC == null) {
					con = conTo;
					mapTargACodeDC = new Hashtable();
				}
				map = mapTargACodeDC;
			} else {
				throw new IllegalArgumentException();
			}
			if (con != null) {
				try {
					JDBC.sqlSelectTo(map, con, "select acode,dc from acode", "%0", 1);
				} catch (SQLException sqlexception) {
					sqlexception.printStackTrace();
				}
			}
			return map;
		}

		/**
		 * Returns the dc of an account code, or 0 when the code is unknown or its dc is not a
		 * Number.
		 */
		int findACodeDC(int inout, String acode) {
			Hashtable map = getMapACodeDC(inout);
			if (map == null) {
				return 0;
			}
			Object obj = map.get(acode);
			if (obj instanceof Number) {
				return ((Number) obj).intValue();
			}
			return 0;
		}

		/**
		 * When the source and target accounts have dc values 1 and -1, in either order, every
		 * field whose name ends in balance is negated; 150.00 becomes -150.00. BigDecimal and
		 * Double values are handled, and other types are written back unchanged. Any other
		 * combination, including 0 for an unknown account, leaves the record as is.
		 */
		void resetBalanceDataForACodeDC(String srcCode, String targCode, Dictionary balanceRecord) {
			if (balanceRecord == null) {
				return;
			}
			int srcDC = findACodeDC(1, srcCode);
			int targDC = findACodeDC(2, targCode);
			if (srcDC != targDC && (srcDC == 1 || srcDC == -1) && (targDC == 1 || targDC == -1)) {
				for (Enumeration enu = balanceRecord.keys(); enu.hasMoreElements();) {
					String key = (String) enu.nextElement();
					if (key.endsWith("balance")) {
						Object value = balanceRecord.get(key);
						if (value instanceof BigDecimal) {
							value = ((BigDecimal) value).negate();
						} else if (value instanceof Double) {
							value = new Double(-((Double) value).doubleValue());
						}
						balanceRecord.put(key, value);
					}
				}

				return;
			} else {
				return;
			}
		}

		/**
		 * Loads all voucodebmap rows except the two excluded fldnames and groups their
		 * source/target pairs under bcode_fldname. Each group then becomes a Hashtable when none
		 * of its sources contains * or ?, or a String[] pattern list otherwise. Any exception is
		 * printed, and the converter is still created.
		 */
		public ActDataCopyConverterByBCode(String _bcodePrifix, int _baseVouType) {
			codeNames = new String[65];
			onlyPublRuls = true;
			bufferMap = new Hashtable();
			bcodePrifix = _bcodePrifix;
			baseVouType = _baseVouType;
			try {
				Object rs[][] = JDBC.sqlSelect3((new StringBuffer("select bcode,fldname,srccode,targcode from voucodebmap")).append(" where fldname<>'账套' and fldname<>'vtype'").toString());
				if (rs == null || rs.length == 0)
					return;
				rule = new Hashtable();
				for (int i = 0; i < rs.length; i++) {
					addCodeName((String) rs[i][1]);
					String ruleKey = (new StringBuffer()).append(rs[i][0]).append("_").append(rs[i][1]).toString();
					// A single row with a real department code switches on the per-department
					// lookup in convertData.
					if (onlyPublRuls && !"*".equals(((String) rs[i][0]).trim()))
						onlyPublRuls = false;
					Vector vRuls = (Vector) rule.get(ruleKey);
					if (vRuls == null)
						rule.put(ruleKey, vRuls = new Vector());
					// An empty targcode and a null one both end up as a single space in the pair
					// list.
					if (rs[i][3] != null && ((String) rs[i][3]).length() == 0)
						rs[i][3] = null;
					vRuls.addElement(rs[i][2]);
					vRuls.addElement(rs[i][3] != null ? rs[i][3] : " ");
				}

				Enumeration enu = rule.keys();
				do {
					if (!enu.hasMoreElements())
						break;
					String ruleKey = (String) enu.nextElement();
					Vector vRuls = (Vector) rule.get(ruleKey);
					int sizeOuleOut = vRuls.size();
					String strRuls[] = new String[vRuls.size()];
					Hashtable hRuls = new Hashtable();
					boolean hasWildcard = false;
					int j = 0;
					// A Hashtable keeps only the last target for a repeated source, while the
					// String[] keeps every pair in row order.
					while (j < sizeOuleOut) {
						String sourceCode = (String) vRuls.elementAt(j);
						String targetCode = (String) vRuls.elementAt(j + 1);
						strRuls[j] = sourceCode;
						strRuls[j + 1] = targetCode;
						hRuls.put(sourceCode, targetCode);
						if (!hasWildcard && (sourceCode.indexOf('*') >= 0 || sourceCode.indexOf('?') >= 0))
							hasWildcard = true;
						j += 2;
					}
					if (hasWildcard)
						rule.put(ruleKey, strRuls);
					else
						rule.put(ruleKey, hRuls);
				} while (true);
				if (MainApp.isDebug)
					list();
			} catch (Exception exception) {
				Message.printException(exception, MainApp.isDebug);
			}
		}
	}

	/**
	 * DataCopy listener that records the source name from the first callback. Each call appends
	 * one tableId, recordCount pair to counts, which dataCopyOnWorkSpace reads back two at a time.
	 */
	private static class CountCopyRecordsListener implements talbevex.finance.erpdata.DataCopy.DataCopyListener {

		String sourceName;

		Vector counts;

		public void recordCopied(talbevex.finance.erpdata.DataCopy.DataSource source, talbevex.finance.erpdata.DataCopy.DataTo to, int tableId, int recordCount) {
			if (sourceName == null)
				sourceName = source.dataName;
			counts.addElement(new Integer(tableId));
			counts.addElement(new Integer(recordCount));
		}

		private CountCopyRecordsListener() {
			counts = new Vector();
		}
	}

	/**
	 * Record update listener for copies into a database. When a record of a master table listed in
	 * tableidList is written, the matching rows of each of its detail tables are deleted. Records
	 * of datadellog replay deletions: the logged record and its details are removed, and any
	 * logged delete SQL is run. JdbcUpdateRecord objects are kept in props while
	 * bufferJdbcUpdateRecord is true and are released by close.
	 */
	public static class DeleteDetailForMainUpdate implements talbevex.finance.erpdata.DataCopy.RecordUpdateListener {

		/**
		 * Linear lookup of a table name in tbldef, ignoring case; returns -1 when the table is not
		 * among the ids given to the constructor.
		 */
		private int tblidFromName(String tableName) {
			for (int i = 0; i < tbldef.length; i++) {
				if (((String) tbldef[i][1]).equalsIgnoreCase(tableName))
					return ((Number) tbldef[i][0]).intValue();
			}

			return -1;
		}

		/**
		 * Splits key specs of the form master/detail into two parallel arrays; a spec without a
		 * slash names the same column on both sides. Example: id/vid gives key1 id and key2 vid.
		 */
		String[][] toKey2(String primaryKey[]) {
			String key1[] = new String[primaryKey.length];
			String key2[] = new String[primaryKey.length];
			for (int i = 0; i < primaryKey.length; i++) {
				int iSlash = primaryKey[i].indexOf('/');
				if (iSlash >= 0) {
					key1[i] = primaryKey[i].substring(0, iSlash);
					key2[i] = primaryKey[i].substring(iSlash + 1);
				} else {
					key1[i] = key2[i] = primaryKey[i];
				}
			}

			return (new String[][] { key1, key2 });
		}

		/**
		 * Deletes the rows of detailTableName whose key columns equal the master record's values.
		 * The key spec is read from props under KEY.master-detail in lower case. A comma string
		 * found there is split and cached back as a String[]. Without any entry, the master
		 * table's primary key is used for both sides. A master record missing any key value prints
		 * the column pair and deletes nothing. SQLException is rethrown as a RuntimeException.
		 */
		void deleteDetail(Connection con, String tableName, String detailTableName, Hashtable newRecord) {
			try {
				if (detailTableName == null)
					return;
				String propKey = (new StringBuffer("KEY.")).append((new StringBuffer(String.valueOf(tableName))).append("-").append(detailTableName).toString().toLowerCase()).toString();
				Object primaryKeyObj = props.get(propKey);
				if (primaryKeyObj instanceof String)
					props.put(propKey, Utilities.splitString((String) primaryKeyObj, ','));
				String primaryKey1[] = (String[]) props.get(propKey);
				if (primaryKey1 == null) {
					primaryKey1 = JDBC.getTablePrimaryKey(null, tableName);
					props.put(propKey, primaryKey1);
				}
				String pk[][] = toKey2(primaryKey1);
				String pkForSuffix = null;
				// Joins the detail key columns with # to form the cache key; the id/vid spec for
				// ivoucher-jvoucher gives UPDATERECORD.jvoucher#vid.
				for (int ipk = 0; ipk < pk[1].length; ipk++) {
					if (pkForSuffix == null)
						pkForSuffix = pk[1][ipk];
					else
						pkForSuffix = (new StringBuffer(String.valueOf(pkForSuffix))).append("#").append(pk[1][ipk]).toString();
				}

				JdbcUpdateRecord jupd = null;
				if (bufferJdbcUpdateRecord)
					jupd = (JdbcUpdateRecord) props.get((new StringBuffer("UPDATERECORD.")).append(detailTableName).append("#").append(pkForSuffix).toString());
				try {
					if (jupd == null) {
						jupd = new JdbcUpdateRecord(detailTableName);
						// Only the detail key columns are configured; deleteRecord matches them
						// against keyValues.
						jupd.setColumns(pk[1], new String[0], null);
						if (bufferJdbcUpdateRecord)
							props.put((new StringBuffer("UPDATERECORD.")).append(detailTableName).append("#").append(pkForSuffix).toString(), jupd);
					}
					Hashtable keyValues = new Hashtable();
					for (int i = 0; i < pk[1].length; i++) {
						if (newRecord.get(pk[0][i]) == null) {
							System.out.println((new StringBuffer(String.valueOf(tableName))).append(".").append(pk[0][i]).append(",").append(detailTableName).append(".").append(pk[1][i]).toString());
							return;
						}
						keyValues.put(pk[1][i], newRecord.get(pk[0][i]));
					}

					jupd.deleteRecord(keyValues);
				} finally {
					// A buffered updater stays open in props for reuse and is closed later by
					// close().
					if (!bufferJdbcUpdateRecord)
						jupd.close();
				}
			} catch (SQLException sqlexception) {
				sqlexception.printStackTrace();
				throw new RuntimeException(sqlexception.getMessage());
			}
		}

		/**
		 * Replays one logged delete. keyValues is the comma-separated primary key of the deleted
		 * row, parsed into typed values using the key column SQL types. The row is first handled
		 * like an update of its table, which deletes its details, and is then deleted itself
		 * through deleteDetail, with the table acting as its own detail. The method ends without
		 * deleting for datadellog itself, for unknown tables, when the statement setup fails, or
		 * when the value count differs from the key column count.
		 */
		void deleteRecord(Connection con, String tableName, String keyValues) throws SQLException {
			if (tableName == null || keyValues == null || tableName.equalsIgnoreCase("datadellog"))
				return;
			int tblid = tblidFromName(tableName);
			if (tblid < 0)
				return;
			JDBC.getTablePrimaryKey(con, tableName);
			String keyValuesArr[] = Utilities.splitString(keyValues, ',');
			String propKey = (new StringBuffer("KEY.")).append((new StringBuffer(String.valueOf(tableName))).append("-").append(tableName).toString().toLowerCase()).toString();
			String primaryKey[] = (String[]) props.get(propKey);
			if (primaryKey == null) {
				primaryKey = JDBC.getTablePrimaryKey(null, tableName);
				props.put(propKey, primaryKey);
			}
			JdbcUpdateRecord jur = null;
			if (bufferJdbcUpdateRecord)
				jur = (JdbcUpdateRecord) props.get((new StringBuffer("UPDATERECORD.")).append(tableName).toString());
			try {
				if (jur == null) {
					jur = new JdbcUpdateRecord(tableName);
					jur.setColumns(primaryKey, new String[0], null);
					if (bufferJdbcUpdateRecord)
						props.put((new StringBuffer("UPDATERECORD.")).append(tableName).toString(), jur);
				}
				if (!jur.initJdbcStatement(4)) {
					return;
				}
				int dbColumnsSqlType[] = jur.getColumnsSqlType();
				String dbColumns[] = jur.getColumnsName();
				// Each key column needs exactly one value: keyvalues 12,3 against a two-column key
				// is used, while 12 alone is ignored.
				if (dbColumnsSqlType.length != keyValuesArr.length) {
					return;
				}
				Hashtable hTemp = new Hashtable();
				int i = 0;
				do {
					if (i >= keyValuesArr.length)
						break;
					try {
						hTemp.put(dbColumns[i], Utilities.parseStringFromSqlType(keyValuesArr[i], dbColumnsSqlType[i]));
					} catch (Throwable throwable) {
						throwable.printStackTrace();
						return;
					}
					i++;
				} while (true);
				recordUpdated(con, tblid, tableName, hTemp, hTemp);
				deleteDetail(con, tableName, tableName, hTemp);
			} finally {
				if (!bufferJdbcUpdateRecord)
					jur.close();
			}
		}

		/**
		 * Routes each written record. datadellog rows trigger a replayed deletion and an optional
		 * delsql. A record of a master table deletes the detail rows of every table after it in
		 * its tableidList row, last detail first. Records of other tables are ignored, and so is
		 * every record when tableidList is null.
		 */
		public void recordUpdated(Connection con, int tblid, String tableName, Hashtable newRecord, Hashtable originRecord) {
			if (tableidList == null) {
				return;
			}
			if ("datadellog".equalsIgnoreCase(tableName)) {
				String deletedTableName = (String) newRecord.get("tblname");
				String keyValues = (String) newRecord.get("keyvalues");
				try {
					deleteRecord(con, deletedTableName, keyValues);
				} catch (Exception exception) {
					Message.printException(exception, true);
				}
				// delsql holds statements run through JDBC.executeSqls; failures are printed and
				// not rethrown.
				String delsql = Utilities.getAsString(newRecord.get("delsql"));
				if (delsql != null) {
					System.out.println((new StringBuffer("delsql=")).append(delsql).toString());
					try {
						JDBC.executeSqls(null, delsql, null, null);
					} catch (Exception exception) {
						Message.printException(exception, true);
					}
				}
				return;
			}
			// Only the first row whose first id equals tblid is used.
			for (int i = 0; i < tableidList.length; i++) {
				if (tableidList[i] == null || tblid != tableidList[i][0])
					continue;
				for (int j = tableidList[i].length - 1; j >= 1; j--) {
					try {
						deleteDetail(con, tableName, ErpdataTool.tblnameFromTblid(tableidList[i][j], tbldef), newRecord);
					} catch (SQLException sqlexception) {
						Message.printException(sqlexception, true);
					}
				}

				return;
			}

		}

		/**
		 * Closes every buffered JdbcUpdateRecord kept in props; other entries, such as key specs,
		 * stay.
		 */
		public void close() {
			Object obj;
			for (Enumeration enu = props.elements(); enu.hasMoreElements();)
				if ((obj = enu.nextElement()) instanceof JdbcUpdateRecord) {
					((JdbcUpdateRecord) obj).close();
				}
		}

		/**
		 * Releases the buffered updaters also when the listener is collected without an explicit
		 * close.
		 */
		protected void finalize() throws Throwable {
			close();
		}

		/**
		 * Rows of table ids: the first id of each row is a master table and the rest are its
		 * detail tables, for example {26, 27} and {27, 28}.
		 */
		final int tableidList[][];

		/**
		 * tblid, tblname rows for every id in tableidList, ordered by tblid so tblnameFromTblid
		 * can binary-search them.
		 */
		final Object tbldef[][];

		/**
		 * Shared settings and cache. It holds KEY.master-detail key specs, as a comma string or a
		 * String[], and buffered JdbcUpdateRecord objects under UPDATERECORD keys. Callers may add
		 * key specs before the copy starts.
		 */
		public final Hashtable props = new Hashtable();

		boolean bufferJdbcUpdateRecord;

		/**
		 * Loads tbldef names for all ids. unionIntArray sorts them and keeps duplicates, which
		 * only repeat terms in the filter.
		 */
		DeleteDetailForMainUpdate(int tableidList[][]) throws SQLException {
			bufferJdbcUpdateRecord = true;
			this.tableidList = tableidList;
			tbldef = JDBC.sqlSelect3((new StringBuffer("select tblid,tblname from tbldef where ")).append(Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", ErpdataTool.unionIntArray(tableidList))).append("order by 1").toString());
		}
	}

	/**
	 * Copies code tables into the chosen workspaces, with no date range and no options.
	 */
	public static void codeCopyOnWorkSpace(int tableIdList[], String fromWSIds[]) throws SQLException, IOException, DataSetException {
		dataCopyOnWorkSpace(tableIdList, fromWSIds, true, 0, 0);
	}

	/**
	 * Parses application option 80,1 as a comma list of table ids. An entry that is not a number
	 * stays 0, and null is returned when splitString returns null.
	 */
	private static int[] getOption_80_1() {
		String opt = MainApp.getAppOptionAsText(80, 1);
		String strs[] = Utilities.splitString(opt, ',');
		if (strs != null) {
			int ints[] = new int[strs.length];
			for (int i = 0; i < strs.length; i++) {
				try {
					ints[i] = Integer.parseInt(strs[i].trim());
				} catch (Exception exception) {
				}
			}

			return ints;
		}
		return null;
	}

	/**
	 * Copies the chosen tables between the current workspace and each chosen workspace: to them
	 * when toWorkSpace is true, otherwise from them. Table ids default to option 80,1 and then to
	 * a single 0. iDateRangeMode bits 1, 2, 8 and 16 enable year-from, month-from, year-to and
	 * month-to, and a missing end copies the start. options bit 1 adds a date field filtering
	 * vdate; bit 2 locks the table list with all entries selected. After each workspace, the
	 * counts table gains a row.
	 */
	public static void dataCopyOnWorkSpace(int tableIdList[], String wslst[], boolean toWorkSpace, int iDateRangeMode, int options) throws SQLException, IOException,
			DataSetException {
		if (tableIdList == null)
			tableIdList = getOption_80_1();
		if (tableIdList == null || tableIdList.length == 0)
			tableIdList = new int[1];
		DefaultListModel lmWS = new DefaultListModel();
		MutiSelectableList lbWS = new MutiSelectableList(lmWS);
		Vector wslines = new Vector();
		Hashtable wsProps = new Hashtable();
		try {
			if (!ErpdataConfig.loadWorkSpace(null, wslines, wsProps))
				return;
		} catch (Exception exception) {
			exception.printStackTrace(Message.out);
			return;
		}
		if (wslst == null) {
			// Workspace lines of the form id.NAME=name are listed as id:name, skipping the current
			// workspace. iPos must be above 0, so an empty id is ignored.
			for (int i = 0; i < wslines.size(); i++) {
				String line = (String) wslines.elementAt(i);
				int iPos = line.indexOf(".NAME=");
				if (iPos > 0) {
					String id = line.substring(0, iPos);
					if (!id.equals(ErpdataConfig.getCurrentIdWorkSpace()))
						lmWS.addElement((new StringBuffer(String.valueOf(id))).append(':').append(line.substring(iPos + 6)).toString());
				}
			}

		} else {
			// Given ids are listed only when wsProps has a name for them.
			for (int i = 0; i < wslst.length; i++) {
				String wsid = wslst[i];
				String wsName = (String) wsProps.get((new StringBuffer(String.valueOf(wsid))).append(".NAME").toString());
				if (wsName != null)
					lmWS.addElement((new StringBuffer(String.valueOf(wsid))).append(':').append(wsName).toString());
			}

		}
		MutiSelectableList lbTable = new MutiSelectableList(new DefaultListModel());
		String tableFilter = Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", tableIdList);
		DialogPanel.addListBoxItems2((DefaultListModel) lbTable.getModel(), null, (new StringBuffer("select tblid,tblexpl from tbldef where ")).append(tableFilter).append(" order by tblid").toString());
		if ((options & 2) != 0) {
			lbTable.setEnabled(false);
			DefaultListModel lmTables = (DefaultListModel) lbTable.getModel();
			lbTable.setSelectionInterval(0, lmTables.getSize());
		}
		DialogPanel dialog = new DialogPanel();
		JTextFieldA tfsFrom[] = new JTextFieldA[6];
		JTextField tfDate = null;
		int iCompositePos = 1;
		Object compositeContainer;
		if (iDateRangeMode != 0) {
			DialogPanel.createDatePanel(dialog, tfsFrom, iDateRangeMode, null, "－", true);
			compositeContainer = new JPanel();
			if ((options & 1) != 0) {
				JPanel jp = DialogPanel.createPanel(null, new String[] { "日期" }, new Component[] { tfDate = new JTextField(16) }, 2, 2, 2, 2, 5, 5);
				tfDate.setText((new StringBuffer(String.valueOf(Utilities.yearRightNow))).append("-").append(Utilities.monthRightNow).append("-").append(Utilities.dayRightNow).toString());
				DialogPanel.initGBC();
				DialogPanel.gbc.gridy = 1;
				iCompositePos++;
				DialogPanel.gbc.gridwidth = 10;
				DialogPanel.gbc.weighty = 1.0D;
				DialogPanel.gbc.weightx = 1.0D;
				DialogPanel.gbc.fill = GridBagConstraints.NONE;
				dialog.add(jp, DialogPanel.gbc);
				dialog.addDialogInputValidCheck(new DefaultDialogInputValidCheck(tfDate, 3, 0));
				dialog.addDocumentListener(tfDate);
			}
		} else {
			dialog.nPosOption |= 1;
			compositeContainer = dialog;
		}
		((Container) compositeContainer).setLayout(new GridLayout(1, 2));
		lbWS.setBorder(BorderFactory.createLoweredBevelBorder());
		lbTable.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane js = new JScrollPane(lbWS);
		js.setBorder(BorderFactory.createTitledBorder("账套"));
		((Container) compositeContainer).add(js);
		js = new JScrollPane(lbTable);
		js.setBorder(BorderFactory.createTitledBorder("表"));
		((Container) compositeContainer).add(js);
		if (compositeContainer != dialog) {
			DialogPanel.initGBC();
			DialogPanel.gbc.gridy = iCompositePos;
			DialogPanel.gbc.gridwidth = 10;
			DialogPanel.gbc.weighty = 1.0D;
			DialogPanel.gbc.weightx = 1.0D;
			DialogPanel.gbc.fill = GridBagConstraints.BOTH;
			dialog.add((Component) compositeContainer, DialogPanel.gbc);
		}
		if (dialog.showDialog(toWorkSpace ? "拷贝到账套" : "从账套拷贝") != 0) {
			return;
		}
		wslst = DialogPanel.getValueOfList2AsStringArray(lbWS);
		if ((options & 2) == 0) {
			tableIdList = DialogPanel.getValueOfList2AsIntArray(lbTable);
		}
		// An empty workspace or table choice ends the action without copying.
		if (wslst == null || tableIdList == null || tableIdList.length == 0) {
			return;
		}
		int yearFrom = 0;
		int monthFrom = 0;
		int yearTo = 0;
		int monthTo = 0;
		if (iDateRangeMode != 0) {
			DialogPanel.getDateValue(tfsFrom, DialogPanel.dateValue);
			if ((iDateRangeMode & 1) != 0)
				yearFrom = DialogPanel.dateValue[0];
			if ((iDateRangeMode & 2) != 0)
				monthFrom = DialogPanel.dateValue[1];
			// Example: mode 3 sets only the year and month start bits, so both ends are equal and
			// the copy covers one month.
			yearTo = (iDateRangeMode & 8) != 0 ? DialogPanel.dateValue[3] : yearFrom;
			monthTo = (iDateRangeMode & 16) != 0 ? DialogPanel.dateValue[4] : monthFrom;
		}
		// Sorts tableIdList in place and moves table 9900 to the front, so it is copied first.
		moveTbl9900First(tableIdList);
		if (MainApp.isDebug) {
			Message.out.println((new StringBuffer("yearFrom=")).append(yearFrom).append(",monthFrom=").append(monthFrom).append(",yearTo=").append(yearTo).append(",monthTo=").append(monthTo).toString());
			Message.out.print("Tables:");
			for (int i = 0; i < tableIdList.length; i++) {
				Message.out.print((new StringBuffer(String.valueOf(tableIdList[i]))).append(" ").toString());
			}

			Message.out.println();
			Message.out.print("WS:");
			for (int i = 0; i < wslst.length; i++) {
				Message.out.print((new StringBuffer(String.valueOf(wslst[i]))).append(" ").toString());
			}

			Message.out.println();
		}
		TableDataSet tds = new TableDataSet();
		tableFilter = Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", tableIdList);
		Object tblobjs[][] = JDBC.sqlSelect3((new StringBuffer("select tblid,tblexpl from tbldef where ")).append(tableFilter).append(" order by tblid").toString());
		// tbldef must return one row per requested id. An unknown or repeated id makes the counts
		// differ, and the method throws before copying anything.
		if (tblobjs == null || tblobjs.length != tableIdList.length) {
			throw new RuntimeException();
		}
		// Result table: one string column for the workspace name, then one int column per table in
		// tbldef order.
		tds.addColumn("账套", 16);
		for (int i = 0; i < tblobjs.length; i++)
			tds.addColumn((String) tblobjs[i][1], 4);

		tds.open();
		int wsi = 0;
		do {
			if (wsi >= wslst.length)
				break;
			// All connections are closed before each workspace's copy starts.
			JDBC.closeAllConnection(false);
			DataCopy.DataCopyX dc = new DataCopy.DataCopyX();
			dc.tableId = tableIdList;
			dc.yearFrom = yearFrom;
			dc.monthFrom = monthFrom;
			dc.yearTo = yearTo;
			dc.monthTo = monthTo;
			if (toWorkSpace)
				dc.workspcTo = wslst[wsi];
			else
				dc.workspcFrom = wslst[wsi];
			CountCopyRecordsListener ccrl = new CountCopyRecordsListener();
			dc.dataCopyListener = ccrl;
			// Converter with no bcode prefix and no vtype shift, so only the voucodebmap code
			// rules apply.
			dc.dataCopyConverter = new ActDataCopyConverterByBCode(null, -1);
			if (tfDate != null) {
				dc.filter = (new StringBuffer("vdate=")).append(JDBC.sqlDateConstant(tfDate.getText())).toString();
			}
			// A record of table 26 clears its rows in 27, and a record of 27 clears its rows in
			// 28. The added key spec joins ivoucher.id to jvoucher.vid.
			DeleteDetailForMainUpdate dd = new DeleteDetailForMainUpdate(new int[][] { { 26, 27 }, { 27, 28 } });
			dd.props.put("KEY.ivoucher-jvoucher", "id/vid");
			dc.recordUpdateListener = dd;
			dc.dataCopy();
			tds.insertRow(true);
			tds.setString(0, ccrl.sourceName);
			// counts holds tableId, count pairs. Each count goes into the column of the matching
			// tblobjs id, and pairs for other ids are dropped.
			for (int i = 0; i < ccrl.counts.size();) {
				int recordType = ((Number) ccrl.counts.elementAt(i++)).intValue();
				int count = ((Number) ccrl.counts.elementAt(i++)).intValue();
				for (int j = 0; j < tblobjs.length; j++) {
					if (((Number) tblobjs[j][0]).intValue() == recordType) {
						tds.setInt(j + 1, count);
						break;
					}
				}

			}

			tds.post();
			GridTable gt = new GridTable();
			gt.setDataSet(tds);
			gt.initial();
			// A new window opens for each workspace, each showing all rows gathered so far.
			new ErpdataDataWindow().createSqlInternalFrame("数据拷贝结果(记录数)", gt);
			wsi++;
		} while (true);
	}

	/**
	 * Copies month data from the chosen workspaces into the current one, using year and month
	 * fields (mode 3) and the default table list.
	 */
	public static void monthDataCopyFromWorkSpace() throws SQLException, IOException, DataSetException {
		dataCopyOnWorkSpace(null, null, false, 3, 0);
	}

	/**
	 * Reads the user definition defName of system 10 and extracts section nType. Lines of another
	 * [n] section are skipped, this section's prefix is removed, and lines without a bracket count
	 * for every section. PROP. lines go into retProps; every other line must be
	 * title:table-id-list. Returns {titles, table id rows}. A title whose filter matches no table
	 * gets a null row and a printed message.
	 */
	private static Object[] parseDefForCopyDataModifyDate(String defName, int nType, Hashtable retProps) throws SQLException, IOException {
		String content = Erpdata.getDefContent(10, 0, defName);
		if (content == null) {
			Message.showErrorDialog("数据报盘", (new StringBuffer("未定义 ")).append(defName).append("\n(在系统10的用户设置中)").toString());
			return null;
		}
		PreprocessedTextReader ptr = new PreprocessedTextReader(new StringReader(content));
		Vector lines = new Vector();
		String sectionHead = (new StringBuffer("[")).append(nType).append("]").toString();
		do {
			String line = ptr.readLine();
			if (line == null)
				break;
			line = line.trim();
			if (line.length() == 0 || line.charAt(0) == '[' && !line.startsWith(sectionHead))
				continue;
			if (line.startsWith(sectionHead))
				line = line.substring(sectionHead.length());
			if (line.startsWith("PROP.")) {
				if (retProps != null)
					Utilities.putProperty(retProps, line.substring(5));
				continue;
			}
			lines.addElement(line);
		} while (true);
		String retDefTitles[] = new String[lines.size()];
		int retDefTablesId[][] = new int[lines.size()][];
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			int iPos = line.indexOf(':');
			if (iPos < 0)
				throw new IllegalArgumentException((new StringBuffer("无效描述:")).append(line).toString());
			retDefTitles[i] = line.substring(0, iPos);
			String tf = Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", line.substring(iPos + 1));
			try {
				String sql = (new StringBuffer("select tblid from tbldef where ")).append(tf).append(" order by 1").toString();
				System.out.println(sql);
				Object tids[] = JDBC.sqlSelect2(sql);
				if (tids != null) {
					retDefTablesId[i] = new int[tids.length];
					for (int j = 0; j < tids.length; j++)
						retDefTablesId[i][j] = ((Number) tids[j]).intValue();

					continue;
				}
				Message.out.println((new StringBuffer(String.valueOf(retDefTitles[i]))).append("：没有对应表").toString());
			} catch (Exception exception) {
				exception.printStackTrace();
				throw new IllegalArgumentException((new StringBuffer("无效描述:")).append(line).toString());
			}
		}

		return (new Object[] { retDefTitles, retDefTablesId });
	}

	/**
	 * Sorts the array in place, shifts the entries before 9900 one step right, and puts 9900
	 * first: {28, 9900, 25} becomes {9900, 25, 28}. When 9900 is absent, the array is simply left
	 * sorted.
	 */
	private static void moveTbl9900First(int tableIdList[]) {
		Arrays.sort(tableIdList);
		int i = Arrays.binarySearch(tableIdList, 9900);
		if (i > 0) {
			while (i > 0)
				tableIdList[i] = tableIdList[--i];
			tableIdList[0] = 9900;
		}
	}

	/**
	 * Export driver. Section 1 of the definition gives the table groups. The property
	 * SINGLETBLIDLST, a comma list of ids, names tables exported with only their own filter. A
	 * null parse result, after its error dialog, stops here.
	 */
	public static void copyDataToFileForModifyDateFromDef(String defName) throws SQLException, IOException {
		Hashtable props = new Hashtable();
		Object p[] = parseDefForCopyDataModifyDate(defName, 1, props);
		int singleTables[] = null;
		String word = (String) props.get("SINGLETBLIDLST");
		if (word != null) {
			String strs[] = Utilities.splitString(word, ',');
			singleTables = new int[strs.length];
			for (int i = 0; i < strs.length; i++)
				singleTables[i] = Integer.parseInt(strs[i]);

		}
		if (p != null)
			copyDataToFileForModifyDate((String[]) p[0], (int[][]) p[1], singleTables, props);
	}

	/**
	 * Binary search by tblid, so tbldef must be ordered by its first column; an unknown id throws
	 * RuntimeException.
	 */
	private static String tblnameFromTblid(int tblid, Object tbldef[][]) throws SQLException {
		Comparator cp2 = new Comparator() {

			public int compare(Object o1, Object o2) {
				return ((Number) ((Object[]) o1)[0]).intValue() - ((Number) ((Object[]) o2)[0]).intValue();
			}

		};
		int i = Arrays.binarySearch(tbldef, new Object[] { new Integer(tblid) }, cp2);
		if (i < 0) {
			throw new RuntimeException();
		}
		return (String) tbldef[i][1];
	}

	/**
	 * Flattens the rows into one sorted array, skipping null rows and keeping duplicates:
	 * {{26,27},{27,28}} gives {26,27,27,28}. Null input returns null.
	 */
	private static int[] unionIntArray(int objs[][]) {
		if (objs == null)
			return null;
		int nSize = 0;
		for (int i = 0; i < objs.length; i++)
			if (objs[i] != null)
				nSize += objs[i].length;

		int idst[] = new int[nSize];
		int iUsed = 0;
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] != null) {
				System.arraycopy(objs[i], 0, idst, iUsed, objs[i].length);
				iUsed += objs[i].length;
			}
		}

		Arrays.sort(idst);
		return idst;
	}

	/**
	 * Fills fileNameFmt with the date typed in tfDateFrom, or today's date when it does not parse.
	 * The first yyyy becomes the four-digit year; then yy, mm and dd get two digits with a leading
	 * zero, so month 7 becomes 07. yyyy is replaced before yy so the year field is not cut in
	 * half. Only the first occurrence of each key changes. When target is given, its text keeps
	 * the directory part up to the last / or \ and gets the new name.
	 */
	private static String formatYYMMDD_ForFileName(String fileNameFmt, JTextField tfDateFrom, JTextField target) {
		Date date = null;
		try {
			date = Utilities.toDate(tfDateFrom.getText());
		} catch (Throwable throwable) {
		}
		if (date == null)
			date = new Date();
		int yyyy = Utilities.getDateYear(date);
		int mm = Utilities.getDateMonth(date);
		int dd = Utilities.getDateDay(date);
		int yy = yyyy % 100;
		String targetStr = fileNameFmt;
		String keyReplaces[] = { "yyyy", (new StringBuffer()).append(yyyy).toString(), "yy", yy >= 10 ? (new StringBuffer()).append(yy).toString() : (new StringBuffer("0")).append(yy).toString(),
				"mm", mm >= 10 ? (new StringBuffer()).append(mm).toString() : (new StringBuffer("0")).append(mm).toString(), "dd", dd >= 10 ? (new StringBuffer()).append(dd).toString() : (new StringBuffer("0")).append(dd).toString() };
		int i = 0;
		do {
			if (i >= keyReplaces.length)
				break;
			int iPos = targetStr.indexOf(keyReplaces[i]);
			if (iPos >= 0)
				targetStr = (new StringBuffer(String.valueOf(targetStr.substring(0, iPos)))).append(keyReplaces[i + 1]).append(targetStr.substring(iPos + keyReplaces[i].length())).toString();
			i += 2;
		} while (true);
		if (target != null) {
			String oldText = target.getText();
			int iLastSlash = -1;
			if (oldText != null) {
				int iLastSlant = oldText.lastIndexOf('/');
				int iLastDSlant = oldText.lastIndexOf('\\');
				iLastSlash = iLastSlant <= iLastDSlant ? iLastDSlant : iLastSlant;
			}
			if (iLastSlash >= 0)
				target.setText((new StringBuffer(String.valueOf(oldText.substring(0, iLastSlash + 1)))).append(targetStr).toString());
			else
				target.setText(targetStr);
		}
		return targetStr;
	}

	/**
	 * Exports records changed in a date range. Each selected group's first table is the master.
	 * Its modifydate must fall in the range from the from-date to the day after the to-date, or be
	 * null. Tables listed in ymfilter.tables use year and month instead. Detail tables reuse the
	 * master's filter through a join on the master key. The data is written as one zip entry, and
	 * afterwards null modifydate values in the masters are set to today.
	 */
	public static void copyDataToFileForModifyDate(String titles[], int tableIdList[][], int singleTableidList[], Dictionary props) throws FileNotFoundException, SQLException,
			IOException {
		String fixedFn = null;
		boolean fixedFlag = false;
		try {
			// TAC names a script as system,number,name. It runs with props as a global, so it can
			// set the properties read below; failures are ignored.
			String tacDef = (String) props.get("TAC");
			if (tacDef != null) {
				Tac tac2;
				(tac2 = new Tac()).addDefaultGlobalVar("props", props);
				String tac[] = Utilities.splitString(tacDef, ',');
				tac2.yaccParse(Erpdata.getDefContent(Integer.parseInt(tac[0]), Integer.parseInt(tac[1]), tac[2]));
				tac2.execute();
			}
		} catch (Throwable throwable) {
		}
		try {
			// A FILENMFMT value starting with TAC: means the name format is computed by a script,
			// given as system,number,name.
			fixedFn = (String) props.get("FILENMFMT");
			if (fixedFn != null && fixedFn.startsWith("TAC:")) {
				Tac tac = new Tac();
				String bb[] = Utilities.splitString(fixedFn.substring(4), ',');
				tac.yaccParse(Erpdata.getDefContent(Integer.parseInt(bb[0]), Integer.parseInt(bb[1]), bb[2]));
				tac.execute();
				fixedFn = (String) tac.getExprValue();
				// a leading '!' forces the exact generated file name
				if (fixedFn.charAt(0) == '!') {
					fixedFn = fixedFn.substring(1);
					fixedFlag = true;
				}
			}
		} catch (Throwable throwable1) {
			fixedFn = null;
		}
		DialogPanel dialog = new DialogPanel();
		dialog.setLayout(new GridBagLayout());
		JTextFieldA tfDateFrom = new JTextFieldA(CalendarTable.createAidInputer());
		tfDateFrom.setColumns(16);
		JTextFieldA tfDateTo = new JTextFieldA(CalendarTable.createAidInputer());
		tfDateTo.setColumns(16);
		String currentDateText = (new StringBuffer(String.valueOf(Utilities.yearRightNow))).append("-").append(Utilities.monthRightNow).append("-").append(Utilities.dayRightNow).toString();
		tfDateFrom.setText(currentDateText);
		tfDateTo.setText(currentDateText);
		JPanel jp = new JPanel();
		jp.add(new JLabel("日期：从 "));
		jp.add(tfDateFrom);
		jp.add(new JLabel("  到  "));
		jp.add(tfDateTo);
		DialogPanel.initGBC();
		DialogPanel.gbc.fill = GridBagConstraints.HORIZONTAL;
		DialogPanel.gbc.weightx = 1.0D;
		dialog.add(jp, DialogPanel.gbc);
		DefaultListModel listNames;
		MutiSelectableList lt = new MutiSelectableList(listNames = new DefaultListModel());
		lt.mutiSelectOnControlKeyDown = false;
		for (int i = 0; i < titles.length; i++)
			listNames.addElement(titles[i]);

		lt.setSelectionInterval(0, titles.length - 1);
		JScrollPane js = new JScrollPane(lt);
		js.setBorder(BorderFactory.createTitledBorder("表:"));
		DialogPanel.initGBC();
		DialogPanel.gbc.gridy = 1;
		DialogPanel.gbc.fill = GridBagConstraints.BOTH;
		DialogPanel.gbc.weightx = DialogPanel.gbc.weighty = 1.0D;
		dialog.add(js, DialogPanel.gbc);
		DialogPanel.initGBC();
		DialogPanel.gbc.gridy = 2;
		DialogPanel.gbc.fill = GridBagConstraints.HORIZONTAL;
		DialogPanel.gbc.weightx = 1.0D;
		jp = new JPanel();
		jp.add(new JLabel("写到文件"));
		FileNameChooser tfFile = new FileNameChooser();
		JTextFieldA tfFile2 = new JTextFieldA(tfFile);
		final FileNameLikeFileFilter fd = new FileNameLikeFileFilter("*.dat");
		tfFile.setFileFilter(fd);
		// With a name format, the file filter and the file field follow the to-date, and each edit
		// of either date field re-renders the name.
		if (fixedFn != null) {
			final String ff = fixedFn;
			String flt = formatYYMMDD_ForFileName(fixedFn, tfDateTo, tfFile2);
			fd.setFilter(flt);
			DocumentListener lis = new DocumentListener() {

				public void insertUpdate(DocumentEvent e) {
					onUpdate();
				}

				public void removeUpdate(DocumentEvent e) {
					onUpdate();
				}

				public void changedUpdate(DocumentEvent e) {
					onUpdate();
				}

				void onUpdate() {
					String ddd = ErpdataTool.formatYYMMDD_ForFileName(ff, tfDateTo, tfFile2);
					fd.setFilter(ddd);
				}

			};
			tfDateFrom.getDocument().addDocumentListener(lis);
			tfDateTo.getDocument().addDocumentListener(lis);
		}
		tfFile2.setColumns(50);
		jp.add(tfFile2);
		dialog.add(jp, DialogPanel.gbc);
		if (dialog.showDialog("选择表") != 0) {
			return;
		}
		String f = tfFile2.getText();
		if (f == null || f.length() == 0) {
			Message.showErrorDialog("数据导出", "未选文件名");
			return;
		}
		// With the !-prefixed format, the typed file name, after trimming, must equal the rendered
		// name exactly.
		if (fixedFlag) {
			String fn = formatYYMMDD_ForFileName(fixedFn, tfDateTo, tfFile2);
			int d1 = f.lastIndexOf('/');
			int d2 = f.lastIndexOf('\\');
			int dd = d1 <= d2 ? d2 : d1;
			String expectedFname = dd < 0 ? f : f.substring(dd + 1);
			if (!expectedFname.trim().equals(fn)) {
				Message.showErrorDialog("数据导出", (new StringBuffer("文件名必须为:")).append(fn).toString());
				return;
			}
		}
		int idxSel[] = lt.getSelectedIndices();
		// One tbldef lookup covers all group and single tables, ordered by tblid for
		// tblnameFromTblid.
		Object dt_tblid[][] = JDBC.sqlSelect3((new StringBuffer("select tblid,tblname from tbldef where ")).append(Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", unionIntArray(new int[][] { unionIntArray(tableIdList), singleTableidList }))).append("order by 1").toString());
		DataCopy.DataCopyX dc = new DataCopy.DataCopyX();
		dc.workspcFrom = ErpdataConfig.getCurrentIdWorkSpace();
		dc.fromPrivateFilter = new Hashtable();
		dc.tableId = null;
		Date dateFrom = null;
		Date dateTo = null;
		try {
			dateFrom = Utilities.toDate(tfDateFrom.getText());
		} catch (Throwable throwable2) {
		}
		try {
			dateTo = Utilities.toDate(tfDateTo.getText());
		} catch (Throwable throwable3) {
		}
		// Group ids are appended in selection order; tidlst[0] is the master whose primary key
		// drives the joins.
		for (int i = 0; i < idxSel.length; i++) {
			int tidlst[] = tableIdList[idxSel[i]];
			if (tidlst == null || tidlst.length == 0)
				continue;
			int n0 = dc.tableId != null ? dc.tableId.length : 0;
			int idsDst[] = new int[n0 + tidlst.length];
			if (dc.tableId != null)
				System.arraycopy(dc.tableId, 0, idsDst, 0, n0);
			System.arraycopy(tidlst, 0, idsDst, n0, tidlst.length);
			dc.tableId = idsDst;
			String tname = tblnameFromTblid(tidlst[0], dt_tblid);
			String key[] = JDBC.getTablePrimaryKey(null, tname);
			String df = "";
			if (dateTo != null) {
				try {
					// The upper bound passed is the to-date plus one day, as text; when the
					// to-date does not parse, df stays empty.
					df = Utilities.dateToString(Utilities.incDate(dateTo, 1), 2);
				} catch (Throwable throwable4) {
				}
			}
			String dateModifyFilter = JDBC.addDateRangeFilter(null, "and", (new StringBuffer(String.valueOf(tname))).append(".modifydate").toString(), tfDateFrom.getText(), df, true);
			// Rows never stamped, with a null modifydate, are always included.
			dateModifyFilter = JDBC.addFilter(dateModifyFilter, "or", (new StringBuffer(String.valueOf(tname))).append(".modifydate is null").toString());
			String dateOrYearMonthModifyFilter = dateModifyFilter;
			boolean checkDateModifyFlag = true;
			if (props != null) {
				String ymTables = (String) props.get("ymfilter.tables");
				// The table name is lowercased before the search and the list is not, so
				// ymfilter.tables must list comma-separated names in lower case.
				if (ymTables != null && (new StringBuffer(",")).append(ymTables).append(",").toString().indexOf((new StringBuffer(",")).append(tname).append(",").toString().toLowerCase()) >= 0) {
					// year*16+month keeps months in order because month never reaches 16: year Y,
					// month 12 gives 16Y+12, which is below 16(Y+1)+1. Equal ends use =, a single
					// usable end uses >= or <=, and none gives 1=1.
					int minYearMonth = Utilities.getDateYear(dateFrom) * 16 + Utilities.getDateMonth(dateFrom);
					int maxYearMonth = Utilities.getDateYear(dateTo) * 16 + Utilities.getDateMonth(dateTo);
					String ymExpr = (new StringBuffer(String.valueOf(tname))).append(".year*16+").append(tname).append(".month").toString();
					if (minYearMonth > 0 && maxYearMonth > 0) {
						dateOrYearMonthModifyFilter = minYearMonth != maxYearMonth ? (new StringBuffer(String.valueOf(ymExpr))).append(" between ").append(minYearMonth).append(" and ").append(maxYearMonth).toString()
								: (new StringBuffer(String.valueOf(ymExpr))).append("=").append(minYearMonth).toString();
					} else if (minYearMonth > 0)
						dateOrYearMonthModifyFilter = (new StringBuffer(String.valueOf(ymExpr))).append(">=").append(minYearMonth).toString();
					else if (maxYearMonth > 0)
						dateOrYearMonthModifyFilter = (new StringBuffer(String.valueOf(ymExpr))).append("<=").append(maxYearMonth).toString();
					else
						dateOrYearMonthModifyFilter = "1=1";
					checkDateModifyFlag = false;
				}
			}
			dateOrYearMonthModifyFilter = (new StringBuffer("(")).append(dateOrYearMonthModifyFilter).append(")").toString();
			String extraFilter = dateOrYearMonthModifyFilter;
			// Tables filtered by modifydate must have that column; otherwise the export stops with
			// IllegalArgumentException.
			if (checkDateModifyFlag && !JDBC.hasTableColumn(tname, "modifydate"))
				throw new IllegalArgumentException((new StringBuffer(String.valueOf(tname))).append("无字段modifydate").toString());
			if (props != null) {
				// A filter.<table> property adds a further and-condition to the date condition.
				String addFilter = (String) props.get((new StringBuffer("filter.")).append(tname).toString());
				if (addFilter != null)
					extraFilter = (new StringBuffer("(")).append(extraFilter).append(") and ").append("(").append(addFilter).append(")").toString();
			}
			dc.fromPrivateFilter.put(tname, extraFilter);
			for (int j = 1; j < tidlst.length; j++) {
				String deriveTname = tblnameFromTblid(tidlst[j], dt_tblid);
				// Builds master.col=detail.col for each master key column, joined with and. The
				// detail gets the same filter, plus the join hints join.<detail>.1 (the master
				// name) and join.<detail>.filter.1 (the condition).
				String sm = Utilities.filterFormat("and", (new StringBuffer(String.valueOf(tname))).append(".%0=").append(deriveTname).append(".%0").toString(), null, key, true);
				dc.fromPrivateFilter.put(deriveTname, extraFilter);
				dc.fromPrivateFilter.put((new StringBuffer("join.")).append(deriveTname).append(".filter.1").toString(), sm);
				dc.fromPrivateFilter.put((new StringBuffer("join.")).append(deriveTname).append(".1").toString(), tname);
			}

		}

		if (dc.tableId == null) {
			Message.out.println("未选导出的表");
			return;
		}
		// Single tables join the export with only their filter.<name> property and no date
		// condition.
		if (singleTableidList != null) {
			dc.tableId = unionIntArray(new int[][] { dc.tableId, singleTableidList });
			for (int i = 0; i < singleTableidList.length; i++) {
				String deriveTname = tblnameFromTblid(singleTableidList[i], dt_tblid);
				String addFilter = (String) props.get((new StringBuffer("filter.")).append(deriveTname).toString());
				if (addFilter != null)
					dc.fromPrivateFilter.put(deriveTname, addFilter);
			}

		}
		// datadellog rows are read ordered by modifydate, keyvalues and tblname, so logged
		// deletions are written in that order.
		dc.fromPrivateFilter.put("order.datadellog", "modifydate,keyvalues,tblname");
		moveTbl9900First(dc.tableId);
		if (MainApp.isDebug) {
			for (int k = 0; k < dc.tableId.length; k++)
				Message.out.print((new StringBuffer(String.valueOf(dc.tableId[k]))).append(",").toString());

		}
		Message.out.println();
		FileOutputStream fos = new FileOutputStream(f);
		ZipOutputStream zos = new ZipOutputStream(fos);
		try {
			// The zip entry name is DATA_ followed by year_month_day of the from-date, or just
			// DATA_ when that date did not parse.
			String entryComment = "DATA_";
			if (dateFrom != null)
				entryComment = (new StringBuffer(String.valueOf(entryComment))).append(Utilities.getDateYear(dateFrom)).append("_").append(Utilities.getDateMonth(dateFrom)).append("_").append(
						Utilities.getDateDay(dateFrom)).toString();
			ZipEntry ze = new ZipEntry(entryComment);
			ze.setTime(Utilities.currentServerTimeMillis());
			zos.putNextEntry(ze);
			dc.outputStream = zos;
			dc.dataCopy();
		} finally {
			try {
				zos.close();
			} catch (Throwable throwable5) {
			}
			try {
				fos.close();
			} catch (Throwable throwable6) {
			}
		}
		System.out.println("update null modifydate:");
		// Master rows exported because modifydate was null now get today's date; an error on one
		// table is ignored.
		for (int i = 0; i < idxSel.length; i++) {
			int tidlst[] = tableIdList[idxSel[i]];
			if (tidlst == null || tidlst.length == 0)
				continue;
			String tname = tblnameFromTblid(tidlst[0], dt_tblid);
			try {
				String sb = (new StringBuffer("update ")).append(tname).append(" set modifydate=").append(JDBC.sqlDateConstant(Utilities.yearRightNow, Utilities.monthRightNow, Utilities.dayRightNow)).append(" where modifydate is null").toString();
				if (MainApp.isDebug)
					Message.out.println(sb);
				JDBC.executeSqlUpdate(sb);
			} catch (Throwable throwable7) {
			}
		}

	}

	/**
	 * Import driver: section 2 of the definition gives the table groups and properties.
	 */
	public static void copyDataFromFileForModifyDateFromDef(String defName) throws SQLException, IOException {
		Hashtable props = new Hashtable();
		Object p[] = parseDefForCopyDataModifyDate(defName, 2, props);
		if (p != null)
			copyDataFromFileForModifyDate((String[]) p[0], (int[][]) p[1], props);
	}

	/**
	 * Imports each chosen file into the current workspace. The first four bytes select a plain
	 * data stream or a zip archive, and each zip entry is copied in turn through the same
	 * DataCopyX. Detail tables of each group (every id after the first) are insert-only. All group
	 * tables get the voucodebmap rules. DeleteDetailForMainUpdate, seeded with the definition
	 * properties, removes old details when their masters arrive.
	 */
	public static void copyDataFromFileForModifyDate(String titles[], int tableIdList[][], Hashtable props) throws FileNotFoundException, SQLException, IOException {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);
		try {
			String fileNameFmt = (String) props.get("FILENMFMT");
			// FILENMFMT, when set, becomes the file-name pattern of the chooser.
			if (fileNameFmt != null)
				fc.setFileFilter(new FileNameLikeFileFilter(fileNameFmt));
		} catch (Throwable throwable) {
		}
		if (fc.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File fs[] = fc.getSelectedFiles();
		if (fs == null) {
			return;
		}
		for (int i1 = 0; i1 < fs.length; i1++) {
			File f = fs[i1];
			Message.out.println(f.getPath());
			FileInputStream fis = null;
			ZipInputStream zis = null;
			DeleteDetailForMainUpdate dd = null;
			try {
				DataCopy.DataCopyX dc = new DataCopy.DataCopyX();
				dc.workspcTo = ErpdataConfig.getCurrentIdWorkSpace();
				FileInputStream headIn = new FileInputStream(f);
				byte bb[] = new byte[4];
				// For a file shorter than four bytes, the unread tail of bb stays 0 and the file
				// is rejected as invalid.
				headIn.read(bb);
				try {
					headIn.close();
				} catch (Throwable throwable1) {
				}
				// "SNSD" starts a plain data file, "PK" a zip archive
				if (bb[0] == 83 && bb[1] == 78 && bb[2] == 83 && bb[3] == 68)
					fis = new FileInputStream(f);
				else
				if (bb[0] == 80 && bb[1] == 75)
					zis = new ZipInputStream(new FileInputStream(f));
				else
					throw new IllegalArgumentException("无效的数据文件");
				dc.fromPrivateFilter = new Hashtable();
				dc.toDataPrivateFilter = new Hashtable();
				dd = new DeleteDetailForMainUpdate(tableIdList);
				// Copies the definition properties, such as KEY.master-detail specs, into the
				// listener's shared props.
				Utilities.dupDictionary(dd.props, props);
				dc.recordUpdateListener = dd;
				ActDataCopyConverterByBCode dcc = new ActDataCopyConverterByBCode(null, -1);
				for (int i = 0; i < tableIdList.length; i++) {
					if (tableIdList[i] == null || tableIdList[i].length == 0) {
						continue;
					}
					Object dt_tblid[][] = null;
					try {
						dt_tblid = JDBC.sqlSelect3((new StringBuffer("select tblid,tblname from tbldef where ")).append(Utilities.filterFormat("or", "tblid=%0", "tblid between %0 and %1", tableIdList[i])).append(" order by 1").toString());
					} catch (Exception exception) {
					}
					if (dt_tblid != null) {
						String tns[] = new String[dt_tblid.length];
						for (int j = 0; j < dt_tblid.length; j++) {
							// Names are stored in lower case; convertData looks them up with a
							// case-sensitive binarySearch.
							tns[j] = (new StringBuffer()).append(dt_tblid[j][1]).toString().toLowerCase();
							if (j > 0)
								dc.toDataPrivateFilter.put((new StringBuffer("InsertOnly.")).append(dt_tblid[j][1]).toString(), Boolean.TRUE);
						}

						dcc.addTablesToConvert(tns);
					}
				}

				String tbls[] = dcc.getTablesToConvert();
				if (tbls != null) {
					for (int k = 0; k < tbls.length; k++)
						System.out.println((new StringBuffer(String.valueOf(tbls[k]))).append(",").toString());

				}
				dc.dataCopyConverter = dcc;
				dc.toDataPrivateFilter.put("nucolumns.bcode", "olimits");
				if (fis != null) {
					dc.inputStream = fis;
					dc.dataCopy();
				} else
				if (zis != null) {
					ZipEntry ze;
					// Each entry is copied in turn, with dc reading that entry's data from zis.
					while ((ze = zis.getNextEntry()) != null) {
						String en = ze.getName();
						Message.out.println((new StringBuffer(String.valueOf(en))).append(":").toString());
						dc.inputStream = zis;
						dc.dataCopy();
					}
				}
			} finally {
				// Any of fis, zis and dd may be null, depending on the file format and where a
				// failure happened; the empty catches absorb that.
				try {
					fis.close();
				} catch (Throwable throwable2) {
				}
				try {
					zis.close();
				} catch (Throwable throwable3) {
				}
				try {
					dd.close();
				} catch (Throwable throwable4) {
				}
			}
			System.gc();
		}

	}

	/**
	 * Lets the user tick the tables stored in option 80,1. All tbldef tables are listed as
	 * id:description, with the current ones checked, and a missing option throws. The checked ids
	 * are written back as a comma list, and the cached option is reloaded.
	 */
	public static void defineMonthDataCopyTable() throws SQLException {
		Object tbs[][] = JDBC.sqlSelect3("select tblid,tblexpl from tbldef order by tblid");
		DialogPanel dp = new DialogPanel();
		JDragableCheckList jdcl = new JDragableCheckList();
		jdcl.setDragable(false);
		int ids[] = getOption_80_1();
		if (ids == null) {
			throw new RuntimeException("sysoptions2,80,1");
		}
		for (int i = 0; i < tbs.length; i++)
			jdcl.addItem(Utilities.binarySearch(ids, ((Number) tbs[i][0]).intValue()) >= 0, (new StringBuffer()).append(tbs[i][0]).append(":").append(tbs[i][1]).toString(), tbs[i][0]);

		dp.setLayout(new BorderLayout());
		dp.add(new JScrollPane(jdcl), "Center");
		if (dp.showDialog("选择传输表") != 0) {
			return;
		}
		ids = jdcl.getIntValueItem(true);
		String val = "";
		if (ids != null) {
			for (int i = 0; i < ids.length; i++)
				val = (new StringBuffer(String.valueOf(val))).append(i <= 0 ? "" : ",").append(ids[i]).toString();

		}
		// The stored text contains only the checked integer ids and commas; an empty selection
		// stores an empty string.
		JDBC.executeSqlUpdate((new StringBuffer("update sysoptions2 set vtext='")).append(val).append("' where grp=80 and ord=1").toString());
		MainApp.deloadAppOption(80, 1);
	}

	/**
	 * Asks for a year, a month and a voucher date, then shows the voucher counts per vtype
	 * matching all three.
	 */
	public static void queryVoucherCountOnDate(String title) throws SQLException, DataSetException {
		DialogPanel dialog = new DialogPanel();
		JTextFieldA tfsFrom[] = new JTextFieldA[6];
		JTextField tfDate = null;
		DialogPanel.createDatePanel(dialog, tfsFrom, 3, null, "－", true);
		JPanel jp = DialogPanel.createPanel(null, new String[] { "日期" }, new Component[] { tfDate = new JTextField(16) }, 2, 2, 2, 2, 5, 5);
		tfDate.setText((new StringBuffer(String.valueOf(Utilities.yearRightNow))).append("-").append(Utilities.monthRightNow).append("-").append(Utilities.dayRightNow).toString());
		DialogPanel.initGBC();
		DialogPanel.gbc.gridy = 1;
		DialogPanel.gbc.gridwidth = 10;
		DialogPanel.gbc.weighty = 1.0D;
		DialogPanel.gbc.weightx = 1.0D;
		DialogPanel.gbc.fill = GridBagConstraints.NONE;
		dialog.add(jp, DialogPanel.gbc);
		dialog.addDialogInputValidCheck(new DefaultDialogInputValidCheck(tfDate, 3, 0));
		dialog.addDocumentListener(tfDate);
		if (dialog.showDialog(title) != 0) {
			return;
		}
		DialogPanel.getDateValue(tfsFrom, DialogPanel.dateValue);
		int year = DialogPanel.dateValue[0];
		int month = DialogPanel.dateValue[1];
		String d = tfDate.getText();
		String filter = (new StringBuffer("year=")).append(year).append(" and month=").append(month).append(" and vdate=").append(JDBC.sqlDateConstant(d)).toString();
		queryVoucherCountOnDate((new StringBuffer(String.valueOf(title))).append("(").append(d).append(")").toString(), filter);
	}

	/**
	 * Counts records per vtype in three sources: hvoucher (tb 1), ivoucher (tb 2), and jvoucher
	 * joined to ivoucher by its row key (tb 3). The result is shown as a cross table with one row
	 * per vtype and one count column per tb.
	 */
	public static void queryVoucherCountOnDate(String title, String filter) throws SQLException, DataSetException {
		// The ivoucher row key is rowid when currentDatabaseType is 4, and id otherwise.
		String rc = JDBC.currentDatabaseType != 4 ? "id" : "rowid";
		String sql = (new StringBuffer("select 1 as tb,vtype,count(*) as cnt from hvoucher")).append(" where ").append(filter).append(" group by vtype").append(" union all select 2 as tb,vtype,count(*) as cnt from ivoucher").append(" where ").append(filter).append(" group by vtype").append(
				" union all select 3 as tb,vtype,count(*) as cnt from jvoucher,ivoucher").append(" where ivoucher.").append(rc).append("=jvoucher.vid and ").append(filter).append(" group by vtype").append(
				" order by 1,2").toString();
		if (MainApp.isDebug)
			Message.out.println(sql);
		GridTable gt = new GridTable();
		gt.setDatasetTablename("vtype");
		String dbcolnms[] = { "vtype", "vname", "{1}", "{2}", "{3}" };
		String cns[] = new String[5];
		cns[2] = "凭证";
		cns[3] = "凭证分录";
		cns[4] = "分录拆分";
		gt.addColumns(dbcolnms, cns);
		gt.initial();
		QueryDataSet dt = new ErpdataDataWindow().openQueryDataSet(sql, false);
		CrossTableCellDataAccess ca = new CrossTableCellDataAccess(dt, new String[] { "tb", "vtype" }, new Object[] { new Integer(0), "vtype" }, "cnt");
		TableColumn tcs[] = gt.getTableColumns();
		for (int i = 0; i < 3; i++) {
			tcs[2 + i].setDataType(4);
			tcs[2 + i].setTableCellDataAccess(ca);
		}

		ErpdataDataWindow.createTableInternalFrame(title, gt);
	}

	/**
	 * Runs the script of the current system named Execute Tac, with the given table exposed as the
	 * global thisTable.
	 */
	public static void executeExTacForTable(Table table) throws SQLException, IOException, Yacc.YaccErrorException {
		Tac tac;
		(tac = new Tac()).addDefaultGlobalVar("thisTable", table);
		Erpdata.executeTac(ErpdataConfig.getCurrentConfig().idSystem, 4, "Execute Tac", 0, 0, 0, null, null, 0, tac);
	}

	/**
	 * Reads sysoptions2 group 16, options 1 to 5, into slots 0 to 4. Slot 5 is never filled here,
	 * and missing options stay null.
	 */
	public static String[] getEMailInfo() throws SQLException {
		String rs[] = new String[6];
		Object rsobj[][] = JDBC.sqlSelect3("select ord,vtext from sysoptions2 where grp=16 and ord between 1 and 5");
		if (rsobj != null) {
			for (int i = 0; i < rsobj.length; i++) {
				int ord = ((Number) rsobj[i][0]).intValue();
				rs[ord - 1] = Utilities.getAsString(rsobj[i][1]);
			}

			return rs;
		}
		return rs;
	}

	/**
	 * Edits the mail options in sysoptions2 group 16, options 1 to 8. strs holds eight label,
	 * value pairs whose value slot is filled from the table. outIdx sets the display order, and
	 * the entries at 4 and 7 are shown as password fields.
	 */
	public static void setEMailInfo() throws SQLException {
		String strs[][] = {
			{ "\u53D1\u9001\u90AE\u4EF6\u670D\u52A1\u5668(SMTP)", null }, { "\u53D1\u9001\u5230E-Mail\u5730\u5740", null }, { "\u63A5\u53D7\u90AE\u4EF6\u670D\u52A1\u5668(POP3)", null }, { "\u63A5\u53D7\u90AE\u7BB1\u5E10\u53F7\u540D", null }, { "\u63A5\u53D7\u90AE\u7BB1\u5E10\u53F7\u5BC6\u7801", null },
			{ "\u53D1\u9001\u4EBAE-Mail\u5730\u5740", null }, { "\u53D1\u9001\u90AE\u7BB1\u9A8C\u8BC1\u5E10\u53F7", null }, { "\u53D1\u9001\u90AE\u7BB1\u9A8C\u8BC1\u5BC6\u7801", null }
		};
		String rsObj[][] = strs;
		String sql = "SELECT ord,expl,vtext FROM sysoptions2 WHERE grp=16 ORDER BY ord";
		Object rsTemp[][];
		if ((rsTemp = JDBC.sqlSelect3(sql)) != null) {
			for (int i = 0; i < rsTemp.length; i++) {
				int idx = ((Number) rsTemp[i][0]).intValue() - 1;
				// Options outside 1 to 8 are ignored.
				if (idx >= 0 && idx < 8) {
					String vtext = Utilities.getAsString(rsTemp[i][2]);
					rsObj[idx][1] = vtext;
				}
			}

		}
		int outIdx[] = { 0, 6, 7, 1, 5, 2, 3, 4 };
		String titles[] = new String[outIdx.length];
		JTextField tfs[] = new JTextField[outIdx.length];
		for (int i = 0; i < outIdx.length; i++) {
			titles[i] = rsObj[outIdx[i]][0];
			tfs[i] = outIdx[i] != 4 && outIdx[i] != 7 ? new JTextField(20) : new JPasswordField(20);
			if (rsObj[outIdx[i]][1] != null)
				tfs[i].setText(rsObj[outIdx[i]][1]);
		}

		DialogPanel dialog = new DialogPanel();
		DialogPanel.createPanel(dialog, titles, tfs, 15, 20, 8, 30, 3, 5);
		if (dialog.showDialog("邮件服务器设置") != 0) {
			return;
		}
		JdbcUpdateRecord ju = new JdbcUpdateRecord("sysoptions2");
		try {
			for (int i = 0; i < outIdx.length; i++) {
				String vt = "";
				if (tfs[i] instanceof JPasswordField)
					vt = new String(((JPasswordField) tfs[i]).getPassword());
				else
					vt = tfs[i].getText();
				int ord = outIdx[i] + 1;
				Hashtable values = new Hashtable();
				values.put("grp", new Integer(16));
				values.put("ord", new Integer(ord));
				// loadRecord fills values with the stored record for grp 16 and this ord; a
				// missing expl or optname is filled with the label or 16_<ord>.
				ju.loadRecord(values, true);
				if (values.get("expl") == null)
					values.put("expl", rsObj[outIdx[i]][0]);
				if (values.get("optname") == null)
					values.put("optname", (new StringBuffer("16_")).append(ord).toString());
				values.put("optflag", new Integer(2));
				values.put("optval", new Integer(0));
				// A blank field removes vtext from values before updateRecord.
				if (vt != null && vt.trim().length() != 0)
					values.put("vtext", vt);
				else
					values.remove("vtext");
				ju.updateRecord(values);
			}

		} finally {
			ju.close();
		}
	}

	/**
	 * Searches a menu tree depth-first. Each item is an Object[] holding a child Vector (or null)
	 * and a Number cmdid, and true is returned as soon as an item or any descendant has cmdid.
	 */
	private static boolean findMenuItemForCmdid(Vector menuitems, int cmdid) {
		if (menuitems == null)
			return false;
		for (int i = 0; i < menuitems.size(); i++) {
			Object itemInfo[] = (Object[]) menuitems.elementAt(i);
			if (((Number) itemInfo[1]).intValue() == cmdid)
				return true;
			if (findMenuItemForCmdid((Vector) itemInfo[0], cmdid))
				return true;
		}

		return false;
	}

	public static void deleteInvalidRecordForCmdlimit() throws Exception {
	}

}
