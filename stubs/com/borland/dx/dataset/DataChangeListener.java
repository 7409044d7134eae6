// Stand-in for Borland DataExpress (com.borland.dx.dataset.DataChangeListener), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventListener;

/**
 * Told of changes to a data set's rows; postRow is called before a row is posted and may refuse
 * it by throwing.
 */
public interface DataChangeListener extends EventListener {
  void dataChanged(DataChangeEvent event);

  void postRow(DataChangeEvent event) throws Exception;
}
