// Stand-in for Borland DataExpress (com.borland.dx.dataset.DataRow), written from the project's callers.
package com.borland.dx.dataset;

/**
 * A single row, not part of any data set, with the columns (or some columns) of a data set;
 * used to locate rows and to copy row values.
 */
public class DataRow extends ReadWriteRow {
  Column[] columns;
  Object[] values;

  /** A row with all columns of dataSet. */
  public DataRow(DataSet dataSet) {
    this(dataSet, dataSet.columnArray());
  }

  /** A row with one column of dataSet. */
  public DataRow(DataSet dataSet, String columnName) {
    this(dataSet, new String[] {columnName});
  }

  /** A row with the named columns of dataSet. */
  public DataRow(DataSet dataSet, String[] columnNames) {
    this(dataSet, pick(dataSet, columnNames));
  }

  DataRow(DataSet dataSet, Column[] columns) {
    this.columns = columns;
    values = new Object[columns.length];
  }

  private static Column[] pick(DataSet dataSet, String[] names) {
    Column[] cols = new Column[names.length];
    for (int i = 0; i < names.length; i++) cols[i] = dataSet.getColumn(names[i]);
    return cols;
  }

  Column[] columnArray() {
    return columns;
  }

  Object valueAt(int ordinal) {
    return values[ordinal];
  }

  void storeAt(int ordinal, Object value) {
    values[ordinal] = value;
  }
}
