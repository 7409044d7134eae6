package melrarix.yacc;

/**
 * Value of an identifier token.
 */
public class LexIdentifier {
	/**
	 * The word as written; only the keyword lookup uses its lower case.
	 */
	public final String id;

	public LexIdentifier(String id) {
		this.id = id;
	}
}
