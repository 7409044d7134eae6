/*
 * Feeds a script to TacYacc one line at a time, each line with its own line number, and checks
 * that every block is closed. Two bad lines then show the two ways an error comes back: an
 * exception whose message has the line, or a non-zero result.
 */
package melrarix.tac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import melrarix.yacc.Yacc;

class TacYaccTest {

	// Parses one statement line the way Tac.yaccParse does
	private static int parseLine(TacYacc yacc, String line, int lineNo) throws Exception {
		yacc.updaterInputStream(line);
		yacc.setBaseLineNo(lineNo - 1);
		int result = yacc.yyparse();
		// A token still left after a successful parse counts as a failure, just like a non-zero
		// yyparse.
		return result != 0 || yacc.getLexTokenizer().getToken() != null ? 1 : 0;
	}

	@Test
	void parsesScriptAndReportsSyntaxErrorWithLine() throws Exception {
		TacYacc yacc = new TacYacc(null, null);
		String[] script = { "var x, s", "x = 1 + 2 * 3", "if x == 7", "s = \"seven\"", "elif x > 7",
				"s = 'b'", "else", "s = null", "end if", "while x < 10 and not (x == 9)", "x = x + 1",
				"end while", "proc f(a, b)", "return", "end proc", "f(x, 2.5)" };
		for (int i = 0; i < script.length; i++) {
			// The code size is taken before each line, so the assignment line can be checked for
			// adding code.
			int before = yacc.getSizeCode();
			assertEquals(0, parseLine(yacc, script[i], i + 1), script[i]);
			if (i == 1)
				assertTrue(yacc.getSizeCode() > before, "code for an assignment");
		}
		// Runs after the last line, when if, while and proc have each been closed.
		yacc.checkBlockStatmentMatch();

		// a complete statement followed by more input: reported with its line
		Yacc.YaccErrorException e = assertThrows(Yacc.YaccErrorException.class,
				() -> parseLine(yacc, "x = 1 2", 17));
		assertEquals("Error on line 17: syntax error", e.getMessage());
		// an error the grammar cannot recover from: yyparse returns non-zero
		assertEquals(1, parseLine(yacc, "x = = 3", 18));
	}
}
