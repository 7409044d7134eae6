/*
 * Adds a full-name lookup that takes a level argument beside the code.
 */
package melrarix.table;

public interface CodeFullnameMapR extends CodeFullnameMap {
	
	public String getFullNameByCode(String code,int level) ;
}
