/*
 * Extends the code-to-name lookup with a lookup of a code's full name.
 */
package melrarix.table;

public interface CodeFullnameMap extends CodeNameMap {
	
	
	public String getFullNameByCode(String code) ;
}
