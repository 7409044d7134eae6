package melrarix.borlanddx;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The BdxEnumeration enumerates the data-rows in a DataSet. The data-item of each row
 * would be an object instead of Dataset.Variant;
 */
public class BdxEnumeration implements Enumeration {
  /** the containing dataStore */
  final DataSet dataSet;
  /** the names of the columns which are included in the information */
  final String columnNames[];
  /** current row No */
  int row = -1;
  /** a temp variant */
  final Variant v = new Variant();

  /** return a Hashtable object contains column/data pairs */
  final static int ENUM_HASHTABLE = 1;
  /** return a Object[] object contains data (only) */
  final static int ENUM_ARRAY = 0;  // this is the default way to enumerate

  /** k/v pairs would be added to hashtable with mapcolumn as keys */
  String mapColumnNames[];
  /** the enumeration mode */
  int enumMode;


  /**
   *@param _dataSet the data-table to enumerate with
   *@param columnNames which columns would be appeared in the returning element
   *@param mapColumnNames the keys in the ret-hashtable, columnNames if it is null
   */
  public BdxEnumeration(DataSet _dataSet,
                        String[] columnNames, String[] mapColumnNames, int enumMode) {
    this.dataSet = _dataSet;
    this.columnNames = columnNames;
    this.enumMode = enumMode;
    if (mapColumnNames == null) mapColumnNames = columnNames;
    this.mapColumnNames = mapColumnNames;
  }

  /**
   * mapColumnNames stays null here, so hashtable mode would need the other constructor; this one
   * is fixed to array mode.
   */
  public BdxEnumeration(DataSet dataSet,
                        String[] columnNames) {
    this.dataSet = dataSet;
    this.columnNames = columnNames;
    this.enumMode = ENUM_ARRAY;
  }

  public boolean hasMoreElements() {
    // Each call advances the row, so calling hasMoreElements twice without nextElement skips a
    // row.
    row ++;
    try {
      if (row < dataSet.getRowCount()) return true;
      else return false;
    } catch (Throwable e) { return false; }
  }

  public Object nextElement() {
    if (enumMode == ENUM_HASHTABLE) {
      Hashtable hashtable = new Hashtable();
      for (int i = 0; i < columnNames.length; ++i) {
        try {
          dataSet.getVariant(columnNames[i], row, v);
          Object o = v.getAsObject();
          // Null values are left out, since a Hashtable cannot hold null values.
          if (o != null) hashtable.put(mapColumnNames[i], o);
        } catch (Throwable e) {}
      }
      return hashtable;
    } else {
      Object[] ret = new Object[columnNames.length];
      for (int i = 0; i < ret.length; ++i) {
        try {
          dataSet.getVariant(columnNames[i], row, v);
          // An unreadable column leaves null in its slot instead of stopping the row.
          ret[i] = v.getAsObject();
        } catch (Throwable e) {}
      }
      return ret;
    }
  }
}
