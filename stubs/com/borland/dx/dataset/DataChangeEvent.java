// Stand-in for Borland DataExpress (com.borland.dx.dataset.DataChangeEvent), written from the project's callers.
package com.borland.dx.dataset;

import java.util.EventObject;

/**
 * A change to a data set's rows.
 */
public class DataChangeEvent extends EventObject {
  public DataChangeEvent(Object source) {
    super(source);
  }
}
