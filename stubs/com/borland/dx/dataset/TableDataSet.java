// Stand-in for Borland DataExpress (com.borland.dx.dataset.TableDataSet), written from the project's callers.
package com.borland.dx.dataset;

/**
 * A StorageDataSet whose columns and rows are made by code.
 */
public class TableDataSet extends StorageDataSet {
  public TableDataSet() {
  }
}
