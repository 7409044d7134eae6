// Stand-in for Borland DataExpress (com.borland.dx.dataset.RowFilterListener), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventListener;

/**
 * Decides for each row whether a data set shows it.
 */
public interface RowFilterListener extends EventListener {
  void filterRow(ReadRow row, RowFilterResponse response);
}
