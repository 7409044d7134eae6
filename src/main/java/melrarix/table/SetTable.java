/*
 * Declares one method through which an object receives the Table it works with.
 */
package melrarix.table;

public interface SetTable {
    public void setTable(Table table);
}
