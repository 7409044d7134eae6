package melrarix.borlanddx;

import com.borland.dx.dataset.Column;
import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.DataSetException;
import com.borland.dx.dataset.SortDescriptor;
import com.borland.dx.dataset.Variant;

import melrarix.dx.CodeData;
import melrarix.table.DataWindow;
import melrarix.util.Message;
import melrarix.util.Utilities;

import quararo.MainApp;

import talbevex.finance.erpdata.ErpdataDataWindow;

/**
 * A BdxCodeData is a interface to access data from BorlandData's dataset. BdxCodeData is
 * used when building a tree (TreeBuilder) or CodeTerm.
 */
public class BdxCodeData implements CodeData {
  /** the dataset which this interface wrap with */
  final DataSet dataSet;
  /** the data connectionClient from which the dataSet get from */
  private DataWindow dataWindow;

  /** true if the data connection/dataset would be closed at the end */
  boolean closeDataSet;
  /** the columns which the dataSet map codes */
  final int[] columnMap;
  /** a temp variant for reuse */
  Variant tmpVariant = new Variant();

  /**
   * Counts the mapped columns up to the first -1 slot, so a gap after the code column gives 1 even
   * if a later slot is set.
   */
  public int getColCount() {
    int i = 0;
    for (; i < columnMap.length; ++i)
      if (columnMap[i] < 0)
        break;
    return i;
  }

  /**
   *@param sqlStatement the SQL select statement.
   *@param columnNames which columns are codes and names
   */
  public BdxCodeData(String sqlStatement, String columnNames[]) throws DataSetException {
    this.dataWindow = new ErpdataDataWindow();
    dataSet = this.dataWindow.openQueryDataSet(sqlStatement);
    columnMap = findCodeNameMapColumn(dataSet, columnNames);
    // columnMap[0] is -1 when no name matched, and getColumn(-1) then fails; the code column must
    // exist for the sort.
    Column col = dataSet.getColumn(columnMap[0]);
    // Sorting by the code column is what getParentRowPath and getNameByCode lookups rely on when
    // seeking rows by code.
    dataSet.setSort(new SortDescriptor(new String[]{col.getColumnName()}));
  }
  /**
   *@param sqlStatement the SQL select statement. the first visible columns map to codes and names.
   */
  public BdxCodeData(String sqlStatement) throws DataSetException {
    this(null, sqlStatement);
  }
  public BdxCodeData(DataWindow dataWindow, String sqlStatement) throws DataSetException {
    this.dataWindow = dataWindow != null ? dataWindow : new ErpdataDataWindow();
    // The extra false argument differs from the other query constructor; only openQueryDataSet
    // decides what it means.
    dataSet = this.dataWindow.openQueryDataSet(sqlStatement, false);
    columnMap = guessCodeNameMapColumn(dataSet);
    Column col = dataSet.getColumn(columnMap[0]);
    dataSet.setSort(new SortDescriptor(new String[]{col.getColumnName()}));
  }
  /**
   *@param columnNames which columns are codes and names
   */
  public BdxCodeData(DataSet dataSet, String columnNames[]) {
    // Wrapping an existing dataSet leaves dataWindow null and applies no sort, so code lookups
    // follow whatever order the caller set.
    this.dataSet = dataSet;
    columnMap = findCodeNameMapColumn(dataSet, columnNames);
  }
  public BdxCodeData(DataSet dataSet) {
    this.dataSet = dataSet;
    columnMap = guessCodeNameMapColumn(dataSet);
  }
  public DataSet getDataSet() { return dataSet; }
  /**
   * if the value is null or the column is no exists, then value would be null
   */
  public String getCode(int row, int column) {
    try {
      // A slot of -1 means the column was not found or there were fewer visible columns than
      // requested.
      if (columnMap[column] < 0) return null;
      dataSet.getVariant(columnMap[column], row, tmpVariant);
      // Strings are returned directly; other types go through getAsObject().toString(), so a
      // number 12 gives "12".
      if (tmpVariant.getType() == Variant.STRING) return tmpVariant.getString();
      else if (tmpVariant.isNull()) return null;
      else return (tmpVariant.getAsObject()).toString();
    } catch (Exception e) {
      // Checked exceptions are rewrapped with only their message, so the original cause and stack
      // trace are lost.
      if (e instanceof RuntimeException) throw (RuntimeException)e;
      else throw new RuntimeException(e.getMessage());
    }
  }

  public String getParentCode(String code) {
    throw new UnsupportedOperationException("Method getParentCode() not yet implemented.");
  }

  public int getRowCount() {
    try {
      return dataSet.getRowCount();
    } catch (Exception e) {
      if (e instanceof RuntimeException) throw (RuntimeException)e;
      else throw new RuntimeException(e.getMessage());
    }
  }
  /**
   * close the dataSet and datasource connectionClient
   */
  protected void finalize() throws Throwable {
    // closeDataSet is never set by these constructors, so nothing here closes the dataSet unless
    // outside code sets it.
    if (closeDataSet) {
      try {dataSet.close();} catch (Throwable xx) {}
      try {dataWindow.close();} catch (Throwable xx) {}
    }
  }
  /**
   *@return 3 column index, taken from the first 3 visible columns. -1 if there are fewer
   */
  private static int[] guessCodeNameMapColumn(DataSet dataSet) {
    int ret[] = new int[] {-1,-1,-1};
    int i = 0;
    Column colums[] = dataSet.getColumns();
    // i walks every column and j counts only the visible ones; with columns hidden,visible,visible
    // the result is {1,2,-1}.
    for (int j = 0; i < colums.length && j < ret.length; ++i) {
      if (colums[i].isHidden()) continue;
      ret[j++] = i;
    }
    return ret;
  }
  /**
   * find the approciate columns in the dataSet to represent the codeName. the entries of columns[]
   * are matched in their order, at most 3 of them.
   *@return 3 column index. -1 if it does not exists
   */
  private static int[] findCodeNameMapColumn(DataSet dataSet, String[] columns) {
    Column[] datasetCol = dataSet.getColumns();
    int ret[] = new int[] {-1,-1,-1};
    for (int i = 0; i < datasetCol.length; ++i) {
      String colName = datasetCol[i].getColumnName();
      // Only the first 3 names count; a column matching several names takes the first, and a
      // repeated column name keeps the last match.
      for (int j = 0; j < columns.length && j < ret.length; ++j) {
        if (columns[j].equalsIgnoreCase(colName)) {
          ret[j] = i; break;
        }
      }
    }
    return ret;
  }


  /**
   * refetch the rows of the given code's prefixes, the code itself included
   *@param code the from which the row path would be returned. null returns null
   *@return the row id path to the given code, the first row in the path is the root. it would return
   *  the absent node's parent path if the given code does not exists
   */
  public int[] getParentRowPath(String code) {
    // The fixed 32 slots hold one row per prefix that exists, so a code with more than 32 matching
    // prefixes overflows the array.
    int path[] = null, paths[] = new int[32];
    try {
      if (code == null) return null;
      int idx = 0, len = code.length();
      // Prefixes are tried longest first, so for code "0102" the rows for "0102", "010" and "01"
      // are collected if found, then reversed.
      for (; len > 0; --len) {
        int row = Utilities.findDataSetRow(dataSet, code.substring(0, len));
        if (row >= 0) paths[idx++] = row;
      }
      path = new int[idx];
      // Reverse so the shortest prefix, the root, comes first.
      for (len = 0; len < idx; ++len) path[len] = paths[idx - 1 - len];
    } catch (Exception e) {
      if (e instanceof RuntimeException) throw (RuntimeException)e;
      else throw new RuntimeException(e.getMessage());
    }
    return path;
  }
  /**
   * @return the dataWindow of this object, binding with the underlying dataSet
   */
  public DataWindow getDataWindow() {
    return dataWindow;
  }

  public String getNameByCode(Object code) {
    if (dataSet == null) return null;
    int row;
    try {
      row = Utilities.findDataSetRow(dataSet, code);
      if (row < 0) return null;
      // The name is taken from the second mapped column; if it was not mapped, the -1 index fails
      // and null is returned through the catch.
      dataSet.getVariant(columnMap[1], row, tmpVariant);
      return tmpVariant.getString();
    } catch (Exception e) {
      Message.out.println(e);
      if (MainApp.isDebug) {
        System.out.println("seekDataSet " + code + " from " + dataSet);
        e.printStackTrace();
      }
      return null;
    }
  }

  /**
   *@return Object[rowcount][2] the first column is code, the second column is name.
   *  null if there are no rows
   */
  public Object[][] getCodeNameAsArray() {
    if (dataSet == null) return null;
    Object[][] codeNameArray = null;
    int rowCount;
    try {
      rowCount = dataSet.getRowCount();
      // An empty dataSet yields null rather than a zero-length array.
      if (rowCount == 0) return null;
      codeNameArray = new Object[rowCount][];
      for (int i = 0;i < codeNameArray.length; ++i) {
        codeNameArray[i] = new Object[2];
        // code
        dataSet.getVariant(columnMap[0], i, tmpVariant);
        codeNameArray[i][0] = tmpVariant.getAsObject();
        // name
        dataSet.getVariant(columnMap[1], i, tmpVariant);
        codeNameArray[i][1] = tmpVariant.getAsObject();
      }
    } catch (Exception e) {
      // On failure the error is printed and null is returned rather than a partly filled array.
      Message.out.println(e);
      return null;
    }
    return codeNameArray;
  }

  /**
   * refresh the dataSet, ignoring any failure.
   */
  public void refresh(boolean rightAway) {
    try {
      dataSet.refresh();
    } catch (Exception e) {}
  }
}
