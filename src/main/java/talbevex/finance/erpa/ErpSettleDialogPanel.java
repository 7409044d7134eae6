/*
 * Shows a settlement dialog that lists open balances from the ivoucher table for one account and
 * writes the rows the user picks into a voucher grid. doSettle builds the panel: createCodePanel
 * derives the grouping columns, the extra columns and the balance fields from bfield and flddef
 * metadata and from the account's property bits. Each refresh runs createSql and loadTableDataSet,
 * which merge debit and credit sums into one row per code combination, and then
 * deleteTableDataSet, which drops zero or wrong-signed rows and fixes totals and rates. On OK,
 * isOkExit and onOkExit settle which rows are marked and at what amounts and rates, and doSettle
 * then copies them into voucher rows and runs a stored script. Call order matters because
 * selectItem, sortColumn, extraColumn, balanceFld and blcTotal are set up once in createCodePanel
 * and are read by every later step.
 */
package talbevex.finance.erpa;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import melrarix.awt.DialogPanel;
import melrarix.awt.JTextFieldA;
import melrarix.awt.ScrollBarPanel;
import melrarix.table.GridTable;
import melrarix.table.TableColumn;
import melrarix.tac.Tac;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.ERPTrade.ErpVoucherX;
import talbevex.finance.erpdata.Erpdata;

/**
 * Dialog state is built in stages: the constructor stores the context, setPanel builds the columns
 * and the grid, and the refresh and OK handlers fill and adjust tableDataSet.
 */
public class ErpSettleDialogPanel extends DialogPanel {
  /**
   * year and month bound the query to year=year and month<=month, and also give the range for
   * loading exchange rates in onOkExit.
   */
  int	year;
  int	month;
  DataSet acodeDataSet;
  /**
   * Direction of the entry being written; deleteTableDataSet combines it with acodeDC to choose
   * which sign of balance is kept, and doSettle writes it into every new voucher row.
   */
  int vdc;
  /**
   * Direction read from the account's "dc" column; it stays 1 if the account is not found. Summed
   * amounts from rows of any other direction are negated in addItem.
   */
  int acodeDC = 1;
  
  /**
   * First code value with any ":" range suffix cut off, used to look up the account and to test
   * which voucher fields are in use.
   */
  String acode;
  /**
   * Initial texts for the code fields, indexed by the field letter's offset from 'a'; index 0
   * holds the account.
   */
  String[] codeVal;
  /**
   * Bit flags from the account's "property" column: bit 8 switches to settling by amount and
   * changes which bfield flag marks grouping columns, and bit 16 makes fcy the checked amount in
   * place of rmb.
   */
  int acodeProperty = 0;

  JButton		refreshButton;
  JTextField	tfCheckedValue;
  JCheckBox		cbUseAvgExrate;

  /**
   * Static so the checkbox choice carries over to the next dialog; when true, onOkExit leaves
   * rates and converted amounts unchanged.
   */
  static boolean useAvgExrate = false;

  /**
   * Stores the grid in both vouTable and vouTableX: createCodePanel reads
   * vouTableX.hTable1.curVType, and the ErpVoucher doSettle overload uses vouTable.
   */
  public ErpSettleDialogPanel(int year, int month, int vdc, String bcodeSet, String[] codeVal, Hashtable exrateHT, ErpVoucher.IVoucherGridTable voucherGridTable) {
    defaultExitButton = -1;
    this.year = year;
    this.month = month;
    this.vdc = vdc;
    this.bcodeSet = bcodeSet;
    this.codeVal = codeVal;
    this.exrateHash = exrateHT;
    vouTable = voucherGridTable;
    vouTableX = voucherGridTable;
    vouDataSet = voucherGridTable.getDataSet();
  }

  /**
   * Sets only vouTableX; vouTable stays null, so this constructor is paired with the ErpVoucherX
   * doSettle overload.
   */
  public ErpSettleDialogPanel(int year, int month, int vdc, String bcodeSet, String[] codeVal, Hashtable exrateHT, ErpVoucherX.IVoucherGridTable voucherGridTable) {
    defaultExitButton = -1;
    this.year = year;
    this.month = month;
    this.vdc = vdc;
    this.bcodeSet = bcodeSet;
    this.codeVal = codeVal;
    this.exrateHash = exrateHT;
    vouTableX = voucherGridTable;
    vouDataSet = voucherGridTable.getDataSet();
  }

  /**
   * Bit 1 of type adds the amount-to-settle field and bit 2 adds the average-rate checkbox;
   * components fill grid columns left to right and the refresh button always comes last. The
   * insets are set after the first component, so only the later components get the left margin.
   */
  JPanel createRefreshPanel(int iMargin, int type) {
    JPanel panel = new JPanel(new GridBagLayout());
    initGBC();

    int nGridX = 0;
    if ((type & 1) != 0) {
      gbc.gridx = nGridX++;
      panel.add(new JLabel("待核销金额"), gbc);
      gbc.insets = new Insets(0, iMargin, 0, 0);
      gbc.gridx = nGridX++;
      tfCheckedValue = new JTextField(10);
      panel.add(tfCheckedValue, gbc);
    }
    if ((type & 2) != 0) {
      gbc.gridx = nGridX++;
      cbUseAvgExrate = new JCheckBox("使用平均汇率", useAvgExrate);
      panel.add(cbUseAvgExrate, gbc);
      gbc.insets = new Insets(0, iMargin, 0, 0);
    }

    refreshButton = new JButton("刷新");
    gbc.gridx = nGridX++;
    panel.add(refreshButton, gbc);

    return panel;
  }

  /**
   * Closes the two datasets if open; doSettle calls this from its finally block, so it also runs
   * after failures.
   */
  void cleanUp() throws DataSetException {
    if (vouFldDataSet != null && vouFldDataSet.isOpen()) {
      vouFldDataSet.close();
    }

    if (tableDataSet != null && tableDataSet.isOpen())
      tableDataSet.close();
  }

  /**
   * Builds the query text and drops the bind values it collects.
   */
  String createSql(boolean noexist) {
    return createSql(noexist, new Vector());
  }

  /**
   * Column order in the select is a contract with loadTableDataSet: group columns, vdc,
   * min(odate), min(vdate), one sum per balance field, then the max() extras. Example: selectItem
   * "acode,ccode", balanceFld {rmb,fcy} and extras "max(qtyunit)" give "select
   * acode,ccode,vdc,min(odate),min(vdate),sum(rmb),sum(fcy),max(qtyunit) from ivoucher ...".
   */
  private String createSql(boolean noexist, Vector params) {
    String s = new StringBuffer("select ").append(selectItem).append(",vdc,min(odate),min(vdate)").toString();
    for (int i=0; i<balanceFld.length; ++i)
      s +=  new StringBuffer(",sum(").append(balanceFld[i]).append(")").toString();
    if (!extraSelectItem.equals(""))
      s += new StringBuffer(",").append(extraSelectItem).toString();
    s +=" from ivoucher";

    if (!noexist) {
      s +=  new StringBuffer(" where year=").append(year).append(" and month<=").append(month).toString();

      if (bcodeSet != null && bcodeSet.length() > 0) {
        String ss  = Utilities.filterFormat(" or ", "bcode like '%0%'", null, bcodeSet);
        s += new StringBuffer(" and (").append(ss).append(")").toString();
      }

      // Index i of tfCode maps to column letter 'a'+i, so tfCode[2] filters ccode. Each
      // comma-separated value becomes one "like ?" placeholder, and its bind value is appended in
      // the same order because loadTableDataSet binds them by position k+1. Example: "C01,C05:C09"
      // gives "(ccode like ? or ccode like ?)" with binds "C01" and "C05".
      for (int i=0; i<tfCode.length; ++i)
        if (tfCode[i] != null) {
          String acode = tfCode[i].getText().trim();
          if (acode.length() > 0) {
            String[] as = Utilities.splitString(acode, ',');
            
            // 有可能为区间
            for (int j=0; j<as.length; ++j) {
              // Only the start of a range "x:y" is kept; pos>0 means a leading ":" is not treated
              // as a range.
              int pos = as[j].indexOf(':');
              if (pos > 0)
                as[j] = as[j].substring(0, pos);
            }
            
            StringBuffer ss = new StringBuffer();
            for (int j=0; j<as.length; ++j) {
              if (j > 0)
                ss.append(" or ");
              ss.append((char)(i+'a')).append("code like ?");
              params.addElement(as[j]);
            }
            s += new StringBuffer(" and (").append(ss.toString()).append(")").toString();
          }
        }
    } else
      s +=  new StringBuffer(" where year=").append(-1).toString();

    // Grouping by the code columns plus vdc yields one row per code combination and direction, and
    // ordering by the same keys puts those rows next to each other, which the merge in
    // loadTableDataSet depends on.
    s += new StringBuffer(" group by ").append(selectItem).append(",vdc")
           .append(" order by ").append(selectItem).append(",vdc").toString();

    if (MainApp.isDebug)
      Message.out.println(s);
    return s;
  }

  /**
   * With isEmptyQuery true, this only clears or opens tableDataSet and sets its sort; otherwise it
   * also runs the query and fills the rows.
   */
  void loadTableDataSet(boolean isEmptyQuery) {
    PreparedStatement stmtTmp = null;
    ResultSet rsTmp = null;

    try {
      // 刷新数据来源表
      if (tableDataSet.isOpen()) {
        tableDataSet.deleteAllRows();
        tableDataSet.post();
      } else {
        tableDataSet.open();
        // The sort key is odate followed by the group columns. It is set only on the first open,
        // because later calls just empty the rows.
        String[] s = new String[sortColumn.length+1];
        s[0] = "odate";
        System.arraycopy(sortColumn, 0, s, 1, sortColumn.length);
        // 因为是初次load，要设置排序
        tableDataSet.setSort(new SortDescriptor(null, s, null, false, false, null));
      }

      if (!isEmptyQuery) {
        // 查询并向数据来源表添加记录
        Vector params = new Vector();
        String sql = createSql(isEmptyQuery, params);
        stmtTmp = JDBC.getDefaultJdbcConnection().prepareStatement(sql);
        for (int k=0; k<params.size(); ++k)
          stmtTmp.setString(k+1, (String)params.elementAt(k));
        rsTmp = stmtTmp.executeQuery();

        // Consecutive result rows whose comma-joined key (for example ",A001,C01") matches the
        // previous one are merged into the same table row; a new key inserts a row and copies in
        // the group values.
        String[] idStr = new String[sortColumn.length];
        String s, idStrTmp="", idStrTmp2="";
        while (rsTmp.next()) {
          int i = 1;

          boolean isNew = false;
          s = "";
          for (int j=0; j<sortColumn.length; ++j) {
            idStr[j] = rsTmp.getString(i++);
            s += "," + idStr[j];
          }

          if (!s.equals(idStrTmp2)) {
            isNew = true;
            tableDataSet.insertRow(false);
            for (int j=0; j<sortColumn.length; ++j)
              tableDataSet.setString(sortColumn[j], idStr[j]);
            idStrTmp2 = s;
          }

          // 添加相应值
          int dc = ((Number)rsTmp.getObject(i++)).intValue();
          if (dc == acodeDC) {
            Object obj = rsTmp.getObject(i++);
            if (obj == null) {
              // odate为null，用vdate
              obj = rsTmp.getObject(i++);
            } else {
              ++i;
            }
            tableDataSet.setTimestamp("odate", (Timestamp)obj);
          } else
            i += 2;
          // Each sum is merged through addItem, so a key with 500 in the account's direction and
          // 200 in the other one ends up at 300.
          for (int j=0; j<balanceFld.length; ++j) {
            Object obj = rsTmp.getObject(i++);
            if (obj != null)
              addItem(balanceFld[j], Type.toBigDecimal((Number)obj, ErpPubl.getScale(balanceFld[j])), dc, isNew);
          }
          // A new row takes the extra value as read; on a merged row the larger of the stored and
          // incoming value is kept, using string order for text columns and numeric order
          // otherwise.
          for (int j=0; j<extraColumn.length; ++j) {
            Object obj = rsTmp.getObject(i++);
            if (obj != null) {
              int dataType = tableDataSet.getColumn(extraColumn[j]).getDataType();
              if (isNew)
                if (dataType == Variant.STRING)
                  tableDataSet.setString(extraColumn[j], (String)obj);
                else
                  Utilities.setNumberToDataSetColumn(tableDataSet, extraColumn[j], (Number)obj);
              else {
                if (dataType == Variant.STRING) {
                  String ss = tableDataSet.getString(extraColumn[j]);
                  String ssObj = (String)obj;
                  tableDataSet.setString(extraColumn[j], (ss != null && ssObj.compareTo(ss)<=0? ss:ssObj));
                } else {
                  BigDecimal bd = tableDataSet.getBigDecimal(extraColumn[j]);
                  BigDecimal bdObj = Type.toBigDecimal((Number)obj);
                  Utilities.setNumberToDataSetColumn(tableDataSet, extraColumn[j], (bd != null && bdObj.compareTo(bd)<=0? bd:bdObj));
                }
              }
            }
          }

          tableDataSet.post();
        } // end of while (rsTmp.next())

        // Filtering and the totals in blcTotal must be complete before the grid's bottom row is
        // set to those totals.
        deleteTableDataSet();

        // 设置列总计
        for (int i=0; i<balanceFld.length; ++i) {
          TableColumn tableColumn = table.getColumn(balanceFld[i]);
          tableColumn.setBottomValue(new Object[]{blcTotal[i]});
        }

        tableDataSet.first();
      }	// end of if (!isEmptyQuery)
    } catch (Exception e) {
      // Errors are only printed, so the table may keep the rows loaded before the failure.
      e.printStackTrace(Message.out);
    } finally {
      try {
        if (rsTmp != null)
          rsTmp.close();
        if (stmtTmp != null)
          stmtTmp.close();
      } catch (Exception ce) {
      }
    }
  }

  /**
   * Decides whether the current row is dropped. With bit 8 it checks rmb or, with bit 16, fcy;
   * otherwise the stock check mode picks qty (0), rmb (1), or both qty and rmb. Normally a row
   * stays only if its value is strictly negative when dcMultiply<=0, or strictly positive
   * otherwise. In full-delete mode only rows whose value(s) are exactly zero go.
   */
  boolean isDelete(int dcMultiply, boolean isFullDelete) throws DataSetException {
    // 0x10 对外币科目
    if ((acodeProperty & 8) != 0) {	// 0x08 支持往来核销
      BigDecimal bd = tableDataSet.getBigDecimal((acodeProperty & 16) == 0 ? "rmb" : "fcy");
      if (!isFullDelete)
        return dcMultiply <= 0 ? bd.compareTo(zeroBigDecimal) >= 0 : bd.compareTo(zeroBigDecimal) <= 0;
      else {
        if (bd.compareTo(zeroBigDecimal) == 0)
          return true;
        return false;
      }
    } else {
      int stockCheckMode = ErpConfig.getStockCheckMode();
      if (stockCheckMode == 0) {
        BigDecimal bd = tableDataSet.getBigDecimal("qty");
        if (!isFullDelete)
          return dcMultiply <= 0 ? bd.compareTo(zeroBigDecimal) >= 0 : bd.compareTo(zeroBigDecimal) <= 0;
        else {
          if (bd.compareTo(zeroBigDecimal) == 0)
            return true;
          return false;
        }
      } else if (stockCheckMode == 1) {
        BigDecimal bd = tableDataSet.getBigDecimal("rmb");
        if (!isFullDelete)
          return dcMultiply <= 0 ? bd.compareTo(zeroBigDecimal) >= 0 : bd.compareTo(zeroBigDecimal) <= 0;
        else {
          if (bd.compareTo(zeroBigDecimal) == 0)
            return true;
          return false;
        }
      } else {
        BigDecimal bd1 = tableDataSet.getBigDecimal("qty");
        BigDecimal bd2 = tableDataSet.getBigDecimal("rmb");
        if (!isFullDelete)
          return (dcMultiply <= 0 ? bd1.compareTo(zeroBigDecimal) >= 0 : bd1.compareTo(zeroBigDecimal) <= 0) &&
            (dcMultiply <= 0 ? bd2.compareTo(zeroBigDecimal) >= 0 : bd2.compareTo(zeroBigDecimal) <= 0);
        else {
          if (bd1.compareTo(zeroBigDecimal) == 0 && bd2.compareTo(zeroBigDecimal) == 0)
            return true;
          return false;
        }
      }
    }
  }

  // 去掉符号不匹配和刚好为零记录
  void deleteTableDataSet() throws DataSetException {
    // Example: vdc 1 and acodeDC 1 give -1, so rows with negative balances are kept and later
    // negated to show as positive.
    int dcMultiply = vdc * acodeDC * -1;

    // 查税率
    DataSet dataSetGoods = null;
    // The tax-rate lookup needs a gcode column; without one the flag is cleared so later rows skip
    // it.
    if (bTaxRated) {
      Column gcodeColumn = null;
      try {
        gcodeColumn = tableDataSet.getColumn("gcode");
      } catch (Exception e) {
      }
      if (gcodeColumn == null)
        bTaxRated = false;
      else
        dataSetGoods = ErpPubl.getSharedTblDataSet('g');
    }

    // Totals are reset on each call so that repeated refreshes do not add up.
    for (int k=0; k<balanceFld.length; ++k)
      blcTotal[k] = zeroBigDecimal;

    // Bit 32 of the other-option word selects the full-delete rule in isDelete.
    boolean isFullDelete = (ErpConfig.getOtherOption0() & 32) != 0;

    int i=0;
    // getRowCount is read on every pass because deleting a row moves the later rows up into index
    // i.
    while (i<tableDataSet.getRowCount()) {
      tableDataSet.goToRow(i);
      if (isDelete(dcMultiply, isFullDelete)) {
        tableDataSet.deleteRow();
        tableDataSet.post();
        // 这里不++i
        continue;
      } else {
        // 按保留的余额重新算汇率
        if (bFcyExrate) {
          BigDecimal fcy = tableDataSet.getBigDecimal("fcy");
          if (fcy.compareTo(zeroBigDecimal) != 0) {
            BigDecimal rmb = tableDataSet.getBigDecimal("rmb");
            tableDataSet.setBigDecimal("rerate", rmb.divide(fcy, ErpPubl.getScale("rerate"), BigDecimal.ROUND_HALF_UP).abs());
            if (bUsdExrate) {
              BigDecimal usd = tableDataSet.getBigDecimal("usd");
              tableDataSet.setBigDecimal("uerate", usd.divide(fcy, ErpPubl.getScale("uerate"), BigDecimal.ROUND_HALF_UP).abs());
            }
          }
        }
        // The unit price is |rmb/qty|; for example 250 over 10 gives 25. The tax rate is copied
        // from the goods table only inside this branch, so it needs both qty and upric columns.
        if (bQtyUpric) {
          BigDecimal qty = tableDataSet.getBigDecimal("qty");
          if (qty.compareTo(zeroBigDecimal) != 0) {
            BigDecimal rmb = tableDataSet.getBigDecimal("rmb");
            // 这里是最终的数量金额，算出来就是单价的新值
            tableDataSet.setBigDecimal("upric", rmb.divide(qty, ErpPubl.getScale("upric"), BigDecimal.ROUND_HALF_UP).abs());
          }

          // 设置税率
          if (bTaxRated)
            if (Utilities.seekDataSet(dataSetGoods, "gcode", tableDataSet.getString("gcode"))) {
              dataSetGoods.getVariant("taxrate", variant);
              tableDataSet.setVariant("taxrate", variant);
            }
        }
      }

      // When dcMultiply is negative, each balance is negated both in the row and in the total, so
      // kept rows show positive; for example -300 becomes 300. Rates computed above use abs and
      // are unaffected.
      for (int k=0; k<balanceFld.length; ++k) {
        tableDataSet.getVariant(balanceFld[k], variant);
        if (!variant.isNull()) {
          BigDecimal bd = variant.getAsBigDecimal();
          if (dcMultiply < 0) {
            tableDataSet.setBigDecimal(balanceFld[k], bd.negate());
            blcTotal[k] = blcTotal[k].add(bd.negate());
          } else
            blcTotal[k] = blcTotal[k].add(bd);
        }
      }
      tableDataSet.post();
      ++i;
    }
  }

  /**
   * Amounts from rows in the other direction are negated before use; a new row takes the value,
   * and an existing row adds it to the stored value, treating null as nothing stored.
   */
  void addItem(String fldName, BigDecimal bd, int dc, boolean isNew) throws DataSetException {
    if (dc != acodeDC)
      bd = bd.negate();
    if (isNew)
	    tableDataSet.setBigDecimal(fldName, bd);
    else {
	    BigDecimal bDecimal = tableDataSet.getBigDecimal(fldName);
      if (bDecimal != null)
        bd = bd.add(bDecimal);
	    tableDataSet.setBigDecimal(fldName, bd);
	  }
  }
  
  /**
   * Accepts at once if any rows are marked. Otherwise a valid amount, rounded to 2 places, is
   * allocated from the top row down while it does not exceed the rmb or fcy total. Example: amount
   * 250 and balances 100, 100, 80 mark all three rows and cut the third to 50. If the checked
   * field is not a balance field the total stays zero, so a positive amount is refused.
   */
  boolean isOkExit() throws DataSetException {
    int[] idx = table.getRowsMarkSelected();
    if (idx != null && idx.length > 0)
      return true;
    if (tfCheckedValue != null) {
      String s = tfCheckedValue.getText();
      if (Utilities.isValidNumber(s, 1)) {
        BigDecimal bdValue = new BigDecimal(s).setScale(2, BigDecimal.ROUND_HALF_UP);
        BigDecimal bdLeft = zeroBigDecimal;
        s = (acodeProperty & 16) == 0 ? "rmb" : "fcy";

        for (int i=0; i<balanceFld.length; ++i)
          if (balanceFld[i].equals(s)) {
            bdLeft = blcTotal[i];
            break;
          }

        // Rows are marked before comparing, so the row that uses up the remainder is also marked;
        // an exact match stops without changing the row.
        if (bdLeft.compareTo(bdValue) >= 0) {
          int k = 0;
          int row = 0;

          for (row=0; row<tableDataSet.getRowCount(); ++row) {
            tableDataSet.goToRow(row);
            table.setRowMarkSelected(row, true);
            BigDecimal bd = tableDataSet.getBigDecimal(s);
            k = bd.compareTo(bdValue);
            if (k > 0) {
              tableDataSet.setBigDecimal(s, bdValue);
              // 外币且使用平均汇率
              if (s.equals("fcy") && cbUseAvgExrate.isSelected()) {
                if (bFcyExrate) {
                  BigDecimal rerate = tableDataSet.getBigDecimal("rerate");
                  tableDataSet.setBigDecimal("rmb", bdValue.multiply(rerate).setScale(2, BigDecimal.ROUND_HALF_UP));
                }

                if (bUsdExrate) {
                  BigDecimal uerate = tableDataSet.getBigDecimal("uerate");
                  tableDataSet.setBigDecimal("usd", bdValue.multiply(uerate).setScale(2, BigDecimal.ROUND_HALF_UP));
                }
              }
              tableDataSet.post();

              break;
            } else if (k == 0)
              break;

            // The remainder for the next row is the amount left minus this row's balance: 150
            // after the first row of 100 in the example above.
            bd = bd.negate().add(bdValue);
            bdValue = bd;
          }
          
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Returns false when nothing is selected or an error occurs. The checkbox state is saved first
   * so the next dialog starts with it.
   */
  protected boolean onOkExit() {
    try {
      if (!isOkExit())
        return false;
    } catch (Exception e) {
      e.printStackTrace(Message.out);
      return false;
    }

    if (cbUseAvgExrate != null)
      useAvgExrate = cbUseAvgExrate.isSelected();

    // Unless average-rate mode is chosen, each marked row is repriced from the rate table. If no
    // table was passed in, rates are loaded from January 1 to the last day of the given month.
    if (bFcyExrate && !useAvgExrate) {
      // 使用平均汇率时不改汇率
      try {
        if (exrateHash == null)
          exrateHash = Erpdata.loadFcyExRate(year, 1, 1, year, month, Utilities.getDaysOfMonth(year, month));

        int[] idx = table.getRowsMarkSelected();
        Column fcodeColumn = null;
        try {
          fcodeColumn = tableDataSet.getColumn("fcode");
        } catch (Exception e) {
        }
        for (int i=0; i<idx.length; ++i) {
          tableDataSet.goToRow(idx[i]);
          // An empty fcode is used when the table has no fcode column.
          setExrateRmbUsd(fcodeColumn != null ? tableDataSet.getString("fcode") : "");
        }
      } catch (Exception e) {
        e.printStackTrace(Message.out);
        return false;
      }
    }
    return true;
  }
  
  /**
   * The hashtable maps fcode to an array whose element 0 is the rmb rate and element 1 the usd
   * rate. A missing entry or a non-numeric element gives a zero rate, so the amount becomes 0. The
   * stored rate is rounded to its scale, but the amount uses the unrounded rate: fcy 50 at 7.1
   * gives rmb 355.00.
   */
  void setExrateRmbUsd(String fcode) throws DataSetException {
    Object[] objects = (Object[])exrateHash.get(fcode);
    if (bFcyExrate) {
      BigDecimal fcy = (BigDecimal)tableDataSet.getBigDecimal("fcy");
      BigDecimal bd = objects == null || !(objects[0] instanceof Number) ? this.zeroBigDecimal : Type.toBigDecimal((Number)objects[0]);
      tableDataSet.setBigDecimal("rerate", bd.setScale(ErpPubl.getScale("rerate"), BigDecimal.ROUND_HALF_UP));
      tableDataSet.setBigDecimal("rmb", fcy.multiply(bd).setScale(2, BigDecimal.ROUND_HALF_UP));
      if (bUsdExrate) {
        bd = objects == null || !(objects[1] instanceof Number) ? this.zeroBigDecimal : Type.toBigDecimal((Number)objects[1]);
        tableDataSet.setBigDecimal("uerate", bd.setScale(ErpPubl.getScale("uerate"), BigDecimal.ROUND_HALF_UP));
        tableDataSet.setBigDecimal("usd", fcy.multiply(bd).setScale(2, BigDecimal.ROUND_HALF_UP));
      }
    }
    tableDataSet.post();
  }
  
  /**
   * Refresh reruns the full query and then clears the grid's changed flag, so reloaded rows are
   * not treated as user edits.
   */
  protected void onActionPerformed(ActionEvent e) {
    super.onActionPerformed(e);
    if (refreshButton == e.getSource()) {
      loadTableDataSet(false);
      table.setDataSetChanged(false);
    }
  }

  /**
   * Returns null, so setPanel fails and no dialog opens, when the account code is blank, bfield
   * returns nothing, or no grouping column qualifies. On success it has set every column list,
   * flag and the grid that later steps use.
   */
  JPanel createCodePanel() throws DataSetException, SQLException {
    acode = codeVal[0];    

    if (acode != null && acode.trim().length() > 0) {
      int pos = acode.indexOf(':');
      if (pos > 0)	// 是区间
        acode = acode.substring(0, pos);

      acodeDataSet = ErpPubl.getSharedTblDataSet('a');
      if (Utilities.seekDataSet(acodeDataSet, "acode", acode)) {
        acodeDataSet.getVariant("property", variant);
        acodeProperty = variant.getAsInt();
        acodeDataSet.getVariant("dc", variant);
        acodeDC = variant.getAsInt();
      }

      vouFldDataSet = new TableDataSet();
      ErpSetUnCheckLdg.getVoucherField(vouFldDataSet);

      tableDataSet = new TableDataSet();
      table = new GridTable();
      table.setLeftFixedColWidth(16);
      table.rowSelectMode = 2;
      table.setFlagSelectedOptions(769);
      table.setBottomFixedRows(1);
      table.setFocusTraversable(false);
      table.setRwFlags(1, true);

      // The "_" in the like pattern matches any single character, so this reads every
      // one-letter-prefixed code field such as acode or bcode, in name order.
      String s = "select fieldname,dispname,flags,codelen from bfield where fieldname like '_code' order by fieldname";
      Object[][] oaoField = JDBC.sqlSelect3(s);
      if (oaoField == null)
        return null;

      // Grouping columns need flag 0x100 plus bit 32, or bit 16 when the account settles by
      // amount. Other code fields join as max() extras only if the voucher type uses them.
      byte mustFldFlag = (byte)((acodeProperty & 8) == 0 ? 32 : 16);

      // 凭证字段
      int cnt = 0;
      // s collects extra column names in the same order as extraSelectItem, so extraColumn[j]
      // matches the j-th extra result column in loadTableDataSet.
      s = "";
      for (int i=0; i<oaoField.length; ++i) {
        int flags = oaoField[i][2] != null ? ((Number)oaoField[i][2]).intValue() : 0;
        String fldName = (String)oaoField[i][0];
        if ((flags & 0x100) != 0 && (flags & mustFldFlag) != 0) {
          ++cnt;
          if (selectItem.length() > 0)
            selectItem += ",";
          selectItem += fldName;
          tableDataSet.addColumn(new Column(fldName, null, Variant.STRING));

          // acode不显示在表格中
          if (!fldName.equals("acode")) {
            TableColumn tableColumn = new TableColumn(fldName, (String)oaoField[i][1]);

            int codelen = oaoField[i][3] != null ? ((Number)oaoField[i][3]).intValue() : 0;
            ErpPubl.setTableColumnProperty(null, tableColumn, flags, codelen, false, -1);
            table.addColumn(tableColumn);

            // For gcode, the attribute columns join the grouping key when present, and qtyunit is
            // added as a max() extra with a fixed-width column.
            if (fldName.equals("gcode")) {
              // 兼容凭证gcode的属性
              if ((ErpConfig.getOtherOption0() & 8) != 0)	// 0x08 自定义货品属性
                for (int j=0; j<ErpGCodeDialogPanel.attrCount; ++j) {
                  selectItem += ",gattr" + (j+1);
                  tableDataSet.addColumn(new Column("gattr"+(j+1), null, Variant.STRING));
                }
              tableDataSet.addColumn(new Column("qtyunit", null, Variant.STRING));
              TableColumn tC =  new TableColumn("qtyunit", "单位");
              tC.setDisplayWidth(48);
              table.addColumn(tC);

              if (extraSelectItem.length() > 0) {
                extraSelectItem += ",";
                s += ",";
              }
              extraSelectItem += "max(qtyunit)";
              s += "qtyunit";
            }
          }
        } else {
          if (ErpPubl.isFldUsed(vouFldDataSet, fldName, acode, vdc, vouTableX.hTable1.curVType)) {
            if (extraSelectItem.length() > 0) {
              extraSelectItem += ",";
              s += ",";
            }
            extraSelectItem += "max(" + fldName + ")";
            s += fldName;
            tableDataSet.addColumn(new Column(fldName, null, Variant.STRING));
            TableColumn tableColumn = new TableColumn(fldName, (String)oaoField[i][1]);

            int codelen = oaoField[i][3] != null ? ((Number)oaoField[i][3]).intValue() : 0;
            ErpPubl.setTableColumnProperty(null, tableColumn, flags, codelen, false, -1);
            table.addColumn(tableColumn);

            if (fldName.equals("gcode")) {
              // 兼容凭证gcode的属性
              if ((ErpConfig.getOtherOption0() & 8) != 0)	// 0x08 自定义货品属性
                for (int j=0; j<ErpGCodeDialogPanel.attrCount; ++j) {
                  extraSelectItem += ",max(gattr" + (j+1) + ")";
                  s += ",gattr" + (j+1);
                  tableDataSet.addColumn(new Column("gattr"+(j+1), null, Variant.STRING));
                }
              tableDataSet.addColumn(new Column("qtyunit", null, Variant.STRING));
              TableColumn tC =  new TableColumn("qtyunit", "单位");
              tC.setDisplayWidth(48);
              table.addColumn(tC);

              extraSelectItem += ",max(qtyunit)";
              s += ",qtyunit";
            }
          }
        }
      }

      // Adds taxrate and custom voucher fields (fldid>100) from table 27 as max() extras. VARCHAR
      // fields become string columns; the rest become decimals with the stored decimal count as
      // scale.
      Object[][] oaoFldDef = JDBC.sqlSelect3("select fldname,flddisplayname,fldtype,flddecimal from flddef where (tblid=27) and ((fldname='taxrate') or (fldid>100 and (fldtype=12 or fldtype=-10 or fldtype=2)))");
      if (oaoFldDef != null) {
        for (int i=0; i<oaoFldDef.length; ++i) {
          String fldName = (String)oaoFldDef[i][0];
          if (ErpPubl.isFldUsed(vouFldDataSet, fldName, acode, vdc, vouTableX.hTable1.curVType)) {
            int type = oaoFldDef[i][2] != null ? ((Number)oaoFldDef[i][2]).intValue() : 0;
            if (extraSelectItem.length() > 0) {
              extraSelectItem += ",";
              s += ",";
            }
            extraSelectItem += "max(" + fldName + ")";
            s += fldName;

            Column column = new Column(fldName, null, type == Types.VARCHAR ? Variant.STRING	: Variant.BIGDECIMAL);
            if (type != Types.VARCHAR)
              column.setScale(oaoFldDef[i][3] != null ? ((Number)oaoFldDef[i][3]).intValue() : 0);
            tableDataSet.addColumn(column);
            
            table.addColumn(new TableColumn(fldName, (String)oaoFldDef[i][1]));
          }
        }
      }

      if (cnt == 0)
        return null;
      
      // The grouping key includes any gattr columns appended to selectItem; loadTableDataSet reads
      // exactly this many leading result columns as the key.
      sortColumn = Utilities.splitString(selectItem, ',');
      if (s.length() > 0)
        extraColumn = Utilities.splitString(s, ',');
      else
        extraColumn = new String[0];

      ErpPubl.addColumns(tableDataSet, new String[]{"odate", "rmb"}, new int[]{15, Variant.BIGDECIMAL});

      table.addColumn("rmb", ErpPubl.captionBalanceField[0]);
      s = "rmb";
      // rerate and uerate come after fcy and usd in this array, so the getColumn checks below
      // already see whether fcy or usd was added. Only fcy, usd, qty and qtx join rmb as summed
      // balances; for example, used fcy and qty give balanceFld {rmb,fcy,qty}.
      String[] blcField = {"fcy", "usd", "qty", "qtx", "rerate", "uerate", "upric"};
      String[] captionField = {ErpPubl.captionBalanceField[1], ErpPubl.captionBalanceField[2], ErpPubl.captionBalanceField[3], ErpPubl.captionBalanceField[4], "汇率", "对美元汇率", "单价"};
      for (int i=0; i<blcField.length; ++i) {
        // 有fcy/usd列时也加rerate/uerate列
        boolean isUsed = ErpPubl.isFldUsed(vouFldDataSet, blcField[i], acode, vdc, vouTableX.hTable1.curVType);
        if (!isUsed) {
          if ("rerate".equals(blcField[i]))
            isUsed = table.getColumn("fcy") != null;
          else if ("uerate".equals(blcField[i]))
            isUsed = table.getColumn("usd") != null;
        }

        if (isUsed) {
          tableDataSet.addColumn(blcField[i], Variant.BIGDECIMAL);
          table.addColumn(blcField[i], captionField[i]);
          if (",fcy,usd,qty,qtx,".indexOf(new StringBuffer(",").append(blcField[i]).append(",").toString()) >= 0)
            s += new StringBuffer(",").append(blcField[i]).toString();
        }
      }

      balanceFld = Utilities.splitString(s, ',');
      // These flags switch on the rate and unit-price recalculation in deleteTableDataSet,
      // isOkExit, onOkExit and setExrateRmbUsd.
      bFcyExrate = table.getColumn("fcy") != null && table.getColumn("rerate") != null;
      bUsdExrate = table.getColumn("usd") != null && table.getColumn("uerate") != null;
      bQtyUpric = table.getColumn("qty") != null && table.getColumn("upric") != null;
      blcTotal = new BigDecimal[balanceFld.length];

      String[] scaleField = {"rmb", "fcy", "usd", "rerate", "uerate", "qty", "qtx", "upric", "taxrate"};
      for (int i=0; i<scaleField.length; ++i) {
        TableColumn column = table.getColumn(scaleField[i]);
        if (column != null)
          ErpPubl.setScale(column, scaleField[i]);
      }

      // The empty load opens the dataset and sets its sort before it is bound to the grid.
      loadTableDataSet(true);	// 不查询，只建立字段

      // 表格列加载
      table.setDataSet(tableDataSet);
      table.initial();

      table.setDataSetChanged(false);

      int colLen = 2;
      // One slot per letter a-z so createSql can rebuild the column name from the index; slots for
      // non-grouping fields stay null and are skipped there.
      tfCode = new JTextFieldA[26];
      int columnPerRow = colLen;

      // 分2栏
      JPanel panel = new JPanel(new GridLayout((cnt+columnPerRow-1)/columnPerRow, columnPerRow, 10, 0));
      for (int i=0; i<oaoField.length; ++i) {
        int flags = oaoField[i][2] != null ? ((Number)oaoField[i][2]).intValue() : 0;
        if ((flags & 0x100) != 0 && (flags & mustFldFlag) != 0) {
          JPanel panel2 = new JPanel(new GridBagLayout());
          GridBagConstraints gbConstraints = new GridBagConstraints();

          JLabel jLabel = new JLabel((String)oaoField[i][1]);
          panel2.add(jLabel, gbConstraints);

          gbConstraints.fill = GridBagConstraints.HORIZONTAL;
          gbConstraints.gridx = 1;
          gbConstraints.weightx = 1;
          char c = ((String)oaoField[i][0]).charAt(0);
          int j = c-'a';
          tfCode[j] = new JTextFieldA(codeVal[j], 8, 1, ErpPubl.createAidInputer(c, (flags & ~4)|2|8, (String)oaoField[i][1], null));
          // The account field is disabled so the settled account cannot change inside the dialog.
          if (j == 0)
            tfCode[j].setEnabled(false);

          gbConstraints.insets = new Insets(0, 4, 0, 0);
          panel2.add(tfCode[j], gbConstraints);

          panel.add(panel2);
        }
      }

      return panel;
    }
    
    return null;
  }

  JPanel createHOkCancelParmPanel(int iMargin) {
    JPanel panel = new JPanel(new GridBagLayout());
    initGBC();

    panel.add(okButton, gbc);
    gbc.gridx = 1;
    gbc.insets = new Insets(0, iMargin, 0, 0);
    panel.add(cancelButton, gbc);

    return panel;
  }

  /**
   * Bit 1 of type (the amount field) is set when the account settles by amount and either checks
   * rmb or has an fcy balance; bit 2 (the checkbox) is set when fcy rates are recalculated. Top to
   * bottom the rows are codes, refresh, grid, then OK/Cancel.
   */
  boolean setPanel() throws DataSetException, SQLException {
    JPanel panel = createCodePanel();
    if (panel == null)
      return false;
    int type = 0;
    if ((acodeProperty & 8) != 0 && ((acodeProperty & 16) == 0 || Utilities.findAtStringArray(balanceFld, "fcy") >= 0))
      type++;
    if (bFcyExrate)
      type += 2;
    JPanel refreshPanel = createRefreshPanel(10, type);

    JPanel okCancelPanel = createHOkCancelParmPanel(120);

    int row=0;

    setLayout(new GridBagLayout());
    initGBC();
    gbc.insets = new Insets(10, 20, 0, 20);
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.weightx = 1;

    add(panel, gbc);
    ++row;

    gbc.gridy = row;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(0, 20, 0, 20);
    add(refreshPanel, gbc);
    ++row;

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(0, 10, 0, 10);
    gbc.gridy = row;
    gbc.weightx = 1;
    table.setPreferredSize(new Dimension(650, 250));
    add(new ScrollBarPanel(table, 3), gbc);
    ++row;

    gbc.insets = new Insets(10, 20, 10, 20);
    gbc.gridy = row;
    gbc.weightx = 0;
    add(okCancelPanel, gbc);
    ++row;

    return true;
  }

  /**
   * The refresh listener is attached just before showing, because the button exists only after
   * setPanel; doSettle continues only when this returns 0.
   */
  int _showDialog(String title) {
    nPosOption |= 8;
    if (refreshButton != null) {
      refreshButton.setDefaultCapable(false);
      refreshButton.addActionListener(this);
    }

    return super.showDialog(title);
  }

  /**
   * Code inputs indexed by letter offset; createSql reads their texts as filters.
   */
  JTextFieldA[] tfCode;
  TableDataSet	tableDataSet;
  TableDataSet	vouFldDataSet;
  GridTable		table;
  /**
   * Comma-separated grouping columns, used in select, group by and order by.
   */
  String		selectItem = "";
  /**
   * Comma-separated max() aggregates appended after the sums.
   */
  String		extraSelectItem = "";
  String[]	sortColumn;
  String[]	extraColumn;
  String	bcodeSet;
  /**
   * Per-balance-field totals, parallel to balanceFld and rebuilt by deleteTableDataSet.
   */
  BigDecimal[] blcTotal;
  boolean	bTaxRated = false;
  String[]	balanceFld;
  /**
   * fcode to rate array; filled on demand in onOkExit when none was passed in.
   */
  Hashtable	exrateHash;
  /**
   * Voucher grid's dataset that doSettle writes selected rows into.
   */
  DataSet	vouDataSet;
  ErpVoucher.IVoucherGridTable	vouTable;
  ErpVoucherX.IVoucherGridTable vouTableX;

  /**
   * Exits without changes if the panel cannot be built or the dialog does not return 0. The first
   * marked row fills the current voucher row and each further row is inserted with ino raised by
   * 100, so ino 300 with three rows gives 300, 400, 500. Aid input on posting is turned off during
   * copying and restored in finally. The custom settlement script then runs with the last ino and
   * the voucher dataset.
   */
  public final static void doSettle(String title, int year, int month, int vdc, String bcodeSet, String[] codeValue, Hashtable exrateHash, ErpVoucherX.IVoucherGridTable voucherGridTable) throws DataSetException, SQLException {
    ErpSettleDialogPanel dialogPanel = null;;
    try {
      dialogPanel = new ErpSettleDialogPanel(year, month, vdc, bcodeSet, codeValue, exrateHash, voucherGridTable);
      if (!dialogPanel.setPanel())
        return;
      if (dialogPanel._showDialog(title) != 0)
        return;

      int[] idx = dialogPanel.table.getRowsMarkSelected();

      String[] columns = dialogPanel.tableDataSet.getColumnNames(dialogPanel.tableDataSet.getColumnCount());

      Variant vdcVariant = new Variant();
      Column vdcColumn = dialogPanel.vouDataSet.getColumn("vdc");
      Utilities.setIntToVariant(vdc, vdcVariant, vdcColumn.getDataType());

      Variant inoVariant = new Variant();
      dialogPanel.vouTableX.setDoAidInputOnPostPendingValue(false);

      Column inoColumn = dialogPanel.vouDataSet.getColumn("ino");
      dialogPanel.vouDataSet.getVariant("ino", inoVariant);
      int ino = inoVariant.getAsInt();

      TableColumn activeColumn = dialogPanel.vouTableX.getSelectedColumn();

      for (int i=0; i<idx.length; ++i) {
        // 第一笔保存在原分录上，其余插入新分录
        if (i != 0) {
          try {
            // If posting the previous row fails, copying stops and the rows already written
            // remain.
            dialogPanel.vouDataSet.post();
          } catch (Exception e) {
            return;
          }

          dialogPanel.vouDataSet.insertRow(false);
          ino += 100;
          Utilities.setIntToVariant(ino, inoVariant, inoColumn.getDataType());
          dialogPanel.vouDataSet.setVariant("ino", inoVariant);
        }

        dialogPanel.vouDataSet.setVariant("vdc", vdcVariant);
        for (int j=0; j<columns.length; ++j) {
          if (columns[j].equals("odate"))
            continue;
          // inoVariant is reused as scratch for copying values; the ino number itself is kept in
          // the int ino.
          dialogPanel.tableDataSet.getVariant(columns[j], idx[i], inoVariant);
          // 金额、数量、汇率类字段按数值写入
          if (columns[j].equals("rmb") || columns[j].equals("fcy") || columns[j].equals("usd") ||
            columns[j].equals("qty") || columns[j].equals("qtx") || columns[j].equals("rerate") || columns[j].equals("uerate") || columns[j].equals("upric") || columns[j].equals("taxrate"))
            Utilities.setNumberToDataSetColumn(dialogPanel.vouDataSet, columns[j], (Number)inoVariant.getAsObject());
          else
            dialogPanel.vouDataSet.setVariant(columns[j], inoVariant);
        }
        // Runs the aid input of the grid's selected column on each written row, since automatic
        // aid input on post is off.
        activeColumn.doAidInput(0, null, dialogPanel.vouTableX);
      }

      // 执行自定义的核销公式
      if (idx.length > 0) {
        String s = Erpdata.getDefContent(null, 1, 0, "库存往来核销公式");
        if (s != null) {
          Tac tac = new Tac(null);
          tac.addDefaultGlobalVar("theIno", ino);
          tac.addDefaultGlobalVar("dataSet", dialogPanel.vouDataSet);

          if (tac.yaccParse(s))
            tac.execute();
        }
      }
    } catch (Exception e) {
      e.printStackTrace(Message.out);
    } finally {
      dialogPanel.vouTableX.setDoAidInputOnPostPendingValue(true);
      try {
        dialogPanel.cleanUp();
      } catch (Exception ce) {
      }
    }
  }

  /**
   * Same steps as the ErpVoucherX overload, but through vouTable, which only the ErpVoucher
   * constructor sets.
   */
  public final static void doSettle(String title, int year, int month, int vdc, String bcodeSet, String[] codeValue, Hashtable exrateHash, ErpVoucher.IVoucherGridTable voucherGridTable) throws DataSetException, SQLException {
    ErpSettleDialogPanel dialogPanel = null;;
    try {
      dialogPanel = new ErpSettleDialogPanel(year, month, vdc, bcodeSet, codeValue, exrateHash, voucherGridTable);
      if (!dialogPanel.setPanel())
        return;
      if (dialogPanel._showDialog(title) != 0)
        return;

      int[] idx = dialogPanel.table.getRowsMarkSelected();

      String[] columns = dialogPanel.tableDataSet.getColumnNames(dialogPanel.tableDataSet.getColumnCount());

      Variant vdcVariant = new Variant();
      Column vdcColumn = dialogPanel.vouDataSet.getColumn("vdc");
      Utilities.setIntToVariant(vdc, vdcVariant, vdcColumn.getDataType());

      Variant inoVariant = new Variant();
      dialogPanel.vouTable.setDoAidInputOnPostPendingValue(false);

      Column inoColumn = dialogPanel.vouDataSet.getColumn("ino");
      dialogPanel.vouDataSet.getVariant("ino", inoVariant);
      int ino = inoVariant.getAsInt();

      TableColumn activeColumn = dialogPanel.vouTable.getSelectedColumn();

      for (int i=0; i<idx.length; ++i) {
        // 第一笔保存在原分录上，其余插入新分录
        if (i != 0) {
          try {
            dialogPanel.vouDataSet.post();
          } catch (Exception e) {
            return;
          }

          dialogPanel.vouDataSet.insertRow(false);
          ino += 100;
          Utilities.setIntToVariant(ino, inoVariant, inoColumn.getDataType());
          dialogPanel.vouDataSet.setVariant("ino", inoVariant);
        }

        dialogPanel.vouDataSet.setVariant("vdc", vdcVariant);
        for (int j=0; j<columns.length; ++j) {
          if (columns[j].equals("odate"))
            continue;
          dialogPanel.tableDataSet.getVariant(columns[j], idx[i], inoVariant);
          // 金额、数量、汇率类字段按数值写入
          if (columns[j].equals("rmb") || columns[j].equals("fcy") || columns[j].equals("usd") ||
            columns[j].equals("qty") || columns[j].equals("qtx") || columns[j].equals("rerate") || columns[j].equals("uerate") || columns[j].equals("upric") || columns[j].equals("taxrate"))
            Utilities.setNumberToDataSetColumn(dialogPanel.vouDataSet, columns[j], (Number)inoVariant.getAsObject());
          else
            dialogPanel.vouDataSet.setVariant(columns[j], inoVariant);
        }
        activeColumn.doAidInput(0, null, dialogPanel.vouTable);
      }

      // 执行自定义的核销公式
      if (idx.length > 0) {
        String s = Erpdata.getDefContent(null, 1, 0, "库存往来核销公式");
        if (s != null) {
          Tac tac = new Tac(null);
          tac.addDefaultGlobalVar("theIno", ino);
          tac.addDefaultGlobalVar("dataSet", dialogPanel.vouDataSet);

          if (tac.yaccParse(s))
            tac.execute();
        }
      }
    } catch (Exception e) {
      e.printStackTrace(Message.out);
    } finally {
      dialogPanel.vouTable.setDoAidInputOnPostPendingValue(true);
      try {
        dialogPanel.cleanUp();
      } catch (Exception ce) {
      }
    }
  }

  /**
   * Scratch Variant shared by createCodePanel and deleteTableDataSet; each read overwrites it.
   */
  private Variant variant = new Variant();
  private BigDecimal zeroBigDecimal = new BigDecimal(0);
  /**
   * Set in createCodePanel from which of the fcy/rerate, usd/uerate and qty/upric column pairs
   * exist in the grid.
   */
  private boolean bFcyExrate, bUsdExrate, bQtyUpric;
}
