// Stand-in for Borland DataExpress (com.borland.dx.dataset.ParameterRow), written from the project's callers.
package com.borland.dx.dataset;

import java.util.Arrays;

/**
 * A row of named values, bound to the ":name" parameters of a query.
 */
public class ParameterRow extends ReadWriteRow {
  Column[] columns = new Column[0];
  Object[] values = new Object[0];

  public ParameterRow() {
  }

  public void addColumn(Column column) {
    columns = Arrays.copyOf(columns, columns.length + 1);
    columns[columns.length - 1] = column;
    values = Arrays.copyOf(values, columns.length);
  }

  public void addColumn(String name, int dataType) {
    addColumn(new Column(name, null, dataType));
  }

  /** Adds the columns, replacing a column that has the same name. */
  public void setColumns(Column[] cols) {
    for (Column c : cols) {
      int i = ordinalOf(c.getColumnName());
      if (i >= 0) columns[i] = c;
      else addColumn(c);
    }
  }

  /** Sets every value to null. */
  public void clearValues() {
    Arrays.fill(values, null);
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
