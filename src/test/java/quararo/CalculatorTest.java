package quararo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import melrarix.util.Calculator;

/**
 * 计算器 (the tool bar's first button, and the function tree entry): keys pressed on the calculator
 * give the sum, and a division by zero is reported instead of a result.
 */
class CalculatorTest {

	@Test
	void keysGiveTheResult() {
		Calculator calc = new Calculator();
		press(calc, "1", "2", "+", "7", "=");
		// 12 + 7 shows 19.
		assertEquals("19", display(calc).getText());
		// C clears the previous result before the division.
		press(calc, "C", "8", "/", "0", "=");
		assertEquals("除数为零", display(calc).getText());
	}

	private static void press(Container c, String... keys) {
		for (String k : keys)
			find(c, k).doClick();
	}

	/**
	 * A depth-first search giving the first button whose text equals text exactly, or null if
	 * there is none.
	 */
	private static AbstractButton find(Container c, String text) {
		for (Component x : c.getComponents()) {
			if (x instanceof AbstractButton && text.equals(((AbstractButton) x).getText()))
				return (AbstractButton) x;
			if (x instanceof Container) {
				AbstractButton b = find((Container) x, text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	/**
	 * Only direct children are searched, and the first text field counts as the display.
	 */
	private static JTextField display(Container c) {
		for (Component x : c.getComponents())
			if (x instanceof JTextField)
				return (JTextField) x;
		return null;
	}
}
