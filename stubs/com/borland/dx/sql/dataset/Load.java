// Stand-in for Borland DataExpress (com.borland.dx.sql.dataset.Load), written from the project's callers.
package com.borland.dx.sql.dataset;

/**
 * Load options of a query.
 */
public interface Load {
  /** load all rows when the query runs */
  int ALL = 0;
}
