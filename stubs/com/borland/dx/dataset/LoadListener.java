// Stand-in for Borland DataExpress (com.borland.dx.dataset.LoadListener), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventListener;

/**
 * Told when a data set has loaded its rows.
 */
public interface LoadListener extends EventListener {
  void dataLoaded(LoadEvent event);
}
