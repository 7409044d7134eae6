/*
 * Groups rows of Object arrays by their key columns and sums their flagged columns. A column whose
 * flag is false is part of the key, and a column whose flag is true is summed. Each distinct key
 * keeps one merged row in a Hashtable. The merged rows are returned either as that table or as a
 * plain array.
 */
package melrarix.util;

import java.util.Enumeration;
import java.util.Hashtable;

import lombok.SneakyThrows;

public class ArrayAdd
{
    /**
     * Concatenates "[value]" for each unflagged column, e.g. {"A", 5, "X"} with {false, true,
     * false} gives "[A][X]". A null value becomes "[null]", and array2 must be at least as long as
     * array.
     */
    public static String keyOfArray(final Object[] array, final boolean[] array2) {
        String str = "";
        for (int i = 0; i < array.length; ++i) {
            if (!array2[i]) {
                str += "[" + array[i] + "]";
            }
        }
        return str;
    }
    
    // rows sharing the same key columns are merged; the active columns are summed
    @SneakyThrows
    private static void addArrayTo(final Object[] actual, final boolean[] active, final Hashtable hashtable) {
        // Null rows are skipped.
        if (actual == null) {
            return;
        }
        final String keyOfArray = keyOfArray(actual, active);
        final Object[] array = (Object[])hashtable.get(keyOfArray);
        if (array == null) {
            // The first row for a key is cloned, so later sums change only the table's copy and
            // not the caller's row.
            hashtable.put(keyOfArray, actual.clone());
            return;
        }
        final int length = actual.length;
        for (int i = 0; i < length; ++i) {
            // A stored null takes the incoming value as is. Otherwise both values go through
            // Type.toBigDecimal, e.g. stored 2 plus incoming 3 gives BigDecimal 5.
            if (active[i] && actual[i] != null) {
                if (array[i] == null) {
                    array[i] = actual[i];
                }
                else {
                    array[i] = Type.toBigDecimal((Number)actual[i]).
                        add(Type.toBigDecimal((Number)array[i]));
                }
            }
        }
    }
    
    private static void addArrayTo(final Object[][] array, final boolean[] array2, final Hashtable hashtable) {
        for (int i = 0; i < array.length; ++i) {
            addArrayTo(array[i], array2, hashtable);
        }
    }
    
    /**
     * Returns one row per distinct key across both inputs, in Hashtable enumeration order rather
     * than input order.
     */
    public static Object[][] arrayAdd(final Object[][] array, final Object[][] array2, final boolean[] array3) {
        final Hashtable hashtableA = arrayAddToHashtable(array, array2, array3);
        final Object[][] array4 = new Object[hashtableA.size()][];
        int n = 0;
        final Enumeration<Object> elements = hashtableA.elements();
        while (elements.hasMoreElements()) {
            array4[n++] = (Object[])elements.nextElement();
        }
        return array4;
    }
    
    /**
     * Rows of array are added before those of array2, so a key first seen in array is seeded by
     * that row. Both arrays must be non-null because the row loop reads their length.
     */
    public static Hashtable arrayAddToHashtable(final Object[][] array, final Object[][] array2, boolean[] active) {
        final int length = active.length;
        final Hashtable hashtable = new Hashtable();
        addArrayTo(array, active, hashtable);
        addArrayTo(array2, active, hashtable);
        return hashtable;
    }
    
    /**
     * Applies the same grouping to a single input and returns the table for lookups by key.
     */
    public static Hashtable arrayToHashtable(final Object[][] array, final boolean[] array2) {
        final Hashtable hashtable = new Hashtable();
        addArrayTo(array, array2, hashtable);
        return hashtable;
    }
}
