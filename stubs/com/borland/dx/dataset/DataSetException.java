// Stand-in for Borland DataExpress (com.borland.dx.dataset.DataSetException), written from the project's callers.
package com.borland.dx.dataset;

/**
 * The error of a data set operation, with an error code. Unchecked: the callers catch it where
 * nothing declares it and call data set methods where nothing catches it.
 */
public class DataSetException extends RuntimeException {
  private final int errorCode;

  public DataSetException(String message) {
    this(0, message, null);
  }

  public DataSetException(int errorCode, String message) {
    this(errorCode, message, null);
  }

  public DataSetException(int errorCode, String message, Throwable cause) {
    super(message, cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
