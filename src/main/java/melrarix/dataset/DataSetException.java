/*
 * Checked exception thrown by data set operations, optionally carrying a message.
 */
package melrarix.dataset;

/**
 * 数据集接口返回的异常
 *
 *
 */
public class DataSetException extends Exception {
  public DataSetException() {
    super();
  }

  public DataSetException(String msg) {
    super(msg);
  }
}
