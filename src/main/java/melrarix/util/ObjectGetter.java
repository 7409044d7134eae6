package melrarix.util;

/**
 * A value computed when asked for, e.g. a table column's bottom (total) value.
 */
public interface ObjectGetter {
    public Object getObject();
}
