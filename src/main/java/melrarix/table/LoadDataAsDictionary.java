/*
 * Declares one method that fills a Dictionary from a source object and returns it.
 */
package melrarix.table;

import java.util.Dictionary;

public interface LoadDataAsDictionary {
    public Dictionary loadData(Dictionary dict, Object sourceObject);
}
