/*
 * Builds one configurable Swing form for picking report dates, reports, reporting units, rows,
 * columns and graph options, then copies the choices into static fields of ErpReportApp. Each
 * static ask method creates a fresh panel, calls one setFor layout method to build only the
 * widgets it needs, and shows it. initDialog then fills whichever widgets exist from the database
 * and from ErpReportApp, and registers them as saved parameters. isOk validates and refreshes
 * enabling on each check, and onOkExit writes back only the widgets that exist. Shared cache
 * fields (fgReportListItemsLoad, prevReportId, nCorpRecordset, graphCmpMode1/2) stop lists from
 * being reloaded when their inputs have not changed.
 */
package talbevex.finance.erpr;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragList;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.awt.chart.ChartStyleDialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

/**
 * Every widget field stays null unless the chosen setFor method creates it. Nearly every later
 * method tests for null first, so one class can serve all dialog variants.
 */
public class ErprDialogPanel extends DialogPanel {
	JComboBox cbCorp;
	JList lbCorp;
	JComboBox cbRpt;
	JList lbRpt;
	JComboBox cbRow;
	JList lbRow;
	JComboBox cbCol;
	JList lbCol;
	JList giList1;
	JList giList2;
	JList graphParamList;
	JComboBox cbPrintFormat;
	JTextField printDateField;
	/**
	 * Three row sets shared by the graph comparison lists: slot 0 holds reporting units from
	 * addCorpListItems, slot 1 report rows and slot 2 report columns from addReportRowListColList.
	 * Radio values 3, 4 and 5 select slots 0, 1 and 2. The array exists only in the graph layout,
	 * and the loaders fill it only then.
	 */
	Object[][][] giListValue;
	ButtonGroup groupGraphCmpMode1;
	ButtonGroup groupGraphCmpMode2;
	/**
	 * Six spin fields: indices 0 to 2 belong to the first graph comparison group and 3 to 5 to the
	 * second. They are filled from and saved to ErpReportApp.ymd by index.
	 */
	JTextFieldA dmyEdit[];
	/**
	 * Six date fields created by createDatePanel. Indices 2 and 5 are switched on and off by the
	 * cbDayReport check box in onDayRecorpCheck.
	 */
	JTextFieldA tfYearMonthDay[];
	JCheckBox cbDayReport;
	ButtonGroup groupTenThouYuan;
	ButtonGroup groupDataInfoSort;
	JDragList lbQueryDataSort;
	ButtonGroup groupFormulaSele;
	ButtonGroup groupCellAttr;
	ButtonGroup groupReportCreateModeSele;
	Vector groupReportCreateFlagsSele;
	/**
	 * Button at index 4 of the report-create-mode group. When it toggles, the reporting-unit list
	 * is rebuilt, because mode 4 filters that list differently.
	 */
	JToggleButton mode4ReportCreate;
	Vector groupOptionsQueryData;

	public ErprDialogPanel() {
		// -1 never equals a computed recordset mode (0, 1 or 2), so the first addCorpListItems
		// call always loads.
		nCorpRecordset = -1;
		systemId = 2;
		try {
			// Application option 125 is a bit set with default 10. Bit 1 hides day reports, bit 4
			// switches to three data-type labels, and bit 2 is read in createFormulaSele. With the
			// default 10, only bit 2 is set, so day reports stay supported and two labels remain.
			int x = MainApp.getAppIntOption(125, 10);
			notSupportDayReport = (x & 1) != 0;
			if ((x & 4) != 0)
				TextRptDataType = (new String[] { "\u5143", "\u4E07\u5143",
						"\u5343\u5143" });
		} catch (Exception e) {
			// If the option cannot be read, day reports stay supported and the two default labels
			// are kept.
			notSupportDayReport = false;
		}

	}

	JPanel createFormulaSele() {

		// set data
		{
			// formulaNameText is a static array, so writing slot 8 changes it for every later
			// dialog. It is set to a label when option bit 2 is on and cleared to null otherwise.
			int appOption = MainApp.getAppIntOption(125, 10);
			formulaNameText[8] = ((appOption & 2) != 0 ? "DBF\u5BF9\u5E94\u5B57\u6BB5"
					: null);
		}
		// The nine labels give (9 + 1) / 2 = 5 rows of 2 columns. The selected button comes from
		// ErpReportApp.formulaIndex and is read back in onOkExit.
		JPanel buttonGroupPanel = DialogPanel.createGridLayoutRadioButton(
				this.groupFormulaSele = new ButtonGroup(), formulaNameText,
				(formulaNameText.length + 1) / 2, 2);
		DialogPanel.setValueOfRadioButton(groupFormulaSele,
				ErpReportApp.formulaIndex);
		return buttonGroupPanel;
	}

	JPanel createCellAttrSele() {
		// The two labels give (2 + 1) / 2 = 1 row of 2 columns, preselected from
		// ErpReportApp.cellAttrIndex.
		JPanel buttonGroupPanel = DialogPanel.createGridLayoutRadioButton(
				this.groupCellAttr = new ButtonGroup(), cellAttrNameText,
				(cellAttrNameText.length + 1) / 2, 2);
		DialogPanel.setValueOfRadioButton(groupCellAttr,
				ErpReportApp.cellAttrIndex);
		return buttonGroupPanel;
	}

	JPanel createReportCreateModeSele() {
		// The seven mode labels give (7 + 2) / 3 = 3 rows of 3 columns.
		JPanel buttonGroupPanel = DialogPanel.createGridLayoutRadioButton(
				groupReportCreateModeSele = new ButtonGroup(),
				reportCreateModeText, (reportCreateModeText.length + 2) / 3, 3);
		JToggleButton elements[] = DialogPanel
				.getButtonGroupElements(groupReportCreateModeSele);
		// Listening on the buttons lets mode changes reach onToggleButtonSelected, which compares
		// the source against mode4ReportCreate.
		addListenerTo(elements);
		mode4ReportCreate = elements[4];
		DialogPanel.setValueOfRadioButton(groupReportCreateModeSele,
				ErpReportApp.reportCreateMode);
		return buttonGroupPanel;
	}

	JPanel createReportCreateFlagsSele() {
		// Each check box matches one bit of ErpReportApp.reportCreateFlags. isOk later enables box
		// 1 only while mode 4 is selected.
		JPanel panel = DialogPanel.createFlowLayoutCheckBox(
				groupReportCreateFlagsSele = new Vector(), reportCreateFlagText,
				0, 5, 5);
		DialogPanel.setValueOfCheckBox(groupReportCreateFlagsSele,
				ErpReportApp.reportCreateFlags);
		return panel;
	}

	/**
	 * fgdateSpan is a bit set passed to DialogPanel.createDatePanel. Its value also decides
	 * whether the day check box spans one grid row (7 or less) or two.
	 */
	JPanel createDatePanel(int gap, int fgdateSpan) {
		// And-ing with -37 clears the bits worth 4 and 32. For example, 63 becomes 27 and 7
		// becomes 3.
		if (notSupportDayReport)
			fgdateSpan &= -37;
		tfYearMonthDay = new JTextFieldA[6];
		JPanel datePanel = DialogPanel.createDatePanel(null, tfYearMonthDay,
				fgdateSpan, DialogPanel.dateValue, "\u81F3", false, gap * 2,
				gap * 2, gap, gap, gap, gap);
		// Document listeners let edits to the date fields trigger the panel's change handling.
		addDocumentListener(tfYearMonthDay);
		// The check box starts from ErpReportApp.isDayReport. Its item events go to
		// onToggleButtonSelected, which calls onDayRecorpCheck.
		cbDayReport = new JCheckBox("\u65E5\u62A5", ErpReportApp.isDayReport);
		cbDayReport.addItemListener(this);
		if (notSupportDayReport)
			cbDayReport.setVisible(false);
		// initGBC resets the shared gbc constraints before the check box is placed in column 6 of
		// the date panel.
		initGBC();
		gbc.gridx = 6;
		// For example, span 63 gives height 2, and span 7 gives height 1.
		gbc.gridheight = fgdateSpan <= 7 ? 1 : 2;
		gbc.insets = new Insets(gap * 2, gap, gap * 2, gap * 2);
		datePanel.add(cbDayReport, gbc);
		return datePanel;
	}

	JPanel cteateTenThouYuanGridLayoutPanel(boolean vertical) {
		// When vertical, the labels form 1 row of 2 columns, otherwise 2 rows of 1 column. With
		// three labels, the grid helper receives the same shape.
		JPanel panel = DialogPanel.createGridLayoutRadioButton(
				groupTenThouYuan = new ButtonGroup(), TextRptDataType, vertical ? 1 : 2,
				vertical ? 2 : 1);
		DialogPanel.setValueOfRadioButton(groupTenThouYuan,
				ErpReportApp.rptDataType);
		return panel;
	}

	JPanel cteateTenThouYuanFlowLayoutPanel() {
		FlowLayout layout = new FlowLayout();
		// Builds the same radio group as the grid variant, but in a flow layout, and also assigns
		// groupTenThouYuan, so only one of the two builders may be used per dialog.
		JPanel panel = DialogPanel.cteateRadioButtonGroupPanel(
				groupTenThouYuan = new ButtonGroup(), TextRptDataType, layout);
		DialogPanel.setValueOfRadioButton(groupTenThouYuan,
				ErpReportApp.rptDataType);
		return panel;
	}

	/**
	 * The date row spans both columns. Below it, the report list and the reporting-unit list share
	 * the width equally (weightx 0.5 each) and take all spare height.
	 */
	void setForMutiRptsMutiCorps() {
		setParameterId(113);
		setLayout(new GridBagLayout());

		// \u8BBE\u5B9A\u65E5\u671F\u9009\u62E9
		JPanel datePanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 20, 0));
		datePanel.add(createDatePanel(2, 7));
		datePanel.add(cteateTenThouYuanGridLayoutPanel(true));

		initGBC();
		gbc.gridwidth = 2;
		gbc.weightx = 1D;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(datePanel, gbc);

		// \u62A5\u8868\u548C\u6C47\u603B\u5355\u4F4D\u9009\u62E9
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 0.5D;
		gbc.weighty = 1.0D;
		gbc.fill = GridBagConstraints.BOTH;

		// \u62A5\u8868\u5217\u8868
		add(createReportList(), gbc);

		// \u5355\u4F4D\u5217\u8868
		gbc.gridx = 1;
		add(createCorpList(), gbc);
	}

	void setForGenerateReport() {
		// Reuses the two-list layout, then appends the create-mode radios in row 2 and, in row 3,
		// the flag check boxes with the save and load parameter buttons pushed right by glue.
		setForMutiRptsMutiCorps();
		JPanel panel = createReportCreateModeSele();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.weightx = 1D;
		gbc.weighty = 0.0D;
		// fill is NONE and anchor is WEST so the radio grid keeps its natural size at the left.
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(0, 10, 0, 2);
		add(panel, gbc);
		Box box = Box.createHorizontalBox();
		box.add(createReportCreateFlagsSele());
		box.add(Box.createHorizontalGlue());
		box.add(saveParameterButton);
		box.add(loadParameterButton);
		// initGBC clears the row-2 insets before row 3 is laid out.
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 3;
		gbc.gridwidth = 2;
		gbc.weightx = 1D;
		gbc.fill = GridBagConstraints.BOTH;
		add(box, gbc);
	}

	void setForQueryReport(boolean WithPrintFormatName) {
		// Stacks the date panel, the data-type radios and a labelled form vertically.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// \u521B\u5EFA\u65E5\u671F\u9009\u62E9\u9762\u677F
		add(createDatePanel(3, 7));
		add(cteateTenThouYuanFlowLayoutPanel());

		// \u521B\u5EFA\u62A5\u8868\u9009\u62E9\u9762\u677F
		JPanel optPanel = DialogPanel.createPanel(null, WithPrintFormatName ? new String[] {
				"\u62A5\u8868", "\u4E0A\u62A5\u5355\u4F4D", "\u683C\u5F0F",
				"\u6253\u5370\u65E5\u671F" }
				: new String[] { "\u62A5\u8868", "\u4E0A\u62A5\u5355\u4F4D" },
				WithPrintFormatName ? new Component[] {
						cbRpt = new JComboBox(), cbCorp = new JComboBox(),
						cbPrintFormat = new JComboBox(), printDateField = new JTextField() }
						: new Component[] {
								cbRpt = new JComboBox(), cbCorp = new JComboBox() },
				10, 20, 30, 20, 5, 5);
		add(optPanel);
	}

	void setForAskRptAndCorp() {
		// \u521B\u5EFA\u62A5\u8868\u9009\u62E9\u9762\u677F
		DialogPanel.createPanel(this, new String[] { "\u62A5\u8868",
				"\u4E0A\u62A5\u5355\u4F4D" }, new Component[] {
				cbRpt = new JComboBox(), cbCorp = new JComboBox() }, 10, 20,
				30, 20, 5, 5);
	}

	/**
	 * Used by askForDateAndCorp, which sets notSupportDayReport first, so the date span is masked
	 * and the day check box is hidden.
	 */
	void setForAskDateAndCorp(int fgdateSpan) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// \u521B\u5EFA\u65E5\u671F\u9009\u62E9\u9762\u677F
		add(createDatePanel(3, fgdateSpan));

		JPanel panel = DialogPanel.createPanel(null,
				new String[] { "\u4E0A\u62A5\u5355\u4F4D" }, new Component[] {
						cbCorp = new JComboBox() }, 10, 20, 30, 20, 5, 5);
		add(panel);
	}

	/**
	 * Refills the print-format combo with names that equal the report name or begin with that name
	 * followed by a colon. For report "R1", rows named "R1" and "R1:wide" match. The last loaded
	 * name is cached, so a repeated call with the same name does nothing.
	 */
	void loadPrintFormatName(String rptName) {
		if (cbPrintFormat == null)
			return;
		if (loadedPrefixOfPrintFormatName != null
				&& loadedPrefixOfPrintFormatName.equals(rptName))
			return;
		if (cbPrintFormat.getItemCount() > 0)
			cbPrintFormat.removeAllItems();
		loadedPrefixOfPrintFormatName = rptName;
		// With a null or empty argument, the name is taken from index 1 of the selected cbRpt
		// entry. A null argument also clears the cache first, so each report selection reloads the
		// list.
		if (rptName == null || rptName.length() == 0) {
			if (cbRpt == null)
				return;
			String param[] = DialogPanel.getValueOfComboBox2(cbRpt);
			if (param == null || param.length < 2)
				return;
			rptName = param[1];
		}
		if (rptName == null || rptName.length() == 0)
			return;
		try {
			// quotes are doubled so the name stays a SQL literal
			String quotedName = rptName.replace("'", "''");
			String sql = (new StringBuffer(
					"select defname from defs where deftype=22 and (defname='"))
					.append(quotedName).append("' or defname like'")
					.append(quotedName).append(":%')").toString();
			// Row order is whatever the query returns. After filling, the previously saved format
			// is reselected if it is among the items.
			Object result[][] = JDBC.sqlSelect3(sql);
			for (int i = 0; i < result.length; i++)
				cbPrintFormat.addItem(result[i][0]);

			if (ErpReportApp.printFormatName != null)
				cbPrintFormat.setSelectedItem(ErpReportApp.printFormatName);
		} catch (SQLException e) {
			Message.out.println(e);
		}
	}

	/**
	 * Grid: row 0 has the date panel across two columns. Rows 1 and 2 hold the data-type radios
	 * and the report combo on the left, with the save and load buttons on the right. Row 3 holds
	 * compBottom, which takes all spare space. Row 4 optionally holds the print format and print
	 * date.
	 */
	void setForDate2AndReportAnd(JComponent compBottom,
			boolean WithPrintFormatName) {
		setParameterId(112);
		JPanel repPanel = DialogPanel.createPanel(null, new String[] { "\u62A5\u8868" },
				new Component[] { this.cbRpt = new JComboBox() }, 0, 10, 0,
				10, 5, 5);
		// Span 63 asks for the full two-date panel, so the day check box spans two rows.
		JPanel datePanel = createDatePanel(2, 63);
		setLayout(new GridBagLayout());
		initGBC();
		gbc.gridwidth = 2;
		gbc.weightx = 1D;
		add(datePanel, gbc);

		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1D;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		add(cteateTenThouYuanFlowLayoutPanel(), gbc);

		gbc.gridy = 2;
		add(repPanel, gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0D;
		gbc.fill = GridBagConstraints.NONE;
		add(saveParameterButton, gbc);
		gbc.gridy = 2;
		add(loadParameterButton, gbc);
		gbc.gridy = 3;

		gbc.gridx = 0;
		gbc.gridwidth = 2;
		// compBottom is the only component with vertical weight besides the optional format row,
		// so it absorbs resizing.
		gbc.weightx = gbc.weighty = 1D;
		gbc.fill = GridBagConstraints.BOTH;
		add(compBottom, gbc);
		if (WithPrintFormatName) {
			// Creating cbPrintFormat and printDateField only here means the format combo is filled
			// and checked only in the printing variant.
			JPanel pnFormat = createPanel(null, new String[] {
					"\u6253\u5370\u683C\u5F0F", "\u6253\u5370\u65E5\u671F" }, new Component[] {
					cbPrintFormat = new JComboBox(),
					printDateField = new JTextField() }, 2, 5, 2, 5, 3, 3);
			gbc.gridy = 4;
			gbc.gridx = 0;
			gbc.gridwidth = 2;
			gbc.weightx = gbc.weighty = 1.0D;
			gbc.fill = GridBagConstraints.BOTH;
			add(pnFormat, gbc);
		}
	}

	void setForTotalQuery(boolean fgWithPrintFormat) {
		// setForDate2AndReportAnd sets parameter id 112 itself, so 114 must be set afterwards to
		// take effect.
		setForDate2AndReportAnd(createCorpList(), fgWithPrintFormat);
		setParameterId(114);
	}

	void setForQuery2Data() {
		setParameterId(111);

		JPanel panel = new JPanel(new BorderLayout());

		// \u5355\u4F4D\u5217\u8868
		lbCorp = new MutiSelectableList(new DefaultListModel());
		lbCorp.setBorder(BorderFactory.createLoweredBevelBorder());

		// \u62A5\u8868\u884C\u5217\u8868
		lbRow = new MutiSelectableList(new DefaultListModel());
		lbRow.setBorder(BorderFactory.createLoweredBevelBorder());
		lbCol = new MutiSelectableList(new DefaultListModel());
		lbCol.setBorder(BorderFactory.createLoweredBevelBorder());

		// \u9009\u9879\u5361
		JTabbedPane tabPane = new JTabbedPane();
		tabPane.addTab("\u4E0A\u62A5\u5355\u4F4D", new JScrollPane(lbCorp));
		tabPane.addTab("\u62A5\u8868\u884C", new JScrollPane(lbRow));
		tabPane.addTab("\u62A5\u8868\u5217", new JScrollPane(lbCol));
		panel.add(tabPane, BorderLayout.CENTER);

		// \u8BBE\u5B9A\u6392\u5E8F
		Box box = Box.createVerticalBox();
		// The drag list shows the sort keys in the order saved in ErpReportApp.indexQueryDataSort.
		// onOkExit stores the new order and the single selected index.
		lbQueryDataSort = new JDragList(textQueryDataSort,
				ErpReportApp.indexQueryDataSort);
		lbQueryDataSort.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		lbQueryDataSort.setSelectionInterval(ErpReportApp.selectedQueryDataSort,
				ErpReportApp.selectedQueryDataSort);
		lbQueryDataSort.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane sp = new JScrollPane(lbQueryDataSort);
		sp.setBorder(BorderFactory.createTitledBorder("\u6392\u5E8F"));
		box.add(sp);
		box.add(Box.createVerticalGlue());

		// \u590D\u9009\u6846
		groupOptionsQueryData = new Vector();
		// Bit i of ErpReportApp.optionsQueryData checks box i. For example, a value of 5 (binary
		// 101) checks boxes 0 and 2. onOkExit packs the boxes back into a bit set.
		for (int i = 0; i < textOptionsQueryData.length; i++) {
			JCheckBox checkBox = new JCheckBox(textOptionsQueryData[i],
					(ErpReportApp.optionsQueryData & 1 << i) != 0);
			groupOptionsQueryData.addElement(checkBox);
			box.add(checkBox);
		}

		panel.add(box, BorderLayout.EAST);
		setForDate2AndReportAnd(panel, false);
	}

	/**
	 * No day check box is created here, so cbDayReport stays null and onDayRecorpCheck returns at
	 * once for this dialog.
	 */
	void setForReportDataInfo() {
		setLayout(new GridBagLayout());
		{
			tfYearMonthDay = new JTextFieldA[6];
			// Span 1 with the overload that takes no separator text, giving a single date.
			JPanel datePanel = DialogPanel.createDatePanel(null,
					tfYearMonthDay, 1, DialogPanel.dateValue, 10, 10, 5, 5, 5,
					5);
			addDocumentListener(tfYearMonthDay);
			JPanel panelDataType = cteateTenThouYuanGridLayoutPanel(true);
			{
				// Two radio choices stacked in 2 rows of 1 column, preselected from
				// ErpReportApp.sortDataInfo.
				JPanel panelDataSort = DialogPanel
						.createGridLayoutRadioButton(
								groupDataInfoSort = new ButtonGroup(),
								new String[] {
										"\u6309\u4E0A\u62A5\u5355\u4F4D\u3001\u62A5\u8868\u6B21\u5E8F",
										"\u6309\u62A5\u8868\u3001\u4E0A\u62A5\u5355\u4F4D\u6B21\u5E8F" },
								2, 1);
				DialogPanel.setValueOfRadioButton(groupDataInfoSort,
						ErpReportApp.sortDataInfo);

				initGBC();
				gbc.weighty = gbc.weightx = 1.0D;
				add(datePanel, gbc);

				gbc.gridx = 1;
				add(panelDataType, gbc);

				gbc.gridx = 0;
				gbc.gridy = 1;
				gbc.gridwidth = 2;
				add(panelDataSort, gbc);
			}
		}
	}

	/**
	 * Builds one comparison tab: a multi-select list on the left spanning all rows, with the mode
	 * radios to its right. gmode 1 fills giList1, groupGraphCmpMode1 and dmyEdit 0 to 2. gmode 2
	 * fills giList2, groupGraphCmpMode2 and dmyEdit 3 to 5.
	 */
	JPanel createReportGraphCmpMode(int gmode) {
		if (gmode != 1 && gmode != 2)
			throw new IllegalArgumentException();
		// dmyEdit is shared by both tabs, so it is created only on the first call and the second
		// call fills the upper half.
		if (dmyEdit == null)
			dmyEdit = new JTextFieldA[6];
		JList list = new MutiSelectableList(new DefaultListModel());
		list.setBorder(BorderFactory.createLoweredBevelBorder());
		ButtonGroup group = new ButtonGroup();
		JPanel panel = new JPanel(new GridBagLayout());
		{
			initGBC();
			gbc.gridheight = textGraphCmpMode.length;
			gbc.weightx = gbc.weighty = 1.0D;
			gbc.fill = GridBagConstraints.BOTH;
			panel.add(new JScrollPane(list), gbc);
		}
		{
			initGBC();
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			// The loop makes (7 - 2) + gmode buttons: 6 for the first tab and 7 for the second.
			// The last label therefore appears only in the second group.
			for (int k = 0; k < (textGraphCmpMode.length - 2) + gmode; k++) {
				// Placement trace: k 0 to 4 go to column 1, rows 0 to 4. k = 5 goes to column 2,
				// row 4, beside k = 4. k = 6 goes to column 1, row 5.
				gbc.gridy = k >= 5 ? k - 1 : k;
				gbc.gridx = k == 5 ? 2 : 1;
				JRadioButton radioButton = new JRadioButton(
						textGraphCmpMode[k]);
				radioButton.addItemListener(this);
				group.add(radioButton);
				panel.add(radioButton, gbc);
				// The first three choices each get a spin field in column 2 of their row, at index
				// (gmode - 1) * 3 + k. For example, gmode 2 and k 1 give index 4.
				if (k < 3) {
					gbc.gridx = 2;
					dmyEdit[(gmode - 1) * 3 + k] = new JTextFieldA(null, 3, 3,
							null);
					panel.add(dmyEdit[(gmode - 1) * 3 + k], gbc);
					// Values run from 1 to 32. The fields are not editable as text, and isOk
					// enables only the one whose radio is selected.
					dmyEdit[(gmode - 1) * 3 + k].setSpinRange(1, 32);
					dmyEdit[(gmode - 1) * 3 + k].setEditable(false);
				}
			}

			if (gmode == 1) {
				giList1 = list;
				groupGraphCmpMode1 = group;
				DialogPanel.setValueOfRadioButton(groupGraphCmpMode1,
						ErpReportApp.graphCmpMode1);
			} else {
				giList2 = list;
				groupGraphCmpMode2 = group;
				DialogPanel.setValueOfRadioButton(groupGraphCmpMode2,
						ErpReportApp.graphCmpMode2);
			}
		}
		return panel;
	}

	void setForReportGraph(boolean fgWithPrintFormat) {
		// paramButtomAtBottom and setParameterId are set before layout. Id 110 matches
		// PARAMIDFORGRAPH.
		paramButtomAtBottom = true;
		setParameterId(110);
		setLayout(new GridBagLayout());

		// \u8BBE\u5B9A\u65E5\u671F\u4E0E\u663E\u793A\u7C7B\u578B
		JPanel datePanel = createDatePanel(3, 7);
		JPanel panelDataType = cteateTenThouYuanFlowLayoutPanel();
		cbGraphMode = new JComboBox(textGraphMode);
		if (cbGraphMode != null)
			cbGraphMode.setSelectedIndex(ErpReportApp.graphMode);
		// The ".." button opens the chart-style chooser for the graph type currently selected in
		// cbGraphMode; see onActionPerformed.
		btChartStyle = new JButton("..");
		btChartStyle.setPreferredSize(new Dimension(30, 26));
		btChartStyle.setToolTipText("\u8BBE\u7F6E\u56FE\u5F62\u663E\u793A\u98CE\u683C");
		btChartStyle.addActionListener(this);

		initGBC();
		gbc.weightx = 1.0D;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridwidth = 2;
		add(datePanel, gbc);
		gbc.gridwidth = 1;
		gbc.gridx = 2;
		gbc.weightx = 0.0D;
		gbc.fill = GridBagConstraints.NONE;
		add(panelDataType, gbc);

		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		panel.add(cbGraphMode);
		panel.add(btChartStyle);
		gbc.gridy = 1;
		gbc.gridheight = 2;
		add(panel, gbc);

		String text[] = { "\u62A5\u8868", "\u5355\u4F4D", "\u884C\u9879\u76EE" };
		Component com[] = {
				cbRpt = new JComboBox(),
				cbCorp = new JComboBox(),
				cbRow = new JComboBox()
		};
		// Adds labelled report, reporting-unit and row combos starting at grid row 1. cbCol is
		// placed separately in column 2, row 3, after them.
		addComponentToGridBagLayoutPanel(0, 1, 1.0D, 0.0D, this, text, null,
						com, 2, 2, 0, 2, 1, 1);

		cbCol = new JComboBox();
		{
			initGBC();
			gbc.gridx = 2;
			gbc.gridy = 3;
			add(cbCol, gbc);
		}

		JTabbedPane tabPane = new JTabbedPane();
		// Both comparison tabs must be built, because isOk and addGraphItemSeleList act only when
		// both radio groups exist.
		tabPane.add(createReportGraphCmpMode(1), "\u56FE\u5F62\u9879");
		tabPane.add(createReportGraphCmpMode(2), "\u56FE\u5F62\u7EC4");
		graphParamList = new MutiSelectableList(new DefaultListModel());
		// The "related query" list holds the defs names of type 15 for system 2. Its selection is
		// restored from and saved to ErpReportApp.paramSelected.
		String query = "select defname from defs where sysid=2 and deftype=15";
		DialogPanel.addListBoxItems2((DefaultListModel) graphParamList
				.getModel(), null, query);
		DialogPanel.setValueOfList2(graphParamList, ErpReportApp.paramSelected);
		graphParamList
				.setBorder(BorderFactory.createLoweredBevelBorder());
		tabPane.add(new JScrollPane(graphParamList), "\u76F8\u5173\u67E5\u8BE2");
		initGBC();
		gbc.weightx = gbc.weighty = 1.0D;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 4;
		gbc.gridwidth = 3;
		add(tabPane, gbc);
		// Allocating giListValue is what makes addCorpListItems and addReportRowListColList keep
		// their rows for the graph lists.
		if (giListValue == null)
			giListValue = new Object[3][][];
	}

	protected void onActionPerformed(ActionEvent event) {
		if (event.getSource() == btChartStyle) {
			if (cbGraphMode == null)
				return;
			if (chartStyle == null)
				return;
			// chartStyle has one entry per graph type 0 to 2. askChartStyle takes the type as 1 to
			// 3, and a negative result leaves the stored style unchanged.
			int x = cbGraphMode.getSelectedIndex();
			if (x < 0 || x >= 3)
				return;
			int style = ChartStyleDialogPanel.askChartStyle(x + 1, chartStyle[x]);
			if (style >= 0)
				chartStyle[x] = style;
		}
	}

	/**
	 * The list is created only once, so repeated calls wrap the same list in new scroll panes.
	 * With the control-key flag set, multiple selection follows the control key.
	 */
	JComponent createReportList() {
		if (lbRpt == null) {
			lbRpt = new MutiSelectableList(new DefaultListModel());
			((MutiSelectableList) lbRpt).mutiSelectOnControlKeyDown = true;
			lbRpt.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		JScrollPane sp = new JScrollPane(lbRpt);
		sp.setBorder(BorderFactory.createTitledBorder("\u62A5\u8868"));
		return sp;
	}

	/**
	 * Reloads the report list when the day-report filter state changes. The state is 3 with no day
	 * check box, 2 when checked and 1 when unchecked. The state is cached in
	 * fgReportListItemsLoad, whose initial 0 forces the first load.
	 */
	void addReportListItems() {
		if (lbRpt == null)
			return;
		if (!(lbRpt.getModel() instanceof DefaultListModel))
			return;
		int x = cbDayReport != null ? cbDayReport.isSelected() ? 2 : 1 : 3;
		if (x == fgReportListItemsLoad)
			return;
		fgReportListItemsLoad = x;
		String where = null;
		switch (x) {
		// Unchecked lists reports whose rpttype is not 1, checked lists only rpttype 1, and state
		// 3 adds no type filter.
		case 1:
			where = " where rpttype<>1";
			break;

		case 2:
			where = " where rpttype=1";
			break;

		default:
			where = null;
			break;
		}
		String limitFilter = ErpReportApp.getRptidlimitFilter(rptLimitFlag);
		System.out.println((new StringBuffer("addReportListItems:rptLimitFlag="))
				.append(rptLimitFlag).append(",limitFilter=")
				.append(limitFilter).toString());
		// Each optional filter is either started with " where " or appended with " and ". For
		// example, rpttype=1, limit filter A and use-flag filter B give " where rpttype=1 and A
		// and B".
		if (limitFilter != null)
			if (where == null)
				where = (new StringBuffer(" where ")).append(limitFilter)
						.toString();
			else
				where = (new StringBuffer(String.valueOf(where)))
						.append(" and ").append(limitFilter).toString();
		if (extRptFilter != null)
			if (where == null)
				where = (new StringBuffer(" where ")).append(extRptFilter)
						.toString();
			else
				where = (new StringBuffer(String.valueOf(where))).append(
						" and ").append(extRptFilter).toString();
		limitFilter = ErpReportApp.getUseFlagWhere();
		if (limitFilter != null)
			if (where == null)
				where = (new StringBuffer(" where ")).append(limitFilter)
						.toString();
			else
				where = (new StringBuffer(String.valueOf(where)))
						.append(" and ").append(limitFilter).toString();
		String query = (new StringBuffer(
				"SELECT rptid,rptname FROM rptname")).append(
				where != null ? where : "").append(" order by rptid")
				.toString();
		DialogPanel.addListBoxItems2((DefaultListModel) lbRpt.getModel(), null,
				query);
		// After reloading, the saved ErpReportApp.listReportId selection is restored.
		DialogPanel.setValueOfList2(lbRpt, ErpReportApp.listReportId);
	}

	/**
	 * Loads the rows and columns of the report selected in cbRpt into whichever of the row and
	 * column lists, combos and giListValue slots exist. prevReportId skips the work when the same
	 * report is selected again.
	 */
	void addReportRowListColList() {
		if (cbRpt == null)
			return;
		String param[] = DialogPanel.getValueOfComboBox2(cbRpt);
		if (param == null)
			return;
		if (prevReportId != null && prevReportId.equals(param[0]))
			return;
		prevReportId = param[0];
		// quotes are doubled so the id stays a SQL literal
		String quotedReportId = String.valueOf(prevReportId).replace("'", "''");
		// One query serves the list, the combo and giListValue[1], so the rows are read once per
		// report.
		if (lbRow != null || cbRow != null || giListValue != null) {
			String query = (new StringBuffer(
					"SELECT rptrowid,rowtext FROM rptrow WHERE rptid='"))
					.append(quotedReportId).append("' ORDER BY rptrowid")
					.toString();
			try {
				Object objArr[][] = JDBC.sqlSelect3((Connection) null, query);
				if (lbRow != null) {
					DialogPanel.addListBoxItems2((DefaultListModel) lbRow
							.getModel(), objArr, 4);
					DialogPanel.setValueOfList2(lbRow, ErpReportApp.rowSelected);
				}
				if (giListValue != null) {
					giListValue[1] = objArr;
				}
				if (cbRow != null) {
					DialogPanel.addComboBoxItems2(cbRow, objArr, 4);
					DialogPanel.setValueOfComboBox2(cbRow, ErpReportApp.idRow);
				}

			} catch (Exception e) {
				e.printStackTrace(Message.out);
			}
		}
		// Columns follow the same pattern as rows, stored in giListValue[2] and restored from
		// ErpReportApp.colSelected or idCol.
		if (lbCol != null || cbCol != null || giListValue != null) {
			String query = (new StringBuffer(
					"SELECT rptcolid,coltext FROM rptcol WHERE rptid='"))
					.append(quotedReportId).append("' ORDER BY rptcolid")
					.toString();
			try {
				Object objArr[][] = JDBC.sqlSelect3((Connection) null, query);
				if (lbCol != null) {
					DialogPanel.addListBoxItems2((DefaultListModel) lbCol
							.getModel(), objArr, 4);
					DialogPanel.setValueOfList2(lbCol, ErpReportApp.colSelected);
				}
				if (giListValue != null) {
					giListValue[2] = objArr;
				}
				if (cbCol != null) {
					DialogPanel.addComboBoxItems2(cbCol, objArr, 4);
					DialogPanel.setValueOfComboBox2(cbCol, ErpReportApp.idCol);
				}
			} catch (Exception exception1) {
			}
		}
	}

	/**
	 * Creates lbCorp only if setForQuery2Data has not already made it, then wraps it in a titled
	 * scroll pane.
	 */
	JComponent createCorpList() {
		if (lbCorp == null) {
			lbCorp = new MutiSelectableList(new DefaultListModel());
			lbCorp.setBorder(BorderFactory.createLoweredBevelBorder());
		}
		JScrollPane sp = new JScrollPane(lbCorp);
		sp.setBorder(BorderFactory.createTitledBorder("\u4E0A\u62A5\u5355\u4F4D"));
		return sp;
	}

	/**
	 * Proceeds when either a usable corp list or giListValue exists. The recordset mode is 2 when
	 * create mode 4 is selected, 0 when there is no create-mode group, and 1 otherwise. Because it
	 * is cached in nCorpRecordset, only a change of mode reloads.
	 */
	void addCorpListItems() {
		if (lbCorp == null || !(lbCorp.getModel() instanceof DefaultListModel))
			if (giListValue == null)
				return;
		int x = getReportCreateMode();
		x = x != 4 ? x >= 0 ? 1 : 0 : 2;
		if (nCorpRecordset == x)
			return;
		else
			nCorpRecordset = x;
		String where = "";
		String limitFilter = ErpReportApp.getRptcorplimitFilter();
		if (limitFilter != null)
			where = (new StringBuffer(" where ")).append(limitFilter)
					.toString();
		String query = (new StringBuffer(
				"SELECT corp,name,levl FROM rptcorp ")).append(where)
				.append(" ORDER BY corp").toString();
		try {
			Object objArr[][] = JDBC.sqlSelect3((Connection) null, query);
			if (objArr != null) {
				int ct = objArr.length;
				// Mode 2 clears the id of rows that have a levl and are not followed by a row
				// whose corp code starts with theirs. Mode 1 clears the id of rows without a levl.
				// Trace for mode 2 with codes 01, 0101 and 0102, all having levl: 01 is kept
				// because 0101 follows, 0101 is cleared because 0102 does not start with it, and
				// 0102 is cleared because it is last.
				for (int i = 0; i < ct; i++) {
					if ((x == 2 && objArr[i][2] != null && (i == ct - 1 || !((String) objArr[i + 1][0])
							.startsWith((String) objArr[i][0])))
							|| (x == 1 && objArr[i][2] == null))
						objArr[i][0] = null;
				}

			}
			if (lbCorp != null) {
				DialogPanel.addListBoxItems2((DefaultListModel) lbCorp
						.getModel(), objArr);
				DialogPanel.setValueOfList2(lbCorp, ErpReportApp.listCorpId);
			}
			if (giListValue != null) {
				// The adjusted rows, with any cleared ids, become the graph source for radio value
				// 3.
				giListValue[0] = objArr;
			}
		} catch (Exception e) {
			e.printStackTrace(Message.out);
		}
	}

	/**
	 * Reloads each graph comparison list when its radio value differs from the cached
	 * graphCmpMode1 or graphCmpMode2, or when fglit forces it. Values 3 to 5 show
	 * giListValue[value - 3]; other values pass null rows.
	 */
	void addGraphItemSeleList(boolean fglit) {
		if (giList1 == null || giList2 == null || giListValue == null
				|| groupGraphCmpMode1 == null || groupGraphCmpMode2 == null)
			return;
		int i = DialogPanel.getValueOfRadioButton(groupGraphCmpMode1);
		if (i != graphCmpMode1 || fglit) {
			DialogPanel.addListBoxItems2((DefaultListModel) giList1.getModel(),
					(i < 3 || i > 5) ? null : giListValue[i - 3], i <= 3 ? 0 : 4);

			// Group 1 restores its saved selection from graphCmpItemValue slots 0 to 2. Value 3
			// (reporting units) is stored as a String, and values 4 and 5 as int arrays.
			if (i >= 3 && i <= 5 && ErpReportApp.graphCmpItemValue[i - 3] != null)
			{
				if (i == 3)
					DialogPanel
							.setValueOfList2(
									giList1,
									(String) ErpReportApp.graphCmpItemValue[i - 3]);
				else
					DialogPanel
							.setValueOfList2(
									giList1,
									(int[]) ErpReportApp.graphCmpItemValue[i - 3]);
			}
			graphCmpMode1 = i;
		}
		i = DialogPanel.getValueOfRadioButton(groupGraphCmpMode2);
		if (i != graphCmpMode2 || fglit) {
			DialogPanel.addListBoxItems2((DefaultListModel) giList2.getModel(),
					(i < 3 || i > 5) ? null : giListValue[i - 3], i <= 3 ? 0 : 4);
			// Group 2 uses slots 3 to 5 of the same arrays. For example, value 4 uses slot 4.
			if (i >= 3 && i <= 5 && ErpReportApp.graphCmpItemValue[3 + i - 3] != null)
			{
				if (i == 3)
					DialogPanel
							.setValueOfList2(
									giList2,
									(String) ErpReportApp.graphCmpItemValue[3
											+ i - 3]);
				else
					DialogPanel
							.setValueOfList2(
									giList2,
									(int[]) ErpReportApp.graphCmpItemValue[3
											+ i - 3]);
			}
			graphCmpMode2 = i;
		}
	}

	@Override
	protected boolean initDialog() {
		// The report combo is filled with rpttype as a third column. dayReport[i] records whether
		// entry i has rpttype 1, so selecting a report can set the day check box.
		if (cbRpt != null) {
			String where = null;
			String limitFilter = ErpReportApp.getRptidlimitFilter(rptLimitFlag);
			Message.debugPrintln((new StringBuffer("initDialog:limitFilter="))
					.append(limitFilter).append(",rptLimitFlag=")
					.append(rptLimitFlag).toString());
			if (limitFilter != null)
				where = (new StringBuffer(" where ")).append(limitFilter)
						.toString();
			if (extRptFilter != null)
				if (where == null)
					where = (new StringBuffer(" where ")).append(extRptFilter)
							.toString();
				else
					where = (new StringBuffer(String.valueOf(where))).append(
							" and ").append(extRptFilter).toString();
			limitFilter = ErpReportApp.getUseFlagWhere();
			if (limitFilter != null)
				if (where == null)
					where = (new StringBuffer(" where ")).append(limitFilter)
							.toString();
				else
					where = (new StringBuffer(String.valueOf(where)))
							.append(" and ").append(limitFilter).toString();
			String query = (new StringBuffer(
					"select rptid,rptname,rpttype from rptname ")).append(
					where != null ? where : "").append(" order by rptid")
					.toString();
			Message.debugPrintln(query);
			try {
				Object result[][] = JDBC.sqlSelect3((Connection) null, query);
				DialogPanel.addComboBoxItems2(cbRpt, result);
				dayReport = new boolean[result.length];
				for (int i = 0; i < dayReport.length; i++)
					dayReport[i] = result[i][2] != null
							&& ((Number) result[i][2]).intValue() == 1;

			} catch (Exception exception1) {
			}
			// The saved report is selected before the listener is attached, so this setup fires no
			// event. onComboboxRptSelected is then called directly to load the rows, columns and
			// print formats that depend on it.
			DialogPanel.setValueOfComboBox2(cbRpt, ErpReportApp.idReport);
			// With a report combo present, the day check box only mirrors the selected report's
			// type and cannot be changed by hand.
			if (cbDayReport != null)
				cbDayReport.setEnabled(false);
			cbRpt.addItemListener(this);
			onComboboxRptSelected(cbRpt.getSelectedItem());
		}
		if (lbRpt != null) {
			lbRpt.addListSelectionListener(this);
		}
		if (cbCorp != null) {
			String where;
			String limitFilter = ErpReportApp.getRptcorplimitFilter();
			if (limitFilter != null)
				where = (new StringBuffer(" where ")).append(limitFilter)
						.toString();
			else
				where = "";
			String query = (new StringBuffer(
					"SELECT corp,name FROM rptcorp ")).append(where).append(
					" ORDER BY corp").toString();
			DialogPanel.addComboBoxItems2(cbCorp, null, query);
			DialogPanel.setValueOfComboBox2(cbCorp, ErpReportApp.idCorp);
			cbCorp.addItemListener(this);
		}
		if (lbCorp != null) {
			lbCorp.addListSelectionListener(this);
		}
		if (cbRow != null) {
			cbRow.addItemListener(this);
		}
		if (lbRow != null) {
			lbRow.addListSelectionListener(this);
		}
		if (cbCol != null) {
			cbCol.addItemListener(this);
		}
		if (lbCol != null) {
			lbCol.addListSelectionListener(this);
		}
		if (cbPrintFormat != null)
			cbPrintFormat.addItemListener(this);
		if (printDateField != null) {
			addDocumentListener(printDateField);
			if (ErpReportApp.printDate != null) {
				printDateField.setText(Utilities
						.dateToString(ErpReportApp.printDate));
			}
		}
		if (giList1 != null) {
			giList1.addListSelectionListener(this);
		}
		if (giList2 != null) {
			giList2.addListSelectionListener(this);
		}
		if (lbQueryDataSort != null) {
			lbQueryDataSort.addListSelectionListener(this);
		}
		// Requires ErpReportApp.ymd to hold at least six values, one per spin field.
		if (dmyEdit != null) {
			for (int i = 0; i < dmyEdit.length; i++)
				dmyEdit[i].setText(Integer.toString(ErpReportApp.ymd[i]));

		}
		addListenerToButtons(groupTenThouYuan);
		addListenerToButtons(groupGraphCmpMode1);
		addListenerToButtons(groupGraphCmpMode2);
		// Loading order: the day check box state, the report list filtered by it, the reporting
		// units, then the rows and columns of the current report. Last come the graph lists,
		// forced with true because they read giListValue filled by the earlier steps.
		onDayRecorpCheck();
		addReportListItems();
		addCorpListItems();
		addReportRowListColList();
		addGraphItemSeleList(true);

		// Each entry pairs a parameter name with its widget. An optional third value is passed as
		// a flag, with 0 used when absent. Null widgets are passed as well.
		Object arg[][] = {
				{ "groupGraphCmpMode1", groupGraphCmpMode1 },
				{ "groupGraphCmpMode2", groupGraphCmpMode2 },
				{ "cbDayReport", cbDayReport },
				{ "groupTenThouYuan", groupTenThouYuan },
				{ "groupReportCreateModeSele", groupReportCreateModeSele },
				{ "groupReportCreateFlagsSele", groupReportCreateFlagsSele },
				{ "cbGraphMode", cbGraphMode },
				{ "cbCorp", cbCorp },
				{ "lbCorp", lbCorp },
				{ "cbRpt", cbRpt },
				{ "lbRpt", lbRpt },
				{ "cbRow", cbRow },
				{ "lbRow", lbRow },
				{ "cbCol", cbCol },
				{ "lbCol", lbCol },
				{ "giList1", giList1 },
				{ "giList2", giList2 },
				{ "graphParamList", graphParamList, new Integer(2) },
				{ "cbPrintFormat", cbPrintFormat },
				{ "dmyEdit", dmyEdit },
				{ "groupDataInfoSort", groupDataInfoSort },
				{ "lbQueryDataSort", lbQueryDataSort },
				{ "groupFormulaSele", groupFormulaSele },
				{ "groupCellAttr", groupCellAttr },
				{ "groupOptionsQueryData", groupOptionsQueryData },
				{ "chartStyle", chartStyle }
		};
		for (int i = 0; i < arg.length; i++)
			addParamComponent((String) arg[i][0],
					arg[i].length < 3 ? 0 : ((Number) arg[i][2]).intValue(),
					arg[i][1]);

		return true;
	}

	@Override
	protected boolean onOkExit() {

		// \u62A5\u8868\u516C\u5F0F
		if (groupFormulaSele != null)
			ErpReportApp.formulaIndex = DialogPanel
					.getValueOfRadioButton(groupFormulaSele);

		// \u5355\u5143\u5C5E\u6027
		if (groupCellAttr != null)
			ErpReportApp.cellAttrIndex = DialogPanel
					.getValueOfRadioButton(groupCellAttr);
		// \u5355\u4F4D
		if (groupTenThouYuan != null)
			ErpReportApp.rptDataType = DialogPanel
					.getValueOfRadioButton(groupTenThouYuan);

		// The date fields are copied into the shared DialogPanel.dateValue, not into an
		// ErpReportApp field.
		if (tfYearMonthDay != null) {
			DialogPanel.getDateValue(tfYearMonthDay, dateValue);
		}

		if (cbDayReport != null) {
			ErpReportApp.isDayReport = cbDayReport.isSelected();
		}

		// Index 0 of a combo entry is the id and index 1 the display name. Missing entries leave
		// null.
		if (cbRpt != null) {
			String param[] = DialogPanel.getValueOfComboBox2(cbRpt);
			ErpReportApp.idReport = param == null || param.length <= 0 ? null
					: param[0];
			ErpReportApp.nameReport = param == null || param.length <= 1 ? null
					: param[1];
		}

		if (cbCorp != null) {
			String param[] = DialogPanel.getValueOfComboBox2(cbCorp);
			ErpReportApp.idCorp = param == null || param.length <= 0 ? null
					: param[0];
			ErpReportApp.nameCorp = param == null || param.length <= 1 ? null
					: param[1];
		}

		if (lbRpt != null) {
			ErpReportApp.listReportId = DialogPanel.getValueOfList2(lbRpt);
		}

		if (lbCorp != null) {
			ErpReportApp.listCorpId = DialogPanel.getValueOfList2(lbCorp);
		}

		if (groupReportCreateModeSele != null)
			ErpReportApp.reportCreateMode = DialogPanel
					.getValueOfRadioButton(groupReportCreateModeSele);

		if (groupReportCreateFlagsSele != null)
			ErpReportApp.reportCreateFlags = DialogPanel
					.getValueOfCheckBox(groupReportCreateFlagsSele);

		if (groupDataInfoSort != null)
			ErpReportApp.sortDataInfo = DialogPanel
					.getValueOfRadioButton(groupDataInfoSort);

		if (lbQueryDataSort != null) {
			ErpReportApp.indexQueryDataSort = lbQueryDataSort
					.getIndexesOfListData();
			ErpReportApp.selectedQueryDataSort = lbQueryDataSort
					.getMinSelectionIndex();
		}

		if (groupOptionsQueryData != null)
			ErpReportApp.optionsQueryData = DialogPanel
					.getValueOfCheckBox(groupOptionsQueryData);

		if (lbRow != null) {
			ErpReportApp.rowSelected = DialogPanel
					.getValueOfList2AsIntArray(lbRow);
		}

		if (lbCol != null) {
			ErpReportApp.colSelected = DialogPanel
					.getValueOfList2AsIntArray(lbCol);
		}

		// idRow is reset to 0 first. If nothing is selected, the array access throws, the
		// exception is swallowed, nameRow keeps its old value and idRow stays 0.
		if (cbRow != null) {
			String param[] = DialogPanel.getValueOfComboBox2(cbRow);
			ErpReportApp.idRow = 0;
			try {
				ErpReportApp.nameRow = param[1];
				if (param[0] != null)
					ErpReportApp.idRow = Integer.parseInt(param[0].trim());
			} catch (Exception exception1) {
			}
		}

		if (cbCol != null) {
			String param[] = DialogPanel.getValueOfComboBox2(cbCol);
			ErpReportApp.idCol = 0;
			try {
				ErpReportApp.nameCol = param[1];
				if (param[0] != null)
					ErpReportApp.idCol = Integer.parseInt(param[0].trim());
			} catch (Exception exception2) {
			}
		}

		// For value 3, the reporting-unit selection is saved as a String. Values 4 and 5 save int
		// arrays. Any other value saves no items.
		if (groupGraphCmpMode1 != null) {
			ErpReportApp.graphCmpMode1 = DialogPanel
					.getValueOfRadioButton(groupGraphCmpMode1);
			if (ErpReportApp.graphCmpMode1 == 3) {
				ErpReportApp.graphCmpItemValue[0] = DialogPanel
						.getValueOfList2(giList1);
				ErpReportApp.graphCmpItemValue2[0] = DialogPanel
						.getValueOfList2RightAsArray(giList1);
			} else if (ErpReportApp.graphCmpMode1 == 4
					|| ErpReportApp.graphCmpMode1 == 5) {
				ErpReportApp.graphCmpItemValue[ErpReportApp.graphCmpMode1 - 3] = DialogPanel
						.getValueOfList2AsIntArray(giList1);
				ErpReportApp.graphCmpItemValue2[ErpReportApp.graphCmpMode1 - 3] = DialogPanel
						.getValueOfList2RightAsArray(giList1);
			}
		}

		if (groupGraphCmpMode2 != null) {
			ErpReportApp.graphCmpMode2 = DialogPanel
					.getValueOfRadioButton(groupGraphCmpMode2);
			if (ErpReportApp.graphCmpMode2 == 3) {
				ErpReportApp.graphCmpItemValue[3] = DialogPanel
						.getValueOfList2(giList2);
				ErpReportApp.graphCmpItemValue2[3] = DialogPanel
						.getValueOfList2RightAsArray(giList2);
			} else if (ErpReportApp.graphCmpMode2 == 4
					|| ErpReportApp.graphCmpMode2 == 5) {
				ErpReportApp.graphCmpItemValue[3 + ErpReportApp.graphCmpMode2
						- 3] = DialogPanel.getValueOfList2AsIntArray(giList2);
				ErpReportApp.graphCmpItemValue2[3 + ErpReportApp.graphCmpMode2
						- 3] = DialogPanel
						.getValueOfList2RightAsArray(giList2);
			}
		}

		if (graphParamList != null) {
			ErpReportApp.paramSelected = DialogPanel
					.getValueOfList2AsStringArray(graphParamList);
		}

		// A spin field whose text is not a number leaves its ymd entry unchanged.
		if (dmyEdit != null) {
			for (int i = 0; i < dmyEdit.length; i++)
				try {
					ErpReportApp.ymd[i] = Integer
							.parseInt(dmyEdit[i].getText());
				} catch (Exception exception3) {
				}

		}

		if (cbGraphMode != null) {
			ErpReportApp.graphMode = cbGraphMode.getSelectedIndex();
		}

		// Only the style of the currently selected graph type is copied back into
		// ErpReportApp.chartStyle.
		if (chartStyle != null) {
			if (ErpReportApp.graphMode >= 0 && ErpReportApp.graphMode < 3)
				ErpReportApp.chartStyle[ErpReportApp.graphMode] = chartStyle[ErpReportApp.graphMode];
		}

		if (cbPrintFormat != null) {
			ErpReportApp.printFormatName = (String) cbPrintFormat
					.getSelectedItem();
		}

		if (printDateField != null) {
			ErpReportApp.printDate = Utilities.toDate(printDateField.getText());
		}

		return true;
	}

	/**
	 * Day-level fields 2 and 5 are usable only while the check box is ticked. The report list is
	 * then reloaded, since its type filter depends on the same check box.
	 */
	void onDayRecorpCheck() {
		if (cbDayReport == null)
			return;
		if (tfYearMonthDay[2] != null)
			tfYearMonthDay[2].setEnabled(cbDayReport.isSelected());
		if (tfYearMonthDay[5] != null) {
			tfYearMonthDay[5].setEnabled(cbDayReport.isSelected());
		}
		addReportListItems();
	}

	@Override
	protected void onToggleButtonSelected(JToggleButton button,
			boolean blnSelected) {
		// The day check box and the mode-4 button react on both select and deselect. Other toggles
		// act only on selection, so a radio switch, which deselects one button and selects
		// another, triggers one graph-list reload.
		if (cbDayReport == button)
			onDayRecorpCheck();
		else if (mode4ReportCreate == button)
			addCorpListItems();
		else if (blnSelected)
			addGraphItemSeleList(false);
	}

	void onComboboxRptSelected(Object rptName) {
		int idx = cbRpt.getSelectedIndex();
		if (cbDayReport != null && dayReport != null && idx >= 0
				&& idx < dayReport.length)
			cbDayReport.setSelected(dayReport[idx]);

		addReportRowListColList();
		// Cached values 4 and 5 are reset to -1 so that the row and column graph lists reload for
		// the new report. Value 3, the reporting units, does not depend on the report and is kept.
		if (graphCmpMode1 == 4 || graphCmpMode1 == 5)
			graphCmpMode1 = -1;
		if (graphCmpMode2 == 4 || graphCmpMode2 == 5)
			graphCmpMode2 = -1;
		addGraphItemSeleList(false);
		loadPrintFormatName(null);
	}

	@Override
	protected void onComboboxItemSelected(JComboBox combo, Object selectedItem) {
		if (combo == cbRpt)
			onComboboxRptSelected(selectedItem);
	}

	/**
	 * Returns -1 when the dialog has no create-mode group; addCorpListItems maps that to recordset
	 * mode 0.
	 */
	int getReportCreateMode() {
		return groupReportCreateModeSele != null ? DialogPanel
				.getValueOfRadioButton(groupReportCreateModeSele) : -1;
	}

	void addRptAndPanel(JPanel panel) {
		cbRpt = new JComboBox();
		// The report row is added to this panel first. The given panel then goes in grid row 1
		// beneath it, spanning two columns.
		DialogPanel.createPanel(this, new String[] { "\u62A5\u8868" },
				new Component[] { cbRpt }, 20, 20, 10, 20, 5, 5);
		initGBC();
		gbc.weighty = gbc.weightx = 1.0D;
		gbc.insets = new Insets(10, 20, 20, 20);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		add(panel, gbc);
	}

	@Override
	protected boolean isOk() {
		// Besides validating, each call refreshes the UI: the mode-3 label follows the data type,
		// flag box 1 follows mode 4, and the graph combos and spin fields follow the radios. Any
		// exception thrown by a check means not ok.
		try {
			int reportMode = -1;
			int datamode = -1;
			if (groupReportCreateModeSele != null && groupTenThouYuan != null) {
				int dataType = DialogPanel.getValueOfRadioButton(groupTenThouYuan);
				JToggleButton elements[] = DialogPanel
						.getButtonGroupElements(groupReportCreateModeSele);
				// Data type 2 selects the second label text for create mode 3, and any other type
				// selects the first.
				elements[3].setText(dataType != 2 ? "\u4ece\u5143\u8868\u751f\u6210\u4E07\u5143\u8868"
						: "\u4ece\u5143\u8868\u751f\u6210\u5343\u5143\u8868");
			}

			reportMode = groupReportCreateModeSele == null ? -1
					: DialogPanel
							.getValueOfRadioButton(groupReportCreateModeSele);
			if (groupReportCreateFlagsSele != null) {
				JToggleButton button = (JToggleButton) groupReportCreateFlagsSele
						.elementAt(1);
				button.setEnabled(reportMode == 4);
			}

			// Both groups exist only in setForReportGraph, which also creates cbCorp, cbRow, cbCol
			// and dmyEdit. Each combo is disabled while either group compares along its dimension;
			// for example, value 4 disables cbRow.
			if (groupGraphCmpMode1 != null && groupGraphCmpMode2 != null) {
				int val1 = DialogPanel.getValueOfRadioButton(groupGraphCmpMode1);
				int val2 = DialogPanel.getValueOfRadioButton(groupGraphCmpMode2);
				cbCorp.setEnabled(val1 != 3 && val2 != 3);
				cbRow.setEnabled(val1 != 4 && val2 != 4);
				cbCol.setEnabled(val1 != 5 && val2 != 5);
				for (int i = 0; i < 3; i++) {
					dmyEdit[i].setEnabled(val1 == i);
					dmyEdit[3 + i].setEnabled(val2 == i);
				}

				// The two groups may not use the same comparison. For example, both set to 4 is
				// rejected.
				if (val1 == val2)
					return false;
				if (val1 >= 3 && val1 <= 5) {
					DialogPanel.checkListSelected(giList1);
				}
				if (val2 >= 3 && val2 <= 5)
					DialogPanel.checkListSelected(giList2);
			}
			DialogPanel.checkValidDate(tfYearMonthDay);
			// Create mode 3 requires a data type other than index 0.
			if (reportMode == 3 && groupTenThouYuan != null) {
				datamode = DialogPanel.getValueOfRadioButton(groupTenThouYuan);
				if (datamode == 0)
					return false;
			}

			// fgUseRow is true only for create mode 1 and is passed to the report and
			// reporting-unit list checks.
			boolean fgUseRow = reportMode == 1;
			DialogPanel.checkComboBoxSelected(cbCorp);
			DialogPanel.checkListSelected(lbCorp, fgUseRow);
			DialogPanel.checkComboBoxSelected(cbRpt);
			DialogPanel.checkListSelected(lbRpt, fgUseRow);
			DialogPanel.checkComboBoxSelected(cbRow);
			DialogPanel.checkListSelected(lbRow);
			DialogPanel.checkComboBoxSelected(cbCol);
			DialogPanel.checkListSelected(lbCol);
			if (lbQueryDataSort != null)
				DialogPanel.checkValid(lbQueryDataSort
						.getMinSelectionIndex() >= 0);
			DialogPanel.checkComboBoxSelected(cbPrintFormat);
			DialogPanel.checkValidDateField(printDateField, true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean askFormula() {
		ErprDialogPanel dialog = new ErprDialogPanel();
		// rptLimitFlag is passed to ErpReportApp.getRptidlimitFilter when reports are loaded, so
		// it must be set before showDialog.
		dialog.rptLimitFlag = 1;
		dialog.addRptAndPanel(dialog.createFormulaSele());
		if (dialog.showDialog("\u62A5\u8868\u516C\u5F0F") == 0)
			return true;
		return false;
	}

	public static boolean askCellAttr() {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.rptLimitFlag = 1;
		dialog.addRptAndPanel(dialog.createCellAttrSele());
		if (dialog.showDialog("\u5355\u5143\u5C5E\u6027") == 0)
			return true;
		return false;
	}

	public static boolean askForGenerateReport() {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.rptLimitFlag = 2;
		dialog.helpURI = "helpdoc/snr/Dialog_\u62A5\u8868\u751F\u6210.html";
		dialog.setForGenerateReport();
		if (dialog.showDialog("\u62A5\u8868\u751F\u6210") == 0)
			return true;
		return false;
	}

	private static boolean askForReport(String msg, boolean WithPrintFormatName,
			String extRptFilter) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForQueryReport(WithPrintFormatName);
		// extRptFilter is read in initDialog, so it must be set before showDialog.
		dialog.extRptFilter = extRptFilter;
		if (dialog.showDialog(msg) == 0)
			return true;
		return false;
	}

	public static boolean askForDateAndCorp(String msg, int fgdateSpan) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		// Set before the layout call so that createDatePanel masks the span and hides the day
		// check box.
		dialog.notSupportDayReport = true;
		dialog.setForAskDateAndCorp(fgdateSpan);
		if (dialog.showDialog(msg) == 0)
			return true;
		return false;
	}

	public static boolean askRptAndCorp(String msg) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForAskRptAndCorp();
		if (dialog.showDialog(msg) == 0)
			return true;
		return false;
	}

	public static boolean askForQueryReport(boolean WithPrintFormatName) {
		return askForReport("\u62A5\u8868\u67E5\u8BE2", WithPrintFormatName,
				null);
	}

	public static boolean askForQueryReport(boolean WithPrintFormatName,
			String extRptFilter) {
		return askForReport("\u62A5\u8868\u67E5\u8BE2", WithPrintFormatName,
				extRptFilter);
	}

	public static boolean askForPrintReport() {
		return askForReport("\u62A5\u8868\u6253\u5370", true, null);
	}

	public static boolean askForTotalQuery() {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForTotalQuery(false);
		if (dialog.showDialog("\u62A5\u8868\u6C47\u603B\u67E5\u8BE2") == 0)
			return true;
		return false;
	}

	public static boolean askForTotalPrint() {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForTotalQuery(true);
		if (dialog.showDialog("\u62A5\u8868\u6C47\u603B\u6253\u5370") == 0)
			return true;
		return false;
	}

	public static boolean askReportDate(String msg) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.add(dialog.createDatePanel(5, 7));
		if (dialog.showDialog(msg) == 0)
			return true;
		return false;
	}

	public static boolean askMutiRptsMutiCorps(String msg) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForMutiRptsMutiCorps();
		if (dialog.showDialog(msg) == 0)
			return true;
		return false;
	}

	public static boolean askForDataInfo() {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForReportDataInfo();
		if (dialog.showDialog("\u6570\u636E\u751F\u6210\u60C5\u51B5") == 0)
			return true;
		return false;
	}

	public static boolean askForQuery2Data(String paramName,
			boolean asknoChkboxSelected) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForQuery2Data();
		// With a parameter name, the dialog is built but not shown. The named parameter set is
		// loaded and the dialog exits. If asknoChkboxSelected is true, a separate date dialog with
		// span 63 follows.
		dialog.nonShow = paramName != null;
		boolean retval = dialog.showDialog("\u6570\u636E\u67E5\u8BE2",
				new Dimension(600, 550)) == 0;
		if (paramName == null)
			return retval;
		if (dialog.loadParameterThenExit(paramName)) {
			if (asknoChkboxSelected && !dialog.askDate(63))
				return false;
			return true;
		}
		return false;
	}

	public static boolean askReportGraph(boolean fgWithPrintFormat,
			String paramName, boolean askDateFlag, int chartStyle[]) {
		ErprDialogPanel dialog = new ErprDialogPanel();
		dialog.setForReportGraph(fgWithPrintFormat);
		dialog.nonShow = paramName != null;
		// Copies the caller's first three chart styles, so the array must hold at least three. The
		// caller's array is not changed; onOkExit writes into ErpReportApp.chartStyle.
		dialog.chartStyle = new int[3];
		System.arraycopy(chartStyle, 0, dialog.chartStyle, 0, 3);
		boolean retval = dialog.showDialog((new StringBuffer(
				"\u56FE\u5F62\u5206\u6790"))
				.append(fgWithPrintFormat ? "\u6253\u5370" : "\u67E5\u8BE2")
				.toString()) == 0;
		if (paramName == null)
			return retval;
		if (dialog.loadParameterThenExit(paramName)) {
			if (askDateFlag && !dialog.askDate(7))
				return false;
			return true;
		}

		return false;
	}

	/**
	 * Shows a stand-alone date dialog titled with the parent dialog's title. The same -37 mask is
	 * applied when day reports are unsupported. It returns false when the date dialog yields null.
	 */
	private boolean askDate(int fgDateSpan) {
		if (notSupportDayReport)
			fgDateSpan &= -37;
		if (DialogPanel.showDateDialog(fgDateSpan, dialogParent.getTitle()
				+ ":\u65E5\u671F", "\u81F3", false) != null)
			return true;
		return false;
	}

	/**
	 * Bit i of ErpReportApp.optionsQueryData corresponds to label i.
	 */
	final static String textOptionsQueryData[] = {
			"\u662F\u5426\u663E\u793A\u7A7A\u884C\u7A7A\u5217",
			"\u5206\u4E0A\u62A5\u5355\u4F4D\u6C47\u603B", "\u5206\u62A5\u8868\u65E5\u671F\u6C47\u603B" };

	JComboBox cbGraphMode;

	JButton btChartStyle;

	/**
	 * Per-dialog copy of the three chart styles, indexed by cbGraphMode's selection 0 to 2.
	 */
	int chartStyle[];

	boolean notSupportDayReport;

	/**
	 * Instance labels for the data-type radios. The constructor may replace them with three
	 * labels.
	 */
	String[] TextRptDataType = { "\u5143", "\u4E07\u5143" };

	static final String formulaNameText[];

	static final String cellAttrNameText[];

	static final String reportCreateModeText[];

	static final String reportCreateFlagText[];

	static final String textQueryDataSort[];

	static final String textGraphMode[];

	static final String textGraphCmpMode[];

	/**
	 * Last report name used to load print formats; a null value forces the next call to reload.
	 */
	private String loadedPrefixOfPrintFormatName;

	/**
	 * Last report-list filter state (1, 2 or 3). The default 0 makes the first load run.
	 */
	int fgReportListItemsLoad;

	String prevReportId;

	int nCorpRecordset;

	/**
	 * Last radio value whose items were loaded into giList1; -1 or 0 forces a reload on the next
	 * call.
	 */
	private int graphCmpMode1;

	private int graphCmpMode2;

	/**
	 * Per-entry flag parallel to the cbRpt items, true where rpttype is 1.
	 */
	private boolean dayReport[];

	int rptLimitFlag;

	String extRptFilter;

	/**
	 * These constants equal the literal ids passed to setParameterId by the layout methods.
	 */
	private final int PARAMIDFORGRAPH = 110;

	private final int PARAMIDFORQUERY2DATA = 111;

	private final int PARAMIDFORDATA2ANDREPORTAND = 112;

	private final int PARAMIDForMutiRptsMutiCorps = 113;

	private final int PARAMIDForTotalQuery = 114;

	static {
		// slots 7 and 8 stay empty; slot 8 is filled in createFormulaSele
		formulaNameText = (new String[] { "\u53D6\u6570\u516C\u5F0F",
				"\u62A5\u8868\u6C47\u603B\u4FEE\u6B63\u516C\u5F0F",
				"\u91CD\u8BA1\u7B97\u516C\u5F0F",
				"\u4E07\u5143\u8868\u751F\u6210\u4FEE\u6B63\u516C\u5F0F",
				"\u6BCD\u516C\u53F8\u5E76\u8868\u62B5\u6D88\u516C\u5F0F",
				"\u5B50\u516C\u53F8\u5E76\u8868\u62B5\u6D88\u516C\u5F0F",
				"\u4ECEExcel\u751F\u6210\u516C\u5F0F", null, null });

		// Two cell-attribute choices, read and written through ErpReportApp.cellAttrIndex.
		cellAttrNameText = (new String[] {
				"\u624B\u5DE5\u5F55\u5165:\u5141\u8BB8/\u7981\u6B62",
				"\u4E07\u5143\u8868\u4FEE\u6B63:\u5141\u8BB8/\u7981\u6B62" });
		// Seven create modes. Index 3's text is rewritten in isOk and index 4 is kept as
		// mode4ReportCreate.
		reportCreateModeText = (new String[] {
				"\u6839\u636E\u516C\u5F0F\u751F\u6210",
				"\u624B\u5DE5\u5F55\u5165",
				"\u62A5\u76D8\u65B9\u5F0F",
				"\u4ECE\u5143\u8868\u751F\u6210\u4E07\u5143\u8868",
				"\u4ECE\u4E0B\u5C5E\u5355\u4F4D\u6C47\u603B\u751F\u6210",
				"\u91CD\u8BA1\u7B97...",
				"\u4ECEEXCEL\u53D6\u6570\u751F\u6210" });
		reportCreateFlagText = (new String[] {
				"\u62A5\u8868\u751F\u6210\u524D\u5148\u6E05\u7A7A",
				"\u4E0D\u6267\u884C\u62B5\u6D88\u516C\u5F0F" });
		textQueryDataSort = (new String[] {
				"\u62A5\u8868\u65E5\u671F",
				"\u4E0A\u62A5\u5355\u4F4D",
				"\u62A5\u8868\u884C",
				"\u62A5\u8868\u5217" });
		textGraphMode = (new String[] {
				"\u76F4\u65B9\u56FE", "\u997C\u56FE", "\u6298\u7EBF\u56FE" });
		// Seven comparison modes. Indices 0 to 2 use the spin fields, and 3 to 5 use giListValue
		// slots 0 to 2. Index 6 appears only in the second group.
		textGraphCmpMode = (new String[] {
				"\u4E0E\u524D\u51E0\u65E5\u6BD4\u8F83",
				"\u4E0E\u524D\u51E0\u6708\u6BD4\u8F83",
				"\u4E0E\u524D\u51E0\u5E74\u6BD4\u8F83",
				"\u4E0A\u62A5\u5355\u4F4D\u95F4\u6BD4\u8F83",
				"\u884C\u9879\u76EE\u95F4\u6BD4\u8F83",
				"\u5217\u9879\u76EE\u95F4\u6BD4\u8F83", "\u4E0D\u5206\u7EC4" });
	}
}
