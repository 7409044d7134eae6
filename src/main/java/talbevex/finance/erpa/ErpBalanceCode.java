/*
 * Plain holder of a code, a filter, per-level lengths and two flags.
 */
package talbevex.finance.erpa;

class ErpBalanceCode {
	String hCode;
	String filter;
	short[] levlLen;
	boolean perLevl;
	boolean bGroupBy;

	public ErpBalanceCode() {
	}
}
