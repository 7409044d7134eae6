/*
 * List UI whose mouse handler toggles rows on a left click instead of replacing the selection.
 * Shift with an anchor selects the range from the anchor. Otherwise the clicked row is toggled,
 * and a list that implements the control-key interface with its flag on first clears the selection
 * unless Control is held. Press sets the value-adjusting flag and release clears it, so listeners
 * can wait until the gesture ends.
 */
package melrarix.awt;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class MutiSelectableListUI extends BasicListUI
{
    public static ComponentUI createUI(JComponent list)
    {
	return new MutiSelectableListUI();
    }

    protected MouseInputListener createMouseInputListener()
    {
	return new MutiSelectableListMouseInputHandler();
    }

    public class MutiSelectableListMouseInputHandler implements
	    MouseInputListener
    {
	public void mouseClicked(MouseEvent e)
	{
	}

	public void mouseEntered(MouseEvent e)
	{
	}

	public void mouseExited(MouseEvent e)
	{
	}

	public void mousePressed(MouseEvent e)
	{
	    if(!SwingUtilities.isLeftMouseButton(e))return;
	    JList list = getList();
	    if (!list.isEnabled())
		return;
	    if (!list.hasFocus())
		list.requestFocus();
	    // A result of -1 means the point is outside every row, and nothing changes.
	    int row = this_convertYToRow(e.getY());
	    if (row != -1)
	    {
		list.setValueIsAdjusting(true);
		int anchorIndex = list.getAnchorSelectionIndex();
		if (e.isShiftDown() && anchorIndex != -1)
		    list.setSelectionInterval(anchorIndex, row);
		else
		{
		    if ((list instanceof MutiSelectOnControlKeyDown) &&
			((MutiSelectOnControlKeyDown) list).
			getMutiSelectOnControlKeyDown())
		    {
			if (!e.isControlDown())
			    list.clearSelection();
		    }
		    if (list.isSelectedIndex(row))
			list.removeSelectionInterval(row, row);
		    else
			list.addSelectionInterval(row, row);
		}
	    }
	}

	public void mouseDragged(MouseEvent e)
	{
	    if(!SwingUtilities.isLeftMouseButton(e))return;
	    JList list = getList();
	    if (!list.isEnabled())
		return;
	    // Dragging with Shift or Control does nothing; a plain drag scrolls the row under the
	    // pointer into view, and it moves the selection only in single-selection mode.
	    if (e.isShiftDown() || e.isControlDown())
	    {
		return;
	    }
	    else
	    {
		int row = this_convertYToRow(e.getY());
		if (row != -1)
		{
		    Rectangle visibleRect = getCellBounds(list, row, row);
		    if (visibleRect != null)
		    {
			list.scrollRectToVisible(visibleRect);
			if (list.getSelectionMode() == ListSelectionModel.
			    SINGLE_SELECTION)
			{
			    list.setSelectionInterval(row, row);
			}
		    }
		}
	    }
	}

	public void mouseMoved(MouseEvent e)
	{
	}

	public void mouseReleased(MouseEvent e)
	{
	    if(!SwingUtilities.isLeftMouseButton(e))return;
	    JList list = getList();
	    list.setValueIsAdjusting(false);
	}
    }

    /**
     * Gives the inner handler the inherited list and row lookup.
     */
    final JList getList()
    {
	return list;
    }

    final int this_convertYToRow(int y0)
    {
	return convertYToRow(y0);
    }
}
