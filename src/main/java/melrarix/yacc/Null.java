package melrarix.yacc;

/**
 * Marker object for a null value where null itself cannot be stored (Hashtable entries, caches)
 * and for the value of the null literal the lexer reads.
 */
public final class Null {
	public static final Null NULL = new Null();

	private Null() {
	}
}
