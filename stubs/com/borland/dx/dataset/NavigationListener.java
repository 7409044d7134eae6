// Stand-in for Borland DataExpress (com.borland.dx.dataset.NavigationListener), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventListener;

/**
 * Told when a data set's cursor moves to another row.
 */
public interface NavigationListener extends EventListener {
  void navigated(NavigationEvent event);
}
