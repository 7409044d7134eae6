/*
 * Contract for turning a code into its name and exposing all pairs as rows.
 */
package melrarix.table;

public interface CodeNameMap {
	public String getNameByCode(Object code);
	
	public Object [][] getCodeNameAsArray();
}
