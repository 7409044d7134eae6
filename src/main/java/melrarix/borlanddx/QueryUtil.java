package melrarix.borlanddx;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Dictionary;
import java.util.Enumeration;

import melrarix.tac.Tac;
import melrarix.util.Utilities;

/**
 * QueryUtil contains static methods used for query.
 */
public class QueryUtil {

  /**
   * collect values in the objs with their keys, then for each obj, seeking for
   * a datarow in the query by their primary key, post a new row if not found.
   * values would override original ones if found.
   *@param objs objects are Dictionary.
   *@param key the key/column names for each item in the objs to seek
   *  for seekDataSet(). if ds is not set to as dataSet primary key, then the key
   *  would not be constant with EqualityRow.
   */
  public static void unionDataSet(DataSet ds,
    String[] key, Enumeration objs) throws DataSetException {
    unionDataSet(ds, key, objs, true);
  }
  /**
   *@param defaultZero whether to set the numeric columns default to 0. this is useful for summary.
   */
  public static void unionDataSet(DataSet ds, String[] key, Enumeration objs, boolean defaultZero)
    throws DataSetException {
    if (objs == null) return;
    // reset the columns to searchable and rowId
    Column cols[] = ds.getColumns();
    for (int i = 0; i < cols.length; i++) {
      int idx = 0;
      String colname = cols[i].getColumnName();
      // key must not be null; it is dereferenced here before any check.
      for (;idx < key.length; idx++)
        if (colname.equalsIgnoreCase(key[idx])) break;
      boolean keycol = idx < key.length;
      cols[i].setSearchable(keycol);
      cols[i].setRowId(keycol);
      // this is for summary
      if (defaultZero) {
        int type = cols[i].getDataType();
        // Numeric columns default to 0.0 so that summed values start from zero in new rows.
        if (type == Variant.BIGDECIMAL || type == Variant.DOUBLE)
          cols[i].setDefault("0.0");
      }
    }
    SortDescriptor sd = ds.getSort();
    String[] sortKeys = (sd != null ? sd.getKeys() : null);
    // Sorting by key is needed for seekDataSet; re-sorting is skipped when the same keys are
    // already set.
    if (!Arrays.equals(sortKeys, key)) ds.setSort(new SortDescriptor(key));
    BigDecimal zero = new BigDecimal("0.0");
    // union the dbinfos
    while (objs.hasMoreElements()) {
      Dictionary dbinfo = (Dictionary)objs.nextElement();
      Object[] guidkey = new Object[key.length];
      for (int i = 0; i < key.length; ++i) guidkey[i] = dbinfo.get(key[i]);

      // A missing key combination gets a new row; a found row is edited in place, and its values
      // are overwritten.
      if (!Utilities.seekDataSet(ds, guidkey)) ds.insertRow(false);
      Enumeration en = dbinfo.keys();
      while (en.hasMoreElements()) {
        String colName = (String)en.nextElement();
        Object colValue = dbinfo.get(colName);
        Tac.setDataSetValue(ds, colName, colValue);
      }
      // Each object is posted before the next seek, because the seek moves off the edited row.
      ds.post();
    }
  }
}
