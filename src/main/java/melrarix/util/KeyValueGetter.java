package melrarix.util;

/**
 * A source of values by key (a data set row, dialog components, a DBF record ...).
 */
public interface KeyValueGetter {
    /**
     * 取指定键的值，无此键时返回 null
     */
    public Object getValue(Object key);
}
