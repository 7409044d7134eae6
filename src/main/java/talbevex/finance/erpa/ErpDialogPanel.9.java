package talbevex.finance.erpa;

import com.borland.dx.dataset.TableDataSet;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;
import java.util.Enumeration;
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
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.awt.MutiSelectableList;
import melrarix.util.JDBC;
import melrarix.util.Message;

public class ErpDialogPanel extends melrarix.awt.DialogPanel {

	public static boolean askQueryVouItem(String strTitle,
			TableDataSet voucherFieldDataSet) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		// Setting addAllVouType before the panel is built lets the voucher type choice include an
		// entry for all types.
		erpDialogPanel.addAllVouType = true;
		erpDialogPanel.setVoucherFieldDataSet(voucherFieldDataSet);
		erpDialogPanel
				.setSynVouItemPanel("\u67e5\u8be2\u5b57\u6bb5",
						"SELECT flddisplayname, fldname, tblname, fldtype FROM flddef, tbldef WHERE (flddef.tblid = tbldef.tblid) and (flddef.tblid=27 or flddef.tblid=26) and (fldname<>'id') and (fldname<>'year') and (fldname<>'month') and (fldname<>'vtype') and (fldname<>'vno') and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc') and (fldname<>'kept') and (fldname<>'gentype') and (not (flddef.tblid=26 and fldname='vdate')) ORDER BY flddef.tblid DESC,fldid");
		erpDialogPanel.setParameterId(114);
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askAgeAnalyse(String strTitle, String showDialogTitle,
			int parameterId, String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setParameterId(parameterId);
		// nonShow is set before the panel is built so that building and showing can take into
		// account that a named parameter set will supply the values.
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setAgeAnalysePanel(strTitle, "a");

		// When parameterName is set, nonShow was turned on above and this result is replaced by
		// the outcome of loading the named parameter set, so a failed load returns false even if
		// the dialog said OK.
		boolean isAnswerOk = erpDialogPanel._showDialog(showDialogTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askQueryLdg(String strTitle,
			TableDataSet voucherFieldDataSet,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setVoucherFieldDataSet(voucherFieldDataSet);
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.setQueryLdgPanel(true);
		erpDialogPanel.setParameterId(111);

		boolean isAnswerOk = erpDialogPanel._showDialog(strTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askQueryMuticolLdg(String strTitle,
			TableDataSet voucherFieldDataSet,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setVoucherFieldDataSet(voucherFieldDataSet);
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.setQueryMulticolLdgPanel();
		erpDialogPanel.setParameterId(123);

		boolean isAnswerOk = erpDialogPanel._showDialog(strTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askQueryDayBalance(String strTitle, int parameterId,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.setQueryLdgPanel(false);
		erpDialogPanel.setParameterId(parameterId);

		boolean isAnswerOk = erpDialogPanel._showDialog(strTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askCheckLdg(String strTitle,
			String showDialogTitle, int check_balance,
			int parameterId, String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setCheckLdgPanel(strTitle, "a", check_balance);
		erpDialogPanel.setParameterId(parameterId);
		boolean isAnswerOk = erpDialogPanel._showDialog(showDialogTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	public static boolean askLdgBlcC(String strTitle,
			String showDialogTitle, int parameterId,
			String parameterName) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.nonShow = parameterName != null;
		erpDialogPanel.setCSLdgBlcPanel(strTitle, 7);
		erpDialogPanel.setParameterId(parameterId);
		boolean isAnswerOk = erpDialogPanel._showDialog(showDialogTitle) == 0;
		if (parameterName != null)
			isAnswerOk = erpDialogPanel.loadParameterThenExit(parameterName);
		return isAnswerOk;
	}

	/**
	 * @return the index of the button that closed the dialog
	 */
	public static int askClientQuery(String strTitle,
			String showDialogTitle, String parameterName, int balanceLevl)
			throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel() {
			// run the OK checks also when leaving through the exit code 1
			protected boolean onExit(int answer) {
				boolean canExit = super.onExit(answer);
				// Exit code 1 is the middle button when balanceLevl > 0; without this override the
				// OK validation in onOkExit would be skipped for that button.
				if (canExit && answer == 1) {
					return onOkExit();
				}
				return canExit;
			}
		};
		// tfCode2 is listed here so its content is left out when the parameter set is saved.
		erpDialogPanel.noSaveName = new Vector();
		erpDialogPanel.noSaveName.add("tfCode2");
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);

		erpDialogPanel.nonShow = parameterName != null;

		JButton ldgQueryButton = null;
		if (balanceLevl > 0)
			ldgQueryButton = new JButton("\u67e5\u660e\u7ec6\u5e10");
		erpDialogPanel.setClientQueryPanel(strTitle, 7,
				ldgQueryButton);
		erpDialogPanel.setParameterId(125);

		int answer = 0;
		if (balanceLevl > 0) {
			// Button order fixes the return value: 0 for the balance query, 1 for the ledger
			// query, 2 for cancel.
			JButton[] btn = new JButton[3];
			erpDialogPanel.okButton.setText("\u67e5\u4f59\u989d");
			btn[0] = erpDialogPanel.okButton;
			btn[1] = ldgQueryButton;
			btn[2] = erpDialogPanel.cancelButton;
			// These three lines repeat what _showDialog sets, because this branch calls showDialog
			// with a custom button array and bypasses _showDialog.
			erpDialogPanel.nPosOption |= 0xd;
			erpDialogPanel.nPosInsetX = 0;
			erpDialogPanel.nPosInsetY = 0;

			answer = erpDialogPanel.showDialog(null, showDialogTitle, btn);
		} else
			answer = erpDialogPanel._showDialog(showDialogTitle);
		// A configured parameter set overrides the dialog result: if it loads, the answer is
		// forced to 0 (OK); if it fails, the button index from the dialog stands.
		if (parameterName != null && erpDialogPanel.loadParameterThenExit(parameterName))
		{
			answer=0;
		}
		return answer;
	}

	public static boolean askMultiColLdgPrint(String strTitle)
			throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setMultiColLdgPrint();

		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askTransferProfit(String strTitle, boolean isLocal)
			throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		// minMonth must be set before the panel is built so the month range it creates starts at 1
		// instead of 0.
		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setTransferProfitPanel(isLocal);
		erpDialogPanel.setParameterId(121);
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askTAgeData(String strTitle)
			throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();

		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setTAgeDataPanel();
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askTransferExrate(String strTitle, boolean isLocal,
			String shareOrgCodes) throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setTransferExratePanel(isLocal, shareOrgCodes);
		erpDialogPanel.setParameterId(122);
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean ask3ColLdgPrint(String strTitle) throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setEnableCodeFilterByCodeChecked(false);
		erpDialogPanel.set3ColLdgPrintPanel();
		if (erpDialogPanel._showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askQueryACode(String strTitle) throws SQLException {

		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();

		erpDialogPanel.add(erpDialogPanel
				.createVoucherPanel(false, false, 0, 0, "\u79d1\u76ee", null, 30, 40, 8,
						0));
		return erpDialogPanel.showDialog(strTitle) == 0;
	}

	public static boolean askPrintACode(String strTitle) throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setPrintACodePanel(8, -5);
		return erpDialogPanel.showDialog(strTitle) == 0;
	}
	public static String askKeyFind(String strTitle)
	{
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setTextFindPanel(strTitle);
		if (erpDialogPanel.showDialog("\u67e5\u627e") != 0)
			return null;
		// The found text is read from the shared ErpPubl.textFind, not from this panel; blank
		// input yields null just like cancel.
		String ret = ErpPubl.textFind.trim();
		return ret.length() > 0 ? ret : null;
	}

	public static boolean askTblName(String strTitle) {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		erpDialogPanel.setLayout(new GridBagLayout());
		erpDialogPanel.cbTableDef = new JComboBox();

		// gbc is a shared static constraint object, so it must be reset here before insets are
		// changed; leftover values from another dialog would otherwise leak in.
		initGBC();
		gbc.insets = new Insets(20, 40, 20, 40);

		erpDialogPanel.add(erpDialogPanel.cbTableDef, gbc);

		if (erpDialogPanel.showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static boolean askResortVno(String strTitle)
			throws SQLException {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();

		erpDialogPanel.minMonth = 1;
		erpDialogPanel.setReSortVnoPanel();
		if (erpDialogPanel.showDialog(strTitle) != 0)
			return false;
		return true;
	}

	public static String askMultiCode(String strTitle, String listSource) {
		return askMultiCode(strTitle, listSource, 300, 200);
	}

	public static String askMultiCode(String strTitle, String listSource,
			int width, int height) {
		DialogPanel dlgPanel = new DialogPanel();
		dlgPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.WEST;

		JTextField tfCodes = new JTextField(20);
		dlgPanel.add(tfCodes, gbc);

		MutiSelectableList lsCodes = new MutiSelectableList(
				new DefaultListModel());
		addListBoxItems2((DefaultListModel) lsCodes.getModel(), null, listSource);
		
		lsCodes.setBorder(BorderFactory.createLoweredBevelBorder());
		JScrollPane sp = new JScrollPane(lsCodes);
		sp.setPreferredSize(new Dimension(width, height));
		gbc.gridy = 1;
		dlgPanel.add(sp, gbc);

		if (dlgPanel.showDialog(strTitle) != 0)
			return null;
		// Typed codes take precedence over list selection; an empty text field means the selection
		// is used instead.
		String codes = tfCodes.getText().trim();
		if (codes.equals(""))
			// nothing typed: take the codes selected in the list
			return getValueOfList2(lsCodes);
		// collect the typed codes that exist in the list, in the list's order
		StringBuffer sb = new StringBuffer(",").append(codes).append(
				",");
		String codesNew = null;
		Enumeration enu = ((DefaultListModel) lsCodes.getModel()).elements();
		while (enu.hasMoreElements()) {
			String code = (String) enu.nextElement();
			// List items may read "code:name"; only the part before the first colon is compared. A
			// colon at position 0 keeps the whole item.
			int index = code.indexOf(':');
			if (index > 0)
				code = code.substring(0, index);
			if (sb.indexOf(new StringBuffer(",").append(code).append(",")
					.toString()) >= 0)
				if (codesNew == null)
					codesNew = code;
				else
					codesNew = new StringBuffer(codesNew).append(",").append(
							code).toString();
		}

		// Returns null when no list code matches the typed text, so unknown codes are dropped
		// silently; the result follows the list order, not the typed order.
		return codesNew;
	}

	public static final boolean askBookCostManualCheck(String strTitle) {
		ErpDialogPanel dialog = new ErpDialogPanel();
		dialog.setLayout(new GridBagLayout());
		int col = 8;
		int rowM = 10;
		JPanel voucherPnl = dialog.createVoucherPanel(false, true, 0, 3, null,
				null, 0, 0, col, rowM);
		JPanel flagPnl = dialog.createDlgOptionPanel(0x800, null, rowM);
		int keepVal = 0;
		try {
			keepVal = JDBC.sqlSelectInt("select flags from bfield where fieldname='gcode'");
			// Bit 2 is forced on and bits 0x4 and 0x8 are cleared, whatever the stored flags hold.
			keepVal |= 2; keepVal &= ~0x000C;
		} catch (Exception ex) {
			ex.printStackTrace(Message.out);
		}
		dialog.tfGCode = new JTextFieldA(ErpPubl.gcode, 8, 1,
				ErpPubl.createAidInputer('g', keepVal, "\u56fe\u4e66", null));

		initGBC();
		gbc.insets = new Insets(rowM, col, rowM, col);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridwidth = 2;
		
		dialog.add(voucherPnl,gbc);
		gbc.gridy = 1;
		gbc.insets = new Insets(0,col,rowM,col);
		gbc.gridwidth = 1;
		dialog.add(new JLabel("\u56fe\u4e66"), gbc);
		gbc.gridx=1;
		gbc.weightx = 1;
		gbc.insets = new Insets(0,0,rowM,col);
		dialog.add(dialog.tfGCode,gbc);
		gbc.weightx=0;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0,col,rowM,col);
		dialog.add(flagPnl,gbc);
		
		dialog.nPosInsetX = 20;
		dialog.nPosInsetY = 10;
		if (dialog.showDialog(strTitle) != 0)
			return false;
		return true;
	}

	/**
	 * Every ask method that uses this sets the same placement bits (0xd) and zero insets before
	 * showing; the returned value is the index of the closing button, 0 meaning OK.
	 */
	int _showDialog(String strTitle) {
		this.nPosOption |= 0xd;
		this.nPosInsetX = 0;
		this.nPosInsetY = 0;
		return super.showDialog(strTitle);
	}

	/**
	 * Runs only when the attribute button exists and is enabled and the code field at index 6
	 * exists; tfCode must therefore have at least 7 slots.
	 */
	void askGCodeAttr(int type) {
		if (gcodeAttrButton != null && gcodeAttrButton.isEnabled()
				&& tfCode != null && tfCode[6] != null) {
			// cntrl is 1 when there is no code check box, 2 when it exists and filtering by
			// checked codes is on, and 0 when it exists with filtering off.
			int cntrl = 0;
			if (ckCode != null && ckCode[0] != null)
				if (enableCodeFilterByCodeChecked)
					cntrl += 2;
				else
					;
			else
				cntrl += 1;
			ErpGCodeDialogPanel.askGCodeAttr(tfCode[6].getText(), cntrl, null,
					this, type);
		}
	}

	/**
	 * The attribute dialog is told to load (type 1) only after the base load succeeds, so a failed
	 * load leaves attributes untouched.
	 */
	public boolean loadParameter() {
		boolean ret = super.loadParameter();
		if (ret)
			askGCodeAttr(1);
		return ret;
	}

	/**
	 * Attributes are saved (type 2) before the base save, and whatever the base save returns is
	 * passed through.
	 */
	public boolean saveParameter() {
		askGCodeAttr(2);
		return super.saveParameter();
	}

	/**
	 * Same ordering as loadParameter: attributes follow only a successful load.
	 */
	public boolean loadParameterThenExit(String parameterName) {
		boolean ret = super.loadParameterThenExit(parameterName);
		if (ret)
			askGCodeAttr(1);
		return ret;
	}

	public static boolean askYearInit() {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		int levl = ErpConfig.getKeepVouByBCodeLevl();
		JPanel vPnl = erpDialogPanel.createVoucherPanel(levl > 0, false, 0, 1,
				null, null, 20, 50, 4, 10);
		erpDialogPanel.vcYearInit = new Vector();
		// The order of these captions fixes the order of the check boxes collected in vcYearInit.
		String[] captions = new String[] { "\u4f59\u989d", "\u672a\u6e05\u5f80\u6765\u5e10", "\u672a\u6e05\u5e93\u5b58\u5e10",
				"\u672a\u8fbe\u94f6\u884c\u5e10", "\u672a\u8fbe\u5bf9\u5e10\u5355" };

		JPanel ckPanel = createGridLayoutCheckBox(erpDialogPanel.vcYearInit,
				captions, 0, 2);

		erpDialogPanel.setLayout(new GridBagLayout());

		initGBC();
		erpDialogPanel.add(vPnl, gbc);
		gbc.gridy = 1;
		erpDialogPanel.add(ckPanel, gbc);

		int answer = erpDialogPanel
				.showDialog("\u7ed3\u8f6c\u81f3\u54ea\u4e00\u5e74\uff1f");
		if (answer != 0)
			return false;

		return true;
	}

	public static boolean askYearCancel() {
		ErpDialogPanel erpDialogPanel = new ErpDialogPanel();
		int levl = ErpConfig.getKeepVouByBCodeLevl();
		JPanel vPnl = erpDialogPanel.createVoucherPanel(levl > 0, false, 0, 1,
				null, null, 20, 50, 4, 10);

		erpDialogPanel.setLayout(new GridBagLayout());

		initGBC();
		erpDialogPanel.add(vPnl, gbc);

		int answer = erpDialogPanel.showDialog("\u53d6\u6d88\u7ed3\u8d26");
		if (answer != 0)
			return false;

		return true;
	}

	static String[] ldgTitle = new String[] { "\u65e5\u3000\u3000\u8bb0", "\u4e09\u3000\u3000\u680f", "\u5f80\u6765\u53cc\u5217",
			"\u5e93\u5b58\u53cc\u5217", "\u672c\u65e5\u65e5\u8bb0", "\u603b\u3000\u3000\u5e10" };
	static String[] hLdgPrtFmt = new String[] { "\u65e5\u8bb0\u5e10", "\u4e09\u680f", "\u5f80\u6765\u53cc\u5217",
			"\u5e93\u5b58\u53cc\u5217", "\u672c\u65e5\u65e5\u8bb0", "\u603b\u5e10" };
	static String multiLdgByTitle;
	public static String multiLdgByHeads;

	ButtonGroup grpAndOr;
	JComboBox cbKeptBCode;
	public JComboBox cbVouType;
	public JComboBox cbAgeRate;
	public boolean addAllVouType;
	protected boolean enableCodeFilterByCodeChecked = true;
	Object[][] rVouType;
	protected String bcodeLimitFromOtherSystem;
	JTextField tfVouNo1, tfVouNo2, tfTextFind;
	JTextField tfExpl;
	JTextFieldA tfACode;
	JTextFieldA tfGCode;																	
	JCheckBox[] ckCurVal;
	public JCheckBox[] ckCode;
	public JTextFieldA[] tfCode;
	public JComboBox[] cbCodeLevl;
	JCheckBox[] ckCodeByLevl;
	public JDragableCheckList lbSort;
	JDragableCheckList lbQMFlds;
	JDragableCheckList lbVoucherSortFlds;
	String[] codeTitle;
	Vector grpBlcCon;
	Vector vcYearInit;
	JCheckBox[] ckDlgOption;

	Vector vtCSBlcCon;
	JComboBox cbFld;
	Object[][] rExpFld;
	JComboBox cbOprator;
	JTextFieldA tfExp;
	JList lsExp;
	JButton addButton, repButton, delButton;
	JTextField tfEndDate, tfCSDate, tfOutDay1, tfOutDay2;
	JTextField[] tfVouDate;
	JList lsPrintFormat;
	JTextField tfMultiColLdgExp;
	JDragableCheckList lsMultiCol;
	JButton refreshButton;
	JComboBox cbTableDef;
	JButton gcodeAttrButton;
	public JCheckBox[] ckGAttrCode;
	public JTextFieldA[] tfGAttrCode;
	JComboBox cbAgeCaption;
	private TableDataSet voucherFieldDataSet;
	/**
	 * Each row holds the comparison operators offered for one kind of field; the first row alone
	 * adds LIKE and NOT LIKE, and every row ends with an empty entry.
	 */
	static String[][] op = { { "LIKE", "=", ">", ">=", "<", "<=", "<>",
			"IS NULL", "IS NOT NULL", "NOT LIKE", "" }, { "=", ">", ">=", "<",
			"<=", "<>", "IS NULL", "IS NOT NULL", "" }, { "=", ">", ">=", "<",
			"<=", "<>", "IS NULL", "IS NOT NULL", "" }
	};

	private int maxAccountMonth;
	public Vector noSaveName;

	protected int minMonth = 0;
	/**
	 * Fixed size used for the code-level combo boxes.
	 */
	private Dimension dmCodeLevl = new Dimension(70, 25);
	/**
	 * Fixed size used for the parameter buttons.
	 */
	Dimension dimParmButton = new Dimension(100, 22);
}
