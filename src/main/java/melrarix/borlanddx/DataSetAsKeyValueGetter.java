package melrarix.borlanddx;

import com.borland.dx.dataset.DataSet;
import com.borland.dx.dataset.Variant;

import melrarix.util.KeyValueGetter;

/**
 * to serve as a kind of pseudo db-connection which provide data through
 * the dataset. It is not thread-safe.
 */
public class DataSetAsKeyValueGetter implements KeyValueGetter {
  public DataSetAsKeyValueGetter(DataSet dataSet) {
    this.dataSet = dataSet;
  }
  public DataSetAsKeyValueGetter() {}

  /** ref to the real dataSet */
  DataSet dataSet;
  /** the row index. -1/negative does not point at a row */
  int row = -1;
  /** a temp variant */
  final Variant tmpVariant = new Variant();

  /** set which row in the dataSet to get information from */
  public void setDataSet(DataSet dataSet, int row) {
    this.dataSet = dataSet;
    this.row = row;
  }

  /** the value of the column named by key, null if it can not be read */
  public Object getValue(Object key) {
    try {
      // A negative row reads the dataSet's current row instead of a fixed index.
      if (row < 0) dataSet.getVariant((String)key, tmpVariant);
      else dataSet.getVariant((String)key, row, tmpVariant);
      // The shared tmpVariant makes concurrent calls on one instance overwrite each other.
      return tmpVariant.getAsObject();
    } catch (Exception e) {
    }
    return null;
  }
}
