/*
 * Walks an array in order. When column names are given, each element is returned as a Hashtable
 * that maps each non-null name to the non-null value at the same index. An element that is not an
 * array gives an empty table.
 */
package melrarix.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class ArrayEnumeration implements Enumeration {
	final Object[] array;
	int index;
	String[] nameForMap;

	public ArrayEnumeration(final Object[] array, final String[] array2) {
		this.array = array;
		this.nameForMap = array2;
	}

	public ArrayEnumeration(final Object[] array) {
		this.array = array;
	}

	@Override
	public boolean hasMoreElements() {
		// A null array counts as empty.
		return this.array != null && this.index < this.array.length;
	}

	@Override
	public Object nextElement() {
		final Object o = this.array[this.index++];
		if (this.nameForMap != null) {
			// rows are returned as maps keyed by the given column names
			final Hashtable hashtable = new Hashtable();
			if (o instanceof Object[]) {
				final Object[] array = (Object[]) o;
				// The element array must be at least as long as nameForMap.
				for (int i = 0; i < this.nameForMap.length; i++) {
					if (this.nameForMap[i] != null) {
						if (array[i] != null) {
							hashtable.put(this.nameForMap[i],array[i] );
						}
					}
				}
			}
			return hashtable;
		}
		return o;
	}
}
