package talbevex.finance.erpa;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.sql.SQLException;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.util.Constants;

import quararo.MainApp;

public class ErpDialogPanel extends DialogPanel {

    // 日期输入框，由createDatePanel按ErpPubl.ymd绑定.
    public JTextFieldA[]        tfYearMonthDay;

    JComboBox                   cbKeptBCode, cbVouType;
    JTextField                  tfVouNo1, tfVouNo2, tfExpl;
    JTextFieldA                 tfACode;
    JCheckBox                   ckCurVal[];

    public JDragableCheckList   lbSort;
    String[]                    codeTitle;

    JTextField                  tfCSDate, tfOutDay1, tfOutDay2;

    Dimension                   dimParmButton   = new Dimension(100, 22);


    /**
     * Builds the sortable list of code columns. Order comes from ErpPubl.codeSort, one letter per
     * column ('a' is column 0, 'b' column 1, and so on); any column of codeTitle that is non-null
     * but missing from that string is appended at the end, so every titled column appears exactly
     * once.
     */
    JScrollPane createCodeSortPanel2(int mode, String st)
    {
        String      codeSort = ErpPubl.codeSort;

        if ( codeSort == null)
            codeSort = "";
        // indexOf(i + 'a') searches for the int code point, so for i = 2 it looks for 'c'; a
        // letter already in codeSort is not appended twice.
        for (int i = 0; i < codeTitle.length; i++) {
            if (codeTitle[i] != null && codeSort.indexOf(i + 'a') < 0)
                codeSort += (char)(i + 'a');
        }
        lbSort = new JDragableCheckList(true, false);
        lbSort.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 只能单选
        lbSort.setBorder(BorderFactory.createLoweredBevelBorder());
        for (int i = 0; i < codeSort.length(); i++) {
            // A letter in codeSort past the end of codeTitle gives an index out of range here, so
            // codeSort must only hold letters below 'a' + codeTitle.length.
            int j = codeSort.charAt(i) - (int)'a';
            // Letters saved in codeSort for columns whose title is now null are skipped rather
            // than shown as empty rows.
            if ( codeTitle[j] == null)
                continue;
            // The letter itself is kept as the item's value, so the order read back from the list
            // can be written straight into a codeSort string.
            lbSort.addItem(true, codeTitle[j], new Character(codeSort.charAt(i)));
        }
        JScrollPane tmpScrollPane = new JScrollPane(lbSort);
        tmpScrollPane.setBorder(BorderFactory.createTitledBorder(st));
        tmpScrollPane.setPreferredSize(new Dimension(100, 120));
        return tmpScrollPane;
    }

    /**
     * Builds one check box per bit set in mask, taken from ErpPubl.captionBalanceField; returns
     * null when mask has no bit within that array's length. t, ch and b are the outer, side and
     * between-row insets.
     */
    JPanel createCurValPanel(int mask, int t, int ch, int b)
    {
        int                 n;

        // Finds n, the highest set bit of mask; the loop below uses it to tell which row is last
        // and gives that row the bottom inset t. For mask = 0b1010, n is 3.
        for (n = ErpPubl.captionBalanceField.length - 1; n >= 0 && (mask & (1 << n)) == 0; n--)
            ;
        if ( n < 0)
            return null;

        // The array is sized to the whole caption list and indexed by bit number, so entries for
        // bits not in mask stay null; GetValueOfCurValCheckBox skips those.
        ckCurVal=new JCheckBox[ErpPubl.captionBalanceField.length];
        JPanel tmpPanel = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.WEST;
        int     m, k;
        // SNA.RFUQMASK 中置位的项不显示.
        int     hideMask = MainApp.getAppPropertyAsInt("SNA.RFUQMASK", 2);
        for (m = k = 0; k < ckCurVal.length; k++) {
            if ((mask & (1 << k)) == 0)
                continue;
            // First row gets top inset t, later rows b; only the row for bit n gets bottom inset
            // t, so the group has even outer spacing.
            gbc.insets = new Insets(m != 0 ? b : t, ch, m != n ? 0 : t, ch);
            gbc.gridy = m++;
            // Initial state comes from bit k of ErpPubl.iCurVal. The > 0 test would be false for
            // bit 31 since that bit makes the int negative, so only bits below 31 read back
            // correctly.
            ckCurVal[k] = new JCheckBox(ErpPubl.captionBalanceField[k], (ErpPubl.iCurVal & (1 << k)) > 0);
            // A box hidden through SNA.RFUQMASK (default 2, which hides bit 1) is still created
            // and added, so it keeps its grid row and its stored state.
            ckCurVal[k].setVisible(( (hideMask & (1 << k)) == 0));
            tmpPanel.add(ckCurVal[k], gbc);
        }

        tmpPanel.setBorder(BorderFactory.createTitledBorder("显示"));
        return tmpPanel;
    }

                                            // 自绑定.
    JPanel createYearMonth2Panel(int t, int ch, int b)
    {
        return createYearMonth2Panel(t, ch, b, false);
    }
                                            // 自绑定.
    JPanel createYearMonth2Panel(int t, int ch, int b, boolean daySecond)
    {
        // Six fields: the begin date fills the first part and the end date the rest, both bound to
        // ErpPubl.ymd by createDatePanel.
        tfYearMonthDay = new JTextFieldA[6];

        JPanel  pnl = new JPanel(new GridBagLayout());
        JPanel  pnlBgn = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0,
                                        0, 0, 0,
                                        0, b);
        // The end date's style is 24 when daySecond is set, else 16; the begin date always uses 3.
        JPanel  pnlEnd = createDatePanel(null, tfYearMonthDay,
                                         daySecond  ? 24 : 16, ErpPubl.ymd,
                                         0, 0, 0, 0,
                                         0, b);

        initGBC();
        gbc.insets = new Insets(t, ch, t, 0);
        pnl.add(pnlBgn, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(t, b, t, b);
        pnl.add(new JLabel("至"), gbc);
        gbc.gridx = 2;
        gbc.insets = new Insets(t, 0, t, ch);
        pnl.add(pnlEnd, gbc);

        return pnl;
    }


    /**
     * Writes every created check box back into ErpPubl.iCurVal, setting or clearing its own bit.
     * Bits with no box (null entry) keep their old value. Must run after createCurValPanel has
     * made ckCurVal.
     */
    void GetValueOfCurValCheckBox()
    {
        for (int i = 0; i < ckCurVal.length; i++) {
            if ( ckCurVal[i] == null )
                continue;
            if(ckCurVal[i].isSelected())
                ErpPubl.iCurVal |= (1 << i);
            else
                ErpPubl.iCurVal &= ~(1 << i);
        }
    }


    /**
     * Two rows: the cut-off date field spans three columns, and under it the overdue-days range
     * field1 "－" field2. Only the two text fields stretch with width.
     */
    JPanel createEndDateOutDayPanel(int textCh, int t, int b, String title)
    {
        JPanel      tmpPnl = new JPanel(new GridBagLayout());
        initGBC();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.insets = new Insets(b, b, 0, 0);
        tmpPnl.add(new JLabel("截止日期"), gbc);
        tfCSDate = new JTextField(8);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(b, textCh, 0, b);
        tmpPnl.add(tfCSDate, gbc);

        gbc.gridx = 0;
        gbc.weightx = 0.0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets(t, b, b, 0);
        tmpPnl.add(new JLabel("逾期天数"), gbc);
        tfOutDay1 = new JTextField(4);
        tfOutDay2 = new JTextField(4);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(t, textCh, b, 0);
        tmpPnl.add(tfOutDay1, gbc);
        gbc.gridx = 2;
        gbc.weightx = 0.0;
        tmpPnl.add(new JLabel("－"), gbc);
        gbc.gridx = 3;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(t, textCh, b, b);
        tmpPnl.add(tfOutDay2, gbc);

        if ( title != null )
            tmpPnl.setBorder(BorderFactory.createTitledBorder(title));

        return tmpPnl;
    }

                                        // boolean delta: 显示第2个凭证号(凭证号范围).
    JPanel createVouNoPanel(int ch, boolean delta)
    {
        JPanel      tmpPnl = new JPanel(new GridBagLayout());
        initGBC();
        tmpPnl.add(new JLabel("凭证号"), gbc);
        gbc.gridx = 1;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        // Without delta the single field keeps the default insets from initGBC.
        if ( delta )
            gbc.insets = new Insets(0, ch, 0, ch);
        tfVouNo1 = new JTextField(2);
        tmpPnl.add(tfVouNo1, gbc);
        if ( delta ) {
            // initGBC resets the constraints, so weight and fill are set again for the second
            // field.
            initGBC();
            gbc.gridx = 2;
            gbc.insets = new Insets(0, 0, 0, ch);
            tmpPnl.add(new JLabel("－"), gbc);
            gbc.gridx = 3;
            gbc.weightx = 1.0;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = Constants.ZEROINSETS;
            tfVouNo2 = new JTextField(2);
            tmpPnl.add(tfVouNo2, gbc);
        }

        return tmpPnl;
     }


    /**
     * Returns null when neither combo is wanted. Rows are added in fixed order, branch first, then
     * voucher type, and only the requested combos are created.
     */
    JPanel cteateKeptBCodeVouTypePanel(boolean IypKeptBCode, boolean IypVouType,
                                       int t, int b, int ch, int dipCh)
    {
        // n counts the wanted rows and sizes both arrays; i fills them in order, so n must match
        // the number of branches taken below.
        int     n = (IypKeptBCode ?  1 : 0) + (IypVouType ?  1 : 0), i = 0;
        if (n == 0)
            return null;
        String[]    field = new String[n];
        Component[] cptFld = new Component[n];

        if ( IypKeptBCode ) {
            field[i] = new String("部　门");
            cptFld[i++] = cbKeptBCode = new JComboBox();
        }
        if ( IypVouType ) {
            field[i] = new String("凭证类");
            cptFld[i++] = cbVouType = new JComboBox();
        }
        return createPanel(null, field, cptFld, t, b, t, b, dipCh / 2, ch);

    }

                                    // 自绑定.
    JPanel cteateACodeExplPanel(String sACode, String sExpl,
                                int t, int b, int ch, int dipCh)
    {
        // A null label leaves that field out; with both null there is no panel and null is
        // returned.
        int     n = (sACode == null ? 0 : 1) + (sExpl == null ? 0 : 1), i = 0;
        if (n == 0)
            return null;
        String[]    field = new String[n];
        Component[] cptFld = new Component[n];

        if ( sACode != null ) {
            field[i] = sACode;
            tfACode = new JTextFieldA(ErpPubl.acode, 8, 1, ErpPubl.createAidInputer ('a', 3, "科目", null));
            cptFld[i++] = tfACode;
        }
        if ( sExpl != null ) {
            field[i] = sExpl;
            cptFld[i++] = tfExpl = new JTextField(ErpPubl.expl);
        }

        return createPanel(null, field, cptFld, t, b, t, b, dipCh / 2, ch);
    }



    void setVoucherPanel(boolean IypKeptBCode, boolean IypVouType, int vouNoType, int pdate,
                         String sACode, String sExpl,
                         int t, int side, int ch, int dipCh)
    {
        add(createVoucherPanel(IypKeptBCode, IypVouType, vouNoType, pdate, sACode, sExpl, t, side, ch, dipCh));
    }
                                                            // 每参数1行.
                                                            // vouNoType <= 0，无凭证号.
                                                            // pdate <= 0，无日期.
                                                            // sACode == null，无科目.
                                                            // sExpl == null，无摘要.
                                                            // 根据IypKeptBCode,IypVouType,vouNoType,
                                                            // sACode,sExpl,自绑定.(如果有绑定)
    public JPanel createVoucherPanel(boolean IypKeptBCode, boolean IypVouType,
                                  int vouNoType, int pdate,
                                  String sACode, String sExpl,
                                  int t, int side, int ch, int dipCh)
    {
        // One row per group: branch/voucher type, date, voucher number and account/explanation. n
        // must count exactly the panels the branches below make, or the array has null entries or
        // overflows.
        int         n = ((IypKeptBCode || IypVouType)  ?  1 : 0)
                        + (vouNoType <= 0 ?  0 : 1)
                        + (pdate <= 0 ?  0 : 1)
                        + (sACode == null && sExpl == null  ?  0 : 1),
                    i = 0;
        if (n <= 0)
            return null;

        JPanel[]    panel = new JPanel[n];

        // Rows are added as branch/type, date, voucher number, account/explanation. This order
        // differs from the order n is counted in, but only the total count matters.
        if ( IypKeptBCode || IypVouType )
            panel[i++] = cteateKeptBCodeVouTypePanel(IypKeptBCode, IypVouType,
                                                     0, 0, ch, dipCh);
        if ( pdate > 0 ) {
            // Each date row replaces tfYearMonthDay with a fresh array, so only the last date
            // panel built is bound to this field.
            tfYearMonthDay = new JTextFieldA[6];
            panel[i++] = createDatePanel(null, tfYearMonthDay, pdate, ErpPubl.ymd, 0,
                                        0, 0, 0,
                                        dipCh / 2, ch);
        }
        if ( vouNoType > 0 )
            panel[i++] = createVouNoPanel(ch * 2, vouNoType > 1);
        if ( sACode != null || sExpl !=  null )
            panel[i++] = cteateACodeExplPanel(sACode, sExpl, 0, 0, ch, dipCh);

        JPanel  tmpPnl = new JPanel( new GridBagLayout());
        initGBC();
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        for (i = 0; i < n; i++) {
            gbc.gridy = i;
            // Same edge rule as the check box panel: outer inset t only on the first and last
            // rows, dipCh between rows.
            gbc.insets = new Insets(i != 0 ? dipCh : t, side, i != n - 1 ? 0 : t, side);
            tmpPnl.add(panel[i], gbc);
        }

        return tmpPnl;
    }


    void setYearMonthYearBgnPanel(boolean showKeptBCode, String title)
    {

        JPanel  tmpPanel;
        setLayout(new GridBagLayout());

        // With the branch shown, the date row comes from createVoucherPanel with date style 3;
        // otherwise a bare date panel with the same style is built.
        if ( showKeptBCode )
            tmpPanel = createVoucherPanel(true, false, 0, 3, null, null,
                                            0, 0, 4, 10);
        else {
            tfYearMonthDay = new JTextFieldA[6];

            tmpPanel = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0,
                                        0, 0, 0,
                                        0, 4);
        }
        initGBC();
        gbc.insets = new Insets(20, 40, 0, 40);
        add(tmpPanel, gbc);

        tmpPanel = createYearBgnPanel(title);
        initGBC();
        gbc.gridy = 1;
        gbc.insets = new Insets(10, 40, 10, 40);
        add(tmpPanel, gbc);
    }



    /**
     * Left column: year-month range, the query code list spanning three rows beside the sort list,
     * the multi-column choice and the options. Right column: print format, column content and more
     * options. OK, Cancel and parameter buttons go along the bottom.
     */
    void setMultiColLdgPrint() throws SQLException
    {
        JPanel      tmpLeft = createYearMonth2Panel(2, 2, 2),
                    tmpRight = null;
        tmpLeft.setBorder(BorderFactory.createTitledBorder("年月"));

        JScrollPane tmpScrollPane = createCodePanel(null, 3, null,
                                                -6, 5, "   查询项              条件");
        JScrollPane tmpScrollPane1 = createCodeSortListPanel("排序");

        JPanel      tmpPanel =  createMultiLdgByPanel(-6, "按什么分栏？", 1);
        JPanel      tmpPanel1 = createDlgOptionPanel(136, null, -4);

        tmpPanel1.setBorder(BorderFactory.createEtchedBorder());

        JPanel pnl = new JPanel(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        pnl.add(tmpLeft, gbc);
        gbc.gridwidth = 1;
        gbc.gridheight = 3;
        gbc.gridy = 1;
        pnl.add(tmpScrollPane, gbc);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        pnl.add(tmpScrollPane1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        pnl.add(tmpPanel, gbc);
        gbc.gridy = 3;
        pnl.add(tmpPanel1, gbc);

        tmpLeft = pnl;

        tmpPanel = createPrintFormatSelectionPanel("多栏", "打印格式");
        tmpPanel1 = createSetMultiColLdgPanel(2, 2, "分栏内容设定");
        JPanel tmpPanel2 = createDlgOptionPanel(32, null,  0);
        tmpPanel2.setBorder(BorderFactory.createEtchedBorder());

        pnl = new JPanel(new GridBagLayout());
        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        pnl.add( tmpPanel, gbc);
        gbc.gridy = 1;
        pnl.add( tmpPanel1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        pnl.add( tmpPanel2, gbc);

        tmpRight = pnl;

        tmpPanel = createHOkCancelParmPanel(8);

        setLayout(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10, 10, 0, 0);
        add(tmpLeft, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(10, 0, 0, 10);
        add(tmpRight, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.insets = new Insets(10, 0, 10, 0);
        add(tmpPanel, gbc);
    }


    void set3ColLdgPrintPanel() throws SQLException
    {
        JPanel      tmpLeft = createYearMonth2Panel(2, 2, 2),
                    tmpRight = null;
        tmpLeft.setBorder(BorderFactory.createTitledBorder("年月"));

        JScrollPane tmpScrollPane = createCodePanel(null, 3, "a",
                                                -6, 5, "   查询项              条件");
        JScrollPane tmpScrollPane1 = createCodeSortListPanel("排序");

        JPanel      tmpPanel = createLdgTypePanel(-6, "帐本类");

        JPanel pnl = new JPanel(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.gridwidth = 2;
        pnl.add(tmpLeft, gbc);
        gbc.gridwidth = 1;
        gbc.gridheight = 2;
        gbc.gridy = 1;
        pnl.add(tmpScrollPane, gbc);
        gbc.gridheight = 1;
        gbc.gridx = 1;
        gbc.weighty = 1.0;
        pnl.add(tmpScrollPane1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        pnl.add(tmpPanel, gbc);

        tmpLeft = pnl;

        tmpPanel = createOkCancelParmPanel(2);

        // These buttons exist only after createOkCancelParmPanel, so they must be sized after that
        // call.
        loadParameterButton.setPreferredSize(dimParmButton);
        saveParameterButton.setPreferredSize(dimParmButton);

        JPanel tmpPanel1 = createPrintFormatSelectionPanel(null, "打印格式");
        JPanel tmpPanel2 = createDlgOptionPanel(232, "选项", -6);

        JPanel tmpPanel3 = createTheDatePanel(4,  null);
        tmpPanel3.setBorder(BorderFactory.createEtchedBorder());

        tmpRight = new JPanel(new GridBagLayout());
        initGBC();
        tmpRight.add( tmpPanel, gbc);
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridy = 1;
        tmpRight.add( tmpPanel1, gbc);
        gbc.weighty = 0.0;
        gbc.gridy = 2;
        tmpRight.add( tmpPanel2, gbc);
        gbc.gridy = 3;
        tmpRight.add( tmpPanel3, gbc);

        setLayout(new GridBagLayout());

        initGBC();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 1.0;
        gbc.insets = new Insets(10, 10, 10, 0);
        add(tmpLeft, gbc);
        gbc.gridx = 1;
        gbc.insets = new Insets(20, 4, 12, 10);
        add(tmpRight, gbc);
    }


    void setPlanDataPanel() throws SQLException
    {
        tfYearMonthDay = new JTextFieldA[6];

        JPanel tmpPnl = createDatePanel(null, tfYearMonthDay, 3, ErpPubl.ymd, 0,
                                        10, 4, 0,
                                        0, 4);
        tmpPnl.setBorder(BorderFactory.createTitledBorder("年月"));

        JScrollPane tmpScrollPane = createCodePanel(null, 3, "a",
                                                -6, 5, "   查询项              条件");

        JPanel pnl2 =  createOkCancelParmPanel(8);

        setLayout(new GridBagLayout());

        initGBC();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(20, 20, 0, 4);
        add(tmpPnl, gbc);

        gbc.weighty = 1.0;
        gbc.gridy = 1;
        gbc.insets = new Insets(0, 20, 20, 4);
        add(tmpScrollPane, gbc);

        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridheight = 2;
        gbc.insets = new Insets(0, 0, 80, 20);
        add(pnl2, gbc);
    }
}
