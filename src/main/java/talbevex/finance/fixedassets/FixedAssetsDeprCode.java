/*
 * Plain data holder for a depreciation code's settings: a code character, a filter, per-level
 * lengths and two flags.
 */
package talbevex.finance.fixedassets;

//------------------------------------------------------------------
//Holds depreciation code settings
//------------------------------------------------------------------

class FixedAssetsDeprCode {
       char hCode;
       String filter;
       short[] levlLen;
       boolean perLevl;
       boolean bOrderBy;

       public FixedAssetsDeprCode() {
       }
}
