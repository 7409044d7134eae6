/*
 * Checks that pressing on the first entry of a JDragList and dragging over the third moves that
 * entry there and fires exactly one contentsChanged event on the list's model. The mouse events go
 * straight to the list's handler methods, at points one pixel inside the cells' bounds.
 */
package melrarix.awt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/**
 * Dragging an entry of a JDragList to a new position reorders the list and tells the list's
 * listeners, so the list shows the new order.
 */
public class JDragListTest {

	@Test
	void dragReordersAndTellsListeners() {
		JDragList list = new JDragList(new Object[] {"a", "b", "c", "d"}, new int[] {0, 1, 2, 3});
		ListModel model = list.getModel();
		// A one-element array, so the anonymous listener can count events into a variable the test
		// reads afterwards.
		int[] changes = {0};
		model.addListDataListener(new ListDataListener() {
			public void intervalAdded(ListDataEvent e) {
			}

			public void intervalRemoved(ListDataEvent e) {
			}

			public void contentsChanged(ListDataEvent e) {
				changes[0]++;
			}
		});

		Rectangle from = list.getCellBounds(0, 0);
		Rectangle to = list.getCellBounds(2, 2);
		list.mousePressed(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0, 0, from.x + 1, from.y + 1, 1, false));
		list.mouseDragged(new MouseEvent(list, MouseEvent.MOUSE_DRAGGED, 0, 0, to.x + 1, to.y + 1, 0, false));

		// Moving "a" from index 0 to index 2 shifts "b" and "c" up one place each, while "d" keeps
		// index 3.
		assertEquals("b", model.getElementAt(0));
		assertEquals("c", model.getElementAt(1));
		assertEquals("a", model.getElementAt(2));
		assertEquals("d", model.getElementAt(3));
		assertEquals(1, changes[0]);
	}
}
