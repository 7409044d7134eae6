package melrarix.yacc;

/**
 * Value of a punctuator token: its token code (the character itself, or one of the Yacc.tk codes
 * for two-character operators) and an optional object read with it, such as the account code
 * after an '&' prefix.
 */
public class LexPunctuator {
	public final int token;
	/**
	 * Null except for an '&' that carried an account code.
	 */
	public Object objectValue;

	public LexPunctuator(int token) {
		this.token = token;
	}

	public LexPunctuator(int token, Object objectValue) {
		this.token = token;
		this.objectValue = objectValue;
	}
}
