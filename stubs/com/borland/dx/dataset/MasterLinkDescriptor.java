// Stand-in for Borland DataExpress (com.borland.dx.dataset.MasterLinkDescriptor), written from the project's callers.
package com.borland.dx.dataset;

/**
 * Links a detail data set to a master: the detail shows the rows whose detail columns equal the
 * master columns of the master's current row. With fetchAsNeeded a detail query is run for each
 * master row, its ":name" parameters taken from the master row.
 */
public class MasterLinkDescriptor {
  final DataSet masterDataSet;
  final String[] masterColumns;
  final String[] detailColumns;
  final boolean fetchAsNeeded;
  final boolean cascadeUpdates;
  final boolean cascadeDeletes;

  public MasterLinkDescriptor(DataSet masterDataSet, String[] masterColumns, String[] detailColumns,
      boolean fetchAsNeeded) {
    this(masterDataSet, masterColumns, detailColumns, fetchAsNeeded, false, false);
  }

  /**
   * cascadeUpdates: changing master columns changes the linked detail rows; cascadeDeletes:
   * deleting a master row deletes its detail rows.
   */
  public MasterLinkDescriptor(DataSet masterDataSet, String[] masterColumns, String[] detailColumns,
      boolean fetchAsNeeded, boolean cascadeUpdates, boolean cascadeDeletes) {
    this.masterDataSet = masterDataSet;
    this.masterColumns = masterColumns;
    this.detailColumns = detailColumns;
    this.fetchAsNeeded = fetchAsNeeded;
    this.cascadeUpdates = cascadeUpdates;
    this.cascadeDeletes = cascadeDeletes;
  }

  public DataSet getMasterDataSet() {
    return masterDataSet;
  }

  public String[] getMasterLinkColumns() {
    return masterColumns;
  }

  public String[] getDetailLinkColumns() {
    return detailColumns;
  }

  public boolean isFetchAsNeeded() {
    return fetchAsNeeded;
  }
}
