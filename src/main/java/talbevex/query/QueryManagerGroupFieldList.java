/*
 * Group-field list of QueryManager: a checkbox change runs the base QueryDragList handling, then
 * manager.groupitem_ValueChanged, and returns the item's label.
 */
package talbevex.query;

/**
 * 组句列表选择变化事件处理
 */
class QueryManagerGroupFieldList extends QueryDragList{
    final QueryManager manager;
    
    /**
     * Forwards group-list checkbox changes to the manager.
     */
    QueryManagerGroupFieldList(QueryManager m){
        super();
        manager=m;
    }
    public String onCheckItem(CheckBoxAndLabel item) {
        super.onCheckItem(item);
        manager.groupitem_ValueChanged(item);
        return item.getLabel();
    }
}
