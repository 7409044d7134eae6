package melrarix.util;

/**
 * A receiver of values by key.
 */
public interface KeyValuePutter {
    /**
     * 设定指定键的值
     */
    public void putValue(Object key, Object value);
}
