/*
 * Checks that #if, #elif and #else keep only the branch whose constant expression is true.
 */
package melrarix.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.io.StringReader;

import org.junit.jupiter.api.Test;

class PreprocessedTextReaderTest {

	@Test
	void ifElifElsePickTheBranchOfTheConstantExpression() throws Exception {
		PreprocessedTextReader reader = new PreprocessedTextReader(new StringReader(
				"#if 1+2==3\nyes\n#else\nno\n#endif\n"
				+ "#define N 4\n#if N*2 < 5\nsmall\n#elif (N % 3 == 1) && !0\nfour\n#else\nother\n#endif\n"));
		reader.parseInput();
		Object[] buffer = new Object[2];
		// buffer[1] gets the kept lines and n their count. With N as 4, 4*2 < 5 is false while 4 %
		// 3 == 1 and !0 are both true, so "four" is kept.
		int n = reader.getBuffer(buffer);
		String[] lines = new String[n];
		System.arraycopy((String[]) buffer[1], 0, lines, 0, n);
		assertArrayEquals(new String[] { "yes", "four" }, lines);
	}
}
