/*
 * Builds the condition-entry dialogs for fixed-asset operations. Each static askFor method creates
 * a fresh dialog, calls one layout method to add its widgets, and shows it. The method returns
 * true only when showDialog returns 0. Each layout method assigns a different subset of the widget
 * fields. initDialog and onOkExit test every field for null, so only the widgets the chosen layout
 * created are loaded from, or written back to, the static FixedAssetsApp fields. Several layouts
 * build a department or asset-code lookup query whose filter depends on
 * FixedAssetsApp.getKeepVouByBCodeLevl() and the current ErpdataConfig code limit.
 */
package talbevex.finance.fixedassets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;

import melrarix.awt.ConditionPanel;
import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.awt.SelectCodeDialog;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

/**
 * A new instance is made for every askFor call, so every widget field starts null. The non-null
 * fields at OK time are exactly those the single layout method assigned; the later methods depend
 * on that to decide what to restore and save.
 */
public class FixedAssetsDialog extends DialogPanel {
	/**
	 * Radio group assigned only by changeCondition; onOkExit stores its selected index in
	 * FixedAssetsApp.typeIndex.
	 */
	ButtonGroup groupTypeSele;		// 组合按扭
	/**
	 * Asset-code picker backed by a fa_card lookup. onOkExit keeps its full text in sAssetsNamea
	 * and the part before the first colon in sAssetsName.
	 */
	JTextFieldA tfAssetsName;		// 资产名称
	/**
	 * Department-code picker. It is split at the first colon on OK in the same way as the asset
	 * field.
	 */
	JTextFieldA tfCorpPle;		// 部门
	/**
	 * Category picker filled from fa_tcode. It is assigned only by the two layouts that also
	 * create cbClasses.
	 */
	JTextFieldA tfClasses;		// 类别
	/**
	 * Six-slot array filled by createDatePanel; onOkExit copies its contents into the inherited
	 * dateValue.
	 */
	JTextFieldA[] tfYearMonthDay;		// 年月日
	/**
	 * Grouping-by-department switch. It enables tfCorpPle and adds or removes the bcode entry of
	 * the sort list.
	 */
	JCheckBox cbCorpPle;
	/**
	 * Grouping-by-category switch. When it and cbCorpPle both exist, isOk refuses the dialog
	 * unless at least one of them is ticked.
	 */
	JCheckBox cbClasses;
	JCheckBox cbPreview; // 预览
	/**
	 * Grouping-by-product switch, created only by totalDeprConditionLL. It enables cbmacpfl and
	 * manages the acpfl sort entry.
	 */
	JCheckBox cbAcpfl; // 按产品
	/**
	 * Voucher-type chooser. Its items are column 1 of the voucherType rows, and its index is
	 * persisted as FixedAssetsApp.idVoucherType.
	 */
	JComboBox cbVoucherType;		// 凭证类别
	/**
	 * Department chooser filled by keepBcodePanel from the bcode table; onOkExit reads its id and
	 * name pair.
	 */
	JComboBox cbKeepBcode;
	/**
	 * Product chooser whose first entry is "%". onOkExit saves the first element of its parsed
	 * value as idAcpfl.
	 */
	JComboBox cbmacpfl; // 产品
	/**
	 * Voucher number to post into. It exists only after keepVoucher has found at least one voucher
	 * type.
	 */
	JTextField fieldVoucherNo;		// 凭证号
	/**
	 * Drag-sortable list whose item values are bcode, tcode or acpfl. Its order becomes the
	 * comma-separated valueGroupingOrderSort.
	 */
	JDragableCheckList lbGroupingOrderSort;		// 排序
	/**
	 * Free-form condition builder created only by printDeprLdgCondition; its SQL becomes
	 * FixedAssetsApp.conText.
	 */
	ConditionPanel conditionPanel;
	/**
	 * Rows read from vtype in keepVoucher; column 1 of each row supplies the display text of
	 * cbVoucherType.
	 */
	Object[][] voucherType;
	/**
	 * Year and month handed to keepVoucher. onOkExit reads element 0 as the year and element 1 as
	 * the month when checking the voucher number.
	 */
	int[] vym;

	/**
	 * Creates the six date fields and lets DialogPanel lay them out in mode ymmin. ym is used both
	 * doubled and plain as spacing arguments: with ym=2 the call receives 4, 4, 2, 2, 2, 2.
	 * Callers here pass ymmin values of 3, 19 or 27.
	 */
	JPanel createDatePanel(int ym, int ymmin) {
		// A fresh array is made on every call, so the fields from the latest date panel are the
		// ones onOkExit reads.
		tfYearMonthDay = new JTextFieldA[6];
		JPanel mainPanel = DialogPanel.createDatePanel(null, tfYearMonthDay,
				ymmin, dateValue, ym * 2, ym * 2, ym, ym, ym, ym);
		// Leaves the shared gbc set for a component in column 6. Example: ymmin 3 gives gridheight
		// 1, while 19 or 27 give 2; with ym=2 the insets are (4, 2, 4, 4). Every layout method
		// here calls initGBC again before placing its own components.
		DialogPanel.initGBC();
		gbc.gridx = 6;
		gbc.gridheight = ymmin <= 7 ? 1 : 2;
		gbc.insets = new Insets(ym * 2, ym, ym * 2, ym * 2);
		return mainPanel;
	}
	
	/**
	 * Returns null when the level option is 0 or less, so callers must test the level or the
	 * result before using the panel. Otherwise it returns a labelled department combo filled from
	 * the bcode table.
	 */
	JPanel keepBcodePanel() {
		if (FixedAssetsApp.getKeepVouByBCodeLevl() <= 0) {
			return null;
		}
		boolean isLastLevl = true;
		String ssql = " select bcode,bname from bcode";
		JPanel mainPanel = new JPanel();
		String bcodeLimit = new String();
		bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
		// A non-empty curBCodeLimit restricts the list to exactly those codes; an absent or empty
		// limit shows only the top-level departments (levl=1).
		if (bcodeLimit != null && bcodeLimit.length() > 0) {
			String cond = new String();
			// Each comma-separated code is wrapped in quotes and joined with commas. Example: a
			// limit of "01,03" gives cond "'01','03'", and the query then ends "where bcode
			// in('01','03') order by bcode".
			String[] ss = Utilities.splitString(bcodeLimit, ',');
			for (int i = 0; i < ss.length; i++) {
				if (i == 0) {
					cond = new StringBuffer("'").append(ss[i]).append("'").toString();
				} else {
					cond = new StringBuffer(cond).append(",'").append(ss[i]).append("'").toString();
				}
			}
				ssql = new StringBuffer(ssql).append(" where bcode in(").append(cond).append(")").toString();
		} else {
			ssql = new StringBuffer(ssql).append(" where levl=1").toString();
		}
		ssql = new StringBuffer(ssql).append(" order by bcode ").toString();
		mainPanel.add(new JLabel("部门"));
		mainPanel.add(DialogPanel.createPanel(null,
				new String[] { "" }, new Component[] { cbKeepBcode = new JComboBox() }, 0,
				10, 0, 10, 5, 5));
		// Fills cbKeepBcode from the finished query. The combo must exist first, which is why it
		// is created inline in the createPanel call just above.
		DialogPanel.addComboBoxItems2(cbKeepBcode, null, ssql);
		return mainPanel;
	}

	/**
	 * Unlike changeCondition and monthInitCondition, this method checks the returned panel for
	 * null rather than checking the level option.
	 */
	void keepBcodeCondition() {
			JPanel keepBcodePanel = keepBcodePanel();
			// With the level at 0 or below nothing is added, so the dialog opens empty.
			// cbKeepBcode then stays null, and onOkExit leaves idKeepBcode and nameKeepBcode
			// unchanged.
			if (keepBcodePanel != null) {
				keepBcodePanel.setBorder(BorderFactory.createTitledBorder(""));
				add(keepBcodePanel);
			}
	}

	/**
	 * Remembered for onOkExit, which checks a typed voucher number against hvoucher for this year
	 * and month.
	 */
	void keepVoucher(int[] ym) {
		vym = ym;
		try {
			String sql = " select * from vtype ";
			// When the level option is positive, only the voucher types in curVTypeLimit are read.
			// That value is inserted verbatim between "in (" and ")", so it must already be a
			// comma-separated SQL list.
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				String vtypeLimit = ErpdataConfig.getCurrentConfig().curVTypeLimit;
			
				sql = new StringBuffer(sql).append(" where vtype in (")
						.append(vtypeLimit).append(")").toString();
				if (MainApp.isDebug) Message.out.println(new StringBuffer("sql=").append(sql).toString());
			}
			// Reads all matching vtype rows as a two-dimensional array; each row's column 1
			// becomes a combo entry below.
			voucherType = JDBC.sqlSelect3((Connection) null, sql);
			// No permitted voucher types means a warning and an empty dialog. cbVoucherType and
			// fieldVoucherNo then stay null, so onOkExit skips the voucher lookup and validation
			// entirely.
			if (voucherType.length <= 0) {
				Message.showWarningDialog("提示！","该操作员未定义可使用凭证！");
				return ;
			}
		} catch (Exception ee) {
			ee.printStackTrace();
			Message.showWarningDialog("提示！", ee.toString());
			return ;
		}
		// Only column 1 is displayed. onOkExit later looks the type code up again by matching the
		// selected text against vname.
		String[] strVoucherType = new String[voucherType.length];
		for (int i = 0; i < voucherType.length; i++) {
			strVoucherType[i] = voucherType[i][1].toString();
		}
		JPanel panelType = DialogPanel.createPanel(null,
				new String[] { "" }, new Component[] { cbVoucherType = new JComboBox(
						strVoucherType) }, 0, 10, 0, 10, 5, 5);
		// Restores the type chosen last time. JComboBox rejects an index below -1 or past the last
		// item, so idVoucherType must be valid for the current list.
		if (cbVoucherType!=null) {
			cbVoucherType.setSelectedIndex(FixedAssetsApp.idVoucherType);
		}

		// 凭证号
		JPanel panelVoucherNo = new JPanel(new GridBagLayout());
		// The type panel fills row 0 across two columns, and row 1 puts the label and the number
		// field side by side in single columns.
		initGBC();
		gbc.gridwidth = 2;
		gbc.weightx = 2;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		gbc.gridwidth = 2;
		panelVoucherNo.add(panelType, gbc);
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		gbc.weightx = 1;
		gbc.anchor = GridBagConstraints.EAST;
		panelVoucherNo.add(new JLabel("凭证号"), gbc);
		// The field starts with the label text; when initDialog runs it replaces this with the
		// saved FixedAssetsApp.sVoucherNo.
		fieldVoucherNo = new JTextField("凭证号", 10);
		panelVoucherNo.add(fieldVoucherNo, gbc);
		panelVoucherNo.setBorder(BorderFactory.createTitledBorder("凭证类别及凭证号"));
		
			// 注意
			JPanel panelNote = new JPanel(new GridBagLayout());
			// Two notes explain the choice: an empty voucher number creates a new voucher for
			// posting, while an existing number adds entries under that voucher.
			initGBC();
			gbc.gridwidth = 4;
			gbc.weightx = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(2, 2, 2, 2);
			gbc.gridy = 0;
			panelNote.add(new JLabel("①凭证号为空将生成一新凭证来登帐"), gbc);
			gbc.gridy = 1;
			panelNote.add(new JLabel("②输入已有的凭证号将在该凭证下增加分录来登帐"), gbc);
			panelNote.setBorder(BorderFactory.createTitledBorder("注意"));
	
			// The voucher selection sits north and the notes south of one panel, which is the only
			// component this layout adds.
			JPanel panelMain = new JPanel(new BorderLayout());
			panelMain.add(panelVoucherNo, BorderLayout.NORTH);
			panelMain.add(panelNote, BorderLayout.SOUTH);
			add(panelMain);
	}

	/**
	 * Offers one radio button per change type in typeNameText and preselects
	 * FixedAssetsApp.typeIndex.
	 */
	void changeCondition() {
		setLayout(new BorderLayout());
		// For the eight labels, (8 + 1) / 2 = 4 is passed with 2, so an odd count would still get
		// a full extra row.
		JPanel panel3 = DialogPanel.createGridLayoutRadioButton(groupTypeSele = new ButtonGroup(), typeNameText, (typeNameText.length + 1) / 2, 2);
		DialogPanel.setValueOfRadioButton(groupTypeSele,
				FixedAssetsApp.typeIndex);
		
		// keepBcodePanel returns non-null under this same level test, so the border call is
		// reached only with a real panel.
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			JPanel keepBcodePanel = keepBcodePanel();
			keepBcodePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			add(keepBcodePanel, BorderLayout.NORTH);
			add(panel3, BorderLayout.SOUTH);
		} else {
			// Without department bookkeeping, the radio grid alone takes the centre region.
			add(panel3, BorderLayout.CENTER);
		}
	}

	/**
	 * Asks for the initialization date and, when the level option is positive, for the department
	 * as well.
	 */
	void monthInitCondition() {
		setLayout(new BorderLayout());	
		JPanel mainPangel = createDatePanel(2, 3);		
		
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			JPanel keepBcodePanel = keepBcodePanel();
			keepBcodePanel.setBorder(BorderFactory.createLoweredBevelBorder());
			// The empty centre panel takes the spare height that BorderLayout gives its centre,
			// keeping the department row at the top and the date row at the bottom.
			JPanel b = new JPanel();
			add(keepBcodePanel, BorderLayout.NORTH);
			add(b, BorderLayout.CENTER);
			add(mainPangel, BorderLayout.SOUTH);
		} else {
			add(mainPangel, BorderLayout.CENTER);			
		}		
	}

	/**
	 * Asset lookup for the detailed ledger. The date panel uses mode 27, and the asset-code field
	 * is placed below it.
	 */
	void deprLdgConditionSh() {	
		setLayout(new BorderLayout());
		String cond = new String();
			// Builds a prefix filter from curBCodeLimit. Example: "01,03" becomes "(bcode
			// like'01%'or bcode like'03%')". An empty limit becomes "(bcode like '%')", which
			// matches any non-null code.
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				String bcodeLimit = new String();
				bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
				if (bcodeLimit != null && bcodeLimit.length() > 0) {
					cond =  new StringBuffer("(").toString();
					String[] ss = Utilities.splitString(bcodeLimit, ',');
					for (int i = 0; i < ss.length; i++) {
						if (i == 0) {
							cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
						} else {
							cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
						}
					}
					cond = new StringBuffer(cond).append(")").toString();
				} else {
					cond = new StringBuffer("(bcode like '%'").append(")").toString();
				}
			}
		
		// Distinct asset codes and names from fa_card. The department filter is attached only when
		// the level option is positive; otherwise cond is unused and every card is offered.
		String ssql = "select distinct fcode, fname from fa_card";	
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				ssql = new StringBuffer(ssql).append(" where ").append(cond).toString();
			}
		ssql = new StringBuffer(ssql).append(" order by fcode").toString();
		// Typing or picking in tfAssetsName uses this lookup; onOkExit later cuts the chosen text
		// at its first colon.
		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 0, 81, "选择");
		JPanel mainPangel = DialogPanel.createPanel(null, new String[] {"资产编号" }, 
				new Component[] {
				tfAssetsName = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);
		mainPangel.setPreferredSize(new Dimension(400, 35));		
		
		// The date fields take the centre and the asset field the bottom, so this variant collects
		// both a period and an asset code.
		add(createDatePanel(2, 27), BorderLayout.CENTER);
		add(mainPangel, BorderLayout.SOUTH);

	}
	
	/**
	 * Same asset lookup as deprLdgConditionSh, but without a date panel. tfYearMonthDay therefore
	 * stays null, and onOkExit leaves dateValue unchanged.
	 */
	void deprLdgCondition() {
		
		String cond = new String();
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				String bcodeLimit = new String();
				bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
				if (bcodeLimit != null && bcodeLimit.length() > 0) {
					cond =  new StringBuffer("(").toString();
					String[] ss = Utilities.splitString(bcodeLimit, ',');
					for (int i = 0; i < ss.length; i++) {
						if (i == 0) {
							cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
						} else {
							cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
						}
					}
					cond = new StringBuffer(cond).append(")").toString();
				} else {
					cond = new StringBuffer("(bcode like '%'").append(")").toString();
				}
			}
		
		String ssql = "select distinct fcode, fname from fa_card";	
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				ssql = new StringBuffer(ssql).append(" where ").append(cond).toString();
			}
		ssql = new StringBuffer(ssql).append(" order by fcode").toString();
		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 0, 81, "选择");
		JPanel mainPangel = DialogPanel.createPanel(null, new String[] {"资产编号" }, 
				new Component[] {
				tfAssetsName = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);
		mainPangel.setPreferredSize(new Dimension(400, 35));		
		// Adds the panel with the container's current layout, because this variant does not call
		// setLayout.
		add(mainPangel);

	}

	/**
	 * Passes 1, which selects date-panel mode 27 instead of 3.
	 */
	void cardLoginBookConditionSh() {
		cardLoginBookCondition(1);
	}

	/**
	 * Builds the asset-register query dialog: the date range goes north and a department lookup
	 * south. That lookup is limited by code length and, when the level option is positive, by the
	 * configured code prefixes.
	 */
	void cardLoginBookCondition(int sorts) {
		setLayout(new BorderLayout());
		// A non-zero sorts value selects mode 27, and zero selects mode 3. Both values fit in a
		// byte and widen back to int for createDatePanel.
		byte i=(byte)(sorts!=0?27:3);
		JPanel dat = createDatePanel(2, i);
		dat.setBorder(BorderFactory.createTitledBorder("年月"));
		
		String cond = new String();
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				String bcodeLimit = new String();
				bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
				if (bcodeLimit != null && bcodeLimit.length() > 0) {
					cond =  new StringBuffer("(").toString();
					String[] ss = Utilities.splitString(bcodeLimit, ',');
					for (int l = 0; l < ss.length; l++) {
						if (l == 0) {
							cond = new StringBuffer(cond).append("bcode like'").append(ss[l]).append("%'").toString();
						} else {
							cond = new StringBuffer(cond).append("or bcode like'").append(ss[l]).append("%'").toString();
						}
					}
					cond = new StringBuffer(cond).append(")").toString();
				} else {
					cond = new StringBuffer("(bcode like '%'").append(")").toString();
				}
			}
		String ssql = new String();
		int i1 = 0;
		try {
			// A missing, blank or non-numeric option makes trim or parseInt throw. The empty catch
			// then leaves i1 at 0, which turns the length filter off.
			i1 = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim());
		} catch (Exception ex2) {
		}
		if (i1 != 0) {
			String prefix = "";
			String ex = "_";
			// Each pass adds a LIKE of one more underscore, and an underscore matches exactly one
			// character. Example: i1 = 2 gives "(bcode like '_') or (bcode like '__')", which
			// admits only one- and two-character codes.
			for (int l = 1; l <= i1; l++) {
				if (l > 1) {
					prefix = new StringBuffer(prefix).append(" or ").toString();
				}
				prefix = new StringBuffer(prefix).append("(bcode like '")
						.append(ex).append("')").toString();
				ex = new StringBuffer(ex).append("_").toString();
			}

			// The length alternatives are wrapped in parentheses so that their ORs do not bind
			// with the following ANDs. Blank codes and rows with a non-null ymdeprecated are
			// excluded.
			ssql = new StringBuffer(
					"select bcode, bname, shortcode from bcode where (")
					.append(prefix).append(
							") and bcode<>' '"+" and ymdeprecated is null")
					.toString();
		} else {
			ssql = "select bcode, bname, shortcode from bcode where "
				+"bcode<>' '"+" and ymdeprecated is null";
		}
		// The prefix filter from cond is ANDed on after the base conditions, so both restrictions
		// must hold.
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			ssql = new StringBuffer(ssql).append(" and ").append(cond)
					.toString();
		}
		ssql = new StringBuffer(ssql).append(" order by bcode").toString();
		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 2, 93, "选择");
		JPanel mainPanel = DialogPanel.createPanel(null, new String[] {"部门码" }, 
				new Component[] {
				tfCorpPle = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);
		mainPanel.setBorder(BorderFactory.createTitledBorder(""));
		mainPanel.setPreferredSize(new Dimension(300, 50));
				
		
		// The empty centre panel absorbs spare height between the date block and the department
		// field.
		add(dat, BorderLayout.NORTH);
		JPanel cpanel=new JPanel();
		add(cpanel, BorderLayout.CENTER);
		add(mainPanel, BorderLayout.SOUTH);
	}

	/**
	 * Collects a period, optional department and category filters, and the grouping order for the
	 * depreciation summary. The filter checkboxes are on the west side and the sort list on the
	 * east.
	 */
	void totalDeprCondition() {
		setLayout(new BorderLayout());
		JPanel dat = createDatePanel(2, 3);
		dat.setBorder(BorderFactory.createTitledBorder("年月"));
		
			String cond = new String();
				if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
					String bcodeLimit = new String();
					bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
					if (bcodeLimit != null && bcodeLimit.length() > 0) {
						cond =  new StringBuffer("(").toString();
						String[] ss = Utilities.splitString(bcodeLimit, ',');
						for (int i = 0; i < ss.length; i++) {
							if (i == 0) {
								cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
							} else {
								cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
							}
						}
						cond = new StringBuffer(cond).append(")").toString();
					} else {
						// Appending to the still-empty cond gives "(bcode like '%')", the same as
						// the other layouts produce.
						cond = new StringBuffer(cond).append("(bcode like '%'").append(")").toString();
					}
				}
			String ssql = null;
			int i = 0;
			try {
				i = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim());
			} catch (Exception ex2) {
			}
			if (i != 0) {
				String prefix = "";
				String ex = "_";
				for (int i1 = 1; i1 <= i; i1++) {
					if (i1 > 1) {
						prefix = new StringBuffer(prefix).append(" or ").toString();
					}
					prefix = new StringBuffer(prefix).append("(bcode like '")
							.append(ex).append("')").toString();
					ex = new StringBuffer(ex).append("_").toString();
				}
	
				ssql = new StringBuffer(
						"select bcode, bname, shortcode from bcode where (")
						.append(prefix).append(") and bcode<>' '"+" and ymdeprecated is null").toString();
			} else {
				ssql = "select bcode, bname, shortcode from bcode where bcode<>' '"+" and ymdeprecated is null";
			}
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				ssql = new StringBuffer(ssql).append(" and ").append(cond).toString();
			}
			ssql = new StringBuffer(ssql).append(" order by bcode").toString();

		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 2, 93, "选择");
		JPanel mainCorpPle = DialogPanel.createPanel(null, new String[] {""}, 
				new Component[] {
				tfCorpPle = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);
		mainCorpPle.setPreferredSize(new Dimension(300, 25));
		
		// Category lookup over fa_tcode. Unlike the department lookup, it has no length or prefix
		// filter.
		SelectCodeDialog selectDialog1 = new SelectCodeDialog("select tcode,tname from fa_tcode order by tcode");
		selectDialog1.setOption(8, false);
		selectDialog1.setParam(0, 1, 0, 89, "选择");
		JPanel mainClasses = DialogPanel.createPanel(null, new String[] {""}, 
				new Component[] {
				tfClasses = new JTextFieldA(1, selectDialog1) }, 0,
				0, 0, 30, 50, 5);
		mainClasses.setPreferredSize(new Dimension(300, 25));	
		
		// Both checkboxes start from the modes saved by the last OK. Each one registers this
		// dialog as its item listener.
		cbCorpPle = new JCheckBox("按部门", FixedAssetsApp.isCorpPleMode);
		cbCorpPle.addItemListener(this);
		cbClasses = new JCheckBox("按类别", FixedAssetsApp.isClassesMode);
		cbClasses.addItemListener(this);
		
		// Each row holds a checkbox followed by its picker: department on row 0 and category on
		// row 1.
		JPanel mainPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		mainPanel.add(cbCorpPle, gbc);
		mainPanel.add(mainCorpPle, gbc);
		gbc.gridy = 1;
		mainPanel.add(cbClasses, gbc);
		mainPanel.add(mainClasses, gbc);			
		mainPanel.setBorder(BorderFactory.createTitledBorder("分类条件"));
		
		JPanel panelW = new JPanel(new BorderLayout());
		panelW.add(dat, BorderLayout.NORTH);
		panelW.add(mainPanel, BorderLayout.SOUTH);
		
		JPanel panele=new JPanel();
		// The list is created empty; initDialog seeds it from the checkboxes and
		// onToggleButtonSelected keeps it matched to them afterwards.
		lbGroupingOrderSort = new JDragableCheckList(true,false);
		lbGroupingOrderSort.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane scrollPane = new JScrollPane(lbGroupingOrderSort);
		scrollPane.setBorder(BorderFactory.createTitledBorder("排序"));
		scrollPane.setPreferredSize(new Dimension(120,200));
		panele.add(scrollPane);
		
		add(panelW,BorderLayout.WEST);
		add(panele,BorderLayout.EAST);

	}

	/**
	 * Variant of totalDeprCondition that swaps the category filter for a product filter. cbClasses
	 * therefore stays null, and isOk accepts any checkbox state.
	 */
	void totalDeprConditionLL() {
		setLayout(new BorderLayout());
		JPanel dat = createDatePanel(2, 3);
		dat.setBorder(BorderFactory.createTitledBorder("年月"));
		
			String cond = new String();
				if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
					String bcodeLimit = new String();
					bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
					if (bcodeLimit != null && bcodeLimit.length() > 0) {
						cond =  new StringBuffer("(").toString();
						String[] ss = Utilities.splitString(bcodeLimit, ',');
						for (int i = 0; i < ss.length; i++) {
							if (i == 0) {
								cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
							} else {
								cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
							}
						}
						cond = new StringBuffer(cond).append(")").toString();
					} else {
						cond = new StringBuffer(cond).append("(bcode like '%'").append(")").toString();
					}
				}
			String ssql = null;
			int i = 0;
			try {
				i = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim());
			} catch (Exception ex2) {
			}
			if (i != 0) {
				String prefix = "";
				String ex = "_";
				for (int i1 = 1; i1 <= i; i1++) {
					if (i1 > 1) {
						prefix = new StringBuffer(prefix).append(" or ").toString();
					}
					prefix = new StringBuffer(prefix).append("(bcode like '")
							.append(ex).append("')").toString();
					ex = new StringBuffer(ex).append("_").toString();
				}
	
				ssql = new StringBuffer(
						"select bcode, bname, shortcode from bcode where (")
						.append(prefix).append(") and bcode<>' '"+" and ymdeprecated is null").toString();
			} else {
				ssql = "select bcode, bname, shortcode from bcode where bcode<>' '"+" and ymdeprecated is null";
			}
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				ssql = new StringBuffer(ssql).append(" and ").append(cond).toString();
			}
			ssql = new StringBuffer(ssql).append(" order by bcode").toString();

		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 2, 93, "选择");
		JPanel mainCorpPle = DialogPanel.createPanel(null, new String[] {""}, 
				new Component[] {
				tfCorpPle = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);
		mainCorpPle.setPreferredSize(new Dimension(300, 25));
		
		// Fixed product choices in "code:name" form, led by "%". onOkExit stores whatever first
		// element getValueOfComboBox2 yields as idAcpfl, or "" when it yields nothing.
		String[] m0 = new String[5];
		m0[0] = "%";
		m0[1] = "01:GSM";
		m0[2] = "02:DVCAM";
		m0[3] = "03:IPO";
		m0[4] = "04:共通";
		JPanel mainmethod = DialogPanel.createPanel(null, new String[] { "" },
				new Component[] { cbmacpfl = new JComboBox(m0) }, 0,
				10, 0, 10, 5, 5);
		mainmethod.setPreferredSize(new Dimension(300, 25));
		
		// cbAcpfl starts from isAcpflMode and, on OK, writes its state back there.
		cbCorpPle = new JCheckBox("按部门", FixedAssetsApp.isCorpPleMode);
		cbCorpPle.addItemListener(this);
		cbAcpfl = new JCheckBox("按产品", FixedAssetsApp.isAcpflMode);
		cbAcpfl.addItemListener(this);
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		mainPanel.add(cbCorpPle, gbc);
		mainPanel.add(mainCorpPle, gbc);
		gbc.gridy = 1;
		mainPanel.add(cbAcpfl, gbc);
		mainPanel.add(mainmethod, gbc);			
		mainPanel.setBorder(BorderFactory.createTitledBorder("分类条件"));
		
		JPanel panelW = new JPanel(new BorderLayout());
		panelW.add(dat, BorderLayout.NORTH);
		panelW.add(mainPanel, BorderLayout.SOUTH);
		
		JPanel panele=new JPanel();
		lbGroupingOrderSort = new JDragableCheckList(true,false);
		lbGroupingOrderSort.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane scrollPane = new JScrollPane(lbGroupingOrderSort);
		scrollPane.setBorder(BorderFactory.createTitledBorder("排序"));
		scrollPane.setPreferredSize(new Dimension(120,200));
		panele.add(scrollPane);
		
		add(panelW,BorderLayout.WEST);
		add(panele,BorderLayout.EAST);

	}
	
	/**
	 * Asset-card printing asks for a period and an asset code, with a preview switch placed inside
	 * the date panel.
	 */
	void printFACardCondition() {
		setLayout(new GridBagLayout());
		// 年月日
		JPanel dat = createDatePanel(2, 3);
		// Uses the same asset query as the ledger layouts, including the prefix filter when the
		// level option is positive.
		dat.setBorder(BorderFactory.createTitledBorder("年月"));
			String cond = new String();
				if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
					String bcodeLimit = new String();
					bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
					if (bcodeLimit != null && bcodeLimit.length() > 0) {
						cond =  new StringBuffer("(").toString();
						String[] ss = Utilities.splitString(bcodeLimit, ',');
						for (int i = 0; i < ss.length; i++) {
							if (i == 0) {
								cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
							} else {
								cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
							}
						}
						cond = new StringBuffer(cond).append(")").toString();
					} else {
						cond = new StringBuffer(cond).append("(bcode like '%'").append(")").toString();
					}
				}
			// Example with level > 0 and limit "01": the lookup query becomes "select distinct
			// fcode, fname from fa_card where (bcode like'01%') order by fcode".
			String ssql = "select distinct fcode, fname from fa_card";	
				if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
					ssql = new StringBuffer(ssql).append(" where ").append(cond).toString();
				}
			ssql = new StringBuffer(ssql).append(" order by fcode").toString();
			SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
			selectDialog.setOption(8, false);
			selectDialog.setParam(0, 1, 0, 81, "选择");
			JPanel mainPanel = DialogPanel.createPanel(null, new String[] {"资产编号" }, 
					new Component[] {
					tfAssetsName = new JTextFieldA(1, selectDialog) }, 0,
					0, 0, 30, 50, 5);
			mainPanel.setBorder(BorderFactory.createTitledBorder(""));
			mainPanel.setPreferredSize(new Dimension(300, 50));
		// 预览
		cbPreview = new JCheckBox("预览", FixedAssetsApp.isPreviewMode);
		// The preview box is appended to the date panel itself, so it shares that panel's border.
		cbPreview.addItemListener(this);
		// The date block goes in row 0 and the asset block in row 1, with weightx 2 on the second
		// row.
		dat.add(cbPreview);

		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridy = 0;
		add(dat, gbc);
		gbc.gridy = 1;
		gbc.weightx = 2;
		add(mainPanel, gbc);

	}
	
	/**
	 * Passes 1, selecting date-panel mode 27 instead of 19.
	 */
	void printDeprLdgConditionSh() throws SQLException {
		printDeprLdgCondition(1);
	}

	/**
	 * Print settings for the depreciation ledger, stacked vertically: period and asset code, the
	 * preview switch, and a free condition builder. The throws clause lets a SQLException from
	 * building the condition field set reach the askFor caller.
	 */
	void printDeprLdgCondition(int sorts) throws SQLException {
		
		Box pPanel = Box.createVerticalBox();
		// 年月日
		byte i=(byte)(sorts!=0?27:19);
		// sorts decides the mode: any non-zero value gives 27, and zero gives 19.
		JPanel dat = createDatePanel(2, i);
			String cond = new String();
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			String bcodeLimit = new String();
			bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
			if (bcodeLimit != null && bcodeLimit.length() > 0) {
				cond =  new StringBuffer("(").toString();
				String[] ss = Utilities.splitString(bcodeLimit, ',');
				for (int l = 0; l < ss.length; l++) {
					if (l == 0) {
						cond = new StringBuffer(cond).append("bcode like'").append(ss[l]).append("%'").toString();
					} else {
						cond = new StringBuffer(cond).append("or bcode like'").append(ss[l]).append("%'").toString();
					}
				}
				cond = new StringBuffer(cond).append(")").toString();
			} else {
				cond = new StringBuffer(cond).append("(bcode like '%'").append(")").toString();
			}
		}
		
		String ssql = "select distinct fcode, fname from fa_card";	
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				ssql = new StringBuffer(ssql).append(" where ").append(cond).toString();
			}
		ssql = new StringBuffer(ssql).append(" order by fcode").toString();

		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 0, 81, "选择");
		JPanel copanel = DialogPanel.createPanel(null, new String[] { "资产编号" },
				new Component[] { tfAssetsName = new JTextFieldA(1,
						selectDialog) }, 0, 0, 0, 30, 50, 5);	
		copanel.setPreferredSize(new Dimension(300, 25));
		
	    // 年月
		JPanel panelDate = new JPanel(new GridBagLayout());
		// The date panel and the asset picker are centred in rows 0 and 1 of one etched panel.
		initGBC();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		panelDate.add(dat, gbc);
		gbc.gridy = 1;
		panelDate.add(copanel, gbc);
		panelDate.setBorder(BorderFactory.createEtchedBorder());

		cbPreview = new JCheckBox("预览", FixedAssetsApp.isPreviewMode);
		cbPreview.addItemListener(this);
		
		JPanel panelsnap = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		panelsnap.add(cbPreview, gbc);

		pPanel.add(panelDate);
		pPanel.add(panelsnap);
		// The condition builder's fields come from the flddef rows with tblid 221, in fldid order.
		// onOkExit saves its generated SQL as FixedAssetsApp.conText.
		conditionPanel = new ConditionPanel();
		ConditionPanel.CondFieldSet condFieldSet = new ConditionPanel.CondFieldSet();
		String mainSqlh = "select * from flddef where tblid=221 order by fldid";
		condFieldSet.addByTbldefSqls(mainSqlh);
		conditionPanel.setCondFieldSet(condFieldSet);
		conditionPanel.setPreferredSize(new Dimension(200, 150));
		pPanel.add(conditionPanel);
		add(pPanel);
	}

	/**
	 * Asset-register printing asks for a period (mode 3), a department code and the preview
	 * switch. The department lookup uses the same length and prefix filters as
	 * cardLoginBookCondition.
	 */
	void printCardLoginBookCondition() {
		Box pPanel = Box.createVerticalBox();
		// 年月日
		JPanel dat = createDatePanel(2, 3);
			// cond is only read when the level option is positive, so it can stay empty otherwise.
			String cond = new String();
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			String bcodeLimit = new String();
			bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
			if (bcodeLimit != null && bcodeLimit.length() > 0) {
				cond =  new StringBuffer("(").toString();
				String[] ss = Utilities.splitString(bcodeLimit, ',');
				for (int i = 0; i < ss.length; i++) {
					if (i == 0) {
						cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
					} else {
						cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
					}
				}
				cond = new StringBuffer(cond).append(")").toString();
			} else {
				cond = new StringBuffer(cond).append("(bcode like '%'").append(")").toString();
			}
		}
		// Without the length option, every non-blank department that has no ymdeprecated is
		// listed.
		String ssql = null;
		int i = 0;
		try {
			i = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim());
		} catch (Exception ex2) {
		}
		if (i != 0) {
			String prefix = "";
			String ex = "_";
			for (int i1 = 1; i1 <= i; i1++) {
				if (i1 > 1) {
					prefix = new StringBuffer(prefix).append(" or ").toString();
				}
				prefix = new StringBuffer(prefix).append("(bcode like '")
						.append(ex).append("')").toString();
				ex = new StringBuffer(ex).append("_").toString();
			}

			ssql = new StringBuffer(
					"select bcode, bname, shortcode from bcode where (")
					.append(prefix).append(
							") and bcode<>' '"+" and ymdeprecated is null").toString();
		} else {
			ssql = "select bcode, bname, shortcode from bcode where bcode<>' ' and ymdeprecated is null";
		}
		if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
			ssql = new StringBuffer(ssql).append(" and ").append(cond).toString();
		}
		ssql = new StringBuffer(ssql).append(" order by bcode").toString();
		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 2, 93, "选择");
		JPanel mainPanel = DialogPanel.createPanel(null, new String[] {"部门码"}, 
				new Component[] {
				tfCorpPle = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);	
		mainPanel.setPreferredSize(new Dimension(300, 25));	
		// 年月
		JPanel panelDate = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(5, 5, 5, 5);
		gbc.gridy = 0;
		panelDate.add(dat, gbc);
		gbc.gridy = 1;
		panelDate.add(mainPanel, gbc);
		panelDate.setBorder(BorderFactory.createEtchedBorder());

		// Preview starts from the saved isPreviewMode, and its state is written back on OK.
		cbPreview = new JCheckBox("预览", FixedAssetsApp.isPreviewMode);
		cbPreview.addItemListener(this);
		
		JPanel panelsnap = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		panelsnap.add(cbPreview, gbc);

		pPanel.add(panelDate);
		pPanel.add(panelsnap);		
		add(pPanel);
	}
	
	/**
	 * Same filters and sort list as totalDeprCondition. The preview switch is placed above the
	 * sort list on the east side.
	 */
	void printTotalDeprCondition() {
		setLayout(new BorderLayout());
		JPanel dat = createDatePanel(2, 3);
		dat.setBorder(BorderFactory.createTitledBorder("年月"));
		
			String cond = new String();
				if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
					String bcodeLimit = new String();
					bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
					if (bcodeLimit != null && bcodeLimit.length() > 0) {
						cond =  new StringBuffer("(").toString();
						String[] ss = Utilities.splitString(bcodeLimit, ',');
						for (int i = 0; i < ss.length; i++) {
							if (i == 0) {
								cond = new StringBuffer(cond).append("bcode like'").append(ss[i]).append("%'").toString();
							} else {
								cond = new StringBuffer(cond).append("or bcode like'").append(ss[i]).append("%'").toString();
							}
						}
						cond = new StringBuffer(cond).append(")").toString();
					} else {
						cond = new StringBuffer(cond).append("(bcode like '%'").append(")").toString();
					}
				}
			String ssql = null;
			int i = 0;
			try {
				i = Integer.parseInt(MainApp.getAppOptionAsText(132, 3).trim());
			} catch (Exception ex2) {
			}
			if (i != 0) {
				String prefix = "";
				String ex = "_";
				for (int i1 = 1; i1 <= i; i1++) {
					if (i1 > 1) {
						prefix = new StringBuffer(prefix).append(" or ").toString();
					}
					prefix = new StringBuffer(prefix).append("(bcode like '")
							.append(ex).append("')").toString();
					ex = new StringBuffer(ex).append("_").toString();
				}
	
				ssql = new StringBuffer(
						"select bcode, bname, shortcode from bcode where (")
						.append(prefix).append(") and bcode<>' '"+" and ymdeprecated is null").toString();
			} else {
				ssql = "select bcode, bname, shortcode from bcode where bcode<>' '"+" and ymdeprecated is null";
			}
			if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
				ssql = new StringBuffer(ssql).append(" and ").append(cond).toString();
			}
			ssql = new StringBuffer(ssql).append(" order by bcode").toString();

		SelectCodeDialog selectDialog = new SelectCodeDialog(ssql);
		selectDialog.setOption(8, false);
		selectDialog.setParam(0, 1, 2, 93, "选择");
		JPanel mainCorpPle = DialogPanel.createPanel(null, new String[] {""}, 
				new Component[] {
				tfCorpPle = new JTextFieldA(1, selectDialog) }, 0,
				0, 0, 30, 50, 5);
		mainCorpPle.setPreferredSize(new Dimension(300, 25));
		
		// The category picker has no department-style filtering; it lists every fa_tcode row
		// ordered by code.
		SelectCodeDialog selectDialog1 = new SelectCodeDialog("select tcode,tname from fa_tcode order by tcode");
		selectDialog1.setOption(8, false);
		selectDialog1.setParam(0, 1, 0, 89, "选择");
		JPanel mainClasses = DialogPanel.createPanel(null, new String[] {""}, 
				new Component[] {
				tfClasses = new JTextFieldA(1, selectDialog1) }, 0,
				0, 0, 30, 50, 5);
		mainClasses.setPreferredSize(new Dimension(300, 25));	
		
		cbCorpPle = new JCheckBox("按部门", FixedAssetsApp.isCorpPleMode);
		cbCorpPle.addItemListener(this);
		cbClasses = new JCheckBox("按类别", FixedAssetsApp.isClassesMode);
		cbClasses.addItemListener(this);
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.gridy = 0;
		mainPanel.add(cbCorpPle, gbc);
		mainPanel.add(mainCorpPle, gbc);
		gbc.gridy = 1;
		mainPanel.add(cbClasses, gbc);
		mainPanel.add(mainClasses, gbc);			
		mainPanel.setBorder(BorderFactory.createTitledBorder("分类条件"));
		
		JPanel panelW = new JPanel(new BorderLayout());
		panelW.add(dat, BorderLayout.NORTH);
		panelW.add(mainPanel, BorderLayout.SOUTH);
		
		JPanel panele=new JPanel();
		lbGroupingOrderSort = new JDragableCheckList(true,false);
		lbGroupingOrderSort.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane scrollPane = new JScrollPane(lbGroupingOrderSort);
		scrollPane.setBorder(BorderFactory.createTitledBorder("排序"));
		scrollPane.setPreferredSize(new Dimension(120,200));
		panele.add(scrollPane);
		
		cbPreview = new JCheckBox("预览", FixedAssetsApp.isPreviewMode);
		cbPreview.addItemListener(this);
		
		// Wrapping the checkbox in its own GridBag panel keeps it centred above the list.
		JPanel panelN = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = 0;
		panelN.add(cbPreview, gbc);
		
		JPanel panelEe = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridy = 0;
		panelEe.add(panelN, gbc);
		gbc.gridy = 1;
		panelEe.add(panele, gbc);
		
		// panelW holds the date and filters, and panelEe holds the preview and sort list.
		add(panelW,BorderLayout.WEST);
		add(panelEe,BorderLayout.EAST);

	}
	
	/**
	 * Loads widgets from the saved FixedAssetsApp values and then sets enable states to match the
	 * checkboxes. Each step is skipped when the current layout did not create that widget. It
	 * always returns true.
	 */
	protected boolean initDialog() {
		if (tfAssetsName!=null) {
			tfAssetsName.setText(FixedAssetsApp.sAssetsNamea);
		}
		if (tfCorpPle!=null) {
			tfCorpPle.setText(FixedAssetsApp.sCorpPlea);
		}
		if (fieldVoucherNo != null) {
			fieldVoucherNo.setText(FixedAssetsApp.sVoucherNo);
		}
		// Seeds the sort list from the checkboxes' initial states. Example: department and
		// category both ticked gives [bcode, tcode], while neither ticked leaves the list empty.
		if (lbGroupingOrderSort!=null) {
			// Each layout creates cbClasses or cbAcpfl but never both. At most one of these two
			// blocks can add items, so bcode is never seeded twice.
			if (cbCorpPle!=null && cbClasses!=null) {
				if (cbCorpPle.isSelected()==true && cbClasses.isSelected()==true) {
					lbGroupingOrderSort.addItem(true, "按部门", new String("bcode"));
					lbGroupingOrderSort.addItem(true, "按类型", new String("tcode"));
				} else if (cbCorpPle.isSelected()==true && cbClasses.isSelected()==false) {
					lbGroupingOrderSort.addItem(true, "按部门", new String("bcode"));
				} else if (cbCorpPle.isSelected()==false && cbClasses.isSelected()==true) {
					lbGroupingOrderSort.addItem(true, "按类型", new String("tcode"));
				}
			}
			if (cbCorpPle!=null && cbAcpfl!=null) {
				if (cbCorpPle.isSelected()==true && cbAcpfl.isSelected()==true) {
					lbGroupingOrderSort.addItem(true, "按部门", new String("bcode"));
					lbGroupingOrderSort.addItem(true, "按产品", new String("acpfl"));
				} else if (cbCorpPle.isSelected()==true && cbAcpfl.isSelected()==false) {
					lbGroupingOrderSort.addItem(true, "按部门", new String("bcode"));
				} else if (cbCorpPle.isSelected()==false && cbAcpfl.isSelected()==true) {
					lbGroupingOrderSort.addItem(true, "按产品", new String("acpfl"));
				}
			}
		}
		// A picker is enabled exactly when its checkbox is ticked, matching what
		// onToggleButtonSelected does after later changes.
		if (cbCorpPle!=null) {
			if (cbCorpPle.isSelected()) {
				if (tfCorpPle!=null) {
					tfCorpPle.setEnabled(true);
				}
			} else {
				if (tfCorpPle!=null) {
					tfCorpPle.setEnabled(false);
				}
			}
		}
		if (cbClasses!=null) {
			if (cbClasses.isSelected()) {
				if (tfClasses!=null) {
					tfClasses.setEnabled(true);
				}
			} else {
				if (tfClasses!=null) {
					tfClasses.setEnabled(false);
				}
			}			
		}
		if (cbAcpfl!=null) {
			if (cbAcpfl.isSelected()) {
				if (cbmacpfl!=null) {
					cbmacpfl.setEnabled(true);
				}
			} else {
				if (cbmacpfl!=null) {
					cbmacpfl.setEnabled(false);
				}
			}			
		}

		return true;
	}
	/**
	 * Copies every widget this layout created back into the static FixedAssetsApp fields. It
	 * returns false only when a typed voucher number is not found in hvoucher, and in that case
	 * none of the later fields are written.
	 */
	protected boolean onOkExit() {
		// Reads the typed date fields into the inherited dateValue array.
		if (tfYearMonthDay!=null) {
			getDateValue(tfYearMonthDay, dateValue);
		}
		if (groupTypeSele!=null) {
			FixedAssetsApp.typeIndex=DialogPanel.getValueOfRadioButton(groupTypeSele);
		}
	    if (tfAssetsName!=null) {
			FixedAssetsApp.sAssetsNamea=tfAssetsName.getText();
			if (FixedAssetsApp.sAssetsNamea.equals(null)) {
				FixedAssetsApp.sAssetsNamea="";
			}
			// Splits at the first colon only when it is past position 0. Example: "A01:Lathe"
			// gives sAssetsName "A01", while "A01" or ":x" are kept whole.
			int index=FixedAssetsApp.sAssetsNamea.indexOf(":");
			if (index>0) {
				FixedAssetsApp.sAssetsName=FixedAssetsApp.sAssetsNamea.substring(0,index);
			} else {
				FixedAssetsApp.sAssetsName=FixedAssetsApp.sAssetsNamea;
			}
		}
	    // Both the index and the display text are stored; the text is used just below to find the
	    // type code.
	    if (cbVoucherType!=null) {
			FixedAssetsApp.idVoucherType=cbVoucherType.getSelectedIndex();
			FixedAssetsApp.sVoucherType=cbVoucherType.getSelectedItem().toString();
	    }
		// The raw text is saved before validation, so it keeps the value even when the check below
		// rejects it.
		if (fieldVoucherNo != null) {
			FixedAssetsApp.sVoucherNo = fieldVoucherNo.getText();
			// vym was set by keepVoucher, the only layout that creates fieldVoucherNo, so it holds
			// the year and month passed to askForKeepVoucher.
			int[] syear = vym;
			try {
				// Turns the selected voucher type name back into its vtype code by matching vname.
				String ssql = new StringBuffer(
						"select vtype from vtype where vname='").append(
						FixedAssetsApp.sVoucherType).append("'").toString();
				int ivtype = JDBC.sqlSelectInt((Connection) null, ssql);
				if (fieldVoucherNo.getText() != null || !fieldVoucherNo.getText().equals("") || !fieldVoucherNo.getText().equals(" ")) {
					// Any exception in this block, including NumberFormatException from parsing an
					// empty or non-numeric number, is absorbed by the empty catch. The check is
					// then skipped and saving carries on.
					int ivno = Integer.parseInt(fieldVoucherNo.getText());
					// Counts vouchers of the given year, month, type and number. Example: year 2,
					// month 5, type 1 and number 7 would query for year=2, month=5, vtype=1,
					// vno=7.
					ssql = new StringBuffer("select count(*) from hvoucher where ").append(
							"year=").append(syear[0]).append(" and month=")
							.append(syear[1]).append(" and vtype=").append(
									ivtype).append(" and vno=").append(ivno)
							.toString();
					int i = JDBC.sqlSelectInt((Connection) null, ssql);
					// A count of 0 means no such voucher exists, so the user is told and the
					// method returns false.
					if (i == 0) {
						JOptionPane.showMessageDialog(null, "凭证号输入错误！请重新输入！", "提示",
								JOptionPane.INFORMATION_MESSAGE);
						return false;
					}
				}
			} catch (Exception ex1) {
			}
		}
		
	    // Department text is split like the asset text: sCorpPlea keeps the full entry, and
	    // sCorpPle gets the code before the first colon.
	    if (tfCorpPle!=null) {
			FixedAssetsApp.sCorpPlea=tfCorpPle.getText();
			if (FixedAssetsApp.sCorpPlea.equals(null)) {
				FixedAssetsApp.sCorpPlea="";
			}
			int index=FixedAssetsApp.sCorpPlea.indexOf(":");
			if (index>0) {
				FixedAssetsApp.sCorpPle=FixedAssetsApp.sCorpPlea.substring(0,index);
			} else {
				FixedAssetsApp.sCorpPle=FixedAssetsApp.sCorpPlea;
			}
	    }
	    // For a category, sClassesName keeps the full text and sClassesid gets the code before the
	    // first colon.
	    if (tfClasses!=null) {
			FixedAssetsApp.sClassesName=tfClasses.getText();
			if (FixedAssetsApp.sClassesName.equals(null)) {
				FixedAssetsApp.sClassesName="";
			}
			int index=FixedAssetsApp.sClassesName.indexOf(":");
			if (index>0) {
				FixedAssetsApp.sClassesid=FixedAssetsApp.sClassesName.substring(0,index);
			} else {
				FixedAssetsApp.sClassesid=FixedAssetsApp.sClassesName;
			}	    	
	    }
	    // Checkbox states are saved so the next dialog, and the report using them, start from the
	    // same choices.
	    if (cbCorpPle!=null) {
	    	FixedAssetsApp.isCorpPleMode=cbCorpPle.isSelected();
	    }
	    if (cbClasses!=null) {
	    	FixedAssetsApp.isClassesMode=cbClasses.isSelected();
	    }
	    if (cbAcpfl!=null) {
	    	FixedAssetsApp.isAcpflMode=cbAcpfl.isSelected();
	    }

	    if (cbPreview!=null) {
	    	FixedAssetsApp.isPreviewMode=cbPreview.isSelected();
	    }
		// Joins the value of every list item in its current order, whether or not the item is
		// checked. Example: [tcode, bcode] gives "tcode,bcode", and an empty list gives "".
		if (lbGroupingOrderSort!=null) {
			ListModel listModel=lbGroupingOrderSort.getModel();
			int listSize=listModel.getSize();
			FixedAssetsApp.valueGroupingOrderSort=new String();
			for (int i=0;i<listSize;i++) {
				if (FixedAssetsApp.valueGroupingOrderSort.length()>0) {
					FixedAssetsApp.valueGroupingOrderSort=new StringBuffer(FixedAssetsApp.valueGroupingOrderSort).append(",").toString();
				}
				FixedAssetsApp.valueGroupingOrderSort=new StringBuffer(FixedAssetsApp.valueGroupingOrderSort).append(lbGroupingOrderSort.getItemValue(i).toString()).toString();
			}
		}
		if (cbmacpfl != null) {
			String[] s = DialogPanel.getValueOfComboBox2(cbmacpfl);
			// Stores the first parsed element as idAcpfl, or "" when the combo yields nothing.
			FixedAssetsApp.idAcpfl = s != null && s.length > 0 ? s[0] : "";
		}
		if (cbKeepBcode!=null) {
			String[] s = DialogPanel.getValueOfComboBox2(cbKeepBcode);
			if (MainApp.isDebug) Message.out.println(new StringBuffer("s[0]=").append(s[0]).toString()) ;
			if (MainApp.isDebug) Message.out.println(new StringBuffer("s[1]=").append(s[1]).toString()) ;
			// Element 0 is stored as the department id and element 1 as its name.
			FixedAssetsApp.idKeepBcode=s != null && s.length > 0 ? s[0] : "";
			FixedAssetsApp.nameKeepBcode=s != null && s.length > 0 ? s[1] : "";
			if (MainApp.isDebug) Message.out.println(new StringBuffer("id=").append(FixedAssetsApp.idKeepBcode).toString());
			if (MainApp.isDebug) Message.out.println(new StringBuffer("name=").append(FixedAssetsApp.nameKeepBcode).toString());
		}
		if (conditionPanel!=null) {
			FixedAssetsApp.conText = conditionPanel.getConditionSql();
		}
		
		// All widgets present in this layout have been saved by this point.
		return true;
	}

	/**
	 * Only layouts that create both the department and the category checkbox are checked; for them
	 * at least one must be ticked. Every other layout passes.
	 */
	protected boolean isOk(){
		if (cbCorpPle!=null && cbClasses!=null) {
			if (cbCorpPle.isSelected()==false && cbClasses.isSelected()==false) {
				return false;
			} else {
				return true;
			}
		} else {
			return true;
		}
	}

	/**
	 * Ignores which button changed and re-derives everything from the current checkbox states.
	 * Repeated or out-of-order events therefore leave the same result.
	 */
	protected void onToggleButtonSelected(JToggleButton toggleButton,boolean selected){
		// The department picker, category picker and product chooser follow their checkboxes'
		// states.
		if (tfCorpPle!=null && cbCorpPle!=null) {
			tfCorpPle.setEnabled(cbCorpPle.isSelected());
		}
		if (tfClasses!=null && cbClasses!=null) {
			tfClasses.setEnabled(cbClasses.isSelected());
		}
		if (cbmacpfl != null && cbAcpfl != null) {
			cbmacpfl.setEnabled(cbAcpfl.isSelected());
		}
		// A ticked box adds its sort key only when getItemIndexByValue reports it absent (a
		// negative index), so the list never holds duplicates. Unticking removes the key if it is
		// present.
		if (cbCorpPle!=null) {
			if (cbCorpPle.isSelected()) {
				if (lbGroupingOrderSort!=null) {
					int index=lbGroupingOrderSort.getItemIndexByValue(new String("bcode"));
					if (index<0) {
						lbGroupingOrderSort.addItem(true, "按部门", new String("bcode"));
					}
				}
			} else if (cbCorpPle.isSelected()==false) {
				if (lbGroupingOrderSort!=null) {
					int index=lbGroupingOrderSort.getItemIndexByValue(new String("bcode"));
					if (index>=0) {
						lbGroupingOrderSort.removeItemAt(index);
					}
				}
			}
		}
		if (cbClasses!=null) {
			if (cbClasses.isSelected()) {
				if (lbGroupingOrderSort!=null) {
					int index=lbGroupingOrderSort.getItemIndexByValue(new String("tcode"));
					if (index<0) {
						lbGroupingOrderSort.addItem(true, "按类型", new String("tcode"));
					}
				}
			} else if (cbClasses.isSelected()==false) {
				if (lbGroupingOrderSort!=null) {
					int index=lbGroupingOrderSort.getItemIndexByValue(new String("tcode"));
					if (index>=0) {
						lbGroupingOrderSort.removeItemAt(index);
					}
				}
			}
		}
		if (cbAcpfl!=null) {
			if (cbAcpfl.isSelected()) {
				if (lbGroupingOrderSort!=null) {
					int index=lbGroupingOrderSort.getItemIndexByValue(new String("acpfl"));
					if (index<0) {
						lbGroupingOrderSort.addItem(true, "按产品", new String("acpfl"));
					}
				}
			} else if (cbAcpfl.isSelected()==false) {
				if (lbGroupingOrderSort!=null) {
					int index=lbGroupingOrderSort.getItemIndexByValue(new String("acpfl"));
					if (index>=0) {
						lbGroupingOrderSort.removeItemAt(index);
					}
				}
			}
		}
	}
	
	/**
	 * Each askFor method returns true only when showDialog returns 0; every other result counts as
	 * cancelled.
	 */
	public static boolean askForChangeCondition() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.changeCondition();
		if (dlg.showDialog("选择改变类型") == 0) return true;
		return false;
		}
	
	public static boolean askForMonthInit() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();		
		dlg.monthInitCondition();		
		if (dlg.showDialog("输入要初始化日期") == 0) return true;
		return false;
		}
	
	public static boolean askForKeepBcode() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();		
		dlg.keepBcodeCondition();		
		if (dlg.showDialog("选择部门") == 0) return true;
		return false;
		}
	
	public static boolean askForDeprLdgConditon() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.deprLdgCondition();
		if (dlg.showDialog("明细帐查询(选择资产编号)") == 0) return true;
		return false;
		}
	/**
	 * The Sh variants differ from their plain versions only in the date-panel mode they request.
	 */
	public static boolean askForDeprLdgConditonSh() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.deprLdgConditionSh();
		if (dlg.showDialog("明细帐查询(选择资产编号)") == 0) return true;
		return false;
		}
	
	public static boolean askForCardLoginBookCondition() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.cardLoginBookCondition(0);
		if (dlg.showDialog("资产登记簿查询") == 0) return true;
		return false;
		}

	/**
	 * Passes 1 through cardLoginBookConditionSh, so the register query uses mode 27 instead of the
	 * 3 that askForCardLoginBookCondition requests.
	 */
	public static boolean askForCardLoginBookConditionSh() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.cardLoginBookConditionSh();
		if (dlg.showDialog("资产登记簿查询") == 0) return true;
		return false;
		}
		
	public static boolean askForTotalDeprCondition() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.totalDeprCondition();
		if (dlg.showDialog("输入汇总条件") == 0) return true;
		return false;
		}
		
	public static boolean askForTotalDeprCondition_ll() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.totalDeprConditionLL();
		if (dlg.showDialog("输入汇总条件") == 0) return true;
		return false;
	}
		
	public static boolean askForPrintFACardCondition() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.printFACardCondition();
		if (dlg.showDialog("资产卡片打印") == 0) return true;
		return false;
		}
	
	/**
	 * Passes 0 so the ledger print dialog uses mode 19; SQLException from building the condition
	 * panel propagates to the caller.
	 */
	public static boolean askForPrintDeprLdgCondition() throws SQLException {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.printDeprLdgCondition(0);
		if (dlg.showDialog("资产明细帐打印") == 0) return true;
		return false;
		}
	
	public static boolean askForPrintDeprLdgConditionSh() throws SQLException {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.printDeprLdgConditionSh();
		if (dlg.showDialog("资产明细帐打印") == 0) return true;
		return false;
		}
	
	public static boolean askForPrintCardLoginBookCondition() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.printCardLoginBookCondition();
		if (dlg.showDialog("资产登记簿打印") == 0) return true;
		return false;
		}
	
	public static boolean askForPrintTotalDeprCondition() {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.printTotalDeprCondition();
		if (dlg.showDialog("汇总表打印") == 0) return true;
		return false;
		}
	/**
	 * ym must hold at least a year at index 0 and a month at index 1, because onOkExit uses both
	 * when checking a typed voucher number.
	 */
	public static boolean askForKeepVoucher(int[] ym) {
		FixedAssetsDialog dlg = new FixedAssetsDialog();
		dlg.keepVoucher(ym);
		if (dlg.showDialog("登帐—制单") == 0) return true;
		return false;
		}

	/**
	 * Any exception from jbInit is printed and swallowed, so construction always completes.
	 */
	public FixedAssetsDialog() {
		try {
			jbInit();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
	}

	static String[] groupingOrderFlagText = {"按部门", "按类别"};
	/**
	 * Eight change-type labels for changeCondition's radio buttons; the chosen position is stored
	 * as FixedAssetsApp.typeIndex.
	 */
	static final String[] typeNameText = { "原值增加", "累计折旧增加", "原值减少", "累计折旧减少",
		"部门转移", "使用年限调整", "状态调整", "卡片其他修改"  };
}
