package melrarix.yacc;

import java.io.IOException;
import java.io.Reader;
import java.util.Hashtable;

/**
 * Table-driven LALR(1) parser for the tables of a classic (AT&T) yacc. A subclass sets the
 * tables in yyInit and runs the semantic actions in yyActions; the LexTokenizer feeds it.
 */
public abstract class Yacc {
	/** A syntax or semantic error found while parsing. */
	public static class YaccErrorException extends Exception {
		public YaccErrorException() {
		}

		public YaccErrorException(String message) {
			super(message);
		}
	}

	// Token codes the lexer hands out; a grammar's own tokens start at 271
	public static final int tkInteger = 257;
	public static final int tkDouble = 258;
	public static final int tkString = 259;
	public static final int tkChar = 260;
	public static final int tkIdentifier = 261;
	public static final int tkBoolean = 262;
	public static final int tkNull = 263;
	public static final int tkOr = 265;
	public static final int tkAnd = 266;
	public static final int tkEQ = 267;
	public static final int tkNE = 268;
	public static final int tkGE = 269;
	public static final int tkLE = 270;

	/** yypact values at or below it mark states that only take their default action. */
	protected static final int YYFLAG = -1000;

	// The tables, set by yyInit
	protected int yyNProduction;
	protected int yyLast;
	protected int yyErrcode;
	protected short yyexca[];
	protected short yyact[];
	protected short yypact[];
	protected short yypgo[];
	protected short yyr1[];
	protected short yyr2[];
	protected short yychk[];
	protected short yydef[];

	/** Values of the symbols on the stack; yyActions reads the right side at top-k. */
	protected Object valueStack[] = new Object[64];
	/** Value of the symbol a reduction produces; starts as the value of the first right side symbol. */
	protected Object yyValue;
	protected LexTokenizer lexTokenizer;

	private int stateStack[] = new int[64];
	private Hashtable lexKeyWords;
	private int baseLineNo;
	private String syntaxError;

	/** Sets the tables. */
	protected abstract void yyInit();

	/**
	 * Runs the action of the rule just reduced; top is the stack index of the last right side
	 * symbol. A result other than 0 ends yyparse with that result.
	 */
	protected abstract int yyActions(int rule, int top) throws IOException, YaccErrorException;

	protected void setLexKeyWord(LexKeyWord keyWords[]) {
		// Keys are lower case because LexTokenizer looks words up by their lower case. Call this
		// before setInputStream, which hands the table to the tokenizer.
		lexKeyWords = new Hashtable();
		for (int i = 0; i < keyWords.length; i++)
			lexKeyWords.put(keyWords[i].keyWord.toLowerCase(), keyWords[i]);
	}

	public void setInputStream(Reader in) {
		lexTokenizer = new LexTokenizer(in, lexKeyWords);
		// Carries a base line set earlier; setBaseLineNo passes on later changes.
		lexTokenizer.baseLineNo = baseLineNo;
	}

	public LexTokenizer getLexTokenizer() {
		return lexTokenizer;
	}

	/** Line of the input text before its first line, added to the line numbers of errors. */
	public void setBaseLineNo(int baseLineNo) {
		this.baseLineNo = baseLineNo;
		if (lexTokenizer != null)
			lexTokenizer.baseLineNo = baseLineNo;
	}

	private String errorText(String s) {
		int line = lexTokenizer != null ? lexTokenizer.getLineNo() : baseLineNo;
		return "Error on line " + line + ": " + s;
	}

	/** Reports an error at the current line: throws it. */
	public void yyerror(String s) throws YaccErrorException {
		throw new YaccErrorException(errorText(s));
	}

	/** Reports the syntax error that error recovery is handling, or a syntax error at the current line. */
	public void yyerror() throws YaccErrorException {
		throw new YaccErrorException(syntaxError != null ? syntaxError : errorText("syntax error"));
	}

	private int yylex() throws IOException, YaccErrorException {
		if (lexTokenizer == null)
			return 0;
		int token = lexTokenizer.nextToken();
		// A negative token code is taken as end of input.
		return token < 0 ? 0 : token;
	}

	private void push(int top, int state, Object value) {
		// top grows by one per push, so one doubling is enough; both stacks grow together to keep
		// each state and its value at the same index.
		if (top >= stateStack.length) {
			int states[] = new int[stateStack.length * 2];
			System.arraycopy(stateStack, 0, states, 0, stateStack.length);
			stateStack = states;
			Object values[] = new Object[valueStack.length * 2];
			System.arraycopy(valueStack, 0, values, 0, valueStack.length);
			valueStack = values;
		}
		stateStack[top] = state;
		valueStack[top] = value;
	}

	// Default action of state from the exception table (yyexca): -1 state, then token/action
	// pairs up to -2 and the action for all other tokens. A negative action accepts.
	private int exceptionAction(int state, int token) {
		// Example: with {-1, 1, 0, -1, -2, 0}, state 1 accepts on end of input (token 0) and
		// errors on every other token. A state missing from the table gives 0, an error.
		int i = 0;
		while (i + 1 < yyexca.length && (yyexca[i] != -1 || yyexca[i + 1] != state))
			i++;
		for (i += 2; i + 1 < yyexca.length && yyexca[i] >= 0; i += 2)
			if (yyexca[i] == token)
				break;
		return i + 1 < yyexca.length ? yyexca[i + 1] : 0;
	}

	/** Parses the input; returns 0 when it is accepted, 1 on a syntax error it cannot recover from. */
	public int yyparse() throws IOException, YaccErrorException {
		// The tables are set again on every parse.
		yyInit();
		syntaxError = null;
		int state = 0;
		// -1 means no lookahead has been read yet; its value waits in lval until the token is
		// shifted.
		int token = -1;
		int errorFlag = 0;
		int top = -1;
		Object lval = null;
		yyValue = null;
		push(++top, state, null);
		while (true) {
			// shift, when the state has an action on the lookahead token
			int n = yypact[state];
			if (n > YYFLAG) {
				if (token < 0) {
					token = yylex();
					lval = lexTokenizer != null ? lexTokenizer.getValue() : null;
				}
				n += token;
				// Rows overlap in yyact, so a slot counts only when yychk shows its target state
				// is entered by this token.
				if (n >= 0 && n < yyLast && yychk[yyact[n]] == token) {
					state = yyact[n];
					push(++top, state, lval);
					token = -1;
					// errorFlag counts down three shifts after an error. While it is above 0 no
					// new syntaxError is recorded, so the first message stays.
					if (errorFlag > 0)
						errorFlag--;
					continue;
				}
			}
			// default action: reduce by a rule, error (0) or accept
			n = yydef[state];
			if (n == -2) {
				if (token < 0) {
					token = yylex();
					lval = lexTokenizer != null ? lexTokenizer.getValue() : null;
				}
				n = exceptionAction(state, token);
				if (n < 0)
					return 0;
			}
			if (n == 0) {
				if (errorFlag == 3) {
					// nothing shifted since the last error: drop the lookahead and retry
					if (token == 0)
						return 1;
					token = -1;
					continue;
				}
				if (errorFlag == 0)
					syntaxError = errorText("syntax error");
				errorFlag = 3;
				// pop to a state that shifts the error token
				boolean recovered = false;
				while (top >= 0) {
					int e = yypact[stateStack[top]] + yyErrcode;
					if (yypact[stateStack[top]] > YYFLAG && e >= 0 && e < yyLast && yychk[yyact[e]] == yyErrcode) {
						state = yyact[e];
						// The error token is pushed with a null value.
						push(++top, state, null);
						recovered = true;
						break;
					}
					top--;
				}
				if (!recovered)
					return 1;
				continue;
			}
			// reduce by rule n
			int length = yyr2[n];
			int rightTop = top;
			top -= length;
			// The result defaults to the first right side value ($1), or to null for an empty
			// rule; yyActions may replace it.
			yyValue = length > 0 ? valueStack[top + 1] : null;
			int lhs = yyr1[n];
			// The goto state is found before yyActions runs. The right side values stay above top
			// until the push overwrites the first of them.
			int g = yypgo[lhs] + stateStack[top] + 1;
			if (g >= yyLast || yychk[state = yyact[g]] != -lhs)
				state = yyact[yypgo[lhs]];
			int result = yyActions(n, rightTop);
			// A nonzero action result ends the parse without pushing the left side.
			if (result != 0)
				return result;
			push(++top, state, yyValue);
		}
	}
}
