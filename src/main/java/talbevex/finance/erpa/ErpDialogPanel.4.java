package talbevex.finance.erpa;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.util.JDBC;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

import quararo.MainApp;

public class ErpDialogPanel extends DialogPanel {

	public JTextFieldA[] tfYearMonthDay = null;
	ButtonGroup grpDCOption; // 借或贷、借方、贷方
	ButtonGroup grpPlanOption; // 按滚动、按固定

	ButtonGroup grpAndOr; // 与、或
	public JCheckBox[] ckCode = null; // 代码keys
	public JTextFieldA[] tfCode = null;
	public JComboBox[] cbCodeLevl = null; // 代码级别
	JCheckBox[] ckCodeByLevl = null; // 按级别
	public JDragableCheckList lbSort = null; // 多键排序
	String[] codeTitle = null; // 代码标题

	// 余额条件
	Vector grpBlcCon = null;

	// 各个选项
	JCheckBox[] ckDlgOption = null;
	JList lsExp; // 询证表达式
	JButton addButton, repButton, delButton;

	JList lsPrintFormat; // 报表格式
	JButton gcodeAttrButton; // 辅助核算
	public JCheckBox[] ckGAttrCode = null; // 辅助核算键名
	public JTextFieldA[] tfGAttrCode = null; // 辅助核算键值


	////////////////////  报表格式  /////////////////////////
	JPanel createPrintFormatSelectionPanel(String tblName, String title) {
		JPanel lsPane = new JPanel(new GridBagLayout());
		lsPrintFormat = new JList(new DefaultListModel());
		lsPrintFormat.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 只允许单选
		if (tblName != null)
			addPrintFormat(lsPrintFormat, tblName);
		lsPrintFormat.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane lsScroll = new JScrollPane(lsPrintFormat);
		lsScroll.setPreferredSize(new Dimension(160, 4 * 30)); // 宽、高
		initGBC(); // 将 gbc 还原成初始状态对象
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		lsPane.add(lsScroll, gbc);
		if (title != null)
			lsPane.setBorder(BorderFactory.createTitledBorder(title));
		return lsPane;
	}


	////////////////////  询证表达式  /////////////////////////
	JPanel createExpListPanel(int htops, int vtops) {
		JPanel ret = new JPanel(new GridBagLayout());
		lsExp = new JList(new DefaultListModel());
		lsExp.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 只允许单选
		if (ErpPubl.vouQMDisplays != null && ErpPubl.vouQMDisplays.length() > 0) {
			String[] dispArray = Utilities.splitString(ErpPubl.vouQMDisplays, '\n');
			String exp_split;
			int i = ErpPubl.vouQMExp.indexOf(" or "); // 分域表达式则优先使用 or
			exp_split = i < 0 ? " and " : " or ";
			if (i < 0)
				i = ErpPubl.vouQMExp.indexOf(exp_split);
			Vector vtemp = new Vector();
			int itemLen = 0;
			// Splits vouQMExp on one separator: " or " when it occurs anywhere, otherwise " and ".
			// For "a and b" this gives ["a","b"]. Each piece pairs by index with a line of
			// vouQMDisplays, so the display text needs at least as many lines as pieces.
			while (i >= 0) {
				String str = ErpPubl.vouQMExp.substring(itemLen, i);
				vtemp.addElement(str);
				// Moves past the piece and its separator. With "x or y", the first piece "x"
				// advances itemLen by 1 + 4 = 5, to the start of "y".
				itemLen += str.length() + exp_split.length();
				i = ErpPubl.vouQMExp.indexOf(exp_split, itemLen);
			}
			// The text after the last separator is always added, so an expression with no
			// separator becomes one item.
			vtemp.addElement(ErpPubl.vouQMExp.substring(itemLen));
			String[] sexpArray = new String[vtemp.size()];
			vtemp.toArray(sexpArray);
			for (i = 0; i < sexpArray.length; i++)
				((DefaultListModel) lsExp.getModel()).addElement(new ValueText(dispArray[i], sexpArray[i]));
		}
		initGBC();
		gbc.gridheight = 3;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		lsExp.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane lsExpScroll = new JScrollPane(lsExp);
		lsExpScroll.setPreferredSize(new Dimension(200, 4 * 30)); // 宽、高
		ret.add(lsExpScroll, gbc);
		addButton = new JButton("增加条件");
		addButton.addActionListener(this);
		gbc.weightx = 0.0f;
		gbc.gridheight = 1;
		gbc.gridx = 1;
		gbc.insets = new Insets(vtops, htops, 0, 0);
		ret.add(addButton, gbc);
		repButton = new JButton("替换条件");
		repButton.addActionListener(this);
		gbc.gridy = 1;
		ret.add(repButton, gbc);
		delButton = new JButton("删除条件");
		delButton.addActionListener(this);
		gbc.gridy = 2;
		gbc.insets = new Insets(vtops, htops, vtops, 0);
		ret.add(delButton, gbc);
		return ret;
	}
	JPanel createAndOrPanel(int htops) {
		JPanel ret = new JPanel(new GridBagLayout());
		initGBC();
		ret.add(new JLabel("条件组合方式"), gbc);
		JRadioButton rbAndButton = new JRadioButton("与");
		grpAndOr = new ButtonGroup();
		grpAndOr.add(rbAndButton);
		gbc.gridx = 1;
		gbc.insets = new Insets(0, htops, 0, 0);
		ret.add(rbAndButton, gbc);
		rbAndButton = new JRadioButton("或");
		grpAndOr.add(rbAndButton);
		gbc.gridx = 2;
		ret.add(rbAndButton, gbc);
		return ret;
	}
	JPanel createConstructExpPanel(String tblName, int vtops) {
		JPanel ret = new JPanel(new GridBagLayout());
		JPanel coePanel = createExpOpPanel(tblName, 2);
		JPanel celpanel = createExpListPanel(2, 2);
		JPanel caopanel = createAndOrPanel(2);
		initGBC();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.WEST;
		ret.add(coePanel, gbc);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = 1;
		gbc.weighty = 1.0;
		gbc.insets = new Insets(vtops, 0, 0, 0);
		ret.add(celpanel, gbc);
		gbc.gridy = 2;
		gbc.fill = GridBagConstraints.NONE;
		ret.add(caopanel, gbc);
		ret.setBorder(BorderFactory.createTitledBorder("构造条件"));
		return ret;
	}

	// 对话选项字持
	public JPanel createDlgOptionPanel(int dlgFlags, String title2, int vtops) {
		return createDlgOptionPanel(dlgFlags, title2, vtops, false); // 竖排放置
	}
	JPanel createDlgOptionPanel(int dlgFlags, String title2, int vtops, boolean bHtops) {
		if (dlgFlags == 0)
			return null;
		if (ckDlgOption == null)
			ckDlgOption = new JCheckBox[ErpPubl.dlgOptionTitle.length];
		JPanel panel = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		int n = 0;
		for (int i = 0;i < ckDlgOption.length;i ++) {
			// Bit i of dlgFlags decides whether option i is shown; the checkbox starts checked
			// when bit i of ErpPubl.dlgOption is set. Shown boxes are packed in bit order, and n
			// counts only the shown ones.
			if ((dlgFlags & (1 << i)) > 0) { // 按位顺序排放
				ckDlgOption[i] = new JCheckBox(ErpPubl.dlgOptionTitle[i],
					(ErpPubl.dlgOption & (1 << i)) > 0);
				if (bHtops) {
					gbc.insets = new Insets(0, n == 0 ? 0 : vtops, 0, 0);
					gbc.gridx = n ++;
				} else { // 竖排
					gbc.insets = new Insets(n == 0 ? 0 : vtops, 0, 0, 0);
					gbc.gridy = n ++;
				}
				panel.add(ckDlgOption[i], gbc);
				// Option 0 and the second date field exclude each other: the field is enabled only
				// while bit 0x0001 of dlgOption is clear.
				if (i == 0 && tfYearMonthDay != null && tfYearMonthDay[1] != null)
					tfYearMonthDay[1].setEnabled((ErpPubl.dlgOption & 0x0001) == 0);
			}
		}
		if (title2 != null)
			panel.setBorder(BorderFactory.createTitledBorder(title2));
		return panel;
	}

	/////////////////////////////  余额条件  //////////////////////////////////
	JPanel createBlcConPanel(int htops, int vtops) {
		grpBlcCon = new Vector();
		JPanel cbPanle = new JPanel(new GridBagLayout());
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		// A set bit i in SNA.RFUQMASK hides balance row i. The default 2 hides only row 1.
		int iFlag = MainApp.getAppPropertyAsInt("SNA.RFUQMASK", 2); // 0x0002
		int js = 0; // 所在行数
		for (int i = 0;i < ErpPubl.captionBalanceField.length;i ++) {
			// Hidden rows are still added so grpBlcCon always holds three checkboxes per balance
			// field. The index of a checkbox is then i*3+j, whether or not its row is visible.
			boolean b = (iFlag & (1 << i)) == 0;
			int ycont = 0;
			gbc.gridy = js;
			gbc.gridx = ycont ++;
			gbc.insets = new Insets(js != 0 ? vtops : 0, 0, 0, 2);
			JLabel lb = new JLabel(ErpPubl.captionBalanceField[i] + "余额");
			lb.setVisible(b);
			cbPanle.add(lb, gbc);
			for (int j = 0;j < 3;j ++) {
				// The extra increment steps the checkboxes over to the odd grid columns 1, 3 and
				// 5.
				ycont ++;
				gbc.insets = new Insets(js != 0 ? vtops : 0, j != 0 ? htops : 0, 0, 0);
				gbc.gridx = ycont ++;
				JCheckBox ck = new JCheckBox("");
				ck.setVisible(b);
				cbPanle.add(ck, gbc);
				grpBlcCon.addElement(ck);
			}
			js ++;
		}
		return cbPanle;
	}

	JPanel cteateDCOptionGridLayoutPanel(int vtops, int htops) { // 借或贷、借方、贷方
		JPanel Pane = new JPanel(new GridBagLayout());
		grpDCOption = new ButtonGroup();
		String optStr[] = { "借或贷", "借　方", "贷　方" };
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0;i < optStr.length;i ++) {
			JRadioButton jr = new JRadioButton(optStr[i]);
			grpDCOption.add(jr);
			gbc.gridy = i;
			gbc.insets = new Insets(vtops, htops, i != optStr.length - 1 ? 0 : vtops, htops);
			Pane.add(jr, gbc);
		}
		DialogPanel.setValueOfRadioButton(grpDCOption, ErpPubl.dcOption);
		return Pane;
	}

	JPanel cteatePlanOptionGridLayoutPanel(int vtops, int htops) { // 计划处理
		JPanel p = createOkCancelParmPanel(8);
		JPanel Pane = new JPanel(new GridBagLayout());
		grpPlanOption = new ButtonGroup();
		String optStr[] = { "按滚动", "按固定" };
		initGBC();
		gbc.anchor = GridBagConstraints.WEST;
		for (int i = 0;i < optStr.length;i ++) {
			JRadioButton jr = new JRadioButton(optStr[i]);
			grpPlanOption.add(jr);
			gbc.gridy = i;
			gbc.insets = new Insets(vtops, htops, i != optStr.length - 1 ? 0 : vtops, htops);
			Pane.add(jr, gbc);
		}
		DialogPanel.setValueOfRadioButton(grpPlanOption, ErpPubl.planOption);
		JPanel Pane1 = new JPanel(new GridBagLayout());
		initGBC();
		Pane1.add(p, gbc);
		gbc.gridy = 1;
		Pane1.add(Pane, gbc);
		return Pane1;
	}

	///////////////////////////// 辅助核算 /////////////////////////////////////

	public JScrollPane createCodePanel(String srcmask, int cFlags, String disableChar,
			int fields, int inset1, String title) throws SQLException {
		if (cFlags == 0) // 无必要创建
			return null;
		// The arrays are indexed by the first letter of a code field minus 'a', so 'a'..'z' map to
		// 0..25.
		ckCode = new JCheckBox[26];
		tfCode = new JTextFieldA[26];
		cbCodeLevl = new JComboBox[26];
		ckCodeByLevl = new JCheckBox[26];
		codeTitle = new String[26];
		Object[][] cl = null;
		if ((cFlags & 0x0004) != 0) { // 代码级别

			cl = JDBC.sqlSelect3((Connection) null, "select tbldef.tblname,levlid,codelen from codelevl,tbldef where "
					+ "(codelevl.tblid=tbldef.tblid) and (levlid<>0) and (codelen is not null) "
					+ "and (codelen>0) order by codelevl.tblid,levlid");
		}
		// Rows come back in fldid order, and that order is the top-to-bottom order on screen.
		Object[][] codeItems = JDBC.sqlSelect3((Connection) null, // 这个顺序很重要，决定了显示的先后次序。
				"select fieldname,dispname,flags,fldid from bfield "
						+ "where (fieldname like '_code') order by fldid");
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0f;
		gbc.weighty = 1.0f;
		gbc.anchor = GridBagConstraints.WEST;
		JPanel cksPanel = new JPanel(new GridBagLayout());
		int i, jc, n = 1, cklevl;
		for (i = 0;i < codeItems.length; i++) {
			jc = codeItems[i][2] != null ? ((Number) (codeItems[i][2])).intValue() : 0;
			// Flag 0x0100 marks a code field as in use; fields without it are left out. A null
			// flags value counts as 0.
			if ((jc & 0x0100) == 0) // 是否使用
				continue;
			String fieldName = ((String) codeItems[i][0]).toLowerCase();
			char chFirst = fieldName.charAt(0);
			// The code fields whose letter is in "dehins" are shown only when ErpConfig has a
			// title for them.
			if ("dehins".indexOf(chFirst) >= 0 && ErpConfig.getCodeTitle(chFirst) == null)
				continue; // Skip 代码
			// A non-empty srcmask limits the rows to the letters it contains. A null or empty
			// srcmask shows every row.
			if (srcmask != null && srcmask.length() > 0 && srcmask.indexOf(chFirst) < 0)
				continue;
			cklevl = -1;

			if ((cFlags & 0x0004) != 0) { // 代码级
				// This searches from the end, so when several codelevl rows match, the last one in
				// levlid order wins. Since cl holds only levlid > 0, the found value is the
				// highest level. cl is queried only when flag 0x0004 is set, which is the same
				// test as here. If no row matches, cklevl stays -1 and the level combo has no
				// items.
				for (int m = cl.length - 1; m >= 0; m--) {
					if (fieldName.equals(cl[m][0])) {
						cklevl = ((Number) (cl[m][1])).intValue();
						break;
					}
				}
			}
			// The same flags value is passed for every row, so each row gets the same set of
			// widgets.
			createCodeItem(fieldName.charAt(0) - 'a', (String) codeItems[i][1], cFlags, cklevl, disableChar != null &&
					disableChar.indexOf(fieldName.charAt(0)) >= 0, jc);
			int ycont = 0;
			gbc.gridy = n;
			gbc.gridx = ycont++;
			gbc.insets = new Insets(0, 0, 0, 0);
			codeTitle[fieldName.charAt(0) - 'a'] = codeItems[i][1].toString();
			if (ckCode[fieldName.charAt(0) - 'a'] != null)
				cksPanel.add(ckCode[fieldName.charAt(0) - 'a'], gbc);
			else
				cksPanel.add(new JLabel(codeItems[i][1].toString()), gbc);
			if (tfCode[fieldName.charAt(0) - 'a'] != null) {
				gbc.insets = new Insets(0, inset1, 0, 0);
				gbc.gridx = ycont ++;
				// add btn
				if ((ErpConfig.getOtherOption0() & 8) != 0 && (fieldName.charAt(0) - 'a') == 6) {
					JPanel xx = new JPanel(new GridBagLayout());
					// This inner layout uses the shared DialogPanel.gbc, while the outer rows use
					// the local gbc. Resetting it here keeps earlier panel code from leaking
					// settings in.
					initGBC();
					DialogPanel.gbc.gridx = 0;
					DialogPanel.gbc.gridy = 0;
					DialogPanel.gbc.anchor = GridBagConstraints.WEST;
					DialogPanel.gbc.fill = GridBagConstraints.BOTH;
					DialogPanel.gbc.weightx = 1.0f;
					xx.add(tfCode[fieldName.charAt(0) - 'a'], DialogPanel.gbc);
					DialogPanel.gbc.weightx = 0.0f;
					DialogPanel.gbc.gridx = 1;
					gcodeAttrButton = new JButton("...");
					ckGAttrCode = new JCheckBox[ErpGCodeDialogPanel.attrCount];
					tfGAttrCode = new JTextFieldA[ErpGCodeDialogPanel.attrCount];
					for (int k = 0;k < ErpGCodeDialogPanel.attrCount;k ++) {
						ckGAttrCode[k] = new JCheckBox();
						tfGAttrCode[k] = new JTextFieldA(null, 24, 1, null);
					}
					gcodeAttrButton.addActionListener(this);
					gcodeAttrButton.setFont(new Font("Dialog", 0, 8));
					gcodeAttrButton.setPreferredSize(new Dimension(15, 23));
					xx.add(gcodeAttrButton, DialogPanel.gbc);
					cksPanel.add(xx, gbc);
					// Runs the toggle handler again now that the button exists, so its initial
					// enabled state follows the checkbox.
					if (ckCode != null && ckCode[fieldName.charAt(0) - 'a'] != null)
						onToggleButtonSelected(ckCode[fieldName.charAt(0) - 'a'],
								ckCode[fieldName.charAt(0) - 'a'].isSelected());
				} else
					cksPanel.add(tfCode[fieldName.charAt(0) - 'a'], gbc);
				// add btn End
			}
			if (cbCodeLevl[fieldName.charAt(0) - 'a'] != null) {
				gbc.insets = new Insets(0, inset1, 0, 0);
				gbc.gridx = ycont++;
				cksPanel.add(cbCodeLevl[fieldName.charAt(0) - 'a'], gbc);
			}
			if (ckCodeByLevl[fieldName.charAt(0) - 'a'] != null) {
				gbc.insets = new Insets(0, inset1, 0, 0);
				gbc.gridx = ycont;
				cksPanel.add(ckCodeByLevl[fieldName.charAt(0) - 'a'], gbc);
			}
			n ++;
		}
		JScrollPane ret = new JScrollPane(cksPanel);
		if (title != null)
			ret.setBorder(BorderFactory.createTitledBorder(title));
		Dimension psize = cksPanel.getPreferredSize();
		// Adds room for a vertical scrollbar. The width is at least 200, and the height is kept
		// between 100 and 300.
		psize.width += 32;
		if (psize.width < 4 * 50)
			psize.width = 4 * 50;
		if (psize.height > 6 * 50)
			psize.height = 6 * 50;
		if (psize.height < 2 * 50)
			psize.height = 2 * 50;
		ret.setPreferredSize(psize);
		return ret;
	}

	void createCodeItem(int index, String title, int flags, int levl, boolean bDisable, int disDigits)
			throws SQLException {
		if (flags==0)
			return;
		if ((flags & 0x0001)!=0) { // 使用
			// The initial checked state comes from bit index of ErpPubl.codeCheck.
			ckCode[index] = new JCheckBox(title, (ErpPubl.codeCheck & (1 << index)) != 0);
			ckCode[index].addItemListener(this);
			if (bDisable)
				ckCode[index].setEnabled(false);
		}
		if ( (flags & 0x0002)!=0) { // 输入
			tfCode[index] = new JTextFieldA(ErpPubl.code[index], 0, 1,
					ErpPubl.createAidInputer((char)('a' + index), (disDigits | 2) & (~0xc), title, null));
			tfCode[index].setColumns(8);
		}
		if ( (flags & 0x0004)!=0) { // 级别
			cbCodeLevl[index] = new JComboBox();
			int k = -1;
			// Fills the combo with levels 1..levl. The saved level is selected if it is in range;
			// otherwise the deepest level is selected, and with levl < 1 nothing is selected.
			for (int i = 1;i <= levl;i ++) {
				cbCodeLevl[index].addItem("第" + i + "级");
				if (ErpPubl.codeLevl[index] == i)
					k = i - 1;
			}
			int jc = cbCodeLevl[index].getItemCount();
			if (k >= 0)
				cbCodeLevl[index].setSelectedIndex(k);
			else if (jc > 0)
				cbCodeLevl[index].setSelectedIndex(jc - 1);
		}
		if ( (flags & 0x0008)!=0) { // 按级别
			ckCodeByLevl[index] = new JCheckBox("", (ErpPubl.byLevl & (1 << index)) != 0);
		}
		// Applies the initial toggle state to the related widgets for this code.
		if (ckCode[index] != null)
			onToggleButtonSelected(ckCode[index], ckCode[index].isSelected());

	}

	String getCodeSortString() {
		if (lbSort == null)
			return null;
		String strSort = "";
		for (int i = 0;i < lbSort.getItemCount();i ++)
			strSort = strSort + ((Character) (lbSort.getItemValue(i))).charValue();
		return strSort;
	}

	public JScrollPane createCodeSortListPanel(String title) {
		if (ckCode == null)
			return null;
		int n = 0, k = 0;
		for (int i = 0;i < ckCode.length; i++) {
			if (ckCode[i] != null) {
				n ++;
				if (ckCode[i].isSelected())
					k ++;
			}
		}
		// When checkboxes exist, the list is built from the checked codes. Otherwise every code
		// that has a title is counted and passed to the other builder.
		if (n > 0)
			return createCodeSortPanel1(k,title);
		for (int i=0;i < codeTitle.length; i++)
			if (codeTitle[i] != null)
				k ++;
		return createCodeSortPanel2(k, title);
	}
	JScrollPane createCodeSortPanel1(int ckc, String title) {
		String codesort = ErpPubl.codeSort;
		if (codesort == null)
			codesort = "";
		// Starts from the saved sort order and appends any checked codes it lacks, so their saved
		// order is kept and new codes go last.
		for (int i = 0;i < ckCode.length;i ++)
			if (ckCode[i] != null && ckCode[i].isSelected() && codesort.indexOf(i + 'a') < 0)
				codesort = codesort + (char) (i + 'a');
		lbSort = new JDragableCheckList(true, false);
		lbSort.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		int j = 0;
		lbSort.setBorder(BorderFactory.createLoweredBevelBorder());
		for (int i = 0;i < codesort.length();i ++) {
			j = codesort.charAt(i) - 'a';
			// Saved letters whose code is now unchecked or absent are dropped from the list.
			if (ckCode[j] != null && ckCode[j].isSelected())
				lbSort.addItem(true, codeTitle[j], new Character(codesort.charAt(i)));
		}
		JScrollPane tpan = new JScrollPane(lbSort);
		tpan.setBorder(BorderFactory.createTitledBorder(title));
		tpan.setPreferredSize(new Dimension(4 * 25, 4 * 30));
		return tpan;
	}

}
