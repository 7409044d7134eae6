package melrarix.dbswing;

public interface Locate {
	/**
	 * Bit flags that callers combine with OR.
	 */
	public static final int PARTIAL= 1;			//Looks for rows that contains A String

	public static final int NEXT=2;				//Go to the next row

	public static final int PRIOR=4;			//go to the prior row;

	public static final int CASE_INSENSITIVE=8;	//case insensitive

	public static final int FIRST=0x20;//32

	public static final int LAST=0x40;//64

	public static final int FAST=0x80;//128

	public static final int DETAIL=0x100;//256

	/**
	 * FAST|NEXT; PRIOR_FAST is FAST|PRIOR.
	 */
	public static final int NEXT_FAST=0x82;//130

	public static final int PRIOR_FAST=0x84;//132

	/**
	 * NEXT|PRIOR|FIRST|LAST: 2+4+32+64.
	 */
	public static final int START_MASK=0x66;//102



}
