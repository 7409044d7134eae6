// Stand-in for Borland DataExpress (com.borland.dx.dataset.LoadEvent), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventObject;

/**
 * A data set finished loading its rows.
 */
public class LoadEvent extends EventObject {
  public LoadEvent(Object source) {
    super(source);
  }
}
