package melrarix.yacc;

import java.io.IOException;

/**
 * Base of the hand-written parsers over a LexTokenizer (IntConstExprYacc, PrintFormatYacc,
 * TTReportRuleLoadYacc, ErprTextReportDefine): the current token and value, and the steps they share.
 */
public abstract class LexParser {
	protected LexTokenizer lex;
	protected int token;
	protected Object value;

	/**
	 * Returns rather than throws, so callers write throw error(...) and the branch visibly ends.
	 */
	protected Yacc.YaccErrorException error(String s) {
		return new Yacc.YaccErrorException("Error on line " + lex.getLineNo() + ": " + s);
	}

	protected void next() throws IOException, Yacc.YaccErrorException {
		token = lex.nextToken();
		value = lex.getValue();
	}

	/**
	 * Consumes the lookahead only on a match; otherwise token and value stay for the next test.
	 */
	protected boolean take(int t) throws IOException, Yacc.YaccErrorException {
		if (token != t)
			return false;
		next();
		return true;
	}

	protected void expect(int t) throws IOException, Yacc.YaccErrorException {
		if (!take(t))
			throw error("'" + (char) t + "' expected");
	}
}
