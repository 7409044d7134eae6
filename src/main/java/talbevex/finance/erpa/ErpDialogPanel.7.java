package talbevex.finance.erpa;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.JDBC;

/**
 * Lays out the query and age-analysis dialog panels.
 */
public class ErpDialogPanel extends DialogPanel {
	public JTextFieldA[] tfYearMonthDay;
	JTextField tfEndDate;
	JComboBox cbAgeCaption;
	/**
	 * Builds the age-analysis dialog: date and query-item inputs on the left, OK/Cancel with the
	 * age-group selector and conditions on the right. tfYearMonthDay is recreated on each call, so
	 * references taken from an earlier layout go stale.
	 */
	void setAgeAnalysePanel(String pch, String enterCh) throws SQLException {
		// Six entries, filled by createDatePanel; callers read the date from this array.
		tfYearMonthDay = new JTextFieldA[6];
		JPanel yearMonthPanel, endDatePanel, lstPanel, ldgOptionPanel;
		JScrollPane codePanel, sortPanel;
		yearMonthPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(pch, 3, enterCh, -6, 5, "   查询项              条件");
		sortPanel = createCodeSortListPanel("排序");
		endDatePanel = new JPanel();
		tfEndDate = new JTextField(8);
		endDatePanel.add(tfEndDate);
		endDatePanel.setBorder(BorderFactory.createTitledBorder("截止日期"));
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		// Code panel spans rows 1-2 in column 0, while the sort and end-date panels stack in
		// column 1 beside it.
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		lstPanel.add(codePanel , gbc);
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.weighty = 1;
		lstPanel.add(sortPanel, gbc);
		// Reset so only the sort panel absorbs extra height; the end-date panel keeps its
		// preferred height.
		gbc.weighty = 0;
		gbc.gridy = 2;
		gbc.weightx = 1;
		lstPanel.add(endDatePanel, gbc);

		ldgOptionPanel = createOkCancelParmPanel(2);
		JPanel csConPanel=createCSBlcConPanel(-6, "条件", true); // 第二列的组件panel
		JPanel okCandPanel = new JPanel(new GridBagLayout()); // ok,cancel按钮和条件组件
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST; 
		gbc.fill = GridBagConstraints.HORIZONTAL;
		okCandPanel.add(ldgOptionPanel, gbc);
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.insets = new Insets(20,0,0,0);
		try {
			// age groups: grp=0 for parameter 115, otherwise grp=1
			String qry = "select grpcaption from carange where grp=" + (getParameterId() == 115 ? "0" : "1") + " group by grpcaption order by grpcaption";
			Object[] lst = JDBC.sqlSelect2(qry);
			if (lst != null && lst.length > 0) {
				cbAgeCaption = new JComboBox(lst);
				// Parameter 115 uses the C default caption, every other parameter the S default,
				// matching the grp=0 / grp=1 choice in the query above.
				String defaultAgeCaption = getParameterId() != 115 ? ErpPubl.ageGrpCaptionS : ErpPubl.ageGrpCaptionC;
				if (defaultAgeCaption != null)
					cbAgeCaption.setSelectedItem(defaultAgeCaption);
				// The saved caption may no longer exist among the queried captions;
				// setSelectedItem then leaves nothing selected, so fall back to the first caption.
				if (cbAgeCaption.getSelectedIndex() < 0)
					cbAgeCaption.setSelectedIndex(0);
				gbc.insets = new Insets(5,0,0,0);
				okCandPanel.add(cbAgeCaption,  gbc);
				// Only advanced after the combo is actually added, so the following condition
				// panel lands directly beneath it.
				gbc.gridy = 2;
			}
		}
		catch (Exception e) {
		}
		// Added whether or not the age-caption combo was built: gridy is still 1 if the query
		// failed or returned no rows, so the condition panel takes the combo's slot instead of
		// leaving a gap.
		okCandPanel.add(csConPanel, gbc);

		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(10,10,10,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,4,10,10);
		add(okCandPanel, gbc);
	}

	/**
	 * Builds the ledger query dialog. qmfl adds the query-content field selector and uses option
	 * set 24 instead of 8.
	 */
	void setQueryLdgPanel(boolean qmfl) throws SQLException {
		JPanel yearMonthPanel, valPanel, lstPanel, ldgOptionPanel;
		JScrollPane codePanel, sortPanel, fieldsPanel;
		yearMonthPanel = createYearMonth2Panel(2, 2, 2);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(null, 3, "a", -6, 5, "   查询项              条件");
		valPanel=createCurValPanel(31,0,0,-6);
		sortPanel = createCodeSortListPanel("排序");
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.weighty = 1;
		lstPanel.add(codePanel , gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		lstPanel.add(valPanel , gbc);
		gbc.weighty = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		lstPanel.add(sortPanel, gbc);
		JPanel okCandPanel = null; // ok,cancel按钮和条件组件
		if (qmfl) {
			ldgOptionPanel = createOkCancelParmPanel(2);
			JPanel ldgOptionPanel1 = createDlgOptionPanel(24, "选项", -2);
			fieldsPanel=createQMFldsPanel("rmb,qty,fcy,usd,qtx", "查询内容");
			okCandPanel = new JPanel(new GridBagLayout());
			initGBC();
			gbc.anchor = GridBagConstraints.NORTHWEST; 
			gbc.fill = GridBagConstraints.BOTH;
			okCandPanel.add(ldgOptionPanel, gbc);
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.insets = new Insets(2,0,0,0);
			okCandPanel.add(ldgOptionPanel1, gbc);
			gbc.gridy = 2;
			gbc.weighty = 1;
			okCandPanel.add(fieldsPanel, gbc);
		}
		else {
			ldgOptionPanel = createOkCancelParmPanel(2);
			JPanel ldgOptionPanel1 = createDlgOptionPanel(8, "选项", -2);
			okCandPanel = new JPanel(new GridBagLayout());
			initGBC();
			gbc.anchor = GridBagConstraints.NORTHWEST; 
			gbc.fill = GridBagConstraints.BOTH;
			okCandPanel.add(ldgOptionPanel, gbc);
			gbc.gridy = 1;
			gbc.weightx = 1;
			gbc.insets = new Insets(2,0,0,0);
			okCandPanel.add(ldgOptionPanel1, gbc);
		}
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,10,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,4,10,10);
		// Without the field selector the right column is only buttons and options, so it is left
		// at its preferred size rather than stretched vertically.
		if (!qmfl)
			gbc.fill = GridBagConstraints.NONE;
		add(okCandPanel, gbc);
	}

	/**
	 * Multi-column ledger query: the right column holds the column-split settings, and the
	 * OK/Cancel buttons run horizontally beneath both columns.
	 */
	void setQueryMulticolLdgPanel() throws SQLException {
		JPanel yearMonthPanel, valPanel, lstPanel;
		JScrollPane codePanel, sortPanel, fieldsPanel;
		yearMonthPanel = createYearMonth2Panel(2, 2, 2);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(null, 3, "a", -6, 5, "   查询项              条件");
		valPanel=createCurValPanel(31,0,0,-6);
		sortPanel = createCodeSortListPanel("排序");
		JPanel  ldgOptionPanel1 = createDlgOptionPanel(8, null, -2);
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		// Spans three rows so the value, sort and option panels in column 1 all sit beside the
		// code list.
		gbc.gridheight = 3;
		gbc.gridy = 1;
		gbc.weighty = 1;
		lstPanel.add(codePanel , gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		lstPanel.add(valPanel , gbc);
		gbc.weighty = 1;
		gbc.gridy = 2;
		gbc.weightx = 1;
		lstPanel.add(sortPanel, gbc);
		gbc.weighty = 0;
		gbc.gridy = 3;
		gbc.weightx = 0;
		lstPanel.add(ldgOptionPanel1, gbc);
		JPanel okCandPanel = null;

		JPanel multiLdgByPanel=createMultiLdgByPanel(-6, "按什么分栏？", 3);
		JPanel setMultiColPanel=createSetMultiColLdgPanel(2, 2, "分栏内容设定");
		fieldsPanel=createQMFldsPanel("rmb,qty,fcy,usd,qtx", "查询内容");

		okCandPanel = new JPanel(new GridBagLayout()); // 分栏设置和查询内容
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST; 
		gbc.fill = GridBagConstraints.BOTH;
		okCandPanel.add(multiLdgByPanel, gbc);
		gbc.gridy = 1;
		gbc.insets = new Insets(2,0,0,0);
		okCandPanel.add(setMultiColPanel, gbc);
		gbc.gridy = 2;
		gbc.weightx = 1;
		gbc.weighty = 1;
		okCandPanel.add(fieldsPanel, gbc);

		JPanel hOkCandPanel = createHOkCancelParmPanel(8);
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,0,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(10,0,0,10);
		add(okCandPanel, gbc);

		// horizontal ok, cancel panel
		gbc.gridx = 0;
		// Row 1 spanning both columns places the horizontal OK/Cancel bar under the whole dialog.
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10,0,10,0);
		add(hOkCandPanel, gbc);
	}

	/**
	 * Balance ledger dialog; amtItem selects which amount/currency choices the value panel offers.
	 */
	void setCSLdgBlcPanel(String menuStr, int amtItem) throws SQLException {
		JPanel yearMonthPanel, valPanel, endDatePanel, lstPanel;
		JScrollPane codePanel, sortPanel;
		tfYearMonthDay = new JTextFieldA[6];
		yearMonthPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(menuStr, 2, null, -6, 5, "条件");
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridy = 1;
		lstPanel.add(codePanel , gbc);
		endDatePanel = createEndDateOutDayPanel(8,2,4, null);
		endDatePanel.setBorder(BorderFactory.createEtchedBorder());
		sortPanel = createCodeSortListPanel("排序");
		valPanel=createCurValPanel(amtItem,0,0,-6);
		JPanel csConPanel=createCSBlcConPanel(-6,"条件", true); // 第二列的组件panel

		JPanel okCandPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		okCandPanel.add(endDatePanel, gbc);
		gbc.gridwidth = 1;
		// Sort list spans rows 1-2 on the left while the value and condition panels stack to its
		// right.
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.weighty = 1;
		okCandPanel.add(sortPanel, gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		okCandPanel.add(valPanel, gbc);
		gbc.gridy = 2;
		okCandPanel.add(csConPanel, gbc);
		JPanel hOkCandPanel = createHOkCancelParmPanel(8);
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,0,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,0,0,10);
		add(okCandPanel, gbc);

		// horizontal ok, cancel panel
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10,0,10,0);
		add(hOkCandPanel, gbc);
	}

	/**
	 * Client query dialog; extJbt is passed to the horizontal button bar as an extra button next
	 * to OK/Cancel.
	 */
	void setClientQueryPanel(String pch, int amtItem, JButton extJbt) throws SQLException {
		JPanel yearMonthPanel, valPanel, endDatePanel, lstPanel;
		JScrollPane codePanel, sortPanel;
		tfYearMonthDay = new JTextFieldA[6];
		yearMonthPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
		yearMonthPanel .setBorder(BorderFactory.createTitledBorder("年月"));
		codePanel = createCodePanel(pch, 7, null, -6, 5, " 查询项            条件               级次");
		lstPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ;
		gbc.fill = GridBagConstraints.BOTH ;
		gbc.weightx = 1;
		lstPanel.add(yearMonthPanel , gbc);
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridy = 1;
		lstPanel.add(codePanel , gbc);
		endDatePanel = createEndDateOutDayPanel(8,2,4, null);
		endDatePanel.setBorder(BorderFactory.createEtchedBorder());
		sortPanel = createCodeSortListPanel("排序");
		// 添加账龄分析分组信息
		JPanel panel01=null;
		try {
			String qry="select grpcaption from carange where grp=0 group by grpcaption order by grpcaption";
			Object[] lst=JDBC.sqlSelect2(qry);
			if (lst != null && lst.length > 0) {
				cbAgeCaption = new JComboBox(lst);
				// Client queries always use the grp=0 captions, so only the C default is tried
				// here.
				if (ErpPubl.ageGrpCaptionC != null)
					cbAgeCaption.setSelectedItem(ErpPubl.ageGrpCaptionC);
				// Same fallback as the age-analysis panel: select the first caption when the
				// stored default is not in the list.
				if (cbAgeCaption.getSelectedIndex() < 0)
					cbAgeCaption.setSelectedIndex(0);
			}
		}
		catch (Exception e) {
		}
		valPanel=createCurValPanel(amtItem,0,0,-6);
		JPanel csConPanel=createCSBlcConPanel(-6,"条件", true); // 第二列的组件panel
		// cbAgeCaption is a field, so it can still hold a combo from an earlier call on this panel
		// even when the query here failed; it is non-null whenever this branch runs.
		if (cbAgeCaption != null) {
			panel01=new JPanel(new GridBagLayout());
			initGBC();
			gbc.anchor = GridBagConstraints.NORTHWEST ; 
			gbc.fill = GridBagConstraints.BOTH;
			// Inside panel01 the sort list takes all extra height and the combo stays at its
			// preferred height below it.
			gbc.weighty = 1;
			panel01.add(sortPanel, gbc);
			gbc.gridy = 1;
			gbc.weighty = 0;
			panel01.add(cbAgeCaption, gbc);
		}
		JPanel okCandPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		gbc.weightx = 1;
		okCandPanel.add(endDatePanel, gbc);
		gbc.gridwidth = 1;
		gbc.gridheight = 2;
		gbc.gridy = 1;
		gbc.weighty = 1;
		// Without a caption list the sort panel sits alone in the two-row slot; otherwise the sort
		// panel and the combo are stacked in panel01 and that occupies the same slot.
		if (panel01 == null)
			okCandPanel.add(sortPanel, gbc);
		else
			okCandPanel.add(panel01, gbc);
		gbc.weighty = 0;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		okCandPanel.add(valPanel, gbc);
		gbc.gridy = 2;
		okCandPanel.add(csConPanel, gbc);
		JPanel hOkCandPanel = createHOkCancelParmPanel(8,extJbt);
		this.setLayout(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.NORTHWEST ; 
		gbc.fill = GridBagConstraints.VERTICAL;
		gbc.weighty = 1;
		gbc.insets = new Insets(10,10,0,0);
		add(lstPanel, gbc); // 查询明细中的输入面板
		gbc.gridx = 1;
		gbc.insets = new Insets(20,0,0,10);
		add(okCandPanel, gbc);

		// horizontal ok, cancel panel
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(10,0,10,0);
		add(hOkCandPanel, gbc);
	}
}
