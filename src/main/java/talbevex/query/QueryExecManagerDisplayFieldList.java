/*
 * Display-field list that hands every check, second check, third check, click and Delete key event
 * to the query manager, which holds the display logic.
 */
package talbevex.query;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * List for display items; check, second-check, third-check, click and key events are all passed on
 * to the manager.
 */
class QueryExecManagerDisplayFieldList
    extends QueryDragList
{
    /**
     * Owning manager that receives every forwarded event.
     */
    final QueryExecManager manager;

    /**
     * The superclass result is dropped, and the item's label is returned.
     */
    public String onCheckItem(CheckBoxAndLabel checkboxandlabel)
    {
        super.onCheckItem(checkboxandlabel);
        manager.displayitem_CheckItem(checkboxandlabel);
        return checkboxandlabel.getLabel();
    }

    /**
     * Clicks are not passed to the superclass; only the manager handles them.
     */
    public void mouseClicked(MouseEvent mouseevent)
    {
        manager.displayitem_mouseClicked(mouseevent);
    }

    public String onCheck2Item(CheckBoxAndLabel checkboxandlabel)
    {
        super.onCheck2Item(checkboxandlabel);
        manager.displayitem_Check2Item(checkboxandlabel);
        return checkboxandlabel.getLabel();
    }

    /**
     * The same mouse event goes first to the superclass and then to the manager.
     */
    public String onCheck3Item(CheckBoxAndLabel checkboxandlabel, MouseEvent mouseevent)
    {
        super.onCheck3Item(checkboxandlabel, mouseevent);
        manager.displayitem_Check3Item(checkboxandlabel, mouseevent);
        return checkboxandlabel.getLabel();
    }

    /**
     * The superclass sees the key first; the Delete key then removes the list field through the
     * manager.
     */
    public void onKeyPressed(KeyEvent keyevent)
    {
        super.onKeyPressed(keyevent);
        // 127 is the Delete key
        if(keyevent.getKeyCode() == 127)
            manager.delelte_ListField();
    }

    QueryExecManagerDisplayFieldList(QueryExecManager queryexecmanager)
    {
        manager = queryexecmanager;
    }
}
