package melrarix.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The editor made from a title and item lists starts with an empty formula.
 */
public class FormulaEditTest {

	@Test
	void titleIsNotTakenAsTheFormula() {
		String[] words = {"sum", "avg"};
		assertEquals("", new FormulaEdit("公式", words, words).getFormula());
		assertEquals("", new FormulaEdit("公式", words, words, new String[] {"code"}).getFormula());
	}
}
