// Stand-in for Borland DataExpress (com.borland.dx.dataset.SortDescriptor), written from the project's callers.
package com.borland.dx.dataset;

import java.math.BigDecimal;
import java.util.Comparator;

/**
 * The sort order of a data set: key columns, descending flags, case sensitivity and uniqueness.
 */
public class SortDescriptor {
  final String[] keys;
  final boolean[] descending;
  final boolean caseInsensitive;
  final boolean unique;

  public SortDescriptor(String[] keys) {
    this(null, keys, null, false, false, null);
  }

  /** Sorts by keys, all ascending or all descending. */
  public SortDescriptor(String[] keys, boolean caseInsensitive, boolean descending) {
    this(null, keys, allOf(keys, descending), caseInsensitive, false, null);
  }

  /** options: as given by the callers, 0 for a plain case-sensitive sort. */
  public SortDescriptor(String sortName, String[] keys, boolean[] descending, String locale, int options) {
    this(sortName, keys, descending, false, false, locale);
  }

  /** unique: posting a row whose keys equal another row's fails. */
  public SortDescriptor(String sortName, String[] keys, boolean[] descending, boolean caseInsensitive,
      boolean unique, String locale) {
    this.keys = keys;
    this.descending = descending;
    this.caseInsensitive = caseInsensitive;
    this.unique = unique;
  }

  private static boolean[] allOf(String[] keys, boolean value) {
    boolean[] b = new boolean[keys == null ? 0 : keys.length];
    java.util.Arrays.fill(b, value);
    return b;
  }

  public String[] getKeys() {
    return keys;
  }

  /** Whether the first key sorts descending. */
  public boolean isDescending() {
    return descending != null && descending.length > 0 && descending[0];
  }

  /**
   * Compares two rows of a data set's storage by the keys; a key the storage has no column for
   * (a query opened again without it) is left out of the order.
   */
  Comparator<StorageDataSet.Row> comparator(StorageDataSet storage) {
    final int[] ords = new int[keys == null ? 0 : keys.length];
    for (int i = 0; i < ords.length; i++) ords[i] = storage.ordinalOf(keys[i]);
    return (a, b) -> {
      for (int i = 0; i < ords.length; i++) {
        if (ords[i] < 0) continue;
        int c = compareValues(a.values[ords[i]], b.values[ords[i]], caseInsensitive);
        if (descending != null && i < descending.length && descending[i]) c = -c;
        if (c != 0) return c;
      }
      return 0;
    };
  }

  /** Orders values with null first; numbers by value, dates by time, others by text. */
  @SuppressWarnings("unchecked")
  static int compareValues(Object a, Object b, boolean caseInsensitive) {
    if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
    if (a instanceof Number && b instanceof Number)
      return ((BigDecimal)Variant.convert(a, Variant.BIGDECIMAL)).compareTo(
          (BigDecimal)Variant.convert(b, Variant.BIGDECIMAL));
    if (a instanceof java.util.Date && b instanceof java.util.Date)
      return Long.compare(((java.util.Date)a).getTime(), ((java.util.Date)b).getTime());
    if (a instanceof Boolean && b instanceof Boolean) return ((Boolean)a).compareTo((Boolean)b);
    String sa = a.toString(), sb = b.toString();
    return caseInsensitive ? sa.compareToIgnoreCase(sb) : sa.compareTo(sb);
  }
}
