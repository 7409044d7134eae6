// Stand-in for Borland DataExpress (com.borland.dx.dataset.AggDescriptor), written from the project's callers.
package com.borland.dx.dataset;

/**
 * The aggregation of an aggregated column: the group columns (null for all rows), the column
 * aggregated, and the operator that does it.
 */
public class AggDescriptor {
  final String[] groupColumns;
  final String aggColumn;
  final AggOperator aggOperator;

  public AggDescriptor(String[] groupColumns, String aggColumn, AggOperator aggOperator) {
    this.groupColumns = groupColumns;
    this.aggColumn = aggColumn;
    this.aggOperator = aggOperator;
  }
}
