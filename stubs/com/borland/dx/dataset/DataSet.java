// Stand-in for Borland DataExpress (com.borland.dx.dataset.DataSet), written from the project's callers.
package com.borland.dx.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A cursor over the rows of a StorageDataSet: the rows it shows (after master link, row filter and
 * sort), navigation, typed access to the current row, editing and posting.
 */
public abstract class DataSet extends ReadWriteRow {
  /** the rows this cursor shows, in order */
  List<StorageDataSet.Row> view = new ArrayList<>();
  int current;
  /** set when next() or prior() ran past an end */
  boolean outOfBounds;
  boolean open;
  /** the inserted row not yet posted */
  StorageDataSet.Row newRow;
  /** its values once inserted (with those the insert's listeners gave it) */
  Object[] newRowValues;
  /** the row edited and not yet posted */
  StorageDataSet.Row editedRow;
  SortDescriptor sort;
  RowFilterListener rowFilter;
  MasterLinkDescriptor masterLink;
  final List<DataSet> details = new ArrayList<>();
  final List<NavigationListener> navigationListeners = new ArrayList<>();
  final List<DataChangeListener> dataChangeListeners = new ArrayList<>();
  boolean eventsEnabled = true;

  /** The storage whose rows this data set shows. */
  abstract StorageDataSet storage();

  public StorageDataSet getStorageDataSet() {
    return storage();
  }

  Column[] columnArray() {
    return storage().columns;
  }

  StorageDataSet.Row currentRow() {
    if (current < 0 || current >= view.size()) throw new DataSetException("没有当前行");
    return view.get(current);
  }

  boolean noRow() { return view.isEmpty() && newRow == null; }

  Object valueAt(int ordinal) {
    // an empty data set reads as null
    if (noRow()) return null;
    return storage().value(currentRow(), ordinal);
  }

  void storeAt(int ordinal, Object value) {
    StorageDataSet.Row row = currentRow();
    Object old = row.values[ordinal];
    storage().write(row, ordinal, value);
    for (DataSet d : new ArrayList<>(details))
      if (d.masterLink.cascadeUpdates && d.open) d.cascadeUpdate(columnArray()[ordinal].getColumnName(), old, value);
    if (row != newRow) editedRow = row;
    fireDataChanged();
  }

  // ---- open / close

  public boolean open() {
    if (open) return false;
    if (storage() != this && !storage().open) storage().open();
    storage().openStorage();
    open = true;
    storage().attach(this);
    rebuildView();
    current = 0;
    outOfBounds = false;
    navigated();
    return true;
  }

  public void close() {
    if (!open) return;
    post();
    open = false;
    storage().detach(this);
  }

  public boolean isOpen() {
    return open;
  }

  // ---- navigation

  public int getRowCount() {
    if (!open) open();
    return view.size();
  }

  public int rowCount() {
    return getRowCount();
  }

  public boolean isEmpty() {
    return getRowCount() == 0;
  }

  public int getRow() {
    return current;
  }

  /** The current row, as getRow. */
  public int row() {
    return current;
  }

  public boolean inBounds() {
    return !outOfBounds && current >= 0 && current < view.size();
  }

  public boolean atFirst() {
    return current == 0;
  }

  public boolean atLast() {
    return current == view.size() - 1;
  }

  /** Whether the row was inserted and not yet saved. */
  public boolean isNew(int row) {
    return view.get(row).inserted;
  }

  public boolean isEditingNewRow() {
    return newRow != null;
  }

  /**
   * Whether the row at that position is being inserted or changed through another cursor of the
   * same rows and not yet posted: DataExpress keeps such values out of the storage until the
   * post, so this cursor does not find them yet.
   */
  public boolean isRowPendingElsewhere(int row) {
    if (row < 0 || row >= view.size()) return false;
    StorageDataSet.Row r = view.get(row);
    for (DataSet d : storage().cursors)
      if (d != this && (d.newRow == r || d.editedRow == r)) return true;
    return false;
  }

  /** Whether the current row was inserted and changed, or changed, and not yet posted. */
  public boolean isEditing() {
    return newRow != null && !newRowUntouched() || editedRow != null;
  }

  /** Whether the inserted row still has the values it was inserted with. */
  boolean newRowUntouched() {
    return newRow != null && java.util.Arrays.equals(newRow.values, newRowValues);
  }

  public boolean first() {
    return goToRow(0);
  }

  public boolean last() {
    return goToRow(view.size() - 1);
  }

  public boolean next() {
    if (current + 1 >= view.size()) {
      post();
      outOfBounds = true;
      return false;
    }
    return goToRow(current + 1);
  }

  public boolean prior() {
    if (current <= 0) {
      post();
      outOfBounds = true;
      return false;
    }
    return goToRow(current - 1);
  }

  /** Moves to a row of this data set; false when there is no such row. */
  public boolean goToRow(int row) {
    if (!open) open();
    if (row < 0 || row >= view.size()) return false;
    int size = view.size(), from = current;
    if (row != current) post();
    // an untouched inserted row above the target was dropped
    if (view.size() < size && row > from) row--;
    if (view.isEmpty()) return false;
    if (row >= view.size()) row = view.size() - 1;
    current = row;
    outOfBounds = false;
    navigated();
    return true;
  }

  /** The id of the current row, which stays the same while the row exists. */
  public long getInternalRow() {
    return currentRow().id;
  }

  /** Moves to the row with that id; false when this data set does not show it. */
  public boolean goToInternalRow(long internalRow) {
    for (int i = 0; i < view.size(); i++)
      if (view.get(i).id == internalRow) return goToRow(i);
    return false;
  }

  void navigated() {
    for (DataSet d : new ArrayList<>(details)) d.masterNavigated();
    if (!eventsEnabled) return;
    NavigationEvent e = new NavigationEvent(this);
    for (NavigationListener l : new ArrayList<>(navigationListeners)) l.navigated(e);
  }

  public void addNavigationListener(NavigationListener listener) {
    navigationListeners.add(listener);
  }

  public void removeNavigationListener(NavigationListener listener) {
    navigationListeners.remove(listener);
  }

  public void addDataChangeListener(DataChangeListener listener) {
    dataChangeListeners.add(listener);
  }

  public void removeDataChangeListener(DataChangeListener listener) {
    dataChangeListeners.remove(listener);
  }

  /** Turns navigation and data change events on or off; turning them on tells the listeners. */
  public void enableDataSetEvents(boolean enable) {
    eventsEnabled = enable;
    if (enable) {
      navigated();
      fireDataChanged();
    }
  }

  void fireDataChanged() {
    if (!eventsEnabled) return;
    DataChangeEvent e = new DataChangeEvent(this);
    for (DataChangeListener l : new ArrayList<>(dataChangeListeners)) l.dataChanged(e);
  }

  // ---- reading other rows

  public void getVariant(String name, int row, Variant value) {
    getVariant(ordinal(name), row, value);
  }

  public void getVariant(int ordinal, int row, Variant value) {
    Object v = storage().value(view.get(row), ordinal);
    if (v == null) value.setAssignedNull();
    else value.setAsObject(v, columnArray()[ordinal].getDataType() != 0 ? columnArray()[ordinal].getDataType() : Variant.typeOf(v));
  }

  /** Copies the current row's values into the columns of dataRow with the same names. */
  public void getDataRow(DataRow dataRow) {
    copyRow(currentRow(), dataRow);
  }

  public void getDataRow(int row, DataRow dataRow) {
    copyRow(view.get(row), dataRow);
  }

  void copyRow(StorageDataSet.Row row, DataRow dataRow) {
    StorageDataSet s = storage();
    for (int i = 0; i < dataRow.columns.length; i++) {
      int ord = s.ordinalOf(dataRow.columns[i].getColumnName());
      if (ord >= 0) dataRow.set(i, s.value(row, ord));
    }
  }

  /** locate option: search from the first row */
  static final int FIRST = 32;
  /** locate option: search after the current row */
  static final int NEXT = 2;

  /**
   * Moves to the first row (option 32) or the next row after the current one (option 2) whose
   * values equal those of the columns of values; false when there is none.
   */
  public boolean locate(ReadRow values, int options) {
    // Only option 32 is read here. DataExpress also applies the case-insensitive and partial
    // Locate options, which this stub ignores.
    int i = find(values, (options & FIRST) != 0 ? 0 : current + 1);
    if (i < 0) return false;
    goToRow(i);
    return true;
  }

  /** Like locate from the first row, but leaves the cursor; copies the row found into result. */
  public boolean lookup(ReadRow values, DataRow result, int options) {
    // This stub ignores options and always searches from the first row, unlike DataExpress, which
    // applies Locate options to lookup as well.
    int i = find(values, 0);
    if (i < 0) return false;
    if (result != null) copyRow(view.get(i), result);
    return true;
  }

  int find(ReadRow values, int from) {
    if (!open) open();
    StorageDataSet s = storage();
    Column[] cols = values.columnArray();
    int[] ords = new int[cols.length];
    for (int i = 0; i < cols.length; i++) ords[i] = s.ordinal(cols[i].getColumnName());
    rows:
    for (int r = Math.max(from, 0); r < view.size(); r++) {
      StorageDataSet.Row row = view.get(r);
      for (int i = 0; i < ords.length; i++) {
        Object a = values.valueAt(i), b = s.value(row, ords[i]);
        if (a == null ? b != null : b == null || SortDescriptor.compareValues(a, b, false) != 0) continue rows;
      }
      return r;
    }
    return -1;
  }

  // ---- editing

  /** Inserts an empty row (with column defaults) before or after the current row. */
  public void insertRow(boolean before) {
    if (!open) open();
    post();
    StorageDataSet s = storage();
    StorageDataSet.Row row = s.newRow();
    if (masterLink != null) {
      Object[] key = masterKey();
      if (key != null)
        for (int i = 0; i < key.length; i++) row.values[s.ordinal(masterLink.detailColumns[i])] = key[i];
    }
    int at = view.isEmpty() ? 0 : (before ? current : current + 1);
    if (at > view.size()) at = view.size();
    s.addRow(row, this);
    view.add(at, row);
    newRow = row;
    newRowValues = null;
    current = at;
    outOfBounds = false;
    fireDataChanged();
    navigated();
    if (newRow == row) newRowValues = row.values.clone();
  }

  /**
   * Ends the editing of the current row: the DataChangeListeners may refuse it; a unique sort
   * refuses a row with the keys of another; the row then takes its place in the sort order.
   */
  public void post() {
    StorageDataSet.Row row = newRow != null ? newRow : editedRow;
    if (row == null) return;
    if (newRowUntouched()) {
      // as in DataExpress, an inserted row nobody changed is dropped, not posted
      cancel();
      fireDataChanged();
      return;
    }
    DataChangeEvent e = new DataChangeEvent(this);
    for (DataChangeListener l : new ArrayList<>(dataChangeListeners)) {
      try {
        l.postRow(e);
      } catch (DataSetException ex) {
        throw ex;
      } catch (Exception ex) {
        throw new DataSetException(0, ex.getMessage(), ex);
      }
    }
    if (sort != null && sort.unique) {
      java.util.Comparator<StorageDataSet.Row> c = sort.comparator(storage());
      for (StorageDataSet.Row other : storage().rows)
        if (other != row && c.compare(other, row) == 0) throw new DataSetException("重复的键值: " + String.join(",", sort.keys));
    }
    newRow = null;
    editedRow = null;
    if (sort != null && sort.keys != null && view.remove(row)) {
      // the posted row takes its place in the sort order
      java.util.Comparator<StorageDataSet.Row> c = sort.comparator(storage());
      int at = view.size();
      while (at > 0 && c.compare(view.get(at - 1), row) > 0) at--;
      view.add(at, row);
      current = at;
    }
    storage().changed(this);
  }

  /** true when the rows shown are all rows of the storage in storage order */
  boolean plain() {
    return sort == null && rowFilter == null && masterLink == null;
  }

  /** Drops the changes of the current row: an inserted row goes away. */
  public void cancel() {
    if (newRow != null) {
      StorageDataSet.Row row = newRow;
      newRow = null;
      storage().removeRow(row);
    }
    editedRow = null;
  }

  public void deleteRow() {
    StorageDataSet.Row row = currentRow();
    for (DataSet d : new ArrayList<>(details))
      if (d.masterLink.cascadeDeletes && d.open) d.cascadeDelete(row);
    if (row == newRow) newRow = null;
    if (row == editedRow) editedRow = null;
    storage().removeRow(row);
    if (current >= view.size()) current = view.size() - 1;
    if (current < 0) current = 0;
    fireDataChanged();
    navigated();
  }

  /** Deletes every row this data set shows. */
  public void deleteAllRows() {
    if (!open) open();
    newRow = null;
    editedRow = null;
    for (StorageDataSet.Row row : new ArrayList<>(view)) storage().removeRow(row);
    current = 0;
    fireDataChanged();
    navigated();
  }

  /** Posts and writes the changes of the storage back to where its rows came from. */
  public void saveChanges() {
    post();
    storage().saveChanges();
  }

  public void refresh() {
    storage().refresh();
  }

  public boolean refreshSupported() {
    return storage().refreshSupported();
  }

  public String getTableName() {
    return storage().getTableName();
  }

  // ---- sort, filter, master link

  public SortDescriptor getSort() {
    return sort;
  }

  public void setSort(SortDescriptor sort) {
    this.sort = sort;
    if (open) reorder();
  }

  public void addRowFilterListener(RowFilterListener listener) {
    rowFilter = listener;
    if (open) reorder();
  }

  public void removeRowFilterListener(RowFilterListener listener) {
    if (rowFilter == listener) rowFilter = null;
  }

  public RowFilterListener getRowFilterListener() {
    return rowFilter;
  }

  /** Applies the row filter again. */
  public void refilter() {
    if (!open) return;
    reorder();
  }

  public void setMasterLink(MasterLinkDescriptor link) {
    if (masterLink != null) masterLink.masterDataSet.details.remove(this);
    masterLink = link;
    if (link != null) link.masterDataSet.details.add(this);
    if (open) reorder();
  }

  /** The master columns' values of the master's current row, or null when it has none. */
  Object[] masterKey() {
    DataSet m = masterLink.masterDataSet;
    if (!m.open || m.current < 0 || m.current >= m.view.size()) return null;
    StorageDataSet.Row row = m.view.get(m.current);
    Object[] key = new Object[masterLink.masterColumns.length];
    for (int i = 0; i < key.length; i++) key[i] = m.storage().value(row, m.storage().ordinal(masterLink.masterColumns[i]));
    return key;
  }

  /** The master's row goes: its detail rows go too. */
  void cascadeDelete(StorageDataSet.Row masterRow) {
    StorageDataSet m = masterLink.masterDataSet.storage(), s = storage();
    for (StorageDataSet.Row r : new ArrayList<>(s.rows))
      if (linked(masterRow, m, r)) s.removeRow(r);
  }

  /** A master column changed from old to value: the detail rows linked by it follow. */
  void cascadeUpdate(String masterColumn, Object old, Object value) {
    StorageDataSet s = storage();
    for (int i = 0; i < masterLink.masterColumns.length; i++) {
      if (!masterLink.masterColumns[i].equalsIgnoreCase(masterColumn)) continue;
      int ord = s.ordinal(masterLink.detailColumns[i]);
      for (StorageDataSet.Row r : s.rows) {
        Object v = r.values[ord];
        if (old == null ? v == null : v != null && SortDescriptor.compareValues(old, v, false) == 0) s.write(r, ord, value);
      }
    }
    reorder();
  }

  private boolean linked(StorageDataSet.Row masterRow, StorageDataSet m, StorageDataSet.Row r) {
    StorageDataSet s = storage();
    for (int i = 0; i < masterLink.masterColumns.length; i++) {
      Object a = m.value(masterRow, m.ordinal(masterLink.masterColumns[i]));
      Object b = r.values[s.ordinal(masterLink.detailColumns[i])];
      if (a == null ? b != null : b == null || SortDescriptor.compareValues(a, b, false) != 0) return false;
    }
    return true;
  }

  void masterNavigated() {
    if (!open) return;
    post();
    rebuildView();
    current = 0;
    outOfBounds = false;
    fireDataChanged();
    navigated();
  }

  /** Rebuilds the rows shown and stays on the same row where it can. */
  void reorder() {
    StorageDataSet.Row at = current >= 0 && current < view.size() ? view.get(current) : null;
    rebuildView();
    int i = at == null ? -1 : view.indexOf(at);
    current = i >= 0 ? i : Math.max(0, Math.min(current, view.size() - 1));
  }

  /** Takes the rows of the storage that pass the master link and the filter, in sort order. */
  void rebuildView() {
    StorageDataSet s = storage();
    List<StorageDataSet.Row> rows = new ArrayList<>();
    Object[] key = null;
    int[] keyOrds = null;
    if (masterLink != null) {
      key = masterKey();
      if (key == null) {
        view = rows;
        return;
      }
      fetchDetail(key);
      keyOrds = new int[key.length];
      for (int i = 0; i < key.length; i++) keyOrds[i] = s.ordinal(masterLink.detailColumns[i]);
    }
    RowFilterResponse response = new RowFilterResponse();
    rows:
    for (StorageDataSet.Row row : s.rows) {
      if (row != newRow) {
        if (key != null)
          for (int i = 0; i < key.length; i++) {
            Object v = row.values[keyOrds[i]];
            if (key[i] == null ? v != null : v == null || SortDescriptor.compareValues(key[i], v, false) != 0) continue rows;
          }
        if (rowFilter != null) {
          response.accepted = false;
          rowFilter.filterRow(s.reader(row), response);
          if (!response.accepted) continue;
        }
      }
      rows.add(row);
    }
    if (sort != null && sort.keys != null) rows.sort(sort.comparator(s));
    view = rows;
  }

  /** Loads the detail rows of a master key when they are fetched as needed. */
  void fetchDetail(Object[] key) {
    storage().fetchDetail(this, key);
  }
}
