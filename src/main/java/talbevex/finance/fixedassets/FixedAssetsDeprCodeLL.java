/*
 * Same shape as the other depreciation code holder: a code character, a filter, level lengths and
 * two flags, with no behavior.
 */
package talbevex.finance.fixedassets;

//------------------------------------------------------------------
// Holds depreciation code settings
//------------------------------------------------------------------
class FixedAssetsDeprCodeLL {
	char hCode;
	String filter;
	short[] levlLen;
	boolean perLevl;
	boolean bOrderBy;

	public FixedAssetsDeprCodeLL() {
	}
}
