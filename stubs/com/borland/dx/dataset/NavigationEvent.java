// Stand-in for Borland DataExpress (com.borland.dx.dataset.NavigationEvent), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventObject;

/**
 * The cursor of a data set moved.
 */
public class NavigationEvent extends EventObject {
  public NavigationEvent(Object source) {
    super(source);
  }
}
