package melrarix.util;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Dictionary;

import melrarix.yacc.LexIdentifier;
import melrarix.yacc.LexParser;
import melrarix.yacc.LexTokenizer;
import melrarix.yacc.Yacc;

/**
 * Evaluates the integer constant expression of a #if or #elif line, with C operators and
 * precedence. An identifier takes the value of the macro of that name, or 0 when undefined.
 */
class IntConstExprYacc extends LexParser {
	Dictionary macro;
	private int depth;

	/** The caller passes no input here (in is null): findExpr gives each expression. */
	IntConstExprYacc(Reader in, Dictionary macro) {
		this.macro = macro;
	}

	/** Returns the value of the expression s. */
	int findExpr(String s) throws IOException, Yacc.YaccErrorException {
		lex = new LexTokenizer(new StringReader(s), null);
		next();
		int result = expr();
		if (token != 0)
			throw error(s);
		return result;
	}

	protected Yacc.YaccErrorException error(String s) {
		return new Yacc.YaccErrorException("Error in #if expression: " + s);
	}

	private int expr() throws IOException, Yacc.YaccErrorException {
		int c = binary(0);
		if (take('?')) {
			int a = expr();
			if (!take(':'))
				throw error("':' expected");
			int b = expr();
			return c != 0 ? a : b;
		}
		return c;
	}

	// Binary operators by precedence, lowest first
	private static final int LEVELS[][] = {
		{ Yacc.tkOr }, { Yacc.tkAnd }, { '|' }, { '^' }, { '&' },
		{ Yacc.tkEQ, Yacc.tkNE }, { '<', '>', Yacc.tkLE, Yacc.tkGE },
		{ '+', '-' }, { '*', '/', '%' } };

	private int binary(int level) throws IOException, Yacc.YaccErrorException {
		if (level >= LEVELS.length)
			return unary();
		int a = binary(level + 1);
		while (true) {
			int op = 0;
			for (int i = 0; i < LEVELS[level].length; i++)
				if (token == LEVELS[level][i])
					op = token;
			if (op == 0)
				return a;
			next();
			int b = binary(level + 1);
			a = apply(op, a, b);
		}
	}

	private int apply(int op, int a, int b) throws Yacc.YaccErrorException {
		switch (op) {
		case Yacc.tkOr:
			return a != 0 || b != 0 ? 1 : 0;
		case Yacc.tkAnd:
			return a != 0 && b != 0 ? 1 : 0;
		case '|':
			return a | b;
		case '^':
			return a ^ b;
		case '&':
			return a & b;
		case Yacc.tkEQ:
			return a == b ? 1 : 0;
		case Yacc.tkNE:
			return a != b ? 1 : 0;
		case '<':
			return a < b ? 1 : 0;
		case '>':
			return a > b ? 1 : 0;
		case Yacc.tkLE:
			return a <= b ? 1 : 0;
		case Yacc.tkGE:
			return a >= b ? 1 : 0;
		case '+':
			return a + b;
		case '-':
			return a - b;
		case '*':
			return a * b;
		default:
			if (b == 0)
				throw error("division by zero");
			return op == '/' ? a / b : a % b;
		}
	}

	private int unary() throws IOException, Yacc.YaccErrorException {
		if (take('!'))
			return unary() == 0 ? 1 : 0;
		if (take('-'))
			return -unary();
		if (take('+'))
			return unary();
		if (take('~'))
			return ~unary();
		return primary();
	}

	private int primary() throws IOException, Yacc.YaccErrorException {
		Object v = value;
		switch (token) {
		case '(': {
			next();
			int a = expr();
			if (!take(')'))
				throw error("')' expected");
			return a;
		}
		case Yacc.tkInteger:
		case Yacc.tkDouble:
			next();
			return ((Number) v).intValue();
		case Yacc.tkChar:
			next();
			return ((Character) v).charValue();
		case Yacc.tkBoolean:
			next();
			return ((Boolean) v).booleanValue() ? 1 : 0;
		case Yacc.tkIdentifier:
			next();
			return macroValue(((LexIdentifier) v).id);
		default:
			throw error("operand expected");
		}
	}

	// Value of the macro's text, 0 for an undefined or empty macro
	private int macroValue(String id) throws IOException, Yacc.YaccErrorException {
		Object text = macro != null ? macro.get(id) : null;
		if (text == null || text.toString().trim().length() == 0)
			return 0;
		if (depth >= 16)
			throw error("macro " + id + " refers to itself");
		IntConstExprYacc inner = new IntConstExprYacc(null, macro);
		inner.depth = depth + 1;
		return inner.findExpr(text.toString());
	}
}
