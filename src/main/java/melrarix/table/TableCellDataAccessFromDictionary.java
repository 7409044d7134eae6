/*
 * Supplies cell values by looking up a Dictionary with a key formatted by DxUtil from the row's
 * fields. When no map is set, the map is loaded on first read from LoadDataAsDictionary using the
 * column's cellId. A non-negative index treats each stored value as an Object[] and reads or
 * writes one slot. Both accessors are synchronized on the instance, so reads and writes of the
 * shared map do not interleave.
 */
package melrarix.table;

import com.borland.dx.dataset.DataSet;

import java.util.Dictionary;

import melrarix.borlanddx.DataSetAsKeyValueGetter;
import melrarix.borlanddx.DxUtil;

/**
 * UI data access from a dictionary, keyed by a string formatted from the row
*/

public class TableCellDataAccessFromDictionary implements TableCellDataAccess {
  private Dictionary map;

  public Dictionary getMap() {
    return map;
  }

  final String keyFormat;
  /**
   * -1 means the whole stored value; a value of 0 or more selects that element of a stored
   * Object[].
   */
  final int index;
  public boolean nullIfKeySamePrevRow; // when the key equals the key of the previous row, the cell is null

  DataSetAsKeyValueGetter valueGetter=new DataSetAsKeyValueGetter();

  /**
   * construct of TableCellDataAccessFromDictionary
   *
   * @param map           java.util.Dictionary, hastable or properties
   *@param keyFormat string key format like those in melrarix.borlanddx.DxUtil
   */
  public TableCellDataAccessFromDictionary(Dictionary map, String keyFormat) {
    this.map = map;
    this.keyFormat = keyFormat;
    this.index = -1;
  }

  public TableCellDataAccessFromDictionary(Dictionary map, String keyFormat, int index) {
    this.map = map;
    this.keyFormat = keyFormat;
    this.index = index;
  }

  /**
   * build key as string
   * @param dataList DataSet
   * @param row int
   * @return String
   */
  protected String buildKey(DataSet dataList, int row) {
    return DxUtil.format(dataList, row, keyFormat);

  }

  private LoadDataAsDictionary loadDataAsDictionary;

  public void setLoadDataAsDictionary(LoadDataAsDictionary ld) {
    loadDataAsDictionary = ld;
  }

  public synchronized boolean getTableCellData(com.borland.dx.dataset.DataSet dataList, int row,
                                               TableColumn column, com.borland.dx.dataset.Variant dest) throws
      com.borland.dx.dataset.DataSetException {
    if (map == null && loadDataAsDictionary != null) {
      // A loader that returns null leaves map null, so loading is tried again on the next read.
      map = loadDataAsDictionary.loadData(null, column.cellId);
    }
    // With no map the destination is left unchanged and the call still succeeds.
    if (map == null) {
      return true;
    }
    String s = buildKey(dataList, row);
    // Only rows above 0 are compared with the row before; reading the current record (row < 0)
    // never blanks the cell.
    if (nullIfKeySamePrevRow && row > 0) {
      String s0 = buildKey(dataList, row - 1);
      if (s.equals(s0)) {
        dest.setAssignedNull();
        return true;
      }
    }

    // A null key reads as a null value without touching the map.
    Object cellValue = s!=null? map.get(s): null;
    //support of Radiobox and group, value of index
    if (index >= 0) {
      // Example: a stored {"a","b"} gives "b" for index 1 and null for index 2; a stored value
      // that is not an array gives null.
      cellValue = cellValue instanceof Object[]
                ? (index < ( (Object[]) cellValue).length ?
                    ( (Object[]) cellValue)[index] : null)
                : null;
    }
    //support for boolean field
    if (column.getDataType() == 11 && cellValue != null &&
        ! (cellValue instanceof Boolean)) {
      if (cellValue instanceof Number) {
        cellValue = ( (Number) cellValue).doubleValue() == 0 ? null : Boolean.TRUE;
      }
      else if (cellValue instanceof String) {
        cellValue = ( (String) cellValue).trim().length() <= 0 ? null : Boolean.TRUE;
      }
      else {
        cellValue = Boolean.TRUE;
      }
    }

    dest.setAsObject(cellValue, 17);
    return true;
  }

  public synchronized boolean setTableCellData(com.borland.dx.dataset.DataSet dataList,
                                               TableColumn column, com.borland.dx.dataset.Variant source) throws
      com.borland.dx.dataset.DataSetException {

    // Writes always key on the data set's current record (row -1).
    String s = buildKey(dataList, -1);
    Object value = source.getAsObject();
    if (index < 0) {
      // A null value removes the key instead of storing it, so the map never holds null.
      if (value != null) {
        map.put(s, value);
      }
      else {
        map.remove(s);
      }
    }
    else {
      Object stored = map.get(s);
      Object[] a = stored instanceof Object[] ? (Object[]) stored : null;
      // The array grows to index + 1 with old slots copied. Example: a stored length-2 array with
      // index 3 becomes length 4 keeping slots 0 and 1. A missing or non-array value starts a
      // fresh array.
      if (a == null || a.length <= index) {
        Object[] b = new Object[index + 1];
        if (a != null) {
          System.arraycopy(a, 0, b, 0, a.length);
        }
        a = b;
      }
      a[index] = value;
      map.put(s, a);
    }
    return true;
  }
}
