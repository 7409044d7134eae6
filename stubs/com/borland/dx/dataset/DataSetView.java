// Stand-in for Borland DataExpress (com.borland.dx.dataset.DataSetView), written from the project's callers.
package com.borland.dx.dataset;

/**
 * A second cursor over the rows of a StorageDataSet, with its own sort, filter and master link.
 */
public class DataSetView extends DataSet {
  private StorageDataSet storageDataSet;

  public DataSetView() {
  }

  public void setStorageDataSet(StorageDataSet storageDataSet) {
    if (open) close();
    this.storageDataSet = storageDataSet;
  }

  StorageDataSet storage() {
    if (storageDataSet == null) throw new DataSetException("DataSetView 没有 StorageDataSet");
    return storageDataSet;
  }
}
