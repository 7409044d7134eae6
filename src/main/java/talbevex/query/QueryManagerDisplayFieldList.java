/*
 * Display-field list of QueryManager. Each of the three checkbox kinds (onCheckItem, onCheck2Item,
 * and onCheck3Item with its mouse event) runs the base handler, then the matching displayitem_
 * method on the manager, and returns the item's label. The Delete key, after the base key
 * handling, calls manager.delelte_ListField.
 */
package talbevex.query;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * 显示列表选择变化事件处理
 */
class QueryManagerDisplayFieldList extends QueryDragList{
    final QueryManager manager;
    
    /**
     * Forwards display-list checkbox, mouse and Delete-key events to the manager.
     */
    QueryManagerDisplayFieldList(QueryManager m){
        super();
        manager=m;
    }
    public String onCheckItem(CheckBoxAndLabel item) {
        super.onCheckItem(item);
        manager.displayitem_CheckItem(item);
        return item.getLabel();
    }
    public void mouseClicked(MouseEvent e){
        // The base mouse handling is not called here; the manager handles all clicks.
        manager.displayitem_mouseClicked(e);
    }
    public String onCheck2Item(CheckBoxAndLabel chk2) {
        super.onCheck2Item(chk2);
        manager.displayitem_Check2Item(chk2);
        return chk2.getLabel();
    }
    public String onCheck3Item(CheckBoxAndLabel chk3,MouseEvent ev) {
        super.onCheck3Item(chk3,ev);
        manager.displayitem_Check3Item(chk3,ev);
        return chk3.getLabel();
    }
    public void onKeyPressed(KeyEvent event){
        super.onKeyPressed(event);
        // Only VK_DELETE is forwarded; every other key gets just the base handling.
        if (event.getKeyCode()==KeyEvent.VK_DELETE) {
            manager.delelte_ListField();
        }
    }
}
