package talbevex.finance.erpa;
import java.awt.event.ActionEvent;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JDragableCheckList;
import melrarix.awt.JTextFieldA;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;
import melrarix.util.ValueText;

/**
 * Query dialog base panel: checks the entered values in isOkExit, then onOkExit copies every field
 * that is present into the static ErpPubl settings. Any field may be null, and null fields leave
 * their ErpPubl value unchanged.
 */
public class ErpDialogPanel extends DialogPanel {
    // 其它窗体组件
    public JTextFieldA[] tfYearMonthDay;    // 组建1 （年、月、日）

    // 单选按钮组
    ButtonGroup grpDCOption;         // 借贷
    ButtonGroup grpPlanOption;       // 预算
    ButtonGroup grpVouCheckOption;   // 凭证检查
    ButtonGroup grpLdgType;          // 分户帐类别
    ButtonGroup grpMultiLdgBy;       // 多栏分户帐对象
    public static String multiLdgByHeads;  // 多栏分户帐对象头字符
    ButtonGroup grpAndOr;            // 查询条件类型

    JComboBox cbKeptBCode;           // 记帐单位代码
    public JComboBox cbVouType;              // 凭证类别(如：收款,付款,等等)
    public JComboBox cbAgeRate;              // 帐龄阶段设置

    JTextField tfVouNo1, tfVouNo2;   // 收付款单起止号码
    JTextField tfTextFind;           // 文本查询条件

    JTextField tfExpl;         // 摘要条件
    JTextFieldA tfACode, tfGCode;
    JCheckBox[] ckCurVal;      // 金额项目复选框

    public JCheckBox[] ckCode;         // 核算项目复选框
    public JTextFieldA[] tfCode; // 核算项目编码
    public JComboBox[] cbCodeLevl;      // 核算项目级次

    JCheckBox[] ckCodeByLevl;  // 非完整表按级次复选框

    public JDragableCheckList lbSort; // 排序字段
    JDragableCheckList lbQMFlds;   // 主科目类型查询字段
    JDragableCheckList lbVoucherSortFlds;  // 单据排序字段

    Vector grpBlcCon;            // 表内平衡
    Vector vcYearInit;           // 凭证选项
    JCheckBox[] ckDlgOption;   // 凭证检查选择框
    Vector vtCSBlcCon;           // 往来帐表内平衡

    // 按条件集中查询专用窗体组件
    JList lsExp;         // 条件列表框
    JButton addButton, repButton, delButton;  // 添加、替代、删除按钮
    JTextField tfEndDate, tfCSDate;  // 结束日期、往来日期
    JTextField tfOutDay1, tfOutDay2; // 天数筛选范围

    JTextField[] tfVouDate; // 凭证日期
    JList lsPrintFormat; // 打印格式文件列表框

    JTextField tfMultiColLdgExp;    // 多栏分户账查询表达式
    JDragableCheckList lsMultiCol; // 多栏分户账对象
    JButton refreshButton;          // 多栏分户账刷新按钮

    JComboBox cbTableDef;               // 临时表定义选择
    JButton gcodeAttrButton;            // 项目编码附加属性选择

    JComboBox cbAgeCaption; // 账龄分析表名定义

    private int maxAccountMonth;       // 最大月
    protected int minMonth = 0;                  // 最小月

    /* 动作 */
    protected void onActionPerformed(ActionEvent ae) {
        // The base class handles its events first. The branches below only react to this panel's
        // own buttons.
        super.onActionPerformed(ae);
        // 处理本窗口内事件
        if (addButton != null && addButton == ae.getSource()) {
            //1)添加条件
            String[] exp = constructExp();   // 构造一个表达式及其显示字符串
            if (exp == null || exp[0] == null || exp[1] == null) {
                Message.showErrorDialog("\u9519\u8bef", "\u6761\u4ef6\u503c\u8f93\u5165\u9519\u8bef\uff01");
                return;
            }
            ((DefaultListModel) lsExp.getModel()).addElement(new ValueText(exp[0], exp[1]));  // 数据列表加一行
        } else if (repButton != null && repButton == ae.getSource()) {
            //2)替换条件
            String[] exp = constructExp();  // 构造一个表达式及其显示字符串
            if (exp == null || exp[0] == null || exp[1] == null) {
                Message.showErrorDialog("\u9519\u8bef", "\u6761\u4ef6\u503c\u8f93\u5165\u9519\u8bef\uff01");
                return;
            }
            int i = lsExp.getSelectedIndex();  // 替换选中行
            // If no row is selected, replace does nothing and the new condition is dropped.
            if (i >= 0 && exp != null)
                ((DefaultListModel) lsExp.getModel()).setElementAt(new ValueText(exp[0], exp[1]), i);
        } else if (delButton != null && delButton == ae.getSource()) {
            //3)删除某条件
            int i = lsExp.getSelectedIndex();  // 删除数据列表的一行
            // If no row is selected, nothing is removed.
            if (i >= 0)
                ((DefaultListModel) lsExp.getModel()).remove(i);
        } else if (refreshButton != null && refreshButton == ae.getSource()) {
            //4)多栏刷新(多栏帐对象显示初始化)
            if (tfMultiColLdgExp == null || lsMultiCol == null) return;
            // A failure while clearing is ignored, so the refresh always starts from an empty
            // list.
            try {
                ((DefaultListModel) lsMultiCol.getModel()).clear();
            } catch (Exception e) {
            }
            String exp = tfMultiColLdgExp.getText();
            if (exp != null && exp.length() > 0) {
                // Turns user wildcards into SQL LIKE wildcards (* to %, ? to _) and doubles single
                // quotes so the text can sit inside a quoted SQL literal.
                exp = exp.replace('*', '%').replace('?', '_').replace("'", "''");
                // Index of the selected radio button. It stays 0 when nothing is selected or the
                // group is null.
                int i = 0;  // 单选按钮
                if (grpMultiLdgBy != null) {
                    Enumeration eb = grpMultiLdgBy.getElements();
                    for (int j = 0; eb.hasMoreElements(); j++) {
                        Object obj = eb.nextElement();
                        if (!(obj instanceof JRadioButton)) continue;
                        if (((JRadioButton) obj).isSelected()) {
                            i = j;
                            break;
                        }
                    }
                    // A selection beyond the head characters falls back to the first head
                    // character.
                    if (i >= multiLdgByHeads.length()) i = 0;
                }
                // The head character prefixes the table and column names. For example, head 'g'
                // queries table gcode for columns gcode and gname.
                char headc = multiLdgByHeads.charAt(i);
                // The per-pattern template passed to filterFormat, with " or " as the separator.
                String dstr = headc + "code like '%0'";
                exp = Utilities.filterFormat(" or ", dstr, null, exp);
                String tableName = headc + "code";
                String sql = "select " + tableName + "," + headc + "name from " + tableName + " where (" + exp + ") order by " + tableName;
                try {
                    Object[][] oobj = JDBC.sqlSelect3((Connection) null, sql);
                    if (oobj != null) {
                        String ename;
                        for (int j = 0; j < oobj.length; j++) {
                            // A null name is shown as empty text. Each item reads "code:name" and
                            // is added already checked.
                            ename = (oobj[j][1] != null) ? oobj[j][1].toString().trim() : "";
                            lsMultiCol.addItem(true
                                    , oobj[j][0].toString() + ":" + ename);
                        }
                    }
                } catch (Exception e) {
                    // On a query failure the list stays empty after the clear above.
                    e.printStackTrace(Message.out);
                    return;
                }
            }
        } else if (gcodeAttrButton != null && gcodeAttrButton == ae.getSource()) {
            //5)项目编码附加属性选择
            askGCodeAttr(0);
        }
    }

    /*  数据检查  */
    protected boolean isValidDate(JTextField tfd, int option) {
        String ss = tfd.getText();
        // Option bit 1 accepts an empty field. Option bit 2 also checks the date against the year
        // and month fields. Option 0 requires a date that parses.
        if ((option & 1) != 0 && ss.length() <= 0) return true;
        Calendar cday = ErpPubl.valueOfCalendar(ss);
        if (cday == null) return false;
        if ((option & 2) != 0) {
            // The year and month texts must be numeric, or parseInt throws NumberFormatException
            // to the caller.
            int y = Integer.parseInt(tfYearMonthDay[0].getText());
            int m = Integer.parseInt(tfYearMonthDay[1].getText());
            if (!ErpPubl.isValidDate(y, m, cday))
                return false;
        }
        return true;
    }

    /**
     * Always returns false, so validation code can write "return showErrorDialog(...)".
     */
    public boolean showErrorDialog(String msg) {
        Message.showErrorDialog("\u9519\u8bef", msg);
        return false;
    }

    // 检查同时核算项目
    private int getCheckedCount() {
        // With no checkboxes the count is 0.
        if (ckCode == null) return 0;
        int count = 0;
        for (int i = 0; i < ckCode.length; i++) {
            if (ckCode[i] != null && ckCode[i].isSelected())
                count++;
        }
        // Extra attributes count only when checkbox 6 is ticked and bit 8 of getOtherOption0 is
        // set.
        if (ckCode[6] == null || !ckCode[6].isSelected()
                || (ErpConfig.getOtherOption0() & 8) == 0) return count;
        if (tfCode != null && tfCode[6] != null
                && ErpGCodeDialogPanel.isGCodeFilterValid(tfCode[6].getText())) {
            // Adds one for each set bit of attrCheck. For example, attrCheck 5 (binary 101) adds
            // 2.
            for (int k = ErpGCodeDialogPanel.attrCheck; k != 0; k /= 2)
                if ((k & 1) != 0)
                    count++;
        }
        return count;
    }

    /**
     * Returns false at the first failed check after showing its message. Returns true only when
     * all checks pass.
     */
    protected boolean isOkExit() {    // 对话框关闭前检查输入
        // 数据库类型3时同时打钩的核算项不能超过16个
        if (JDBC.currentDatabaseType == 3
                && getCheckedCount() > 16)
            return showErrorDialog("\u540c\u65f6\u6253\u52fe\u7684\u6838\u7b97\u9879\u4e0d\u80fd\u8d85\u8fc716\u4e2a\uff01");

        // 检查起始年月
        if (tfYearMonthDay != null) {
            int y, m = 0;
            // 开始月份
            if (tfYearMonthDay[1] != null) {
                try {
                    m = Integer.parseInt(tfYearMonthDay[1].getText());
                } catch (Exception e) {
                    return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
                }
                // The start month must lie within minMonth..maxAccountMonth.
                if (m < minMonth || m > maxAccountMonth)
                    return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
            }
            // 结束月份
            if (tfYearMonthDay[4] != null) {
                try {
                    y = Integer.parseInt(tfYearMonthDay[4].getText());
                    if (y < minMonth || y > maxAccountMonth)
                        return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
                    // Start month after end month is rejected only when a year field is missing.
                    // With both years present, a cross-year range is not compared here.
                    if (tfYearMonthDay[1] != null
                            && (tfYearMonthDay[0] == null || tfYearMonthDay[3] == null)
                            && y < m)
                        return showErrorDialog("\u8d77\u59cb\u6708\u4e0d\u80fd\u5927\u4e8e\u7ec8\u6b62\u6708\uff01");
                } catch (Exception e) {
                    return showErrorDialog("\u6708\u4efd\u8f93\u5165\u9519\u8bef\uff01");
                }
            }
        }

        // 检查科目码及凭证日期
        if (tfACode != null && tfVouDate != null && tfVouDate[2] != null
                && !ErpPubl.isLastLevlCode("acode", tfACode.getText()))
            return showErrorDialog("\u79d1\u76ee\u7801\u8f93\u5165\u9519\u8bef\uff01");
        // The single document date is checked against the year and month when those fields exist.
        // Otherwise the range fields 0 and 1 are checked.
        if (tfYearMonthDay != null && tfYearMonthDay[0] != null
                && tfYearMonthDay[1] != null
                && tfVouDate != null && tfVouDate[2] != null
                && !isValidDate(tfVouDate[2], 2)) {
            return showErrorDialog("\u65e0\u6548\u5236\u5355\u65e5\u671f\uff01");
        } else if (tfVouDate != null && tfVouDate[0] != null
                && tfVouDate[1] != null) {
            if (!isValidDate(tfVouDate[0], 2)
                    || !isValidDate(tfVouDate[1], 2)) {
                return showErrorDialog("\u65e0\u6548\u65e5\u671f\u8303\u56f4\uff01");
            }
        }

        // 检查本日日期
        if (tfVouDate != null && tfVouDate[3] != null) {
            // Today's date is required only for ledger type 4.
            int ldgType = DialogPanel.getValueOfRadioButton(grpLdgType);
            if (ldgType == 4 && !isValidDate(tfVouDate[3], 2))
                return showErrorDialog("\u65e0\u6548\u672c\u65e5\u65e5\u671f\uff01");
        }

        // 检查截止日期
        if (tfEndDate != null && !isValidDate(tfEndDate, 0))
            return showErrorDialog("\u65e0\u6548\u622a\u6b62\u65e5\u671f\uff01");
        // The current-account date may be left empty (option 1). The end date above may not.
        if (tfCSDate != null && !isValidDate(tfCSDate, 1)) {
            return showErrorDialog("\u65e0\u6548\u622a\u6b62\u65e5\u671f\uff01");
        }

        // 检查凭证号/天数范围
        if (tfVouNo1 != null && tfVouNo2 != null
                && (!Utilities.isValidNumber(tfVouNo1.getText(), 0)
                || !Utilities.isValidNumber(tfVouNo2.getText(), 8))
                )
            return showErrorDialog("\u65e0\u6548\u51ed\u8bc1\u53f7\u8303\u56f4\uff01");
        // Both day bounds use the same number rule, 12.
        if (tfOutDay1 != null && tfOutDay2 != null
                && (!Utilities.isValidNumber(tfOutDay1.getText(), 12)
                || !Utilities.isValidNumber(tfOutDay2.getText(), 12))
                )
            return showErrorDialog("\u65e0\u6548\u5929\u6570\u8303\u56f4\uff01");
        return true;
    }

    protected boolean onOkExit() {
        if (!isOkExit()) return false;
        // A condition still in the editor is appended on OK. Only the last list entry is compared,
        // so a repeat of an earlier entry is still added.
        String[] exp = constructExp();    // 构造一个表达式及其显示字符串
        if (exp != null && exp[0] != null && exp[1] != null) {
            Object obj = null;
            try {
                obj = ((DefaultListModel) lsExp.getModel()).lastElement();
            } catch (Exception e) {
            }
            if (obj == null || !exp[0].equals(obj.toString()))  // 比较表达式有无重复
                ((DefaultListModel) lsExp.getModel()).addElement(new ValueText(exp[0], exp[1]));  // 数据列表加一行
        }

        // bcodeSet is reset first so that the keptBCode intersection below starts from the user's
        // set. Running it after that block would discard the intersection.
        ErpPubl.bcodeSet = ErpConfig.curUserBCode;  // 单位组合
        // 年份/日期(year,month,day)
        if (tfYearMonthDay != null)
            DialogPanel.getDateValue(tfYearMonthDay, ErpPubl.ymd);
        if (grpDCOption != null)  // 借贷选择
            ErpPubl.dcOption = DialogPanel.getValueOfRadioButton(grpDCOption);
        if (grpPlanOption != null)  // 预算类型
            ErpPubl.planOption = DialogPanel.getValueOfRadioButton(grpPlanOption);
        if (grpVouCheckOption != null)  // 凭证检查
            ErpPubl.vouCheckOption = DialogPanel.getValueOfRadioButton(grpVouCheckOption);
        if (tfTextFind != null)      // 文本查询条件
            ErpPubl.textFind = tfTextFind.getText();
        if (cbKeptBCode != null) {   // 记帐单位代码,一定要放到单位组合之后
            ErpPubl.keptBCode = DialogPanel.getValueOfComboBoxAsCode(cbKeptBCode);
            ErpPubl.bcodeSet = ErpPubl.getAndStrSet(ErpPubl.bcodeSet, ErpPubl.keptBCode);
        }
        if (cbTableDef != null)       // 临时表定义
            ErpPubl.tableName = DialogPanel.getValueOfComboBoxAsCode(cbTableDef);
        if (tfVouNo1 != null)
            ErpPubl.vouNo1 = ErpPubl.getValueOfTextInt(tfVouNo1);
        if (tfVouNo2 != null)
            ErpPubl.vouNo2 = ErpPubl.getValueOfTextInt(tfVouNo2);
        if (cbVouType != null)
            getValueOfVouType();
        if (cbAgeRate != null)
            ErpPubl.iAgeRate = cbAgeRate.getSelectedIndex();
        if (ckCurVal != null)  // 获取金额项目复选框值
            GetValueOfCurValCheckBox();
        // Bit i mirrors checkbox i. A null checkbox leaves its bit unchanged.
        if (ckCode != null) {  // 获取核算项目复选框值
            for (int i = 0; i < ckCode.length; i++) {
                if (ckCode[i] != null) {
                    if (ckCode[i].isSelected())
                        ErpPubl.codeCheck |= (1 << i);
                    else
                        ErpPubl.codeCheck &= ~(1 << i);
                }
            }
            // Bit 0, the account code, is always set.
            ErpPubl.codeCheck |= 1;  // 科目编码复选框一定打钩
        }
        if (tfCode != null) {  // 核算项目码(摘要码)
            for (int i = 0; i < tfCode.length; i++) {
                if (tfCode[i] != null) {
                    ErpPubl.code[i] = tfCode[i].getText();
                    if (ErpPubl.code[i] != null)
                        ErpPubl.code[i] = ErpPubl.code[i].replace('*', '%').replace('?', '_').trim();
                }
            }
        }
        if (cbCodeLevl != null) {  // 核算项目级次(摘要级次)
            for (int i = 0; i < cbCodeLevl.length; i++) {
                if (cbCodeLevl[i] != null && cbCodeLevl[i].getItemCount() > 0) {
                    Object acl = cbCodeLevl[i].getSelectedItem();
                    if (acl != null && acl instanceof String)
                        ErpPubl.codeLevl[i] = Integer.parseInt(((String) acl).substring(1, 2));
                }
            }
        }
        // The same bit-per-index rule as codeCheck.
        if (ckCodeByLevl != null) {  // 非完整表按级次复选框
            for (int i = 0; i < ckCodeByLevl.length; i++) {
                if (ckCodeByLevl[i] != null) {
                    if (ckCodeByLevl[i].isSelected())
                        ErpPubl.byLevl |= (1 << i);
                    else
                        ErpPubl.byLevl &= ~(1 << i);
                }
            }
        }
        if (lbSort != null)  // 排序字段(code对象,num金额）
            ErpPubl.codeSort = getCodeSortString();
        if (grpBlcCon != null)  // 表内平衡
            ErpPubl.blcCondition = DialogPanel.getValueOfCheckBox(grpBlcCon);
        if (vcYearInit != null) {  // 凭证选项
            ErpPubl.yearInitOption = DialogPanel.getValueOfCheckBox(vcYearInit);
        }
        if (grpAndOr != null)
            ErpPubl.andOr = DialogPanel.getValueOfRadioButton(grpAndOr);
        // The same bit-per-index rule as codeCheck.
        if (ckDlgOption != null) {  // 凭证检查选择框
            for (int i = 0; i < ckDlgOption.length; i++) {
                if (ckDlgOption[i] != null) {
                    if (ckDlgOption[i].isSelected())
                        ErpPubl.dlgOption |= (1 << i);
                    else
                        ErpPubl.dlgOption &= ~(1 << i);
                }
            }
        }
        // The checked fields are kept in list order and joined with commas. With none checked the
        // result is an empty string.
        if (lbVoucherSortFlds != null) {  // 单据排序字段(code对象,num金额）
            ErpPubl.voucherSortFlds = "";
            for (int i = 0; i < lbVoucherSortFlds.getItemCount(); i++) {
                if (lbVoucherSortFlds.isItemChecked(i)) {
                    if (ErpPubl.voucherSortFlds.length() > 0)
                        ErpPubl.voucherSortFlds += ",";
                    ErpPubl.voucherSortFlds +=
                            lbVoucherSortFlds.getItemValue(i).toString();
                }
            }
        }
        if (lbQMFlds != null) {  // 主科目类型查询字段(code对象,num金额）
            ErpPubl.qmFields = "";
            for (int i = 0; i < lbQMFlds.getItemCount(); i++) {
                if (lbQMFlds.isItemChecked(i)) {
                    if (ErpPubl.qmFields.length() > 0)
                        ErpPubl.qmFields += ",";
                    ErpPubl.qmFields +=
                            lbQMFlds.getItemValue(i).toString();
                }
            }
        }
        // Conditions are joined with " or " when andOr is nonzero and with " and " otherwise. The
        // display texts are joined with newlines in the same order.
        if (lsExp != null) {  // 构造自定义条件查询语句列表
            ErpPubl.vouQMExp = "";
            ErpPubl.vouQMDisplays = "";
            // Relies on ErpPubl.andOr already being updated from grpAndOr above.
            String sp = (ErpPubl.andOr != 0) ? " or " : " and ";
            DefaultListModel lsModel = (DefaultListModel) lsExp.getModel();
            for (int i = 0; i < lsModel.size(); i++) {
                Object elm = lsModel.getElementAt(i);
                if (ErpPubl.vouQMExp.length() > 0) {
                    ErpPubl.vouQMExp += sp;
                    ErpPubl.vouQMDisplays += "\n";
                }
                ErpPubl.vouQMExp += (String) ((ValueText) elm).getValue();
                ErpPubl.vouQMDisplays += elm.toString();
            }
        }
        if (tfEndDate != null)  // 截止日期
            ErpPubl.endDate = ErpPubl.valueOfCalendar(tfEndDate.getText());
        if (tfCSDate != null) {  // 往来截止日期
            String str = tfCSDate.getText();
            // Blank input clears csDate instead of parsing it.
            if (str == null || str.trim().length() == 0)
                ErpPubl.csDate = null;
            else
                ErpPubl.csDate = ErpPubl.valueOfCalendar(str);
        }
        if (tfOutDay1 != null) {
            String stype = tfOutDay1.getText();
            if (stype != null) stype = stype.trim();
            // Trimmed blank input is stored as null, not as an empty string.
            if (stype == null || stype.length() == 0)
                ErpPubl.outDay1 = null;
            else
                ErpPubl.outDay1 = stype;
        }
        if (tfOutDay2 != null) {
            String stype = tfOutDay2.getText();
            if (stype != null) stype = stype.trim();
            if (stype == null || stype.length() == 0)
                ErpPubl.outDay2 = null;
            else
                ErpPubl.outDay2 = stype;
        }
        if (vtCSBlcCon != null) {  // 往来帐表内平衡条件
            int bcon = DialogPanel.getValueOfCheckBox(vtCSBlcCon);
            // With three checkboxes the value is replaced outright. Otherwise bit 4 is kept and
            // the checkbox value is added. For example, csBlcCon 6 and bcon 1 give 4 + 1 = 5.
            if (vtCSBlcCon.size() == 3) ErpPubl.csBlcCon = bcon;
            else ErpPubl.csBlcCon = (ErpPubl.csBlcCon & 4) + bcon;
        }
        if (tfVouDate != null) {  // 日期范围
            for (int i = 0; i < tfVouDate.length; i++) {
                if (tfVouDate[i] != null)
                    ErpPubl.vouDate[i] = ErpPubl.valueOfCalendar(tfVouDate[i].getText());
            }
        }
        if (grpLdgType != null)  // 分户帐类别
            ErpPubl.ldgType = DialogPanel.getValueOfRadioButton(grpLdgType);
        // Without a radio group, a multi-column list forces object index 0.
        if (grpMultiLdgBy != null)  // 多栏分户账对象
            ErpPubl.multiLdgBy = DialogPanel.getValueOfRadioButton(grpMultiLdgBy);
        else if (lsMultiCol != null)
            ErpPubl.multiLdgBy = 0;
        if (lsPrintFormat != null) {  // 打印格式文件
            if (lsPrintFormat.getModel().getSize() <= 0) {
                // Returns false without a message. The ErpPubl values set above stay changed.
                return false; // 无打印格式时不能确认
            }
            ErpPubl.printFmt = lsPrintFormat.getSelectedValue().toString();
        }
        if (tfMultiColLdgExp != null) {
            ErpPubl.multiLdgByStr = tfMultiColLdgExp.getText();
        }
        if (lsMultiCol != null) {
            ErpPubl.multiCols = "";
            ErpPubl.multiColSels = "";
            // multiCols (joined with ^) and multiColSels (1/0, joined with commas) are parallel
            // and list every item, checked or not.
            for (int i = 0; i < lsMultiCol.getItemCount(); i++) {
                if (ErpPubl.multiCols.length() > 0)
                    ErpPubl.multiCols += "^";
                ErpPubl.multiCols +=
                        lsMultiCol.getItemText(i);
                if (ErpPubl.multiColSels.length() > 0)
                    ErpPubl.multiColSels += ",";
                ErpPubl.multiColSels +=
                        (lsMultiCol.isItemChecked(i)) ? "1" : "0";

            }
        }
        if (tfACode != null)  // 科目编码
            ErpPubl.acode = tfACode.getText();
        if (tfGCode != null)  // 项目编码
            ErpPubl.gcode = tfGCode.getText();
        if (tfExpl != null)  // 摘要
            ErpPubl.expl = tfExpl.getText();
        if (cbAgeCaption != null) {  // 账龄分析名称
            // Parameter id 115 stores the caption in ageGrpCaptionC. All other ids store it in
            // ageGrpCaptionS.
            if (getParameterId() == 115)
                ErpPubl.ageGrpCaptionC = (String) cbAgeCaption.getSelectedItem();
            else
                ErpPubl.ageGrpCaptionS = (String) cbAgeCaption.getSelectedItem();
        }
        // An empty unit set is stored as null.
        if (ErpPubl.bcodeSet != null && ErpPubl.bcodeSet.equals(""))
            ErpPubl.bcodeSet = null;
        return true;
    }

}
