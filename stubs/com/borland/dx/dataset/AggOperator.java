// Stand-in for Borland DataExpress (com.borland.dx.dataset.AggOperator), written from the project's callers.
package com.borland.dx.dataset;

/**
 * Computes an aggregated column: add is called for each row of a group in turn (first set on the
 * first row), and keeps the result in the result column of aggDataSet.
 */
public abstract class AggOperator {
  /** holds the result column of the group being computed */
  protected ReadWriteRow aggDataSet;
  /** the aggregated column (may be null) */
  protected Column aggColumn;
  /** the column that shows the result */
  protected Column resultColumn;
  /** scratch values for subclasses */
  protected Variant resultValue = new Variant();
  protected Variant aggValue = new Variant();

  public abstract void add(ReadRow row, long internalRow, boolean first) throws DataSetException;

  /** Takes a row off the result again. */
  public abstract void delete(ReadRow row, long internalRow) throws DataSetException;
}
