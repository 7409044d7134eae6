package melrarix.yacc;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Lexer that feeds the Yacc parsers: reads keywords, identifiers, numbers, strings, characters
 * and punctuators from a Reader and hands out their token codes (Yacc.tk*) and values.
 */
public class LexTokenizer {
	/** Returned once when the input is used up, before the end code 0; null for none. */
	public LexPunctuator endToken;

	private final Reader in;
	private final Hashtable keyWords;
	private boolean acodePrefix;
	/**
	 * Four slots cover the most ever put back in a row: readNumber returns an 'e', its sign and
	 * the character after it.
	 */
	private final int pushBack[] = new int[4];
	private int nPushBack;
	private int lineNo = 1;
	int baseLineNo;
	private boolean endTokenDone;
	private Object value;

	/**
	 * keyWords maps the lower-case word to its LexKeyWord; keywords are matched without regard
	 * to case. May be null.
	 */
	public LexTokenizer(Reader in, Hashtable keyWords) {
		this.in = in;
		this.keyWords = keyWords;
	}

	/**
	 * With the prefix on, '&' directly followed by letters or digits reads them as an account
	 * code: the token is '&' and its LexPunctuator carries the code as objectValue.
	 */
	public void setAcodePrefix(boolean acodePrefix) {
		this.acodePrefix = acodePrefix;
	}

	/** Line of the last token read: the base line set by the parser plus the line in this input. */
	public int getLineNo() {
		return baseLineNo + lineNo;
	}

	/** Value of the last token that nextToken returned. */
	public Object getValue() {
		return value;
	}

	/** Reads the next token and returns its value, or null at the end of the input. */
	public Object getToken() throws IOException, Yacc.YaccErrorException {
		return nextToken() == 0 ? null : value;
	}

	Yacc.YaccErrorException error(String s) {
		return new Yacc.YaccErrorException("Error on line " + getLineNo() + ": " + s);
	}

	private int read() throws IOException {
		// Put-back characters come first, last in first out; with no Reader the input is empty.
		int c = nPushBack > 0 ? pushBack[--nPushBack] : in != null ? in.read() : -1;
		if (c == '\n')
			lineNo++;
		return c;
	}

	private void unread(int c) {
		// End of input (-1) is never stored, so the next read meets the end again.
		if (c < 0)
			return;
		// Takes back the line count that read added, so getLineNo stays right.
		if (c == '\n')
			lineNo--;
		pushBack[nPushBack++] = c;
	}

	/** Reads the next token: returns its code and keeps its value for getValue; 0 at the end. */
	public int nextToken() throws IOException, Yacc.YaccErrorException {
		int c;
		do {
			c = read();
		} while (c >= 0 && (c <= ' ' || Character.isWhitespace((char) c)));
		if (c < 0) {
			// endTokenDone lets the end token come out once; every later call returns 0.
			if (endToken != null && !endTokenDone) {
				endTokenDone = true;
				value = endToken;
				return endToken.token;
			}
			value = null;
			return 0;
		}
		if (c >= '0' && c <= '9')
			return readNumber(c);
		if (Character.isJavaIdentifierStart((char) c))
			return readWord(c);
		switch (c) {
		case '"':
			value = readQuoted('"');
			return Yacc.tkString;
		case '\'':
			String s = readQuoted('\'');
			// One character gives tkChar; any other length, the empty one included, gives
			// tkString.
			if (s.length() == 1) {
				value = Character.valueOf(s.charAt(0));
				return Yacc.tkChar;
			}
			value = s;
			return Yacc.tkString;
		case '=':
			return punctuator(c, '=', Yacc.tkEQ);
		case '!':
			return punctuator(c, '=', Yacc.tkNE);
		case '>':
			return punctuator(c, '=', Yacc.tkGE);
		case '<': {
			// '<' has two followers: "<=" is tkLE and "<>" is tkNE like "!=".
			int c2 = read();
			if (c2 == '=') {
				value = new LexPunctuator(Yacc.tkLE);
				return Yacc.tkLE;
			}
			if (c2 == '>') {
				value = new LexPunctuator(Yacc.tkNE);
				return Yacc.tkNE;
			}
			unread(c2);
			value = new LexPunctuator(c);
			return c;
		}
		case '|':
			return punctuator(c, '|', Yacc.tkOr);
		case '&': {
			int c2 = read();
			// "&&" stays tkAnd even with the account prefix on.
			if (c2 == '&') {
				value = new LexPunctuator(Yacc.tkAnd);
				return Yacc.tkAnd;
			}
			String code = null;
			if (acodePrefix && c2 >= 0 && Character.isLetterOrDigit((char) c2)) {
				StringBuffer sb = new StringBuffer();
				while (c2 >= 0 && Character.isLetterOrDigit((char) c2)) {
					sb.append((char) c2);
					c2 = read();
				}
				code = sb.toString();
			}
			// Puts back the character after the code, or the one after a lone '&'.
			unread(c2);
			value = new LexPunctuator(c, code);
			return c;
		}
		default:
			value = new LexPunctuator(c);
			return c;
		}
	}

	// c, or the two-character operator token when c is followed by next
	private int punctuator(int c, int next, int token) throws IOException {
		int c2 = read();
		if (c2 == next) {
			value = new LexPunctuator(token);
			return token;
		}
		unread(c2);
		value = new LexPunctuator(c);
		return c;
	}

	private int readWord(int c) throws IOException {
		StringBuffer sb = new StringBuffer();
		do {
			sb.append((char) c);
			c = read();
		} while (c >= 0 && Character.isJavaIdentifierPart((char) c));
		unread(c);
		String word = sb.toString();
		String lower = word.toLowerCase();
		// The keyword table is checked before the built-in words, so a keyword entry "true" hides
		// the boolean literal.
		LexKeyWord keyWord = keyWords != null ? (LexKeyWord) keyWords.get(lower) : null;
		if (keyWord != null) {
			value = keyWord;
			return keyWord.token;
		}
		// true, false and null match in any case: "TRUE" gives Boolean.TRUE.
		if (lower.equals("true") || lower.equals("false")) {
			value = Boolean.valueOf(lower.equals("true"));
			return Yacc.tkBoolean;
		}
		if (lower.equals("null")) {
			value = Null.NULL;
			return Yacc.tkNull;
		}
		value = new LexIdentifier(word);
		return Yacc.tkIdentifier;
	}

	// Digits, optional fraction and exponent. A whole number too large for an int is read as Double.
	private int readNumber(int c) throws IOException {
		StringBuffer sb = new StringBuffer();
		boolean isDouble = false;
		while (c >= '0' && c <= '9') {
			sb.append((char) c);
			c = read();
		}
		// A '.' without a digit after it is put back as a token of its own: "1.x" reads 1, '.', x.
		if (c == '.') {
			int c2 = read();
			if (c2 >= '0' && c2 <= '9') {
				isDouble = true;
				sb.append('.');
				c = c2;
				while (c >= '0' && c <= '9') {
					sb.append((char) c);
					c = read();
				}
			} else {
				unread(c2);
			}
		}
		// An 'e' needs a digit after an optional sign; otherwise 'e', sign and character go back
		// and the number ends: "2e" reads 2 and then e, while "1e+5" reads 100000.0.
		if (c == 'e' || c == 'E') {
			int c2 = read();
			int c3 = -1;
			if (c2 == '+' || c2 == '-')
				c3 = read();
			int digit = c3 >= 0 ? c3 : c2;
			if (digit >= '0' && digit <= '9') {
				isDouble = true;
				sb.append('e');
				if (c3 >= 0)
					sb.append((char) c2);
				c = digit;
				while (c >= '0' && c <= '9') {
					sb.append((char) c);
					c = read();
				}
			} else {
				unread(c3);
				unread(c2);
			}
		}
		unread(c);
		String s = sb.toString();
		// "12" gives Integer 12; "3000000000" overflows Integer.valueOf and becomes Double 3.0E9.
		if (!isDouble) {
			try {
				value = Integer.valueOf(s);
				return Yacc.tkInteger;
			} catch (NumberFormatException e) {
			}
		}
		value = Double.valueOf(s);
		return Yacc.tkDouble;
	}

	// Text up to the closing quote, with the escapes \n \t \r \b \f \\ \" \' \0 and \\uXXXX
	private String readQuoted(int quote) throws IOException, Yacc.YaccErrorException {
		StringBuffer sb = new StringBuffer();
		while (true) {
			int c = read();
			if (c < 0)
				throw error("unterminated string");
			if (c == quote)
				return sb.toString();
			if (c == '\\') {
				c = read();
				switch (c) {
				case 'n':
					c = '\n';
					break;
				case 't':
					c = '\t';
					break;
				case 'r':
					c = '\r';
					break;
				case 'b':
					c = '\b';
					break;
				case 'f':
					c = '\f';
					break;
				case '0':
					c = 0;
					break;
				case 'u': {
					int u = 0;
					for (int i = 0; i < 4; i++) {
						int d = Character.digit((char) read(), 16);
						// End of input inside the escape also lands here, because the -1 cast to a
						// char is no hex digit.
						if (d < 0)
							throw error("invalid \\u escape");
						u = u * 16 + d;
					}
					c = u;
					break;
				}
				// Any other escaped character stands for itself; this covers backslash, both
				// quotes, and turns an unknown "\q" into q.
				default:
					if (c < 0)
						throw error("unterminated string");
					break;
				}
			}
			sb.append((char) c);
		}
	}
}
