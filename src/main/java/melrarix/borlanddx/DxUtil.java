package melrarix.borlanddx;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.Variant;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

import melrarix.util.JDBC;
import melrarix.util.Utilities;

/**
 * DxUtil contains utility static methods useful for handling data/dataSet.
 */
public class DxUtil {
  /** dummy constructor never used */
  private DxUtil() {}

  /**
   * parse the format string, substituting all leading '%' marks followed by a field name with its
   * correspondent value in the dataSet. In the case of failure, the field name is kept without
   * the '%'. A '%' not followed by a field name stays as '%'.
   * (null and empty-string are indistinguishable at this version)
   *@param row at which row of the dataSet that the fields pick their values, value less than 0 to
   *  pick up values from current this dataSet's row.
   *@return the string with the format applied. return null if the format is null.
   */
  public static String format(DataSet dataSet, int row, String format) {
    if (format == null) return null;
    // which part of format to parse
    String fmt = format;
    Variant tmpVariant = new Variant();
    String ret = ""; // null or empty string are the same thing here
    int idx = 0;
    while (true) {
      // look for the %
      int locPerc = fmt.indexOf('%', idx); // locPerc points to the % character
      if (locPerc < 0) return ret + fmt.substring(idx);
      // get the field name
      int i = locPerc + 1;
      while (i < fmt.length() && Character.isJavaIdentifierPart(fmt.charAt(i))) ++i;
      String resolve = "";
      String field = fmt.substring(locPerc + 1, i);
      if (field.length() == 0) { // no field name after the %
        // A bare '%' is copied as is; for "100%" the result ends in "100%".
        resolve = "%";
      } else {
        try {
          if (row >= 0) { // at a specified row
            dataSet.getVariant(field, row, tmpVariant);
          } else { // at the current row of the dataSet
            dataSet.getVariant(field, tmpVariant);
          }
          Object fieldValue = tmpVariant.getAsObject();
          // A null field value leaves resolve as an empty string, so null and empty look the same.
          if (fieldValue != null) resolve = fieldValue.toString();
        } catch (Exception e) { // we can't resolve that field then just let it stay
          resolve = field;
        }
      }
      ret += fmt.substring(idx, locPerc) + resolve;
      // Continue after the field name; a resolved value is never scanned again for '%'.
      idx = locPerc + 1 + field.length();
    }
  }

  /**
   * This method is provide as a convenience to use formatter to make database query conditions.
   * It does the same thing as format(DataSet, int, String) but concatenate the result for every row
   * with a connector string inserting them. This is an utility method which simplify coding.
   *@param format String the pattern with which fields are represented
   *@param connector String if it is not null, inserted between every two formatted row-string.
   *@return null if input illegal
   */
  public static String format(DataSet ds, String format, String connector) {
    if (format == null || ds == null) return null;
    try {
      int rowcount = ds.getRowCount();
      // ret starts null, so an empty dataSet gives null and the connector is only placed between
      // rows.
      String ret = null;
      for (int row = 0; row < rowcount; ++row) {
        String s = format(ds, row, format);
        if (ret == null) ret = s;
        else {
          if (connector != null) ret = ret + connector;
          ret += s;
        }
      }
      return ret;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * numeric data as key would not be consinstant with equalityRow, so it is better to set key
   * as rowId when using seekDataSet()
   */
  public static final void setDataSetRowIdBySortKey(DataSet ds, String[]keys)
                   throws DataSetException {
    if (ds == null || !ds.isOpen()) return;
    // With no keys given, the current sort keys are used; with neither, columns are left
    // unchanged.
    if (keys == null && ds.getSort() != null)
      keys = ds.getSort().getKeys();
    // reset the columns to searchable and rowId
    if (keys == null) return;
    Column cols[] = ds.getColumns();
    for (int i = 0; i < cols.length; i++) {
      int idx = 0;
      for (;idx < keys.length; idx++)
        if (keys[idx].equalsIgnoreCase(cols[i].getColumnName()))
          break;
      // Every column is reset, so columns not among the keys lose their searchable and rowId
      // flags.
      cols[i].setSearchable(idx < keys.length);
      cols[i].setRowId(idx < keys.length);
    }
  }
  /**
   * populate information from the values to the dataSet columns with same name. This is an
   * utility method which simplify coding.
   *@param values information for the dataSet, the key are column name and value are the data
   */
  public static final void setDataSetValue(DataSet dataSet, Dictionary values) {
    if (values == null || dataSet == null)
      return;
    Enumeration en = values.keys();
    while (en.hasMoreElements()) {
      String key = (String)en.nextElement();
      Object value = values.get(key);
      try {
        // Failures on one key are ignored so the remaining values are still written.
        Utilities.setObjectToDataSetColumn(dataSet, key, value);
      } catch (Exception e) {}
    }
  }

  /**
   * execute the sql statement to populate the result into the dataSet. the sql result would be
   * appended to the dataSet (if insert, not append anymore).
   *@param con the database connectionClient
   *@param sql the sql statement which retrive the values for the columns in the dataSet. the user must
   *  make sure that the result match the meta-columns of the dataList.
   *@param dxProperties the properties are initial datas for the dataSet after the sql retrieved
   *  datas putted into. if the key in the hashtable have the same name as column in the dataSet, the
   *  value will be populated. if dxProperties contains key/values besides the keys in dataSet, they
   *  will all be ignored.
   *@param insert whether to insert a new dataRow. if not, add the data into the current row of
   * the dataSet. that means there are only one row to accept the properties.
   */
  public static final void setDataSetValueFromSql(Connection con, String sql,
          Hashtable dxProperties, DataSet dataSet, boolean insert)
          throws DataSetException, SQLException {
    Object[] columns0 = new Object[1];
    Object[][]data0 = JDBC.sqlSelect3(con, sql, 0, columns0);
    if (data0 == null || data0.length == 0) return;
    String[] columns = (String[])columns0[0];
    for (int i = 0; i < data0.length; ++i) {
      Hashtable thisrow = new Hashtable();
      for (int j = 0; j < columns.length && j < data0[i].length; ++j)
        if (data0[i][j] != null)
          thisrow.put(columns[j].toLowerCase(), data0[i][j]);
      // Merges dxProperties into the row; the precedence on shared keys depends on dupDictionary.
      Utilities.dupDictionary(thisrow, dxProperties);
      if (insert) dataSet.insertRow(false);
      setDataSetValue(dataSet, thisrow);
      // Without insert only the first result row is written into the current row, and it is not
      // posted.
      if (!insert) break;
      dataSet.post();
    }
  }
}
