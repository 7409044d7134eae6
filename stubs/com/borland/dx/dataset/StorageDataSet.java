// Stand-in for Borland DataExpress (com.borland.dx.dataset.StorageDataSet), written from the project's callers.
package com.borland.dx.dataset;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A data set that holds its rows in memory, with its columns and the changes made since the rows
 * were loaded (inserted, changed and deleted rows), which saveChanges resolves.
 */
public class StorageDataSet extends DataSet {
  /** One stored row. */
  static final class Row {
    Object[] values;
    /** the values as loaded, kept at the first change; null for an unchanged or inserted row */
    Object[] original;
    boolean inserted;
    final long id;

    Row(long id, int columnCount) {
      this.id = id;
      values = new Object[columnCount];
    }
  }

  Column[] columns = new Column[0];
  final List<Row> rows = new ArrayList<>();
  final List<Row> deleted = new ArrayList<>();
  /** the open data sets that show these rows (this one and its views) */
  final List<DataSet> cursors = new ArrayList<>();
  String tableName;
  boolean resolvable = true;
  /** internal row ids start at 1: callers walk them as 1..getRowCount() */
  private long nextId = 1;

  StorageDataSet storage() {
    return this;
  }

  // ---- columns

  public void addColumn(Column column) {
    columns = Arrays.copyOf(columns, columns.length + 1);
    columns[columns.length - 1] = column;
    column.ordinal = columns.length - 1;
    for (Row r : rows) r.values = Arrays.copyOf(r.values, columns.length);
    for (Row r : deleted) r.values = Arrays.copyOf(r.values, columns.length);
  }

  public void addColumn(String name, int dataType) {
    addColumn(new Column(name, null, dataType));
  }

  public void addColumn(String name, String caption, int dataType) {
    addColumn(new Column(name, caption, dataType));
  }

  /** Adds the columns; one with the name of an existing column takes its place. */
  public void setColumns(Column[] cols) {
    for (Column c : cols) {
      int i = ordinalOf(c.getColumnName());
      if (i >= 0) {
        c.fromQuery = columns[i].fromQuery;
        if (c.tableName == null) c.tableName = columns[i].tableName;
        c.ordinal = i;
        columns[i] = c;
      } else addColumn(c);
    }
  }

  public void setTableName(String tableName) {
    this.tableName = tableName;
  }

  public String getTableName() {
    return tableName;
  }

  /** false: saveChanges keeps the changes in memory only. */
  public void setResolvable(boolean resolvable) {
    this.resolvable = resolvable;
  }

  // ---- rows

  Row newRow() {
    Row row = new Row(nextId++, columns.length);
    row.inserted = true;
    for (int i = 0; i < columns.length; i++)
      if (columns[i].defaultValue != null) row.values[i] = Variant.convert(columns[i].defaultValue.getAsObject(), columns[i].dataType);
    return row;
  }

  /** Adds a row as loaded (not an insert to resolve). */
  Row loadRow(Object[] values) {
    Row row = new Row(nextId++, columns.length);
    System.arraycopy(values, 0, row.values, 0, Math.min(values.length, columns.length));
    rows.add(row);
    return row;
  }

  void addRow(Row row, DataSet origin) {
    rows.add(row);
    for (DataSet d : new ArrayList<>(cursors))
      if (d != origin) {
        if (d.plain()) d.view.add(row);
        else d.reorder();
      }
  }

  void removeRow(Row row) {
    rows.remove(row);
    if (!row.inserted) deleted.add(row);
    for (DataSet d : cursors) {
      int i = d.view.indexOf(row);
      if (i >= 0) {
        d.view.remove(i);
        if (i < d.current) d.current--;
        if (d.current >= d.view.size()) d.current = Math.max(0, d.view.size() - 1);
      }
    }
  }

  void write(Row row, int ordinal, Object value) {
    if (!row.inserted && row.original == null) row.original = row.values.clone();
    row.values[ordinal] = value;
  }

  /** A posted row may now belong to other views, or elsewhere in them. */
  void changed(DataSet origin) {
    for (DataSet d : new ArrayList<>(cursors))
      if (d != origin && !d.plain()) d.reorder();
  }

  /** Rows were loaded or replaced: every open cursor starts again at its first row. */
  void reloaded() {
    for (DataSet d : new ArrayList<>(cursors)) {
      d.newRow = null;
      d.editedRow = null;
      d.rebuildView();
      d.current = 0;
      d.outOfBounds = false;
      d.fireDataChanged();
      d.navigated();
    }
  }

  void attach(DataSet d) {
    if (!cursors.contains(d)) cursors.add(d);
  }

  void detach(DataSet d) {
    cursors.remove(d);
  }

  /** Called before a cursor opens; a query data set runs its query here. */
  protected void openStorage() {
  }

  /** The master link of this data set, or null. */
  protected MasterLinkDescriptor getMasterLinkDescriptor() {
    return masterLink;
  }

  /** Called when a detail's master moves to the key; a query data set loads its rows here. */
  protected void fetchDetail(DataSet detail, Object[] key) {
  }

  // ---- for the loaders and resolvers of subclasses

  /** Drops all rows and changes. */
  protected void clearRows() {
    rows.clear();
    deleted.clear();
  }

  /** Removes columns; only while there are no rows. */
  protected void removeColumns(List<Column> remove) {
    List<Column> keep = new ArrayList<>(Arrays.asList(columns));
    keep.removeAll(remove);
    columns = keep.toArray(new Column[0]);
    for (int i = 0; i < columns.length; i++) columns[i].ordinal = i;
  }

  /** Adds a loaded row, converting the values to the columns' types. */
  protected void loadValues(Object[] values) {
    for (int i = 0; i < values.length && i < columns.length; i++)
      values[i] = Variant.convert(values[i], columns[i].dataType);
    loadRow(values);
  }

  /** Loading ended: the open cursors show the new rows. */
  protected void loadFinished() {
    reloaded();
    // DataExpress keeps aggregates as the rows load: an operator that keeps values of its own (a
    // running balance) sees each group once here
    for (Column c : columns)
      if (c.agg != null && c.calcType == 2 && c.agg.aggOperator != null) {
        Set<List<Object>> done = new HashSet<>();
        for (Row r : new ArrayList<>(open ? view : rows)) {
          List<Object> key = new ArrayList<>();
          if (c.agg.groupColumns != null)
            for (String g : c.agg.groupColumns) key.add(r.values[ordinal(g)]);
          if (done.add(key)) aggregate(c, r);
        }
      }
  }

  /** Marks a column as one whose values come from the query, so saveChanges writes it. */
  protected static void setQueryColumn(Column column, boolean fromQuery) {
    column.fromQuery = fromQuery;
  }

  protected static boolean isQueryColumn(Column column) {
    return column.fromQuery && column.calcType == 0;
  }

  /** Whether rows were inserted, changed or deleted since loading: what saveChanges would write. */
  protected boolean hasChangesToSave() {
    if (!deleted.isEmpty()) return true;
    for (Row row : rows)
      if (row.inserted || row.original != null) return true;
    return false;
  }

  /** The rows deleted since loading, with their loaded values. */
  protected Object[][] getDeletedRows() {
    Object[][] r = new Object[deleted.size()][];
    for (int i = 0; i < r.length; i++) {
      Row row = deleted.get(i);
      r[i] = row.original != null ? row.original : row.values;
    }
    return r;
  }

  /** The rows changed since loading, each as {loaded values, current values}. */
  protected Object[][][] getChangedRows() {
    List<Object[][]> r = new ArrayList<>();
    for (Row row : rows)
      if (!row.inserted && row.original != null) r.add(new Object[][] {row.original, row.values});
    return r.toArray(new Object[0][][]);
  }

  /** The rows inserted since loading. */
  protected Object[][] getInsertedRows() {
    List<Object[]> r = new ArrayList<>();
    for (Row row : rows)
      if (row.inserted) r.add(row.values);
    return r.toArray(new Object[0][]);
  }

  /** The value of a row, computing an aggregated column from its group. */
  Object value(Row row, int ordinal) {
    Column c = columns[ordinal];
    if (c.agg != null && c.calcType == 2) return aggregate(c, row);
    return ordinal < row.values.length ? row.values[ordinal] : null;
  }

  /** Runs the column's AggOperator over the rows of the row's group, in this data set's order. */
  Object aggregate(Column c, Row row) {
    AggDescriptor agg = c.agg;
    AggOperator op = agg.aggOperator;
    op.resultColumn = c;
    op.aggColumn = agg.aggColumn == null ? null : hasColumn(agg.aggColumn);
    DataRow result = new DataRow(null, new Column[] {c});
    op.aggDataSet = result;
    int[] group = new int[agg.groupColumns == null ? 0 : agg.groupColumns.length];
    for (int i = 0; i < group.length; i++) group[i] = ordinal(agg.groupColumns[i]);
    List<Row> order = open ? view : rows;
    boolean first = true;
    rows:
    for (Row r : order) {
      for (int g : group) {
        Object a = row.values[g], b = r.values[g];
        if (a == null ? b != null : b == null || SortDescriptor.compareValues(a, b, false) != 0) continue rows;
      }
      op.add(reader(r), r.id, first);
      first = false;
    }
    return result.values[0];
  }

  /** A ReadRow over one stored row. */
  ReadRow reader(final Row row) {
    return new ReadRow() {
      Column[] columnArray() {
        return columns;
      }

      Object valueAt(int ordinal) {
        return value(row, ordinal);
      }
    };
  }

  // ---- resolving

  public void saveChanges() {
    post();
    for (DataSet d : cursors) d.post();
    if (resolvable) resolve();
    acceptChanges();
  }

  /** Writes the inserted, changed and deleted rows to where the rows came from. */
  protected void resolve() {
  }

  /** The rows as they are now become the loaded rows. */
  void acceptChanges() {
    for (Row r : rows) {
      // a blank new row was not written (resolve skips it): it stays an insert
      r.inserted = r.inserted && Arrays.stream(r.values).allMatch(v -> v == null);
      r.original = null;
    }
    deleted.clear();
  }

  public void refresh() {
    reloaded();
  }

  public boolean refreshSupported() {
    return false;
  }
}
