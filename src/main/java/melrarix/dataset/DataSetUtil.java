package melrarix.dataset;

/**
 * 数据集接口的帮助支持类.
 *
 *
 */
public final class DataSetUtil {
  private DataSetUtil() {
  }

  /**
   * 把源数据集的所有行复制到目标数据集.
   *
   * @param src 源数据集
   * @param dst 目标数据集, 目标与源的列数可以不相等
   * @return 返回源数据的复制行数
   * @throws DataSetException
   */
  public static int copyDataSet(DataSet src, DataSet dst) throws
      DataSetException {
    int rows = src.getRowCount(),
        columns = src.getColumnCount(),
        dstColumns = dst.getColumnCount();
    // Only leading columns are copied, by position, never by name; extra source columns are
    // dropped.
    if (columns > dstColumns)
      columns = dstColumns;
    // Needs a source with row counts, so a JdbcDataSet source throws here.
    for (int r = 0; r < rows; r++) {
      // Passing false starts each new row empty before values are overwritten.
      dst.insertRow(false);
      for (int c = 0; c < columns; c++)
        dst.setValue(c, src.getValue(r, c));
      dst.postRow();
    }
    return rows;
  }
}
