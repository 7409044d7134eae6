/*
 * A Swing dialog that collects report query settings and passes them through static fields of
 * ErpExrApp. One of the builders (initForYearReport, initForYearMonthBCodeReport,
 * initForQueryReport, dealDataDisk) must lay out the widgets first, because every later method
 * acts only on the widgets that are non-null. initDialog then fills those widgets from the flddef
 * and tbldef tables for tables 701 to 730 and restores the values saved last time.
 * onReportSelected rebuilds the field lists, code fields and condition fields whenever the report
 * changes. onOkExit checks the input and writes the choices back to ErpExrApp.
 */
package talbevex.finance.erpexr;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;

import melrarix.awt.AwtUtil;
import melrarix.awt.ConditionPanel;
import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.util.FileNameChooser;
import melrarix.util.FileNameLikeFileFilter;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

public class ErpExrDialogPanel extends DialogPanel {
	/**
	 * Holds report table ids with their descriptions; only some builders create it, and
	 * onReportSelected does nothing while it is null.
	 */
	JComboBox cbReport;
	MutiSelectableList lbReport = null;
	JTextFieldA bcodeField = null; //大码
	JCheckBox printChange;// 倒置打印
	JCheckBox stepQuery;// 分级查询
	JCheckBox groupPrintDetail;// 分组打印附加明细表
	/**
	 * Four extra code filters; each one's visibility, label and input aid come from the flddef
	 * rows with fldid 5 to 8 of the selected table.
	 */
	JTextFieldA[] codeField;
	JLabel[] codeLabel;
	/**
	 * Five level combos: index 0 belongs to the department code and index i+1 to codeField[i];
	 * item 0 is always the no-level entry added by setLevel.
	 */
	JComboBox[] stepLevel;
	JCheckBox[] codeStepQuery;
	/**
	 * Six date fields; dateControlNum counts how many of them the chosen mask shows, and onOkExit
	 * uses that count to pick its date check.
	 */
	JTextFieldA[] tfYearMonthDay;
	JDragableCheckList sortFldColumn = null;//主字段
	JDragableCheckList listDataColumn = null;
	ConditionPanel conditionPanel;
	JTree condTree = null;
	private boolean forTotal;// 分组查询
	JTextFieldA queryNumEdit, printNumEdit;//小计数
	JTextFieldA queryOffset;//小计偏移位
	 
	private int dateControlNum = 0;
	JTextFieldA fileNameFld = null;
	/**
	 * Cached rows of (tblid, fldid, fldname, flddisplayname) ordered by table, read as four rows
	 * per table starting at table 701.
	 */
	private Object tableCodeColumn[][];

	/**
	 * Loads the cache at most once; a failed or null query leaves it null, so the next call
	 * queries again.
	 */
	private void loadTableCodeColumn() {
		if (tableCodeColumn != null) {
			return;
		}
		try {
			String sql = "select tblid,fldid,fldname,flddisplayname from flddef where tblid between 701 and 730 and fldid between 5 and 8 order by tblid,fldid";
			tableCodeColumn = JDBC.sqlSelect3(sql);
		} catch (SQLException ex) {
			ex.printStackTrace(Message.out);
		}
	}

	public ErpExrDialogPanel() {
		systemId = 7;
	}

	/**
	 * Only the report widgets that exist are checked; when neither exists the method returns false
	 * with no message.
	 */
	public boolean isReportEmpty() {
		if ((lbReport != null && ((DefaultListModel) lbReport.getModel())
				.getSize() == 0)
				|| (cbReport != null && cbReport.getItemCount() == 0)) {
			Message.showErrorDialog("错误", "没有定义报表！");
			return true;
		}
		return false;
	}

	/**
	 * Order matters: report lists are filled before selections are restored, onReportSelected
	 * loads the fields that depend on the report, and condTree is read only after that so
	 * addParamComp registers the filled tree. Returns false when no report is defined.
	 */
	protected boolean initDialog() {
		// Lists only tables 701 to 730 that have at least one field with an id above 100.
		String tblsql1 = "select distinct a.tblid,a.tblexpl from tbldef a,flddef b where a.tblid=b.tblid and a.tblid between 701 and 730 and b.fldid>100 order by 1";
		if (lbReport != null) {
			DialogPanel
					.addListBoxItems2((DefaultListModel) lbReport.getModel(),
							null, tblsql1);
			DialogPanel.setValueOfList2(lbReport, ErpExrApp.lisrReports);
		}

		if (cbReport != null) {
			DialogPanel.addComboBoxItems2(cbReport, null, tblsql1);
			DialogPanel.setValueOfComboBox2(cbReport, ErpExrApp.idReport);
			// The listener is attached after the saved value is selected, so the restore triggers
			// no handler and onReportSelected is called once, explicitly, further down.
			cbReport.addItemListener(this);
		}
		if (bcodeField != null) {
			bcodeField.setText(ErpExrApp.fullBcodeSelected);
		}
		if (conditionPanel != null) {
			conditionPanel.setPreferredSize(new Dimension(200, 200));
		}

		if (codeField != null) {
			for (int i = 0; i < 4; i++) {
				codeField[i].setText(ErpExrApp.fullCodeSelected[i]);
			}
		}

		if (stepQuery != null) {
			stepQuery.setSelected(ErpExrApp.bStepQuery);
			// enableItem needs the step widgets and the two spin fields; all of them exist
			// whenever stepQuery does, because stepQuery is created only in the total query
			// layout.
			enableItem();
		}
		onReportSelected();
		if (conditionPanel != null) {
			condTree = conditionPanel.getConditionTree();
		}
		addParamComp(forTotal);
		setLevel(701 + ErpExrApp.idReport, 0);
		return !isReportEmpty();
	}
 
	/**
	 * Chooses one of three component sets by layout: without code fields, with printChange
	 * (created only for the total layout), or the plain query layout. Parameter id 101 is used for
	 * totals and 100 otherwise, and it is set before any component is registered.
	 */
	void addParamComp(boolean forTotal) {
		Object paramComps[][];
		if (codeField == null) {
			paramComps = new Object[][] { { "cbReport", cbReport },
					{ "lbReport", lbReport }, { "bcodeField", bcodeField },
					{ "queryNumEdit", queryNumEdit },
					{ "conditionTree", condTree },
					{ "sortFldColumn", sortFldColumn },
					{ "listDataColumn", listDataColumn } };
		} else if (printChange != null){
			paramComps = new Object[][] { { "cbReport", cbReport },
					{ "lbReport", lbReport }, { "bcodeField", bcodeField },
					{ "code1", codeField[0] }, { "code2", codeField[1] },
					{ "code3", codeField[2] }, { "code4", codeField[3] },
					{ "printChange", printChange }, { "stepQuery", stepQuery },
					{ "groupPrintDetail", groupPrintDetail },
					{ "queryOffset", queryOffset },
					{ "queryNumEdit", queryNumEdit },
					{ "stepLevel0", stepLevel[0] },
					{ "stepLevel1", stepLevel[1] },
					{ "stepLevel2", stepLevel[2] },
					{ "stepLevel3", stepLevel[3] },
					{ "stepLevel4", stepLevel[4] },
					{ "codeStepQuery0", codeStepQuery[0] },
					{ "codeStepQuery1", codeStepQuery[1] },
					{ "codeStepQuery2", codeStepQuery[2] },
					{ "codeStepQuery3", codeStepQuery[3] },
					{ "codeStepQuery4", codeStepQuery[4] },
					{ "conditionTree", condTree },
					{ "sortFldColumn", sortFldColumn },
					{ "listDataColumn", listDataColumn },
					 };
		}else{
			paramComps = new Object[][] { { "cbReport", cbReport },
					{ "lbReport", lbReport }, { "bcodeField", bcodeField },
					{ "code1", codeField[0] }, { "code2", codeField[1] },
					{ "code3", codeField[2] }, { "code4", codeField[3] },
					{ "queryOffset", queryOffset },
					{ "queryNumEdit", queryNumEdit },
					{ "conditionTree", condTree },
					{ "sortFldColumn", sortFldColumn },
					{ "listDataColumn", listDataColumn }};
		}
		byte paramId = (byte) (forTotal ? 101 : 100);
		setParameterId(paramId);
		for (int i = 0; i < paramComps.length; i++) {
			addParamComponent((String) paramComps[i][0], paramComps[i][1]);
		}
	}

	/**
	 * Returns false to reject the input. Values copied to ErpExrApp before a failed check stay
	 * copied.
	 */
	protected boolean onOkExit() {
		int minNumGr = 0;
		if (tfYearMonthDay != null) {
			getDateValue(tfYearMonthDay, dateValue);
			// With four date fields, element 0 is weighted by 13 so element 1 (at most 12) only
			// breaks ties; for example 2023,12 gives 26311 and 2024,1 gives 26313, which is in
			// order. With three fields only elements 1 and 4 are compared.
			if ((dateControlNum == 4 && dateValue[0] * 13 + dateValue[1] > dateValue[3] * 13
					+ dateValue[4])
					|| (dateControlNum == 3 && dateValue[1] > dateValue[4])) {
				Message.showErrorDialog("错误", "查询时间有误!");
				return false;
			}
		}
		if (bcodeField != null) {
			// Only the text before ':' is the code. Wildcards are turned into SQL LIKE forms, so
			// "A*:x" becomes "A%"; an empty code becomes null.
			ErpExrApp.fullBcodeSelected = bcodeField.getText().trim();
			ErpExrApp.bcodeSelected = Utilities.stringLeft(
					ErpExrApp.fullBcodeSelected, ':');
			if (ErpExrApp.bcodeSelected.length() == 0) {
				ErpExrApp.bcodeSelected = null;
			} else {
				ErpExrApp.bcodeSelected = Utilities.replaceChar(
						ErpExrApp.bcodeSelected, '?', '_');
				ErpExrApp.bcodeSelected = Utilities.replaceChar(
						ErpExrApp.bcodeSelected, '*', '%');
			}
		}
		if (cbReport != null) {
			String s[] = DialogPanel.getValueOfComboBox2(cbReport);
			// Reset first, so any exception, including a null result array or a non-numeric id,
			// leaves idReport at 0.
			ErpExrApp.idReport = 0;
			try {
				ErpExrApp.nameReport = s[1];
				if (s[0] != null)
					ErpExrApp.idReport = Integer.parseInt(s[0].trim());
			} catch (Exception e) {
			}
		}

		if (lbReport != null) {
			ErpExrApp.lisrReports = DialogPanel.getValueOfList2AsIntArray(lbReport);
		}

		if (forTotal) {
			if (listDataColumn != null) {
				// sortFldColumn is guarded only through listDataColumn; in the total layout
				// createFldPanel always creates both.
				ErpExrApp.groupChecked = sortFldColumn.getItemChecked();
				ErpExrApp.columnGrouped = sortFldColumn
						.getIntValueItem(false);
				if (ErpExrApp.groupChecked != null) {
					for (int k = 0; k < ErpExrApp.groupChecked.length; k++) {
						if (ErpExrApp.groupChecked[k]) {
							minNumGr++;
						}
					}
				}

				// At least one summary field must be checked, while minNumGr counts the checked
				// grouping fields.
				ErpExrApp.sumFieldNum = listDataColumn.getCheckedCount();
				if (ErpExrApp.sumFieldNum <= 0) {
					Message.showErrorDialog("错误", "至少有一个汇总字段!");
					return false;
				}
				ErpExrApp.sumChecked = listDataColumn.getItemChecked();
				ErpExrApp.columnSumed = listDataColumn.getIntValueItem(false);
			}
		} else {
			// Checked field ids below 100 count as key fields and ids of 100 and above as summed
			// fields; for example, checked ids 2, 5 and 101 give minNumGr 2 and sumFieldNum 1.
			if (listDataColumn != null) {
				ErpExrApp.sortChecked = listDataColumn.getItemChecked();
				ErpExrApp.columnSorted = listDataColumn
						.getIntValueItem(false);
				ErpExrApp.sumFieldNum = 0;
				if (ErpExrApp.sortChecked != null) {
					for (int k = 0; k < ErpExrApp.sortChecked.length; k++) {
						if (ErpExrApp.sortChecked[k]) {
							if (ErpExrApp.columnSorted[k] < 100)
								minNumGr++;
							else
								ErpExrApp.sumFieldNum++;
						}
					}
				}
				if (minNumGr <= 0) {
					Message.showErrorDialog("错误", "至少有一个主码字段!");
					return false;
				}

				if (ErpExrApp.sortChecked.length != ErpExrApp.columnSorted.length) {
					throw new RuntimeException();
				}
			}
		}

		if (conditionPanel != null) {
			ErpExrApp.conditionText = AwtUtil.treeToString(conditionPanel
					.getConditionTree());
		}

		if (queryNumEdit != null) {
			// queryOffset is created together with queryNumEdit in createFldPanel; parseInt throws
			// on text that is not a number.
			ErpExrApp.groupOffset = Integer.parseInt(queryOffset.getText());
			ErpExrApp.numGroup = Integer.parseInt(queryNumEdit.getText());
			ErpExrApp.numPage = printNumEdit == null ? 0 : Integer
					.parseInt(printNumEdit.getText());
			// Subtotal count plus offset must stay below the number of key fields unless both are
			// zero; with 3 keys, offset 1 and count 2 the check fails because 3 <= 3, and the
			// message asks for less than 2.
			if ((minNumGr != 0 || ErpExrApp.numGroup != 0)
					&& minNumGr <= ErpExrApp.numGroup + ErpExrApp.groupOffset) {
				Message.showErrorDialog("错误", "'小计数'必须小于"
						+ String.valueOf(minNumGr - ErpExrApp.groupOffset));
				return false;
			}

			if (ErpExrApp.numPage > ErpExrApp.numGroup) {
				Message.showErrorDialog("错误", "'小计数'必须大于等于'分页数'!");
				return false;
			}
			if (printChange != null) {
				// Inverted printing is kept only when at least one grouping field is checked.
				ErpExrApp.bPrintChange = printChange.isSelected()
						&& minNumGr > 0;
			}
			if (groupPrintDetail != null) {
				ErpExrApp.bGroupPrintDetail = groupPrintDetail.isSelected();
			}

			if (stepQuery != null) {
				ErpExrApp.bStepQuery = stepQuery.isSelected();
				if (ErpExrApp.bStepQuery) {
					for (int j = 0; j < 5; j++) {
						if (stepLevel[j].getItemCount() > 0) {
							// Subtracting 1 maps the leading no-level item to -1 and the level
							// items to 0-based levels; an empty combo also gives -1.
							ErpExrApp.codeQryLevel[j] = stepLevel[j]
									.getSelectedIndex() - 1;// '不逐级汇总'
							ErpExrApp.bCodeStepQry[j] = codeStepQuery[j]
									.isSelected();
						} else {
							ErpExrApp.codeQryLevel[j] = -1;
						}
					}
				}
			}
		}
		if (codeField != null) {
			for (int i = 0; i < 4; i++) {
				// Disabled fields yield null; the text before ',' gets wildcard conversion, and an
				// empty value becomes null.
				ErpExrApp.fullCodeSelected[i] = codeField[i].isEnabled() ? codeField[i]
						.getText().trim()
						: null;
				ErpExrApp.codeSelected[i] = Utilities.stringLeft(
						ErpExrApp.fullCodeSelected[i], ',');
				if (ErpExrApp.codeSelected[i] == null
						|| ErpExrApp.codeSelected[i].length() > 0) {
					ErpExrApp.codeSelected[i] = Utilities.replaceChar(
							ErpExrApp.codeSelected[i], '?', '_');
					ErpExrApp.codeSelected[i] = Utilities.replaceChar(
							ErpExrApp.codeSelected[i], '*', '%');
				} else {
					ErpExrApp.codeSelected[i] = null;
				}
			}
		} else {
			return true;
		}
		return true;
	}

	/**
	 * Null when the layout has no condition panel.
	 */
	String getExtSqlFilter() {
		return conditionPanel != null ? conditionPanel.getConditionSql() : null;
	}

	protected void onToggleButtonSelected(JToggleButton button,
			boolean bSelected) {
		if (button == stepQuery) {
			enableItem();
		}
	}

	/**
	 * Step query and the spin fields are exclusive in the UI: checking stepQuery enables the five
	 * level rows and disables offset, subtotal and page counts.
	 */
	private void enableItem() {
		boolean b = stepQuery.isSelected();
		for (int i = 0; i < 5; i++) {
			stepLevel[i].setEnabled(b);
			codeStepQuery[i].setEnabled(b);
		}
		queryOffset.setEnabled(!b);
		queryNumEdit.setEnabled(!b);
		if(printNumEdit!=null){
			printNumEdit.setEnabled(!b);
		}
	}

	protected void onComboboxItemSelected(JComboBox combobox, Object item) {
		if (combobox == cbReport) {
			onReportSelected();
		}
	}

	/**
	 * Rebuilds jlist from rows of (id, label). With values null, every row is added in query order
	 * and all are checked; otherwise only ids found in values are added, in the order of values,
	 * and ids missing from the query are skipped. A checks array shorter than values leaves the
	 * rest unchecked. A failed query leaves the list empty. Reassigning values and checks here
	 * does not change the caller's arrays.
	 */
	public static void fillCheckedList(String sql, JDragableCheckList jlist,
			int values[], boolean checks[]) {
		jlist.removeAllItem();

		Object columns[][] = null;
		try {
			columns = JDBC.sqlSelect3(sql);
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}

		if (columns == null) {
			return;
		}
		if (values == null) {
			int count = columns.length;
			values = new int[count];
			checks = new boolean[count];
			for (int i = 0; i < count; i++) {
				checks[i] = true;
				if (columns[i] != null && columns[i][0] != null) {
					values[i] = ((Number) columns[i][0]).intValue();
				}
			}
		}

		for (int i = 0; i < values.length; i++) {
			int j = 0;
			for (; j < columns.length; j++) {
				if (((Number) columns[j][0]).intValue() == values[i]) {
					boolean check = checks != null && i < checks.length ? checks[i]
							: false;
					jlist.addItem(check, (String) columns[j][1], columns[j][0]);
					columns[j][1] = null;
					break;
				}
			}
		}
	}

	/**
	 * lastIdReportLoaded is static, so saved field selections survive a new panel while the report
	 * stays the same; a different report clears them, and fillCheckedList then falls back to all
	 * fields checked.
	 */
	void onReportSelected() {
		if (cbReport == null)
			return;
		
		int idReport = DialogPanel.getValueOfComboBox2AsInt(cbReport);
		if (idReport != lastIdReportLoaded) {
			//清除上次设置
			ErpExrApp.columnGrouped = null;
			ErpExrApp.groupChecked = null;
			ErpExrApp.columnSumed = null;
			ErpExrApp.sumChecked = null;
			ErpExrApp.columnSorted = null;
			ErpExrApp.sortChecked = null;
		}
		lastIdReportLoaded = idReport;
		
		if (forTotal) {
			// Grouping fields are those whose fldflags modulo 1024 is at least 512, meaning the
			// 512 bit is set: 1536 passes (remainder 512) and 1024 does not (remainder 0). Summary
			// fields below likewise need id above 100 and the 256 bit set.
			String sql = "select fldid,flddisplayname,fldflags from flddef where tblid="
					+ idReport
					+ " and flddisplayname<>'?' and "
					+ JDBC.sqlModFunction("fldflags", 1024) + ">=512"
					+ " order by fldid";
			fillCheckedList(sql, sortFldColumn, ErpExrApp.columnGrouped,
					ErpExrApp.groupChecked);
			sql = "select fldid,flddisplayname,fldflags from flddef where tblid="
					+ idReport
					+ " and fldid>100"
					+ " and "
					+ JDBC.sqlModFunction("fldflags", 512)
					+ ">=256"
					+ " order by fldid";
			fillCheckedList(sql, listDataColumn, ErpExrApp.columnSumed,
					ErpExrApp.sumChecked);
		} else {
			if (listDataColumn != null) {
				String sql = "select fldid,flddisplayname,fldflags from flddef where tblid="
						+ String.valueOf(idReport)
						+ "  and flddisplayname<>'?' order by fldid";
				fillCheckedList(sql, listDataColumn, ErpExrApp.columnSorted,
						ErpExrApp.sortChecked);
			}
		}

		// Starts at 2 and gains one per visible code field; the spin limits come from it, so two
		// visible codes give codeKind 4, a subtotal max of 4 and an offset max of 3.
		int codeKind = 2;
		if (codeField != null) {
			loadTableCodeColumn();
			// Report 703 gives tblKind 2 and cache rows 8 to 11; a code is hidden when its row is
			// missing or its display name is "?".
			int tblKind = idReport - 701;
			for (int i = 0; i < 4; i++) {
				boolean visible = tableCodeColumn != null
						&& (tblKind * 4 + i) < tableCodeColumn.length
						&& !"?".equals(tableCodeColumn[tblKind * 4 + i][3]);
				codeField[i].setVisible(visible);
				// Labels 0 and 1 belong to report and department, so code i uses label 2+i.
				codeLabel[2 + i].setText(visible ? (String) tableCodeColumn[tblKind * 4
						+ i][3]
						: "");
				codeLabel[2 + i].setVisible(visible);
				if (stepLevel != null) {
					// Level combo 0 belongs to the department, so code i uses i+1.
					stepLevel[i + 1].setVisible(visible);
					codeStepQuery[i + 1].setVisible(visible);
				}
				if (visible) {
					codeField[i].setAidInputer(ErpExrApp.getAidByName(
							(String) tableCodeColumn[tblKind * 4 + i][3],
							(String) tableCodeColumn[tblKind * 4 + i][2]));
					codeKind++;
					if (stepLevel != null)
						setLevel(idReport, i + 1);
				}
			}
			if (stepLevel != null)
				setLevel(idReport, 0);
		}
		if (queryNumEdit != null) {
			queryOffset.setMaxSpinValue(codeKind - 1);
			queryNumEdit.setMaxSpinValue(codeKind);
			if(printNumEdit != null)
				printNumEdit.setMaxSpinValue(codeKind);
		}
		if (conditionPanel != null) {
			try {
				// Reuses the panel's field set after clearing it, or makes a new one when there is
				// none.
				ConditionPanel.CondFieldSet condFieldSet = conditionPanel.getCondFieldSet();
				if (condFieldSet != null) {
					condFieldSet.removeAllElements();
				} else {
					condFieldSet = new ConditionPanel.CondFieldSet();
				}

				// Condition fields are those whose fldflags modulo 4096 is below 2048, meaning the
				// 2048 bit is clear.
				String sql = "select * from flddef where tblid="
						+ idReport
						+ " and "
						+ JDBC.sqlModFunction("fldflags", 4096)
						+ "<2048"
						+ " and flddisplayname<>'?'" + " order by fldid";
				condFieldSet.addByTbldefSqls(sql);

				conditionPanel.setCondFieldSet(condFieldSet);

				// Input aids are attached by display name to condition fields from fldid 3 upward;
				// names with no matching condition field are skipped.
				sql = "select fldname,flddisplayname from flddef where tblid="
						+ String.valueOf(idReport)
						+ " and fldid>=3 order by fldid";
				Object[][] v = JDBC.sqlSelect3(sql);
				if (v != null) {
					for (int i = 0; i < v.length; i++) {
						ConditionPanel.CondField cf = conditionPanel
								.getCondField((String) v[i][1]);
						if (cf != null) {
							cf.setAidInputer(ErpExrApp.getAidByName(
									(String) v[i][1], (String) v[i][0]));
						}
					}
				}
			} catch (SQLException ex) {
				// On an SQL error the condition panel keeps whatever was set before the failure.
				Message.out.println(ex);
			}

			// Restores the saved condition tree and expands it, so the user sees the previous
			// filter.
			if (ErpExrApp.conditionText != null) {
				ConditionPanel.ConditionTree condTree = conditionPanel.getConditionTree();
				AwtUtil.stringToTree(condTree, ErpExrApp.conditionText);
				condTree.expandAllItem();
			}
		}
	}

	JComponent createReportList() {
		lbReport = new MutiSelectableList(new DefaultListModel());
		lbReport.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane sc1 = new JScrollPane(lbReport);
		sc1.setBorder(BorderFactory.createTitledBorder("报表"));
		return sc1;
	}

	void createBCodeField() {
		bcodeField = new JTextFieldA(ErpExrApp.getAidByName("部门码", "bcode"));
	}

	/**
	 * Counts the set bits among the low six bits of the mask; mask 3 gives 2 and mask 1 gives 1.
	 */
	void crtDatePanel(final JPanel panel, final int yearCount,
			final int yearMonthDayCount) {
		tfYearMonthDay = new JTextFieldA[6];
		dateControlNum = 0;
		for (int i = 0, mask = 1; i < 6; i++) {
			if ((yearMonthDayCount & mask) > 0) {
				dateControlNum++;
			}
			mask = mask << 1;
		}
		createDatePanel(panel, tfYearMonthDay, yearMonthDayCount, dateValue,
				"81F3", false, yearCount * 2, yearCount * 2, yearCount,
				yearCount, yearCount, yearCount);
	}

	/**
	 * The date panel is added to this panel first, and the report combo goes on grid row 1 below
	 * it.
	 */
	void initForYearReport() {
		crtDatePanel(this, 1, 1);
		JPanel panel3 = DialogPanel.createPanel(null, new String[] { "报表" },
				new Component[] { cbReport = new JComboBox() }, 10, 10, 15, 15,
				10, 10);
		initGBC();
		gbc.gridy = 1;
		gbc.gridwidth = 4;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(panel3, gbc);
	}

	/**
	 * The list variant pairs the department with a multi-select report list and leaves cbReport
	 * null; the other variant uses a report combo.
	 */
	void initForYearMonthBCodeReport(boolean list) {
		createBCodeField();
		crtDatePanel(this, 1, 3);

		JPanel panel2 = list ? DialogPanel.createPanel(null,
				new String[] { "部门" }, new Component[] { bcodeField }, 2, 2,
				3, 3, 1, 1) : DialogPanel.createPanel(null, new String[] { "部门",
				"报表" }, new Component[] { bcodeField,
				cbReport = new JComboBox() }, 10, 10, 15, 15, 10, 10);

		initGBC();
		gbc.gridy = 1;
		gbc.gridwidth = 4;
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(panel2, gbc);
		if (list) {
			JComponent tx = createReportList();
			gbc.gridy = 2;
			gbc.fill = GridBagConstraints.BOTH;
			add(tx, gbc);
		}
	}

	/**
	 * Always creates queryOffset, queryNumEdit and groupPrintDetail; sortFldColumn and printChange
	 * exist only for totals. stepQuery must already exist in the total layout, since it is added
	 * here. The page count row appears only when printNumEdit is already set.
	 */
	private JPanel createFldPanel(boolean forTotal) {
		JScrollPane sortFldPanel = null, listDataPanel = null;
		if (forTotal) {
			sortFldColumn = new JDragableCheckList(true, true);
			sortFldColumn.setBorder(BorderFactory.createLoweredBevelBorder());
			sortFldPanel = new JScrollPane(sortFldColumn);
			sortFldPanel.setBorder(BorderFactory.createTitledBorder("分组字段"));
		}
		listDataColumn = new JDragableCheckList(true, true);
		listDataColumn.setBorder(BorderFactory.createLoweredBevelBorder());
		listDataPanel = new JScrollPane(listDataColumn);
		listDataPanel.setBorder(BorderFactory.createTitledBorder(forTotal ? "汇总字段"
				: "字段"));

		if (forTotal) {
			sortFldPanel.setPreferredSize(new Dimension(140, 140));
			listDataPanel.setPreferredSize(new Dimension(140, 160));
		} else {
			listDataPanel.setPreferredSize(new Dimension(140, 260));
		}

		JPanel panel = new JPanel(new GridBagLayout());
		queryOffset = new JTextFieldA("0", 3, 3, null);
		queryOffset.setMinSpinValue(0);
		
		queryNumEdit = new JTextFieldA("0", 3, 3, null);
		// Total queries start from the saved subtotal count; detail queries start from 0.
		queryNumEdit.setText(String.valueOf(forTotal ? ErpExrApp.numGroup : 0));
		JPanel panel2 = null;
		if(printNumEdit != null){
			panel2 = DialogPanel.createPanel(null, new String[] { "小计偏移位:","小计数:", "分页数:" },
					new Component[] {queryOffset, queryNumEdit, printNumEdit }, 0,
					0, 0, 0, 0, 0);	
		}else{
			panel2 = DialogPanel.createPanel(null, new String[] { "小计偏移位:","小计数:" },
					new Component[] {queryOffset, queryNumEdit }, 0,
					0, 0, 0, 0, 0);
		}
		
		groupPrintDetail = new JCheckBox("分组打印附加明细表");

		initGBC();
		// g is the same object as gbc, so setting g.gridx changes gbc.
		GridBagConstraints g = gbc;
		gbc.gridy = 0;
		g.gridx = 0;
		gbc.gridwidth = 2;

		if (forTotal) {
			gbc.gridwidth = 1;
			gbc.weighty = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			panel.add(stepQuery, gbc);// 分级查询

			gbc.gridx = 1;
			printChange = new JCheckBox("倒置打印");
			panel.add(printChange, gbc);

			gbc.gridwidth = 2;
			gbc.gridx = 0;
			gbc.gridy++;
			panel.add(groupPrintDetail, gbc);// 分组打印附加明细表
			gbc.gridy++;

			gbc.weighty = 1;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(sortFldPanel, gbc);// 分组字段
			gbc.gridy++;
		} else {
			panel.add(groupPrintDetail, gbc);
			gbc.gridy++;
		}
		gbc.weighty = 1;
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		panel.add(listDataPanel, gbc);
		gbc.weighty = 0;
		gbc.gridy++;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		panel.add(panel2, gbc);
		return panel;
	}

	/**
	 * Fills the combo with the no-level item and one entry per level row, recording each length in
	 * codeLevLength[index][j] and ending the list with -1; lengths 2, 4, 6 give items for three
	 * levels and 2, 4, 6, -1. A null length ends the list early. The row must hold
	 * levelInfo.length+1 entries. A null levelInfo leaves the combo unchanged.
	 */
	private void setLevel(int idReport, int index) {
		if (stepLevel == null || index < 0 || index >= stepLevel.length)
			return;

		Object levelInfo[][] = ErpExrApp.getCodeLevelInfo(idReport, index);

		if (levelInfo != null) {
			stepLevel[index].removeAllItems();
			stepLevel[index].addItem("不逐级汇总");
			int j = 0;
			for (; j < levelInfo.length; j++) {
				stepLevel[index].addItem("第" + (j + 1) + "级");
				if (levelInfo[j][1] == null) {
					ErpExrApp.codeLevLength[index][j] = -1;
					break;
				}
				ErpExrApp.codeLevLength[index][j] = ((Number) levelInfo[j][1])
						.intValue();
			}
			ErpExrApp.codeLevLength[index][j] = -1;
		}
	}

	void initForQueryReport(boolean forTotal, boolean higth) {
		this.forTotal = forTotal;

		paramButtomAtBottom = true;

		createBCodeField();
		tfYearMonthDay = new JTextFieldA[6];
		// Mask 27 is binary 11011, which has four set bits and so matches dateControlNum 4.
		dateControlNum = 4;
		createDatePanel(this, tfYearMonthDay, 27, dateValue, "－",
				true, 0, 0, 0, 0, 0, 0);

		if (forTotal) {
			stepQuery = new JCheckBox("分级查询");
			stepQuery.addItemListener(this);
			codeStepQuery = new JCheckBox[5];
			stepLevel = new JComboBox[5];
			for(int i = 0; i < 5; i++)
			{
				codeStepQuery[i] = new JCheckBox("逐级");
				stepLevel[i] = new JComboBox();
			}
		}

		codeField = new JTextFieldA[4];
		for (int i = 0; i < 4; i++) {
			codeField[i] = new JTextFieldA(null);
		}

		JPanel fieldPanel = createFldPanel(forTotal);

		cbReport = new JComboBox();

		JPanel condPanel = null;
		codeLabel = new JLabel[6];
		// Detail queries place report, department and the four codes in one labelled panel; total
		// queries lay them out row by row below, adding a level combo and a step box to each row.
		if (!forTotal) {
			condPanel = DialogPanel.createPanel(null, new String[] { "报表",
					"部门", "", "", "", "" }, codeLabel, new Component[] {
					cbReport, bcodeField, codeField[0], codeField[1],
					codeField[2], codeField[3] }, 0, 5, 0, 5, 0, 5);
		}

		initGBC();

		byte init = 0;
		if (condPanel == null) {
			// The five extra rows push the condition panel and the field panel span down by five
			// grid rows.
			init = 5;
			gbc.gridy = 1;
			codeLabel[0] = new JLabel("报表");
			gbc.gridwidth = 1;
			gbc.weighty = 0;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.NONE;
			add(codeLabel[0], gbc);
			gbc.gridx = 1;
			gbc.gridwidth = 7;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			add(cbReport, gbc);

			for (int i = 0; i < 5; i++) {
				gbc.gridx = 0;
				gbc.gridy = 2 + i;
				codeLabel[i + 1] = new JLabel(i != 0 ? "" : "部门");
				gbc.gridwidth = 1;
				gbc.weighty = 0;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				add(codeLabel[i + 1], gbc);
				gbc.gridx = 1;
				gbc.weightx = 1;
				gbc.weighty = 0;
				gbc.fill = GridBagConstraints.HORIZONTAL;
				gbc.gridwidth = 4;
				add(i != 0 ? codeField[i - 1] : bcodeField, gbc);

				gbc.gridx = 5;
				gbc.weightx = 0;
				gbc.fill = GridBagConstraints.NONE;
				gbc.gridwidth = 2;
				add(stepLevel[i], gbc);
				gbc.gridx = 7;
				gbc.gridwidth = 1;
				add(codeStepQuery[i], gbc);
			}
		} else {

			gbc.gridy = 1;
			gbc.gridwidth = 8;
			gbc.weighty = 1;
			gbc.weightx = 0;
			gbc.fill = GridBagConstraints.BOTH;
			add(condPanel, gbc);
		}

		// All six labels take label 1's height and a fixed width of 100; in the detail layout
		// createPanel must have filled codeLabel.
		Dimension dim = codeLabel[1].getPreferredSize();

		dim.width = 100;
		for (int i = 0; i < 6; i++) {
			codeLabel[i].setPreferredSize(dim);
		}

		gbc.gridx = 0;
		gbc.gridy = 3 + init;
		gbc.gridwidth = 8;
		gbc.gridheight = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		conditionPanel = new ConditionPanel();
		add(conditionPanel, gbc);

		// The field panel sits in column 8 and spans every row to its left.
		gbc.gridx = 8;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 4 + init;
		gbc.insets = new Insets(0, 4, 0, 0);
		gbc.weighty = 1;
		gbc.weightx = 0.5;
		gbc.fill = GridBagConstraints.BOTH;
		add(fieldPanel, gbc);
	}

	/**
	 * Loading shows only the file field; saving also asks for dates, report and department. Mask
	 * 19 (binary 10011) has three set bits, matching dateControlNum 3. When loading, cbReport
	 * stays null, so onReportSelected does nothing.
	 */
	void dealDataDisk(boolean load) {
		FileNameChooser fileChooser = new FileNameChooser();
		fileChooser.setFileFilter(new FileNameLikeFileFilter("*.dat"));
		// 0: open dialog, 1: save dialog
		fileChooser.setDialogType(load ? 0 : 1);
		fileChooser.setCurrentDirectory(new File(Utilities.getUserDir()));
		fileNameFld = new JTextFieldA("", 16, 1, fileChooser);
		JPanel p = null;
		if (!load) {
			tfYearMonthDay = new JTextFieldA[6];
			dateControlNum = 3;
			createDatePanel(this, tfYearMonthDay, 19, dateValue, "－", true, 0,
					0, 0, 0, 0, 0);

			createBCodeField();
			p = DialogPanel.createPanel(null, new String[] { "报表:", "部门:",
					"文件:" }, new Component[] { cbReport = new JComboBox(),
					bcodeField, fileNameFld }, 2, 2, 2, 2, 2, 2);
			initGBC();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.gridwidth = 6;
			gbc.weightx = 1;
			gbc.gridy = 1;
			add(p, gbc);
		} else {
			p = DialogPanel.createPanel(this, new String[] { "文件:" },
					new Component[] { fileNameFld }, 2, 2, 2, 2, 2, 2);
		}
	}

	/**
	 * Null when dealDataDisk has not built the file field.
	 */
	String getFileName() {
		if (fileNameFld != null) {
			return fileNameFld.getText();
		}
		return null;
	}

	/**
	 * Shared by every instance; it holds the report whose field selections the ErpExrApp fields
	 * currently describe.
	 */
	private static int lastIdReportLoaded = 0;
}
