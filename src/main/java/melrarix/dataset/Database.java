package melrarix.dataset;

/**
 * 提供 getDataSet 方法.
 *
 *
 */
public interface Database {
  /**
   * Returns a data set for the given query text.
   */
  public DataSet getDataSet(String sql);
}
