package melrarix.util;

/**
 * A value shown as a text in lists, combo boxes and trees: toString gives the text, getValue
 * the value behind it. Sorting orders by the text.
 */
public class ValueText implements Comparable {
    private String text;
    private Object value;

    public ValueText(String text, Object value) {
        this.text = text;
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return text;
    }

    /**
     * Compares this text with the other object's toString, with null on either side read as "".
     * Any object can be compared, and case counts.
     */
    public int compareTo(Object o) {
        String s1 = text != null ? text : "";
        String s2 = o != null && o.toString() != null ? o.toString() : "";
        return s1.compareTo(s2);
    }
}
