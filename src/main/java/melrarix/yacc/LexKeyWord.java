package melrarix.yacc;

/**
 * A keyword of a parser's lexer: the word, the token code the lexer returns for it and a value
 * the grammar actions read (keyValue), for example "to" 1 and "downto" -1 share one token.
 */
public class LexKeyWord {
	public final String keyWord;
	public final int token;
	public final int keyValue;

	/**
	 * The keyValue is 0, for words whose actions never read it.
	 */
	public LexKeyWord(String keyWord, int token) {
		this(keyWord, token, 0);
	}

	public LexKeyWord(String keyWord, int token, int keyValue) {
		this.keyWord = keyWord;
		this.token = token;
		this.keyValue = keyValue;
	}
}
