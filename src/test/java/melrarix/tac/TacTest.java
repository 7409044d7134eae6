/*
 * Parses and runs a small script with Tac, then reads its global variables.
 */
package melrarix.tac;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class TacTest {

	@Test
	void parsesAndExecutesScript() throws Exception {
		Tac tac = new Tac(null);
		// s in the proc is the proc's own: the global s keeps "seven"
		String script = "proc add(a, b)\n"
				+ "  s = a + b\n"
				+ "  add = s\n"
				+ "end proc\n"
				+ "var x, s, n, r\n"
				+ "x = 1 + 2 * 3 // comment\n"
				+ "if x == 7\n"
				+ "  s = \"seven\"\n"
				+ "elif x > 7\n"
				+ "  s = \"big\"\n"
				+ "else\n"
				+ "  s = \"small\"\n"
				+ "end if\n"
				+ "n = 0\n"
				+ "loop\n"
				+ "  n = n + 1\n"
				+ "  if n >= 5 then break\n"
				+ "end loop\n"
				+ "r = add(n, 10)\n";
		assertTrue(tac.yaccParse(script));
		assertTrue(tac.execute());
		// Precedence makes 1 + 2 * 3 equal 7, so the first branch sets s.
		assertEquals(7, ((Number) tac.getGlobalValue("x")).intValue());
		assertEquals("seven", tac.getGlobalValue("s"));
		// The loop stops at the first n with n >= 5.
		assertEquals(5, ((Number) tac.getGlobalValue("n")).intValue());
		// Assigning to add inside the proc gives its result, so add(5, 10) gives 15.
		assertEquals(15, ((Number) tac.getGlobalValue("r")).intValue());
	}
}
