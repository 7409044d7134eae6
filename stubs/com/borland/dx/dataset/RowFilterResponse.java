// Stand-in for Borland DataExpress (com.borland.dx.dataset.RowFilterResponse), written from the project's callers.
package com.borland.dx.dataset;

/**
 * The answer of a RowFilterListener for one row: add() shows it, ignore() hides it.
 */
public class RowFilterResponse {
  boolean accepted;

  public void add() {
    accepted = true;
  }

  public void ignore() {
    accepted = false;
  }
}
