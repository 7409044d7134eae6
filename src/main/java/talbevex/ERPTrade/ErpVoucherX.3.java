package talbevex.ERPTrade;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetView;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.BorderLayout;
import java.awt.Component;
import java.math.BigDecimal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.JButton;

import melrarix.awt.DialogPanel;
import melrarix.awt.SelectCodeDialog;
import melrarix.table.CodeNameMap;
import melrarix.table.GridTable;
import melrarix.table.RecordTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.AidInputer;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Utilities;

import talbevex.finance.erpa.ErpConfig;
import talbevex.finance.erpa.ErpPubl;
import talbevex.finance.erpa.ErpRowFilter;
import talbevex.finance.erpa.ErpSetUnCheckLdg;
import talbevex.finance.erpdata.Erpdata;

public class ErpVoucherX {

public static class IVoucherGridTable extends GridTable {
  int opCode;
  TableDataSet vouFldDataSet;

  public HVoucher hTable1;

  private Variant variant = new Variant();
  DataSet acodeDataSet;

  Object[][] rNotNullFld;
  Object[][] rCopyDef;
  Object[][] rExplFormat; // 摘要自动生成规则
  String bcodeSet;
  String selCheckedBookACode;
  String selUncheckedBookACode;
  int year, month;
  private Tac extTac = null;
  public String idName = JDBC.currentDatabaseType != 4 ? "id" : "ROWID";

  private boolean doAidInputOnPostPendingValue = true;

  protected boolean bPromptInfo;

  final String[][] cashAutoSplitRule = loadCashAutoSplitRule();
  final String[] cashCodes = loadCahsCodes();

  // 把当前数据集和凭证类型写入Tac的全局变量
  private void setExtTacGlobal() {
    if (extTac != null) {
      extTac.setGlobalValue("dataSet", dataSet);
      extTac.setGlobalValue("vouType", new Integer(hTable1.curVType));
    }
  }

  private static String unionMessage(String s1, String s2) {
    if (s1 != null && s2 != null)
      return s1 + "\r\n" + s2;
    return s1 != null ? s1 : s2;
  }

  protected String _getRowErrorText() {
    return _getRowErrorText(null);
  }

  // msgs[0] 收集不阻止保存的提示信息
  protected String _getRowErrorText(String[] msgs) {
    try {
      String acode = dataSet.getString("acode");

      if (acode.trim().equals(""))
        return "科目输入为空！";
      dataSet.getVariant("vdc", variant);
      int vdc = variant.getAsInt();
      if (vdc != 1 && vdc != -1)
        return "发生额未输入！";
      int acodeProperty = 0;
      int blevl = 0;
      if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
        acodeDataSet.getVariant("vdclimit", variant);
        int vdclimit = variant.getAsInt();
        acodeDataSet.getVariant("property", variant);
        acodeProperty = variant.getAsInt();
        acodeDataSet.getVariant("blevl", variant);
        blevl = variant.getAsInt();
        if ((vdclimit == 1 || vdclimit == -1) && vdclimit != vdc) {
          return "科目发生方向输入错误，\n本科目应发生在" + (vdclimit == 1 ? "借方！" : "贷方！");
        }
      }
      // A positive blevl on the account means a department/person code is required.
      if (blevl > 0) {
        String bcode = dataSet.getString("bcode");
        if (bcode.trim().length() <= 0)
          return "部门人员输入为空！";
      }
      int rmbForce =  ErpConfig.getForceCheckRmbEqFcy();
      if (rmbForce > 0 && !checkEqualRFU("rmb")) {
        // Mode 1 means soft: the mismatch is asked about when prompting, or collected into msgs[0]
        // when not; any other positive mode is a hard error that blocks the row.
        if (rmbForce != 1) {
          return ErpPubl.captionBalanceField[0] + "<>外币*汇率！";
        }
        else if (bPromptInfo) {
          String rmbPrompt = "当前分录：" +  ErpPubl.captionBalanceField[0]
                  + "<>外币*汇率，忽略该错误？";
          // A non-zero answer (anything but the first button) rejects the row with an empty error
          // text, so the row still fails but no message is added; only a zero answer lets checking
          // continue.
          if (Message.showQuestionDialog("确认", rmbPrompt) != 0)
            return "";
        }
        else if (msgs != null)
          msgs[0] = unionMessage(msgs[0],ErpPubl.captionBalanceField[0] +"<>外币*汇率");
      }
      int usdForce = ErpConfig.getForceCheckUsdEqFcy();
      if (usdForce > 0 && !checkEqualRFU("usd")) {
        if (usdForce != 1) {
          return "美元<>外币*汇率！";
        }
        else if (bPromptInfo) {
          String usdPrompt = "当前分录：美元<>外币*汇率，忽略该错误？";
          // As with the RMB check, declining returns an empty error text and the row is rejected.
          if (Message.showQuestionDialog("确认", usdPrompt) != 0)
            return "";
        }
        else if (msgs != null)
          msgs[0] = unionMessage(msgs[0], "美元<>外币*汇率");
      }
      String[] checkResult = ErpSetUnCheckLdg.vouErrCheck(vouFldDataSet, dataSet, acode, acodeProperty, vdc, - 1,
                                                          hTable1.iDlgTable.vtype_bcode);
      if (checkResult[0] != null)
        return checkResult[0];
      String notNullErr = ErpSetUnCheckLdg.vouCheckNotNullField(rNotNullFld, dataSet, acode, vdc, -1,
                                                               hTable1.iDlgTable.vtype_bcode);
      if (notNullErr != null)
        return notNullErr;

      int otherOption = ErpConfig.getOtherOption();
      // Bit 0x80 makes the plan check blocking, so its prompt is returned as the error; bit 0x40
      // further down only runs it for its prompt and ignores the result.
      if ((otherOption & 0x80) != 0) {
        String planPrompt = getPlanPrompt(bPromptInfo, otherOption);
        if (planPrompt != null)
          return planPrompt;
      }

      // The script sees this row through the dataSet and vouType globals; errMsg and promptMsg are
      // cleared first so values left by an earlier row are not read back.
      if (extTac != null) {
        extTac.setGlobalValue("eventName", "getRowErrorText");
        setExtTacGlobal();
        extTac.setGlobalValue("errMsg", "");
        extTac.setGlobalValue("promptMsg", "");
        extTac.execute();
        String errMsg = (String)extTac.getGlobalValue("errMsg");
        if (errMsg != null && errMsg.length() > 0) {
          return errMsg;
        }
        if (bPromptInfo) {
          String promptMsg = (String)extTac.getGlobalValue("promptMsg");
          if (promptMsg != null && promptMsg.length() > 0) {
            if (checkResult[1] != null) {
              String prevPrompt = checkResult[1];
              checkResult[1] = prevPrompt + promptMsg;
            }
            else
              checkResult[1] = promptMsg;
          }
        }
      }
      if (bPromptInfo && (ErpConfig.getOtherOption() & 2) != 0) {
        String icode = dataSet.getString("icode");
        if (!icodeInRange(icode, dataSet.getString("bcode"))) {
          if (checkResult[1] != null) {
            String prevPrompt = checkResult[1];
            checkResult[1] = prevPrompt + "发票号[" + icode + "]不在所设定的范围中！\n";
          }
          else
            checkResult[1] = "发票号[" + icode + "]不在所设定的范围中！\n";
        }
      }
      if (bPromptInfo && checkResult[1] != null)
        Message.showInformationDialog("提示", checkResult[1]);
      if (msgs != null)
        msgs[0] = unionMessage(msgs[0], checkResult[1]);
      // Runs last so any plan prompt comes after the row has passed every blocking check.
      if ((otherOption & 0x40) != 0) {
        getPlanPrompt(bPromptInfo, otherOption);
      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }

    return null;
  }

  /**
   * Checks every row with dialogs suppressed so soft problems are collected instead of asked
   * about, e.g. "第3条分录:..." for row index 2; prompting flag and current row are restored
   * afterwards.
   */
  public String getErrorTextForAllRows() {
    boolean savedPromptInfo = bPromptInfo;
    bPromptInfo = false;
    int savedRow = -1;
    try {
      savedRow = dataSet.getRow();
    }
    catch (Exception e) {
    }
    String allErrors = null;
    try {
      for (int row = 0; row < dataSet.getRowCount(); row++) {
        dataSet.goToRow(row);
        String[] rowMsgs = new String[1];
        String rowText = _getRowErrorText(rowMsgs);
        // Hard errors and soft notes of a row are joined so both are reported.
        rowText = unionMessage(rowText, rowMsgs[0]);
        if (rowText != null) {
          rowText = "第" + (row + 1) + "条分录:" + rowText;
          if (allErrors == null)
            allErrors = rowText;
          else
            allErrors += "\r\n" + rowText;
        }
      }
      return allErrors;
    }
    catch (Exception e) {
    }
    finally {
      bPromptInfo = savedPromptInfo;
      if (savedRow >= 0) {
        try {
          dataSet.goToRow(savedRow);
        }
        catch (Exception e) {
        }
      }
    }
    return allErrors;
  }

  /**
   * Each rule is split from vfcodes at the first ';' into two parts, e.g. "1001;1002" gives "1001"
   * and "1002"; without a ';' at position 1 or later both parts stay null.
   */
  private static String[][] loadCashAutoSplitRule() {
    try {
      Object[][] rows = JDBC.sqlSelect3("select vford,vfcodes,vfflds from vouacodefld where vftype=2 order by vford");
      if (rows == null || rows.length == 0)
        return null;
      String[][] rules = new String[rows.length][3];
      for (int i = 0; i < rows.length; i++) {
        // Rows with a non-string codes or fields column keep an all-null rule entry so indexes
        // still match vford order.
        if (rows[i][1] instanceof String && rows[i][2] instanceof String) {
          String codes = (String)rows[i][1];
          int semi = codes.indexOf(';');
          if (semi > 0) {
            rules[i][0] = codes.substring(0, semi);
            rules[i][1] = codes.substring(semi + 1);
          }
          rules[i][2] = (String)rows[i][2];
        }
      }
      return rules;
    }
    catch (Exception e) {
      Message.out.println(e);
    }
    return null;
  }

  private static String[] loadCahsCodes() {
    // property 对 16384 取模后 >= 8192 的为现金类科目
    try {
      Object[][] rows = JDBC.sqlSelect3("select acode from acode where " +
                                        JDBC.sqlModFunction("property", 16384) + ">=" +
                                        8192);

      // Returns null rather than an empty array when no cash account exists or the query fails.
      if (rows == null || rows.length == 0)
        return null;
      String[] codes = new String[rows.length];
      for (int i = 0; i < rows.length; i++) {
        codes[i] = (String)rows[i][0];
      }
      return codes;
    }
    catch (Exception e) {
      Message.out.println(e);
    }
    return null;
  }

  /**
   * Code 0 is the full voucher-entry mode; only then are the split menu, copy rules, the event
   * script, plan data and summary formats loaded.
   */
  public IVoucherGridTable(int code, TableDataSet tabledataset, int year, int month) {
    addPopupMenuItem("复制分录", "invoke copyRow1");
    addPopupMenuItem("粘贴分录", "invoke pasteRow1");
    opCode = code;
    vouFldDataSet = tabledataset;
    this.year = year;
    this.month = month;
    acodeDataSet = ErpPubl.getSharedTblDataSet('a');
    setCopyAllRecord(true);
    try {
      rNotNullFld = getNotNullFlds();
      if (code == 0) {

        selCheckedBookACode = ErpPubl.getAppOptionAsText(2202, 7);
        selUncheckedBookACode = ErpPubl.getAppOptionAsText(2202, 8);
        addPopupMenuItem("自动拆分现金", "autosplitcash");
        bcodeSet = ErpPubl.bcodeSet;
        rCopyDef = JDBC.sqlSelect3("select vfcodes,vffactor from vouacodefld where vftype=0");

        try {
          String defContent = Erpdata.getDefContent(null, 0, 0, "凭证制单事件");
          if (defContent != null) {
            extTac = new Tac(null);
            extTac.addDefaultGlobalVar("eventName", null); // 事件名,后面根据不同的事件取不同的值
            extTac.addDefaultGlobalVar("year", year);
            extTac.addDefaultGlobalVar("month", month);
            extTac.addDefaultGlobalVar("vouType", 0); // 需要随后根据记录的不同而设置不同的值
            extTac.addDefaultGlobalVar("table", this);
            extTac.addDefaultGlobalVar("dataSet", dataSet);
            // A script that fails to parse is dropped so no event handler runs later; a parsed one
            // is executed once at once for its setup code.
            if (!extTac.yaccParse(defContent)) {
              extTac = null; // 分析不成功，不再使用Tac
            }
            else
              extTac.execute();
          }

        }
        catch (Exception e) {
          e.printStackTrace(Message.out);
        }
        loadPlanDataSet(year, month);
        String sqlExpl = "select vfcodes,vfflds from vouacodefld where vftype=2 order by vford";
        rExplFormat = JDBC.sqlSelect3(sqlExpl);

      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }

  }
}

private static class IVoucherDialogPanel extends DialogPanel implements AidInputer {
  IVoucherRecordTable table;
  IVoucherGridTable iVoucher;
  private Variant variant = new Variant();
  boolean bBookMode = false;

  public String doAidInput(Component component, String aidText, int aidMode) {
    String acode = null;
    int vdc = 0;
    DataSet rowData = null;
    try {
      rowData = iVoucher.getDataSet();
      acode = rowData.getString("acode");
      if (acode == null || acode.trim().equals(""))
        return null;
      if (bBookMode) {
        TableColumn bookQtyColumn = table.getColumn("qty");
        ErpPubl.setScale(bookQtyColumn, "qty", acode);
      }
      iVoucher.setGCodeSelFilter(acode);
      // Mode 1 balances the voucher: the row amount is set to whatever makes debit and credit
      // totals equal, and the dialog opens only if that changed the row.
      if (aidMode == 1) {
        if ((table.getRwFlags()&1)!=0)
          return null;
        iVoucher.postPendingValue();
        iVoucher.stopEdit();
        rowData.getVariant("rmb", variant);
        BigDecimal rmbAmount = variant.getAsBigDecimal().setScale(2,BigDecimal.ROUND_HALF_UP);
        rowData.getVariant("vdc", variant);
        vdc = variant.getAsInt();
        Object debitBottom = iVoucher.debitColumn.getBottomValue(0);
        Object creditBottom = iVoucher.creditColumn.getBottomValue(0);

        BigDecimal balance = debitBottom != null ? (BigDecimal)debitBottom : table.zeroBigDecimal;
        if (creditBottom != null)
          balance = balance.subtract( (BigDecimal)creditBottom);

        // The row's own amount is first taken back out of the totals, e.g. debit 500, credit 300,
        // this row credit 200 gives 500-300+200 = 400 before the sign is fixed.
        balance = (balance.add(vdc != 1 ? rmbAmount : rmbAmount.negate())).setScale(2,BigDecimal.ROUND_HALF_UP);
        // With no direction yet, the sign of the remaining balance chooses it: a debit surplus
        // needs a credit row, a credit surplus a debit row.
        if (vdc != 1 && vdc != -1) {
          int signum = balance.signum();
          if (signum > 0) {
            vdc = -1;
          }
          else if (signum < 0)
            vdc = 1;
        }
        boolean changed = false;
        // A debit row must cover a credit surplus, so the amount is negated into a positive
        // figure.
        if (vdc == 1)
          balance = balance.negate();
        if ( rmbAmount.compareTo(balance)!=0) {
          rowData.setBigDecimal("rmb", balance);
          Utilities.setIntToVariant(vdc, variant, iVoucher.vdcColumn.getDataType());
          rowData.setVariant("vdc", variant);
          changed = true;
        }
        if (!changed)
          return null;
      }
      else if (aidMode == 2) {
        rowData.getVariant("vdc", variant);
        vdc = variant.getAsInt();
      }
      else {
        rowData.getVariant("vdc", variant);
        int vdcCur = variant.getAsInt();
        vdc = iVoucher.getSelectedColumn().cellId.equals("rmbdebit") ? 1 : -1;
        // The dialog opens only when the row has no direction yet or the clicked column agrees
        // with it.
        if (vdcCur == 0 || vdcCur == vdc) {
        }
        else
          return null;
      }
      // No extra cells for this account and direction means there is nothing to ask for.
      if (table.relayoutCells(acode, vdc) <= 0)
        return null;
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
      return null;
    }
    if (this.dialogParent == null) // 防止下面的okButton 为空
      this.createDialogParent(component, null, new JButton[] {okButton});
    iVoucher.postPendingValue();
    iVoucher.stopEdit();
    try {

      table.setNeighbourComponent(okButton, 3);
      table.toFirstColSelected();
      if ((table.getRwFlags()&1)==0) {
        if ( (ErpConfig.getVouOption1() & 0x8) != 0) { // 默认使用制单日期
          TableColumn odateColumn = table.getColumn("odate");
          if ( (odateColumn.options & 1) == 0)
            table.setOdateAsVdate();
        }
        Enumeration enumeration = table.extraAidColumn.elements();
        while (enumeration.hasMoreElements()) {
          TableColumn aidColumn = (TableColumn)enumeration.nextElement();
          if ( (aidColumn.options & 1) == 0) {
            if (rowData.isNull(aidColumn.cellId)) {
              SelectCodeDialog selectDialog = (SelectCodeDialog)aidColumn.getAidInputer();
              if (selectDialog != null) {
                DataSet selDataset = selectDialog.getDataset();
                if (selDataset != null) {
                  // Without step style the first code is taken; with it the longest code that
                  // extends every earlier one is kept, e.g. "01", "0102", "010203" gives "010203".
                  boolean stepFlag = (selectDialog.getStepStyle(0) & 4) != 0;
                  if (!stepFlag) {
                    selDataset.first();
                    if (selDataset.inBounds())
                      rowData.setString(aidColumn.cellId, selDataset.getString("explcode"));
                    continue;
                  }
                  String commonPrefix = "";
                  selDataset.first();
                  while (selDataset.inBounds()) {
                    String explCode = selDataset.getString("explcode");
                    int prefixLen = commonPrefix.length();
                    if (prefixLen < explCode.length() &&
                        explCode.substring(0, prefixLen).equals(commonPrefix)) {
                      commonPrefix = explCode;
                      selDataset.next();
                    }
                    else
                      break;
                  }
                  if (commonPrefix.length() > 0)
                    rowData.setString(aidColumn.cellId, commonPrefix);
                }
              }
            }
          }
        }
      }
      // Cleared before the dialog so only edits made in it trigger rebuilding the summary text.
      table.cellModified = false; // 在doShowDialog之前
      doShowDialog("凭证分录:" + acode, table);
      table.postPendingValue();
      rowData.getVariant("rmb", variant);
      if (!variant.isNull()) {
        rowData.getVariant("vdc", variant);
        // A row given an amount in the dialog but still without direction gets the direction
        // chosen above.
        if (variant.getAsInt() == 0) {
          Utilities.setIntToVariant(vdc, variant, iVoucher.vdcColumn.getDataType());
          rowData.setVariant("vdc", variant);
        }
      }
      if (table.cellModified) {
        iVoucher.setExplByFormat(vdc);
        iVoucher.infoPane.addText();
      }
      iVoucher.requestFocus();
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    return null;
  }

  protected boolean onOkExit() {
    if (!table.postPendingValue())
      return false;
    table.stopEdit();
    boolean ok = super.onOkExit();
    if (ok) {
      // The parent class check is used here, not the voucher rule check that getRowErrorText
      // forwards to.
      String errText = table.getSuperRowErrorText();
      if (errText != null) {
        Message.showErrorDialog("错误", errText);
        table.requestFocus();
        getRootPane().setDefaultButton(null); // clear default button
        ok = false;
      }
    }
    return ok;
  }

  IVoucherDialogPanel(IVoucherRecordTable iVoucherRecordTable, IVoucherGridTable iVoucherGridTable) {
    this.setLayout(new BorderLayout());
    this.iVoucher = iVoucherGridTable;
    table = iVoucherRecordTable;
    add(iVoucherRecordTable, BorderLayout.CENTER);
    defaultExitButton = -1;
    bBookMode = ErpPubl.getAppOptionAsText(2202, 1) != null;
  }
}

public static class IVoucherRecordTable extends RecordTable
    implements SelectCodeDialog.SelectFilter {
  CodeNameMap acodeNameMap;
  int opCode;
  TableDataSet vouFldDataSet;
  DataSetView bcodeDataSetView;
  ErpRowFilter bcodeRowFilter;
  Hashtable explHash;
  DataSet acodeDataSet;
  Hashtable exrateHash;
  public HVoucher hTable1;
  private Variant variant = new Variant();
  BigDecimal zeroBigDecimal = new BigDecimal(0.0);
  TableColumn xcodeColumn;
  public int year, month;
  Tac extTac = null;
  boolean cellModified;

  public Vector extraAidColumn = new Vector();

  public boolean accept(SelectCodeDialog selectcodedialog) {
    try {
      DataSet selDataset = selectcodedialog.getDataset();
      if (selDataset == null)
        return true;
      String codeFld = selectcodedialog.getCodeFldName();
      String codeValue = selDataset.getString(codeFld);
      // A script result of Boolean false hides the code; any other result, or an exception, keeps
      // it.
      Object result = extTac.callProc("onSelectCode", new Object[] {codeFld,codeValue, dataSet,
                             selDataset, this});
      if (result instanceof Boolean && !((Boolean)result).booleanValue())
        return false;
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }
    return true;
  }

  // 调用父类的行错误检查
  protected String getSuperRowErrorText() {
    return super.getRowErrorText();
  }

  /**
   * Forwards to the voucher rules with prompting off, so no dialog opens while the grid checks a
   * row.
   */
  protected String getRowErrorText() {
    hTable1.iVoucher.bPromptInfo = false;
    return hTable1.iVoucher._getRowErrorText();
  }

}


} // ErpVoucherX
