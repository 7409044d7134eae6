package talbevex.finance.erpa;

import com.borland.dx.dataset.TableDataSet;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.util.Constants;

public class ErpDialogPanel extends DialogPanel
{
    /**
     * Filled by createDatePanel; only the panels that call createDatePanel assign it, so it is
     * null for the other layouts.
     */
    public JTextFieldA tfYearMonthDay[];
    ButtonGroup grpVouCheckOption;
    public boolean addAllVouType;
    JTextField tfTextFind;
    /**
     * Lowest month the date panels accept; the voucher dialogs set it to 1 before building their
     * panels, otherwise it stays 0.
     */
    protected int minMonth = 0;

    void setCheckLdgPanel(String chartTables, String codes, int codelen)
            throws SQLException
    {
        // Six fields are allocated for the date panel, which fills them as a range of year, month
        // and day values.
        tfYearMonthDay = new JTextFieldA[6];
        JPanel py = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 10, 0, 0, 4);
        py.setBorder(BorderFactory.createTitledBorder("年月"));
        JScrollPane p0 = createCodePanel(chartTables, 2, codes, -6, 5, "条件");
        JScrollPane p1 = createCodeSortListPanel("排序");
        JPanel p3 = createCurValPanel(codelen, 0, 0, -6);

        // The date panel spans both columns along the top. The code list spans two rows on the
        // left, with the sort list and the currency panel stacked on the right.
        JPanel p4 = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.weightx = 1;
        p4.add(py, gbc);
        gbc.weightx = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.gridy = 1;
        p4.add(p0, gbc);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1;
        p4.add(p1, gbc);
        gbc.weighty = 0;
        // The sort list takes the spare height, and the currency panel below it stretches only
        // horizontally.
        gbc.gridy = 2;
        gbc.weightx = 1;
        p4.add(p3, gbc);

        JPanel p5 = createOkCancelParmPanel(2);

        setLayout(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(10, 10, 10, 0);
        add(p4, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(20, 4, 10, 10);
        add(p5, gbc);
    }

    void setTextFindPanel(String text)
    {
        setLayout(new GridBagLayout());
        initGBC();
        gbc.insets = new Insets(40, 40, 40, 8);
        add(new JLabel(text), gbc);
        gbc.insets = new Insets(40, 0, 40, 40);
        gbc.gridx = 1;
        // Starts with the last search text, selected so that typing replaces it.
        tfTextFind = new JTextField(ErpPubl.textFind, 10);
        tfTextFind.selectAll();
        add(tfTextFind, gbc);
    }
    
    void setPrintACodePanel(int fld, int vGap)
    {
        JPanel p0 = createVoucherPanel(false, false,
                 0, 0, "科目", null,
                 20, 40,
                 fld, 0);
        JPanel p1 = createDlgOptionPanel(128, null, 0);

        setLayout(new GridBagLayout());
        initGBC();

        add(p0, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(vGap, 0, 0, 0);
        add(p1, gbc);
    }

    void setPrintVoucherOnLinePanel(String chartTables) throws SQLException
    {
        JScrollPane p0 = createCodePanel(chartTables, 5, "a", -6, 5,
                "汇总项       级次");
        // A fixed preferred size keeps the scroll pane from growing to fit the whole code list.
        p0.setPreferredSize(new Dimension(160,  144));

        JScrollPane p1 = createCodeSortListPanel("汇总排序");
        JPanel pv = createDlgOptionPanel(1664,
        		null, 2, true);

        setLayout(new GridBagLayout());
        initGBC();

        // Both lists fill vertically with the same weight, so they share the extra height. The
        // option panel below spans both columns and keeps its natural size.
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1;
        add(p0, gbc);
        gbc.gridx = 1;
        add(p1, gbc);
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        add(pv, gbc);
    }

    void setPrintVoucherPanel(String chartTables)   throws SQLException
    {
        tfYearMonthDay = new JTextFieldA[6];
        JPanel py = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0, 0, 4, 0, 0, 4);
        py.setBorder(BorderFactory.createTitledBorder("年月"));
        JPanel p0 = createVoucherPanel(false, true, 2, 0, "科　目", "摘　要", 2, 2, 4, 4);
        p0.setBorder(BorderFactory.createEtchedBorder());
        JScrollPane p1 = createCodePanel(chartTables, 5, "a", -6, 5,
                "汇总项       级次");
        p1.setPreferredSize(new Dimension(120, 144));

        // Lists the fields of tables 26 and 27 that can be used in an expression, leaving out keys
        // and bookkeeping columns; vdate is hidden only for table 26. Table 27 fields come first
        // because of the DESC sort.
        JPanel p2 = createConstructExpPanel ("SELECT flddisplayname, fldname, tblname, fldtype"
               + " FROM flddef, tbldef WHERE (flddef.tblid = tbldef.tblid)"
               + " and (flddef.tblid=27 or flddef.tblid=26)"
               + " and (fldname<>'id') and (fldname<>'year') and (fldname<>'month')"
               + " and (fldname<>'vtype') and (fldname<>'vno')"
               + " and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc')"
               + " and (fldname<>'kept') and (fldname<>'gentype')"
               + " and (not (flddef.tblid=26 and fldname='vdate'))"
               + " ORDER BY flddef.tblid DESC,fldid", 2);
        JPanel p3 = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridwidth = 2;
        gbc.weighty = 1;
        p3.add(py, gbc);
        gbc.gridwidth = 1;
        gbc.weightx = 1;
        gbc.gridy = 1;
        p3.add(p0, gbc);
        gbc.gridx = 1;
        p3.add(p1, gbc);
        gbc.gridy = 2;
        gbc.gridx = 0;
        gbc.gridheight = 1;
        gbc.gridwidth = 2;
        p3.add(p2, gbc);

        JPanel p5 = createOkCancelParmPanel(2);
        JScrollPane p6 = createCodeSortListPanel("汇总排序");
        JPanel pv = createDlgOptionPanel(896,
        		"选项", 0);
        JPanel p7 = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        p7.add(p5, gbc);
        gbc.gridy = 1;
        gbc.weighty = 1;
        // Extra space above and below the sort list separates it from the buttons; the insets are
        // reset afterwards so the option panel sits flush.
        gbc.insets = new Insets(6, 0, 4, 0);
        p7.add(p6, gbc);
        gbc.gridy = 2;
        gbc.weighty = 0;
        gbc.insets = Constants.ZEROINSETS;
        p7.add(pv, gbc);

        setLayout(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // Both columns stretch vertically, so the expression and sort areas take up any added
        // height.
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1;
        gbc.insets = new Insets(10, 10, 10, 4);
        add(p3, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(20, 0, 10, 10);
        add(p7, gbc);
    }

    JPanel createOkCancelParmPanel(int vgap)
    {
    	return createOkCancelParmPanel(vgap, true);
    }

    /**
     * Stacks OK and Cancel vertically, and the load and save parameter buttons below them unless
     * lpsp is false. The vgap spacing is kept only above Cancel; the rows after it reuse the same
     * insets.
     */
    JPanel createOkCancelParmPanel(int vgap, boolean lpsp)
    {
    	JPanel p = new JPanel(new GridBagLayout());
        initGBC();
        p.add(okButton, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(vgap, 0, 0, 0);
        p.add(cancelButton, gbc);
        if (!lpsp)
        	return p;
        gbc.gridy = 2;
        p.add(loadParameterButton, gbc);
        gbc.gridy = 3;
        p.add(saveParameterButton, gbc);

        return p;
    }

    JPanel createHOkCancelParmPanel(int hgap)
    {
    	return createHOkCancelParmPanel(hgap, null);
    }

    /**
     * Lays the buttons out in one row, with an optional extra button b between OK and Cancel. The
     * gap before Load is doubled, which separates the parameter buttons from the dialog buttons.
     */
    JPanel createHOkCancelParmPanel(int hgap, JButton b)
    {
    	JPanel p = new JPanel(new GridBagLayout());
        initGBC();
        int nx = 0;
        p.add(okButton, gbc);
        // nx advances for every added button, so skipping b keeps the columns contiguous.
        gbc.gridx = ++nx;
        gbc.insets = new Insets(0, hgap, 0, 0);
        if (b != null)
        {
        	p.add(b, gbc);
        	gbc.gridx = ++nx;
        }
        p.add(cancelButton, gbc);
        gbc.gridx = ++nx;
        gbc.insets = new Insets(0, hgap * 2, 0, 0);
        p.add(loadParameterButton, gbc);
        gbc.gridx = ++nx;
        gbc.insets = new Insets(0, hgap, 0, 0);
        p.add(saveParameterButton, gbc);
        return p;
    }

    public static int askCopyVoucher(String title)
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel()
    	{
			@Override
		    protected boolean onExit(int exitcode)
		    {
		    	// The base exit handling runs first; onOkExit is consulted only when that
		    	// succeeded and the exit code is 1, so any other button keeps the base result
		    	// unchanged.
		    	boolean oke = super.onExit(exitcode);
		    	if (oke && exitcode == 1)
	    		{
		    		return onOkExit();
	    		}
		    	return oke;
		    }
    	};
	    // setAddAllVouType is called before the voucher panel is built, since the panel reads the
	    // flag while it is being built.
	    dlgPanel.minMonth = 1;
	    dlgPanel.setAddAllVouType(false);
	    dlgPanel.setVoucherPanel(false, true,
	                1, 3, null,
	               null,
	                20, 50,
	                4, 10);

	    JButton[] b = new JButton[] {
	    		new JButton("拷贝"),
	    		new JButton("红冲拷贝"),
	    		new JButton("放弃")
	    }     ;
	    // Returns the index of the button that was pressed; 0 is copy, 1 is red-reversal copy and
	    // 2 is abandon, following the order of the array.
	    return dlgPanel.showDialog(null, title == null ? "凭证拷贝" : title, b);
    }

    public static boolean askVoucher(boolean debtCredit, boolean CurVal,
                int fld_accno1_dr, int fld_curval_dr,
           String caption1, String caption2,
            int fld_accno1, int width, 
            int fld_ino, int fld_gentype, 
                String title, boolean addAllVouType)
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.minMonth = 1;
        dlgPanel.setAddAllVouType(addAllVouType);
        dlgPanel.setVoucherPanel(debtCredit, CurVal,
                fld_accno1_dr, fld_curval_dr, caption1, caption2,
                fld_accno1, width, fld_ino, fld_gentype);
        int r = dlgPanel.showDialog(title);
        // 0 means the dialog was confirmed; any other exit counts as a refusal.
        return r == 0;
    }

    public static boolean askVoucher(boolean debtCredit, boolean CurVal,
            int fld_accno1_dr, int fld_curval_dr,
            String caption1, String caption2, String title)
    {
        // Uses the common default layout: account field 20, width 50, fld_ino 4 and fld_gentype
        // 10.
        return askVoucher(debtCredit, CurVal, fld_accno1_dr, fld_curval_dr,
                caption1, caption2,
                 20, 50, 4, 10, title, false);
    }

    public static boolean askVoucher(boolean debtCredit, boolean CurVal,
            int fld_accno1_dr, int fld_curval_dr,
            String caption1, String caption2, String title, boolean addAllVouType)
    {
        return askVoucher(debtCredit, CurVal, fld_accno1_dr, fld_curval_dr,
                caption1, caption2,
                 20, 50, 4, 10, title, addAllVouType);
    }


    public static boolean askVoucher(String title, boolean addAllVouType)
    {
        return askVoucher(false, true, 0, 3, null, null,
                 20, 50, 4, 10, title, addAllVouType);
    }

    public static boolean askVoucher(String title)
    {
    	return askVoucher(title, false);
    }

    public static boolean askVoucherCheck(String title, boolean addAllVouType)
    {
    	// Bit 0x20 of the voucher option word chooses the layout; when it is clear the plain
    	// voucher dialog is used and no 初审/复审 radio group is created, so grpVouCheckOption stays
    	// null for that path.
    	if ((ErpConfig.getVouOption1() & 0x20) == 0)
    		return ErpDialogPanel.askVoucher(false, true, 3, 3, null, null,
    				20, 50, 4, 10, title, addAllVouType);
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.minMonth = 1;
        dlgPanel.addAllVouType = addAllVouType;
        dlgPanel.setLayout(new GridBagLayout());

        JPanel p0 = dlgPanel.createVoucherPanel(false, true, 3, 3, null, null,
                10, 50, 4, 10);
        dlgPanel.grpVouCheckOption = new ButtonGroup();
        JPanel p1 = DialogPanel.createGridLayoutRadioButton(
        		dlgPanel.grpVouCheckOption,
        		new String[]{"初审", "复审"}, 1, 0, 4, 0);
        // initGBC and gbc are reached from a static method here, so gbc is not the dlgPanel
        // instance's constraints; the constraints built below only affect dlgPanel through the add
        // calls that pass them.
        initGBC();
        dlgPanel.add(p0, gbc);
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 0, 0, 10);
        dlgPanel.add(p1, gbc);
        int r = dlgPanel.showDialog(title);
        return r == 0;
    }

    public static boolean askYear(String title)
    {
        return ErpBnkDialogPanel.askBnkCheck(0, false,
                1, false, 0, 20, 80, 4, 4, title);
    }

    public static boolean askYear()
    {
        return ErpBnkDialogPanel.askYear("输入年");
    }

    public static boolean askYearMonth(String title)
    {
        return ErpBnkDialogPanel.askBnkCheck(0, false,
                3, false, 0, 20, 40, 4, 4, title);
    }

    public static boolean askYearMonth()
    {
        return ErpBnkDialogPanel.askYearMonth("输入年月");
    }

    public static boolean askYearMonth0(String title, boolean addAll, String titleYmd)
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.setYearMonthYearBgnPanel(addAll, titleYmd);
        return dlgPanel.showDialog(title) == 0;
    }

    void setCode() throws SQLException
    {
		add(createSetMultiColLdgPanel(4, 2, "分栏内容设定"));
    }

    public static boolean askCode(String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
        dlgPanel.setCode();
        return 0 == dlgPanel.showDialog(title);
    }
    
    public static boolean askQueryVouTotal(String s_parm, String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.addAllVouType = true;
        dlgPanel.setQueryVouTotalPanel(s_parm);
(dlgPanel).setParameterId(102);
        return 0 == dlgPanel._showDialog(title);
    }
    
    public static boolean askPrintVouTotal(String s_parm, String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.addAllVouType = true;
        dlgPanel.setPrintVouTotalPanel(s_parm);
(dlgPanel).setParameterId(102);
        return 0 == dlgPanel._showDialog(title);
    }

    public static boolean askPrintVoucherOnLine(String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
        // Passes the same chart-table letters as setPrintVoucherPanel so both dialogs offer the
        // same summary items.
        dlgPanel.setPrintVoucherOnLinePanel("abcdefghins");
        return 0 == dlgPanel.showDialog(title);
    }

    public static boolean askPrintVoucher(String title) throws SQLException
    {
        ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.addAllVouType = true;
        dlgPanel.setPrintVoucherPanel("abcdefghins");
        return 0 == dlgPanel._showDialog(title);
    }

    public static boolean askQueryPlanData(String title, String loadFile) throws SQLException
    {    
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
    	// With a parameter file the dialog is built without being shown, and the result of
    	// _showDialog is then replaced by whatever loadParameterThenExit reports for that file.
    	dlgPanel.nonShow = (loadFile != null);
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.setPlanDataPanel();
(dlgPanel).setParameterId(124);
	    boolean b = 0 == dlgPanel._showDialog(title);
	    if (loadFile != null)
	    	b = dlgPanel.loadParameterThenExit(loadFile);
	    return b;
    }

    public static boolean askQueryBlc(String title, String loadFile) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
    	// Same pattern as askQueryPlanData: when loadFile is given, the stored parameters decide
    	// the result instead of the user.
    	dlgPanel.nonShow = (loadFile != null);
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.setQueryBlcPanel();
(dlgPanel).setParameterId(101);
	    boolean b = 0 == dlgPanel._showDialog(title);
	    if (loadFile != null)
	    	b = dlgPanel.loadParameterThenExit(loadFile);
	    return b;
    }

    public static boolean askPrintBlc(String title) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.setEnableCodeFilterByCodeChecked(false);
	    dlgPanel.setPrintBlcPanel();
(dlgPanel).setParameterId(101);
        return 0 == dlgPanel._showDialog(title);
    }

    public static boolean askSynVoucher(String title) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.minMonth = 1;
	    dlgPanel.addAllVouType = true;
	    dlgPanel.setSynVoucherPanel();
(dlgPanel).setParameterId(113);
        return 0 == dlgPanel._showDialog(title);
    }
    
    public static boolean askModifyVouItem(String title, TableDataSet fieldDataSet) throws SQLException
    {
    	ErpDialogPanel dlgPanel = new ErpDialogPanel();
	    dlgPanel.addAllVouType = true;
	    dlgPanel.setVoucherFieldDataSet(fieldDataSet);
	    String sql;
	    // Bit 8 of the other-option word adds a filter that also hides fields matching 'gattr_',
	    // where the underscore is a single-character LIKE wildcard, so any six-letter name
	    // starting with gattr is dropped.
	    if ((ErpConfig.getOtherOption0() & 8) != 0)
	    {
	    	sql = "SELECT flddisplayname,fldname,tblname,fldtype FROM flddef,tbldef"
	                + " WHERE (flddef.tblid = tbldef.tblid)"
	                + " and (flddef.tblid=27)"
	                + " and (fldname<>'id') and (fldname<>'year') and (fldname<>'month')"
	                + " and (fldname<>'vtype') and (fldname<>'vno')"
	                + " and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc')"
	                + " and (fldname not like 'gattr_')"
	                + " ORDER BY fldid";
	    }
	    else
	    {
	    	sql = "SELECT flddisplayname,fldname,tblname,fldtype FROM flddef,tbldef"
	                + " WHERE (flddef.tblid = tbldef.tblid)"
	                + " and (flddef.tblid=27)"
	                + " and (fldname<>'id') and (fldname<>'year') and (fldname<>'month')"
	                + " and (fldname<>'vtype') and (fldname<>'vno')"
	                + " and (fldname<>'ino') and (fldname<>'acode') and (fldname<>'expl') and (fldname<>'kept') and (fldname<>'bankmonth') and (fldname<>'vdc')"
	                + " ORDER BY fldid";
	    }
	    dlgPanel.setSynVouItemPanel(
	            "修改字段", sql);
(dlgPanel).setParameterId(114);
        return 0 == dlgPanel._showDialog(title);
    }
}
