/*
 * Checks that a mouse press on the second text line puts the caret at that line's start, where
 * inserted text then goes.
 */
package melrarix.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

class TextEditorTest {

	@Test
	void clickOnSecondLinePutsTheCaretThere() {
		JPanel panel = new JPanel();
		TextEditor editor = new TextEditor(panel);
		editor.setText("ab\ncd\nef");
		editor.setBounds(0, 0, 200, 100);
		int ascent = panel.getFontMetrics(editor.getFont()).getAscent();
		editor.mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, 0, 1 + ascent + ascent / 2, 1, false));
		editor.insertText("X");
		// The expected text shows that getText joins the lines with CRLF.
		assertEquals("ab\r\nXcd\r\nef", editor.getText());
	}
}
