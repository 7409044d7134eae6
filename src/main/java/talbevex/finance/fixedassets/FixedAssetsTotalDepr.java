/*
 * Builds a depreciation summary for one year and month. setDeprCode assembles a SQL query over
 * fa_card and stores it in the static DeprSql; the query draws on the chosen grouping codes and
 * their level lengths, the class and bcode filters and the flddef amount fields. The instance
 * createDepr adds matching columns to a TableDataSet and runs that query. Through the recursive
 * addRecord it adds each card's count and amounts into one row per combination of grouping-code
 * prefixes, including a blank total level. DeprCode and DeprSql are shared statics, so setDeprCode
 * must run before the instance createDepr, as the static createDepr does.
 */
package talbevex.finance.fixedassets;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.TableDataSet;
import com.borland.dx.dataset.Variant;
import com.borland.dx.sql.dataset.QueryDataSet;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

import melrarix.awt.DialogPanel;
import melrarix.util.JDBC;
import melrarix.util.Message;
import melrarix.util.Type;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataConfig;

public class FixedAssetsTotalDepr {

  boolean bPrompt = false;
  /**
   * Capacity of DeprCode, code1 and code2; setDeprCode fills at most the first two DeprCode
   * entries from the grouping order.
   */
  public static final int CHECKITEMCOUNT = 16;

  TableDataSet blcDataSet;
  TableDataSet detailDataSet;
  /**
   * Maps a key made of a row's code values, each followed by a comma, to the dataset's internal
   * row id, so repeated combinations are added into the same row.
   */
  Hashtable blcHash;
  Hashtable detailHash;

  DataSet acodeDataSet;

  QueryDataSet m_rDepr;

  /**
   * Values of the current result row, in the same order as the dataset columns: grouping codes,
   * cardcount, then the flddef amount fields.
   */
  Object[] deprValue;

  /**
   * nHField is the number of leading grouping-code columns; value columns run from nHField to
   * nFields - 1, with cardcount at index nHField.
   */
  int nHField;
  int nFields;

  int indexACode;

  int dftBalanceDC;
  short modeVoucherRange = 0;

  /**
   * code1 holds the current card's trimmed full code per grouping field; code2 holds the prefix
   * picked for each field while addRecord recurses.
   */
  String[] code1 = new String[CHECKITEMCOUNT];
  String[] code2 = new String[CHECKITEMCOUNT];

  String[] fieldName;

  String acode = "";
  static public String DeprSql = "";

  boolean bseek = false;

  static FixedAssetsDeprCode[] DeprCode;

  static {
    DeprCode = new FixedAssetsDeprCode[CHECKITEMCOUNT];
    for (int i = 0; i < DeprCode.length; i++) {
      DeprCode[i] = new FixedAssetsDeprCode();
    }
  }

  static public BigDecimal[] balanceTotal = new BigDecimal[24];

  private BigDecimal zeroBigDecimal = new BigDecimal(0);

  private Variant variant = new Variant();

  public FixedAssetsTotalDepr() {

  }

  /** Builds the grouping code definitions and the depreciation query (DeprSql). */
  static void setDeprCode() throws SQLException {
    String deprSelect = new String();
    String deprWhere = new String();
    String strCardcount1,
        strCardcount2;

    // Year and month of the period; when no date has been chosen the method returns early and
    // DeprSql keeps whatever an earlier call built.
    int[] dateValues = DialogPanel.dateValue;
    if (dateValues == null) {
      return;
    }

    deprWhere = new StringBuffer("(year=" ).append(dateValues[0]).append(")")
                               .append(" and (month=" ).append(dateValues[1]).append(")")
                               .append(" and (status=1 or status=21)").toString();

    // Resets every entry so codes from an earlier call don't linger; createDepr stops at the first
    // entry whose hCode is zero.
    for (int i = 0; i < DeprCode.length; i++) {
      DeprCode[i].hCode = (char) 0;
      DeprCode[i].levlLen = new short[9];
      for (int j = 0; j < DeprCode[i].levlLen.length; j++) {
        DeprCode[i].levlLen[j] = 0;
      }
      DeprCode[i].filter = "";
      DeprCode[i].perLevl = false;
      DeprCode[i].bOrderBy = false;
    }

    String orderByItemName = "";
    // Takes the first character and, if a comma follows, the character right after that comma;
    // e.g. "a,c" gives "ac", which selects acode and ccode.
    if (FixedAssetsApp.valueGroupingOrderSort != null) {
      int nPos = FixedAssetsApp.valueGroupingOrderSort.indexOf( ',');
      char orderByitem = FixedAssetsApp.valueGroupingOrderSort.charAt(0);
      orderByItemName = new StringBuffer(String.valueOf(orderByItemName)).append(orderByitem).toString();
      if (nPos > 0) {
        orderByitem = FixedAssetsApp.valueGroupingOrderSort.charAt(nPos + 1);
        orderByItemName = new StringBuffer(String.valueOf(orderByItemName)).append(orderByitem).toString();
      }
    }
    for (int i = 0; i < orderByItemName.length(); i++) {
      DeprCode[i].hCode = orderByItemName.charAt(i);
      DeprCode[i].perLevl = true;
      DeprCode[i].bOrderBy = true;
      String selectItem = new StringBuffer(",")
          .append(DeprCode[i].hCode).append("code").toString();
      deprSelect = new StringBuffer(String.valueOf(deprSelect)).append(selectItem).toString();
      if (MainApp.isDebug) {
        Message.out.println(new StringBuffer("strselect1=").append(deprSelect).toString());
      }
      if (MainApp.isDebug) {
        Message.out.println(new StringBuffer("FixedAssetsApp.sClassesid=").append(FixedAssetsApp.sClassesid).toString());
      }

      // The b code is filtered by sCorpPle, the other codes by sClassesid; an empty value or "*"
      // adds no condition.
      String sClassesid = (DeprCode[i].hCode != 'b') ?
          FixedAssetsApp.sClassesid : FixedAssetsApp.sCorpPle;

      if (sClassesid.length() > 0 && !"*".equals(sClassesid)) {
        sClassesid = new StringBuffer(" and (").append(DeprCode[i].hCode)
            .append("code like '")
            .append(escapeLiteral(sClassesid))
            .append("')").toString();
        deprWhere = new StringBuffer(String.valueOf(deprWhere))
            .append(sClassesid).toString();
      }

      // Lists the distinct code lengths in ascending order; the b code is read from table bcode,
      // the others from fa_<letter>code.
      String sSort = ((DeprCode[i].hCode != 'b') ?
                      new StringBuffer(" select DISTINCT ")
                      .append(JDBC.sqlNameLengthFunction())
                      .append("(")
                      .append(new Character(DeprCode[i].hCode).toString())
                      .append("code) from fa_").append(
          new Character(DeprCode[i].hCode).toString()).
                      append("code where ")
                      .append(new Character(DeprCode[i].hCode).toString())
                      .append("code <> ' ' order by 1").toString()
                      : new StringBuffer(" select DISTINCT ")
                      .append(JDBC.sqlNameLengthFunction())
                      .append("(")
                      .append(new Character(DeprCode[i].hCode).toString())
                      .append("code) from ")
                      .append(new Character(DeprCode[i].hCode).toString()).
                      append("code where ")
                      .append(new Character(DeprCode[i].hCode).toString())
                      .append("code <> ' ' order by 1").toString());

      if (MainApp.isDebug) {
        Message.out.println(sSort);
      }
      Object[][] obj = JDBC.sqlSelect3((Connection)null, sSort);
      if (obj != null) {
        int nBegin = 0;
        // Turns cumulative lengths into per-level widths, because after each row nBegin becomes
        // that row's length. E.g. lengths 2, 4, 7 give levlLen 2, 2, 3; a null length gives a
        // width of 0 and resets nBegin to 0.
        for (int j = 0; j < obj.length;
             nBegin = obj[j++][0] != null ? ( (Number) obj[j - 1][0]).shortValue() : 0) {
          DeprCode[i].levlLen[j]
              = (obj[j][0] != null ?
                 (short) (((Number) obj[j][0]).shortValue() - nBegin) : 0);
        }
      }
    }
    strCardcount2 = JDBC.sql01Function(1, "status");
    strCardcount1 = strCardcount2;
    deprSelect = new StringBuffer(String.valueOf(deprSelect))
        .append(",").append(strCardcount1)
        .append(" as cardcount").toString();
    if (MainApp.isDebug) {
      Message.out.println(new StringBuffer("strselect2=").append(deprSelect).toString());
    }

    // Drops the leading comma left by the first appended item.
    deprSelect = deprSelect.substring(1);
    if (MainApp.isDebug) {
      Message.out.println(new StringBuffer("strselect3=").append(deprSelect).toString());
    }

    String auxcode2 = JDBC.sqlModFunction("fldhint", 4);
    String userType2 = JDBC.sqlModFunction("fldhint", 2);
    // Uses the same flddef filter and fldid order as createDepr, so the selected columns line up
    // with the dataset columns by position.
    Object[][] fields = JDBC.sqlSelect3((Connection) null,
                                        new StringBuffer(
        "select * from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and ")
                                        .append(userType2)
                                        .append(" <> ").append(auxcode2)
                                        .append(" order by fldid").toString());
    if (fields.length > 0) {
      for (int i = 0; i < fields.length; i++) {
        // thedepr is taken as stored; every other amount is multiplied by the cardcount
        // expression.
        if (fields[i][2].toString().equals("thedepr")) {
          deprSelect = new StringBuffer(String.valueOf(deprSelect))
              .append(", fa_card.").append(fields[i][2].toString())
              .append(" as ").append(fields[i][2].toString()).toString();
          if (MainApp.isDebug) {
            Message.out.println(new StringBuffer("strselect4=").append(deprSelect).toString());
          }
        }
        else {
          deprSelect = new StringBuffer(String.valueOf(deprSelect))
              .append(", fa_card.").append(fields[i][2].toString())
              .append("*").append(strCardcount2)
              .append(" as ").append(fields[i][2].toString()).toString();
          if (MainApp.isDebug) {
            Message.out.println(new StringBuffer("strselect5=").append(deprSelect).toString());
          }
        }

      }
    }

    /** Restrict cards to the configured bcode prefixes **/
    String settyBcodesql = new String();
    // Each configured prefix becomes a bcode like 'prefix%' test joined by or; e.g. "01,03" gives
    // (bcode like'01%'or bcode like'03%'). An empty limit matches any bcode.
    if (FixedAssetsApp.getKeepVouByBCodeLevl() > 0) {
      String bcodeLimit = new String();
      bcodeLimit = ErpdataConfig.getCurrentConfig().curBCodeLimit;
      if (bcodeLimit != null && bcodeLimit.length() > 0) {
        settyBcodesql = "(";
        String[] limitd = Utilities.splitString(bcodeLimit, ',');
        for (int i = 0; i < limitd.length; i++) {
          if (i == 0) {
            settyBcodesql = new StringBuffer(String.valueOf(settyBcodesql))
                .append("bcode like'").append(escapeLiteral(limitd[i])).append("%'").toString();
          }
          else {
            settyBcodesql = new StringBuffer(String.valueOf(settyBcodesql))
                .append("or bcode like'").append(escapeLiteral(limitd[i])).append("%'").toString();
          }
        }
        settyBcodesql = new StringBuffer(String.valueOf(settyBcodesql)).append(")").toString();
      }
      else {
        settyBcodesql = "(bcode like '%')";
      }
      deprWhere = new StringBuffer(String.valueOf(deprWhere))
          .append(" and ").append(settyBcodesql).toString();

    }

    DeprSql = new StringBuffer(" select ")
              .append(deprSelect)
              .append(" from fa_card where ")
              .append(deprWhere).toString();
    if (MainApp.isDebug) {
      Message.out.println(new StringBuffer("deprsql=").append(DeprSql).toString());
    }
  }

  /**
   * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. O'K becomes
   * O''K; null is returned as null.
   */
  private static String escapeLiteral(String value) {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length() + 8);
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      if (c == '\'') {
        sb.append('\'');
      }
      sb.append(c);
    }
    return sb.toString();
  }

  /**
   * Recurses over the grouping fields in order. For each field it first passes the blank code, the
   * total over that field, and then each cumulative level prefix that fits the card's code, so
   * every combination reaches addRecord(TableDataSet, Hashtable) once. E.g. with levels 2, 2, 3
   * and code 0102 it passes blank, 01 and 0102.
   */
  void addRecord(int nHCode) throws DataSetException {

    if (nHCode < nHField) {
      int len1 = code1[nHCode].length();

      if (DeprCode[nHCode].perLevl) {
        code2[nHCode] = "";
        addRecord(nHCode + 1);
        /** 添加各级的金额数 **/
        for (int i = 0, len2 = 0;
             i < DeprCode[nHCode].levlLen.length && DeprCode[nHCode].levlLen[i] > 0; i++) {
          len2 += DeprCode[nHCode].levlLen[i];
          // A prefix longer than the code is skipped: for code 0102 the third level needs 7
          // characters, and 7 > 4 stops the loop.
          if (len2 > len1) {
            break;
          }
          code2[nHCode] = code1[nHCode].substring(0, len2);
          addRecord(nHCode + 1);
        }
        return;
      }
      // A field without perLevl ends the branch and adds nothing; setDeprCode sets perLevl on each
      // entry it gives an hCode.
      return;

    }
    // Every field now has a chosen prefix, so the combination is added into the dataset.
    addRecord(blcDataSet, blcHash);

  }

  /**
   * Finds or creates the row for the current code2 combination and adds the card's values into it.
   */
  void addRecord(TableDataSet blcDataSet, Hashtable blcHash) throws DataSetException {

    String strKey;

    strKey = "";
    // E.g. codes 01 and blank give the key "01,,".
    for (int i = 0; i < nHField; i++) {
      strKey = new StringBuffer(String.valueOf(strKey)).append(code2[i]).append(',').
          toString();
    }

    Object obj = blcHash.get(strKey);
    boolean bNewRecord = obj == null;
    if (bNewRecord) {
      blcDataSet.insertRow(false);
      for (int i = 0; i < nHField; i++) {
        blcDataSet.setString(i, code2[i]);
      }
    }
    else {
      blcDataSet.goToInternalRow( ( (Long) obj).longValue());
    }
    for (int i = nHField; i < nFields; i++) {
      if (deprValue[i] != null) {
        blcDataSet.getVariant(i, variant);
        // The cardcount column is summed as int and the rest as BigDecimal. Zero values are
        // skipped, a null cell takes the value, and a cell of another type is left unchanged.
        if (i == nHField) {
          int v2 = ((Number) deprValue[i]).intValue();
          if (v2 != 0) {
            if (variant.isNull()) {
              blcDataSet.setInt(i, v2);
            } else if (variant.getType() == Variant.INT) {
              int v1 = variant.getAsInt();
              blcDataSet.setInt(i, v1+ v2);
            }
          }
        } else {
          BigDecimal v2 = Type.toBigDecimal((Number) deprValue[i]);
          if (v2.compareTo(zeroBigDecimal) != 0) {
            if (variant.isNull()) {
              blcDataSet.setBigDecimal(i, v2);
            } else if (variant.getType() == Variant.BIGDECIMAL) {
              BigDecimal v1 = variant.getAsBigDecimal();
              blcDataSet.setBigDecimal(i, v1.add(v2));
            }
          }
        }
      }
    }
    blcDataSet.post();

    if (bNewRecord) {
      // The internal row id is read after post and stored, so later cards with the same key update
      // this row.
      blcHash.put(strKey, new Long(blcDataSet.getInternalRow()));
    }

  }

  /**
   * Returns false when there is no dataset, no grouping code is defined, the dataset won't open,
   * or the cards can't be read. Otherwise the dataset holds one summed row per level combination.
   */
  boolean createDepr(TableDataSet blcDataSet) throws DataSetException {

    this.blcDataSet = blcDataSet;
    if (blcDataSet == null) {
      return false;
    }
    StringBuffer orderBy = new StringBuffer();

    String sql = "";
    String strClassesid = "";
    String sOrderBy = "";

    fieldName = new String[16 * 5];
    int nSize[] = new int[16 * 5];
    int nDigits[] = new int[16 * 5];

    int nFields = 0;
    // Grouping columns come from the DeprCode entries up to the first unset hCode, each as a
    // 16-wide column named <letter>code.
    for (int i = 0; i < DeprCode.length && DeprCode[i].hCode != (char) 0; i++) {
      fieldName[nFields] = new StringBuffer(String.valueOf(DeprCode[i].hCode)).
          append("code").toString();
      nSize[nFields] = 16;
      nDigits[nFields] = DeprCode[i].levlLen[0];
      nFields++;
      if (orderBy.length() == 0) {
        orderBy.append(',');
      }
      orderBy.append(DeprCode[i].hCode).append("code");
    }

    // No grouping code was set, so there is nothing to summarise.
    if (nFields == 0) {
      return false;
    }

    nHField = nFields;

    fieldName[nFields] = "cardcount";
    nSize[nFields] = 4;
    nDigits[nFields] = 0;
    nFields++;

    String auxcode2 = JDBC.sqlModFunction("fldhint", 4);
    String userType2 = JDBC.sqlModFunction("fldhint", 2);
    // If flddef can't be read, the error is printed and the dataset gets only the code and
    // cardcount columns.
    try {
      Object[][] fields = JDBC.sqlSelect3((Connection) null,
                                          new StringBuffer(
          "select fldname,fldtype from flddef where (tblid = 221) and (fldtype=-10 or fldtype=5) and ")
                                          .append(userType2)
                                          .append(" <> ").append(auxcode2)
                                          .append(" order by fldid").toString());
      if (fields.length > 0) {
        for (int i = 0; i < fields.length; i++) {
          fieldName[nFields] = fields[i][0].toString();
          nSize[nFields] = 10;
          nDigits[nFields] = 0;
          nFields++;
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
    }

    this.nFields = nFields;

    addColumns(blcDataSet, fieldName, nSize);
    if (!blcDataSet.open()) {
      return false;
    }

    blcHash = new Hashtable();
    deprValue = new Object[nFields];

    Statement deprDataSet = null;
    ResultSet rs = null;
    try {
      deprDataSet = JDBC.getDefaultJdbcConnection().createStatement();
      rs = deprDataSet.executeQuery(DeprSql);
      // Columns are read by position, so the select order in DeprSql must match fieldName.
      while (rs.next()) {
        for (int i = 0; i < nFields; i++) {
          deprValue[i] = rs.getObject(i + 1);
        }
        for (int i = 0; i < nHField; i++) {
          // Grouping values are trimmed; a null code becomes empty, so that card only feeds the
          // blank total levels, since the first level is already longer than the code.
          code1[i] = deprValue[i] == null ? "" : ((String) deprValue[i]).trim();
        }
        addRecord(0);
      }
    }
    catch (Exception e) {
      e.printStackTrace(Message.out);
      return false;
    }
    finally {
      // Errors while closing are ignored.
      try {
        rs.close();
        deprDataSet.close();
      }
      catch (Exception ex1) {
      }
    }

    // Sorts the result by the grouping-code columns, in their grouping order.
    String sortBy[] = new String[nHField];
    System.arraycopy(fieldName, 0, sortBy, 0, nHField);
    blcDataSet.setSort(new SortDescriptor(null, sortBy, null, true, false, null));

    return true;

  }

  /**
   * Adds one column per name with the given size. It returns without change on null arguments or
   * on arrays of different lengths; a column that fails to add is printed and skipped.
   */
  static public void addColumns(TableDataSet tableDataSet, String[] fieldName,
                                int[] nSize) {
    if (tableDataSet == null || fieldName == null || nSize == null ||
        fieldName.length != nSize.length) {
      return;
    }
    for (int i = 0; i < fieldName.length; i++) {
      // Stops at the first null name, so the unused tail of createDepr's 80-slot arrays is
      // skipped.
      if (fieldName[i] == null) {
        break;
      }
      try {
        tableDataSet.addColumn(fieldName[i], nSize[i]);
      }
      catch (Exception e) {
        Message.out.println(e);
      }
    }
  }

  /**
   * Entry point: builds DeprSql for the chosen period, then fills a new dataset; returns null when
   * the summary can't be built.
   */
  static public TableDataSet createDepr() throws SQLException,
      DataSetException {

    FixedAssetsTotalDepr yeb = new FixedAssetsTotalDepr();

    setDeprCode();
    yeb.bPrompt = true;
    TableDataSet blcDataSet = new TableDataSet();
    if (!yeb.createDepr(blcDataSet)) {
      // Closes a dataset that was opened before a later step failed.
      if (blcDataSet.isOpen()) {
        blcDataSet.close();
      }
      return null;
    }
    return blcDataSet;

  }

}
